/*
 * Runs the wide-table summary of one KPI as a pool task. First it moves the table names to the
 * KPI's area partition wherever the DAO reports a table as partitioned. Then it passes the KPI to
 * the organisation handler, the person handler, or both, depending on the apply type. Each task
 * has its own parameter copy and DAO, and it reports its outcome as a KpiCallableReturn instead of
 * throwing.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.dao.KpiSummaryWDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiSummaryCallable implements
		Callable<KpiCallableReturn> {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	CaTmpKpiInfo kpi = null;
	KpiSummaryWParamter summaryParam = null;
	KpiSummaryWDao summaryWDao = null;

	public KpiSummaryCallable(CaTmpKpiInfo kpi, ETLContext context) {
		this.kpi = kpi;
		// A separate parameter object per task keeps table suffixes and the private flag from
		// reaching other KPIs running at the same time.
		this.summaryParam = new KpiSummaryWParamter(context.getEtlParameter());
		this.summaryWDao = new KpiSummaryWDao(context.getSqlSession());
	}

	@Override
	public KpiCallableReturn call() {
		KpiCallableReturn kcr = new KpiCallableReturn();
		kcr.setKpiCode(kpi.getKpiCode());
		kcr.setKpiName(kpi.getKpiName());

		try {
			// This must run before the handlers, because they read table names from summaryParam
			// when they build their queries; the private flag makes every query filter on the
			// KPI's area.
			setResultTable(kpi.getAreaNo());
			summaryParam.setPrivateFlag(true);
			singleTransfer();
			kcr.setExeSuccess(true);
		} catch (Exception e) {
			kcr.setExeSuccess(false);
			logger.error("指标[" + kpi.getKpiCode() + "]" + kpi.getKpiName()
					+ "，机构" + kpi.getOrgNo() + "汇总到宽表错误！" + e);
		} finally {
			// The DAO is closed whether the KPI succeeded or failed.
			summaryWDao.close();
		}
		return kcr;
	}

	/**
	 * 数据处理，按人员或机构分别处理
	 */
	private void singleTransfer() {
		logger.debug("开始处理指标：" + kpi.getKpiName());
		String applyType = kpi.getApplyType();

		// An invalid apply type returns quietly and the task still counts as a success.
		if (!KpiSummaryWUtil.checkApplyTypeValid(applyType)) {
			return;
		}

		if (applyType.equals(KpiApplyType.ORGANIZATION.getValue())) {
			DataTransferOrg org = new DataTransferOrg(summaryWDao,
					summaryParam);
			org.deal(kpi);
		} else if (applyType.equals(KpiApplyType.PERSON.getValue())) {
			DataTransferPer per = new DataTransferPer(summaryWDao,
					summaryParam);
			per.deal(kpi);
		} else if (applyType.equals(KpiApplyType.BOTH.getValue())) {
			// The organisation handler runs first; if it throws, the person handler is skipped.
			DataTransferOrg org = new DataTransferOrg(summaryWDao,
					summaryParam);
			org.deal(kpi);

			DataTransferPer per = new DataTransferPer(summaryWDao,
					summaryParam);
			per.deal(kpi);
		}
	}

	/**
	 * 设置结果表名
	 */
	private void setResultTable(String areaNo) {
		// For example, PI_ORG_KPI_PERSON with area A1 becomes PI_ORG_KPI_PERSON_A1; this runs once
		// per task, so the suffix is added only once.
		if (summaryWDao.checkIsPartition(summaryParam.getPiOrgTable())) {
			summaryParam
					.setPiOrgTable(summaryParam.getPiOrgTable() + "_" + areaNo);
		}
		if (summaryWDao.checkIsPartition(summaryParam.getPiOrgWTable())) {
			summaryParam.setPiOrgWTable(summaryParam.getPiOrgWTable() + "_"
					+ areaNo);
		}
		if (summaryWDao.checkIsPartition(summaryParam.getPerDetailTable())) {
			summaryParam.setPerDetailTable(summaryParam.getPerDetailTable()
					+ "_" + areaNo);
		}
		if (summaryWDao.checkIsPartition(summaryParam.getPerDetailWTable())) {
			summaryParam.setPerDetailWTable(summaryParam.getPerDetailWTable()
					+ "_" + areaNo);
		}
		if (summaryWDao.checkIsPartition(summaryParam.getPerTotalTable())) {
			summaryParam.setPerTotalTable(summaryParam.getPerTotalTable() + "_"
					+ areaNo);
		}
		if (summaryWDao.checkIsPartition(summaryParam.getPerTotalWTable())) {
			summaryParam.setPerTotalWTable(summaryParam.getPerTotalWTable()
					+ "_" + areaNo);
		}
	}

}
