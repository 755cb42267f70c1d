/*
 * Serves three area-scoped actions on the request held by the base Actor: paged dispatch history,
 * paged dispatch status for flows matching "ETL_AREA%", and queuing task flows for one data date.
 * Each action reads filters from req and builds a parameter map for commonDao, either directly or
 * through a new TaskDao. It then writes results or retCode/retMessage back into req. Errors are
 * caught inside each method and answered with retCode "300".
 */
package com.valbetor.etl.task.area;

import com.valbetor.etl.kpiCalc.KpiCalculateActor;
import com.valbetor.etl.task.TaskDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class EtlAreaActor extends Actor{
	
	private static final Logger log = Logger.getLogger(KpiCalculateActor.class);
	
	/**
	 * 分区任务调度历史查询
	 */
	public void queryTaskFlowArea(){
		try {
			//页数
			String pageNoStr=req.getReqDataStr("pageNum");
			// This must run before req.getReqPageInfo() is read below; a non-numeric page throws
			// NumberFormatException and ends in the "300" response.
			if(pageNoStr!=null&&!"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			//查询条件
			String systemCode = req.getReqDataStr("look.system_code");
			String dispatchFlow = req.getReqDataStr("look.dispatch_flow");
			String status = req.getReqDataStr("look.status");
            
			HashMap<String,Object> para=new HashMap<String, Object>();
			
			// Text filters become contains patterns, e.g. "ODS" turns into "%ODS%"; status is
			// matched as given, and blank filters stay out of the map.
			if(systemCode!=null&&!"".equals(systemCode)){
				para.put("systemCode", "%"+systemCode+"%");
			}
			if (dispatchFlow != null && !"".equals(dispatchFlow)) {
				para.put("dispatchFlow", "%" + dispatchFlow + "%");
			}
			if (status != null && !"".equals(status)) {
				para.put("status", status);
			}
			// The area always comes from the logged-in user, never from the request.
			para.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getAreano());
			
			Element taskFlows = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.taskDispatch.query_task_flow_ArealistPage", req.getReqPageInfo(), para);
			req.addRspData("Results1", taskFlows.removeContent());
		} catch (Exception e) {
			// Failures send retCode "300" with a closeCurrent callback in place of results.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowListArea");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	/**
	 * TD分区调度状态
	 */
	public void queryTDAreaStatus(){
		try {
			String pageNoStr = req.getReqDataStr("pageNum");
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			String d_date = req.getReqDataStr("look.d_date");
			List status = req.getReqDataTexts("look.status");
			String task = req.getReqDataStr("look.task");
			// Blank text filters become null instead of being left out, so every key below is
			// present in the map.
			if (task != null && !"".equals(task)) {
				task = "%" + task + "%";
			} else {
				task = null;
			}
			String batchNo = req.getReqDataStr("look.batchNo");
			if (batchNo != null && !"".equals(batchNo)) {
				batchNo = "%" + batchNo + "%";
			} else {
				batchNo = null;
			}
			String systemCode = req.getReqDataStr("look.systemCode");
			if (systemCode != null && !"".equals(systemCode)) {
				systemCode = "%" + systemCode + "%";
			} else {
				systemCode = null;
			}
			String flowCode = req.getReqDataStr("look.flowCode");
			if (flowCode != null && !"".equals(flowCode)) {
				flowCode = "%" + flowCode + "%";
			} else {
				flowCode = null;
			}
			// With no status selected, an empty list is still passed under "status".
			List<String> list = new ArrayList<String>();
			if (status.size() > 0) {
				for (int i = 0; i < status.size(); i++) {
					String val = status.get(i).toString();
					list.add(val);
				}
			}
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (d_date != null && !"".equals(d_date)) {
				para.put("dataDate", d_date);
			}
			para.put("status", list);
			para.put("batchNo", batchNo);
			para.put("task", task);
			para.put("systemCode", systemCode);
			para.put("flowCode", flowCode);
			// This always limits the view to flow codes matching this pattern, whatever the user's
			// filters.
			para.put("areaFlowCode", "ETL_AREA%");

			TaskDao taskDao = new TaskDao();
			Element ds = taskDao.queryDispatchStatus(commonDao, req, para);
			req.addRspData(ds.removeContent());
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
	public void addFlowQueue(){
		String respMsg = "";
		String retCode = "200";
	    
		try {
			String flowCodes = req.getReqDataStr("flowCodes");
			// Converts the incoming yyyy-MM-dd date to yyyyMMdd for the queue check and insert.
			String dataDate = DatetimeUtil.formatDate(DatetimeUtil.changeToDate(req.getReqDataStr("dataDate"), "yyyy-MM-dd"), "yyyyMMdd");
			String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
			
			TaskDao taskDao = new TaskDao();
			
			// comma-separated entries, each made of two codes joined by "@"
			String[] flowCodesArray = flowCodes.split(",");
			
			String[] flowInfo = null;
			
			StringBuffer subMsgBuff = new StringBuffer();
			StringBuffer noSubMsgBuff = new StringBuffer();
			
			// Only entries not yet queued for this area and date are inserted; an entry without
			// "@" throws on flowInfo[1] and ends in the catch.
			for (String flow : flowCodesArray) {
				flowInfo = flow.split("@");
				
				boolean exist = taskDao.verifyFlowQueueExist(commonDao, flowInfo[0], flowInfo[1], areaNo, dataDate);
				
				if (exist) {
					noSubMsgBuff.append(flowInfo[1]).append(",");
				}else {
					subMsgBuff.append(flowInfo[1]).append(",");
					taskDao.insertFlowQueue(commonDao, flowInfo[0], flowInfo[1], dataDate, areaNo);
				}
			}
			
			String subMsg = subMsgBuff.toString();
			String noSubMsg = noSubMsgBuff.toString();
			
			// Trace: for "S1@F1,S1@F2" with F1 already queued, the message lists "F2," as
			// submitted and "F1," as pending, joined by "<BR/>", and retCode is "300".
			if (!StringUtil.isNullOrEmpty(subMsg)) {
				respMsg += "任务流:" + subMsg + "提交成功，等待处理...";
			}
			
			if (!StringUtil.isNullOrEmpty(noSubMsg)) {
				if (!StringUtil.isNullOrEmpty(respMsg)) {
					respMsg += "<BR/>";
				}

				// A single already-queued flow makes the whole response "300", even when others
				// were submitted.
				retCode = "300";

				respMsg += "任务流：" + noSubMsg + "上一批次还未完成，请稍后提交...";
			}
	
            req.addRspData("retCode", retCode);
            req.addRspData("retMessage", respMsg);
		} 
		catch (Exception e) {
			try {
				log.error(e.getMessage(),e);
				req.addRspData("retCode", "300");
				// Shows the exception message itself, followed by the failure text.
				req.addRspData("retMessage", e.getMessage() + "，添加失败！");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}
    

}
