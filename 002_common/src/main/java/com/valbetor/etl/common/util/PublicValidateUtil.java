/*
 * Checks whether table and column names fit an identifier pattern: a letter or underscore, then
 * word characters. Each call compiles the pattern anew.
 */
package com.valbetor.etl.common.util;

import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionManager;

public class PublicValidateUtil {
	
	private static SqlSessionFactory sqlSessionFactory;
	/**
	 * "t_1" and "_a" match. "1t", "a-b" and " a" do not, since \w excludes '-' and spaces.
	 */
	private static String DB_TABLE_NAME_PATTERN = "[a-zA-Z_]+[\\w]*";
	private static String DB_COLUMN_NAME_PATTERN = "[a-zA-Z_]+[\\w]*";
	
	public static void main(String[] args) {

		// Prints true, because "a" fits the pattern.
		System.out.println(isLegalDBTableName("a"));
	}
	
	/**
	 * 判断表名称是否合法
	 * @param tableName - 要判断的表名称
	 * @return 合法返回true
	 */
	public static boolean isLegalDBTableName(String tableName){
		// Null and whitespace-only names are rejected early. Other names are matched untrimmed, so
		// surrounding spaces fail.
		if(tableName==null||"".equals(tableName.trim())){
			return false;
		}
		Pattern pattern = Pattern.compile(DB_TABLE_NAME_PATTERN);
		return pattern.matcher(tableName).matches();
	}

	/**
	 * 判断列名称是否合法
	 * @param columnName - 要判断的列名称
	 * @return 合法返回true
	 */
	public static boolean isLegalDBColumnName(String columnName){
		if(columnName==null||"".equals(columnName.trim())){
			return false;
		}
		Pattern pattern = Pattern.compile(DB_COLUMN_NAME_PATTERN);
		return pattern.matcher(columnName).matches();
	}
	
	public static SqlSession getSqlSession(){
		return SqlSessionManager.newInstance(sqlSessionFactory).openSession();
	}
}
