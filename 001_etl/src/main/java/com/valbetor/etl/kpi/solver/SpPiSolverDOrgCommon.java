/*
 * Turns an organisation-level KPI formula into a sequence of SQL statements and hands each one,
 * with a description, to the SpPiSolverScriptInsert singleton in the order it must run.
 * orgCommonSolver creates a work table named from the area, KPI code and type. It then scans the
 * formula for each K(code) reference, adds a pair of value columns per reference and fills them
 * from CA_TMP_KPI_ORG rows of the same date and area. Each reference is rewritten in the formula
 * to its column name, so the last statements can evaluate the formula per organisation row, insert
 * the result back into CA_TMP_KPI_ORG and drop the work table.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.CreateTempTable;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

/**
 * 解析组织公共指标节点
 */
public class SpPiSolverDOrgCommon {
    private PkgUtil req;
    private CommonDao commonDao;

    private StringBuffer exeSql;
    private String execInfo;
    private int strLen;// 截串长度
    private int strStart;// 串开始位置
    private int strEnd;// 串结束位置
    /**
     * The current K(code) reference, closing parenthesis included.
     */
    private String kpiStr;// 节点动态串
    /**
     * Unscanned remainder of the formula; after each reference it is cut so that it starts at that
     * reference's closing parenthesis.
     */
    private String strExp;// 节点截串公式
    private String tempTable;// 处理临时表
    private String ruleResoveUs;// 解析公式,处理原币
    /**
     * Number given to the next referenced KPI's column pair; after the scan it is one more than
     * the number of references handled.
     */
    private int colmunSeq;// 动态列序号
    private String tempKpiCode;// 指标代码暂存
    /**
     * Runs from 1 up to colmunSeq - 1 while the null-fill UPDATE is built.
     */
    private int updateSeq = 1;// 更新序号

    public SpPiSolverDOrgCommon(PkgUtil req, CommonDao commonDao) {
        this.commonDao = commonDao;
        this.req = req;
    }

    /**
     * Org指标解析方法
     */
    public void orgCommonSolver(KpiSolverInfo info) {

        //创建临时表
        tempTable = "CA_TMP_KPI_" + info.getAreaNo() + "_" + info.getKpiCode() + "_" + info.getPaType();
        // The work table starts with only ORG_NO and EXCH_TYPE; value columns are added below, one
        // pair per referenced KPI.
        CreateTempTable ctt = new CreateTempTable(req, commonDao);
        String createSql = ctt.createTempTable(info.getDt(), tempTable, "ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1)");
        execInfo = "创建处理中间表:" + tempTable;

        SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
        info.setExecScript(createSql);
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);

        // Trimmed and stored back, so a blank formula counts as empty both here and in the final
        // checks.
        info.setRuleResolve(info.getRuleResolve().trim());

        // An empty formula skips all column work, and the final insert then writes '' as both
        // values.
        if (info.getRuleResolve().length() > 0) {
            strExp = info.getRuleResolve();
            strLen = strExp.length();
            colmunSeq = 1;
            // strLen stays above zero because the remainder always starts with the last ')', so
            // the loop ends only through the break when no further K( is found.
            while (strLen > 0) {
                strStart = strExp.indexOf("K(");
                if (strStart == -1) {
                    break;
                }

                strExp = strExp.substring(strStart, strExp.length());
                strStart = strExp.indexOf("K(");
                strEnd = strExp.indexOf(")");

                // For K(A01)+K(B02), the first pass takes K(A01) and leaves )+K(B02). The second
                // takes K(B02) and leaves ). The third finds no K( and stops.
                kpiStr = strExp.substring(strStart, strEnd + 1);
                strExp = strExp.substring(strEnd, strExp.length());
                strLen = strExp.length();

                if (kpiStr.length() > 0) {
                    //调用指标
                    tempKpiCode = kpiStr.substring(2, kpiStr.length() - 1);

                    //增列
                    SpPiSolverDATTable datt = new SpPiSolverDATTable();
                    // The text carries its own ADD COLUMN for the US column, so one ALTER adds
                    // both columns numbered colmunSeq.
                    String column = "KPI_VALUE_" + colmunSeq + " NUMERIC(20,4)," +
                            " ADD COLUMN KPI_VALUE_US_" + colmunSeq + " NUMERIC(20,4)";
                    exeSql = new StringBuffer();
                    exeSql.append(datt.alterTempTable(info.getDt(), tempTable, column));
                    execInfo = "增加中间表列:" + tempTable;

                    info.setExecScript(exeSql.toString());
                    info.setExecInfo(execInfo);
                    insert.insertSolverScript(info);

                    //插数据
                    exeSql = new StringBuffer();
                    // Adds rows only for organisations not yet in the work table, so an
                    // organisation found under several referenced KPIs gets one row, and its
                    // columns from earlier references stay NULL.
                    exeSql.append(" insert into " + tempTable + " (ORG_NO, EXCH_TYPE, KPI_VALUE_" + colmunSeq
                            + ",  KPI_VALUE_US_" + colmunSeq + " )    \n");
                    exeSql.append(" select * from ");
                    exeSql.append("(SELECT ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US FROM CA_TMP_KPI_ORG");
                    exeSql.append("  WHERE       \n");
                    exeSql.append(" DATA_DATE = '" + ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")
                            + "'");
                    exeSql.append("  AND AREA_NO = '" + info.getAreaNo() + "'");
                    exeSql.append("  AND KPI_CODE = '" + tempKpiCode + "') B              \n");
                    exeSql.append(" where not exists(select 1 from " + tempTable + " c");
                    exeSql.append(" where c.ORG_NO = b.ORG_NO)      \n");

                    execInfo = "处理指标" + info.getKpiCode() + "调用的指标" + tempKpiCode;

                    info.setExecScript(exeSql.toString());
                    info.setExecInfo(execInfo);
                    insert.insertSolverScript(info);

                    //更新值
                    exeSql = new StringBuffer();

                    // Joining on ORG_NO alone, this sets column pair colmunSeq for every
                    // organisation already present, including rows added for earlier references.
                    exeSql.append(" update " + tempTable + " A inner join");
                    exeSql.append("(SELECT ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US              \n");
                    exeSql.append(" FROM CA_TMP_KPI_ORG");
                    exeSql.append("  WHERE DATA_DATE = '" + ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd") + "'");
                    exeSql.append("  AND AREA_NO = '" + info.getAreaNo() + "'");
                    exeSql.append("  AND KPI_CODE = '" + tempKpiCode + "') B  \n");
                    exeSql.append(" ON B.ORG_NO=A.ORG_NO");
                    exeSql.append("  SET A.KPI_VALUE_" + colmunSeq + " = B.KPI_VALUE" +
                            ", A.KPI_VALUE_US_" + colmunSeq + " = B.KPI_VALUE_US                      \n");

                    info.setExecScript(exeSql.toString());
                    info.setExecInfo(execInfo);
                    insert.insertSolverScript(info);

                    // replace renames every occurrence, so K(A01)+K(B02) becomes
                    // KPI_VALUE_1+KPI_VALUE_2. A code that appears again later is still found by
                    // the scan and gets a new column pair, even though no text is left to rename.
                    info.setRuleResolve(info.getRuleResolve().replace(kpiStr, "KPI_VALUE_" + colmunSeq));
                    colmunSeq++;
                }

            }

            //处理空字段
            if (colmunSeq > 1) {
            exeSql = new StringBuffer();
            exeSql.append("UPDATE ").append(tempTable).append(" SET ");
            while (updateSeq < colmunSeq) {
                if (updateSeq == 1) {
                    exeSql.append(" KPI_VALUE_").append(updateSeq).append(" = IFNULL(KPI_VALUE_").append(updateSeq).append(",0),");
                    exeSql.append(" KPI_VALUE_US_").append(updateSeq).append(" = IFNULL(KPI_VALUE_US_").append(updateSeq).append(",0)");
                } else {
                    exeSql.append(" ,KPI_VALUE_").append(updateSeq).append(" = IFNULL(KPI_VALUE_").append(updateSeq).append(",0)");
                    exeSql.append(" ,KPI_VALUE_US_").append(updateSeq).append(" = IFNULL(KPI_VALUE_US_").append(updateSeq).append(",0)");

                }
                updateSeq++;
            }

            execInfo = "处理指标" + info.getKpiCode() + "的空值列";
            info.setExecScript(exeSql.toString());
            info.setExecInfo(execInfo);
            insert.insertSolverScript(info);
            }
        }

        //处理原币公式
        ruleResoveUs = info.getRuleResolve().replace("KPI_VALUE_", "KPI_VALUE_US_");

        //插入计算结果
        exeSql = new StringBuffer();
        exeSql.append(" INSERT INTO CA_TMP_KPI_ORG(" +
                " DATA_DATE,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) ");
        exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")
                ).append("',  ORG_NO, ").append(" '").append(info.getKpiCode()).append("', ");
        exeSql.append(" '").append(info.getAreaNo()).append("', EXCH_TYPE, ");

        //是否允许指标为负区分处理
        if ("0".equals(info.getNegative()) && !"".equals(info.getRuleResolve())) {
            exeSql.append(" CASE WHEN (").append(info.getRuleResolve()).append(") < 0 THEN 0 ELSE ");
            exeSql.append(info.getRuleResolve()).append(" END , ");

            exeSql.append(" CASE WHEN (").append(ruleResoveUs).append(") < 0 THEN 0 ELSE ");
            exeSql.append(ruleResoveUs).append(" END ");
        } else {

            if (!"".equals(info.getRuleResolve()) && info.getRuleResolve() != null) {
                exeSql.append(" ").append(info.getRuleResolve()).append(", ");
            } else {
                exeSql.append("'', ");
            }

            if (!"".equals(ruleResoveUs) && ruleResoveUs != null) {
                exeSql.append(ruleResoveUs).append(" ");
            } else {
                exeSql.append("'' ");
            }
        }

        // One result row is written per work-table row, keyed by its ORG_NO and EXCH_TYPE.
        exeSql.append(" FROM ").append(tempTable);

        execInfo = "处理指标" + info.getKpiCode() + "根据公式计算最终指标值";
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);

        //删除中间表
        exeSql = new StringBuffer();
        // Queued after the final insert, which still reads from this table.
        exeSql.append("DROP TABLE IF EXISTS ").append(tempTable).append("; ");
        execInfo = "删除处理中间表:" + tempTable;

        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);
    }


}
