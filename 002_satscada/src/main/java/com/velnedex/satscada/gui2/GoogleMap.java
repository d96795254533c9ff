/*
 * Collects waypoints through add, then display builds one query URL with a numbered entry for each
 * waypoint and opens it in the desktop browser. Entries are added in order until the next one
 * would push the URL past 2084 characters. display throws if no point fits, if the browser can't
 * be opened, or, after opening, if some points were left out.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.WayPoint;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GoogleMap {
	private final static Logger logger = LogManager.getLogger();

	String name;
	String latLng;
	private ArrayList<WayPoint> wayPoint;
	
	public GoogleMap() {
		wayPoint = new ArrayList<WayPoint>();
		name = "";
		latLng = "";
	}
	
	public void display() throws Exception {
		int iWpt = 0;
		String dlm = "";

		String url = "https://maps.vendor.example/view?";

		for (WayPoint wpt : wayPoint) {
			// Markers are numbered from 1: the first waypoint (iWpt 0) gives "1".
			String mrk = String.format("%2d", iWpt + 1).trim();
			String lat = String.format(Locale.ROOT, "%9.6f", wpt.getLat()).trim();
			// Longitude is negated in the coordinate pair. The fallback name below writes the
			// value unnegated, after a W.
			String lng = String.format(Locale.ROOT, "%11.6f", -wpt.getLng()).trim();
			String nm = wpt.getName().trim().replace("%", "%25").replace("&", "%26").replace("#", "%23").replace(" ", "%A0");
			if (nm.isEmpty()) {
				// For a waypoint with no name, lat 49.5 and lng 123.25, the name becomes
				// "N49.500000 W123.250000".
				nm = "N" + lat + " W" + String.format(Locale.ROOT, "%11.6f", wpt.getLng()).trim();
			}
			String cm = wpt.getComment().replace("@", " ").replace("&", " ").replace("#", " ").trim().replace(" ", "%A0");
			
			String lc = dlm + (mrk) + "=" + lat + "," + lng + "," + nm + "," + cm;
			lc = lc.replaceAll(" ", "%20");
			
			// Stop adding points once the URL would exceed 2084 characters
			if (url.length() + lc.length() > 2084) break;
			
			url = url + lc;
			dlm = "&";
			iWpt++;
		}
		
		if (iWpt == 0) throw new Exception("No points were displayed on Google Maps");
		
		try {
			logger.trace(url);

			Desktop desktop = Desktop.getDesktop();
			desktop.browse(new URI(url));
		} catch (Exception er) {
			throw new Exception("Can't open Google maps - too many points might be selected");
		}
		
		// This is reached only after the browser has opened, so the caller gets an exception even
		// though the first iWpt points were shown.
		if (iWpt < wayPoint.size()) {
			throw new Exception(String.format("Too many points for Google Maps, first %d were displayed", iWpt));
		}
	}
	
	public void add(WayPoint wpt) {
		wayPoint.add(wpt);
	}
}
