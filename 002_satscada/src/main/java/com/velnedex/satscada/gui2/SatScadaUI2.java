package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main GUI application class
 */
public class SatScadaUI2 extends Application {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * JavaFX application start method.
	 * Loads FXML file.
	 * 
	 * @param primaryStage
	 * @throws Exception
	 */

	@Override
    public void start(Stage primaryStage) throws Exception {		
   	
		// Start model singleton class 
		
		Model model = Model.getInstance();
		model.system.update();
		// Set before the FXML load, so controllers created during loading can already read the
		// owner stage.
		model.owner = primaryStage;
		
		logger.info("SatSCADA GUI " + model.version.get() + " -- Build Date " + model.date.get());
				
		// Load GUI form
		
        Parent root = FXMLLoader.load(getClass().getClassLoader().getResource("main.fxml"));
                
        // Load CSS
        
        Scene scene = new Scene(root);
        scene.getStylesheets().add(getClass().getClassLoader().getResource("main.css").toExternalForm());        
        
        // Display scene
        

        primaryStage.setScene(scene);
        
        // Load icons
        
        Image icon = new Image(getClass().getClassLoader().getResourceAsStream("logo.gif"));
        primaryStage.getIcons().add(icon);
                
        primaryStage.setTitle("VelneDex SatSCADA GUI");
        // Fixed size: the window takes the preferred size of the loaded layout.
        primaryStage.setResizable(false);
        primaryStage.sizeToScene();
        primaryStage.show();        
             
    }
	
	/**
	 * JavaFX application stop method.
	 * Disconnects device and exit application.
	 * 
	 * @throws Exception
	 */
	
	@Override 
	public void stop() throws Exception {
		Model model = Model.getInstance();
		
		// The device is null when no connection was made or an attempt failed or was cancelled.
		if ( model.device != null )
			model.device.disconnect();
		
		Platform.exit();
		// Ends the JVM even if a connect task thread is still polling for the prompt.
		System.exit(0);
		
		super.stop();
	}

    public static void main(String[] args) {
    	launch(args);        
    }
}
