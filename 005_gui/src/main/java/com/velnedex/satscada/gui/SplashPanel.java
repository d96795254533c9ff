/*
 * Builds the welcome panel: a picture panel on the left and a read-only HTML description on the
 * right, each with an empty titled border. Clicking a link in the text opens it in the system's
 * default browser. Any failure there shows an error on the status bar. Each time the panel is
 * shown, it points the global help page at the GUI help document.
 */
package com.velnedex.satscada.gui;

import java.awt.Desktop;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SplashPanel extends JPanel {
	
	private static final long serialVersionUID = 3064411305512015678L;
	private static final Logger logger = LogManager.getLogger();
	
	private JPanel imgPanel;
	private JPanel txtPanel;
	private JTextPane txtPane;
	
	public SplashPanel() {
		
		// This runs on every show, not just the first, so the help page follows whichever panel
		// the user is looking at.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				SatScadaUI.help = "gui/gui.html";
			}
		});
		
		// There are two columns, 260 wide for the picture and 299 growing for the text, in a
		// single growing row. The cell constraints below place the text in column 1 and the
		// picture in column 0.
		setLayout(new MigLayout("", "[260.00][299.00,grow]", "[grow]"));
		
		txtPanel = new JPanel();
		txtPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		txtPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
		add(txtPanel, "cell 1 0,grow");
		
		imgPanel = new BackgroundPanel();
		imgPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(imgPanel, "cell 0 0,grow");
		
		txtPane = new JTextPane();
		txtPane.addHyperlinkListener(new HyperlinkListener() {
		    public void hyperlinkUpdate(HyperlinkEvent event) {        

		        HyperlinkEvent.EventType type = event.getEventType();

		        try {
					
		        	URI uri = event.getURL().toURI();
		        	
			        // Entered and exited events only mean the pointer is over a link, so only an
			        // actual click opens the browser.
			        if (type != HyperlinkEvent.EventType.ACTIVATED) return;   

			    	Desktop desktop = Desktop.getDesktop();
			    	desktop.browse(uri);

		        } catch (Exception e) {
		        	StatusBar.set(StatusBar.ERR, "Can't start the default browser");
		        }
		    }
		});

		txtPane.setBorder(null);
		txtPane.setContentType("text/html");		
		
		// The background is masked with 0xFFFFFF to drop the alpha byte before hex formatting. For
		// example, 0xFFEEEEEE becomes "EEEEEE", so the HTML body matches the surrounding panel.
		// The rule is added before setText so it applies when the text is rendered.
		String rule = "body { " +
				"font-family: " + "Segoe UI" + "; " +
				"font-size: " + 12 + "pt; " +
				"background-color: " + String.format("%X", txtPanel.getBackground().getRGB() & 0xFFFFFF) + ";" +
				"}";
		
        ((HTMLDocument)txtPane.getDocument()).getStyleSheet().addRule(rule);	
		
		txtPane.setText(
				"<html>\r\n" + 
				"<h2>SatSCADA Satellite Modem/RTU</h2>\r\n" + 
				"\r\n" + 
				"The SatSCADA terminal is a versatile Satellite Modem/RTU designed for use in remote monitoring applications. <br>\r\n" + 
				"<br> \r\n" + 
				"The SatSCADA terminal RS232/RS485 and ethernet ports provide remote communications to connected devices such as PLC's, RTU's, Flow Computers, Data Loggers and Power Meters.<br>\r\n" + 
				"<br>\r\n" + 
				"With integrated I/O, the SatSCADA RTU can be directly connected to sensors and actuators. The SatSCADA RTU is integrated with the SatSCADA Server to provide SCADA data communications, RTU, and alarm callout services.<br>\r\n" + 
				"<br>\r\n" + 
				"For more information see:<br>\r\n" + 
				"&nbsp;&nbsp;    &#x95; Help > Contents<br>\r\n" + 
				"&nbsp;&nbsp;    &#x95; <a href=\"https://www.vendor.example/wiki/terminal\">SatSCADA User Guide</a><br>\r\n" + 
				"&nbsp;&nbsp;    &#x95; <a href=\"https://www.vendor.example/products/terminal/\">SatSCADA Product Page</a><br>\r\n" + 
				"</html>\r\n");
		
		// Swing only delivers hyperlink activation events when the pane is not editable, so the
		// listener above depends on this.
		txtPane.setEditable(false);
		txtPanel.add(txtPane, "cell 0 0,grow");

	}
}
