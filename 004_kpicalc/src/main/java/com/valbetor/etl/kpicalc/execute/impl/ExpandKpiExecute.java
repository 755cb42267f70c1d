/*
 * Runs an expanded KPI by having ExpandQueryAnalyze produce base SQL text, then wrapping that text
 * with DecorateScript before executing it through CommonDao. For organizations, the query gains an
 * MBO join and the final org wrapper. It is then recorded with insertScript, and pi_org_kpi is
 * cleared before the insert. For persons, the base query becomes a detail insert into
 * pi_org_kpi_person_detail. A second query, from syncPerTotalData joined with MBO values and
 * wrapped as totals, is then loaded into pi_org_kpi_person.
 */
package com.valbetor.etl.kpicalc.execute.impl;

import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.AbstractKpiExecute;
import com.valbetor.etl.kpicalc.execute.analyze.ExpandQueryAnalyze;
import com.valbetor.etl.kpicalc.execute.script.DecorateScript;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

/**
 * @类功能说明：扩展指标执行类
 */
public class ExpandKpiExecute extends AbstractKpiExecute {

	public ExpandKpiExecute(KpiExecuteParameter parameter, CommonDao commonDao) {
		super(parameter,  commonDao);
	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealOrg(CaTmpKpiInfo)
	 */
	@Override
	public void dealOrg(CaTmpKpiInfo kpi) {

		// The org query is decorated in a fixed order: MBO join first, then the final org wrapper.
		// The script is recorded before the old rows are deleted and the new ones inserted.
		ExpandQueryAnalyze qAnalyze = new ExpandQueryAnalyze(parameter,
				commonDao, KpiApplyType.ORGANIZATION.getValue());
		// 1.1查询next_query_sql得到最终查询sql
		String querySql = qAnalyze.deal(kpi);
		if (ExecuteUtil.checkIsNeedAddPreKpiValue(
				parameter.getDataDateStr(), kpi.getPeriod())) {
		}
		// 1.2 增加连表查询
		querySql = DecorateScript.joinMboValue(querySql, "10", parameter);

		// 1.3关联上一天存量数据
		querySql = DecorateScript.finalQuerySqlOrg(querySql, parameter);

		// 1.4 插入sql脚本执行表
		commonDao.insertScript(kpi, parameter, "10", querySql);

		// 1.5 删除原来生成的数据

		commonDao.deleteOrgKpiData(parameter, "pi_org_kpi");

		// 1.6 插入数据
		commonDao.insertPerKpiData(querySql);

	}

	/**
	 * @see com.valbetor.etl.kpicalc.execute.AbstractKpiExecute#dealPer(CaTmpKpiInfo)
	 */
	@Override
	public void dealPer(CaTmpKpiInfo kpi) {
		// querySqlScript must be taken from the base query before querySql is overwritten by the
		// detail version. Otherwise the recorded script would wrap the detail SQL instead.
		ExpandQueryAnalyze qAnalyze = new ExpandQueryAnalyze(parameter,
				commonDao, KpiApplyType.PERSON.getValue());
		// 2.1查询next_query_sql得到最终查询sql
		String querySql = qAnalyze.deal(kpi);

		if (ExecuteUtil.checkIsNeedAddPreKpiValue(
				parameter.getDataDateStr(), kpi.getPeriod())) {
		}

		// 2.3 生成指标总量
		String querySqlScript = DecorateScript.finalQuerySqlPerTotal(
				querySql, parameter);

		// 2.4 生成指标明细
		querySql = DecorateScript.finalQuerySqlPerDetail(querySql, parameter);

		// 2.5 删除原来生成的数据
		commonDao.deleteOrgKpiData(parameter,
				"pi_org_kpi_person_detail");

		// 2.6 插入sql数据

		commonDao.insertPerKpiData(querySql);

		// 2.7 操作记录
		commonDao.insertScript(kpi, parameter, "20", querySqlScript);

		// 2指标总量数据处理
		// 2.8同步旧明细数据到pi_org_kpi_person
		String queryTotalSql = DecorateScript.syncPerTotalData(parameter);

		// 2.9 关联目标值
		queryTotalSql = DecorateScript.joinMboValue(queryTotalSql, "20",
				parameter);

		// 2.10 插入指标
		queryTotalSql = DecorateScript.finalQuerySqlPerTotal(queryTotalSql,
				parameter);

		// Person totals are cleared and reloaded only after the detail table has been rewritten,
		// and the delete always precedes the insert.
		commonDao.deleteOrgKpiData(parameter,
				"pi_org_kpi_person");
		commonDao.insertPerKpiData(queryTotalSql);

	}

}
