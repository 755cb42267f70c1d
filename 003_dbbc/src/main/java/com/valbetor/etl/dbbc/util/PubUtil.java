package com.valbetor.etl.dbbc.util;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用类
 */
public class PubUtil {

	/**
	 * 判断字符串是否为NULL或空
	 * 
	 * @param str
	 *            字符串
	 * @return true or false
	 */
	public static boolean isStringNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		if (null == str || "".equals(str.trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断list是否为NULL或空
	 * 
	 * @param list
	 *            list
	 * @return true or false
	 */
	public static boolean isListNullOrEmpty(List list) {
		if (null == list || list.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断Map是否为NULL或空
	 * 
	 * @param map
	 *            map
	 * @return true or false
	 */
	public static boolean isMapNullOrEmpty(Map map) {
		if (null == map || map.isEmpty()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 判断Array是否为NULL或空
	 * 
	 * @param array
	 *            array
	 * @return true or false
	 */
	public static boolean isArrayNullOrEmpty(Object[] array) {
		if (null == array || array.length == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断SET是否为NULL或空
	 * 
	 * @param set
	 *            set
	 * @return true or false
	 */
	public static boolean isSetNullOrEmpty(Set<?> set) {
		if (null == set || set.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据ETLParameter设置分区名称
	 * 
	 * @param partitionColumn
	 *            分区字段
	 * @param param
	 * @return
	 */
	public static String getPartitionName(String partitionColumn, ETLParameter param){
		// The match is a case-insensitive substring, so any column containing AREA_NO wins over
		// DATA_DATE when both appear.
		if(partitionColumn.toUpperCase().indexOf("AREA_NO")>-1){
			return "P"+param.getAreaNo();
		}else if(partitionColumn.toUpperCase().indexOf("DATA_DATE")>-1){
			// The partition name is P plus the data date as yyyyMMdd, e.g. P20240510.
			return "P"+DatetimeUtils.formatDate(param.getDataDate(), "yyyyMMdd");
		}else{
			// Columns naming neither AREA_NO nor DATA_DATE are rejected rather than given a
			// default partition.
			throw new RuntimeException("未知的分区字段");
		}
	}

}
