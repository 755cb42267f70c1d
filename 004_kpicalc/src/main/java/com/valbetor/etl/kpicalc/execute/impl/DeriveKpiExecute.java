/*
 * Runs a derived KPI by letting DeriveQueryAnalyze compute the values as a map keyed by string,
 * then writing that map through CommonDao. The organization path passes "10" and may overlay MBO
 * values before inserting org rows. The person path passes "20", inserts detail rows and then
 * calls ExecuteUtil to sync person totals for the KPI.
 */
package com.valbetor.etl.kpicalc.execute.impl;

import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.ApMboOrgValue;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.AbstractKpiExecute;
import com.valbetor.etl.kpicalc.execute.analyze.DeriveQueryAnalyze;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明：推导类指标执行
 */
public class DeriveKpiExecute extends AbstractKpiExecute {
	private static final Logger log = LoggerFactory
			.getLogger(DeriveKpiExecute.class);

	public DeriveKpiExecute(KpiExecuteParameter kpiExecuteParameter,
			CommonDao commonDao) {
		super(kpiExecuteParameter, commonDao);
	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealOrg(CaTmpKpiInfo)
	 */
	@Override
	public void dealOrg(CaTmpKpiInfo kpi) {
		// 1.1 查询出推导指标
		DeriveQueryAnalyze dAnalyze = new DeriveQueryAnalyze(parameter,
				commonDao, "10");
		Map<String, KpiDataVo> kpiDataMap = dAnalyze.deal(kpi);
		// MBO values are merged into the same map only when the system type is PAMS; for other
		// systems the derived values are inserted unchanged.
		if (SystemType.PAMS.equals(parameter.getSysType())) {
			// 1.2 叠加MBO
			List<ApMboOrgValue> mboDataList = commonDao.queryOrgKpiMboValue(
					kpi, parameter);
			ExecuteUtil.joinOrgMboValue(kpiDataMap, mboDataList);
		}

		// 1.3 插入机构指标数据
		commonDao.insertOrgKpi(parameter, kpiDataMap);

	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealPer(CaTmpKpiInfo)
	 */
	@Override
	public void dealPer(CaTmpKpiInfo kpi) {
		// 2.1 查询出推导指标
		DeriveQueryAnalyze dAnalyze = new DeriveQueryAnalyze(parameter,
				commonDao, "20");
		Map<String, KpiDataVo> kpiDataMap = dAnalyze.deal(kpi);
		// The size logged here is the number of map entries, one per key, that insertPerDetail
		// receives.
		log.info("人员处理记录条数：" + kpiDataMap.size());
		commonDao.insertPerDetail(parameter, kpiDataMap);

		// The sync is called after the detail insert. Moving it earlier would run it before this
		// run's detail rows are written.
		ExecuteUtil.syncPerTotalData(commonDao, parameter, kpi);

	}

}
