/*
 * Writes a parsed model configuration to the database through named SQL statements. Both entry
 * points take the map built by AnalyzeMoKpiConfigExcel.ReadExcel, reading the table record under
 * "mokpidatatable" and the column list under "mokpicollist". insertMokpi inserts the table record
 * and then each column. updateMokpi updates the table record, deletes every stored column for its
 * data source and inserts the current list.
 */
package com.valbetor.etl.kpiMgr.mokpiconfig;

import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 动态模型Excel配置入库处理
 *
 */
public class InsertMoKpiConfigExcel {

	/**
	 * Writes the table row first and then its columns, one insert per column.
	 */
	public void insertMokpi(Map<String, Object> baseMap,CommonDao commonDao) throws BimisException{
		
		MoKpiDataTable mokpidatatable = (MoKpiDataTable)baseMap.get("mokpidatatable");
		
		// The cast is unchecked, so a list holding some other type fails with ClassCastException
		// only when an element is read in the insert loop.
		List<MoKpiDataCol> mokpicollist = (List<MoKpiDataCol>)baseMap.get("mokpicollist");
		
		this.insertMoKpiDataTable(mokpidatatable, commonDao);
		
		this.insertMoKpiDataCol(mokpicollist, commonDao);
		
	}
	
	/**
	 * Keeps the table row keyed by data source and replaces the column set wholesale, so columns
	 * no longer in the sheet disappear from the store.
	 */
	public void updateMokpi(Map<String, Object> baseMap,CommonDao commonDao) throws BimisException{
		
		MoKpiDataTable mokpidatatable = (MoKpiDataTable)baseMap.get("mokpidatatable");
		
		List<MoKpiDataCol> mokpicollist = (List<MoKpiDataCol>)baseMap.get("mokpicollist");
		
		this.updateMoKpiDataTable(mokpidatatable, commonDao);
		
		// The delete uses the table's data source rather than each column's own; ReadExcel sets
		// both from the same cell, so they agree.
		this.updateMoKpiDataCol(mokpicollist, commonDao, mokpidatatable.getDataSrc());
		
	}

	
	
	//插入模型数据表
	public void insertMoKpiDataTable(MoKpiDataTable mokpidatatable, CommonDao commonDao) throws BimisException {
		
		// Every field is passed as a string; the table's use flag goes in under the key user_flag.
		HashMap<String, String> hashMap = new HashMap<String,String>();
		
		hashMap.put("data_src", mokpidatatable.getDataSrc());
		hashMap.put("src_name", mokpidatatable.getSrcName());
		hashMap.put("mo_type", mokpidatatable.getMoType());
		
		hashMap.put("data_table_all_f", mokpidatatable.getDataTableAllF());
		hashMap.put("data_table_all_s", mokpidatatable.getDataTableAllS());
		hashMap.put("data_table_add_f", mokpidatatable.getDataTableAddF());
		hashMap.put("data_table_add_s", mokpidatatable.getDataTableAddS());
		hashMap.put("data_table_rec_f", mokpidatatable.getDataTableRecF());
		hashMap.put("data_table_rec_s", mokpidatatable.getDataTableRecS());
		
		hashMap.put("date_key", mokpidatatable.getDateKey());
		hashMap.put("org_pa_key", mokpidatatable.getOrgPaKey());
		
		hashMap.put("org_biz_key", mokpidatatable.getOrgBizKey());
		hashMap.put("user_key", mokpidatatable.getUserKey());
		hashMap.put("area_no_key", mokpidatatable.getAreaNoKey());
		hashMap.put("user_flag", mokpidatatable.getUseFlag());
		
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataTable",hashMap);
	}
	
	//更新模型数据表
	public void updateMoKpiDataTable(MoKpiDataTable mokpidatatable, CommonDao commonDao) throws BimisException {

		// Builds the same fifteen parameters as insertMoKpiDataTable, but runs the update
		// statement instead.
		HashMap<String, String> hashMap = new HashMap<String,String>();
		
		hashMap.put("data_src", mokpidatatable.getDataSrc());
		hashMap.put("src_name", mokpidatatable.getSrcName());
		hashMap.put("mo_type", mokpidatatable.getMoType());
		
		hashMap.put("data_table_all_f", mokpidatatable.getDataTableAllF());
		hashMap.put("data_table_all_s", mokpidatatable.getDataTableAllS());
		hashMap.put("data_table_add_f", mokpidatatable.getDataTableAddF());
		hashMap.put("data_table_add_s", mokpidatatable.getDataTableAddS());
		hashMap.put("data_table_rec_f", mokpidatatable.getDataTableRecF());
		hashMap.put("data_table_rec_s", mokpidatatable.getDataTableRecS());
		
		hashMap.put("date_key", mokpidatatable.getDateKey());
		hashMap.put("org_pa_key", mokpidatatable.getOrgPaKey());
		
		hashMap.put("org_biz_key", mokpidatatable.getOrgBizKey());
		hashMap.put("user_key", mokpidatatable.getUserKey());
		hashMap.put("area_no_key", mokpidatatable.getAreaNoKey());
		hashMap.put("user_flag", mokpidatatable.getUseFlag());
		
		commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.mokpi.updateMoKpiDataTable",hashMap);
	}
	
	// 批量插入指标数据列
	public void insertMoKpiDataCol(List<MoKpiDataCol> mokpicollist, CommonDao commonDao) throws BimisException {
		
		// One map is reused for every column and cleared at the top of each pass, so no value from
		// the previous column carries over.
		HashMap<String, String> paramsMap = new HashMap<String, String> ();
		for(int i=0; i<mokpicollist.size(); i++){
			MoKpiDataCol moKpiDataCol = mokpicollist.get(i);
			
			paramsMap.clear();
			
			paramsMap.put("data_src", moKpiDataCol.getDataSrc());
			paramsMap.put("data_column", moKpiDataCol.getDataColumn());
			paramsMap.put("col_type", moKpiDataCol.getColType());
			paramsMap.put("col_rule_p", moKpiDataCol.getColRuleP());
			paramsMap.put("col_name_p", moKpiDataCol.getColNameP());
			paramsMap.put("user_type", moKpiDataCol.getUseType());
			paramsMap.put("input_box_type", moKpiDataCol.getInputBoxType());
			paramsMap.put("dict_type", moKpiDataCol.getDictType());
			paramsMap.put("currency_column", moKpiDataCol.getCurrencyColumn());
			// The sort number is sent as its decimal string, e.g. 3 becomes "3".
			int sort_no = moKpiDataCol.getSortNo();
			paramsMap.put("sort_no", sort_no+"");
			// The flag is fixed at "1" here rather than read from the column.
			paramsMap.put("user_flag", "1");
		
			commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataCol",paramsMap);
			
		}
		
	}
	
	// 批量更新指标数据列（先删除后插入）
	public void updateMoKpiDataCol(List<MoKpiDataCol> mokpicollist, CommonDao commonDao,String data_src) throws BimisException {
		
		HashMap<String, String> paramsMap = new HashMap<String, String> ();
		
		HashMap<String, String> paramsMap2 = new HashMap<String, String> ();
		paramsMap2.put("data_src", data_src);
		
		// Every stored column for the source is removed before any insert, so an empty list leaves
		// the source with no columns at all.
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.mokpi.delMoKpiDataCol", paramsMap2);
		
		
		for(int i=0; i<mokpicollist.size(); i++){
			
			MoKpiDataCol moKpiDataCol = mokpicollist.get(i);
			
			// Cleared each pass for the same reason as in insertMoKpiDataCol.
			paramsMap.clear();
			
			paramsMap.put("data_src", moKpiDataCol.getDataSrc());
			paramsMap.put("data_column", moKpiDataCol.getDataColumn());
			paramsMap.put("col_type", moKpiDataCol.getColType());
			paramsMap.put("col_rule_p", moKpiDataCol.getColRuleP());
			paramsMap.put("col_name_p", moKpiDataCol.getColNameP());
			paramsMap.put("user_type", moKpiDataCol.getUseType());
			paramsMap.put("input_box_type", moKpiDataCol.getInputBoxType());
			paramsMap.put("dict_type", moKpiDataCol.getDictType());
			paramsMap.put("currency_column", moKpiDataCol.getCurrencyColumn());
			int sort_no = moKpiDataCol.getSortNo();
			paramsMap.put("sort_no", sort_no+"");
			paramsMap.put("user_flag", "1");
		
			commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataCol",paramsMap);
			
		}
		
	}
	
}
