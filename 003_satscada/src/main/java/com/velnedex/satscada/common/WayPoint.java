package com.velnedex.satscada.common;

/**
 * One point shown on a map: latitude, longitude (degrees west as positive numbers), a name and a
 * comment, both empty until set.
 */
public class WayPoint {

	private double lat;
	private double lng;
	private String name = "";
	private String comment = "";

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
