/*
 * A poll end that names one built-in device reading by a numeric code, from NONE (0) through
 * TIME_OF_DAY (8).
 */
package com.velnedex.satscada.model;

public class PollBuiltin extends PollObject
{
	public final static int NONE = 0;
	public final static int SUPPLY_VOLTAGE = 1;
	public final static int DEVICE_TEMPERATURE = 2;
	public final static int BATTERY_VOLTAGE = 3;
	public final static int LATITUDE = 4;
	public final static int LONGITUDE = 5;
	public final static int ALTITUDE = 6;
	public final static int FIX_TIME = 7;
	public final static int TIME_OF_DAY = 8;

	public int id;

	public PollBuiltin()
	{
		reset();
	}

	public PollBuiltin(int id)
	{
		// this() runs reset first, so the given id then replaces the SUPPLY_VOLTAGE default.
		this();
		this.id = id;
	}

	@Override
	public PollBuiltin clone()
	{
		return new PollBuiltin(id);
	}

	@Override
	public void reset()
	{
		id = SUPPLY_VOLTAGE;
	}

	@Override
	public String toString()
	{
		String[] s = { "NONE", "SUPPLY VOLTAGE", "DEVICE TEMPERATURE",
		    "BATTERY VOLTAGE", "LATITUDE", "LONGITUDE", "ALTITUDE", "FIX TIME",
		    "TIME OF DAY" };
		// The array is indexed by id, so its order must match the constants. An id outside 0 to 8
		// throws ArrayIndexOutOfBoundsException.
		return s[id];
	}
}
