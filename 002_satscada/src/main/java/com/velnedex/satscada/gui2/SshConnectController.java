/*
 * Controls the SSH connect dialog: it collects the user name, password, host and port, saves them
 * to model preferences and connects on a background Task. initialize fills the fields from
 * preferences and keeps OK disabled while any of the three text fields is empty. ok starts a
 * Connect task on a new thread. Connect installs an Ssh2Interface as model.device, connects, and
 * then reads the hardware variant and app version into the model. cancel disconnects, stops the
 * SSH instance and cancels the task. Failures set model.device back to null and report through
 * model.status.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.model.Model;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML Controller class
 *
 */
public class SshConnectController {

    private static final Logger logger = LogManager.getLogger();

    private SshInterface ssh;
    private Connect connect;
    private Model model;
    
    @FXML
    private TextField username;
    
    @FXML
    private PasswordField password;
    
    @FXML
    private TextField address;
       
    @FXML
    private Spinner<Integer> port;
    
    @FXML
    private Button btnOk;

    @FXML
    private Button btnCancel;
    
    @FXML
    void cancel(ActionEvent event) {
        
        // device connection status
        model.status.clear();
        
        // kill device
        if (model.device!=null) {
            model.device.disconnect();
        }
        
        // kill ssh instance created by this window
        if (ssh!=null) {
            // Stopping ssh lets Connect tell a user cancel apart from a real failure through
            // isStopped. Cancel is enabled only while a Connect task runs, so connect is set here.
            // Task.cancel also interrupts the worker thread.
            ssh.stop();
        }
        
        // kill this task
        connect.cancel();
        // The status is reset directly because this handler runs on the JavaFX thread.
        model.status.terminal.set("");
        model.status.port.set("");
        model.status.connect.set(false);
    }

    @FXML
    void ok(ActionEvent event) {
        
        // update status window
        model.status.info("Connecting ...");
        
        // do the connect on a thread
        connect = new Connect();
        // These binds replace the empty-field rule set in initialize: Cancel is enabled only while
        // the task runs, and OK only while it doesn't.
        btnCancel.disableProperty().bind(connect.runningProperty().not());
        btnOk.disableProperty().bind(connect.runningProperty());

        // The task runs on its own thread so that the connect and its waits don't block the JavaFX
        // thread.
        Thread t = new Thread(connect);
        t.start();
    }
    
     @FXML
    public void initialize() {
        logger.trace("Initialize ssh connect controller");

        // Fetch the base model
        model = Model.getInstance();
        model.help = "gui2/device.html";
        
        // initialize from preferences
        username.textProperty().set(model.preferences.getString("ssh.username"));
        password.textProperty().bindBidirectional(model.passwords.ssh);

        address.textProperty().set(model.preferences.getString("ssh.host"));
        
        // port range
        port.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,65535,22,1));
        // The spinner allows ports 0 to 65535 and starts at 22. A stored ssh.port preference
        // overrides that, with 22 again as its fallback.
        port.getValueFactory().setValue(model.preferences.getInteger("ssh.port",22));
        
        // check for data
        btnOk.disableProperty().bind(username.textProperty().isEmpty().or(password.textProperty().isEmpty().or(address.textProperty().isEmpty())));
        btnCancel.setDisable(true);
    }
    
    public class Connect extends Task<Void> {

        @Override
        protected Void call() throws Exception {
                 
            // get username and password, modify model, information and preferences
            String sshUsername = username.getText();
            model.preferences.setProperty("ssh.username", sshUsername);

            String sshPassword = password.textProperty().get();

            String sshAddress = address.textProperty().get();

            Integer sshPort = port.getValue();

            // configure ssh instance
            ssh = new Ssh2Interface();
            ssh.setUsername(sshUsername);
            ssh.setPassword(sshPassword);
            ssh.setHost(sshAddress);
            ssh.setPort(sshPort);

            // timings in msec
            ssh.setReadTime(model.preferences.getInt("ssh.readtime",1000));
            ssh.setWriteTime(model.preferences.getInt("ssh.writetime",100));
            ssh.setTimeout(model.preferences.getInt("ssh.timeout",30*1000));

            // reconfigure model device and save parameters to model
            model.device = ssh;
           
            model.preferences.setProperty("ssh.username", sshUsername);
            model.passwords.ssh.set(sshPassword);
            model.preferences.setProperty("ssh.host", sshAddress);
            model.preferences.setProperty("ssh.port", sshPort);

            model.status.info("Connecting ...");        

            // attempt to use ssh connection
            try {
                logger.trace("Start device connect");
                model.device.connect();
            } catch (Exception e) {
                
                // typically cancelled so ignore this
                if (ssh.isStopped()) return null;
                
                // Any other connect failure is reported, and the device is disconnected and
                // cleared, so model.device is null after a failed attempt.
                model.status.error(sshAddress + " may be in use by another application or device is unavailable");
                logger.trace("Can't connect",e);
                model.device.disconnect();
                model.device = null;
                return null;
            }

            // attempt to get hardware variant and app version
            try {
                                
                // For variant 5 the property query is skipped and the version is read from
                // mainproxy.ini through Ssh2Interface.getVersion, leaving rawVariant at 0. Any
                // other value is replaced by the variant decoded from (210,25).
                int variant = ssh.getVariant();
                int rawVariant = 0;
                String appVersion = "2.0.0";

                // v5, use a different call to get the version
                if (variant!=5) {
                
                    model.device = ssh;

                    Properties p = new Properties();
                    p.add(210,22);
                    p.add(210,23);
                    p.add(210,24);
                    p.add(210,25);

                    model.device.flush();

                    model.device.getProperties(p);
                    p = model.device.propertyValues();
                    // A null result, or any of the four values not parsing as an integer, throws
                    // into the catch below, which disconnects and reports failure.
                    if (p==null) throw new Exception();

                    // Keys (210,22), (210,23) and (210,24) give the major, minor and patch numbers
                    // passed to ApplicationVersion.
                    int appMajor = Integer.valueOf(p.get(210,22));
                    int appMinor = Integer.valueOf(p.get(210,23));
                    int appPatch = Integer.valueOf(p.get(210,24));
                    appVersion = new ApplicationVersion(appMajor,appMinor,appPatch).getVersion();                    
                    
                    rawVariant = Integer.valueOf(p.get(210,25));
                    variant = HardwareVariant.fromRaw(rawVariant);

                } else {
                    
                    // read the version from the target's ini file
                    appVersion = ((Ssh2Interface) model.device).getVersion();
                }
                
                logger.trace("Connected to "+variant + " : " + appVersion);
                
                model.setHardwareVariant(new HardwareVariant(variant));
                model.system.variant.get().setRawVariant(rawVariant);
                model.system.version.set(new ApplicationVersion(appVersion));

                model.status.terminal.set("SSH");
                model.status.port.set(sshAddress);
                model.status.clear();
                // connect is set through Platform.runLater so that the change happens on the
                // JavaFX application thread, not on this worker.
                Platform.runLater( () -> model.status.connect.set(true) );    
                        
            } catch (Exception e) {
                logger.trace("Error getting variant or app version",e);
                ssh.disconnect();
                model.device = null;
                model.status.terminal.set("");
                model.status.port.set("");
                model.status.error("Connection attempt failed or cancelled");
                Platform.runLater( () -> model.status.connect.set(false) );    
            }

            return null;
        }

    }
    
}
