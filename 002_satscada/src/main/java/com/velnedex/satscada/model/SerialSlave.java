/*
 * Serial slave settings held as JavaFX properties. Without a constructor, the fields start at
 * false and 0 until reset is called, which sets rtuId to 1.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class SerialSlave
{
	public BooleanProperty enable = new SimpleBooleanProperty();
	public IntegerProperty port = new SimpleIntegerProperty();
	public IntegerProperty rtuId = new SimpleIntegerProperty();

	public void reset()
	{
		enable.set(false);
		port.set(0);
		rtuId.set(1);
	}
}
