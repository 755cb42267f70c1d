/*
 * Builds the SQL for an expanded KPI from its main KPI. deal loads the main KPI, puts the
 * two-digit attribute code into one of five groups, and calls the matching Script method. The two
 * increase groups get a prior date from getPreDate, the sum group gets the data date, and the bnm
 * and mbo groups get the exchange-type column. A code outside every group throws. The Script is
 * picked in the constructor from the apply type.
 */
package com.valbetor.etl.kpicalc.execute.analyze;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.script.RdsOrgScript;
import com.valbetor.etl.kpicalc.execute.script.RdsPerScript;
import com.valbetor.etl.kpicalc.execute.script.Script;
import com.valbetor.etl.kpicalc.util.DateParamConverter;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpandQueryAnalyze {
	private Logger logger = LoggerFactory.getLogger(ExpandQueryAnalyze.class);
	private KpiExecuteParameter kpiParameter;
	private Script script;
	private CommonDao commonDao;
	/**
	 * No code appears in two groups, so the order of the contains checks in deal does not change
	 * the result.
	 */
	private static final String[] increaseRateAttr = { "01", "02", "08", "09", "10",
			"16", "19" };
	private static final String[] increaseAttr = { "03", "04", "05", "06", "07", "15",
			"18" };
	private static final String[] increaseSumAttr = { "17", "20"};
	private static final String[] bnmAttr = { "11", "12" };
	private static final String[] mboAttr = { "13", "14" };

	public ExpandQueryAnalyze(KpiExecuteParameter kpiParameter,
			CommonDao commonDao, String applyType) {
		this.kpiParameter = kpiParameter;
		this.commonDao = commonDao;
		if (applyType.equals(KpiApplyType.ORGANIZATION.getValue())) {
			this.script = new RdsOrgScript(kpiParameter);
		} else if (applyType.equals(KpiApplyType.PERSON.getValue())) {
			this.script = new RdsPerScript(kpiParameter);
		}

	}

	public String deal(CaTmpKpiInfo expandKpi) {
		logger.info("开始处理指标");
		// 查找主指标
		CaTmpKpiInfo mainKpi = commonDao.queryCaTmpKpiSingle(expandKpi);

		// An expanded KPI cannot be built without its main KPI, so a missing one stops processing.
		if (mainKpi == null) {
			throw new RuntimeException("指标："
					+ expandKpi.getKpiName()
					+ "("
					+ expandKpi.getKpiCode()
					+ "),主指标不存在。");
		}

		List<String> increaseRateAttrList = Arrays.asList(increaseRateAttr);
		List<String> increaseAttrList = Arrays.asList(increaseAttr);
		List<String> increaseSumAttrList = Arrays.asList(increaseSumAttr);
		List<String> bnmAttrList = Arrays.asList(bnmAttr);
		List<String> mboAttrList = Arrays.asList(mboAttr);

		String exchColumn = ExecuteUtil.judgeExchTypeColumn(expandKpi
				.getExchType());
		String kpiAttr = expandKpi.getKpiAttribute();
		// 获取指标属性时所需的前日期
		String expandDateStr = this.getPreDate(expandKpi.getKpiAttribute());

		String querySql = null;
		// 根据指标属性的不同，组装不同的处理方式
		if (increaseRateAttrList.contains(kpiAttr)) {
			querySql = script.increaseRateAttrList(expandKpi, expandDateStr,
					mainKpi);

		} else if (increaseAttrList.contains(kpiAttr)) {
			querySql = script
					.increaseAttrList(expandKpi, expandDateStr, mainKpi);

		} else if (increaseSumAttrList.contains(kpiAttr)) {
			querySql = script
					.increaseSumAttrList(expandKpi, mainKpi, kpiParameter.getDataDateStrLong(),kpiAttr);

		} else if (bnmAttrList.contains(kpiAttr)) {
			querySql = script.bnmAttrList(expandKpi, mainKpi, exchColumn);

		} else if (mboAttrList.contains(kpiAttr)) {
			querySql = script.mboAttrList(expandKpi, mainKpi, exchColumn);

		} else {
			throw new RuntimeException("指标："
					+ expandKpi.getKpiName()
					+ "("
					+ expandKpi.getKpiCode()
					+ "),指标属性不符合要求："
					+ expandKpi.getKpiAttribute() + ".有效值为01-18");
		}

		return querySql;
	}

	/**
	 * Maps the attribute to a prior period end, formatted yyyy-MM-dd. For example, "05" parses to
	 * 5 and gives last month's end, and 15 or 16 give the previous day. Codes not listed give
	 * null.
	 */
	private String getPreDate(String kpiAttribute) {
		int kpiAttr = Integer.parseInt(kpiAttribute);
		// 设置传入日期
		DateParamConverter dpc = new DateParamConverter(
				this.kpiParameter.getDataDate());

		Date preDate = null;
		// 根据不同的指标属性获取相应的前日期，作为指标获取过程中涉及到的前日期使用
		switch (kpiAttr) {
		case 1:
		case 3:
			preDate = dpc.getLastYearMonthEnd();
			break;
		case 2:
		case 4:
			preDate = dpc.getLastYearQuarterEnd();
			break;
		case 5:
		case 8:
			preDate = dpc.getLastMonthEnd();
			break;
		case 6:
		case 9:
			preDate = dpc.getLastQuarterEnd();
			break;
		case 7:
		case 10:
			preDate = dpc.getLastYearEnd();
			break;
		case 15:
		case 16:
			preDate = dpc.getLastDay();
			break;
		case 18:
		case 19:
			preDate = dpc.getLastHalfYearEnd();
			break;
		}

		return (preDate != null ? DatetimeUtils.formatDate(preDate,
				"yyyy-MM-dd") : null);
	}

}
