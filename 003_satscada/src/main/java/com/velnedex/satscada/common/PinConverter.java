/*
 * Converts a device configuration between the Pojo model and a Properties collection of entries
 * keyed by two integers, called sin and pin in the code. pinList builds the keys to fetch, toPin
 * writes a Pojo out as typed string values, and fromPin parses fetched entries into a new Pojo.
 * All three pick entries by the same tests on the HardwareVariant (variant number, raw
 * sub-variant, feature flags) and on the ApplicationVersion against fixed thresholds. fromPin
 * reads variant and version first because every later branch depends on them. The onboard I/O
 * steps drive OnboardConfig's static state, whose setters must run before its getters.
 */
package com.velnedex.satscada.common;

import com.velnedex.satscada.pojo.Pojo;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods and no instance state. The three conversions must stay in step: a key
 * that toPin writes for some variant or version needs the same gate in pinList and a matching read
 * in fromPin to survive a round trip.
 */
public class PinConverter {
    /**
     * Used only when fromPin fails on the connection entries, to record the underlying exception
     * at trace level.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Returns keys only, added through the two-argument add with no value, so the result lists
     * what to fetch rather than a configuration. The groups are gated much like the reads in
     * fromPin, so the list matches what fromPin will look up for the same device. Integer.valueOf
     * throws NumberFormatException when subVariant is not a decimal integer, and nothing here
     * catches it.
     */
    public static Properties pinList(Pojo pojo) {
        Properties p = new Properties();

        // The variant string goes to the constructor and the raw sub-variant is set separately;
        // getRawVariant() later decides which APN pin is requested.
        HardwareVariant variant = new HardwareVariant(pojo.system.variant);
        variant.setRawVariant(Integer.valueOf(pojo.system.subVariant));

        // A no-argument version is built first so that version is never null. If
        // pojo.system.version cannot be parsed, the constructor's exception is swallowed, and the
        // no-argument ApplicationVersion then decides every version gate below.
        ApplicationVersion version = new ApplicationVersion();
        try {
            version = new ApplicationVersion(pojo.system.version);
        } catch (Exception e) {
            /* do nothing */
        }

        // SUPPLY
        p.add(16, 4);

        // Serial
        p.add(22, 2);
        p.add(22, 3);
        p.add(22, 4);
        p.add(22, 5);

        // Variant 4 keeps its first serial port at pins 31 to 34, matching fromPin's base {31,
        // 21}. Its second port uses pins 21 to 24, which are added further down because 4 is not
        // 2.
        if (variant.getVariant() == 4) {
            p.add(22, 31);
            p.add(22, 32);
            p.add(22, 33);
            p.add(22, 34);
        }

        // Pin 2 of sin 212 is the first port's timeout (212 - i with i = 0 in fromPin). From 1.3.9
        // the same sin also carries the mode at pin 3 and the virtual serial override fields at
        // pins 4, 6 and 7, which toPin writes there.
        p.add(212, 2);
        if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            p.add(212, 3);
            p.add(212, 4);
            p.add(212, 6);
            p.add(212, 7);
        }

        // Skipped for variant 2, which fromPin also reads with only the first serial port.
        // Otherwise the second port's pins 21 to 24 (2 + 19 * 1 onward) and its sin 211 block are
        // requested.
        if (variant.getVariant() != 2) {
            p.add(22, 21);
            p.add(22, 22);
            p.add(22, 23);
            p.add(22, 24);
            p.add(211, 2);
            if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                p.add(211, 3);
                p.add(211, 4);
                p.add(211, 6);
                p.add(211, 7);
            }
        }

        // Onboard I/O
        if (variant.getVariant() != 4) {
            // Variants other than 4 read their onboard I/O types from sin 25. Pin 34 belongs to
            // the fourth channel and is absent on variant 2, where fromPin loops over three
            // channels.
            p.add(25, 1);
            p.add(25, 12);
            p.add(25, 23);
            if (variant.getVariant() != 2) p.add(25, 34);
        } else {
            // Variant 4 uses sin 61. These six pins are the same ones toPin collects into its set
            // of pins to zero when no channel claims them.
            p.add(61, 1);
            p.add(61, 13);
            p.add(61, 25);
            p.add(61, 49);
            p.add(61, 91);
            p.add(61, 93);
        }

        // Power
        p.add(27, 10);
        p.add(27, 11);

        // GPS
        p.add(20, 15);

        // Requested only when variant.hasCell(); the branches below follow the cell section of
        // fromPin.
        if (variant.hasCell()) {
            // Cell
            p.add(18, 5);
            p.add(18, 6);
            // Raw variant 10 keeps its APN at pin 52 instead of pin 2. fromPin and toPin switch on
            // the same value.
            if (variant.getRawVariant() != 10) {
                p.add(29, 2);
            } else {
                p.add(29, 52);
            }
            // Variant 4 requests these at any version and other variants from 1.4.3. fromPin reads
            // them only from 1.4.3, with the current Pojo values as fallback.
            if (variant.getVariant() == 4 || version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                p.add(220, 1);
                p.add(220, 2);
            }
            // The server address and port sit under sin 29 only for variants other than 4 below
            // 1.4.2, and under sin 33 otherwise. For example, a variant 1 device at 1.4.1 takes
            // the first branch, while the same device at 1.4.2, or any variant 4 device, takes the
            // second.
            if (variant.getVariant() != 4 && version.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                p.add(29, 50);
                p.add(29, 51);
            } else {
                p.add(33, 50);
                p.add(33, 51);
            }
        }

        // Onboard configuration
        p.add(210, 1);
        // The first three onboard channels use pins 3 + 4 * i, 4 + 4 * i and 5 + 4 * i: i = 0
        // gives 3, 4, 5 and i = 2 gives 11, 12, 13. Pins 6 and 10 are not requested, and fromPin
        // reads neither.
        p.add(210, 3);
        p.add(210, 4);
        p.add(210, 5);
        p.add(210, 7);
        p.add(210, 8);
        p.add(210, 9);
        p.add(210, 11);
        p.add(210, 12);
        p.add(210, 13);

        // The fourth onboard channel (i = 3 gives 15, 16, 17) does not exist on variant 2.
        if (variant.getVariant() != 2) {
            p.add(210, 15);
            p.add(210, 16);
            p.add(210, 17);
        }

        // Pins 22 to 24 are the version parts and pin 25 the raw variant; fromPin reads all of
        // them before anything else. Pin 26 is read as pojo.system.ledOn.
        p.add(210, 18); // Configcontrol
        p.add(210, 22);
        p.add(210, 23);
        p.add(210, 24);
        p.add(210, 25);
        p.add(210, 26);

        // fromPin reads these into ntags, npolls and ncallouts only from 2.0.0, and toPin fills
        // them from the Pojo list sizes.
        if (version.compareTo(new ApplicationVersion(2, 0, 0)) >= 0) {
            p.add(210, 32); // Number of Tags
            p.add(210, 33); // Number of Polls
            p.add(210, 34); // Number of Callouts
        }

        // The build suffix, which fromPin passes as the fourth ApplicationVersion argument with an
        // empty-string fallback.
        if (version.compareTo(new ApplicationVersion(2, 0, 1)) >= 0) {
            p.add(210, 35); // Build
        }

        // Per-channel invert flags at 36 + i. fromPin reads them with no version gate but with a
        // "false" fallback, while toPin writes them only from 2.0.2.
        if (version.compareTo(new ApplicationVersion(2, 0, 2)) >= 0) {
            p.add(210, 36); // ONB_INV_I1
            p.add(210, 37); // ONB_INV_I2
            p.add(210, 38); // ONB_INV_O1
            p.add(210, 39); // ONB_INV_O2
        }

        // Read into pojo.oneShot from 1.4.3, the same gate toPin uses when writing them.
        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // One-Shot control
            p.add(219, 1);
            p.add(219, 2);
            p.add(219, 3);
            p.add(219, 4);
            p.add(219, 5);
        }

        // Onboard RTU
        p.add(123, 2);

        // IP Mux1-3 (One poll information)
        for (int i = 0; i < 3; i++) {
            // Six pins per over-the-air channel, at sin 201 to 203 for i = 0 to 2. fromPin uses
            // pin 1 as the enable flag, pin 4 as the mode ("1" for mux, "3" for slave), pin 2 as
            // the COM port name, pins 6 and 7 for RTU enable and id, and pin 8 for the protocol.
            p.add(201 + i, 1);
            p.add(201 + i, 2);
            p.add(201 + i, 4);
            p.add(201 + i, 6);
            p.add(201 + i, 7);
            p.add(201 + i, 8);
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            // Ethernet IP Mux1-3 (One poll information)
            for (int i = 0; i < 3; i++) {
                // Ethernet channels at sin 223 to 225 need all eight pins: fromPin reads pin 3 as
                // the polling delay and pin 5 as the IP port.
                p.add(223 + i, 1);
                p.add(223 + i, 2);
                p.add(223 + i, 3);
                p.add(223 + i, 4);
                p.add(223 + i, 5);
                p.add(223 + i, 6);
                p.add(223 + i, 7);
                p.add(223 + i, 8);
            }
        }

        // Callout control
        p.add(204, 1);
        // Read by fromPin as callout interval, limit and enable, with fallbacks 10, 32 and true.
        // Pin 94 is enableLeo, and pin 98 (from 2.0.2) is alarmio.
        p.add(204, 7);
        p.add(204, 8);
        p.add(204, 12);
        p.add(204, 94);

        if (version.compareTo(new ApplicationVersion(2, 0, 2)) >= 0) {
            p.add(204, 98);
        }

        // Requested only when variant.hasAccelerometer(), matching the accelerometer block of
        // fromPin and toPin.
        if (variant.hasAccelerometer()) {
            // Accelerometer
            p.add(213, 1);
            p.add(213, 3);
            p.add(213, 4);
            p.add(213, 5);
        }

        // Connect 2-3 (Connect information)
        for (int i = 0; i < 2; i++) {
            // Two serial slave blocks, at sin 205 and 206. Pin 1 is the enable flag, pin 2 the
            // port name and pin 4 the RTU id.
            p.add(205 + i, 1);
            p.add(205 + i, 2);
            p.add(205 + i, 4);
        }

        // Serial mux
        if (variant.getVariant() == 1 || variant.getVariant() == 3 || variant.getVariant() == 4) {
            // Requested for variants 1, 3 and 4. fromPin reads these for every variant except 2
            // and gives only the enable flag a fallback, "false".
            p.add(207, 1);
            p.add(207, 2);
            p.add(207, 3);
            p.add(207, 4);
            p.add(207, 5);
            p.add(207, 9);
        }

        // Data server
        if (version.compareTo(new ApplicationVersion(2, 0, 0)) < 0) {
            // Requested only below 2.0.0. fromPin reads none of these pins, and toPin writes only
            // pin 1 of sin 208.
            p.add(208, 1);
            p.add(208, 7);
            p.add(208, 8);
            p.add(208, 9);
            p.add(208, 10);
            p.add(208, 11);
            p.add(208, 12);
            p.add(208, 13);

            // Sixteen more pins, 20 to 35 (i = 15 gives 35).
            for (int i = 0; i < 16; i++) {
                p.add(208, 20 + i);
            }
        }

        if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            // Virtual Serial1-2 (Virtual serial port information)
            for (int i = 0; i < 2; i++) {
                // Virtual serial blocks at sin 214 and 215. fromPin also reads pin 6 of sin 214 as
                // the cell delay.
                p.add(214 + i, 1);
                p.add(214 + i, 2);
                p.add(214 + i, 4);
                p.add(214 + i, 5);
                p.add(214 + i, 6);
                p.add(214 + i, 7);
            }
        }

        // FTP keys need both the feature flag and at least version 1.4.1.
        if (variant.hasFtp() && version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            // FTP
            p.add(216, 1);
            p.add(216, 3);
            p.add(216, 4);
            p.add(216, 5);
            p.add(216, 6);
            p.add(216, 9);
        }

        // The ASCII terminal and grab serial keys share the 1.4.1 gate. Pins 4 and 5 of sin 217
        // are read as the time zone hour and minute.
        if (version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            // ASCII Terminal
            p.add(217, 1);
            p.add(217, 2);
            p.add(217, 4);
            p.add(217, 5);

            // Grab Serial
            p.add(218, 1);
            p.add(218, 3);
            p.add(218, 4);
            p.add(218, 5);
            p.add(218, 6);
            p.add(218, 7);
            p.add(218, 8);
        }

        // Three groups of four pins: i = 0 gives 2 to 5, i = 1 gives 6 to 9 and i = 2 gives 10 to
        // 13, the same 2 + 4 * i layout that fromPin and toPin use.
        if (variant.hasEthernet() && version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // Ethernet Configuration 2-4
            for (int i = 0; i < 3; i++) {
                // COM_TCP#MODE
                p.add(221, 2 + 4 * i);
                // COM_TCP#PORT
                p.add(221, 3 + 4 * i);
                // COM_TCP#TOUT
                p.add(221, 4 + 4 * i);
                // COM_TCP#PROT
                p.add(221, 5 + 4 * i);
            }
        }

        return p;
    }

    /**
     * Builds a new Pojo from entries fetched with the keys of pinList, leaving the Pojo's own
     * values in any field that is not read. Each stage rethrows a failure as a plain Exception
     * whose message names that stage. Only the variant/version stage and the onboard I/O stage
     * attach the original exception as the cause.
     */
    public static Pojo fromPin(Properties p) throws Exception {
        HardwareVariant variant = null;
        ApplicationVersion version = null;
        Pojo pojo = new Pojo();

        // Variant and version must be read from the PIN first
        try {
            // The raw sub-variant at (210, 25) is the single source of both the variant and the
            // raw value. fromRaw derives the value passed to the constructor, and the raw string
            // is also stored as subVariant so that pinList and toPin can rebuild the same
            // HardwareVariant.
            variant = new HardwareVariant(HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25))));
            variant.setRawVariant(Integer.valueOf(p.get(210, 25)));
            pojo.system.variant = variant.toString();
            pojo.system.subVariant = p.get(210, 25);

            // Version parts are read with a "0" fallback, and the build with an empty one, before
            // being combined into one ApplicationVersion whose string form is stored in the Pojo.
            int appMajor = Integer.valueOf(p.get(210, 22, "0"));
            int appMinor = Integer.valueOf(p.get(210, 23, "0"));
            int appPatch = Integer.valueOf(p.get(210, 24, "0"));
            String build = p.get(210, 35, "");
            version = new ApplicationVersion(appMajor, appMinor, appPatch, build);
            pojo.system.version = version.toString();
            // toPin writes configId back to the same key as a signedint.
            pojo.configId = Integer.parseInt(p.get(210, 18, "0"));

            if (version.compareTo(new ApplicationVersion(2, 0, 0)) >= 0) {
                pojo.ntags   = Integer.valueOf(p.get(210, 32, "0"));
                pojo.npolls  = Integer.valueOf(p.get(210, 33, "0"));
                pojo.ncallouts = Integer.valueOf(p.get(210, 34, "0"));
            }
        } catch (Exception e) {
            // Keeps the cause; the serial stages below throw without it.
            throw new Exception("Error reading variant and version", e);
        }
        // The fallbacks 10, 32 and "true" are passed to get for the callout interval, limit and
        // enable flag.
        pojo.calloutControl.interval     = Integer.valueOf(p.get(204, 7,  "10"));
        pojo.calloutControl.limit        = Integer.valueOf(p.get(204, 8,  "32"));
        pojo.calloutControl.enable       = Boolean.parseBoolean(p.get(204, 12, "true"));

        pojo.system.enableLeo = Boolean.parseBoolean(p.get(204, 94, "false"));
        pojo.system.alarmio = Boolean.parseBoolean(p.get(204, 98, "false"));

        // The serial layout depends on the variant. Other variants put port i at 2 + 19 * i, so i
        // = 0 gives pins 2 to 5 and i = 1 gives 21 to 24. Each port's timeout sits at pin 2 of sin
        // 212 - i, which is 212 for the first port and 211 for the second.
        if (variant.getVariant() != 4) {
            try {
                // Serial
                for (int i = 0; i < 2; i++) {
                    // Only the baud code has a fallback ("2"); data, parity and stop are read
                    // without one.
                    pojo.comSerial.get(i).baudRate     = BaudRate.code2baud(Integer.parseInt(p.get(22, 2 + 19 * i, "2")));
                    pojo.comSerial.get(i).data         = Integer.valueOf(p.get(22, 3 + 19 * i));
                    pojo.comSerial.get(i).parity       = Parity.code2parity(Integer.parseInt(p.get(22, 4 + 19 * i)));
                    pojo.comSerial.get(i).stop         = Integer.valueOf(p.get(22, 5 + 19 * i));
                    pojo.comSerial.get(i).timeout      = Integer.parseInt(p.get(212 - i, 2));

                    // Leaving after i = 0 means comSerial.get(1) keeps its Pojo value on variant
                    // 2.
                    if (variant.getVariant() == 2) {
                        break; // variant 2 only has one serial port
                    }
                }
            } catch (Exception e) {
                // Thrown without a cause, so the parse error that triggered it is not carried
                // along.
                throw new Exception("Error reading serial parameters");
            }
        } else {
            try {
                // Variant 4 reverses the order: port 0 starts at pin 31 and port 1 at pin 21, each
                // followed by data, parity and stop at +1, +2 and +3. For example, port 1's parity
                // is at 21 + 2 = 23.
                int[] base = {31, 21};
                for (int i = 0; i < 2; i++) {
                    pojo.comSerial.get(i).baudRate     = BaudRate.code2baud(Integer.parseInt(p.get(22, base[i], "2")));
                    pojo.comSerial.get(i).data         = Integer.valueOf(p.get(22, base[i] + 1));
                    pojo.comSerial.get(i).parity       = Parity.code2parity(Integer.parseInt(p.get(22, base[i] + 2)));
                    pojo.comSerial.get(i).stop         = Integer.valueOf(p.get(22, base[i] + 3));
                    pojo.comSerial.get(i).timeout      = Integer.parseInt(p.get(212 - i, 2));
                }

                // From 1.4.3 the three TCP ports are read from sin 221 at 2 + 4 * i through 5 + 4
                // * i. Pin 2 + 4 * i is taken as the address string rather than parsed as a
                // number.
                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    // Ethernet
                    for (int i = 0; i < 3; i++) {
                        pojo.comEthernet.get(i).ipAddress = p.get (221, 2 + 4*i);
                        pojo.comEthernet.get(i).port      = Integer.parseInt(p.get(221, 3 + 4*i));
                        pojo.comEthernet.get(i).timeout   = Integer.parseInt(p.get(221, 4 + 4*i));
                        pojo.comEthernet.get(i).protocol  = Protocol.string(Integer.parseInt(p.get(221, 5 + 4*i)));
                    }
                }
            } catch (Exception e) {
                throw new Exception("Error reading SAT130 serial parameters");
            }
        }

        try {
            // Onboard I/O
            OnboardConfig.setHardwareVariant(variant);
            // setHardwareVariant runs first because getSin takes no arguments. The sin it returns
            // is reused for every channel below.
            int sin = OnboardConfig.getSin();

            // Variant 2 has three onboard channels and every other variant has four; toPin uses
            // the same count.
            int n = 4;
            if (variant.getVariant() == 2) {
                n = 3;
            }

            for (int i = 0; i < n; i++) {
                // Each channel selects its port and input direction in OnboardConfig before
                // getPin, which takes no arguments. setType followed by index() then turns the
                // stored code into a dropdown label.
                OnboardConfig.setPort(i + 1);
                OnboardConfig.setInput(true);
                int pin = OnboardConfig.getPin();

                OnboardConfig.setType(Integer.parseInt(p.get(sin, pin)));
                pojo.onboardIo.get(i).type     = OnboardConfig.dropdown[OnboardConfig.index()];

                // Channel i uses three pins of sin 210. For i = 1 these are 7 (mode), 8 (base) and
                // 9 (duration), and its invert flag is at 36 + 1 = 37.
                pojo.onboardIo.get(i).mode     = Mode.string(Integer.parseInt(p.get(210, 3 + 4 * i)));
                pojo.onboardIo.get(i).invert   = Boolean.parseBoolean(p.get(210, 36 + i, "false"));
                pojo.onboardIo.get(i).base     = Integer.parseInt(p.get(210, 4 + 4 * i));
                pojo.onboardIo.get(i).duration = Integer.parseInt(p.get(210, 5 + 4 * i));
            }

            // On variant 4, channels 1 and 2 are checked again in output direction. If the input
            // type read above came back as "Disabled", the output pin's type is read instead, and
            // mode, base and duration are read again from the same 210 pins.
            if (variant.getVariant() == 4) {
                for (int i = 0; i < 2; i++) {
                    OnboardConfig.setPort(i + 1);
                    OnboardConfig.setInput(false);
                    if (pojo.onboardIo.get(i).type.equals("Disabled")) {
                        int pin = OnboardConfig.getPin();

                        OnboardConfig.setType(Integer.parseInt(p.get(sin, pin)));
                        pojo.onboardIo.get(i).type     = OnboardConfig.dropdown[OnboardConfig.index()];

                        pojo.onboardIo.get(i).mode     = Mode.string(Integer.parseInt(p.get(210, 3 + 4 * i)));
                        pojo.onboardIo.get(i).base     = Integer.parseInt(p.get(210, 4 + 4 * i));
                        pojo.onboardIo.get(i).duration = Integer.parseInt(p.get(210, 5 + 4 * i));
                    }
                }
            }
        } catch (Exception e) {
            // Keeps the cause, as the variant/version stage does.
            throw new Exception("Error reading onboard I/O parameters", e);
        }

        // Fields in this block and the next pass their current Pojo value as the fallback to get.
        // The Pojo's own defaults therefore decide what an absent key produces.
        if (version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            // ASCII Terminal parameters
            pojo.asciiTerminal.delay = Integer.parseInt(p.get(217, 2, String.valueOf(pojo.asciiTerminal.delay)));

            // The hour uses a fallback of "-7" and the minute "0"; toPin writes both as signedint.
            pojo.system.timeZoneHr = Integer.parseInt(p.get(217, 4, "-7"));
            pojo.system.timeZoneMin = Integer.parseInt(p.get(217, 5, "0"));

            // Grab Serial parameters
            pojo.grabSerial.enable      = Boolean.parseBoolean(p.get(218, 1, String.valueOf(pojo.grabSerial.enable)));
            pojo.grabSerial.port        = Integer.parseInt(p.get(218, 3, String.valueOf(pojo.grabSerial.port)));
            pojo.grabSerial.delay       = Integer.parseInt(p.get(218, 4, String.valueOf(pojo.grabSerial.delay)));
            pojo.grabSerial.maxSize     = Integer.parseInt(p.get(218, 5, String.valueOf(pojo.grabSerial.maxSize)));
            pojo.grabSerial.prefix      = p.get(218, 6, pojo.grabSerial.prefix);
            pojo.grabSerial.flowControl = Boolean.parseBoolean(p.get(218, 7, String.valueOf(pojo.grabSerial.flowControl)));
            pojo.grabSerial.metaData    = Boolean.parseBoolean(p.get(218, 8, String.valueOf(pojo.grabSerial.metaData)));
        }

        // One-shot settings use the same 1.4.3 gate as pinList and toPin.
        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // One-Shot parameters
            pojo.oneShot.enable   = Boolean.parseBoolean(p.get(219, 1, String.valueOf(pojo.oneShot.enable)));
            pojo.oneShot.port     = Integer.parseInt(p.get(219, 2, String.valueOf(pojo.oneShot.port)));
            pojo.oneShot.invert   = Boolean.parseBoolean(p.get(219, 3, String.valueOf(pojo.oneShot.invert)));
            pojo.oneShot.delay    = Integer.parseInt(p.get(219, 4, String.valueOf(pojo.oneShot.delay)));
            pojo.oneShot.interval = Integer.parseInt(p.get(219, 5, String.valueOf(pojo.oneShot.interval)));
        }

        try {
            // Mux and slave entries have separate counters. For the Ethernet channels below both
            // follow the channel index.
            int i_ipm = 0, i_ips = 0;

            // IP Mux parameters
            for (int i = 0; i < 3; i++) {
                // sin 201 + i pairs with otaPort 1 + i, which toPin turns back into sin 201 +
                // otaPort - 1.
                int sin = 201 + i;

                // Pin 4 decides where an enabled channel lands: "1" fills the next ipMuxOta slot
                // and "3" the next ipSlaveOta slot, while any other mode, or a disabled channel,
                // is skipped. For example, with channel 0 disabled, channel 1 a slave and channel
                // 2 a mux, ipSlaveOta.get(0) gets otaPort 2 and ipMuxOta.get(0) gets otaPort 3.
                if (p.get(sin, 1).toLowerCase().equals("true")) {
                    if (p.get(sin, 4).equals("1")) {
                        // IP Mux
                        pojo.ipMuxOta.get(i_ipm).enable   = true;
                        pojo.ipMuxOta.get(i_ipm).otaPort  = 1 + i;

                        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0)
                            pojo.ipMuxOta.get(i_ipm).protocol = Protocol.string(Integer.parseInt(p.get(sin, 8)));

                        // Port names map to indexes: rs232main is 0, rs485 is 1, and tcp0 to tcp2
                        // are 2 to 4. An unrecognised name leaves comPort at its current value.
                        if (p.get(sin, 2).equals("rs232main")) {
                            pojo.ipMuxOta.get(i_ipm).comPort = 0;
                        } else if (p.get(sin, 2).equals("rs485")) {
                            pojo.ipMuxOta.get(i_ipm).comPort = 1;
                        } else if (p.get(sin, 2).equals("tcp0")) {
                            pojo.ipMuxOta.get(i_ipm).comPort = 2;
                        } else if (p.get(sin, 2).equals("tcp1")) {
                            pojo.ipMuxOta.get(i_ipm).comPort = 3;
                        } else if (p.get(sin, 2).equals("tcp2")) {
                            pojo.ipMuxOta.get(i_ipm).comPort = 4;
                        }
                        pojo.ipMuxOta.get(i_ipm).rtuEnable = Boolean.parseBoolean(p.get(sin, 6));
                        // The post-increment on the last assignment moves to the next mux slot
                        // only after every field of this one has been set.
                        pojo.ipMuxOta.get(i_ipm++).rtuId = Integer.parseInt(p.get(sin, 7));
                    } else if (p.get(sin, 4).equals("3")) {
                        pojo.ipSlaveOta.get(i_ips).enable = true;

                        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0)
                            pojo.ipSlaveOta.get(i_ips).protocol = Protocol.string(Integer.parseInt(p.get(sin, 8)));

                        pojo.ipSlaveOta.get(i_ips).otaPort = 1 + i;
                        pojo.ipSlaveOta.get(i_ips++).rtuId = Integer.parseInt(p.get(sin, 7));
                    }
                }
            }

            // Read only when the variant has Ethernet and the version is at least 1.4.5, although
            // pinList requests sin 223 to 225 from 1.4.5 whatever the Ethernet flag.
            if (variant.hasEthernet() && version.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
                i_ipm = 0;
                i_ips = 0;

                // Ethernet IP Mux parameters
                for (int i = 0; i < 3; i++) {
                    int sin = 223 + i;
                    i_ipm = i;
                    i_ips = i;

                    if (p.get(sin, 1).toLowerCase().equals("true")) {
                        if (p.get(sin, 4).equals("1")) {
                            // IP Mux
                            pojo.ipMuxEth.get(i_ipm).enable   = true;
                            // Pin 5 carries the IP port and pin 3 the polling delay. The comPort
                            // names use the same mapping as the over-the-air channels above.
                            pojo.ipMuxEth.get(i_ipm).ipPort  = Integer.parseInt(p.get(sin, 5));
                            pojo.ipMuxEth.get(i_ipm).protocol = Protocol.string(Integer.parseInt(p.get(sin, 8)));

                            if (p.get(sin, 2).equals("rs232main")) {
                                pojo.ipMuxEth.get(i_ipm).comPort = 0;
                            } else if (p.get(sin, 2).equals("rs485")) {
                                pojo.ipMuxEth.get(i_ipm).comPort = 1;
                            } else if (p.get(sin, 2).equals("tcp0")) {
                                pojo.ipMuxEth.get(i_ipm).comPort = 2;
                            } else if (p.get(sin, 2).equals("tcp1")) {
                                pojo.ipMuxEth.get(i_ipm).comPort = 3;
                            } else if (p.get(sin, 2).equals("tcp2")) {
                                pojo.ipMuxEth.get(i_ipm).comPort = 4;
                            }
                            pojo.ipMuxEth.get(i_ipm).rtuEnable = Boolean.parseBoolean(p.get(sin, 6));
                            pojo.ipMuxEth.get(i_ipm).rtuId = Integer.parseInt(p.get(sin, 7));
                            pojo.ipMuxEth.get(i_ipm++).delay = Integer.parseInt(p.get(sin, 3));
                        } else if (p.get(sin, 4).equals("3")) {
                            pojo.ipSlaveEth.get(i_ips).enable = true;
                            pojo.ipSlaveEth.get(i_ips).protocol = Protocol.string(Integer.parseInt(p.get(sin, 8)));
                            pojo.ipSlaveEth.get(i_ips).ipPort = Integer.parseInt(p.get(sin, 5));
                            pojo.ipSlaveEth.get(i_ips).rtuId = Integer.parseInt(p.get(sin, 7));
                            pojo.ipSlaveEth.get(i_ips++).delay = Integer.parseInt(p.get(sin, 3));
                        }
                    }
                }
            }

            // The version test sits in the loop condition, so below 1.3.9 neither block is read.
            // Any port name other than rs232main selects index 1.
            for (int i = 0; i < 2 && version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0; i++) {
                // Virtual serial parameters
                if (p.get(214 + i, 1).toLowerCase().equals("true")) {
                    pojo.virtualSerial.get(i).enable     = true;
                    if (p.get(214 + i, 2).equals("rs232main")) {
                        pojo.virtualSerial.get(i).comPort = 0;
                    } else {
                        pojo.virtualSerial.get(i).comPort = 1;
                    }
                    pojo.virtualSerial.get(i).ipPort     = Integer.parseInt(p.get(214 + i, 5));
                    pojo.virtualSerial.get(i).routing    = Routing.string(Integer.parseInt(p.get(214 + i, 7)));

                    // The override fields live with the physical serial port, not with the virtual
                    // block. comPort 0 reads sin 212 and comPort 1 reads sin 211, where toPin
                    // writes pins 4, 6 and 7.
                    int port = pojo.virtualSerial.get(i).comPort;
                    pojo.virtualSerial.get(i).override   = Integer.parseInt(p.get(212 - port, 4));
                    pojo.virtualSerial.get(i).otaPort    = Integer.parseInt(p.get(212 - port, 6));
                    pojo.virtualSerial.get(i).overrideEnable = Boolean.parseBoolean(p.get(212 - port, 7));
                }
            }

            // Read without a fallback.
            pojo.system.ledOn = Boolean.parseBoolean(p.get(210, 26));

            // SUPPLY parameters
            pojo.system.powerMode  = PowerMode.string(Integer.parseInt(p.get(27, 10, "0")));  // SATPM_MODE
            // powerSave falls back to "true", and the power mode, GPS interval and wakeup to "0".
            // bufferTimeout falls back to the Pojo's current value.
            pojo.system.powerSave  = Boolean.parseBoolean(p.get(16, 4, "true"));  // SUP_MEM_LP
            pojo.system.gpsUpdate  = Integer.parseInt(p.get(20, 15, "0")); // GPSUPD_INTVL
            pojo.system.wakeup     = WakeupInterval.string(Integer.parseInt(p.get(27, 11, "0")));  // SATPM_WAKE
            pojo.system.bufferTimeout = Integer.parseInt(p.get(123, 2, String.valueOf(pojo.system.bufferTimeout))); // RTU_THRESHOLD

            // Accelerometer settings
            if (variant.hasAccelerometer()) {
                pojo.accelerometer.enable        = Boolean.parseBoolean(p.get(213, 1, String.valueOf(pojo.accelerometer.enable)));
                pojo.accelerometer.threshold     = Integer.parseInt(p.get(213, 3, String.valueOf(pojo.accelerometer.threshold)));
                pojo.accelerometer.checkInterval = Integer.parseInt(p.get(213, 4, String.valueOf(pojo.accelerometer.checkInterval)));
                pojo.accelerometer.debounceCount = Integer.parseInt(p.get(213, 5, String.valueOf(pojo.accelerometer.debounceCount)));
            }

            // The APN pin follows the raw variant: pin 52 for raw variant 10, otherwise pin 2.
            if (variant.hasCell()) {
                // Cell parameters
                if (variant.getRawVariant() != 10) {
                    pojo.cell.apn     = p.get(29, 2);
                } else {
                    pojo.cell.apn     = p.get(29, 52);
                }

                // Same address rule as pinList: sin 29 only for variants other than 4 below 1.4.2,
                // otherwise sin 33.
                if (variant.getVariant() != 4 && version.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                    pojo.cell.address = p.get(29, 50);
                    pojo.cell.port    = Integer.parseInt(p.get(29, 51));
                } else {
                    pojo.cell.address = p.get(33, 50);
                    pojo.cell.port    = Integer.parseInt(p.get(33, 51));
                }

                // Cell use is the code 2 at (18, 5). When it is set, enableSat comes from (18, 6)
                // == 1; otherwise enableSat is (18, 5) == 1. For example, toPin output of 2 at pin
                // 5 and 1 at pin 6 reads back as cell enabled and enableSat true.
                pojo.cell.enable  = Integer.parseInt(p.get(18, 5, "1")) == 2;
                if (pojo.cell.enable) {
                    pojo.system.enableSat = Integer.parseInt(p.get(18, 6, "1")) == 1; // SAT_CHANNEL_OVERRIDE
                } else {
                    pojo.system.enableSat = Integer.parseInt(p.get(18, 5, "1")) == 1; // SAT_CHANNEL_OVERRIDE
                }
                // Read from pin 6 of the first virtual serial block, where toPin writes
                // pojo.cell.delay for each enabled virtual serial port.
                pojo.cell.delay   = Integer.parseInt(p.get(214, 6, "100"));

                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    pojo.cell.restart  = Boolean.parseBoolean(p.get(220, 1, String.valueOf(pojo.cell.restart)));
                    pojo.cell.interval = Integer.parseInt(p.get(220, 2, String.valueOf(pojo.cell.interval)));
                }
            }

            // Pin 5 is read as the host, pin 3 as the user name and pin 4 as the password, all
            // without fallbacks. Routing falls back to code 1.
            if (variant.hasFtp() && version.compareTo(new ApplicationVersion(1, 4, 0)) > 0) {
                // FTP parameters
                pojo.ftp.enable   = Boolean.parseBoolean(p.get(216, 1, String.valueOf(pojo.ftp.enable)));
                pojo.ftp.host     = p.get(216, 5);
                pojo.ftp.username = p.get(216, 3);
                pojo.ftp.password = p.get(216, 4);
                pojo.ftp.delay    = Integer.parseInt(p.get(216, 6, String.valueOf(pojo.ftp.delay)));
                pojo.ftp.routing  = Routing.string(Integer.parseInt(p.get(216, 9, "1")));
            }

            if (variant.getVariant() != 2) {
                // Serial Mux parameters
                if (p.get(207, 1, "false").toLowerCase().equals("true")) {
                    pojo.serialMux.enable   = true;
                    // Only rs232main selects source 0, and any other name selects 1. The
                    // destination uses the five-name mapping of the IP mux.
                    if (p.get(207, 2).equals("rs232main")) {
                        pojo.serialMux.srcPort = 0;
                    } else {
                        pojo.serialMux.srcPort = 1;
                    }
                    if (p.get(207, 3).equals("rs232main")) {
                        pojo.serialMux.dstPort = 0;
                    } else if (p.get(207, 3).equals("rs485")) {
                        pojo.serialMux.dstPort = 1;
                    } else if (p.get(207, 3).equals("tcp0")) {
                        pojo.serialMux.dstPort = 2;
                    } else if (p.get(207, 3).equals("tcp1")) {
                        pojo.serialMux.dstPort = 3;
                    } else if (p.get(207, 3).equals("tcp2")) {
                        pojo.serialMux.dstPort = 4;
                    }
                    pojo.serialMux.rtuEnable = Boolean.parseBoolean(p.get(207, 4));
                    pojo.serialMux.rtuId     = Integer.parseInt(p.get(207, 5));
                }
            }

            // Serial slave port parameters
            int i_ser = 0;
            // i_ser compacts the enabled slave blocks: if only the second block (sin 206) is
            // enabled, it lands in serialSlave.get(0).
            for (int i = 0; i < 2; i++) {
                int sin = 205 + i;
                if (p.get(sin, 1).toLowerCase().equals("true")) {
                    pojo.serialSlave.get(i_ser).enable   = true;
                    if (p.get(sin, 2).equals("rs232main")) {
                        pojo.serialSlave.get(i_ser).port = 0;
                    } else {
                        pojo.serialSlave.get(i_ser).port = 1;
                    }
                    pojo.serialSlave.get(i_ser++).rtuId  = Integer.parseInt(p.get(sin, 4));
                }
            }

        } catch (Exception e) {
            // The stage error below has no cause, so this trace entry is the only record of the
            // original exception.
            logger.trace("Error reading connection parameters", e);
            throw new Exception("Error reading connection parameters");
        }

        return pojo;
    }

    /**
     * Produces one entry per setting. Many adds carry a type tag such as "boolean", "enum",
     * "string" or "signedint", while plain numbers use the three-argument add. Enable pins are
     * first written "false" and later written "true" for features the Pojo enables, and each
     * block's enable flag is added after its other pins. An unparsable version string is not
     * caught here, unlike in pinList.
     */
    public static Properties toPin(Pojo pojo) throws Exception {
        Properties p = new Properties();

        HardwareVariant variant = new HardwareVariant(pojo.system.variant);
        variant.setRawVariant(Integer.valueOf(pojo.system.subVariant));
        ApplicationVersion version = new ApplicationVersion(pojo.system.version);

        // Becomes true when FTP or a virtual serial port routes over anything other than "Cell".
        // It decides the (33, 3) and (33, 4) values written in the IPTABLES block.
        boolean satEnabled = false;

        p.add(210,  1, "Northwind", "string");   // IDENT STRING

        // Clear all custom pollcyle
        for (int i = 0; i < 3; i++) {
            // IP MUX configuration
            p.add(201 + i, 1, "false", "boolean");
        }

        // Only Ethernet-capable variants from 1.4.5 write the disable flag for sin 223 to 225.
        if (variant.hasEthernet() && version.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i = 0; i < 3; i++) {
                // Ethernet IP MUX configuration
                p.add(223 + i, 1, "false", "boolean");
            }
        }

        // Data server
        p.add(204, 1, "false", "boolean");

        for (int i = 0; i < 2; i++) {
            // Serial slave configuration
            p.add(205 + i, 1, "false", "boolean");
        }

        // Serial MUX configuration
        p.add(207, 1, "false", "boolean");

        // Logging
        p.add(208, 1, "false", "boolean");

        // Serial ports
        p.add(211, 1,  "false", "boolean");
        p.add(212, 1,  "false", "boolean");

        if (variant.hasAccelerometer()) {
            // Accelerometer control
            p.add(213, 1, "false", "boolean");
        }

        if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            for (int i = 0; i < 2; i++) {
                // Virtual serial
                p.add(214 + i, 1, "false", "boolean");
            }
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            if (variant.hasFtp()) {
                // FTP control
                p.add(216, 1, "false", "boolean");
            }

            // ASCII Terminal
            p.add(217, 1, "false", "boolean");

            // Grab Serial
            p.add(218, 1, "false", "boolean");
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // Ethernet configuration
            p.add(221, 1, "false", "boolean");
        }

        if (version.compareTo(new ApplicationVersion(2, 0, 0)) >= 0) {
            p.add(228, 1, "false", "boolean");
        }

        // Pins 50, 60, 70 and 80 of sin 123 (50 + 10 * i) are written "false" here and "true"
        // further down.
        for (int i = 0; i < 4; i++) {
            // Onboard I/O configuration
            p.add(123, 50 + 10 * i, "false", "boolean");
        }

        p.add(123, 1, "false", "boolean");

        // System configuration
        p.add(27, 10, String.valueOf(PowerMode.code(pojo.system.powerMode)), "enum"); // SATPM_MODE
        p.add(16,  4, String.valueOf(pojo.system.powerSave), "boolean");           // SUP_MEM_LP
        p.add(20, 15, String.valueOf(pojo.system.gpsUpdate));       // GPSUPD_INTVL
        p.add(27, 11, String.valueOf(WakeupInterval.code(pojo.system.wakeup)), "enum");  // SATPM_WAKE

        if (variant.getVariant() == 4) {
            // Channel control
            p.add(20, 1, "0", "enum"); //  SATPM_CSQEN
            if (pojo.system.enableSat)
                p.add(27, 9, "1", "enum"); // SAT_CHANNEL_OVERRIDE
            else
                p.add(27, 9, "0", "enum"); // SAT_CHANNEL_OVERRIDE
        }

        // SATPM_CSQEN is the inverse of enableSat. When enableSat is true it is written 0 with
        // override 1; when false it is written 1 with override 0.
        if (variant.getVariant() == 4) {
            if (pojo.system.enableSat) {
                p.add(20, 1, "0", "enum"); //  SATPM_CSQEN
                p.add(27, 9, "1", "enum"); // SAT_CHANNEL_OVERRIDE
            } else {
                p.add(20, 1, "1", "enum"); //  SATPM_CSQEN
                p.add(27, 9, "0", "enum"); // SAT_CHANNEL_OVERRIDE
            }
        }

        // The same RTU_THRESHOLD key is added again, with the same value, in the system
        // configuration block further down.
        p.add(123, 2, String.valueOf(pojo.system.bufferTimeout)); // RTU_THRESHOLD



        if (variant.hasCell()) {
            // Raw variant 10 also gets (29, 14) set to "3", alongside its APN at pin 52.
            if (variant.getRawVariant() != 10) {
                p.add(29, 2, pojo.cell.apn, "string");
            } else {
                p.add(29, 14, "3"); // Sim card #2
                p.add(29, 52, pojo.cell.apn, "string");
            }

            // Uses the same sin 29 / 33 split as pinList and fromPin. When cell is disabled the
            // address is written as an empty string, but the port is still written.
            if (variant.getVariant() != 4 && version.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                if (pojo.cell.enable) {
                    p.add(29, 50, pojo.cell.address, "string");
                } else {
                    p.add(29, 50, "", "string");
                }
                p.add(29, 51, String.valueOf(pojo.cell.port));
                p.add(29, 54, "0");
                p.add(29, 55, "false", "boolean");
                p.add(29, 70, "1", "enum");
            } else {
                if (pojo.cell.enable) {
                    p.add(33, 50, pojo.cell.address, "string");
                } else {
                    p.add(33, 50, "", "string");
                }
                p.add(33, 51, String.valueOf(pojo.cell.port));
                p.add(33, 54, "0");
                p.add(33, 55, "false", "boolean");
                p.add(33, 70, "1", "enum");
            }
            p.add(18, 3, "5");

            // (18, 5) is written 2 for cell enabled and 1 for disabled, the value fromPin tests.
            // (18, 6) carries the enableSat choice only when cell is enabled and is written 0
            // otherwise.
            if (pojo.cell.enable) {
                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(220, 1, pojo.cell.restart ? "true" : "false", "boolean");
                    p.add(220, 2, String.valueOf(pojo.cell.interval));
                }
                p.add(18, 5, "2");
                if (pojo.system.enableSat) {
                    // SAT_CHANNEL_OVERRIDE
                    p.add(18, 6, "1");
                } else {
                    p.add(18, 6, "0");
                }
                if (variant.getVariant() == 3) {
                    p.add(29, 41, "true", "boolean");   // MT_CSQ
                }
            } else {
                // With cell off, from 1.4.3 the restart flag is written false and the interval
                // 3000 instead of the Pojo values.
                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(220, 1, "false", "boolean");
                    p.add(220, 2, "3000");
                }
                p.add(18, 5, "1");
                p.add(18, 6, "0");
                if (variant.getVariant() == 3) {
                    p.add(29, 41, "false", "boolean");   // MT_CSQ
                }
            }

        }

        // Callout control (server configuration)
        p.add(204, 7,  String.valueOf(pojo.calloutControl.interval));
        // Callout control values go to the same pins fromPin reads: 7, 8, 12 and 94, plus 98 from
        // 2.0.2.
        p.add(204, 8,  String.valueOf(pojo.calloutControl.limit));
        p.add(204, 12, String.valueOf(pojo.calloutControl.enable), "boolean");
        p.add(204, 94, String.valueOf(pojo.system.enableLeo), "boolean");

        if (version.compareTo(new ApplicationVersion(2, 0, 2)) >= 0) {
            p.add(204, 98, String.valueOf(pojo.system.alarmio), "boolean");
        }

        // The virtual serial override fields go to the physical port's block: comPort 0 writes sin
        // 212 and comPort 1 writes sin 211, the place fromPin reads them from.
        for (int i = 0; i < 2 && version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0; i++) {
            // VIRTUAL_SERIAL_CONFIG
            if (pojo.virtualSerial.get(i).enable) {
                int sin = 212 - pojo.virtualSerial.get(i).comPort;
                p.add(sin, 4, String.valueOf(pojo.virtualSerial.get(i).override));       // Virtual COM port override
                p.add(sin, 6, String.valueOf(pojo.virtualSerial.get(i).otaPort));        // OTA port
                if (pojo.virtualSerial.get(i).overrideEnable) {
                    p.add(sin, 7, "true", "boolean");  // Port override enable
                } else {
                    p.add(sin, 7, "false", "boolean");
                }
            }
        }

        // Variants other than 4 write both ports with the 2 + 19 * i layout: i = 1 gives pins 21
        // to 24 and timeout sin 211.
        if (variant.getVariant() != 4) {
            // Serial port 1-2 parameters
            for (int i = 0; i < 2; i++) {
                p.add(22, 2 + 19 * i, String.valueOf(BaudRate.baud2code(pojo.comSerial.get(i).baudRate)), "enum"); // COM_RS#BAUD
                p.add(22, 3 + 19 * i, String.valueOf(pojo.comSerial.get(i).data));      // COM_RS#DATA
                p.add(22, 4 + 19 * i, String.valueOf(Parity.parity2code(pojo.comSerial.get(i).parity)), "enum"); // COM_RS#PRTY
                p.add(22, 5 + 19 * i, String.valueOf(pojo.comSerial.get(i).stop));      // COM_RS#STOP
                p.add(212 - i, 2,     String.valueOf(pojo.comSerial.get(i).timeout));   // COM_RS#TOUT

                if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                    // From 1.3.9 the mode is "2" when the port is dedicated and not muxed, and "1"
                    // otherwise.
                    if (pojo.isDedicated(i) && !pojo.isMux(i)) {
                        p.add(212 - i, 3, "2"); // COM_RS#MODE
                    } else {
                        p.add(212 - i, 3, "1"); // COM_RS#MODE
                    }
                }

                // The line flag is set true only when the port is used and is not an input.
                // Otherwise only the "false" written at the top is added for it.
                if (pojo.isUsed(i) && !pojo.isInput(i)) {
                    p.add(212 - i, 1, "true", "boolean"); // COM_RS#LINE
                }
            }
            p.add(22, 6, "1");
        } else {
            // Variant 4 uses fromPin's base {31, 21} layout, so port 0 starts at pin 31.
            int[] base = {31, 21};
            for (int i = 0; i < 2; i++) {
                // Serial port 1-2 parameters
                p.add(22, base[i],     String.valueOf(BaudRate.baud2code(pojo.comSerial.get(i).baudRate)), "enum"); // COM_RS#BAUD
                p.add(22, base[i] + 1, String.valueOf(pojo.comSerial.get(i).data));      // COM_RS#DATA
                p.add(22, base[i] + 2, String.valueOf(Parity.parity2code(pojo.comSerial.get(i).parity)), "enum"); // COM_RS#PRTY
                p.add(22, base[i] + 3, String.valueOf(pojo.comSerial.get(i).stop));      // COM_RS#STOP
                p.add(212 - i, 2,     String.valueOf(pojo.comSerial.get(i).timeout));   // COM_RS#TOUT

                if (version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                    if (pojo.isDedicated(i) && !pojo.isMux(i)) {
                        p.add(212 - i, 3, "2"); // COM_RS#MODE
                    } else {
                        p.add(212 - i, 3, "1"); // COM_RS#MODE
                    }
                }

                // (22, 30) gets i + 1 for each used port, so with both ports used it is added as
                // "1" and then "2".
                if (pojo.isUsed(i)) {
                    p.add(22, 30, String.valueOf(i + 1), "enum");

                    if (!pojo.isInput(i)) {
                        p.add(212 - i, 1, "true", "boolean"); // COM_RS#LINE
                    }
                }
            }

            // Ethernet settings follow pojo.hasEthernet() and use the 2 + 4 * i layout. The enable
            // flag at pin 1 is set only when pojo.usesEthernet().
            if (pojo.hasEthernet()) {
                // Ethernet port 1-3 parameters
                for (int i = 0; i < 3; i++) {
                    // COM_TCP#ADDR
                    p.add(221, 2 + 4*i, pojo.comEthernet.get(i).ipAddress, "string");
                    // COM_TCP#PORT
                    p.add(221, 3 + 4*i, String.valueOf(pojo.comEthernet.get(i).port));
                    // COM_TCP#TOUT
                    p.add(221, 4 + 4*i, String.valueOf(pojo.comEthernet.get(i).timeout));
                    // COM_TCP#PROT
                    p.add(221, 5 + 4*i, String.valueOf(Protocol.code(pojo.comEthernet.get(i).protocol)));
                }

                if (pojo.usesEthernet()) {
                    // Enable port TCP CONFIG button
                    p.add(221, 1, "true", "boolean");
                }
            }
        }

        // Both branches write the FTP server settings; only the control flag and the (33, 3) and
        // (33, 4) pair differ between them. Enabled FTP routing over anything but "Cell" sets
        // satEnabled.
        if (variant.hasFtp() && version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            if (pojo.ftp.enable) {
                // FTP controls
                p.add(33, 3, "true", "boolean");    // DHCP_LOCAL
                if (variant.getVariant() == 4) {
                    p.add(33, 4, "false", "boolean");    // CELL_ENABLE
                }
                p.add(216, 3, pojo.ftp.username, "string"); // FTP_SERVER_USERNAME
                p.add(216, 4, pojo.ftp.password, "string");    // FTP_SERVER_PASSWORD
                p.add(216, 5, pojo.ftp.host, "string");  // FTP_SERVER_NAME
                p.add(216, 6, String.valueOf(pojo.ftp.delay));   // FTP_INTERVAL
                p.add(216, 9, String.valueOf(Routing.code(pojo.ftp.routing)));   // FTP_ROUTING
                if (!pojo.ftp.routing.equals("Cell")) {
                    satEnabled = true;
                }
                p.add(216, 1, "true", "boolean");   // FTP_CONTROL
            } else {
                p.add(216, 1, "false", "boolean"); // FTP_CONTROL
                p.add(216, 3, pojo.ftp.username, "string"); // FTP_SERVER_USERNAME
                p.add(216, 4, pojo.ftp.password, "string");    // FTP_SERVER_PASSWORD
                p.add(216, 5, pojo.ftp.host, "string");  // FTP_SERVER_NAME
                p.add(216, 6, String.valueOf(pojo.ftp.delay));   // FTP_INTERVAL
                p.add(216, 9, String.valueOf(Routing.code(pojo.ftp.routing)));   // FTP_ROUTING

                p.add(33, 3, "false", "boolean"); // DHCP_LOCAL
                if (variant.getVariant() == 4) {
                    p.add(33, 4, "true", "boolean");    // CELL_ENABLE
                }
            }
        }

        // ASCII terminal delay, time zone and grab serial settings use the 1.4.1 gate, the same as
        // pinList and fromPin.
        if (version.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            // ASCII Terminal
            p.add(217, 2, String.valueOf(pojo.asciiTerminal.delay));  // TERM_DELAY_MS
            p.add(217, 4, String.valueOf(pojo.system.timeZoneHr), "signedint"); // TERM_TIMEZONE_HOUR
            p.add(217, 5, String.valueOf(pojo.system.timeZoneMin), "signedint"); // TERM_TIMEZONE_MINUTE

            // Grab Serial
            p.add(218, 3, String.valueOf(pojo.grabSerial.port));      // GRAB_SERIAL_PORT
            p.add(218, 4, String.valueOf(pojo.grabSerial.delay));     // GRAB_SERIAL_TIMEOUT
            p.add(218, 5, String.valueOf(pojo.grabSerial.maxSize));   // GRAB_SERIAL_MAX_LEN
            p.add(218, 6, pojo.grabSerial.prefix, "string"); // GRAB_SERIAL_PREFIX
            if (pojo.grabSerial.flowControl) {
                p.add(218, 7, "true", "boolean");             // GRAB_SERIAL_FLOW_CONTROL
            } else {
                p.add(218, 7, "false", "boolean");             // GRAB_SERIAL_FLOW_CONTROL
            }
            if (pojo.grabSerial.metaData) {
                p.add(218, 8, "true", "boolean"); // GRAB_SERIAL_METADATA
            } else {
                p.add(218, 8, "false", "boolean"); // GRAB_SERIAL_METADATA
            }
            if (pojo.grabSerial.enable) {
                p.add(218, 1, "true", "boolean");              // GRAB_SERIAL_ENABLE
            } else {
                p.add(218, 1, "false", "boolean");             // GRAB_SERIAL_ENABLE
            }
        }

        if (variant.getVariant() != 4) {
            p.add(25, 54, "60"); // ONB_CD_FILTER
        }

        // Onboard I/O configuration
        Set<Integer> set = new HashSet<>();
        // Starts with the six variant-4 onboard pins, and each pin a channel claims is removed so
        // that only unclaimed pins are zeroed below. For example, if the channels resolve to pins
        // 1, 13, 25 and 49, then 91 and 93 remain.
        set.addAll(Arrays.asList(1, 13, 25, 49, 91, 93));

        // Must precede the loop's getSin and getPin, which take no arguments.
        OnboardConfig.setHardwareVariant(variant);

        int n = 4;
        if (variant.getVariant() == 2) {
            n = 3;
        }

        for (int i = 0; i < n; i++) {
            OnboardConfig.setPort(i + 1);
            // The Pojo's dropdown label is turned back into an index, the reverse of fromPin's
            // dropdown[index()]. type() then gives the enum code written at (sin, pin).
            OnboardConfig.setIndex(OnboardConfig.toIndex(pojo.onboardIo.get(i).type));
            int sin = OnboardConfig.getSin();
            int pin = OnboardConfig.getPin();
            set.remove(pin);

            int t = OnboardConfig.type();
            p.add(sin, pin, String.valueOf(t), "enum");
        }

        // Only variant 4 writes the leftover pins, all under sin 61.
        if (variant.getVariant() == 4) {
            // Set unused pins
            for (Integer pin : set) {
                p.add(61, pin, "0", "enum");
            }
        }

        // Channel i's mode, base and duration go to pins 3 + 4 * i, 4 + 4 * i and 5 + 4 * i (i = 3
        // gives 15, 16, 17), the pins fromPin reads. The invert flag needs 2.0.2.
        for (int i = 0; i < n; i++) {
            // Onboard I/O 1-4 configuration
            p.add(210, 3 + 4 * i, String.valueOf(Mode.code(pojo.onboardIo.get(i).mode)));
            // ONB_I1MODE, ONB_O1MODE...
            if (version.compareTo(new ApplicationVersion(2, 0, 2)) >= 0) {
                p.add(210, 36 + i, String.valueOf(pojo.onboardIo.get(i).invert), "boolean");
                // ONB_INV_I1...
            }
            p.add(210, 4 + 4 * i, String.valueOf(pojo.onboardIo.get(i).base));
            // ONB_I1INTVL, ONB_O1CYCLE...
            p.add(210, 5 + 4 * i, String.valueOf(pojo.onboardIo.get(i).duration));
            // ONB_I1WIDTH, ONB_O1ONCYCLE...
        }

        // System configuration
        p.add(210, 18, String.valueOf(pojo.configId), "signedint"); // ONB_CONFIGID
        p.add(210, 26, pojo.system.ledOn ? "true" : "false", "boolean"); // ONB_LED_FLAG
        // Variants other than 4 enable COM1 when the first serial port is used; variant 4 always
        // writes false.
        if (variant.getVariant() != 4) {
            p.add(210, 28, pojo.isUsed(0) ? "true" : "false", "boolean"); // ONB_COM1_ENABLE
        } else {
            p.add(210, 28, "false", "boolean"); // ONB_COM1_ENABLE
        }
        p.add(210, 29, "false", "boolean"); // ONB_SD_ENABLE
        if (version.compareTo(new ApplicationVersion(2, 0, 0)) >= 0) {
            // Whole seconds since the epoch, using integer division of milliseconds by 1000, so
            // 12,345 ms becomes 12.
            p.add(210, 31, String.valueOf(Instant.now().toEpochMilli() / 1000), "signedint"); // ONB_EPOCH
            // The counts come from the Pojo list sizes, and fromPin reads them back into ntags,
            // npolls and ncallouts.
            p.add(210, 32, String.valueOf(pojo.tag.size()));   // Number of Tags
            p.add(210, 33, String.valueOf(pojo.poll.size()));  // Number of Polls
            p.add(210, 34, String.valueOf(pojo.callout.size()));  // Number of Callouts
            p.add(16, 1, "30000", "signedint"); // ONB_SCANNER_MS
        }

        p.add(123,  2, String.valueOf(pojo.system.bufferTimeout)); // RTU_THRESHOLD
        p.add(123, 81, "6000"); // RTU_MAX_PAYLOAD
        // Adds (123, 1) and, in the loop below, the four poll flags as true after their false
        // entries at the top.
        p.add(123,  1, "true", "boolean");

        for (int i = 0; i < 4; i++) {
            // Polls enabled flag
            p.add(123, 50 + 10 * i, "true", "boolean");
        }

        if (variant.hasAccelerometer()) {
            // Accelerometer control (containing threshold, check, and debounce counts)
            p.add(213, 3, String.valueOf(pojo.accelerometer.threshold));       // ONB_ACCEL_THRESHOLD
            p.add(213, 4, String.valueOf(pojo.accelerometer.checkInterval));   // ONB_ACCEL_CHECK_MS
            p.add(213, 5, String.valueOf(pojo.accelerometer.debounceCount));   // ONB_ACCEL_DEBOUNCE_CNT
            if (pojo.accelerometer.enable) {
                p.add(213, 1, "true", "boolean");                             // ONB_ACCEL_EN
            } else {
                p.add(213, 1, "false", "boolean");                             // ONB_ACCEL_EN
            }
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // One-Shot control (containing enable, port, invert, delay, and interval)
            p.add(219, 1, pojo.oneShot.enable ? "true" : "false", "boolean");     //  ONB_ONESHOT_EN
            p.add(219, 2, String.valueOf(pojo.oneShot.port));       //  ONB_ONESHOT_PORT
            p.add(219, 3, pojo.oneShot.invert ? "true" : "false", "boolean");     //  ONB_ONESHOT_INVERT
            p.add(219, 4, String.valueOf(pojo.oneShot.delay));      //  ONB_ONESHOT_DELAY
            p.add(219, 5, String.valueOf(pojo.oneShot.interval));   //  ONB_ONESHOT_INTERVAL
        }

        // Data server control
        p.add(204, 1, "true", "boolean"); // SCADA_SERVER_ENABLE
        // Poll logging and tag enable are written true only when the Pojo has at least one poll or
        // tag.
        if (pojo.poll.size() > 0) {
            p.add(208, 1, "true", "boolean"); // ONB_POLL_LOGGING_ENABLE
        }
        if (pojo.tag.size() > 0) {
            p.add(228, 1, "true", "boolean"); // ONB_TAG_ENABLE
        }



        // IP Mux1-3 configuration
        for (int i = 0; i < 3; i++) {
            // The sin comes from otaPort, not the slot index: otaPort 2 gives 201 + 2 - 1 = 202.
            // Timeouts come from the serial port for comPort 0 and 1, or from
            // comEthernet.get(comPort - 2) otherwise, so comPort 4 names tcp2 and uses
            // comEthernet.get(2).
            if (pojo.ipMuxOta.get(i).enable) {
                int sin = 201 + pojo.ipMuxOta.get(i).otaPort - 1;
                if (pojo.ipMuxOta.get(i).comPort == 0) {
                    // COM port
                    p.add(sin, 2, "rs232main", "string"); // COM port name
                    p.add(sin, 5, String.valueOf(pojo.comSerial.get(0).timeout));       // COM port timeout
                } else if (pojo.ipMuxOta.get(i).comPort == 1) {
                    // COM port
                    p.add(sin, 2, "rs485", "string"); // COM port name
                    p.add(sin, 5, String.valueOf(pojo.comSerial.get(1).timeout));       // COM port timeout
                } else {
                    // COM port
                    p.add(sin, 2, "tcp" + String.valueOf(pojo.ipMuxOta.get(i).comPort - 2), "string"); // COM port name
                    p.add(sin, 5, String.valueOf(pojo.comEthernet.get(pojo.ipMuxOta.get(i).comPort - 2).timeout));       // COM port timeout
                }

                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(sin, 8, String.valueOf(Protocol.code(pojo.ipMuxOta.get(i).protocol))); // COM port protocol

                    // Pin 9 is written "0" for a serial comPort and otherwise with the protocol
                    // code of the chosen TCP port.
                    if (pojo.isSerial(pojo.ipMuxOta.get(i).comPort)) {
                        p.add(sin, 9, "0"); // slave protocol: modbus
                    } else {
                        p.add(sin, 9, String.valueOf(Protocol.code(pojo.comEthernet.get(pojo.ipMuxOta.get(i).comPort - 2).protocol))); // slave protocol
                    }
                }

                if (pojo.ipMuxOta.get(i).rtuEnable) {
                    p.add(sin, 6, "true", "boolean");
                } else {
                    p.add(sin, 6, "false", "boolean");
                }
                p.add(sin, 7, String.valueOf(pojo.ipMuxOta.get(i).rtuId)); // RTU enabled and ID
                // Mode "1" is the value fromPin reads as a mux channel, and the enable flag is
                // added after it.
                p.add(sin, 4, "1");                              // IP MUX
                p.add(sin, 1, "true", "boolean");              // Enabled
            }
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            // Ethernet IP MUX1-3 configuration
            for (int i = 0; i < 3; i++) {
                // Ethernet mux entries keep slot i at sin 223 + i, the position fromPin reads them
                // back into.
                if (pojo.ipMuxEth.get(i).enable) {
                    int sin = 223 + i;
                    if (pojo.ipMuxEth.get(i).comPort == 0) {
                        // COM port
                        p.add(sin, 2, "rs232main", "string"); // COM port name
                        p.add(sin, 3, String.valueOf(pojo.comEthernet.get(i).timeout));       // COM port timeout
                    } else if (pojo.ipMuxEth.get(i).comPort == 1) {
                        // COM port
                        p.add(sin, 2, "rs485", "string"); // COM port name
                        p.add(sin, 3, String.valueOf(pojo.comEthernet.get(i).timeout));       // COM port timeout
                    } else {
                        // COM port
                        p.add(sin, 2, "tcp" + String.valueOf(pojo.ipMuxEth.get(i).comPort - 2), "string"); // COM port name
                        p.add(sin, 3, String.valueOf(pojo.comEthernet.get(pojo.ipMuxEth.get(i).comPort - 2).timeout));       // COM port timeout
                    }

                    p.add(sin, 8, String.valueOf(Protocol.code(pojo.ipMuxEth.get(i).protocol))); // COM port protocol

                    p.add(sin, 5, String.valueOf(pojo.ipMuxEth.get(i).ipPort));               // IP port

                    if (pojo.isSerial(pojo.ipMuxEth.get(i).comPort)) {
                        p.add(sin, 9, "0");                            // slave protocol: modbus
                    } else {
                        p.add(sin, 9, String.valueOf(Protocol.code(pojo.comEthernet.get(pojo.ipMuxEth.get(i).comPort - 2).protocol))); // slave protocol
                    }

                    if (pojo.ipMuxEth.get(i).rtuEnable) {
                        p.add(sin, 6, "true", "boolean");
                    } else {
                        p.add(sin, 6, "false", "boolean");
                    }
                    p.add(sin, 7, String.valueOf(pojo.ipMuxEth.get(i).rtuId)); // RTU enabled and ID
                    // Pin 3 receives the timeout above and then this delay, and fromPin reads pin
                    // 3 back as the delay.
                    p.add(sin, 3, String.valueOf(pojo.ipMuxEth.get(i).delay)); // IP Polling delay

                    p.add(sin, 4, "1");                                 // IP Mux
                    p.add(sin, 1, "true", "boolean");            // Enabled
                }
            }
        }

        // Source and destination names and timeouts follow the same index mapping as the IP mux:
        // pin 6 takes the source port's timeout and pin 7 the destination's. For example, dstPort
        // 2 writes tcp0 with comEthernet.get(0).timeout.
        if (pojo.serialMux.enable) {
            // Serial Mux configuration
            if (pojo.serialMux.srcPort == 0) {
                p.add(207, 2, "rs232main", "string");
                p.add(207, 6, String.valueOf(pojo.comSerial.get(0).timeout)); // MUX port timeout
            } else {
                p.add(207, 2, "rs485", "string");
                p.add(207, 6, String.valueOf(pojo.comSerial.get(1).timeout)); // MUX port timeout
            }
            if (pojo.serialMux.dstPort == 0) {
                p.add(207, 3, "rs232main", "string");
                p.add(207, 7, String.valueOf(pojo.comSerial.get(0).timeout)); // COM port timeout
            } else if (pojo.serialMux.dstPort == 1) {
                p.add(207, 3, "rs485", "string");
                p.add(207, 7, String.valueOf(pojo.comSerial.get(1).timeout)); // COM port timeout
            } else {
                p.add(207, 3, "tcp" + String.valueOf(pojo.serialMux.dstPort - 2), "string"); // ...destination port
                p.add(207, 7, String.valueOf(pojo.comEthernet.get(pojo.serialMux.dstPort - 2).timeout)); // timeout
            }
            if (pojo.serialMux.rtuEnable) {
                p.add(207, 4, "true", "boolean"); // RTU enabled
            } else {
                p.add(207, 4, "false", "boolean");
            }
            p.add(207, 5, String.valueOf(pojo.serialMux.rtuId));    // RTU ID

            // From 1.4.3, pin 9 is written "0" for a serial destination, or otherwise the
            // destination TCP port's protocol code.
            if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                if (pojo.isSerial(pojo.serialMux.dstPort)) {
                    p.add(207, 9, "0"); // Modbus->Serial Mux
                } else {
                    p.add(207, 9, String.valueOf(Protocol.code(pojo.comEthernet.get(pojo.serialMux.dstPort - 2).protocol)));
                }
            }

            p.add(207, 1, "true", "boolean");  // Serial Mux is enabled
        }

        for (int i = 0; i < 2 && version.compareTo(new ApplicationVersion(1, 3, 9)) >= 0; i++) {
            // The block is chosen by otaPort: otaPort 1 gives sin 214 and otaPort 2 gives sin 215.
            // Both ports take their remote address and delay from the shared cell settings.
            if (pojo.virtualSerial.get(i).enable) {
                // Virtual Serial port configuration
                int sin = 213 + pojo.virtualSerial.get(i).otaPort;
                if (pojo.virtualSerial.get(i).comPort == 0) {
                    // COM port name
                    p.add(sin, 2, "rs232main", "string");
                } else {
                    // COM port name
                    p.add(sin, 2, "rs485", "string");
                }
                p.add(sin, 4, pojo.cell.address, "string");     // remote IP address or host name
                p.add(sin, 5, String.valueOf(pojo.virtualSerial.get(i).ipPort));          // remote port
                p.add(sin, 6, String.valueOf(pojo.cell.delay));               // delay
                p.add(sin, 7, String.valueOf(Routing.code(pojo.virtualSerial.get(i).routing)));             // routing

                // Any routing other than "Cell" makes the IPTABLES block below write the
                // satEnabled values.
                if (!pojo.virtualSerial.get(i).routing.equals("Cell")) {
                    satEnabled = true;
                }

                // Enabled
                p.add(sin, 1, "true", "boolean");
            }
        }

        // IPTABLES control
        if (version.compareTo(new ApplicationVersion(1, 4, 2)) >= 0) {
            // Written after the FTP block, which adds the same (33, 3) and (33, 4) keys based on
            // its own enable flag; this block runs only from 1.4.2.
            if (satEnabled) {
                p.add(33, 3, "true", "boolean");
                if (variant.getVariant() == 4) {
                    p.add(33, 4, "false", "boolean");    // CELL_ENABLE
                }
            } else {
                p.add(33, 3, "false", "boolean");
                if (variant.getVariant() == 4) {
                    p.add(33, 4, "true", "boolean");    // CELL_ENABLE
                }
            }
            p.add(18, 25, "true", "boolean"); // IPTABLES_ENABLE
        }

        for (int i = 0; i < 3; i++) {
            // Slave channels share sin 201 to 203 with the mux channels, placed by otaPort. Mode
            // "3" is the value fromPin reads as a slave.
            if (pojo.ipSlaveOta.get(i).enable) {
                int sin = 201 + pojo.ipSlaveOta.get(i).otaPort - 1;
                // Enable RTU
                p.add(sin, 6, "true", "boolean");
                p.add(sin, 7, String.valueOf(pojo.ipSlaveOta.get(i).rtuId)); // RTU enabled and ID

                if (version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(sin, 8, String.valueOf(Protocol.code(pojo.ipSlaveOta.get(i).protocol)));
                }

                p.add(sin, 4, "3");
                // Enabled
                p.add(sin, 1, "true", "boolean");
            }
        }

        if (version.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i = 0; i < 3; i++) {
                // Ethernet slaves at sin 223 + i get delay, IP port, RTU and protocol, followed by
                // mode "3" and the enable flag.
                if (pojo.ipSlaveEth.get(i).enable) {
                    int sin = 223 + i;
                    p.add(sin, 3, String.valueOf(pojo.ipSlaveEth.get(i).delay));              // IP polling delay
                    p.add(sin, 5, String.valueOf(pojo.ipSlaveEth.get(i).ipPort));              // IP polling port
                    p.add(sin, 6, "true", "boolean");           // Enable RTU
                    p.add(sin, 7, String.valueOf(pojo.ipSlaveEth.get(i).rtuId));              // RTU enabled and ID
                    p.add(sin, 8, String.valueOf(Protocol.code(pojo.ipSlaveEth.get(i).protocol)));

                    p.add(sin, 4, "3");                         // IP slave
                    p.add(sin, 1, "true", "boolean");           // Enabled
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            // Written at the slave's own index, sin 205 + i. The timeout follows the chosen port:
            // port 0 uses the first serial port, and any other value uses the second.
            if (pojo.serialSlave.get(i).enable) {
                int sin = 205 + i;
                if (pojo.serialSlave.get(i).port == 0) {
                    p.add(sin, 2, "rs232main", "string");
                    p.add(sin, 5, String.valueOf(pojo.comSerial.get(0).timeout));  // RS Slave timeout
                } else {
                    p.add(sin, 2, "rs485", "string");
                    p.add(sin, 5, String.valueOf(pojo.comSerial.get(1).timeout));  // RS Slave timeout
                }

                p.add(sin, 4, String.valueOf(pojo.serialSlave.get(i).rtuId));   // RTU ID
                p.add(sin, 1, "true", "boolean");        // Enabled
            }
        }

        return p;
    }
}
