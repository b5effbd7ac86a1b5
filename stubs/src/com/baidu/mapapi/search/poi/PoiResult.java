// Stand-in for the Baidu search SDK's place search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	final List<PoiInfo> pois = new ArrayList<PoiInfo>();

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** The server replacement searches one city only, so no other city is ever suggested. */
	public List<CityInfo> getSuggestCityList() {
		return new ArrayList<CityInfo>();
	}

	@Override
	public String toString() {
		return "PoiResult " + error + " " + pois.size();
	}
}
