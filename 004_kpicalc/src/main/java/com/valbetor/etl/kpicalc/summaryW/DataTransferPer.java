/*
 * Loads one person-level KPI for the run date from the person detail table and then from the
 * person total table. It fills each loaded row with the same KPI's values at six earlier dates and
 * writes the rows to the wide tables through KpiSummaryWDao. getQuerySql builds every read. Each
 * join method gives the DAO a query and two target field names, and the DAO merges the results
 * into the shared map. A join the DAO reports as failed throws, and each table's rows are
 * committed on their own, detail first.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.dao.KpiSummaryWDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.PiOrgKpiPersonW;
import com.valbetor.etl.kpicalc.util.DateParamConverter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataTransferPer {
	private static Logger log = Logger.getLogger(DataTransferOrg.class);
	private KpiSummaryWDao dao;
	private KpiSummaryWParamter summaryParam;
	private Date dataDate;
	private DateParamConverter dpc;
	private CaTmpKpiInfo kpi;

	public final static int[] KPI_VALUE_INDEX = { 2, 3 };

	/**
	 * Column positions 3 and 4 of the select list built by getQuerySql, after manager_no and the
	 * organisation, which hold kpi_value and kpi_value_us for both source tables.
	 */
	public final static int[] KPI_VALUE_INDEX_PER = { 3, 4 };

	public DataTransferPer(KpiSummaryWDao kpiDao, KpiSummaryWParamter etlParam) {
		this.dao = kpiDao;
		this.summaryParam = etlParam;
		this.dataDate = etlParam.getDataDate();
		// The converter is built once from the run date, so every earlier-period date used by the
		// joins is relative to the date held in the parameter when this object was made.
		dpc = new DateParamConverter(dataDate);

	}

	/**
	 * Both select shapes keep manager_no first and the two value columns at positions 3 and 4; the
	 * total table only adds mbo_value after them. The date is written as yyyy-MM-dd inside a date
	 * literal. The area_no condition uses the area number of the KPI passed in, which
	 * KpiSummaryCallable always switches on.
	 */
	private String getQuerySql(CaTmpKpiInfo kpi, Date date, String table) {
		String querySql = "";
		String srcTable = "";
		String selectColumn = " SELECT manager_no ";
		// The check is an exact string match against the current total table name, so after a
		// partition suffix is added both sides carry the same suffix.
		if (table.equals(summaryParam.getPerTotalTable())) {
			selectColumn += ",manager_org,kpi_value,kpi_value_us,mbo_value ";
		} else {
			selectColumn += ",org_no,kpi_value,kpi_value_us ";
		}

		String filter = "";
		String dateStr = DatetimeUtils.formatDate(date, "yyyy-MM-dd");
		srcTable = table;
		filter = " where kpi_code='" + kpi.getKpiCode() + "'  and data_date= date '"
				+ dateStr + "'";

		if (summaryParam.isPrivateFlag()) {
			filter += " and area_no='" + kpi.getAreaNo() + "' ";
		}

		querySql = selectColumn + " from " + srcTable + filter;
		log.debug("查询sql:" + querySql);
		return querySql;
	}

	/**
	 * 处理人员的指标数据
	 */
	public void deal(CaTmpKpiInfo kpi) {
		// Kept in a field because the join methods read it instead of taking it as a parameter, so
		// one instance handles one KPI at a time.
		this.kpi=kpi;
		log.debug("指标 （" + kpi.getKpiName() + "），考核对象为【人员】处理");
		// The detail rows are committed before the total table is read, so a failure while
		// handling the total table leaves the detail rows already written.
		dealPerDetailW();
		dealPerTotalW();
	}

	/**
	 * 人员宽表-明细表业务流程
	 */
	private void dealPerDetailW() {
		String srcTable = summaryParam.getPerDetailTable();
		Map<String, PiOrgKpiPersonW> mMap = null;
		String hql = getQuerySql(kpi, dataDate, srcTable);
		mMap = dao.queryPerMainKpiDataList(hql, kpi, summaryParam, false);

		// With no rows for the run date, nothing is joined, inserted or committed for this table.
		if (mMap == null || mMap.isEmpty()) {
			return;
		}
		// 关联当前指标的 期初值 -- 上月末、上季末、上半年末、上年末
		joinBgnM(mMap, srcTable);
		joinBgnQ(mMap, srcTable);
		joinBgnHy(mMap, srcTable);
		joinBgnY(mMap, srcTable);
		joinLastYM(mMap, srcTable);// 关联指标-上年同月末
		joinLastYQ(mMap, srcTable);// 关联指标-上年同季末

		// 指标值绩效值插入
		log.debug("插入人员业绩机构归属明细表-宽表，记录数：" + mMap.size());
		dao.insertKpiPerDetailWLoop(kpi, mMap, summaryParam);

		log.debug("提交数据");
		dao.commit();
	}

	/**
	 * 人员宽表-单人表业务流程
	 */
	private void dealPerTotalW() {
		String srcTable = summaryParam.getPerTotalTable();
		Map<String, PiOrgKpiPersonW> mMap = null;

		String hql = getQuerySql(kpi, dataDate, srcTable);
		mMap = dao.queryPerMainKpiDataList(hql, kpi, summaryParam, true);

		if (mMap == null || mMap.isEmpty()) {
			return;
		}

		// 关联当前指标的 期初值 -- 上月末、上季末、上半年末、上年末
		joinBgnM(mMap, srcTable);
		joinBgnQ(mMap, srcTable);
		joinBgnHy(mMap, srcTable);
		joinBgnY(mMap, srcTable);
		joinLastYM(mMap, srcTable);// 关联指标-上年同月末
		joinLastYQ(mMap, srcTable);// 关联指标-上年同季末

		// 扩展指标
		if (kpi.getKpiAttribute().equals("00")) {
			dealExpandKpi(mMap);
		}

		// 指标值绩效值插入
		log.debug("插入人员业绩机构归属明细表-宽表，记录数：" + mMap.size());
		dao.insertKpiPerTotalWLoop(kpi, mMap, summaryParam);

		dao.commit();
	}

	private void dealExpandKpi(Map<String, PiOrgKpiPersonW> mMap) {
		List<CaTmpKpiInfo> expandList = dao.queryExpandKpiList(summaryParam, this.kpi);
		// 处理扩展指标的值
		String srcTable = summaryParam.getPerTotalTable();
		// The loop variable hides the field, so each query uses the expansion KPI's own code and
		// area, always for the run date.
		for (CaTmpKpiInfo kpi : expandList) {
			joinKpiValue(mMap, srcTable, "扩展指标" + kpi.getKpiCode() + "数据处理", kpi);
		}
	}

	/**
	 * 关联指标上月末值
	 */
	private void joinBgnM(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标上月末值");
		String hql = getQuerySql(kpi, dpc.getLastMonthEnd(), table);

		// The DAO's false result becomes a RuntimeException, which stops this table before the
		// insert and commit; kpiValueBgnM and kpiValueBgnMUS receive columns 3 and 4.
		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueBgnM",
								"kpiValueBgnMUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上月末）查询失败");
		}
	}

	/**
	 * 关联指标上季末值
	 */
	private void joinBgnQ(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标上季末值");
		String hql = getQuerySql(kpi, dpc.getLastQuarterEnd(), table);

		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueBgnQ",
								"kpiValueBgnQUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上季末）查询失败");
		}
	}

	/**
	 * 关联指标上半年末值
	 */
	private void joinBgnHy(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标上半年末");
		String hql = getQuerySql(kpi, dpc.getLastHalfYearEnd(), table);

		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueBgnHy",
								"kpiValueBgnHyUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上半年末）查询失败");
		}
	}

	/**
	 * 关联指标上年末
	 */
	private void joinBgnY(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标上年末");
		String hql = getQuerySql(kpi, dpc.getLastYearEnd(), table);

		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueBgnY",
								"kpiValueBgnYUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上年末）查询失败");
		}
	}

	/**
	 * 关联指标-上年同月末
	 */
	private void joinLastYM(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标-上年同月末");
		String hql = getQuerySql(kpi, dpc.getLastYearSameEndMonth(), table);
		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueLastYm",
								"kpiValueLastYmUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上年同月末）查询失败");
		}
	}

	/**
	 * 关联指标-上年同季末
	 */
	private void joinLastYQ(Map<String, PiOrgKpiPersonW> mMap, String table) {
		log.debug("关联指标-上年同季末");
		String hql = getQuerySql(kpi, dpc.getLastYearSameEndQuarter(), table);
		boolean valid = dao
				.joinPerKpiValue(
						mMap,
						hql,
						new String[] {
								"kpiValueLastYq",
								"kpiValueLastYqUS" },
						KPI_VALUE_INDEX_PER);

		if (!valid) {
			throw new RuntimeException("指标值（上年同季末）查询失败");
		}
	}

	/**
	 * 把指标值填入Map
	 */
	private void joinKpiValue(Map<String, PiOrgKpiPersonW> mMap,
			String srcTable, String kpiName, CaTmpKpiInfo kpi) {
		log.debug("处理指标：" + kpiName);
		// The query reads the KPI passed in, not the field, on the run date, so the expansion
		// value comes from the same day as the main value.
		String hql = getQuerySql(kpi, dataDate, srcTable);
		String[] srcCols = null;

		String flag = kpi.getKpiAttribute();
		if (flag.equals("00")) {
			srcCols = new String[] { "kpiValue", "kpiValueUS" };
		} else {
			// For example, attribute "01" fills kpiValue01 and kpiValue01US on the existing rows.
			srcCols = new String[] { "kpiValue" + flag, "kpiValue" + flag
					+ "US" };

			boolean valid = dao.joinPerKpiValue(mMap, hql, srcCols,
					KPI_VALUE_INDEX_PER);

			if (!valid) {
				throw new RuntimeException("指标值（" + kpiName + "）查询失败");
			}
		}
	}
}
