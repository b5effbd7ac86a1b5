// Stand-in for the Baidu search SDK's result base: the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NETWORK_ERROR;
}
