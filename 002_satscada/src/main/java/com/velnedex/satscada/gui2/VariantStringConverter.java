/*
 * Converts hardware variants to and from text for JavaFX controls.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.HardwareVariant;

import javafx.util.StringConverter;

public class VariantStringConverter extends StringConverter<HardwareVariant>
{
	@Override
	public String toString(HardwareVariant variant)
	{
		return variant.toString();
	}

	@Override
	public HardwareVariant fromString(String s)
	{
		try
		{
			return new HardwareVariant(s);
		}
		catch (Exception e)
		{
			// Any text the constructor rejects becomes a default-constructed variant instead of an
			// exception.
			return new HardwareVariant();
		}
    }
}
