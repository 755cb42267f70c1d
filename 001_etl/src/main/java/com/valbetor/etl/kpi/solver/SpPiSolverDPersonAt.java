/*
 * Builds, without running it, the ordered list of SQL statements that derive one personal KPI from
 * a main KPI, and stores each statement through SpPiSolverScriptInsert. personAtSolver uses the
 * KPI attribute code to pick a base date and a pair of value expressions. It then runs two passes
 * of the same shape: a detail pass keyed by manager and org that writes CA_TMP_KPI_PERSON_DETAIL,
 * and a summary pass keyed by manager that writes CA_TMP_KPI_PERSON. Each pass creates a work
 * table, loads the main KPI's run-date values, adds base-period history or target values, inserts
 * the computed result and drops the work table. The expressions, base date and table names live in
 * instance fields that the call overwrites as it goes, and the passed KpiSolverInfo carries every
 * stored statement.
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
 * 个人派生KPI计算：生成明细及汇总的处理脚本
 * */
public class SpPiSolverDPersonAt {
	private CommonDao commonDao;
	private PkgUtil req;
	private PubSimpleUtil psu;
	/**
	 * Per-instance date helper; its getDate takes a date and an offset code and produces the base
	 * dates used below.
	 */
	private DateUtil du= new DateUtil();
	
	private String programName = "SpPiSolverDPersonAt";
	/**
	 * Left empty and passed as the log code in every writeLog call made here.
	 */
	private String logCode="";
	private String logDetail;
	
	/**
	 * Rebuilt with a new buffer for each statement, so it only ever holds the latest one.
	 */
	private StringBuffer exeSql;
	private String execInfo;
	
	/**
	 * Code of the source KPI whose values are read: the derived code with its last two characters
	 * replaced by "00", so "PK0107" reads from "PK0100". A code shorter than two characters makes
	 * substring throw before anything is stored.
	 */
	private String mainKpiCode;
	/**
	 * Base date for history and target lookups. For attributes 10, 11, 13, 14, 15 and 19 it is the
	 * run date itself. For 18 it is also the cursor of the monthly-history loops, and each pass
	 * moves it.
	 */
	private Date kpiDateH;
	/**
	 * SQL expression spliced into the final SELECT of both passes; it reads the work-table columns
	 * KPI_VALUE_D (run-date value) and KPI_VALUE_H (base or target value). kpiValueUsStr is the
	 * same formula over the _US_ columns.
	 */
	private String kpiValueStr;
	private String kpiValueUsStr;
	/**
	 * Work-table names, one per pass, built from area, KPI code and pa type so that different
	 * combinations get different tables.
	 */
	private String tempDTable;
	private String tempTable;
	
	/**
	 * The PubSimpleUtil built here is the logger used for the two early-exit errors.
	 */
	public SpPiSolverDPersonAt(PkgUtil req, CommonDao commonDao){
		this.commonDao = commonDao;
		this.req = req;
		this.psu = new PubSimpleUtil(req,commonDao);
	}
	
	/**
	 * 按指标属性生成个人派生指标的处理脚本
	 * */	
	public void personAtSolver(KpiSolverInfo info)throws ParseException{
		
		//主指标代码：指标代码末两位替换为00
		mainKpiCode = info.getKpiCode().substring(0,info.getKpiCode().length()-2)+"00";
		// Each branch sets kpiDateH and both expressions. The attribute is compared as an exact
		// string, so "1" or " 01" falls to the final else. The two data-source chains further down
		// (one per pass) and the "18" GROUP BY checks test the same codes, so a new attribute has
		// to be added to all of them together.
		if("01".equals(info.getKpiAttribute())){
			//环比增长率
			kpiDateH = du.getDate(info.getDt(),"MS");
			// Growth rate: D=150 and H=100 give (150-100)/100 = 0.5. H=0 yields NULL instead of a
			// division by zero. A missing D counts as 0, giving -1 when H=100. A NULL H makes the
			// comparison unknown, so the ELSE branch runs and the arithmetic itself returns NULL.
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("02".equals(info.getKpiAttribute())){
			//同比增长率
			kpiDateH = du.getDate(info.getDt(),"QS");
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("03".equals(info.getKpiAttribute())){
			//同比增加值
			kpiDateH = du.getDate(info.getDt(),"QS");
			// Plain difference with both sides defaulted to 0: a manager with D=80 and no base row
			// gets 80, and one with only a base row of 30 gets -30.
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0) ";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("04".equals(info.getKpiAttribute()) ){
			//环比增加值
			kpiDateH = du.getDate(info.getDt(),"LM");
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0) ";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("05".equals(info.getKpiAttribute())){
			//较季增加值
			kpiDateH = du.getDate(info.getDt(),"LQ");
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0) ";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("06".equals(info.getKpiAttribute())){
			//较年增加值
			kpiDateH = du.getDate(info.getDt(),"LY");
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0) ";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("07".equals(info.getKpiAttribute())){
			//环比增长率
			kpiDateH = du.getDate(info.getDt(),"LM");
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("08".equals(info.getKpiAttribute())){
			//较季增长率
			kpiDateH = du.getDate(info.getDt(),"LQ");
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("09".equals(info.getKpiAttribute())){
			//较年增长率
			kpiDateH = du.getDate(info.getDt(),"LY");
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("12".equals(info.getKpiAttribute())){
			//较月增长值
			kpiDateH = du.getDate(info.getDt(),"MS");
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0) ";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("16".equals(info.getKpiAttribute())){
			//较前天增加值
			kpiDateH = du.getDate(info.getDt(),"LD");
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0)";
			kpiValueUsStr = "  IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0)  ";
		}else if("17".equals(info.getKpiAttribute())){
			//较前天增长率
			kpiDateH = du.getDate(info.getDt(),"LD");
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("18".equals(info.getKpiAttribute())){
			//本年累计值
			kpiDateH = du.getDate(info.getDt(),"LM");
			// Sum of D only. The history loops further down put each month's values into the D
			// columns as extra rows, and the GROUP BY added for "18" in both final inserts
			// collapses them per key.
			kpiValueStr = " SUM(KPI_VALUE_D) ";
			kpiValueUsStr = " SUM(KPI_VALUE_US_D) ";
		}else if("19".equals(info.getKpiAttribute())){
			//当前值与目标值比值
			kpiDateH = info.getDt();
			// Ratio without subtraction: D=90 and target H=100 give 0.9, and H=0 gives NULL.
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0))/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0))/KPI_VALUE_US_H END ";
		}else if("10".equals(info.getKpiAttribute())){
			//当前值与目标值差值
			kpiDateH = info.getDt(); //KPI_VALUE_H特殊处理
			// For the target-based codes the base date is the run date. KPI_VALUE_H is filled from
			// target tables rather than from history, and the year or the day of this date selects
			// the target row.
			kpiValueStr = "  IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0)  ";
			kpiValueUsStr = "  IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0)  ";
		}else if("11".equals(info.getKpiAttribute())){
			//当前值与目标值增长率
			kpiDateH = info.getDt();//KPI_VALUE_H特殊处理
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)-KPI_VALUE_H)/KPI_VALUE_H END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)-KPI_VALUE_US_H)/KPI_VALUE_US_H END ";
		}else if("13".equals(info.getKpiAttribute())){
			//取本期值与目标值中的较小者
			kpiDateH = info.getDt();//KPI_VALUE_H特殊处理
			// Smaller of current value and target, with NULL counted as 0 on both sides: D=120 and
			// H=100 give 100, and D=50 with no target gives 0.
			kpiValueStr = " CASE WHEN IFNULL(KPI_VALUE_D,0)> IFNULL(KPI_VALUE_H,0) THEN IFNULL(KPI_VALUE_H,0) ELSE IFNULL(KPI_VALUE_D,0) END ";
			kpiValueUsStr = " CASE WHEN IFNULL(KPI_VALUE_US_D,0)> IFNULL(KPI_VALUE_US_H,0) THEN IFNULL(KPI_VALUE_US_H,0) ELSE IFNULL(KPI_VALUE_US_D,0) END ";
		}else if("14".equals(info.getKpiAttribute())){
			//当前值与目标值差值
			kpiDateH = info.getDt();//KPI_VALUE_H特殊处理
			kpiValueStr = " IFNULL(KPI_VALUE_D,0) - IFNULL(KPI_VALUE_H,0)";
			kpiValueUsStr = " IFNULL(KPI_VALUE_US_D,0) - IFNULL(KPI_VALUE_US_H,0) ";
		}else if("15".equals(info.getKpiAttribute())){  
			//当前值与目标值比值
			kpiDateH = info.getDt();//KPI_VALUE_H特殊处理
			kpiValueStr = " CASE WHEN KPI_VALUE_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_D,0)/KPI_VALUE_H) END ";
			kpiValueUsStr = " CASE WHEN KPI_VALUE_US_H = 0 THEN NULL ELSE (IFNULL(KPI_VALUE_US_D,0)/KPI_VALUE_US_H) END ";			
		}else{
			// Unknown attribute: the error is logged with level "2" and the method returns before
			// any statement is stored, so no work table is scheduled for this KPI.
			logDetail = "Error：指标属性"+info.getKpiAttribute()+"未定义出错.";
			psu.writeLog(info.getDt(),programName, "2", logCode, logDetail);
			return;
		}
		
		// Detail work table; area "A1", code "PK0107" and pa type "1" give CA_TMP_D_A1_PK0107_1.
		tempDTable = "CA_TMP_D_"+info.getAreaNo()+"_"+info.getKpiCode()+"_"+info.getPaType();
				
		//------创建明细处理中间表------
        CreateTempTable ctt = new CreateTempTable(req, commonDao);
		// createTempTable returns DDL text rather than running it. Both passes use the same seven
		// columns: D and H pairs for the local and US values.
		String createTempDTable = ctt.createTempTable(info.getDt(),tempDTable,
                "MANAGER_NO VARCHAR(20),ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1),KPI_VALUE_D NUMERIC(20,4),KPI_VALUE_H NUMERIC(20,4),KPI_VALUE_US_D NUMERIC(20,4),KPI_VALUE_US_H NUMERIC(20,4)");
        exeSql =new StringBuffer();
        exeSql.append(createTempDTable);
        // "-1" marks a failed DDL build. The method logs and returns before the first
        // insertSolverScript call, so nothing from this KPI is stored.
        if("-1".equals(createTempDTable)){
            logDetail = "Error：获取创建临时表Sql出错.";
            psu.writeLog(info.getDt(),programName, "2", logCode, logDetail);
            return ;
        }
		// Statements are stored in the order of the insertSolverScript calls below. Each call
		// takes info with the statement just set by setExecScript, so every new step must set its
		// script before calling insert.
		SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
		execInfo = "创建处理中间表:"+tempDTable;
    	info.setExecScript(exeSql.toString());
    	info.setExecInfo(createTempDTable);
    	insert.insertSolverScript(info);

    	//------取基础数据,同步当日数据------
		exeSql =new StringBuffer();
		// First detail load: run-date rows of the main KPI and area from CA_TMP_KPI_PERSON_DETAIL
		// fill only the D columns, and H stays NULL until the base-value steps below. For
		// attribute 18 these are the current rows the sum adds to.
		exeSql.append(" INSERT INTO ").append(tempDTable).append("( \n");
		exeSql.append(" MANAGER_NO, ORG_NO, EXCH_TYPE,KPI_VALUE_D, KPI_VALUE_US_D) \n");
		exeSql.append(" SELECT MANAGER_NO, ORG_NO, EXCH_TYPE, KPI_VALUE KPI_VALUE_D, KPI_VALUE_US KPI_VALUE_US_D \n");
		exeSql.append(" FROM CA_TMP_KPI_PERSON_DETAIL \n");
		exeSql.append(" WHERE DATA_DATE = '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("' ");
		exeSql.append(" AND KPI_CODE='").append(mainKpiCode).append("' ");
		exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
		execInfo = "处理指标："+info.getKpiCode()+"当日数据";
		info.setExecScript(exeSql.toString());
    	info.setExecInfo(createTempDTable);
    	insert.insertSolverScript(info);
		
		//------根据日期取前期数据或目标值------
		if("01".equals(info.getKpiAttribute()) || "02".equals(info.getKpiAttribute()) || "03".equals(info.getKpiAttribute())
				|| "04".equals(info.getKpiAttribute()) || "05".equals(info.getKpiAttribute()) || "06".equals(info.getKpiAttribute())
				|| "07".equals(info.getKpiAttribute()) || "08".equals(info.getKpiAttribute()) || "09".equals(info.getKpiAttribute())
				|| "12".equals(info.getKpiAttribute())
				|| "16".equals(info.getKpiAttribute()) || "17".equals(info.getKpiAttribute()) ){
			//从个人明细历史表取基期值,当日无记录的人员补入
			exeSql = new StringBuffer();
			// Adds manager/org pairs that have a base-date row in pi_org_kpi_person_detail but no
			// run-date row. These rows get only H values, so a difference gives -H and a rate
			// gives -1 for them.
			exeSql.append(" insert into " + tempDTable + " ( MANAGER_NO, ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H )                    \n");
			exeSql.append(" select * from (SELECT MANAGER_NO,ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US  FROM pi_org_kpi_person_detail                      \n");
			exeSql.append(" WHERE DATA_DATE = '" + ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") 
							+ "' AND KPI_CODE = '" + mainKpiCode + "'  AND AREA_NO = '" + info.getAreaNo() + "'  ) B  \n");
			// The NOT EXISTS on manager and org stops pairs already loaded from the run date from
			// being inserted again. A second, H-only row for the same pair would otherwise produce
			// an extra result row.
			exeSql.append(" where not exists(select * from " + tempDTable 
							+ " c where c.MANAGER_NO = b.MANAGER_NO  and c.ORG_NO = b.ORG_NO )     \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
			
			exeSql = new StringBuffer();
			// Copies the base-date values into H for the rows loaded from the run date, joining on
			// manager and org. The rows just inserted above also match and receive the same values
			// again.
			exeSql.append(" update " + tempDTable 
							+ " A inner join(SELECT MANAGER_NO,ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US       \n");
			exeSql.append(" FROM pi_org_kpi_person_detail WHERE DATA_DATE = '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "' AND KPI_CODE = '" + mainKpiCode
							+ "'  AND AREA_NO = '" + info.getAreaNo() + "'  ) B    \n");
			exeSql.append(" ON B.MANAGER_NO = A.MANAGER_NO AND B.ORG_NO = A.ORG_NO SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US         \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
		}else if("10".equals(info.getKpiAttribute()) || "11".equals(info.getKpiAttribute()) 
					|| "13".equals(info.getKpiAttribute()) || "19".equals(info.getKpiAttribute())){
	    	
	    	//拉取年度目标值
	    	exeSql =new StringBuffer();
			// Codes 10, 11, 13 and 19 use the yearly target in AP_BNM_PERSON_VALUE for kpiDateH's
			// year, taking EDIT_VALUE when it is not NULL and BNM_VALUE otherwise; the same value
			// fills the local and US columns. The org comes from the CA_TMP_MANAGER join, so a
			// target for a manager absent there is not picked up. Added rows get EXCH_TYPE '0'.
			exeSql.append(" insert into " + tempDTable 
							+ " ( MANAGER_NO, ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H )                                   \n");
			exeSql.append(" select * from (SELECT  D.MANAGER_NO, E.ORG_NO, '0'  EXCH_TYPE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE_US   \n");
			exeSql.append(" FROM AP_BNM_PERSON_VALUE D INNER JOIN CA_TMP_MANAGER E ON E.MANAGER_NO = D.MANAGER_NO  WHERE D.BNM_YEAR = '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy") + "'     \n");
			exeSql.append(" AND D.KPI_CODE = '" + mainKpiCode + "'  AND D.AREA_NO = '" + info.getAreaNo() 
							+ "' ) B                                                                               \n");
			exeSql.append(" where not exists(select * from " + tempDTable 
							+ " c where c.MANAGER_NO = b.MANAGER_NO AND c.ORG_NO = b.ORG_NO)                     \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
	    	
	    	exeSql =new StringBuffer();
			// Sets H on rows already present from the same target query, matched on manager and
			// org. The subquery's EXCH_TYPE is not part of the join or the SET.
			exeSql.append(" update " + tempDTable 
							+ " A  inner join(SELECT  D.MANAGER_NO, E.ORG_NO, '0'  EXCH_TYPE, IFNULL(EDIT_VALUE,BNM_VALUE) \n");
			exeSql.append(" AS KPI_VALUE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE_US                                                                  \n");
			exeSql.append(" FROM AP_BNM_PERSON_VALUE D INNER JOIN CA_TMP_MANAGER E ON E.MANAGER_NO = D.MANAGER_NO  WHERE D.BNM_YEAR = '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy") + "'   \n");
			exeSql.append(" AND D.KPI_CODE = '" + mainKpiCode + "'  AND D.AREA_NO = '" + info.getAreaNo() 
							+ "' ) B                                                                \n");
			exeSql.append(" ON B.MANAGER_NO = A.MANAGER_NO AND B.ORG_NO = A.ORG_NO  SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US     \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
		}else if("14".equals(info.getKpiAttribute()) || "15".equals(info.getKpiAttribute())  ){
			//拉取当日有效的个人目标值
			exeSql =new StringBuffer();
			// Codes 14 and 15 use AP_MBO_PERSON_VALUE rows whose START_DATE to END_DATE range
			// contains the run date. A NULL END_DATE is replaced by '20991231', so an open-ended
			// target still matches.
			exeSql.append(" insert into " + tempDTable 
							+ " ( MANAGER_NO, ORG_NO, EXCH_TYPE, KPI_VALUE_H, KPI_VALUE_US_H )                                   \n");
			exeSql.append(" select * from (SELECT  D.MANAGER_NO, E.ORG_NO, '0'  EXCH_TYPE, D.MBO_VALUE AS KPI_VALUE, D.MBO_VALUE AS KPI_VALUE_US   \n");
			exeSql.append(" FROM AP_MBO_PERSON_VALUE D INNER JOIN CA_TMP_MANAGER E ON E.MANAGER_NO = D.MANAGER_NO  WHERE '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "' BETWEEN D.START_DATE AND IFNULL(D.END_DATE,'20991231')     \n");
			exeSql.append(" AND D.KPI_CODE = '" + mainKpiCode + "'  AND D.AREA_NO = '" + info.getAreaNo() 
							+ "' ) B                                                                               \n");
			exeSql.append(" where not exists(select * from " + tempDTable 
							+ " c where c.MANAGER_NO = b.MANAGER_NO AND c.ORG_NO = b.ORG_NO)                     \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
			info.setExecInfo(createTempDTable);
			insert.insertSolverScript(info);
			
			exeSql =new StringBuffer();
			// Same range filter as the insert above, applied to rows already present and again
			// joined on manager and org.
			exeSql.append(" update " + tempDTable 
							+ " A  inner join(SELECT  D.MANAGER_NO, E.ORG_NO, '0'  EXCH_TYPE, D.MBO_VALUE AS KPI_VALUE, D.MBO_VALUE AS KPI_VALUE_US \n");
			exeSql.append(" FROM AP_MBO_PERSON_VALUE D INNER JOIN CA_TMP_MANAGER E ON E.MANAGER_NO = D.MANAGER_NO  WHERE '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "' BETWEEN D.START_DATE AND IFNULL(D.END_DATE,'20991231')   \n");
			exeSql.append(" AND D.KPI_CODE = '" + mainKpiCode + "'  AND D.AREA_NO = '" + info.getAreaNo() 
							+ "' ) B                                                                \n");
			exeSql.append(" ON B.MANAGER_NO = A.MANAGER_NO AND B.ORG_NO = A.ORG_NO  SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US     \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
			info.setExecInfo(createTempDTable);
			insert.insertSolverScript(info);
		}else if("18".equals(info.getKpiAttribute())){
			//年累计值：从上月起逐月回溯,累加本年内各月的数据
			while(ConcurrenceDateTools.format(kpiDateH, "yyyy").equals(ConcurrenceDateTools.format(info.getDt(), "yyyy"))){
				exeSql = new StringBuffer();
				exeSql.append(" INSERT INTO ").append(tempDTable).append("( \n");
				exeSql.append(" MANAGER_NO,ORG_NO,EXCH_TYPE,KPI_VALUE_D,KPI_VALUE_US_D) \n");
				exeSql.append(" SELECT MANAGER_NO, ORG_NO, EXCH_TYPE,  KPI_VALUE KPI_VALUE_D, KPI_VALUE_US KPI_VALUE_US_D \n");
				exeSql.append(" FROM PI_ORG_KPI_PERSON_DETAIL ");
				exeSql.append(" WHERE DATA_DATE = '").append(ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")).append("' ");
				exeSql.append(" AND KPI_CODE='").append(mainKpiCode).append("' ");
				exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
				execInfo = "处理指标："+info.getKpiCode()+"历史月末数据";
				info.setExecScript(exeSql.toString());
		    	info.setExecInfo(createTempDTable);
		    	insert.insertSolverScript(info);
		    	kpiDateH = du.getDate(kpiDateH, "LM");
			} 
			// The loop leaves kpiDateH in an earlier year. Resetting it lets the summary pass's
			// loop start from the same date; without this, that loop's condition would fail at
			// once and the summary would carry no history.
			kpiDateH = du.getDate(info.getDt(),"LM");	
		}
		
		//------计算指标值,写入个人明细------
		exeSql =new StringBuffer();
		// Detail result: one row per work-table row under the derived KPI code and run date.
		// Negative values are kept here in every case; only the summary insert below clamps them.
		exeSql.append(" INSERT INTO CA_TMP_KPI_PERSON_DETAIL");
		exeSql.append("(");
		exeSql.append(" DATA_DATE,MANAGER_NO,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE, KPI_VALUE_US"
								+") \n");
		exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("',");
		exeSql.append(" MANAGER_NO, ORG_NO, '").append(info.getKpiCode()).append("', \n'");
		exeSql.append(info.getAreaNo()).append("', EXCH_TYPE,").append(kpiValueStr).append(" KPI_VALUE, \n");
		exeSql.append(kpiValueUsStr).append(" KPI_VALUE_US ");
		exeSql.append("FROM ").append(tempDTable).append(" \n");
		// For 18, the rows added by the history loop are summed per manager, org and exchange
		// type.
		if("18".equals(info.getKpiAttribute())){
			exeSql.append(" GROUP BY MANAGER_NO, ORG_NO,EXCH_TYPE ");
		}
		execInfo = "处理指标："+info.getKpiCode();
		info.setExecScript(exeSql.toString());
    	info.setExecInfo(createTempDTable);
    	insert.insertSolverScript(info);
    	
    	exeSql =new StringBuffer();
    	// Scheduled as the last detail step. IF EXISTS keeps the stored statement from failing
    	// when the table is already gone.
    	exeSql.append("DROP TABLE IF EXISTS ").append(tempDTable);
    	execInfo = "删除处理中间表:"+tempDTable;
    	info.setExecScript(exeSql.toString());
    	info.setExecInfo(createTempDTable);
    	insert.insertSolverScript(info);
	
		// Summary work table with the same columns as the detail one, though no statement in this
		// pass fills ORG_NO.
		tempTable = "CA_TMP_KPI_"+info.getAreaNo()+"_"+info.getKpiCode()+"_"+info.getPaType();

		//------创建汇总处理中间表------
		String createTempTable = ctt.createTempTable(info.getDt(),tempTable,
                "MANAGER_NO VARCHAR(20),ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1),KPI_VALUE_D NUMERIC(20,4),KPI_VALUE_H NUMERIC(20,4),KPI_VALUE_US_D NUMERIC(20,4),KPI_VALUE_US_H NUMERIC(20,4)");
        // Stored the same way as the detail DDL.
        exeSql = new StringBuffer();
        exeSql.append(createTempTable);
        execInfo = "创建处理中间表:"+tempTable;
        info.setExecScript(exeSql.toString());
        info.setExecInfo(createTempDTable);
        insert.insertSolverScript(info);
		
		//------取基础数据,同步当日数据------
		exeSql =new StringBuffer();
		// Summary load from CA_TMP_KPI_PERSON for the run date, main KPI and area. Rows carry only
		// manager and exchange type as keys.
		exeSql.append(" INSERT INTO ").append(tempTable).append("( \n");
		exeSql.append(" MANAGER_NO, EXCH_TYPE, KPI_VALUE_D,KPI_VALUE_US_D) \n");
		exeSql.append(" SELECT MANAGER_NO,  EXCH_TYPE, KPI_VALUE KPI_VALUE_D,KPI_VALUE_US KPI_VALUE_US_D \n");
		exeSql.append(" FROM CA_TMP_KPI_PERSON WHERE DATA_DATE = '");
		exeSql.append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("' \n");
		exeSql.append(" AND KPI_CODE='").append(mainKpiCode).append("' ");
		exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
		execInfo = "处理指标："+info.getKpiCode()+"当日数据";
		info.setExecScript(exeSql.toString());
        info.setExecInfo(createTempDTable);
        insert.insertSolverScript(info);
		
		//------根据日期取前期数据或目标值------
		if("01".equals(info.getKpiAttribute()) || "02".equals(info.getKpiAttribute()) || "03".equals(info.getKpiAttribute())
				|| "04".equals(info.getKpiAttribute()) || "05".equals(info.getKpiAttribute()) || "06".equals(info.getKpiAttribute())
				|| "07".equals(info.getKpiAttribute()) || "08".equals(info.getKpiAttribute()) || "09".equals(info.getKpiAttribute())
				|| "12".equals(info.getKpiAttribute())
				|| "16".equals(info.getKpiAttribute()) || "17".equals(info.getKpiAttribute()) ){
			//从个人历史表取基期值,当日无记录的人员补入
			exeSql = new StringBuffer();
			// Same history step as in the detail pass, but read from pi_org_kpi_person and matched
			// on manager alone, so a manager already loaded from the run date is not inserted
			// again.
			exeSql.append(" insert into " + tempTable + " (MANAGER_NO,EXCH_TYPE,KPI_VALUE_H,KPI_VALUE_US_H )               \n");
			exeSql.append(" select * from (SELECT MANAGER_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US FROM pi_org_kpi_person WHERE DATA_DATE = '"
						+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "'  \n");
			exeSql.append(" AND KPI_CODE = '" + mainKpiCode + "'  AND AREA_NO = '" + info.getAreaNo()
						+ "'  ) B                                                  \n");
			exeSql.append(" where not exists(select * from " + tempTable 
					+ " C where C.MANAGER_NO = B.MANAGER_NO)            \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
			
			exeSql = new StringBuffer();
			// Fills H by manager only; the join ignores EXCH_TYPE on both sides.
			exeSql.append(" update " + tempTable 
							+ " A inner join(SELECT MANAGER_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US              \n");
			exeSql.append(" FROM pi_org_kpi_person WHERE DATA_DATE = '" 
						+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "' AND KPI_CODE = '" + mainKpiCode
						+ "'  AND AREA_NO = '" + info.getAreaNo() + "' ) B   \n");
			exeSql.append(" ON (B.MANAGER_NO = A.MANAGER_NO)  SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US             \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
		}else if("10".equals(info.getKpiAttribute()) || "11".equals(info.getKpiAttribute()) 
					|| "13".equals(info.getKpiAttribute()) || "19".equals(info.getKpiAttribute())){
	    	
	    	//拉取年度目标值,不按机构区分
	    	exeSql =new StringBuffer();
			// Yearly target without the CA_TMP_MANAGER join, since this table has no org column;
			// any manager with a target row qualifies.
			exeSql.append(" insert into " + tempTable 
				+ "  (MANAGER_NO,EXCH_TYPE,KPI_VALUE_H, KPI_VALUE_US_H)                                \n");
			exeSql.append(" select * from (SELECT MANAGER_NO, '0' EXCH_TYPE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE, IFNULL(EDIT_VALUE,BNM_VALUE)                    \n");
			exeSql.append(" AS KPI_VALUE_US FROM AP_BNM_PERSON_VALUE  WHERE BNM_YEAR = '" + ConcurrenceDateTools.format(kpiDateH, "yyyy") 
					+ "'  AND KPI_CODE = '" + mainKpiCode
					+ "'  AND AREA_NO = '" + info.getAreaNo() + "') B     \n");
			exeSql.append(" where not exists(select * from " + tempTable 
							+ " c where c.MANAGER_NO = b.MANAGER_NO)                             \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
	    	
			exeSql =new StringBuffer();
			// Sets H for managers already present, matched on manager only.
			exeSql.append(" update " + tempTable 
							+ " A  inner join(SELECT MANAGER_NO, '0' EXCH_TYPE, IFNULL(EDIT_VALUE,BNM_VALUE) \n");
			exeSql.append(" AS KPI_VALUE, IFNULL(EDIT_VALUE,BNM_VALUE) AS KPI_VALUE_US FROM AP_BNM_PERSON_VALUE  WHERE BNM_YEAR = '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy") + "'    \n");
			exeSql.append(" AND KPI_CODE = '" + mainKpiCode + "'  AND AREA_NO = '" + info.getAreaNo()
							+ "') B                                                          \n");
			exeSql.append(" ON B.MANAGER_NO = A.MANAGER_NO  SET A.KPI_VALUE_H = B.KPI_VALUE,  A.KPI_VALUE_US_H = B.KPI_VALUE_US             \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
		}else if("14".equals(info.getKpiAttribute()) || "15".equals(info.getKpiAttribute())  ){
			//拉取当日有效的个人目标值
			exeSql =new StringBuffer();
			// Targets valid on the run date, with the same open-ended END_DATE rule as the detail
			// pass.
			exeSql.append(" insert into " + tempTable 
				+ " (MANAGER_NO, EXCH_TYPE,KPI_VALUE_H, KPI_VALUE_US_H) select * from  (SELECT  MANAGER_NO, '0'        \n");
			exeSql.append(" EXCH_TYPE, MBO_VALUE AS KPI_VALUE,  MBO_VALUE AS KPI_VALUE_US FROM AP_MBO_PERSON_VALUE  WHERE '" 
							+ ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") + "' BETWEEN START_DATE   \n");
			exeSql.append(" AND IFNULL(END_DATE,'20991231')  AND KPI_CODE = '" + mainKpiCode 
							+ "' AND AREA_NO = '" + info.getAreaNo() + "' ) B    \n");
			exeSql.append(" where not exists(select * from " + tempTable 
							+ " c where c.MANAGER_NO = b.MANAGER_NO)                               \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
	    	
			exeSql =new StringBuffer();
			// Applies those targets to managers already present.
			exeSql.append(" update " + tempTable 
							+ " A inner join(SELECT  MANAGER_NO, '0'  EXCH_TYPE, MBO_VALUE AS KPI_VALUE,  MBO_VALUE AS KPI_VALUE_US                \n");
			exeSql.append(" FROM AP_MBO_PERSON_VALUE  WHERE '" + ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd") 
					+ "' BETWEEN START_DATE AND IFNULL(END_DATE,'20991231')  AND KPI_CODE = '" + mainKpiCode 
					+ "'   \n");
			exeSql.append(" AND AREA_NO = '" + info.getAreaNo()
					+ "' ) B ON B.MANAGER_NO = A.MANAGER_NO SET A.KPI_VALUE_H = B.KPI_VALUE, A.KPI_VALUE_US_H = B.KPI_VALUE_US            \n");
			execInfo = "处理指标："+info.getKpiCode()+"历史数据";
			info.setExecScript(exeSql.toString());
	    	info.setExecInfo(createTempDTable);
	    	insert.insertSolverScript(info);
		}else if("18".equals(info.getKpiAttribute())){
			//年累计值：从上月起逐月回溯,累加本年内各月的数据
			while(ConcurrenceDateTools.format(kpiDateH, "yyyy").equals(ConcurrenceDateTools.format(info.getDt(), "yyyy"))){
				exeSql = new StringBuffer();
				exeSql.append(" INSERT INTO ").append(tempTable).append("( \n");
				exeSql.append(" MANAGER_NO, EXCH_TYPE, KPI_VALUE_D, KPI_VALUE_US_D) \n");
				exeSql.append(" SELECT MANAGER_NO,  EXCH_TYPE, KPI_VALUE KPI_VALUE_D,  KPI_VALUE_US KPI_VALUE_US_D \n");
				exeSql.append(" FROM PI_ORG_KPI_PERSON WHERE DATA_DATE = '");
				exeSql.append(ConcurrenceDateTools.format(kpiDateH, "yyyy-MM-dd")).append("' \n");
				exeSql.append(" AND KPI_CODE='").append(mainKpiCode).append("' ");
				exeSql.append(" AND AREA_NO = '").append(info.getAreaNo()).append("' ");
				execInfo = "处理指标："+info.getKpiCode()+"历史月末数据";
				info.setExecScript(exeSql.toString());
		    	info.setExecInfo(createTempDTable);
		    	insert.insertSolverScript(info);
		    	kpiDateH = du.getDate(kpiDateH, "LM");
			} 
		}

		//------计算指标值,写入个人汇总------
		exeSql =new StringBuffer();
		// Summary result under the derived KPI code. Unlike the detail insert, this one applies
		// the KPI's negative flag.
		exeSql.append(" INSERT INTO CA_TMP_KPI_PERSON( \n");
		exeSql.append(" DATA_DATE, MANAGER_NO, KPI_CODE, AREA_NO, EXCH_TYPE, KPI_VALUE, KPI_VALUE_US"
								+") \n");
		exeSql.append(" SELECT '").append(ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd")).append("', ");
		exeSql.append(" MANAGER_NO, '").append(info.getKpiCode()).append("', '").append(info.getAreaNo()).append("',  EXCH_TYPE, \n");
		
		// Negative flag "0" wraps each expression in a CASE that turns a negative result into 0:
		// D=80 and H=100 give -20, which is stored as 0. A NULL rate stays NULL, because NULL < 0
		// is not true and the ELSE returns the expression. Any other flag value, including NULL,
		// keeps negatives.
		if("0".equals(info.getNegative())){
			//不允许负数,负数按0处理
			exeSql.append("  CASE WHEN (").append(kpiValueStr).append(") < 0 THEN 0 ELSE ").append(kpiValueStr).append(" END KPI_VALUE , \n");
			exeSql.append(" CASE WHEN (").append(kpiValueUsStr).append(") < 0 THEN 0 ELSE ").append(kpiValueUsStr).append(" END KPI_VALUE_US \n");
		}else{ 
			//允许负数
			exeSql.append(" ").append(kpiValueStr).append(" KPI_VALUE,").append(kpiValueUsStr).append(" KPI_VALUE_US \n");
		}
		exeSql.append(" FROM ").append(tempTable).append(" ");
		// Sums the loop-added monthly rows per manager and exchange type for attribute 18.
		if("18".equals(info.getKpiAttribute())){
			exeSql.append(" GROUP BY MANAGER_NO, EXCH_TYPE ");
		}
		execInfo = "处理指标："+info.getKpiCode();
		info.setExecScript(exeSql.toString());
		info.setExecInfo(createTempDTable);
		insert.insertSolverScript(info);
		
		exeSql =new StringBuffer();
		// Final stored statement of the script, dropping the summary work table.
		exeSql.append("DROP TABLE IF EXISTS ").append(tempTable);
		execInfo = "删除处理中间表:"+tempTable;
		info.setExecScript(exeSql.toString());
		info.setExecInfo(createTempDTable);
		insert.insertSolverScript(info);
	}

}
