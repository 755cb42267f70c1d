/*
 * Builds two SQL INSERT ... SELECT scripts for one KPI and, instead of running them, stores each
 * through SpPiSolverScriptInsert after placing the script and its description on the
 * KpiSolverInfo. The first script fills CA_TMP_KPI_PERSON_DETAIL with one row per manager and
 * organization from the KPI's data table. It either copies the rule's value into both value
 * columns (exchange type "0") or converts each row with joined CNY and USD rate rows. The second
 * script rolls those detail rows up per manager into CA_TMP_KPI_PERSON. exeSql and execInfo are
 * instance fields reassigned at each step, so they hold only the latest script.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 通用指标解析 综合解析
 */
public class SpPiSolverBaseGeneral {

	/**
	 * Read only by insertNotCal, which runs a named insert through it.
	 */
	private CommonDao commonDao;

	private String execInfo;

	private StringBuffer exeSql;

	/**
	 * 构造方法
	 * 
	 * @param reqPar
	 * @param commonDao
	 */
	public SpPiSolverBaseGeneral(PkgUtil reqPar, CommonDao commonDao) {
		this.commonDao = commonDao;

	}

	/**
	 * 生成通用指标解析脚本
	 * 
	 * @param info
	 */
	public void generalKpiSolver(KpiSolverInfo info) {
		// 2处理人员指标明细
		// 2.1不做汇率折算
		if ("0".equals(info.getExchType())) {

			// Without conversion, KPI_VALUE and KPI_VALUE_US receive the same expression, so both
			// columns carry the source amount.
			exeSql = new StringBuffer();
			exeSql.append(" INSERT INTO CA_TMP_KPI_PERSON_DETAIL( \n");
			exeSql.append(" DATA_DATE,MANAGER_NO,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
			exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(
					info.getDt(), "yyyy-MM-dd")).append(
					"', IFNULL(").append(info.getDataTable()).append(
					".MANAGER_NO,''), IFNULL(\n");
			exeSql.append(info.getDataTable()).append(".MANAGER_ORG ,'') ORG_NO, \n");
			exeSql.append(" '").append(info.getKpiCode()).append("',");
			exeSql.append(" '").append(info.getAreaNo()).append("',");
			exeSql.append(" '").append(info.getExchType()).append("',");

			// COUNT/MAX/MIN这种形式 不做SUM运算
			if ((info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1 || info
					.getRuleResolve().toUpperCase().indexOf("MAX(") > -1)
					|| info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
				exeSql.append(info.getRuleResolve()).append(", ");
				exeSql.append(info.getRuleResolve()).append(" ");
			} else {
				exeSql.append(" SUM(").append(info.getRuleResolve()).append("), ");
				exeSql.append(" SUM(").append(info.getRuleResolve()).append(") ");
			}

			exeSql.append(" FROM ").append(info.getDataTable());
			// A LEFT join keeps data rows whose manager has no CA_TMP_MANAGER row for this area;
			// the converting branch uses an INNER join and drops them.
			exeSql.append(" left JOIN CA_TMP_MANAGER ON CA_TMP_MANAGER.MANAGER_NO = ").append(info.getDataTable()).append(".MANAGER_NO");
			exeSql.append(" AND CA_TMP_MANAGER.AREA_NO = ").append("'").append(info.getAreaNo()).append("'").append(" \n");

			// The condition text is inserted verbatim, and WHERE is added only when it has
			// non-blank content.
			if (info.getRuleCondition().trim().length() > 0) {
				exeSql.append(" WHERE ").append(info.getRuleCondition());
			}

		} else {
			// 2.2源币种->人民币->美金
			exeSql = new StringBuffer();

			// This branch is also reached when the exchange type is null, because "0".equals(null)
			// is false. The default is applied before the value is written into the SELECT and
			// both rate joins.
			if (info.getExchType() == null || "".equals(info.getExchType())) {
				info.setExchType("2");
			}

			// Names the data-table column matched against CA_TMP_EXCH.CURRENCY in both rate joins.
			if (info.getCurrencyColumn() == null
					|| "".equals(info.getCurrencyColumn())) {
				info.setCurrencyColumn("CURRENCY");
			}

			exeSql.append(" INSERT INTO CA_TMP_KPI_PERSON_DETAIL( ");
			exeSql.append(" DATA_DATE,MANAGER_NO,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
			exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(
					info.getDt(), "yyyy-MM-dd")).append(
					"',  IFNULL(");
			exeSql.append(info.getDataTable()).append(".MANAGER_NO,'' ),  IFNULL(")
					.append(info.getDataTable())
					.append(".MANAGER_ORG ,'') ORG_NO, ");

			exeSql.append("'").append(info.getKpiCode()).append("', ");
			exeSql.append("'").append(info.getAreaNo()).append("', ");
			exeSql.append("'").append(info.getExchType()).append("', ");

			// COUNT/MAX/MIN这种形式 不做SUM运算
			if ((info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1 || info
					.getRuleResolve().toUpperCase().indexOf("MAX(") > -1)
					|| info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
				exeSql.append(info.getRuleResolve()).append(", ");
				exeSql.append(info.getRuleResolve()).append(" ");
			} else {
				// Each source amount is converted with its currency's rate divided by unit before
				// summing. For example, 1000 at rate 700 and unit 100 gives 7000. The CNY and USD
				// values differ only in which rate row is joined.
				exeSql.append(" SUM((").append(info.getRuleResolve()).append(
						")*EXCH_CNY.EXCH_RATE/EXCH_CNY.EXCH_UNIT), ");
				exeSql.append(" SUM((").append(info.getRuleResolve()).append(
						")*EXCH_USD.EXCH_RATE/EXCH_USD.EXCH_UNIT) ");
			}

			exeSql.append(" FROM ").append(info.getDataTable());
			exeSql.append(" INNER JOIN CA_TMP_MANAGER ON CA_TMP_MANAGER.MANAGER_NO = ").append(info.getDataTable()).append(".MANAGER_NO");
			exeSql.append(" AND CA_TMP_MANAGER.AREA_NO=").append("'").append(info.getAreaNo()).append("'").append(" \n");
			// 关联人民币、美元汇率
			exeSql
					.append(
							" left JOIN CA_TMP_EXCH EXCH_CNY ON (EXCH_CNY.AREA_NO =").append("'").append(info.getAreaNo()).append("'")
							.append(" AND EXCH_CNY.EXCH_TYPE = ").append("'").append(info.getExchType()).append("'")
							.append(" AND EXCH_CNY.CURRENCY")
							.append(" = ")
							.append(info.getDataTable()).append(".")
							.append(info.getCurrencyColumn())
							.append(" AND EXCH_CNY.EXCH_CURRENCY='CNY') ");

			// Both rate joins are LEFT joins, so a row whose currency has no rate still takes part
			// in grouping, but its converted product is NULL, which SQL SUM skips.
			exeSql.append(
					" left JOIN CA_TMP_EXCH EXCH_USD ON (EXCH_USD.AREA_NO =").append("'").append(info.getAreaNo()).append("'")
					.append(" AND EXCH_USD.EXCH_TYPE = ").append("'").append(info.getExchType()).append("'")
					.append(" AND EXCH_USD.CURRENCY").append(" = ").append(
							info.getDataTable()).append(".").append(
							info.getCurrencyColumn()).append(
							" AND EXCH_USD.EXCH_CURRENCY='USD') ");


			if (info.getRuleCondition().trim().length() > 0) {
				exeSql.append(" WHERE ").append(info.getRuleCondition());
			}

		}

		// Shared by both branches, so the detail script yields one row per manager and
		// organization pair.
		exeSql.append(" \n GROUP BY ").append(info.getDataTable()).append(
				".MANAGER_NO, ").append(info.getDataTable()).append(
				".MANAGER_ORG ");

		execInfo = "处理人员指标：" + info.getKpiCode() + "机构明细";
		// Both scripts are stored through this single instance, in detail-then-rollup order; the
		// rollup reads what the detail script inserts.
		SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
		// The same info object is reused and overwritten for the second script, so its script and
		// description end with the rollup values.
		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

		// 3 处理人员明细（业绩汇总）
		exeSql = new StringBuffer();
		exeSql.append(" INSERT INTO CA_TMP_KPI_PERSON( \n");
		exeSql
				.append(" DATA_DATE,MANAGER_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
		// Sums across organizations for the date, area and KPI; for example, detail rows of 100
		// and 50 for one manager become a single row of 150.
		exeSql.append(" SELECT DATA_DATE,MANAGER_NO,KPI_CODE,AREA_NO,EXCH_TYPE,SUM(KPI_VALUE),SUM(KPI_VALUE_US) \n");
		exeSql.append(" FROM CA_TMP_KPI_PERSON_DETAIL WHERE DATA_DATE = '")
		.append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd"))
		.append("' ");
		
		exeSql.append(" AND AREA_NO=").append("'").append(info.getAreaNo()).append("'");
		
		exeSql.append(" AND KPI_CODE = ").append("'").append(info.getKpiCode()).append("'");
		
		exeSql.append(" GROUP BY DATA_DATE,MANAGER_NO,KPI_CODE,AREA_NO,EXCH_TYPE  ");

		execInfo = "处理人员指标：" + info.getKpiCode() + "业绩汇总";

		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

	}

	/**
	 * @param dataDate
	 * @param dataTable
	 * @param kpiCode
	 * @param areaNo
	 * @param exchType
	 * @param ruleResolve
	 * @return int
	 */
	private int insertNotCal(Date dataDate, String dataTable, String kpiCode,
			String areaNo, String exchType, String ruleResolve) {
		// Packs the arguments as string parameters for the named SQL "insert_kpi_not_cal"; the
		// date is formatted as yyyy-MM-dd, like the scripts above.
		HashMap<String, String> hashmap = new HashMap<String, String>();

		hashmap.put("dataDate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		hashmap.put("dataTable", dataTable);
		hashmap.put("kpiCode", kpiCode);
		hashmap.put("areaNo", areaNo);
		hashmap.put("exchType", exchType);
		hashmap.put("ruleResolve", ruleResolve);
		try {
			int insertCode = commonDao
					.insertByNamedSql("insert_kpi_not_cal", hashmap);
			return insertCode;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		// A BimisException is printed and turned into -1; otherwise the DAO's insert result is
		// returned.
		return -1;
	}

}
