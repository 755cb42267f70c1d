/*
 * Loads the mapping definition for the task code in the ETL parameter and keeps the results in
 * fields for the getters, so parse must run before any getter returns data. parse reads, in order,
 * the transform definition, its column mappings, its data source row and its resource list through
 * a DAO. The DAO runs on the same SqlSession as the parser. parseScaseRule turns rule rows into a
 * SQL CASE expression. saveSqlScripts stores generated scripts in order, then commits or rolls
 * back and closes that shared session.
 */
package com.valbetor.etl.mapping.parser;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.Parser;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.mapping.entity.CaEtlDtdScript;
import com.valbetor.etl.mapping.entity.CaEtlDtdSrc;
import com.valbetor.etl.mapping.entity.ScaseModel;
import com.valbetor.etl.mapping.exception.MappingParseException;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * Mapping规则解析
 *
 */
public class MappingParser implements Parser {

	/** sql会话 */
	private SqlSession sqlSession;

	/** ETL任务参数 */
	private ETLParameter parameter;

	/** ETL数据转换定义表 */
	private CaEtlDtd ced;

	/** ETL映射列 */
	private List<CaEtlDtdColumnMap> colMapList;

	/** ETL数据源 */
	private CaEtlDtdSrc ceds;

	/** ETL资源定义表 */
	private List<CaEtlDtdRsrc> rsrcList;

	/** Mapping规则解析--数据查询类 */
	private MappingBaseDao baseDao;

	/**
	 * 构造函数
	 * @param context
	 */
	public MappingParser(ETLContext context) {

		// The DAO is built on the context's session, so its inserts commit or roll back with the
		// session calls in saveSqlScripts.
		parameter = context.getEtlParameter();

		sqlSession = context.getSqlSession();

		baseDao = new MappingBaseDao(sqlSession);
	}

	/**
	 * 解析
	 *
	 */
	@Override
	public void parse() {

		String taskCode = parameter.getTaskCode();

		// The task code is the key for every query below, so a blank code stops before any query
		// runs.
		if (StringUtils.isBlank(taskCode)) {
			throw new MappingParseException("任务编码为空！");
		}

		// 查询CaEtlDtd数据
		ced = baseDao.queryCaEtlDtdByTaskCode(taskCode);

		if (null == ced) {
			throw new MappingParseException("任务" + taskCode + "对应的数据转换信息为空！");
		}

		String etlType = ced.getEtlType();

		if (StringUtils.isBlank(etlType)) {
			throw new MappingParseException("任务" + taskCode + "的数据转换方式为空！");
		}

		// 查询CaEtlDtdColumnMapList数据
		colMapList = baseDao.queryCaEtlDtdColumnMapList(taskCode);

		// Column mappings are required; a null or empty list fails here, while the resource list
		// read next has no such check.
		if (CollectionUtils.isEmpty(colMapList)) {
			throw new MappingParseException("任务" + taskCode + "对应的映射数据为空！");
		}

		// 查询CaEtlDtdSrc数据
		ceds = baseDao.queryCaEtlDtdSrc(taskCode);

		if (null == ceds) {
			throw new MappingParseException("任务" + taskCode + "对应的数据源数据为空！");
		}

		// 查询CaEtlDtdRsrcList数据
		rsrcList = baseDao.queryCaEtlDtdRsrcList(taskCode);
	}

	/**
	 * 返回CA_ETL_DTD
	 *
	 * @return
	 */
	public CaEtlDtd getCaEtlDtd() {
		return ced;
	}

	/**
	 * 返回CaEtlDtdColumnMapList
	 *
	 * @return
	 */
	public List<CaEtlDtdColumnMap> getCaEtlDtdColumnMapList() {
		return colMapList;
	}

	/**
	 * 返回CaEtlDtdSrc
	 *
	 * @return
	 */
	public CaEtlDtdSrc getCaEtlDtdSrc() {
		return ceds;
	}

	/**
	 * 返回CaEtlDtdRsrcList
	 *
	 * @return
	 */
	public List<CaEtlDtdRsrc> getCaEtlDtdRsrcList() {
		return rsrcList;
	}

	/**
	 * SCASE规则解析
	 *
	 * @param col
	 * @param ruleStr
	 * @return
	 */
	public String parseScaseRule(String col, String ruleStr) {

		// Each ScaseModel row found for the rule gives one code and value pair.
		List<ScaseModel> modelList = baseDao.queryRuleCaseSql(ruleStr);

		StringBuilder caseSql = new StringBuilder(128);

		// This is a simple CASE, so each WHEN compares col with one literal.
		caseSql.append(" CASE ").append(col);

		if (CollectionUtils.isEmpty(modelList)) {
			// In a simple CASE, WHEN NULL never matches because NULL = NULL is not true, so the
			// expression just yields col.
			caseSql.append(" WHEN NULL THEN NULL ELSE ").append(col).append(" END ");
		} else {
			for (ScaseModel model : modelList) {
				// Single quotes are doubled to keep literals valid, so a code of a'b becomes
				// 'a''b'; String.valueOf writes the text null for a null code.
				caseSql.append(" WHEN ").append("'").append(String.valueOf(model.getCode()).replace("'", "''")).append("'");
				caseSql.append(" THEN ").append("'").append(String.valueOf(model.getValue()).replace("'", "''")).append("'");
			}
			// For rows (1,M) and (2,F) on column SEX the result is " CASE SEX WHEN '1' THEN 'M'
			// WHEN '2' THEN 'F' ELSE SEX END", so unmatched values pass through.
			caseSql.append(" ELSE ").append(col).append(" END");
		}

		return caseSql.toString();
	}

	/**
	 * SQL配置脚本入库
	 *
	 * @param scripts
	 */
	public void saveSqlScripts(List<String> scripts) {

		try {
			String taskCode = parameter.getTaskCode();

			String corpCode = parameter.getAreaNo();

			// The sequence starts at 0 and rises by one per script, which records the list order.
			int sqlSeq = 0;

			CaEtlDtdScript ceds = null;

			for (String script : scripts) {
				ceds = new CaEtlDtdScript();

				ceds.setTaskCode(taskCode);
				ceds.setCorpCode(corpCode);
				ceds.setSqlSeq(sqlSeq);
				ceds.setSqlScript(script);

				baseDao.saveCaEtlDtdScript(ceds);

				sqlSeq++;
			}

			// One commit after all inserts, so the scripts are saved together.
			sqlSession.commit();

		} catch (Exception e) {
			// Any failure rolls back the rows inserted so far before wrapping the error.
			sqlSession.rollback();
			throw new MappingParseException("保存Mapping模板SQL失败！", e);
		} finally {
			// The session is closed on success and on failure, and baseDao uses this same session.
			sqlSession.close();
		}
	}

}
