/*
 * Derives one comparison KPI per organisation for a single KPI code, area and data date, and
 * builds it as a sequence of SQL statements. Each statement is handed to SpPiSolverScriptInsert;
 * none is run through commonDao here. orgAtSolver uses the KPI attribute to choose a reference
 * date and a value formula. It then creates a work table, fills its _D columns with the day's base
 * values and its _H columns with reference values. Those reference values are an earlier period's
 * KPI, an annual target, an MBO target or earlier month-end values. Finally it writes the computed
 * result into CA_TMP_KPI_ORG and drops the work table. The steps pass state through instance
 * fields and through the KpiSolverInfo object, whose exec script and info are set just before each
 * insertSolverScript call.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.CreateTempTable;
import com.valbetor.funcpub.util.DateUtil;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.text.ParseException;
import java.util.Date;

/**
* Kpi 指标处理类
*/

public class SpPiSolverDOrgAt {

    /**
     * Request context, only passed on to PubSimpleUtil and CreateTempTable.
     */
    private PkgUtil req;
    private CommonDao commonDao;
    private PubSimpleUtil psu;
    /**
     * Turns the data date into the reference date using the codes MS, QS, LM, LQ, LY and LD chosen
     * per attribute.
     */
    private DateUtil du = new DateUtil();
    
    /**
     * programName and logCode are passed with logDetail to psu.writeLog when the attribute is not
     * recognised.
     */
    private String programName = "SpPiSolverDOrgAt";
    private String logCode = "";
    private String logDetail;
    /**
     * Per-call working state: every orgAtSolver call reassigns these fields before reading them.
     */
    private StringBuffer exeSql;
    private String execInfo;
    /**
     * Base KPI code that all source rows are filtered by, derived from the requested code.
     */
    private String mainKpiCode;
    /**
     * Reference date for the _H values; for attribute 18 it is also the loop cursor.
     */
    private Date kpiDateH;
    /**
     * SQL fragments over work-table alias A, spliced into the final SELECT.
     */
    private String kpiValueStr;
    private String kpiValueUsStr;
    /**
     * Work-table name, built per call from area, KPI code and pa type.
     */
    private String tempTable;

    //构造函数
    public SpPiSolverDOrgAt(PkgUtil req, CommonDao commonDao) {
        this.commonDao = commonDao;
        this.req = req;
        // Used here only to log an unrecognised attribute.
        psu = new PubSimpleUtil(req, commonDao);  
    }
    //处理(按日更新的指标)并插入中间表
    public void orgAtSolver(KpiSolverInfo info) throws ParseException {
        
        // Replaces the last two characters with "00", e.g. "KPI0103" becomes "KPI0100"; a code
        // shorter than two characters makes substring throw.
        mainKpiCode = (info.getKpiCode()).substring(0,info.getKpiCode().length()-2) + "00";    //截止码转00
        
        // Each branch sets kpiDateH and the two formulas. The local and US columns always get the
        // same formula shape.
        if("01".equals(info.getKpiAttribute())){ 
            //环比增长比
            kpiDateH = du.getDate(info.getDt(),"MS");
            // Growth ratio: with D=120 and H=100 the result is (120-100)/100 = 0.2. H=0 gives NULL
            // instead of dividing by zero. A missing D counts as 0, so D absent and H=100 gives
            // -1. A NULL H falls to ELSE and yields NULL.
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";
            
        }else if ("02".equals(info.getKpiAttribute())){
            //季度环比增长比    
            kpiDateH = du.getDate(info.getDt(),"QS");
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";

        }else if ("03".equals(info.getKpiAttribute())){
            //季度环比增减额
            kpiDateH = du.getDate(info.getDt(),"QS");
            // Plain difference with both sides defaulted to 0: D=80, H=100 gives -20.
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
        
        }else if ("04".equals(info.getKpiAttribute())){
            //月环比增减额    
            kpiDateH = du.getDate(info.getDt(),"LM");
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";

        }else if ("05".equals(info.getKpiAttribute())){
            //上期环比增减额
            kpiDateH = du.getDate(info.getDt(),"LQ");
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
            
        }else if ("06".equals(info.getKpiAttribute())){
            //年环比增减额
            kpiDateH = du.getDate(info.getDt(),"LY");
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";

        }else if ("07".equals(info.getKpiAttribute())){
            //月环比增长比
            kpiDateH = du.getDate(info.getDt(),"LM");
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";

        }else if ("08".equals(info.getKpiAttribute())){    
            //上期环比增长比
            kpiDateH = du.getDate(info.getDt(),"LQ");
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";
            
        }else if ("09".equals(info.getKpiAttribute())){
            //年环比增长比
            kpiDateH = du.getDate(info.getDt(),"LY");
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";
            
        }else if ("12".equals(info.getKpiAttribute())){
            //月初至今增减额
            kpiDateH = du.getDate(info.getDt(),"MS" );
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
            
        }else if ("10".equals(info.getKpiAttribute())){
            //与年度指标值的增减额
            kpiDateH = info.getDt();
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0) ";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
            
        }else if ("11".equals(info.getKpiAttribute())){
            //较年度指标值的增长比
            kpiDateH = info.getDt();
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";
            
        }else if ("13".equals(info.getKpiAttribute())){
            //当日值与年度指标值取较小者
            kpiDateH = info.getDt();
            // Smaller of D and H, with nulls as 0: D=150, H=100 gives 100.
            kpiValueStr = " CASE WHEN IFNULL(A.KPI_VALUE_D,0)> IFNULL(A.KPI_VALUE_H,0) THEN IFNULL(A.KPI_VALUE_H,0) " +
                        "ELSE IFNULL(A.KPI_VALUE_D,0) END ";
            kpiValueUsStr = " CASE WHEN IFNULL(A.KPI_VALUE_US_D,0)> IFNULL(A.KPI_VALUE_US_H,0) THEN IFNULL(A.KPI_VALUE_US_H,0) " + 
                        "ELSE IFNULL(A.KPI_VALUE_US_D,0) END ";
            
        }else if ("14".equals(info.getKpiAttribute())){
            //与目标值的差额
            kpiDateH = info.getDt();
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0)";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
            
        }else if ("15".equals(info.getKpiAttribute())){
        //指标占目标值的比例
        kpiDateH = info.getDt();
        // Share of target: D=45, H=60 gives 0.75; a zero target gives NULL.
        kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)/A.KPI_VALUE_H) END ";
        kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)/A.KPI_VALUE_US_H) END ";
        
        }else if ("16".equals(info.getKpiAttribute())){
            //昨天环比增减额
            kpiDateH = du.getDate(info.getDt(),"LD");
            kpiValueStr = " IFNULL(A.KPI_VALUE_D,0) - IFNULL(A.KPI_VALUE_H,0)";
            kpiValueUsStr = " IFNULL(A.KPI_VALUE_US_D,0) - IFNULL(A.KPI_VALUE_US_H,0) ";
            
        }else if ("17".equals(info.getKpiAttribute())){
            //昨天环比增长比
            kpiDateH = du.getDate(info.getDt(),"LD");
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0)-A.KPI_VALUE_H)/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0)-A.KPI_VALUE_US_H)/A.KPI_VALUE_US_H END ";

        }else if ("18".equals(info.getKpiAttribute())){
            //年内各月末值累计
            kpiDateH = du.getDate(info.getDt(),"LM");
            // SUM carries no A. prefix and is valid only because the final SELECT adds GROUP BY
            // for attribute 18. The _H columns stay empty for this attribute.
            kpiValueStr = " SUM(KPI_VALUE_D) ";
            kpiValueUsStr = " SUM(KPI_VALUE_US_D) ";

        }else if ("19".equals(info.getKpiAttribute())){
            //年度指标完成比
            kpiDateH = info.getDt();
            kpiValueStr = " CASE WHEN A.KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_D,0))/A.KPI_VALUE_H END ";
            kpiValueUsStr = " CASE WHEN A.KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(A.KPI_VALUE_US_D,0))/A.KPI_VALUE_US_H END ";

        }else{
            // An unrecognised attribute is logged at level "4" and the method returns before any
            // table or script is produced.
            logDetail = "Error：指标属性"+info.getKpiAttribute()+"未定义出错." ;
            psu.writeLog(info.getDt(), programName, "4", logCode, logDetail);
            return;
        }
        
        //创建临时表
        tempTable = "CA_TMP_KPI_"+info.getAreaNo()+"_"+info.getKpiCode()+"_"+info.getPaType();
        
        // Area "A1", code "K0103" and pa type "P" give CA_TMP_KPI_A1_K0103_P, so different
        // combinations use different work tables. The returned DDL is recorded as the first
        // script.
        CreateTempTable ctt = new CreateTempTable(req, commonDao);
        // _D columns hold the day's values and _H columns hold the reference values; rows are
        // keyed by ORG_NO and EXCH_TYPE.
        String createTempTable = ctt.createTempTable(info.getDt(),tempTable, "ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1),KPI_VALUE_D NUMERIC(20,4),KPI_VALUE_H NUMERIC(20,4)," +
        		"KPI_VALUE_US_D NUMERIC(20,4),KPI_VALUE_US_H NUMERIC(20,4)");
        execInfo = "创建处理中间表:"+tempTable;
        
        // insertSolverScript reads whatever script and info the KpiSolverInfo currently carries.
        // setExecScript and setExecInfo must therefore precede every call, or the previous
        // statement would be recorded again.
        SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
        info.setExecScript(createTempTable);
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);
        
        // 插入当日数据
        exeSql = new StringBuffer();
        // Reads the day's rows from CA_TMP_KPI_ORG under the base code and fills only the _D
        // columns. The final step writes back into the same table under the full code.
        exeSql.append(" INSERT INTO ").append(tempTable).append("( ORG_NO, EXCH_TYPE,KPI_VALUE_D,KPI_VALUE_US_D) \n");
        exeSql.append(" SELECT ORG_NO, EXCH_TYPE,KPI_VALUE KPI_VALUE_D,KPI_VALUE_US KPI_VALUE_US_D FROM CA_TMP_KPI_ORG  \n");
        exeSql.append(" WHERE DATA_DATE = '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("' AND KPI_CODE='").append(mainKpiCode).append("' \n");
        exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
        execInfo = "处理指标：" + info.getKpiCode() + "当日数据";
        
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);
          
        // The nested negations sort attributes into four groups. Previous-period attributes 01–09,
        // 12, 16 and 17 take the last else. Annual-target attributes 10, 11, 13 and 19 take the
        // middle else. MBO-target attributes 14 and 15 take the inner else, and 18 takes the
        // innermost if.
        if(!"01".equals(info.getKpiAttribute()) && !"02".equals(info.getKpiAttribute()) && !"03".equals(info.getKpiAttribute())
                && !"04".equals(info.getKpiAttribute()) && !"05".equals(info.getKpiAttribute()) && !"06".equals(info.getKpiAttribute())
                && !"07".equals(info.getKpiAttribute()) && !"08".equals(info.getKpiAttribute()) && !"09".equals(info.getKpiAttribute())
                && !"12".equals(info.getKpiAttribute()) && !"16".equals(info.getKpiAttribute()) && !"17".equals(info.getKpiAttribute())){
            if(!"10".equals(info.getKpiAttribute()) && !"11".equals(info.getKpiAttribute()) && !"13".equals(info.getKpiAttribute()) && !"19".equals(info.getKpiAttribute())){  
                if(!"14".equals(info.getKpiAttribute()) && !"15".equals(info.getKpiAttribute())){
                    // For attribute 18, one batch of rows is appended per reference date while
                    // that date shares the data date's year, stepping back with LM. If the first
                    // reference date is already in an earlier year, nothing is added and only the
                    // day's values are summed. Rows are appended, not merged, so an organisation
                    // ends up with several rows that the final GROUP BY totals.
                    if("18".equals(info.getKpiAttribute())){
                        
                        // 插入本年内各月末数据
                        while(ConcurrenceDateTools.format(kpiDateH, "yyyy").equals(ConcurrenceDateTools.format(info.getDt(), "yyyy"))){
                            exeSql = new StringBuffer();                 
                            exeSql.append(" INSERT INTO ").append(tempTable).append("( \n");
                            exeSql.append(" ORG_NO, EXCH_TYPE,KPI_VALUE_D,KPI_VALUE_US_D) SELECT ORG_NO, \n");
                            exeSql.append(" EXCH_TYPE, KPI_VALUE KPI_VALUE_D, KPI_VALUE_US KPI_VALUE_US_D  \n");
                            // Month-end values come from PI_ORG_KPI, the stored KPI table, not
                            // from CA_TMP_KPI_ORG.
                            exeSql.append(" FROM PI_ORG_KPI WHERE DATA_DATE = '").append(ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")).append("' ");
                            exeSql.append(" AND KPI_CODE='").append(mainKpiCode).append("' ");
                            exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
                            execInfo = "处理指标：" + info.getKpiCode() + "历史月末数据";
                            
                            info.setExecScript(exeSql.toString());
                            info.setExecInfo(execInfo);
                            insert.insertSolverScript(info);
                            
                            // 获取上一月月末时间
                            kpiDateH = du.getDate(kpiDateH,"LM");
                        }
                        // Resets kpiDateH to the first reference date, since the loop left it in
                        // the previous year.
                        kpiDateH = du.getDate(info.getDt(),"LM");
                    }
                    
                }else{      
                    // 插入目标值
                    exeSql = new StringBuffer();
                    // First step of two: organisations that have a target but no day row get a row
                    // with only _H filled, so their D counts as 0 in the formulas. The NOT EXISTS
                    // test matches ORG_NO only, so an organisation already present under any
                    // EXCH_TYPE gets no new row.
                    exeSql.append(" insert into " + tempTable +" ( ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H) select * from (   \n");
                    
                    exeSql.append(" SELECT  ORG_NO, '0'  EXCH_TYPE, MBO_VALUE AS KPI_VALUE, MBO_VALUE AS KPI_VALUE_US FROM AP_MBO_ORG_VALUE       \n");
                    
                    // Picks the MBO target in force on the reference date; a missing END_DATE is
                    // treated as '20991231'.
                    exeSql.append(" WHERE '"+ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")+"' BETWEEN START_DATE AND IFNULL(END_DATE,'20991231') AND KPI_CODE = '" + mainKpiCode + "'         \n");
                    exeSql.append(" AND AREA_NO = '" + info.getAreaNo() + "' ) B  where not exists(select 1 from "+tempTable+" c        \n");
                    exeSql.append(" where c.ORG_NO = b.ORG_NO)                                                                                    \n");
                    execInfo = "处理指标：" + info.getKpiCode() + "历史数据";
                    
                    info.setExecScript(exeSql.toString());
                    info.setExecInfo(execInfo);
                    insert.insertSolverScript(info);
                
                    // 更新目标值
                    exeSql = new StringBuffer();
                    // Second step: copies the target into organisations that already had day rows.
                    // The join is on ORG_NO only, so every EXCH_TYPE row of an organisation gets
                    // the same target, including rows just inserted by the first step.
                    exeSql.append(" update " + tempTable +" A inner join(SELECT  ORG_NO, '0'  EXCH_TYPE, MBO_VALUE AS KPI_VALUE, MBO_VALUE AS KPI_VALUE_US    \n");
                    exeSql.append(" FROM AP_MBO_ORG_VALUE WHERE '"+ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")+"' BETWEEN START_DATE AND IFNULL(END_DATE,'20991231') AND KPI_CODE = '" + mainKpiCode + "'  \n");
                    exeSql.append(" AND AREA_NO = '"+info.getAreaNo()+"' ) B ON B.ORG_NO = A.ORG_NO  SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US  \n");
                
                    info.setExecScript(exeSql.toString());
                    info.setExecInfo(execInfo);
                    insert.insertSolverScript(info);

                }               
            }else{  
                // 插入年度指标值
                exeSql = new StringBuffer();                 
                // The annual target for the year of kpiDateH is taken from AP_BNM_ORG_VALUE, with
                // EDIT_VALUE overriding BNM_VALUE when it is not null. The same number goes into
                // both currency columns, and new rows get EXCH_TYPE '0'.
                exeSql.append(" insert into " + tempTable +" (ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H)    \n");
                
                exeSql.append(" select * from (SELECT ORG_NO, '0'  EXCH_TYPE,  IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE,     \n");
                exeSql.append(" IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE_US FROM AP_BNM_ORG_VALUE  WHERE BNM_YEAR = '"+ConcurrenceDateTools.format(kpiDateH, "yyyy")+"'   \n");
                
                exeSql.append(" AND KPI_CODE = '" + mainKpiCode + "'  AND AREA_NO = '" + info.getAreaNo() + "') B                                       \n");
                exeSql.append(" where not exists(select 1 from "+tempTable+" c where c.ORG_NO = b.ORG_NO)       \n");
                execInfo = "处理指标：" + info.getKpiCode() + "历史数据";
                
                info.setExecScript(exeSql.toString());
                info.setExecInfo(execInfo);
                insert.insertSolverScript(info);
            
                exeSql = new StringBuffer();
                // Same update pattern as the MBO branch: matching on ORG_NO alone gives every
                // existing row of an organisation its annual target.
                exeSql.append(" update " + tempTable +" A inner join(SELECT ORG_NO, '0'  EXCH_TYPE,  IFNULL(EDIT_VALUE,BNM_VALUE) \n");
                exeSql.append(" AS KPI_VALUE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE_US                                                     \n");
                exeSql.append(" FROM AP_BNM_ORG_VALUE  WHERE BNM_YEAR = '"+ConcurrenceDateTools.format(kpiDateH, "yyyy")+"'  AND KPI_CODE = '" + mainKpiCode + "'  AND AREA_NO = '" + info.getAreaNo() + "') B         \n");
                exeSql.append(" ON B.ORG_NO = A.ORG_NO SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US                      \n");
            
                info.setExecScript(exeSql.toString());
                info.setExecInfo(execInfo);
                insert.insertSolverScript(info);
            }
        }else{  
            // 插入历史数据
            exeSql =new StringBuffer();            
            // The previous-period value is read from pi_org_kpi at kpiDateH, keeping the source
            // EXCH_TYPE. Organisations absent from the day's data are inserted first; the update
            // then fills _H for those already present.
            exeSql.append(" insert into " + tempTable +" (ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H)   \n");                
            exeSql.append(" select * from (SELECT ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US FROM pi_org_kpi            \n");               
            exeSql.append(" WHERE DATA_DATE = '"+ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")+"'  AND KPI_CODE = '" + mainKpiCode + "'   AND AREA_NO = '" + info.getAreaNo() + "') B     \n");               
            exeSql.append(" where not exists(select 1 from "+tempTable+" c where c.ORG_NO = b.ORG_NO)      \n");               
            execInfo = "处理指标：" + info.getKpiCode() + "历史数据";
                
            info.setExecScript(exeSql.toString());
            info.setExecInfo(execInfo);
            insert.insertSolverScript(info);
            
            exeSql = new StringBuffer();
            exeSql.append(" update " + tempTable +" A inner join(SELECT ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US                \n");                
            exeSql.append(" FROM pi_org_kpi  WHERE DATA_DATE = '"+ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")+"'  AND KPI_CODE = '" + mainKpiCode + "'   AND AREA_NO = '" + info.getAreaNo() + "') B   \n");                
            exeSql.append(" ON B.ORG_NO = A.ORG_NO  SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US                      \n");
                
            info.setExecScript(exeSql.toString());
            info.setExecInfo(execInfo);
            insert.insertSolverScript(info);                   
        }
        
        // 插入指标结果表中间表
        exeSql =new StringBuffer();
        // Results are written under the full requested KPI code and the data date, not under the
        // base code used for reading.
        exeSql.append("INSERT INTO CA_TMP_KPI_ORG( DATA_DATE,ORG_NO,KPI_CODE,AREA_NO," +
                "EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) "+"\n");
        exeSql.append("SELECT '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("', ORG_NO, '")
                .append(info.getKpiCode()).append("', \n'");
        exeSql.append(info.getAreaNo()).append("',EXCH_TYPE, ");
        // When negative is "0", negative results are clamped to 0, e.g. -20 becomes 0. A NULL
        // result passes through unchanged, since NULL < 0 is not true. The formula text is
        // embedded twice, once for the test and once for the value.
        if("0".equals(info.getNegative())){
            exeSql.append(" CASE WHEN (").append(kpiValueStr).append(") < 0 THEN 0 ELSE ").append(kpiValueStr).append(" END KPI_VALUE , \n");
            exeSql.append(" CASE WHEN (").append(kpiValueUsStr).append(") < 0 THEN 0 ELSE ").append(kpiValueUsStr).append(" END KPI_VALUE_US  ");
        }else{
            exeSql.append(" ").append(kpiValueStr).append(" KPI_VALUE, ");
            exeSql.append(kpiValueUsStr). append(" KPI_VALUE_US ");
        }
        exeSql.append(" FROM ").append(tempTable).append(" A  \n");
    	// Only attribute 18 aggregates; every other attribute yields one result row per work-table
    	// row.
    	if("18".equals(info.getKpiAttribute())){ 
    		exeSql.append(" GROUP BY ORG_NO,  EXCH_TYPE ");
    	}
    	execInfo = "处理指标：" + info.getKpiCode();
        
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info); 
        
        // 删除处理中间表
        exeSql =new StringBuffer();
        // Dropping the work table is recorded as the last script; IF EXISTS keeps the statement
        // from failing when the table is already gone.
        exeSql.append("DROP TABLE IF EXISTS ").append(tempTable);
        execInfo = "删除处理中间表:" + tempTable;
        
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);
    }
}
