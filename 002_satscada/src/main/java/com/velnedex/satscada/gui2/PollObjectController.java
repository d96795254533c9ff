/*
 * Holds a Poll for an FXML view that has one injected stack pane. initialize only logs a trace
 * message, and getPoll returns the constructor's Poll unchanged.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Poll;

import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PollObjectController {
	private static final Logger logger = LogManager.getLogger();
	private Poll poll;
	@FXML
	private StackPane stackPane;

	public PollObjectController(Poll poll) {
		this.poll = poll;
	}

	@FXML
	public void initialize() {
		logger.trace("Initialize poll object controller");
	}

	public Poll getPoll() {
		return poll;
	}
}
