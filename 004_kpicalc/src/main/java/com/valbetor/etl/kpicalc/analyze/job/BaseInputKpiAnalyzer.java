/*
 * Analyzes one base or manual KPI row per instance. It builds the row's task, adds a dependency on
 * the main KPI when the row is an extension KPI, and saves the task through the dao. The commit or
 * rollback comes from the parent's call.
 */
package com.valbetor.etl.kpicalc.analyze.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseInputKpiAnalyzer extends AbstractKpiAnalyzerCallable {

    private final Logger    logger = LoggerFactory.getLogger(BaseInputKpiAnalyzer.class);

    private CaTmpKpiInfo    kpiInfo;                                                     // 分析方法参数
    private KpiParameter kpiParameter;

    public BaseInputKpiAnalyzer(ETLContext context, KpiParameter kpiParameter, CaTmpKpiInfo kpiInfo) {
        super(context, kpiParameter);
        this.kpiInfo = kpiInfo;
        this.kpiParameter = kpiParameter;
    }


    @Override
    public void handle() {
        String kpiCode = kpiInfo.getKpiCode();
        String kpiName = kpiInfo.getKpiName();
        String kpiAttr = kpiInfo.getKpiAttribute();
        String flowCode = kpiParameter.getFlowCode();
        // The flow code is copied onto the KPI row before the task is built.
        kpiInfo.setFlowCode(flowCode);
        CaCtlKpiTask task = newTaskObj(kpiInfo);

        // An attribute of "00" marks a main KPI with no dependency; any other value, including
        // null, triggers the main-KPI lookup.
        if (!"00".equals(kpiAttr)) {
            // 扩展指标查找依赖主指标
            CaTmpKpiInfo mKpi = analyzeDao.queryExpandMainKpi(kpiInfo);
            if (mKpi == null) {
                // A missing main KPI aborts this job, rolls back its transaction and makes
                // KpiAnalyzer fail the base phase.
                throw new RuntimeException("扩展指标：[" + kpiCode + "]" + kpiName + ",查询不到主指标");
            }
            handleExpandDependency(task, mKpi);
        }

        analyzeDao.saveTaskInfo(task);
        logger.info("基础/手工指标[{}]{}，分析成功！", kpiCode, kpiName);
    }



}
