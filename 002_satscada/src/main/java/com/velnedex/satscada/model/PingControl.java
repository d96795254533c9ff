/*
 * Holds a ping limit and two text results as JavaFX properties that views can bind to. The copy
 * constructor builds new properties holding the same values, so editing a copy leaves the original
 * unchanged.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PingControl
{
	public IntegerProperty pingMax;
	public StringProperty returns;
	public StringProperty lastPing;

	public PingControl()
	{
		pingMax = new SimpleIntegerProperty();
		returns = new SimpleStringProperty();
		lastPing = new SimpleStringProperty();
	}

	public PingControl(PingControl c)
	{
		pingMax = new SimpleIntegerProperty(c.pingMax.get());
		returns = new SimpleStringProperty(c.returns.get());
		lastPing = new SimpleStringProperty(c.lastPing.get());
	}

	public void reset()
	{
		// reset sets the ping limit to 1, while the no-argument constructor leaves it at 0.
		pingMax.set(1);
		returns.set("");
		lastPing.set("");
	}
}
