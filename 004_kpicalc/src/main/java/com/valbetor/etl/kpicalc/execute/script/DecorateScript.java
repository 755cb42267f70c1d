/*
 * Builds SQL text for the KPI calculation by wrapping a caller's query string as a subquery and
 * layering joins, sums and filters around it. Each step returns a larger SELECT that exposes the
 * fixed aliases managerNo, orgNo, areaNo, kpiValue, kpiValueUS and, after a target join, mboValue.
 * A caller chains these wrappers, passing each result into the next, and finishes with one of the
 * INSERT builders, whose outer SELECT reads those aliases from the subquery named fq. The type
 * code "20" selects manager-level rows and person tables, "10" selects organization-level rows and
 * organization tables, and any other code throws RuntimeException. Table names, KPI code, flow
 * code, area and data date all come from the KpiExecuteParameter, two date helpers produce
 * comma-separated DATE literal lists, and all methods are static with no shared state.
 */
package com.valbetor.etl.kpicalc.execute.script;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class DecorateScript {

    /**
     * No instances are created; every member is used as a static method.
     */
    private DecorateScript() {

    }

    /**
     * 为表已有指标设置其他项默认值
     * @param querySql
     * @param paType
     * @param parameter
     * @return
     */
    public static String setObjDefaultValue(String querySql, String paType,
            KpiExecuteParameter parameter) {
        // The capacity only pre-sizes the buffer for the wrapper text around querySql; the builder
        // still grows if the text is longer.
        StringBuilder sql = new StringBuilder(querySql.length() + 320);
        // For manager rows, the inner join with ca_tmp_manager keeps only query rows whose
        // managerNo exists there for the current flow code. managerNo and areaNo are taken from
        // the manager table rather than from the query, and null values become 0, so a row with a
        // null kpiValue comes out as 0.
        if ("20".equals(paType)) {
            sql.append(" SELECT a.manager_no AS managerNo, b.orgNo AS orgNo, a.area_no AS areaNo,");
            sql.append(" coalesce(b.kpiValue,0) AS kpiValue, coalesce(b.kpiValueUS,0) AS kpiValueUS ");
            sql.append(" FROM ca_tmp_manager a  INNER JOIN (").append(querySql).append(") b");
            sql.append(" on a.manager_no = b.managerNo  ");
            sql.append(" and  a.flow_code='").append(parameter.getFlowCode()).append("'");
            // When the area flag is set, the manager's area must be in the list that
            // StringUtils.getSQLIn builds from the area number, quoted with single quotes.
            if (parameter.getAreaFlag()) {
                sql.append(" WHERE a.area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
        } else if ("10".equals(paType)) {
            // Organization rows pass through unchanged; no default values are applied for type
            // "10".
            sql.append(querySql);
        } else {
            throw new RuntimeException("错误的指标类型paType:" + paType);
        }
        return sql.toString();
    }

    /**
     * 机构指标按上级机构直接汇总
     * @param querySql
     * @param subSysType
     * @param parameter
     */
    public static String sumPDeptKpiValue(String querySql,
            String subSysType, KpiExecuteParameter parameter) {
        // Rolls organization rows up one level. Each query row is matched to CA_TMP_DEPT by
        // deptcode = orgNo within the current flow code, then grouped by parent area and parent
        // department, so the output has one row per parent with the children's values summed and
        // nulls counted as 0. For example, two children of one parent with kpiValue 5 and null
        // give the parent 5. Query rows with no department row for this flow are dropped by the
        // inner join. The output has no managerNo column.
        StringBuilder queryBuilder = new StringBuilder(querySql.length() + 320);
        queryBuilder.append(" select ");
        queryBuilder.append(" vp.p_deptcode as orgNo ,vp.p_areano as areaNo, ");
        queryBuilder.append(" sum(coalesce(kvalue.kpiValue,0)) as kpiValue, ");
        queryBuilder.append(" sum(coalesce(kvalue.kpiValueUS,0)) as kpiValueUS ");
        queryBuilder.append(" from  CA_TMP_DEPT vp ");
        queryBuilder.append(" INNER join ( ");
        queryBuilder.append(querySql).append(" ) kvalue on vp.deptcode = kvalue.orgNo ");
        queryBuilder.append(" and vp.flow_code='").append(parameter.getFlowCode()).append("'");
        // The IS NULL branch is needed because "<> '1'" is not true for a null disable value, so
        // without it departments with no disable flag would be dropped as well.
        queryBuilder.append(" where (vp.disable <> '1' or vp.disable is null) ");
        // 传入了subSysType时只汇总该部门类型的机构
        if (StringUtils.isNotBlank(subSysType)) {
            queryBuilder.append(" and vp.subsys = '" + subSysType + "'");
        }
        // Here the area filter compares the parent area with the area number as a single quoted
        // value, not with the IN list used by the other builders.
        if (parameter.getAreaFlag()) {
            queryBuilder.append(" and vp.p_areano = '" + parameter.getAreaNo() + "'");
        }
        // Both non-aggregated columns in the SELECT, p_deptcode and p_areano, appear in the GROUP
        // BY, as SQL grouping requires.
        queryBuilder.append(" group by vp.p_areano, vp.P_DEPTCODE  ");
        return queryBuilder.toString();
    }

    /**
     * 加上前一日指标的值
     * @param querySql
     * @param paType
     * @param parameter
     * @return
     */
    public static String addPreDayKpiValue(String querySql, String paType,
            KpiExecuteParameter parameter) {
        // The previous data date comes from DatetimeUtils.getPreDay applied to the long date
        // string. It is inlined as a DATE literal that selects the stored rows the current values
        // are added to.
        String preDataDate = DatetimeUtils.getPreDay(parameter.getDataDateStrLong());
        StringBuilder preQuerySql = new StringBuilder(querySql.length() + 512);
        // For manager rows, each query row gets the stored kpi_value and kpi_value_us of the same
        // manager and organization from the person detail table for the previous date, so today's
        // 10 plus a stored 90 gives 100. The LEFT JOIN keeps rows with no stored value, whose
        // coalesced addend is 0, but stored rows absent from the current query are not carried
        // over. Only the stored side is coalesced, so a null current value stays null after the
        // addition.
        if ("20".equals(paType)) {
            preQuerySql.append(" SELECT a.managerNo, a.orgNo, a.areaNo,");
            preQuerySql.append(" a.kpiValue+coalesce(b.kpi_value,0) as kpiValue,");
            preQuerySql.append(" a.kpiValueUS+coalesce(b.kpi_value_US,0) as kpiValueUS");
            preQuerySql.append(" FROM (").append(querySql).append(") a");
            preQuerySql.append(" LEFT JOIN (");
            preQuerySql.append("  SELECT manager_no, org_no, kpi_value, kpi_value_us");
            preQuerySql.append("  FROM ").append(parameter.getPerDetailTable());
            preQuerySql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                preQuerySql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            preQuerySql.append("  AND data_date = DATE'").append(preDataDate).append("'");
            preQuerySql.append(" ) b ON a.managerNo = b.manager_no and a.orgNo = b.org_no");
        } else if ("10".equals(paType)) {
            // Organization rows get the same addition, matched on orgNo alone against the table
            // from getPiOrgTable for the previous date.
            preQuerySql.append(" SELECT a.orgNo, a.areaNo,");
            preQuerySql.append(" a.kpiValue+coalesce(b.kpi_value,0) as kpiValue,");
            preQuerySql.append(" a.kpiValueUS+coalesce(b.kpi_value_US,0) as kpiValueUS");
            preQuerySql.append(" FROM (").append(querySql).append(") a");
            preQuerySql.append(" LEFT JOIN (");
            preQuerySql.append("  SELECT org_no, kpi_value, kpi_value_us");
            preQuerySql.append("  FROM ").append(parameter.getPiOrgTable());
            preQuerySql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                preQuerySql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            preQuerySql.append("  AND data_date = DATE'").append(preDataDate).append("'");
            preQuerySql.append(" ) b ON a.orgNo = b.org_no");
        } else {
            throw new RuntimeException("错误的指标类型paType:" + paType);
        }
        return preQuerySql.toString();
    }

    /**
     * 加上目标值<br/>
     * 连接ap_mbo_person_value或ap_mbo_org_value表
     * @param querySql
     * @param paType
     * @param parameter
     * @return
     */
    public static String joinMboValue(String querySql, String paType,
            KpiExecuteParameter parameter) {
        // Adds the target value by left joining the query rows to the target table for the
        // parameter's KPI code. Only targets whose start_date to end_date range contains the data
        // date are used, with both ends included. A row with no matching target keeps its values
        // and gets a null mboValue, and if several target rows for one key cover the date, each
        // produces its own output row.
        StringBuilder sql = new StringBuilder(querySql.length() + 512);
        if ("20".equals(paType)) {
            sql.append(" SELECT a.managerNo, a.orgNo, a.areaNo, a.kpiValue, a.kpiValueUS, b.mbo_value AS mboValue");
            sql.append(" FROM(").append(querySql).append(") a");
            sql.append(" LEFT JOIN (");
            // Manager targets are matched on manager_no only, not on organization.
            sql.append("  SELECT manager_no,mbo_value FROM ap_mbo_person_value");
            sql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            sql.append("  AND start_date <= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append("  AND end_date >= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append(" ) b ON a.managerNo = b.manager_no ");
        } else if ("10".equals(paType)) {
            sql.append(" SELECT a.orgNo, a.areaNo, a.kpiValue, a.kpiValueUS, b.mbo_value AS mboValue");
            sql.append(" FROM(").append(querySql).append(") a");
            sql.append(" LEFT JOIN (");
            // org_no is aliased to orgNo so the ON clause can compare it with the query's alias.
            sql.append("  SELECT org_no orgNo, mbo_value FROM ap_mbo_org_value");
            sql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            sql.append("  AND start_date <= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append("  AND end_date >= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append(" ) b ON a.orgNo = b.orgNo ");

        } else {
            throw new RuntimeException("错误的指标类型paType:" + paType);
        }
        return sql.toString();
    }

    /**
     * 加上目标值<br/>
     * 机构指标使用查询到的主指标编号取ap_mbo_org_value的目标值
     * @param querySql
     * @param paType
     * @param parameter
     * @param kpi
     * @param commonDao 查询主指标
     * @return
     */
    public static String joinMboValue1(String querySql, String paType,
            KpiExecuteParameter parameter,CaTmpKpiInfo kpi,CommonDao commonDao) {
        // Sets the parameter's flow code on the passed kpi object, then looks up its main KPI
        // through commonDao. The lookup runs before paType is checked, so it happens on every
        // call, including type "20" and invalid codes, which never use its result.
        kpi.setFlowCode(parameter.getFlowCode());
        CaTmpKpiInfo mainKpi= commonDao.queryCaTmpKpiSingle(kpi);
        StringBuilder sql = new StringBuilder(querySql.length() + 512);
        // The manager branch matches joinMboValue and uses the parameter's own KPI code.
        if ("20".equals(paType)) {
            sql.append(" SELECT a.managerNo, a.orgNo, a.areaNo, a.kpiValue, a.kpiValueUS, b.mbo_value AS mboValue");
            sql.append(" FROM(").append(querySql).append(") a");
            sql.append(" LEFT JOIN (");
            sql.append("  SELECT manager_no,mbo_value FROM ap_mbo_person_value");
            sql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            sql.append("  AND start_date <= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append("  AND end_date >= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append(" ) b ON a.managerNo = b.manager_no ");
        } else if ("10".equals(paType)) {
            sql.append(" SELECT a.orgNo, a.areaNo, a.kpiValue, a.kpiValueUS, b.mbo_value AS mboValue");
            sql.append(" FROM(").append(querySql).append(") a");
            sql.append(" LEFT JOIN (");
            sql.append("  SELECT org_no orgNo, mbo_value FROM ap_mbo_org_value");
            // Only here does the main KPI's code replace the parameter's, so organization targets
            // are read under the main KPI. If the lookup returns null, getKpiCode throws
            // NullPointerException.
            sql.append("  WHERE kpi_code = '").append(mainKpi.getKpiCode()).append("'");
            if (parameter.getAreaFlag()) {
                sql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
            }
            sql.append("  AND start_date <= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append("  AND end_date >= DATE '").append(parameter.getDataDateStrLong()).append("'");
            sql.append(" ) b ON a.orgNo = b.orgNo ");

        } else {
            throw new RuntimeException("错误的指标类型paType:" + paType);
        }
        return sql.toString();
    }

    /**
     * 合计类型人员数据直接从人员明细表获取<br/>
     * JOIN ca_tmp_manager查找机构
     * @param parameter
     * @return
     */
    public static String syncPerTotalData(KpiExecuteParameter parameter) {
        // Reads total-type manager data directly from the person detail table instead of wrapping
        // a query. Detail rows for this KPI code and data date are summed per manager and area, so
        // rows of 2, 3 and 5 for one manager give kpiValue 10. The organization is then looked up
        // in ca_tmp_manager by manager, area and flow code, and the LEFT JOIN keeps managers
        // missing there with a null orgNo. The result has no mboValue, so it needs a target join
        // before finalQuerySqlPerTotal can read fq.mboValue.
        StringBuilder querySql = new StringBuilder(512);
        querySql.append(" SELECT m0.org_no AS orgNo, p0.manager_no AS managerNo,");
        querySql.append(" p0.area_no AS areaNo, p0.kpiValue, p0.kpiValueUS");
        querySql.append(" FROM (");
        querySql.append("  SELECT manager_no, area_no,");
        querySql.append("  SUM(kpi_value) AS kpiValue,SUM(kpi_value_us) AS kpiValueUS");
        querySql.append("  FROM ").append(parameter.getPerDetailTable());
        querySql.append("  WHERE kpi_code = '").append(parameter.getKpiCode()).append("'");
        if (parameter.getAreaFlag()) {
            // This filter compares area_no with a single quoted area number rather than an IN
            // list.
            querySql.append(" AND area_no = '").append(parameter.getAreaNo()).append("'");
        }
        querySql.append("  AND data_date= DATE '").append(parameter.getDataDateStrLong()).append("'");
        querySql.append("  GROUP BY manager_no, area_no) p0");
        querySql.append(" LEFT JOIN ca_tmp_manager m0");
        querySql.append(" ON p0.manager_no = m0.manager_no AND p0.area_no = m0.area_no");
        querySql.append(" and m0.flow_code='").append(parameter.getFlowCode()).append("'");
        return querySql.toString();
    }

    /**
     * 把汇总类指标根据querySql直接写入人员汇总表
     * @param querySql
     * @param parameter
     * @return
     */
    public static String finalQuerySqlPerTotal(String querySql,
            KpiExecuteParameter parameter) {
        // Wraps the finished query as subquery fq and inserts its rows into the person total
        // table; the query must expose managerNo, orgNo, areaNo, mboValue, kpiValue and
        // kpiValueUS. Data date and KPI code are written as constants from the parameter on every
        // row, exch_type gets an empty string, and orgNo lands in the manager_org column.
        StringBuilder sql = new StringBuilder(querySql.length() + 320);
        sql.append("INSERT INTO ").append(parameter.getPerTotalTable());
        sql.append("(manager_no,manager_org,data_date,kpi_code,area_no,exch_type,mbo_value,kpi_value,kpi_value_us) ");
        sql.append("SELECT fq.managerNo, fq.orgNo,DATE '").append(parameter.getDataDateStrLong()).append("' dataDate, ");
        sql.append("'").append(parameter.getKpiCode()).append("' kpiCode, fq.areaNo, '' as exchType, ");
        sql.append("fq.mboValue, fq.kpiValue, fq.kpiValueUS ");
        sql.append("FROM (").append(querySql).append(") fq");
        return sql.toString();
    }

    /**
     * 把机构指标写入机构汇总表
     * @param querySql
     * @param parameter
     * @return
     */
    public static String finalQuerySqlOrg(String querySql, KpiExecuteParameter parameter) {
        // For the organization insert, the query must expose orgNo, areaNo, mboValue, kpiValue and
        // kpiValueUS. Values are taken positionally in the same order as the column list, so
        // changing either list means changing the other.
        StringBuilder sql = new StringBuilder(querySql.length() + 320);
        sql.append("INSERT INTO ").append(parameter.getPiOrgTable());
        sql.append("(org_no,data_date,kpi_code,area_no,exch_type,mbo_value,kpi_value,kpi_value_us) ");
        sql.append("SELECT fq.orgNo,DATE '").append(parameter.getDataDateStrLong()).append("' dataDate, ");
        sql.append("'").append(parameter.getKpiCode()).append("' kpiCode, fq.areaNo, '' as exchType, ");
        sql.append("fq.mboValue, fq.kpiValue, fq.kpiValueUS ");
        sql.append("FROM (").append(querySql).append(") fq");
        return sql.toString();
    }

    /**
     * 把计算类指标根据querySql直接写入人员明细表
     * @param querySql
     * @param parameter
     * @return
     */
    public static String finalQuerySqlPerDetail(String querySql,
            KpiExecuteParameter parameter) {
        // The detail insert has no target column and reads no mboValue; the query must expose
        // managerNo, orgNo, areaNo, kpiValue and kpiValueUS.
        StringBuilder sql = new StringBuilder(querySql.length() + 320);
        sql.append("INSERT INTO ").append(parameter.getPerDetailTable());
        sql.append("(manager_no,org_no,data_date,kpi_code,area_no,exch_type,kpi_value,kpi_value_us) ");
        sql.append("SELECT fq.managerNo, fq.orgNo,DATE '").append(parameter.getDataDateStrLong()).append("' dataDate, ");
        sql.append("'").append(parameter.getKpiCode()).append("' kpiCode, fq.areaNo, '' as exchType, ");
        sql.append("fq.kpiValue, fq.kpiValueUS ");
        sql.append("FROM (").append(querySql).append(") fq");
        return sql.toString();
    }

    /**
     * 计算传入日期所在年度此前各月的月末日期及传入日期本身,拼成以逗号分隔的DATE列表
     * @param dataDateStr
     * @return
     */
    public static String calculateEndMonths(String dataDateStr) {
        // A blank date string yields null rather than a list, so callers must handle null.
        if (StringUtils.isBlank(dataDateStr)) {
            return null;
        }
        Date dataDate = DatetimeUtils.changeToDate(dataDateStr, "yyyy-MM-dd");
        Calendar cld = Calendar.getInstance();
        cld.setTime(dataDate);
        // MONTH is zero-based, so its value equals the number of whole months before the data
        // date's month: 3 for April, 0 for January, where the loop does not run.
        int month = cld.get(Calendar.MONTH); //获得月份数据
        Set<String> endMonthDateSet = new LinkedHashSet<String>();
        String endMonthDate = null;
        // Each pass moves to the first day of the month after month i and steps back one day,
        // landing on the last day of month i whatever its length. Setting day 1 before stepping
        // back keeps the data date's own day from affecting the result. For an April data date, i
        // runs from 0 to 2 and yields the ends of January, February and March; i+1 is at most 11,
        // so the year never changes.
        for (int i = 0; i < month; i++) {
            cld.set(Calendar.MONTH, i + 1);
            cld.set(Calendar.DAY_OF_MONTH, 1);
            cld.add(Calendar.DAY_OF_MONTH, -1);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
        }
        // The data date closes the list. The LinkedHashSet keeps insertion order, so the result
        // lists the month ends in calendar order followed by the data date, each written as DATE
        // 'yyyy-MM-dd' and joined with commas.
        endMonthDateSet.add("DATE '" + DatetimeUtils.formatDate(dataDate, "yyyy-MM-dd") + "'");
        String inDataDateStr = StringUtils.join(endMonthDateSet.toArray(), ",");
        return inDataDateStr;
    }

    /**
     * 计算传入日期所在年度此前各季末日期及传入日期本身,拼成以逗号分隔的DATE列表
     * @param dataDateStr
     * @return
     */
    public static String calculateEndSeasons(String dataDateStr) {
        // Blank input yields null, as in calculateEndMonths.
        if (StringUtils.isBlank(dataDateStr)) {
            return null;
        }
        Date dataDate = DatetimeUtils.changeToDate(dataDateStr, "yyyy-MM-dd");
        Calendar cld = Calendar.getInstance();
        cld.setTime(dataDate);
        // The month is made one-based here, so the ranges below read as calendar months, with 1 to
        // 3 being the first quarter.
        int month = cld.get(Calendar.MONTH) + 1; //获得月份数据
        System.out.println("month" + month);
        Set<String> endMonthDateSet = new LinkedHashSet<String>();
        String endMonthDate = null;
        // Each branch adds, in order, the ends of the quarters already completed: zero-based MONTH
        // 2 with day 31, MONTH 5 with day 30 and MONTH 8 with day 30. Both fields are set before
        // getTime, so they are resolved together. A first-quarter data date matches no branch and
        // gets only itself, while a November data date gets three quarter ends plus itself.
        if (month >= 4 && month <= 6) { //计算传入日期为哪 Q
            cld.set(Calendar.MONTH, 2);
            cld.set(Calendar.DAY_OF_MONTH, 31);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
        } else if (month >= 7 && month <= 9) {
            cld.set(Calendar.MONTH, 2);
            cld.set(Calendar.DAY_OF_MONTH, 31);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
            cld.set(Calendar.MONTH, 5);
            cld.set(Calendar.DAY_OF_MONTH, 30);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
        } else if (month >= 10 && month <= 12) {
            cld.set(Calendar.MONTH, 2);
            cld.set(Calendar.DAY_OF_MONTH, 31);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
            cld.set(Calendar.MONTH, 5);
            cld.set(Calendar.DAY_OF_MONTH, 30);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
            cld.set(Calendar.MONTH, 8);
            cld.set(Calendar.DAY_OF_MONTH, 30);
            endMonthDate = "DATE '" + DatetimeUtils.formatDate(cld.getTime(), "yyyy-MM-dd") + "'";
            endMonthDateSet.add(endMonthDate);
        }
        // The data date is added after the quarter ends, and the list is joined with commas in
        // insertion order, as in calculateEndMonths.
        endMonthDateSet.add("DATE '" + DatetimeUtils.formatDate(dataDate, "yyyy-MM-dd") + "'");
        String inDataDateStr = StringUtils.join(endMonthDateSet.toArray(), ",");
        return inDataDateStr;
    }
}
