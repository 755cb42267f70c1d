/*
 * Builds the text of a SQL query that totals one KPI from its configured source table, either per
 * organization with area or per manager with organization and area. Both public methods fill in
 * column names from the KPI settings, falling back to defaults. They pick the value expression
 * from the rule text: COUNT, MAX, MIN, an exchange-rate-weighted SUM, or a plain SUM. When a rate
 * column type is set, they left-join the exchange table, then add date, rule-condition and area
 * filters and a GROUP BY on the non-aggregated columns. The two private helpers produce the paired
 * CNY and USD value expressions. All members are static and hold no state.
 */
package com.valbetor.etl.kpicalc.execute.analyze;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.util.DateParamConverter;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import java.util.Date;

/**
 * Title: 分析计算SQL<br/>
 * Description: 分析计算SQL<br/>
 */
public class BaseQueryAnalyze {

	/**
	 * Exchange-rate table joined as alias exch; the helper expressions refer to that alias, so the
	 * join and the helpers must stay in step.
	 */
	private static final String DEFAULT_TEMP_EXCHANGE_TABLE = "ca_tmp_exch";

	/**
	 * 机构KPI查询SQL组装
	 */
	public static String analyzeOrgQuerySql(CaTmpKpiInfo kpi,KpiExecuteParameter parameter
			) {
		// The returned column prefix drives both the choice of the weighted-SUM branch and the
		// LEFT JOIN; a blank result means neither is used.
		String exchRateType = ExecuteUtil.judgeExchTypeColumn(kpi.getExchType());
		//如果设定了币种字段则使用配置的币种字段否则使用默认的CURRENCY
		String currencyCol = "CURRENCY";
		if (StringUtils.isNotBlank(kpi.getCurrencyColumn())) {
			currencyCol = kpi.getCurrencyColumn();
		}
		//如果设定了数据日期字段的使用配置的数据日期字段否则使用默认的DATA_DATE
		String dateKey = "DATA_DATE";
		if (StringUtils.isNotBlank(kpi.getDateKey())) {
			dateKey = kpi.getDateKey();
		}
		//如果设置机构字段键,使用配置的机构字段名，否则使用默认的ORG_NO
		String orgKey = "ORG_NO";
		//如果为法人则使用法人机构字段否则使用业务机构
		if ("A".equals(kpi.getSumWay())) {
			// Sum way A uses the configured PA org column and B the business org column; any other
			// sum way, or a blank configured key, keeps ORG_NO.
			if(StringUtils.isNotBlank(kpi.getOrgPaKey())){
				orgKey = kpi.getOrgPaKey();
			}
		} else if ("B".equals(kpi.getSumWay())) {
			if(StringUtils.isNotBlank(kpi.getOrgBizKey())){
				orgKey = kpi.getOrgBizKey();
			}
		}
		//如果设置了区域字段使用区域字段，否则使用默认的AREA_NO
		String areaNoKey = "AREA_NO";
		if(StringUtils.isNotBlank(kpi.getAreaNoKey())){
			areaNoKey = kpi.getAreaNoKey();
		}
		//汇率类型
		String exchType = kpi.getExchType();
		// Only a non-blank exchange type is quoted as a SQL literal; a null one is concatenated as
		// the text null, so the exchType column comes out as SQL NULL.
		if (StringUtils.isNotBlank(exchType)){
			exchType = "'"+kpi.getExchType()+"'";
		}
		//数据日期加上单引号
		String dataDateStr = " '"+ parameter.getDataDateStrLong() + "' ";
		//默认的临时表
		String exchTable = DEFAULT_TEMP_EXCHANGE_TABLE;
		// Only for the SQL database type does the data date become a typed literal of the form
		// DATE '<date>'; other types keep a plain quoted string.
		if ("SQL".equals(parameter.getDbType())) {
			dataDateStr = "DATE" + dataDateStr;
		} else {
			exchTable = "" + exchTable;
			dateKey = "";
		}
		
		// Starting capacity only; the buffer grows as needed.
		StringBuffer exeSql = new StringBuffer(1024);
		String srcDataTable = kpi.getSrcDataTable();
		String srcDataTableAlias = "t0";
		//查询SQL
		exeSql.append("SELECT ");
		//日期
		exeSql.append(dataDateStr+" as dataDate,");
		//机构
		exeSql.append(srcDataTableAlias).append(".").append(orgKey).append(" as orgNo, ");
		//KPI编码
		exeSql.append("'").append(kpi.getKpiCode()).append("' as kpiCode, ");
		//地区
		exeSql.append(srcDataTableAlias).append(".").append(areaNoKey).append(" as areaNo, ");
		//汇率类型
		exeSql.append(exchType+" as exchType, ");
		//规则定义
		String ruleResolve = kpi.getRuleResolve().toUpperCase().trim();
		//按期别统计总数
		if (ruleResolve.contains("COUNT(".toUpperCase())) {
			//CNY
			exeSql.append(ruleResolve).append(" as kpiValue, ");
			//USD
			exeSql.append(ruleResolve).append(" as kpiValueUS ");
		//为最大值，取出最大值	
		} else if (ruleResolve.startsWith("MAX(")) {
			//CNY
			exeSql.append(dealMaxOrMin(ruleResolve, "MAX(",exchRateType, "CNY")).append(" as kpiValue,");
			//USD
			exeSql.append(dealMaxOrMin(ruleResolve, "MAX(",exchRateType, "USD")).append(" as kpiValueUS ");
		//为最小值，取出最小值
		} else if (ruleResolve.startsWith("MIN(")) {
			//CNY
			exeSql.append(dealMaxOrMin(ruleResolve, "MIN(",exchRateType, "CNY")).append(" as kpiValue, ");
			//USD
			exeSql.append(dealMaxOrMin(ruleResolve, "MIN(",exchRateType, "USD")).append(" as kpiValueUS ");
		//如果维护了汇率类型	
		} else if (StringUtils.isNotBlank(exchRateType)) {
			//CNY
			exeSql.append(dealSumExch(ruleResolve, exchRateType, "CNY"));
			//USD
			exeSql.append(dealSumExch(ruleResolve, exchRateType, "USD"));
		
		} else {
			// With no rate type, null rule values are replaced by 1 before summing, e.g. rows 5,
			// null, 3 give 9; both value columns carry the same total.
			exeSql.append("SUM(coalesce(").append(ruleResolve).append(", 1)) AS kpiValue, ");
			exeSql.append("SUM(coalesce(").append(ruleResolve).append(", 1)) AS kpiValueUS ");
		}
		//数据表
		exeSql.append("FROM ").append(srcDataTable).append(" ").append(srcDataTableAlias);
		//与汇率表关联
		if (StringUtils.isNotBlank(exchRateType)) {
			// Rows are matched to rates on date, area and currency. Being a LEFT JOIN, rows
			// without a rate stay in, and the coalesce defaults in the helpers then apply.
			exeSql.append(" LEFT JOIN ").append(exchTable).append(" exch ON ").append(srcDataTableAlias)
				.append(".").append(dateKey).append("=").append("exch.data_date")
				.append(" and ").append(srcDataTableAlias).append(".").append(areaNoKey).append("=exch.area_no")
				.append(" and ").append(srcDataTableAlias).append(".").append(currencyCol).append("=exch.currency");
		}
		//转换为日期参数转换类
		DateParamConverter dateParamConverter = new DateParamConverter(parameter.getDataDate());
		//按日 月 季 年 生成日期条件
		if(StringUtils.isNotEmpty(kpi.getPeriod()) && StringUtils.isNotBlank(kpi.getPeriod())){
			//日
			if(kpi.getPeriod().equalsIgnoreCase("D")){	
				// Daily period: only rows on the data date itself.
				exeSql.append(" WHERE ").append(srcDataTableAlias).append(".").append(dateKey).append("=")
					.append(dataDateStr);
				//月
			}else if(kpi.getPeriod().equalsIgnoreCase("M")){	
				// Monthly period: rows from the first day of the data date's month up to and
				// including the data date. The lower bound always gets the DATE prefix, whatever
				// the database type.
				Date thisMonthBegin = dateParamConverter.getThisMonthBegin();
				String monthBegin = DatetimeUtils.formatDate(thisMonthBegin,"yyyy-MM-dd");
				monthBegin = " '"+monthBegin+"' ";
				exeSql.append(" WHERE ").append(srcDataTableAlias).append(".").append(dateKey).append("<=")
					.append(dataDateStr);
				exeSql.append(" AND ");
				exeSql.append(srcDataTableAlias).append(".").append(dateKey).append(">=").append("DATE"+monthBegin);
				//季
			}else if(kpi.getPeriod().equalsIgnoreCase("Q")){	
				// Quarterly period: same inclusive range, starting at the first day of the
				// quarter.
				Date thisQuarterBegin = dateParamConverter.getThisQuarterBegin();
				String quarterBegin = DatetimeUtils.formatDate(thisQuarterBegin,"yyyy-MM-dd");
				quarterBegin = " '"+quarterBegin+"' ";
				exeSql.append(" WHERE ").append(srcDataTableAlias).append(".").append(dateKey).append("<=")
					.append(dataDateStr);
				exeSql.append(" AND ");
				exeSql.append(srcDataTableAlias).append(".").append(dateKey).append(">=").append("DATE"+quarterBegin);	
				//年
			}else if(kpi.getPeriod().equalsIgnoreCase("Y")){	
				 // Yearly period: same inclusive range, starting at the first day of the year.
				 Date thisYearBegin = dateParamConverter.getThisYearBegin();
				 String yearBegin = DatetimeUtils.formatDate(thisYearBegin,"yyyy-MM-dd");
				 yearBegin = " '"+yearBegin+"' ";
				 exeSql.append(" WHERE ").append(srcDataTableAlias).append(".").append(dateKey).append("<=")
				 	.append(dataDateStr);
				 exeSql.append(" AND ");
				 exeSql.append(srcDataTableAlias).append(".").append(dateKey).append(">=").append("DATE"+yearBegin);	
			}
			//累计方式为空则生成月汇总
		}else{
			// A blank or null period is treated as monthly.
			Date thisMonthBegin = dateParamConverter.getThisMonthBegin();
			String monthBegin = DatetimeUtils.formatDate(thisMonthBegin,"yyyy-MM-dd");
			monthBegin = " '"+monthBegin+"' ";
			exeSql.append(" WHERE ").append(srcDataTableAlias).append(".").append(dateKey).append("<=")
				.append(dataDateStr);
				exeSql.append(" AND ");
			exeSql.append(srcDataTableAlias).append(".").append(dateKey).append(">=").append("DATE"+monthBegin);	
		}
		//如果维护了规则限定值
		if (StringUtils.isNotBlank(kpi.getRuleCondition())) {
			exeSql.append(" AND ");
			// Qualified references in the condition are rewritten to the alias, e.g.
			// SRC.STATUS='1' becomes t0.STATUS='1'. The table name is used as a regular expression
			// here.
			exeSql.append(kpi.getRuleCondition().replaceAll(srcDataTable, srcDataTableAlias));
		}
		//根据区域进行限定
		if (parameter.getAreaFlag()) {
			// The area codes are turned into a quoted IN list by getSQLIn.
			exeSql.append(" AND ").append(srcDataTableAlias).append(".")
					.append(areaNoKey).append(" in ")
					.append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
		}
		// Grouping columns match the non-aggregated org and area columns in the select list. The
		// date and literal columns are constants and need no grouping.
		exeSql.append(" GROUP BY ").append(srcDataTableAlias).append(".")
			.append(orgKey);
		exeSql.append(",").append(srcDataTableAlias).append(".").append(areaNoKey);

		String querySql = exeSql.toString();
		//如果为HIVE数据库替换查询SQL中的表名
		if("HIVE".equals(parameter.getDbType())){
			querySql = StringUtils.replaceWholeWord(querySql, srcDataTable, ""+srcDataTable);
		}
		return querySql;
	}

	/**
	 * 根据汇率维护表 汇率转换
	 */
	private static Object dealSumExch(String ruleResolve, String exchRateType,
			String exchangeType) {

		// Produces SUM(rule * coalesce(exch.<type>_<ccy>,1) / coalesce(exch.<type>_<ccy>_UNIT,1)).
		// A missing rate or unit counts as 1, e.g. amount 100, rate 650, unit 100 gives 650.
		StringBuffer exchSql = new StringBuffer();
		exchSql.append("SUM(").append(ruleResolve).append(" * coalesce(exch.")
			.append(exchRateType).append("_").append(exchangeType).append(",1) ")
			.append(" / coalesce(exch.").append(exchRateType).append("_").append(exchangeType+"_UNIT").append(",1) )");
		//如果为人民币金额
		if("CNY".equals(exchangeType)){
			exchSql.append(" AS kpiValue, ");	
		//如果为美元金额
		}else if("USD".equals(exchangeType)){
			exchSql.append(" AS kpiValueUS ");
		}
		// Returned as an Object; StringBuilder/StringBuffer append(Object) calls toString on it.
		return exchSql;

	}

	/**
	 * 个人KPI查询SQL组装
	 */
	public static String analyzePerQuerySql(CaTmpKpiInfo kpi,KpiExecuteParameter parameter
			) {
		// Follows the org version, with these differences: grouping also covers the manager
		// column, the default org column is MANAGER_ORG, and kpiCode comes from the parameter. The
		// date filter is always the single data date, and the plain SUM has no null default.
		String exchRateType = ExecuteUtil.judgeExchTypeColumn(kpi.getExchType());
		
		String currencyCol = "CURRENCY";
		if (StringUtils.isNotBlank(kpi.getCurrencyColumn())) {
			currencyCol = kpi.getCurrencyColumn();
		}
		
		String dateKey = "DATA_DATE";
		if (StringUtils.isNotBlank(kpi.getDateKey())) {
			dateKey = kpi.getDateKey();
		}
		
		String areaNoKey = "AREA_NO";
		if (StringUtils.isNotBlank(kpi.getAreaNoKey())) {
			areaNoKey = kpi.getAreaNoKey();
		}
		
		// Manager column, defaulting to MANAGER_NO, is selected as managerNo and is the first
		// grouping column.
		String userKey = "MANAGER_NO";
		if (StringUtils.isNotBlank(kpi.getUserKey())) {
			userKey = kpi.getUserKey();
		}
		
		String orgKey = "MANAGER_ORG";
		if ("A".equals(kpi.getSumWay())) {
			if(StringUtils.isNotBlank(kpi.getOrgPaKey())){
				orgKey = kpi.getOrgPaKey();
			}
		} else if ("B".equals(kpi.getSumWay())) {
			if(StringUtils.isNotBlank(kpi.getOrgBizKey())){
				orgKey = kpi.getOrgBizKey();
			}
		}
		String exchType = kpi.getExchType();
		if (StringUtils.isNotBlank(exchType)){
			exchType = "'"+kpi.getExchType()+"'";
		}
		//获取数据日期
		String dataDateStr = " '"+parameter.getDataDateStrLong()+"' ";
		String exchTable = DEFAULT_TEMP_EXCHANGE_TABLE;
		// Unlike the org version, the db type is dereferenced directly, so it must be non-null
		// here.
		if (parameter.getDbType().equals("SQL")) {
			dataDateStr = "DATE" + dataDateStr;
		} else {
			exchTable = ""
					+ exchTable;
			dateKey = "";
		}
		
		StringBuffer exeSql = new StringBuffer();
		String srcDataTable = kpi.getSrcDataTable();
		String srcDataTableAlias = "t0";
		exeSql.append("SELECT ");
		exeSql.append(dataDateStr).append(" as dataDate, ");
		exeSql.append(srcDataTableAlias).append(".").append(userKey).append(" as managerNo, ");
		exeSql.append(srcDataTableAlias).append(".").append(orgKey).append(" as orgNO, ");
		// The KPI code literal is taken from the execution parameter rather than from the KPI
		// record.
		exeSql.append("'").append(parameter.getKpiCode()).append("' as kpiCode, ");
		exeSql.append(srcDataTableAlias).append(".").append(areaNoKey).append(" as areaNo, ");
		exeSql.append(exchType).append(" as exchType, ");
		
		String ruleResolve = kpi.getRuleResolve().trim().toUpperCase();
		//按期别统计总数
		if (ruleResolve.contains("COUNT(")) {
			//CNY
			exeSql.append(ruleResolve).append(" as kpiValue, ");
			//USD
			exeSql.append(ruleResolve).append(" as kpiValueUS ");
		//取最大值
		} else if (ruleResolve.startsWith("MAX(")) {
			//CNY
			exeSql.append(dealMaxOrMin(ruleResolve, "MAX(",exchRateType, "CNY"))
				.append(" as kpiValue,");
			//USD
			exeSql.append(dealMaxOrMin(ruleResolve, "MAX(",exchRateType, "USD"))
				.append(" as kpiValueUS ");
		//取最小值	
		} else if (ruleResolve.startsWith("MIN(")) {
			//CNY
			exeSql.append(dealMaxOrMin(ruleResolve, "MIN(",exchRateType, "CNY"))
				.append(" as kpiValue, ");
			//USD
			exeSql.append(dealMaxOrMin(ruleResolve, "MIN(",exchRateType, "USD"))
				.append(" as kpiValueUS ");
		//维护了汇率类型	
		} else if (StringUtils.isNotBlank(exchRateType)) {
			//CNY
			exeSql.append(dealSumExch(ruleResolve, exchRateType, "CNY"));
			//USD
			exeSql.append(dealSumExch(ruleResolve, exchRateType, "USD"));
		} else {
			// Plain SUM here: SQL SUM skips null values instead of counting them as 1.
			exeSql.append("SUM(").append(ruleResolve).append(") AS kpiValue, ");
			exeSql.append("SUM(").append(ruleResolve).append(") AS kpiValueUS ");
		}
		//数据表
		exeSql.append(" FROM ").append(kpi.getSrcDataTable())
			.append(" ").append(srcDataTableAlias);
		//如果维护了汇率类型
		if (StringUtils.isNotBlank(exchRateType)) {
			exeSql.append(" LEFT JOIN ").append(exchTable).append(" exch ON ")
				.append(srcDataTableAlias).append(".").append(dateKey).append("=")
				.append("exch.data_date")
				.append(" and ").append(srcDataTableAlias).append(".")
				.append(areaNoKey).append("=exch.area_no")
				.append(" and ").append(srcDataTableAlias).append(".")
				.append(currencyCol).append("=exch.currency");
		}
		// The period setting is not consulted; only rows dated exactly on the data date are
		// summed.
		exeSql.append(" WHERE ").append(srcDataTableAlias).append(".")
			.append(dateKey).append("=").append(dataDateStr);
		//是否维护了条件
		if (StringUtils.isNotBlank(kpi.getRuleCondition())) {
			exeSql.append(" AND ");
			exeSql.append(kpi.getRuleCondition().replaceAll(srcDataTable,
					srcDataTableAlias));
		}
		//根据区域进行限定
		if (parameter.getAreaFlag()) {
			exeSql.append(" AND ").append(srcDataTableAlias).append(".")
					.append(areaNoKey).append(" in ")
					.append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
		}
		// Groups by manager, org and area, matching the three non-aggregated columns selected
		// above.
		exeSql.append(" GROUP BY ").append(srcDataTableAlias).append(".")
			.append(userKey).append(",").append(srcDataTableAlias).append(".")
			.append(orgKey);
		exeSql.append(",").append(srcDataTableAlias).append(".")
			.append(areaNoKey);

		String querySql = exeSql.toString();
		if("HIVE".equals(parameter.getDbType())){
			querySql = StringUtils.replaceWholeWord(querySql, srcDataTable, ""+srcDataTable);
		}
		return querySql;
	}

	/**
	 * 根据规则值解析成SQL。(MAX MIN 规则值)
	 * 
	 * @param ruleResolve 规则值
	 * @param sign 函数前缀（MAX( 或 MIN(）
	 * @param exchRateCol 汇率字段
	 * @param exchType 币种类型
	 * @return 解析后的SQL片段
	 */
	private static String dealMaxOrMin(String ruleResolve, String sign,
			String exchRateCol, String exchType) {

		// Removes all whitespace, every occurrence of the function prefix and every closing
		// parenthesis, e.g. "MAX( BAL1, BAL2 )" becomes "BAL1,BAL2". Any nested parentheses in the
		// rule are lost as well.
		ruleResolve = ruleResolve.replaceAll("\\s*", "").replace(sign, "")
				.replace(")", "");
		String exchSql = "";
		//如果维护了汇率字段、汇率类型
		if (StringUtils.isNotBlank(exchRateCol)
				&& StringUtils.isNotBlank(exchType)) {
			// The rate factor applies only when both a rate column type and a currency are given.
			// Each coalesce defaults a missing rate or unit to 1.
			exchSql = " * coalesce(exch." + exchRateCol + "_" + exchType
					+ ",1) * coalesce(exch." + exchRateCol + "_" + exchType + "_UNIT, 1)";
		}
		// Each comma-separated column becomes its own SUM with the same rate factor.
		String[] ruleCols = ruleResolve.split(",");

		StringBuffer ruleStr = new StringBuffer();
		String col = null;
		for (int i = 0; i < ruleCols.length; i++) {
			col = ruleCols[i];
			// The last column gets no trailing comma so the argument list closes cleanly.
			if (i == ruleCols.length - 1) {
				ruleStr.append("SUM(").append(col).append(exchSql).append(") ");
			} else {
				ruleStr.append("SUM(").append(col).append(exchSql).append("), ");
			}
		}
		// Wraps the sums back in the original function, e.g. MAX(SUM(BAL1), SUM(BAL2) ) when no
		// rate factor is set, so the result is the largest or smallest per-column total.
		return sign + ruleStr.toString() + ")";
	}
}
