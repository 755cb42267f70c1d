package com.valbetor.etl.common.util;

import java.util.Collection;
import java.util.Map;

public class NullEmptyUtils {
	
	/**
	 * 判断一个映射集合是否为空
	 * @param map - 要判断的映射
	 * @return 如果为null或者没有元素返回true
	 */
	public static boolean isMapEmpty(Map<?,?> map){
		// Null and empty maps are treated alike.
		return null == map || map.isEmpty();
	}
	
	/**
	 * 判断一个列表对象是否为空
	 * @param coll - 要判断的列表
	 * @return 如果为null或者长度为零就返回true
	 */
	public static boolean isListEmpty(Collection<?> coll){
		return coll == null || coll.isEmpty();
	}
	
	public static boolean isArrayEmpty(Object[] array){
		// Null and zero-length arrays are treated alike.
		return null == array || array.length == 0; 
	}
}
