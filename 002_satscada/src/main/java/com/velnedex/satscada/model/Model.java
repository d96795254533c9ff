/*
 * Holds the whole device configuration being edited as one shared object of JavaFX properties and
 * fixed-size lists of per-port settings, together with a preferences file loaded at construction.
 * The private constructor builds every section, then reset() puts each back to defaults and draws
 * a fresh nonzero configuration id. The port queries isUsed, isMux, isDedicated, isInput and
 * isOverride combine poll, multiplexer, virtual serial and serial slave settings to say whether a
 * COM port number is taken. validate() clears the status, runs its checks in a fixed order and
 * stops at the first failure, leaving one error message in status and returning false.
 */
package com.velnedex.satscada.model;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.OnboardConfig;
import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.gui2.DeviceInterface;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.stage.Stage;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedBuilderParametersImpl;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Model
{
    final static Logger logger = LogManager.getLogger();
    /**
     * Set only by getInstance and stays null until the first call.
     */
    private static Model instance = null;

    public String help;
    /**
     * Random nonzero id drawn by setConfigId; validate treats 0 as not yet assigned and draws one
     * before checking anything else.
     */
    public int configId;

    public int ntags;
    public int npolls;
    public int ncallouts;

    public Stage owner;
    public Status status;

    public IntegerProperty generalTab;
    /**
     * Supplies the hardware variant and firmware version that most checks in validate and the port
     * queries compare against.
     */
    public System system;
    public Cell cell;
    public Wan wan;
    public Ftp ftp;
    public Accelerometer accelerometer;
    public AsciiTerminal asciiTerminal;
    public Info info;

    public IntegerProperty comPortsTab;
    /**
     * Two entries, indexed directly by serial COM port 0 and 1; validate reads
     * comSerial.get(port).timeout for external polls on ports below 2.
     */
    public List<ComSerial> comSerial;
    /**
     * Three entries for Ethernet com ports 2 to 4, so com port number p maps to index p-2.
     */
    public List<ComEthernet> comEthernet;
    /**
     * Four entries addressed in validate by 1-based port numbers, so onboard port n is index n-1.
     */
    public List<OnboardIo> onboardIo;
    public Warmup warmup;
    public AlarmIO alarmIO;
    public GrabSerial grabSerial;
    public OneShot oneShot;

    public IntegerProperty ipMuxTab;
    public List<IpMuxOta> ipMuxOta;
    public List<IpMuxEth> ipMuxEth;
    public SerialMux serialMux;
    /**
     * Two virtual serial servers; reset starts them on IP ports 20000 and 30000.
     */
    public List<VirtualSerial> virtualSerial;

    public IntegerProperty ipSlaveTab;
    public List<IpSlaveOta> ipSlaveOta;
    public List<IpSlaveEth> ipSlaveEth;
    public List<SerialSlave> serialSlave;

    public Tags tag;
    public CalloutControl calloutControl;
    public Callouts callout;
    public PingControl pingControl;
    public Polls poll;

    public StringProperty version;
    public StringProperty date;
    public PropertiesConfiguration preferences;
    public DeviceInterface device;
    public Passwords passwords;
    public ServerConnect server;
    public SecureRandom random;

    public final static String[] variantList = {"SAT100", "SAT110", "SAT120", "SAT130", "SAT140"};
    /**
     * Ordered newest first.
     */
    public final static String[] versionList = {"2.0.2", "2.0.1", "2.0.0", "1.4.5", "1.4.4", "1.4.3", "1.4.2", "1.4.1",
        "1.4.0", "1.3.9", "1.3.8", "1.3.6", "1.3.5", "1.2.12", "1.2.11", "1.2.9"};
    public final static Integer[] dataList = {7, 8};
    public final static Integer[] stopList = {1, 2};
    /**
     * validate compares onboardIo types against these exact strings, so changing one here without
     * changing those comparisons breaks the checks.
     */
    public final static String[] typeList = {"Disabled", "Digital Input", "Digital Output", "Analog Input"};

    /**
     * Runs once, through getInstance. The list sizes created here are the bounds that the
     * hard-coded loops in reset, isMux, isOverride and validate rely on, so a size change must be
     * made in all of them.
     */
    private Model()
    {
        logger.trace("Construct model");

        random = new SecureRandom();
        version = new SimpleStringProperty();
        date = new SimpleStringProperty();
        status = new Status();
        passwords = new Passwords();

        try {
            // Preferences come from a file named satscada.properties; any failure while loading
            // ends the process with exit code -1, so the model never exists without preferences.
            FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
                new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class).configure(
                    new FileBasedBuilderParametersImpl().setPath("satscada.properties"));
            preferences = builder.getConfiguration();
            // Auto-save is switched on after loading, so later changes to preferences are written
            // back to the file without an explicit save call.
            builder.setAutoSave(true);
        } catch (Exception e) {
            logger.error("Can't read preferences file", e);
            java.lang.System.exit(-1);
        }

        generalTab = new SimpleIntegerProperty();
        system = new System();
        cell = new Cell();
        logger.trace(system.variant.get().toString());
        // The cell port default depends on the variant: 40000 when the variant prints as SAT140,
        // otherwise 10000. reset repeats this choice after system.reset.
        if (system.variant.get().toString().equals("SAT140"))
            cell.port.set(40000);
        else cell.port.set(10000);
        wan = new Wan();
        ftp = new Ftp();
        accelerometer = new Accelerometer();
        asciiTerminal = new AsciiTerminal();
        info = new Info();

        comSerial = new ArrayList<ComSerial>();
        for (int i = 0; i < 2; ++i) {
            comSerial.add(new ComSerial());
        }
        comEthernet = new ArrayList<ComEthernet>();
        for (int i = 0; i < 3; ++i) {
            comEthernet.add(new ComEthernet());
        }
        comPortsTab = new SimpleIntegerProperty();

        grabSerial = new GrabSerial();
        onboardIo = new ArrayList<OnboardIo>();
        for (int i = 0; i < 4; ++i) {
            onboardIo.add(new OnboardIo());
        }
        warmup = new Warmup();
        alarmIO = new AlarmIO();
        oneShot = new OneShot();

        ipMuxTab = new SimpleIntegerProperty();
        ipMuxOta = new ArrayList<IpMuxOta>();
        for (int i = 0; i < 3; ++i) {
            ipMuxOta.add(new IpMuxOta());
        }
        ipMuxEth = new ArrayList<IpMuxEth>();
        for (int i = 0; i < 3; ++i) {
            ipMuxEth.add(new IpMuxEth());
        }
        serialMux = new SerialMux();
        virtualSerial = new ArrayList<VirtualSerial>();
        for (int i = 0; i < 2; ++i) {
            virtualSerial.add(new VirtualSerial());
        }

        ipSlaveTab = new SimpleIntegerProperty();
        ipSlaveOta = new ArrayList<IpSlaveOta>();
        for (int i = 0; i < 3; ++i) {
            ipSlaveOta.add(new IpSlaveOta());
        }
        ipSlaveEth = new ArrayList<IpSlaveEth>();
        for (int i = 0; i < 3; ++i) {
            ipSlaveEth.add(new IpSlaveEth());
        }
        serialSlave = new ArrayList<SerialSlave>();
        for (int i = 0; i < 2; ++i) {
            serialSlave.add(new SerialSlave());
        }

        tag = new Tags();
        calloutControl = new CalloutControl();
        callout = new Callouts();
        pingControl = new PingControl();
        poll = new Polls();

        // reset itself only clears the status, so status.reset follows to put the status into its
        // own initial state.
        reset();
        status.reset();
    }

    /**
     * Lazily creates the single shared model; synchronized so that two threads calling it at once
     * cannot each construct one.
     */
    public static synchronized Model getInstance()
    {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    /**
     * Returns every section to its defaults and draws a new configuration id, so callers get a
     * fresh configuration rather than only a cleared one. The loop bounds match the list sizes
     * built in the constructor; tags, callouts and polls are emptied rather than reset.
     */
    public void reset()
    {
        version.set("2.0.2");
        date.set("16 February 2021");
        help = "gui2/general.html";
        setConfigId();
        status.clear();
        system.reset();
        cell.reset();
        // Must come after system.reset, because the cell port default is chosen from the variant
        // that system.reset leaves.
        if (system.variant.get().toString().equals("SAT140"))
            cell.port.set(40000);
        else cell.port.set(10000);
        wan.reset();
        ftp.reset();
        accelerometer.reset();
        asciiTerminal.reset();
        info.reset();

        for (int i = 0; i < 2; ++i) {
            comSerial.get(i).reset();
        }
        for (int i = 0; i < 3; ++i) {
            comEthernet.get(i).reset();
        }
        grabSerial.reset();
        for (int i = 0; i < 4; ++i) {
            onboardIo.get(i).reset();
        }
        warmup.reset();
        alarmIO.reset();
        oneShot.reset();
        for (int i = 0; i < 3; ++i) {
            ipMuxOta.get(i).reset();
        }
        for (int i = 0; i < 3; ++i) {
            ipMuxEth.get(i).reset();
        }
        serialMux.reset();
        for (int i = 0; i < 2; ++i) {
            virtualSerial.get(i).reset();
        }
        // Overrides whatever VirtualSerial.reset left so the two servers start on distinct IP
        // ports; validate rejects two enabled servers that share one.
        virtualSerial.get(0).ipPort.set(20000);
        virtualSerial.get(1).ipPort.set(30000);
        for (int i = 0; i < 3; ++i) {
            ipSlaveOta.get(i).reset();
        }
        for (int i = 0; i < 3; ++i) {
            ipSlaveEth.get(i).reset();
        }
        for (int i = 0; i < 2; ++i) {
            serialSlave.get(i).reset();
        }

        // Tags, callouts and polls are emptied here, so a reset configuration starts with none of
        // them.
        tag.clear();
        calloutControl.reset();
        callout.clear();
        pingControl.reset();
        poll.clear();
    }

    /**
     * Draws from SecureRandom until the value is nonzero, because validate reads 0 as unassigned;
     * any other int, negative ones included, can be chosen. Example: a draw of 0 is discarded and
     * another taken.
     */
    public void setConfigId()
    {
        int id = 0;
        logger.trace("config id in " + configId);
        do {
            id = random.nextInt();
        } while (id == 0);
        configId = id;
        logger.trace("config id out " + configId);
    }

    /**
     * Updates both the model's variant property and the static onboard configuration so the two
     * stay in step; the cell port is not recomputed here, only in the constructor and reset.
     */
    public void setHardwareVariant(HardwareVariant variant)
    {
        system.variant.set(variant);
        OnboardConfig.setHardwareVariant(variant);
    }

    /**
     * Deletes the tag, then every poll whose source or destination PollTag starts with that tag's
     * id.
     */
    public void remove(Tag t)
    {
        tag.remove(t);
        // Only the first tag of each poll is compared against the removed tag
        for (int i = 0; i < poll.size(); ++i) {
            if (poll.get(i).src instanceof PollTag) {
                PollTag p = (PollTag)poll.get(i).src;
                Iterator<Integer> iterator = p.tagId.iterator();
                if (iterator.hasNext()) {
                    int id = iterator.next();
                    if (id == t.tagId.get()) {
                        // Removing shifts later polls down one place, so the index steps back to
                        // examine the poll that moved into slot i.
                        poll.remove(i);
                        --i;
                    }
                }
            }
        }
        // A second pass handles destinations; a poll already dropped for its source is no longer
        // in the list here.
        for (int i = 0; i < poll.size(); ++i) {
            if (poll.get(i).dst instanceof PollTag) {
                PollTag p = (PollTag)poll.get(i).dst;
                Iterator<Integer> iterator = p.tagId.iterator();
                if (iterator.hasNext()) {
                    int id = iterator.next();
                    if (id == t.tagId.get()) {
                        poll.remove(i);
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Delegates entirely to the poll list.
     */
    public int tagInUse(int tagId)
    {
        return poll.tagInUse(tagId);
    }

    /**
     * A port counts as used if any poll, IP mux, serial mux, virtual serial server or serial slave
     * claims it; the helpers run left to right and the first true ends the test.
     */
    public boolean isUsed(int port)
    {
        if (poll.isPoll(port) || isMux(port) || isDedicated(port) || isInput(port) || isOverride(port)) {
            return true;
        }
        return false;
    }

    /**
     * Enabled IP mux entries, OTA and Ethernet, and the serial mux destination claim their COM
     * port. A polled port also counts as muxed above version 1.3.4, while isDedicated claims it
     * below 1.3.5, so for a polled port exactly one applies. Example: version 1.3.5 with a poll on
     * COM0 gives isMux true and isDedicated false; at 1.3.4 it is the reverse.
     */
    public boolean isMux(int port)
    {
        for (int i = 0; i < 3; ++i) {
            if (ipMuxOta.get(i).enable.get() && ipMuxOta.get(i).comPort.get() == port) {
                return true;
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (ipMuxEth.get(i).enable.get() && ipMuxEth.get(i).comPort.get() == port) {
                return true;
            }
        }
        if (serialMux.enable.get() && serialMux.dstPort.get() == port) {
            return true;
        }
        if (poll.isPoll(port) && system.version.get().compareTo(new ApplicationVersion(1, 3, 4)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only on a variant with cell, for an enabled virtual serial server on this port whose
     * override flag is set; validate uses this to let such a server share a port already claimed.
     */
    public boolean isOverride(int port)
    {
        for (int i = 0; i < 2; ++i) {
            if (system.variant.get().hasCell() && virtualSerial.get(i).enable.get() &&
                virtualSerial.get(i).comPort.get() == port && virtualSerial.get(i).overrideEnable.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any enabled virtual serial server dedicates its port here whether or not override is set.
     */
    public boolean isDedicated(int port)
    {
        if (poll.isPoll(port) && system.version.get().compareTo(new ApplicationVersion(1, 3, 5)) < 0) {
            return true;
        }
        for (int i = 0; i < 2; ++i) {
            if (virtualSerial.get(i).enable.get() && virtualSerial.get(i).comPort.get() == port) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ports 0 and 1 can be inputs, claimed by the serial mux source or by enabled serial
     * slaves.
     */
    public boolean isInput(int port)
    {
        if (!isSerial(port)) {
            return false;
        }
        if (serialMux.enable.get() && serialMux.srcPort.get() == port) {
            return true;
        }
        for (int i = 0; i < 2; ++i) {
            if (serialSlave.get(i).enable.get() && serialSlave.get(i).port.get() == port) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ports 0 and 1 are the serial COM ports; higher numbers, 2 to 4 in validate, are Ethernet com
     * ports looked up in comEthernet.
     */
    public boolean isSerial(int port)
    {
        if (port == 0 || port == 1) {
            return true;
        }
        return false;
    }

    /**
     * Ethernet com ports exist only for variant 4 from version 1.4.3 and variant 5 from 2.0.0;
     * every other variant returns false whatever its version. Example: variant 5 on 1.4.5 returns
     * false, on 2.0.0 true.
     */
    public boolean hasEthernet()
    {
        if (system.variant.get().getVariant() == 4 && system.version.get().compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            return true;
        }
        if (system.variant.get().getVariant() == 5 && system.version.get().compareTo(new ApplicationVersion(2, 0, 0)) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one poll has a PollExternal or PollOnboard at either end; validate
     * requires this before warmup may be enabled.
     */
    public boolean hasExternalPoll()
    {
        for (Poll p: poll) {
            if (p.src instanceof PollExternal) {
                return true;
            }
            if (p.dst instanceof PollExternal) {
                return true;
            }
            if (p.src instanceof PollOnboard) {
                return true;
            }
            if (p.dst instanceof PollOnboard) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first failure sets one message in status and returns
     * false, so later checks are not reached; true means every check passed. Side effects: a zero
     * configId is replaced and tags with id 0 are given one, even when validation later fails.
     */
    public boolean validate()
    {
        status.clear();
        if (configId == 0) {
            setConfigId();
        }

        // The variant minimum versions apply only when the version is available; the other version
        // comparisons below run regardless.
        if (system.version.get().isAvailable()) {
            if (system.variant.get().getVariant() == 3 && system.version.get().compareTo(new ApplicationVersion(1, 3, 8)) < 0) {
                status.error("SAT120 requires app version 1.3.8 or above");
                return false;
            }
            if (system.variant.get().getVariant() == 4 && system.version.get().compareTo(new ApplicationVersion(1, 4, 0)) < 0) {
                status.error("SAT130 requires app version 1.4.0 or above");
                return false;
            }
        }

        // The feature checks that follow share this pattern: reject an enabled feature on firmware
        // older than the first version that supports it.
        if (system.powerMode.get().equals("MobileParked") && system.version.get().compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
            status.error("Mobile Parked power mode is only valid for 1.4.2 or above");
            return false;
        }

        if (asciiTerminal.enable.get() && system.version.get().compareTo(new ApplicationVersion(1, 4, 1)) < 0) {
            status.error("ASCII terminal requires version 1.4.1 or above");
            return false;
        }

        if (asciiTerminal.enable.get() && tag.size() == 0) {
            status.error("ASCII terminal requires at least one tag");
            return false;
        }

        // Cell settings are checked only when the variant has cell. find() on a negated character
        // class rejects a string holding any character outside the set; the APN set also allows
        // spaces while addresses do not, so 'my apn' passes as an APN but would fail as an
        // address.
        if (system.variant.get().hasCell() && cell.enable.get()) {
            if (cell.apn.isEmpty().get()) {
                status.error("APN must be provided if cell is enabled");
                return false;
            }
            if (cell.address.isEmpty().get()) {
                status.error("Address must be provided if cell is enabled");
                return false;
            }
            if (Pattern.compile("[^a-zA-Z0-9. _-]").matcher(cell.apn.get()).find()) {
                status.error("APN is not valid format");
                return false;
            }
            if (Pattern.compile("[^a-zA-Z0-9._-]").matcher(cell.address.get()).find()) {
                status.error("Address is not valid format");
                return false;
            }
        }

        if (system.variant.get().hasWan() && wan.enable.get()) {
            if (wan.address.isEmpty().get()) {
                status.error("Address must be provided if WAN is enabled");
                return false;
            }
            if (Pattern.compile("[^a-zA-Z0-9._-]").matcher(wan.address.get()).find()) {
                status.error("Address is not valid format");
                return false;
            }
        }

        // Uses the enable flags alone, without hasCell or hasWan, to require at least one of cell,
        // WAN or satellite.
        if (!cell.enable.get() && !wan.enable.get() && !system.enableSat.get()) {
            status.error("Satellite must be enabled if cell or WAN are not");
            return false;
        }

        if (system.variant.get().hasFtp() && ftp.enable.get()) {
            if (ftp.host.isEmpty().get()) {
                status.error("Host must be provided if ftp is enabled");
                return false;
            }
            if (Pattern.compile("[^a-zA-Z0-9._-]").matcher(ftp.host.get()).find()) {
                status.error("Host is not valid format");
                return false;
            }
            if (ftp.username.isEmpty().get()) {
                status.error("Username must be provided if ftp is enabled");
                return false;
            }
            // Username and password must be only letters and digits; an underscore or dot anywhere
            // is rejected.
            if (Pattern.compile("[^a-zA-Z0-9]").matcher(ftp.username.get()).find()) {
                status.error("Username is not valid format");
                return false;
            }
            if (ftp.password.isEmpty().get()) {
                status.error("Password must be provided if ftp is enabled");
                return false;
            }
            if (Pattern.compile("[^a-zA-Z0-9]").matcher(ftp.password.get()).find()) {
                status.error("Password is not valid format");
                return false;
            }
        }

        // For variants 4 and 5, pulse mode needs 1.4.4, and onboard ports 3 and 4, indexes 2 and
        // 3, may not be digital outputs.
        if (system.variant.get().getVariant() == 4 || system.variant.get().getVariant() == 5) {
            for (int i = 0; i < 4; ++i) {
                if (onboardIo.get(i).mode.get().equals("Pulse") &&
                    system.version.get().compareTo(new ApplicationVersion(1, 4, 4)) < 0) {
                    status.error("SAT130/SAT140 cannot pulse onboard digital outputs");
                    return false;
                }
            }
            if (onboardIo.get(2).type.get().equals("Digital Output") ||
                onboardIo.get(3).type.get().equals("Digital Output")) {
                status.error("SAT130/SAT140 only have digital outputs for ports 1 and 2");
                return false;
            }
        }

        // Collects the 1-based onboard I/O ports claimed by warmup, beacon, horn, ack and bypass
        // so that no two functions share one; port n maps to onboardIo index n-1, e.g. doPort 3
        // checks onboardIo.get(2).
        Set<Integer> set = new HashSet<Integer>();
        if (warmup.enable.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(2, 0, 2)) < 0) {
                status.error("Warmup is only available for 2.0.2 or above");
                return false;
            }
            if (!(onboardIo.get(warmup.doPort.get()-1).type.get().equals("Digital Output")) ||
                !(onboardIo.get(warmup.doPort.get()-1).mode.get().equals("On/Off"))) {
                status.error("Warmup port must be digital output and on/off");
                return false;
            }
            if (!this.hasExternalPoll()) {
                status.error("No external polls are defined so warmup must be disabled");
                return false;
            }
            set.add(warmup.doPort.get());
        }

        if (alarmIO.beacon.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(2, 0, 2)) < 0) {
                status.error("Beacon is only available for 2.0.2 or above");
                return false;
            }
            // A beacon on the same port as warmup is rejected here because warmup was added to the
            // set first.
            if (set.contains(alarmIO.beaconPort.get())) {
                status.error("Beacon port is duplicated");
                return false;
            }
            if (!(onboardIo.get(alarmIO.beaconPort.get()-1).type.get().equals("Digital Output")) ||
                !(onboardIo.get(alarmIO.beaconPort.get()-1).mode.get().equals("On/Off"))) {
                status.error("Beacon port must be digital output and on/off");
                return false;
            }
            set.add(alarmIO.beaconPort.get());
        }

        if (alarmIO.horn.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(2, 0, 2)) < 0) {
                status.error("Horn is only available for 2.0.2 or above");
                return false;
            }
            if (set.contains(alarmIO.hornPort.get())) {
                status.error("Horn port is duplicated");
                return false;
            }
            if (!(onboardIo.get(alarmIO.hornPort.get()-1).type.get().equals("Digital Output")) ||
                !(onboardIo.get(alarmIO.hornPort.get()-1).mode.get().equals("On/Off"))) {
                status.error("Horn port must be digital output and on/off");
                return false;
            }
            set.add(alarmIO.hornPort.get());
            // The ack input is examined only when the horn is enabled, since it sits inside the
            // horn branch.
            if (alarmIO.ack.get()) {
                if (set.contains(alarmIO.ackPort.get())) {
                    status.error("Ack port is duplicated");
                    return false;
                }
                if (!(onboardIo.get(alarmIO.ackPort.get()-1).type.get().equals("Digital Input"))) {
                    status.error("Ack port must be digital input");
                    return false;
                }
                set.add(alarmIO.ackPort.get());
            }
        }

        if (alarmIO.bypass.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(2, 0, 2)) < 0) {
                status.error("Bypass is only available for 2.0.2 or above");
                return false;
            }
            if (set.contains(alarmIO.bypassInput.get())) {
                status.error("Bypass input port is duplicated");
                return false;
            }
            if (!(onboardIo.get(alarmIO.bypassInput.get()-1).type.get().equals("Digital Input"))) {
                status.error("Bypass input port must be digital input");
                return false;
            }
            set.add(alarmIO.bypassInput.get());
            // The bypass output is examined only when bypass is enabled and hasOutput is set.
            if (alarmIO.hasOutput.get()) {
                if (set.contains(alarmIO.bypassOutput.get())) {
                    status.error("Bypass output port is duplicated");
                    return false;
                }
                if (!(onboardIo.get(alarmIO.bypassOutput.get()-1).type.get().equals("Digital Output")) ||
                    !(onboardIo.get(alarmIO.bypassOutput.get()-1).mode.get().equals("On/Off"))) {
                    status.error("Bypass output port must be digital output and on/off");
                    return false;
                }
            }
        }

        // Failsafe on a digital output needs 1.4.5; this loop runs over the whole onboard list
        // rather than a fixed count.
        if (system.version.get().compareTo(new ApplicationVersion(1, 4, 5)) < 0) {
            for (int i = 0; i < onboardIo.size(); ++i) {
                if (onboardIo.get(i).type.get().equals("Digital Output") &&
                    onboardIo.get(i).mode.get().equals("Failsafe")) {
                    status.error("Failsafe requires app version 1.4.5 or above");
                    return false;
                }
            }
        }

        // With Ethernet available, all three Ethernet com port addresses must be valid IPv4 or
        // IPv6 literals, whether or not anything uses them.
        if (hasEthernet()) {
            InetAddressValidator validator = InetAddressValidator.getInstance();
            for (int i = 0; i < 3; ++i) {
                if (!validator.isValid(comEthernet.get(i).ipAddress.get())) {
                    status.error("IP address " + comEthernet.get(i).ipAddress.get() + " is invalid");
                    return false;
                }
            }
        }

        if (grabSerial.enable.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                status.error("Grab serial only available for 1.4.2 and above");
                return false;
            }
            // The prefix may be empty, because the pattern uses *, and may be at most 32
            // characters.
            if (grabSerial.prefix.get().length() > 32) {
                status.error("Filename prefix must be 32 chars or less");
                return false;
            }
            if (!grabSerial.prefix.get().matches("[a-zA-Z0-9_-]*")) {
                status.error("Filename prefix has invalid characters");
                return false;
            }
        }

        if (oneShot.enable.get()) {
            if (system.version.get().compareTo(new ApplicationVersion(1, 4, 3)) < 0) {
                status.error("Oneshot only available for 1.4.3 and above");
                return false;
            }
            // oneShot.port is 1-based like the alarm ports, so port n is checked at index n-1.
            if (!(onboardIo.get(oneShot.port.get()-1).type.get().equals("Digital Input"))) {
                status.error("Oneshot port has not been configured");
                return false;
            }
        }

        // Tag, callout and poll counts are capped by limits reported by the variant.
        if (tag.size() > system.variant.get().tags()) {
            status.error("Too many tags " + tag.size() + " > " + system.variant.get().tags());
            return false;
        }

        if (callout.size() > system.variant.get().callouts()) {
            status.error("Too many callouts " + callout.size() + " > " + system.variant.get().callouts());
            return false;
        }

        for (Callout c: callout) {
            if (c.hasOutboundTransform() == false) {
                status.error("Callout '" + c.name.get() + "' is missing analog outbound");
                return false;
            }
        }

        if (poll.size() > system.variant.get().polls()) {
            status.error("Too many polls " + poll.size() + " > " + system.variant.get().polls());
            return false;
        }

        // ipoll is 1-based and counts disabled polls too, because it is incremented before the
        // enable check, so messages match the poll's place in the list.
        int ipoll = 0;
        for (Poll p: poll) {
            ipoll += 1;
            if (!p.enable.get()) {
                continue;
            }
            if (p.dst instanceof PollTag) {
                PollTag t = (PollTag)p.dst;
                for (int id: t.tagId) {
                    // Tag ids that no longer resolve to a tag are skipped rather than reported.
                    Tag tag = this.tag.find(id);
                    if (tag == null) {
                        continue;
                    }
                    if (tag.isNameReserved()) {
                        status.error("Poll " + ipoll + " has reserved destination " + tag.name.get());
                        return false;
                    }
                }
            }
            if (p.src instanceof PollExternal && p.dst instanceof PollTag) {
                PollTag t = (PollTag)p.dst;
                // A non-analog destination skips the rest of this poll's checks in this loop; for
                // analog ones each tag needs inbound scaling. The cast to TagAnalog relies on the
                // analog flag meaning every listed tag is analog.
                if (!t.analog) {
                    continue;
                }
                for (int id: t.tagId) {
                    TagAnalog tag = (TagAnalog)this.tag.find(id);
                    if (tag == null) {
                        continue;
                    }
                    if (tag.inbound == null) {
                        status.error("Poll " + ipoll + " is missing analog inbound for " + tag.name.get());
                        return false;
                    }
                }
            }
            if (p.src instanceof PollTag && p.dst instanceof PollExternal) {
                PollTag t = (PollTag)p.src;
                if (!t.analog) {
                    continue;
                }
                for (int id: t.tagId) {
                    TagAnalog tag = (TagAnalog)this.tag.find(id);
                    if (tag == null) {
                        continue;
                    }
                    if (tag.outbound == null) {
                        status.error("Poll " + ipoll + " is missing analog outbound for" + tag.name.get());
                        return false;
                    }
                }
            }
        }

        // Tags with id 0 receive one here, before their names, units, states and analog limits are
        // checked.
        for (Tag t: tag) {
            if (t.tagId.get() == 0) {
                t.setTagId();
            }
            if (t.isNameValid() == false) {
                status.error("Tag name '" + t.name.get() + "' is not valid format");
                return false;
            }

            if (t instanceof TagAnalog && !((TagAnalog)t).isUnitsValid()) {
                status.error("Tag units '" + ((TagAnalog)t).units.get() + "' is not valid format");
                return false;
            }

            if (t instanceof TagDigital && !((TagDigital)t).isStateValid()) {
                String state = ((TagDigital)t).state0.get() + ":" + ((TagDigital)t).state1.get();
                status.error("Tag state '" + state + "' is not valid format");
                return false;
            }

            if (!(t instanceof TagAnalog)) {
                continue;
            }

            TagAnalog tag = (TagAnalog)t;
            // Enabled analog tags need loLow <= lo <= hi <= hiHigh; e.g. lo 10 with hi 5 fails the
            // first check, and hi 50 with hiHigh 40 fails the second.
            if (tag.enable.get() && tag.hi.get() < tag.lo.get()) {
                status.error("Analog tag '" + tag.name.get() + "' has bad hi/lo limits");
                return false;
            }
            if (tag.enable.get() && tag.hiHigh.get() < tag.hi.get()) {
                status.error("Analog tag '" + tag.name.get() + "' has bad hi high limit");
                return false;
            }
            if (tag.enable.get() && tag.loLow.get() > tag.lo.get()) {
                status.error("Analog tag '" + tag.name.get() + "' has bad lo low limit");
                return false;
            }

            // Linear or Fixed scaling needs raw and engineering ranges that do not run backwards;
            // e.g. loRaw 4 with hiRaw 20 passes, hiRaw 2 fails. Other scaling names skip this
            // check.
            if (tag.inbound != null && (tag.inbound.scaling.get().equals("Linear") || 
                tag.inbound.scaling.get().equals("Fixed")) &&
                (tag.inbound.hiRaw.get() < tag.inbound.loRaw.get() ||
                tag.inbound.hiEng.get() < tag.inbound.loEng.get())) {
                status.error("Analog tag '" + t.name.get() + "' has bad interpolation ranges");
                return false;
            }

            if (tag.outbound != null && (tag.outbound.scaling.get().equals("Linear") ||
                tag.outbound.scaling.get().equals("Fixed")) &&
                (tag.outbound.hiRaw.get() < tag.outbound.loRaw.get() ||
                tag.outbound.hiEng.get() < tag.outbound.loEng.get())) {
                status.error("Analog tag '" + t.name.get() + "' has bad interpolation ranges");
                return false;
            }

            // An enabled alarming tag without sup set must have a register enabled.
            if (tag.enable.get() && tag.alarm.get() && !tag.sup.get() && !tag.regEnable.get()) {
                status.error("Analog tag '" + tag.name.get() + "' needs a register number");
                return false;
            }
        }

        // A second pass over enabled polls checks tag and register counts for each source and
        // destination pairing.
        for (Poll p: poll) {
            if (!p.enable.get()) {
                continue;
            }
            if (p.src instanceof PollBuiltin && p.dst instanceof PollTag) {
                PollTag t = (PollTag)p.dst;
                if (t.tagId.size() == 0) {
                    status.error("Poll must have at least one destination tag");
                    return false;
                }
            }
            if (p.src instanceof PollOnboard && p.dst instanceof PollTag) {
                PollTag t = (PollTag)p.dst;
                if (t.tagId.size() == 0) {
                    status.error("Poll must have at least one destination tag");
                    return false;
                }
            }
            if (p.src instanceof PollTag && p.dst instanceof PollOnboard) {
                PollTag t = (PollTag)p.src;
                if (t.tagId.size() != 1) {
                    status.error("Poll must have one source tag");
                    return false;
                }
            }
            // Register count must equal tag count. Ports below 2 read the timeout from comSerial,
            // higher ones from comEthernet at port-2. The poll timeout is multiplied by 100 and
            // must be strictly greater: poll timeout 5 against com timeout 500 gives 500 <= 500
            // and is rejected.
            if (p.src instanceof PollExternal && p.dst instanceof PollTag) {
                PollExternal e = (PollExternal)p.src;
                PollTag t = (PollTag)p.dst;
                if (e.numReg != t.tagId.size()) {
                    status.error("Poll must have equal number of registers and tags");
                    return false;
                }
                int timeout;
                if (e.port < 2) {
                    timeout = comSerial.get(e.port).timeout.get();
                } else {
                    timeout = comEthernet.get(e.port-2).timeout.get();
                }
                if (e.timeout*100 <= timeout) {
                    status.error("External poll timeout must be greather than com port timeout");
                    return false;
                }
            }
            if (p.src instanceof PollTag && p.dst instanceof PollExternal) {
                PollTag t = (PollTag)p.src;
                PollExternal e = (PollExternal)p.dst;
                if (e.numReg != t.tagId.size()) {
                    status.error("Poll must have equal number of tags and registers");
                    return false;
                }
                int timeout;
                if (e.port < 2) {
                    timeout = comSerial.get(e.port).timeout.get();
                } else {
                    timeout = comEthernet.get(e.port-2).timeout.get();
                }
                if (e.timeout*100 <= timeout) {
                    status.error("External poll timeout must be greather than com port timeout");
                    return false;
                }
            }
            if (p.src instanceof PollExternal && p.dst instanceof PollExternal) {
                PollExternal s = (PollExternal)p.src;
                PollExternal d = (PollExternal)p.dst;
                if (s.numReg != d.numReg) {
                    status.error("Poll must have equal number of registers");
                    return false;
                }
            }
            if (p.src instanceof PollTag && p.dst instanceof PollTag) {
                PollTag s = (PollTag)p.src;
                PollTag d = (PollTag)p.dst;
                if (s.tagId.size() == 0) {
                    status.error("Poll must have at least one source tag");
                    return false;
                }
                if (d.tagId.size() == 0) {
                    status.error("Poll must have at least one destination tag");
                    return false;
                }
                // One-to-many and many-to-one are allowed; only many-to-many needs equal sizes,
                // e.g. 2 sources to 3 destinations fails while 1 to 3 passes.
                if (s.tagId.size() > 1 && d.tagId.size() > 1 && s.tagId.size() != d.tagId.size()) {
                    status.error("Many to many poll must have equal number of tags");
                    return false;
                }
            }
        }

        // set now tracks claimed serial ports 0 and 1, while fullset records every claimed com
        // port including Ethernet 2 to 4. Order matters: IP mux claims first, then ASCII terminal
        // on COM0, grab serial, virtual serial, serial mux and serial slaves, each rejected if its
        // port is already in set.
        set.clear();
        Set<Integer> fullset = new HashSet<Integer>();
        for (int i = 0; i < 3; ++i) {
            if (ipMuxOta.get(i).enable.get()) {
                // Variant 2 cannot use COM1 for IP mux.
                if (system.variant.get().getVariant() == 2 && ipMuxOta.get(i).comPort.get() == 1) {
                    status.error("SAT110 has no RS-485 so COM1 can't be used for Ip Mux");
                    return false;
                }
                if (isSerial(ipMuxOta.get(i).comPort.get())) {
                    set.add(ipMuxOta.get(i).comPort.get());
                }
                fullset.add(ipMuxOta.get(i).comPort.get());
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (ipMuxEth.get(i).enable.get()) {
                if (system.variant.get().getVariant() == 2 && ipMuxEth.get(i).comPort.get() == 1) {
                    status.error("SAT110 has no RS-485 so COM1 can't be used for Ip Mux");
                    return false;
                }
                if (isSerial(ipMuxEth.get(i).comPort.get())) {
                    set.add(ipMuxEth.get(i).comPort.get());
                }
                fullset.add(ipMuxEth.get(i).comPort.get());
            }
        }
        if (asciiTerminal.enable.get()) {
            if (set.contains(0)) {
                status.error("ASCII terminal port COM0 is already in use");
                return false;
            }
            set.add(0);
            fullset.add(0);
        }
        if (grabSerial.enable.get()) {
            if (set.contains(grabSerial.port.get())) {
                status.error("Grab serial port COM" + grabSerial.port.get() + " is already in use");
                return false;
            }
            set.add(grabSerial.port.get());
            fullset.add(grabSerial.port.get());
        }

        for (int i = 0; i < 2; ++i) {
            if (virtualSerial.get(i).enable.get()) {
                if (system.version.get().compareTo(new ApplicationVersion(1, 3, 9)) < 0) {
                    status.error("Virtual Serial Server requires version 1.3.9+ firmware");
                    return false;
                }
                // Override is allowed only on a muxed port; a port already in set is then accepted
                // for this server only if isOverride holds.
                if (virtualSerial.get(i).overrideEnable.get() && !isMux(virtualSerial.get(i).comPort.get())) {
                    status.error("COM" + virtualSerial.get(i).comPort.get() + " is not muxed so do not override");
                    return false;
                }
                if (system.variant.get().getVariant() == 2 && virtualSerial.get(i).comPort.get() == 1) {
                    status.error("SAT110 has no RS-485 so COM1 can't be used for Virtual Serial Server");
                    return false;
                }
                if (set.contains(virtualSerial.get(i).comPort.get())) {
                    if (!isOverride(virtualSerial.get(i).comPort.get())) {
                        status.error(
                            String.format("Virtual Serial Server port COM%d is in use", virtualSerial.get(i).comPort.get()));
                        return false;
                    }
                }
                set.add(virtualSerial.get(i).comPort.get());
                fullset.add(virtualSerial.get(i).comPort.get());
            }
        }
        // With both servers enabled, their OTA, COM and IP ports must each differ.
        if (virtualSerial.get(0).enable.get() && virtualSerial.get(1).enable.get() &&
            virtualSerial.get(0).otaPort.get() == virtualSerial.get(1).otaPort.get()) {
            status.error("Virtual Serial Server OTA ports must be different");
            return false;
        }
        if (virtualSerial.get(0).enable.get() && virtualSerial.get(1).enable.get() &&
            virtualSerial.get(0).comPort.get() == virtualSerial.get(1).comPort.get()) {
            status.error("Virtual Serial Server COM ports must be different");
            return false;
        }
        if (virtualSerial.get(0).enable.get() && virtualSerial.get(1).enable.get() &&
            virtualSerial.get(0).ipPort.get() == virtualSerial.get(1).ipPort.get()) {
            status.error("Virtual Serial Server IP ports must be different");
            return false;
        }

        if (serialMux.enable.get()) {
            if (system.variant.get().getVariant() == 2) {
                status.error("SAT110 doesn't have two COM ports so Serial Mux can't be used");
                return false;
            }
            // When the destination is a serial port it is added before the source is tested, so a
            // serial mux whose source equals its destination is rejected as in use.
            if (isSerial(serialMux.dstPort.get())) {
                set.add(serialMux.dstPort.get());
            }
            if (set.contains(serialMux.srcPort.get())) {
                status.error(String.format("Serial Mux src port COM%d is in use", serialMux.srcPort.get()));
                return false;
            }
            set.add(serialMux.srcPort.get());
            fullset.add(serialMux.srcPort.get());
        }

        for (int i = 0; i < 2; ++i) {
            if (serialSlave.get(i).enable.get()) {
                if (system.variant.get().getVariant() == 2 && serialSlave.get(i).port.get() == 1) {
                    status.error("SAT110 has no RS-485 so COM1 can't be used for Serial Slave");
                    return false;
                }
                if (set.contains(serialSlave.get(i).port.get())) {
                    status.error(String.format("Serial Slave port COM%d is in use", serialSlave.get(i).port.get()));
                    return false;
                }
                set.add(serialSlave.get(i).port.get());
                fullset.add(serialSlave.get(i).port.get());
            }
        }

        // Variants 4 and 5 allow at most one distinct serial port in total; e.g. ASCII terminal on
        // COM0 plus grab serial on COM1 gives set {0, 1} and fails.
        if (((system.variant.get().getVariant() == 4) || (system.variant.get().getVariant() == 5)) && set.size() > 1) {
            status.error("SAT130/SAT140 have only one serial port");
            return false;
        }
        // Without Ethernet, no function may claim com ports 2, 3 or 4.
        if (!hasEthernet()) {
            if (fullset.contains(2) || fullset.contains(3) || fullset.contains(4)) {
                status.error("Ethernet com ports not permitted");
                return false;
            }
        }

        // IP mux and IP slave OTA ports share one pool, so an IP slave cannot reuse an IP mux OTA
        // port; the set is then cleared and the same rule is applied to Ethernet IP ports.
        set.clear();
        for (int i = 0; i < 3; ++i) {
            if (ipMuxOta.get(i).enable.get()) {
                if (set.contains(ipMuxOta.get(i).otaPort.get())) {
                    status.error(String.format("IP Mux OTA port %d is in use", ipMuxOta.get(i).otaPort.get()));
                    return false;
                }
                set.add(ipMuxOta.get(i).otaPort.get());
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (ipSlaveOta.get(i).enable.get()) {
                if (set.contains(ipSlaveOta.get(i).otaPort.get())) {
                    status.error(String.format("IP Slave OTA port %d is in use", ipSlaveOta.get(i).otaPort.get()));
                    return false;
                }
                set.add(ipSlaveOta.get(i).otaPort.get());
            }
        }
        set.clear();
        for (int i = 0; i < 3; ++i) {
            if (ipMuxEth.get(i).enable.get()) {
                if (set.contains(ipMuxEth.get(i).ipPort.get())) {
                    status.error(String.format("IP Mux port %d is in use", ipMuxEth.get(i).ipPort.get()));
                    return false;
                }
                set.add(ipMuxEth.get(i).ipPort.get());
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (ipSlaveEth.get(i).enable.get()) {
                if (set.contains(ipSlaveEth.get(i).ipPort.get())) {
                    status.error(String.format("IP Slave port %d is in use", ipSlaveEth.get(i).ipPort.get()));
                    return false;
                }
                set.add(ipSlaveEth.get(i).ipPort.get());
            }
        }

        return true;
    }
}
