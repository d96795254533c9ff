/*
 * Converts the unit's configuration model between three outside forms: the static fields of
 * General, Serial, Digital, Poll, Tags and the other holders; an XML document; and the property
 * lists read from and written to a unit. get renders the model as XML. set(String, boolean) parses
 * such XML with a SAX handler that passes each leaf value to set(String, String, boolean).
 * set(Properties) fills the model from values read for the keys that getProperties lists, and
 * setProperties turns the model into values to write, stamped with a CRC of its XML. validate
 * checks the model first and reports the first problem on the status bar. All state is static,
 * including the parse cursors, so two parses running at once would share and corrupt them.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.Tag;
import com.velnedex.satscada.common.TagAnalog;
import com.velnedex.satscada.common.TagDigital;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Config {
    
    private static final Logger logger = LogManager.getLogger(); 
    
    /**
     * Lookup tables for enumerated settings. The model stores the array index, while the XML
     * carries the string, so get prints table[index] and set(name, value) maps it back with
     * strfind. Each table's order therefore fixes the stored codes: inserting or reordering
     * entries changes the meaning of every saved index, while appending keeps them. Example:
     * parity index 1 is written as E, and E reads back as 1.
     */
    private static String[] parity = {"N", "E", "O"};
    /**
     * Not in ascending order: index 8 is 1200, so a model value of 8 prints as 1200 and parses
     * back to 8. set(Properties) stores the unit's baud value directly as this index, so the table
     * order must match the unit's own codes.
     */
    public static String[] baud = {"2400","4800","9600","14400","19200","38400","57600","115200","1200"};
    private static String[] databit = {"7","8"};
    private static String[] stopbit = {"1","2"};
    /**
     * validate rejects mode index 2 (FAILSAFE) on ports whose type index is 2 below firmware
     * 1.4.5. On variant 4 it rejects mode index 1 (PULSE) below 1.4.4.
     */
    private static String[] digioMode = {"ON/OFF","PULSE", "FAILSAFE"};
    private static String[] protocol = {"TCP","MTCP"};
    /**
     * Index 0 (NONE) marks an unused poll slot. get writes only slots whose kind is above 0, the
     * legacy poll-sharing code counts only those slots, and validate refuses NONE on an enabled
     * poll.
     */
    private static String[] reg = {"NONE", "COILS", "STATUS", "INPUTS", "HOLDINGS"};
    /**
     * Index 2 (32) makes validate count two words per register when it checks a poll's address
     * range and word alignment; indices 0 and 1 count one word.
     */
    private static String[] regLen = {"1", "16", "32"};
    /**
     * validate allows only index 0 (READ) on STATUS and INPUTS polls. Index 1 (WRITE ONE) needs
     * exactly one register and a length other than 32.
     */
    private static String[] functionCode = {"READ", "WRITE ONE", "WRITE MANY"};
    /**
     * Analog tag encodings, stored as an index. An unknown name makes strfind throw, so the field
     * keeps its previous index.
     */
    private static String[] format = {"16U", "16S", "32UM", "32UI", "32SM", "32SI", "16X2FPM", "16X2FPI", "32FPM", "32FPI"};
    /**
     * validate checks interpolation ranges and hi/lo limits only for LINEAR and FIXED (indices 1
     * and 3); NONE and INFER skip those checks.
     */
    private static String[] scaling = {"NONE", "LINEAR", "INFER", "FIXED"};
    private static String[] recur  = {"ONCE PER DAY", "REPEAT EVERY"};
    private static String[] full = {"BRIEF", "FULL"};
    /**
     * Shared by FTP routing and the virtual serial servers. Any index other than 0 makes
     * setProperties mark satellite use, and validate requires index 2 for FTP on variant 1.
     */
    private static String[] routing = {"CELL_ONLY", "CELL_SAT", "SAT_ONLY"};
    /**
     * Index 0 means alarming is off. Parsing ties a tag's enable flag to almType != 0, and ties an
     * enable value back to index 1 or 0. validate refuses index 2 below firmware 1.4.3.
     */
    private static String[] almType = {"OFF", "RANGE", "CHANGE"};

    /**
     * Per-parse cursors, one for each repeated XML group, reset to -1 at the start of set(String,
     * boolean). The handler for a group's first element increments its cursor, so the first group
     * lands at index 0 and the fields after it fill the same slot. This works only when that first
     * element comes before the group's other fields, which is the order get writes. A field seen
     * before any first element uses index -1 and is dropped by the catch in set(String, String,
     * boolean).
     */
    private static int i_ser;
    private static int i_eth;
    
    private static int i_digio;

    private static int i_mbus_ip;
    private static int i_mbus_ip_eth;
    private static int i_vs_server;
    private static int i_mbus_ipslave;
    private static int i_mbus_ipslave_eth;
    private static int i_mbus_ser_slave;
    /**
     * These four cursors index the parse lists below rather than fixed arrays: each name element
     * appends a new tag and moves the cursor onto it.
     */
    private static int i_diginp;
    private static int i_digout;
    private static int i_anainp;
    private static int i_anaout;
    private static int i_poll;
    private static int i_sched;
    
    /**
     * Tags collected while parsing, in document order, and handed to Tags.updateDigital or
     * Tags.updateAnalog only after the whole document has parsed. Each parse replaces them with
     * fresh lists.
     */
    private static ArrayList<TagDigital> status;
    private static ArrayList<TagDigital> coils;
    private static ArrayList<TagAnalog> inputs;
    private static ArrayList<TagAnalog> holdings;
    /**
     * Register numbers from tags.reg elements, which exist only in XML written with all=true;
     * passed to Tags.update after the parse.
     */
    private static ArrayList<Integer> registers;


    /**
     * Uses variant 1.
     */
    public static void setToDefault() {
        setToDefault(1);
    }
    
    /**
     * Resets every settings holder to its defaults and passes the variant only to General.
     * OnboardConfig is constructed before any holder is reset. set(int, String) calls this between
     * saving the model as XML and parsing it back, so any setting the XML does not carry stays at
     * these defaults.
     */
    public static void setToDefault(int variant) {
        new OnboardConfig();
        General.setToDefault(variant);
        Serial.setToDefault();
        IpMux.setToDefault();
        SerialMux.setToDefault();
        VsServer.setToDefault();
        Digital.setToDefault();
        OneShot.setToDefault();
        IpSlave.setToDefault();
        SerSlave.setToDefault();
        Schedules.setToDefault();
        Tags.setToDefault();
        Poll.setToDefault();
    }
    
    /**
     * Reads the first four bytes as a little-endian int and accepts the array only when that int
     * equals 2. Bytes 02 00 00 00 pass; 00 00 00 02 read as 33554432 and fail. An array shorter
     * than four bytes makes getInt throw BufferUnderflowException rather than return false.
     */
    public static boolean checkBytes(byte[] array) {
        ByteBuffer b = ByteBuffer.wrap(array);
        b.order(ByteOrder.LITTLE_ENDIAN);
        int magic = b.getInt(); 
        if (magic != 2)
            return false;
        return true;
    }
    
    /**
     * Writes a flag as the YES/NO text that enable(String) reads back.
     */
    private static String enable(boolean b) {
        if (b)
            return "YES";
        return "NO";
    }

    /**
     * Escapes the three characters that would break element text. The & is replaced first so the &
     * inside each &lt; and &gt; it produces is not escaped again: a<b&c becomes a&lt;b&amp;c.
     * Quotes are left as they are, which is enough for element content.
     */
    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Only the exact text YES gives true. NO, an empty string and any other text, including
     * lower-case yes, give false.
     */
    private static boolean enable(String s) {
        if (s.compareTo("YES")==0)
            return true;
        if (s.compareTo("NO")==0)
            return false;
        return false;
    }

    /**
     * Builds the XML by string concatenation in a fixed element order that set(String, boolean)
     * relies on. In each repeated group, the element that advances the parse cursor (baud-rate,
     * ipaddress, type, enable or name) is written first. With all set, variant, version and the
     * per-tag register list are included as well. A lookup such as baud[Serial.baudRate[i]] throws
     * ArrayIndexOutOfBoundsException if a stored index lies outside its table, and the whole call
     * then fails.
     */
    public static String get(boolean all) {
        int j = -1;
        // Older firmware shares one set of poll settings across all polls
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0) {
            // Below firmware 1.4.3, the shared port, delay, timeout and tries come from the first
            // slot with a register kind above 0, and the shared interval comes from the pollDelay
            // of the last such slot. Example: kinds {0, 2, 3, 0} copy port, delay, timeout and
            // tries from slot 1, leave j at 2, and take interval from pollDelay[2]. This writes
            // into Poll, so get changes the model as well as reading it; set(String, boolean)
            // spreads the values back after a parse.
            for (int i=0; i<Poll.enable.length; i++) {
                // The j == -1 test limits the copy to the first such slot; j then moves on to
                // every later one, so it ends on the last.
                if (Poll.reg[i] > 0 && j == -1) {
                    Poll.port = Poll.pollPort[i];
                    Poll.delay = Poll.pollDelay[i];
                    Poll.timeout = Poll.pollTimeout[i];
                    Poll.tries = Poll.pollTries[i];                
                }
                if (Poll.reg[i] > 0)
                    j = i;
               
            }
            if (j != -1)
                Poll.interval = Poll.pollDelay[j];
        }

        String s;
        s = "<config>\n";
        s += "\t<general>\n";
        s += "\t\t<timezone-hr>"+ General.timeZoneHr + "</timezone-hr>\n";
        s += "\t\t<timezone-min>"+ General.timeZoneMin + "</timezone-min>\n";
        // Variant and version go out only in a full export, and version is left out when the model
        // holds no version. set(String, boolean) applies them only when its own all flag is set.
        if (all) {
            s += "\t\t<variant>"+ General.variant.toString() + "</variant>\n";
            if (General.appVersion.isAvailable()) {
                s += "\t\t<version>"+ General.appVersion.getFullVersion() + "</version>\n";
            }
        }
        s += "\t\t<ledon>"+ enable(General.ledOn)+"</ledon>\n";
        // Stored as an index and written as WakeUpInterval's text for it; parsing maps it back
        // with string2index.
        s += "\t\t<wakeup>"+ WakeUpInterval.index2string(General.wakeup) +"</wakeup>\n";
        s += "\t\t<timeout>"+ General.bufferTimeout + "</timeout>\n";
        s += "\t\t<power-mode>"+ PowerMode.string(General.powerMode) +"</power-mode>\n";
        s += "\t\t<gps-update>"+ General.gpsUpdate +"</gps-update>\n";
        s += "\t\t<enable-accel>"+ enable(General.enableAccel)+"</enable-accel>\n";
        s += "\t\t<threshold>"+ General.threshold +"</threshold>\n";
        s += "\t\t<checkinterval>"+ General.checkInterval +"</checkinterval>\n";
        s += "\t\t<debouncecount>"+ General.debounceCount +"</debouncecount>\n";
        s += "\t\t<enable-cell>"+ enable(General.enableCell)+"</enable-cell>\n";
        s += "\t\t<enable-sat>"+ enable(General.enableSat)+"</enable-sat>\n";
        s += "\t\t<power-save>"+ enable(General.powerSave)+"</power-save>\n";
        // Only apn, address and the FTP text fields go through xmlText; the other text fields are
        // written as stored.
        s += "\t\t<apn>"+ xmlText(General.apn) +"</apn>\n";
        s += "\t\t<address>"+ xmlText(General.address) +"</address>\n";
        s += "\t\t<port>"+ General.port +"</port>\n";
        s += "\t\t<delay>"+ General.delay +"</delay>\n";
        s += "\t\t<restart>"+ enable(General.restart)+"</restart>\n";
        s += "\t\t<interval>"+ General.interval +"</interval>\n";
        s += "\t\t<enable-terminal>"+ enable(General.enableTerminal)+"</enable-terminal>\n";
        s += "\t\t<terminal-delay>"+ General.terminalDelay +"</terminal-delay>\n";
        s += "\t\t<auto-scroll>"+ enable(General.autoScroll)+"</auto-scroll>\n";    
        s += "\t\t<enable-ftp>"+ enable(General.enableFtp)+"</enable-ftp>\n";
        s += "\t\t<ftp-host>"+ xmlText(General.ftpHost) +"</ftp-host>\n";
        s += "\t\t<ftp-username>"+ xmlText(General.ftpUsername) +"</ftp-username>\n";
        s += "\t\t<ftp-password>"+ xmlText(General.ftpPassword) +"</ftp-password>\n";
        s += "\t\t<ftp-delay>"+ General.ftpDelay +"</ftp-delay>\n";
        // Stored as an index into routing; parsing maps the text back with strfind.
        s += "\t\t<ftp-routing>"+ routing[General.ftpRouting] +"</ftp-routing>\n";    

        s += "\t</general>\n";

        s += "\t<serial>\n";
        // Two serial ports, each in its own port element. The grab-data leaves that follow are
        // direct children of serial, so their port leaf parses as config.serial.port, while the
        // nested elements give paths such as config.serial.port.baud-rate.
        for (int i=0; i<2; i++) {
            s += "\t\t<port>\n";
            s += "\t\t\t<baud-rate>"+ baud[Serial.baudRate[i]] +"</baud-rate>\n";
            s += "\t\t\t<parity>"+ parity[Serial.parity[i]] +"</parity>\n";
            s += "\t\t\t<data>"+ databit[Serial.dataBits[i]] +"</data>\n";
            s += "\t\t\t<stop>"+ stopbit[Serial.stopBits[i]] +"</stop>\n";
            s += "\t\t\t<timeout>"+ Serial.timeout[i] +"</timeout>\n";
            s += "\t\t</port>\n";
        }
        // Grab-data settings. Only the prefix is cleaned on parse, down to letters, digits,
        // underscore and hyphen.
        s += "\t\t<enable>"+ enable(Serial.grabData.enable) +"</enable>\n";
        s += "\t\t<port>"+ Serial.grabData.port +"</port>\n";
        s += "\t\t<delay>"+ Serial.grabData.delay +"</delay>\n";
        s += "\t\t<max-size>"+ Serial.grabData.maxSize +"</max-size>\n";
        s += "\t\t<flow-control>"+ enable(Serial.grabData.flowControl) +"</flow-control>\n";
        s += "\t\t<prefix>"+ Serial.grabData.prefix +"</prefix>\n";
        s += "\t\t<meta-data>"+ enable(Serial.grabData.metaData) +"</meta-data>\n";
        s += "\t</serial>\n";
        
        s += "\t<ethernet>\n";
        // Three ethernet entries are always written, whatever the variant, so their positions
        // survive a round trip.
        for (int i=0; i<3; i++) {
            s += "\t\t<port>\n";
            s += "\t\t\t<ipaddress>"+ Serial.ipAddress[i] +"</ipaddress>\n";
            s += "\t\t\t<ipport>"+ Serial.ipPort[i] +"</ipport>\n";
            s += "\t\t\t<timeout>"+ Serial.ethTimeout[i] +"</timeout>\n";
            s += "\t\t\t<protocol>"+ Serial.protocol[i] +"</protocol>\n";
            s += "\t\t</port>\n";
        }
        s += "\t</ethernet>\n";

        s += "\t<digital-io>\n";
        // Digital.numPorts() sets the count. The type is written as OnboardConfig's name for the
        // stored index and read back with OnboardConfig.toIndex.
        for (int i=0; i<Digital.numPorts(); i++) {
            s += "\t\t<port>\n";
            s += "\t\t\t<type>"+ OnboardConfig.fromIndex(Digital.type[i]) +"</type>\n";
            s += "\t\t\t<mode>"+ digioMode[Digital.mode[i]] +"</mode>\n";
            s += "\t\t\t<base>"+ Digital.base[i] +"</base>\n";
            s += "\t\t\t<duration>"+ Digital.duration[i] +"</duration>\n";
            s += "\t\t</port>\n";
        }
        s += "\t</digital-io>\n";
        
        s += "\t<oneshot>\n";
        s += "\t\t<enable>"+ enable(OneShot.enable)+"</enable>\n";
        s += "\t\t<port>"+ OneShot.port +"</port>\n";
        s += "\t\t<invert>"+ enable(OneShot.invert)+"</invert>\n";
        s += "\t\t<delay>"+ OneShot.delay +"</delay>\n";
        s += "\t\t<interval>"+ OneShot.interval +"</interval>\n";
        s += "\t</oneshot>\n";
 
        s += "\t<schedules>\n";
        // Always three schedules, so Schedules.schedule must hold at least three entries. Each
        // schedule element starts with enable, the element that advances i_sched on parse.
        for (int i=0; i<3; i++) {
            s += "\t\t<schedule>\n";
            s += "\t\t\t<enable>"+ enable(Schedules.schedule[i].enable) +"</enable>\n";
            s += "\t\t\t<hrstart>"+ Schedules.schedule[i].hrStart +"</hrstart>\n";
            s += "\t\t\t<minstart>"+ Schedules.schedule[i].minStart +"</minstart>\n";
            s += "\t\t\t<recur>"+ recur[Schedules.schedule[i].recur] +"</recur>\n";
            s += "\t\t\t<inc>"+ Schedules.schedule[i].inc +"</inc>\n";
            s += "\t\t\t<full>"+ full[Schedules.schedule[i].full] +"</full>\n";
            s += "\t\t</schedule>\n";            
        }
        s += "\t</schedules>\n";
 
        s += "\t<tags>\n";
        s += "\t\t<enable>"+ enable(Tags.enable)+"</enable>\n";
        s += "\t\t<interval>"+ Tags.interval +"</interval>\n";
        s += "\t\t<nmax>"+ Tags.nmax +"</nmax>\n";

        // The register list is written only in a full export. On parse it is collected into
        // registers and passed to Tags.update.
        if (all) {
            for (int i=0; i<Tags.size(); i++) {
                s += "\t\t<reg>"+ Tags.get(i).getReg() +"</reg>\n";
            }               
        }
        
        s += "\t</tags>\n";
        
        // itag elements, both the config-level one and those inside each point, appear only when
        // Tag.hasIndex() is true.
        if (Tag.hasIndex()) {
            s += "\t<itag>"+ Tags.itag +"</itag>\n";
        }
        
        s += "\t<status>\n";
        ArrayList<TagDigital> dig;
        dig = Tags.getStatus();
        TagDigital tag;
        // Walks the first 16 status slots and writes only those with a non-empty name, so the list
        // from Tags.getStatus() must hold at least 16 entries. Blank slots are dropped, so on
        // reparse the remaining points are packed from index 0 in document order. Example: names
        // in slots 0 and 5 come back in slots 0 and 1.
        for (int i=0; i<16; i++) {
            tag = dig.get(i);
            if (tag.name.length()!= 0) {
                s += "\t\t<point>\n";
                s += "\t\t\t<name>"+ tag.name +"</name>\n";
                if (Tag.hasIndex()) {
                    s += "\t\t\t<itag>"+ tag.itag +"</itag>\n";
                }
                s += "\t\t\t<reg>"+ tag.reg +"</reg>\n";
                s += "\t\t\t<state0>"+ tag.state0 +"</state0>\n";
                s += "\t\t\t<state1>"+ tag.state1 +"</state1>\n";
                s += "\t\t\t<enable>"+ enable(tag.enable)  +"</enable>\n";
                s += "\t\t\t<aval>"+ tag.aval +"</aval>\n";
                s += "\t\t\t<delay>"+ tag.delay +"</delay>\n";
                s += "\t\t\t<isalarm>"+ enable(tag.isAlarm) +"</isalarm>\n";
                s += "\t\t\t<suppress>"+ enable(tag.sup) +"</suppress>\n";
                s += "\t\t</point>\n";
            }            
        }
        s += "\t</status>\n";
        
        s += "\t<coils>\n";
        dig = Tags.getCoils();
        // Coils follow the status pattern over 8 slots, so Tags.getCoils() must hold at least 8
        // entries.
        for (int i=0; i<8; i++) {
            tag = dig.get(i);
            if (tag.name.length()!= 0) {
                s += "\t\t<point>\n";
                s += "\t\t\t<name>"+ tag.name +"</name>\n";
                if (Tag.hasIndex()) {
                    s += "\t\t\t<itag>"+ tag.itag +"</itag>\n";
                }
                s += "\t\t\t<reg>"+ tag.reg +"</reg>\n";
                s += "\t\t\t<state0>"+ tag.state0 +"</state0>\n";
                s += "\t\t\t<state1>"+ tag.state1 +"</state1>\n";
                s += "\t\t\t<enable>"+ enable(tag.enable)  +"</enable>\n";
                s += "\t\t\t<aval>"+ tag.aval +"</aval>\n";
                s += "\t\t\t<delay>"+ tag.delay +"</delay>\n";
                s += "\t\t\t<isalarm>"+ enable(tag.isAlarm) +"</isalarm>\n";
                s += "\t\t\t<suppress>"+ enable(tag.sup) +"</suppress>\n";
                s += "\t\t</point>\n";
            }            
        }
        s += "\t</coils>\n";
        
        ArrayList<TagAnalog> ana;
        s += "\t<inputs>\n";
        ana = Tags.getInputs();
        TagAnalog anatag;
        // Inputs follow the same pattern over 16 slots.
        for (int i=0; i<16; i++) {
            anatag = ana.get(i);
            if (anatag.name.length()!= 0) {
                s += "\t\t<point>\n";
                s += "\t\t\t<name>"+ anatag.name +"</name>\n";
                if (Tag.hasIndex()) {
                    s += "\t\t\t<itag>"+ anatag.itag +"</itag>\n";
                }
                s += "\t\t\t<reg>"+ anatag.reg +"</reg>\n";
                s += "\t\t\t<units>"+ anatag.units +"</units>\n";
                s += "\t\t\t<digits>"+ anatag.digits +"</digits>\n";
                // format, scaling and almtype are stored as indices into the tables at the top of
                // the class and written as their names.
                s += "\t\t\t<format>"+ format[anatag.format] +"</format>\n";
                s += "\t\t\t<scaling>"+ scaling[anatag.scaling] +"</scaling>\n";
                s += "\t\t\t<deci>"+ anatag.deci +"</deci>\n";
                s += "\t\t\t<loraw>"+ anatag.loRaw +"</loraw>\n";
                s += "\t\t\t<hiraw>"+ anatag.hiRaw +"</hiraw>\n";
                s += "\t\t\t<loeng>"+ anatag.loEng +"</loeng>\n";
                s += "\t\t\t<hieng>"+ anatag.hiEng +"</hieng>\n";
                // enable is written before almtype, and on parse each sets the other, so the
                // almtype that follows decides both.
                s += "\t\t\t<enable>"+ enable(anatag.enable) +"</enable>\n";
                s += "\t\t\t<almtype>"+ almType[anatag.almType] +"</almtype>\n";
                s += "\t\t\t<lo>"+ anatag.lo +"</lo>\n";
                s += "\t\t\t<hi>"+ anatag.hi +"</hi>\n";
                s += "\t\t\t<delay>"+ anatag.delay +"</delay>\n";
                s += "\t\t\t<isalarm>"+ enable(anatag.isAlarm) +"</isalarm>\n";
                s += "\t\t\t<suppress>"+ enable(anatag.sup) +"</suppress>\n";
                s += "\t\t</point>\n";
            }
        }
        s += "\t</inputs>\n";
        
        s += "\t<holdings>\n";
        ana = Tags.getHoldings();
        // Holdings follow the same pattern over 8 slots.
        for (int i=0; i<8; i++) {
            anatag = ana.get(i);
            if (anatag.name.length()!= 0) {
                s += "\t\t<point>\n";
                s += "\t\t\t<name>"+ anatag.name +"</name>\n";
                if (Tag.hasIndex()) {
                    s += "\t\t\t<itag>"+ anatag.itag +"</itag>\n";
                }
                s += "\t\t\t<reg>"+ anatag.reg +"</reg>\n";
                s += "\t\t\t<units>"+ anatag.units +"</units>\n";
                s += "\t\t\t<digits>"+ anatag.digits +"</digits>\n";
                s += "\t\t\t<format>"+ format[anatag.format] +"</format>\n";
                s += "\t\t\t<scaling>"+ scaling[anatag.scaling] +"</scaling>\n";
                s += "\t\t\t<deci>"+ anatag.deci +"</deci>\n";
                s += "\t\t\t<loraw>"+ anatag.loRaw +"</loraw>\n";
                s += "\t\t\t<hiraw>"+ anatag.hiRaw +"</hiraw>\n";
                s += "\t\t\t<loeng>"+ anatag.loEng +"</loeng>\n";
                s += "\t\t\t<hieng>"+ anatag.hiEng +"</hieng>\n";
                s += "\t\t\t<enable>"+ enable(anatag.enable)  +"</enable>\n";
                s += "\t\t\t<almtype>"+ almType[anatag.almType] +"</almtype>\n";
                s += "\t\t\t<lo>"+ anatag.lo +"</lo>\n";
                s += "\t\t\t<hi>"+ anatag.hi +"</hi>\n";
                s += "\t\t\t<delay>"+ anatag.delay +"</delay>\n";
                s += "\t\t\t<isalarm>"+ enable(anatag.isAlarm) +"</isalarm>\n";
                s += "\t\t\t<suppress>"+ enable(anatag.sup) +"</suppress>\n";
                s += "\t\t</point>\n";
            }            
        }
        s += "\t</holdings>\n";
 
        s += "\t<polls>\n";
        // Shared poll settings. Below firmware 1.4.3 they were just filled from the slots at the
        // start of this method.
        s += "\t\t<port>"+ Poll.port +"</port>\n";
        s += "\t\t<interval>"+ Poll.interval +"</interval>\n";
        s += "\t\t<delay>"+ Poll.delay +"</delay>\n";
        s += "\t\t<timeout>"+ Poll.timeout +"</timeout>\n";
        s += "\t\t<tries>"+ Poll.tries +"</tries>\n";
        s += "\t\t<enable>"+ enable(Poll.enableAll) +"</enable>\n";
        // Only slots with a register kind other than NONE are written. Each starts with enable,
        // which advances i_poll on parse, so written slots are packed from index 0 when read back.
        // Example: kinds {0, 2, 0, 4} produce two poll elements that parse into slots 0 and 1.
        for (int i=0; i<Poll.size(); i++) {
            if (Poll.reg[i] != 0) {
                s += "\t\t<poll>\n";
                s += "\t\t\t<enable>"+ enable(Poll.enable[i]) +"</enable>\n";
                s += "\t\t\t<reg>"+ reg[Poll.reg[i]] +"</reg>\n";
                s += "\t\t\t<mstreg>"+ Poll.mstReg[i] +"</mstreg>\n";
                s += "\t\t\t<slvreg>"+ Poll.slvReg[i] +"</slvreg>\n";
                s += "\t\t\t<nreg>"+ Poll.numReg[i] +"</nreg>\n";
                s += "\t\t\t<reglen>"+ regLen[Poll.regLen[i]] +"</reglen>\n";
                s += "\t\t\t<fc>"+ functionCode[Poll.fc[i]] +"</fc>\n";
                s += "\t\t\t<rtuid>"+ Poll.rtuId[i] +"</rtuid>\n";
                s += "\t\t\t<port>"+ Poll.pollPort[i] +"</port>\n";
                s += "\t\t\t<delay>"+ Poll.pollDelay[i] +"</delay>\n";
                s += "\t\t\t<timeout>"+ Poll.pollTimeout[i] +"</timeout>\n";
                s += "\t\t\t<tries>"+ Poll.pollTries[i] +"</tries>\n";
                s += "\t\t</poll>\n";            
            }
        }
        s += "\t</polls>\n";
        

        s += "\t<modbus-ip>\n";
        // Only enabled connections are written, and the parse packs them from index 0, so a
        // connection stored alone in slot 2 comes back in slot 0. Its ota port travels in ip-port,
        // not in its slot position.
        for (int i=0; i<3; i++) {
            if (IpMux.enable[i]) {
                s += "\t\t<connection>\n";
                s += "\t\t\t<enable>"+ enable(IpMux.enable[i])+"</enable>\n";
                s += "\t\t\t<protocol>"+ protocol[IpMux.protocol[i]]+"</protocol>\n";
                s += "\t\t\t<ip-port>"+ IpMux.otaPort[i]+"</ip-port>\n";
                s += "\t\t\t<com-port>"+ IpMux.comPort[i]+"</com-port>\n";
                s += "\t\t\t<enable-rtu>"+ enable(IpMux.enableRtu[i])+"</enable-rtu>\n";
                s += "\t\t\t<rtu-id>"+ IpMux.rtuId[i]+"</rtu-id>\n";
                s += "\t\t</connection>\n";
            }
        }
        // Ethernet connections follow the same packing, with their own cursor on parse and a delay
        // field in addition.
        for (int i=0; i<3; i++) {
            if (IpMux.ethEnable[i]) {
                s += "\t\t<eth-connection>\n";
                s += "\t\t\t<enable>"+ enable(IpMux.ethEnable[i])+"</enable>\n";
                s += "\t\t\t<protocol>"+ protocol[IpMux.ethProtocol[i]]+"</protocol>\n";
                s += "\t\t\t<ip-port>"+ IpMux.ethPort[i]+"</ip-port>\n";
                s += "\t\t\t<com-port>"+ IpMux.ethComPort[i]+"</com-port>\n";
                s += "\t\t\t<enable-rtu>"+ enable(IpMux.ethEnableRtu[i])+"</enable-rtu>\n";
                s += "\t\t\t<rtu-id>"+ IpMux.ethRtuId[i]+"</rtu-id>\n";
                s += "\t\t\t<delay>"+ IpMux.delay[i]+"</delay>\n";                
                s += "\t\t</eth-connection>\n";
            }
        }
        s += "\t</modbus-ip>\n";
        
        s += "\t<serial-mux>\n";
        // The single serial mux is written only when enabled; when it is absent, parsing leaves
        // SerialMux as it was.
        if (SerialMux.enable) {
            s += "\t\t<connection>\n";
            s += "\t\t\t<enable>"+ enable(SerialMux.enable)+"</enable>\n";
            s += "\t\t\t<src-port>"+ SerialMux.srcPort +"</src-port>\n";
            s += "\t\t\t<dst-port>"+ SerialMux.dstPort +"</dst-port>\n";
            s += "\t\t\t<enable-rtu>"+ enable(SerialMux.enableRtu) +"</enable-rtu>\n";
            s += "\t\t\t<rtu-id>"+ SerialMux.rtuId +"</rtu-id>\n";
            s += "\t\t</connection>\n";
        }           
        s += "\t</serial-mux>\n";
        
        s += "\t<vs-server>\n";
        // Both virtual serial server slots are written even when disabled, so each keeps its
        // position through a round trip.
        for (int i=0; i<2; i++) {
            s += "\t\t<connection>\n";
            s += "\t\t\t<enable>"+ enable(VsServer.enable[i]) +"</enable>\n";
            s += "\t\t\t<ota-port>"+ VsServer.otaPort[i] +"</ota-port>\n";
            s += "\t\t\t<ip-port>"+ VsServer.ethPort[i] +"</ip-port>\n";
            s += "\t\t\t<com-port>"+ VsServer.comPort[i] +"</com-port>\n";
            s += "\t\t\t<routing>"+ routing[VsServer.routing[i]] +"</routing>\n";
            s += "\t\t\t<override>"+ enable(VsServer.override[i]) +"</override>\n";
            s += "\t\t\t<duration>"+ VsServer.duration[i] +"</duration>\n";
            s += "\t\t</connection>\n";         
        }           
        s += "\t</vs-server>\n";   
        
        s += "\t<modbus-ipslave>\n";
        // IP slave connections are packed in the same way as the IP mux ones: only enabled entries
        // are written, each starting with enable.
        for (int i=0; i<3; i++) {
            if (IpSlave.enable[i]) {
                s += "\t\t<connection>\n";
                s += "\t\t\t<enable>"+ enable(IpSlave.enable[i])+"</enable>\n";
                s += "\t\t\t<protocol>"+ protocol[IpSlave.protocol[i]]+"</protocol>\n";
                s += "\t\t\t<ip-port>"+ IpSlave.otaPort[i]+"</ip-port>\n";
                s += "\t\t\t<rtu-id>"+ IpSlave.rtuId[i]+"</rtu-id>\n";
                s += "\t\t</connection>\n";
            }
        }
        for (int i=0; i<3; i++) {
            if (IpSlave.ethEnable[i]) {
                s += "\t\t<eth-connection>\n";
                s += "\t\t\t<enable>"+ enable(IpSlave.ethEnable[i])+"</enable>\n";
                s += "\t\t\t<protocol>"+ protocol[IpSlave.ethProtocol[i]]+"</protocol>\n";
                s += "\t\t\t<ip-port>"+ IpSlave.ethPort[i]+"</ip-port>\n";
                s += "\t\t\t<rtu-id>"+ IpSlave.ethRtuId[i]+"</rtu-id>\n";
                s += "\t\t\t<delay>"+ IpSlave.delay[i]+"</delay>\n";
                s += "\t\t</eth-connection>\n";
            }
        }
        s += "\t</modbus-ipslave>\n";   
        
        s += "\t<modbus-serial-slave>\n";
        // Only enabled serial slaves are written, each starting with enable, so they parse back
        // packed from index 0.
        for (int i=0; i<2; i++) {
            if (SerSlave.enable[i]) {
                s += "\t\t<connection>\n";
                s += "\t\t\t<enable>"+ enable(SerSlave.enable[i])+"</enable>\n";
                s += "\t\t\t<port>"+ SerSlave.port[i] +"</port>\n";
                s += "\t\t\t<rtu-id>"+ SerSlave.rtuId[i] +"</rtu-id>\n";
                s += "\t\t</connection>\n";            
            }
        }
        s += "\t</modbus-serial-slave>\n";   
        
        s += "</config>";
        return s;
    }
    
    /**
     * Changes hardware variant and firmware version while keeping the user's settings. It returns
     * false with nothing changed when both already match. Otherwise the model is saved as XML
     * without variant, version or register list, reset to defaults for the new variant, given the
     * new variant and version, and then parsed back so the settings carry over.
     */
    public static boolean set(int variant, String appVersion) throws Exception {
        String s;
        if (variant == General.variant.getVariant() && General.appVersion.getFullVersion().equals(appVersion))
            return false;
        s = get(false);
        setToDefault(variant);
        General.variant = new HardwareVariant(variant);
        // The version is set before the reparse, so the reparse's legacy poll step follows the new
        // version, not the old one.
        General.appVersion = new ApplicationVersion(appVersion);
        set(s, false);
        return true;
    }
        
    /**
     * Fills the model from property values read from a unit, keyed by (group, field) pairs as
     * requested by getProperties. Variant and version are read first because almost every later
     * branch depends on them. Each section has its own try block and is rethrown with a message
     * naming it, and sections after a failure are not read. Model fields this method never touches
     * keep whatever they held.
     */
    public static void set(Properties p) throws Exception {
        try {
            // The variant must parse as an integer, or the general-parameters message is thrown;
            // each version field falls back to 0.
            General.variant = new HardwareVariant(HardwareVariant.fromRaw(Integer.valueOf(p.get(210,25))));
            int appMajor = Integer.valueOf(p.get(210,22, "0"));
            int appMinor = Integer.valueOf(p.get(210,23, "0"));
            int appPatch = Integer.valueOf(p.get(210,24, "0"));
            General.setAppVersion(new ApplicationVersion(appMajor, appMinor, appPatch));
        } catch (Exception e) {
            throw new Exception("Error reading general parameters");
        }
        
        // All variants but 4 keep the two ports' settings 19 fields apart in group 22: port 0 at
        // fields 2 to 5, port 1 at fields 21 to 24. Baud and parity arrive as codes used directly
        // as table indices; data and stop bits arrive as text and are looked up in databit and
        // stopbit, throwing on an unknown value. Each port's timeout is in group 212 minus the
        // port number: 212 for port 0, 211 for port 1.
        if (General.variant.getVariant() != 4) {
            try {
                for (int i=0; i<2; i++) {
                    Serial.baudRate[i] = Integer.parseInt(p.get(22,2+i*19));
                    Serial.dataBits[i] = strfind(databit, p.get(22,3+i*19));
                    Serial.parity[i] = Integer.parseInt(p.get(22,4+i*19));
                    Serial.stopBits[i] = strfind(stopbit, p.get(22,5+i*19));
                    Serial.timeout[i] = Integer.parseInt(p.get(212-i,2));    
                    // Variant 2 reads only port 0; port 1 keeps its previous values.
                    if (General.variant.getVariant() == 2)
                        break;
                }
            } catch (Exception e) {
                throw new Exception("Error reading serial parameters");
            }
        }
        else {
            try {
                // Serial parameter offsets for the two ports of this variant
                int[] base = {31, 21};
                // Example: port 0 reads fields 31 to 34 and port 1 reads fields 21 to 24; the
                // timeouts still come from groups 212 and 211.
                for (int i=0; i<2; i++) {
                    Serial.baudRate[i] = Integer.parseInt(p.get(22,base[i]));
                    Serial.dataBits[i] = strfind(databit, p.get(22,base[i]+1));
                    Serial.parity[i] = Integer.parseInt(p.get(22,base[i]+2));
                    Serial.stopBits[i] = strfind(stopbit, p.get(22,base[i]+3));
                    Serial.timeout[i] = Integer.parseInt(p.get(212-i,2));    
                }
                // The three ethernet entries sit four fields apart in group 221: entry i uses
                // fields 2+4i to 5+4i, so entry 2 uses fields 10 to 13. Below 1.4.3 they keep
                // their previous values.
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    for (int i=0; i<3; i++) {
                        Serial.ipAddress[i] = p.get(221,2+i*4);
                        Serial.ipPort[i] = Integer.parseInt(p.get(221,3+i*4));
                        Serial.ethTimeout[i] = Integer.parseInt(p.get(221,4+i*4));
                        Serial.protocol[i] = Integer.parseInt(p.get(221,5+i*4));
                    }
                } 
            } catch (Exception e) {
                throw new Exception("Error reading SAT130 serial parameters");
            }
        }
        
        // Terminal and grab-data settings exist only from 1.4.1. Each read passes the model's
        // current value as the default argument. Boolean.parseBoolean gives true only for the text
        // true, in any letter case.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            General.enableTerminal = Boolean.parseBoolean(p.get(217,1,String.valueOf(General.enableTerminal)));
            General.terminalDelay  = Integer.parseInt(p.get(217,2,String.valueOf(General.terminalDelay)));
            General.autoScroll = Boolean.parseBoolean(p.get(217,6,String.valueOf(General.autoScroll)));
            General.timeZoneHr = Integer.parseInt(p.get(217,4,String.valueOf(General.timeZoneHr)));
            General.timeZoneMin = Integer.parseInt(p.get(217,5,String.valueOf(General.timeZoneMin)));            
            
            Serial.grabData.enable = Boolean.parseBoolean(p.get(218,1,String.valueOf(Serial.grabData.enable)));
            Serial.grabData.port = Integer.parseInt(p.get(218,3,String.valueOf(Serial.grabData.port)));
            Serial.grabData.delay = Integer.parseInt(p.get(218,4,String.valueOf(Serial.grabData.delay)));
            Serial.grabData.maxSize = Integer.parseInt(p.get(218,5,String.valueOf(Serial.grabData.maxSize)));
            Serial.grabData.prefix = p.get(218,6,Serial.grabData.prefix);
            Serial.grabData.flowControl = Boolean.parseBoolean(p.get(218,7,String.valueOf(Serial.grabData.flowControl)));
            Serial.grabData.metaData = Boolean.parseBoolean(p.get(218,8,String.valueOf(Serial.grabData.metaData)));
        }
        
        // For each port, OnboardConfig is given the variant, the port and the input direction, and
        // reports which field holds that port's type. The raw type read there is turned into the
        // model's index through OnboardConfig. Mode, base and duration sit four fields apart in
        // group 210, so port i uses fields 3+4i to 5+4i: port 0 uses fields 3 to 5, port 3 uses 15
        // to 17.
        try {
            OnboardConfig.setHardwareVariant(General.variant);
            int sin = OnboardConfig.getSin();
            int pin;
            for (int i=0; i<Digital.numPorts(); i++) {
                OnboardConfig.setPort(i+1);
                OnboardConfig.setInput(true);
                pin = OnboardConfig.getPin();
                OnboardConfig.setType(Integer.parseInt(p.get(sin,pin)));
                Digital.type[i] = OnboardConfig.index();
                Digital.mode[i] = Integer.parseInt(p.get(210,3+i*4));
                Digital.base[i] = Integer.parseInt(p.get(210,4+i*4));
                Digital.duration[i] = Integer.parseInt(p.get(210,5+i*4));
            }     
            
            // On variant 4, ports 1 and 2 whose input type came back as index 0 are read again
            // with the output direction, so a port set up as an output is found through its output
            // field. Mode, base and duration are read again from the same fields.
            if (General.variant.getVariant() == 4) {
                for (int i=0; i<2; i++) {
                    OnboardConfig.setPort(i+1);
                    OnboardConfig.setInput(false);                
                    if (Digital.type[i] == 0) {
                        pin = OnboardConfig.getPin();
                        OnboardConfig.setType(Integer.parseInt(p.get(sin,pin)));
                        Digital.type[i] = OnboardConfig.index();
                        Digital.mode[i] = Integer.parseInt(p.get(210,3+i*4));
                        Digital.base[i] = Integer.parseInt(p.get(210,4+i*4));
                        Digital.duration[i] = Integer.parseInt(p.get(210,5+i*4));
                    }
                }
            }
                    
        } catch (Exception e) {
            throw new Exception("Error reading onboard I/O parameters", e);
        }
        
        // One-shot settings exist only from 1.4.3, and each read falls back to the current value.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            OneShot.enable = Boolean.parseBoolean(p.get(219,1,String.valueOf(OneShot.enable)));
            OneShot.port = Integer.parseInt(p.get(219,2,String.valueOf(OneShot.port)));
            OneShot.invert = Boolean.parseBoolean(p.get(219,3,String.valueOf(OneShot.invert)));
            OneShot.delay = Integer.parseInt(p.get(219,4,String.valueOf(OneShot.delay)));
            OneShot.interval = Integer.parseInt(p.get(219,5,String.valueOf(OneShot.interval)));
        }

        // Groups 201 to 203 each describe one over-the-air connection whose position gives its ota
        // port, 1 to 3. Field 1 must read true (in any case), and field 4 decides the role: 1
        // makes an IpMux entry, 3 an IpSlave entry, and anything else is skipped. Separate
        // counters pack the entries, so if only group 203 is a mux it becomes IpMux slot 0 with
        // otaPort 3. Slots not reached keep their previous contents.
        try {
            int i_ipm = 0;
            int i_ips = 0;
            for (int i=0; i<3; i++) {
                int sin = 201+i;
                if (p.get(sin,1).toLowerCase().equals("true")) {
                    if (p.get(sin,4).equals("1")) {
                        IpMux.enable[i_ipm] = true;
                        IpMux.otaPort[i_ipm] = 1+i;
                        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                            IpMux.protocol[i_ipm] = Integer.parseInt(p.get(sin,8));
                        }
                        // Com port names map to the model's indices: rs232main to 0, rs485 to 1,
                        // tcp0 to tcp2 to 2 to 4. Any other name leaves the index unchanged.
                        // setProperties writes the reverse mapping.
                        if (p.get(sin, 2).equals("rs232main")) {
                            IpMux.comPort[i_ipm] = 0;
                        }
                        else if (p.get(sin, 2).equals("rs485")) {
                            IpMux.comPort[i_ipm] = 1;                    
                        }
                        else if (p.get(sin, 2).equals("tcp0")) {
                            IpMux.comPort[i_ipm] = 2;                    
                        }
                        else if (p.get(sin, 2).equals("tcp1")) {
                            IpMux.comPort[i_ipm] = 3;                    
                        }
                        else if (p.get(sin, 2).equals("tcp2")) {
                            IpMux.comPort[i_ipm] = 4;                    
                        }
                        IpMux.enableRtu[i_ipm] = Boolean.parseBoolean(p.get(sin,6));
                        // The counter moves on only after the RTU id is stored, the last field of
                        // the entry.
                        IpMux.rtuId[i_ipm++] = Integer.parseInt(p.get(sin,7));
                    }
                    else if (p.get(sin,4).equals("3")) {
                        IpSlave.enable[i_ips] = true;
                        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                            IpSlave.protocol[i_ips] = Integer.parseInt(p.get(sin,8));
                        }
                        IpSlave.otaPort[i_ips] = 1+i;
                        IpSlave.rtuId[i_ips++] = Integer.parseInt(p.get(sin,7));
                    }
                }
            }
            // Ethernet connections in groups 223 to 225 are read only on variant 4 from firmware
            // 1.4.5. Unlike the ota groups, their port comes from field 5, and field 3 holds the
            // delay. The counters restart at 0 because these entries fill the separate eth arrays.
            if (General.variant.getVariant() == 4 && General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
                i_ipm = 0;
                i_ips = 0;          
                for (int i=0; i<3; i++) {
                    int sin = 223+i;
                    if (p.get(sin,1).toLowerCase().equals("true")) {
                        if (p.get(sin,4).equals("1")) {
                            IpMux.ethEnable[i_ipm] = true;
                            IpMux.ethPort[i_ipm] = Integer.parseInt(p.get(sin,5));
                            IpMux.ethProtocol[i_ipm] = Integer.parseInt(p.get(sin,8)); 
                            if (p.get(sin, 2).equals("rs232main")) {
                                IpMux.ethComPort[i_ipm] = 0;
                            }
                            else if (p.get(sin, 2).equals("rs485")) {
                                IpMux.ethComPort[i_ipm] = 1;                    
                            }
                            else if (p.get(sin, 2).equals("tcp0")) {
                                IpMux.ethComPort[i_ipm] = 2;                    
                            }
                            else if (p.get(sin, 2).equals("tcp1")) {
                                IpMux.ethComPort[i_ipm] = 3;                    
                            }
                            else if (p.get(sin, 2).equals("tcp2")) {
                                IpMux.ethComPort[i_ipm] = 4;                    
                            }
                            
                            IpMux.ethEnableRtu[i_ipm] = Boolean.parseBoolean(p.get(sin,6));
                            IpMux.ethRtuId[i_ipm] =  Integer.parseInt(p.get(sin,7));
                            IpMux.delay[i_ipm++] =  Integer.parseInt(p.get(sin,3));
                        }
                        else if (p.get(sin, 4).equals("3")) {
                            IpSlave.ethEnable[i_ips] = true;
                            IpSlave.ethProtocol[i_ips] = Integer.parseInt(p.get(sin,8));
                            IpSlave.ethPort[i_ips] = Integer.parseInt(p.get(sin,5));
                            IpSlave.ethRtuId[i_ips] =  Integer.parseInt(p.get(sin,7));
                            IpSlave.delay[i_ips++] =  Integer.parseInt(p.get(sin,3));
                        }               
                    }
                }                
            }
            // Virtual serial servers in groups 214 and 215 need firmware 1.3.9 and a cell-capable
            // variant; both checks sit inside the loop, so either one skips both slots. The com
            // port is 0 for rs232main and 1 for anything else, and that index picks group 212 or
            // 211 for duration, ota port and override. Example: com port 1 reads those three
            // values from group 211.
            for (int i=0; i<2; i++) {
                if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) < 0)
                    break;
                if (!General.variant.hasCell())
                    break;
                if (p.get(214+i,1).toLowerCase().equals("true")) {
                    VsServer.enable[i] = true;
                    if (p.get(214+i, 2).equals("rs232main")) {
                        VsServer.comPort[i] = 0;
                    }
                    else {
                        VsServer.comPort[i] = 1;
                    }
                    VsServer.ethPort[i] = Integer.parseInt(p.get(214+i,5));
                    VsServer.routing[i] = Integer.parseInt(p.get(214+i,7));
                    int port = VsServer.comPort[i];
                    VsServer.duration[i] = Integer.parseInt(p.get(212-port,4));
                    VsServer.otaPort[i] = Integer.parseInt(p.get(212-port,6));
                    VsServer.override[i] = Boolean.parseBoolean(p.get(212-port,7));
                }
            }
            
            // Power save falls back to true, and power mode and GPS update fall back to 0. The
            // unit's wakeup code is turned into the model's index with WakeUpInterval.code2index.
            General.ledOn = Boolean.parseBoolean(p.get(210,26));
            General.powerMode = Integer.parseInt(p.get(27,10,"0"));
            General.powerSave = Boolean.parseBoolean(p.get(16,4,"true"));
            General.gpsUpdate = Integer.parseInt(p.get(20,15,"0"));
            General.wakeup = WakeUpInterval.code2index(Integer.parseInt(p.get(27,11,String.valueOf(General.wakeup))));
            General.bufferTimeout = Integer.parseInt(p.get(123,2,String.valueOf(General.bufferTimeout)));
            if (General.variant.hasAccelerometer()) {
                General.enableAccel = Boolean.parseBoolean(p.get(213,1,String.valueOf(General.enableAccel)));
                General.threshold = Integer.parseInt(p.get(213,3,String.valueOf(General.threshold)));
                General.checkInterval = Integer.parseInt(p.get(213,4,String.valueOf(General.checkInterval)));
                General.debounceCount = Integer.parseInt(p.get(213,5,String.valueOf(General.debounceCount)));
            }
            if (General.variant.hasCell()) {
                // Cell and satellite share field 5 of group 18. The value 2 means cell is on, and
                // satellite is then on if field 6 is 1. Any other value means cell is off, and
                // satellite is then on only if field 5 is 1. setProperties writes 1 into field 5
                // when cell is off, so such a configuration always reads back with satellite on.
                General.enableCell = Integer.parseInt(p.get(18,5,"1")) == 2;
                if (General.enableCell) {
                    General.enableSat = Integer.parseInt(p.get(18,6,"1")) == 1;
                }
                else {
                    General.enableSat = Integer.parseInt(p.get(18,5,"1")) == 1;                    
                }
                General.apn = p.get(29,2);
                // The server address and port are in group 29 only for variants other than 4 below
                // firmware 1.4.2, and in group 33 otherwise; getProperties and setProperties
                // follow the same rule.
                if (General.variant.getVariant() != 4 && General.appVersion.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                    General.address = p.get(29,50);
                    General.port = Integer.parseInt(p.get(29,51));
                }
                else {
                    General.address = p.get(33,50);
                    General.port = Integer.parseInt(p.get(33,51));
                }
                // Falls back to 100. setProperties writes General.delay into field 6 of every
                // enabled virtual serial server group.
                General.delay = Integer.parseInt(p.get(214,6,"100"));
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    General.restart = Boolean.parseBoolean(p.get(220,1,String.valueOf(General.restart)));
                    General.interval = Integer.parseInt(p.get(220,2,String.valueOf(General.interval)));
                }
            }
            // Read only strictly above 1.4.0, so at 1.4.0 itself the model's FTP values stay as
            // they were.
            if (General.variant.hasFtp() && General.appVersion.compareTo(new ApplicationVersion(1, 4, 0)) > 0) {
                General.enableFtp = Boolean.parseBoolean(p.get(216,1,String.valueOf(General.enableFtp)));
                General.ftpHost = p.get(216,5);
                General.ftpUsername = p.get(216,3);
                General.ftpPassword = p.get(216,4);
                General.ftpDelay = Integer.parseInt(p.get(216,6,String.valueOf(General.ftpDelay)));
                General.ftpRouting = Integer.parseInt(p.get(216,9,String.valueOf(General.ftpRouting)));
            }  

            // The tag index base is read only above 1.3.9, and only when tags carry an index.
            if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) > 0) {
                if (Tag.hasIndex()) {
                    Tags.itag = Integer.parseInt(p.get(204,92,"0"));
                }
            }
            
            // Set before any tag is decoded below, and set again in setProperties before Tags.set,
            // so both directions use the same value for a given firmware: 1 above 1.4.3, otherwise
            // 0.
            if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) > 0) {               
                Tag.version = 1;
            }
            else {
                Tag.version = 0;
            }
            
            Tags.interval = Integer.parseInt(p.get(204,7));
            Tags.nmax = Integer.parseInt(p.get(204,8));
            Tags.ncount = Integer.parseInt(p.get(204,9));
            
            TagDigital tag;
            TagAnalog atag;
            // Each tag class has a count and a fixed block of fields holding one Base64 record per
            // tag: status from field 20, coils from 40, inputs from 50, holdings from 70.
            // getProperties requests 16, 8, 16 and 8 of them. Example: with a coil count of 3,
            // fields 40, 41 and 42 are decoded. The constructor flag tells status from coil and
            // input from holding records.
            int ndin = Integer.parseInt(p.get(204,15));
            ArrayList<TagDigital> status;
            status = new ArrayList<>();
            for (int i=0; i<ndin; i++) {
                tag = new TagDigital(true);
                tag.fromBase64(p.get(204, 20+i));
                status.add(tag);
            }  
            // Each list is handed over once it is complete. These lists are local and hide the
            // static parse lists of the same names.
            Tags.updateDigital(status);

            int ndout = Integer.parseInt(p.get(204,16));
            ArrayList<TagDigital> coils;
            coils = new ArrayList<>();
            for (int i=0; i<ndout; i++) {
                tag = new TagDigital(false);
                tag.fromBase64(p.get(204, 40+i));
                coils.add(tag);
            }   
            Tags.updateDigital(coils);

            int nain = Integer.parseInt(p.get(204,17));
            ArrayList<TagAnalog> inputs;
            inputs = new ArrayList<>();
            for (int i=0; i<nain; i++) {
                atag = new TagAnalog(true);
                atag.fromBase64(p.get(204, 50+i));
                inputs.add(atag);
            }  
            Tags.updateAnalog(inputs);

            int naout = Integer.parseInt(p.get(204,18));
            ArrayList<TagAnalog> holdings;
            holdings = new ArrayList<>();
            for (int i=0; i<naout; i++) {
                atag = new TagAnalog(false);
                atag.fromBase64(p.get(204, 70+i));
                holdings.add(atag);
            }  
            Tags.updateAnalog(holdings);

            // All three schedules are rebuilt from fields 80 to 82, replacing the existing
            // CalloutSchedule objects.
            for (int i=0; i<3; i++) {
                Schedules.schedule[i] = new CalloutSchedule();
                Schedules.schedule[i].fromBase64(p.get(204, 80+i));
            }
                
            // Polls follow the same scheme: the count is in field 13 and one Base64 string per
            // poll starts at field 20, all handed to Poll.fromBase64 together. With a count of 0,
            // Poll keeps its previous records.
            Poll.port = Integer.parseInt(p.get(208,7));
            Poll.interval = Integer.parseInt(p.get(208,8));
            Poll.delay = Integer.parseInt(p.get(208,9));
            Poll.timeout = Integer.parseInt(p.get(208,10));
            Poll.tries = Integer.parseInt(p.get(208,11));
            Poll.enableAll = Boolean.parseBoolean(p.get(208,12));
            int n = Integer.parseInt(p.get(208,13));
            if (n > 0) {
                String[] s = new String[n];
                for (int i=0; i<n; i++) {
                    s[i] = p.get(208, 20+i);
                }                
                Poll.fromBase64(s);
            } 
            
            // The serial mux is read only for variants 1, 3 and 4, and field 1 falls back to
            // false. The source is rs232main or else rs485; the destination uses the full five-way
            // mapping and is left unchanged for an unknown name.
            if (General.variant.getVariant() == 1 || General.variant.getVariant() == 3 || General.variant.getVariant() == 4) {
                if (p.get(207,1,"false").toLowerCase().equals("true")) {
                    SerialMux.enable = true;
                    if (p.get(207, 2).equals("rs232main"))
                        SerialMux.srcPort = 0;
                    else
                        SerialMux.srcPort =1;

                    if (p.get(207,3).equals("rs232main")) {
                        SerialMux.dstPort = 0;
                    }
                    else if (p.get(207,3).equals("rs485")) {
                        SerialMux.dstPort = 1;                    
                    }
                    else if (p.get(207, 3).equals("tcp0")) {
                        SerialMux.dstPort = 2;                    
                    }
                    else if (p.get(207, 3).equals("tcp1")) {
                        SerialMux.dstPort = 3;                    
                    }
                    else if (p.get(207, 3).equals("tcp2")) {
                        SerialMux.dstPort = 4;                    
                    }
                    SerialMux.enableRtu = Boolean.parseBoolean(p.get(207,4));
                    SerialMux.rtuId = Integer.parseInt(p.get(207,5));
                }
            }
            
            // Enabled serial slaves are packed into the front of SerSlave; the RTU id is at field 4
            // of these groups.
            int i_serSlave = 0;
            for (int i=0; i<2; i++) {
                int sin = 205+i;
                if (p.get(sin,1).toLowerCase().equals("true")) {
                    SerSlave.enable[i_serSlave] = true;
                    if (p.get(sin, 2).equals("rs232main")) {
                        SerSlave.port[i_serSlave] = 0;
                    }
                    else {
                        SerSlave.port[i_serSlave] = 1;
                    }
                    SerSlave.rtuId[i_serSlave++] = Integer.parseInt(p.get(sin,4));
                }                       
            }
            
        } catch (Exception e) {
            // The cause is only logged at trace level; the rethrown exception carries the message
            // alone, unlike the onboard I/O section, which chains the cause.
            logger.trace("Error reading connection parameters", e);
            throw new Exception("Error reading connection parameters");
        }
    }

    /**
     * Lists the (group, field) keys to fetch from a unit so that set(Properties) can read them,
     * chosen by the variant and version passed in. Each condition here mirrors a branch in
     * set(Properties): the same variant tests and, mostly, the same version thresholds. Adding a
     * field to set(Properties) needs a matching key here.
     */
    public static Properties getProperties(HardwareVariant variant, ApplicationVersion appVersion) {
        Properties p = new Properties();


        p.add(16,4);

        // Port 0's serial fields 2 to 5 are always listed. Variant 4 adds fields 31 to 34, and
        // every variant but 2 adds 21 to 24 below, matching the offsets set(Properties) uses.
        p.add(22,2);
        p.add(22,3);
        p.add(22,4);
        p.add(22,5);
        if (variant.getVariant() == 4) {
            p.add(22,31);
            p.add(22,32);
            p.add(22,33);
            p.add(22,34);
            
        }
        // Port 0's timeout in group 212. From 1.3.9 the list also includes fields 4, 6 and 7, read
        // for the virtual serial server, and field 3, which setProperties writes.
        p.add(212,2);
        if (appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            p.add(212,3);
            p.add(212,4);
            p.add(212,6);
            p.add(212,7);
        }

        if (variant.getVariant() != 2) {
            p.add(22,21);
            p.add(22,22);
            p.add(22,23);
            p.add(22,24);
        
            p.add(211,2);
            if (appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                p.add(211,3);
                p.add(211,4);
                p.add(211,6);
                p.add(211,7);
            }
        }
        // Onboard pin fields: group 25 for the other variants, with field 34 left out on variant
        // 2, and the six fields of group 61 on variant 4. Those six are the same fields
        // setProperties clears when no port claims them.
        if (variant.getVariant() != 4){
            p.add(25,1);
            p.add(25,12);
            p.add(25,23);
            if (variant.getVariant() != 2) {
                p.add(25,34);
            }
        }
        else {
            p.add(61,1);
            p.add(61,13);
            p.add(61,25);
            p.add(61,49);
            p.add(61,91);
            p.add(61,93);
        }

        p.add(27,10);
        p.add(27,11);
        p.add(20,15);
        if (variant.hasCell()) {
            p.add(18,5);
            p.add(18,6);
            p.add(29,2);
            if (variant.getVariant() == 4 ||  appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                p.add(220,1);
                p.add(220,2);
            }
            if (variant.getVariant() != 4 && appVersion.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                p.add(29,50);
                p.add(29,51);
            }
            else {
                p.add(33,50);
                p.add(33,51);                
            }
        }
  
        // Digital port fields 3 to 5, 7 to 9, 11 to 13 and, except on variant 2, 15 to 17, plus
        // version fields 22 to 24 and variant field 25, which set(Properties) reads first.
        p.add(210,1);
        p.add(210,3);
        p.add(210,4);
        p.add(210,5);
        p.add(210,7);
        p.add(210,8);
        p.add(210,9);
        p.add(210,11);
        p.add(210,12);
        p.add(210,13);
        if (variant.getVariant() != 2) {
            p.add(210,15);
            p.add(210,16);
            p.add(210,17);
        }
        p.add(210,18);
        p.add(210,22);
        p.add(210,23);
        p.add(210,24);
        p.add(210,25);
        p.add(210,26);
        
        if (appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            p.add(219,1);
            p.add(219,2);
            p.add(219,3);
            p.add(219,4);
            p.add(219,5);
        }  

        p.add(123,2);
        
        // All three ota connection groups are listed whether or not they are used; field 1 tells
        // set(Properties) which ones are enabled.
        for (int i=0; i<3; i++) {
            p.add(201+i,1);
            p.add(201+i,2);
            p.add(201+i,4);
            p.add(201+i,6);
            p.add(201+i,7);
            p.add(201+i,8);
        }
        // Ethernet connection groups 223 to 225, eight fields each, from 1.4.5.
        if (appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i=0; i<3; i++) {
                p.add(223+i,1);
                p.add(223+i,2);
                p.add(223+i,3);
                p.add(223+i,4);
                p.add(223+i,5);
                p.add(223+i,6);
                p.add(223+i,7);
                p.add(223+i,8);
            }
       }

        p.add(204,1);
        p.add(204,7);
        p.add(204,8);
        p.add(204,9);
        p.add(204,10);
        p.add(204,12);
        p.add(204,15);
        p.add(204,16);
        p.add(204,17);
        p.add(204,18);
        // One field per possible tag: 16 status, 8 coils, 16 inputs, 8 holdings, then the 3
        // schedules at fields 80 to 82.
        for (int i=0; i< 16; i++) {
            p.add(204, 20+i);
        }
        for (int i=0; i< 8; i++) {
            p.add(204, 40+i);
        }
        for (int i=0; i< 16; i++) {
            p.add(204, 50+i);
        }
        for (int i=0; i< 8; i++) {
            p.add(204, 70+i);
        }
        for (int i=0; i<3; i++) {
            p.add(204, 80+i);
        }        
        if (appVersion.compareTo(new ApplicationVersion(1, 3, 9)) > 0) {
            p.add(204, 92);
        }
        
        if (variant.hasAccelerometer()) {
            p.add(213,1);
            p.add(213,3);
            p.add(213,4);
            p.add(213,5);  
        }

        for (int i=0; i<2; i++) {
            p.add(205+i,1);
            p.add(205+i,2);
            p.add(205+i,4);
        }
        
        if (variant.getVariant() == 1 || variant.getVariant() == 3 || variant.getVariant() == 4) {
            p.add(207,1);
            p.add(207,2);
            p.add(207,3);
            p.add(207,4);
            p.add(207,5);
            p.add(207,9);  
        }       
        
        p.add(208,1);
        p.add(208,7);
        p.add(208,8);
        p.add(208,9);
        p.add(208,10);
        p.add(208,11);
        p.add(208,12);
        p.add(208,13);
        // Room for up to 16 poll records from field 20.
        for (int i=0; i< 16; i++) {
            p.add(208, 20+i);
        }
        
        if (variant.hasCell() && appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            for (int i=0; i<2; i++) {
                p.add(214+i,1);
                p.add(214+i,2);
                p.add(214+i,4);
                p.add(214+i,5);
                p.add(214+i,6);
                p.add(214+i,7);
            }
        }
        
        if (variant.hasFtp() && appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            p.add(216,1);
            p.add(216,3);
            p.add(216,4);
            p.add(216,5);
            p.add(216,6);
            p.add(216,9);
        }
        
        if (appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            p.add(217,1);
            p.add(217,2);
            p.add(217,4);
            p.add(217,5);
            p.add(217,6);
            p.add(218,1);
            p.add(218,3);
            p.add(218,4);
            p.add(218,5);
            p.add(218,6);
            p.add(218,7);
            p.add(218,8);
        }
        
        // Uses the current model's Serial.hasEthernet(), not the variant argument.
        if (Serial.hasEthernet()) {
            for (int i=0; i<3; i++) {
                p.add(221, 2+i*4);
                p.add(221, 3+i*4);
                p.add(221, 4+i*4);
                p.add(221, 5+i*4);
            }
        }

        return p;
    }

    /**
     * Builds the full property set to send to the unit from the current model. First the
     * configuration is serialised with all=true and parsed back. This puts the model through the
     * same path as a loaded file: names are sanitised and enable/almtype are tied. A failure there
     * is thrown on, so nothing is built from a half-parsed model.
     */
    public static Properties setProperties() throws Exception {
    
        String config = get(true);
        try {
            set(General.variant.getVariant(), General.appVersion.getFullVersion());
            set(config, true);
        } catch (Exception e) {
            logger.trace("Can't set properties", e);
            throw e;
        }
        // The UI panels refresh from the reparsed model before the CRC is taken.
        SatScadaUI.configPanel.tags.update();
        SatScadaUI.configPanel.set();
        String s;
        // The CRC covers get(false): the XML without variant, version and register list, taken
        // after the reparse and the UI refresh.
        s = get(false);
        
        int crc = crc(s);
        logger.trace("config crc " + crc);
        
        Properties p = new Properties();
        p.add(210,1,"ExampleCo", "string");
        
        // Field 1 of each connection and feature group is first added as false. When a feature is
        // in use, its section below adds field 1 again as true, after its other fields.
        for (int i=0; i<3; i++) {
            p.add(201+i,1, "false", "boolean");
        }
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i=0; i<3; i++) {
                p.add(223+i,1, "false", "boolean");
            }
        }
        p.add(204,1,"false", "boolean");
        p.add(205,1, "false", "boolean");
        p.add(206,1, "false", "boolean");
        p.add(207,1, "false", "boolean");
        p.add(208,1, "false", "boolean");
        p.add(211,1, "false", "boolean");
        p.add(212,1, "false", "boolean");
        
        if (General.variant.hasAccelerometer()) {
            p.add(213,1, "false", "boolean");
        }
  
        if (General.variant.hasCell() && General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            p.add(214,1, "false", "boolean");
            p.add(215,1, "false", "boolean");
        }
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            if (General.variant.hasFtp()) {
                p.add(216,1, "false", "boolean");
            }
            p.add(217,1, "false", "boolean");
            p.add(218,1, "false", "boolean");
        }
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            // From 1.4.3, field 1 of group 221 is also added as false; the ethernet block adds
            // true only when Serial.usesEthernet().
            p.add(221,1, "false", "boolean");
        }       

        // Power mode and wakeup go out as enum codes; the model's wakeup index is turned back into
        // the unit's code with index2code.
        p.add(27,10, String.valueOf(General.powerMode), "enum");
        p.add(16,4, String.valueOf(General.powerSave), "boolean");
        p.add(20,15, String.valueOf(General.gpsUpdate));
        p.add(27,11, String.valueOf(WakeUpInterval.index2code(General.wakeup)),"enum");
        // Variant 4 writes two fields as a complementary pair: with satellite on, (20,1) is 0 and
        // (27,9) is 1; with it off, the reverse.
        if (General.variant.getVariant() == 4) {
            if (General.enableSat) {
                p.add(20,1,"0","enum");
                p.add(27,9,"1","enum");
            }
            else {
                p.add(20,1,"1","enum");
                p.add(27,9,"0","enum");                
            }
        }
        p.add(123,2, String.valueOf(General.bufferTimeout));
        // Address and port go to group 33 on variant 4 or from firmware 1.4.2, otherwise to group
        // 29. With cell off the address is written empty, so the model keeps it but the unit does
        // not receive it. Poll interval and protocol come from the application properties
        // cell.pollinterval and cell.protocol, defaulting to 2 and 1.
        if (General.variant.hasCell()) {
            // The APN is written only for variant 3.
            if (General.variant.getVariant() == 3)
                p.add(29,2,General.apn, "string");
            if (General.variant.getVariant() == 4 ||  General.appVersion.compareTo(new ApplicationVersion(1, 4, 2)) >= 0) {
                if (General.enableCell) {
                    p.add(33,50, General.address, "string");
                }
                else {
                    p.add(33,50, "", "string");
                }
                p.add(33,51, String.valueOf(General.port));
                p.add(33,54, String.valueOf(SatScadaUI.props.getInt("cell.pollinterval", 2)));
                p.add(33,55, "false", "boolean");
                p.add(33,70, String.valueOf(SatScadaUI.props.getInt("cell.protocol", 1)));
            }
            else {
                if (General.enableCell) {
                    p.add(29,50, General.address, "string");
                }
                else {
                    p.add(29,50, "", "string");
                }
                p.add(29,51, String.valueOf(General.port));  
                p.add(29,54, String.valueOf(SatScadaUI.props.getInt("cell.pollinterval", 2)));
                p.add(29,55, "false", "boolean");
                p.add(29,70, String.valueOf(SatScadaUI.props.getInt("cell.protocol", 1)),"enum");
            }   
            p.add(18,3, "5");
            // Field 5 of group 18 is 2 with cell on and 1 with it off; field 6 carries the
            // satellite flag only with cell on. From 1.4.3 the restart flag and interval are sent,
            // forced to false and 3000 when cell is off.
            if (General.enableCell) {
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(220,1, General.restart ? "true" : "false", "boolean");
                    p.add(220,2, String.valueOf(General.interval));
                }
                p.add(18,5,"2");
                if (General.enableSat) {
                    p.add(18,6,"1");
                }
                else {
                    p.add(18,6,"0");
                }
                if (General.variant.getVariant() == 3) {
                    p.add(29,41, "true", "boolean");
                }
            }
            else {
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(220,1, "false", "boolean");
                    p.add(220,2, "3000");
                }
                p.add(18,5,"1");
                p.add(18,6,"0");
                if (General.variant.getVariant() == 3) {
                    p.add(29,41, "false", "boolean");
                }
            }
        }

        // Becomes true when an enabled virtual serial server, or enabled FTP, has a routing other
        // than index 0; from 1.4.2 it decides (33,3) further down.
        boolean satEnabled = false;
        // Per-port settings of each enabled virtual serial server go to its com port's group: 212
        // for port 0 and 211 for port 1, the same groups set(Properties) reads them from.
        for (int i=0; i<2; i++) {
            if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) < 0)
                break;
            if (!General.variant.hasCell())
                break;
            if (VsServer.enable[i]) {
                int sin = 212-VsServer.comPort[i];

                p.add(sin, 4, String.valueOf(VsServer.duration[i]));
                p.add(sin, 6, String.valueOf(VsServer.otaPort[i]));                
                if (VsServer.override[i]) {
                    p.add(sin, 7, "true", "boolean");
                }
                else {
                    p.add(sin, 7, "false", "boolean");
                }
            }             
        }
        
        // Serial settings use set(Properties)'s field layout: baud and parity as index codes, data
        // and stop bits as table text. From 1.3.9, field 3 of the port's group is 2 when the port
        // is dedicated and not muxed, otherwise 1. Field 1 is turned on when the port is used and
        // is not an input.
        if (General.variant.getVariant() != 4) {
            for (int i=0; i<2; i++) {
                p.add(22,2+i*19, String.valueOf(Serial.baudRate[i]),"enum");
                p.add(22,3+i*19, databit[Serial.dataBits[i]]);
                p.add(22,4+i*19, String.valueOf(Serial.parity[i]),"enum");
                p.add(22,5+i*19, stopbit[Serial.stopBits[i]]);
                p.add(212-i,2, String.valueOf(Serial.timeout[i]));
                if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                    if (Serial.isDedicated(i) && !Serial.isMux(i)) {
                        p.add(212-i,3, "2");
                    }
                    else {
                        p.add(212-i,3, "1");
                    }
                }            
                if (Serial.isUsed(i) && !Serial.isInput(i)) {
                    p.add(212-i,1, "true", "boolean");
                }
            }
        }
        else {
            // Variant 4 also writes the used port's index plus one into (22,30). When both ports
            // report use, port 1's value, 2, is added last.
            int[] base = {31, 21};
            for (int i=0; i<2; i++) {
                p.add(22,base[i], String.valueOf(Serial.baudRate[i]),"enum");
                p.add(22,base[i]+1, databit[Serial.dataBits[i]]);
                p.add(22,base[i]+2, String.valueOf(Serial.parity[i]),"enum");
                p.add(22,base[i]+3, stopbit[Serial.stopBits[i]]);
                p.add(212-i,2, String.valueOf(Serial.timeout[i]));
                if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
                    if (Serial.isDedicated(i) && !Serial.isMux(i)) {
                        p.add(212-i,3, "2");
                    }
                    else {
                        p.add(212-i,3, "1");
                    }
                }
                if (Serial.isUsed(i)) {
                    p.add(22,30, String.valueOf(i+1),"enum");
                    if (!Serial.isInput(i)) {
                        p.add(212-i,1, "true", "boolean");
                    }
                }
            }
            // Ethernet entries sit four fields apart in group 221, as set(Properties) reads them;
            // field 1 is turned on only when Serial.usesEthernet().
            if (Serial.hasEthernet()) {
                for (int i=0; i<3; i++) {
                    p.add(221, 2+i*4, Serial.ipAddress[i], "string");
                    p.add(221, 3+i*4, String.valueOf(Serial.ipPort[i]));
                    p.add(221, 4+i*4, String.valueOf(Serial.ethTimeout[i]));
                    p.add(221, 5+i*4, String.valueOf(Serial.protocol[i]));
                }
                if (Serial.usesEthernet()) {
                    p.add(221,1, "true", "boolean");
                }
            }
        }

        // FTP values go out whether or not FTP is on; only field 1 of group 216, (33,3) and, on
        // variant 4, (33,4) change with the flag. With FTP on, a routing other than index 0 marks
        // satellite use.
        if (General.variant.hasFtp() && General.appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            if (General.enableFtp) {
                p.add(33,3, "true", "boolean");
                if (General.variant.getVariant() == 4) {
                    p.add(33,4, "false", "boolean");
                }
                p.add(216,3, General.ftpUsername, "string");
                p.add(216,4, General.ftpPassword, "string");
                p.add(216,5, General.ftpHost, "string");
                p.add(216,6, String.valueOf(General.ftpDelay));
                p.add(216,9, String.valueOf(General.ftpRouting));
                if (General.ftpRouting != 0)
                    satEnabled = true;
                p.add(216,1, "true", "boolean");
            }
            else {
                p.add(216,1, "false", "boolean");
                p.add(216,3, General.ftpUsername, "string");
                p.add(216,4, General.ftpPassword, "string");
                p.add(216,5, General.ftpHost, "string");
                p.add(216,6, String.valueOf(General.ftpDelay));
                p.add(216,9, String.valueOf(General.ftpRouting));
                p.add(33,3, "false", "boolean");
                if (General.variant.getVariant() == 4) {
                    p.add(33,4, "true", "boolean");
                }
            }
        }
        
        // (25,54) is fixed at 60 on every variant except 4.
        if (General.variant.getVariant() != 4) {
            p.add(25,54, "60");
        }

        // Onboard pins; any left unassigned are cleared below
        Set<Integer> set = new HashSet<>();
        set.addAll(Arrays.asList(1,13,25,49,91,93));
        
        OnboardConfig.setHardwareVariant(General.variant);
        // For each port, OnboardConfig turns the model's type index into the group, field and raw
        // type to write. Each field used is removed from the set of six, so on variant 4 only
        // unclaimed fields get 0. Example: if the ports use fields 1, 13 and 25, fields 49, 91 and
        // 93 are written as 0.
        for (int i=0; i<Digital.numPorts(); i++) {
            OnboardConfig.setPort(i+1);
            OnboardConfig.setIndex(Digital.type[i]);
            int sin = OnboardConfig.getSin();
            int pin = OnboardConfig.getPin();
            set.remove(pin);            
            int t = OnboardConfig.type();
            p.add(sin, pin, String.valueOf(t), "enum");
        }
        
        // Other variants leave the unclaimed fields alone.
        if (General.variant.getVariant() == 4) {
            for (Integer pin: set) {
                p.add(61, pin, "0", "enum");
            }
        }

        // Mode, base and duration at fields 3+4i to 5+4i, as set(Properties) reads them.
        for (int i=0; i<Digital.numPorts(); i++) {
            p.add(210,3+i*4, String.valueOf(Digital.mode[i]));
            p.add(210,4+i*4, String.valueOf(Digital.base[i]));
            p.add(210,5+i*4, String.valueOf(Digital.duration[i]));
        }

        // The CRC goes out as a signed int. crc() folds the unsigned CRC into Java's int range, so
        // about half of all values are negative.
        p.add(210,18, String.valueOf(crc),"signedint");
        p.add(210,26, General.ledOn ?  "true" : "false", "boolean");
        // Field 28 follows port 0's use on every variant but 4, where it is always false.
        if (General.variant.getVariant() != 4) {
            p.add(210,28, Serial.isUsed(0) ? "true" : "false", "boolean");
        }
        else {
            p.add(210,28, "false", "boolean");
        }
        p.add(210,29, "false", "boolean");
        p.add(123,2,String.valueOf(General.bufferTimeout));
        // Fixed values in group 123; the loop sets fields 50, 60, 70 and 80 to true.
        p.add(123,81,"6000");
        p.add(123,1, "true", "boolean");
        for (int i=0; i<4; i++) {
            p.add(123,50+10*i, "true", "boolean");
        }
        
        if (General.variant.hasAccelerometer()) {
            p.add(213,3, String.valueOf(General.threshold));
            p.add(213,4, String.valueOf(General.checkInterval));
            p.add(213,5, String.valueOf(General.debounceCount));
            if (General.enableAccel) {
                p.add(213,1, "true", "boolean");
            }
            else {
                p.add(213,1, "false", "boolean");                
            }
        }

        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
            p.add(219,1, OneShot.enable ? "true" : "false", "boolean");
            p.add(219,2, String.valueOf(OneShot.port));
            p.add(219,3, OneShot.invert ? "true" : "false", "boolean");
            p.add(219,4, String.valueOf(OneShot.delay));
            p.add(219,5, String.valueOf(OneShot.interval));
        }
        
        // Tag.version is set again here so Tags.set encodes with the value that set(Properties)
        // uses for this firmware.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) > 0) {               
            Tag.version = 1;
        }
        else {
            Tag.version = 0;
        }
        
        // Tags.set adds the tag fields of group 204. The schedules follow as Base64 data at fields
        // 80 to 82, and field 1 of 204 is set true after them.
        Tags.set(p);
        
        for (int i=0; i<3; i++) {
            s = Schedules.schedule[i].toBase64();
            p.add(204, 80+i, s, "data");
        }
        
        p.add(204, 1, "true", "boolean");
        
        // Poll.set adds the poll records and their count.
        Poll.set(p);

        // Each enabled mux goes to group 200 plus its ota port, so ota port 2 writes group 202.
        // Com ports 0 and 1 take the name rs232main or rs485 and that port's serial timeout; ports
        // 2 to 4 become tcp0 to tcp2 and take the matching ethernet timeout. Example: com port 3
        // writes tcp1 and Serial.ethTimeout[1]. Field 4 is 1, the mux role that set(Properties)
        // checks, and field 1 is added last.
        for (int i=0; i<3; i++) {
            if (IpMux.enable[i]) {
                int sin = 201 + IpMux.otaPort[i]-1;
                if (IpMux.comPort[i] == 0) {
                    p.add(sin, 2, "rs232main", "string");
                    p.add(sin, 5, String.valueOf(Serial.timeout[0]) );
                }
                else if (IpMux.comPort[i] == 1) {
                    p.add(sin, 2, "rs485", "string");
                    p.add(sin, 5, String.valueOf(Serial.timeout[1]) );
                }
                else {
                    p.add(sin, 2, "tcp"+String.valueOf(IpMux.comPort[i]-2), "string");
                    p.add(sin, 5, String.valueOf(Serial.ethTimeout[IpMux.comPort[i]-2]));
                }
                // From 1.4.3, field 8 carries the mux protocol and field 9 the target's protocol:
                // 0 for a serial target, otherwise the ethernet entry's protocol.
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(sin, 8, String.valueOf(IpMux.protocol[i]));
                    if (Serial.isSerial(IpMux.comPort[i])) {
                        p.add(sin,9,"0");
                    }
                    else {
                        p.add(sin, 9, String.valueOf(Serial.protocol[IpMux.comPort[i]-2]));                        
                    }
                }
                if (IpMux.enableRtu[i]) {
                    p.add(sin, 6, "true", "boolean");
                }
                else {
                    p.add(sin, 6, "false", "boolean");
                }
                p.add(sin, 7, String.valueOf(IpMux.rtuId[i]));
                p.add(sin, 4,"1");
                p.add(sin, 1, "true", "boolean");

            }
        }

        // Ethernet muxes go to groups 223 to 225 by slot, not by port. Field 3 is first given the
        // target's timeout and later IpMux.delay; set(Properties) reads field 3 as the delay.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i=0; i<3; i++) {
                if (IpMux.ethEnable[i]) {
                    int sin = 223 + i;
                    if (IpMux.ethComPort[i] == 0) {
                        p.add(sin, 2, "rs232main", "string");
                        p.add(sin, 3, String.valueOf(Serial.timeout[0]) );
                    }
                    else if (IpMux.ethComPort[i] == 1) {
                        p.add(sin, 2, "rs485", "string");
                        p.add(sin, 3, String.valueOf(Serial.timeout[1]) );
                    }
                    else {
                        p.add(sin, 2, "tcp"+String.valueOf(IpMux.ethComPort[i]-2), "string");
                        p.add(sin, 3, String.valueOf(Serial.ethTimeout[IpMux.ethComPort[i]-2]));
                    }
                    p.add(sin, 8, String.valueOf(IpMux.ethProtocol[i]));
                    p.add(sin, 5, String.valueOf(IpMux.ethPort[i]));
                    if (Serial.isSerial(IpMux.ethComPort[i])) {
                        p.add(sin,9,"0");
                    }
                    else {
                        p.add(sin, 9, String.valueOf(Serial.protocol[IpMux.ethComPort[i]-2]));                               
                    }
                    if (IpMux.ethEnableRtu[i]) {
                        p.add(sin, 6, "true", "boolean");
                    }
                    else {
                        p.add(sin, 6, "false", "boolean");
                    }
                    p.add(sin, 7, String.valueOf(IpMux.ethRtuId[i]));
                    p.add(sin, 3, String.valueOf(IpMux.delay[i]));
                    p.add(sin, 4, "1");
                    p.add(sin, 1, "true", "boolean"); 
                }
            }
        }
        

        // The source is rs232main or rs485. The destination may also be an ethernet entry, named
        // tcp0 to tcp2 and paired with its ethernet timeout. Fields 6 and 7 carry the timeouts of
        // source and destination.
        if (SerialMux.enable) {
            if (SerialMux.srcPort == 0) {
                p.add(207,2,"rs232main","string");
                p.add(207,6, String.valueOf(Serial.timeout[0]) );
            }
            else {
                p.add(207,2,"rs485","string");
                p.add(207,6, String.valueOf(Serial.timeout[1]) );
            }
            
            if (SerialMux.dstPort == 0) {
                p.add(207,3,"rs232main","string");
                p.add(207,7, String.valueOf(Serial.timeout[0]) );
            }
            else if (SerialMux.dstPort == 1) {
                p.add(207,3,"rs485","string");
                p.add(207,7, String.valueOf(Serial.timeout[1]) );
            }
            else {
                p.add(207, 3, "tcp"+String.valueOf(SerialMux.dstPort-2), "string");
                p.add(207, 7, String.valueOf(Serial.ethTimeout[SerialMux.dstPort-2]));               
            }
            if (SerialMux.enableRtu) {
                p.add(207,4, "true", "boolean");
            }
            else {
                p.add(207,4, "false", "boolean");                
            }
            p.add(207,5, String.valueOf(SerialMux.rtuId));
            if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                if (Serial.isSerial(SerialMux.dstPort)) {
                    p.add(207,9,"0");
                }
                else {
                    p.add(207, 9, String.valueOf(Serial.protocol[SerialMux.dstPort-2]));                               
                }
            }
            p.add(207,1, "true", "boolean");        
        }
        
        // The loop condition stops at once below firmware 1.3.9. Each enabled server writes group
        // 213 plus its ota port, so ota port 1 writes group 214; the server address and delay come
        // from General.
        for (int i=0; i<2 && General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) >= 0; i++) {
            if (!General.variant.hasCell())
                break;
            if (VsServer.enable[i]) {
                int sin = 213 + VsServer.otaPort[i];
                if (VsServer.comPort[i] == 0) {
                    p.add(sin, 2, "rs232main", "string");
                }
                else {
                    p.add(sin, 2, "rs485", "string");                    
                }  
                p.add(sin, 4, General.address, "string");
                p.add(sin, 5, String.valueOf(VsServer.ethPort[i]));
                p.add(sin, 6, String.valueOf(General.delay));
                p.add(sin, 7, String.valueOf(VsServer.routing[i]));
                if (VsServer.routing[i] != 0)
                    satEnabled = true;
                p.add(sin, 1, "true", "boolean");                             
            }             
        }
        // From 1.4.2, (33,3) follows satEnabled and, on variant 4, (33,4) takes the opposite
        // value. These adds come after the FTP block's adds for the same fields.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 2)) >= 0) {
            if (satEnabled) {
                p.add(33,3,"true", "boolean");
                if (General.variant.getVariant() == 4) {
                    p.add(33,4, "false", "boolean");
                }
            }
            else {
                p.add(33,3,"false", "boolean");
                if (General.variant.getVariant() == 4) {
                    p.add(33,4, "true", "boolean");
                }                
            }
            p.add(18,25, "true", "boolean");
        }

        // An IP slave writes the same group as a mux with the same ota port, with role 3 in field
        // 4. validate refuses a mux and a slave that share an ota port, since both would write
        // that group.
        for (int i=0; i<3; i++) {
            if (IpSlave.enable[i]) {
                int sin = 201 + IpSlave.otaPort[i]-1; 
                p.add(sin, 6, "true", "boolean");
                p.add(sin, 7, String.valueOf(IpSlave.rtuId[i]));
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
                    p.add(sin, 8, String.valueOf(IpSlave.protocol[i]));
                }
                p.add(sin, 4,"3");
                p.add(sin, 1, "true", "boolean");
            }
        }
        // Ethernet slaves use groups 223 to 225 by slot, with delay in field 3, port in field 5
        // and role 3 in field 4.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
            for (int i=0; i<3; i++) {
                if (IpSlave.ethEnable[i]) {
                    int sin = 223 + i;
                    p.add(sin, 3, String.valueOf(IpSlave.delay[i]));
                    p.add(sin, 5, String.valueOf(IpSlave.ethPort[i]));                    
                    p.add(sin, 6, "true", "boolean");
                    p.add(sin, 7, String.valueOf(IpSlave.ethRtuId[i]));
                    p.add(sin, 8, String.valueOf(IpSlave.ethProtocol[i]));
                    p.add(sin, 4,"3");
                    p.add(sin, 1, "true", "boolean");
                }
            }
        }
        
        // Serial slaves go to groups 205 and 206 by slot, with the RTU id in field 4, where
        // set(Properties) reads it.
        for (int i=0; i<2; i++) {
            if (SerSlave.enable[i]) {
                int sin = 205 + i;
                if (SerSlave.port[i] == 0) {
                    p.add(sin, 2, "rs232main", "string");
                    p.add(sin, 5, String.valueOf(Serial.timeout[0]) );
                }
                else {
                    p.add(sin, 2, "rs485", "string");
                    p.add(sin, 5, String.valueOf(Serial.timeout[1]) );
                }  
                p.add(sin, 4, String.valueOf(SerSlave.rtuId[i]));
                p.add(sin, 1, "true", "boolean");
            }            
        }      
        
        // Terminal and grab-data settings from 1.4.1. The time zone hour and minute go out as
        // signed ints, and each group's field 1 is added after its other fields.
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 1)) >= 0) {
            p.add(217,2, String.valueOf(General.terminalDelay));
            p.add(217,4, String.valueOf(General.timeZoneHr), "signedint");
            p.add(217,5, String.valueOf(General.timeZoneMin), "signedint");
            if (General.autoScroll)
                p.add(217,6, "true", "boolean");
            else
                p.add(217,6, "false", "boolean");

            if (General.enableTerminal)
                p.add(217,1, "true", "boolean");
            else
                p.add(217,1, "false", "boolean");
            
            p.add(218,3, String.valueOf(Serial.grabData.port));
            p.add(218,4, String.valueOf(Serial.grabData.delay));
            p.add(218,5, String.valueOf(Serial.grabData.maxSize));
            p.add(218,6, Serial.grabData.prefix, "string");
            if (Serial.grabData.flowControl)
                p.add(218,7, "true", "boolean");
            else 
                p.add(218,7, "false", "boolean");
            if (Serial.grabData.metaData)
                p.add(218,8, "true", "boolean");    
            else
                p.add(218,8, "false", "boolean");    
            if (Serial.grabData.enable)
                p.add(218,1, "true", "boolean");
            else
                p.add(218,1, "false", "boolean");
        }
        
        return p;
    }
    
    /**
     * CRC-32 of the string's bytes in the platform's default charset, returned as an int. The mask
     * keeps the low 32 bits and the cast reinterprets them, so 0xFFFFFFFF becomes -1 and
     * 0x12345678 stays 305419896.
     */
    public static int crc(String s) {
        CRC32 crc = new CRC32();
        byte[] b = s.getBytes();
        crc.update(b);
        return (int) (0xFFFFFFFFL & crc.getValue());
    }
    
    /**
     * Parses XML produced by get into the model. The cursors are reset, the tag table is cleared
     * and fresh parse lists are made, then each leaf element is passed to set(String, String,
     * boolean). Tags are handed over only after the whole document parses. A bad value in one leaf
     * is logged and skipped inside that method; a malformed document throws here, and any fields
     * already set before the error stay set.
     */
    public static void set(String xml, boolean all) throws Exception {
        i_ser = -1;
        i_eth = -1;
        i_digio = -1;
        i_mbus_ip = -1;
        i_mbus_ip_eth = -1;
        i_vs_server = -1;
        i_mbus_ipslave = -1;
        i_mbus_ipslave_eth = -1;
        i_mbus_ser_slave = -1;     
        i_diginp = -1;
        i_digout = -1;
        i_anainp = -1;
        i_anaout = -1;
        i_poll = -1;   
        i_sched = -1;
        
        Tags.clear();
        
        status = new ArrayList<>(16);
        coils = new ArrayList<>(8);
        inputs = new ArrayList<>(16);
        holdings = new ArrayList<>(8);
        registers = new ArrayList<>(48);        

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With this parser feature, a document that holds a DOCTYPE declaration fails to
            // parse, so no DTD or external entity is processed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = factory.newSAXParser();    
            // Encoded as UTF-8, the encoding the parser assumes.
            InputStream is = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

            DefaultHandler handler = new DefaultHandler() {
                // push stays true from a start tag until the next end tag, so it is still true at
                // an end tag only when no child element came between. value restarts at every
                // start tag, so any text a parent holds before its children is discarded.
                boolean push;
                String value;
                Stack<String> st = new Stack<>();
                
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                    st.push(qName);
                    push = true;
                    value = "";
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    String name = "";
                    
                    // Only leaf elements carry a value; the element path is joined with dots
                    if (push && st.peek().compareTo(qName)==0) {
                        String delimit = "";
                        
                        // Stack iterates from bottom to top, so the path runs from the root:
                        // config, serial, port, baud-rate yields config.serial.port.baud-rate.
                        for (String s: st) {      
                            name += delimit + s;
                            delimit = ".";
                        }
                        Config.set(name, value, all);
                    }
                    // The pop happens for every element, leaf or not, so the stack stays in step
                    // with the nesting.
                    st.pop();
                    push = false;
                }

                @Override
                public void characters(char ch[], int start, int length) throws SAXException {
                    // SAX may deliver one text node in several chunks, so the text is appended,
                    // not assigned.
                    value += new String(ch, start, length);
                }
            };
            
            saxParser.parse(is, handler);  
        
            // The collected tags and register list reach Tags only after the parse has completed.
            Tags.updateDigital(status);
            Tags.updateDigital(coils);
            Tags.updateAnalog(inputs);
            Tags.updateAnalog(holdings);
            Tags.update(registers);
            
            // Below firmware 1.4.3, the shared poll settings are copied into every slot, and the
            // last slot whose kind is above 0 gets the shared interval as its pollDelay; this
            // reverses the folding done in get. Example: kinds {2, 0, 3} give all three slots the
            // shared port, delay, timeout and tries, then set pollDelay[2] to the interval.
            int j = -1;
            if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0) {
                for (int i=0; i<Poll.enable.length; i++) {
                    Poll.pollPort[i] = Poll.port;
                    Poll.pollDelay[i] = Poll.delay;
                    Poll.pollTimeout[i] = Poll.timeout;
                    Poll.pollTries[i] = Poll.tries;
                    if (Poll.reg[i] > 0)
                        j = i;
                }
                if (j != -1)
                    Poll.pollDelay[j] = Poll.interval;
            }
            
        } catch (Exception e) {
            logger.trace("Can't parse XML string", e);
            throw new Exception("Can't parse XML string");
        }
    }

    /**
     * Exact, case-sensitive match that returns the first index; callers pass the upper-cased
     * value, so table entries must be upper case to match. Example: strfind(baud, "9600") returns
     * 2. An unknown key throws. set(String, String, boolean) catches that and leaves the field
     * unchanged, while in set(Properties) it fails the section.
     */
    public static int strfind(String[] s, String key) throws Exception {
        for (int n=0; n<s.length; n++) {
            if (s[n].compareTo(key) == 0) {
                return n;
            }
        }
        throw new Exception("Can't convert " + key + " to a code");
    }
    
    /**
     * Applies one leaf value named by its dotted path. Each branch returns once handled, so an
     * unknown path falls through and is ignored. v, the trimmed upper-case copy, is used for most
     * flags and table lookups; numbers and free text use the raw value, so a number with spaces
     * around it fails Integer.parseInt. Any exception, including a cursor past the end of an
     * array, is caught at the bottom and logged at trace level, so the field keeps its previous
     * value and the parse continues.
     */
    public static void set(String name, String value, boolean all) {
        String v = value.toUpperCase().trim();
        try {
        
            if (name.compareTo("config.general.timezone-hr") == 0) {
                General.timeZoneHr = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.general.timezone-min") == 0) {
                General.timeZoneMin = Integer.parseInt(value);
                return;
            }
            // Variant and version are taken only from a full export; when all is false these
            // leaves are ignored even if present.
            if (name.compareTo("config.general.variant") == 0) {
                if (all) {
                    General.variant = new HardwareVariant(v);                 
                }
                return;
            }
            if (name.compareTo("config.general.version") == 0) {
                if (all) {
                    General.setAppVersion(new ApplicationVersion(v));
                }
                return;
            }      
            if (name.compareTo("config.general.ledon") == 0) {
                General.ledOn = enable(v);
                return;
            }       
            if (name.compareTo("config.general.wakeup") == 0) {
                General.wakeup = WakeUpInterval.string2index(v);
                return;
            }
            if (name.compareTo("config.general.timeout") == 0) {
                General.bufferTimeout = Integer.parseInt(value);
                return;
            }       
            // PowerMode.code is tried first on the raw text. If it returns -1, the text is looked
            // up in a fixed list whose position becomes the mode, and an unknown name falls back
            // to 0. Example: MOBILE_BATTERY, if PowerMode.code does not know it, becomes 2.
            if (name.compareTo("config.general.power-mode") == 0) {
                General.powerMode = PowerMode.code(value);
                if (General.powerMode != -1)
                    return;
                String[] powerModeList = {"MOBILE_POWERED", "FIXED_POWERED", "MOBILE_BATTERY", "FIXED_BATTERY", "MOBILE_MIN_BATTERY", "MOBILE_PARKED"};
                General.powerMode = ArrayUtils.indexOf(powerModeList, value);
                if (General.powerMode == -1)
                    General.powerMode = 0;
                return;
            }       
            if (name.compareTo("config.general.gps-update") == 0) {
                General.gpsUpdate = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.enable-accel") == 0) {
                General.enableAccel = enable(v);
                return;
            }
            if (name.compareTo("config.general.threshold") == 0) {
                General.threshold = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.checkinterval") == 0) {
                General.checkInterval = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.debouncecount") == 0) {
                General.debounceCount = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.enable-cell") == 0) {
                General.enableCell = enable(v);
                return;
            }
            if (name.compareTo("config.general.enable-sat") == 0) {
                General.enableSat = enable(v);
                return;
            }
            if (name.compareTo("config.general.power-save") == 0) {
                General.powerSave = enable(v);
                return;
            }
            if (name.compareTo("config.general.apn") == 0) {
                // The APN keeps only letters, digits, space, dot, underscore and hyphen, the same
                // set validate checks: my.apn! becomes my.apn.
                General.apn = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.general.address") == 0) {
                // The address is stored as given; validate checks its format only when cell is
                // enabled.
                General.address = value;
                return;
            }
            if (name.compareTo("config.general.port") == 0) {
                General.port = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.restart") == 0) {
                General.restart = enable(v);
                return;
            }
            if (name.compareTo("config.general.interval") == 0) {
                General.interval = Integer.parseInt(value);
                return;
            }   
            if (name.compareTo("config.general.enable-terminal") == 0) {
                General.enableTerminal = enable(v);
                return;
            }     
            if (name.compareTo("config.general.terminal-delay") == 0) {
                General.terminalDelay = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.auto-scroll") == 0) {
                General.autoScroll = enable(v);
                return;
            }     
            if (name.compareTo("config.general.enable-ftp") == 0) {
                General.enableFtp = enable(v);
                return;
            }
            if (name.compareTo("config.general.ftp-host") == 0) {
                General.ftpHost = value;
                return;
            }
            if (name.compareTo("config.general.ftp-username") == 0) {
                General.ftpUsername = value;
                return;
            }
            if (name.compareTo("config.general.ftp-password") == 0) {
                General.ftpPassword = value;
                return;
            }
            if (name.compareTo("config.general.ftp-delay") == 0) {
                General.ftpDelay = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.general.ftp-routing") == 0) {
                General.ftpRouting = strfind(routing, v);
                return;
            }
            
            // baud-rate is the first field of each serial port element and advances i_ser; the
            // other port fields go to the slot it selected.
            if (name.compareTo("config.serial.port.baud-rate") == 0) {
                i_ser++;
                Serial.baudRate[i_ser] = strfind(baud, v);                    
                return;
            }
            if (name.compareTo("config.serial.port.parity") == 0) {
                Serial.parity[i_ser] = strfind(parity, v);                    
                return;
            }
            if (name.compareTo("config.serial.port.data") == 0) {
                Serial.dataBits[i_ser] = strfind(databit, v);                    
                return;
            }
            if (name.compareTo("config.serial.port.stop") == 0) {
                Serial.stopBits[i_ser] = strfind(stopbit, v);                    
                return;
            }         
            if (name.compareTo("config.serial.port.timeout") == 0) {
                Serial.timeout[i_ser] = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.serial.enable") == 0) {
                Serial.grabData.enable = enable(v);                   
                return;
            }   
            // This is the grab-data port leaf directly under serial; the nested port elements have
            // children, so they never reach this method.
            if (name.compareTo("config.serial.port") == 0) {
                Serial.grabData.port = Integer.parseInt(value);                   
                return;
            }    
            if (name.compareTo("config.serial.delay") == 0) {
                Serial.grabData.delay = Integer.parseInt(value);                   
                return;
            }      
            if (name.compareTo("config.serial.max-size") == 0) {
                Serial.grabData.maxSize = Integer.parseInt(value);                   
                return;
            }
            if (name.compareTo("config.serial.flow-control") == 0) {
                Serial.grabData.flowControl = enable(v);                   
                return;
            }
            if (name.compareTo("config.serial.prefix") == 0) {
                // The prefix keeps only letters, digits, underscore and hyphen, the same set
                // validate requires.
                Serial.grabData.prefix = value.replaceAll("[^a-zA-Z0-9_-]", "");                   
                return;
            }  
            if (name.compareTo("config.serial.meta-data") == 0) {
                Serial.grabData.metaData = enable(v);                   
                return;
            }  
            
            // ipaddress is the first field of each ethernet entry and advances i_eth.
            if (name.compareTo("config.ethernet.port.ipaddress") == 0) {
                i_eth++;
                Serial.ipAddress[i_eth] = value;                    
                return;
            }
            if (name.compareTo("config.ethernet.port.ipport") == 0) {
                Serial.ipPort[i_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.ethernet.port.timeout") == 0) {
                Serial.ethTimeout[i_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.ethernet.port.protocol") == 0) {
                Serial.protocol[i_eth] = Integer.parseInt(value);
                return;
            }
           
            // type is the first field of each onboard port and advances i_digio;
            // OnboardConfig.toIndex turns the text into the stored index.
            if (name.compareTo("config.digital-io.port.type") == 0) {
                i_digio++;
                Digital.type[i_digio] = OnboardConfig.toIndex(v);                    
                return;
            }
            if (name.compareTo("config.digital-io.port.mode") == 0) {
                Digital.mode[i_digio] = strfind(digioMode, v);                    
                return;
            }
            if (name.compareTo("config.digital-io.port.base") == 0) {
                Digital.base[i_digio] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.digital-io.port.duration") == 0) {
                Digital.duration[i_digio] = Integer.parseInt(value);
                return;
            }
            
            if (name.compareTo("config.tags.enable") == 0) {
                Tags.enable = enable(v);
                return;
            }
            
            if (name.compareTo("config.oneshot.enable") == 0) {
                OneShot.enable = enable(v);
                return;
            }    
            if (name.compareTo("config.oneshot.port") == 0) {
                OneShot.port = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.oneshot.invert") == 0) {
                OneShot.invert = enable(v);
                return;
            }
            if (name.compareTo("config.oneshot.delay") == 0) {
                OneShot.delay = Integer.parseInt(value);
                return;
            }    
            if (name.compareTo("config.oneshot.interval") == 0) {
                OneShot.interval = Integer.parseInt(value);
                return;
            }            
                       
            if (name.compareTo("config.tags.interval") == 0) {
                Tags.interval = Integer.parseInt(value);
                return;
            }       
            if (name.compareTo("config.tags.nmax") == 0) {
                Tags.nmax = Integer.parseInt(value);
                return;
            }
            // Appended in document order; present only in a full export.
            if (name.compareTo("config.tags.reg") == 0) {
                registers.add(Integer.parseInt(value));
                return;
            }
            
            // enable is the first field of each schedule and advances i_sched. The fields update
            // the existing Schedules.schedule objects in place.
            if (name.compareTo("config.schedules.schedule.enable") == 0) {
                i_sched++;
                Schedules.schedule[i_sched].enable = enable(v);
                return;
            }
            if (name.compareTo("config.schedules.schedule.hrstart") == 0) {
                Schedules.schedule[i_sched].hrStart = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.schedules.schedule.minstart") == 0) {
                Schedules.schedule[i_sched].minStart = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.schedules.schedule.recur") == 0) {
                Schedules.schedule[i_sched].recur = strfind(recur, v);                    
                return;
            }
            if (name.compareTo("config.schedules.schedule.inc") == 0) {
                Schedules.schedule[i_sched].inc = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.schedules.schedule.full") == 0) {
                Schedules.schedule[i_sched].full = strfind(full, v);                    
                return;
            }
            
            if (name.compareTo("config.itag") == 0) {
                Tags.itag = Integer.parseInt(value);
                return;
            }
            
            // Each name starts a new status tag: the cursor advances and a fresh TagDigital is
            // appended, so the cursor always equals the last index. The name keeps only letters,
            // digits, space, dot, underscore and hyphen, so Tank #1 becomes Tank 1.
            if (name.compareTo("config.status.point.name") == 0) {
                i_diginp++;
                logger.trace(i_diginp + " name " + value);
                status.add(new TagDigital(true));
                status.get(i_diginp).name = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.status.point.itag") == 0) {
                status.get(i_diginp).itag = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.status.point.reg") == 0) {
                status.get(i_diginp).reg = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.status.point.reg") == 0) {
                status.get(i_diginp).reg = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.status.point.state0") == 0) {
                status.get(i_diginp).state0 = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.status.point.state1") == 0) {
                status.get(i_diginp).state1 = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.status.point.enable") == 0) {
                status.get(i_diginp).enable = enable(value);                    
                return;
            }  
            if (name.compareTo("config.status.point.aval") == 0) {
                status.get(i_diginp).aval = Integer.parseInt(value);                    
                return;
            }  
            if (name.compareTo("config.status.point.delay") == 0) {
                status.get(i_diginp).delay = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.status.point.isalarm") == 0) {
                status.get(i_diginp).isAlarm = enable(value);                    
                return;
            }
            if (name.compareTo("config.status.point.suppress") == 0) {
                status.get(i_diginp).sup = enable(value);                    
                return;
            }
            
            // Coils use the same append-and-advance pattern, with TagDigital(false).
            if (name.compareTo("config.coils.point.name") == 0) {
                i_digout++;
                logger.trace(i_digout + " name " + value);
                coils.add(new TagDigital(false));
                coils.get(i_digout).name = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.coils.point.itag") == 0) {
                coils.get(i_digout).itag = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.coils.point.reg") == 0) {               
                coils.get(i_digout).reg = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.coils.point.state0") == 0) {
                coils.get(i_digout).state0 = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.coils.point.state1") == 0) {
                coils.get(i_digout).state1 = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.coils.point.enable") == 0) {
                coils.get(i_digout).enable = enable(value);                    
                return;
            }      
            if (name.compareTo("config.coils.point.aval") == 0) {
                coils.get(i_digout).aval = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.coils.point.delay") == 0) {
                coils.get(i_digout).delay = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.coils.point.isalarm") == 0) {
                coils.get(i_digout).isAlarm = enable(value);                    
                return;
            }
            if (name.compareTo("config.coils.point.suppress") == 0) {
                coils.get(i_digout).sup = enable(value);                    
                return;
            }
         
            // Inputs use the same pattern, with TagAnalog(true).
            if (name.compareTo("config.inputs.point.name") == 0) {
                i_anainp++;
                logger.trace(i_anainp + " name " + value);
                inputs.add(new TagAnalog(true));
                inputs.get(i_anainp).name = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.inputs.point.itag") == 0) {
                inputs.get(i_anainp).itag = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.reg") == 0) {                
                inputs.get(i_anainp).reg = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.units") == 0) {
                inputs.get(i_anainp).units = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.inputs.point.digits") == 0) {
                inputs.get(i_anainp).digits = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.format") == 0) {
                inputs.get(i_anainp).format = strfind(format, v);                    
                return;
            }  
            if (name.compareTo("config.inputs.point.scaling") == 0) {
                inputs.get(i_anainp).scaling = strfind(scaling, v);                    
                return;
            }  
            if (name.compareTo("config.inputs.point.deci") == 0) {
                inputs.get(i_anainp).deci = Integer.parseInt(value);                    
                return;
            }     
            if (name.compareTo("config.inputs.point.loraw") == 0) {
                inputs.get(i_anainp).loRaw = Float.parseFloat(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.hiraw") == 0) {
                inputs.get(i_anainp).hiRaw = Float.parseFloat(value);                    
                return;
            }      
            if (name.compareTo("config.inputs.point.loeng") == 0) {
                inputs.get(i_anainp).loEng = Float.parseFloat(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.hieng") == 0) {
                inputs.get(i_anainp).hiEng = Float.parseFloat(value);                    
                return;
            }   
            
            // enable and almtype keep each other consistent: enable YES sets almType to 1 (RANGE)
            // and NO sets 0, while any almtype other than OFF sets enable to true. get writes
            // enable first, so the almtype that follows decides both; enable YES then almtype
            // CHANGE ends with almType 2 and enable true.
            if (name.compareTo("config.inputs.point.enable") == 0) {
                inputs.get(i_anainp).enable = enable(value);
                if (inputs.get(i_anainp).enable)
                    inputs.get(i_anainp).almType = 1;
                else
                    inputs.get(i_anainp).almType = 0;
                return;
                
            }    
            if (name.compareTo("config.inputs.point.almtype") == 0) {
                inputs.get(i_anainp).almType = strfind(almType, v);  
                if (inputs.get(i_anainp).almType != 0)
                    inputs.get(i_anainp).enable = true;
                else
                    inputs.get(i_anainp).enable = false;
                return;
            }    
            if (name.compareTo("config.inputs.point.lo") == 0) {
                inputs.get(i_anainp).lo = Float.parseFloat(value);                    
                return;
            }    
            if (name.compareTo("config.inputs.point.hi") == 0) {
                inputs.get(i_anainp).hi = Float.parseFloat(value);                    
                return;
            }  
            if (name.compareTo("config.inputs.point.delay") == 0) {
                inputs.get(i_anainp).delay = Integer.parseInt(value);                    
                return;
            }    
            
            if (name.compareTo("config.inputs.point.isalarm") == 0) {
                inputs.get(i_anainp).isAlarm = enable(value);                    
                return;
            }
            if (name.compareTo("config.inputs.point.suppress") == 0) {
                inputs.get(i_anainp).sup = enable(value);                    
                return;
            }
            
            if (name.compareTo("config.holdings.point.name") == 0) {
                i_anaout++;
                logger.trace(i_anaout + " name " + value);
                holdings.add(new TagAnalog(false));
                holdings.get(i_anaout).name = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.holdings.point.itag") == 0) {
                holdings.get(i_anaout).itag = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.reg") == 0) {
                holdings.get(i_anaout).reg = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.units") == 0) {
                holdings.get(i_anaout).units = value.replaceAll("[^a-zA-Z0-9 ._-]", "");                
                return;
            }
            if (name.compareTo("config.holdings.point.digits") == 0) {
                holdings.get(i_anaout).digits = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.format") == 0) {
                holdings.get(i_anaout).format = strfind(format, v);                    
                return;
            }
            if (name.compareTo("config.holdings.point.scaling") == 0) {
                holdings.get(i_anaout).scaling = strfind(scaling, v);                    
                return;
            }
            if (name.compareTo("config.holdings.point.deci") == 0) {
                holdings.get(i_anaout).deci = Integer.parseInt(value);                    
                return;
            }      
            if (name.compareTo("config.holdings.point.loraw") == 0) {
                holdings.get(i_anaout).loRaw = Float.parseFloat(value);                    
                return;
            }   
            if (name.compareTo("config.holdings.point.hiraw") == 0) {
                holdings.get(i_anaout).hiRaw = Float.parseFloat(value);                    
                return;
            }   
            if (name.compareTo("config.holdings.point.loeng") == 0) {
                holdings.get(i_anaout).loEng = Float.parseFloat(value);                    
                return;
            }      
            if (name.compareTo("config.holdings.point.hieng") == 0) {
                holdings.get(i_anaout).hiEng = Float.parseFloat(value);                    
                return;
            }
            
            // The same enable and almtype pairing as for inputs.
            if (name.compareTo("config.holdings.point.enable") == 0) {
                holdings.get(i_anaout).enable = enable(value);
                if (holdings.get(i_anaout).enable)
                    holdings.get(i_anaout).almType = 1;
                else
                    holdings.get(i_anaout).almType = 0;
                return;
                
            }    
            if (name.compareTo("config.holdings.point.almtype") == 0) {
                holdings.get(i_anaout).almType = strfind(almType, v);  
                if (holdings.get(i_anaout).almType != 0)
                    holdings.get(i_anaout).enable = true;
                else
                    holdings.get(i_anaout).enable = false;
                return;
            }  

            if (name.compareTo("config.holdings.point.lo") == 0) {
                holdings.get(i_anaout).lo = Float.parseFloat(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.hi") == 0) {
                holdings.get(i_anaout).hi = Float.parseFloat(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.delay") == 0) {
                holdings.get(i_anaout).delay = Integer.parseInt(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.isalarm") == 0) {
                holdings.get(i_anaout).isAlarm = enable(value);                    
                return;
            }
            if (name.compareTo("config.holdings.point.suppress") == 0) {
                holdings.get(i_anaout).sup = enable(value);                    
                return;
            }
            
            if (name.compareTo("config.polls.port") == 0) {
                Poll.port = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.interval") == 0) {
                Poll.interval = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.delay") == 0) {
                Poll.delay = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.timeout") == 0) {
                Poll.timeout = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.tries") == 0) {
                Poll.tries = Integer.parseInt(value);
                return;
            }   
            if (name.compareTo("config.polls.enable") == 0) {
                Poll.enableAll = enable(v);
                return;
            }   
                
            // enable is the first field of each poll and advances i_poll, so the written polls
            // fill slots from 0 in document order.
            if (name.compareTo("config.polls.poll.enable") == 0) {
                i_poll++;
                Poll.enable[i_poll] = enable(v);
                return;
            }     
            if (name.compareTo("config.polls.poll.reg") == 0) {
                Poll.reg[i_poll] = strfind(reg, v);
                return;
            }     
            if (name.compareTo("config.polls.poll.mstreg") == 0) {
                Poll.mstReg[i_poll] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.polls.poll.slvreg") == 0) {
                Poll.slvReg[i_poll] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.polls.poll.nreg") == 0) {
                Poll.numReg[i_poll] = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.poll.reglen") == 0) {
                Poll.regLen[i_poll] = strfind(regLen, v);
                return;
            }     
            if (name.compareTo("config.polls.poll.fc") == 0) {
                Poll.fc[i_poll] = strfind(functionCode, v);
                return;
            }
            if (name.compareTo("config.polls.poll.rtuid") == 0) {
                Poll.rtuId[i_poll] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.polls.poll.port") == 0) {
                Poll.pollPort[i_poll] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.polls.poll.delay") == 0) {
                Poll.pollDelay[i_poll] = Integer.parseInt(value);
                return;
            }           
            if (name.compareTo("config.polls.poll.timeout") == 0) {
                Poll.pollTimeout[i_poll] = Integer.parseInt(value);
                return;
            }     
            if (name.compareTo("config.polls.poll.tries") == 0) {
                Poll.pollTries[i_poll] = Integer.parseInt(value);
                return;
            }     
            
            // enable is the first field of each mux connection and advances i_mbus_ip; the ota
            // port comes from ip-port, not from the slot.
            if (name.compareTo("config.modbus-ip.connection.enable") == 0) {
                i_mbus_ip++;
                IpMux.enable[i_mbus_ip] = enable(v);
                return;
            }
            if (name.compareTo("config.modbus-ip.connection.protocol") == 0) {
                IpMux.protocol[i_mbus_ip] = strfind(protocol, v);                    
                return;
            }
            if (name.compareTo("config.modbus-ip.connection.ip-port") == 0) {
                IpMux.otaPort[i_mbus_ip] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ip.connection.com-port") == 0) {
                IpMux.comPort[i_mbus_ip] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ip.connection.enable-rtu") == 0) {
                IpMux.enableRtu[i_mbus_ip] = enable(v);
                return;
            }
            if (name.compareTo("config.modbus-ip.connection.rtu-id") == 0) {
                IpMux.rtuId[i_mbus_ip] = Integer.parseInt(value);
                return;
            }
            
            // Ethernet mux connections have their own cursor, also advanced by enable.
            if (name.compareTo("config.modbus-ip.eth-connection.enable") == 0) {
                i_mbus_ip_eth++;
                IpMux.ethEnable[i_mbus_ip_eth] = enable(v);
                return;
            }          
            if (name.compareTo("config.modbus-ip.eth-connection.protocol") == 0) {
                IpMux.ethProtocol[i_mbus_ip_eth] = strfind(protocol, v);                    
                return;
            }
            if (name.compareTo("config.modbus-ip.eth-connection.ip-port") == 0) {
                IpMux.ethPort[i_mbus_ip_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ip.eth-connection.com-port") == 0) {
                IpMux.ethComPort[i_mbus_ip_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ip.eth-connection.enable-rtu") == 0) {
                IpMux.ethEnableRtu[i_mbus_ip_eth] = enable(v);
                return;
            }
            if (name.compareTo("config.modbus-ip.eth-connection.rtu-id") == 0) {
                IpMux.ethRtuId[i_mbus_ip_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ip.eth-connection.delay") == 0) {
                IpMux.delay[i_mbus_ip_eth] = Integer.parseInt(value);
                return;
            }
            
            // A single serial mux, so it needs no cursor.
            if (name.compareTo("config.serial-mux.connection.enable") == 0) {
                SerialMux.enable = enable(v);
                return;
            }  
            if (name.compareTo("config.serial-mux.connection.src-port") == 0) {
                SerialMux.srcPort =  Integer.parseInt(value);
                return;
            }  
            if (name.compareTo("config.serial-mux.connection.dst-port") == 0) {
                SerialMux.dstPort = Integer.parseInt(value);
                return;
            }  
            if (name.compareTo("config.serial-mux.connection.enable-rtu") == 0) {
                SerialMux.enableRtu = enable(v);
                return;
            }  
            if (name.compareTo("config.serial-mux.connection.rtu-id") == 0) {
                SerialMux.rtuId =  Integer.parseInt(value);
                return;
            }  
   
            // get always writes both server slots, so each one keeps its position.
            if (name.compareTo("config.vs-server.connection.enable") == 0) {
                i_vs_server++;
                VsServer.enable[i_vs_server] = enable(v);
                return;
            }  
            if (name.compareTo("config.vs-server.connection.ota-port") == 0) {
                VsServer.otaPort[i_vs_server] = Integer.parseInt(value);
                return;
            }  
            if (name.compareTo("config.vs-server.connection.ip-port") == 0) {
                VsServer.ethPort[i_vs_server] = Integer.parseInt(value);
                return;
            } 
            if (name.compareTo("config.vs-server.connection.com-port") == 0) {
                VsServer.comPort[i_vs_server] = Integer.parseInt(value);
                return;
            } 
            if (name.compareTo("config.vs-server.connection.routing") == 0) {
                VsServer.routing[i_vs_server] = strfind(routing, v);
                return;
            }
            if (name.compareTo("config.vs-server.connection.override") == 0) {
                VsServer.override[i_vs_server] = enable(v);
                return;
            }
            if (name.compareTo("config.vs-server.connection.duration") == 0) {
                VsServer.duration[i_vs_server] = Integer.parseInt(value);
                return;
            }
            
            // IP slave connections advance their cursors on enable, like the mux ones.
            if (name.compareTo("config.modbus-ipslave.connection.enable") == 0) {
                i_mbus_ipslave++;
                IpSlave.enable[i_mbus_ipslave] = enable(v);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.connection.protocol") == 0) {
                IpSlave.protocol[i_mbus_ipslave] = strfind(protocol, v);                    
                return;
            }
            if (name.compareTo("config.modbus-ipslave.connection.ip-port") == 0) {
                IpSlave.otaPort[i_mbus_ipslave] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.connection.rtu-id") == 0) {
                IpSlave.rtuId[i_mbus_ipslave] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.eth-connection.enable") == 0) {
                i_mbus_ipslave_eth++;
                IpSlave.ethEnable[i_mbus_ipslave_eth] = enable(v);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.eth-connection.protocol") == 0) {
                IpSlave.ethProtocol[i_mbus_ipslave_eth] = strfind(protocol, v);                    
                return;
            }
            if (name.compareTo("config.modbus-ipslave.eth-connection.ip-port") == 0) {
                IpSlave.ethPort[i_mbus_ipslave_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.eth-connection.rtu-id") == 0) {
                IpSlave.ethRtuId[i_mbus_ipslave_eth] = Integer.parseInt(value);
                return;
            }
            if (name.compareTo("config.modbus-ipslave.eth-connection.delay") == 0) {
                IpSlave.delay[i_mbus_ipslave_eth] = Integer.parseInt(value);
                return;
            }
            
            // Serial slaves advance i_mbus_ser_slave on enable.
            if (name.compareTo("config.modbus-serial-slave.connection.enable") == 0) {
                i_mbus_ser_slave++;
                SerSlave.enable[i_mbus_ser_slave] = enable(v);
                return;
            }  
            if (name.compareTo("config.modbus-serial-slave.connection.port") == 0) {
                SerSlave.port[i_mbus_ser_slave] = Integer.parseInt(value);
                return;
            }  
            if (name.compareTo("config.modbus-serial-slave.connection.rtu-id") == 0) {
                SerSlave.rtuId[i_mbus_ser_slave] = Integer.parseInt(value);
                return;
            } 
        } catch (Exception e) {
            logger.trace(e.getMessage() + " " + name + " " + value, e);
        }
    }

    /**
     * Checks the model before it is sent, in this order: firmware needs for the variant and
     * features, cell and FTP text fields, onboard I/O types, ethernet addresses, grab data,
     * one-shot, tag names and ranges, COM port use, ota and ethernet port clashes, register
     * assignments and poll definitions. The first failing check writes its message to the status
     * bar and returns false; true means every check passed.
     */
    public static boolean validate() {
        Set<Integer> set;
        int nword;
                
        if (General.appVersion.isAvailable() && General.variant.getVariant() == 3 && General.appVersion.compareTo(new ApplicationVersion(1, 3, 8)) < 0) {
            StatusBar.set(StatusBar.ERR, "SAT120 requires app version 1.3.8 or above");
            return false;
        }
        
        if (General.appVersion.isAvailable() && General.variant.getVariant() == 4 && General.appVersion.compareTo(new ApplicationVersion(1, 4, 0)) < 0) {
            StatusBar.set(StatusBar.ERR, "SAT130 requires app version 1.4.0 or above");
            return false;
        }      
        // The Mobile Parked code is looked up through PowerMode.code and compared with the stored
        // mode.
        if (General.powerMode == PowerMode.code("MobileParked") && General.appVersion.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
            StatusBar.set(StatusBar.ERR, "Mobile Parked power mode is only valid for 1.4.2 or above");
            return false;
        }
        if (General.enableTerminal && General.appVersion.compareTo(new ApplicationVersion(1, 4, 1)) < 0) {
            StatusBar.set(StatusBar.ERR, "ASCII terminal app version 1.4.1 or above");
            return false;
        }      
        if (General.enableTerminal && Tags.size() < 1) {
            StatusBar.set(StatusBar.ERR, "ASCII terminal requires at least one tag");
            return false;
        }        
        if (General.variant.hasCell() && General.enableCell) {
            if (General.apn.length() == 0) {
                StatusBar.set(StatusBar.ERR, "APN must be provided if cell is enabled");
                return false;
            }
            if (General.address.length() == 0) {
                StatusBar.set(StatusBar.ERR, "Address must be provided if cell is enabled");
                return false;
            }
            // The APN and address must be non-empty before their format checks. The APN may
            // contain spaces; the address may not.
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9 ._-]");
            Matcher match = pattern.matcher(General.apn);
            if (match.find()) {
                StatusBar.set(StatusBar.ERR, "APN is not valid format");
                return false;
            }
            pattern = Pattern.compile("[^a-zA-Z0-9._-]");
            match = pattern.matcher(General.address);
            if (match.find()) {
                StatusBar.set(StatusBar.ERR, "Address is not valid format");
                return false;
            }
        }  
        // Applies to every variant, whether or not it has cell.
        if (!General.enableCell && !General.enableSat) {
            StatusBar.set(StatusBar.ERR, "Satellite must be enabled if cell is not");
            return false;
        }        
        if (General.variant.hasFtp() && General.enableFtp) {
            if (General.ftpHost.length() == 0) {
                StatusBar.set(StatusBar.ERR, "Host must be provided if ftp is enabled");
                return false;
            }
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9._-]");
            Matcher match = pattern.matcher(General.ftpHost);
            if (match.find()) {
                StatusBar.set(StatusBar.ERR, "Host is not valid format");
                return false;
            }            
            if (General.ftpUsername.length() == 0) {
                StatusBar.set(StatusBar.ERR, "Username must be provided if ftp is enabled");
                return false;
            }
            // Username and password may hold letters and digits only. An empty password passes the
            // format check and is caught by the length check after it.
            pattern = Pattern.compile("[^a-zA-Z0-9]");
            match = pattern.matcher(General.ftpUsername);
            if (match.find()) {
                StatusBar.set(StatusBar.ERR, "Username is not valid format");
                return false;
            }     
            match = pattern.matcher(General.ftpPassword);
            if (match.find()) {
                StatusBar.set(StatusBar.ERR, "Password is not valid format");
                return false;
            }     
            if (General.ftpPassword.length() == 0) {
                StatusBar.set(StatusBar.ERR, "Password must be provided if ftp is enabled");
                return false;
            }
            if (General.variant.getVariant() == 1 && General.ftpRouting != 2) {
                StatusBar.set(StatusBar.ERR, "Ftp routing must be satellite for SAT100");
                return false;                
            }
        }        
        if (!Digital.isValid()) {
            StatusBar.set(StatusBar.ERR, "Onboard types are invalid for "+General.variant);
            return false;
        }
        // Variant 2 has three onboard ports, so the fourth type index must be 0.
        if (General.variant.getVariant() == 2 && Digital.type[3] != 0) {
            StatusBar.set(StatusBar.ERR, "SAT110 only has three onboard i/o pins");
            return false;            
        }

        // Below 1.4.5, a port with type index 2 cannot use mode index 2 (FAILSAFE).
        if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) < 0) {
            for (int i=0; i<Digital.numPorts(); i++) {
                if ((Digital.type[i] == 2) && (Digital.mode[i] == 2)) {
                    StatusBar.set(StatusBar.ERR, "Failsafe requires app version 1.4.5 or above");
                    return false;  

                }
            }
        }

        // On variant 4, mode index 1 (PULSE) needs 1.4.4, and ports 3 and 4 may not use type index
        // 2.
        if (General.variant.getVariant() == 4) {
            for (int i=0; i<Digital.numPorts(); i++) {
                if (Digital.mode[i]==1 && General.appVersion.compareTo(new ApplicationVersion(1, 4, 4)) < 0) {
                    StatusBar.set(StatusBar.ERR, "SAT130 cannot pulse onboard digital outputs");
                    return false;
                }
            }
            if (Digital.type[2] == 2 || Digital.type[3] == 2) {
                StatusBar.set(StatusBar.ERR, "SAT130 only has digital outputs for port 1 and 2");
                return false;
            }
        }
        // Each of the three ethernet addresses must pass InetAddressValidator, which accepts IPv4
        // or IPv6 text; an empty string fails.
        if (Serial.hasEthernet()) {
            for (int i=0; i<3; i++) {
                if (!InetAddressValidator.getInstance().isValid(Serial.ipAddress[i])) {
                    StatusBar.set(StatusBar.ERR, "IP address " + Serial.ipAddress[i] + " is invalid");
                    return false;
                }
            }
        }
        if (Serial.grabData.enable) {
            if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 2)) < 0) {
                StatusBar.set(StatusBar.ERR, "Grab data only available for 1.4.2 and above");
                return false;                
            }
            // The prefix may hold at most 32 characters from letters, digits, underscore and
            // hyphen; an empty prefix passes.
            if (Serial.grabData.prefix.length() > 32) {
                StatusBar.set(StatusBar.ERR, "Filename prefix must be 32 chars or less");
                return false;                 
            }
            if (!Serial.grabData.prefix.matches("[a-zA-Z0-9_-]*")) {
                StatusBar.set(StatusBar.ERR, "Filename prefix is not valid format");
                return false;                 
            }
        }
        if (OneShot.enable) {
            if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0) {
                StatusBar.set(StatusBar.ERR, "Grab data only available for 1.4.3 and above");
                return false;                
            }
            // OneShot.port counts from 1, so port 1 checks Digital.type[0], which must be index 1.
            if (Digital.type[OneShot.port-1] != 1) {
                StatusBar.set(StatusBar.ERR, "Oneshot port has not been configured");
                return false;                    
            }
        }
        // Name, units and state formats are checked by the tags' own methods, and the first
        // failing tag is reported.
        for (int i=0; i<Tags.size(); i++) {
            if (!Tags.get(i).isNameValid()) {
                StatusBar.set(StatusBar.ERR, "Tag name '" + Tags.get(i).name + "' is not valid format");
                return false;                
            }
            if (Tags.get(i) instanceof TagAnalog && !((TagAnalog) Tags.get(i)).isUnitsValid()) {
                String units = ((TagAnalog) Tags.get(i)).units;
                StatusBar.set(StatusBar.ERR, "Tag units '" + units  + "' is not valid format");
                return false;                
            }       
            if (Tags.get(i) instanceof TagDigital && !((TagDigital) Tags.get(i)).isStateValid()) {
                String state = ((TagDigital) Tags.get(i)).state0 + ":" + ((TagDigital) Tags.get(i)).state1;
                StatusBar.set(StatusBar.ERR, "Tag state '" + state + "' is not valid format");
                return false;                
            }      
        }
        for (int i=0; i<Tags.size(); i++) {
            Tag tag = Tags.get(i);
            if (!tag.isValid()) {
                StatusBar.set(StatusBar.ERR, "Register number " + tag.getReg() + " is out of range");
                return false;
            }
            // Analog output tags on registers 1 to 4 are rejected. Those registers belong to the onboard
            // ports.
            if (tag.getType() == Tag.AOUT && tag.reg <= 4) {
                StatusBar.set(StatusBar.ERR, "Analog tags with register numbers 1 to 4 must be analog inputs not holdings");
                return false;  
            }
        }
        // Only LINEAR and FIXED scaling (indices 1 and 3) are checked. The raw and engineering
        // ranges must rise by at least 1e-9, so loRaw 0 with hiRaw 0 fails while 0 with 4095
        // passes. With alarming on, hi must likewise exceed lo.
        for (int i=0; i<Tags.size(); i++) {
            if (Tags.get(i) instanceof TagAnalog) {
                TagAnalog tag = (TagAnalog) Tags.get(i);
                if (tag.scaling != 0 && tag.scaling != 2) {
                    if (tag.hiRaw < tag.loRaw + 1.0e-9 || tag.hiEng < tag.loEng + 1.0e-9) {
                        StatusBar.set(StatusBar.ERR, "Analog tag '" + tag.name +"' has bad interpolation ranges");
                        return false;
                    }
                    if (tag.enable && tag.hi < tag.lo + 1.0e-9) {
                        StatusBar.set(StatusBar.ERR, "Analog tag '" + tag.name +"' has bad hi/lo limits");
                        return false;                            
                    }
                }
            }
        }
        
        // Poll.port 1 is the second serial port, which variant 2 lacks.
        if (General.variant.getVariant() == 2 && Poll.isEnabled() && Poll.port == 1) {
            StatusBar.set(StatusBar.ERR, "SAT110 has no RS-485 so COM1 can't be used for polls");
            return false;            
        }
        
        // set holds serial ports in use, fullset all ports including ethernet
        Set<Integer> fullset = new HashSet<>();
        set = new HashSet<>();
        
        // IpMux targets are recorded without a clash check, so several muxes may share one COM
        // port; the checks after this reject any other feature on a port that is already taken.
        for (int i=0; i<3; i++) {
            if (IpMux.enable[i]) {
                if (General.variant.getVariant() == 2 && IpMux.comPort[i] == 1) {
                    StatusBar.set(StatusBar.ERR, "SAT110 has no RS-485 so COM1 can't be used for Ip Mux");
                    return false; 
                }
                if (Serial.isSerial(IpMux.comPort[i])) {
                    set.add(IpMux.comPort[i]);
                }
                fullset.add(IpMux.comPort[i]);
            }            
        }
        
        if (Poll.isEnabled()) {
            for (int i=0; i<Poll.reg.length; i++) {
                if (Poll.enable[i]) {
                    if (Serial.isSerial(Poll.pollPort[i])) {
                        set.add(Poll.pollPort[i]);
                    }
                    fullset.add(Poll.pollPort[i]);
                }
            }
        }
        
        // The terminal always uses COM0.
        if (General.enableTerminal) {
            if (set.contains(0)) {
                StatusBar.set(StatusBar.ERR, "ASCII terminal port COM0 is already in use");
                return false;
            }
            else {
                set.add(0);
                fullset.add(0);
            }
        }
        
        if (Serial.grabData.enable) {
            if (set.contains(Serial.grabData.port)) {
                StatusBar.set(StatusBar.ERR, "Grab serial port COM" + Serial.grabData.port + " is already in use");
                return false;                
            }
            set.add(Serial.grabData.port);
            fullset.add(Serial.grabData.port);
        }
        
        for (int i=0; i<2; i++) {
            if (VsServer.enable[i]) {
                if (!General.variant.hasCell()) {
                    StatusBar.set(StatusBar.ERR, "Virtual Serial Server requires a cell terminal");
                    return false;                   
                }
                if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 9)) < 0) {
                    StatusBar.set(StatusBar.ERR, "Virtual Serial Server requires version 1.3.9+ firmware");
                    return false;  
                }
                // Override is allowed only on a muxed COM port, and a port already in set is
                // accepted only when Serial.isOverride reports it.
                if (VsServer.override[i] && !Serial.isMux(VsServer.comPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("COM%d ",VsServer.comPort[i])+ " is not muxed so do not override");
                    return false;                    
                }
                if (General.variant.getVariant() == 2 && VsServer.comPort[i] == 1) {
                    StatusBar.set(StatusBar.ERR, "SAT110 has no RS-485 so COM1 can't be used for Virtual Serial Server");
                    return false; 
                }
                if (set.contains(VsServer.comPort[i]) && !Serial.isOverride(VsServer.comPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("Virtual Serial Server port COM%d is in use", VsServer.comPort[i]));
                    return false;
                }
                set.add(VsServer.comPort[i]);
                fullset.add(VsServer.comPort[i]);
            }            
        }
        
        // Two enabled servers must differ in ota port, COM port and IP port.
        if (VsServer.enable[0] && VsServer.enable[1] && VsServer.otaPort[0] == VsServer.otaPort[1]) {
            StatusBar.set(StatusBar.ERR, "Virtual Serial Server OTA ports must be different");
            return false;              
        }
        
        if (VsServer.enable[0] && VsServer.enable[1] && VsServer.comPort[0] == VsServer.comPort[1]) {
            StatusBar.set(StatusBar.ERR, "Virtual Serial Server COM ports must be different");
            return false;               
        }  
        
        if (VsServer.enable[0] && VsServer.enable[1] && VsServer.ethPort[0] == VsServer.ethPort[1]) {
            StatusBar.set(StatusBar.ERR, "Virtual Serial Server IP ports must be different");
            return false;               
        }  
        
        // The destination is added before the source is checked, so a mux whose source equals its
        // serial destination is rejected as in use. Ethernet destinations are left out of set.
        if (SerialMux.enable) {
            if (General.variant.getVariant() == 2) {
                StatusBar.set(StatusBar.ERR, "SAT110 doesn't have two COM ports so Serial Mux can't be used");
                return false;   
            }
            if (Serial.isSerial(SerialMux.dstPort)) {
                set.add(SerialMux.dstPort);
            }
            if (set.contains(SerialMux.srcPort)) {
                StatusBar.set(StatusBar.ERR, String.format("Serial Mux src port COM%d is in use", SerialMux.srcPort));
                return false;               
            }
            set.add(SerialMux.srcPort);
            fullset.add(SerialMux.srcPort);
        }
        
        for (int i=0; i<2; i++) {
            if (SerSlave.enable[i]) {
                if (General.variant.getVariant() == 2 && SerSlave.port[i] == 1) {
                    StatusBar.set(StatusBar.ERR, "SAT110 has no RS-485 so COM1 can't be used for Serial Slave");
                    return false;                     
                }
                if (set.contains(SerSlave.port[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("Serial Slave port COM%d is in use", SerSlave.port[i]));
                    return false;               
                }
                set.add(SerSlave.port[i]); 
                fullset.add(SerSlave.port[i]);
            }
        }           
        
        // On variant 4, more than one distinct serial COM port in use across all features fails.
        if (General.variant.getVariant() == 4 && set.size() > 1) {
            StatusBar.set(StatusBar.ERR, "SAT130 has only one serial port");
            return false;  
        }
        
        // Indices 2 to 4 are the ethernet entries; any feature that uses one needs
        // Serial.hasEthernet().
        if (!Serial.hasEthernet() && (fullset.contains(2) || fullset.contains(3) || fullset.contains(4))) {
            StatusBar.set(StatusBar.ERR, "Ethernet com ports not permitted");
            return false;                   
        }
        
        // IpMux and IpSlave share the ota ports 1 to 3, so they are checked against one set; the
        // ethernet ports get their own set afterwards.
        set.clear();
        for (int i=0; i<3; i++) {
            if (IpMux.enable[i]) {
                if (set.contains(IpMux.otaPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("IP Mux port %d is in use", IpMux.otaPort[i]));
                    return false;               
                }
                set.add(IpMux.otaPort[i]); 
            }            
        }
        
        for (int i=0; i<3; i++) {
            if (IpSlave.enable[i]) {
                if (set.contains(IpSlave.otaPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("IP Slave port %d is in use", IpSlave.otaPort[i]));
                    return false;               
                }
                set.add(IpSlave.otaPort[i]); 
            }
        }        
        set.clear();
        for (int i=0; i<3; i++) {
            if (IpMux.ethEnable[i]) {
                if (set.contains(IpMux.ethPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("IP Mux port %d is in use", IpMux.ethPort[i]));
                    return false;               
                }
                set.add(IpMux.ethPort[i]); 
            }            
        }
        
        for (int i=0; i<3; i++) {
            if (IpSlave.ethEnable[i]) {
                if (set.contains(IpSlave.ethPort[i])) {
                    StatusBar.set(StatusBar.ERR, String.format("IP Slave port %d is in use", IpSlave.ethPort[i]));
                    return false;               
                }
                set.add(IpSlave.ethPort[i]); 
            }
        } 
       
        // For each tag class, every named tag needs a register that validRegister accepts for that
        // class (0 status, 1 coils, 2 inputs, 3 holdings), and no two tags in one class may share
        // a register. A register may repeat across classes.
        set.clear();
        ArrayList<TagDigital> status = Tags.getStatus();
        for (int i=0; i<status.size(); i++) {
            if (status.get(i).name.length()!= 0) {
                if (!validRegister(0, status.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Status register number %d is not configured", status.get(i).reg));
                    return false;                
                }
                if (set.contains(status.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Status register number %d is duplicated", status.get(i).reg));
                    return false;                
                }
                set.add(status.get(i).reg);
            }            
        }

        set.clear();
        ArrayList<TagDigital> coils = Tags.getCoils();
        for (int i=0; i<coils.size(); i++) {
            if (coils.get(i).name.length()!= 0) {
                if (!validRegister(1, coils.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Coil register number %d is not configured", coils.get(i).reg));
                    return false;                
                }
                if (set.contains(coils.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Coil register number %d is duplicated", coils.get(i).reg));
                    return false;                
                }
                set.add(coils.get(i).reg);
            }            
        }
        
        set.clear();
        ArrayList<TagAnalog> inputs = Tags.getInputs();
        for (int i=0; i<inputs.size(); i++) {
            if (inputs.get(i).name.length()!= 0) {
                if (!validRegister(2, inputs.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Input register %d is not configured", inputs.get(i).reg));
                    return false;                
                }
                if (set.contains(inputs.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Input register %d is duplicated", inputs.get(i).reg));
                    return false;                
                }
                // almType 2 (CHANGE) needs firmware 1.4.3.
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0 && inputs.get(i).almType == 2) {
                    StatusBar.set(StatusBar.ERR, String.format("Input register %d bad alarm type", inputs.get(i).reg));
                    return false;                                    
                }
                set.add(inputs.get(i).reg);
            }            
        }        
        
        set.clear();
        ArrayList<TagAnalog> holdings = Tags.getHoldings();
        for (int i=0; i<holdings.size(); i++) {
            if (holdings.get(i).name.length()!= 0) {
                if (!validRegister(3, holdings.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Holding register %d is not configured", holdings.get(i).reg));
                    return false;                
                }
                if (set.contains(holdings.get(i).reg)) {
                    StatusBar.set(StatusBar.ERR, String.format("Holding register %d is duplicated", holdings.get(i).reg));
                    return false;                
                }
                if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0 && holdings.get(i).almType == 2) {
                    StatusBar.set(StatusBar.ERR, String.format("Holding register %d bad alarm type", holdings.get(i).reg));
                    return false;                                    
                }
                set.add(holdings.get(i).reg);
            }            
        }            

        // Each enabled poll must meet these rules: kind not NONE; slave register below 10000
        // except for holdings; COILS and STATUS with length index 0; STATUS and INPUTS read-only;
        // WRITE ONE with a single register; INPUTS and HOLDINGS with a 16 or 32 length.
        for (int i=0; i<Poll.reg.length; i++) {
            if (Poll.enable[i]) {
                if (Poll.reg[i] == 0) {
                    StatusBar.set(StatusBar.ERR, "Digital register must not be None when enabled for poll " + (i+1));
                    return false;                      
                }
                if (Poll.reg[i]!=4  && Poll.slvReg[i] > 9999) {
                    StatusBar.set(StatusBar.ERR, "Slave register number be less than 10000 for poll " + (i+1));
                    return false;                    
                }
                if (((Poll.reg[i] == 1) || Poll.reg[i] == 2) && Poll.regLen[i] != 0) {
                    StatusBar.set(StatusBar.ERR, "Digital register type must have reg len of 1 for poll " + (i+1));
                    return false;
                }
                if (((Poll.reg[i] == 2) || Poll.reg[i] == 3) && Poll.fc[i] != 0) {
                    StatusBar.set(StatusBar.ERR, "Status or inputs can only be read for poll " + (i+1));
                    return false;                    
                }
                if (Poll.fc[i] == 1 && Poll.numReg[i] != 1) {
                    StatusBar.set(StatusBar.ERR, "If function is Write One then num reg must be 1 for poll " + (i+1));
                    return false;                    
                }
                if (((Poll.reg[i] == 3) || Poll.reg[i] == 4) && Poll.regLen[i] == 0) {
                    StatusBar.set(StatusBar.ERR, "Analog register type must have reg len of 16 or 32 for poll " + (i+1));
                    return false;
                }
                // A 32-bit length counts two words per register. The block must start at 100 or
                // above, and its last word must not pass 131: mstReg 128 with two 32-bit registers
                // ends at 130 and passes, while mstReg 130 would end at 132 and fails. The start
                // must also be a multiple of the word count, so 129 fails for 32-bit registers.
                nword = 1;
                if (Poll.regLen[i] == 2)
                    nword = 2;
                if (Poll.mstReg[i] < 100 || Poll.mstReg[i] + (Poll.numReg[i]-1)*nword > 131) {
                    StatusBar.set(StatusBar.ERR, "Register number is outside register map range for poll " + (i+1));
                    return false;                      
                }
                if (Poll.mstReg[i] % nword != 0) {
                    StatusBar.set(StatusBar.ERR, "Register number must be on word boundary for poll " + (i+1));
                    return false;                       
                }
                if (Poll.regLen[i] == 2 && Poll.fc[i] == 1) {
                    StatusBar.set(StatusBar.ERR, "Function cannot be Write One for 32 bit registers for poll " + (i+1));
                    return false;                     
                }
            }
        }        
       
        // Only for known versions from 1.3.8 up to, but not including, 1.4.3. The shared poll
        // timeout must be at least the poll port's serial timeout divided by 100 and rounded, so a
        // serial timeout of 1250 gives 13 and a poll timeout of 12 fails.
        if (General.appVersion.isAvailable() && General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) < 0 && General.appVersion.compareTo(new ApplicationVersion(1, 3, 8)) >= 0) {
            int timeoutMin = (int) Math.round(Serial.getTimeout(Poll.port) / 100.0);
            if (Poll.isEnabled() && Poll.timeout < timeoutMin) {
                StatusBar.set(StatusBar.ERR, "Poll timeout must be greater than " + timeoutMin);
                return false;                
            }
        }
        return true;
    }
    
    /**
     * Registers run from 1 to 500. Below 5, the register number is also an onboard port number,
     * checked against Digital.type[regNum-1]. Example: a coil on register 2 passes only if
     * Digital.type[1] is 2, and register 0 or 501 always fails.
     */
    private static boolean validRegister(int regType, int regNum) {
        // Onboard type required for registers 1 to 4, indexed by register type
        int[] type = {1, 2, 3, 3};
        if (regNum < 1 || regNum > 500)
            return false;
        if (regNum < 5 && Digital.type[regNum-1] != type[regType])
            return false;
        return true;
    }
    
}
