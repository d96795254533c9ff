/*
 * Sends an init command to the connected terminal on a background task, then drops the connection
 * and counts down the wait before the user may reconnect. ok creates a ConfigInit task, takes its
 * countdown length from the system variant, starts it on a new thread and clears the connection
 * status. cancel stops the task or, when it is idle and disconnected, releases any device still
 * held. Status text is posted back to the FX thread with Platform.runLater. OK is disabled while
 * the task runs, and Cancel is enabled only during that time.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigInitController {

	private static final Logger logger = LogManager.getLogger();

	private Model model;
	private ConfigInit configInit;

	public class ConfigInit extends Task<Void> {
		/**
		 * Number of one-second countdown steps, set by ok before the thread starts.
		 */
		public int seconds;

		@Override
		protected Void call() throws Exception {
			try {
				// With no device held, the task ends at once without any status message.
				if (model.device == null) {
					return null;
				}
				Platform.runLater(() -> model.status.warn("Init request is being sent"));
				model.device.init();
				model.device.stop();
				model.device.disconnect();
				model.device = null;

				// Example: seconds = 3 posts wait 3, 2 and 1 seconds, one per second, so about
				// three seconds pass before the completion message. With seconds at 0 or below,
				// the loop is skipped.
				for (int i = seconds; i > 0; i--) {
					// i is copied into count because a lambda may capture only effectively final
					// locals.
					Integer count = i;
					Platform.runLater(() -> model.status.warn("Init is in progress, wait " +
							count + " seconds then reconnect"));
					if (isCancelled()) {
						Platform.runLater(() -> model.status.warn("Init has stopped"));
						return null;
					}
					Thread.sleep(1000);
				}
				Platform.runLater(() -> model.status.info("Init is complete"));
			} catch (Exception e) {
				// Task.cancel interrupts the worker, so a cancel during Thread.sleep arrives here
				// as InterruptedException and is reported as stopped, not as an error.
				if (isCancelled()) {
					Platform.runLater(() -> model.status.warn("Init has stopped"));
					return null;
				}
				Platform.runLater(() -> model.status.error("Terminal has not been initialized"));
				logger.error("Error initializing terminal", e);
			}
			return null;
		}
	}

	@FXML
	private Button btnOk;

	@FXML
	private Button btnCancel;

	@FXML
	void cancel(ActionEvent event) {
		model.status.clear();
		// isRunning is read before cancel, since a cancelled task no longer reports running.
		boolean running = configInit.isRunning();
		configInit.cancel();
		// When not connected and the init task isn't running, any device still held is stopped
		// and released as well.
		if (!running && !model.status.connect.get()) {
			if (model.device != null) {
				model.device.stop();
				model.device.disconnect();
				model.device = null;
			}			
		}
	}

	@FXML
	void ok(ActionEvent event) {
		model.status.clear();
		try {
			configInit = new ConfigInit();
			// The countdown length comes from the system variant. If reading it throws, no task
			// starts and the catch below shows an error.
			configInit.seconds = model.system.variant.get().init();

			// OK stays disabled while the task runs. Cancel is bound in initialize to be enabled
			// only during that time.
			btnOk.disableProperty().bind(configInit.runningProperty());
			new Thread(configInit).start();
			
			// These run on the FX thread right after the task starts, marking the terminal
			// disconnected while the task itself releases the device.
			model.status.terminal.set("");
			model.status.port.set("");
			model.status.connect.set(false);
		} catch (Exception e) {
			model.status.error("Couldn't initialize terminal");
			logger.error("Couldn't initialize terminal", e);
		}
	}

	@FXML
	public void initialize() {
		logger.trace("Initialize config write controller");

		model = Model.getInstance();
		model.help = "gui2/device.html";

		btnOk.setDisable(false);
		btnCancel.disableProperty().bind(btnOk.disabledProperty().not());
	}
}
