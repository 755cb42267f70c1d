/*
 * Adds a null check in front of the commons-collections sizeIsEmpty, so null answers true.
 */
package com.valbetor.etl.common.util;

/**
 * 集合工具类：沿用commons-collections，null按空处理
 */
public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {

	/**
	 * 方法描述：集合、映射或数组为null或没有元素时返回true
	 */
	public static boolean sizeIsEmpty(Object object) {
		return object == null || org.apache.commons.collections.CollectionUtils.sizeIsEmpty(object);
	}
}
