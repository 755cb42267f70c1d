/*
 * Before upper-level organisation totals are built for a KPI with a non-daily period, this folds
 * the earlier days of the current period into each organisation's value for the business date.
 * baseOrgPeriodSolver builds SQL statements one by one and hands each, with a description, to
 * SpPiSolverScriptInsert through the exec script and exec info fields of info. The steps are:
 * create a temp table, copy today's CA_TMP_KPI_ORG rows into it, add either history recomputed
 * from detail data or yesterday's PI_ORG_KPI values, replace today's CA_TMP_KPI_ORG rows with
 * per-organisation sums, and drop the temp table. The SQL buffer, the dates, the table name and
 * the organisation column are instance fields, so one instance must not run two calls at the same
 * time.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.etl.kpi.pub.SpPiSolverColumnTable;
import com.valbetor.etl.kpi.pub.SpPiSolverPara;
import com.valbetor.etl.kpi.pub.SpPiSolverProperty;
import com.valbetor.funcpub.util.CreateTempTable;
import com.valbetor.funcpub.util.DateUtil;
import com.valbetor.funcpub.util.JudgeDate;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * 功能描述：实现某个指标在执行上级机构指标汇总之前，先进行上级机构各周期的汇总<br>
 */
public class SpPiSolverBaseOrgPeriod
{

    /**
     * Request context and data access object passed in by the caller; both are reused to build
     * PubSimpleUtil and the rule-rewriting singletons.
     */
    private PkgUtil req;
    private CommonDao commonDao;
    /**
     * Writes the warning and error log rows when the method stops early.
     */
    private PubSimpleUtil psu;
    
    /**
     * Source name recorded with every log entry; logCode stays empty for all of them.
     */
    private String programName = "SpPiSolverBaseOrgPeriod";
    private String logCode = "";
    /**
     * Message of the latest log entry, overwritten before each writeLog call.
     */
    private String logDetail;
    /**
     * 执行的SQL语句
     */
    private StringBuffer exeSql;
    /**
     * 执行的SQL语句的描述
     */
    private String execInfo;
    /**
     * 上次处理的数据日期
     */
    private Date lastDataDate;
    /**
     * 历史开始日期
     */
    private Date hstBeginDate;
    /**
     * 汇总处理使用的临时表
     */
    private String tempTable;
    /**
     * 汇总时机构字段名
     */
    private String orgColumn;
    
    /**
     * Keeps both collaborators and builds the logging helper from them, so psu is ready before any
     * solver call.
     */
    public SpPiSolverBaseOrgPeriod(PkgUtil req,CommonDao commonDao)
    {
        this.commonDao= commonDao;
        this.req = req;                    
        psu = new PubSimpleUtil(this.req,this.commonDao);
    }
    
    /**
     * 功能说明：进行公式处理器在执行上级机构指标某周期汇总之前,<br>
     * 进行上级机构历史某周期指标汇总
     * @param info 包含指标基本信息及相关参数
     */
    public void baseOrgPeriodSolver(KpiSolverInfo info)
    {       
        // The date helpers and the temp-table builder are created on each call, while the script
        // recorder is a shared singleton.
        DateUtil du = new DateUtil();
        JudgeDate jd = new JudgeDate();
        CreateTempTable ctt = new CreateTempTable(req,commonDao);
        SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
        //上次处理已汇总的日期
        lastDataDate = ConcurrenceDateTools.disDay(info.getDt(), -1);
        //如果指标周期,汇总方式等为空则返回
        if("".equals(info.getPeriod()) || info.getPeriod() == null)
        {
            // Stops before any SQL is recorded, so nothing is written for this KPI.
            logDetail = "Warn:找不到指标对应汇总周期(PERIOD)";
            psu.writeLog(info.getDt(),programName,"2",logCode,logDetail);               
            return;
        }
        if("".equals(info.getSumWay()) || info.getSumWay() == null)
        {
            logDetail = " Warn:找不到指标对应汇总方式(SUM_WAY),KPI_CODE=" + info.getKpiCode();
            psu.writeLog(info.getDt(),programName,"2",logCode,logDetail);               
            return;
        }
        /**
         * 设置上级机构对应存放机构号的字段名
         */
        if("2".equals(info.getSumWay())) orgColumn = "ORG_NO";
        else orgColumn = "MANAGER_ORG";
        
        //按日周期或当日为周期首日时无需汇总
        try {
            // A period of D has no earlier days to fold in. For T, M, Q and Y, judgeDate returns
            // "1" for the TB, MB, QB or YB test when the business date is the first day of that
            // period, so today's value is already the period total. Any other period value falls
            // through and is processed.
            if("D".equals(info.getPeriod())){
            	return;
            }else  if("T".equals(info.getPeriod()) && "1".equals(jd.judgeDate(info.getDt(), "TB"))){
            	return;
            }else if("M".equals(info.getPeriod()) && "1".equals(jd.judgeDate(info.getDt(), "MB"))){
            	return;
            }else if("Q".equals(info.getPeriod()) && "1".equals(jd.judgeDate(info.getDt(), "QB"))){
            	return;
            }else if("Y".equals(info.getPeriod()) && "1".equals(jd.judgeDate(info.getDt(), "YB"))){
            	return;
            }
		} catch (ParseException e) {
			// A date that judgeDate cannot parse stops the call with a log entry, again before any
			// SQL is recorded.
			logDetail = "获取日期属性出错.";
            psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);               
            return;
		}
        
            // The name joins area, KPI code and PA type. For example, area 01, KPI K100 and type 1
            // give CA_TMP_KPI_01_K100_1, so each area, KPI and type combination gets its own
            // table.
            tempTable = "CA_TMP_KPI_"+info.getAreaNo()+"_"+info.getKpiCode()+"_"+info.getPaType();              
            //创建处理临时表            
            String createTempTable = ctt.createTempTable(info.getDt(), tempTable, "ORG_NO VARCHAR(20),"+
                "KPI_VALUE NUMERIC(20,4),KPI_VALUE_US NUMERIC(20,4)");            
            // Each step follows the same pattern: build the SQL in a new buffer, put it and its
            // description into info, then pass info to insertSolverScript. The hand-offs happen in
            // the order the steps must run, since the table must exist before it is filled.
            exeSql = new StringBuffer();            
            exeSql.append(createTempTable);               
            execInfo = "创建处理中间表:"+tempTable;               
            info.setExecScript(exeSql.toString());  
            info.setExecInfo(execInfo);   
            insert.insertSolverScript(info);
            
            //插入指标今日数据入临时表
            exeSql = new StringBuffer();  
            // Copies today's per-organisation values into the temp table. This must come before
            // the DELETE further down, which removes these same rows from CA_TMP_KPI_ORG.
            exeSql.append(" INSERT INTO ").append(tempTable).append("( \n");
            exeSql.append(" ORG_NO,KPI_VALUE,KPI_VALUE_US) \n");
            exeSql.append(" SELECT ORG_NO, KPI_VALUE, KPI_VALUE_US  FROM CA_TMP_KPI_ORG \n");
            exeSql.append(" WHERE DATA_DATE = '");
            exeSql.append(ConcurrenceDateTools.format(info.getDt(),"yyyy-MM-dd")).append("' \n");
            exeSql.append(" AND AREA_NO='").append(info.getAreaNo()).append("' \n");
            exeSql.append(" AND KPI_CODE='").append(info.getKpiCode()).append("' \n");
            execInfo = "处理指标："+info.getKpiCode()+"的汇总周期,插入指标今日数据入临时表";
            info.setExecScript(exeSql.toString());  
            info.setExecInfo(execInfo);   
            insert.insertSolverScript(info);
            
            
        //重新汇总或周期汇总采用计算处理时从明细重算历史,否则取上日指标值
        if ("1".equals(info.getFlag()) || "2".equals(info.getPeriodCalcTYpe()))
        {         
            // History starts on the first day of the current period. With period M and a business
            // date on the 15th, hstBeginDate is the 1st and lastDataDate is the 14th. The
            // recompute then covers the 1st to the 14th, and today comes from the rows already
            // copied. Only M, Q, Y and T set the start date here.
            if ("M".equals(info.getPeriod()))
            {
                hstBeginDate = du.getDate(info.getDt(), "MB");
            }
            else if ("Q".equals(info.getPeriod()))
            {
                hstBeginDate = du.getDate(info.getDt(), "QB");
            }
            else if ("Y".equals(info.getPeriod()))
            {
                hstBeginDate = du.getDate(info.getDt(), "YB");
            }
            else if ("T".equals(info.getPeriod()))
            {
                hstBeginDate = du.getDate(info.getDt(), "TB");
            }
                     
            //找不到数据来源时返回
            if(info.getDataSrc() == null || "".equals(info.getDataSrc()))
            {
                // Without a data source there is no detail table to recompute from, so the call
                // logs a message and stops.
                logDetail = "Warn:找不到指标对应数据来源,KPI_CODE=" + info.getKpiCode();
                psu.writeLog(info.getDt(),programName,"3",logCode,logDetail);               
                return;
            }
            
            //如果处理条件没有设置业务日期及地区代码则自动添加
            if(info.getRuleCondition() != null && info.getRuleCondition().trim().length() > 0)
            {
                // A condition that already mentions DATA_DATE is kept as it is. Otherwise it is
                // wrapped in the date range and area filter, with the original condition in
                // parentheses so its own OR terms stay grouped. A data source of XX gets no added
                // filter in either branch.
                if(info.getRuleCondition().indexOf("DATA_DATE") == -1 && !"XX".equals(info.getDataSrc()))
                {
                    info.setRuleCondition(
                        " $DATA_DATE$ BETWEEN '"+
                        ConcurrenceDateTools.format(hstBeginDate, "yyyy-MM-dd") +
                        "' AND '" +
                        ConcurrenceDateTools.format(lastDataDate,"yyyy-MM-dd") +
                        "' AND $AREA_NO$='"+info.getAreaNo()+"' " +
                        "AND (" + info.getRuleCondition() + ")");
                }
            }
            else
            {
                //如果DATA_SOURCE不存在数据不添加业务日期及地区代码附加条件
                if(!"XX".equals(info.getDataSrc()))
                {
                // An empty condition becomes just the date range and area filter, written with
                // $-marked names rather than real column names.
                info.setRuleCondition(
                    " $DATA_DATE$ BETWEEN '" +
                    ConcurrenceDateTools.format(hstBeginDate, "yyyy-MM-dd") +
                    "' AND '" +
                    ConcurrenceDateTools.format(lastDataDate,"yyyy-MM-dd") +
                    "' AND $AREA_NO$='"+info.getAreaNo()+"'");
                }
            }
    
            //基础表配置处理条件解析
            SpPiSolverProperty.getInstance().solverProperty(info);
            
            //替换规则中的参数
            SpPiSolverPara.getInstance(req,commonDao).solverPara(info);
            
            //替换规则中的列名
            SpPiSolverColumnTable.getInstance(req,commonDao).solverColumnTable(info);     
            
            exeSql = new StringBuffer();            
            
            // EXCH_TYPE 0 sums the rule expression without currency conversion and writes the same
            // figure into KPI_VALUE and KPI_VALUE_US. Any other value, including null or empty,
            // takes the conversion branch.
            if("0".equals(info.getExchType()))
            {//明细直接汇总           
                // Recomputed history is grouped by parent organisation: CA_TMP_ORG_SUB maps each
                // detail row's organisation, read from orgColumn, to a PARENT_ORG_NO within this
                // area.
                exeSql.append(" INSERT INTO ").append(tempTable).append("(");    
                exeSql.append(" ORG_NO,KPI_VALUE,KPI_VALUE_US) \n SELECT CA_TMP_ORG_SUB.PARENT_ORG_NO ORG_NO, \n ");               
                /**
                 * 明细表汇总判断
                 */                          
                if(info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1 ||
                    info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1 ||
                    info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1)
                {
                    // A rule containing COUNT(, MAX( or MIN(, in any letter case, is treated as
                    // already aggregated and used unwrapped. Anything else is wrapped in SUM,
                    // because the query groups by parent organisation.
                    exeSql.append(info.getRuleResolve()).append(",").append(info.getRuleResolve()).append(" ");
                }
                else
                {
                    exeSql.append(" SUM(").append(info.getRuleResolve()).append("),")
                          .append(" SUM(").append(info.getRuleResolve()).append(") ");
                }
                exeSql.append(" FROM ").append(info.getDataTable()).append(" \n");
                exeSql.append(" INNER JOIN CA_TMP_ORG_SUB ON CA_TMP_ORG_SUB.ORG_NO=")
                    .append(info.getDataTable()).append(".").append(orgColumn).append(" ");
                exeSql.append(" AND CA_TMP_ORG_SUB.PARENT_AREA_NO ='");
                exeSql.append(info.getAreaNo()).append("' ");
                // The WHERE clause is added only when the rewritten condition is not blank.
                if(info.getRuleCondition().trim().length() > 0)
                {
                    exeSql.append(" WHERE ").append(info.getRuleCondition());
                }
                exeSql.append(" GROUP BY CA_TMP_ORG_SUB.PARENT_ORG_NO ");
            }
            else
            {//明细外币折算后人民币与美元
                //无配置参数EXCH_TYPE时,默认取2
                if(info.getExchType() == null || "".equals(info.getExchType())) info.setExchType("2");
                //货币字段为空时默认取CURRENCY
                if(info.getCurrencyColumn() == null || "".equals(info.getCurrencyColumn()))
                {
                    // CURRENCY is the currency column assumed when none is configured. EXCH_TYPE
                    // defaults to 2 just above, and that value is also written into the final
                    // rows.
                    info.setCurrencyColumn("CURRENCY");
                }
                exeSql.append(" INSERT INTO ").append(tempTable).append("(");
                exeSql.append(" ORG_NO,KPI_VALUE,KPI_VALUE_US) ");
                exeSql.append(" SELECT CA_TMP_ORG_SUB.PARENT_ORG_NO ORG_NO, ");               
                /**
                 * 明细表汇总判断
                 */                          
                if(info.getRuleResolve().toUpperCase().indexOf("COUNT(") > -1 ||
                    info.getRuleResolve().toUpperCase().indexOf("MAX(") > -1 ||
                    info.getRuleResolve().toUpperCase().indexOf("MIN(") > -1)
                {
                    // Aggregate rules are not converted: the same expression fills both value
                    // columns.
                    exeSql.append(info.getRuleResolve()).append(",").append(info.getRuleResolve()).append(" ");
                }
                else
                {
                    // Each detail amount is converted per row before summing, as value * EXCH_RATE
                    // / EXCH_UNIT. An amount of 100 with rate 700 and unit 100 adds 700 to
                    // KPI_VALUE. The USD column uses the second rate join in the same way.
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(")*EXCH_CNY.EXCH_RATE/EXCH_CNY.EXCH_UNIT), ");
                    exeSql.append(" SUM((").append(info.getRuleResolve()).append(")*EXCH_USD.EXCH_RATE/EXCH_USD.EXCH_UNIT) ");
                }
                exeSql.append(" FROM ").append(info.getDataTable()).append(" ");
                exeSql.append(" INNER JOIN CA_TMP_ORG_SUB ON CA_TMP_ORG_SUB.ORG_NO=")
                    .append(info.getDataTable()).append(".").append(orgColumn).append(" ");
                exeSql.append(" AND CA_TMP_ORG_SUB.PARENT_AREA_NO ='").append(info.getAreaNo()).append("' ");
                // CA_TMP_EXCH is joined twice, as EXCH_CNY and EXCH_USD, matching area, exchange
                // type and the row's currency, with CNY and USD as target currencies. These are
                // inner joins, so a detail row whose currency lacks either rate drops out of both
                // sums.
                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_CNY ON (EXCH_CNY.AREA_NO ='").append(info.getAreaNo()).append("' ");
                exeSql.append(" AND EXCH_CNY.EXCH_TYPE = '").append(info.getExchType()).append("' ");
                exeSql.append(" AND EXCH_CNY.CURRENCY =").append(info.getDataTable()).append(".").append(info.getCurrencyColumn()).append(" ");
                exeSql.append(" AND EXCH_CNY.EXCH_CURRENCY='CNY') ");
                exeSql.append(" INNER JOIN CA_TMP_EXCH EXCH_USD ON (EXCH_USD.AREA_NO ='").append(info.getAreaNo()).append("' ");
                exeSql.append(" AND EXCH_USD.EXCH_TYPE = '").append(info.getExchType()).append("' ");
                exeSql.append(" AND EXCH_USD.CURRENCY =").append(info.getDataTable()).append(".").append(info.getCurrencyColumn()).append(" ");
                exeSql.append(" AND EXCH_USD.EXCH_CURRENCY='USD') ");
                if(info.getRuleCondition().trim().length() > 0)
                {
                    exeSql.append(" WHERE ").append(info.getRuleCondition());
                }
                exeSql.append(" GROUP BY CA_TMP_ORG_SUB.PARENT_ORG_NO ");
             }
        }
        else
        {
            //插入上日指标值入临时表
            exeSql = new StringBuffer();
            // Without a recompute, yesterday's stored period total in PI_ORG_KPI stands in for the
            // history. Adding today's row to it gives today's running total.
            exeSql.append("INSERT INTO ").append(tempTable).append("(");
            exeSql.append("ORG_NO,KPI_VALUE,KPI_VALUE_US) \n");
            exeSql.append(" SELECT ORG_NO,KPI_VALUE, KPI_VALUE_US FROM PI_ORG_KPI WHERE DATA_DATE= '");
            exeSql.append(ConcurrenceDateTools.format(lastDataDate, "yyyy-MM-dd")).append("' ");
            exeSql.append(" AND AREA_NO='").append(info.getAreaNo()).append("' ");
            exeSql.append(" AND KPI_CODE='").append(info.getKpiCode()).append("' ");
        }
        // Whichever branch ran, its INSERT is recorded here under one shared description.
        execInfo = "处理指标："+info.getKpiCode()+"的汇总周期,插入上日指标数据";            
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);   
        insert.insertSolverScript(info);
        
        //删除指标的当日值
        exeSql = new StringBuffer();   
        // Today's rows are removed only after their values were copied into the temp table, so
        // they still count in the sum below.
        exeSql.append("DELETE FROM CA_TMP_KPI_ORG ");
        exeSql.append(" WHERE DATA_DATE = '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("'");
        exeSql.append(" AND AREA_NO='").append(info.getAreaNo()).append("' ");
        exeSql.append(" AND KPI_CODE='").append(info.getKpiCode()).append("' ");  
        execInfo = "处理指标："+info.getKpiCode()+"的汇总周期,删除指标的当日值";
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);   
        insert.insertSolverScript(info);
        //插入指标汇总后的指标值
        exeSql = new StringBuffer();       
        // Summing by ORG_NO merges today's value with the history row for the same organisation.
        // For example, 50 today plus 300 for earlier days in the period stores 350 for today. An
        // organisation found in only one source keeps that single value.
        exeSql.append(" INSERT INTO CA_TMP_KPI_ORG(DATA_DATE,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) \n");
        exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("', ");        
        exeSql.append("ORG_NO,").append("'").append(info.getKpiCode()).append("', ");
        exeSql.append("'").append(info.getAreaNo()).append("', ");
        exeSql.append("'").append(info.getExchType()).append("', \n");
        exeSql.append(" SUM(KPI_VALUE) KPI_VALUE, SUM(KPI_VALUE_US) KPI_VALUE_US  ");
        exeSql.append(" FROM ").append(tempTable).append(" GROUP BY ORG_NO ");
        execInfo = "处理指标："+info.getKpiCode()+"的汇总周期,插入指标汇总后的指标值";
        info.setExecScript(exeSql.toString());
        info.setExecInfo(execInfo);   
        insert.insertSolverScript(info);
        //删除处理中间表            
        exeSql = new StringBuffer();   
        // Dropping the temp table is the last recorded step. IF EXISTS lets this statement succeed
        // even when the table is absent.
        exeSql.append("DROP TABLE IF EXISTS ").append(tempTable);
        execInfo = "删除处理中间表:"+tempTable;               
        info.setExecScript(exeSql.toString());     
        info.setExecInfo(execInfo);
        insert.insertSolverScript(info);
    }
    

}
