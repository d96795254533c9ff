/*
 * Checks the static configuration model without a window: Config.validate against tags, onboard
 * ports, one-shot and poll settings; an XML round trip through Config.get and Config.set; a change
 * of variant; and the name-to-code mappings of OnboardConfig and WakeUpInterval. These classes
 * keep their state in static fields that every test shares. For that reason, the @Before method
 * loads a fresh copy of satscada.properties and resets Config to variant 1 before each test.
 */
package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.common.TagDigital;

import org.junit.Before;
import org.junit.Test;

/**
 * The configuration rules the jobs rest on: validation before Save/Write, carrying settings over a
 * variant change, and the onboard pin and wake-up codes the device answers with.
 */
public class ConfigRulesTest {

	@Before
	public void defaults() throws Exception {
		// Ui.props returns a copy with auto-save off, so edits made by the tests never reach the
		// file on disk.
		SatScadaUI.props = Ui.props();
		// The validate test starts by asserting that these variant 1 defaults pass.
		Config.setToDefault(1);
		// as the Onboard I/O card does
		for (int i = 0; i < 4; i++)
			OnboardConfig.ports[i] = SatScadaUI.props.getStringArray("onboard." + (i + 1));
	}

	@Test
	public void validateRejectsRegistersAndPortsThatAreNotConfigured() {
		assertTrue(Config.validate());

		TagDigital pump = new TagDigital(true);
		pump.name = "pump";
		pump.reg = 1;
		Tags.add(pump);
		assertFalse("status register 1 needs onboard port 1 as digital input", Config.validate());
		// Type 1 on onboard port 1 is what the tag on status register 1 needs, so validation
		// passes again.
		Digital.type[0] = 1;
		assertTrue(Config.validate());

		TagDigital twin = new TagDigital(true);
		twin.name = "twin";
		twin.reg = 1;
		Tags.add(twin);
		assertFalse("status register 1 twice", Config.validate());
		// Removes the second tag (index 1) so that only pump stays for the later checks.
		Tags.remove(1);

		OneShot.enable = true;
		OneShot.port = 2;
		assertFalse("one shot port 2 is not a digital input", Config.validate());
		OneShot.port = 1;
		assertTrue(Config.validate());

		Poll.enable[0] = true;
		Poll.reg[0] = 3;
		Poll.regLen[0] = 1;
		Poll.numReg[0] = 1;
		Poll.mstReg[0] = 99;
		// With mstReg 99 validation fails and with 100 it passes, so 100 is the lowest master
		// register accepted here.
		assertFalse("poll register below the map", Config.validate());
		Poll.mstReg[0] = 100;
		assertTrue(Config.validate());
	}

	@Test
	public void xmlKeepsTextWithMarkupCharactersAndTheTags() throws Exception {
		TagDigital pump = new TagDigital(true);
		pump.name = "pump";
		pump.reg = 1;
		Tags.add(pump);
		General.address = "a&b";
		General.ftpPassword = "p&ss<1";
		// Config.get(true) writes the XML and Config.set reads it back. The & and < in the
		// strings, and the tag, must come through unchanged.
		Config.set(Config.get(true), true);
		assertEquals("a&b", General.address);
		assertEquals("p&ss<1", General.ftpPassword);
		assertEquals(1, Tags.size());
	}

	@Test
	public void variantChangeKeepsSettingsAndSameVariantChangesNothing() throws Exception {
		General.timeZoneHr = 4;
		// Setting the variant already in use returns false. Setting another variant returns true
		// and leaves unrelated settings such as timeZoneHr as they were.
		assertFalse(Config.set(1, "1.4.5"));
		assertTrue(Config.set(3, "1.4.5"));
		assertEquals(3, General.variant.getVariant());
		assertEquals(4, General.timeZoneHr);
	}

	@Test
	public void onboardTypesAndPinsFollowTheVariant() {
		// SAT100 (sin 25): a type name from the device becomes the config index and back
		OnboardConfig.setSin(25);
		// Under sin 25, pin 23 selects port 3.
		OnboardConfig.setPin(23);
		assertEquals(3, OnboardConfig.port);
		OnboardConfig.setType("OpenDrainOutputHigh");
		assertEquals(2, OnboardConfig.index);
		// The device name maps to index 2 in the config and to type code 6. Setting code 6 gives
		// the same name back.
		assertEquals(6, OnboardConfig.type());
		OnboardConfig.setType(6);
		assertEquals("OpenDrainOutputHigh", OnboardConfig.getType());

		// SAT130 (sin 61): pins 91 and 93 are the two outputs
		OnboardConfig.setSin(61);
		// Under sin 61, pin 93 is port 2 and an output, and getPin returns the same pin.
		OnboardConfig.setPin(93);
		assertEquals(2, OnboardConfig.port);
		assertFalse(OnboardConfig.input);
		assertEquals(93, OnboardConfig.getPin());
	}

	@Test
	public void wakeUpNamesFromTheDeviceMapToTheCodesWritten() {
		// The same device name must give code 7 either directly or through its index, and code 7
		// must give back the same index.
		int index = WakeUpInterval.string2index("2_minutes");
		assertEquals(7, WakeUpInterval.string2code("2_minutes"));
		assertEquals(7, WakeUpInterval.index2code(index));
		assertEquals(index, WakeUpInterval.code2index(7));
	}
}
