package com.pribenor.dahuo.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局缓存数据
 */
public class Constant {
	/** 活动类型, items are Map {type_id, type_title, title_pic} */
	public static List typeList = new ArrayList();
	/** 出发地: province label -> List of Map {city, longitude, latitude} */
	public static Map<String, List> cityMap = new HashMap<String, List>();
	/** 目的地: same shape as cityMap */
	public static Map<String, List> cityMap2 = new HashMap<String, List>();
}
