/*
 * Routes a KPI by its SUM_RANGE value. A missing range is logged as an error and ends the call; 0
 * hands the KPI to SpPiSolverBaseGeneral.generalKpiSolver; any other value is accepted and nothing
 * is done or logged.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

/**
 * 功能描述：实现公式处理器按每个员工进行汇总处理<br>
 */
public class SpPiSolverBasePerson
{    
    private CommonDao commonDao;
    private PkgUtil req;
    private PubSimpleUtil psu;
    private String programName = "SpPiSolverBasePerson";
    private String logCode = "";
    private String logDetail;
    public SpPiSolverBasePerson(PkgUtil req,CommonDao commonDao)
    {
        this.commonDao= commonDao;
        this.req = req;                    
        psu = new PubSimpleUtil(this.req,this.commonDao);
    }
    /**
     * 功能说明：公式处理器按SUM_RANGE字段值选取处理实现类,<br>
     *           SUM_RANGE=0,按总行,支行等上级机构处理<br>
     * @param info 包含指标基本信息及相关参数
     */
    public void personSolver(KpiSolverInfo info)
    {
        
        // Null and empty ranges are treated alike and logged under this class's program name.
        if(info.getSumRange() == null || "".equals(info.getSumRange()))
        {
            logDetail = "Error:获取指标汇总范围出错,KPI_CODE=" + info.getKpiCode();
            psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);               
            return;
        }
        
        if("0".equals(info.getSumRange()))
        {
            // A new general solver is built on each call from the same request context and DAO.
            SpPiSolverBaseGeneral general = new SpPiSolverBaseGeneral(req,commonDao);
            general.generalKpiSolver(info);
                
        }
    }
}
