// Stand-in for the Baidu search SDK's geocoder: asks the server replacement's geocoder
// (GET {GEOCODER}?location=LAT,LNG or ?address=ADDR&city=CITY) and calls the listener back on the
// main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchRequest;
import com.baidu.mapapi.search.core.SearchResult;
import com.pribenor.dahuo.request.ActionName;

import org.json.JSONObject;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the Baidu SDK, whose reverseGeoCode returns a boolean telling whether the search was
	 * sent, this returns nothing, and a failed request shows only as NETWORK_ERROR in the result.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		String url = ActionName.GEOCODER + "?location=" + option.location.latitude + ","
				+ option.location.longitude + "&output=json";
		SearchRequest.get(url, new SearchRequest.Callback() {
			@Override
			public void onReply(JSONObject reply) {
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = SearchRequest.errorOf(reply);
				JSONObject found = reply == null ? null : reply.optJSONObject("result");
				if (found == null) {
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				} else {
					result.location = locationOf(found);
					result.address = found.optString("formatted_address");
					JSONObject parts = found.optJSONObject("addressComponent");
					if (parts != null) {
						result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
						result.addressDetail.province = parts.optString("province");
						result.addressDetail.city = parts.optString("city");
						result.addressDetail.district = parts.optString("district");
						result.addressDetail.street = parts.optString("street");
					}
				}
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/**
	 * This also returns nothing, unlike the SDK's geocode, which returns a boolean.
	 */
	public void geocode(final GeoCodeOption option) {
		String url = ActionName.GEOCODER + "?address=" + SearchRequest.encode(option.address) + "&city="
				+ SearchRequest.encode(option.city) + "&output=json";
		SearchRequest.get(url, new SearchRequest.Callback() {
			@Override
			public void onReply(JSONObject reply) {
				GeoCodeResult result = new GeoCodeResult();
				result.error = SearchRequest.errorOf(reply);
				result.address = option.address;
				JSONObject found = reply == null ? null : reply.optJSONObject("result");
				result.location = found == null ? null : locationOf(found);
				if (result.error == SearchResult.ERRORNO.NO_ERROR && result.location == null) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	private static LatLng locationOf(JSONObject found) {
		JSONObject location = found.optJSONObject("location");
		return location == null ? null : new LatLng(location.optDouble("lat"), location.optDouble("lng"));
	}

	public void destroy() {
		listener = null;
	}
}
