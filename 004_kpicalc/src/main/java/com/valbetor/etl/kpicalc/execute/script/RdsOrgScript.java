/*
 * Builds SQL text for organization-level KPI queries; each method returns a query string and runs
 * nothing itself. Every builder reads table names, flow code, data dates and the area restriction
 * from the one KpiExecuteParameter held since construction, so the returned SQL reflects that
 * object's state at call time. The base KPI query either lists departments of the flow with their
 * stored value or, given a manager number, that manager's rows; an optional org parameter then
 * wraps it so each org takes the value of a parent, head office, branch or named org. The
 * remaining builders derive values from stored KPIs (period sums, differences and ratios against
 * targets, benchmarks or an earlier date) or give parameter values and constants per department.
 */
package com.valbetor.etl.kpicalc.execute.script;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.bean.KpiNode;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.Map;

public class RdsOrgScript implements Script {

	/**
	 * Run settings read by every builder; assigned only in the constructor.
	 */
	private KpiExecuteParameter parameter;

	public RdsOrgScript(KpiExecuteParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * Reads key D as the data date, U as the manager number and O as the org dimension. A
	 * non-blank U selects the manager form of the query, otherwise the department form is used; a
	 * non-null O then wraps whichever form was built.
	 */
	@Override
	public String queryKpiDataSql(String kpiCode, Map<String, String> paramsMap) {
		StringBuilder querySql = new StringBuilder();
		String dataDateStr=paramsMap.get("D");
		String oDeptParam=paramsMap.get("O");
		String managerNo=paramsMap.get("U");
		// A map without a D entry falls back to the run's data date.
		if(dataDateStr==null){
			dataDateStr=parameter.getDataDateStr();
		}
		// The date arrives as yyyyMMdd and is rewritten as yyyy-MM-dd so it can sit inside the
		// DATE literal below.
		dataDateStr = DatetimeUtils.changeDateStrFormat(dataDateStr, "yyyyMMdd", "yyyy-MM-dd");
		if(StringUtils.isNotBlank(managerNo)){
			// Inner join: only managers with a value row for this KPI, date and manager number
			// appear, and managerNo is returned as an extra column.
			querySql.append(" SELECT m.manager_no as managerNo, m.org_no as orgNo, m.area_no as areaNo,");
			querySql.append(" k.kpi_value as kpiValue, k.kpi_value_us as kpiValueUS");
			querySql.append(" FROM ca_tmp_manager m");
			querySql.append(" INNER JOIN "+parameter.getPerTotalTable()+ " k");
			querySql.append(" ON m.manager_no = k.manager_no and m.area_no = k.area_no ");
			querySql.append(" and m.flow_code='"+parameter.getFlowCode()+"'");
			querySql.append(" WHERE k.kpi_code='"+kpiCode+"'");
			querySql.append(" AND k.data_date=DATE '"+dataDateStr+"'");
			querySql.append(" AND k.manager_no='"+managerNo+"'");
			// When area filtering is on, the value rows are limited to an IN list that
			// StringUtils.getSQLIn builds from the run's area numbers.
			if (parameter.getAreaFlag() == true) {
				querySql.append(" AND k.area_no IN"+StringUtils.getSQLIn(
						parameter.getAreaNo(), "'"));
			}
		}else{
			// Replaces the builder. The left join keeps every department of the flow, and because
			// the KPI code and date tests sit in the ON clause, a department without a value row
			// still appears with null values instead of being dropped.
			querySql = new StringBuilder(" SELECT  dept.deptcode as orgNo, ")
		    .append(" dept.areano as areaNo, ")
			.append(" kpi.kpi_value as kpiValue, ")
			.append(" kpi.kpi_value_us as kpiValueUS ")
			.append(" from ca_tmp_dept dept ")
			.append(" left join "+parameter.getPiOrgTable()+" kpi ")
			.append(" on dept.deptcode = kpi.org_no ")
		    .append(" and kpi.kpi_code = '"+kpiCode+"' ")
		    .append(" and data_date = DATE '"+dataDateStr+"' ")
		    .append(" WHERE dept.flow_code = '"+parameter.getFlowCode()+"' ");
		    // Here the area filter applies to the departments themselves rather than to the value
		    // rows.
		    if (parameter.getAreaFlag() == true) {
			   querySql.append(" AND dept.areano in "+StringUtils.getSQLIn(
					   parameter.getAreaNo(), "'"));
		   }
		}
		// 根据参数进行机构维度sql拼装              
		if (oDeptParam != null){
			// Wrapping happens only after the base query is complete, because the wrapper embeds
			// the finished base text twice.
			querySql = dealOrgDeptParamSql(querySql,oDeptParam);
		}
		
		return querySql.toString();
	}
	
	/**
	 * 根据机构维度拼装SQL
	 * @param querySql
	 * @param oDeptParam
	 * @return
	 */
	private StringBuilder dealOrgDeptParamSql (StringBuilder querySql ,String oDeptParam){
		// Each option embeds the base query twice: as a, which fixes the list of orgs returned,
		// and as d, which supplies values. Every org in a gets d's value for the target org the
		// option finds, or 0 through coalesce when d has no match; the options differ only in how
		// that target org is found.
		StringBuilder  sb = new StringBuilder();
		if (oDeptParam.equals("PARENT") ){//指标参数为上级
			String selectSql = "SELECT a.orgNo,a.areaNo,coalesce(d.kpiValue,0) AS kpiValue,coalesce(d.kpiValueUS,0) AS kpiValueUS FROM (";
			sb.append(selectSql);
			sb.append(querySql);
			sb.append(") a");
			// b is the org's own history row and c is the row whose deptid equals b's pdeptid, so
			// d is matched on the parent's code and area; an org whose parent has 500 in d returns
			// 500.
			sb.append(" LEFT JOIN pcmc_dept_h b ON a.orgNo = b.deptcode AND a.areaNo = b.corpcode");
			sb.append(" LEFT JOIN pcmc_dept_h c ON b.pdeptid = c.deptid ");
			sb.append(" LEFT JOIN (").append(querySql).append(") d ON c.deptcode = d.orgNo AND c.corpcode = d.areaNo ") ;
			// Because the WHERE tests b and c, which are left-joined, an org with no own or parent
			// history row valid on the run date drops out of the result instead of getting 0.
			sb.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN b.START_DATE AND b.END_DATE ");
			sb.append(" AND DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN c.START_DATE AND c.END_DATE ");
		}else if(oDeptParam.equals("BANK") ){//指标参数为总行
			String selectSql = "SELECT a.orgNo,a.areaNo,coalesce(d.kpiValue,0) AS kpiValue,coalesce(d.kpiValueUS,0) AS kpiValueUS FROM (";
			sb.append(selectSql);
			sb.append(querySql);
			sb.append(") a");
			// Lists history rows whose org type equals the code PCMC_KNP_PARA maps to the
			// head-office label in the query, for the same area; each org joins to those rows of
			// its own area.
			String zhSql ="SELECT p1.DEPTID,p1.DEPTCODE,p1.CORPCODE,p1.AREANO,p1.START_DATE,p1.END_DATE FROM pcmc_dept_h p1 "
					+ "inner JOIN PCMC_KNP_PARA p2 ON p2.SUBSCD = 'pcmc'  AND p2.PARAtp = 'orgtype' "
					+ "AND p2.CORPCODE = p1.AREANO AND p2.PARACH = '总行' AND p1.ORGTYPE = p2.PARACD";
			sb.append(" LEFT JOIN ( "+zhSql+") b on a.areano = b.areano");
			sb.append(" LEFT JOIN (").append(querySql).append(") d ON b.deptcode = d.orgNo AND b.corpcode = d.areaNo");
			// Filtering on b's validity keeps only head-office rows valid on the run date, and as
			// above removes orgs with no such row.
			sb.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN b.START_DATE AND b.END_DATE ");
		}else if(oDeptParam.equals("BRANCH") ){//指标参数为分行
			String selectSql = "SELECT a.orgNo,a.areaNo,coalesce(d.kpiValue,0) AS kpiValue,coalesce(d.kpiValueUS,0) AS kpiValueUS FROM (";
			sb.append(selectSql);
			sb.append(querySql);
			sb.append(") a");
			// p1 holds departments of the org type mapped to the branch label; a p2 row belongs to
			// a branch when it is in the same area and its orgseq begins with the branch's orgseq,
			// which includes the branch itself. Example: a branch with orgseq S covers every
			// department whose orgseq is S followed by any suffix.
			String fhSql = "SELECT p1.DEPTCODE fhCode ,p2.AREANO areano,p2.DEPTCODE orgNo "
					+ ",p1.START_DATE p1StartDate,p1.END_DATE p1EndDate,p2.START_DATE p2StartDate,p2.END_DATE p2EndDate "
					+ "FROM (SELECT DEPTCODE,AREANO,orgseq,orgtype,START_DATE,END_DATE FROM pcmc_dept_h WHERE orgtype = ("
					+ "  SELECT paracd FROM PCMC_KNP_PARA WHERE paratp = 'orgtype' AND parach = '分行' ) ) p1 "
					+ "LEFT JOIN pcmc_dept_h p2 ON p1.AREANO = p2.AREANO WHERE p2.ORGSEQ LIKE CONCAT(p1.orgseq,'%') ";
			// Each org finds its own branch row by area and org code; d is then matched on that
			// branch code.
			sb.append(" left join (").append(fhSql).append(") b on a.areano = b.areano and a.orgNo = b.orgNo");
			sb.append(" LEFT JOIN (").append(querySql).append(") d ON b.areano = d.areaNo"+"  and b.fhCode = d.orgNo");
			// Both the branch row and the member row must be valid on the run date, otherwise the
			// org is filtered out.
			sb.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN b.p1StartDate AND b.p1EndDate ");
			sb.append(" AND DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN b.p2StartDate AND b.p2EndDate ");
		}else{
			// Any other value is taken as one org code: each org gets that org's value within its
			// own area, or 0 if that org has no row. No validity-date filter is added in this
			// case.
			String selectSql = "SELECT a.orgNo,a.areaNo,coalesce(d.kpiValue,0) AS kpiValue,coalesce(d.kpiValueUS,0) AS kpiValueUS FROM (";
			sb.append(selectSql);
			sb.append(querySql);
			sb.append(") a");
			sb.append(" LEFT JOIN (").append(querySql).append(") d ON a.areano = d.areaNo"+"  and d.orgNo = '"+oDeptParam+"'");
		}
		return sb;
	}

	/**
	 * 生成行内参数指标的查询sql
	 */
	@Deprecated
	@Override
	public String getOrgParamQuerySq(KpiNode node, String columnName,
			String subQuery, CaTmpKpiInfo kpi) {
		// The inner query reads the column named by columnName from CA_TMP_PARA_ORG for the run
		// date and returns it as both value columns; the outer query lists every department valid
		// on the run date, with 0 where no parameter row matches on deptcode.
		String sql = "";
		sql = " select org_no as orgNo," + columnName
				+ " as kpiValue," + columnName
				+ " as kpiValueUS  FROM CA_TMP_PARA_ORG WHERE data_date = '"
				+ parameter.getDataDateStr() + "'";
		// The inner area filter uses the KPI's own area number, while the outer one below uses the
		// run's area number.
		if (parameter.getAreaFlag() == true) {
			sql += " and area_no='" + kpi.getAreaNo() + "'";
		}

		sql = " select dept.deptcode as orgNo,dept.areano as areaNo,"
				+ "coalesce(kpi.kpiValue,0) as kpiValue,"
				+ "coalesce(kpi.kpiValueUS,0) as kpiValueUS"
				+ " from pcmc_dept_h dept left join ("
				+ sql
				+ ") kpi"
				+ " on dept.deptcode = kpi.orgNo WHERE DATE' "
				+ parameter.getDataDateStrLong()
				+ " ' BETWEEN dept.START_DATE AND dept.END_DATE ";
		if (parameter.getAreaFlag() == true) {
			sql += "  AND dept.areano ='" + parameter.getAreaNo() + "' ";
		}
		return sql;
	}

	/**
	 * Gives one row per department history row valid on the run date, carrying the value of
	 * paraCode for the KPI's flow code in both value columns, or 0 when no parameter row matches
	 * on both org and area.
	 */
	@Override
	public String getOrgParamQuerySql(String paraCode, CaTmpKpiInfo kpi) {
		StringBuilder sql = new StringBuilder(1024);
		sql.append("SELECT dept.deptcode AS orgNo, dept.corpcode AS areaNo, ");
		sql.append("coalesce(kpi.kpiValue,0) AS kpiValue, coalesce(kpi.kpiValueUS,0) as kpiValueUS ");
		sql.append("from pcmc_dept_h dept LEFT JOIN (");
		sql.append("SELECT org_no AS orgNo, area_no AS areaNo, para_value AS kpiValue, para_value AS kpiValueUS FROM ca_tmp_para_org ");
		// data_date is compared as text from getDataDateStr, while the validity test further down
		// uses a DATE literal from getDataDateStrLong; both must name the same day.
		sql.append(" WHERE data_date = '").append(parameter.getDataDateStr()).append("'");
		sql.append(" and para_code = '").append(paraCode).append("'");
		sql.append(" and flow_code = '").append(kpi.getFlowCode()).append("'");
		// The same area list filters both the parameter rows and the departments.
		if (parameter.getAreaFlag() == true) {
			sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
		}
		sql.append(") kpi ON dept.deptcode = kpi.orgNo AND dept.corpcode = kpi.areaNo ");
		sql.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN dept.START_DATE AND dept.END_DATE ");
		if (parameter.getAreaFlag() == true) {
			sql.append(" AND dept.corpcode in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
		}
		return sql.toString();
	}
	
	/**
	 * Sums the main KPI's stored values per area and org over the period-end dates supplied by
	 * DecorateScript, labelling each row with the expanded KPI's code and the given date. Example:
	 * month-end values 10, 20 and null for one org give kpiValue 30, since null counts as 0.
	 */
	@Override
	public String increaseSumAttrList(CaTmpKpiInfo expandKpi,
			CaTmpKpiInfo mainKpi, String dataDateStr, String kpiAttr) {
		StringBuilder sql = new StringBuilder(512);
        String endMonthsOrSeasons = null;
		// Only attributes 17 and 20 fill the date list; for any other value it stays null and is
		// appended as the word null inside the IN list.
		if (kpiAttr.equals("17") ){//月累计增量
		    endMonthsOrSeasons = DecorateScript.calculateEndMonths(dataDateStr);
		}else if(kpiAttr.equals("20") ){//季累计增量
			endMonthsOrSeasons = DecorateScript.calculateEndSeasons(dataDateStr);
		}
		String exchTypeStr=null;
		// A blank exchange type leaves exchTypeStr null, which StringBuilder appends as the bare
		// word null, so exchType comes out as SQL NULL rather than a quoted string.
		if (!StringUtils.isBlank(expandKpi.getExchType())) {
			exchTypeStr = "'" + expandKpi.getExchType() + "'";
		}
		sql.append("SELECT DATE '"+dataDateStr+"' as dataDate,a.org_no as orgNo,");
		sql.append("'").append(expandKpi.getKpiCode()).append("' as kpiCode,");
		sql.append("a.area_no as areaNo,").append(exchTypeStr).append(" as exchType,");
		sql.append(" SUM(coalesce(a.kpi_value,0)) as kpiValue,");
		sql.append(" SUM(coalesce(a.kpi_value_us,0))  as kpiValueUS ");
		sql.append(" FROM ( ");
		sql.append("  SELECT org_no,area_no,data_date,kpi_value, kpi_value_us ");
		sql.append("  FROM ").append(parameter.getPiOrgTable());
		sql.append("  WHERE kpi_code='").append(mainKpi.getKpiCode()).append("'");
		sql.append("  AND data_date in (").append(endMonthsOrSeasons).append(")");
		if (parameter.getAreaFlag() == true) {
			// Area filtering here uses the main KPI's single area number instead of the run's
			// list.
			sql.append(" AND area_no = '").append(mainKpi.getAreaNo()).append("'");
		}
		sql.append(" ) a");
		sql.append(" GROUP BY a.area_no,a.org_no");
	    return sql.toString();
	}

	/**
	 * [年度目标值达成率的指标]
	 */
	@Override
	public String mboAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
			String exchColumn) {
		// Pairs each org's stored main-KPI value on the run date (A) with its target for the run
		// year valid on that date (B), then applies the formula chosen by the expanded KPI's
		// attribute. Orgs come from A; a missing target counts as 0.
		String srcTable = "";
		String sql = "";
		String kpiValue = "";
		String kpiValueUs = "";
		// The rate column name is exchColumn plus _USD; when no exchange row matches, 1 is used
		// and the value passes through unchanged.
		String exchRateUsd = "coalesce(EXCH." + exchColumn + "_USD,1)";
		// Example: cumulative 80 against target 100 gives -20.
		if ("13".equals(expandKpi.getKpiAttribute())) {// 【年度累计值减年度目标值】的函数
			kpiValue = " COALESCE(A.KPI_VALUE,0) - COALESCE(B.KPI_VALUE,0) ";
			kpiValueUs = "( COALESCE(A.KPI_VALUE_US,0) - COALESCE(B.KPI_VALUE_US,0) )";
		} else if ("14".equals(expandKpi.getKpiAttribute())) {// 【年度累计值除以年度目标值】的函数
			kpiValue = " case when coalesce(B.KPI_VALUE,0) = 0 then 0 else COALESCE(A.KPI_VALUE,0)/B.KPI_VALUE end ";
			kpiValueUs = " case when coalesce(B.KPI_VALUE_US,0) = 0 then 0 else COALESCE(A.KPI_VALUE_US,0)/B.KPI_VALUE_US end ";
		}
		String exchTypeStr = null;
		if (!StringUtils.isBlank(expandKpi.getExchType())) {
			exchTypeStr = "'" + expandKpi.getExchType() + "'";
		}
		String mboTable = "AP_MBO_ORG_VALUE";
		srcTable = parameter.getPiOrgTable();
		String srcQuery = "SELECT * FROM " + srcTable
				+ "  WHERE DATA_DATE = DATE '" + parameter.getDataDateStrLong()
				+ "' and kpi_code='" + mainKpi.getKpiCode() + "'";
		String mboQuery = " select ORG_NO ,area_no,CURRENCY,MBO_VALUE as  KPI_VALUE ,MBO_VALUE  as KPI_VALUE_US  from "
				+ mboTable
				+ " WHERE KPI_CODE = '"
				+ mainKpi.getKpiCode()
				+ "' AND data_year = "
				+ parameter.getYearStr()
				+ " and START_DATE <= DATE '"
				+ parameter.getDataDateStrLong()
				+ "'  AND END_DATE >= DATE '"
				+ parameter.getDataDateStrLong() + "'";

		if (parameter.getAreaFlag()) {
			srcQuery += " and area_no = '" + mainKpi.getAreaNo() + "'";
			mboQuery += " and area_no = '" + mainKpi.getAreaNo() + "'";
		}

		// With an exchange column, the target query is wrapped so KPI_VALUE_US becomes target
		// times rate, joined on area and currency; without it the USD target equals the raw
		// target.
		if (!StringUtils.isBlank(exchColumn)) {
			mboQuery = " SELECT bnm.ORG_NO,bnm.area_no,bnm.kpi_value,bnm.kpi_value * "
					+ exchRateUsd
					+ " as KPI_VALUE_US from ("
					+ mboQuery
					+ ") bnm "
					+ " left join CA_TMP_EXCH exch on bnm.area_no = exch.area_no and bnm.CURRENCY = EXCH.CURRENCY ";
		}

		sql = " SELECT a.data_date as dataDate,A.ORG_NO as orgNo,'"
				+ expandKpi.getKpiCode()
				+ "' as kpiCode,A.AREA_NO as areaNo,"
				+ exchTypeStr
				+ " as exchType,"
				+ kpiValue
				+ " AS kpiValue,"
				+ kpiValueUs
				+ "  AS kpiValueUS "
				+ " FROM ("
				+ srcQuery
				+ ") A "
				+ " LEFT JOIN ("
				+ mboQuery
				+ ") B "
				+ "  ON a.area_no = b.area_no and a.org_no = b.org_no ";
		return sql;

	}

	/**
	 * [与基准值对比的指标]
	 */
	@Override
	public String bnmAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
			String exchColumn) {
		// Compares each org's stored main-KPI value on the run date (A) with its benchmark for the
		// run year (B); the final join matches on org number only.
		String srcTable = "";
		String sql = "";
		String kpiValue = "";
		String kpiValueUs = "";
		String exchRateUsd = "coalesce(EXCH." + exchColumn + "_USD,1)";
		// Example: 150 now against a benchmark of 120 gives 30.
		if ("11".equals(expandKpi.getKpiAttribute())) {// YTM减同期的函数
			kpiValue = "coalesce(A.KPI_VALUE,0) - coalesce(B.KPI_VALUE,0)";
			kpiValueUs = "coalesce(A.KPI_VALUE_US,0) - coalesce(B.KPI_VALUE_US,0)";
		} else if ("12".equals(expandKpi.getKpiAttribute())) {// YTM同比的函数
			kpiValue = " case when coalesce(B.KPI_VALUE,0) = 0 then 0 else (coalesce(A.KPI_VALUE,0) - coalesce(B.KPI_VALUE,0))/B.KPI_VALUE end ";
			kpiValueUs = " case when coalesce(B.KPI_VALUE_US,0) = 0 then 0 else (coalesce(A.KPI_VALUE_US,0) - coalesce(B.KPI_VALUE_US,0))/B.KPI_VALUE_US end ";
		}
		String basicTable = "AP_BNM_ORG_VALUE";
		srcTable = parameter.getPiOrgTable();
		String exchTypeStr = null;
		if (!StringUtils.isBlank(expandKpi.getExchType())) {
			exchTypeStr = "'" + expandKpi.getExchType() + "'";
		}
		String srcQuey = "SELECT * FROM " + srcTable
				+ "  WHERE DATA_DATE = DATE '" + parameter.getDataDateStrLong()
				+ "' and kpi_code = '" + mainKpi.getKpiCode() + "' ";
		String bnmQuery = " select ORG_NO,area_No,CURRENCY,BNM_VALUE as kpi_value ,BNM_VALUE as KPI_VALUE_RMB  ,BNM_VALUE as KPI_VALUE_US  from "
				+ basicTable
				+ " WHERE KPI_CODE = '"
				+ mainKpi.getKpiCode()
				+ "' AND bnm_year = '" + parameter.getYearStr() + "'";

		if (parameter.getAreaFlag() == true) {
			srcQuey += " and area_no = '" + mainKpi.getAreaNo() + "'";
			bnmQuery += " and area_no = '" + mainKpi.getAreaNo() + "'";
		}

		// The wrapped benchmark query keeps only ORG_NO, the value and the converted USD value,
		// which is enough for the join on ORG_NO.
		if (!StringUtils.isBlank(exchColumn)) {
			bnmQuery = " SELECT bnm.ORG_NO,bnm.kpi_value,bnm.kpi_value * "
					+ exchRateUsd
					+ " as KPI_VALUE_US from ("
					+ bnmQuery
					+ ") bnm "
					+ " left join CA_TMP_EXCH exch on bnm.area_no = exch.area_no and bnm.CURRENCY = EXCH.CURRENCY ";
		}

		sql = " SELECT a.data_date as dataDate,A.ORG_NO as orgNo,'"
				+ expandKpi.getKpiCode()
				+ "' as kpiCode,A.AREA_NO as areaNo,"
				+ exchTypeStr
				+ " as exchType,"
				+ kpiValue
				+ " AS kpiValue,"
				+ kpiValueUs
				+ "  AS kpiValueUS "
				+ " FROM ("
				+ srcQuey
				+ ") A"
				+ " LEFT JOIN ("
				+ bnmQuery
				+ ") B "
				+ "  ON a.ORG_NO = b.ORG_NO ";

		return sql;
	}
	
	/**
	 * 累计环比增量
	 * @param expandKpi - kpi扩展信息
	 * @param expandDateStr - 环比上期
	 * @param mainKpi - 主kpi信息
	 * @return
	 */
	@Override
	public String increaseAttrList(CaTmpKpiInfo expandKpi, String expandDateStr, CaTmpKpiInfo mainKpi){
		// Subtracts each org's stored value on expandDateStr (b) from its value on the run date
		// (a). Example: 300 now and 250 then gives 50; an org with no earlier row keeps its full
		// current value, and an org with no current row does not appear.
		String srcTable = parameter.getPiOrgTable();
		String exchTypeStr = expandKpi.getExchType();
		// left query
		StringBuilder leftQuery = new StringBuilder(128);
		leftQuery.append("SELECT * FROM ").append(srcTable);
		leftQuery.append(" WHERE data_date = DATE '").append(parameter.getDataDateStrLong()).append("'");
		leftQuery.append(" AND kpi_code = '").append(mainKpi.getKpiCode()).append("'");
		// right query
		StringBuilder rightQuery = new StringBuilder(128);
		rightQuery.append("SELECT * FROM ").append(srcTable);
		// expandDateStr is placed inside a DATE literal, so it must already be date text of the
		// same kind getDataDateStrLong gives for the left side.
		rightQuery.append(" WHERE data_date = DATE '").append(expandDateStr).append("'");
		rightQuery.append(" AND kpi_code = '").append(mainKpi.getKpiCode()).append("'");
		// The same area list is appended to both sides so a and b cover the same areas.
		if (parameter.getAreaFlag()) {
			String areaNoIn = StringUtils.getSQLIn(parameter.getAreaNo(), "'");
			leftQuery.append("AND area_no IN ").append(areaNoIn);
			rightQuery.append("AND area_no IN ").append(areaNoIn);
		}
		
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT a.data_date as dataDate, a.org_no as orgNo, ");
		sql.append("'").append(expandKpi.getKpiCode()).append("' as kpiCode, ");
		// Unlike the other builders, the exchange type is quoted as it stands, with no blank
		// check.
		sql.append("a.area_no as areaNo, '").append(exchTypeStr).append("' as exchType, ");
		sql.append("a.kpi_value-coalesce(b.kpi_value,0) as kpiValue, ");
		sql.append("a.kpi_value_us-coalesce(b.kpi_value_us,0) as kpiValueUS ");
		sql.append("FROM ").append("(").append(leftQuery).append(" ) a LEFT JOIN ");
		sql.append("(").append(rightQuery).append(") b ");
		sql.append("ON a.org_no = b.org_no ");

		return sql.toString();
	}

	/**
	 * 同期增长率指标
	 * @param expandKpi - kpi扩展信息
	 * @param expandDateStr - 同期年份
	 * @param mainKpi - 主kpi信息
	 * @return
	 */
	@Override
	public String increaseRateAttrList(CaTmpKpiInfo expandKpi, String expandDateStr, CaTmpKpiInfo mainKpi){
		// Growth of the run-date value over the value on expandDateStr, computed as (a - b) / b.
		// Example: 120 now and 100 then gives 0.2; when b.kpi_value is 0 or missing, both value
		// columns are 0.
		String srcTable = parameter.getPiOrgTable();
		String exchTypeStr = expandKpi.getExchType();
		// left query
		StringBuilder leftQuery = new StringBuilder(128);
		leftQuery.append("SELECT * FROM ").append(srcTable);
		leftQuery.append(" WHERE data_date = DATE '").append(parameter.getDataDateStrLong()).append("'");
		leftQuery.append(" AND kpi_code = '").append(mainKpi.getKpiCode()).append("'");
		// right query
		StringBuilder rightQuery = new StringBuilder(128);
		rightQuery.append("SELECT * FROM ").append(srcTable);
		rightQuery.append(" WHERE data_date = DATE '").append(expandDateStr).append("'");
		rightQuery.append(" AND kpi_code = '").append(mainKpi.getKpiCode()).append("'");
		// Both sides get the same area list, so growth is measured within the same set of areas.
		if (parameter.getAreaFlag()) {
			String areaNoIn = StringUtils.getSQLIn(parameter.getAreaNo(), "'");
			leftQuery.append("AND area_no IN ").append(areaNoIn);
			rightQuery.append("AND area_no IN ").append(areaNoIn);
		}
		
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT a.data_date as dataDate, a.org_no as orgNo, ");
		sql.append("'").append(expandKpi.getKpiCode()).append("' as kpiCode, ");
		sql.append("a.area_no as areaNo, '").append(exchTypeStr).append("' as exchType, ");
		sql.append("case when coalesce(b.kpi_value,0) = 0 then 0 else (a.kpi_value-coalesce(b.kpi_value,0))/coalesce(b.kpi_value,0) end as kpiValue, ");
		sql.append("case when coalesce(b.kpi_value,0) = 0 then 0 else (a.kpi_value_us-coalesce(b.kpi_value_us,0))/coalesce(b.kpi_value_us,0) end as kpiValueUS ");
		sql.append("FROM ").append("(").append(leftQuery).append(" ) a LEFT JOIN ");
		sql.append("(").append(rightQuery).append(") b ");
		sql.append("ON a.org_no = b.org_no ");

		return sql.toString();
	}
	
	/**
	 * 默认值指标
	 * @param defaultValue - 默认值
	 * @return
	 */
	@Override
	public String setDefaultValue(String defaultValue){
		// defaultValue is inserted as a SQL expression without quoting, so text such as 0 yields
		// the number 0 in both value columns for every department valid on the run date.
		StringBuilder sql = new StringBuilder(512);
		
		sql.append("SELECT dept.deptcode as orgNo, ");
		sql.append(defaultValue).append(" as kpiValue, ");
		sql.append(defaultValue).append(" as kpiValueUS, dept.corpcode as areaNo ");
		sql.append("FROM pcmc_dept_h dept ");
		sql.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' BETWEEN dept.START_DATE AND dept.END_DATE ");
		// With area filtering on, only departments whose corpcode is in the run's area list
		// receive the constant.
		if (parameter.getAreaFlag() == true) {
			sql.append(" AND dept.corpcode IN ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
		}
		return sql.toString();
	}
}
