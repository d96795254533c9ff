package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the main window and the views of part A the way the program does (FXMLLoader on the
 * classpath-root resource, controller named by fx:controller). Runs under xvfb.
 */
public class ViewsATest
{
	@BeforeClass
	public static void startFx() throws Exception
	{
		Fx.start();
	}

	/**
	 * Loads a view and checks that every @FXML field of its controller was injected, so a field
	 * that initialize() does not touch is caught too.
	 */
	private static FXMLLoader load(String name) throws Exception
	{
		FXMLLoader loader = new FXMLLoader(ViewsATest.class.getClassLoader().getResource(name));
		assertNotNull(name, loader.load());
		Object controller = loader.getController();
		assertNotNull(name, controller);
		for (Field f : controller.getClass().getDeclaredFields())
		{
			if (f.isAnnotationPresent(FXML.class))
			{
				f.setAccessible(true);
				assertNotNull(name + " " + f.getName(), f.get(controller));
			}
		}
		return loader;
	}

	@Test
	public void mainWindowShowsTheFormOfEachTreeRow() throws Exception
	{
		Fx.onFx(() -> {
			FXMLLoader loader = load("main.fxml");
			MainController main = loader.getController();
			@SuppressWarnings("unchecked")
			TreeView<String> tree = (TreeView<String>) loader.getNamespace().get("treeView");
			Pane content = (Pane) loader.getNamespace().get("content");
			// MainController swallows a form's load error and leaves the content pane empty.
			for (int i = 0; i < tree.getExpandedItemCount(); i++)
			{
				tree.getSelectionModel().select(i);
				main.keyReleased(null);
				assertEquals(tree.getTreeItem(i).getValue(), 1, content.getChildren().size());
			}
			return null;
		});
		String[] views = { "config.fxml", "general.fxml", "info.fxml", "comports.fxml", "onboard_io.fxml",
				"grabserial.fxml", "oneshot.fxml", "callouts.fxml", "connections.fxml", "ipmux.fxml", "ipslave.fxml",
				"about.fxml", "config_init.fxml", "config_write.fxml" };
		for (String view : views)
			Fx.onFx(() -> load(view));
	}

	@Test
	public void simpleDemoShowsItsTree() throws Exception
	{
		String shown = Fx.onFx(() -> {
			Stage stage = new Stage();
			new SimpleDemo().start(stage);
			@SuppressWarnings("unchecked")
			TreeView<String> tree = (TreeView<String>) ((AnchorPane) stage.getScene().getRoot()).getChildren().get(0);
			stage.close();
			return tree.getTreeItem(0).getValue() + tree.getTreeItem(1).getValue() + tree.getTreeItem(2).getValue();
		});
		assertEquals("RootAB", shown);
	}
}
