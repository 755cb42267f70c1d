/*
 * Chooses the physical table a KPI rule reads from. dataTableSolver joins the expression and
 * condition into one search text and looks up each column of the rule's data source with its table
 * and table level. It keeps the table of the highest level whose column name occurs in the text.
 * It then checks whether that table is split by area, appends the area number if so, and stores
 * the name with setDataTable.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpPiSolverDataTable {
	
	private static SpPiSolverDataTable instance;
	private CommonDao commonDao;
	private PubSimpleUtil psu;
	private String programName = "SpKpiSolverDataTable";
	private String logCode = "";
	private String logDetail;
	private String solver;
	private String dataColumn;
	private String dataTable;
	/**
	 * Highest level matched so far; it starts at 0, so only a row with a level above 0 can select
	 * a table.
	 */
	private int tableLevel = 0;
	/**
	 * dataColumn and tempTLevel keep the previous row's values when a row has a null column or
	 * level.
	 */
	private int tempTLevel = 0;
	private String areaFlag;
	
	public SpPiSolverDataTable(PkgUtil req,CommonDao commonDao){
		this.commonDao=commonDao;
		psu = new PubSimpleUtil(req,this.commonDao);
	}
	
	public static SpPiSolverDataTable getInstance(PkgUtil req,CommonDao commonDao){
		instance = new SpPiSolverDataTable(req,commonDao);
		return instance;
	}
	
	public void dataTableSolver(KpiSolverInfo info) {
		// String concatenation turns a null expression or condition into the text "null" rather
		// than throwing.
		solver = info.getRuleResolve() + " + " + info.getRuleCondition();
		List dataSrcs = null;
		try{
			dataSrcs = queryDataSrc(info.getDataSrc());
		}catch(BimisException e){
			e.printStackTrace();
			logDetail = "Error:数据来源表未定义,DATA_SRC="+info.getDataSrc();
			psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);
			return;
		}
		
		for(int i = 0; i < dataSrcs.size(); i++){
			Map dsVals = (Map)dataSrcs.get(i);
			Object dc = dsVals.get("datacolumn");
			Object tl = dsVals.get("tablelevel");
			
			if(dc != null){
				dataColumn = dc.toString();
			}
			if(tl != null){
				tempTLevel = Integer.parseInt(tl.toString());
			}
			
			// The match is a plain substring test. Rows (AMT, T_A, 1) and (BAL, T_B, 2) with the
			// text "AMT + BAL" pick T_B at level 2. On equal levels the earlier row wins because
			// the comparison is strict.
			if(solver.indexOf(dataColumn) > -1 && tempTLevel > tableLevel){
				tableLevel = tempTLevel;
				dataTable = dsVals.get("datatable").toString();
			}
		}
		
		List partitionTable = null;
		try{
			partitionTable = queryPartitionTable(dataTable);
		}catch(BimisException e){
			// On this failure nothing is written to info, so its data table stays as it was before
			// the call.
			logDetail = "判断是否实体分表处理出错,table:"+dataTable;
			psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);
			return ;
		}
		
		if(partitionTable.size() > 0){
			// Only the first returned row decides the area flag.
			areaFlag = ((Map)partitionTable.get(0)).get("areaflag").toString();
		}
		
		// Flag "1" means one table per area: T_B with area 01 becomes T_B_01.
		if("1".equals(areaFlag)){
			dataTable = dataTable+"_"+info.getAreaNo();           
		}
		
		info.setDataTable(dataTable);
	}
	
	/**
	 * 根据数据源名称查询数据源的数据字段、表名、表级别
	 * @param dataSrc
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	private List queryDataSrc(String dataSrc) throws BimisException{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("datasrc",dataSrc);
		hashmap.put("id", UUID.randomUUID().toString());
		List list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_data_src", hashmap);
		return list;
	}
	
	/**
	 * 根据表名(实体表)查询其是否实体分表处理
	 * @param dataTable
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	private List queryPartitionTable(String dataTable) throws BimisException{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("dataTable",dataTable);
		hashmap.put("id", UUID.randomUUID().toString());
		List list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_partition_table", hashmap);
		return list;
	}

}
