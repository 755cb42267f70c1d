/*
 * Serves the balance-check configuration screens. Each public method reads named fields from the
 * request object req and copies them into a HashMap under lower-case keys. It then runs named SQL
 * through commonDao and writes either the result rows or a status block back onto req. The write
 * methods report through five keys: retCode 200 or 300, retMessage, navTabId, callbackType and
 * forwardUrl. The batch save and the delete wrap their statements in beginTransaction,
 * commitTransaction and rollBack; the single add and update make no transaction calls. Every
 * method catches Exception around its body and prints it.
 */
package com.valbetor.etl.datacheck;

import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * 数据平衡校验配置管理
 * @Trade_Code:		com.valbetor.etl.datacheck.DataBalanceCheckInfoActor.getDataBalanceCheckInfo
 * @Trade_Code:		com.valbetor.etl.datacheck.DataBalanceCheckInfoActor.getDataTableInfo
 * @Trade_Code:		com.valbetor.etl.datacheck.DataBalanceCheckInfoActor.saveDataBalanceCheckInfo
 *	
 */
public class DataBalanceCheckInfoActor  extends Actor{

	/**
	 * desc:数据平衡校验配置列表
	 */
	public void getDataBalanceCheckInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			Element e=null;
			// Each filter goes into the map as read, including null or empty values; whether an
			// empty filter narrows the result depends on the named SQL.
			String Chk_Conf_Name=req.getReqDataStr("Chk_Conf_Name");
			String Left_Table=req.getReqDataStr("Left_Table");
			String Right_Table=req.getReqDataStr("Right_Table");
			
			hashmap.put("chk_conf_name", Chk_Conf_Name);
			hashmap.put("left_table", Left_Table);
			hashmap.put("right_table", Right_Table);
			
			
			String pageNoStr = req.getReqDataStr("pageNum");
			// The page number is applied only when pageNum is present and non-empty. A non-numeric
			// value such as "2a" makes parseInt throw, which the catch below prints, so no rows
			// are added to the response.
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.getDataBalanceCheckInfo", hashmap);
			// In JDOM an element has one parent, so removeContent detaches the result root's child
			// rows and returns them, letting them be attached to the response.
			req.addRspData(e.removeContent());
		}catch(Exception e)
	    {
			e.printStackTrace();
		}
	}
	/**
	 * desc:数据表信息分页列表
	 */
	public void getDataTableInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			Element e=null;
			String Table_Name=req.getReqDataStr("Table_Name");
			hashmap.put("table_name", Table_Name);
			
			
			String pageNoStr = req.getReqDataStr("pageNum");
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			// This query passes req.getReqPageInfo(), so the page set from pageNum above selects
			// which page of tables comes back.
			e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.datacheck.getDataTableInfolistPage",req.getReqPageInfo(), hashmap);
			req.addRspData(e.removeContent());
		}catch(Exception e)
	    {
			e.printStackTrace();
		}
	}
	/**
	 * desc:数据平衡校验配置批量保存
	 */
	public void saveDataBalanceCheckInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			Element e=null;
		    //获取chk_count
			int count= req.getReqDataInteger("chk_count");
			// chk_count is the number of rows the form sent, and rows are numbered from 0 in every
			// field name: chk_count 2 reads chk_conf_name_0 and chk_conf_name_1. A count of 0
			// commits an empty transaction and still reports 200.
			commonDao.beginTransaction();
			for(int i=0;i<count;i++){
				// 获取序列号
				   long chk_conf_Id = DBOprProxy.getNextSequenceNumber("ca_chk_balance_conf");
				   // A fresh id is drawn from the ca_chk_balance_conf sequence for every row,
				   // including rows that end up on the update path, which also receive it as
				   // chk_conf_id.
				   String chk_conf_id = Long.toString(chk_conf_Id);
				String chk_conf_name= req.getReqDataStr("chk_conf_name_"+i);
				String left_table= req.getReqDataStr("left_table_info.id"+i);
				String left_dim= req.getReqDataStr("left_dim_"+i);
				String left_sql= req.getReqDataStr("left_sql_"+i);
				String right_table= req.getReqDataStr("right_table_info.id"+i);
				String right_dim= req.getReqDataStr("right_dim_"+i);
				String right_sql= req.getReqDataStr("right_sql_"+i);
				String chk_way= req.getReqDataStr("chk_way_"+i);
				String chk_miss_value= req.getReqDataStr("chk_miss_value_"+i);
				String status= req.getReqDataStr("status_"+i);
				// One hashmap is reused across rows; all eleven keys are overwritten on each pass,
				// so no value from an earlier row carries into the next.
				hashmap.put("chk_conf_id", chk_conf_id);
				hashmap.put("chk_conf_name", chk_conf_name);
				hashmap.put("left_table", left_table);
				hashmap.put("left_dim", left_dim);
				hashmap.put("left_sql", left_sql);
				hashmap.put("right_table", right_table);
				hashmap.put("right_dim", right_dim);
				hashmap.put("right_sql", right_sql);
				hashmap.put("chk_way", chk_way);
				hashmap.put("chk_miss_value", chk_miss_value);
				hashmap.put("status", status);
				

				// 判断该配置是否已存在，存在则更新，否则新增
				e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.getCheckInfoByName",hashmap);
				// The lookup's child rows are counted through removeContent: one or more rows
				// sends this row to the update statement, none sends it to the insert.
				if (e != null && e.removeContent().size()>0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateDataBalanceCheckInfo",hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataBalanceCheckInfo",hashmap);
				}
			}
			commonDao.commitTransaction();
			// Success is reported only once all rows are done. All rows are saved in one
			// transaction, so a failure partway through rolls back earlier rows and code 300
			// is added to the response.
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "dataBalanceCheckInfo");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		}catch(Exception e)
	    {
			try {
				// addRspData can throw JDOMException, hence the inner try; the original exception
				// e is printed after the failure response is built.
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "dataBalanceCheckInfo");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * desc:数据平衡校验配置新增保存
	 */
	public void addDataBalanceCheckInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			// The id here comes from the request, not from the sequence the batch save uses, so a
			// duplicate id surfaces as a database error in the catch below.
			String chk_conf_id= req.getReqDataStr("chk_conf_id");
			String chk_conf_name= req.getReqDataStr("chk_conf_name");
			String left_table= req.getReqDataStr("left_table");
			String left_dim= req.getReqDataStr("left_dim");
			String left_sql= req.getReqDataStr("left_sql");
			String right_table= req.getReqDataStr("right_table");
			String right_dim= req.getReqDataStr("right_dim");
			String right_sql= req.getReqDataStr("right_sql");
			String chk_way= req.getReqDataStr("chk_way");
			String chk_miss_value= req.getReqDataStr("chk_miss_value");
			String status= req.getReqDataStr("status");
			hashmap.put("chk_conf_id", chk_conf_id);
			hashmap.put("chk_conf_name", chk_conf_name);
			hashmap.put("left_table", left_table);
			hashmap.put("left_dim", left_dim);
			hashmap.put("left_sql", left_sql);
			hashmap.put("right_table", right_table);
			hashmap.put("right_dim", right_dim);
			hashmap.put("right_sql", right_sql);
			hashmap.put("chk_way", chk_way);
			hashmap.put("chk_miss_value", chk_miss_value);
			hashmap.put("status", status);
			
			// insertByNamedSql returns a row count; any positive count gives 200 and 0 gives 300,
			// and both outcomes send callbackType closeCurrent.
			int result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataBalanceCheckInfo",hashmap);
			
			if(result>0){
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				}else{
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "操作失败");
					req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				}
		}catch(Exception e)
	    {
			try {
				req.addRspData("retCode", "300");
				// The message keeps only the text from the last "Cause" onward. If "Cause" is
				// absent, the whole text is kept.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	/**
	 * desc:数据平衡校验配置修改保存
	 */
	public void updateDataBalanceCheckInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			String chk_conf_id= req.getReqDataStr("chk_conf_id");
			String chk_conf_name= req.getReqDataStr("chk_conf_name");
			String left_table= req.getReqDataStr("left_table");
			String left_dim= req.getReqDataStr("left_dim");
			String left_sql= req.getReqDataStr("left_sql");
			String right_table= req.getReqDataStr("right_table");
			String right_dim= req.getReqDataStr("right_dim");
			String right_sql= req.getReqDataStr("right_sql");
			String chk_way= req.getReqDataStr("chk_way");
			String chk_miss_value= req.getReqDataStr("chk_miss_value");
			String status= req.getReqDataStr("status");
			hashmap.put("chk_conf_id", chk_conf_id);
			hashmap.put("chk_conf_name", chk_conf_name);
			hashmap.put("left_table", left_table);
			hashmap.put("left_dim", left_dim);
			hashmap.put("left_sql", left_sql);
			hashmap.put("right_table", right_table);
			hashmap.put("right_dim", right_dim);
			hashmap.put("right_sql", right_sql);
			hashmap.put("chk_way", chk_way);
			hashmap.put("chk_miss_value", chk_miss_value);
			hashmap.put("status", status);
			
			// An update that changes no row returns 0 and is reported with code 300 rather than
			// through an exception.
			int result=commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateDataBalanceCheckInfo",hashmap);
			
			if(result>0){
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				}else{
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "操作失败");
					req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				}
		}catch(Exception e)
	    {
			try {
				req.addRspData("retCode", "300");
				// Same trimming as in the add: for exception text "X: a Cause: b" the message
				// becomes "Cause: b".
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * desc:数据平衡校验配置删除
	 */

	public void deleteDataBalanceCheckInfo(){
		try{	
			// A null or empty id list skips the whole block, so nothing is deleted and no retCode
			// is written to the response.
			List chk_conf_idList=req.getReqDataTexts("chk_conf_ids");
			if(chk_conf_idList!=null && chk_conf_idList.size()>0){
				commonDao.beginTransaction();	
				for (int i = 0; i < chk_conf_idList.size(); i++) {
					// Each id is deleted by its own statement inside one transaction, so a failing
					// delete makes the rollBack below undo the deletes before it.
					String chk_conf_id=(String)chk_conf_idList.get(i);
					HashMap<String,String> hashmap=new HashMap<String,String>();
					hashmap.put("chk_conf_id", chk_conf_id);
					commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteDataBalanceCheckInfo", hashmap);
					
				}
				commonDao.commitTransaction();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "dataBalanceCheckInfo_Src");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			}
		}catch(Exception e)
	    {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	/**
	 * desc:按编号查询数据平衡校验配置
	 */
	public void getDataBalanceCheckInfoById(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			Element e=null;
			String chk_conf_id=req.getReqDataStr("chk_conf_id");
			hashmap.put("chk_conf_id", chk_conf_id);
			e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.getDataBalanceCheckInfoById", hashmap);
			// All child rows of the result are moved to the response, whether none, one or several
			// match.
			req.addRspData(e.removeContent());
		}catch(Exception e)
	    {
			e.printStackTrace();
		}
	}
}
