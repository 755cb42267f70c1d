/*
 * Reads metadata tables, norm and account columns, and datatype mappings through CommonDao named
 * statements that share one namespace prefix, and reports the live database product name. Each
 * query passes its parameter map through unchanged and returns the list CommonDao produces.
 */
package com.valbetor.etl.metadata;

import com.valbetor.etl.entity.MoDadAcctColumn;
import com.valbetor.etl.entity.MoDadDatatype;
import com.valbetor.etl.entity.MoDadNormColumn;
import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MetaDataBaseDao {

	private CommonDao commonDao      = null;
	
	/**
	 * Statement ids are this prefix plus the method's query name, e.g. the queryMoDadTableAll
	 * statement in this namespace.
	 */
	private final String METADATA_NAMESPACE = "com.valbetor.etl.mybatis.public.metadata.";
	
	public MetaDataBaseDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 *获取元数据表-查询
	 * @param parameter 查询参数
	 * @throws BimisException
	 */
	public List<MoDadTable> queryMoDadTableAll(Map<String,Object> parameter) throws BimisException {

		return commonDao.queryByNamedSqlForList(METADATA_NAMESPACE
				+ "queryMoDadTableAll", parameter);
	}
	
	/**
	 *获取元数据表-查询（通用表）
	 * @param parameter 查询参数
	 * @throws BimisException
	 */
	public List<MoDadNormColumn> queryNormColumnAll(Map<String,Object> parameter) throws BimisException {

		return commonDao.queryByNamedSqlForList(METADATA_NAMESPACE
				+ "queryNormColumnAll", parameter);
	}
	
	/**
	 *获取元数据表-查询(账户信息表)
	 * @param parameter 查询参数
	 * @throws BimisException
	 */
	public List<MoDadAcctColumn> queryAcctColumnAll(Map<String,Object> parameter) throws BimisException {

		return commonDao.queryByNamedSqlForList(METADATA_NAMESPACE
				+ "queryAcctColumnAll", parameter);
	}
	
	/**
	 *获取元数据表-查询(数据类型)
	 * @param parameter 查询参数
	 * @throws BimisException
	 */
	public List<MoDadDatatype> queryMoDadDatatypeAll(Map<String,Object> parameter) throws BimisException {

		return commonDao.queryByNamedSqlForList(METADATA_NAMESPACE
				+ "queryMoDadDatatypeAll", parameter);
	}
	
	/**
	 * 判断当前数据库类型
	 */

	public String getDBType(){
		try {
			// Reads the product name from the live JDBC connection's metadata, not from framework
			// configuration as MedaDataInterface.DBType does.
			return commonDao.getSqlSession().getConnection().getMetaData().getDatabaseProductName().toUpperCase();
		} catch (SQLException e) {
			// The checked SQLException is wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}	
	}
}
