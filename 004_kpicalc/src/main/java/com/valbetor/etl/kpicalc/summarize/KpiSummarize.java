/*
 * Runs the org-level KPI summary in one MyBatis session: it deletes the existing pi org KPI rows
 * for the parameter, runs the summarize step and commits. On any failure it rolls back and
 * rethrows wrapped in a RuntimeException. The session is closed in every case.
 */
package com.valbetor.etl.kpicalc.summarize;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.dao.KpiSummarizeDao;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指标计算，机构数据汇总
 */
public class KpiSummarize {

	private ETLContext context;
	private Logger logger = LoggerFactory.getLogger(KpiSummarize.class);
	
	public KpiSummarize(ETLContext context) {
		this.context = context;
	}

	/**
	 * 机构数据汇总
	 */
	public void execute() {
		SqlSession sqlSession = null;
		KpiParameter parameter = null;
		try {
			sqlSession = context.getSqlSession();
			// The ETL parameter must be a KpiParameter; a ClassCastException lands in the catch
			// and is rolled back like any other failure.
			parameter = (KpiParameter)context.getEtlParameter();
			KpiSummarizeDao sumDao = new KpiSummarizeDao(sqlSession);
			sumDao.deletePiOrgKpi(parameter);
			sumDao.executeCrsSummarize(parameter);
			
			logger.info("执行指标机构数据汇总完成！");
			
			// Commit comes after both steps, so the delete and the new summary take effect
			// together or not at all.
			sqlSession.commit();
		} catch (Exception e) {
			if (null != sqlSession) {
				sqlSession.rollback();
			}
			logger.error("执行指标机构数据汇总异常！");
			throw new RuntimeException("执行指标机构数据汇总异常！", e);
		} finally {
			if (null != sqlSession) {
				sqlSession.close();
			}
		}
	}
}
