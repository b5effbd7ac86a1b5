// Stand-in for the Baidu search SDK's geocode result: the point of an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	LatLng location;
	String address;

	public LatLng getLocation() {
		return location;
	}

	/** The address that was asked for. */
	public String getAddress() {
		return address;
	}
}
