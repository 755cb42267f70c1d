/*
 * Serves the KPI maintenance screens. Each public handler reads parameters from the inherited
 * `req`, runs named MyBatis statements through the inherited `commonDao`, and writes results back
 * to `req` as XML elements, JSON or flat key/value pairs. The handlers that reload a KPI for
 * editing turn multi-row results into comma- or pipe-separated strings, which the client splits
 * again. The condition handlers split a stored rule condition at "and" into parallel lists of
 * column names, operators and values; getConditionValueNew does this through getNotInputCol,
 * getOperat and getMathOperat. deleteMoKpiInfos deletes inside a transaction begun on commonDao
 * and rolls it back as soon as any delete removes no rows.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.entity.KpiDeriveEntity.Kpi;
import com.valbetor.etl.entity.KpiDeriveEntity.PageInfo;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.kpiQuery.entity.ExportKpiInfoBean;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Declares no fields of its own; every handler works only through the inherited req and commonDao
 * and its own local variables, so handlers share no state with each other.
 */
public class KpiQueryActor extends Actor {
	/**
	 * Returns one page of KPIs, filtered by a fuzzy search code and a comma list of KPI types, and
	 * flags the ones already chosen on the client. Any exception is only printed, so a failing
	 * call adds nothing to the response.
	 */
	public void getKpiTableData(){
		try {
			String searchCode = req.getReqDataStr("searchCode");
			String kpiType = req.getReqDataStr("kpiType");
			req.getReqDataStr("applyType");
			String selected = req.getReqDataStr("selected");
			String selectedColumn = req.getReqDataStr("selectedColumn");
			List<String> selectedList = null;
			// selectedList stays null unless "selected" holds codes, and a null list skips the
			// marking loop below.
			if(selected!=null && selected!=""){
				selectedList = Arrays.asList(selected.split(","));
			}
			// kpiType is required: "B,C" becomes ["B","C"] for the kpiTypeList parameter, and a
			// missing value throws here, which is printed with no response.
			List<String> kpiTypeList = Arrays.asList(kpiType.split(","));
			// The page number and size come from the request; the RowBounds from this PageInfo
			// limit the select, and getCount is read from the same object only after the query has
			// run.
			PageInfo page = new PageInfo(req.getPageNo(), req.getPageSize());
			HashMap<String,Object> param = new HashMap<String,Object>();
			if(searchCode!=null && searchCode!=""){
				// The search text is wrapped for a LIKE match, so "A01" is sent as "%A01%"; an
				// absent code goes into the map unchanged.
				searchCode = "%"+searchCode+"%";
			}
			param.put("searchCode", searchCode);
			param.put("kpiTypeList", kpiTypeList);
			param.put("corpCode", req.getCorpcode());
			List<Kpi> kpiList = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.getKpiTableDatalistPage", param, page.getRowBounds());
			//标记已选中的指标
			if(selectedColumn!=null && selectedList!=null && selectedList.size()>0 && kpiList!=null && kpiList.size()>0){
				for(Kpi kpi:kpiList){
					// Marking only happens when selectedColumn is "KPI_CODE", in any case; for any
					// other column name the loop runs but sets nothing.
					if(selectedColumn.equalsIgnoreCase("KPI_CODE") && selectedList.contains(kpi.getKpiCode())){
						kpi.setSelected("1");
					}
				}
			}
			// The page rows are wrapped together with count, size and page number, and
			// removeContent detaches the children so they can be attached to the response.
			req.addRspData(XmlUtil.createDataObjectElementWithPage(kpiList, page.getCount(), page.getPageSize(), page.getPageNo()).removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the KPIs whose codes are in the comma list "selected". It reuses the table
	 * statement, but without RowBounds, so every matching row comes back as JSON.
	 */
	public void getKpiSelectedData(){
		try {
			String kpiCodeStr = req.getReqDataStr("selected");
			// A missing "selected" value throws at split; the exception is only printed, and no
			// JSON is written.
			List<String> kpiCodeList = Arrays.asList(kpiCodeStr.split(","));
			HashMap<String,Object> param = new HashMap<String,Object>();
			param.put("kpiCodeList", kpiCodeList);
			param.put("corpCode", req.getCorpcode());
			List<Kpi> kpiList = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.getKpiTableDatalistPage", param);
			if(kpiList==null){
				kpiList = new ArrayList<Kpi>();
			}
			// The response is never an empty array: when nothing matches, one blank Kpi is sent,
			// so the client always has at least one element to read.
			if(kpiList.size()<=0){
				kpiList.add(new Kpi());
			}
			req.addRspJsonData(JsonUtil.convertObject2Json(kpiList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the KPI tree node rows into two comma lists, nodeId and nodeName, in row order.
	 */
	public void queryKpiTreeInfo(){
    	try {
    		HashMap<String,String> map = new HashMap<String,String>();
    		HashMap<String,Object> param = new HashMap<String,Object>();
    		String nodeId = "";
            String nodeName = "";
            List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiTreeInfo", map);
            for(int i =0;i<dbs.size();i++){
            	param = (HashMap)dbs.get(i);
                // Each non-null value is appended with a trailing comma, and a null value adds
                // nothing to its own list; rows with ids 1 and 2 give "1,2," before the trim.
                nodeId = nodeId+(param.get("nodeId")==null?"":param.get("nodeId").toString()+",");
                nodeName = nodeName+(param.get("nodeName")==null?"":param.get("nodeName").toString()+",");
                // The row map inside the result list is emptied once its two values have been
                // read.
                param.clear();
            }
            // The trim is decided by nodeId alone: "1,2," becomes "1,2", and nodeName loses its
            // last character at the same time.
            if(!"".equals(nodeId) && null!=nodeId){
            	nodeId = nodeId.substring(0,nodeId.length()-1);
            	nodeName = nodeName.substring(0,nodeName.length()-1);
            }
            req.addRspData("nodeId", nodeId);
            req.addRspData("nodeName", nodeName);
        } catch (Exception e) {
            // Failures go to the inherited catchException, not printStackTrace as in
            // getKpiTableData.
            catchException(e);
        }   
    }
	
	/**
	 * Runs the same statement as queryKpiTreeInfo but returns the rows as XML records rather than
	 * joined strings.
	 */
	public void queryKpiType(){
    	try {
    		HashMap<String,String> map = new HashMap<String,String>();
            Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiTreeInfo", map);
            req.addRspData(element.removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }
	
	/**
	 * Returns the data source rows as XML records, using the same statement that queryDataSrcName
	 * flattens.
	 */
	public void queryDataSrcType(){
    	try {
    		HashMap<String,String> map = new HashMap<String,String>();
            Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.queryDataSrcName", map);
            req.addRspData(element.removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }
	
	/**
	 * Same flattening as queryKpiTreeInfo: the data source codes and names become two comma lists,
	 * with the trailing comma trimmed according to dataSrc.
	 */
	public void queryDataSrcName(){
    	try {
    		HashMap<String,String> map = new HashMap<String,String>();
    		HashMap<String,Object> param = new HashMap<String,Object>();
    		String dataSrc = "";
    		String dataSrcName = "";
    		List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryDataSrcName", map);
    		for(int i =0;i<dbs.size();i++){
            	param = (HashMap)dbs.get(i);
                dataSrc = dataSrc+(param.get("dataSrc")==null?"":param.get("dataSrc").toString()+",");
                dataSrcName = dataSrcName+(param.get("dataSrcName")==null?"":param.get("dataSrcName").toString()+",");
                param.clear();
            }
            if(!"".equals(dataSrc) && null!=dataSrc){
            	dataSrc = dataSrc.substring(0,dataSrc.length()-1);
            	dataSrcName = dataSrcName.substring(0,dataSrcName.length()-1);
            }
    		req.addRspData("dataSrc", dataSrc);
    		req.addRspData("dataSrcName", dataSrcName);
        } catch (Exception e) {
            catchException(e);
        }   
    }
	
	@SuppressWarnings("unchecked")
	public void queryKpiInfo(){	
    	try {
    		List<String> roleList = new ArrayList<String>();
    		String kpiCategoryId = req.getReqDataStr("param.kpiCategoryId");
    		String kpiUsed = req.getReqDataStr("param.kpiUsed");
    		String acctfg =req.getReqDataStr("param.acctfg");
    		String mainKpiCode =req.getReqDataStr("param.mainKpiCode");
    		String mainKpiName =req.getReqDataStr("param.mainKpiName");
    		String kpiType =req.getReqDataStr("kpiType");
    		String pageNo = req.getReqDataStr("pageNum");
    		
    		ExportKpiInfoBean exib = new ExportKpiInfoBean();
    		// Apart from setKpiMainCode, these filter values are set through the ExportKpiInfoBean
    		// class name rather than the exib instance.
    		ExportKpiInfoBean.setKpiCategoryId(kpiCategoryId);
    		ExportKpiInfoBean.setKpiUsed(kpiUsed);
    		ExportKpiInfoBean.setDateSrc(acctfg);
    		exib.setKpiMainCode(mainKpiCode);
    		ExportKpiInfoBean.setKpiMainName(mainKpiName);
    		ExportKpiInfoBean.setKpiType(kpiType);
    		
    		//参数switchrole为1且用户不含角色1时只按默认角色过滤，否则按用户全部角色过滤
    		String switchrole="0";
    		// switchrole stays "0" unless the "switchrole" system parameter exists and has a
    		// non-blank value.
    		Map paraMap = ParameterService.getParaDataObj("switchrole");
    		if(paraMap != null && !paraMap.isEmpty()){
    			SysParam para = (SysParam) paraMap.get("switchrole");
    			if(para != null && !StringUtil.isNullOrEmpty(para.getParaValue())){
    				switchrole =  para.getParaValue();
    			}
            }
    		List<Long> roleLists = UserAuthenticator.currentAuthenticator().getUser().getRoleList();
    		// The long variable is boxed to Long 1 when passed to contains, so it can equal the
    		// Long role ids; an int literal would box to Integer and never match.
    		long i=1;
			if("1".equals(switchrole) && !roleLists.contains(i)){
				String roleId = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
				// Role ids are wrapped in dots, so role 5 becomes ".5."; queryInputKpiInfoToUpdate
				// shows that stored role codes are dot-delimited in the same way.
				roleList.add("."+roleId+".");
			}else{
				for(Long roleId:roleLists){
		            
					roleList.add("."+roleId+".");    
					
				}
			}
            // A "pageNum" value overrides the request page before req.getReqPageInfo() is read
            // below; a non-numeric value throws NumberFormatException.
            if(pageNo!=null && !"".equals(pageNo)){
            	req.setReqPageNo(Integer.parseInt(pageNo)); 
            }
    		HashMap<String,Object> map = new HashMap<String,Object>();
    		// The role filter is added only for input KPIs and only when ".1." is not among the
    		// user's roles, so role 1 sees every input KPI; a null kpiType throws here.
    		if(!roleList.contains(".1.") && kpiType.equals("I")){
    			map.put("roleList", roleList);	
    		}
    		
    		map.put("kpiCategoryId", kpiCategoryId);
    		map.put("kpiUsed", kpiUsed);
    		map.put("acctfg", acctfg);
    		
    		map.put("mainKpiCode", mainKpiCode);
    		// The main name is wrapped for a LIKE match, for example "loan" becomes "%loan%".
    		if(mainKpiName!=null && mainKpiName!=""){
    			mainKpiName = "%"+mainKpiName+"%";
    		}
    		map.put("mainKpiName", mainKpiName);
    		map.put("kpiType", kpiType);
    		// The user's corpcode is sent as areaNo, so results are scoped to the user's own
    		// corporation.
    		map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            Element element = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInfolistPage",req.getReqPageInfo(), map);
            req.addRspData(element.removeContent());
        } catch (Exception e) {
        	
            catchException(e);
        }
    }
	@SuppressWarnings("unchecked")
	public void queryDataSrc(){
		try {
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrc(req.getReqDataStr("acctfg"));
			if(null!=kds){
				req.addRspData("dataColumn", kds.getDataColumn());
				req.addRspData("colType", kds.getColType());
				req.addRspData("colNameP", kds.getColNameP());		
				req.addRspData("useType", kds.getUseType());	
				req.addRspData("inputBoxType", kds.getInputBoxType());				
				req.addRspData("dictType", kds.getDictType());
				req.addRspData("sortNo", kds.getSortNo());
				req.addRspData("paraCd", kds.getParaCode());
				req.addRspData("paraNa", kds.getParaName());
				req.addRspData("operatCode", kds.getOperatCode());			
				req.addRspData("operatName", kds.getOperatName());
				List<String[]> dictList =kds.getDictList();
				if(null != dictList && !dictList.isEmpty()){
					int len = dictList.size();
					for(int i=0; i<len; i++){
						String[] dicts = dictList.get(i);
						// Each dictionary entry is a two-element array of code then name, sent
						// under numbered keys: the first entry as pamsDictCode_0 and
						// pamsDictName_0, the next with suffix 1, and so on.
						req.addRspData("pamsDictCode_"+i, dicts[0]);
						req.addRspData("pamsDictName_"+i, dicts[1]);	
					}
				}
			}
		} catch (Exception e) {
			catchException(e);
		}		
	}
	@SuppressWarnings("unchecked")
	public void beforeBaseKpiSaveQueryPara() {
		try {
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc dataSrc = kpiQueryService.queryDataSrcWithoutDict(req.getReqDataStr("acctfg"));
			if(null!=dataSrc){
				req.addRspData("dataColumn", dataSrc.getDataColumn());
				req.addRspData("colType", dataSrc.getColType());
				req.addRspData("colNameP", dataSrc.getColNameP());		
				req.addRspData("useType", dataSrc.getUseType());	
				req.addRspData("inputBoxType", dataSrc.getInputBoxType());
				req.addRspData("operatCode", dataSrc.getOperatCode());			
				req.addRspData("operatName", dataSrc.getOperatName());
			}
		} catch (Exception e) {
			catchException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void queryBaseKpiInfoToUpdate(){
		try {
			HashMap<String,String> map = new HashMap<String,String>();
			HashMap<String,Object> param = new HashMap<String,Object>();

			String kpiId = "";
			String kpiCode = "";
			String oldKpiName = "";
			String kpiName = "";
			String kpiType = "";
			String nodeId = "";
			String kpiUsed = "";
			String acctfg = "";
			String applyType = "";
			String sumWay = "";
			String exchType = "";
			String bizLine = "";
			String mainKpiCode = "";
			String mainKpiName = "";
			String sumWayA = "0";
			String sumWayB = "0";
			String isminu = "";
			String kpiCodeOldColumn = "";
			map.put("mainKpiCode", req.getReqDataStr("mainKpiCode"));
			map.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoWhenUpdate", map);
			
			// Every header field is read from the first row with toString, so a null column throws
			// and ends the handler; when no rows come back, the fields stay empty strings.
			if(null!=dbs && dbs.size()>0){
				param = (HashMap<String,Object>)dbs.get(0);
				kpiId = param.get("kpiId").toString();
				kpiCode = param.get("kpiCode").toString();
				oldKpiName = param.get("kpiName").toString();
				kpiType = param.get("kpiType").toString();
				nodeId = param.get("nodeId").toString();
				kpiUsed = param.get("kpiUsed").toString();
				acctfg = param.get("acctfg").toString();
				kpiCodeOldColumn = param.get("ruleSortNo").toString();			
				applyType = param.get("applyType").toString();
				exchType = param.get("exchType").toString();
				bizLine = param.get("bizLine").toString();
				mainKpiCode = param.get("mainKpiCode").toString();
				mainKpiName = param.get("mainKpiName").toString();
				isminu = param.get("negative").toString();
			
			// Each row's sumWay of "A" or "B" sets that flag to "1", and other values are ignored;
			// rows A and B give both flags "1".
			for(int i =0;i<dbs.size();i++){
            	param = (HashMap)dbs.get(i);
            	sumWay = param.get("sumWay").toString();
            	if(sumWay.equals("A")){
            		sumWayA = "1";
            	}else if(sumWay.equals("B")){
            		sumWayB = "1";
            	}
                param.clear();
            }
            }
			// These two keys join mainKpiCode and areaNo, which are already in the map, for the
			// colNameP lookup by sort number and data source.
			map.put("sortNo", kpiCodeOldColumn);
			map.put("dataSrc",acctfg);
			dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiNameIsExistedForDataSrcColNameP", map);	
			if(dbs.size()>0){
				param = (HashMap<String,Object>)dbs.get(0);
				kpiName = oldKpiName.replaceAll("_"+param.get("colNameP").toString(),"");
			}
			
			Element element = new Element("Record");
			element.addContent(new Element("kpiId").setText(kpiId));
			element.addContent(new Element("kpiCode").setText(kpiCode));

			element.addContent(new Element("kpiName").setText(mainKpiName));
			element.addContent(new Element("mainKpiCode").setText(mainKpiCode));

			element.addContent(new Element("mainKpiName").setText(mainKpiName));
			element.addContent(new Element("oldKpiCode").setText(kpiCode));

			element.addContent(new Element("oldKpiName").setText(mainKpiName));
			element.addContent(new Element("kpiType").setText(kpiType));
			element.addContent(new Element("nodeIds").setText(nodeId));		
			element.addContent(new Element("kpiUsed").setText(kpiUsed));	
			element.addContent(new Element("acctfg").setText(acctfg));
			element.addContent(new Element("oldAcctfg").setText(acctfg));
			element.addContent(new Element("oldacctfg").setText(acctfg));
			element.addContent(new Element("isminu").setText(isminu));
			// applyType "3" sets both the org and manager flags, "2" the manager flag only, "1"
			// the org flag only, and any other value adds neither element.
			if(applyType.equals("3")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
				element.addContent(new Element("applyTypeManager").setText("1"));		
			}else if(applyType.equals("2")){
				element.addContent(new Element("applyTypeManager").setText("1"));	
			}else if(applyType.equals("1")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
			}
			element.addContent(new Element("applyType").setText(applyType));
			element.addContent(new Element("oldSumWayA").setText(sumWayA));
			element.addContent(new Element("oldSumWayB").setText(sumWayB));
			element.addContent(new Element("exchType").setText(exchType));	
			
			element.addContent(new Element("bizLine").setText(bizLine));	
			element.addContent(new Element("kpiCodeOldColumn").setText(kpiCodeOldColumn));
			map.clear();

			map.put("mainKpiCode", req.getReqDataStr("mainKpiCode"));
			// The map was cleared, so the stat KPI query is keyed by main code only, without
			// areaNo.
			dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoForTJinfo", map);
			String tjKpiCode = "";
			String tjSortNo = "";
			String tjFushu = "";
			for(int i =0;i<dbs.size();i++){
				param = (HashMap<String,Object>)dbs.get(i);
				tjKpiCode = tjKpiCode+param.get("kpiCode").toString()+",";
				// Sort numbers are padded to two digits: "7" becomes "07" and "12" stays "12".
				if(param.get("ruleSortNo").toString().length()<2){
					tjSortNo = tjSortNo+"0"+param.get("ruleSortNo").toString()+",";
				}else{
					tjSortNo = tjSortNo+param.get("ruleSortNo").toString()+",";
				}
				
				HashMap<String,String> queryMap = new HashMap<String,String>();
				//指标代码查询
				String kpiCodeForward = param.get("kpiCode").toString().substring(0,param.get("kpiCode").toString().length()-2);
				if(kpiCodeForward!=null && kpiCodeForward!=""){
					kpiCodeForward=kpiCodeForward+"%";
				}
				queryMap.put("kpiCodeForward", kpiCodeForward);
				List paraCds =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoFuShuWhenUpdate", queryMap);
				if (paraCds.size() > 0) {
					for(int j=0;j<paraCds.size();j++){
						// param now points at an attribute row, so the param.clear() after this
						// block clears the last attribute row whenever any attribute rows were
						// found.
						param = (HashMap<String,Object>)paraCds.get(j);
						if (!StringUtil.isObjNull(param)) {
							Object kpiAttr = param.get("kpiAttribute");
							if(kpiAttr != null){
								tjFushu = tjFushu + kpiAttr.toString() + ",";
							}
						
					}
				}
				// Each stat KPI gives one comma-separated group of attributes, closed by "|", and
				// a KPI with no attributes gives an empty group. Two KPIs with {x,y} and {} end up
				// as "x,y|" after the trim below. The trailing comma is removed only when this
				// group added at least one attribute.
				if(tjFushu.endsWith(",")){
					tjFushu = tjFushu.substring(0, tjFushu.length()-1);
				}
				tjFushu = tjFushu+"|";
			} else {
				tjFushu = tjFushu + "|";
			}
				param.clear();
            }
			// These trims need at least one stat KPI row; with none, substring(0,-1) throws and
			// the Record is never sent. tjKpiCode keeps its trailing comma, for example "K1,K2,".
			tjSortNo = tjSortNo.substring(0, tjSortNo.length()-1);
			tjFushu = tjFushu.substring(0, tjFushu.length()-1);
			element.addContent(new Element("tjKpiCode").setText(tjKpiCode));
			element.addContent(new Element("tjSortNo").setText(tjSortNo));
			element.addContent(new Element("tjFushu").setText(tjFushu));
			
			map.clear();
			
			map.put("kpiId", kpiId);
			// The rules are looked up by the kpiId taken from the header row.
			dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoRuleWhenUpdate",map);
			String startDate = "";
			String endDate = "";
			String ruleCondition = "";
			String ruleConditionU = "";
			for(int i =0;i<dbs.size();i++){
				param = (HashMap<String,Object>)dbs.get(i);
				// Dates are formatted as yyyy-MM-dd and each is followed by a comma. Conditions
				// end with "|", and a null condition leaves an empty slot, so the rules (c1, null)
				// give "c1||".
				startDate = startDate+DatetimeUtil.formatDate((java.util.Date)param.get("startDate"), "yyyy-MM-dd")+",";
				endDate = endDate+DatetimeUtil.formatDate((java.util.Date)param.get("endDate"), "yyyy-MM-dd")+",";
				if(null!=param.get("ruleCondition")){
					ruleCondition = ruleCondition+param.get("ruleCondition").toString()+"|";
				}else{
					ruleCondition = ruleCondition+"|";
				}
				if(null!=param.get("ruleConditionU")){
					ruleConditionU = ruleConditionU+param.get("ruleConditionU").toString()+"|";
				}else{
					ruleConditionU = ruleConditionU+"|";
				}
				param.clear();
			}
			element.addContent(new Element("startDate").setText(startDate));	
			element.addContent(new Element("endDate").setText(endDate));	
			element.addContent(new Element("ruleCondition").setText(ruleCondition));
			element.addContent(new Element("ruleConditionU").setText(ruleConditionU));
			req.addRspData(element);	
		}catch (Exception e) {
			e.printStackTrace();
		}
		}
	
	@SuppressWarnings("unchecked")
	public void queryDeriveKpiInfoToUpdate(){
		try {
			HashMap<String,String> map = new HashMap<String,String>();
			HashMap<String,Object> param = new HashMap<String,Object>();

			String kpiId = "";
			String kpiCode = "";
			String kpiName = "";
			String kpiType = "";
			String nodeId = "";
			String kpiUsed = "";
			String applyType = "";
			String bizLine = "";
			String oldKpiName = "";
			String mainKpiCode = "";
			String mainKpiName = "";
			String isminu = "";
			map.put("mainKpiCode", req.getReqDataStr("mainKpiCode"));
			map.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoForDeriveKpiWhenUpdate", map);
			if(null!=dbs && dbs.size()>0){
				param = (HashMap<String,Object>)dbs.get(0);
				kpiId = param.get("kpiId").toString();
				kpiCode = param.get("kpiCode").toString();
				kpiName = param.get("kpiName").toString();
				oldKpiName = param.get("kpiName").toString();
				kpiType = param.get("kpiType").toString();
				nodeId = param.get("nodeId").toString();
				kpiUsed = param.get("kpiUsed").toString();
				applyType = param.get("applyType").toString();
				bizLine = param.get("bizLine").toString();
				mainKpiCode = param.get("mainKpiCode").toString();
				mainKpiName = param.get("mainKpiName").toString();
				isminu = param.get("negative").toString();
			}
			Element element = new Element("Record");
			element.addContent(new Element("kpiId").setText(kpiId));
			element.addContent(new Element("kpiCode").setText(kpiCode));
			element.addContent(new Element("oldKpiCode").setText(kpiCode));

			element.addContent(new Element("oldKpiName").setText(mainKpiName));

			element.addContent(new Element("kpiName").setText(mainKpiName));
			element.addContent(new Element("kpiType").setText(kpiType));
			element.addContent(new Element("nodeIds").setText(nodeId));
			element.addContent(new Element("kpiUsed").setText(kpiUsed));
			element.addContent(new Element("isminu").setText(isminu));
			if(applyType.equals("3")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
				element.addContent(new Element("applyTypeManager").setText("1"));		
			}else if(applyType.equals("2")){
				element.addContent(new Element("applyTypeManager").setText("1"));	
			}else if(applyType.equals("1")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
			}
			element.addContent(new Element("applyType").setText(applyType));
			element.addContent(new Element("bizLine").setText(bizLine));	
			element.addContent(new Element("mainKpiCode").setText(mainKpiCode));
			element.addContent(new Element("mainKpiName").setText(mainKpiName));

			map.clear();
			
			//指标代码查询
			String kpiCodeForward = kpiCode.substring(0,kpiCode.length()-2);
			if(kpiCodeForward!=null && kpiCodeForward!=""){
				kpiCodeForward=kpiCodeForward+"%";
			}
			map.put("kpiCodeForward", kpiCodeForward);
			
			dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoForDeriveKpiFushuWhenUpdate", map);
			String kpiAttribute = "";
			
			if (null!=dbs&&dbs.size()>0) {
				for(int i =0;i<dbs.size();i++){
					param = (HashMap<String,Object>)dbs.get(i);
					// Each attribute is followed by a comma and the last comma is trimmed below,
					// so "x" and "y" give "x,y"; a null attribute throws.
					kpiAttribute=kpiAttribute+param.get("kpiAttribute").toString()+",";
				}
			}
			
			if(!"".equals(kpiAttribute) && null!=kpiAttribute){
				kpiAttribute = kpiAttribute.substring(0,kpiAttribute.length()-1);
			}
			element.addContent(new Element("kpiAttribute").setText(kpiAttribute));	
			map.clear();
			
			map.put("kpiId", kpiId);
			dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiDeriveRuleWhenUpdate",map);
			String startDate = "";
			String endDate = "";
			String ruleCondition = "";
			String ruleConditionView = "";
			for(int i =0;i<dbs.size();i++){
				param = (HashMap<String,Object>)dbs.get(i);
				// Unlike the base KPI handler, the dates are sent through plain toString without
				// formatting, each followed by a comma.
				startDate = startDate+param.get("startDate").toString()+",";
				endDate = endDate+param.get("endDate").toString()+",";
				// The view text is read only when the condition is non-null; otherwise both lists
				// get an empty "|" slot, keeping them aligned with the date lists.
				if(null!=param.get("ruleCondition")){
					ruleCondition = ruleCondition+param.get("ruleCondition").toString()+"|";
					ruleConditionView = ruleConditionView+param.get("ruleConditionView").toString()+"|";
				}else{
					ruleCondition = ruleCondition+"|";
					ruleConditionView = ruleConditionView+"|";
				}
				param.clear();
			}
			element.addContent(new Element("startDate").setText(startDate));	
			element.addContent(new Element("endDate").setText(endDate));	
			element.addContent(new Element("ruleCondition").setText(ruleCondition));
			element.addContent(new Element("ruleConditionView").setText(ruleConditionView));

			req.addRspData(element);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the "ruleCondition" parameter into comma lists of column names, operators and values.
	 * For "amt >= '100'" it sends names "amt", operats ">=" and values "100".
	 */
	public void getConditionValue(){
		try {
			String condition = req.getReqDataStr("ruleCondition");
			String names =  "";
			String values = "";
			String operats = "";
			if(!"".equals(condition) && null!=condition){
				List<String[]> conditions = new ArrayList<String[]>();
				// Every "date" substring and every "$" is removed before splitting, including
				// inside column names.
				condition=condition.replaceAll("date","");
				condition = condition.replaceAll("\\$","");
				
				// The split happens at every occurrence of the text "and", not only at the keyword
				// surrounded by spaces.
				String[] conditionArray = condition.split("and");
				System.out.println("==================conditionArray=========================");
				for(int i=0;i<conditionArray.length;i++){
					String conditionPart = conditionArray[i].trim();
					if(conditionPart==null||"".equals(conditionPart)){
						continue;
					}
					String name = "";
					String value = "";
					String operat = "";
					// The name is the first space-separated token, and the operator is looked up
					// in the whole part, including that name.
					name = conditionPart.split(" ")[0].trim();
					if(conditionPart.indexOf("is")>0){//以"is"为运算符，例如：is not null	或	is null
						operat = conditionPart.substring(name.length()).trim();
					}else if(conditionPart.indexOf("in")>0){//以"in"为运算符
						// For "org in (1,2)" the operator is the text from the end of the name
						// through "in", giving "in", and the value is the text inside the
						// parentheses, giving "1,2".
						operat = conditionPart.substring(name.length(),conditionPart.indexOf("in")+2).trim();
						value = conditionPart.substring(conditionPart.indexOf("(")+1,conditionPart.indexOf(")")).trim();
					}else if(conditionPart.indexOf("like")>0){//以"like"为运算符
						operat = conditionPart.substring(name.length(),conditionPart.indexOf("like")+4).trim();
						// For like, the value is the text between the first and last "%", so "name
						// like '%ab%'" gives "ab".
						value = conditionPart.substring(conditionPart.indexOf("%")+1,conditionPart.lastIndexOf("%")).trim();
					}else{//例如：=、<
						// The default branch needs a quoted value: for "amt >= '100'" the operator
						// is the text between the name and the first quote, and the value is the
						// text between the first and last quote.
						operat = conditionPart.substring(name.length(),conditionPart.indexOf("'")).trim();
						value = conditionPart.substring(conditionPart.indexOf("'")+1,conditionPart.lastIndexOf("'")).trim();
					}
					System.out.println(i+":"+conditionPart+"\t\t\t"+"name:"+name+"\t\t"+"operat:"+operat+"\t\t"+"value:"+value);
					names = names+name+",";
					operats = operats+operat+",";
					values = values+value+",";
				}
				System.out.println("===========================================================");
				// One trailing comma is trimmed from each list; if every part was blank, these
				// substrings throw and the exception is only printed.
				names = names.substring(0, names.length()-1);
				operats = operats.substring(0, operats.length()-1);
				values = values.substring(0, values.length()-1);

				req.addRspData("names",names);
				req.addRspData("operats",operats);
				req.addRspData("values",values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the same data source metadata as queryDataSrc, then loads the stored conditions of the
	 * given KPI and date range, splits them with getConditionValueNew, and sends the parts as
	 * oldColCode, oldColOp and oldColVa.
	 */
	public void queryOldDataSrc() {
		try {
			String dataSrc = req.getReqDataStr("acctfg");
			String oldKpiId = req.getReqDataStr("kpiId");
			String oldStartDate = req.getReqDataStr("sDate");
			String oldEndDate = req.getReqDataStr("eDate");
			HashMap<String,Object> map = new HashMap<String,Object>();
			HashMap<String,Object> param = new HashMap<String,Object>();	
			
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrc(dataSrc);
			if(null!=kds){
				req.addRspData("dataColumn", kds.getDataColumn());
				req.addRspData("colType", kds.getColType());
				req.addRspData("colNameP", kds.getColNameP());		
				req.addRspData("useType", kds.getUseType());	
				req.addRspData("inputBoxType", kds.getInputBoxType());				
				req.addRspData("dictType", kds.getDictType());
				req.addRspData("sortNo", kds.getSortNo());
				req.addRspData("paraCd", kds.getParaCode());
				req.addRspData("paraNa", kds.getParaName());
				req.addRspData("operatCode", kds.getOperatCode());			
				req.addRspData("operatName", kds.getOperatName());
				List<String[]> dictList =kds.getDictList();
				if(null != dictList && !dictList.isEmpty()){
					int len = dictList.size();
					for(int i=0; i<len; i++){
						String[] dicts = dictList.get(i);
						req.addRspData("pamsDictCode_"+i, dicts[0]);
						req.addRspData("pamsDictName_"+i, dicts[1]);	
					}
				}
			}
			map.clear();
			
			map.put("kpiId", oldKpiId);
			if(!StringUtil.isNullOrEmpty(oldStartDate)){
				// Only the first ten characters are parsed as yyyy-MM-dd, so a value with a time
				// part still works, while a shorter value throws.
				map.put("startDate", DatetimeUtil.changeToDate(oldStartDate.substring(0,10), "yyyy-MM-dd"));
			}
			if(!StringUtil.isNullOrEmpty(oldEndDate)){
				map.put("endDate", DatetimeUtil.changeToDate(oldEndDate.substring(0,10), "yyyy-MM-dd"));
			}
			List<HashMap<String, Object>> condition = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoRuleWhenUpdateNEW",map);
			String ruleCondition = "";
			String ruleConditionU = "";
			DataParamInit dpi = new DataParamInit(new Date());
			for(int i =0;i<condition.size();i++){
				param = condition.get(i);
				if(null!=param.get("ruleCondition")){
					// Conditions are joined with commas here, and null conditions leave empty
					// slots; getConditionValueNew splits only at "and".
					ruleCondition = ruleCondition+param.get("ruleCondition").toString()+",";
				}else{
					ruleCondition = ruleCondition+",";
				}
				if(null!=param.get("ruleConditionU")){
					ruleConditionU = ruleConditionU+param.get("ruleConditionU").toString()+",";
				}else{
					ruleConditionU = ruleConditionU+",";
				}
				param.clear();
			}
			if(!"".equals(ruleCondition) && null!=ruleCondition){
				ruleCondition = ruleCondition.substring(0,ruleCondition.length()-1);
				ruleConditionU = ruleConditionU.substring(0,ruleConditionU.length()-1);
			}
			String[] conditionParts = getConditionValueNew(ruleCondition,dataSrc,dpi,kds);
			// If the condition is empty, or getConditionValueNew caught an exception, all three
			// parts are null; that path takes the else branch and sends empty strings.
			if(!"".equals(conditionParts[0]) && null!=conditionParts[0]){
				req.addRspData("oldColCode",conditionParts[0]);
				req.addRspData("oldColOp",conditionParts[1]);
				req.addRspData("oldColVa", conditionParts[2]);
			}else{
				req.addRspData("oldColCode", "");
				req.addRspData("oldColOp", "");
				req.addRspData("oldColVa", "");
			}
			
		} catch (Exception e) {
			catchException(e);
		}
	}
	/**
	 * Returns {names, operators, values} for a stored condition. Names and operators are
	 * comma-joined; values are joined with "|||", so an in-list such as 1,2 stays one value. Any
	 * exception, including one from a null kds, is printed and leaves all three entries null.
	 */
	public String[] getConditionValueNew(String ruleCondition,String dataSrc,DataParamInit dpi,KpiDataSrc kds){
		String[] rsts = new String[3];
		try {
			String condition = ruleCondition;
			String names =  "";
			String values = "";
			String operats = "";
			if(!"".equals(condition) && null!=condition){
				//不输入的非基础列
				Set<String> notInputColSet = getNotInputCol(kds);
				// The table prefix is removed, so with dataSrc "01" every "T01." disappears;
				// dataSrc is used as part of a regular expression.
				condition =condition.replaceAll("T"+dataSrc+"\\.", "");//去列所属表名部分
				// "$" and "date" are stripped only when at least one non-input column appears in
				// the condition, and then only once thanks to the break. "date" is kept whenever
				// the partition column data_date is present.
				for(String notIinputCol:notInputColSet){
					if(!condition.contains(notIinputCol)){
						continue;
					}
					//只过滤掉未输入的非基础列
					if(!condition.contains("data_date")){//若不包含分区字段data_date
						condition=condition.replaceAll("date","");
					}
					condition = condition.replaceAll("\\$","");
					break;
				}
				String[] conditionArray = condition.split("and");
				System.out.println("==================conditionArray=========================");
				for(int i=0;i<conditionArray.length;i++){
					String conditionPart = conditionArray[i].trim();
					if(conditionPart==null||"".equals(conditionPart)){
						continue;
					}
					// Each non-blank part is split by getOperat; names keep any space that came
					// before the operator.
					String [] operatAndValues = getOperat(kds, conditionPart);
					names = names+operatAndValues[0]+",";
					operats = operats+operatAndValues[1]+",";
					values = values+operatAndValues[2]+"|||";
				}
				System.out.println("===========================================================");
				// The commas and the last three-character "|||" separator are trimmed off the
				// ends.
				names = names.substring(0, names.length()-1);
				operats = operats.substring(0, operats.length()-1);
				values = values.substring(0, values.length()-3);
				// Single quotes are removed from all values, so "'100'|||1,2" becomes "100|||1,2".
				if(values.indexOf("'")!=-1){
					values = values.replaceAll("\\'","");//去除单引号
				}
				rsts[0]=names;
				rsts[1]=operats;
				rsts[2]=values;
				return rsts;
			}else{
				return rsts;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsts;
	}
	/**
	 * dataColumn and inputBoxType are parallel comma lists; every column whose box type is not
	 * "01" is collected. "a,b,c" with "01,02,01" gives {b}; fewer types than columns throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Set<String> getNotInputCol(KpiDataSrc kds) {
		Set<String> notInoutColSet = new HashSet<String>();
		String[] cols = kds.getDataColumn().split(",");
		String[] types = kds.getInputBoxType().split(",");
		for(int i=0;i<cols.length;i++){
			if(!"01".equals(types[i])){
				notInoutColSet.add(cols[i]);
			}
		}
		return notInoutColSet;
	}
	/**
	 * Splits one condition part at the first occurrence of its operator. For "x is null" this
	 * gives name "x " and an empty value. For in, the value is what lies inside the parentheses;
	 * for like, what lies between the first and last "%". With no operator found, the empty string
	 * matches at index 0, so the name is empty and the value is the whole part.
	 */
	private String[] getOperat(KpiDataSrc kds,String conditionPart) {
		String[] rsts = new String[3];
		String name = null;
		String operat = getMathOperat(conditionPart);
		String value = null;
		int index = conditionPart.indexOf(operat);
		name = conditionPart.substring(0, index);
		value=conditionPart.substring(index+operat.length());
		if(operat.contains("in")){
			value = value.substring(value.indexOf("(")+1,value.lastIndexOf(")"));
		}else if(operat.contains("like")){
			value = value.substring(value.indexOf("%")+1,value.lastIndexOf("%"));
		}
		rsts[0]=name;
		rsts[1]=operat;
		rsts[2]=value;
		return rsts;
	}
	/**
	 * The order of the tests matters: negated and longer forms come first, so "not like" is not
	 * read as "like", "is not null" not as "is null", and "<=" not as "<". In the last branch the
	 * later tests overwrite the earlier ones, so "=" wins over "<" and ">". With no match, the
	 * result is "".
	 */
	private String getMathOperat(String conditionPart) {
		String optStr = "";
		if(conditionPart.contains("not like")){
			optStr="not like";
		}else if(conditionPart.contains("is not null")){
			optStr="is not null";
		}else if(conditionPart.contains("is null")){
			optStr="is null";
		}else if(conditionPart.contains("not in")){
			optStr="not in";
		}else if(conditionPart.contains("like")){
			optStr="like";
		}else if(conditionPart.contains("in")){
			optStr="in";
		}else if(conditionPart.contains("<>")){
			optStr="<>";
		}else if(conditionPart.contains("<=")){
			optStr="<=";
		}else if(conditionPart.contains(">=")){
			optStr=">=";
		}else{
			if(conditionPart.contains("<")){
				optStr="<";
			}
			if(conditionPart.contains(">")){
				optStr=">";
			}
			if(conditionPart.contains("=")){
				optStr="=";
			}
		}
		return optStr;
	}
	@SuppressWarnings("unchecked")
	public void queryKpiDeriveDataSrc(){
		try {
			StringBuilder paraCd = new StringBuilder(64);
			StringBuilder paraNa = new StringBuilder(64);
			Map<String, String> pkattrMap = EtlParameterUtil.getEtlParameter("pkattr", true);
			for(Map.Entry<String, String> entry : pkattrMap.entrySet()) {
				// Each entry is prefixed with a comma and the first one is cut off by
				// substring(1), so keys a and b give "a,b".
				paraCd.append(",").append(entry.getKey());
				paraNa.append(",").append(entry.getValue());
			}			
			if(paraCd.length() > 0){
				req.addRspData("paraCd", paraCd.substring(1));
				req.addRspData("paraNa", paraNa.substring(1));
			}else{
				req.addRspData("paraCd", "");
				req.addRspData("paraNa", "");
			}
		} catch (Exception e) {
			catchException(e);
		}
	}
	/**
	 * Rebuilds the edit form for an input KPI and resolves its dot-delimited role codes to role
	 * names. Each row overwrites the header fields, so the last row's values are sent, while role
	 * names from every row are appended to rolen. Exceptions are only printed.
	 */
	public void queryInputKpiInfoToUpdate(){
		try {
			HashMap<String,String> map = new HashMap<String,String>();
			HashMap<String,Object> param = new HashMap<String,Object>();
			
			String kpiId = "";
			String kpiCode = "";
			String kpiName = "";
			String kpiType = "";
			String nodeId = "";
			String kpiUsed = "";
			String applyType = "";
			String bizLine = "";
			String rolen = "";
			String roleCode = "";
			String mainKpiCode = "";
			String mainKpiName = "";
			String isminu = "";
			map.put("mainKpiCode", req.getReqDataStr("mainKpiCode"));
			map.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiInfoForInputKpiWhenUpdate", map);
			for(int i =0;i<dbs.size();i++){
            	param = (HashMap<String,Object>)dbs.get(i);
				
				kpiId = param.get("kpiId").toString();
				kpiCode = param.get("kpiCode").toString();
				kpiName = param.get("kpiName").toString();
				kpiType = param.get("kpiType").toString();
				nodeId = param.get("nodeId").toString();
				kpiUsed = param.get("kpiUsed").toString();
				applyType = param.get("applyType").toString();
				bizLine = param.get("bizLine").toString();
				
				//角色集号
				if(null!=param.get("roleCode") && !"".equals(param.get("roleCode").toString())){
					roleCode = param.get("roleCode").toString();
					// The first and last characters are dropped and the dots become commas, so
					// ".3.5." becomes "3,5" and then the ids ["3","5"].
					roleCode = roleCode.trim().substring(1,roleCode.length()-1);
					roleCode = roleCode.replace(".", ",");
					String[] roleCodes = roleCode.split(",");
					Map roleMap = new HashMap<String,Object>();
					String roleName = "";
					roleMap.put("roleCode",roleCodes);
					//角色名称查询
					List roleNames = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryPcmcRoleForRoleNameWhenUpdate", roleMap);
					if(roleNames.size()>0){
						for(int m=0;m<roleNames.size();m++){
							// Each role row's toString has the form "{roleName=X}"; the map
							// wrapper is stripped off, leaving X, which is appended with a comma.
							roleName = roleNames.get(m).toString().trim();
							roleName = roleName.replace("{roleName=", "");
							roleName = roleName.replace("}", "");
							rolen = rolen+roleName+",";
						}
						// The trailing comma is trimmed after each row's names are added.
						rolen = rolen.substring(0,rolen.length()-1);
					}
				}
			else{
				roleCode = "";
			}
			
			mainKpiCode = param.get("mainKpiCode").toString();
			mainKpiName = param.get("mainKpiName").toString();
			isminu = param.get("negative").toString();
			param.clear();
            }
			// Characters 11 and 12 of the KPI code are the old column's sort number, so the code
			// needs at least 13 characters; when no rows were found, kpiCode is empty and this
			// throws.
			String kpiCodeOldColumn = kpiCode.substring(11,13);
			Element element = new Element("Record");
			element.addContent(new Element("kpiId").setText(kpiId));
			element.addContent(new Element("kpiCode").setText(kpiCode));
			element.addContent(new Element("kpiName").setText(kpiName));
			element.addContent(new Element("mainKpiCode").setText(mainKpiCode));
			element.addContent(new Element("mainKpiName").setText(mainKpiName));

			element.addContent(new Element("oldKpiCode").setText(kpiCode));
			element.addContent(new Element("oldKpiName").setText(kpiName));

			element.addContent(new Element("kpiType").setText(kpiType));
			element.addContent(new Element("nodeIds").setText(nodeId));		
			element.addContent(new Element("kpiUsed").setText(kpiUsed));	
			element.addContent(new Element("isminu").setText(isminu));
			if(applyType.equals("3")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
				element.addContent(new Element("applyTypeManager").setText("1"));		
			}else if(applyType.equals("2")){
				element.addContent(new Element("applyTypeManager").setText("1"));	
			}else if(applyType.equals("1")){
				element.addContent(new Element("applyTypeOrg").setText("1"));	
			}
			element.addContent(new Element("applyType").setText(applyType));	
			element.addContent(new Element("bizLine").setText(bizLine));
			element.addContent(new Element("kpiCodeOldColumn").setText(kpiCodeOldColumn));
			element.addContent(new Element("rolename").setText(rolen));
			element.addContent(new Element("rolecode").setText(roleCode));
			map.clear();
			req.addRspData(element);	
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Sends "true" when a KPI in the user's corporation already has the requested name; the
	 * statement's rows are checked one by one, and the loop stops at the first match.
	 */
	public void queryKpiNameIsExisted(){
		boolean flag = false;
		try {
    			String kpiName = req.getReqDataStr("kpiName");
    			HashMap<String,String> map = new HashMap<String,String>();
    			HashMap<String,Object> param = new HashMap<String,Object>();
    			
    			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
    			map.put("kpiName", kpiName);
    			map.put("areaNo", corpCode);    			
    			String oldKpiCode = ""; 
    			String oldKpiName = "";
    			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiNameIsExisted", map);
    			for(int i =0;i<dbs.size();i++){
                	param = (HashMap<String,Object>)dbs.get(i);
    				oldKpiCode = param.get("kpiCode").toString();
    				oldKpiName = param.get("kpiName").toString();
    				// The fifth character of the code gives the KPI type. Types "C" and "I"
    				// compare names directly. Other codes first drop "_" plus the colNameP found
    				// by the sort number (characters 11 and 12) and the data source; a base name
    				// "Loan_Bal" with colNameP "Bal" compares as "Loan".
    				if(oldKpiCode.substring(4,5).equals("C") || oldKpiCode.substring(4,5).equals("I") ){
    					if(kpiName.equals(oldKpiName)){
    						flag = true;
    						break;
    					}
    				}else{
    					String sortNo = oldKpiCode.substring(11,13);
    					String dataSrc = param.get("dataSrc").toString();
    					// The shared map is cleared, so the colNameP lookup gets only sortNo and
    					// dataSrc.
    					map.clear();
    					map.put("sortNo", sortNo);
    					map.put("dataSrc", dataSrc);
    					List colNamePs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiNameIsExistedForDataSrcColNameP", map);
    					String colNameP = "";
    					if(colNamePs.size()>0){
    						param = (HashMap<String,Object>)colNamePs.get(0);
    						colNameP = param.get("colNameP").toString();
    					}
    					oldKpiName = oldKpiName.replaceAll("_"+colNameP, "");
    					if(kpiName.equals(oldKpiName)){
    						flag = true;
    						break;
    					}
    				}
    			}
    			req.addRspData("flag", String.valueOf(flag));
        } catch (Exception e) {
            catchException(e);
        }
    }
	@SuppressWarnings("unchecked")
	public void queryKpiIsQuoted(){
		try {
			HashMap<String,String> queryMap = new HashMap<String,String>();
			boolean flag = false;
			
			String oldKpiCode = req.getReqDataStr("oldKpiCode");
			String sortNo = req.getReqDataStr("sortNo");
			String paraCd = req.getReqDataStr("paraCd");
			
			String kpiCode = oldKpiCode.substring(0,oldKpiCode.length()-4);
			kpiCode = kpiCode+sortNo;
			if(paraCd.length()<2){
				kpiCode = kpiCode+"0"+paraCd;
			}else{
				kpiCode = kpiCode+paraCd;
			}
			kpiCode = "%"+kpiCode+"%";
			queryMap.put("kpiCode", kpiCode);	
			
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiIsQuoted", queryMap);
			if(null!=dbs && dbs.size()>0){
				flag = true;
			}
			req.addRspData("flag", String.valueOf(flag));
		} catch (Exception e) {
			catchException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void queryKpiIsQuotedWhenCheckDataColumn(){
		try {
			HashMap<String,String> queryMap = new HashMap<String,String>();
			boolean flag = false;
			
			String oldKpiCode = req.getReqDataStr("oldKpiCode");
			String sortNo = req.getReqDataStr("sortNo");
			
			String kpiCode = oldKpiCode.substring(0,oldKpiCode.length()-4);
			if(sortNo.length()<2){
				sortNo = "0"+sortNo;
			}
			kpiCode = kpiCode+sortNo;
			kpiCode = "%"+kpiCode+"%";
			queryMap.put("kpiCode", kpiCode);	
			
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiIsQuoted", queryMap);
			if(null!=dbs && dbs.size()>0){
				flag = true;
			}
			req.addRspData("flag", String.valueOf(flag));
		} catch (Exception e) {
			catchException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public void queryKpiNameIsQuoted(){
		try {
			boolean flag = false;
			HashMap<String,String> queryMap = new HashMap<String,String>();
			HashMap<String,Object> map = new HashMap<String,Object>();

			
			String kpiCode = req.getReqDataStr("oldKpiCode");
			// The char '%' is appended as text because the left operand is a String, so "K01"
			// becomes "K01%"; a null code becomes "null%", but the check below stops before any
			// query.
			queryMap.put("kpiCode",kpiCode+'%');	
			if(StringUtil.isNullOrEmpty(kpiCode)){
				req.addRspData("msg", "待查找的指标代码不存在。");
			}else{
				List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiIsQuoted_input", queryMap);
				if(null!=dbs && dbs.size()>0){
					flag = true;
				}
				req.addRspData("msg", "success");
				req.addRspData("flag", String.valueOf(flag));
				
			}
		} catch (Exception e) {
			catchException(e);
		}
	}

	public void deleteMoKpiInfos(){		
		boolean flag = true;
		try {
			String kpiType = req.getReqDataStr("kpiType");
			String kpiCode = req.getReqDataStr("kpiCode");
			// kpiCode must have at least eleven characters or substring throws; that exception
			// goes to the catch block, which sends flag false.
			kpiCode = kpiCode.substring(0,11);
			if(kpiCode!=null && kpiCode!=""){
				kpiCode = kpiCode + "%";
			}
			HashMap<String,String> deleteMap = new HashMap<String,String>();
			// All deletes share this one transaction, so a later step that finds nothing also
			// undoes the earlier delete of the same type.
			commonDao.beginTransaction();
			if(kpiType.equals("B")){
				deleteMap.put("kpiCode", kpiCode);
				int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.deleteOldMoKpiBaseInfoForUpdateBaseKpi", deleteMap);
				if(result>0){
					deleteMap.clear();
					result=0;
				}else{
					commonDaoRollBack();
					flag = false;
					req.addRspData("flag", String.valueOf(flag));
					return;
				}
				deleteMap.put("kpiCode", kpiCode);
				result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.deleteOldMoKpiInfoForUpdateBaseKpi", deleteMap);
				if(result>0){
					deleteMap.clear();
					result=0;
				}else{
					commonDaoRollBack();
					flag = false;
					req.addRspData("flag", String.valueOf(flag));
					return;
				}
			}else if(kpiType.equals("C")){
				deleteMap.put("kpiCode", kpiCode);
				int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", deleteMap);
				if(result>0){
					deleteMap.clear();
					result=0;
				}else{
					commonDaoRollBack();
					flag = false;
					req.addRspData("flag", String.valueOf(flag));
					return;
				}
				deleteMap.put("kpiCode", kpiCode);
				result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.deleteOldMoKpiInfoForUpdateBaseKpi", deleteMap);
				if(result>0){
					deleteMap.clear();
					result=0;
				}else{
					commonDaoRollBack();
					flag = false;
					req.addRspData("flag", String.valueOf(flag));
					return;
				}
			}else if(kpiType.equals("I")){
				deleteMap.put("kpiCode", kpiCode);
				int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.deleteOldMoKpiInfoForUpdateBaseKpi", deleteMap);
				if(result>0){
					deleteMap.clear();
					result=0;
				}else{
					commonDaoRollBack();
					req.addRspData("retCode", "300");
					flag = false;
					req.addRspData("flag", String.valueOf(flag));
					return;
				}
			}
			commonDao.commitTransaction();
			flag = true;
			req.addRspData("flag", String.valueOf(flag));
		}catch (Exception e) {
			e.printStackTrace();
			commonDaoRollBack();
			try {
				commonDaoRollBack();
				flag = false;
				req.addRspData("flag", String.valueOf(flag));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
	//组件模型维护--指标规则替换
    public void customRuleMatch() throws BimisException
    {
    	// These are the fixed candidate names offered for the D, O and T patterns; they are
    	// matched by substring against the text typed after the pattern letter.
    	String[] paramD = new String[]{"数据日期","本月初","本月末","本季初","本季末","本年初","本年末","上月末","上季末","上年末","上年同期","上日"};
    	String[] paramO = new String[]{"总行","分行","上级机构"};
    	String[] paramT = new String[]{"月天数","季天数","年天数","计息天数","月总天数","季总天数","年总天数","月数"};

    	String prefix = "";//前缀
    	String suffix = "";//后缀
    	String valueName = "customRule";
    	
        try {        	 
        	List<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
        	String value = ""; 
    		Map reqData = req.getReqDataMap();
    		Set<String> keySet = reqData.keySet();
    		// The request key starting with "customRule" supplies both the response key and the
    		// typed expression; the key is taken even when its value is empty. Because valueName
    		// is reassigned, any later key must start with the key that matched first.
    		for(String key :keySet){
    			if(key.startsWith(valueName)){
    				valueName = key;
    				if (!StringUtil.isObjNullOrEmpty(reqData.get(key))) {
							value = (String) reqData.get(key);
						}
    			}	
    		}
    		
    		// The prefix runs through the last operator among ". * - / +", so "Ksales+Dbe" gives
    		// prefix "Ksales+", suffix "Dbe", pattern "D" and search text "be".
    		if (!StringUtil.isNullOrEmpty(value) && (lastIndexOf(value,".","*","-","/","+") > -1)) {
					prefix = value.substring(0, (lastIndexOf(value,".","*","-","/","+") + 1));
				}
 
            if (!StringUtil.isNullOrEmpty(value)) {
				// replace removes every occurrence of the prefix from the trimmed value, not only
				// the leading one.
				suffix = value.trim().replace(prefix, "");
			}
 
            if (!StringUtil.isNullOrEmpty(suffix)) {
				// The first character, upper-cased, picks the suggestion source, and the rest is
				// the search text; a lower-case "k" therefore also looks up KPI names.
				String pattern = suffix.substring(0, 1).toUpperCase();
				String param = suffix.substring(1);
	        	// The page size of 5 limits the KPI name suggestions to five rows from the current
	        	// page.
	        	req.setReqPageSize(5);
	        	if("K".equals(pattern)){//查询个性化指标定义表
	        		HashMap<String,String> kpiName = new HashMap();
	            	kpiName.put("kpiName", "%"+param+"%");
	    			// Each KPI suggestion is prefix plus "K" plus the KPI name, with no "$" around
	    			// the name.
	    			List<HashMap<String, String>> moKpiName = commonDao.queryByNamedSqlForListWithPage("com.valbetor.etl.mybatis.public.kpiQuery.queryMoKpiNameByCustomRule",req.getReqPageInfo(),kpiName);
	    			if (moKpiName != null && moKpiName.size() > 0) {
	    				for (int i = 0; i < moKpiName.size(); i++) {
    						HashMap<String,String> temp = new HashMap<String,String>();
		            		String str = moKpiName.get(i).get("kpi_name");    						
		    				temp.put(valueName,prefix + pattern + str);
		    				temp.put("name",str);	    				
		    				result.add(temp);
		            	}
	            	}
	        	}
			    if("O".equals(pattern)){
			        	for(String str:paramO){
			        		// An empty search text lists every candidate. Otherwise a candidate is
			        		// kept when it contains the text, and it is completed as prefix plus
			        		// letter plus "$name$".
			        		if(StringUtil.isNullOrEmpty(param) || str.indexOf(param)>-1){
			        			HashMap<String,String> map = new HashMap<String,String>();        	
			        			map.put(valueName,prefix + pattern + "$"+str+"$");
			        			map.put("name",str);
			        			result.add(map);
			        		}
			        	}    	
			        }
			    if("D".equals(pattern)){
		        	for(String str:paramD){
		        		if(StringUtil.isNullOrEmpty(param) || str.indexOf(param)>-1){
		        			HashMap<String,String> map = new HashMap<String,String>();        	
		        			map.put(valueName,prefix + pattern + "$"+str+"$");
		        			map.put("name",str);
		        			result.add(map);
		        		}
		        	}    	
		        }			    
		        if("T".equals(pattern)){
			        	for(String str:paramT){
			        		if(StringUtil.isNullOrEmpty(param) || str.indexOf(param)>-1){
			        			HashMap<String,String> map = new HashMap<String,String>();        	
			        			map.put(valueName,prefix + pattern + "$"+str+"$");
			        			map.put("name",str);
			        			result.add(map);
			        		}
			        	}    	
			        }		        		                	
			}                    	                 	           			                	                		              	                	
       
           // Each result entry holds the completed expression under the request's own key and the
           // display text under "name"; the array is empty for a blank value or an unknown letter.
           req.addRspJsonData(result);          
        } catch (org.jdom.JDOMException e2) {
			e2.printStackTrace();
		}
    }

    /**
     * Returns the largest lastIndexOf over all the given strings, or -1 when none occurs; for
     * "a.b*c" with "." at 1 and "*" at 3 it returns 3.
     */
    private int lastIndexOf(String oldStr, String... strings) {
    	 int index = -1;
		 for (String str : strings) {
			 int i = oldStr.lastIndexOf(str);
			 if (i > index)
				 index = i;
		 }
		 return index;
	}
	/**
	 * Rolls back the transaction on the inherited commonDao; deleteMoKpiInfos calls it on each
	 * failure path.
	 */
	private void commonDaoRollBack(){
		commonDao.rollBack();
	}


}
