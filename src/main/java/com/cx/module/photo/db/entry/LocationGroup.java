/*
 * Stores one coordinate pair with its district; the constructor sets only latitude and longitude.
 */
package com.cx.module.photo.db.entry;

public class LocationGroup {

	public int id;
	public long imgId;
	public double latitude;
	public double longitude;
	public String district;//区名称
	
	public LocationGroup(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	
	
}
