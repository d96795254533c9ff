/*
 * Poll endpoint with a numeric id that defaults to 0; its JSON type name is builtin.
 */
package com.velnedex.satscada.pojo;

public class PollBuiltin extends PollObject {
    public int 		id;

    public PollBuiltin() {
        id = 0;
    }
}
