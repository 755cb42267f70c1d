package com.valbetor.etl.dbbc.dao;

import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeLog;
import com.valbetor.etl.dbbc.entity.CaDatSchemeLogDetail;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 基础数据操作DAO
 */
public class SchemeBaseDao {

	/**
	 * All statements here share this session; nothing is committed unless commit() is called or
	 * the caller commits.
	 */
	private SqlSession sqlSession;

	/**
	 * 命名空间
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.dbbc.Scheme.";

	public SchemeBaseDao(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	/**
	 * 获取sqlSession
	 */
	public SqlSession getSqlSesion(){
		return this.sqlSession;
	}
	/**
	 * 查找方案
	 * 
	 * @param schemeCode
	 *            方案编码
	 * @param schemeType
	 *            方案类型 B:备份方案，C:清理方案
	 * @param dataDate
	 *            参数日期
	 * @return List
	 */
	public List<CaDatScheme> queryCaDatSchemes(String schemeCode,
			String schemeType, Date dataDate) {
		// Only the list query defaults a missing date to now; queryCaDatScheme passes null
		// through.
		if (null == dataDate) {
			dataDate = new Date();
		}
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("schemeCode", schemeCode);
		parameter.put("schemeType", schemeType);
		parameter.put("dataDate", dataDate);
		return sqlSession.selectList(MYBATIS_NS + "queryCaDatScheme", parameter);
	}
	/**
	 * 查找方案
	 * 
	 * @param schemeCode
	 *            方案编码
	 * @param schemeType
	 *            方案类型
	 * @param dataDate
	 *            数据日期
	 * @return CaDatScheme
	 */
	public CaDatScheme queryCaDatScheme(String schemeCode,
			String schemeType, Date dataDate) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("schemeCode", schemeCode);
		parameter.put("schemeType", schemeType);
		parameter.put("dataDate", dataDate);
		// selectOne fails if the same statement returns more than one row, so the code and type
		// must identify a single scheme.
		return sqlSession.selectOne(MYBATIS_NS + "queryCaDatScheme", parameter);
	}

	/**
	 * 查询方案所指定的操作表 按表优先级
	 * 
	 * @param schemeCode
	 *            方案编码
	 * @param schemeType
	 *            方案类型 B:备份方案，C:清理方案
	 * @return List
	 */
	public List<CaDatSchemeTable> queryCaDatSchemeTables(String schemeCode,
			String schemeType) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("schemeCode", schemeCode);
		parameter.put("schemeType", schemeType);
		return sqlSession.selectList(MYBATIS_NS + "queryCaDatSchemeTable",
				parameter);
	}

	/**
	 * 清理表
	 * @param sql 清理语句
	 */
	public void clearTable(String sql){
		// The raw SQL text is the statement parameter; the mapped statement decides how it is run.
		sqlSession.delete(MYBATIS_NS + "clearTable", sql);
	}
	
	/**
	 * 写方案执行日志 trn_ca_dat_scheme_log
	 */
	public void writeLog(CaDatSchemeLog schemeLog){
		sqlSession.insert(MYBATIS_NS + "writeSchemeLog", schemeLog);
	}
	/**
	 * 方案执行日志明细 trn_ca_dat_scheme_log_detail
	 */
	public void writeLogDetail(CaDatSchemeLogDetail logDetail){
		sqlSession.insert(MYBATIS_NS + "writeSchemeLogDetail", logDetail);
	}
	/**
	 * 写trn_ca_dat_scheme_log_detail日志记录
	 * @param schemeLogid trn_ca_dat_scheme_log主键
	 * @param logDetail 操作日志信息
	 * @param tableName 表名
	 * @param tableStatus 表操作状态
	 */
	public void writeLogDetail(String schemeLogid, String logDetail,
			String tableName, String tableStatus){
		CaDatSchemeLogDetail schemeLogDetail = new CaDatSchemeLogDetail();
		schemeLogDetail.setSchemeLogid(schemeLogid);
		schemeLogDetail.setLogDetail(logDetail);
		schemeLogDetail.setTableName(tableName);
		schemeLogDetail.setTableStatus(tableStatus);
		writeLogDetail(schemeLogDetail);
	}
	/**
	 * 写trn_ca_dat_scheme_log_detail日志记录
	 * @param schemeLogId trn_ca_dat_scheme_log主键
	 * @param logDetail 操作日志信息
	 */
	public void writeLogDetail(String schemeLogId ,String logDetail) {
		// Table name and status are written as empty strings, not null.
		this.writeLogDetail(schemeLogId, logDetail,"","");
	}
	
	/**
	 * 提交
	 */
	public void commit(){
		sqlSession.commit();
	}
	/**
	 * 回滚
	 */
	public void rollback(){
		sqlSession.rollback();
	}
}
