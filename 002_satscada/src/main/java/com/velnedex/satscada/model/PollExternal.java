/*
 * A poll end that addresses registers on an external device through a numbered COM port, with
 * timeout and retry counts. clone copies every field by value.
 */
package com.velnedex.satscada.model;

public class PollExternal extends PollObject
{
	public int reg; // -1 - None, 0 - Coils, 1 - Status, 2 - Inputs, 3 - Holdings
	public int slvReg;
	public int numReg;
	public int regLen;
	public int fc;
	public int rtuId;
	public int port;
	public int timeout;
	public int tries;

	public PollExternal()
	{
		reset();
	}

	@Override
	public PollExternal clone()
	{
		PollExternal p = new PollExternal();
		p.reg = reg;
		p.slvReg = slvReg;
		p.numReg = numReg;
		p.regLen = regLen;
		p.fc = fc;
		p.rtuId = rtuId;
		p.port = port;
		p.timeout = timeout;
		p.tries = tries;
		return p;
	}

	@Override
	public void reset()
	{
		reg = 0;
		slvReg = 1;
		numReg = 1;
		regLen = 1;
		fc = 0;
		rtuId = 1;
		port = 1;
		timeout = 5;
		tries = 3;

	}

	@Override
	public String toString()
	{
		String[] s = { "NONE", "COILS", "STATUS", "INPUTS", "HOLDINGS" };
		// reg is shifted by one to index the names, so -1 gives NONE and 3 gives HOLDINGS. For
		// example, reg 3, port 2, rtuId 5 and slvReg 1 give "HOLDINGS : COM2 : 5 : 1". Values
		// outside -1 to 3 throw.
		return s[reg + 1] + " : COM" + port + " : " + rtuId + " : " + slvReg;
	}
}
