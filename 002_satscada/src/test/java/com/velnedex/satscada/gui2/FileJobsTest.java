/*
 * Checks that configuration survives the trip out to a file and back into the shared Model
 * singleton. One test writes the model as JSON through ModelConverter and JsonConverter, then
 * reads it back; the other reads an XML config through XmlFormatter. Both tests work on the same
 * instance, so each resets it before use.
 */
package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagAnalog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save writes the model as JSON, File > Open (.json) reads it back, the way MainController
 * does it.
 */
public class FileJobsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void configSavedAsJsonOpensAgainTheSame() throws Exception
	{
		Model model = Model.getInstance();
		model.reset();
		model.system.update();
		// Port 1 and a new tag are changed from the reset state, so the saved JSON carries values
		// that differ from it.
		model.onboardIo.get(1).type.set("Analog Input");
		TagAnalog tag = new TagAnalog();
		tag.name.set("level");
		tag.units.set("m");
		model.tag.add(tag);
		assertTrue(model.validate());

		File file = folder.newFile("site.json");
		String saved = JsonConverter.toJson(ModelConverter.fromModel());
		Files.write(file.toPath(), saved.getBytes());

		// The model is reset again before loading, so everything checked afterwards can only have
		// come from the file.
		model.reset();
		model.system.update();
		ModelConverter.toModel(JsonConverter.fromJson(new String(Files.readAllBytes(file.toPath()))));
		assertTrue(model.validate());
		assertEquals("Analog Input", model.onboardIo.get(1).type.get());
		// Writing the model again must give exactly the saved text, so nothing is lost or
		// reordered by the round trip.
		assertEquals(saved, JsonConverter.toJson(ModelConverter.fromModel()));
		assertTrue(saved.contains("\"level\""));
	}

	@Test
	public void xmlConfigOpensIntoTheModel() throws Exception
	{
		Model model = Model.getInstance();
		model.reset();
		XmlFormatter formatter = new XmlFormatter(model);
		formatter.setAll(true);
		// The XML holds upper-case, underscored or spaced values; the assertions below expect the
		// model's own spellings instead, such as FixedPowered, Sat, Pulse and Analog Input.
		formatter.fromXml("<config><general><variant>SAT120</variant><version>1.4.5</version>"
			+ "<apn>site.apn</apn><power-mode>FIXED_POWERED</power-mode><ftp-routing>SAT_ONLY</ftp-routing></general>"
			+ "<digital-io><port><type>DIGITAL OUTPUT</type><mode>PULSE</mode></port>"
			+ "<port><type>ANALOG INPUT</type></port></digital-io></config>");
		assertTrue(model.validate());
		assertEquals("SAT120", model.system.variant.get().toString());
		assertEquals("1.4.5", model.system.version.get().toString());
		assertEquals("site.apn", model.cell.apn.get());
		assertEquals("FixedPowered", model.system.powerMode.get());
		assertEquals("Sat", model.ftp.routing.get());
		// The ports are matched by order: the first port element becomes onboard port 0, the
		// second port 1.
		assertEquals("Pulse", model.onboardIo.get(0).mode.get());
		assertEquals("Analog Input", model.onboardIo.get(1).type.get());
	}
}
