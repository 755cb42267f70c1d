/*
 * Dispatches organization-level KPI solving by the KPI's sum range. A missing range is logged as
 * an error. Range "0" is handed to SpPiSolverBOrgGeneral, built with the same request and DAO, and
 * any other value does nothing.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

/**
 * 功能描述: 机构基础类型解析
 */
public class SpPiSolverBaseOrg {


	// 其他辅助客户端公用组件
	private PkgUtil req;

	private CommonDao commonDao;

	private PubSimpleUtil psu;

	// 当前类名称
	private String programName = "SpPiSolverBaseOrg";
	private String logCode = "";
	private String logDetail;

	public SpPiSolverBaseOrg(PkgUtil reqPar, CommonDao commonDao) {
		this.commonDao = commonDao;
		this.req = reqPar;
		psu = new PubSimpleUtil(req, commonDao);
	}


	/**
	 * 机构基础汇总解析
	 * 
	 * @param info
	 *            void
	 */
	public void baseOrgSolver(KpiSolverInfo info) {
		// 汇总范围为空时记录错误日志，为0时按机构汇总
		if ("".equals(info.getSumRange()) || info.getSumRange() == null) {
			// The empty-string test runs first and is null-safe, so a null range also reaches this
			// log branch.
			logDetail = "Error:获取指标汇总范围出错,KPI_CODE="
					+ info.getKpiCode();
			psu.writeLog(info.getDt(), programName,
					"4", logCode, logDetail);
		} else {
			if ("0".equals(info.getSumRange())) {
				// 机构汇总 分类处理
				SpPiSolverBOrgGeneral bog = new SpPiSolverBOrgGeneral(req, commonDao);
				bog.baseOrgGeneralSolver(info);// 通用基础机构指标
			}
		}
	}

	

}
