/*
 * Poll endpoint on an external device, with register fields, fc, RTU id, COM port, timeout and
 * tries. Pojo.isPoll compares port with a COM index.
 */
package com.velnedex.satscada.pojo;

public class PollExternal extends PollObject {
    public int 		reg;
    public int 		slvReg;
    public int 		numReg;
    public int      regLen;
    public int 		fc;
    public int 		rtuId;
    public int 		port;
    public int 		timeout;
    public int 		tries;

    public PollExternal() {
        reg = 0;
        slvReg = 1;
        numReg = 1;
        regLen = 1;
        fc = 0;
        rtuId = 1;
        port = 1;
        timeout = 10;
        tries = 3;
    }
}
