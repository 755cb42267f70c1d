/*
 * Builds the SQL text that reads, derives and defaults per-employee KPI values, using a shared
 * KpiExecuteParameter for table names, flow code, area filter and data date. queryKpiDataSql reads
 * one KPI per manager from the employee total table. When an organisation parameter is present,
 * dealPerDeptParamSql wraps that query and joins it to itself, so each manager row takes the value
 * of a related organisation. The other methods build the expanded-KPI queries (increase, growth
 * rate, BNM, MBO, period sums) from the employee detail table, plus a constant-value default list.
 * Each method only returns a string and runs nothing.
 */
package com.valbetor.etl.kpicalc.execute.script;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.bean.KpiNode;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.Map;

/**
 * RDS员工
 */
public class RdsPerScript implements Script {

    /**
     * Set once by the constructor and read by every method for table names, flow code, area flag
     * and number, year and dates, so one instance serves one execution context.
     */
    private KpiExecuteParameter parameter;

    public RdsPerScript(KpiExecuteParameter parameter) {
        this.parameter = parameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valbetor.etl.kpicalc.execute.script.Script#queryKpiDataSql()
     */
    @Override
    public String queryKpiDataSql(String kpiCode, Map<String, String> paramsMap) {
        // The result has one row per manager of the current flow, with area, organisation, virtual
        // flag and both KPI values. The "D" entry in paramsMap overrides the execution date, and
        // the "O" entry switches to the organisation-based rewrite.
        StringBuilder querySql = new StringBuilder();
        String dataDateStr = paramsMap.get("D");// 日期参数
        String oDeptParam = paramsMap.get("O");// 机构参数
        String managerNo = paramsMap.get("U");// 员工参数
        // Falls back to the execution date only when the map has no "D" key, so a caller-supplied
        // date always wins.
        if (dataDateStr == null) {
            dataDateStr = parameter.getDataDateStr();
        }
        // The stored date has the compact eight-digit form, while the DATE literal below needs the
        // dash-separated form, for example 8 digits becoming 4-2-2 with dashes.
        dataDateStr = DatetimeUtils.changeDateStrFormat(dataDateStr, "yyyyMMdd", "yyyy-MM-dd");
        querySql =
                new StringBuilder(
                        "select kpi.manager_no   as managerNo, "
                                + " kpi.area_no      as areaNo, "
                                + " kpi.manager_org       as orgNo, "
                                + " kpi.virtual_flag as virtualFlag, "
                                + " kpi.kpi_value as kpiValue, "
                                + " kpi.kpi_value_us as kpiValueUS "
                                + " from " + parameter.getPerTotalTable() + " kpi "
                                + " left join ca_tmp_manager manager "
                                + " on manager.manager_no = kpi.manager_no "
                                + " and kpi.kpi_code = '" + escapeLiteral(kpiCode) + "' "
                                + " and data_date = DATE '" + escapeLiteral(dataDateStr) + "' "
                                + " WHERE  manager.flow_code = '" + parameter.getFlowCode() + "' ");

        // Only when the area flag is set is the result limited to one area's managers; otherwise
        // every area in the flow is returned.
        if (parameter.getAreaFlag()) {// 地区参数不空， 汇总到地区和分行
            querySql.append(" and manager.area_no='" + parameter.getAreaNo() + "' ");
        }// else 总行不予以汇总

        // The plain query is passed in unchanged so that it can be embedded twice by the rewrite,
        // once as the manager list and once as the value source.
        if (oDeptParam != null) {
            querySql = dealPerDeptParamSql(querySql, oDeptParam);
        }
        return querySql.toString();
    }

    /**
     * 根据系统参数处理RDS-员工结构
     *
     * @param querySql
     * @param oDeptParam BANK：总行 BRANCH:分行
     * @return
     */
    private StringBuilder dealPerDeptParamSql(StringBuilder querySql, String oDeptParam) {
        // In every branch, A is the manager list from queryKpiDataSql and D is the same query
        // reused as a lookup, so each manager row gets the value of some related organisation
        // rather than its own. Missing matches become 0 through coalesce.
        StringBuilder sb = new StringBuilder();
        // For these codes D is matched on the manager's own organisation code from PCMC_DEPT_H. C,
        // the parent department, is joined only so that its validity range can be checked.
        if (oDeptParam.equals("PARENT") || oDeptParam.equals("BRANCH")) {
            String selectSql =
                    " SELECT A.managerNo," + "A.orgNo,"
                            + "a.areaNo,"
                            + "a.virtualFlag, "
                            + " coalesce(D.kpiValue,0) AS kpiValue,"
                            + "coalesce(D.kpiValueUS,0) AS kpiValueUS ";
            sb.append(selectSql);
            sb.append(" FROM ( ").append(querySql).append(") A ");
            // 所属机构
            sb.append(" LEFT JOIN PCMC_DEPT_H B ON A.orgNo = B.DEPTCODE ");
            // 上级机构ID
            sb.append(" LEFT JOIN PCMC_DEPT_H C ON B.PDEPTID = C.DEPTID ");
            // 所属机构统计的结果
            sb.append(" LEFT JOIN (");
            sb.append(querySql);
            sb.append(") D ON B.DEPTCODE = D.orgNo ");
            // These range tests sit in WHERE rather than in ON, so a manager whose department or
            // parent department is not valid on the data date, or has no such row, is dropped
            // instead of kept with nulls.
            sb.append(" WHERE DATE' ").append(parameter.getDataDateStrLong())
                    .append(" ' BETWEEN B.START_DATE AND B.END_DATE ");
            sb.append(" AND DATE' ").append(parameter.getDataDateStrLong())
                    .append(" ' BETWEEN C.START_DATE AND C.END_DATE ");
        } else if (oDeptParam.equals("BANK")) {
            // 关联上级机构
            String selectSql =
                    " SELECT A.managerNo," + "A.orgNo,"
                            + "a.areaNo,"
                            + "a.virtualFlag, "
                            + " coalesce(D.kpiValue,0) AS kpiValue,coalesce(D.kpiValueUS,0) AS kpiValueUS ";
            // 总行机构内码
            String zhSql =
                    "SELECT p1.DEPTID,p1.DEPTCODE,p1.CORPCODE,p1.AREANO FROM pcmc_dept_h p1 "
                            + "inner JOIN PCMC_KNP_PARA p2 ON p2.SUBSCD = 'pcmc'  AND p2.PARAtp = 'orgtype' AND p2.CORPCODE = p1.AREANO AND p2.PARACH = '总行' "
                            + "AND p1.ORGTYPE = p2.PARACD AND DATE' " + parameter.getDataDateStrLong()
                            + " ' BETWEEN p1.START_DATE AND p1.END_DATE ";
            // zhSql finds, for each area, the department whose org type equals the code that
            // PCMC_KNP_PARA labels '总行' and that is valid on the data date. Each manager is then
            // joined by area to that department, and D supplies the value recorded for that
            // department code in the same area.
            sb.append(selectSql);
            sb.append(" FROM ( ").append(querySql).append(") A ");
            // 总行机构内码
            sb.append(" LEFT JOIN ( ").append(zhSql).append(") b on a.areano = b.areano");
            // 关联总行机构统计的结果
            sb.append(" LEFT JOIN (").append(querySql)
                    .append(") D ON B.DEPTCODE = D.orgNo AND b.corpcode = d.areaNo");
        } else if (oDeptParam.equals("BRANCH")) {// 分行
            String selectSql =
                    " SELECT A.managerNo," + "A.orgNo,"
                            + "a.areaNo,"
                            + "a.virtualFlag, "
                            + " coalesce(D.kpiValue,0) AS kpiValue,coalesce(D.kpiValueUS,0) AS kpiValueUS FROM (";
            sb.append(selectSql).append(") a");

            // 分行机构内码
            String fhSql =
                    "SELECT p1.DEPTCODE fhCode ,p2.AREANO areano,p2.DEPTCODE orgNo "
                            + "FROM (SELECT DEPTCODE,AREANO,orgseq,orgtype FROM pcmc_dept_h WHERE orgtype = ( "
                            + " SELECT paracd FROM PCMC_KNP_PARA WHERE paratp = 'orgtype' AND parach = '分行' ) ) p1 "
                            + "LEFT JOIN pcmc_dept_h p2 ON p1.AREANO = p2.AREANO "
                            + "WHERE p2.ORGSEQ LIKE CONCAT(p1.orgseq,'%') "
                            + " AND DATE' "
                            + parameter.getDataDateStrLong()
                            + " ' BETWEEN p1.START_DATE AND p1.END_DATE "
                            + " AND DATE' "
                            + parameter.getDataDateStrLong() + " ' BETWEEN p2.START_DATE AND p2.END_DATE ";
            sb.append(" left join (").append(fhSql)
                    .append(") b on a.areano = b.areano and a.orgNo = b.orgNo");
            // 关联分行结果
            sb.append(" LEFT JOIN (").append(querySql)
                    .append(") d ON b.areano = d.areaNo")
                    .append(" " + " and b.fhCode = d.orgNo");
        } else {// 指定机构
            String selectSql =
                    " SELECT A.managerNo," + "A.orgNo,"
                            + "a.areaNo,"
                            + "a.virtualFlag, "
                            + " coalesce(D.kpiValue,0) AS kpiValue,coalesce(D.kpiValueUS,0) AS kpiValueUS FROM (";
            // Any other value is taken as a concrete organisation code. Every manager in an area
            // gets the value D holds for that code in the same area, and managers in areas without
            // that code get 0.
            sb.append(selectSql).append(querySql).append(") a");
            sb.append(" LEFT JOIN (").append(querySql)
                    .append(") d ON a.areano = d.areaNo")
                    .append(" " + " and d.orgNo = '" + escapeLiteral(oDeptParam) + "'");
        }
        return sb;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     *
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeLiteral(String value) {
        // Doubles each single quote so the value can sit inside a SQL string literal, for example
        // O'Brien becomes O''Brien. Null is returned as null, and concatenation then writes the
        // text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Builds the full department and user list valid on the data date, with each user's value
     * taken from the column named by columnName in CA_TMP_PARA_ORG for their department, or 0 if
     * there is none. columnName is inserted as raw SQL, so it must be a real column name.
     */
    @Override
    @Deprecated
    public String getOrgParamQuerySq(KpiNode node, String columnName, String subQuery,
                                     CaTmpKpiInfo kpi) {
        String sql =
                " select org_no as orgNo," + columnName + " as kpiValue," + columnName
                        + " as kpiValueUS  FROM CA_TMP_PARA_ORG WHERE data_date = '"
                        + parameter.getDataDateStr() + "' and area_no='" + kpi.getAreaNo()
                        + "'";
        if (parameter.getAreaFlag()) {
            sql += " and area_no='" + kpi.getAreaNo() + "'";
        }
        // The inner query is wrapped here, so the area conditions added before this line stay
        // inside the kpi subquery.
        sql = " SELECT dept.deptcode as orgNo,dept.areano as areaNo,user1.usercode as managerNo, "
                + "coalesce(kpi.kpiValue,0) as kpiValue ,coalesce(kpi.kpiValueUS,0) as kpiValueUS  from pcmc_dept_h dept "
                + " left join pcmc_user_h user1 "
                + " on dept.deptid = user1.deptid "
                + " left join ("
                + sql
                + ") kpi "
                + " on dept.deptcode = kpi.orgNo "
                + " where date' "
                + parameter.getDataDateStrLong()
                + " ' between dept.START_DATE AND dept.END_DATE "
                + " AND date' "
                + parameter.getDataDateStrLong()
                + " ' between user1.START_DATE AND user1.END_DATE ";
        if (parameter.getAreaFlag()) {
            sql += "  AND dept.areano ='" + parameter.getAreaNo() + "' ";
        }
        return sql;
    }

    /**
     * Returns one row per user of every department valid on the data date, carrying the para_value
     * that CA_TMP_PARA_ORG holds for paraCode, the KPI's flow and the same department and corp
     * code. Users whose department has no parameter row get 0.
     */
    @Override
    public String getOrgParamQuerySql(String paraCode, CaTmpKpiInfo kpi) {
        StringBuilder sql = new StringBuilder(1024);

        sql.append("SELECT dept.deptcode as orgNo,dept.corpcode as areaNo,user1.usercode as managerNo,");
        sql.append("coalesce(kpi.kpiValue,0) as kpiValue ,coalesce(kpi.kpiValueUS,0) as kpiValueUS ");
        sql.append("from pcmc_dept_h dept ");
        sql.append("LEFT JOIN pcmc_user_h user1 ON dept.deptid = user1.deptid ");
        sql.append("LEFT JOIN (");
        sql.append("SELECT org_no AS orgNo, area_No As areaNo, para_value AS kpiValue, para_value AS kpiValueUS FROM ca_tmp_para_org ");

        // data_date is compared as a string using getDataDateStr here, while the department and
        // user ranges below use the DATE literal from getDataDateStrLong. The two forms must stay
        // in step with the column types.
        sql.append("WHERE data_date = '").append(parameter.getDataDateStr()).append("'");
        sql.append(" and para_code = '").append(paraCode).append("'");
        sql.append(" and flow_code = '").append(kpi.getFlowCode()).append("'");

        // The area filter is applied both inside the parameter subquery and on the department
        // list, so the rows outside the area are removed from both sides.
        if (parameter.getAreaFlag()) {
            sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
        }

        sql.append(") kpi ON dept.deptcode = kpi.orgNo AND dept.corpcode = kpi.areaNo ");
        sql.append(" WHERE DATE' ").append(parameter.getDataDateStrLong()).append(" ' between dept.START_DATE AND dept.END_DATE ");
        sql.append(" AND date' ").append(parameter.getDataDateStrLong()).append(" ' between user1.START_DATE AND user1.END_DATE ");

        if (parameter.getAreaFlag()) {
            sql.append(" AND dept.corpcode in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
        }

        return sql.toString();
    }

    /**
     * Computes the growth rate of the main KPI per manager and organisation against expandDateStr,
     * stored under the expanded KPI's code. For example, a current value of 120 and an earlier
     * value of 100 give (120-100)/100 = 0.2.
     */
    @Override
    public String increaseRateAttrList(CaTmpKpiInfo expandKpi, String expandDateStr,
                                       CaTmpKpiInfo mainKpi) {
        String srcTable = "";
        String sql = "";
        // 默认员工
        srcTable = parameter.getPerDetailTable();
        String exchTypeStr = null;
        // When the expanded KPI has no exchange type, exchTypeStr stays null, and string
        // concatenation writes the bare word null, so exchType becomes SQL NULL.
        if (!StringUtils.isBlank(expandKpi.getExchType())) {
            exchTypeStr = "'" + expandKpi.getExchType() + "'";
        }

        String leftQuery =
                "SELECT * FROM " + srcTable + " WHERE data_date = DATE '"
                        + parameter.getDataDateStrLong() + "' and kpi_code = '"
                        + mainKpi.getKpiCode() + "' ";
        // expandDateStr is placed inside a DATE literal, so it must already be in the same form as
        // getDataDateStrLong.
        String rightQuery =
                "SELECT * FROM " + srcTable + " WHERE data_date = DATE '" + expandDateStr
                        + "' and kpi_code = '" + mainKpi.getKpiCode() + "' ";
        if (parameter.getAreaFlag()) {// 汇总地区
            leftQuery += " and area_no = '" + mainKpi.getAreaNo() + "' ";
            rightQuery += " and area_no = '" + mainKpi.getAreaNo() + "' ";
        }
        // 根据原指标所在机构统计，sql必须包含机构号字段
        sql =
                "SELECT a.data_date as dataDate,a.MANAGER_NO as managerNo,a.org_no as orgNo,'"
                        + expandKpi.getKpiCode() + "' as kpiCode,a.area_no as areaNo,"
                        + exchTypeStr
                        + " as exchType,"
                        + " case when coalesce(b.kpi_value,0) = 0 then 0 else (a.kpi_value-coalesce(b.kpi_value,0))/coalesce(b.kpi_value,0) end as kpiValue,"
                        + " case when coalesce(b.kpi_value,0) = 0 then 0 else (a.kpi_value_us-coalesce(b.kpi_value_us,0))/coalesce(b.kpi_value_us,0) end as kpiValueUS "
                        + " FROM ("
                        + leftQuery + ") a" + " LEFT JOIN ( " + rightQuery + " ) b "
                        + "    ON a.org_no = b.org_no and a.MANAGER_NO = b.MANAGER_NO ";

        return sql;
    }

    /**
     * Same joins as increaseRateAttrList, but the result is the plain difference. For example, 120
     * now and 100 earlier give 20, and a manager with no earlier row keeps the full current value,
     * since the missing value is treated as 0.
     */
    @Override
    public String increaseAttrList(CaTmpKpiInfo expandKpi, String expandDateStr,
                                   CaTmpKpiInfo mainKpi) {
        String srcTable = "";
        String sql = "";
        // 默认员工
        srcTable = parameter.getPerDetailTable();
        String exchTypeStr = null;
        if (!StringUtils.isBlank(expandKpi.getExchType())) {
            exchTypeStr = "'" + expandKpi.getExchType() + "'";
        }
        String leftQuery =
                "SELECT * FROM " + srcTable + " WHERE data_date = DATE '"
                        + parameter.getDataDateStrLong() + "' and kpi_code = '"
                        + mainKpi.getKpiCode() + "' ";
        String rightQuery =
                "SELECT * FROM " + srcTable + " WHERE data_date = DATE '" + expandDateStr
                        + "' and kpi_code = '" + mainKpi.getKpiCode() + "' ";

        if (parameter.getAreaFlag()) {// 汇总地区
            leftQuery += " and area_no = '" + mainKpi.getAreaNo() + "' ";
            rightQuery += " and area_no = '" + mainKpi.getAreaNo() + "' ";
        }
        // 根据原指标所在机构统计，sql必须包含机构号字段
        sql =
                "SELECT a.data_date as dataDate,a.MANAGER_NO as managerNo,a.org_no as orgNo,'"
                        + expandKpi.getKpiCode() + "' as kpiCode,a.area_no as areaNo,"
                        + exchTypeStr
                        + " as exchType,a.kpi_value-coalesce(b.kpi_value,0) as kpiValue,a.kpi_value_us-coalesce(b.kpi_value_us,0) as kpiValueUS " + " FROM  ("
                        + leftQuery + ") a" + " LEFT JOIN (" + rightQuery + " ) b "
                        + " ON " + "  a.org_no = b.org_no "
                        + " and a.MANAGER_NO = b.MANAGER_NO";

        return sql;
    }

    /**
     * BNM 计算
     */
    @Override
    public String bnmAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
                              String exchColumn) {
        // Compares each manager's main-KPI value with the BNM value stored under the expanded
        // KPI's code for the current year. The join is on manager number only, so one BNM row is
        // applied to every organisation row of that manager.
        String srcTable = "";
        String sql = "";
        String kpiValue = ""; // 人民币值
        String kpiValueUs = ""; // 美元值
        // Builds the USD rate expression from exchColumn plus the suffix _USD, defaulting to 1
        // when no rate row matches. For example, the column name X gives coalesce(EXCH.X_USD,1).
        String exchRateUsd = "coalesce(EXCH." + exchColumn + "_USD,1)"; // 兑换率

        // Attribute 11 gives the difference from the BNM value, for example 120 - 100 = 20.
        // Attribute 12 gives the rate (A-B)/B, 0.2 for the same numbers, and 0 when the BNM value
        // is missing or zero.
        if ("11".equals(expandKpi.getKpiAttribute())) {
            kpiValue = " coalesce(A.KPI_VALUE,0) - coalesce(B.KPI_VALUE,0)";
            kpiValueUs = " coalesce(A.KPI_VALUE_US,0) - coalesce(B.KPI_VALUE_US,0)";
        } else if ("12".equals(expandKpi.getKpiAttribute())) {
            kpiValue = " case when coalesce(B.KPI_VALUE,0) = 0 then 0 else (coalesce(A.KPI_VALUE,0) - coalesce(B.KPI_VALUE,0))/B.KPI_VALUE end ";
            kpiValueUs = " case when coalesce(B.KPI_VALUE_US,0) = 0 then 0 else (coalesce(A.KPI_VALUE_US,0) - coalesce(B.KPI_VALUE_US,0))/B.KPI_VALUE_US end ";
        }
        // bnm只做员工
        String basicTable = "AP_BNM_PERSON_VALUE";
        srcTable = parameter.getPerDetailTable();
        String exchTypeStr = null;
        if (!StringUtils.isBlank(expandKpi.getExchType())) {
            exchTypeStr = "'" + expandKpi.getExchType() + "'";
        }
        String srcQuery =
                "SELECT * FROM "+srcTable+"  WHERE DATA_DATE = DATE '" + parameter.getDataDateStrLong()
                        + "' and kpi_code = '" + mainKpi.getKpiCode() + "' ";

        String bnmQuery =
                " select MANAGER_NO,area_no,CURRENCY,BNM_VALUE as kpi_value ,BNM_VALUE as KPI_VALUE_RMB , BNM_VALUE as KPI_VALUE_US "
                        + " from "
                        + basicTable
                        + " WHERE KPI_CODE = '"
                        + expandKpi.getKpiCode()
                        + "' AND bnm_year = '" + parameter.getYearStr() + "'";

        if (parameter.getAreaFlag()) {// 汇总地区
            srcQuery += " and area_no = '" + mainKpi.getAreaNo() + "' ";
            // The area filter on the BNM side uses the execution parameter's area, while the
            // source side uses the main KPI's area.
            bnmQuery += " AND area_no = '" + parameter.getAreaNo() + "'";
        }
        // 币种转换
        if (!StringUtils.isBlank(exchColumn)) {
            // When an exchange column is given, the BNM query is wrapped so that the USD value is
            // the BNM value times the rate found by area and currency. The value column keeps the
            // unconverted figure.
            bnmQuery = " SELECT bnm.MANAGER_NO,bnm.kpi_value,bnm.kpi_value * "
                    + exchRateUsd
                    + " as KPI_VALUE_US"
                    + " from ("
                    + bnmQuery
                    + ") bnm "
                    + " left join CA_TMP_EXCH exch on bnm.area_no = exch.area_no and bnm.CURRENCY = EXCH.CURRENCY ";
        }
        // 根据原指标所在机构统计，sql必须包含机构号字段
        sql =
                " SELECT a.data_date as dataDate,a.MANAGER_NO as managerNo,A.ORG_NO as orgNo, '"
                        + expandKpi.getKpiCode() + "' as kpiCode,"
                        + "A.AREA_NO as areaNo," + exchTypeStr + " as exchType,"
                        + kpiValue + " AS kpiValue," + kpiValueUs + "  AS kpiValueUS "
                        + " FROM ( " + srcQuery + " ) A " + "LEFT JOIN ( " + bnmQuery
                        + " ) B " + "  ON "
                        + "a.MANAGER_NO = b.MANAGER_NO ";
        return sql;
    }

    /**
     * Joins the main KPI's detail rows to the MBO targets for the same KPI code and year whose
     * START_DATE to END_DATE range covers the data date, matched by area and manager.
     */
    @Override
    public String mboAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
                              String exchColumn) {
        String srcTable = "";
        String sql = "";
        String kpiValue = ""; // 人民币值
        String kpiValueUs = ""; // 美元值
        String exchRateUsd = "coalesce(EXCH." + exchColumn + "_USD,1)"; // 兑换率

        // Attribute 13 gives the difference from the target, for example 80 - 100 = -20. Attribute
        // 14 gives the completion ratio A/B, 0.8 for the same numbers, and 0 when the target is
        // missing or zero.
        if ("13".equals(expandKpi.getKpiAttribute())) {
            kpiValue = " COALESCE(A.KPI_VALUE,0) - COALESCE(B.KPI_VALUE,0) ";
            kpiValueUs = "( COALESCE(A.KPI_VALUE_US,0) - COALESCE(B.KPI_VALUE_US,0) )";
        } else if ("14".equals(expandKpi.getKpiAttribute())) {
            kpiValue =
                    " case when coalesce(B.KPI_VALUE,0) = 0 then 0 else COALESCE(A.KPI_VALUE,0)/B.KPI_VALUE end ";
            kpiValueUs =
                    " case when coalesce(B.KPI_VALUE_US,0) = 0 then 0 else COALESCE(A.KPI_VALUE_US,0)/B.KPI_VALUE_US end ";
        }
        // mbo只做员工
        String mboTable = "AP_MBO_PERSON_VALUE";
        srcTable = parameter.getPerDetailTable();
        String exchTypeStr = null;
        if (!StringUtils.isBlank(expandKpi.getExchType())) {
            exchTypeStr = "'" + expandKpi.getExchType() + "'";
        }

        String srcQuery =
                "SELECT * FROM "+ srcTable + "  WHERE DATA_DATE = DATE '" + parameter.getDataDateStrLong()
                        + "' and kpi_code='" + mainKpi.getKpiCode() + "' ";

        // data_year is compared without quotes, so getYearStr must produce a numeric literal here.
        // The BNM query, in contrast, quotes its year.
        String mboQuery =
                " select MANAGER_NO ,area_no ,CURRENCY,MBO_VALUE as  KPI_VALUE ,MBO_VALUE  as KPI_VALUE_US "
                        + " from "
                        + mboTable
                        + " WHERE KPI_CODE = '"
                        + mainKpi.getKpiCode()
                        + "' AND data_year = "
                        + parameter.getYearStr() + " and START_DATE <= DATE '"
                        + parameter.getDataDateStrLong() + "'  AND END_DATE >= DATE '"
                        + parameter.getDataDateStrLong() + "'";

        if (parameter.getAreaFlag()) {// 汇总地区
            srcQuery += " and area_no='" + mainKpi.getAreaNo() + "' ";
            mboQuery += " AND area_no = '" + parameter.getAreaNo()
                    + "' ";
        }
        // 币种转换，保留area_no供关联使用
        if (!StringUtils.isBlank(exchColumn)) {
            // area_no is carried through the currency wrapper because the final join below matches
            // on area as well as manager.
            mboQuery = " SELECT bnm.MANAGER_NO,bnm.area_no,bnm.kpi_value,bnm.kpi_value * "
                    + exchRateUsd
                    + " as KPI_VALUE_US"
                    + " from ("
                    + mboQuery
                    + ") bnm "
                    + " left join CA_TMP_EXCH exch on bnm.area_no = exch.area_no and bnm.CURRENCY = EXCH.CURRENCY ";
        }
        // 根据原指标所在机构统计，sql必须包含机构号字段
        sql =
                " SELECT a.data_date as dataDate,a.MANAGER_NO as managerNo,A.ORG_NO as orgNo,'"
                        + expandKpi.getKpiCode()
                        + "' as kpiCode,A.AREA_NO as areaNo,"
                        + exchTypeStr
                        + " as exchType,"
                        + kpiValue
                        + " AS kpiValue,"
                        + kpiValueUs
                        + "  AS kpiValueUS " + " FROM (" + srcQuery + ") A "
                        + " LEFT JOIN (" + mboQuery + ") B " + "  ON "
                        + "a.area_no = b.area_no" + " and a.MANAGER_NO = b.MANAGER_NO ";

        return sql;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valbetor.etl.kpicalc.execute.script.Script#increaseSumAttrList
     */
    @Override
    public String increaseSumAttrList(CaTmpKpiInfo expandKpi, CaTmpKpiInfo mainKpi,
                                      String dataDateStr, String kpiAttr) {
        // Sums the main KPI over a set of period-end dates, grouped by area, organisation and
        // manager, and tags the result with dataDateStr and the expanded KPI's code. Attribute
        // "17" takes the dates from DecorateScript.calculateEndMonths and "20" from
        // calculateEndSeasons. That list is inserted verbatim into the IN clause.
        String sql = "";
        String endMonthsOrSeasons = null;
        // 本月或本季累计
        if (kpiAttr.equals("17")) {// 17本月累计
            endMonthsOrSeasons = DecorateScript.calculateEndMonths(dataDateStr);
        } else if (kpiAttr.equals("20")) {
            endMonthsOrSeasons = DecorateScript.calculateEndSeasons(dataDateStr);
        }
        String exchTypeStr = null;
        if (!StringUtils.isBlank(expandKpi.getExchType())) {
            exchTypeStr = "'" + expandKpi.getExchType() + "'";
        }
        // 根据原指标所在机构统计，sql必须包含机构号字段
        sql =
                "SELECT DATE '" + dataDateStr
                        + "' as dataDate,a.MANAGER_NO as managerNo,a.org_no as orgNo,'"
                        + expandKpi.getKpiCode() + "' as kpiCode, a.area_no as areaNo,"
                        + exchTypeStr
                        + " as exchType, "
                        + "SUM(coalesce(a.kpi_value,0)) as kpiValue, SUM(coalesce(a.kpi_value_us,0))  as kpiValueUS "
                        + "FROM ( SELECT MANAGER_NO,ORG_NO,area_no,kpi_value,kpi_value_us "
                        + "    from " + "pi_org_kpi_person_detail" + " where kpi_code='"
                        + mainKpi.getKpiCode() + "' " + "    and data_date in ("
                        + endMonthsOrSeasons + ")";
        // The area filter uses the expanded KPI's area and is applied inside the subquery, before
        // grouping.
        if (parameter.getAreaFlag()) {// 汇总地区
            sql += " and area_no = '" + expandKpi.getAreaNo() + "' ";
        }
        // Grouping by area, organisation and manager gives one summed row per manager per
        // organisation. coalesce turns missing values into 0 before summing.
        sql += " ) a  GROUP BY a.area_no,a.org_no,a.MANAGER_NO";

        return sql;
    }

    @Override
    public String setDefaultValue(String defaultValue) {
        // Returns every manager of the current flow, optionally limited to the parameter's area,
        // with defaultValue used as raw SQL for both value columns. For example, "0" sets both to
        // zero, and text values need their own quotes.
        String sql =
                " SELECT manager.manager_no as managerNo,manager.org_no as orgNo,manager.area_no as areaNo,"
                        + defaultValue
                        + " as kpiValue,"
                        + defaultValue
                        + " as kpiValueUS "
                        + "from ca_tmp_manager manager where manager.flow_code='"
                        + parameter.getFlowCode() + "'";
        if (parameter.getAreaFlag()) {
            sql += " and manager.area_no='" + parameter.getAreaNo() + "'";
        }
        return sql;
    }

}
