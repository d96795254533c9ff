/*
 * Checks that a configuration survives PinConverter and JsonConverter. throughTerminal() plays the
 * terminal as a map keyed "sin/pin": it seeds the version and raw variant cells, then stores each
 * property from toPin. It then answers only the pins that pinList asks for, and fromPin turns
 * those back into a Pojo. sampleConfig() fills many sections, and the comparisons are made on the
 * JSON text of both Pojos, so each of those sections is covered.
 */
package com.velnedex.satscada.common;

import static org.junit.Assert.*;

import com.velnedex.satscada.pojo.Pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Config conversion as the GUIs join it: toPin's properties are written to the terminal in order
 * (a later write of a pin replaces an earlier one), pinList names the pins read back, and fromPin
 * builds the configuration from what the terminal answers.
 */
public class ConversionTest {

	/** Writes toPin(pojo) to a terminal that reports the given variant and version, reads it back. */
	static Properties throughTerminal(Pojo pojo, int rawVariant, int major, int minor, int patch) throws Exception {
		new OnboardConfig(); // as both GUIs do at start: fills the onboard port types toPin reads
		// A LinkedHashMap keeps a key's first position, and a later put of the same key replaces
		// its value, so the last write of a pin wins.
		Map<String, String[]> terminal = new LinkedHashMap<>();
		// Cells 210/22 to 210/25 hold major, minor, patch and raw variant, taken from the
		// parameters.
		terminal.put("210/22", new String[] {String.valueOf(major), "unsignedint"});
		terminal.put("210/23", new String[] {String.valueOf(minor), "unsignedint"});
		terminal.put("210/24", new String[] {String.valueOf(patch), "unsignedint"});
		terminal.put("210/25", new String[] {String.valueOf(rawVariant), "unsignedint"});
		Properties written = PinConverter.toPin(pojo);
		for (int i = 0; i < written.sin.size(); i++) {
			terminal.put(written.sin.get(i) + "/" + written.pin.get(i), new String[] {written.value.get(i), written.type.get(i)});
		}
		Properties asked = PinConverter.pinList(pojo);
		Properties read = new Properties();
		for (int i = 0; i < asked.sin.size(); i++) {
			// Pins the terminal does not hold are left out of the reply, not sent empty.
			String[] v = terminal.get(asked.sin.get(i) + "/" + asked.pin.get(i));
			if (v != null) {
				read.add(asked.sin.get(i), asked.pin.get(i), v[0], v[1]);
			}
		}
		return read;
	}

	/**
	 * Sets fields in the system, cell, serial, onboard I/O, IP mux, serial slave, callout,
	 * one-shot and grab-serial sections, so a field dropped in either direction changes the JSON
	 * being compared.
	 */
	static Pojo sampleConfig() {
		Pojo pojo = new Pojo();
		pojo.system.variant = "SAT120";
		pojo.system.subVariant = "4";
		pojo.system.version = "2.0.2";
		pojo.system.ledOn = true;
		pojo.system.timeZoneHr = -6;
		pojo.system.gpsUpdate = 3600;
		pojo.configId = 424242;
		pojo.cell.apn = "apn.example";
		pojo.cell.address = "127.0.0.1";
		pojo.cell.port = 20000;
		pojo.cell.restart = true;
		pojo.cell.interval = 60;
		pojo.comSerial.get(0).baudRate = 19200;
		pojo.comSerial.get(0).parity = "Even";
		pojo.comSerial.get(1).stop = 2;
		pojo.comSerial.get(1).timeout = 800;
		pojo.onboardIo.get(0).type = "Digital Input";
		pojo.onboardIo.get(0).base = 15;
		pojo.onboardIo.get(1).type = "Digital Output";
		pojo.onboardIo.get(1).mode = "Pulse";
		pojo.onboardIo.get(1).invert = true;
		pojo.onboardIo.get(2).type = "Analog Input";
		pojo.ipMuxOta.get(0).enable = true;
		pojo.ipMuxOta.get(0).otaPort = 2;
		pojo.ipMuxOta.get(0).comPort = 1;
		pojo.ipMuxOta.get(0).rtuEnable = true;
		pojo.ipMuxOta.get(0).rtuId = 7;
		pojo.serialSlave.get(0).enable = true;
		pojo.serialSlave.get(0).rtuId = 3;
		pojo.calloutControl.interval = 30;
		pojo.oneShot.enable = true;
		pojo.oneShot.port = 2;
		pojo.grabSerial.prefix = "GRAB";
		return pojo;
	}

	@Test
	public void configRoundTripsThroughPins() throws Exception {
		Pojo pojo = sampleConfig();
		// Raw variant 4 and version 2.0.2, matching the version the Pojo states.
		Pojo back = PinConverter.fromPin(throughTerminal(pojo, 4, 2, 0, 2));
		// Compared as JSON text, so every field of every section must come back equal.
		assertEquals(JsonConverter.toJson(pojo), JsonConverter.toJson(back));
	}

	@Test
	public void sat130ConfigRoundTripsThroughPins() throws Exception {
		Pojo pojo = sampleConfig();
		pojo.system.variant = "SAT130";
		pojo.system.subVariant = "5";
		pojo.comEthernet.get(0).ipAddress = "127.0.0.1";
		pojo.comEthernet.get(0).port = 502;
		pojo.ipMuxEth.get(0).enable = true;
		pojo.ipMuxEth.get(0).comPort = 2;
		pojo.ipMuxEth.get(0).ipPort = 5020;
		pojo.ipSlaveEth.get(1).enable = true;
		pojo.ipSlaveEth.get(1).ipPort = 5021;
		pojo.onboardIo.get(0).type = "Digital Output";
		pojo.onboardIo.get(1).type = "Digital Input";
		// Raw variant 5 with version 2.0.2 for the SAT130 case.
		Pojo back = PinConverter.fromPin(throughTerminal(pojo, 5, 2, 0, 2));
		assertEquals(JsonConverter.toJson(pojo), JsonConverter.toJson(back));
		// the Ethernet ports are there from 1.4.3, before the Ethernet mux
		pojo.system.version = "1.4.3";
		// At 1.4.3 only the Ethernet port fields are checked, not the whole JSON.
		back = PinConverter.fromPin(throughTerminal(pojo, 5, 1, 4, 3));
		assertEquals("127.0.0.1", back.comEthernet.get(0).ipAddress);
		assertEquals(502, back.comEthernet.get(0).port);
	}

	@Test
	public void configRoundTripsThroughJson() throws Exception {
		Pojo pojo = sampleConfig();
		String json = JsonConverter.toJson(pojo);
		assertEquals(json, JsonConverter.toJson(JsonConverter.fromJson(json)));
		// An unknown field is skipped rather than treated as an error, and the known ones still
		// load.
		assertEquals(7, JsonConverter.fromJson("{\"configId\":7,\"unknown\":1}").configId);
	}

	@Test
	public void fromPinNeedsTheVariantAndNamesTheFailingSection() throws Exception {
		Properties p = throughTerminal(sampleConfig(), 4, 2, 0, 2);
		Properties noVariant = new Properties();
		Properties noSerial = new Properties();
		for (int i = 0; i < p.sin.size(); i++) {
			// noVariant drops 210/25, the raw variant cell; noSerial drops 22/3, which the failure
			// text ties to the serial data bits.
			if (!(p.sin.get(i) == 210 && p.pin.get(i) == 25)) {
				noVariant.add(p.sin.get(i), p.pin.get(i), p.value.get(i), p.type.get(i));
			}
			if (!(p.sin.get(i) == 22 && p.pin.get(i) == 3)) {
				noSerial.add(p.sin.get(i), p.pin.get(i), p.value.get(i), p.type.get(i));
			}
		}
		try {
			PinConverter.fromPin(noVariant);
			fail("no variant accepted");
		} catch (Exception e) {
			// The exception message names the section that could not be read.
			assertEquals("Error reading variant and version", e.getMessage());
		}
		try {
			PinConverter.fromPin(noSerial);
			fail("no serial data bits accepted");
		} catch (Exception e) {
			assertEquals("Error reading serial parameters", e.getMessage());
		}
	}

	@Test
	public void resetSinsFollowVariantAndVersion() {
		// SAT120 at 1.3.8 includes SIN 25 but not 214; SAT130 at 1.4.3 includes 61 and 214, 217,
		// 219 and 221, but neither 25 nor 223.
		ArrayList<Integer> old = ResetSIN.getList(HardwareVariant.SAT120, "1.3.8");
		assertTrue(old.contains(25));
		assertFalse(old.contains(214));
		ArrayList<Integer> sat130 = ResetSIN.getList(HardwareVariant.SAT130, "1.4.3");
		assertTrue(sat130.contains(61));
		assertFalse(sat130.contains(25));
		assertTrue(sat130.containsAll(java.util.List.of(214, 217, 219, 221)));
		assertFalse(sat130.contains(223));
		// An unparsable version gives the same list as 0.0.0.
		assertEquals(ResetSIN.getList(HardwareVariant.SAT100, "0.0.0"), ResetSIN.getList(HardwareVariant.SAT100, "garbage"));
	}
}
