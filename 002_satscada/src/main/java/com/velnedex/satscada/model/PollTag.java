/*
 * A poll end that lists tag ids, with an analog flag that reset sets to true.
 */
package com.velnedex.satscada.model;

import java.util.ArrayList;

public class PollTag extends PollObject
{
	public boolean analog;
	public ArrayList<Integer> tagId = new ArrayList<Integer>();

	public PollTag()
	{
		reset();
	}

	@Override
	public void reset()
	{
		analog = true;
		tagId.clear();
	}

	@Override
	public PollTag clone()
	{
		PollTag tags = new PollTag();
		tags.analog = analog;
		// Copies the ids one by one, so the clone's list is separate from this one.
		for (Integer i : tagId)
			tags.tagId.add(i);
		return tags;
	}

	@Override
	public String toString()
	{
		if (tagId.size() == 0)
			return "NONE";

		// Names are looked up in the Model's tag collection. A single id shows its name, and more
		// ids show the first and last names joined by " ... ", so ids for A, B and C show "A ...
		// C".
		Model model = Model.getInstance();
		int first = tagId.get(0);
		if (tagId.size() == 1)
			return model.tag.find(first).name.get();
		else {
			int last = tagId.get(tagId.size() - 1);
			return model.tag.find(first).name.get() + " ... "
			    + model.tag.find(last).name.get();
		}
	}

	/**
	 * Linear scan. Each stored Integer is unboxed for the == comparison, so values are compared,
	 * not references.
	 */
	public boolean find(int tagId)
	{
		for (Integer i : this.tagId)
			if (i == tagId)
				return true;
		return false;
	}
}
