/*
 * Builds SQL scripts that roll a KPI up from organisations or managing organisations to parent
 * organisations, and hands each script to SpPiSolverScriptInsert through the KpiSolverInfo it was
 * given. baseOrgGeneralSolver picks the grouping column from the sum way, then writes one INSERT
 * into CA_TMP_KPI_ORG, either with values as they are or converted through CNY and USD rates from
 * CA_TMP_EXCH. When queryIsSum reports rows, it adds a DELETE of the organisations listed in
 * MO_KPI_SUM_SPECIAL and a second INSERT that recomputes them from manager-level data. The fields
 * exeSql, execInfo and orgColumn are instance state rewritten at each step of a call.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 机构指标通用汇总
 */
public class SpPiSolverBOrgGeneral {
    private CommonDao commonDao;
    private PubSimpleUtil psu;
    private String programName = "SpPiSolverBOrgGeneral";
    /**
     * Stays empty; it is passed as the log code on the writeLog call in this class.
     */
    private String logCode = "";
    private String logDetail;
    /**
     * Rebuilt from scratch for each script; the finished text is copied into info with
     * setExecScript before the next script replaces it.
     */
    private StringBuffer exeSql;
    private String execInfo;
    /**
     * Grouping column of the first INSERT, set at the start of each call from the sum way; the
     * special-relation INSERT groups by Y.ORG_NO instead and does not read it.
     */
    private String orgColumn;

    /**
     * 构造方法.
     *
     */
    public SpPiSolverBOrgGeneral(PkgUtil req, CommonDao commonDao) {
        this.commonDao = commonDao;
        psu = new PubSimpleUtil(req,commonDao);
    }

    /**
     * 处理机构指标通用汇总
     *
     */
    public void baseOrgGeneralSolver(KpiSolverInfo info) {
        //汇总方式不能为空
        if (info.getSumWay() != null && !"".equals(info.getSumWay()) ) {
            // Sum way "2" groups source rows by ORG_NO; any other non-empty value groups them by
            // MANAGER_ORG. The chosen column must exist in the data table, since it is selected,
            // grouped on and joined on.
            if ("2".equals(info.getSumWay())) {
                //机构
                this.orgColumn = "ORG_NO";
            } else {
                //管户
                this.orgColumn = "MANAGER_ORG";
            }

            // 获取汇率标识
            if (info.getExchType() == null || "".equals(info.getExchType())) {
                // An empty exchange type is stored back into info as "0", so the branch without
                // rates runs and later steps read "0" from info.
                info.setExchType("0");
            }

            // 根据不同汇率标识处理方式处理
            if ("0".equals(info.getExchType())) {
                //非汇率  直接汇总
                exeSql = new StringBuffer();
                // Branch without rates: KPI_VALUE and KPI_VALUE_US get the same expression, so
                // both columns hold the same number.
                exeSql.append(" INSERT INTO CA_TMP_KPI_ORG( \n");
                exeSql.append(" DATA_DATE,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
                // Date, KPI code, area and exchange type are written as quoted literals, so every
                // inserted row carries the same four values.
                exeSql.append(" SELECT ").append("'").append(
                        ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd"))
                        .append("', ");
                exeSql.append(" ORG.PARENT_ORG_NO AS ORG_NO, ").append("'")
                        .append(info.getKpiCode()).append("', ");
                exeSql.append(" '").append(info.getAreaNo()).append("', ");
                exeSql.append(" '").append(info.getExchType()).append("', \n");
                // Picks the outer aggregate from the rule text, ignoring case: a rule containing
                // MIN( uses MIN even if it also contains MAX(; one with only MAX( uses MAX;
                // everything else, including a COUNT( rule, is summed across organisations.
                if (info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                    if (info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                        exeSql.append(" MIN(KPI_VALUE), ").append(
                                "MIN(KPI_VALUE_US) ");
                    } else {
                        exeSql.append(" MAX(KPI_VALUE),").append(
                                " MAX(KPI_VALUE_US) ");
                    }
                } else {
                    exeSql.append(" SUM(KPI_VALUE), ").append(
                            " SUM(KPI_VALUE_US) ");
                }
                exeSql.append(" FROM (SELECT ").append(this.orgColumn).append(",");
                // Inner query: a rule with COUNT(, MAX( or MIN( is already an aggregate and is
                // used as written; any other rule is wrapped in SUM. For example rule BAL gives
                // SUM(BAL) per org, which the outer SUM adds per parent; rule COUNT(CUST_NO) gives
                // a count per org that the outer SUM also adds.
                if (info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                    exeSql.append(info.getRuleResolve()).append(" AS KPI_VALUE, ");
                    exeSql.append(info.getRuleResolve()).append("  AS KPI_VALUE_US ");

                } else {
                    exeSql.append("SUM(").append(info.getRuleResolve()).append(") AS KPI_VALUE  ,");
                    exeSql.append("SUM(").append(info.getRuleResolve()).append(") AS KPI_VALUE_US   ");
                }
                exeSql.append("  FROM ").append(info.getDataTable());
                // 编写条件
                if (info.getRuleCondition().toUpperCase().length() > 0) {
                    exeSql.append(" WHERE ").append(info.getRuleCondition());
                }
                // For data sources "10", "11", "20" and "21" rows must also have
                // CROSS_AREA_FLAG='0'; the term joins with AND after a condition, otherwise it
                // opens the WHERE itself.
                if ("10".equals(info.getDataSrc()) || "11".equals(info.getDataSrc())
                        || "20".equals(info.getDataSrc()) || "21".equals(info.getDataSrc())) {
                    exeSql.append(info.getRuleCondition().length() > 0 ? " AND " : " WHERE ")
                            .append("CROSS_AREA_FLAG='0' ");
                }
                // The derived table is aliased with the data table's own name so that the join
                // below can refer to it as table.column.
                exeSql.append(" GROUP BY ").append(this.orgColumn).append(") AS ").append(
                info.getDataTable());
                // Each org's value joins every CA_TMP_ORG_SUB row that names it as ORG_NO within
                // the run's parent area, and the outer GROUP BY adds it to each PARENT_ORG_NO.
                // Example with SUM: org A has 5 and org B has 7, both listed under parent P, so P
                // receives 12; an org with no matching row is dropped.
                exeSql.append(" INNER JOIN CA_TMP_ORG_SUB ORG ON( ");
                exeSql.append(" ORG.ORG_NO= ").append(info.getDataTable()).append(".").append(this.orgColumn);
                exeSql.append(" AND ORG.PARENT_AREA_NO = '").append(info.getAreaNo()).append("')");
                exeSql.append(" GROUP BY ORG.PARENT_ORG_NO ");
            } else {
                // Rate branch: same shape as above, but source rows are joined to the exchange
                // rates before the per-org aggregate.
                exeSql = new StringBuffer();
                // An empty currency column name defaults to CURRENCY and is stored in info, where
                // the special-relation insert reads it too.
                if (info.getCurrencyColumn() == null || "".equals(info.getCurrencyColumn())) {
                    info.setCurrencyColumn("CURRENCY");
                }
                exeSql.append(" INSERT INTO CA_TMP_KPI_ORG( \n");
                exeSql.append(" DATA_DATE,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
                exeSql.append(" SELECT ").append("'").append(
                        ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")).append("',");
                exeSql.append("ORG.PARENT_ORG_NO AS ORG_NO,");
                exeSql.append("'").append(info.getKpiCode()).append("',");
                exeSql.append("'").append(info.getAreaNo()).append("',");
                exeSql.append("'").append(info.getExchType()).append("',");
                if (info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                    if (info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                        exeSql.append("MIN(KPI_VALUE),");
                        exeSql.append("MIN(KPI_VALUE_US) ");

                    } else {
                        exeSql.append("MAX(KPI_VALUE),");
                        exeSql.append("MAX(KPI_VALUE_US) ");

                    }
                } else {
                    exeSql.append("SUM(KPI_VALUE),");
                    exeSql.append("SUM(KPI_VALUE_US) ");
                }
                exeSql.append(" FROM (SELECT ").append(this.orgColumn).append(",");
                if (info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                    exeSql.append(info.getRuleResolve()).append(" AS KPI_VALUE,");
                    exeSql.append(info.getRuleResolve()).append(" AS KPI_VALUE_US ");

                } else {
                    // Each row is converted by rate divided by unit separately into CNY and USD
                    // before summing. Example: an amount of 100 with EXCH_RATE 650 and EXCH_UNIT
                    // 100 adds 650. A COUNT(, MAX( or MIN( rule is not converted, so both columns
                    // carry the same raw aggregate.
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(
                            ")*EXCH_CNY.EXCH_RATE/EXCH_CNY.EXCH_UNIT) AS KPI_VALUE,");
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(
                            ")*EXCH_USD.EXCH_RATE/EXCH_USD.EXCH_UNIT)  AS KPI_VALUE_US ");
                }
                exeSql.append("  FROM ").append(info.getDataTable());
                // Both joins are inner, so a source row whose currency has no rate row for this
                // area and exchange type, in either CNY or USD, is left out of both values.
                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_CNY ON (EXCH_CNY.AREA_NO = '").append(
                        info.getAreaNo()).append("'");
                exeSql.append(" AND EXCH_CNY.EXCH_TYPE = '").append(info.getExchType()).append(
                        "'");
                exeSql.append(" AND EXCH_CNY.CURRENCY =").append(info.getDataTable()).append(".")
                        .append(info.getCurrencyColumn());
                exeSql.append(" AND EXCH_CNY.EXCH_CURRENCY='CNY') ");

                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_USD ON (EXCH_USD.AREA_NO ='")
                        .append(info.getAreaNo()).append("'");
                exeSql.append(" AND EXCH_USD.EXCH_TYPE = '").append(info.getExchType()).append(
                        "'");
                exeSql.append(" AND EXCH_USD.CURRENCY =").append(info.getDataTable()).append(".")
                        .append(info.getCurrencyColumn());
                exeSql.append(" AND EXCH_USD.EXCH_CURRENCY='USD') ");
                // 编写条件
                if (info.getRuleCondition().toUpperCase().length() > 0) {
                    // In this branch the WHERE follows the rate joins and filters the joined rows.
                    exeSql.append(" WHERE ").append(info.getRuleCondition());
                }
                if ("10".equals(info.getDataSrc()) || "11".equals(info.getDataSrc())
                        || "20".equals(info.getDataSrc()) || "21".equals(info.getDataSrc())) {
                    exeSql.append(info.getRuleCondition().length() > 0 ? " AND " : " WHERE ")
                            .append("CROSS_AREA_FLAG='0' ");
                }
                exeSql.append(" GROUP BY ").append(this.orgColumn).append(") AS ").append(
                        info.getDataTable());

                exeSql.append(" INNER JOIN CA_TMP_ORG_SUB ORG ON( ");
                exeSql.append(" ORG.ORG_NO=").append(info.getDataTable()).append(".").append(
                        this.orgColumn);
                exeSql.append(" AND ORG.PARENT_AREA_NO ='").append(info.getAreaNo()).append(
                        "' ) ");
                exeSql.append("  GROUP BY ORG.PARENT_ORG_NO ");
            }
            // Label stored with the script; the same info object is reused, so each later step
            // overwrites the script and label set here before its own insert call.
            this.execInfo = "处理机构指标：" + info.getKpiCode() + "通用汇总";
            info.setExecScript(exeSql.toString());
            info.setExecInfo(execInfo);
            SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
            // The singleton receives info as it stands at this point, so the script text and label
            // must be set just before each call.
            insert.insertSolverScript(info);

            // 特殊关系汇总机构处理
            int isSum = this.queryIsSum();
            if (isSum > 0) {
                //清空处理过的
                exeSql = new StringBuffer();
                // Removes this date, area and KPI's rows for every organisation listed in
                // MO_KPI_SUM_SPECIAL, so the insert that follows replaces those rows instead of
                // adding a second row per org; it is handed over before that insert.
                exeSql.append(" DELETE A FROM CA_TMP_KPI_ORG A \n");
                exeSql.append(" WHERE A.DATA_DATE = ").append("'").append(
                        ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")).append("'");
                exeSql.append(" AND A.AREA_NO='").append(info.getAreaNo()).append("'");
                exeSql.append(" AND A.KPI_CODE='").append(info.getKpiCode()).append("'");
                exeSql.append(" AND EXISTS (SELECT 1 FROM MO_KPI_SUM_SPECIAL B WHERE B.ORG_NO=A.ORG_NO)");
                this.execInfo = "处理机构指标：" + info.getKpiCode() + ",删除已处理特殊关系汇总机构数据";
                info.setExecScript(exeSql.toString());
                info.setExecInfo(execInfo);
                insert.insertSolverScript(info);

                // 第一步：取出管户为测点的机构对应管户数据再汇总到管户上
                // 第二步：插入到临时表中
                if ("0".equals(info.getExchType())) {
                    //非汇率
                    exeSql = new StringBuffer();
                    // Special-relation insert without rates: the value for each listed org comes
                    // straight from manager-level rows of the data table, not from the parent
                    // roll-up above.
                    exeSql.append(" INSERT INTO CA_TMP_KPI_ORG( \n");
                    exeSql.append(" DATA_DATE,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE, KPI_VALUE_US) \n");
                    exeSql.append(" SELECT '").append(
                            ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")).append("',");
                    exeSql.append(" Y.ORG_NO,'").append(info.getKpiCode()).append("','").append(
                            info.getAreaNo()).append("','");
                    exeSql.append(info.getExchType()).append("',");

                    // A COUNT(, MAX( or MIN( rule is used as written for both columns; any other
                    // rule is wrapped in SUM, with no outer aggregate around it.
                    if (info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1
                            || info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                            || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                        exeSql.append(info.getRuleResolve()).append(",").append(
                                info.getRuleResolve()).append(" ");
                    } else {
                        exeSql.append("SUM(").append(info.getRuleResolve()).append("),").append(
                                "SUM(").append(info.getRuleResolve()).append(") ");
                    }
                    // Y pairs each special org with managers: for PA_OBJ_TYPE '10', managers of
                    // the sub-organisations whose parent is PA_OBJ; for PA_OBJ_TYPE '20', PA_OBJ
                    // itself as the manager; and for every special org, the managers whose own
                    // ORG_NO is that org. UNION and DISTINCT keep each pair once, so a manager's
                    // rows count once per org even if several parts name them.
                    exeSql.append(" FROM ").append(info.getDataTable()).append("  INNER JOIN (SELECT DISTINCT ORG_NO,MANAGER_NO FROM ( \n ");
                    exeSql.append(" SELECT A.ORG_NO,C.MANAGER_NO  AS MANAGER_NO \n");
                    exeSql.append(" FROM MO_KPI_SUM_SPECIAL A ");
                    exeSql.append(" INNER JOIN CA_TMP_ORG_SUB B ON B.PARENT_ORG_NO = A.PA_OBJ \n");
                    exeSql.append(" INNER JOIN CA_TMP_MANAGER C ON C.ORG_NO=B.ORG_NO \n");
                    exeSql.append(" WHERE A.PA_OBJ_TYPE= '10' \n UNION \n");

                    exeSql.append(" SELECT ORG_NO,PA_OBJ AS MANAGER_NO  \n");
                    exeSql.append(" FROM MO_KPI_SUM_SPECIAL \n");
                    exeSql.append(" WHERE  PA_OBJ_TYPE='20' \n UNION \n");
                    exeSql.append(" SELECT D.ORG_NO,E.MANAGER_NO \n");
                    exeSql.append(" FROM MO_KPI_SUM_SPECIAL D \n");
                    exeSql.append(" INNER JOIN CA_TMP_MANAGER E ON E.ORG_NO=D.ORG_NO ) X \n");
                    // The data table must have a MANAGER_NO column; a manager paired with two
                    // special orgs feeds both.
                    exeSql.append(" ) Y  ON Y.MANAGER_NO = ").append(info.getDataTable())
                            .append(".MANAGER_NO \n");
                    // Unlike the first insert, no CROSS_AREA_FLAG term is added, and the condition
                    // is tested after trim, so a blank condition adds no WHERE.
                    if (info.getRuleCondition().trim().length() > 0) {
                        // 判断条件是否为空，不为空就加WHERE
                        exeSql.append(" WHERE ").append(info.getRuleCondition());
                    }
                    // Grouping by Y.ORG_NO gives one row per special org that has matching manager
                    // rows.
                    exeSql.append(" GROUP BY Y.ORG_NO ");
                } else {
                exeSql = new StringBuffer();
                if ("".equals(info.getExchType()) || info.getExchType() == null) {
                    info.setExchType("2");
                }
                if ("".equals(info.getCurrencyColumn())
                        || info.getCurrencyColumn() == null) {
                    info.setCurrencyColumn("CURRENCY");
                }
                exeSql.append(" INSERT INTO CA_TMP_KPI_ORG( ");
                exeSql.append(" DATA_DATE, ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n ");
                exeSql.append(" SELECT '").append(
                        ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")).append("',")
                        .append("Y.ORG_NO, \n");
                exeSql.append("'").append(info.getKpiCode()).append("','").append(
                        info.getAreaNo()).append("','").append(info.getExchType()).append(
                        "',");

                if (info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1
                        || info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1) {
                    // In the rate branch a COUNT(, MAX( or MIN( rule is again taken unconverted;
                    // other rules are converted per row as in the first rate insert.
                    exeSql.append(info.getRuleResolve()).append(",").append(info.getRuleResolve());
                } else {
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(
                            ")*EXCH_CNY.EXCH_RATE/EXCH_CNY.EXCH_UNIT), \n");
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(
                            ")*EXCH_USD.EXCH_RATE/EXCH_USD.EXCH_UNIT) \n");
                }
                exeSql.append(" FROM ").append(info.getDataTable());
                exeSql.append(" INNER JOIN (SELECT DISTINCT ORG_NO,MANAGER_NO FROM (  \n");
                exeSql.append(" SELECT A.ORG_NO,C.MANAGER_NO  AS MANAGER_NO \n");
                exeSql.append(" FROM MO_KPI_SUM_SPECIAL A ");
                exeSql.append(" INNER JOIN CA_TMP_ORG_SUB B ON B.PARENT_ORG_NO = A.PA_OBJ \n");
                exeSql.append(" INNER JOIN CA_TMP_MANAGER C ON C.ORG_NO=B.ORG_NO \n");
                exeSql.append(" WHERE A.PA_OBJ_TYPE='10' \n UNION \n");

                exeSql.append(" SELECT ORG_NO,PA_OBJ AS MANAGER_NO  \n");
                exeSql.append(" FROM MO_KPI_SUM_SPECIAL \n");
                exeSql.append(" WHERE  PA_OBJ_TYPE='20' \n UNION \n");
                exeSql.append(" SELECT D.ORG_NO,E.MANAGER_NO \n");
                exeSql.append(" FROM MO_KPI_SUM_SPECIAL D \n");
                exeSql.append(" INNER JOIN CA_TMP_MANAGER E ON E.ORG_NO=D.ORG_NO ) X \n");
                exeSql.append(" ) Y  ON Y.MANAGER_NO = ").append(info.getDataTable()).append(".MANAGER_NO \n");
                // The rate joins follow the manager join and are inner, so rows without both rates
                // drop out; the WHERE below applies to all joined rows.
                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_CNY ON (EXCH_CNY.AREA_NO ='")
                        .append(info.getAreaNo()).append("' ");
                exeSql.append(" AND EXCH_CNY.EXCH_TYPE = '").append(info.getExchType()).append(
                        "'");
                exeSql.append(" AND EXCH_CNY.CURRENCY =").append(info.getDataTable()).append(".")
                        .append(info.getCurrencyColumn());
                exeSql.append(" AND EXCH_CNY.EXCH_CURRENCY='CNY') ");
                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_USD ON (EXCH_USD.AREA_NO ='")
                        .append(info.getAreaNo()).append("' ");
                exeSql.append(" AND EXCH_USD.EXCH_TYPE = '").append(info.getExchType()).append(
                        "' ");
                exeSql.append(" AND EXCH_USD.CURRENCY =").append(info.getDataTable()).append(".")
                        .append(info.getCurrencyColumn());
                exeSql.append(" AND EXCH_USD.EXCH_CURRENCY='USD') ");
                if (info.getRuleCondition().trim().length() > 0) {
                    exeSql.append(" WHERE ").append(info.getRuleCondition());
                }
                exeSql.append(" GROUP BY Y.ORG_NO ");
            }
            // Third and last script of a call, handed over with its own label.
            this.execInfo = "处理机构指标：" + info.getKpiCode() + "特殊关系汇总";
            info.setExecScript(exeSql.toString());
            info.setExecInfo(execInfo);
            insert.insertSolverScript(info);
            }
        } else {
            // Without a sum way nothing is built or handed over; only a log entry with level code
            // "4" is written.
            this.logDetail = "Error: 找不到指标对应汇总方式,KPI_CODE=" + info.getKpiCode();
            psu.writeLog(info.getDt(), this.programName, "4", this.logCode,
                    this.logDetail);
        }
    }

    /**
     * 是否做特殊关系汇总
     */
    private int queryIsSum(){
        // A fresh random id is the only parameter given to the named query.
        HashMap<String,String> hashmap=new HashMap<String,String>();
        hashmap.put("id",UUID.randomUUID().toString());
        try {
            List<Map> counts=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpibase.query_borg_issum",hashmap);
            // Reads column countno from the first row; a null value counts as 0 and anything else
            // is parsed as an int.
            Object countNo=counts.get(0).get("countno");
            if(countNo==null){
                return 0;
            }else{
                return Integer.parseInt(countNo.toString());
            }
        } catch (BimisException e) {
            // On BimisException the trace is printed and -1 is returned, which the caller treats
            // like 0.
            e.printStackTrace();
            return -1;
        }
    }
}
