/*
 * Runs one KPI solve as a Runnable, choosing the solver from the KpiSolverInfo it was built with.
 * A null or empty attribute is logged at level 4 and ends the run. Attribute 00 passes through
 * constant, parameter and org-dimension resolution in that order, then goes to the org or person
 * common solver; any other attribute goes to the org or person attached-KPI solver.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.etl.kpi.pub.SpPiSolverPara;
import com.valbetor.etl.kpi.pub.SpPiSolverParaOrg;
import com.valbetor.etl.kpi.pub.SpPiSolverProperty;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.text.ParseException;

/**
 *衍生指标解析程序
 */
public class SpPiSolverDerivative implements Runnable{
	private CommonDao commonDao;
	private PkgUtil req;
	private PubSimpleUtil psu;
	private KpiSolverInfo info;

	private String programName = "SpPiSolverDerivative";
	private String logCode = "";
	private String logDetail;

	public SpPiSolverDerivative(PkgUtil req, CommonDao commonDao,
			KpiSolverInfo info) {
		this.commonDao = commonDao;
		this.req = req;
		psu = new PubSimpleUtil(req, commonDao);
		this.info = info;
	}

	@Override
	public void run() {
		//指标属性检查
		if ((info.getKpiAttribute() == null) || "".equals(info.getKpiAttribute())) {
			logDetail = "Error:找不到指标属性";
			psu.writeLog(info.getDt(), programName, "4", logCode, logDetail);
			return;
		}
		
		//一、普通指标解析
		if ("00".equals(info.getKpiAttribute())) {
			if ("2".equals(info.getRuleType())) {
			}
		
			//(一)公式常量解析
			SpPiSolverProperty.getInstance().solverProperty(info);
		
			//(二)公式参数解析
			SpPiSolverPara.getInstance(req,commonDao).solverPara(info);
		
			//(三)机构维度解析，机构/人员
			SpPiSolverParaOrg.getInstance(req,commonDao).solverParaOrg(info);
		
			//(四)普通指标处理机构指标或人员指标
			if ("10".equals(info.getPaType())) {
				// PaType 10 picks the organisation solver; any other value goes to the person
				// solver, which treats position KPIs the same way.
				SpPiSolverDOrgCommon doc = new SpPiSolverDOrgCommon(req,commonDao);
				doc.orgCommonSolver(info);
			} else {//岗位和人员指标相当
				SpPiSolverDPersonCommon dpc = new SpPiSolverDPersonCommon(req,commonDao);
				dpc.personCommonSolver(info);
			}
		} else {
			//二、特殊指标解析
			if ("10".equals(info.getPaType())) {//机构指标
				SpPiSolverDOrgAt doa = new SpPiSolverDOrgAt(req,commonDao);
				// A ParseException from the attached solver is printed, logged at level 2 and ends
				// the run; no other exception is caught here.
				try {
					doa.orgAtSolver(info);
				} catch (ParseException e) {
					e.printStackTrace();
					logDetail = "Error：机构附属指标解析出错";
					psu.writeLog(info.getDt(), programName, "2", logCode, logDetail);
					return;
				}
			} else {
				SpPiSolverDPersonAt dpa = new SpPiSolverDPersonAt(req,commonDao);
				try {
					dpa.personAtSolver(info);
				} catch (ParseException e) {
					e.printStackTrace();
					logDetail = "Error：人员附属指标解析";
					psu.writeLog(info.getDt(), programName, "2", logCode, logDetail);
					return;
				}
				
			}
		}
	}

}
