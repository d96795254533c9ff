/*
 * Runs a two-tab dialog that logs into a server and then connects to one of the account's
 * terminals. ok copies the credentials into fields and starts ConnectServer on a new thread. That
 * task fetches the terminal list and then, on the FX thread, fills the table, selects the
 * remembered terminal and switches to the terminals tab. Double-clicking a row copies that
 * device's details into fields and starts ConnectTerminal, which creates model.device and
 * publishes the terminal details to model status and system properties. The handlers and both
 * tasks share data only through these controller fields, so each task reads whatever the last
 * handler stored.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.model.Model;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OtaConnectController {

    private final static Logger logger = LogManager.getLogger();

    private Model model;

    /**
     * These fields are written on the FX thread, by ok or selectRow, before a task starts, and the
     * task then reads them on its own thread.
     */
    private String otaUsername;
    private String otaPassword;
    private String otaAddress;
    private Integer terminalNum;
    private String siteName;
    private int variant;
    private int rawVariant;
    private String appVersion;
    private String mobileId;

    /**
     * Filled by ConnectServer and then read by selectRow to resolve a clicked row and by cancel to
     * empty the list.
     */
    private Devices terminals;

    private ConnectServer connectServer;
    private ConnectTerminal connectTerminal;

    @FXML private TabPane tabPane;
    @FXML private Tab otaTab;
    @FXML private Tab terminalsTab;
    @FXML private TableView<Terminal> tableView;
    @FXML private TableColumn<Terminal, Integer> numColumn;
    @FXML private TableColumn<Terminal, String> mobileIdColumn;
    @FXML private TableColumn<Terminal, String> siteNameColumn;
    @FXML private TextField username;
    @FXML private PasswordField password;
    @FXML private TextField address;
    @FXML private Button btnOk;
    @FXML private Button btnCancel;

    @FXML
    public void initialize() {
        logger.trace("Initialize ota connect controller");

        model = Model.getInstance();
        model.help = "gui2/device.html";

        // The terminals tab stays disabled until ConnectServer binds it to a non-empty table.
        terminalsTab.setDisable(true);

        username.textProperty().set(model.preferences.getString("userName"));
        // The password is bound both ways to model.passwords.ota, so it stays in the model.
        // Username and address are only copied from preferences once.
        password.textProperty().bindBidirectional(model.passwords.ota);
        address.textProperty().set(model.preferences.getString("server.host"));

        // OK needs all three fields filled. This binding lasts only until ok rebinds the button to
        // the server task's running state.
        btnOk.disableProperty().bind(username.textProperty().isEmpty()
                                     .or(password.textProperty().isEmpty()
                                     .or(address.textProperty().isEmpty())));

        // Returning to the OTA tab clears the status line; switching to the terminals tab shows
        // the double-click hint.
        tabPane.getSelectionModel().selectedItemProperty().addListener(
                (ov, oldTab, newTab) -> {
                    if (newTab == otaTab) {
                        model.status.clear();
                    }
                    else {
                        model.status.warn("Double click the terminal you want");
                    }
                });

        // Cancel stays disabled until ok binds it to the server task, after which it is enabled
        // only while that task runs.
        btnCancel.setDisable(true);
    }

    @FXML
    void cancel(ActionEvent event) {
        model.status.clear();
        terminalsTab.setDisable(true);
        if (terminals != null) {
            // Emptying the fetched device list means a later double-click finds no match in
            // selectRow and does nothing.
            terminals.getDevice().clear();
        }
        model.status.clear();
        if (model.device != null) model.device.disconnect();
        // Task.cancel() marks the task cancelled and may interrupt its thread. The terminal task
        // is cancelled only if one has been started.
        connectServer.cancel();
        if (connectTerminal != null) connectTerminal.cancel();
        model.status.terminal.set("");
        model.status.port.set("");
        model.status.connect.set(false);
    }

    /**
     * The inputs are stored in fields before the thread starts because ConnectServer reads them
     * from there. The preferences are saved here and again by the task on success.
     */
    @FXML
    void ok(ActionEvent event) {
        model.status.info("Connecting to server ...");
        otaUsername = username.textProperty().get();
        otaPassword = password.textProperty().get();
        otaAddress = address.textProperty().get();

        model.preferences.setProperty("userName", otaUsername);
        model.preferences.setProperty("server.host", otaAddress);

        connectServer = new ConnectServer();
        // These bindings replace the empty-field rule: while the task runs, OK is disabled and
        // Cancel is enabled, and when it ends the reverse holds regardless of the field contents.
        btnCancel.disableProperty().bind(connectServer.runningProperty().not());
        btnOk.disableProperty().bind(connectServer.runningProperty());
        new Thread(connectServer).start();
    }
    @FXML
    void selectRow(MouseEvent event) {
        // Acts only on a double-click made with the primary button.
        if (event.isPrimaryButtonDown() && event.getClickCount()==2) {
            // The selected row is looked up in terminals.getDevice() by terminal number and
            // mobile id, because the table may be sorted differently from that list.
            Terminal selected = tableView.getSelectionModel().getSelectedItem();
            // A row counts as a match only if both its terminal number and its serial equal the
            // device's. Objects.equals lets null serials compare without error.
            if (selected == null) return;
            int index = -1;
            for (int i = 0; i < terminals.getDevice().size(); i++) {
                Device d = terminals.getDevice().get(i);
                if (d.getDeviceNum() == selected.getTerminalId().intValue()
                        && Objects.equals(d.getSerialNum(), selected.getMobileId())) {
                    index = i;
                    break;
                }
            }
            // If no device matches, for example after cancel emptied the list, the click is
            // ignored.
            if (index < 0) return;
            logger.trace("row index selected " + index);
            siteName   = terminals.getDevice().get(index).getName();
            variant    = terminals.getDevice().get(index).getVariant();
            rawVariant = terminals.getDevice().get(index).getSubVariant();
            appVersion = terminals.getDevice().get(index).getAppVersion();
            terminalNum = terminals.getDevice().get(index).getDeviceNum();
            mobileId    = terminals.getDevice().get(index).getSerialNum();

            // Remembered so that the next ConnectServer run preselects this terminal's row.
            model.preferences.setProperty("terminalNum", terminalNum);

            model.status.info("Connecting to terminal");
            // Each double-click starts a fresh task, since a JavaFX Task can run only once.
            connectTerminal = new ConnectTerminal();
            new Thread(connectTerminal).start();
        }
    }

    public class ConnectServer extends Task<Void> {

        @Override
        protected Void call() throws Exception {

            // Port and timeout come from preferences, defaulting to 443 and 180.
            int port = model.preferences.getInt("server.port", 443);
            int timeout = model.preferences.getInteger("server.timeout", 180);

            terminals = DeviceList.getTerminals(otaAddress, port, timeout,
                                            otaUsername, otaPassword);

            // A null result from getTerminals is reported as a login or connection failure, and
            // the tab stays disabled.
            if (terminals == null) {
                model.status.error("Couldn't connect to server, check user/password or Internet connection");
                return null;
            }
            model.preferences.setProperty("userName", otaUsername);
            model.preferences.setProperty("server.host", otaAddress);
            int n = terminals.getDevice().size();
            logger.trace("number of terminals "+n);
            if (n == 0) {
                model.status.error("There are no terminals in this user account");
                return null;
            }
            // The remembered terminal number defaults to 1, and any stored value below 1, such as
            // 0, is raised to 1.
            terminalNum = model.preferences.getInteger("terminalNum", 1);
            if (terminalNum < 1) terminalNum = 1;

            // Table changes must happen on the FX thread, so they are posted with runLater. The
            // PropertyValueFactory names map to Terminal's getTerminalId, getMobileId and
            // getSiteName, so renaming a getter blanks its column.
            Platform.runLater(() -> {
            numColumn.setCellValueFactory(new PropertyValueFactory<>("terminalId"));
            mobileIdColumn.setCellValueFactory(new PropertyValueFactory<>("mobileId"));
            siteNameColumn.setCellValueFactory(new PropertyValueFactory<>("siteName"));
            ObservableList<Terminal> terminalList = FXCollections.observableArrayList();
            tableView.setItems(terminalList);
            for (Device d : terminals.getDevice()) {
                terminalList.add(new Terminal(d.getDeviceNum(), d.getSerialNum(), d.getName()));
                if (d.getDeviceNum() == terminalNum) {
                    // Right after the matching row is added it is the last one, so selectLast
                    // picks it. For example, with devices numbered 3, 5 and 7 and 5 remembered,
                    // row index 1 is selected. If several devices share the number, the last of
                    // them stays selected.
                    tableView.getSelectionModel().selectLast();
                }
            }
            // Clears the "Connecting" message once the table is filled.
            model.status.clear();
            // enable terminal tab
            terminalsTab.disableProperty().bind(Bindings.size(tableView.getItems()).isEqualTo(0));
            // select the terminal tab
            tabPane.getSelectionModel().select(1);
            });
            return null;
        }
    }


    public class ConnectTerminal extends Task<Void> {

        @Override
        protected Void call() throws Exception {
            try {
                // A variant value of 5 selects Eth2Interface, and any other value selects
                // EthInterface. Both are given the stored credentials and terminal number.
                if (variant == 5) {
                    model.device = new Eth2Interface(otaUsername, otaPassword, terminalNum);
                }
                else {
                    model.device = new EthInterface(otaUsername, otaPassword, terminalNum);
                }
                // Terminal number and site name are set on the task thread, while port and connect
                // are posted to the FX thread. connect is set last, so anything bound to it, such
                // as the one-shot clear button, turns on only after the other details are in
                // place.
                model.status.terminal.set(terminalNum.toString());
                Platform.runLater(() -> model.status.port.set(mobileId));
                model.status.siteName.set(siteName);
                model.setHardwareVariant(new HardwareVariant(variant));
                model.system.variant.get().setRawVariant(rawVariant);
                model.system.version.set(new ApplicationVersion(appVersion));
                model.status.clear();
                Platform.runLater(() -> model.status.connect.set(true));

            }
            catch (Exception e) {
                // Any failure is only logged and shown in the status. model.device may already
                // hold the new interface if a later step threw.
                logger.trace("Couldn't connect to terminal", e);
                model.status.error("Couldn't connect to terminal");
            }
            return null;
        }
    }

    /**
     * Row model for the terminals table. Its getter names must stay in step with the
     * PropertyValueFactory strings in ConnectServer.
     */
    public static class Terminal {
        private final SimpleIntegerProperty terminalId;
        private final SimpleStringProperty mobileId;
        private final SimpleStringProperty siteName;

        private Terminal(Integer terminalId, String mobileId, String siteName) {
            this.terminalId = new SimpleIntegerProperty(terminalId);
            this.mobileId = new SimpleStringProperty(mobileId);
            this.siteName = new SimpleStringProperty(siteName);
        }

        public Integer getTerminalId( ) {
            return terminalId.get();
        }

        public String getMobileId( ) { return mobileId.get(); }

        public String getSiteName( ) {
            return siteName.get();
        }
    }
}
