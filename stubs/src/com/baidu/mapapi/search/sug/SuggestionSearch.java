// Stand-in for the Baidu search SDK's input suggestion search. The app registers a listener but
// never asks for suggestions, so none are ever delivered.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
