package com.valbetor.etl.kpicalc.execute.script;

import com.valbetor.etl.kpicalc.bean.KpiNode;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.Map;

/**
 * 脚本
 *
 */
public interface Script {

	/**
	 * 构建查询sql
	 *
	 * @param kpiCode
	 * @param paramsMap
	 * @return
	 */
	String queryKpiDataSql(String kpiCode, Map<String, String> paramsMap);

	/**
	 * @param node
	 * @param columnName 业务指标列名称
	 * @param subQuery
	 * @param kpi
	 * @return
	 */
	@Deprecated
	String getOrgParamQuerySq(KpiNode node, String columnName, String subQuery,
			CaTmpKpiInfo kpi);

	/**
	 * Builds SQL listing, per department and user valid on the run date, the value of org
	 * parameter paraCode, with 0 where the org has none. Arguments are concatenated into the text,
	 * so callers must pass values that are already fit for a SQL literal.
	 */
	String getOrgParamQuerySql(String paraCode, CaTmpKpiInfo kpi);

	/**
	 * 增量属性达到增幅
	 *
	 * @param expandKpi 额外指标
	 * @param expandDateStr 额外日期
	 * @param mainKpi 主体指标
	 * @return
	 */
	String increaseRateAttrList(CaTmpKpiInfo expandKpi, String expandDateStr,
			CaTmpKpiInfo mainKpi);

	/**
	 * 增量属性
	 *
	 * @param expandKpi 额外指标
	 * @param expandDateStr 额外日期
	 * @param mainKpi 主体指标
	 * @return
	 */
	String increaseAttrList(CaTmpKpiInfo expandKpi, String expandDateStr,
			CaTmpKpiInfo mainKpi);

	/**
	 * bnm增量
	 *
	 * @param expandKpi 额外指标
	 * @param mainKpi 主体指标
	 * @param exchColumn 兑换率字段
	 * @return
	 */
	String bnmAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
			String exchColumn);

	/**
	 * MBO增量
	 *
	 * @param expandKpi
	 * @param mainKpi
	 * @param exchColumn 兑换率字段
	 * @return
	 */
	String mboAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
			String exchColumn);

	/**
	 * 计算本月或本季累计
	 *
	 * @param expandKpi 额外指标
	 * @param mainKpi 主体指标 结果
	 * @param dataDateStr 日期
	 * @param kpiAttr
	 * @return
	 */
	String increaseSumAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
			String dataDateStr, String kpiAttr);

	/**
	 * 设置默认值
	 *
	 * @param defaultValue 默认值
	 * @return
	 */
	String setDefaultValue(String defaultValue);

}
