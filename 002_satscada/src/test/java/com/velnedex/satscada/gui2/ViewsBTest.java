package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.model.Poll;
import com.velnedex.satscada.model.TagAnalog;
import com.velnedex.satscada.model.TagDigital;
import com.velnedex.satscada.model.TransformAnalog;
import com.velnedex.satscada.model.TransformDigital;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads each view of part B the way the program does: by its own fx:controller, or with the
 * controller set in code for the dialogs and transforms. Runs under xvfb.
 */
public class ViewsBTest
{
	@BeforeClass
	public static void startFx() throws Exception
	{
		Fx.start();
	}

	private static FXMLLoader loader(String name, Object controller) throws Exception
	{
		FXMLLoader loader = new FXMLLoader(ViewsBTest.class.getClassLoader().getResource(name));
		if (controller != null)
			loader.setController(controller);
		assertNotNull(name, (Node) loader.load());
		return loader;
	}

	@Test
	public void viewsWithTheirOwnController() throws Exception
	{
		String[] views = { "serial_connect.fxml", "ssh_connect.fxml", "ping.fxml", "support.fxml",
				"poll.fxml", "tag.fxml", "serialmux.fxml", "vserial.fxml", "serialslave.fxml" };
		for (String view : views)
			Fx.onFx(() -> loader(view, null));
		// selectRow tests isPrimaryButtonDown, which only a press event carries.
		FXMLLoader ota = Fx.onFx(() -> loader("ota_connect.fxml", null));
		assertNotNull(((TableView<?>) ota.getNamespace().get("tableView")).getOnMousePressed());
	}

	@Test
	public void pollDialogShowsThePaneOfEachSide() throws Exception
	{
		Fx.onFx(() -> {
			Poll poll = new Poll();
			FXMLLoader loader = loader("poll_dialog.fxml", new PollDialogController(poll));
			// External to External: the External pane (third source child, second destination
			// child) is the one shown.
			assertTrue(((Node) loader.getNamespace().get("srcReg")).getParent().isVisible());
			assertTrue(((Node) loader.getNamespace().get("dstReg")).getParent().isVisible());
			return null;
		});
	}

	@Test
	public void tagDialogsLoadTheirTransforms() throws Exception
	{
		Fx.onFx(() -> {
			loader("transform_analog.fxml", new TransformAnalogController(new TransformAnalog()));
			loader("transform_digital.fxml", new TransformDigitalController(new TransformDigital()));
			Object[][] dialogs = { { "tag_analog.fxml", new TagAnalogController(new TagAnalog()) },
					{ "tag_digital.fxml", new TagDigitalController(new TagDigital()) } };
			for (Object[] d : dialogs)
			{
				FXMLLoader loader = loader((String) d[0], d[1]);
				// The tag controllers swallow a transform load failure, so look for the result.
				assertEquals((String) d[0], 1, ((Pane) loader.getNamespace().get("inbound")).getChildren().size());
				assertEquals((String) d[0], 1, ((Pane) loader.getNamespace().get("outbound")).getChildren().size());
			}
			return null;
		});
	}
}
