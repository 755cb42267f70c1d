/*
 * Builds Excel downloads of KPI definitions and serves a fixed import template.
 * exportEnabledAllKpiInfo chooses which of three loaders to run (base, derived, manual). Each
 * loader first queries main KPI codes through a named SQL statement filtered by the current user's
 * corpcode. It then fetches the detail rows for each code and flattens them into one HashMap of
 * display strings per main KPI. The export turns those maps into jdom Record elements under a
 * single dynamicElement and hands them to ExcelUtil with the etl_KpiExport template. The generated
 * file is attached to the inherited req; the loaders share the inherited commonDao.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.kpiQuery.entity.ExportKpiInfoBean;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * 描述： 指标导出
 */
public class KpiExportActor extends Actor {

    /**
     * 回滚事务
     */
    private void commonDaoRollBack() {
        // Delegates to the inherited commonDao, which undoes the work done through it in the
        // current transaction.
        commonDao.rollBack();
    }
	
	/**
	 * 导入模板文件导出
	 */
	public void exportExcelTemplte(){
		try{
			// The template is a fixed file, etl_KpiImport.xls, inside the directory returned by
			// ExcelUtil.getExcelPath.
			String downloadUrl=ExcelUtil.getExcelPath()+File.separator+"etl_KpiImport.xls";
			// The two replacements turn mixed separators into the platform separator. For example,
			// on a '/' platform "a/b\c.xls" first becomes "a\b\c.xls" and then "a/b/c.xls".
			downloadUrl=downloadUrl.replace("/","\\");
			downloadUrl=downloadUrl.replace("\\",File.separator);
			// The client-facing name is a fixed label plus the extension taken from the last '.',
			// so the template yields ".xls".
			String filename="指标信息导入模板"+downloadUrl.substring(downloadUrl.lastIndexOf("."));
			// Registers the server path and the download name on the response; the framework sends
			// the file.
			req.addRspFilePathName(downloadUrl,filename);
		}catch (Exception e){
			// Failures are only printed, so the response then carries no file.
			e.printStackTrace();
		}
	}
	 
	/**
	 * 导出文件
	 */
	public void exportEnabledAllKpiInfo(){
		// Reused as a cursor over each loader's maps in the three loops below.
		HashMap<String, Object> param = new HashMap<String, Object>();
		ExportKpiInfoBean ekib = new ExportKpiInfoBean();
		List kpiBaseLists = new ArrayList();
		List kpiDeriveLists=new ArrayList();
		List kpiInputLists=new ArrayList();
		// These counts are set only when all types are exported, and they become the starting
		// sequence numbers for the later lists.
		int baseNum=0;
		int deriveNum=0;
		// A null or empty kpiType exports all three types; otherwise exactly one loader runs.
		String kpiType=ekib.getKpiType();
		try{
			List<List<org.jdom.Element>> exportObjects = new ArrayList<List<Element>>();
			List<Element> t1 = new ArrayList<Element>();
			// Collects one Record per row in the order base, derived, manual, which becomes the
			// row order in the sheet.
			Element dynamicElement = new Element("dynamicElement");
			//判断是查询启用状态的基础、派生还是手工指标
			if(kpiType!=null&&!"".equals(kpiType)){
				// "B" selects base and "C" selects derived; any other non-empty value selects
				// manual. A single type gets offset 0, so its numbering starts at 1.
				if(kpiType.equals("B")){//基础
					kpiBaseLists=this.getEnabledBaseKpiInfo();
				}else if(kpiType.equals("C")){//派生
					kpiDeriveLists=this.getEnabledDeriveKpiInfo(0);
				}else{//手工
					kpiInputLists=this.getEnabledInputKpiInfo(0);
				}
			}else{
				//查询全部
				kpiBaseLists=this.getEnabledBaseKpiInfo();
				// Offsets chain the numbering. With 3 base rows, derived rows start after 3; with
				// 2 derived rows, manual rows get offset 5 and start at 6.
				baseNum=kpiBaseLists.size();
				kpiDeriveLists=this.getEnabledDeriveKpiInfo(baseNum);
				deriveNum=kpiDeriveLists.size();
				kpiInputLists=this.getEnabledInputKpiInfo(baseNum+deriveNum);
			}
			
			//基础指标写入Excel
			for(int i=0;i<kpiBaseLists.size();i++){
				// Every Record gets the same 16 children in the same order, so that the template
				// columns line up across all three kinds of rows.
				param=(HashMap<String, Object>) kpiBaseLists.get(i);
				Element record = new Element("Record");
				// The required keys are read with toString. A missing key, such as applyTypeOrg
				// when applyType was not 1, 2 or 3, throws and ends in catchException.
				record.addContent(new Element("seqNo").setText(param.get("seqNo").toString()));
				record.addContent(new Element("bizLineName").setText(param.get("bizLineName").toString()));
				record.addContent(new Element("kpiCategoryIdName").setText(param.get("kpiCategoryIdName").toString()));
				record.addContent(new Element("kpiUsedName").setText(param.get("kpiUsedName").toString()));
				record.addContent(new Element("kpiName").setText(param.get("kpiName").toString()));
				record.addContent(new Element("dataSrcName").setText(param.get("dataSrcName").toString()));
				record.addContent(new Element("applyTypeOrg").setText(param.get("applyTypeOrg").toString()));
				record.addContent(new Element("applyTypeManager").setText(param.get("applyTypeManager").toString()));
				record.addContent(new Element("sumWayA").setText(param.get("sumWayA").toString()));
				record.addContent(new Element("sumWayB").setText(param.get("sumWayB").toString()));
				record.addContent(new Element("exchTypeName").setText(param.get("exchTypeName").toString()));
				record.addContent(new Element("isminuName").setText(param.get("isminuName").toString()));
				record.addContent(new Element("ruleConditionAll").setText(param.get("ruleConditionAll").toString()));
				record.addContent(new Element("ruleConditionView").setText(param.get("ruleConditionView").toString()));
				// Optional fields become an empty cell when they are null or empty.
				if(null!=param.get("ruleConditionU")&&!"".equals(param.get("ruleConditionU").toString())){
					record.addContent(new Element("ruleConditionU").setText(param.get("ruleConditionU").toString()));
				}else{
					record.addContent(new Element("ruleConditionU").setText(""));
				}
				if(null!=param.get("remark")&&!"".equals(param.get("remark").toString())){
					record.addContent(new Element("remark").setText(param.get("remark").toString()));
				}else{
					record.addContent(new Element("remark").setText(""));
				}
				dynamicElement.addContent(record);
			}
			
			//派生指标写入Excel
			for(int i=0;i<kpiDeriveLists.size();i++){
				// Derived maps have no source, sum or exchange keys, so those columns are filled
				// with fixed text or blanks here.
				param=(HashMap<String, Object>) kpiDeriveLists.get(i);
				Element record = new Element("Record");
				record.addContent(new Element("seqNo").setText(param.get("seqNo").toString()));
				record.addContent(new Element("bizLineName").setText(param.get("bizLineName").toString()));
				record.addContent(new Element("kpiCategoryIdName").setText(param.get("kpiCategoryIdName").toString()));
				record.addContent(new Element("kpiUsedName").setText(param.get("kpiUsedName").toString()));
				record.addContent(new Element("kpiName").setText(param.get("kpiName").toString()));
				// Derived rows show a fixed source label instead of a looked-up name.
				record.addContent(new Element("dataSrcName").setText("派生指标"));
				record.addContent(new Element("applyTypeOrg").setText(param.get("applyTypeOrg").toString()));
				record.addContent(new Element("applyTypeManager").setText(param.get("applyTypeManager").toString()));
				record.addContent(new Element("sumWayA").setText(""));
				record.addContent(new Element("sumWayB").setText(""));
				record.addContent(new Element("exchTypeName").setText(""));
				record.addContent(new Element("isminuName").setText(param.get("isminuName").toString()));
				// The derived loader sets ruleConditionAll only when it found dependency names, so
				// a null check is needed here.
				if(null!=param.get("ruleConditionAll")&&!"".equals(param.get("ruleConditionAll").toString())){
					record.addContent(new Element("ruleConditionAll").setText(param.get("ruleConditionAll").toString()));
				}else{
					record.addContent(new Element("ruleConditionAll").setText(""));
				}
				if(null!=param.get("ruleConditionView")&&!"".equals(param.get("ruleConditionView").toString())){
					record.addContent(new Element("ruleConditionView").setText(param.get("ruleConditionView").toString()));
				}else{
					record.addContent(new Element("ruleConditionView").setText(""));
				}
				record.addContent(new Element("ruleConditionU").setText(""));
				if(null!=param.get("remark")&&!"".equals(param.get("remark").toString())){
					record.addContent(new Element("remark").setText(param.get("remark").toString()));
				}else{
					record.addContent(new Element("remark").setText(""));
				}
				dynamicElement.addContent(record);
			}
			
			//手工指标写入Excel
			for(int i=0;i<kpiInputLists.size();i++){
				// Manual maps carry only header fields, so every rule column is written blank.
				param=(HashMap<String, Object>) kpiInputLists.get(i);
				Element record = new Element("Record");
				record.addContent(new Element("seqNo").setText(param.get("seqNo").toString()));
				record.addContent(new Element("bizLineName").setText(param.get("bizLineName").toString()));
				record.addContent(new Element("kpiCategoryIdName").setText(param.get("kpiCategoryIdName").toString()));
				record.addContent(new Element("kpiUsedName").setText(param.get("kpiUsedName").toString()));
				record.addContent(new Element("kpiName").setText(param.get("kpiName").toString()));
				// Manual rows likewise show a fixed source label.
				record.addContent(new Element("dataSrcName").setText("手工指标"));
				record.addContent(new Element("applyTypeOrg").setText(param.get("applyTypeOrg").toString()));
				record.addContent(new Element("applyTypeManager").setText(param.get("applyTypeManager").toString()));
				record.addContent(new Element("sumWayA").setText(""));
				record.addContent(new Element("sumWayB").setText(""));
				record.addContent(new Element("exchTypeName").setText(""));
				record.addContent(new Element("isminuName").setText(param.get("isminuName").toString()));
				record.addContent(new Element("ruleConditionAll").setText(""));
				record.addContent(new Element("ruleConditionView").setText(""));
				record.addContent(new Element("ruleConditionU").setText(""));
				if(null!=param.get("remark")&&!"".equals(param.get("remark").toString())){
					record.addContent(new Element("remark").setText(param.get("remark").toString()));
				}else{
					record.addContent(new Element("remark").setText(""));
				}
				dynamicElement.addContent(record);
			}
			
			// exportExcel takes a list of element lists; here it gets one list holding the one
			// container element.
			t1.add(dynamicElement);
			exportObjects.add(t1);
			// 传入模板Excel，动态创建导出的Excel
			String excelfilename = ExcelUtil.exportExcel(exportObjects, null, "etl_KpiExport","etl_KpiExport");
			String filename="指标信息导出"+excelfilename.substring(excelfilename.lastIndexOf("."));
			req.addRspFilePathName(excelfilename, filename);
		}catch (Exception e){
			e.printStackTrace();
			// catchException is inherited and handles the error for the framework; loader failures
			// arrive here wrapped in RuntimeException.
			catchException(e);
		}
	}
	 
	/**
	 * 基础指标的头行数据
	 */
	public List getEnabledBaseKpiInfo() {
		String kpiName="";
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		Date nowCurrentDate=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Today is formatted as yyyy-MM-dd. The main query gets it parsed back into a Date with no
		// time part, and the detail query gets the string form.
		String nowDate=sdf.format(nowCurrentDate).toString();
		List<HashMap<String,Object>> kpiBaseList = new ArrayList<HashMap<String,Object>>();
		try{
			queryMap.put("nowDate", StringUtil.asDate(nowDate, "yyyy-MM-dd"));
			// The current user's corpcode restricts the KPIs to that user's area.
			queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			ExportKpiInfoBean ekib = new ExportKpiInfoBean();
			queryMap.put("kpiCategoryId", ekib.getKpiCategoryId());
			queryMap.put("kpiUsed", ekib.getKpiUsed());
			queryMap.put("dateSrc", ekib.getDateSrc());
			queryMap.put("kpiMainCode", ekib.getKpiMainCode());
			//主指标名称like查询，必须加上%%
			String kpiMainName=ekib.getKpiMainName();
			// Wraps the name in % so the named SQL can use it as a LIKE pattern.
			if(kpiMainName!=null&&kpiMainName!=""){
				kpiMainName="%"+kpiMainName+"%";
			}
			queryMap.put("kpiMainName", kpiMainName);
			
			//查询出主指标，一主指标行装到kpiBaseList中
			List mainKpiCodeLists=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.queryBaseKpiMainKpiCode", 
					queryMap);
			//清空
			queryMap.clear();
			// If no main codes are found, an empty list is returned.
			if(null!=mainKpiCodeLists&&mainKpiCodeLists.size()>0){
				//循环查询某主指标的详细信息
				for(int i=0;i<mainKpiCodeLists.size();i++){
					HashMap<String,Object> kpiDataMap = new HashMap<String,Object>();
					param=(HashMap<String, Object>) mainKpiCodeLists.get(i);
					// queryMap is cleared after every query so that keys from one named statement
					// do not leak into the next.
					queryMap.put("mainKpiCode", param.get("mainKpiCode").toString());
					queryMap.put("nowDate",nowDate);
					List kpiCodeInfo=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.querySomeOneBaseKpiAllInfo", 
							queryMap);
					//清空
					queryMap.clear();
					// Main codes without detail rows are skipped. Because seqNo is i+1, numbering
					// follows the position in the main list and leaves gaps for skipped codes.
					if(null!=kpiCodeInfo&&kpiCodeInfo.size()>0){
						HashMap<String, Object> param1=(HashMap<String, Object>) kpiCodeInfo.get(0);
						// Name, business line, category and applyType are taken from the first
						// detail row.
						kpiName=param1.get("mainKpiName").toString();
						//序号，数值型
						kpiDataMap.put("seqNo", i+1);
						//业务线,字符串型
						String bizLine=param1.get("bizLine").toString();
						queryMap.put("paratp", "bizLine");
						queryMap.put("subscd", "etl");
						queryMap.put("paracd", bizLine);
						// Translates the business line code into its display name through the
						// parameter lookup keyed by paratp bizLine and subscd etl.
						String bizLineName=(String) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiExport.queryBizLine", queryMap);
						//清空
						queryMap.clear();
						kpiDataMap.put("bizLineName", bizLineName);
						//指标类别，字符串型
						kpiDataMap.put("kpiCategoryIdName", param1.get("kpiCategoryIdName").toString());
						//用途，字符串型
						String kpiUsed=param1.get("kpiUsed").toString();
						// EtlParameterUtil maps a parameter code to its display name.
						kpiDataMap.put("kpiUsedName", EtlParameterUtil.getEtlParameterName("kpiUsed", kpiUsed));
						//指标名称
						kpiDataMap.put("kpiName", param1.get("mainKpiName").toString());
						//来源
						kpiDataMap.put("dataSrcName", StringUtil.isObjNull(param1.get("dataSrcName"))?""
								:param1.get("dataSrcName").toString());
						//申报范围
						if(param1.get("applyType").toString().equals("1")){//申报范围：分行
							// Scope columns act as checkboxes, holding "√" when marked and a space
							// when not. Code 3 marks both columns.
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", " ");
						}else if(param1.get("applyType").toString().equals("2")){//申报范围：客户经理配合
							kpiDataMap.put("applyTypeOrg", " ");
							kpiDataMap.put("applyTypeManager", "√");
						}else if(param1.get("applyType").toString().equals("3")){//申报范围：分行和客户经理配合统计
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", "√");
						}
						//统计规则
						String sumWayA=" ";
						String sumWayB=" ";
						// Scans all detail rows, so each sum-way column is ticked if any row has
						// that sumWay.
						for(int j=0;j<kpiCodeInfo.size();j++){
							param1=(HashMap<String, Object>) kpiCodeInfo.get(j);
							if(param1.get("sumWay").toString().equals("A")){//统计规则：全部
								sumWayA="√";
							}else if(param1.get("sumWay").toString().equals("B")){//统计规则：主办
								sumWayB="√";
							}
						}
						kpiDataMap.put("sumWayA", sumWayA);
						kpiDataMap.put("sumWayB", sumWayB);
						//折算类型，字符串型
						String exchType=param1.get("exchType")==null?"":param1.get("exchType").toString();
						kpiDataMap.put("exchTypeName", EtlParameterUtil.getEtlParameterName("exchType", exchType));
						//是否计算每分钟，字符串型
						String isMinu=param1.get("isminu")==null?"":param1.get("isminu").toString(); 
						kpiDataMap.put("isminuName", EtlParameterUtil.getEtlParameterName("isminu", isMinu));
						//指标过滤条件描述
					    String dataSrc=param1.get("dataSrc")==null?"":param1.get("dataSrc").toString();
						// The view text is shortened for display by removing the "T"+dataSrc+"."
						// prefix and every % and quote, then writing every "and" as "&". For
						// example, with dataSrc 01, "T01.a='x' and T01.b like '%y%'" becomes "a=x
						// & b like y".
						String ruleConditionView=param1.get("ruleConditionView")==null?""
								:param1.get("ruleConditionView").toString();
						//过滤过滤指标信息--去掉T_TABLE.--处理4个过滤指标过滤条件码
					    ruleConditionView=ruleConditionView.replace("T"+dataSrc+".", "");
					    //--处理7个过滤指标过滤条件码
					    ruleConditionView=ruleConditionView.replace("%", "");
					    //--处理4、7个过滤指标过滤条件码
					    ruleConditionView=ruleConditionView.replace("'", "");
					    ruleConditionView=ruleConditionView.replace("and", "&");
						kpiDataMap.put("ruleConditionView", ruleConditionView);
						//排除指标
						kpiDataMap.put("ruleConditionU", param1.get("ruleConditionU")==null?""
								:param1.get("ruleConditionU").toString());
						//备注
						kpiDataMap.put("remark", param1.get("remark")==null?"":param1.get("remark").toString());
						
						//指标过滤条件
						String someOneMainKpiName="";
						// ruleConditionAll is built in two passes over sumWay A rows. Names from
						// kpiAttribute "00" rows come first, followed by names from all other
						// attributes.
						String ruleConditionAll="";
						//取出除过7个过滤指标的其他指标
						for(int j=0;j<kpiCodeInfo.size();j++){
							param1=(HashMap<String, Object>) kpiCodeInfo.get(j);
							if(param1.get("kpiAttribute").toString().equals("00")
									&&param1.get("sumWay").toString().equals("A")){
								// Strips the "mainKpiName_" prefix. replaceAll treats the main
								// name as a regex, so for main "DEP" the name "DEP_CNY" becomes
								// "CNY".
								someOneMainKpiName=param1.get("kpiName").toString().
										replaceAll(param1.get("mainKpiName").toString()+"_", "");
								ruleConditionAll=ruleConditionAll+someOneMainKpiName+",";
							}
						}
						//取出除了过滤指标的其他指标--去掉下划线
						for(int j=0;j<kpiCodeInfo.size();j++){
							param1=(HashMap<String, Object>) kpiCodeInfo.get(j);
							if(!param1.get("kpiAttribute").toString().equals("00")
									&&param1.get("sumWay").toString().equals("A")){
								someOneMainKpiName=param1.get("kpiName").toString().
										replaceAll(param1.get("mainKpiName").toString()+"_", "");
								// Non-"00" names also have their remaining underscores turned into
								// dots; "\\." gives a literal dot in the replacement. For example,
								// "DEP_CNY_ORG" becomes "CNY.ORG".
								someOneMainKpiName=someOneMainKpiName.replaceAll("_", "\\.");//正则表达式里面_不转义
								ruleConditionAll=ruleConditionAll+someOneMainKpiName+",";
							}
						}
						
						// Drops the trailing comma, so "CNY,CNY.ORG," becomes "CNY,CNY.ORG"; an
						// empty string stays empty.
						kpiDataMap.put("ruleConditionAll", (ruleConditionAll.length()>0)?
								ruleConditionAll.substring(0, ruleConditionAll.length()-1):ruleConditionAll);
						kpiBaseList.add(kpiDataMap);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Wrapped so that the export's catch block reports it through catchException.
			throw new RuntimeException(e);
		}
		return kpiBaseList;
	}
	
	/**
	 * 派生指标的头行数据
	 */
	public List getEnabledDeriveKpiInfo(int nowSortNo) {
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		List<HashMap<String,Object>> kpiDeriveList = new ArrayList<HashMap<String,Object>>();
		try{
			// Unlike the base loader, this passes the current Date with its time of day to both
			// queries.
			queryMap.put("nowDate", new Date());
			queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			ExportKpiInfoBean ekib = new ExportKpiInfoBean();
			queryMap.put("kpiCategoryId", ekib.getKpiCategoryId());
			queryMap.put("kpiUsed", ekib.getKpiUsed());
			queryMap.put("dateSrc", ekib.getDateSrc());
			queryMap.put("kpiMainCode", ekib.getKpiMainCode());
			//主指标名称like查询，必须加上%%
			String kpiMainName=ekib.getKpiMainName();
			if(kpiMainName!=null&&kpiMainName!=""){
				kpiMainName="%"+kpiMainName+"%";
			}
			queryMap.put("kpiMainName", kpiMainName);
			
			//查询出所有主指标，一主指标行装到kpiDeriveList中
			List mainKpiCodeLists=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.queryDeriveKpiMainKpiCode", 
					queryMap);
			//清空
			queryMap.clear();
			//循环查询某主指标的详细信息
			if(null!=mainKpiCodeLists&&mainKpiCodeLists.size()>0){
				for(int i=0;i<mainKpiCodeLists.size();i++){
					HashMap<String,Object> kpiDataMap = new HashMap<String,Object>();
					param=(HashMap<String, Object>) mainKpiCodeLists.get(i);
					queryMap.put("mainKpiCode", param.get("mainKpiCode").toString());
					queryMap.put("nowDate", new Date());
					List kpiCodeInfo=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.querySomeOneDeriveKpiAllInfo", 
							queryMap);
					//清空
					queryMap.clear();
					if(null!=kpiCodeInfo&&kpiCodeInfo.size()>0){
						// Counts only main codes that have detail rows, so derived rows are
						// numbered without gaps from nowSortNo+1.
						nowSortNo++;
						// param now holds the first detail row, from which all header fields are
						// read.
						param=(HashMap<String, Object>) kpiCodeInfo.get(0);
						//序号
						kpiDataMap.put("seqNo", nowSortNo);
						//业务线,字符串型
						String bizLine=param.get("bizLine").toString();
						queryMap.put("paratp", "bizLine");
						queryMap.put("subscd", "etl");
						queryMap.put("paracd", bizLine);
						String bizLineName=(String) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiExport.queryBizLine", queryMap);
						//清空
						queryMap.clear();
						kpiDataMap.put("bizLineName", bizLineName);
						//指标类别，字符串型
						kpiDataMap.put("kpiCategoryIdName", param.get("kpiCategoryIdName").toString());
						//用途，字符串型
						String kpiUsed=param.get("kpiUsed").toString();
						kpiDataMap.put("kpiUsedName", EtlParameterUtil.getEtlParameterName("kpiUsed", kpiUsed));
						//指标名称
						kpiDataMap.put("kpiName", param.get("mainKpiName").toString());
						//申报范围
						if(param.get("applyType").toString().equals("1")){//申报范围：分行
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", " ");
						}else if(param.get("applyType").toString().equals("2")){//申报范围：客户经理配合
							kpiDataMap.put("applyTypeOrg", " ");
							kpiDataMap.put("applyTypeManager", "√");
						}else if(param.get("applyType").toString().equals("3")){//申报范围：分行和客户经理配合统计
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", "√");
						}
						//是否计算每分钟，字符串型
						String isMinu=param.get("isminu")==null?"":param.get("isminu").toString(); 
						kpiDataMap.put("isminuName", EtlParameterUtil.getEtlParameterName("isminu", isMinu));
						//指标公式描述
						kpiDataMap.put("ruleConditionView", param.get("ruleConditionView")==null?""
								:param.get("ruleConditionView").toString());
						//备注
						kpiDataMap.put("remark", param.get("remark")==null?"":param.get("remark").toString());
						
						//指标计算依赖指标
						String someOneMainKpiName="";
						String ruleConditionAll="";
						//所有基础指标及依赖指标
						for(int j=0;j<kpiCodeInfo.size();j++){
							param=(HashMap<String, Object>) kpiCodeInfo.get(j);
							// Every detail row whose kpiAttribute is not "00" contributes its name
							// without the main prefix; sumWay is not checked here.
							if(!param.get("kpiAttribute").toString().equals("00")){
								someOneMainKpiName=param.get("kpiName").toString().
										replaceAll(param.get("mainKpiName").toString()+"_", "");
								ruleConditionAll=ruleConditionAll+someOneMainKpiName+",";
							}
						}
						// The key is left out when no dependencies exist, and the export writes a
						// blank cell for it.
						if(!"".equals(ruleConditionAll)&&ruleConditionAll.length()>0){kpiDataMap.put("ruleConditionAll", 
									ruleConditionAll.substring(0, ruleConditionAll.length()-1));
						}
						
						kpiDeriveList.add(kpiDataMap);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Same wrapping as the base loader, so any query failure aborts the whole export.
			throw new RuntimeException(e);
		}
		return kpiDeriveList;
	}
	
	/**
	 * 手工指标的头行数据
	 */
	public List getEnabledInputKpiInfo(int nowSortNo) {
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		List<HashMap<String,Object>> kpiInputList = new ArrayList<HashMap<String,Object>>();
		try{
			// This loader sends no date key, so its named SQL filters only on area and the bean
			// fields.
			queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			ExportKpiInfoBean ekib = new ExportKpiInfoBean();
			queryMap.put("kpiCategoryId", ekib.getKpiCategoryId());
			queryMap.put("kpiUsed", ekib.getKpiUsed());
			queryMap.put("dateSrc", ekib.getDateSrc());
			queryMap.put("kpiMainCode", ekib.getKpiMainCode());
			//主指标名称like查询，必须加上%%
			String kpiMainName=ekib.getKpiMainName();
			if(kpiMainName!=null&&kpiMainName!=""){
				kpiMainName="%"+kpiMainName+"%";
			}
			queryMap.put("kpiMainName", kpiMainName);
			
			//查询出所有主指标，一主指标行装到kpiInputList中
			List mainKpiCodeLists=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.queryInputKpiMainKpiCode", 
					queryMap);
			//清空
			queryMap.clear();
			//循环查询某主指标的详细信息
			if(null!=mainKpiCodeLists&&mainKpiCodeLists.size()>0){
				for(int i=0;i<mainKpiCodeLists.size();i++){
					HashMap<String,Object> kpiDataMap = new HashMap<String,Object>();
					param=(HashMap<String, Object>) mainKpiCodeLists.get(i);
					queryMap.put("mainKpiCode", param.get("mainKpiCode").toString());
					// The detail query is keyed by the main code alone.
					List kpiCodeInfo=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiExport.querySomeOneInputKpiAllInfo", 
							queryMap);
					//清空
					queryMap.clear();
					if(null!=kpiCodeInfo&&kpiCodeInfo.size()>0){
						// Numbering continues from the offset, which counts the base and derived
						// rows in a full export, and skips codes without detail rows.
						nowSortNo++;
						param=(HashMap<String, Object>) kpiCodeInfo.get(0);
						//序号
						kpiDataMap.put("seqNo", nowSortNo);
						//业务线,字符串型
						String bizLine=param.get("bizLine").toString();
						queryMap.put("paratp", "bizLine");
						queryMap.put("subscd", "etl");
						queryMap.put("paracd", bizLine);
						String bizLineName=(String) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiExport.queryBizLine", queryMap);
						//清空
						queryMap.clear();
						kpiDataMap.put("bizLineName", bizLineName);
						//指标类别，字符串型
						kpiDataMap.put("kpiCategoryIdName", param.get("kpiCategoryIdName").toString());
						//用途，字符串型
						String kpiUsed=param.get("kpiUsed").toString();
						kpiDataMap.put("kpiUsedName", EtlParameterUtil.getEtlParameterName("kpiUsed", kpiUsed));
						//指标名称
						kpiDataMap.put("kpiName", param.get("mainKpiName").toString());
						//申报范围
						if(param.get("applyType").toString().equals("1")){//申报范围：分行
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", " ");
						}else if(param.get("applyType").toString().equals("2")){//申报范围：客户经理配合
							kpiDataMap.put("applyTypeOrg", " ");
							kpiDataMap.put("applyTypeManager", "√");
						}else if(param.get("applyType").toString().equals("3")){//申报范围：分行和客户经理配合统计
							kpiDataMap.put("applyTypeOrg", "√");
							kpiDataMap.put("applyTypeManager", "√");
						}
						//是否计算每分钟,字符串型
						String isMinu=param.get("isminu")==null?"":param.get("isminu").toString(); 
						kpiDataMap.put("isminuName", EtlParameterUtil.getEtlParameterName("isminu", isMinu));
						//备注
						kpiDataMap.put("remark", param.get("remark")==null?"":param.get("remark").toString());
						
						// Manual maps hold no source or rule keys; the export writes fixed or
						// blank values for those columns.
						kpiInputList.add(kpiDataMap);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return kpiInputList;
	}

}
