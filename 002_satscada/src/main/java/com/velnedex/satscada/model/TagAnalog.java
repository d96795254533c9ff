/*
 * An analog tag: it adds units, optional inbound and outbound TransformAnalog conversions, and
 * alarm settings with four thresholds and a delay. The no-argument constructor builds the
 * properties, marks the type as analog and applies reset defaults. The copy constructor copies
 * each value into new properties and deep-copies the transforms only when they are present.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TagAnalog extends Tag
{
	public StringProperty units;
	public TransformAnalog inbound;
	public TransformAnalog outbound;

	public BooleanProperty enable;
	public BooleanProperty alarm;
	public BooleanProperty sup;
	public BooleanProperty range;
	public DoubleProperty loLow;
	public DoubleProperty lo;
	public DoubleProperty hi;
	public DoubleProperty hiHigh;
	public BooleanProperty change;
	public IntegerProperty delay;

	public TagAnalog()
	{
		units = new SimpleStringProperty();
		enable = new SimpleBooleanProperty();
		alarm = new SimpleBooleanProperty();
		sup = new SimpleBooleanProperty();
		range = new SimpleBooleanProperty();
		loLow = new SimpleDoubleProperty();
		lo = new SimpleDoubleProperty();
		hi = new SimpleDoubleProperty();
		hiHigh = new SimpleDoubleProperty();
		change = new SimpleBooleanProperty();
		delay = new SimpleIntegerProperty();
		// reset never touches type, so the type stays "analog" after any later reset.
		type.set("analog");
		reset();
	}

	public TagAnalog(TagAnalog t)
	{
		super(t);
		units = new SimpleStringProperty(t.units.get());

		// Neither constructor creates a transform, so inbound and outbound stay null unless the
		// source already had them, and users must check for null.
		if (t.inbound != null)
			inbound = new TransformAnalog(t.inbound);
		if (t.outbound != null)
			outbound = new TransformAnalog(t.outbound);

		enable = new SimpleBooleanProperty(t.enable.get());
		alarm = new SimpleBooleanProperty(t.alarm.get());
		sup = new SimpleBooleanProperty(t.sup.get());
		range = new SimpleBooleanProperty(t.range.get());
		loLow = new SimpleDoubleProperty(t.loLow.get());
		lo = new SimpleDoubleProperty(t.lo.get());
		hi = new SimpleDoubleProperty(t.hi.get());
		hiHigh = new SimpleDoubleProperty(t.hiHigh.get());
		change = new SimpleBooleanProperty(t.change.get());
		delay = new SimpleIntegerProperty(t.delay.get());
		type.set("analog");
	}

	@Override
	public void reset()
	{
		name.set("");
		regEnable.set(false);
		// The first holding register in Modbus 4xxxx numbering.
		register.set(0x9c41); // 40001
		units.set("");
		// An existing transform is reset in place rather than removed.
		if (inbound != null)
			inbound.reset();
		if (outbound != null)
			outbound.reset();

		enable.set(false);
		alarm.set(false);
		sup.set(false);
		range.set(false);
		loLow.set(0.0);
		lo.set(0.0);
		hi.set(0.0);
		hiHigh.set(0.0);
		change.set(false);
		// All four thresholds return to 0.0 and the alarm delay restarts at 30.
		delay.set(30);
	}

	public boolean isUnitsValid()
	{
		// Empty units are valid. Otherwise units may have up to 6 characters from the same set as
		// tag names, so "psi" passes and "gallons", at 7 characters, fails.
		if (units.get().isEmpty())
			return true;
		return units.get().length() <= 6
		    && units.get().matches("[a-zA-Z0-9 ._-]*");
	}
}
