// Stand-in for the Baidu location SDK's fix: filled by LocationClient from the device's
// LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

	/** getLocType() of a fix read from the device. */
	public static final int TypeDeviceFix = 1;
	/** getLocType() when the device knows no location. */
	public static final int TypeNone = 0;

	int locType = TypeNone;
	double latitude, longitude, altitude;
	String city, province;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	/** Null when the geocoder knows no city for the fix. */
	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
