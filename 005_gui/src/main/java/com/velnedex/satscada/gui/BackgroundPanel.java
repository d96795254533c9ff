package com.velnedex.satscada.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that paints background.png from the classpath, stretched over the panel.
 */
public class BackgroundPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final Image image = new ImageIcon(BackgroundPanel.class.getClassLoader().getResource("background.png")).getImage();

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
