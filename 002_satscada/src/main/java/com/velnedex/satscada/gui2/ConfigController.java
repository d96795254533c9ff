/*
 * Handles the help actions of the configuration view by opening vendor web pages in the system
 * browser through java.awt.Desktop. The Desktop is fetched in initialize, so the three handlers
 * rely on initialize having run. initialize also points the shared help field at the GUI page.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import java.awt.Desktop;
import java.net.URI;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigController {
	private static final Logger logger = LogManager.getLogger();
	
	private Desktop desktop;
	
    @FXML
    void contents(ActionEvent event) {
        try {
            desktop.browse(new URI("https://www.vendor.example/wiki/product/doku.php?id=gui2:gui"));
        } catch (Exception e) {
        }
        
    }
    
    @FXML
    void productPage(ActionEvent event) {
        try {
            desktop.browse(new URI("https://www.vendor.example/products/product"));
        } catch (Exception e) {
        }
        
    }
    
    @FXML
    void userGuide(ActionEvent event) {
        try {
            desktop.browse(new URI("https://www.vendor.example/wiki/product"));
        } catch (Exception e) {
        }
        
    }
	
    @FXML
    public void initialize() {
        logger.trace("Initialize config controller");
        
        // Desktop.getDesktop throws where desktop actions are unsupported, so such a failure shows
        // up while the view loads rather than on a click.
        desktop = Desktop.getDesktop();
        Model model = Model.getInstance();
        model.help = "gui2/gui.html";
    }
}
