/*
 * Summarises every configured KPI into the wide tables. It queries the KPI list, wraps each KPI in
 * a KpiSummaryCallable, runs all of them on a fixed pool of 16 threads, and counts the outcomes. A
 * failure in one KPI does not stop the others. The run throws only after all tasks have ended, and
 * only if at least one failed.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.dao.KpiSummaryWDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指标数据汇总到宽表
 */
public class KpiSummaryW {

	private String[] wTaleArray = { "PI_ORG_KPI_W", "PI_ORG_KPI_PERSON_W",
			"PI_ORG_KPI_PERSON_DETAIL_W" };

	Logger logger = LoggerFactory.getLogger(this.getClass());

	private KpiSummaryWParamter summaryParam = null;

	KpiSummaryWDao summaryWDao = null;
	
	/**
	 * The size is fixed here, and the same literal is logged in execute, so both must change
	 * together.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(16);

	ETLContext context = null;

	public KpiSummaryW(ETLContext context) {
		this.context = context;
		this.summaryParam = new KpiSummaryWParamter(context.getEtlParameter());
		this.summaryWDao = new KpiSummaryWDao(context.getSqlSession());
	}

	public void execute() throws InterruptedException, ExecutionException {

		logger.info("线程池大小:{}", 16);
		kpiSummaryWSQL();
	}

	// 指标数据汇总到宽表的业务代码
	private void kpiSummaryWSQL() throws InterruptedException,
			ExecutionException {
		logger.info("=======================开始数据汇总到宽表PI_ORG_KPI_W,PI_ORG_KPI_PERSON_W,PI_ORG_KPI_PERSON_DETAIL_W处理=======================");
		long startTime = System.currentTimeMillis();

		List<CaTmpKpiInfo> kpiList = summaryWDao.queryKpiList(summaryParam);
		logger.info("待处理指标数为：" + kpiList.size());

		List<Callable<KpiCallableReturn>> callableList = loopsKpiList(kpiList);
		// invokeAll blocks until every task ends; the pool is then shut down, so the same instance
		// cannot run execute again.
		List<Future<KpiCallableReturn>> futureList = threadPool
				.invokeAll(callableList);
		threadPool.shutdown();

		int successNum = 0;
		int errorNum = 0;
		for (Future<KpiCallableReturn> future : futureList) {
			// Every task has already finished, so get returns at once; tasks catch their own
			// exceptions and report failure through the flag.
			KpiCallableReturn kcr = future.get();
			if (kcr.isExeSuccess()) {
				successNum++;
			} else {
				errorNum++;
			}
		}

		logger.info("=======================处理完成，总数:" + kpiList.size() + "，成功数："
				+ successNum + "，失败数：" + errorNum + "耗时："
				+ ((System.currentTimeMillis() - startTime) / 1000)
				+ "秒=================================");

		// KPIs that succeeded stay committed even when this exception is thrown.
		if (errorNum > 0) {
			throw new RuntimeException("指标汇总到宽表错误！");
		}
	}

	/**
	 * 循环指标配置集
	 */
	private List<Callable<KpiCallableReturn>> loopsKpiList(
			List<CaTmpKpiInfo> kpiList) {
		List<Callable<KpiCallableReturn>> callableList = new ArrayList<Callable<KpiCallableReturn>>();
		for (CaTmpKpiInfo kpi : kpiList) {
			callableList.add(new KpiSummaryCallable(kpi, context));
		}
		return callableList;
	}

}
