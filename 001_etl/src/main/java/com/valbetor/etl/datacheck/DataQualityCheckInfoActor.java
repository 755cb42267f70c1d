/*
 * Request handlers for data quality check configuration. Each public method reads parameters from
 * the inherited req and builds a String map of named-SQL parameters. It runs mapped statements
 * through commonDao, then writes either result rows or a status block (retCode, retMessage,
 * navTabId, callbackType, forwardUrl) back onto req. When a field separator is supplied, several
 * query methods first upsert a table-level check record: they query, then update if rows came
 * back, else insert. The delete methods and the import wrap their writes in beginTransaction and
 * commitTransaction and call rollBack on failure, while most other methods catch every exception
 * and only print it.
 */
package com.valbetor.etl.datacheck;

import com.valbetor.etl.entity.DataQuailtyCheck;
import com.valbetor.etl.kpiMgr.mokpiconfig.ReadZipFile;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Every handler works through the req and commonDao it inherits from Actor and keeps no state of
 * its own between calls.
 */
public class DataQualityCheckInfoActor extends Actor {

	/**
	 * Returns one page of table-level check records filtered by table name, metadata table and
	 * table type. Each parameter goes into the map exactly as getReqDataStr returns it, so
	 * filtering on absent values is left to the mapped SQL.
	 */
	public void getDataQualityCheckInfo() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			// 表名
			String Table_Name = req.getReqDataStr("Table_Name");
			hashmap.put("table_name", Table_Name);
			// 元数据表
			String Metadata_Table = req.getReqDataStr("Metadata_Table");
			hashmap.put("metadata_table", Metadata_Table);
			// 表类型
			String Table_Type = req.getReqDataStr("Table_Type");
			hashmap.put("table_type", Table_Type);

			// 获取传递过来的页码
			String pageNoStr = req.getReqDataStr("pageNum");
			// The page number is applied only when pageNum is non-empty; otherwise req keeps its
			// current page. A non-numeric value throws NumberFormatException, which the catch
			// below prints, and no rows are added to the response.
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}

			// The listPage statement takes its paging from req.getReqPageInfo(), so setReqPageNo
			// has to run before this call for the requested page to take effect.
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.datacheck.queryDataQualityCheckInfolistPage", req.getReqPageInfo(), hashmap);

			// JDOM's removeContent detaches the result rows from the returned element and returns
			// them as a list, which is what addRspData receives.
			req.addRspData(e.removeContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the public check configuration for a normal segment. Before the read, it saves the
	 * segment's table-level settings whenever a field separator is supplied.
	 */
	public void queryPublicCheckConfigNorm() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//段中文名
			String segment_cnname = req.getReqDataStr("segment_cnname");
			// The Chinese segment name arrives URL-encoded and is decoded as UTF-8, so for example
			// %20 becomes a space; null or empty values are left as they are.
			if(segment_cnname != null && !"".equals(segment_cnname)){
				segment_cnname = URLDecoder.decode(segment_cnname,"UTF-8");
			}
			//分割符
			String fieldseprator = req.getReqDataStr("fieldseprator");
			//是否可选
			String optional = req.getReqDataStr("optional");
			//是否唯一
			String unique = req.getReqDataStr("unique");
			hashmap.put("segment_name", segment_name);
			hashmap.put("segment_cnname", segment_cnname);
			hashmap.put("segment_fieldseprator", fieldseprator);
			hashmap.put("segment_optional", optional);
			hashmap.put("segment_unique", unique);
			// Without a separator nothing is written and the method only reads. With one,
			// queryTableCheckInfo decides between update and insert.
			if(fieldseprator != null && !"".equals(fieldseprator)){
				Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryTableCheckInfo", hashmap);
				// A non-null result with at least one child row means the record exists and is
				// updated; a null or childless result leads to an insert.
				if (element != null && (element.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateTableCheckInfo", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertTableCheckInfo", hashmap);
				}
			}
			// The read uses the same map that drove the upsert, so it sees the segment fields that
			// were just written.
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryPublicCheckConfigNorm", hashmap);
			req.addRspData(e.removeContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as queryPublicCheckConfigNorm, but for account segments. It adds acct_type and a
	 * column name derived from acct_level to the map and reads with the account statement.
	 */
	public void queryPublicCheckConfigAcct() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//段中文名
			String segment_cnname = req.getReqDataStr("segment_cnname");
			if(segment_cnname != null && !"".equals(segment_cnname)){
				segment_cnname = URLDecoder.decode(segment_cnname,"UTF-8");
			}
			//分割符
			String fieldseprator = req.getReqDataStr("fieldseprator");
			//是否可选
			String optional = req.getReqDataStr("optional");
			//是否唯一
			String unique = req.getReqDataStr("unique");
			//账户类型
			String acct_type = req.getReqDataStr("acct_type");
			//账户层段
			String acct_level = req.getReqDataStr("acct_level");
			// segment_name is put into the map only when PublicValidateUtil.isLegalDBColumnName
			// accepts it; otherwise the key is absent for both the upsert and the read.
			if(PublicValidateUtil.isLegalDBColumnName(segment_name)){
				hashmap.put("segment_name", segment_name);
			}
			hashmap.put("segment_cnname", segment_cnname);
			hashmap.put("segment_fieldseprator", fieldseprator);
			hashmap.put("segment_optional", optional);
			hashmap.put("segment_unique", unique);
			hashmap.put("acct_type", acct_type);
			// The level becomes a column name by appending _COLUMN, so level BASE gives
			// BASE_COLUMN. A null level gives the text null_COLUMN, because Java string
			// concatenation renders null as "null".
			hashmap.put("acct_level", acct_level + "_COLUMN");
			if(fieldseprator != null && !"".equals(fieldseprator)){
				Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryTableCheckInfo", hashmap);
				if (element != null && (element.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateTableCheckInfo", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertTableCheckInfo", hashmap);
				}
			}
			
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryPublicCheckConfigAcct", hashmap);
			req.addRspData(e.removeContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts table-level settings the same way as the public variants, then reads the rule check
	 * configuration. segment_name is echoed into the response ahead of the rows.
	 */
	public void queryRuleCheckConfigNorm() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//段中文名
			String segment_cnname = req.getReqDataStr("segment_cnname");
			if(segment_cnname != null && !"".equals(segment_cnname)){
				segment_cnname = URLDecoder.decode(segment_cnname,"UTF-8");
			}
			//分割符
			String fieldseprator = req.getReqDataStr("fieldseprator");
			//是否可选
			String optional = req.getReqDataStr("optional");
			//是否唯一
			String unique = req.getReqDataStr("unique");
			hashmap.put("segment_name", segment_name);
			hashmap.put("segment_cnname", segment_cnname);
			hashmap.put("segment_fieldseprator", fieldseprator);
			hashmap.put("segment_optional", optional);
			hashmap.put("segment_unique", unique);
			if(fieldseprator != null && !"".equals(fieldseprator)){
				Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryTableCheckInfo", hashmap);
				if (element != null && (element.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateTableCheckInfo", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertTableCheckInfo", hashmap);
				}
			}
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryRuleCheckConfig", hashmap);
			req.addRspData("segment_name", segment_name);
			req.addRspData(e.removeContent());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like queryRuleCheckConfigNorm, but acct_type and acct_level are also echoed back. Neither
	 * value goes into the map, and segment_name is not validated, so the upsert and rule read get
	 * the same parameters as the normal variant.
	 */
	public void queryRuleCheckConfigAcct() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//段中文名
			String segment_cnname = req.getReqDataStr("segment_cnname");
			if(segment_cnname != null && !"".equals(segment_cnname)){
				segment_cnname = URLDecoder.decode(segment_cnname,"UTF-8");
			}
			//分割符
			String fieldseprator = req.getReqDataStr("fieldseprator");
			//是否可选
			String optional = req.getReqDataStr("optional");
			//是否唯一
			String unique = req.getReqDataStr("unique");
			//账户类型
			String acct_type = req.getReqDataStr("acct_type");
			//账户层段
			String acct_level = req.getReqDataStr("acct_level");
			hashmap.put("segment_name", segment_name);
			hashmap.put("segment_cnname", segment_cnname);
			hashmap.put("segment_fieldseprator", fieldseprator);
			hashmap.put("segment_optional", optional);
			hashmap.put("segment_unique", unique);
			if(fieldseprator != null && !"".equals(fieldseprator)){
				Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryTableCheckInfo", hashmap);
				if (element != null && (element.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateTableCheckInfo", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertTableCheckInfo", hashmap);
				}
			}
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryRuleCheckConfig", hashmap);
			req.addRspData("segment_name", segment_name);
			req.addRspData("acct_type", acct_type);
			req.addRspData("acct_level", acct_level);
			req.addRspData(e.removeContent());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a page of column records for a segment, with the account or normal column query
	 * chosen by whether acct_type is present.
	 */
	public void queryColumnInfoByTable() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			// segment_name goes into the map only if it passes the column-name check, as in
			// queryPublicCheckConfigAcct.
			if(PublicValidateUtil.isLegalDBColumnName(segment_name)){
				hashmap.put("segment_name", segment_name);
			}
			//账户类型
			String acct_type = req.getReqDataStr("acct_type");
			hashmap.put("acct_type", acct_type);
			//账户层段
			String acct_level = req.getReqDataStr("acct_level");
			// The _COLUMN suffix is added even when the normal listing is chosen below, so both
			// statements receive the same map.
			hashmap.put("acct_level", acct_level + "_COLUMN");
			//字段名
			String field_name = req.getReqDataStr("field_name");
			hashmap.put("field_name", field_name);
			//字段中文名
			String field_cnname = req.getReqDataStr("field_cnname");
			hashmap.put("field_cnname", field_cnname);

			// 获取传递过来的页码
			String pageNoStr = req.getReqDataStr("pageNum");
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			
			// A non-empty acct_type selects the account column listing; a null or empty one
			// selects the normal listing. Both branches use the same map and paging.
			if(acct_type != null && !"".equals(acct_type)){
				
				//条件查询字段信息
				Element queryElement = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.datacheck.queryAcctColumnInfoByTablelistPage", req.getReqPageInfo(), hashmap);
						
				//返回记录集
				req.addRspData(queryElement.removeContent());
			}else{
				
				//条件查询字段信息
				Element queryElement = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.datacheck.queryNormColumnInfoByTablelistPage", req.getReqPageInfo(), hashmap);
						
				//返回记录集
				req.addRspData(queryElement.removeContent());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loads the check-way settings for one field and check type. check_field_name may hold
	 * comma-separated names: only the first is used for the lookup, but the full text is echoed
	 * back, so "A,B,C" queries A and returns "A,B,C".
	 */
	public void queryCheckWayConfigInfo() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//字段名
			String check_field_name_temp = req.getReqDataStr("check_field_name");
			// Splitting an empty string yields one empty element, so index 0 always exists for
			// non-null input. A null value throws here, and the catch prints the exception without
			// adding any response data.
			String[] check_field_names = check_field_name_temp.split(",");  
			String check_field_name = check_field_names[0];
			//校验项类型
			String check_type = req.getReqDataStr("check_type");

			hashmap.put("segment_name", segment_name);
			hashmap.put("check_field_name", check_field_name);
			hashmap.put("check_type", check_type);
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryCheckWayConfigInfo", hashmap);
			req.addRspData("check_type", check_type);
			req.addRspData("check_field_name", check_field_name_temp);
			req.addRspData(e.removeContent());
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one set of check-way settings to every comma-separated field in check_field_name,
	 * upserting one rule row per field. It then returns a 200 block with callbackType
	 * closeCurrent.
	 */
	public void saveCheckWayConfigInfo() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			//段名
			String segment_name = req.getReqDataStr("segment_name");
			//校验项类型
			String check_type = req.getReqDataStr("check_type");
			//关联的段
			String relseg = req.getReqDataStr("relseg");
			//反向校验
			String reverse_check = req.getReqDataStr("reverse_check");
			//错误提示信息
			String error_msg = req.getReqDataStr("error_msg");
			//错误代码
			String error_code = req.getReqDataStr("error_code");
			//数据列表
			String data_list = req.getReqDataStr("data_list");
			//正则表达式
			String regex = req.getReqDataStr("regex");
			//比较类型
			String compare_type = req.getReqDataStr("compare_type");
			//比较值
			String compare_value = req.getReqDataStr("compare_value");
			//运算关系
			String relation = req.getReqDataStr("relation");
			//操作列表
			String operation_list = req.getReqDataStr("operation_list");
			//操作名称
			String operation_name = req.getReqDataStr("operation_name");
			String check_field_name_temp = req.getReqDataStr("check_field_name");
			String[] check_field_names = check_field_name_temp.split(",");  
			// The single map is reused for every field, but every key is overwritten on each pass,
			// so no value carries over from the previous field.
			for(int i=0; i < check_field_names.length; i++){
				String check_field_name = check_field_names[i];
				
				// A sequence value is drawn for each field before the existence check, so one is
				// consumed even when that field's row is then updated instead of inserted.
				long rule_Id = DBOprProxy.getNextSequenceNumber("ca_chk_quality_rule_conf");
				String rule_id = Long.toString(rule_Id);
				// The rule name joins segment and field with a hyphen, so segment S1 and field AMT
				// give S1-AMT.
				String rule_name = segment_name + "-" + check_field_name;
				hashmap.put("rule_id", rule_id);
				hashmap.put("rule_name", rule_name);
				hashmap.put("segment_name", segment_name);
				hashmap.put("check_type", check_type);
				hashmap.put("check_field_name", check_field_name);
				hashmap.put("relseg", relseg);
				hashmap.put("reverse_check", reverse_check);
				hashmap.put("error_msg", error_msg);
				hashmap.put("error_code", error_code);
				
				hashmap.put("data_list", data_list);
				hashmap.put("regex", regex);
				hashmap.put("compare_type", compare_type);
				hashmap.put("compare_value", compare_value);
				hashmap.put("relation", relation);
				hashmap.put("operation_list", operation_list);
				hashmap.put("operation_name", operation_name);
				// Any row returned by queryCheckWayConfigInfo for this map counts as an existing
				// rule and leads to an update; otherwise the rule is inserted.
				Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryCheckWayConfigInfo", hashmap);
				if (e != null && (e.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateCheckWayConfigInfo", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertCheckWayConfigInfo", hashmap);
				}
				
				
			}
			// The success block is written only after every field has been saved. An exception
			// jumps to the catch, which only prints it, so the response then carries no retCode.
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "dataQualityCheckInfo_Src");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl","");
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes all check configuration for one segment: table info, public checks and rule checks.
	 * The three deletes run in one transaction, so they are committed together or rolled back
	 * together.
	 */
	public void deleteDataQualityCheckInfoSrc() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String segment_name = req.getReqDataStr("segment_name");
			hashmap.put("segment_name", segment_name);
			// 开启事务
			commonDao.beginTransaction();
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteQualityCheckTableInfo", hashmap);
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteQualityCheckPublicInfo", hashmap);
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteQualityCheckRuleInfo", hashmap);
			commonDao.commitTransaction();
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "dataQualityCheckInfo_Src");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl","");
			

		} catch (Exception e) {
			try {
				// On any failure the transaction is rolled back and a 300 block is returned. The
				// inner try exists because addRspData can throw JDOMException.
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				String errorText = e.toString();
				// The message keeps only the text from the last occurrence of Cause, so "...;
				// Cause: X" becomes "Cause: X". If Cause never appears, the whole exception text
				// is returned.
				int causeIndex = errorText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errorText.substring(causeIndex) : errorText);
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes public check column configuration matched by field_name alone, inside a transaction.
	 * The failure path is the same as in deleteDataQualityCheckInfoSrc.
	 */
	public void deleteDataQualityPublicCheckInfo() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String field_name= req.getReqDataStr("field_name");
			hashmap.put("field_name", field_name);
			
			// 开启事务
			commonDao.beginTransaction();
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteQualityCheckPublicColumnInfo", hashmap);
			commonDao.commitTransaction();
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "dataQualityPublicConfig");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl","");
			

		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				String errorText = e.toString();
				int causeIndex = errorText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errorText.substring(causeIndex) : errorText);
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes rule check column configuration matched by check_field_name alone, inside a
	 * transaction. The failure path is the same as in deleteDataQualityCheckInfoSrc.
	 */
	public void deleteDataQualityRuleCheckInfo() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String check_field_name= req.getReqDataStr("check_field_name");
			hashmap.put("check_field_name", check_field_name);
			
			// 开启事务
			commonDao.beginTransaction();
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteQualityCheckRuleColumnInfo", hashmap);
			commonDao.commitTransaction();
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "dataQualityRuleConfig");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl","");
			

		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				String errorText = e.toString();
				int causeIndex = errorText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errorText.substring(causeIndex) : errorText);
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves a batch of public check rows posted as indexed fields such as segment_name_0 and
	 * field_name_0, with count giving how many indexes to read. Each row is upserted on its own,
	 * with no transaction around the batch.
	 */
	public void saveDataQualityPublicConfig() {
		try {
			// 拼装SQL参数
			HashMap<String, String> hashmap = new HashMap<String, String>();
			// With count zero or negative the loop does not run, and the 200 success block is
			// still returned.
			int count = req.getReqDataInteger("count");
			for(int i = 0; i < count; i++){
				//段名
				String segment_name = req.getReqDataStr("segment_name" + "_" + i);
				//字段名
				String field_name = req.getReqDataStr("field_name" + "_" + i);
				//字段中文名
				String field_cnname = req.getReqDataStr("field_cnname" + "_" + i);
				//校验类型
				String field_type = req.getReqDataStr("field_type" + "_" + i);
				// A row with no check type is skipped entirely: nothing is inserted, updated or
				// deleted for it, and the loop moves to the next index.
				if(field_type == null  || "".equals(field_type)){
					continue;
				}
				//校验参数
				String field_type_parm = req.getReqDataStr("field_type_parm" + "_" + i);
				//是否可选
				String field_optional = req.getReqDataStr("field_optional" + "_" + i);
				//错误提示
				String field_tip = req.getReqDataStr("field_tip" + "_" + i);
				
				hashmap.put("segment_name", segment_name);
				hashmap.put("field_name", field_name);
				hashmap.put("field_cnname", field_cnname);
				hashmap.put("field_type", field_type);
				hashmap.put("field_type_parm", field_type_parm);
				hashmap.put("field_optional", field_optional);
				hashmap.put("field_tip", field_tip);
				
				// queryDataQualityPublicConfig detects an existing row for the current map; the
				// map is shared across rows, but all seven keys are reset before this query.
				Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.queryDataQualityPublicConfig", hashmap);
				if (e != null && (e.removeContent()).size() > 0) {
					commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.datacheck.updateDataQualityPublicConfig", hashmap);
				}else{
					commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataQualityPublicConfig", hashmap);
				}
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导入数据质量管理
	 */
	public void importDataQuailtyCheck() {
		// retCode and retMessage collect the outcome of every branch and are written once at the
		// end, outside the main try, so a status block is sent even after a caught exception.
		String retCode = "";
		String retMessage = "";
		InputStream is = null;
		try {
			Element ele = req.getReqData();
			// The upload is described by the impFile child of the request data: fileid identifies
			// the stored file, and name supplies the extension.
			String fileid = ele.getChild("impFile").getAttributeValue("fileid");
			String fileName = ele.getChild("impFile").getAttributeValue("name");
			// The extension is the text after the last dot, in lowercase, so Rules.XLSX gives
			// xlsx; a name without a dot makes the whole lowercased name the extension.
			String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1)
					.toLowerCase();
			System.out.println("-----------上传的文件名：" + fileName
					+ "----------------");
			System.out.println("-----------文件扩展名：" + fileExt
					+ "----------------");
			Workbook wb = null;
			// The stored upload is looked up by its numeric id under the root session; a
			// non-numeric fileid throws and falls into the generic failure below.
			BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			DataQuailtyCheckExcel dataCheck = new DataQuailtyCheckExcel();
			InsertDataQuailtyCheck insertDataCheck = new InsertDataQuailtyCheck();
			Map<String, Object> baseMap = new HashMap<String, Object>();
			if ("xls".equals(fileExt) || "xlsx".equals(fileExt)
					|| "zip".equals(fileExt)) {
				if ("xls".equals(fileExt)) {
					// 获取Excel文档对象
					wb = new HSSFWorkbook(bf.getFileDataAsStream());
					baseMap = dataCheck.ReadExcel(wb,commonDao);
					// ReadExcel validates the workbook and records problems in erroInfo. The three
					// lists are taken from the returned map only when the check passes; otherwise
					// the error text is appended to the 300 message and nothing is written.
					if(dataCheck.erroInfo.isCheckPass() == false){
						retCode = "300";
						retMessage = "导入失败！" + dataCheck.erroInfo.getErrorinfo();
					}else{
						List<String> dataQuailtyCheckRuleList = (List<String>) baseMap.get("dataQuailtyCheckRuleList");
						List<String>  dataQuailtyCheckPublicList = (List<String>) baseMap.get("dataQuailtyCheckPublicList");
						List<DataQuailtyCheck>  dataQuailtyCheckList = (List<DataQuailtyCheck>) baseMap.get("dataQuailtyCheckList");
						//开启事务
						commonDao.beginTransaction();
						// Both deletes and the insert run inside one transaction, so all three are
						// committed together or undone together by the rollBack in the outer
						// catch.
						insertDataCheck.delDataCheckRule(dataQuailtyCheckRuleList,commonDao);
						insertDataCheck.delDataCheckPublic(dataQuailtyCheckPublicList,commonDao);
						insertDataCheck.insertDataCheck(dataQuailtyCheckList,commonDao);
						//事务提交
						commonDao.commitTransaction();
						retCode = "200";
						retMessage = "导入成功";
					}
				} else if ("xlsx".equals(fileExt)) {
					// The same validation and write steps as the xls branch, but read with
					// XSSFWorkbook for the xlsx format.
					wb  = new XSSFWorkbook(bf.getFileDataAsStream());
					baseMap = dataCheck.ReadExcel(wb,commonDao);
					if(dataCheck.erroInfo.isCheckPass() == false){
						retCode = "300";
						retMessage = "导入失败！" + dataCheck.erroInfo.getErrorinfo();
					}else{
						List<String> dataQuailtyCheckRuleList = (List<String>) baseMap.get("dataQuailtyCheckRuleList");
						List<String>  dataQuailtyCheckPublicList = (List<String>) baseMap.get("dataQuailtyCheckPublicList");
						List<DataQuailtyCheck>  dataQuailtyCheckList = (List<DataQuailtyCheck>) baseMap.get("dataQuailtyCheckList");
						//开启事务
						commonDao.beginTransaction();
						insertDataCheck.delDataCheckRule(dataQuailtyCheckRuleList,commonDao);
						insertDataCheck.delDataCheckPublic(dataQuailtyCheckPublicList,commonDao);
						insertDataCheck.insertDataCheck(dataQuailtyCheckList,commonDao);
						//事务提交
						commonDao.commitTransaction();
						retCode = "200";
						retMessage = "导入成功";
					}
				} else if ("zip".equals(fileExt)) {
					// 将上传的压缩文件保存到磁盘
					String filePath = ReadZipFile.saveFile(
							bf.getFileDataAsStream(),
							"MOKPI", fileExt);
					// ZipFile opens from a path, which is why the upload is first written to disk
					// with ReadZipFile.saveFile; the same path is used later to delete that copy.
					ZipFile zipfile = new ZipFile(filePath);
					Enumeration<ZipEntry> em = zipfile.getEntries();
					//开启事务
					commonDao.beginTransaction();
					// Each entry runs inside the one transaction opened above. A failing entry
					// sets retCode to 300 and stops the loop, and the transaction is then rolled
					// back, so no entry's deletes and inserts are kept and the failure reaches
					// the response.
					while (em.hasMoreElements()) {
						// The map is cleared on every entry, but ReadExcel's return value replaces
						// it right away; the reader keeps its rows, so each entry gets a new one.
						baseMap.clear();
						// A new reader for each entry keeps one workbook's erroInfo and rows from
						// carrying over into the next entry's check.
						dataCheck = new DataQuailtyCheckExcel();
						ZipEntry zipEntry = em.nextElement();
						String tempFileName = zipEntry.getName();
						// The suffix test is case-sensitive, so an entry named A.XLSX matches
						// neither branch and is skipped.
						if (tempFileName.endsWith(".xlsx")) {
							wb = new XSSFWorkbook(zipfile.getInputStream(zipEntry));
						} else if (tempFileName.endsWith(".xls")) {
							wb = new HSSFWorkbook(zipfile.getInputStream(zipEntry));
						} else {
							continue;
						}
						// An entry that ends in neither .xlsx nor .xls is skipped above.
						baseMap = dataCheck.ReadExcel(wb,commonDao);
						if(dataCheck.erroInfo.isCheckPass() == false){
							retCode = "300";
							retMessage = "导入失败！" + dataCheck.erroInfo.getErrorinfo();
							break;
						}else{
							List<String> dataQuailtyCheckRuleList = (List<String>) baseMap.get("dataQuailtyCheckRuleList");
							List<String>  dataQuailtyCheckPublicList = (List<String>) baseMap.get("dataQuailtyCheckPublicList");
							List<DataQuailtyCheck>  dataQuailtyCheckList = (List<DataQuailtyCheck>) baseMap.get("dataQuailtyCheckList");
							insertDataCheck.delDataCheckRule(dataQuailtyCheckRuleList,commonDao);
							insertDataCheck.delDataCheckPublic(dataQuailtyCheckPublicList,commonDao);
							insertDataCheck.insertDataCheck(dataQuailtyCheckList,commonDao);
						}
					}
					// If no entry failed, the transaction commits and 200 is returned. This also
					// happens when the zip holds no workbook entries at all.
					if ("300".equals(retCode)) {
						commonDao.rollBack();
					} else {
						//事务提交
						commonDao.commitTransaction();
						retCode = "200";
						retMessage = "导入成功";
					}
					// The zip file is closed and the saved copy deleted only when no exception is thrown.
					// Any exception above skips both, leaving the file open and on disk.
					zipfile.close();
					ReadZipFile.deleteFile(filePath);//删除磁盘中的文件
				}
			} else {
				// For any other extension, the plan_del_upfile_record statement runs with this
				// fileid, and a 300 message lists the accepted formats.
				HashMap<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("fileid", fileid);
				commonDao
						.deleteByNamedSql(
								"com.valbetor.sunrpt.mybatis.public.report.plan_del_upfile_record",
								paramValues);
				retCode = "300";
				retMessage = "导入的必须是.xls或者.xlsx格式的文件或者.zip格式的文件";
			}
		} catch (Exception e) {
			// Any exception, whether from parsing, validation or the database, triggers rollBack
			// and replaces the outcome with a generic 300 message; the details are only printed.
			commonDao.rollBack();
			retCode = "300";
			retMessage = "系统错误，导入失败";
			e.printStackTrace();
		}
		// The status block gets its own try because addRspData can throw JDOMException. navTabId
		// and callbackType are the same for every outcome.
		try {
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "manager_mokpiconfig");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}
}
