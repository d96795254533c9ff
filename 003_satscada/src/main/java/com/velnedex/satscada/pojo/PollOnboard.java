/*
 * Poll endpoint for an onboard pin, 1-based, since getPortTable reads onboardIo at pin minus 1.
 */
package com.velnedex.satscada.pojo;

public class PollOnboard extends PollObject {
    public int 	pin;

    public PollOnboard() {
        pin = 1;
    }
}
