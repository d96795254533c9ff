/*
 * Status-bar state held as JavaFX properties for binding. error, warn and info each set the
 * message together with a CSS style string that gives its own background colour in bold. clear
 * empties only the message and the style. reset also clears pause, connection, terminal, port and
 * site name.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Status
{
	public StringProperty text = new SimpleStringProperty("");
	public StringProperty colour = new SimpleStringProperty("");
	public StringProperty pause = new SimpleStringProperty("");
	public BooleanProperty connect = new SimpleBooleanProperty(false);
	public StringProperty terminal = new SimpleStringProperty("");
	public StringProperty port = new SimpleStringProperty("");
	public StringProperty siteName = new SimpleStringProperty("");

	public Status()
	{
		reset();
	}

	public void reset()
	{
		text.set("");
		colour.set("");
		pause.set("");
		connect.set(false);
		terminal.set("");
		port.set("");
		siteName.set("");
	}

	public void clear()
	{
		text.set("");
		colour.set("");
	}

	public void error(String s)
	{
		text.set(s);
		colour.set("-fx-control-inner-background: #ffaaaa; "
		    + "-fx-font-weight: bold;");
	}

	public void warn(String s)
	{
		text.set(s);
		colour.set("-fx-control-inner-background: #ffffaa; "
		    + "-fx-font-weight: bold;");
	}

	public void info(String s)
	{
		text.set(s);
		colour.set("-fx-control-inner-background: #aaffaa; "
		    + "-fx-font-weight: bold;");
	}
}
