// Stand-in for the Baidu search SDK's in-city search request.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	String city = "";
	String keyword = "";
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** Kept only: the server replacement answers all matches at once. */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
