/*
 * Chooses the DB2 or Oracle implementation of IDbDeal from the product name in the JDBC metadata
 * of the context's session connection. Any other database yields null, which callers must check
 * for.
 */
package com.valbetor.etl.dbbc.deal;

import com.valbetor.etl.common.ETLContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库操作DAO工厂类
 */
public class DBDealFactory {

	/**
	 * 获取实例，MYSQL等不支持的数据库类型返回null
	 */
	public static IDbDeal getInstance(ETLContext context){
		String dbType = queryDBType(context);
		
		IDbDeal dbDeal = null;
		if(DBConstants.DBTYPE_DB2.equals(dbType)){
			dbDeal = new DealDb2(context);
		}
		else if(!DBConstants.DBTYPE_MYSQL.equals(dbType) && DBConstants.DBTYPE_ORACLE.equals(dbType)){
			dbDeal = new DealOracle(context);
		}
		return dbDeal;
	}
	/**
	 * 查询当前数据库类型
	 */
	public static String queryDBType(ETLContext context){
		Connection conn = context.getSqlSession().getConnection();
		String  dbType = "";
		try {
			dbType = conn.getMetaData().getDatabaseProductName();
			// Names are matched by prefix, so a name starting with "DB2" maps to DB2. An unmatched
			// name comes back upper-cased, and after a SQLException the result is whatever was
			// read, empty if the metadata call failed.
			if(dbType.startsWith(DBConstants.DBTYPE_MYSQL) ){
				return DBConstants.DBTYPE_MYSQL;
			}
			else if(dbType.startsWith(DBConstants.DBTYPE_ORACLE) ){
				return DBConstants.DBTYPE_ORACLE;
			}
			else if(dbType.startsWith(DBConstants.DBTYPE_DB2) ){
				return DBConstants.DBTYPE_DB2;
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		}
		
		return dbType.toUpperCase();
	}
}
