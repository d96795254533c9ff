/*
 * A poll end naming an onboard I/O pin, shown as "I/O n". The int constructor runs reset first and
 * then sets the pin.
 */
package com.velnedex.satscada.model;

public class PollOnboard extends PollObject
{
	public int pin;

	public PollOnboard()
	{
		reset();
	}

	@Override
	public PollOnboard clone()
	{
		return new PollOnboard(pin);
	}

	public PollOnboard(int pin)
	{
		this();
		this.pin = pin;
	}

	@Override
	public void reset()
	{
		pin = 1;
	}

	@Override
	public String toString()
	{
		return "I/O " + pin;
	}
}
