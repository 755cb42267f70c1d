/*
 * Serves the web pages that maintain ETL task flows, tasks, task groups and the dependencies
 * between tasks, and starts, resets and checks flow dispatch runs. Each public method handles one
 * request: it reads fields from the inherited req object, calls a DAO or TaskFlowDispatchService
 * through the inherited commonDao, and answers with retCode 200 or 300 plus a message and the page
 * fields navTabId, callbackType and forwardUrl. Several write handlers turn off autocommit on the
 * shared connection and commit or roll back themselves. The taskStrs buffer is instance state
 * shared between a handler and the recursive tree walkers, so each handler resets it before a
 * walk. Excel import first parses sheet rows into CaBatTaskFlow objects and then inserts them one
 * at a time.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.task.constant.DispatchWay;
import com.valbetor.etl.task.constant.TaskExecuteStatus;
import com.valbetor.etl.task.constant.TaskType;
import com.valbetor.etl.task.dao.TaskBaseDao;
import com.valbetor.etl.task.dao.TaskDependDao;
import com.valbetor.etl.task.dao.TaskFlowBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskFlow;
import com.valbetor.etl.task.entity.CaBatTaskFlowCorpcode;
import com.valbetor.etl.task.entity.CaBatTaskQueryParameter;
import com.valbetor.etl.task.entity.CaBatTaskTPara;
import com.valbetor.etl.task.service.TaskFlowDispatchService;
import com.valbetor.etl.task.thread.DispatchPlanRunnable;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskFlowActor extends Actor {
	
	/**
	 * DAO for flow trees, task details, task dependencies and the flow list, used by the
	 * tree-editing handlers; each actor instance creates its own.
	 */
	private TaskDao taskDao = new TaskDao();
	/**
	 * DAO for the dependency rows of a whole flow, used when a flow's dependency graph is read,
	 * replaced or deleted.
	 */
	private TaskDependDao taskDependDao = new TaskDependDao();
	/**
	 * DAO behind the plain maintenance pages for tasks, task groups and task flows, and behind the
	 * flow export and import.
	 */
	private TaskBaseDao taskBaseDao = new TaskBaseDao();		
	/**
	 * Collects quoted task codes, each preceded by a comma, while nextTasks or groupNextTasks
	 * walks a flow tree. It stays null until a handler creates it, and every handler that walks a
	 * tree builds a new buffer first, so codes from an earlier walk on this instance are not
	 * carried over.
	 */
	private StringBuffer taskStrs = null;
	
	/**
	 * Returns one page of task flows under Results1. A non-empty pageNum sets the request page
	 * before the DAO runs, which is why it must come first; a non-numeric pageNum throws
	 * NumberFormatException, which the catch turns into the 300 response.
	 */
	public void qeryTaskFlow() {
		try {						
			String pageNoStr = req.getReqDataStr("pageNum");

			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}			
			
			Element queryTaskFlow = taskDao.queryTaskFlow(commonDao, req);				
			// removeContent detaches the children from the query result, because a JDOM node can
			// have only one parent and must leave the old element before it can be added to the
			// response.
			req.addRspData("Results1", queryTaskFlow.removeContent());	
		} catch (Exception e) {
			// Building the error response can itself throw JDOMException, so it sits in its own
			// try; the original exception is printed afterwards either way.
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}

			e.printStackTrace();
		}		

	}
	
	/**
	 * Deletes every flow listed in dataids, a comma-separated list of systemCode@flowCode pairs,
	 * as one transaction. For example "S1@F1,S1@F2" deletes flows F1 and F2 of system S1, and both
	 * deletions commit together or are rolled back together by the catch.
	 */
	public void delTaskFlow() {
		try {						
			String dataids = req.getReqDataStr("dataids");
			String[] ids = dataids.split(",");
			// split returns at least one element for any non-null string, even an empty one, so
			// this test passes for every input that gets this far. An empty dataids then fails at
			// id[1] and goes to the rollback path.
			if(ids.length > 0)
			{
				// Turning autocommit off makes each delete below part of one transaction, which
				// ends either at the commit after the loop or at the rollback in the catch.
				commonDao.getSqlSession().getConnection().setAutoCommit(false);
				for(int i = 0; i < ids.length; i++) {
					// An entry without '@' throws ArrayIndexOutOfBoundsException here, which also
					// rolls back the flows deleted earlier in the same request.
					String[] id = ids[i].split("@");
					String systemCode = id[0];
					String flowCode = id[1];
					taskDao.delTaskFlow(commonDao, systemCode, flowCode);
				}
				commonDao.getSqlSession().getConnection().commit();
			}
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "TaskFlowList");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
			
		} catch (Exception e) {
			try {
				// The rollback has its own try so that a failure while undoing the deletes still
				// lets the 300 response be written.
				commonDao.getSqlSession().getConnection().rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}

			e.printStackTrace();		
		}		
	}
	
	/**
	 * Loads one flow for the edit form. It passes a map instead of the request, so no paging
	 * applies. Unlike qeryTaskFlow, the result's children go to the top level of the response
	 * rather than under Results1.
	 */
	public void queryTaskFlowEdit() {
		try {			
			String systemCode = req.getReqDataStr("systemCode");
			String dispatchFlow = req.getReqDataStr("dispatchFlow");
			
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("systemCode", systemCode);
			para.put("dispatchFlow", dispatchFlow);
			
			// Both keys are copied from the request as they are, so a missing field reaches the
			// DAO as a null value in the map.
			Element queryTaskFlow = taskDao.queryTaskFlow(commonDao, para);				
			req.addRspData(queryTaskFlow.removeContent());	
			
		} catch (Exception e) {	
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();	
			}
			e.printStackTrace();

		}		
	}
	
	/**
	 * Saves the flow edit form. The short field names scode, sname, fcode and fname carry the
	 * system code, system name, flow code and flow name. The update runs under the connection's
	 * current autocommit setting.
	 */
	public void editTaskFlow() {
		try {
			String systemCode = req.getReqDataStr("scode");
			String systemName = req.getReqDataStr("sname");
			String dispatchFlow = req.getReqDataStr("fcode");
			String dispatchFlowName = req.getReqDataStr("fname");
			String status = req.getReqDataStr("status");
			String auto = req.getReqDataStr("auto");
			// A checked checkbox posts "on", so only that value gives auto "1"; an unchecked box,
			// which sends nothing, or any other value gives "0".
			if("on".equals(auto))
			{
				auto = "1";
			}
			else
			{
				auto = "0";
			}
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("systemCode", systemCode);
			para.put("systemName", systemName);
			para.put("dispatchFlow", dispatchFlow);
			para.put("dispatchFlowName", dispatchFlowName);
			para.put("status", status);
			para.put("auto", auto);			
			
			taskDao.updateTaskFlow(commonDao, para);
			
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "保存成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败");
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
	 * Builds the child nodes of one node in the flow tree, which the page loads level by level.
	 * The DAO returns the direct successors of the task given by id. Each successor becomes a
	 * ZTree node that links to the detail page with its code, system and flow, and the list goes
	 * back as JSON in operdata. setErrorNo("0") is only called after the JSON has been added.
	 */
	public void getTaskFlowTree() {
		String url = "/etl/task/flow/TaskFlowDetail.jsp";
		try {			
			String taskid = req.getReqDataStr("id");		
			String sc = req.getReqDataStr("systemCode");			
			String fc = req.getReqDataStr("flowCode");
			
			// The last argument is the ttype filter; null asks for successors of any type, while
			// the group handlers pass "1" through groupNextTasks.
			List taskFlowTree = taskDao.getTaskFlowTree(commonDao, sc, fc, taskid, null);
			
			List<ZTree> treeList = new ArrayList<ZTree>();
			for(int i = 0; i < taskFlowTree.size(); i++){
				Map<String, Object> task = (Map)taskFlowTree.get(i);				
				String code = task.get("code").toString();
				String name = task.get("name").toString();	
				String type = task.get("ttype").toString();
				// ttype 2 marks a task group, which addTaskGroup inserts with taskType 2. Its
				// label gets a suffix so that groups stand out from plain tasks in the tree.
				if("2".equals(type))
				{
					name = name + "~组";
				}
								
				// tRowNo and gRowNo are counts from the DAO row. If both are zero or less the node
				// gets false as its last ZTree flag, otherwise true. nextTasks uses the same
				// positive test to decide whether to fetch the node's successors.
				int tRowNo = Integer.parseInt(task.get("tRowNo").toString());
				int gRowNo = Integer.parseInt(task.get("gRowNo").toString());				
				
				ZTree tree = null;
				if(tRowNo <= 0 && gRowNo <= 0){
					tree = new ZTree(code,"", name, url + "?code=" + code + "&systemCode=" + sc + "&flowCode=" + fc, "ajax","jbsxBox",1,false);
				}else{
					tree = new ZTree(code,"", name, url + "?code=" + code + "&systemCode=" + sc + "&flowCode=" + fc, "ajax","jbsxBox",1,true);
				}
				
				treeList.add(tree);
			}			
			
			// The tree is sent as JSON text rather than as XML elements because the tree widget
			// consumes a JSON array of nodes.
			req.addRspData("operdata", JsonUtil.convertObject2Json(treeList));
			setErrorNo("0");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}

			e.printStackTrace();		
		}
		
	}
	
	/**
	 * Lists the tasks for a flow through getTaskType1, passing the codes taken from taskCodes.
	 * taskCodes has the form prefix;code1,code2 and only the part between the first and the second
	 * ';' is used. For example "x;A,B" gives [A, B], and a value with no ';' gives an empty list.
	 */
	public void getTaskTree() {
		try {
			String systemCode = req.getReqDataStr("systemCode");	
			String flowCode = req.getReqDataStr("flowCode");
			String taskCodes = req.getReqDataStr("taskCodes");
			
			List<String> taskCodesList = new ArrayList<String>();
			if(taskCodes != null && taskCodes != "")
			{
				// A value such as "x;A,B;C" yields split[1] = "A,B", so anything after a second
				// ';' is ignored.
				String[] split = taskCodes.split(";");
				if(split.length > 1)
				{
					String codes = split[1];
					String[] split2 = codes.split(",");
					for(String s : split2)
					{
						taskCodesList.add(s);
					}
				}
			}

			// The children of the result go out under Results1, the same key that qeryTaskFlow
			// uses for its page.
			Element tasks = taskDao.getTaskType1(commonDao, systemCode, flowCode, taskCodesList);
			req.addRspData("Results1", tasks.removeContent());	
			
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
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
	 * Returns one page of every task reachable downstream from a start node. taskStrs is seeded
	 * with "(" and the quoted start code, nextTasks appends ",'code'" for each descendant, and ")"
	 * closes it, giving an SQL IN list for querySubTaskAll. For example, a start node with
	 * children A and B, where B has child C, gives ('F.start','A','B','C').
	 */
	public void queryDependTask() {
		// A new buffer for each call, because nextTasks appends to the field and would otherwise
		// add to the previous request's codes.
		taskStrs = new StringBuffer();
		try {
			String code = req.getReqDataStr("code");	
			String systemCode = req.getReqDataStr("systemCode");
			String flowCode = req.getReqDataStr("flowCode");
			// Without a code, the walk starts at the flow's start node, whose code is the flow
			// code followed by ".start".
			if(code==null || "".equals(code) ){
				code = flowCode + ".start";
			}
			// The opening parenthesis and the first code go in before the walk, because nextTasks
			// always writes a comma before each code it adds.
			taskStrs.append("(");
			// Each code is quoted and escaped because the finished text is inserted into SQL as
			// literal values instead of being bound as parameters.
			taskStrs.append(sqlLiteral(code));
			
			// Fetches the direct successors of the start node; nextTasks recurses from there, so
			// the whole downstream tree ends up in taskStrs.
			List tasks = taskDao.getTaskFlowTree(commonDao, systemCode, flowCode, code, null);			
			
			nextTasks(tasks, systemCode, flowCode, null);
			
			taskStrs.append(")");
			
			String pageNoStr = req.getReqDataStr("pageNum");

			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			
			
			// Page selection is applied to the request before this query, so paging covers the
			// list of subtasks and not the tree walk.
			Element subTaskAll = taskDao.querySubTaskAll(commonDao, req, taskStrs.toString(), systemCode, flowCode);
						
			req.addRspData(subTaskAll.removeContent());
			
			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {				
				e1.printStackTrace();		
			}

			e.printStackTrace();
			
		}		
		
	}
	
	
	/**
	 * Walks the tree depth first. For each task it appends the quoted code, then, when the DAO's
	 * tRowNo or gRowNo is positive, fetches that task's successors with the same ttype filter and
	 * recurses. No set of visited codes is kept, so a task reached by two paths is appended once
	 * for each path.
	 */
	private void nextTasks(List tasks, String systemCode, String flowCode, String ttype) {
		try{
			for(int i = 0; i < tasks.size(); i++) {
				Map task = (Map)tasks.get(i);
				String code = task.get("code").toString();
				
				// A comma always comes before the code, so the caller must already have written at
				// least one entry or handle the leading comma itself.
				taskStrs.append(",").append(sqlLiteral(code));		
				
				// Both counts are parsed from the DAO row's text; a null or non-numeric value
				// throws a runtime exception that the BimisException catch does not handle.
				int tRowNo = Integer.parseInt(task.get("tRowNo").toString());
				int gRowNo = Integer.parseInt(task.get("gRowNo").toString());
				
				if(tRowNo > 0 || gRowNo > 0){
					List subTasks = taskDao.getTaskFlowTree(commonDao, systemCode, flowCode, code, ttype);
					nextTasks(subTasks, systemCode, flowCode, ttype);
				}
			}
		}catch(BimisException e)
		{
			// A BimisException from a DAO call ends the loop at this level only: the caller's loop
			// continues, and taskStrs keeps every code appended so far.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside it, which is the SQL rule for
	 * escaping string literals: ab'c becomes 'ab''c'. A null value throws NullPointerException.
	 */
	private static String sqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
		
	/**
	 * params holds taskCode;systemCode;flowCode in that order. The task detail element gets an
	 * extra dependTask child holding the DAO's dependency text and a paraConfig child holding the
	 * flow's parameter configuration, each only when non-empty. Its children are then sent. Fewer
	 * than three parts throw ArrayIndexOutOfBoundsException and produce the 300 response.
	 */
	public void queryTask() {
		try {						
			String params = req.getReqDataStr("params");
			String[] paramArr = params.split(";");
			String taskCode = paramArr[0];
			String systemCode = paramArr[1];
			String flowCode = paramArr[2];
			
			// The task element is built first so that the optional children below can be added to
			// it before it is emptied into the response.
			Element task = taskDao.queryTaskDetail(commonDao, taskCode, systemCode, flowCode);
			
			String dependTasks = taskDao.queryTaskDepend(commonDao, taskCode);
			// Both null and an empty string leave out the child, so the page sees no dependTask
			// element when the task has no dependencies.
			if(dependTasks != null && !"".equals(dependTasks)) {
				task.addContent(new Element("dependTask").setText(dependTasks));
			}
						
			// The parameter configuration is looked up per flow, not per task, so every task of
			// the same flow gets the same paraConfig text.
			String paraConfig = taskDao.queryParaConfig(commonDao, systemCode, flowCode);
			
			if(paraConfig != null && !"".equals(paraConfig)) {
				task.addContent(new Element("paraConfig").setText(paraConfig));
			}			
						
			req.addRspData(task.removeContent());
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "TaskFlowList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {				
				e1.printStackTrace();		
			}

			e.printStackTrace();		
		}			
	}
	
	/**
	 * Saves the task edit form: updates the task row, deletes all of the task's dependency rows,
	 * inserts one row for each listed dependency, and then commits. Any exception rolls back all
	 * three steps, so the task and its dependency list change together.
	 */
	public void saveTask(){
		try {
			HashMap<String, Object> para = new HashMap<String, Object>();
			
			
				String systemCode = req.getReqDataStr("systemCode");
				para.put("systemCode", systemCode);
				
				String flowCode = req.getReqDataStr("flowCode");
				para.put("flowCode", flowCode);
				
				String taskCode = req.getReqDataStr("taskCode");
				para.put("taskCode", taskCode);
				
				String taskName = req.getReqDataStr("taskName");
				para.put("taskName", taskName);
				
				String taskGroup = req.getReqDataStr("taskGroup");
				para.put("taskGroup", taskGroup);
				
				String taskPara = req.getReqDataStr("taskPara");
				para.put("taskPara", taskPara);
				
				String errorSkip = req.getReqDataStr("errorSkip");
				String dependTask = req.getReqDataStr("dependTask");
				
				
				// errorSkip comes from a checkbox and is only sent when ticked, so a null value
				// means 0 and any other value, even an empty one, means 1.
				if(errorSkip == null) {
					errorSkip = "0";
				} else {
					errorSkip = "1";
				}
				
				para.put("errorSkip", errorSkip);
				
				String executeNo = req.getReqDataStr("executeNo");
				para.put("executeNo", executeNo);
				
				String maxTime = req.getReqDataStr("maxTime");
				para.put("maxTime", maxTime);
				
				String programCode = req.getReqDataStr("programCode");
				para.put("programCode", programCode);
				
				String exeTime = req.getReqDataStr("exeTime");				
				
				para.put("exeTime", exeTime);
				
				String freq = req.getReqDataStr("taskFrequency");
				
				para.put("freq", freq);				
				
				// Autocommit is turned off so the update and the dependency rewrite commit together;
				// on failure the catch block rolls the partial writes back.
				commonDao.getSqlSession().getConnection().setAutoCommit(false);
				taskDao.updateTask(commonDao, para);
				
				// The old dependency rows are deleted before the inserts, so the submitted list
				// replaces the stored one instead of being added to it.
				taskDao.delTaskDepend(commonDao, taskCode);
				
				// An empty string or null means no dependencies, which leaves the task with none
				// after the delete above.
				if(!"".equals(dependTask) && dependTask != null) {
					// dependTask has the form label;code1,code2 and only the text after the first
					// ';' is used. For example "deps;A,B" inserts A and B. Without a ';', indexOf
					// returns -1, the substring starts at 0, and the whole value is split.
					String dependTaskStr = dependTask.substring(dependTask.indexOf(";") + 1, dependTask.length());
					
					String[] dependTasks = dependTaskStr.split(",");
					for(int i = 0; i < dependTasks.length; i++) {
						String dependTaskCode = dependTasks[i];
						taskDao.insertTaskDepend(commonDao, taskCode, dependTaskCode);
					}
				}
				
				commonDao.getSqlSession().getConnection().commit();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "保存成功");
				req.addRspData("navTabId", "TaskFlowTree");
				req.addRspData("callbackType", "closeCurrent");
			
			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败");
				try {
					commonDao.getSqlSession().getConnection().rollback();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (JDOMException e1) {				
				e1.printStackTrace();		
			}

			e.printStackTrace();			
		}
		
	}

	/**
	 * 断点续跑
	 * @throws JDOMException 
	 */
	public void breakpointContinue() throws JDOMException {
		// key is an '@'-separated row key with the batch number in the fifth field; for example
		// "S@F@a@b@B7" gives batch B7. With five fields or fewer, only the parameter-error 300 is
		// returned.
		String key = req.getReqDataStr("key");
		String[] keyArr = key.split("@");
		if(keyArr.length > 4){
			String batchNo = keyArr[4];
			
			try {
				// Fetches the batch's tasks to run again. A null or empty list means there is
				// nothing to resume, and the handler returns before anything is written.
				List<Map<String, Object>> tasks = taskDao.queryBreakPointTask(commonDao, batchNo);
				
				if(tasks == null || tasks.isEmpty()){
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "没有错误任务，不需要续跑！");
					return;
				}
				 
				// The flow's execution record for the batch is updated first, and only then is
				// each returned task row reset.
				taskDao.updateTaskFlowExecuteBreakPoint(commonDao, batchNo);
				
				// Plain tasks are set to the ready status and sub-flow rows to the executing
				// status. A row of any other type keeps its status but is still passed to
				// updateInitAgainTask.
				for(Map<String, Object> taskMap : tasks){
					if(TaskType.TASK.getValue().equals(taskMap.get("taskType"))){
						taskMap.put("status", TaskExecuteStatus.EXECUTE_READY.getValue());
					}else if(TaskType.FLOW.getValue().equals(taskMap.get("taskType"))){
						taskMap.put("status", TaskExecuteStatus.EXECUTIING.getValue());
					}
					taskDao.updateInitAgainTask(commonDao, taskMap);
				}

				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "执行成功！");
			} catch (BimisException e) {
				// Only BimisException is caught here; a runtime exception or a JDOMException
				// thrown while writing the response propagates to the caller.
				getLog().logError("断点续跑失败", e);
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "续跑异常！");
			}
		}else{
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "参数错误！");			
		}
		
	}
	
	/**
	 * Adds a plain task from a single '^'-separated params string with twelve fields, in order:
	 * system, flow, task code, name, parameter, errorSkip, dependencies, retry count, maximum
	 * time, executor, frequency and execution time. A field whose text is the literal NULL counts
	 * as missing.
	 */
	public void addTask() {
		try {
			
			
			String retCode = "300";
			String retMessage = "保存失败!";
			
			String params = req.getReqDataStr("params");
			if (params != null) {
				// Example: "S^F^T1^Load^NULL^false^x;A^3^20^P^15^00:00:00" adds T1 with an empty
				// parameter, errorSkip 0 and dependency A. split drops empty trailing fields, so a
				// blank last field shortens the array, and the index error goes to the catch,
				// which rolls back.
				String[] par = params.split("\\^");
				 
				String systemCode = par[0];	
				String flowCode = par[1];
				
				String taskCode = par[2];
				String taskName = par[3];
				String taskPara = par[4];
				String errorSkip = par[5];
				String dependTask = par[6];
				
				// Only the exact text "false" gives 0; every other value, including "NULL", gives
				// 1.
				if("false".equals(errorSkip)) {
					errorSkip = "0";
				} else {
					errorSkip = "1";
				}
				String executeNo = par[7];
				String maxTime = par[8];
				String programCode = par[9];
				String taskFrequency = par[10];
				String exeTime = par[11];
				
				// The required fields are checked in a fixed order and only the first missing one
				// is reported with 300. The task parameter, errorSkip and dependencies are not
				// checked.
				if(systemCode == null || "NULL".equals(systemCode)) {
					retCode = "300";
					retMessage = "系统编号不能为空！";
					
				} else if(flowCode == null || "NULL".equals(flowCode)){
					retCode = "300";
					retMessage = "任务流编号不能为空！";
					
				} else if(taskCode == null || "NULL".equals(taskCode)){
					retCode = "300";
					retMessage = "任务编号不能为空！";
					
				} else if(taskName == null || "NULL".equals(taskName)){
					retCode = "300";
					retMessage = "任务名称不能为空！";
					
				} else if(executeNo == null || "NULL".equals(executeNo)){
					retCode = "300";
					retMessage = "重试运行次数不能为空！";
					
				} else if(maxTime == null || "NULL".equals(maxTime)){
					retCode = "300";
					retMessage = "最大运行时间不能为空！";
					
				} else if(programCode == null || "NULL".equals(programCode)){
					retCode = "300";
					retMessage = "任务执行器不能为空！";
					
				} else if(taskFrequency == null || "NULL".equals(taskFrequency)){
					retCode = "300";
					retMessage = "频度不能为空！";						
					
				} else if(exeTime == null || "NULL".equals(exeTime)){
					retCode = "300";
					retMessage = "执行时间不能为空！";					 
					
				}else {
					// Code uniqueness is checked before any write, so a duplicate code returns 300
					// without touching the database.
					boolean isExist = taskDao.verifyCodeExist(commonDao, taskCode);
					
					if(isExist) {
						retCode = "300";
						retMessage = "任务编号已存在，请修改！";
					} else {
						HashMap<String, Object> para = new HashMap<String, Object>();
						
						para.put("flowCode", flowCode);
						para.put("systemCode", systemCode);
						para.put("taskCode", taskCode);
						para.put("taskName", taskName);
						// taskType 1 marks a plain task; groups are inserted with 2, and the tree
						// and groupNextTasks treat type 2 as a group.
						para.put("taskType", "1");
						if("NULL".equals(taskPara)) {
							taskPara = "";
						}
						para.put("task_para", taskPara);
						para.put("errorSkip", errorSkip);
						para.put("executeNO", executeNo);
						para.put("maxTime", maxTime);
						para.put("programCode", programCode);
						para.put("taskFreq", taskFrequency);
						para.put("exeTime", exeTime);
						
						// The insert, the dependency delete and the dependency inserts share one
						// transaction, which the commit below ends or the catch rolls back.
						commonDao.getSqlSession().getConnection().setAutoCommit(false);
						taskDao.insertTask(commonDao, para);
						
						
						// Clears any dependency rows already stored under this code before the new
						// ones are inserted, so only the submitted list remains.
						taskDao.delTaskDepend(commonDao, taskCode);
						
						// Here an absent list arrives as the literal NULL rather than an empty
						// string, unlike the form-based saveTask.
						if(!"NULL".equals(dependTask) && dependTask != null) {
							String dependTaskStr = dependTask.substring(dependTask.indexOf(";") + 1, dependTask.length());
							
							String[] dependTasks = dependTaskStr.split(",");
							for(int i = 0; i < dependTasks.length; i++) {
								String dependTaskCode = dependTasks[i];
								taskDao.insertTaskDepend(commonDao, taskCode, dependTaskCode);
							}
						}
						
						commonDao.getSqlSession().getConnection().commit();
						retCode = "200";
						retMessage = "保存成功！";
					}
					
				}

			}
			
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		} catch (Exception e) {
			try {
				commonDao.getSqlSession().getConnection().rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败");
				req.addRspData("navTabId", "TaskAdd");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {				
				e1.printStackTrace();		
			}

			e.printStackTrace();		
		}
		
	}
	
	/**
	 * Adds a task group from a '^'-separated params string holding system, flow, group code, group
	 * name and dependencies. After the same NULL checks and uniqueness test as addTask, it inserts
	 * a type-2 task row, then the dependencies, then assigns the group's downstream tasks to the
	 * group. Each stage ends with its own commit.
	 */
	public void addTaskGroup() {
		try {
			
			String retCode = "300";
			String retMessage = "保存失败!";
			
			String params = req.getReqDataStr("params");		
			if (params != null) {
				String[] par = params.split("\\^");
				String systemCode = par[0];	
				String flowCode = par[1];			
				
				String taskGroupCode = par[2];
				String taskGroupName = par[3];
				// A params string with fewer than five fields throws
				// ArrayIndexOutOfBoundsException here, which leads to the 300 response before
				// anything is written.
				String dependTask = par[4];
				
				if(systemCode == null || "NULL".equals(systemCode)) {
					retCode = "300";
					retMessage = "系统编号不能为空！";
					
				} else if(flowCode == null || "NULL".equals(flowCode)){
					retCode = "300";
					retMessage = "任务流编号不能为空！";
					
				} else if(taskGroupCode == null || "NULL".equals(taskGroupCode)){
					retCode = "300";
					retMessage = "任务组编号不能为空！";
					
				} else if(taskGroupName == null || "NULL".equals(taskGroupName)){
					retCode = "300";
					retMessage = "任务组名称不能为空！";					
					
				}else {
					boolean isExist = taskDao.verifyCodeExist(commonDao, taskGroupCode);
					
					if(isExist) {
						retCode = "300";
						retMessage = "任务组编号已存在，请修改！";
					} else {
						HashMap<String, Object> para = new HashMap<String, Object>();
						
						para.put("flowCode", flowCode);
						para.put("systemCode", systemCode);
						para.put("taskCode", taskGroupCode);
						para.put("taskName", taskGroupName);
						// Groups are stored with fixed settings: no parameter or executor,
						// errorSkip 0, executeNO 3, maxTime 20, frequency 15 and execution time
						// 00:00:00. saveTaskGroup writes the same values.
						para.put("taskType", "2");
						para.put("task_para", "");
						para.put("errorSkip", "0");
						para.put("executeNO", "3");
						para.put("maxTime", "20");
						para.put("programCode", "");
						para.put("taskFreq", "15");
						para.put("exeTime", "00:00:00");
						
						// This commit covers the group row, the dependency delete and the
						// membership clear. The dependency inserts and the membership rebuild each
						// commit separately afterwards, and this catch does not roll back.
						commonDao.getSqlSession().getConnection().setAutoCommit(false);
						taskDao.insertTask(commonDao, para);
						
						taskDao.delTaskDepend(commonDao, taskGroupCode);						
						// Clears the membership recorded for this group code before
						// upateTaskGroupAdd rebuilds it from the current tree.
						taskDao.updateTaskGroupClear(commonDao, systemCode, flowCode, taskGroupCode);
						
						commonDao.getSqlSession().getConnection().commit();
						
						if(!"NULL".equals(dependTask) && dependTask != null) {
							String dependTaskStr = dependTask.substring(dependTask.indexOf(";") + 1, dependTask.length());
							
							String[] dependTasks = dependTaskStr.split(",");
							for(int i = 0; i < dependTasks.length; i++) {
								String dependTaskCode = dependTasks[i];
								taskDao.insertTaskDepend(commonDao, taskGroupCode, dependTaskCode);
							}
						}
						
						commonDao.getSqlSession().getConnection().commit();
						
						// The group's members are the nodes reachable downstream of it in the flow
						// tree, collected into taskStrs by groupNextTasks with ttype "1".
						List subTasks = taskDao.getTaskFlowTree(commonDao, systemCode, flowCode, taskGroupCode, null);
						
						taskStrs = new StringBuffer();
						groupNextTasks(subTasks, systemCode, flowCode, "1");
						
						String tasks = taskStrs.toString();
						
						List<String> tasksList = new ArrayList<String>();
						// The buffer reads like ",'A','B'". Splitting it on commas gives an empty
						// first entry followed by the quoted codes. An empty buffer means nothing
						// is reachable, and no membership update is made.
						if(!"".equals(tasks.trim())) {
							String[] tasksStr = tasks.trim().split(",");
							for(String s : tasksStr) {
								tasksList.add(s);
							}
							taskDao.upateTaskGroupAdd(commonDao, systemCode, flowCode, tasksList, taskGroupCode);
						}
						
						commonDao.getSqlSession().getConnection().commit();						
						
						retCode = "200";
						retMessage = "保存成功！";
					}
					
				}
			}
			
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "TaskGroupAdd");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");			
			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败!");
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
	 * Saves an edited task group with the same fixed settings as addTaskGroup. It updates the row,
	 * clears the group's dependencies and membership, and commits; then it inserts the new
	 * dependencies and commits; then it rebuilds membership from the tree and commits again.
	 */
	public void saveTaskGroup(){
		try {
			HashMap<String, Object> para = new HashMap<String, Object>();			
			String systemCode = req.getReqDataStr("systemCode");
			para.put("systemCode", systemCode);
			
			String flowCode = req.getReqDataStr("flowCode");
			para.put("flowCode", flowCode);
			
			String taskCode = req.getReqDataStr("taskCode");
			para.put("taskCode", taskCode);
			
			String taskName = req.getReqDataStr("taskName");
			para.put("taskName", taskName);			
			
			String dependTask = req.getReqDataStr("dependTask");
			
			para.put("taskGroup", "");
			para.put("taskType", "2");
			para.put("taskPara", "");			
			para.put("errorSkip", "0");
			para.put("executeNo", "3");
			para.put("maxTime", "20");
			para.put("programCode", "");			
			para.put("freq", "15");			
			para.put("exeTime", "00:00:00");
			
			// The first transaction covers only the update and the two clears. A failure in a
			// later stage leaves them committed, and this catch does not roll back.
			commonDao.getSqlSession().getConnection().setAutoCommit(false);
			taskDao.updateTask(commonDao, para);				
			
			taskDao.delTaskDepend(commonDao, taskCode);
			taskDao.updateTaskGroupClear(commonDao, systemCode, flowCode, taskCode);
			commonDao.getSqlSession().getConnection().commit();
			
			// Same form as in saveTask: text after the first ';' is split on commas, and null or
			// empty means no dependencies.
			if(!"".equals(dependTask) && dependTask != null) {
				String dependTaskStr = dependTask.substring(dependTask.indexOf(";") + 1, dependTask.length());
				
				String[] dependTasks = dependTaskStr.split(",");
				for(int i = 0; i < dependTasks.length; i++) {
					String dependTaskCode = dependTasks[i];
					taskDao.insertTaskDepend(commonDao, taskCode, dependTaskCode);
				}
			}
			commonDao.getSqlSession().getConnection().commit();
			
			// Successors are read after the dependency commit, so the walk sees the dependencies
			// just saved.
			List subTasks = taskDao.getTaskFlowTree(commonDao, systemCode, flowCode, taskCode, null);				
					
			taskStrs = new StringBuffer();
			groupNextTasks(subTasks, systemCode, flowCode, "1");
			
			String tasks = taskStrs.toString();
			
			List<String> tasksList = new ArrayList<String>();
			
			// Unlike addTaskGroup, the list is built even when the buffer is empty: "".split(",")
			// gives [""], so upateTaskGroupAdd is always called, with a single empty entry in that
			// case.
			String[] tasksStr = tasks.trim().split(",");
			
			for(String s : tasksStr) {
				tasksList.add(s);
			}
			
			// Membership is written after the walk; this last commit makes it permanent along with
			// any writes made by the DAO during the walk.
			taskDao.upateTaskGroupAdd(commonDao, systemCode, flowCode, tasksList, taskCode);
			commonDao.getSqlSession().getConnection().commit();	
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "保存成功");
			req.addRspData("navTabId", "TaskFlowTree");

			req.addRspData("callbackType", "");
			req.addRspJsonData("I love you tooo!!");
			
			req.addRspData("forwardUrl", "");
			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}

			e.printStackTrace();			
		}
		
	}
	
	/**
	 * Collects a group's members the way nextTasks collects descendants, except at the first
	 * level. A child that is itself a group (type 2) is listed, but its own successors are not
	 * collected. Deeper levels go through nextTasks, which does not make this exception.
	 */
	private void groupNextTasks(List tasks, String systemCode, String flowCode, String ttype) {
		try {
			for(int i = 0; i < tasks.size(); i++) {
				Map task = (Map)tasks.get(i);
				String code = task.get("code").toString();
				String type = task.get("ttype").toString();
				
				taskStrs.append(",").append(sqlLiteral(code));
				
				// Only non-group children have their counts parsed and are walked further, so a
				// nested group's members stay out of this group's list.
				if(!"2".equals(type))
				{
					int tRowNo = Integer.parseInt(task.get("tRowNo").toString());
					int gRowNo = Integer.parseInt(task.get("gRowNo").toString());
					// The ttype passed in, "1" from both callers, is forwarded to the DAO for
					// every deeper level.
					if(tRowNo > 0 || gRowNo > 0) {
						List subTasks = taskDao.getTaskFlowTree(commonDao, systemCode, flowCode, code, ttype);
						nextTasks(subTasks, systemCode, flowCode, ttype);
					}					
				}
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Deletes the tasks listed in params as one transaction. Each task's row and all of its
	 * dependency rows are removed, and the whole list commits once or is rolled back on any
	 * failure.
	 */
	public void delTask() {
		try {
			String params = req.getReqDataStr("params");
			// Entries are separated by ';' and each holds taskCode,systemCode,flowCode; for
			// example "T1,S,F;T2,S,F" deletes T1 and T2 of flow F.
			String[] taskParam = params.split(";");
			
			commonDao.getSqlSession().getConnection().setAutoCommit(false);			
			
			for(int i = 0; i < taskParam.length; i++ ) {
				// An entry with fewer than three comma parts throws here, which rolls back every
				// deletion made earlier in the request.
				String[] taskParams = taskParam[i].split(",");
				String taskCode = taskParams[0];
				String systemCode = taskParams[1];
				String flowCode = taskParams[2];
			
				taskDao.delTask(commonDao, taskCode, systemCode, flowCode);
				
				taskDao.delTaskDependAll(commonDao, taskCode);
			}
			commonDao.getSqlSession().getConnection().commit();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "TaskFlowTree");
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
	 * Pages through tasks for the lookup page. taskCode becomes a LIKE pattern wrapped in '%',
	 * while taskGroup and taskFreq are passed as exact values. Blank or whitespace-only filters
	 * are left out of the map.
	 */
	public void queryTaskList(){
		try{
			String pageNoStr = req.getReqDataStr("pageNum");
			
			if(pageNoStr != null && !"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			
			String taskCode = req.getReqDataStr("look.taskCode");
			String taskGroup = req.getReqDataStr("look.taskGroup");
			String taskFreq = req.getReqDataStr("look.taskFreq");
			
			HashMap<String, Object> para = new HashMap<String, Object>();
			// The trim test only decides whether to filter; the untrimmed value is what goes into
			// the pattern.
			if(taskCode != null && !"".equals(taskCode.trim())){
				para.put("taskCode", "%" + taskCode + "%");
			}
			if(taskGroup != null && !"".equals(taskGroup.trim())){
				para.put("taskGroup", taskGroup);
			}
			if(taskFreq != null && !"".equals(taskFreq.trim())){
				para.put("taskFreq", taskFreq);
			}
			
			Element eleResult = taskBaseDao.queryTaskList(commonDao, req, para);
			req.addRspData(eleResult.removeContent());
						
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Loads one task by code for the base edit page and sends the result's children at the top
	 * level.
	 */
	public void queryTaskInfoByCode(){
		try{
			String taskCode = req.getReqDataStr("taskCode");
			Element eleResult = taskBaseDao.queryTaskByCode(commonDao, taskCode);
			
			req.addRspData(eleResult.removeContent());
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Adds a task from the base maintenance page without managing the transaction itself. It
	 * defaults the group, checks that the code is unique, inserts the task row, and then inserts a
	 * task-to-group link row when a group is set.
	 */
	public void addTaskInfo(){
		try{
			String retCode = "200";
			String retMessage = "新增成功";
			
			String flowCode = req.getReqDataStr("flowCode");
			String systemCode = req.getReqDataStr("systemCode");
			String taskCode = req.getReqDataStr("taskCode");
			String taskName = req.getReqDataStr("taskName");
			String taskGroup = req.getReqDataStr("taskGroup");
			String taskPara = req.getReqDataStr("taskPara");
			String errorSkip = req.getReqDataStr("errorSkip");
			String executeNo = req.getReqDataStr("executeNo");
			String maxTime = req.getReqDataStr("maxTime");
			String programCode = req.getReqDataStr("programCode");
			String taskFreq = req.getReqDataStr("taskFreq");
			String exeTime = req.getReqDataStr("exeTime");
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("flowCode", flowCode);
			paramMap.put("systemCode", systemCode);
			paramMap.put("taskCode", taskCode);
			paramMap.put("taskName", taskName);	
			// 任务属于组
			if(StringUtil.isNullOrEmpty(taskGroup)){
				// An empty or missing group falls back to DEFAULT_GROUP, so the task is linked to
				// that group.
				taskGroup = "DEFAULT_GROUP";
			}
			paramMap.put("taskGroup", taskGroup);
			paramMap.put("taskType","1");// 任务
			paramMap.put("taskPara",taskPara);
			paramMap.put("errorSkip",errorSkip);
			paramMap.put("executeNo",executeNo);
			paramMap.put("maxTime",maxTime);
			paramMap.put("programCode",programCode);
			paramMap.put("taskFreq",taskFreq);
			paramMap.put("exeTime",exeTime);
			
			// 判断任务编号已经存在
			boolean isExist = taskBaseDao.verifyTaskCodeExist(commonDao, taskCode);
			// A duplicate code answers 300 and returns at once, without navTabId, callbackType or
			// forwardUrl, so the dialog is not told to close.
			if(isExist){
				retCode = "300";
				retMessage = "任务编号已存在，请修改！";
				req.addRspData("retCode", retCode);
				req.addRspData("retMessage", retMessage);
				return;
			}else{
				// addTask here is the base DAO's insert, which takes taskPara, executeNo and
				// taskFreq, not the task_para and executeNO keys that the tree handlers pass to
				// taskDao.
				taskBaseDao.addTask(commonDao, paramMap);
			}
			
			// Runs after the task insert; if the link insert fails, the catch reports 300, but the
			// task row has already been written.
			if(null != taskGroup && !"".equals(taskGroup.trim())){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("taskCode", taskCode);
				map.put("taskGroup", taskGroup);
				// 新增任务与任务组对照
				taskBaseDao.addTaskGroupRel(commonDao, map);
			}
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "新增失败");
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
	 * Updates a task and then replaces its group link: the existing link is deleted and a new one
	 * added only when a non-blank group is given. A blank group therefore leaves the task without
	 * any link. Failures report 300 without printing the exception.
	 */
	public void updateTaskInfo(){
		try{
			String flowCode = req.getReqDataStr("flowCode");
			String systemCode = req.getReqDataStr("systemCode");
			String taskCode = req.getReqDataStr("taskCode");
			String taskName = req.getReqDataStr("taskName");
			String taskGroup = req.getReqDataStr("taskGroup");
			String taskPara = req.getReqDataStr("taskPara");
			String errorSkip = req.getReqDataStr("errorSkip");
			String executeNo = req.getReqDataStr("executeNo");
			String maxTime = req.getReqDataStr("maxTime");
			String programCode = req.getReqDataStr("programCode");
			String taskFreq = req.getReqDataStr("taskFreq");
			String exeTime = req.getReqDataStr("exeTime");
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("flowCode", flowCode);
			paramMap.put("systemCode", systemCode);
			paramMap.put("taskCode", taskCode);
			paramMap.put("taskName", taskName);	
			paramMap.put("taskGroup", taskGroup);
			paramMap.put("taskPara",taskPara);
			paramMap.put("errorSkip",errorSkip);
			paramMap.put("executeNo",executeNo);
			paramMap.put("maxTime",maxTime);
			paramMap.put("programCode",programCode);
			paramMap.put("taskFreq",taskFreq);
			paramMap.put("exeTime",exeTime);
			// 更新任务信息
			taskBaseDao.updateTask(commonDao, paramMap);
			// 删除任务与任务组对照
			taskBaseDao.deleteTaskGroupRel(commonDao, taskCode);
			// The blank test trims, so a group made only of spaces counts as none, and no link is
			// written.
			if(null != taskGroup && !"".equals(taskGroup.trim())){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("taskCode", taskCode);
				map.put("taskGroup", taskGroup);
				// 新增任务与任务组对照
				taskBaseDao.addTaskGroupRel(commonDao, map);
			}
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "更新失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * taskCode can occur several times in the request; each value deletes the task row and then
	 * its group link, in that order. Failures report 300 without printing the exception.
	 */
	public void deleteTaskInfo(){
		try{
			// getReqDataTexts returns every value sent under the name, which lets the list page
			// delete several checked rows at once.
			List<String> taskCodes = req.getReqDataTexts("taskCode");
			for(String taskCode : taskCodes){
				// 删除任务
				taskBaseDao.deleteTask(commonDao, taskCode);
				// 删除任务与组对应
				taskBaseDao.deleteTaskGroupRel(commonDao, taskCode);
			}
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * Pages through task groups; look.code becomes a '%'-wrapped LIKE pattern and is left out when
	 * blank.
	 */
	public void queryTaskGroupList(){
		try{
			String pageNoStr = req.getReqDataStr("pageNum");
			
			if(pageNoStr != null && !"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			
			String taskGroup = req.getReqDataStr("look.code");
			
			HashMap<String, Object> para = new HashMap<String, Object>();
			if(taskGroup != null && !"".equals(taskGroup.trim())){
				// The pattern matches the group code anywhere; for example, "ab" becomes "%ab%".
				para.put("taskGroup", "%" + taskGroup + "%");
			}
			
			Element eleResult = taskBaseDao.queryTaskGroupList(commonDao, req, para);
			req.addRspData(eleResult.removeContent());
						
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Loads one task group by code for the edit page.
	 */
	public void queryTaskGroupInfoByCode(){
		try{
			String taskGroup = req.getReqDataStr("taskGroup");
			Element eleResult = taskBaseDao.queryTaskGroupByCode(commonDao, taskGroup);
			
			req.addRspData(eleResult.removeContent());
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Adds a task group on the base page after checking that its code is unique. A duplicate
	 * returns 300 together with the same closing page fields as a success.
	 */
	public void addTaskGroupInfo(){
		try{
			String retCode = "200";
			String retMessage = "新增成功";
			
			String taskGroup = req.getReqDataStr("taskGroup");
			String taskGroupName = req.getReqDataStr("taskGroupName");
			String groupType = req.getReqDataStr("groupType");
			// A null or blank group type defaults to "C"; updateTaskGroupInfo applies no such
			// default and saves the value as sent.
			if(null == groupType || "".equals(groupType.trim())){
				groupType = "C";
			}
			String tableCn = req.getReqDataStr("tableCn");
			String tableEn = req.getReqDataStr("tableEn");
			String remark = req.getReqDataStr("remark");
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("taskGroup", taskGroup);
			paramMap.put("taskGroupName", taskGroupName);
			paramMap.put("groupType", groupType);
			paramMap.put("tableCn", tableCn);
			paramMap.put("tableEn", tableEn);
			paramMap.put("remark", remark);

			// The check uses only the group code, so two groups cannot share a code even if their
			// names or types differ.
			boolean isExist = taskBaseDao.verifyTaskGroupExist(commonDao, taskGroup);
			
			if(isExist){
				retCode = "300";
				retMessage = "任务组编号已存在，请修改！";
			}else{
				taskBaseDao.addTaskGroup(commonDao, paramMap);
			}
			
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "新增失败");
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
	 * Updates a task group's name, type, table names and remark, keyed by the group code. Failures
	 * report 300 without printing the exception.
	 */
	public void updateTaskGroupInfo(){
		try{
			String taskGroup = req.getReqDataStr("taskGroup");
			String taskGroupName = req.getReqDataStr("taskGroupName");
			String groupType = req.getReqDataStr("groupType");
			String tableCn = req.getReqDataStr("tableCn");
			String tableEn = req.getReqDataStr("tableEn");
			String remark = req.getReqDataStr("remark");
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("taskGroup", taskGroup);
			paramMap.put("taskGroupName", taskGroupName);
			paramMap.put("groupType", groupType);
			paramMap.put("tableCn", tableCn);
			paramMap.put("tableEn", tableEn);
			paramMap.put("remark", remark);
			
			taskBaseDao.updateTaskGroup(commonDao, paramMap);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "更新失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * Deletes each group code sent under taskGroup. Task-to-group link rows are not touched here.
	 */
	public void deleteTaskGroupInfo(){
		try{
			List<String> taskGroups = req.getReqDataTexts("taskGroup");
			for(String taskGroup : taskGroups){
				taskBaseDao.deleteTaskGroup(commonDao, taskGroup);
			}
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * Pages through task flows; system code and flow code filters become '%'-wrapped LIKE patterns
	 * and are left out when blank.
	 */
	public void queryTaskflowList(){
		try{
			String pageNoStr = req.getReqDataStr("pageNum");
			
			if(pageNoStr != null && !"".equals(pageNoStr)){
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			
			String systemCode = req.getReqDataStr("look.system_code");
			String dispatchFlow = req.getReqDataStr("look.dispatch_flow");
			
			HashMap<String, Object> para = new HashMap<String, Object>();
			if(systemCode != null && !"".equals(systemCode.trim())){
				para.put("systemCode", "%" + systemCode + "%");
			}
			if(dispatchFlow != null && !"".equals(dispatchFlow.trim())){
				para.put("dispatchFlow", "%" + dispatchFlow + "%");
			}
			
			Element eleResult = taskBaseDao.queryTaskflowList(commonDao, req, para);
			req.addRspData(eleResult.removeContent());
						
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Loads one flow for editing and merges its corp codes into the flow object, then turns the
	 * object into XML with createDataObjectElement and sends the children.
	 */
	public void queryTaskflow2Edit() {
		try {			
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("systemCode", req.getReqDataStr("systemCode"));
			para.put("dispatchFlow", req.getReqDataStr("dispatchFlow"));
			para.put("corpCode", req.getReqDataStr("corpCode"));
			
			CaBatTaskFlow taskFlow = taskBaseDao.querytaskflowOne(commonDao, para);
			List<CaBatTaskFlowCorpcode> taskFLowCorps = taskBaseDao.queryTaskFlowCorpCodes(commonDao, para);
			// When the flow has no corp-code rows, the flow keeps the corpCode returned by
			// querytaskflowOne.
			if(null != taskFLowCorps && !taskFLowCorps.isEmpty()){
				String corpCodeStr = "";
				for(CaBatTaskFlowCorpcode flowCorp : taskFLowCorps){
					corpCodeStr += flowCorp.getCorpCode() + ",";
				}
				// Cuts the trailing comma; for example, codes 01 and 02 become "01,02".
				corpCodeStr = corpCodeStr.substring(0, corpCodeStr.length()-1);
				taskFlow.setCorpCode(corpCodeStr);
			}
			// If querytaskflowOne returned null while corp rows exist, setCorpCode throws a
			// NullPointerException and the 300 response is sent.
			req.addRspData(commonDao.createDataObjectElement(taskFlow).removeContent());	
			
		} catch (Exception e) {	
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Adds a task flow from the base page. Dates come in as yyyy-MM-dd text and are converted
	 * before the insert. The existence check receives the whole parameter map, and an existing
	 * flow returns 300 instead of being inserted.
	 */
	public void addTaskflow(){
		try{
			String retCode = "200";
			String retMessage = "新增成功";
			
			String systemCode = req.getReqDataStr("systemCode");
			String systemName = req.getReqDataStr("systemName");
			String dispatchFlow = req.getReqDataStr("dispatchFlow");
			String dispatchFlowname = req.getReqDataStr("dispatchFlowname");
			String auto = req.getReqDataStr("auto");
			String dispatchTime = req.getReqDataStr("dispatchTime");
			String dispatchFreq = req.getReqDataStr("dispatchFreq");
			String dispatchFreqDay = req.getReqDataStr("dispatchFreqDay");
			String corpCode = req.getReqDataStr("corpCode");
			String beginDate = req.getReqDataStr("beginDate");
			String endDate = req.getReqDataStr("endDate");
			String dataDateRule = req.getReqDataStr("dataDateRule");
			
			// A blank corp code falls back to SysConstants.DEFAULT_CORPCORD, so every new flow has
			// a corp code.
			if(StringUtil.isNullOrEmpty(corpCode)){
				corpCode = SysConstants.DEFAULT_CORPCORD;
			}
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("systemCode", systemCode);
			paramMap.put("systemName", systemName);
			paramMap.put("dispatchFlow", dispatchFlow);
			paramMap.put("dispatchFlowname", dispatchFlowname);
			paramMap.put("corpCode", corpCode);
			paramMap.put("auto",auto);
			paramMap.put("dispatchTime",dispatchTime);
			paramMap.put("dispatchFreq",dispatchFreq);	
			paramMap.put("dispatchFreqDay", dispatchFreqDay);
			// Dates are converted before the existence check, so the map that verifyTaskflowExist
			// sees is the same one that is inserted.
			paramMap.put("beginDate", StringUtil.asDate(beginDate, "yyyy-MM-dd"));
			paramMap.put("endDate", StringUtil.asDate(endDate, "yyyy-MM-dd"));
			paramMap.put("dataDateRule", dataDateRule);

			boolean isExist = taskBaseDao.verifyTaskflowExist(commonDao, paramMap);
			
			if(isExist){
				retCode = "300";
				retMessage = "任务流已存在，请修改！";
			}else{
				taskBaseDao.addTaskflow(commonDao, paramMap);
			}
			
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "新增失败");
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
	 * Updates a task flow and replaces its corp links. The map's corpCode is the request's own
	 * corp code from getCorpcode, not the posted list, which is used only for the link rows.
	 * Failures report 300 without printing the exception.
	 */
	public void updateTaskflow(){
		try{			
			String systemCode = req.getReqDataStr("systemCode");
			String systemName = req.getReqDataStr("systemName");
			String dispatchFlow = req.getReqDataStr("dispatchFlow");
			String dispatchFlowname = req.getReqDataStr("dispatchFlowname");
			req.getReqDataStr("isBase");
			String corpCodeStr = req.getReqDataStr("corpCode");
			String auto = req.getReqDataStr("auto");
			String dispatchTime = req.getReqDataStr("dispatchTime");
			String dispatchFreq = req.getReqDataStr("dispatchFreq");
			String dispatchFreqDay = req.getReqDataStr("dispatchFreqDay");
			String beginDate = req.getReqDataStr("beginDate");
			String endDate = req.getReqDataStr("endDate");
			String dataDateRule = req.getReqDataStr("dataDateRule");
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			 
			paramMap.put("systemCode", systemCode);
			paramMap.put("systemName", systemName);
			paramMap.put("dispatchFlow", dispatchFlow);
			paramMap.put("dispatchFlowname", dispatchFlowname);
			// The flow row is keyed with the session corp code, while the posted corpCode list
			// only drives the link rows below.
			paramMap.put("corpCode", req.getCorpcode());
			paramMap.put("auto",auto);
			paramMap.put("dataDateRule", dataDateRule);
			
			// When auto is not "1", dispatch time and frequency are stored as null;
			// dispatchFreqDay is then not put in the map at all.
			if("1".equals(auto)){
				paramMap.put("dispatchTime",dispatchTime);
				paramMap.put("dispatchFreq",dispatchFreq);
				paramMap.put("dispatchFreqDay", dispatchFreqDay);
			}else{
				paramMap.put("dispatchTime",null);
				paramMap.put("dispatchFreq",null);
			}
			// 更新任务流法人对照
			String[] corpCodes = corpCodeStr.split(",");
			// split never returns null and returns at least one element, so the old links are
			// always deleted and re-added. An empty corpCode adds one link with an empty code, and
			// a null one throws before this point, giving 300.
			if(null != corpCodes && corpCodes.length != 0){
				// 删除任务流法人对照
				taskBaseDao.deleteTaskFlowCorpcode(commonDao, paramMap);

				String corpCode = null;
				// 新增任务流法人关系
				for(int i = 0; i < corpCodes.length; i ++){
					corpCode = corpCodes[i];
					taskBaseDao.insertTaskFlowCorpcode(commonDao, 
							new CaBatTaskFlowCorpcode(systemCode, dispatchFlow, corpCode));
				}
			}
			// 更新任务流信息
			paramMap.put("beginDate", DatetimeUtil.changeToDate(beginDate, "yyyy-MM-dd"));
			// Both dates are parsed from yyyy-MM-dd just before the flow update, after the corp
			// links have already been rewritten.
			paramMap.put("endDate", DatetimeUtil.changeToDate(endDate, "yyyy-MM-dd"));
			taskBaseDao.updateTaskflow(commonDao, paramMap);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "更新失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * Deletes each flow whose key is sent as systemCode@dispatchFlow under key. It stops at the
	 * first flow that another flow uses as a sub-flow and reports its parents. The finally block
	 * writes the response on every path, including that early return and the error path.
	 */
	public void deleteTaskflow() throws JDOMException{
		String retCode = "200";
		String retMessage = "删除成功！";
		try{
			List<String> keys = req.getReqDataTexts("key");
			List<CaBatTaskDepend> dependFlowList = null;
			for(String key : keys){
				// A key without '@' throws ArrayIndexOutOfBoundsException, and the catch reports a
				// failed deletion.
				String[] id = key.split("@");
				String systemCode = id[0];
				String dispatchFlow = id[1];
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("systemCode", systemCode);
				map.put("dispatchFlow", dispatchFlow);
				// Finds the flows that contain this flow as a sub-flow; a non-empty result blocks
				// the deletion.
				dependFlowList = taskBaseDao.flowIsOtherFlowSun(commonDao, map);
				if(null != dependFlowList && !dependFlowList.isEmpty()){
					StringBuffer sb = new StringBuffer();
					for(CaBatTaskDepend cbtd : dependFlowList){
						// Each parent is written as [code]name, joined by commas with the last
						// comma cut; a null name adds nothing after the brackets.
						sb.append("["+cbtd.getFlowCode()+"]").append(cbtd.getFlowName() == null ? "":cbtd.getFlowName()).append(",");
					}
					String flowStr = sb.substring(0, sb.length()-1);
					retCode = "300";
					retMessage = "任务流"+dispatchFlow+"是父任务流"+flowStr+"中的子任务流，请先删除父任务流中的当前子任务流配置，或者直接删除父任务流再重新创建！";
					// Flows earlier in the key list have already been deleted by the time this
					// return happens.
					return;
				}else{
					// The flow row is deleted first, then every dependency row stored under its
					// system and flow code.
					taskBaseDao.deleteTaskflow(commonDao, map);
					// 删除任务流依赖关系
					Map<String, Object> dependMap = new HashMap<String, Object>();
					dependMap.put("systemCode", systemCode);
					dependMap.put("flowCode", dispatchFlow);
					taskDependDao.deleteTaskDepend(commonDao, dependMap);
				}
			}

		}catch(Exception e){
			retCode = "300";
			retMessage = "删除失败！";
			e.printStackTrace();
		}finally{
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
		}
	}
	
	/**
	 * Pages through dispatch runs for one data date. Filters are built from the lookup form, the
	 * query runs, each row's dates are turned into text and a run time is added, and the requested
	 * date is echoed back so the form keeps it.
	 */
	public void queryTaskflowDispatchList(){
		try{

			String systemCode = req.getReqDataStr("look.system_code");
			String dispatchFlow = req.getReqDataStr("look.dispatch_flow");
			String dataDate = req.getReqDataStr("look.d_date");
			String executeStatus = req.getReqDataStr("look.state");
			String batchNo = req.getReqDataStr("look.batch_no");
		
			HashMap<String, Object> para = new HashMap<String, Object>();
			if(systemCode != null && !"".equals(systemCode.trim())){
				para.put("systemCode", "%" + systemCode + "%");
			}
			if(dispatchFlow != null && !"".equals(dispatchFlow.trim())){
				para.put("dispatchFlow", "%" + dispatchFlow + "%");
			}
			// The data date is parsed from yyyy-MM-dd and always put in the map, unlike the LIKE
			// filters, which are left out when blank.
			para.put("dataDate", DatetimeUtil.changeToDate(dataDate, "yyyy-MM-dd"));
			para.put("executeStatus", executeStatus);
			para.put("batchNo", batchNo);
			// currentDate is always the server's current time, passed as a query parameter
			// together with the filters.
			para.put("currentDate", new Date());
			
			List<Map<String, Object>> list = taskBaseDao.queryTaskflowDispatchListData(commonDao, req, para);
			// 格式化时间格式
			for(Map<String, Object> map : list){
				// The casts below expect the DAO to return java.util.Date values; any other type
				// throws ClassCastException and produces the 300 response.
				Object sTimeObj = map.get("startTime");
				Object eTimeObj = map.get("endTime");
				Object dataDateObj = map.get("dataDate");
				Date sTime = null;
				Date eTime = null;
				Date dDate = null;
				if(sTimeObj != null){
					sTime = (Date)sTimeObj;
					// 格式化时间格式
					map.put("startTime", DatetimeUtil.formatDate(sTime, "yyyyMMddHHmm"));
				}
				if(eTimeObj != null){
					eTime = (Date)eTimeObj;
					// 格式化时间格式
					map.put("endTime", DatetimeUtil.formatDate(eTime, "yyyyMMddHHmm"));
				}
				
				if(null != map.get("beginDate")){
					map.put("beginDate", DatetimeUtil.formatDate((Date)map.get("beginDate"), "yyyy-MM-dd"));				
				}
				if(null != map.get("endDate")){
					map.put("endDate", DatetimeUtil.formatDate((Date)map.get("endDate"), "yyyy-MM-dd"));					
				}
				
				if(dataDateObj != null){
					dDate = (Date)dataDateObj;
					// 格式化时间格式
					map.put("dataDate", DatetimeUtil.formatDate(dDate, "yyyy-MM-dd"));
				}
				
				// 时间差计算
				if(sTime != null && eTime != null){
					// The run time is computed only when both start and end times exist, so a run
					// that is still going has no runTime entry.
					map.put("runTime", EtlUtil.getRunTime(sTime, eTime));
				}
			}
			// The paged element takes its record count, page size and page number from commonDao,
			// so this line must come after the paged query has run.
			req.addRspData(XmlUtil.createDataObjectElementWithPage(list, commonDao.getRecordCount(), commonDao.getPageSize(), commonDao.getPageNo()).removeContent());
			// The requested date is echoed as Results1/Record/dataDate in the text it was sent,
			// not the parsed value.
			Element record = new Element("Record");
			Element e = new Element("dataDate");
			e.setText(dataDate);
			record.addContent(e);
			req.addRspData("Results1", record);
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Same as queryTaskflowDispatchList, but over a range of data dates, and begin and end dates
	 * are not reformatted. A start date after the end date is rejected before querying.
	 */
	public void queryTaskflowDispatchViewList(){
		try{
			
			String systemCode = req.getReqDataStr("look.system_code");
			String dispatchFlow = req.getReqDataStr("look.dispatch_flow");
			String dataDateStart = req.getReqDataStr("look.d_date_start");
			String dataDateEnd = req.getReqDataStr("look.d_date_end");
			String executeStatus = req.getReqDataStr("look.state");
			String batchNo = req.getReqDataStr("look.batch_no");
			
			// Both ends are parsed from yyyy-MM-dd; a positive result from compareDate means the
			// start comes after the end.
			int dateFlag = DatetimeUtil.compareDate(DatetimeUtil.changeToDate(dataDateStart, "yyyy-MM-dd"), 
					DatetimeUtil.changeToDate(dataDateEnd, "yyyy-MM-dd"), 5);
			
			// This early return sends only retCode and retMessage, without the page fields that
			// the other 300 responses carry.
			if(dateFlag > 0){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "开始日期不能大于结束日期！");
				return;
			}
			HashMap<String, Object> para = new HashMap<String, Object>();
			if(systemCode != null && !"".equals(systemCode.trim())){
				para.put("systemCode", "%" + systemCode + "%");
			}
			if(dispatchFlow != null && !"".equals(dispatchFlow.trim())){
				para.put("dispatchFlow", "%" + dispatchFlow + "%");
			}
			para.put("dataDateStart", DatetimeUtil.changeToDate(dataDateStart, "yyyy-MM-dd"));
			para.put("dataDateEnd", DatetimeUtil.changeToDate(dataDateEnd, "yyyy-MM-dd"));
			para.put("executeStatus", executeStatus);
			para.put("batchNo", batchNo);
			para.put("currentDate", new Date());
			
			List<Map<String, Object>> list = taskBaseDao.queryTaskflowDispatchViewListData(commonDao, req, para);
			// 格式化时间格式
			for(Map<String, Object> map : list){
				Object sTimeObj = map.get("startTime");
				Object eTimeObj = map.get("endTime");
				Object dataDateObj = map.get("dataDate");
				Date sTime = null;
				Date eTime = null;
				Date dDate = null;
				if(sTimeObj != null){
					sTime = (Date)sTimeObj;
					// 格式化时间格式
					map.put("startTime", DatetimeUtil.formatDate(sTime, "yyyyMMddHHmm"));
				}
				if(eTimeObj != null){
					eTime = (Date)eTimeObj;
					// 格式化时间格式
					map.put("endTime", DatetimeUtil.formatDate(eTime, "yyyyMMddHHmm"));
				}
				
				if(dataDateObj != null){
					dDate = (Date)dataDateObj;
					// 格式化时间格式
					map.put("dataDate", DatetimeUtil.formatDate(dDate, "yyyy-MM-dd"));
				}
				
				// 时间差计算
				if(sTime != null && eTime != null){
					map.put("runTime", EtlUtil.getRunTime(sTime, eTime));
				}
			}
			// Same paging rule as in queryTaskflowDispatchList: the counts on commonDao come from
			// the query just run.
			req.addRspData(XmlUtil.createDataObjectElementWithPage(list, 
					commonDao.getRecordCount(), commonDao.getPageSize(), commonDao.getPageNo()).removeContent());
			// Both requested range ends are echoed back as text under Results1 so the search form
			// keeps them.
			Element record = new Element("Record");
			Element e = new Element("dataDateStart");
			e.setText(dataDateStart);
			record.addContent(e);
			e = new Element("dataDateEnd");
			e.setText(dataDateEnd);
			record.addContent(e);
			req.addRspData("Results1", record);
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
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
	 * Starts a manual dispatch of one flow for the given data date. flowCodes is the '@'-joined
	 * row key whose fields 0, 1 and 5 are system, flow and corp code; for example "S@F@a@b@c@C1"
	 * dispatches flow F of system S for corp C1.
	 */
	public void dispatchExecuteTaskFlow(){
		try {
			String dataDateStr = req.getReqDataStr("dataDate");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dataDate = df.parse(dataDateStr);

			String flowCodes = req.getReqDataStr("flowCodes");
			// A key with fewer than six fields throws ArrayIndexOutOfBoundsException, and the
			// catch reports that the dispatch failed.
			String[] code = flowCodes.split("@");

			String systemCode = code[0];
			String flowCode = code[1];
			String corpCode = code[5];
			
			// DispatchWay.MANUAL tells the service that the run was started by hand.
			TaskFlowDispatchService tfds = new TaskFlowDispatchService(commonDao);
			tfds.dispatchTaskFlow(systemCode, flowCode, dataDate, corpCode, DispatchWay.MANUAL);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "调度成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");			
		} catch (Exception e) {
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "调度失败");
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
	 * Tells the page whether a flow is running for a data date, as JSON in isRunning. Only the
	 * response writing is guarded, so a key without '@' throws ArrayIndexOutOfBoundsException to
	 * the caller.
	 */
	public void isRunning() throws JDOMException{
	    String flowCodes = req.getReqDataStr("flowCodes");
	    String dataDateStr = req.getReqDataStr("dataDate");
	    String[] code = flowCodes.split("@");
	    String systemCode = code[0];
	    String flowCode = code[1];
	    

	    CaBatTaskQueryParameter param = new CaBatTaskQueryParameter();
		param.setSystemCode(systemCode);
		param.setFlowCode(flowCode);
		param.setDataDate(DatetimeUtil.convertStrToDate(dataDateStr, "yyyy-MM-dd"));
		
	    // TaskFlowBaseDao is built around the same commonDao, so the check uses this request's
	    // session.
	    boolean isRunning = new TaskFlowBaseDao(commonDao).isTaskFlowRunning(param);
	    try{
	    	// A failure while converting or adding the result is only logged, which leaves the
	    	// response without isRunning.
	    	req.addRspData("isRunning", JsonUtil.convertObject2Json(isRunning));
	    }catch(Exception e){
			getLog().logError("查询任务流是否正在运行错误！", e);
	    }
	}
	
	/**
	 * 重置任务流
	 * @throws JDOMException
	 */
	public void resetTaskFlow() throws JDOMException{
		// retCode starts empty and the catch always writes 300. retMessage holds the text set
		// before the throw, and stays empty for failures other than the two checked cases.
		String retCode = "", retMessage = "";
		try {
			String flowCodes = req.getReqDataStr("flowCodes");
			// A null or empty flowCodes sets the message and then throws, so the catch sends it
			// with 300.
			if(StringUtil.isNullOrEmpty(flowCodes)){
				retMessage = "重置任务流失败！未选择记录！";
				throw new RuntimeException("未选择记录！");
			}
			// flowCodes holds one or more row keys separated by '$', each '@'-separated with the
			// data date in field 3 and the batch in field 4; for example "S@F@x@d1@B1$S@G@x@d2@B2"
			// resets two flows.
			String[] keyArray = flowCodes.split("\\$");
			for(String key : keyArray ){
				String[] code = key.split("@");
				
				String systemCode = code[0];
				String flowCode = code[1];
				Date dataDate = null;
				String batchNo = "";
				// The date is parsed only when field 3 exists; a date not in yyyy-MM-dd form
				// throws ParseException, which leaves the message empty.
				if(code.length > 3){
					String dataDateStr = code[3];
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					dataDate = df.parse(dataDateStr);
				}
				if(code.length > 4){
					batchNo = code[4];
				}
				// A missing date or batch stops the loop with 300; flows earlier in the list have
				// already been passed to resetTaskFlow.
				if(dataDate == null || batchNo.trim().equals("")){
					retCode = "300";
					retMessage = "数据日期或批次号为空！无法重置";
					throw new RuntimeException("数据日期或批次号为空！无法重置！");
				}
				
				// A new service is built for each key, all on the same commonDao.
				TaskFlowDispatchService tfds = new TaskFlowDispatchService(commonDao);
				tfds.resetTaskFlow(systemCode, flowCode, dataDate, batchNo);
			}
			retCode = "200";
			retMessage = "重置任务流成功！";
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
		} catch (Exception e) {
			// This catch writes directly without a nested try, so a JDOMException here leaves the
			// method, which declares it.
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 查询任务流依赖关系
	 */
	public void queryTaskDependList(){
		// Returns a flow's dependency graph as JSON with flowCode (the full key), tasks and
		// dependencies. Each dependency row adds a task entry and, when dependObj is not blank, a
		// dependency entry.
		try{
			String key = req.getReqDataStr("key");
			// key is systemCode@flowCode; a key without '@' throws, and the 300 response is sent.
			String[] id = key.split("@");
			String systemCode = id[0];
			String flowCode = id[1];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("systemCode", systemCode);
			map.put("flowCode", flowCode);
						
			List<CaBatTaskDepend> list = taskDependDao.queryTaskDependList(commonDao, map);
			List<Map<String, Object>> tasks = new ArrayList<Map<String,Object>>();
			List<Map<String, Object>> dependencies = new ArrayList<Map<String,Object>>();
			// A task with several dependency rows appears several times in tasks; only End entries
			// are de-duplicated.
			for(CaBatTaskDepend cbtd : list){
				Map<String, Object> task = new HashMap<String, Object>();
				task.put("taskCode", cbtd.getTaskCode());
				task.put("taskName", cbtd.getTaskName());
				task.put("taskType", cbtd.getTaskType());
				// contains compares HashMaps by their entries, so an End entry is skipped only
				// when its code, name and type are all equal to one already added.
				if("End".equals(cbtd.getTaskCode())){
					if(!tasks.contains(task)){
						tasks.add(task);
					}
				}else{
					tasks.add(task);
				}
				
				// Rows whose dependObj is blank or whitespace, such as the Start row that
				// addTaskDepend writes, add a task but no dependency.
				if(cbtd.getDependObj() != null && !"".equals(cbtd.getDependObj().trim())){
					Map<String, Object> depend = new HashMap<String, Object>();
					depend.put("taskCode", cbtd.getTaskCode());
					depend.put("taskType", cbtd.getTaskType());
					depend.put("dependObj", cbtd.getDependObj());
					depend.put("dependType", cbtd.getDependType());
					dependencies.add(depend);
				}
			}
			Map<String, Object> resultObj = new HashMap<String, Object>();
			// The full key is returned, not just the flow code, so addTaskDepend can split it
			// again into system and flow.
			resultObj.put("flowCode", key);
			resultObj.put("tasks", tasks);
			resultObj.put("dependencies", dependencies);	
			
			req.addRspJsonData(resultObj);
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * Replaces a flow's whole dependency graph with JSON of the form {flowCode: "sys@flow", tasks,
	 * dependencies}. The dependencies are checked by isClosedLoop. When the check returns 0, all
	 * stored rows of the flow are deleted, each submitted dependency is inserted, and a Start row
	 * is added. Failures report 300 without printing the exception.
	 */
	public void addTaskDepend(){
		String json_flowCode = "";
		List<Map> json_tasks = new ArrayList<Map>();
		List<Map> json_dependencies = new ArrayList<Map>();	
		try{			
			// 取用户新增的参数
			String json = req.getReqDataStr( "json" );

			// map.get("flowCode") must be present; if it is absent, toString throws a
			// NullPointerException and the save is reported as failed.
			Map<String, Object> map = JsonUtil.convertJson2Map(json);
			// 任务流
			json_flowCode = map.get("flowCode").toString();
			
			// The key is split on '@' twice, once for each part; a key without '@' throws, and
			// nothing is written.
			String systemCode = json_flowCode.split("@")[0];
			String flowCode = json_flowCode.split("@")[1];
						
			// 任务和依赖(dependencies这里包含所有任务流上的任务和依赖)
			json_tasks = JsonUtil.convertJson2List(JsonUtil.convertObject2Json(map.get("tasks")), Map.class);
			// The parsed objects are converted back to JSON and parsed again as lists of maps, so
			// each entry can be read by key.
			json_dependencies = JsonUtil.convertJson2List(JsonUtil.convertObject2Json(map.get("dependencies")), Map.class);		
			
			// Nothing is deleted or written unless the check returns 0.
			int status = isClosedLoop(json_dependencies,systemCode, flowCode);
			if(status != 0){
				String msg = "";
				if(status == -1){
					msg = "流程线路中断，请重新配置！";
				} else if(status == -2){
					msg = "依赖配置存在闭环,请重新配置！";
				}
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", msg);
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");
				return;				
			}
			// Deletion uses system and flow only, so every stored dependency of the flow, Start
			// row included, is removed before the new set goes in.
			Map<String, Object> delMap = new HashMap<String, Object>();
			delMap.put("systemCode", systemCode);
			delMap.put("flowCode", flowCode);
			// 删除任务依赖配置
			taskDependDao.deleteTaskDepend(commonDao, delMap);

			// Each entry's taskCode, taskType, dependObj and dependType are copied as they are; a
			// missing key is stored as null.
			for(Map dependMap : json_dependencies){
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("systemCode", systemCode);
				paramMap.put("flowCode", flowCode);
				paramMap.put("taskCode", dependMap.get("taskCode"));
				paramMap.put("taskType", dependMap.get("taskType"));
				paramMap.put("dependObj", dependMap.get("dependObj"));
				paramMap.put("dependType", dependMap.get("dependType"));		
				// 新增任务依赖配置
				taskDependDao.addTaskDepend(commonDao, paramMap);
			}
			
			// 新增Start节点
			Map<String, Object> start = new HashMap<String, Object>();
			// A Start row is always added after the submitted dependencies, so the flow has a
			// Start task even if the page did not send one.
			start.put("systemCode", systemCode);
			start.put("flowCode", flowCode);
			start.put("taskCode", "Start");
			start.put("taskType", "task");
			// dependObj and dependType are single spaces; queryTaskDependList trims dependObj, so
			// Start comes back as a task with no dependency.
			start.put("dependObj", " ");
			start.put("dependType", " ");
			// 新增开始节点
			taskDependDao.addTaskDepend(commonDao, start);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "保存成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");
		}catch(Exception e){
			try {				
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "保存失败");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "");				
			} catch (JDOMException e1) {
				e1.printStackTrace();		
			}
		}
	}
	
	/**
	 * 验证任务流依赖是否正确
	 * @throws JDOMException
	 */
	public void verifyTaskFlow() throws JDOMException{
	    // Runs the dispatch service's dependency check on a flow and returns the status it reports
	    // as JSON in Status. A key without '@' throws to the caller.
	    String flowCodes = req.getReqDataStr("flowCodes");
	    String[] code = flowCodes.split("@");
	    String systemCode = code[0];
	    String flowCode = code[1];
	    
		// Uses the two-argument verifyTaskFlow, unlike isClosedLoop, which passes a start node and
		// a list of flows.
		int status = new TaskFlowDispatchService(commonDao).verifyTaskFlow(systemCode, flowCode);
	    try{
	    	req.addRspData("Status", JsonUtil.convertObject2Json(status));
	    }catch(Exception e){
			getLog().logError("验证任务流依赖是否正确错误！", e);
	    }
	}

	
	// 验证依赖关系是否闭环：-1未形成链；-2依赖寻到自己
	@SuppressWarnings({ "unchecked" })
	private int isClosedLoop(List<Map> list , String systemCode, String flowCode){		
		// Returns 0 when every dependency is acceptable, -2 when some task depends on itself,
		// directly or through other tasks, or the first non-zero status that the dispatch service
		// reports for a sub-flow; the caller maps -1 and -2 to user messages.
		int flag = 0;
		// One service is shared by all sub-flow checks in this call.
		TaskFlowDispatchService tfds = new TaskFlowDispatchService(commonDao);
		for(int i=0;i<list.size();i++){
			// Rows are checked one at a time, so a task with several dependency rows is checked
			// once per row.
			String taskCode = list.get(i).get("taskCode").toString();
			String taskType = list.get(i).get("taskType").toString();
			// For example, with rows A→B, B→C and C→A, the list for A reaches A, which gives -2.
			List<String> dependCodeList = getDependCodeList(taskCode,list);
			
			for(String dependCode : dependCodeList){
				// The break only leaves the inner loop; for a flow row the sub-flow check below
				// still runs before the -2 is returned.
				if(taskCode.equals(dependCode)){
					flag = -2;
					break;
				}
			}
			//将子流程拆解		
			if("flow".equals(taskType)){		
				// A sub-flow's taskCode has the form system#flow; a value without '#' throws
				// ArrayIndexOutOfBoundsException out of this method, so addTaskDepend reports a
				// failed save.
				String subFlow = list.get(i).get("taskCode").toString(); //子系统系统编号#任务流编号
				String[] subFlowArr = subFlow.split("#");
				
				// flowList holds the current flow's system and flow codes and goes to the service
				// with the sub-flow.
				List<Map<String,String>> flowList = new ArrayList<Map<String,String>>();
				Map<String,String> flowMap = new HashMap<String, String>();
				flowMap.put("systemCode", systemCode);
				flowMap.put("flowCode", flowCode);
				flowList.add(flowMap);
				
				flowMap = new HashMap<String, String>();
				flowMap.put("systemCode", subFlowArr[0]);
				flowMap.put("flowCode", subFlowArr[1]);

				// The sub-flow is checked starting from its End node, and the first non-zero
				// status is returned at once.
				int status = tfds.verifyTaskFlow(subFlowArr[0], subFlowArr[1], "End", flowList);
				if(status != 0){
					flag = status;
					return flag;
				}
			}
			// A -2 set by the inner loop ends the check here, once this row has been fully
			// handled.
			if(flag != 0){
				return flag;
			}
		}
		return flag;		
	}
	
	private List<String> getDependCodeList(String taskCode, List<Map> list){
		// Collects every code that taskCode depends on, directly or through other tasks. retList
		// is both the work queue and the set of codes already seen, so each code is expanded only
		// once.
		List<String> retList = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			// equals is called on the stored taskCode, so a row without taskCode throws
			// NullPointerException; a row without dependObj throws at toString.
			if(list.get(i).get("taskCode").equals(taskCode)){
				String dependCode = list.get(i).get("dependObj").toString();
				retList.add(dependCode);
			}
		}
		// The dependencies of each listed code are added once, so a loop back to taskCode through
		// other tasks shows up in the list, and a loop that does not pass through taskCode ends.
		for(int k=0;k<retList.size() && !retList.contains(taskCode);k++){
			// Example: rows A→B, B→C and C→A for A start with [B]; expanding B adds C, expanding C
			// adds A, and the loop test then stops because A is present.
			for(int i=0;i<list.size();i++){
				String dependCode = list.get(i).get("dependObj").toString();
				// The contains test keeps duplicates out, so a loop that does not pass through
				// taskCode still ends once no new codes appear.
				if(list.get(i).get("taskCode").equals(retList.get(k)) && !retList.contains(dependCode)){
					retList.add(dependCode);
				}
			}
		}
		return retList;
	}
	
	/**
	 * 获取时间差
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private String getRunTime(Date startTime, Date endTime){
		// Splits the time between two dates into whole hours, minutes and seconds using truncating
		// division. For example, 3,725,000 ms gives 1 hour (3,600,000), 2 minutes (120,000) and 5
		// seconds. Milliseconds below a second are dropped, and a negative difference gives
		// negative parts.
		String runTimeStr = "";      
		//一小时的毫秒数      
		long oneHour = 1000 * 60 * 60;      
		//一分钟的毫秒数      
		long oneMin = 1000 * 60;      
		long rest = 0;      
		//获取相差毫秒数      
		long diff = endTime.getTime() - startTime.getTime();      
		//计算小时      
		long hours = diff / oneHour;      
		// The remainder after whole hours feeds the minutes, and the remainder after whole minutes
		// feeds the seconds, so each part stays below 60 except the hours.
		rest = diff - (hours * oneHour);      
		//计算分钟      
		long minutes = rest / oneMin;      
		rest = rest - (minutes * oneMin);      
		//计算秒数      
		long seconds = rest / 1000;      
		runTimeStr = hours + "时" + minutes + "分" + seconds + "秒";
		return runTimeStr;		
	}
	
	/**
	 * 生成计划
	 * @throws JDOMException
	 */
	public void dispatchExecuteTaskPlanFlow() throws JDOMException{
		// Checks the requested date range and row key, then starts DispatchPlanRunnable on a new
		// thread and answers at once. Whether the plan is generated is not reported in this
		// response.
		try {
			String beginDate = req.getReqDataStr("beginDate");
			String endDate = req.getReqDataStr("endDate");
			// Both dates are passed as epoch milliseconds from yyyy-MM-dd text; any parse failure
			// or null date ends in the 300 response.
			long beginTime = DatetimeUtil.changeToDate(beginDate, "yyyy-MM-dd").getTime();
			long endTime = DatetimeUtil.changeToDate(endDate, "yyyy-MM-dd").getTime();
			// Equal begin and end dates are allowed, which covers a single day.
			if(beginTime > endTime){
				throw new RuntimeException("开始日期不能大于结束日期");
			}
			String flowCodes = req.getReqDataStr("paramKey");
			if(StringUtil.isNullOrEmpty(flowCodes)){
				throw new RuntimeException("参数flowCodes不能为空！");
			}
			
			// Fields 0, 1 and 5 of the '@' key are system, flow and corp code, as in
			// dispatchExecuteTaskFlow; a shorter key throws, and the 300 response is sent.
			String[] code = flowCodes.split("@");
			String systemCode = code[0];
			String flowCode = code[1];
			String corpCode = code[5];
			
			// The new thread is started and not joined, so the request returns while the plan is
			// still being generated.
			Runnable dispatchPlan = new DispatchPlanRunnable(systemCode, flowCode, corpCode, beginTime, endTime);
			new Thread(dispatchPlan).start();
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "调度成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");			
		} catch (Exception e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "调度失败");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "");
			req.addRspData("forwardUrl", "");	
		}
	}
	
	/**
	 * 查询全部法人信息列表
	 * @throws JDOMException 
	 */
	public void getAllCorpInfos() throws JDOMException{
		// Pages through corp records. A non-empty corpCodeOrName becomes a '%'-wrapped pattern. No
		// exception is caught here, so DAO and parse errors go to the caller.
		String pageNoStr = req.getReqDataStr("pageNum");

		if (pageNoStr != null && !"".equals(pageNoStr)) {
			req.setReqPageNo(Integer.parseInt(pageNoStr));
		}
		
		String corpCodeOrName =  req.getReqDataStr("corpCodeOrName");
		Map<String,Object> paraMap = new HashMap<String, Object>();
		if(!StringUtil.isNullOrEmpty(corpCodeOrName)){
			paraMap.put("corpCodeOrName", "%" + corpCodeOrName + "%");		
		}
		
	    // The paged query takes its page from req.getReqPageInfo, so the pageNum handling above
	    // must run first.
	    Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.taskflow.queryAllCorpInfolistPage", req.getReqPageInfo(), paraMap);
	    req.addRspData(e.removeContent());			
	}
	
	/**
	 * 查询根据taskCode
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryTaskParaInfoByCode() throws JDOMException, BimisException {
		
		// Loads a task's parameter record by task code and sends the result's children; errors go
		// to the caller.
		String taskCode = req.getReqDataStr("taskCode");
		
		Map<String,Object> paraMap = new HashMap<String, Object>();
		paraMap.put("taskCode", taskCode);
		 
		// queryTaskParamInfo is the same named statement that updateParaTaskInfo uses to decide
		// between insert and update.
		Element e = commonDao.queryByNamedSql(
				"com.valbetor.etl.mybatis.taskflow.queryTaskParamInfo", paraMap);

	    req.addRspData(e.removeContent());			
	}
	
	/**
	 * 更新、添加参数任务信息
	 * @throws JDOMException 
	 */
	public void updateParaTaskInfo() throws JDOMException{
		
		// Saves a task's area number by insert or update: if the parameter query finds no row for
		// the map, it inserts, otherwise it updates. Only BimisException is caught; MyBatis
		// selectOne throws its own exception when more than one row matches, and that one
		// propagates.
		String taskCode = req.getReqDataStr("taskCode");
		String areaNo = req.getReqDataStr("areaNo");
		
		Map<String,Object> paraMap = new HashMap<String, Object>();
		paraMap.put("taskCode", taskCode);
		paraMap.put("areaNo", areaNo);
		
		try {
			// The lookup map holds both taskCode and areaNo, so the statement receives the same
			// map that the insert or update gets.
			CaBatTaskTPara para = (CaBatTaskTPara) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.taskflow.queryTaskParamInfo",paraMap);
			if(null == para){
				commonDao.insertByNamedSql("com.valbetor.etl.mybatis.taskflow.insertTaskParam", paraMap);
			}else{
				commonDao.updateByNamedSql("com.valbetor.etl.mybatis.taskflow.updateTaskParam", paraMap);
			}

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "更新失败");
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");	
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 下载任务流模板
	 */
	public void downloadTaskFlowExcelTemplate() {
		try {
			// Builds the path of the template file in the Excel folder and sends it as a download
			// under a display file name.
			String downloadUrl = ExcelUtil.getExcelPath() + File.separator + "taskFlow_template.xls";
			// The two replaces together turn every '/' and '\' into File.separator, so the path
			// works on Windows and on Unix.
			downloadUrl = downloadUrl.replace("/", "\\");
			downloadUrl = downloadUrl.replace("\\", File.separator);
			String filename = "任务流模板.xls";

			req.addRspFilePathName(downloadUrl, filename);
		} catch (Exception e) {
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 导出任务流
	 */
	public void taskFlowExport() {
		try {
			// Exports every task flow; null means no filter parameters.
			Element element1 = taskBaseDao.exportTaskFlow(commonDao, null);
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(element1);
			// The single result element is wrapped in one inner list for exportExcel along with
			// the template and output names. Failures are only printed and no response fields are
			// written.
			String filePath = ExcelUtil.exportExcel(list, null, "CaBatTaskFlowExport_template", "CaBatTaskFlowExport");
			String fileName = ("任务流管理.xls");

			req.addRspData("filePath", filePath);
			req.addRspData("fileName", fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导入任务流信息
	 */
	public void taskFlowImport() {
		try {
			// Imports task flows from an uploaded Excel file. The file id comes from the fileid
			// attribute of the first filename element. Only the first sheet is read; rows are
			// parsed, skipped when invalid or already present, and inserted one by one. The
			// response gives the number imported and the number that were not.
			Element ele = req.getReqData();
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			// A non-numeric fileid throws NumberFormatException, which ends in the generic import
			// failure message.
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			// 文件流
			InputStream is = file.getFileDataAsStream();
			// 判断文件类型
			String fileStr = file.getFileExt();
			// The extension check is case-sensitive, so "XLS" is rejected along with every other
			// type.
			if (!fileStr.equals("xls") && !fileStr.equals("xlsx")) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			// 读取文件
			Workbook wbs = null;
			// The check above makes sure one of the two branches runs, so wbs is never null when
			// the sheet is read.
			if(fileStr.equals("xls"))  {
				wbs = new HSSFWorkbook(is);
			}
			else if( fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is);
			}
			// Sheets after the first are ignored.
			Sheet sheet = wbs.getSheetAt(0);

			List<CaBatTaskFlow> list = getExcelValue(sheet);
			int succ = 0;
			int total = list.size();
			// Rows are handled independently: a skipped or failed row does not stop the rows after
			// it, and rows inserted earlier remain.
			for (CaBatTaskFlow task : list) {
				// 判断必输项
				if (isRequiredFieldNull(task))
					continue;

				// Only the system code is passed to the existence check, so a row is skipped
				// whenever the DAO reports a flow for that system.
				boolean isExist = taskBaseDao.verifyTaskflowExist2(commonDao, task.getSystemCode());
				if (isExist)
					continue;
				else {
					try {
						insertTaskFlow(task);
						succ++;
					} catch (RuntimeException ex) {
						continue;
					}
				}
			}
			// total counts every parsed row, so skipped and failed rows both go into the
			// not-imported number.
			req.addRspData(new Element("retMessage")
					.setText(succ + "条数据导入成功," + (total - succ) + "条数据未导入成功"));
			// Example: 5 rows with 4 inserted gives the message for 4 and 1 and retCode 300; 200
			// only when every row is inserted, including when the sheet has no data rows.
			req.addRspData(new Element("retCode").setText(succ == total ? "200" : "300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));

		} catch (BimisException re) {
			try {
				// getErrmsg carries the platform's own message, for example when the uploaded file
				// cannot be loaded.
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				e.printStackTrace();
			}
			return;
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证必输项
	 * 
	 * @param task
	 * @return
	 */
	private boolean isRequiredFieldNull(CaBatTaskFlow task) {
		// Only null counts as missing. getCellValue returns null for an absent or blank cell and
		// trims everything else, so a cell holding only spaces gives an empty string and passes.
		if (task.getSystemCode() == null)
			return true;
		if (task.getSystemName() == null)
			return true;
		if (task.getDispatchFlow() == null)
			return true;
		if (task.getDispatchFlowname() == null)
			return true;
		if (task.getCorpCode() == null)
			return true;
		if (task.getAuto() == null)
			return true;

		return false;
	}
	
	/**
	 * Maps one parsed row into the insert parameters and adds the flow. Any failure is printed and
	 * rethrown as RuntimeException, which taskFlowImport counts as a row that was not imported.
	 */
	private void insertTaskFlow(CaBatTaskFlow task) {
		try {
			String systemCode = task.getSystemCode();
			String systemName = task.getSystemName();
			String dispatchFlow = task.getDispatchFlow();
			String dispatchFlowname = task.getDispatchFlowname();
			String corpCode = task.getCorpCode();
			String auto = task.getAuto();
			String dispatchTime = task.getDispatchTime();
			String beginDate = task.getBeginDate2();
			String endDate = task.getEndDate2();
			String dispatchFreq = task.getDispatchFreq();
			String dataDateRule = task.getDataDateRule();

			Map<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("systemCode", systemCode);
			paramMap.put("systemName", systemName);
			paramMap.put("dispatchFlow", dispatchFlow);

			Map<String, String> paraMap = new HashMap<String, String>();
			List<String> dataDispatchFreq = new ArrayList<String>();
			paraMap.put("codeDict", dispatchFreq);
			String pass1 = "";
			// auto：是否生成计划 0：不生成，需要手动设置；1：生成，取导入模板中所有信息
			if (auto.equals("0")) {
				// With auto "0", an empty frequency is stored, and the dispatch time is already
				// null from parsing.
				paramMap.put("dispatchFreq", "");
			} else {
				// The frequency text from the sheet is looked up through the takeCode statement
				// under codeDict, and the first value returned is stored.
				dataDispatchFreq = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.takeCode",
						paraMap);
				// An empty lookup result throws IndexOutOfBoundsException, which fails this row
				// through the rethrow below.
				pass1 = dataDispatchFreq.get(0);
				paramMap.put("dispatchFreq", pass1);

			}

			paramMap.put("dispatchFlowname", dispatchFlowname);
			paramMap.put("corpCode", corpCode);
			paramMap.put("auto", auto);
			paramMap.put("dispatchTime", dispatchTime);
			paramMap.put("beginDate", StringUtil.asDate(beginDate, "yyyy-MM-dd"));
			paramMap.put("endDate", StringUtil.asDate(endDate, "yyyy-MM-dd"));
			paramMap.put("dataDateRule", dataDateRule);

			taskBaseDao.addTaskflow(commonDao, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 从excel文件中读取数据
	 * 
	 * @param sheet
	 * @return
	 * @throws ParseException
	 */
	public List<CaBatTaskFlow> getExcelValue(Sheet sheet) throws ParseException {
		// Reads the data rows into CaBatTaskFlow objects. Row 0 is the header, rows 1 to
		// getLastRowNum are read inclusive, and rows that POI returns as null are skipped. Columns
		// 0 to 10 hold system code, system name, flow code, flow name, corp code, auto, frequency,
		// dispatch time, begin date, end date and the data-date rule.
		List<CaBatTaskFlow> list = new ArrayList<CaBatTaskFlow>();
		// 读取数据行，略过标题行
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// getLastRowNum is an index, not a count, hence the <= in the loop.
			Row row = sheet.getRow(i);
			if (null != row) {
				CaBatTaskFlow task = new CaBatTaskFlow();
				// 获取对应列的值
				String systemCode = getCellValue(row.getCell(0));
				String systemName = getCellValue(row.getCell(1));
				String dispatchFlow = getCellValue(row.getCell(2));
				String dispatchFlowname = getCellValue(row.getCell(3));
				String corpCode = getCellValue(row.getCell(4));
				String auto = getCellValue(row.getCell(5));

				String dispatchFreq = null;
				String dispatchTime = null;
				// auto：是否生成计划 0：不生成，需要手动设置；1：生成，取导入模板中所有信息
				if (!"0".equals(auto)) {
					// Frequency and time are read only when auto is not "0", including when auto
					// is null; otherwise they stay null.
					dispatchFreq = getCellValue(row.getCell(6));
					dispatchTime = getCellValue(row.getCell(7));
				}
				
				String beginDate = getCellValue(row.getCell(8));
				String endDate = getCellValue(row.getCell(9));
				String dataDateRule = getCellValue(row.getCell(10));

				// 将取到的数据导入taskflow中
				task.setSystemCode(systemCode);
				task.setSystemName(systemName);
				task.setDispatchFlow(dispatchFlow);
				task.setDispatchFlowname(dispatchFlowname);
				task.setCorpCode(corpCode);
				task.setAuto(auto);
				task.setDispatchFreq(dispatchFreq);
				task.setDispatchTime(dispatchTime);
				task.setBeginDate2(beginDate);
				task.setEndDate2(endDate);
				task.setDataDateRule(dataDateRule);

				list.add(task);
			}
		}
		return list;
	}

	/**
	 * 取单元格的值
	 * 
	 * @param cell
	 *            单元格
	 * @return
	 */
	public static String getCellValue(Cell cell) {
		// Turns a cell into trimmed text by its type, and returns null for an absent or blank
		// cell.
		String value = null;
		if (null == cell) {
			return null;
		}
		// getCellType returns the type as an int that matches the Cell constants used in the cases
		// below.
		int cellType = cell.getCellType();
		switch (cellType) {
			case Cell.CELL_TYPE_NUMERIC: {// 数值型
				// HSSFDataFormatter 该类将Cell的值格式化为String
				HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
				// The formatter returns the number as the sheet displays it, so a cell showing 15
				// gives "15" and not "15.0".
				String cellFormatted = dataFormatter.formatCellValue(cell);
				value = cellFormatted;
				break;
			}
			case Cell.CELL_TYPE_STRING: {// 字符串型
				value = cell.getStringCellValue();
				break;
			}
			case Cell.CELL_TYPE_FORMULA: {// 公式型
				// Formula cells give the formula text, not the computed result.
				value = cell.getCellFormula();
				break;
			}
			case Cell.CELL_TYPE_BLANK: {// 空白
				break;
			}
			case Cell.CELL_TYPE_BOOLEAN: {// 布尔型
				value = cell.getBooleanCellValue() + "";
				break;
			}
			default: {// default:若不为上述类型时，将值转为String格式
				// Any other type, such as an error cell, is read as rich text.
				value = cell.getRichStringCellValue().getString();
				break;
			}
		}
		// Trimming here is why a space-only cell reaches isRequiredFieldNull as an empty string
		// rather than null.
		if (value != null) {
			value = value.trim();
		}
		return value;
	}
}
