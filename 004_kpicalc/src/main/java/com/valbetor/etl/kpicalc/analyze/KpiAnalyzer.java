/*
 * Builds KPI task records in two phases that run one after the other: base and manual KPIs first,
 * then derived KPIs. Each phase creates its own fixed-size pool sized from the parameter's
 * threadPoolSize and submits callables with invokeAll. It then calls get on every future so that a
 * failed task surfaces here, wrapped in a RuntimeException. The derived phase starts only if the
 * base phase returns without throwing. The context is closed in every case, and it also supplies
 * each callable's session when that callable is constructed.
 */
package com.valbetor.etl.kpicalc.analyze;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.analyze.job.BaseInputKpiAnalyzer;
import com.valbetor.etl.kpicalc.analyze.job.DeriveKpiAnalyzer;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.KpiType;
import com.valbetor.etl.kpicalc.dao.KpiAnalyzeDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiAnalyzer {

    private ETLContext context;
    private Logger     logger = LoggerFactory.getLogger(KpiAnalyzer.class);

    public KpiAnalyzer(ETLContext context) {
        this.context = context;
    }

    public void execute() throws Exception {
        // This dao runs on the context's own session and is used here only to query the
        // base/manual KPI list.
        KpiAnalyzeDao analyzeDao = new KpiAnalyzeDao(context.getSqlSession());
        KpiParameter parameter = (KpiParameter) context.getEtlParameter();

        int threadPoolSize = parameter.getThreadPoolSize();
        logger.info("线程池大小:{}", threadPoolSize);

        long begin = System.currentTimeMillis();
        try {
            // step1: 解析基础指标 手工指标
            analyzeBaseInputKpi(analyzeDao, parameter);

            // step2: 解析派生指标
            analyzeDeriveKpi(analyzeDao, parameter);

        } catch (Exception e) {
            logger.error("指标分析异常！" + e.getMessage());
            // The log line records only the message, and the exception is rethrown so the caller
            // sees the failure.
            throw e;
        } finally {
            // The context is closed even when a phase throws, and by that point both pools have
            // already been shut down in their own finally blocks.
            context.close();
            // Integer division truncates the elapsed time, so for example 2500 ms is logged as 2s.
            logger.info("总耗费时间:{}s", (System.currentTimeMillis() - begin) / 1000);
        }
    }

    private void analyzeBaseInputKpi(KpiAnalyzeDao analyzeDao, KpiParameter parameter) {
        logger.info("解析基础指标和手工指标！");
        ExecutorService pool = Executors.newFixedThreadPool(parameter.getThreadPoolSize());
        // This mutates the shared parameter that every BaseInputKpiAnalyzer receives; the derived
        // phase works on a clone, so it does not inherit this type.
        parameter.setKpiType("BI");
        List<CaTmpKpiInfo> kpiList = analyzeDao.queryKpiList(parameter);
        List<BaseInputKpiAnalyzer> callList = new ArrayList<BaseInputKpiAnalyzer>();
        try {
            logger.info("待处理基础/手工指标共{}个", kpiList.size());
            for (CaTmpKpiInfo kpiInfo : kpiList) {
                // Null rows are skipped so that no callable is built for them.
                if (null == kpiInfo) {
                    continue;
                }
                callList.add(new BaseInputKpiAnalyzer(context, parameter, kpiInfo));
            }

            // invokeAll blocks until every callable has finished, so each future is done, and get
            // rethrows a task's failure as an ExecutionException; the first failure in list order
            // ends the loop.
            List<Future<Void>> futureList = pool.invokeAll(callList);
            for (Future<Void> future : futureList) {
                if (future.isDone()) {
                    future.get();
                }
            }
        } catch (Exception e) {
            logger.error("执行基础指标分析异常！", e);
            throw new RuntimeException("执行基础指标分析异常！", e);
        } finally {
            pool.shutdown();
        }
    }

    private void analyzeDeriveKpi(KpiAnalyzeDao analyzeDao, KpiParameter parameter) {
        ExecutorService pool = Executors.newFixedThreadPool(parameter.getThreadPoolSize());
        try {
            List<DeriveKpiAnalyzer> callList = new ArrayList<DeriveKpiAnalyzer>();

            // The clone keeps the calculation type off the caller's parameter, but the context's
            // ETL parameter is replaced, so later reads through the context see the clone.
            KpiParameter kpiParameter = parameter.clone();
            kpiParameter.setKpiType(KpiType.CALCULATION.getValue());
            context.setEtlParameter(kpiParameter);
            // A single callable handles every derived KPI, so the whole derived phase runs as one
            // task in one transaction.
            callList.add(new DeriveKpiAnalyzer(context, kpiParameter));

            List<Future<Void>> futureList = pool.invokeAll(callList);
            for (Future<Void> future : futureList) {
                if (future.isDone()) {
                    future.get();
                }
            }
        } catch (Exception e) {
            logger.error("执行派生指标分析异常！", e);
            throw new RuntimeException("执行派生指标分析异常！", e);
        } finally {
            pool.shutdown();
        }
    }

}
