/*
 * Settings that link a source serial port to a destination port, with an optional RTU id, all held
 * as JavaFX properties. The constructor creates each property and then applies reset, which
 * disables the link, zeroes both ports and sets rtuId to 1.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class SerialMux
{
	public BooleanProperty enable;
	public IntegerProperty srcPort;
	public IntegerProperty dstPort;
	public BooleanProperty rtuEnable;
	public IntegerProperty rtuId;

	public SerialMux()
	{
		enable = new SimpleBooleanProperty();
		srcPort = new SimpleIntegerProperty();
		dstPort = new SimpleIntegerProperty();
		rtuEnable = new SimpleBooleanProperty();
		rtuId = new SimpleIntegerProperty();
		reset();
	}

	public void reset()
	{
		enable.set(false);
		srcPort.set(0);
		dstPort.set(0);
		rtuEnable.set(false);
		rtuId.set(1);
	}
}
