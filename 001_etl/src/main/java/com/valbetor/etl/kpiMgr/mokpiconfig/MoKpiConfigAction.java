/*
 * Maintains MO data KPI models: a model row keyed by data_src plus a set of column rows, all read
 * and written through named SQL on commonDao, with results and status fields returned through req.
 * Add and update go through a check first (checkMoKpiConfig then addMoKpiConfig,
 * checkMoKpiConfigForUpdate then updateMoKpiConfig), which replies with retCode 300 and writes
 * nothing when the code or name is already taken. Each write puts the model row and its column
 * rows in one transaction, committed at the end and rolled back in the catch. Import reads
 * uploaded .xls, .xlsx or .zip workbooks through AnalyzeMoKpiConfigExcel and saves them through
 * InsertMoKpiConfigExcel. Export builds one Excel file per data_src and zips them under the home
 * data/mokpi folder.
 */
package com.valbetor.etl.kpiMgr.mokpiconfig;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 说明：MO 数据指标模型配置类
 */
public class MoKpiConfigAction extends Actor{
	
	/**
	 * 分页查询
	 */
	public void queryMoKpiConfigWithPage(){
		try {
			// Filters are read from the looks.* request fields and passed to the paged query under
			// the keys data_src and src_name.
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String data_src = req.getReqDataStr("looks.data_src");
			String src_name = req.getReqDataStr("looks.src_name");
			// A non-empty filter is wrapped in % for a substring match, so "abc" becomes "%abc%";
			// a null filter stays null in the map.
			if (data_src!=null&&data_src!="") {
				data_src = "%" + data_src + "%";
			}
			if (src_name!=null&&src_name!="") {
				src_name = "%" + src_name + "%";
			}
			hashmap.put("data_src", data_src);
			hashmap.put("src_name", src_name);
			// pageNum is optional; when it is absent, req keeps its current page number. A
			// non-numeric value throws NumberFormatException, which the catch only prints, so no
			// rows are sent.
			String pageNoStr = req.getReqDataStr("pageNum");//页码，条件为外部提交
			if(pageNoStr!=null&&!"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			// The named query pages with req's page info and returns an element whose children are
			// the rows; removeContent detaches them so they can go into the response.
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.mokpi.query_kpi_datatablelistPage",
					req.getReqPageInfo(), hashmap);
			req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 新增之前校验模型编码、模型名称是否存在
	 * 说明：如果存在，不往下执行新增操作；如果不存在，执行新增操作
	 */
	public void checkMoKpiConfig(){
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			String data_src = req.getReqDataStr("data_src");
			String src_name = req.getReqDataStr("src_name");
			hashmap.put("data_src", data_src);
			// The code lookup is checked before the name lookup, so when both are taken only the
			// code message is sent.
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableById", hashmap);			
			int data_src_size = e.removeContent().size();
			hashmap2.put("src_name", src_name);
			Element src_name_e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableBySrcname", hashmap2);			
			int src_name_size = src_name_e.removeContent().size();
			// retCode 300 with an empty callbackType keeps the dialog open and shows the message;
			// the add runs in this same request only when neither lookup found a row.
			if (data_src_size > 0) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "该模型编码已经存在！");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			}else if(src_name_size > 0){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "该模型名称已经存在！");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			}else{
				addMoKpiConfig();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 校验通过后，新增数据
	 */
	public void addMoKpiConfig(){	
		try {
			// hashmap holds the model row; hashmap2 is cleared and refilled for each column row.
			HashMap<String, String> hashmap = new HashMap<String, String>();
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			String data_src = req.getReqDataStr("data_src");
			String src_name = req.getReqDataStr("src_name");
			String mo_type = req.getReqDataStr("mo_type");
			String data_table_all_f = req.getReqDataStr("data_table_all_f");
			String data_table_all_s = req.getReqDataStr("data_table_all_s");
			String data_table_add_f = req.getReqDataStr("data_table_add_f");
			String data_table_add_s = req.getReqDataStr("data_table_add_s");
			String data_table_rec_f = req.getReqDataStr("data_table_rec_f");
			String data_table_rec_s = req.getReqDataStr("data_table_rec_s");
			String date_key = req.getReqDataStr("date_key");
			String org_pa_key = req.getReqDataStr("org_pa_key");
			String org_biz_key = req.getReqDataStr("org_biz_key");
			String user_key = req.getReqDataStr("user_key");
			String area_no_key = req.getReqDataStr("area_no_key"); 
			// The column lists are parallel: index i of every list describes the same column. Each
			// list must be at least as long as data_column_list, or get(i) throws and the whole
			// add is rolled back.
			List<String> data_column_list = req.getReqDataTexts("data_column");//字段名
			List<String> col_type_list = req.getReqDataTexts("col_type");//字段类型
			List<String> col_name_p_list = req.getReqDataTexts("col_name_p");//字段中文名称
			List<String> col_rule_p_list = req.getReqDataTexts("col_rule_p");//字段取值规则
			List<String> use_type_list = req.getReqDataTexts("use_type");//是否用户相关度有值
			List<String> input_box_type_list = req.getReqDataTexts("input_box_type");//输入框类型
			List<String> dict_type_list = req.getReqDataTexts("dict_type");//数据字典类型
			List<String> currency_column_list = req.getReqDataTexts("currency_column");//币种字段
			List<String> sort_no_list = req.getReqDataTexts("sort_no");//序号
			hashmap.put("data_src", data_src);//数据来源
			hashmap.put("src_name", src_name);//模型名称
			hashmap.put("mo_type", mo_type);//模型类型
			hashmap.put("data_table_all_f", data_table_all_f);
			hashmap.put("data_table_all_s", data_table_all_s);
			hashmap.put("data_table_add_f", data_table_add_f);
			hashmap.put("data_table_add_s", data_table_add_s);
			hashmap.put("data_table_rec_f", data_table_rec_f);
			hashmap.put("data_table_rec_s", data_table_rec_s);
			hashmap.put("date_key", date_key); //日期键
			hashmap.put("org_pa_key", org_pa_key); //父机构键
			hashmap.put("org_biz_key", org_biz_key); //经营机构键
			hashmap.put("user_key", user_key); //客户键
			hashmap.put("area_no_key", area_no_key); //地区号
			// user_flag is always "1", both for the model row and for each column row.
			hashmap.put("user_flag", "1"); //用户标志
			// The model row and its column rows share one transaction, so a failed column insert
			// also undoes the model row.
			commonDao.beginTransaction();
			int result = 0;
			result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataTable", hashmap);//插入模型表数据
			/**插入模型字段数据*/
			if (data_column_list != null && data_column_list.size() > 0) {
				for (int i = 0; i < data_column_list.size(); i++) {
					hashmap2.clear();
					String data_column = data_column_list.get(i);
					// An empty data_column skips the whole row, and the entries of the other lists
					// at that index are ignored.
					if (!"".equals(data_column) && data_column != null) {
						hashmap2.put("data_src", data_src);//数据源
						hashmap2.put("data_column", data_column);//表字段
						hashmap2.put("col_type", col_type_list.get(i));//字段类型
						hashmap2.put("col_name_p", col_name_p_list.get(i));//字段中文名称
						hashmap2.put("col_rule_p", col_rule_p_list.get(i));//字段取值规则
						hashmap2.put("user_type", use_type_list.get(i));//是否用户相关度有值
						hashmap2.put("input_box_type", input_box_type_list.get(i));//输入框类型
						hashmap2.put("dict_type", dict_type_list.get(i));//数据字典类型
						hashmap2.put("currency_column", currency_column_list.get(i));//币种字段
						hashmap2.put("user_flag", "1"); //用户标志
						hashmap2.put("sort_no", sort_no_list.get(i));//序号
						// result is overwritten by each insert. The success check below therefore
						// reflects the last column inserted, or the model row when no column was
						// inserted.
						result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataCol", hashmap2);
					}
				}
			}	
			commonDao.commitTransaction();
			// The commit has already happened, so retCode 300 here only reports a zero count and
			// undoes nothing.
			if(result > 0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				// The message keeps the text from the last "Cause" onward. When the word is
				// absent, lastIndexOf returns -1 and Math.max turns it into 0, so the full
				// exception text is sent.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}			
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除字段
	 */
	public void deleteMoKpiDataCol() throws Exception{
		String dataSrc = req.getReqDataStr("dataSrc");
		List<String> dataColList = req.getReqDataTexts("dataColArray");
		// Column names arrive as one comma-separated text in the first value, so "COL_A,COL_B"
		// becomes two names. An empty list makes get(0) throw before the transaction starts.
		String[] dataColArray = dataColList.get(0).split(",");
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("dataSrc", dataSrc);
		paraMap.put("dataColArray", dataColArray);
		try {
			commonDao.beginTransaction();
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.mokpi.delMoKpiDataColByDataSrcAndColumns", paraMap);
			commonDao.commitTransaction();
			// The reply is a bare boolean JSON value, not the retCode fields the other handlers
			// send.
			req.addRspJsonData(true);
		} catch (BimisException e) {
			commonDao.rollBack();
			req.addRspJsonData(false);
			e.printStackTrace();
		}		
	}
	
	/** 修改之前ajax验证模型名称是否存在
	 * 说明：如果存在，不可往下修改；如果不存在，即可继续修改
	 * @throws JDOMException
	 */
	public void checkMoKpiConfigForUpdate() throws JDOMException{
		try {
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			String data_src = req.getReqDataStr("data_src");
			String src_name = req.getReqDataStr("src_name");
			String src_name_old = req.getReqDataStr("src_name_old");
			hashmap2.put("src_name", src_name);
			Element src_name_e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableBySrcname", hashmap2);			
			int src_name_size = src_name_e.removeContent().size();
			// A name found in the table counts as a conflict only if it differs from src_name_old,
			// so a model saved under its unchanged name passes. A null src_name makes equals
			// throw, and the generic failure message is sent.
			if (!src_name.equals(src_name_old) && src_name_size > 0) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "该模型名称已经存在！");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} else{
				// updateMoKpiConfig catches its own exceptions, so this catch covers only the
				// lookup and the check above.
				updateMoKpiConfig();
			}			
		} catch (Exception e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败，请联系管理员！");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
			e.printStackTrace();
		}
	}

	/**
	 * 修改
	 */
	public void updateMoKpiConfig(){
		
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			HashMap<String, String> hashmap3 = new HashMap<String, String>();
			String data_src = req.getReqDataStr("data_src");
			String src_name = req.getReqDataStr("src_name");
			String mo_type = req.getReqDataStr("mo_type");
			String data_table_all_f = req.getReqDataStr("data_table_all_f");
			String data_table_all_s = req.getReqDataStr("data_table_all_s");
			String data_table_add_f = req.getReqDataStr("data_table_add_f");
			String data_table_add_s = req.getReqDataStr("data_table_add_s");
			String data_table_rec_f = req.getReqDataStr("data_table_rec_f");
			String data_table_rec_s = req.getReqDataStr("data_table_rec_s");
			String date_key = req.getReqDataStr("date_key");
			String org_pa_key = req.getReqDataStr("org_pa_key");
			String org_biz_key = req.getReqDataStr("org_biz_key");
			String user_key = req.getReqDataStr("user_key");
			String area_no_key = req.getReqDataStr("area_no_key"); 
			List<String> data_column_list = req.getReqDataTexts("data_column");//字段名
			List<String> col_type_list = req.getReqDataTexts("col_type");//字段类型
			List<String> col_name_p_list = req.getReqDataTexts("col_name_p");//字段中文名称
			List<String> col_rule_p_list = req.getReqDataTexts("col_rule_p");//字段取值规则
			List<String> use_type_list = req.getReqDataTexts("use_type");//是否用户相关度有值
			List<String> input_box_type_list = req.getReqDataTexts("input_box_type");//输入框类型
			List<String> dict_type_list = req.getReqDataTexts("dict_type");//数据字典类型
			List<String> currency_column_list = req.getReqDataTexts("currency_column");//币种字段
			List<String> sort_no_list = req.getReqDataTexts("sort_no");//序号
			hashmap.put("data_src", data_src);//数据来源
			hashmap.put("src_name", src_name);//模型名称
			hashmap.put("mo_type", mo_type);//模型类型
			hashmap.put("data_table_all_f", data_table_all_f);
			hashmap.put("data_table_all_s", data_table_all_s);
			hashmap.put("data_table_add_f", data_table_add_f);
			hashmap.put("data_table_add_s", data_table_add_s);
			hashmap.put("data_table_rec_f", data_table_rec_f);
			hashmap.put("data_table_rec_s", data_table_rec_s);
			hashmap.put("date_key", date_key); //日期键
			hashmap.put("org_pa_key", org_pa_key); //父机构键
			hashmap.put("org_biz_key", org_biz_key); //经营机构键
			hashmap.put("user_key", user_key); //客户键
			hashmap.put("area_no_key", area_no_key); //地区号
			hashmap.put("user_flag", "1"); //用户标志
			commonDao.beginTransaction();
			int result = 0;
			// Column rows are replaced, not merged: every row for data_src is deleted and the
			// submitted rows are inserted again in the same transaction. Columns left out of the
			// form are dropped.
			result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.mokpi.updateMoKpiDataTable", hashmap);//更新模型表数据
			hashmap3.put("data_src",data_src);
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.mokpi.delMoKpiDataCol", hashmap3);//先删除该模型的配置字段
			/**
			 * 再插入模型字段数据
			 */
			if (data_column_list != null && data_column_list.size() > 0) {
				for (int i = 0; i < data_column_list.size(); i++) {
					hashmap2.clear();
					String data_column = data_column_list.get(i);
					// As in the add, an empty data_column skips that index in all the parallel
					// lists.
					if (!"".equals(data_column) && data_column != null) {
						hashmap2.put("data_src", data_src);//数据源
						hashmap2.put("data_column", data_column);//表字段
						hashmap2.put("col_type", col_type_list.get(i));//字段类型
						hashmap2.put("col_name_p", col_name_p_list.get(i));//字段中文名称
						hashmap2.put("col_rule_p", col_rule_p_list.get(i));//字段取值规则
						hashmap2.put("user_type", use_type_list.get(i));//是否用户相关度有值
						hashmap2.put("input_box_type", input_box_type_list.get(i));//输入框类型
						hashmap2.put("dict_type", dict_type_list.get(i));//数据字典类型
						hashmap2.put("currency_column", currency_column_list.get(i));//币种字段
						hashmap2.put("user_flag", "1"); //用户标志
						hashmap2.put("sort_no", sort_no_list.get(i));//序号
						result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.mokpi.insertMoKpiDataCol", hashmap2);
					}
				}
			}
			
			commonDao.commitTransaction();
			// When no non-empty column was sent, result still holds the count from the model-row
			// update.
			if(result > 0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 删除
	 */
	public void deleteMoKpiConfig(){
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			List<String> data_src_list = req.getReqDataTexts("data_src_checkboxs");
			// An empty or missing selection starts no transaction and sends no response fields.
			if(data_src_list !=null && data_src_list.size() > 0){
				commonDao.beginTransaction();
				// Each selected data_src has its model row and its column rows deleted inside one
				// transaction, so one failing delete undoes every delete in the selection.
				for(int i = 0;i<data_src_list.size();i++){
					hashmap.clear();
					String data_src = data_src_list.get(i);
					hashmap.put("data_src", data_src);
					commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.mokpi.delMoKpiData", hashmap);
					hashmap2.clear();
					hashmap2.put("data_src", data_src);
					commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.mokpi.delMoKpiDataCol", hashmap2);
				}
				commonDao.commitTransaction();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "删除成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			}
		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				// The same "Cause" trimming as in the add applies, sending the whole text when the
				// word is absent.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}		
	}

	/**
	 * 查询详细信息
	 */
	public void findMoKpiConfigTableById(){
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String data_src = req.getReqDataStr("data_src");
			hashmap.put("data_src", data_src);
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableById", hashmap);	
			// Model rows go into the default response data and column rows under Results2, so the
			// page reads the two sets separately by those keys.
			req.addRspData(e.removeContent());
			Element templateEle = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataColById", hashmap);
			req.addRspData("Results2", templateEle.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 校验并导入
	 */
	public void importMoKpiConfig(){
		
		// retCode and retMessage start empty and are set by whichever branch runs; they are sent
		// together after the try.
		String retCode = "";
		String retMessage = "";
		InputStream is = null;	
		try {
			Element ele = req.getReqData();
			String fileid = ele.getChild("impFile").getAttributeValue("fileid");//获取上传文件的fileid
			String fileName = ele.getChild("impFile").getAttributeValue("name");//获取上传文件的文件名
			// The extension is the text after the last dot, lowercased, so "Model.XLSX" gives
			// "xlsx". A name with no dot gives the whole name, since lastIndexOf returns -1, and
			// that fails the type check.
			String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
			System.out.println("-----------上传的文件名：" + fileName + "----------------");
			System.out.println("-----------文件扩展名：" + fileExt + "----------------");
			Workbook wb = null;
			// The upload is looked up by its numeric fileid in the root session; a non-numeric id
			// throws and ends in the system-error reply.
			BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			AnalyzeMoKpiConfigExcel anamokpi = new AnalyzeMoKpiConfigExcel();//调用解析上传的excel 文件类
			InsertMoKpiConfigExcel insertmokpi = new InsertMoKpiConfigExcel();//调用导入数据库类
			Map<String,Object> baseMap = new HashMap<String,Object>();
			/** 按文件类型分支处理 */
			if (!"xls".equals(fileExt) && !"xlsx".equals(fileExt) && !"zip".equals(fileExt)) {
				retCode="300";
				retMessage="导入的必须是.xls或者.xlsx格式的文件或者.zip格式的文件";
			}else if("xls".equals(fileExt)){
				wb = new HSSFWorkbook(bf.getFileDataAsStream());
				baseMap = anamokpi.ReadExcel(wb,commonDao);
			    // ReadExcel reports its validation result through anamokpi.erroInfo; nothing is
			    // written unless the check passes.
			    if (!anamokpi.erroInfo.isCheckpass()) {
					retCode="300";
					retMessage="导入失败！"+anamokpi.erroInfo.getErrorinfo();			
					}else{
						// tableflag "1" inserts and "2" updates; any other value commits a
						// transaction with no writes and still reports success.
						String tableflag = baseMap.get("tableflag").toString();
						commonDao.beginTransaction();
						if("1".equals(tableflag)){//插入表
							insertmokpi.insertMokpi(baseMap,commonDao) ;  
						} 
						if("2".equals(tableflag)){ //更新表
							insertmokpi.updateMokpi(baseMap,commonDao) ;
						}
						commonDao.commitTransaction(); 
						retCode="200";
						retMessage="导入成功";			     
					}			      	
			}else if("xlsx".equals(fileExt)){
				// The .xlsx branch repeats the .xls steps, using XSSFWorkbook instead of
				// HSSFWorkbook to open the stream.
				wb = new XSSFWorkbook(bf.getFileDataAsStream());
				baseMap = anamokpi.ReadExcel(wb,commonDao);
				 if (!anamokpi.erroInfo.isCheckpass()) {
						retCode="300";
						retMessage="导入失败！"+anamokpi.erroInfo.getErrorinfo();		 									
					}else{
						String tableflag = baseMap.get("tableflag").toString();
						commonDao.beginTransaction();
						if("1".equals(tableflag)){//插入表
							insertmokpi.insertMokpi(baseMap,commonDao) ; 
						} 
						if("2".equals(tableflag)){ //更新表
							insertmokpi.updateMokpi(baseMap,commonDao) ;
						}
						commonDao.commitTransaction();
						retCode="200";
						retMessage="导入成功";			      
					}    
			}
			else if("zip".equals(fileExt)){//文件为.zip格式
				
				// ReadZipFile first saves the archive to a file so ZipFile can read its entries.
				// The file is closed and deleted only when the loop ends without an exception.
				String filePath = ReadZipFile.saveFile(bf.getFileDataAsStream(), "MOKPI", fileExt);
	    		ZipFile zipfile = new ZipFile(filePath);
	    		Enumeration<ZipEntry> em =zipfile.getEntries();
				// One transaction covers the writes of every workbook in the archive.
				commonDao.beginTransaction();
	    		while (em.hasMoreElements())
	    		{
	    			baseMap.clear();
	    			ZipEntry zipEntry = em.nextElement();
	    			String tempFileName =zipEntry.getName();
	    			// Only entry names ending in ".xlsx" or ".xls" open a new workbook; any other
	    			// entry, such as a folder, is skipped.
	    			if(tempFileName.endsWith(".xlsx")){
	        			wb = new XSSFWorkbook(zipfile.getInputStream(zipEntry));
	        		}else if(tempFileName.endsWith(".xls")){
	        			wb = new HSSFWorkbook(zipfile.getInputStream(zipEntry));
	        		}else{
	        			continue;
	        		}
	    			baseMap = anamokpi.ReadExcel(wb,commonDao);
	    			// A check failure here only sets the message; the loop goes on, and after the
	    			// loop any failure rolls back all entries and keeps the failure message.
	    			if (!anamokpi.erroInfo.isCheckpass()) {
						retCode="300";
						retMessage="导入失败！"+anamokpi.erroInfo.getErrorinfo();		 									
					}else{
						// Entries that pass the check are written right away, inside the
						// transaction opened before the loop.
						String tableflag = baseMap.get("tableflag").toString();
						if("1".equals(tableflag)){//插入表
							insertmokpi.insertMokpi(baseMap,commonDao) ; 
						} 
						if("2".equals(tableflag)){ //更新表
							insertmokpi.updateMokpi(baseMap,commonDao) ;
						}
					}   
	    		}
	    		// A zip with no .xls or .xlsx entry leaves retCode empty, so it commits nothing
	    		// and reports success.
	    		if ("300".equals(retCode)) {
	    			commonDao.rollBack();
	    		} else {
	    			commonDao.commitTransaction();
					retCode="200";
					retMessage="导入成功";	
	    		}
				zipfile.close();
				ReadZipFile.deleteFile(filePath);
			}		
		} catch (Exception e) {			
			// Any exception rolls back and replaces the reply with a system-error message that
			// carries the exception message.
			commonDao.rollBack();
			retCode="300";
			retMessage="系统错误，导入失败："+e.getMessage();
			e.printStackTrace();
		}
		try {
			// callbackType closeCurrent is sent for both success and failure.
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId","");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl","");
		} catch (JDOMException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 描述：MO 数据指标模型批量导出到excel，打包为zip
	 */
	public void exportMoKpiDataExcel() {
		// Each key is the model-row list for one data_src and each value is its column rows. The
		// zip entries follow the HashMap iteration order, not necessarily the order of the
		// request.
		Map<List<Element>,List<List<Element>>> rsmap = new HashMap<List<Element>,List<List<Element>>>();
		try {		
			String data_src_list = req.getReqDataStr("data_src_list");//获取导出的数据源集合
			// data_src_list is comma-separated, so "A,B" exports two workbooks into one zip.
			String[] data_src_arr = data_src_list.split(",");
			for(int i = 0;i<data_src_arr.length;i++){
				List<Element> tablelistElement = queryMoKpiDataTableAll(data_src_arr[i]);//获取模型表数据
				List<List<Element>> collistElement = queryMoKpiDataColAll(data_src_arr[i]);//获取模型字段数据
				rsmap.put(tablelistElement, collistElement);
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");	
			// The zip is named mokpidata followed by the time in yyyyMMddHHmm form, so two exports
			// in the same minute get the same path.
			String zipName =format.format(new Date());//以时间作为压缩zip的文件名
			zipName = "mokpidata" + zipName + ".zip"; 
			String tt= FileUtil.getHomePath()+"data"+File.separator+"mokpi";
			File f = new File(FileUtil.getHomePath()+"data"+File.separator+"mokpi");
			// mkdir creates only the last folder, so the home data folder must already exist.
			if(!f.exists())
				f.mkdir();
			String zipPath = FileUtil.getHomePath()+"data"+File.separator+"mokpi"+File.separator+zipName;
			String excelfilename = "";
			System.out.println("压缩文件路径:"+zipPath);
			byte[] buf =new byte[1024];
			ZipOutputStream out =new ZipOutputStream(new FileOutputStream(zipPath));
			Iterator it=rsmap.entrySet().iterator();  
	    	while (it.hasNext())    
	    	{      
				Map.Entry e = (Map.Entry)it.next();
				List<Element> tablelistElement = (List<Element>)e.getKey();
				// The first model row gives the data_src used in the workbook name. A data_src
				// with no model row makes get(0) throw, and the export ends with no file in the
				// response.
				Element tableElemnt = tablelistElement.get(0);
				String data_src =  tableElemnt.getChildText("data_src");
				List<List<Element>> rl = (List<List<Element>>)e.getValue();
				excelfilename = ExcelUtil.exportExcel(  
	        			rl,tablelistElement,"MoData_Kpi_Model","MoData_Kpi_Model_"+data_src);
	        	File excelFile = new File(excelfilename);
	        	FileInputStream in = new FileInputStream(excelFile);  
	    		// Each workbook file is copied into the zip as one entry named after the file.
	    		out.putNextEntry(new ZipEntry(excelFile.getName()));//根据excel文件名作为压缩包zip文件内部excel文件名称	
	    		out.setEncoding("gbk");//设置编码，避免文件名的乱码
	        	int len;
	        	// The workbook is copied into the current entry in chunks of up to 1024 bytes
	        	// through buf.
	        	while ((len = in.read(buf)) > 0) {
	        		out.write(buf, 0, len);
	        	}
	        	out.closeEntry();  
	        	in.close();   	    	     
	    	}  
        	out.close();
    		// The zip path and the download name are handed to req; the zip file stays in the
    		// mokpi folder.
    		req.addRspFilePathName(zipPath,zipName);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 描述：获取指标模型的表数据
	 * @throws BimisException 
	 */
	public List<Element> queryMoKpiDataTableAll(String data_src) throws BimisException{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("data_src", data_src);
		// Only the detached rows of the export query are returned, ready to serve as a map key in
		// the export.
		Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataTableByIdForExport", hashmap);//获取表数据
		return e.removeContent();
	}
	
	/**
	 * 描述：获取指标模型的字段数据
	 * @throws BimisException 
	 */
	public List<List<Element>> queryMoKpiDataColAll(String data_src) throws BimisException{
		// The column query result is returned as one element wrapped in two lists, the nesting
		// that ExcelUtil.exportExcel is given for its rows. corpCode from the request is also
		// passed to the query.
		List<List<Element>> list2 = new ArrayList<List<Element>>();
		List<Element> list = new ArrayList<Element>();
		HashMap<String, String> hashmap = new HashMap<String, String> ();
		hashmap.put("data_src", data_src);
		hashmap.put("corpCode", req.getCorpcode());
		Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.mokpi.findMoKpiDataColByIdForExport", hashmap);//获取字段数据
		list.add(e);
		list2.add(list);
		return list2;
	}
	
	/**
	 * 描述：导出模板
	 */
	public void exportExcelTp() {
		try {		
			// The template is exported with no data. The download name keeps the generated file's
			// extension, so a file ending in ".xls" is offered as 指标模型模板.xls.
			String excelfilename = ExcelUtil.exportExcelWithObject(null,null, "MoData_Kpi_Model2","MoData_Kpi_Model2");    		
			String filename = "指标模型模板"+excelfilename.substring(excelfilename.lastIndexOf("."));
    		req.addRspFilePathName(excelfilename, filename);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
