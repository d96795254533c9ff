/*
 * Shows the analog tag editor in a dialog with OK and Cancel buttons, owned by the model's owner
 * window and titled with the application icon. The controller is created with the tag and handed
 * to the loader before loading, so its initialize method binds that tag.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagAnalog;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagAnalogDialog extends Dialog<TagAnalog> {
	private final static Logger logger = LogManager.getLogger();
	
	public TagAnalogDialog(TagAnalog tagAnalog) {
	try {
		Model model = Model.getInstance();
		FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("tag_analog.fxml"));
		TagAnalogController controller = new TagAnalogController(tagAnalog);
		loader.setController(controller);
		Parent root = loader.load();
		getDialogPane().setContent(root);
		getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		setTitle("Analog Tag");
		Image icon = new Image(getClass().getClassLoader().getResourceAsStream("logo.gif"));
		Stage stage = (Stage) getDialogPane().getScene().getWindow();
		stage.initOwner(model.owner);
		stage.getIcons().add(icon);
		stage.setOnCloseRequest(event ->  stage.hide());
		
		 setResultConverter(new Callback<ButtonType, TagAnalog>() {
			@Override
			public TagAnalog call(ButtonType b) {
				// Field edits are already bound into the tag as the user types, so Cancel returns
				// null but does not undo them; only the transforms are written back on OK.
				if (b == ButtonType.OK) {
					return controller.getTag();
				}
				return null;
			}
		 });
	} catch (IOException e) {
		// If loading fails, the error is only logged at trace level and the dialog has no content.
		logger.trace("Analog tag dialog", e);
	}
	}

}
