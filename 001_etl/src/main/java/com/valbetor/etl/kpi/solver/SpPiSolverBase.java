/*
 * Runs as a Runnable for one KPI: it checks that the info has a rule and a data source, folds date
 * and area limits into the rule condition, then passes the same KpiSolverInfo through the
 * property, parameter, org parameter, data table and column table template steps in that order. It
 * finishes with org solving plus period summary for dimension "10", or person solving for any
 * other dimension.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.etl.kpi.pub.SpPiSolverColumnTable;
import com.valbetor.etl.kpi.pub.SpPiSolverDataTable;
import com.valbetor.etl.kpi.pub.SpPiSolverPara;
import com.valbetor.etl.kpi.pub.SpPiSolverParaOrg;
import com.valbetor.etl.kpi.pub.SpPiSolverProperty;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

/**
 * 生成KPI解析程序包
 */
public class SpPiSolverBase implements Runnable{
	
	private CommonDao commonDao;
    
    private PkgUtil req;

    private PubSimpleUtil psu;

    private String programName = "SpPiSolverBase";

    private String logCode = "";

    private String logDetail;

    /**
     * The one info object that run reads and rewrites; every template and solver step receives
     * this same instance.
     */
    private KpiSolverInfo info;   
    
    
    /**
     * 构造方法.
     *
     */
    public SpPiSolverBase(PkgUtil req, CommonDao commonDao, KpiSolverInfo info) {
        this.commonDao = commonDao;
        this.req = req;
        this.psu = new PubSimpleUtil(req, commonDao);
        this.info = info;
    }

    /**
     * 生成KPI解析程序包
     *
     */
    @Override
    public void run(){
		// An empty or null rule writes a level "2" log and ends the run before any step, so
		// nothing is generated for this KPI.
		if ("".equals(info.getRuleResolve()) || info.getRuleResolve()==null) {
			logDetail = "Warn:"+"指标未定义规则,KPI_CODE="+info.getKpiCode();
			psu.writeLog(info.getDt(), this.programName, "2", this.logCode, logDetail);
			return;
		}
		// An empty or null data source ends the run the same way, before the condition is touched.
		if ("".equals(info.getDataSrc()) || info.getDataSrc()==null) {
			logDetail = "Warn:"+"找不到指标对应数据来源,DATA_SRC="+info.getKpiCode();
			psu.writeLog(info.getDt(), this.programName, "2", this.logCode, logDetail);
			return;
		}
		if ("99".equals(info.getDataSrc())) {
		}
		// Only a non-blank condition is rewritten; an empty or null one is passed on unchanged.
		if (info.getRuleCondition() != null && info.getRuleCondition().trim().length() > 0) {
			// 数据的基础定义条件，若不包含DATA_DATE
			if (info.getRuleCondition().indexOf("DATA_DATE") == -1
					&& !"XX".equals(info.getDataSrc())) {
				// A condition without DATA_DATE is wrapped with the run date and area. Example:
				// BAL>0 for area A1 becomes $DATA_DATE$ = '<run date>' AND $AREA_NO$='A1'  AND
				// (BAL>0).
				info.setRuleCondition(" $DATA_DATE$ = '"
								+ ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")
								+ "' AND $AREA_NO$='"
								+ info.getAreaNo() + "'  AND (" + info.getRuleCondition()
								+ ")");
			} else {
				// 包含DATA_DATE
				if (!"XX".equals(info.getDataSrc())) {
					// A condition that already mentions DATA_DATE keeps its own date and other
					// terms in parentheses and is limited to the area. Source "XX" keeps its
					// condition as written.
					info.setRuleCondition(" $AREA_NO$='"
									+ info.getAreaNo() + "'  AND (" + info.getRuleCondition()
									+ ")");
				}
			}
		}
		// 模板生成,程序包内容（参数模板、数据集合模板）
		SpPiSolverProperty property = SpPiSolverProperty.getInstance();
		// These steps run after the rewrite, so each sees the final rule condition in info.
		property.solverProperty(info);
		// 参数模板
		SpPiSolverPara para = SpPiSolverPara.getInstance(this.req,this.commonDao);
		para.solverPara(info);
		SpPiSolverParaOrg paraOrg = SpPiSolverParaOrg.getInstance(this.req,
				this.commonDao);
		paraOrg.solverParaOrg(info);
		// 数据集合模板
		SpPiSolverDataTable dataTable = SpPiSolverDataTable.getInstance(this.req,this.commonDao);
		dataTable.dataTableSolver(info);
		// 临时表模板
		SpPiSolverColumnTable columnTable = SpPiSolverColumnTable.getInstance(this.req,
				this.commonDao);
		columnTable.solverColumnTable(info);
		// 按机构维度
		if ("10".equals(info.getPaType())) {
			// 机构指标处理
			SpPiSolverBaseOrg baseOrg = new SpPiSolverBaseOrg(this.req,
					this.commonDao);
			// For org dimension "10", org solving is followed by the period summary of the org
			// values. Every other dimension uses person solving only.
			baseOrg.baseOrgSolver(info);
			// 机构指标自定义汇总
			SpPiSolverBaseOrgPeriod basePeriod = new SpPiSolverBaseOrgPeriod(this.req,
					this.commonDao);
			basePeriod.baseOrgPeriodSolver(info);
		} else { // 个人维度(管户、员工)
			// 个人指标处理
			SpPiSolverBasePerson person = new SpPiSolverBasePerson(this.req,
					this.commonDao);
			person.personSolver(info);
		}
	}
}
