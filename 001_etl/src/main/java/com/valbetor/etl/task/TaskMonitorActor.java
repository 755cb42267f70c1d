package com.valbetor.etl.task;

import com.valbetor.etl.entity.CaBatTaskHis;
import com.valbetor.etl.task.constant.TaskType;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskFlowExecute;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskMonitorActor extends Actor{

	private TaskDao taskDao=new TaskDao();
	
	public void queryTDStatus() {	
		try {	
			String pageNoStr = req.getReqDataStr("pageNum");
			if(pageNoStr!=null && !"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			String d_date = req.getReqDataStr("look.d_date");
			List<?> status = req.getReqDataTexts("look.status");
			String task = req.getReqDataStr("look.task");
			String batchNo = req.getReqDataStr("look.batchNo");
			String systemCode = req.getReqDataStr("look.systemCode");
			String flowCode = req.getReqDataStr("look.flowCode");
					
			List<String> statusList = new ArrayList<String>();
			if(status.size()>0){
				for (int i = 0; i < status.size(); i++) {
					String val = status.get(i).toString();
					statusList.add(val);					
				}
			}
			
			HashMap<String, Object> para=new HashMap<String, Object>();
			if(d_date!=null && !"".equals(d_date)){
				para.put("dataDate", StringUtil.asDate(d_date,"yyyy-MM-dd"));
			}
			para.put("status", statusList);
			para.put("batchNo", batchNo);
			para.put("task", task);
			para.put("systemCode", systemCode);
			para.put("flowCode", flowCode);
			para.put("corpCode", req.getReqDataStr("corpCode"));
			para.put("flowId",req.getReqDataLong("flowId"));
			List<Map<String, Object>>	list=taskDao.queryDispatchStatusList(commonDao,req,para);
			list = this.secondDealList(list);
			req.addRspData(XmlUtil.createDataObjectElementWithPage(list, commonDao.getRecordCount(), commonDao.getPageSize(), commonDao.getPageNo()).removeContent());
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "服务能力查询失败");
				req.addRspData("navTabId", "ServiceCapactiyList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	
	private List<Map<String, Object>> secondDealList(List<Map<String, Object>> list){
		list = this.cardListData(list);
		this.convertTime(list);
		return list;
	}
	
	
	private List<Map<String, Object>> cardListData(List<Map<String, Object>> list){
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String,Map<String, Object>> mapList = new LinkedHashMap<String,Map<String, Object>>();
		String key = null;
		long inMapEndTime = 0;
		long dataEndTime = 0;
		// keep only the record with the latest end time per system/flow/corp/task
		for(Map<String,Object> dataMap :list){
			key = dataMap.get("systemCode").toString()+dataMap.get("flowCode").toString()+dataMap.get("corpCode").toString()+dataMap.get("taskCode").toString();
			if(null == mapList.get(key)){
				mapList.put(key, dataMap);
			}else{
				inMapEndTime = mapList.get(key).get("endTime") == null ? 0:((Date)mapList.get(key).get("endTime")).getTime();
				dataEndTime = dataMap.get("endTime") == null?0:((Date)dataMap.get("endTime")).getTime();
				if(dataEndTime>inMapEndTime){
					mapList.put(key, dataMap);
				}
			}
		}
		
		Map<String, Object> startMap = null;
		Map<String, Object> endMap = null;
		
		for(String key1:mapList.keySet()){
			if(TaskType.START.getValue().equals(mapList.get(key1).get("taskType"))){
				startMap = mapList.get(key1);
				startMap.put("corpCode","");
			}
			if(TaskType.END.getValue().equals(mapList.get(key1).get("taskType"))){
				endMap = mapList.get(key1);
				endMap.put("corpCode","");
			}
		}
		
		// start task first, end task last
		if(null != startMap){
			returnList.add(startMap);
		}
		for(String key2:mapList.keySet()){
			if(null!= mapList.get(key2) && 
					!TaskType.START.getValue().equals(mapList.get(key2).get("taskType")) && 
					!TaskType.END.getValue().equals(mapList.get(key2).get("taskType"))){
				returnList.add(mapList.get(key2));
			}
		}
		if(null != endMap){
			returnList.add(endMap);
		}
		return returnList;
	}
	
	
	private void convertTime(List<Map<String,Object>> list){
		for(Map<String,Object> map:list){
			Object sTimeObj = map.get("startTime");
			Object eTimeObj = map.get("endTime");
			Object dataDateObj = map.get("dataDate");
			Date sTime = null;
			Date eTime = null;
			Date dDate = null;
			if(sTimeObj != null){
				sTime = (Date)sTimeObj;
				map.put("startTime", DatetimeUtil.formatDate(sTime, "yyyyMMddHHmm"));
			}
			if(eTimeObj != null){
				eTime = (Date)eTimeObj;
				map.put("endTime", DatetimeUtil.formatDate(eTime, "yyyyMMddHHmm"));
			}
			if(dataDateObj != null){
				dDate = (Date)dataDateObj;
				map.put("dataDate", DatetimeUtil.formatDate(dDate, "yyyy-MM-dd"));
			}
			if(sTime !=null && eTime != null ){
				map.put("runTime", EtlUtil.getRunTime(sTime, eTime));
			}
		}
		
	}
	
	
	
	
	public void delWaitExecute(){
		try {
			commonDao.getSqlSession().getConnection().setAutoCommit(false);
			String dataids = req.getReqDataStr("dataids");
			String []taskDataids = dataids.split(",");
			for (int i = 0; i < taskDataids.length; i++) {
				String []split = taskDataids[i].split(";");   
				String systemCode = split[0];
				String flowCode = split[1];
				String taskCode = split[2];
				String batchNo = split[3];
				taskDao.delTaskInit(commonDao, systemCode, flowCode, taskCode, batchNo);
			}
			commonDao.getSqlSession().getConnection().commit();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				commonDao.getSqlSession().getConnection().rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void anewRun(){
		try {
			String systemCode = req.getReqDataStr("systemCode");
			String flowCode = req.getReqDataStr("flowCode");
			String taskCode = req.getReqDataStr("taskCode");
			String batchNo = req.getReqDataStr("batchNo");
			int updateCode = taskDao.updateInitStatus(commonDao,taskCode,"0",batchNo,systemCode,flowCode);
			if(updateCode > 0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "重新运行成功.");
				req.addRspData("navTabId", "TDMonitoring");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "数据不存在,重新运行失败.");
				req.addRspData("navTabId", "TDMonitoring");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "重新运行不成功.");
				req.addRspData("navTabId", "TDMonitoring");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public void queryLogDetail(){
		try {
			String taskId = req.getReqDataStr("taskId");
			String queryLogDetail = taskDao.queryLogDetail(commonDao,taskId);
			StringBuffer sb = new StringBuffer();
			 for (int i = 0; i < queryLogDetail.length(); i++)
	         {
	             //获取一个个的字符
	             char cx = queryLogDetail.charAt(i);
	             //空字符
	             if ('\u0000' != cx)
	                 sb.append(cx);
	         }
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", sb.toString());
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public void queyrAgainDispose(){
		try {
			StringBuffer taskIds = new StringBuffer();
			String batchNo = req.getReqDataStr("look.bNo");
			String systemCode = req.getReqDataStr("look.sCode");
			String flowCode = req.getReqDataStr("look.fCode");
			String taskCode = req.getReqDataStr("look.tCode");
			String upTask = req.getReqDataStr("look.upTask");
			String subTask = req.getReqDataStr("look.subTask");
			
			String taskCodes[] = taskCode.split(",");
			String type = "";
			if(upTask != null && "0".equals(upTask) && subTask != null && "0".equals(subTask)){
				type = "all";
			}else if(upTask != null && "0".equals(upTask)){
				type = "up";
			}else if(subTask != null && "0".equals(subTask)){
				type = "sub";
			}
			taskIds.append("( ");
			for (int i = 0; i < taskCodes.length; i++) {
				String id = taskCodes[i];
				int index = id.indexOf("$");
				if(index>0){
					id = id.substring(0, index);
				}
				taskIds.append("'").append(id).append("',");
				if(!"".equals(type)){
					CaBatTaskDepend depend = new CaBatTaskDepend();
					depend.setSystemCode(systemCode);
					depend.setFlowCode(flowCode);
					depend.setTaskCode(id);
					taskIds = new StringBuffer(queryAllDepend(depend,type,taskIds));
				}
			}
			String tids = taskIds.toString();
			tids = tids.substring(0, tids.length()-1);
			tids += ")";
			
			commonDao.getSqlSession().getConnection().setAutoCommit(false);
			taskDao.createTemporaryData(commonDao,systemCode,flowCode,batchNo);
			commonDao.getSqlSession().getConnection().commit();
			
			
			List<String> tidsList=new ArrayList<String>();
			String [] tidsStr= tids.trim().substring(tids.indexOf("(")+1, tids.indexOf(")")).split(",");
			for(String s:tidsStr){
				tidsList.add(s);
			}
			
			Element tasks = taskDao.queryAllAgainTaskElement(commonDao,systemCode,flowCode,tidsList);
			req.addRspData(tasks.removeContent());
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
				req.addRspData("navTabId", "AgainDispose");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} 
	}
	
	public void againDispose(){
		try {
			String systemCode = req.getReqDataStr("systemCode");
			String flowCode = req.getReqDataStr("flowCode");
			StringBuffer exeInfo = new StringBuffer();
			String tcs = "(";
			String taskCodes = req.getReqDataStr("taskCodes");	
			String []taskCodeAr = taskCodes.split(";");
			for (int i = 0; i < taskCodeAr.length; i++) {
				String taskCode = taskCodeAr[i];
				tcs += "'"+taskCode+"',";
			}
			tcs = tcs.substring(0, tcs.length()-1).concat(")");
			
			List<String> taskCodeList=new ArrayList<String>();
			
			String [] taskCodeStrs= tcs.trim().substring(tcs.indexOf("(")+1, tcs.indexOf(")")).split(",");
			for(String s:taskCodeStrs){
				taskCodeList.add(s);
			}
			
			List<Map<String, Object>> tasks = taskDao.queryAllAgainTaskTemList(commonDao,systemCode,flowCode,taskCodeList);
			for (int i = 0; i < tasks.size(); i++) {
				Map<String, Object> task = tasks.get(i);	
				taskDao.updateInitAgainTask(commonDao,task);
			}
			exeInfo.append("重跑指令已发出!");
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", exeInfo.toString());
			req.addRspData("navTabId", "AgainDispose");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "发送重跑指令失败");
				req.addRspData("navTabId", "AgainDispose");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	
	// recursively appends the codes of dependent tasks (up, sub or both) to taskIds
	private String queryAllDepend(CaBatTaskDepend depend,String type,StringBuffer taskIds){
		try{
			if("all".equals(type)){
				String taskCode = depend.getTaskCode();
				List<Map<String, Object>> dependTasks = taskDao.queryDependTask(commonDao,depend,"up");
				for (int i = 0; i < dependTasks.size(); i++) {
					Map<String, Object> dependTask = dependTasks.get(i);
					Object tCode =  dependTask.get("taskCode");
					if(tCode != null){
						taskIds.append("'").append(tCode.toString()).append("',");
						depend.setTaskCode(tCode.toString());
						queryAllDepend(depend,"up",taskIds);
					}
				}
				depend.setTaskCode(taskCode);
				dependTasks = taskDao.queryDependTask(commonDao,depend,"sub");
				for (int i = 0; i < dependTasks.size(); i++) {
					Map<String, Object> dependTask = dependTasks.get(i);
					Object tCode =  dependTask.get("taskCode");
					if(tCode != null){
						taskIds.append("'").append(tCode.toString()).append("',");
						depend.setTaskCode(tCode.toString());
						queryAllDepend(depend,"sub",taskIds);
					}
				}
			}else{
				List<Map<String, Object>> dependTasks = taskDao.queryDependTask(commonDao,depend,type);
				for (int i = 0; i < dependTasks.size(); i++) {
					Map<String, Object> dependTask = dependTasks.get(i);
					Object tCode =  dependTask.get("taskCode");
					if(tCode != null){
						taskIds.append("'").append(tCode.toString()).append("',");
						depend.setTaskCode(tCode.toString());
						queryAllDepend(depend,type,taskIds);
					}
				}
			}
				
		}catch(BimisException e){
			e.printStackTrace();
		}
		return taskIds.toString();
	}
	
	public void queryParentFlowByFlowId() throws Exception{
		Long flowId = this.req.getReqDataLong("flowId");
		if(null == flowId){
			this.req.addRspJsonData(null);
			return ;
		}
		CaBatTaskFlowExecute flowExecute = taskDao.queryParentFlowId(commonDao,flowId);
		this.req.addRspJsonData(flowExecute);
	}
	
	public void queryParentFlow() throws Exception{
		String systemCode = req.getReqDataStr("systemCode");
		String flowCode = req.getReqDataStr("flowCode");
		String batchNo = req.getReqDataStr("batchNo");
		String dataDate = req.getReqDataStr("dataDate");
		String taskCode = systemCode+"#"+flowCode;
		
		Map<String, String> taskMap = taskDao.queryParentFlow(commonDao,taskCode,batchNo,dataDate);
		req.addRspJsonData(taskMap);
	}
	
	/**
	 * 导出任务信息 
	 * **/
	public void exportTaskInfo() throws Exception {

		String dataDate = req.getReqDataStr("dataDate");
		String systemCode = req.getReqDataStr("systemCode");
		String flowCode = req.getReqDataStr("flowCode");
		String batchNo = req.getReqDataStr("batchNo");
		String statusStr = req.getReqDataStr("status");
		String task = req.getReqDataStr("task");
		if(task!=null&&!"".equals(task)){
			task  = "%"+task+"%";
		}else{
			task = null;
		}
		if(batchNo!=null&&!"".equals(batchNo)){
			batchNo = "%"+batchNo+"%";
		}else{
			batchNo = null;
		}
		if(systemCode!=null&&!"".equals(systemCode)){
			systemCode = "%"+systemCode+"%";
		}else{
			systemCode = null;
		}
		List<String> statusList = new ArrayList<String>();
		if(!StringUtil.isNullOrEmpty(statusStr)) {
			String [] status=statusStr.split(",");
			if(status.length>0){
				for (int i = 0; i < status.length; i++) {
					statusList.add(status[i]);					
				}
			}
		}
		HashMap<String, Object> para=new HashMap<String, Object>();
		para.put("dataDate", DatetimeUtil.changeToDate(dataDate, "yyyy-MM-dd"));
		para.put("status", statusList);
		para.put("batchNo", batchNo);
		para.put("task", task);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List<Map<String, Object>> list=taskDao.queryDispatchStatusListExport(commonDao,para);
		List<Object> list1 = new ArrayList<Object>();
		this.convertTime(list);
		CaBatTaskHis taskHis = null;
		Map<String,String> statusMap = new HashMap<String,String>();
		statusMap.put("0", "待执行");statusMap.put("1", "待调度");
		statusMap.put("2", "执行中");statusMap.put("3", "正确完成");
		statusMap.put("4", "执行错误");statusMap.put("5", "错误完成");
		statusMap.put("6", "执行超时");
		for(Map<String,Object> map:list){  
			taskHis = new CaBatTaskHis();
			taskHis.setTask_code(map.get("taskCode") + "");
			taskHis.setTask_name(map.get("taskName") + "");
			if(null!=map.get("status")){
				taskHis.setStatus(statusMap.get(map.get("status") + ""));
			}
			taskHis.setRunTime(map.get("runTime") + "");
			list1.add(taskHis);
		}
		
		List<List<Object>> exportObjects = new ArrayList<List<Object>>();
		exportObjects.add(list1);
		String excelfilename = ExcelUtil.exportExcelWithObject(exportObjects, null,"etl_dispatch_flow" , "调度任务信息");
		String filename = "调度任务信息"+excelfilename.substring(excelfilename.lastIndexOf("."));
		req.addRspFilePathName(excelfilename, filename);
	
	}
	
}
