/*
 * Common base for tags: name, type, id and register settings held as JavaFX properties, with value
 * and state left null for subclasses. A new tag draws a random nonzero id from the shared Model.
 * The copy constructor copies the id instead, so a copy keeps the original's identity. Name checks
 * cover length, allowed characters and a reserved prefix.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class Tag
{
	public StringProperty name;
	public StringProperty type;
	public IntegerProperty tagId;
	public BooleanProperty regEnable;
	public IntegerProperty register;
	public DoubleProperty value;
	public BooleanProperty state;

	public Tag()
	{
		name = new SimpleStringProperty();
		type = new SimpleStringProperty();
		tagId = new SimpleIntegerProperty();
		regEnable = new SimpleBooleanProperty();
		register = new SimpleIntegerProperty();
		value = null;
		state = null;
		setTagId();
	}

	public Tag(Tag t)
	{
		name = new SimpleStringProperty(t.name.get());
		type = new SimpleStringProperty(t.type.get());
		tagId = new SimpleIntegerProperty(t.tagId.get());
		regEnable = new SimpleBooleanProperty(t.regEnable.get());
		register = new SimpleIntegerProperty(t.register.get());
		// value and state are not copied, so a subclass copy must create them if it uses them.
		value = null;
		state = null;
	}

	public abstract void reset();

	public void setTagId()
	{
		Model model = Model.getInstance();
		int id = 0;
		do {
			id = model.random.nextInt();
		} while (id == 0);
		tagId.set(id);
	}

	public boolean isNameValid()
	{
		// Accepts 1 to 32 characters from letters, digits, space, dot, underscore and hyphen.
		// "Tank 1" passes, while "" and "a/b" fail.
		return name.get().length() <= 32 && name.get().length() > 0
		    && name.get().matches("[a-zA-Z0-9 ._-]*");
	}

	public boolean isNameReserved()
	{
		// The check ignores case, so "Poll Status 3" counts as reserved.
		return name.get().toLowerCase().startsWith("poll status");
	}
}
