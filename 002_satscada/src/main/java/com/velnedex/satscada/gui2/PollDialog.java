/*
 * Builds a modal editor for a Poll by loading poll_dialog.fxml with a PollDialogController made
 * from the given poll, then adds OK and Cancel buttons, the owner window, an icon and a title. The
 * result converter turns OK into the controller's poll, and any other button into an empty result
 * from showAndWait.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Poll;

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

public class PollDialog extends Dialog<Poll> {
    private static final Logger logger = LogManager.getLogger();

    public PollDialog(Poll poll) {
        try {
            Model model = Model.getInstance();

            FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("poll_dialog.fxml"));

            // The controller is set before loading, so the FXML must not name its own controller
            // class; the OK result is read from this object.
            final PollDialogController controller = new PollDialogController(poll);
            loader.setController(controller);
            Parent root = loader.load();

            this.getDialogPane().setContent(root);

            this.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

            Image icon = new Image(getClass().getClassLoader().getResourceAsStream("logo.gif"));
            Stage stage = (Stage) this.getDialogPane().getScene().getWindow();

            stage.initOwner(model.owner);
            stage.getIcons().add(icon);
            stage.setTitle("Poll");

            // Closing the window only hides it.
            stage.setOnCloseRequest(event -> {
                stage.hide();
            });

            this.setResultConverter(new Callback<ButtonType, Poll>() {
                @Override
                public Poll call(ButtonType b) {
                    // Any button other than OK returns null, which showAndWait turns into an empty
                    // Optional.
                    if (b == ButtonType.OK) {
                        return controller.getPoll();
                    } else {
                        return null;
                    }
                }
            });

        } catch (IOException e) {
            // If loading fails, the error is logged at trace level and the dialog is left without
            // content or buttons.
            logger.trace("Poll dialog", e);
        }
    }
}
