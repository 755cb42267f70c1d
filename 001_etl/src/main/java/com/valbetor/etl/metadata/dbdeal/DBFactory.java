/*
 * Maps a database type name, matched exactly and case-sensitively, to a new dialect instance, and
 * throws RuntimeException for any other value, null included.
 */
package com.valbetor.etl.metadata.dbdeal;

public class DBFactory {

	public static final String DB_ORACLE = "ORACLE";

	
	public static final String DB_MYSQL ="MYSQL";
	
	
	/**
	 * 根据指定的数据库类型获得相应的DBDeal 对象
	 * @param dbType
	 * @return
	 */
	public static DBDeal getDBDeal(String dbType){
		DBDeal   deal =null;
		if(DBFactory.DB_ORACLE.equals(dbType)){
			deal = new DBDealOracle();
		}else if (DBFactory.DB_MYSQL.equals(dbType)){
			deal = new DBDealMysql();	
		}else{
			throw new RuntimeException("未处理的数据库类型："+dbType);
		}
		return deal;
	}
}
