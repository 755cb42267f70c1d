/*
 * Stand-in for the framework's JSON helper (com.valbetor.jraf.util.JsonUtil), over fastjson.
 */
package com.valbetor.jraf.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	public static String convertObject2Json(Object o) {
		return JSON.toJSONString(o);
	}

	public static Map<String, Object> convertJson2Map(String json) {
		return JSON.parseObject(json);
	}

	public static <T> List<T> convertJson2List(String json, Class<T> elemClass) {
		return JSON.parseArray(json, elemClass);
	}

	public static <T> T convertJson2Pojo(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
