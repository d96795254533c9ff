package com.velnedex.satscada.common;

import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A button group whose selection is read and set by the button's index, in the order added;
 * -1 when nothing is selected.
 */
public class SelectButtonGroup extends ButtonGroup {

	private static final long serialVersionUID = 1L;

	public int getSelectedIndex() {
		int i = 0;
		for (AbstractButton button : Collections.list(getElements())) {
			if (button.isSelected())
				return i;
			i++;
		}
		return -1;
	}

	public void setSelectedIndex(int index) {
		if (index >= 0 && index < buttons.size())
			setSelected(buttons.get(index).getModel(), true);
	}
}
