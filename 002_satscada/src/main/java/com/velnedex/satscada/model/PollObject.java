/*
 * Base type for a poll end, supplying display text, defaults and a copy.
 */
package com.velnedex.satscada.model;

public abstract class PollObject
{
	@Override
	public abstract String toString();

	public abstract void reset();

	@Override
	public abstract PollObject clone();
}
