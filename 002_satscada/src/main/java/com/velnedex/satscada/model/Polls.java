package com.velnedex.satscada.model;

import java.util.ArrayList;

public class Polls extends ArrayList<Poll>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Skips disabled polls and checks only PollExternal ends. A port used by either end counts.
	 */
	public boolean isPoll(int port) // which com port in use by polling function
	{
		for (Poll p : this) {
			if (!p.enable.get())
				continue;
			if (p.src instanceof PollExternal
			    && ((PollExternal)p.src).port == port)
				return true;
			if (p.dst instanceof PollExternal
			    && ((PollExternal)p.dst).port == port)
				return true;
		}
		return false;
	}

	/**
	 * Returns the 1-based position of the first enabled poll that uses the tag as its statusId,
	 * source or destination. Returns -1 if no enabled poll does.
	 */
	public int tagInUse(int tagId) // is the tag being used as a source or destination
	{															 // and return which poll
		for (int i = 0; i < size(); i++) {
			Poll p = get(i);
			if (!p.enable.get())
				continue;
			if (p.statusId.get() == tagId)
            return i + 1;
			if (p.src instanceof PollTag && ((PollTag)p.src).find(tagId))
				return i + 1;
			if (p.dst instanceof PollTag && ((PollTag)p.dst).find(tagId))
				return i + 1;
		}
		return -1;
	}
}
