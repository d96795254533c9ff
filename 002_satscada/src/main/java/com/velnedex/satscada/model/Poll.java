/*
 * Describes one poll: a source and a destination PollObject, an enable flag, a status value and
 * timing fields. The values that views bind to are JavaFX properties. A new poll starts with
 * PollExternal at both ends and then applies reset defaults. The copy constructor duplicates both
 * ends through clone and keeps the same pollId.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class Poll
{
	// frame of reference
	// source modbus master / destination tag
	// source tag(s)        / destination modbus slave
	// source modbus master / destination modbus slave

	public IntegerProperty pollId;
	public IntegerProperty statusId;
	public BooleanProperty enable;

	public PollObject src;
	public PollObject dst;

	public int startTime;
	public int pollInterval;

	public Poll()
	{
		pollId = new SimpleIntegerProperty();
		statusId = new SimpleIntegerProperty();
		enable = new SimpleBooleanProperty();
		src = new PollExternal();
		dst = new PollExternal();
		reset();
	}

	public Poll(Poll p)
	{
		pollId = new SimpleIntegerProperty(p.pollId.get());
		statusId = new SimpleIntegerProperty(p.statusId.get());
		enable = new SimpleBooleanProperty(p.enable.get());
		src = p.src.clone();
		dst = p.dst.clone();
		startTime = p.startTime;
		pollInterval = p.pollInterval;
	}

	public void reset()
	{
		// reset also draws a fresh poll id, so resetting a poll gives it a new identity.
		setPollId();
		statusId.set(0);
		enable.set(false);
		src.reset();
		dst.reset();
		// The no-argument constructor leaves both timing fields at -1 through reset.
		startTime = -1;
		pollInterval = -1;
	}

	/**
	 * Draws ints from the shared Model random generator until one is nonzero, so a poll id is
	 * never 0. The id is not compared with those of existing polls.
	 */
	public void setPollId()
	{
		Model model = Model.getInstance();
		int id = 0;
		do {
			id = model.random.nextInt();
		} while (id == 0);
		pollId.set(id);
	}
}
