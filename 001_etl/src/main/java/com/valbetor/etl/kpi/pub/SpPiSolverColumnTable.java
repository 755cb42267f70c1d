/*
 * Expands column markers in a KPI rule's expression and then its condition. Each data column
 * listed for the rule's data source may appear in the text as $COLUMN$, and it is replaced by
 * table.COLUMN, using the table already held in the KpiSolverInfo, which
 * SpPiSolverDataTable.dataTableSolver sets. The rewritten text is stored back on the same info
 * object.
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

public class SpPiSolverColumnTable {
	
	private static SpPiSolverColumnTable instance;
	private CommonDao commonDao;
	private PubSimpleUtil psu;
	private String programName = "SpPiSolverColumnTable";
	private String logCode = "";
	private String logDetail;
	private String solver;
	private String dataColumn;
	
	public SpPiSolverColumnTable(PkgUtil req,CommonDao commonDao){
		this.commonDao=commonDao;
		psu = new PubSimpleUtil(req,this.commonDao);
	}
	
	/**
	 * Each call builds a new instance and also keeps it in the static field, so each caller gets
	 * its own per-call solver state.
	 */
	public static SpPiSolverColumnTable getInstance(PkgUtil req,CommonDao commonDao){
		instance = new SpPiSolverColumnTable(req,commonDao);
		return instance;
	}
	
	public void solverColumnTable (KpiSolverInfo info) {
		
		List columns = null;
		
		// Pass 0 works on the expression and pass 1 on the condition. A null expression returns
		// before the condition is touched, while a null condition leaves the already written
		// expression in place.
		for(int x = 0; x < 2; x++){
			if(x == 0){
				solver = info.getRuleResolve(); 
				if(solver == null){
					return ;
				}
				solver = solver.trim();                  //去空格
			}else if(x == 1){
				solver = info.getRuleCondition();
				if(solver == null){
					return ;
				}
				solver = solver.trim();                 //去空格
			}
			
			try{
				// The column list is queried again on each pass; if the query fails on pass 1, the
				// expression rewritten on pass 0 stays on info.
				columns = queryColumn(info.getDataSrc());
			}catch(BimisException e){
				e.printStackTrace();
				logDetail = "Error:查询Column出错,DATA_SRC="+info.getDataSrc();
				psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);
				return;
			}
			
			for(int i = 0; i < columns.size(); i++){
				Object column = ((Map)columns.get(i)).get("datacolumn");
				if(column != null){
					dataColumn = column.toString();
					// Any $ in the stored column name is stripped first, so AMT and $AMT$ both
					// give the marker $AMT$. With data table T_X, the text $AMT$*2 becomes
					// T_X.AMT*2.
					dataColumn = dataColumn.replace("$", "");
					
					solver = solver.replace("$"+dataColumn+"$", info.getDataTable()+"."+dataColumn);
				}
			}
			
			if(x == 0){
				info.setRuleResolve(solver);
			}else if(x == 1){
				info.setRuleCondition(solver);
			}
		}
	}
	
	/**
	 * 根据数据源名称查询该数据源的数据字段
	 * @param dataSrc
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	private List queryColumn(String dataSrc) throws BimisException{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("dataSrc",dataSrc);
		hashmap.put("id", UUID.randomUUID().toString());
		List list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_column_table", hashmap);
		return list;
	}

}
