/*
 * Runs two MyBatis statements from the kpiSummarize namespace on a caller-supplied session,
 * deleting organization KPI rows and running a summary insert, each driven by a KpiParameter;
 * neither method commits, so the caller decides when the transaction commits.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.kpicalc.bean.KpiParameter;

import org.apache.ibatis.session.SqlSession;

/**
 * kpi汇总Dao类
 * 
 */
public class  KpiSummarizeDao {
	/**
	 * mybatis主线程connection
	 */
	private SqlSession sqlSession;
	
	/**
	 * mybatis的表名空间
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.kpicalc.kpiSummarize.";
	
	/**
	 * 构造方法
	 * @param sqlSession SqlSession
	 */
	public KpiSummarizeDao(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	/**
	 * 删除机构kpi数据
	 * @param parameter KpiParameter
	 */
	public void deletePiOrgKpi(KpiParameter parameter) {
		// Typically called before executeCrsSummarize so the summary insert does not add to
		// existing rows.
		sqlSession.delete(MYBATIS_NS + "deletePiOrgKpi", parameter);
	}
	
	/**
	 * 汇总
	 * @param parameter KpiParameter
	 */
	public void executeCrsSummarize(KpiParameter parameter) {
		sqlSession.insert(MYBATIS_NS + "executeCrsSummarize", parameter);
	}
}
