/*
 * Holds a config id and four pin values, each preset to Integer.MAX_VALUE by the constructor.
 */
package com.velnedex.satscada.pojo;

public class OnboardIoStatus {
    public int configId;
    public int[] value;

    public OnboardIoStatus() {
        this.value = new int[4];
        for (int i=0; i<4; i++) {
            value[i] = Integer.MAX_VALUE;
        }
    }
}
