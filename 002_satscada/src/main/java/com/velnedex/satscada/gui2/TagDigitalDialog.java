/*
 * Shows the digital tag form as a Dialog whose result is the edited tag on OK and null on any
 * other button. The FXML is loaded with a TagDigitalController built around the given tag, and the
 * result converter pulls the finished tag from that controller.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagDigital;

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

public class TagDigitalDialog extends Dialog<TagDigital>
{
	private final static Logger logger = LogManager.getLogger();

    public TagDigitalDialog(TagDigital tagDigital)
    {
    	try
    	{
    		Model model = Model.getInstance();
	        FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("tag_digital.fxml"));
	        TagDigitalController controller = new TagDigitalController(tagDigital);
	        // The controller is set before load so the loader injects the controls into it and
	        // calls its initialize.
	        loader.setController(controller);
	        Parent root = loader.load();

	        getDialogPane().setContent(root);
	        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

			setTitle("Digital Tag");
	        Image icon = new Image(getClass().getClassLoader().getResourceAsStream("logo.gif"));
	    	// The owner is taken from the shared Model and set here, before the dialog is shown.
	    	Stage stage = (Stage) getDialogPane().getScene().getWindow();
			stage.initOwner(model.owner);
	    	stage.getIcons().add(icon);
	    	stage.setOnCloseRequest(event -> {
	    	    stage.hide();
	    	});

	        setResultConverter(new Callback<ButtonType, TagDigital>() {
	            @Override
	            public TagDigital call(ButtonType b) {
	                // Only OK calls getTag, which attaches the chosen transforms; any other button
	                // yields null.
	                if (b == ButtonType.OK)
	                {
	                    return controller.getTag();
	                }

	                return null;
	            }
	        });
    	}
    	catch (IOException e)
    	{
    		// If loading fails, the error is only traced and the dialog is left without content or
    		// buttons.
    		logger.trace("Digital tag dialog", e);
    	}
    }
}
