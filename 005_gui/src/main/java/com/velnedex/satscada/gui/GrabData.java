/*
 * Plain holder for one grab-data configuration, created disabled on port 0 with a 30000 ms delay
 * and a 2000-byte maximum.
 */
package com.velnedex.satscada.gui;

/**
 * Stores the grab data properties.
 */

public class GrabData {

public boolean enable;
public int port;
public int delay;
public int maxSize;
public boolean flowControl;
public String prefix;
public boolean metaData;

public GrabData() {
	
	this.enable = false;
	this.port = 0;
	this.delay = 30000;
	this.maxSize = 2000;
	this.flowControl = true;
	this.prefix = "";
	this.metaData = true;
}

}
