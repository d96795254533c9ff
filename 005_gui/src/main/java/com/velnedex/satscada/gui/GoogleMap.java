package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.WayPoint;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Display the provided set of waypoints/routes in a browser using
 * Google maps.  This encodes the waypoints into a http get string and
 * then launch a default web browser to display the points.
 */

public class GoogleMap {

	private static final Logger logger = LogManager.getLogger();

	String name;
	String latLng;
	
	private ArrayList<WayPoint> wayPoint = new ArrayList<WayPoint>();
	
/**
 * Constructor
 */
	public GoogleMap() {

		name = "";
		latLng = "";
	}

/**
 * Display the lat/lng on a Google map in a browser window.  If the URL
 * exceeds 2084 characters then not all points are sent.
 */
	public void display() throws Exception {

		int iWpt = 0;
		String dlm = "";
		String url = "https://www.locator.example/locator/maps?";
		for (WayPoint wpt : wayPoint) {
			String mrk = String.format("%2d", iWpt+1).trim();
			String lat = String.format(Locale.ROOT, "%9.6f", wpt.getLat()).trim();
			// Longitude is negated for the URL, so stored values are degrees west as positive
			// numbers: 114.5 goes out as -114.500000 and the default name reads W114.500000.
			String lng = String.format(Locale.ROOT, "%11.6f", -wpt.getLng()).trim();
			String nm = wpt.getName().replace("&", " ").replace("#", " ").trim().replace(" ", "%A0");
			if (nm.isEmpty()) {
				nm = "N" + lat + " W" + String.format(Locale.ROOT, "%11.6f", wpt.getLng())
					.trim();
			}
			// @, & and # are blanked since & separates query parameters and # would start a
			// fragment.
			String cm = 
				wpt.getComment().replace("@", " ")
				.replace("&", " ").replace("#", " ")
				.trim().replace(" ", "%A0");
			String lc = dlm + mrk + "=" + lat + "," + lng + "," + 
				nm + "," + cm;
			lc = lc.replaceAll(" ", "%20");
			// Stops at the first point that would push the URL past 2084 characters; no later
			// point is tried.
			if (url.length() + lc.length() > 2084) {
				break;
			}
			url += lc;
			dlm = "&";
			iWpt++;
		}
		
		if (iWpt == 0) {
			throw new Exception("No points were displayed on Google Maps");
		}
		
		try {
			logger.trace(url);
			Desktop desktop = Desktop.getDesktop();
			desktop.browse(new URI(url));
		}
		catch(Exception er) {
			throw new Exception("Can't open Google maps - too many points might be selected");
		}
		
		// The browser has already opened by here, so this exception reports a partial display, not
		// a failure.
		if (iWpt < wayPoint.size()) {
			throw new Exception(String.format("Too many points for Google Maps, first %d were displayed", iWpt));
		}
		
		return;
	}
	
/**
 * Add a new lat/lng location to the array for later display on 
 * a map.
 */
	public void add(WayPoint wpt) {
		wayPoint.add(wpt);
	}
}
