/*
 * Holds the shared settings for metadata handling: the database type read once from framework
 * configuration and upper-cased, the sys_pub_diffsql function types, and the "1"/"0" and "Y"/"N"
 * flag values that metadata rows and SQL results are compared against.
 */
package com.valbetor.etl.metadata;

import com.valbetor.jraf.framework.FrameWorkConfiguration;

/**
 * Fields here are implicitly static and final, so every implementing class sees the same values.
 */
public interface MedaDataInterface {

	//当前数据库类型
	public static String DBType = FrameWorkConfiguration.getDBType().toUpperCase();
	
	//取删除索引语句sql的functype
	public static int Drop_Index_Functype = 4;
	
	//取表字段sql的functype
	public static int Get_Columns_Functype = 5;
	
	//主键“是”标识
	public static String table_key_yes = "1";
	//主键“否”标识
	public static String table_key_no = "0";
	
	//字段“是”标识
	public static String table_column_yes = "1";
	//字段“否”标识
	public static String table_column_no = "0";
	
	
	//索引唯一“是”标识
	public static String index_unique_yes = "1";
	//索引唯一“否”标识
	public static String index_unique_no = "0";
	//聚簇“是”标识
	public static String index_clustered_yes = "1";
	//聚簇“否”标识
	public static String index_clustered_no = "0";
	
	//允许为空“是”标识
	public static String column_mandatory_yes = "Y";
	//允许为空“否”标识
	public static String column_mandatory_no = "N";
	
	//本地添加标识“是”
	public static String user_flag_yes = "1";
	//本地添加标识“否”
	public static String user_flag_no = "0";
	
	//元数据表类型：通用表
	public static String table_type_norm = "2";
	//元数据表类型：账户信息表
	public static String table_type_acct = "1";

}
