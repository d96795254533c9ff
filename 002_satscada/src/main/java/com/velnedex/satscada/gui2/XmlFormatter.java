/*
 * Loads a configuration XML string into a Model by streaming it through a SAX parser and sending
 * each leaf element's text to a matching model field. fromXml builds a handler that tracks open
 * element names on a stack. When a leaf closes, the handler joins those names with dots into a
 * path such as config.general.port and passes it to set along with the collected text. set
 * compares that path against a fixed list of keys and converts the text to an int, to a flag via
 * enable, or to a display string via the lookup tables filled in the constructor. Repeated
 * sections are filled in document order through per-section counters that advance when a section's
 * lead field arrives. A bad single field is logged and skipped, while a parser failure aborts the
 * load with an exception.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Protocol;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagAnalog;
import com.velnedex.satscada.model.TagDigital;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFormatter {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Receives every parsed value; set writes into its existing sub-objects and appends new tags
	 * to its tag collection.
	 */
	private Model model;
	/**
	 * When false, set ignores the variant and version elements, so a load changes settings without
	 * touching those two; starts as true.
	 */
	private boolean all;
	/**
	 * Each counter here holds the index of the entry currently being filled in one repeated model
	 * section; it starts at -1 and is raised by that section's lead field, so the first entry
	 * filled is index 0.
	 */
	private int i_ser;
	private int i_eth;
	private int i_digio;
	private int i_mbus_ip;
	private int i_mbus_ip_eth;
	private int i_vs_server;
	private int i_mbus_ipslave;
	private int i_mbus_ipslave_eth;
	private int i_mbus_ser_slave;
	/**
	 * Lookup tables mapping file text to the display strings stored in the model; keys match
	 * exactly, case and spaces included.
	 */
	private HashMap<String, String> powerMode;
	private HashMap<String, String> routing;
	private HashMap<String, String> type;
	private HashMap<String, String> mode;
	private HashMap<String, String> parity;

	/**
	 * Starts every section counter at -1 and fills the lookup tables, so a new instance begins
	 * indexing each repeated section at 0.
	 */
	public XmlFormatter(Model model) {

		this.model = model;
		all = true;
		i_ser = -1;
		i_eth = -1;
		i_digio = -1;
		i_mbus_ip = -1;
		i_mbus_ip_eth = -1;
		i_vs_server = -1;
		i_mbus_ipslave = -1;
		i_mbus_ipslave_eth = -1;
		i_mbus_ser_slave = -1;

		powerMode = new HashMap<String, String>();
		// Both UNKOWN and MOBILE_POWERED map to MobilePowered, so two file values yield the same
		// model value.
		powerMode.put("UNKOWN", "MobilePowered");
		powerMode.put("MOBILE_POWERED", "MobilePowered");
		powerMode.put("FIXED_POWERED", "FixedPowered");
		powerMode.put("MOBILE_BATTERY", "MobileBattery");
		powerMode.put("FIXED_BATTERY", "FixedBattery");
		powerMode.put("MOBILE_MIN_BATTERY", "Mobile MinBattery");
		powerMode.put("MOBILE_PARKED", "MobileParked");

		routing = new HashMap<String, String>();
		// Routing text with no key here makes get return null, and that null is what the ftp and
		// virtual-serial branches then store.
		routing.put("CELL_ONLY", "Cell");
		routing.put("CELL_SAT", "Sat/Cell");
		routing.put("SAT_ONLY", "Sat");

		type = new HashMap<String, String>();
		type.put("DISABLED", "Disabled");
		// Keys include the space, so DIGITAL INPUT matches but DIGITAL_INPUT does not.
		type.put("DIGITAL INPUT", "Digital Input");
		type.put("DIGITAL OUTPUT", "Digital Output");
		type.put("ANALOG INPUT", "Analog Input");

		mode = new HashMap<String, String>();
		mode.put("ON/OFF", "On/Off");
		mode.put("PULSE", "Pulse");
		mode.put("FAILSAFE", "Failsafe");

		parity = new HashMap<String, String>();
		// Parity is looked up with the trimmed, upper-cased text, so e, E and a padded E all
		// become Even.
		parity.put("N", "None");
		parity.put("E", "Even");
		parity.put("O", "Odd");
	}

	/**
	 * Only takes effect if called before fromXml, since each set call reads this field while
	 * parsing.
	 */
	public void setAll(boolean all) {
		this.all = all;
	}

	/**
	 * Parses the whole string synchronously and writes into the model as each leaf element closes,
	 * so values written before a later parse failure stay in the model.
	 */
	public void fromXml(String xml) throws Exception {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			// getBytes encodes as UTF-8, the encoding the parser assumes.
			InputStream is = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

			// The handler keeps three pieces of state across callbacks: the open-element stack,
			// the text gathered since the innermost element opened, and push, which is true only
			// while no child element has closed inside the innermost open element.
			DefaultHandler handler = new DefaultHandler() {

				boolean push;
				String value;
				Stack<String> stack = new Stack<String>();

				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {

					// Each start resets value, so text before a child element is dropped and only
					// a leaf's own text reaches set.
					stack.push(qName);
					push = true;
					value = "";
				}

				public void endElement(String uri, String localName, String qName) throws SAXException {

					// push is false when a child already closed inside this element, so only
					// leaves call set; for <general><port>5000</port></general> only port produces
					// a call, with value 5000.
					if (push) {
						if (stack.peek().compareTo(qName) == 0) {

							String delimit = "";
							String name = "";

							// Stack iterates from bottom to top, so the path runs from the root:
							// config, general, port gives config.general.port.
							for (String s : stack) {

								name = name + delimit + s;
								delimit = ".";
							}

							set(name, value, all);
						}
					}

					// Popping on every end, leaf or not, keeps the stack matching the open
					// elements; clearing push stops the enclosing element from being treated as a
					// leaf.
					stack.pop();
					push = false;
				}

				public void characters(char ch[], int start, int length) throws SAXException {

					// Text may be delivered in several chunks
					value = value + new String(ch, start, length);
				}
			};

			saxParser.parse(is, handler);

		} catch (Exception e) {
			// Any failure, including an unsupported parser feature or malformed XML, is logged at
			// trace level with its cause and rethrown as a plain Exception that carries only a
			// message.
			logger.trace("Can't parse XML string", e);
			throw new Exception("Can't parse XML string");
		}
	}

	/**
	 * Matches the dotted path against each known key in turn and returns after the first hit;
	 * unknown paths fall through and are ignored. Integer fields parse the raw text, while flags,
	 * variant, version, parity and the modbus protocols use v, the trimmed upper-case copy.
	 */
	private void set(String name, String value, boolean all) {

		String v;

		v = value.toUpperCase().trim();

		// Any exception from parsing or from the model, such as non-numeric text, is caught below
		// so one bad field does not stop the rest of the file.
		try {

			if (name.compareTo("config.general.timezone-hr") == 0) {
				model.system.timeZoneHr.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.timezone-min") == 0) {
				model.system.timeZoneMin.set(Integer.parseInt(value));
				return;
			}

			// The variant and version are applied only when all is true; otherwise the element is
			// consumed and ignored.
			if (name.compareTo("config.general.variant") == 0) {
				if (all)
					model.setHardwareVariant(new HardwareVariant(v));
				return;
			}

			if (name.compareTo("config.general.version") == 0) {
				if (all)
					model.system.version.set(new ApplicationVersion(v));
				return;
			}

			if (name.compareTo("config.general.ledon") == 0) {
				model.system.ledOn.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.wakeup") == 0) {
				model.system.wakeup.set(value);
				return;
			}

			if (name.compareTo("config.general.timeout") == 0) {
				model.system.bufferTimeout.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.power-mode") == 0) {
				// Power mode is looked up with the untrimmed original text; when no key matches,
				// that text is stored as is, so FIXED_BATTERY becomes FixedBattery but an unlisted
				// Eco stays Eco.
				if (powerMode.get(value) == null) {
					model.system.powerMode.set(value);
				} else {
					model.system.powerMode.set(powerMode.get(value));
				}
				return;
			}

			if (name.compareTo("config.general.gps-update") == 0) {
				model.system.gpsUpdate.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.enable-accel") == 0) {
				model.accelerometer.enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.threshold") == 0) {
				model.accelerometer.threshold.set(Integer.parseInt(value));
				return;
			}
			if (name.compareTo("config.general.checkinterval") == 0) {
				model.accelerometer.checkInterval.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.debouncecount") == 0) {
				model.accelerometer.debounceCount.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.enable-cell") == 0) {
				model.cell.enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.enable-sat") == 0) {
				model.system.enableSat.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.power-save") == 0) {
				model.system.powerSave.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.apn") == 0) {
				// The APN keeps only letters, digits, space, dot, underscore and hyphen, so my
				// apn!.net becomes my apn.net.
				model.cell.apn.set(value.replaceAll("[^a-zA-Z0-9 ._-]", ""));
				return;
			}

			if (name.compareTo("config.general.address") == 0) {
				model.cell.address.set(value);
				return;
			}

			if (name.compareTo("config.general.port") == 0) {
				model.cell.port.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.restart") == 0) {
				model.cell.restart.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.interval") == 0) {
				model.cell.interval.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.enable-terminal") == 0) {
				model.asciiTerminal.enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.terminal-delay") == 0) {
				model.asciiTerminal.delay.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.auto-scroll") == 0) {
				model.asciiTerminal.autoScroll.set(enable(v));
				return;
			}

			if (name.compareTo("config.general.enable-ftp") == 0) {
				model.ftp.enable.set(enable(v));

				return;
			}

			if (name.compareTo("config.general.ftp-host") == 0) {
				// Host, username and password are stored exactly as read, without trimming or
				// filtering.
				model.ftp.host.set(value);
				return;
			}

			if (name.compareTo("config.general.ftp-username") == 0) {
				model.ftp.username.set(value);
				return;
			}

			if (name.compareTo("config.general.ftp-password") == 0) {
				model.ftp.password.set(value);
				return;
			}

			if (name.compareTo("config.general.ftp-delay") == 0) {
				model.ftp.delay.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.general.ftp-routing") == 0) {
				// The routing table turns the file text into its display form, so SAT_ONLY becomes
				// Sat.
				model.ftp.routing.set(routing.get(value));
				return;
			}

			// baud-rate must come first in each serial port element, because it advances i_ser and
			// the parity, data, stop and timeout fields that follow write to the index it set; a
			// second port's baud-rate moves to index 1.
			if (name.compareTo("config.serial.port.baud-rate") == 0) {
				i_ser++;
				// Integer.valueOf gets the trimmed text v here, so padded numbers still parse.
				model.comSerial.get(i_ser).baudRate.set(Integer.valueOf(v));
				return;
			}

			if (name.compareTo("config.serial.port.parity") == 0) {
				model.comSerial.get(i_ser).parity.set(parity.get(v));
				return;
			}

			if (name.compareTo("config.serial.port.data") == 0) {
				model.comSerial.get(i_ser).data.set(Integer.valueOf(v));
				return;
			}

			if (name.compareTo("config.serial.port.stop") == 0) {
				model.comSerial.get(i_ser).stop.set(Integer.valueOf(v));
				return;
			}

			if (name.compareTo("config.serial.port.timeout") == 0) {
				model.comSerial.get(i_ser).timeout.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial.enable") == 0) {
				model.grabSerial.enable.set(enable(v));
				return;
			}

			// This path only matches a port element holding text alone; a port element with
			// children is not a leaf and goes through the config.serial.port branches above
			// instead.
			if (name.compareTo("config.serial.port") == 0) {
				model.grabSerial.port.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial.delay") == 0) {
				model.grabSerial.delay.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial.max-size") == 0) {
				model.grabSerial.maxSize.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial.flow-control") == 0) {
				model.grabSerial.flowControl.set(enable(v));
				return;
			}

			if (name.compareTo("config.serial.prefix") == 0) {
				// The prefix filter also strips spaces and dots, unlike the APN and tag names, so
				// A.b c-1 becomes Abc-1.
				model.grabSerial.prefix.set(value.replaceAll("[^a-zA-Z0-9_-]", ""));
				return;
			}

			if (name.compareTo("config.serial.meta-data") == 0) {
				model.grabSerial.metaData.set(enable(v));
				return;
			}

			// ipaddress leads each ethernet port and advances i_eth; ipport, timeout and protocol
			// that follow fill that same entry.
			if (name.compareTo("config.ethernet.port.ipaddress") == 0) {

				i_eth++;
				model.comEthernet.get(i_eth).ipAddress.set(value);
				return;
			}

			if (name.compareTo("config.ethernet.port.ipport") == 0) {
				model.comEthernet.get(i_eth).port.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.ethernet.port.timeout") == 0) {
				model.comEthernet.get(i_eth).timeout.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.ethernet.port.protocol") == 0) {
				// The element holds an integer code, and the model stores the string
				// Protocol.string returns for it.
				model.comEthernet.get(i_eth).protocol.set(Protocol.string(Integer.parseInt(value)));
				return;
			}

			if (name.compareTo("config.digital-io.port.type") == 0) {

				// type leads each digital-io port; its lookup uses the untrimmed text, so only
				// exact keys such as DIGITAL OUTPUT map.
				i_digio++;
				model.onboardIo.get(i_digio).type.set(type.get(value));
				return;
			}

			if (name.compareTo("config.digital-io.port.mode") == 0) {
				model.onboardIo.get(i_digio).mode.set(mode.get(value));
				return;
			}

			if (name.compareTo("config.digital-io.port.base") == 0) {
				model.onboardIo.get(i_digio).base.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.digital-io.port.duration") == 0) {
				model.onboardIo.get(i_digio).duration.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.oneshot.enable") == 0) {
				model.oneShot.enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.oneshot.port") == 0) {
				model.oneShot.port.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.oneshot.invert") == 0) {
				model.oneShot.invert.set(enable(v));
				return;
			}

			if (name.compareTo("config.oneshot.delay") == 0) {
				model.oneShot.delay.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.oneshot.interval") == 0) {
				model.oneShot.interval.set(Integer.parseInt(value));
				return;
			}

			// Each point name creates a new tag appended to model.tag; status and coils points
			// become digital tags, inputs and holdings points analog tags. The names keep the same
			// characters as the APN.
			if (name.compareTo("config.status.point.name") == 0) {
				TagDigital tag = new TagDigital();
				tag.name.set(value.replaceAll("[^a-zA-Z0-9 ._-]", ""));
				model.tag.add(tag);
				return;
			}

			if (name.compareTo("config.coils.point.name") == 0) {
				TagDigital tag = new TagDigital();
				tag.name.set(value.replaceAll("[^a-zA-Z0-9 ._-]", ""));
				model.tag.add(tag);
				return;
			}

			if (name.compareTo("config.inputs.point.name") == 0) {
				TagAnalog tag = new TagAnalog();
				tag.name.set(value.replaceAll("[^a-zA-Z0-9 ._-]", ""));
				model.tag.add(tag);
				return;
			}

			if (name.compareTo("config.holdings.point.name") == 0) {
				TagAnalog tag = new TagAnalog();
				tag.name.set(value.replaceAll("[^a-zA-Z0-9 ._-]", ""));
				model.tag.add(tag);
				return;
			}

			// Each repeated connection section below uses enable as its lead field to advance its
			// own counter, so the enable element must precede the other fields of its connection.
			if (name.compareTo("config.modbus-ip.connection.enable") == 0) {
				i_mbus_ip++;
				model.ipMuxOta.get(i_mbus_ip).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ip.connection.protocol") == 0) {
				// The protocol is stored as the trimmed upper-case text, with no lookup.
				model.ipMuxOta.get(i_mbus_ip).protocol.set(v);
				return;
			}

			if (name.compareTo("config.modbus-ip.connection.ip-port") == 0) {
				model.ipMuxOta.get(i_mbus_ip).otaPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ip.connection.com-port") == 0) {
				model.ipMuxOta.get(i_mbus_ip).comPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ip.connection.enable-rtu") == 0) {
				model.ipMuxOta.get(i_mbus_ip).rtuEnable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ip.connection.rtu-id") == 0) {
				model.ipMuxOta.get(i_mbus_ip).rtuId.set(Integer.parseInt(value));
				return;
			}

			// The eth-connection entries have their own counter, independent of the OTA
			// connections above, so both lists start at index 0.
			if (name.compareTo("config.modbus-ip.eth-connection.enable") == 0) {
				i_mbus_ip_eth++;
				model.ipMuxEth.get(i_mbus_ip_eth).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.protocol") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).protocol.set(v);
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.ip-port") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).ipPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.com-port") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).comPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.enable-rtu") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).rtuEnable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.rtu-id") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).rtuId.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ip.eth-connection.delay") == 0) {
				model.ipMuxEth.get(i_mbus_ip_eth).delay.set(Integer.parseInt(value));
				return;
			}

			// The serial mux is a single entry with no counter, so a second connection element
			// overwrites the first.
			if (name.compareTo("config.serial-mux.connection.enable") == 0) {
				model.serialMux.enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.serial-mux.connection.src-port") == 0) {
				model.serialMux.srcPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial-mux.connection.dst-port") == 0) {
				model.serialMux.dstPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.serial-mux.connection.enable-rtu") == 0) {
				model.serialMux.rtuEnable.set(enable(v));
				return;
			}

			if (name.compareTo("config.serial-mux.connection.rtu-id") == 0) {
				model.serialMux.rtuId.set(Integer.parseInt(value));
				return;
			}

			// Virtual-serial connections advance i_vs_server on enable, like the modbus sections.
			if (name.compareTo("config.vs-server.connection.enable") == 0) {
				i_vs_server++;
				model.virtualSerial.get(i_vs_server).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.vs-server.connection.ota-port") == 0) {
				model.virtualSerial.get(i_vs_server).otaPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.vs-server.connection.ip-port") == 0) {
				model.virtualSerial.get(i_vs_server).ipPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.vs-server.connection.com-port") == 0) {
				model.virtualSerial.get(i_vs_server).comPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.vs-server.connection.routing") == 0) {
				model.virtualSerial.get(i_vs_server).routing.set(routing.get(value));
				return;
			}

			if (name.compareTo("config.vs-server.connection.override") == 0) {
				model.virtualSerial.get(i_vs_server).overrideEnable.set(enable(v));
				return;
			}

			if (name.compareTo("config.vs-server.connection.duration") == 0) {
				// duration feeds the override field, while the override element sets
				// overrideEnable.
				model.virtualSerial.get(i_vs_server).override.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.connection.enable") == 0) {
				i_mbus_ipslave++;
				model.ipSlaveOta.get(i_mbus_ipslave).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.connection.protocol") == 0) {
				model.ipSlaveOta.get(i_mbus_ipslave).protocol.set(v);
				return;
			}

			if (name.compareTo("config.modbus-ipslave.connection.ip-port") == 0) {
				model.ipSlaveOta.get(i_mbus_ipslave).otaPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.connection.rtu-id") == 0) {
				model.ipSlaveOta.get(i_mbus_ipslave).rtuId.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.eth-connection.enable") == 0) {
				i_mbus_ipslave_eth++;
				model.ipSlaveEth.get(i_mbus_ipslave_eth).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.eth-connection.protocol") == 0) {
				model.ipSlaveEth.get(i_mbus_ipslave_eth).protocol.set(v);
				return;
			}

			if (name.compareTo("config.modbus-ipslave.eth-connection.ip-port") == 0) {
				model.ipSlaveEth.get(i_mbus_ipslave_eth).ipPort.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.eth-connection.rtu-id") == 0) {
				model.ipSlaveEth.get(i_mbus_ipslave_eth).rtuId.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-ipslave.eth-connection.delay") == 0) {
				model.ipSlaveEth.get(i_mbus_ipslave_eth).delay.set(Integer.parseInt(value));
				return;
			}

			// Serial slave connections advance i_mbus_ser_slave on enable; port and rtu-id then
			// fill that entry.
			if (name.compareTo("config.modbus-serial-slave.connection.enable") == 0) {
				i_mbus_ser_slave++;
				model.serialSlave.get(i_mbus_ser_slave).enable.set(enable(v));
				return;
			}

			if (name.compareTo("config.modbus-serial-slave.connection.port") == 0) {
				model.serialSlave.get(i_mbus_ser_slave).port.set(Integer.parseInt(value));
				return;
			}

			if (name.compareTo("config.modbus-serial-slave.connection.rtu-id") == 0) {
				model.serialSlave.get(i_mbus_ser_slave).rtuId.set(Integer.parseInt(value));
				return;
			}

		} catch (Exception e) {
			// Logged at trace level only, with the path and raw text, and the field is skipped.
			logger.trace(e.getMessage() + " " + name + " " + value, e);
		}
	}

	/**
	 * Returns true only for the exact string YES; NO, empty and any other text give false, so
	 * callers pass the trimmed upper-case v to accept yes or Yes.
	 */
	private boolean enable(String s) {

		if (s.compareTo("YES") == 0) {
			return true;
		}

		if (s.compareTo("NO") == 0) {
			return false;
		}

		return false;
	}
}
