/*
 * Converts application versions to and from text for JavaFX controls, showing the getVersion()
 * string.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;

import javafx.util.StringConverter;

public class VersionStringConverter extends StringConverter<ApplicationVersion>
{
	@Override
	public String toString(ApplicationVersion appVersion)
	{
		return appVersion.getVersion();
	}

	@Override
	public ApplicationVersion fromString(String s)
	{
		try
		{
			return new ApplicationVersion(s);
		}
		catch (Exception e)
		{
			// Any text the constructor rejects becomes a default-constructed version instead of an
			// exception.
			return new ApplicationVersion();
		}
    }
}
