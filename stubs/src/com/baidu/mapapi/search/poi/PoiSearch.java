// Stand-in for the Baidu search SDK's place search: asks the server replacement's place search
// (GET {SERVER}place/v2/search) and calls the listener back on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchRequest;
import com.baidu.mapapi.search.core.SearchResult;
import com.pribenor.dahuo.request.ActionName;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the Baidu SDK's searchInCity, which returns a boolean telling whether the search was
	 * sent, this returns nothing, and failures show only in the result's error.
	 */
	public void searchInCity(PoiCitySearchOption option) {
		String url = ActionName.SERVER + "place/v2/search?query=" + SearchRequest.encode(option.keyword)
				+ "&region=" + SearchRequest.encode(option.city) + "&output=json";
		SearchRequest.get(url, new SearchRequest.Callback() {
			@Override
			public void onReply(JSONObject reply) {
				PoiResult result = new PoiResult();
				result.error = SearchRequest.errorOf(reply);
				JSONArray items = reply == null ? null : reply.optJSONArray("results");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.name = item.optString("name");
					poi.address = item.optString("address");
					poi.city = item.optString("city");
					JSONObject location = item.optJSONObject("location");
					if (location != null) {
						poi.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
					}
					result.pois.add(poi);
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR && result.pois.isEmpty()) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
