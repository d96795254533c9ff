/*
 * Main window controller for a configuration tool that talks to a terminal device through a shared
 * Model singleton. initialize binds menu enablement and the status bar fields to model properties,
 * builds the navigation tree, and loads the form for the selected tree row into the content pane
 * through nodeSelected. Menu handlers load and save config files, connect and disconnect, and
 * read, write or verify config on the device. Slow device calls run on background Tasks, which
 * post every model update back through Platform.runLater. The connect property drives much of the
 * flow: its listener resets the model info and clears the status whenever it changes.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.common.OnboardConfig;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.Pojo;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainController
{
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Set once in initialize and shared with every form the FXMLLoader creates, since they all
	 * read the same singleton.
	 */
	private Model model;
	/**
	 * Holds the most recent restart or reset countdown so that clicking the status bar can stop
	 * it; it stays null until the first restart or reset.
	 */
	private Timer timer;
	/**
	 * Index of the last form that loaded without an IOException; clear, get and ReadConfig reload
	 * it to refresh the screen with the new model values.
	 */
	private int nodeIndex;

	@FXML
	private VBox root;
	@FXML
	private TreeView<String> treeView;
	@FXML
	private AnchorPane content;
	@FXML
	private TextField status;
	@FXML
	private TextField pause;
	@FXML
	private TextField connect;
	@FXML
	private TextField terminal;
	@FXML
	private TextField port;

	@FXML
	private MenuItem mnSave;
	@FXML
	private Menu mnConnect;
	@FXML
	private MenuItem mnSerial;
	@FXML
	private MenuItem mnSSH;
	@FXML
	private MenuItem mnDisconnect;
	@FXML
	private MenuItem mnRestart;
	@FXML
	private MenuItem mnReset;
	@FXML
	private MenuItem mnPing;
	@FXML
	private MenuItem mnGet;
	@FXML
	private Menu mnConfig;
	@FXML
	private MenuItem mnInit;

	@FXML
    public void initialize()
	{
		model = Model.getInstance();
		logger.trace("Initialize main controller");
		new OnboardConfig(); // load onboard i/o info in here

		// Connect is disabled while connected, and the device-only items are disabled while not
		// connected, so a handler can only be reached in the matching state.
		mnConnect.disableProperty().bind(model.status.connect);
		mnDisconnect.disableProperty().bind(model.status.connect.not());
		mnRestart.disableProperty().bind(model.status.connect.not());
		mnReset.disableProperty().bind(model.status.connect.not());
		mnPing.disableProperty().bind(model.status.connect.not());
		mnConfig.disableProperty().bind(model.status.connect.not());
		// Get is disabled when the terminal is "Serial" or "SSH", so it stays enabled for any
		// other terminal text, including the empty text that disconnect sets.
		mnGet.disableProperty().bind(Bindings.or(model.status.terminal.isEqualTo("Serial"), model.status.terminal.isEqualTo("SSH")));
		// Init is disabled only when the system has SSH and the current terminal is not SSH.
		mnInit.disableProperty().bind(Bindings.and(model.system.hasSsh, model.status.terminal.isNotEqualTo("SSH")));

		status.textProperty().bind(model.status.text);
		status.styleProperty().bind(model.status.colour);
		pause.textProperty().bind(model.status.pause);
		terminal.textProperty().bind(model.status.terminal);
		connect.textProperty().bind(Bindings.when(model.status.connect).then("Connected").otherwise("Not Connected"));
		// This fires on both connect and disconnect. Only a connect switches to the General form
		// (row 1); either way the info is reset and the status is cleared.
		model.status.connect.addListener(new ChangeListener()
		{
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue)
			{
				logger.trace("connect changed");
				if (model.status.connect.get())
					nodeSelected(1);
				model.info.reset();
				model.status.clear();
			}
		});
		port.textProperty().bind(model.status.port);

		TreeItem<String> configItem = new TreeItem<>("Config");
		TreeItem<String> general = new TreeItem<>("General");
		TreeItem<String> info = new TreeItem<>("Info");
		TreeItem<String> comPorts = new TreeItem<>("Com Ports");
		TreeItem<String> onboardIo = new TreeItem<>("Onboard I/O");
		TreeItem<String> grabSerialData = new TreeItem<>("Grab Serial");
		TreeItem<String> oneShot = new TreeItem<>("One Shot");
		TreeItem<String> polls = new TreeItem<>("Polls");
		TreeItem<String> callouts = new TreeItem<>("Callouts");
		TreeItem<String> tags = new TreeItem<>("Tags");
		TreeItem<String> connections = new TreeItem<>("Connections");
		// The row order here must match the form array in nodeSelected, because the selected row
		// index is used directly as an array index.
		configItem.getChildren().addAll(general, info, comPorts, onboardIo, grabSerialData, oneShot, polls, callouts, tags, connections);
		configItem.setExpanded(true);

		TreeItem<String> ipMux = new TreeItem<>("IP Mux");
		TreeItem<String> serialMux = new TreeItem<>("Serial Mux");
		TreeItem<String> serialServer = new TreeItem<>("Virtual Serial");
		TreeItem<String> ipSlave = new TreeItem<>("IP Slave");
		TreeItem<String> serialSlave = new TreeItem<>("Serial Slave");
		connections.getChildren().addAll(ipMux, serialMux, serialServer, ipSlave, serialSlave);
		// Both branches start expanded so that the visible row indexes 0 to 15 line up with the 16
		// form entries. Collapsing a branch changes the index of every row below it.
		connections.setExpanded(true);

		treeView.setRoot(configItem);
    	treeView.getSelectionModel().select(0);
		// The select call alone loads nothing; nodeSelected is what puts the Config form into the
		// content pane.
		nodeSelected(0);
	}

	@FXML
	void clearStatus(MouseEvent event)
	{
		// Setting stop makes a running countdown post "has been stopped" at its next one-second
		// check.
		model.status.clear();
		if (timer != null)
			timer.stop = true;
	}

	@FXML
	void clear(ActionEvent event)
	{
		// Resets the model to defaults and refreshes the current form.
		clear();
		Model.getInstance().status.info("Config has been set to default");
	}

	void clear()
	{
		model.reset();
		model.system.update();
		// Reloads the current form so it reads the values that were just reset.
		nodeSelected(nodeIndex);
	}

	@FXML
	void open(ActionEvent event)
	{
		model.status.clear();
		FileChooser fileChooser = new FileChooser();
		String directory = model.preferences.getString("directory", "");
		// A remembered directory is used only if it still exists as a directory; otherwise the
		// chooser opens in its own default location.
		if (!directory.isEmpty() && Paths.get(directory).toFile().exists() && Files.isDirectory(Paths.get(directory)))
			fileChooser.setInitialDirectory(new File(directory));
		String filename = model.preferences.getString("file", "");
		if (!filename.isEmpty())
			fileChooser.setInitialFileName(filename);
        fileChooser.setTitle("Open Config File");
        fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Config Files", "*.xml", "*.json"));
        File file = fileChooser.showOpenDialog(root.getScene().getWindow());
        if (file != null)
        {
        	model.preferences.setProperty("directory", file.getAbsoluteFile().getParent());
        	model.preferences.setProperty("file", file.getName());
        	try
        	{
        		byte[] content = Files.readAllBytes(file.toPath());
            	// The extension check is case sensitive, so a name such as "A.XML" falls through
            	// to the invalid extension error.
            	if (FilenameUtils.getExtension(file.getName()).equals("xml"))
            	{
            		// Resetting first means any setting missing from the file keeps its default
            		// instead of a value left over from the previous config.
            		clear();
            		XmlFormatter formatter = new XmlFormatter(model);
            		formatter.setAll(!model.status.connect.get()); // don't set device and variant when connected
            		formatter.fromXml(new String(content));
            	}
            	else if (FilenameUtils.getExtension(file.getName()).equals("json"))
            	{
            		clear();
            		Pojo pojo = JsonConverter.fromJson(new String(content));
            		if (model.device != null && model.status.connect.get())
            		{
            			// While connected, the file's variant and version are replaced with the
            			// device's own, so loading a file made for other hardware does not change
            			// the connected device's identity.
            			pojo.system.variant  = model.system.variant.get().toString(); // keep the connected device's variant and version
            			pojo.system.version = model.system.version.get().toString();
            		}
            		ModelConverter.toModel(pojo);
            	}
            	else
            	{
            		model.status.error("Invalid filename extention " + file.getName());
            		return;
            	}
        		// The success message appears only if validation passes; otherwise the status
        		// keeps whatever validate reports.
        		if (model.validate())
        			model.status.info("Config has been read from file " + file.getName());
        	}
        	catch (Exception e)
        	{
        		logger.trace("Couldn't open file", e);
        		model.status.error("Couldn't open file " + file.getName());
        	}
        }
	}

	@FXML
	void save(ActionEvent event) throws Exception
	{
		// An invalid model is never written to disk, and no chooser is shown.
		if (!model.validate())
			return;

		model.status.clear();
        FileChooser fileChooser = new FileChooser();
		String directory = model.preferences.getString("directory", "");
		if (!directory.isEmpty() && Paths.get(directory).toFile().exists() && Files.isDirectory(Paths.get(directory)))
			fileChooser.setInitialDirectory(new File(directory));
		String filename = model.preferences.getString("file", "");
		if (!filename.isEmpty())
		{
			// Saving is JSON only, so a remembered name such as "site.xml" is offered as
			// "site.json".
			filename = FilenameUtils.removeExtension(filename) + ".json";
			fileChooser.setInitialFileName(filename);
		}
        fileChooser.setTitle("Save Config File");
        fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Config Files", "*.json"));
        File file = fileChooser.showSaveDialog(root.getScene().getWindow());
        if (file != null)
        {
        	model.preferences.setProperty("directory", file.getAbsoluteFile().getParent());
        	model.preferences.setProperty("file", file.getName());
        	// Conversion errors are not caught here and propagate out of the handler. Only an
        	// IOException during the write is reported in the status bar.
        	Pojo pojo = ModelConverter.fromModel();
			String content = JsonConverter.toJson(pojo);
			try
			{
				try (BufferedWriter fout = new BufferedWriter(new FileWriter(file)))
				{
					fout.write(content);
				}
				model.status.info("File " + file.getName() + " has been saved");
			}
			catch (IOException e)
			{
				model.status.error("Couldn't save file " + file.getName());
			}
        }
	}

	@FXML
	void exit(ActionEvent event)
	{
		Platform.exit();
	}

	@FXML
	void serial(ActionEvent event) throws Exception
	{
		model.status.clear();
		// Connecting is refused if a device object exists or connect is already true.
		if (model.device != null || model.status.connect.get())
			return;
		// The selection is cleared so that no tree row looks active while a non-tree form fills
		// the content pane.
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("serial_connect.fxml")));
	}

	@FXML
	void overTheAir(ActionEvent event) throws Exception
	{
		model.status.clear();
		if (model.device != null || model.status.connect.get())
			return;
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("ota_connect.fxml")));
	}

	@FXML
	void ssh(ActionEvent event) throws Exception
	{
		model.status.clear();
		if (model.device != null || model.status.connect.get())
			return;
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("ssh_connect.fxml")));
	}

	@FXML
	void disconnect(ActionEvent event)
	{
		disconnect();
		// After disconnecting, the General form (row 1) is shown.
		nodeSelected(1);
	}


	void disconnect()
	{
		// Does nothing unless a device exists and connect is true, so calling it twice is
		// harmless.
		if (model.device != null && model.status.connect.get())
		{
			model.device.stop();
			model.device.disconnect();
			model.device = null;
			model.status.terminal.set("");
			model.status.port.set("");
			// Connect is set last so the listener fires after the terminal and port are already
			// empty. Because connect is now false, the listener only resets info and clears
			// status.
			model.status.connect.set(false);
		}
	}

	/**
	 * Runs a countdown off the FX thread while the device reboots. operation and seconds must be
	 * set before the task starts. For example, with seconds = 3 it posts waits of 3, 2 and 1
	 * seconds, sleeping one second after each, then posts "Restart is complete" about three
	 * seconds later.
	 */
	public class Timer extends Task<Void>
	{
		public String operation;
		public int seconds;
		public boolean stop;

		@Override
		protected Void call() throws Exception
		{
			stop = false;
			for (int i = seconds; i > 0; i--)
			{
				// The loop variable changes on each pass, so a fresh copy is captured for the
				// lambda that runs later.
				Integer count = i;
				Platform.runLater(() ->
				{
					model.status.warn(operation + " is in progress, wait " + count + " seconds then reconnect");
				});
				// The stop flag is checked after the wait message is posted, so a stop request is
				// noticed within about one second.
				if (stop)
				{
					Platform.runLater(() ->
					{
						model.status.error(operation + " has been stopped");
					});
					return null;
				}
				Thread.sleep(1000);
			}
			Platform.runLater(() ->
			{
				model.status.info(operation + " is complete");
			});
			return null;
		}
	}

	@FXML
	void restart(ActionEvent event)
	{
		model.status.clear();
		if (model.device == null || !model.status.connect.get())
			return;
		try
		{
			model.device.restart();
			// The device is dropped right after the restart command because it will go away during
			// the reboot.
			disconnect(); // device is restarting
			timer = new Timer();
			timer.operation = "Restart";
			// The wait length comes from the device variant.
			timer.seconds = model.system.variant.get().restart();
			Thread t = new Thread(timer);
			// A daemon thread means a countdown still running does not keep the application alive
			// on exit.
			t.setDaemon(true);
			t.start();
		}
		catch (Exception e)
		{
			model.status.error("Couldn't restart terminal");
			logger.error("Couldn't restart terminal", e);
		}
	}

	@FXML
	void reset(ActionEvent event)
	{
		model.status.clear();
		if (model.device == null || !model.status.connect.get())
			return;
		try
		{
			model.device.reset();
			disconnect(); // device is restarting
			timer = new Timer();
			timer.operation = "Reset";
			timer.seconds = model.system.variant.get().reset();
			Thread t = new Thread(timer);
			t.setDaemon(true);
			t.start();
		}
		catch (Exception e)
		{
			model.status.error("Couldn't reset terminal");
			logger.error("Couldn't reset terminal", e);
		}
	}

	@FXML
	void ping(ActionEvent event) throws Exception
	{
		model.status.clear();
		if (model.device == null || !model.status.connect.get())
			return;
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("ping.fxml")));
	}

	@FXML
	void get(ActionEvent event)
	{
		model.status.info("Reading config from server ...");
		try
		{
			// Major version 1 devices supply their config as XML; every other major version uses
			// JSON. This runs on the FX thread, so the window waits until the device answers.
			if (model.system.version.get().getMajor() == 1)
			{
				String s = model.device.getConfigXml();
	    		XmlFormatter formatter = new XmlFormatter(model);
	    		formatter.fromXml(s);
			}
			else
			{
				String s = model.device.getConfigJson();
            	Pojo pojo = JsonConverter.fromJson(s);
            	ModelConverter.toModel(pojo);
			}
			nodeSelected(nodeIndex); // refresh current screen
			if (model.validate())
				model.status.info("Config has been read from server");
		}
		catch (Exception e)
		{
			model.status.error("Can't get config from server");
			logger.trace("Can't get config from server", e);
		}
	}

	@FXML
	void verify(ActionEvent event)
	{
		model.status.info("Reading config id from terminal ... ");
		// Runs on its own thread so the device round trip does not block the UI; the result
		// arrives as a later status message.
		VerifyConfig verifyConfig = new VerifyConfig();
		new Thread(verifyConfig).start();
	}

	@FXML
	void read(ActionEvent event)
	{
		model.status.info("Reading config from terminal ... ");
		ReadConfig readConfig = new ReadConfig();
		new Thread(readConfig).start();
	}

	@FXML
	void write(ActionEvent event) throws Exception
	{
		model.status.clear();
		if (model.device == null || !model.status.connect.get())
			return;
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("config_write.fxml")));
	}

	@FXML
	void init(ActionEvent event) throws Exception
	{
		model.status.clear();
		if (model.device == null || !model.status.connect.get())
			return;
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("config_init.fxml")));
	}

	@FXML
	void contents(ActionEvent event)
	{
		Desktop desktop = Desktop.getDesktop();
		try
		{
			// Help paths are relative to the working directory. Any failure, such as a missing
			// file or an unsupported Desktop, is only logged at trace level.
			desktop.browse(new File("help/gui2/gui.html").toURI());
		}
		catch (Exception e1)
		{
			logger.trace(e1);
		}
	}

	@FXML
	void thisForm(ActionEvent event)
	{
		logger.trace("Context help button clicked " + model.help);
		Desktop desktop = Desktop.getDesktop();
		try
		{
			// model.help names the page for the current form; support and about set it to
			// "gui/help.html".
			desktop.browse(new File("help/" + model.help).toURI());
		}
		catch (Exception e1)
		{
			logger.trace(e1);
		}
	}

	@FXML
	void registers(ActionEvent event)
	{
		Desktop desktop = Desktop.getDesktop();
		try
		{
			desktop.browse(new File("help/registers_2.html").toURI());
		}
		catch (Exception e1)
		{
			logger.trace(e1);
		}
	}

	@FXML
	void support(ActionEvent event) throws Exception
	{
		model.status.clear();
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("support.fxml")));
		model.help = "gui/help.html";
	}

	@FXML
	void about(ActionEvent event) throws Exception
	{
		model.status.clear();
		treeView.getSelectionModel().clearSelection();
		content.getChildren().clear();
		content.getChildren().add(FXMLLoader.load(getClass().getClassLoader().getResource("about.fxml")));
		model.help = "gui/help.html";
	}

	@FXML
	void keyReleased(KeyEvent event)
	{
		// getSelectedIndex returns -1 when nothing is selected, so key presses with no selection
		// are ignored.
		if (treeView.getSelectionModel().getSelectedIndex() >= 0)
			nodeSelected(treeView.getSelectionModel().getSelectedIndex());
	}

	@FXML
	void mouseClicked(MouseEvent event)
	{
		Node node = event.getPickResult().getIntersectedNode();
		// Only clicks on cell text or a non-empty cell load a form, so clicks on empty tree area
		// are ignored.
		if (node instanceof Text || (node instanceof TreeCell && ((TreeCell<String>)node).getText() != null))
			nodeSelected(treeView.getSelectionModel().getSelectedIndex());
	}

	private void nodeSelected(int index)
	{
		logger.trace("node selected " + index);
		// The entries are in the visible row order of the fully expanded tree: 0 is Config, 1 to
		// 10 are its children, and 11 to 15 are the Connections children.
		String[] form =
		{
			"config.fxml",
			"general.fxml",
			"info.fxml",
			"comports.fxml",
			"onboard_io.fxml",
			"grabserial.fxml",
			"oneshot.fxml",
			"poll.fxml",
			"callouts.fxml",
			"tag.fxml",
			"connections.fxml",
			"ipmux.fxml",
			"serialmux.fxml",
			"vserial.fxml",
			"ipslave.fxml",
			"serialslave.fxml"
		};
    	model.status.clear();
    	try
    	{
        	// The row is selected here too, so programmatic calls such as nodeSelected(1) move the
        	// tree highlight along with the form.
        	treeView.getSelectionModel().select(index);
    		content.getChildren().clear();
    		Node node = FXMLLoader.load(getClass().getClassLoader().getResource(form[index]));
    		content.getChildren().add(node);
        	// nodeIndex changes only after the form loads. If loading fails, the previous index is
        	// kept but the content pane has already been emptied.
        	nodeIndex = index;
        	// Validation runs on every form switch, so its messages replace the status that was
        	// cleared above.
        	model.validate();
    	}
    	catch (IOException e)
    	{
			logger.trace("node selection error", e);
    	}
	}

	/**
	 * Fetches the config on a background thread, then converts it and refreshes the form on the FX
	 * thread. A failure in either step is reported as "Config has not been read".
	 */
	public class ReadConfig extends Task<Void>
	{
		@Override
		protected Void call() throws Exception
		{
			try
			{
				// The device call is kept off the FX thread. Only the model update, which drives
				// bound UI controls, is posted with runLater.
				Pojo pojo = model.device.getConfig();
				Platform.runLater(() ->
				{
	            	try
	            	{
	            		ModelConverter.toModel(pojo);
						// Refreshing inside the same runLater makes the form reload only after the
						// model has been updated.
						nodeSelected(nodeIndex);
						model.status.info("Config has been read from the terminal");
	            	}
	            	catch (Exception e1)
	            	{
						model.status.error("Config has not been read from the terminal");
						logger.error("Config has not been read from the terminal", e1);
	            	}
				});
			}
			catch (Exception e)
			{
				Platform.runLater(() -> model.status.error("Config has not been read from the terminal"));
				logger.error("Config has not been read from the terminal", e);
			}
			return null;
		}
	}

	/**
	 * Compares the config id the GUI holds with the one the device reports, and reports whether
	 * the two are in sync.
	 */
	public class VerifyConfig extends Task<Void>
	{
		@Override
		protected Void call() throws Exception
		{
			try
			{
				int configId = model.device.getConfigId();
				logger.trace("config id " + configId);
				// Any difference in the two ids counts as out of sync. The fix is to read or write
				// the config, not to merge them.
				if (model.configId != configId)
				{
					Platform.runLater(() -> model.status.error("Config is out of synch with terminal, you need to read or write the config"));
					logger.trace("gui config id " + model.configId + " terminal config id " + configId);
				}
				else
				{
					Platform.runLater(() -> model.status.info("Config is in synch with terminal"));
				}
			}
			catch (Exception e)
			{
				Platform.runLater(() -> model.status.error("Error verifying config"));
				logger.error("Error verifying config", e);
			}
			return null;
		}
	}
}
