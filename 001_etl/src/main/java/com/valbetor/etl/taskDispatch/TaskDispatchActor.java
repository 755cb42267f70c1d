/*
 * Serves the ETL task dispatch screens. Each public method reads named values from req, queries
 * through commonDao or TaskDispatchDao, and writes XML elements or flags back with req.addRspData.
 * List handlers follow one pattern: an optional page number, exact-match filters in a map, and
 * LIKE filters joined by concatFuzzyCondition into a fuzzyCondition string for the named SQL.
 * Handlers that change task rows switch the shared conn to manual commit, commit, and then call
 * summarizeTaskDepend. That method rebuilds ca_bat_task_depend from target and source tables plus
 * forced dependencies, and then derivationTaskPriorByDepend recomputes task priorities from that
 * table.
 */
package com.valbetor.etl.taskDispatch;

import com.valbetor.etl.dataMapp.ETLExcelImport;
import com.valbetor.etl.dataMapp.TaskDispatchDao;
import com.valbetor.etl.entity.CaBatTask;
import com.valbetor.etl.entity.CaBatTaskDepend;
import com.valbetor.etl.entity.CaBatTaskInstance;
import com.valbetor.etl.entity.CaCtlLog;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * @title:<p>
 *              任务分配维护控制器
 *              </p>
 */
public class TaskDispatchActor extends Actor {

	/**
	 * DAO for task, dependency and priority statements; every call in this class hands it
	 * commonDao.
	 */
	TaskDispatchDao taskDao = new TaskDispatchDao();
	/**
	 * Random id fixed for the life of this actor instance; it is used only as the uuid parameter
	 * of the dependency list query.
	 */
	private String uuid = UUID.randomUUID().toString();
	/**
	 * Connection of the current root session, taken when the actor is built; the transactional
	 * methods here toggle its auto-commit and commit or roll back on it.
	 */
	Connection conn = JrafSession.getCurrentRootSession().getSqlsession()
			.getConnection();

	/**
	 * Paged area list. A non-blank pageNum must parse as an integer, since only JDOMException is
	 * caught here. Area number and name become LIKE filters, and removeContent moves the paged
	 * result's child elements into the response.
	 */
	public void getAllAreaInfo() {
		String pageNo;
		try {
			pageNo = req.getReqDataStr("pageNum");
			if (pageNo != null && !"".equals(pageNo)) {
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			String areano = req.getReqDataStr("areaNoSearch");
			String areaname = req.getReqDataStr("areaNameSearch");
			Map<String, String> fuzzyMap = new HashMap<String, String>();
			if (!StringUtil.isObjNullOrEmpty(areano)) {
				fuzzyMap.put("a.area_no", areano);
			}
			if (!StringUtil.isObjNullOrEmpty(areaname)) {
				fuzzyMap.put("a.area_name", areaname);
			}
			Map<String, String> map = new HashMap<String, String>();
			// With both filters set this yields something like "a.area_no like '%01%' or
			// a.area_name like '%x%' " in map order; an empty map yields "", so no fuzzyCondition
			// key is sent.
			String fuzzyConditon = concatFuzzyCondition(fuzzyMap);
			if (!StringUtil.isObjNullOrEmpty(fuzzyConditon)) {
				map.put("fuzzyCondition", fuzzyConditon);
			}
			req.addRspData(commonDao.queryByNamedSqlWithPage(
					"com.valbetor.etl.mybatis.public.taskDispatch.querySelectArealistPage",
					req.getReqPageInfo(), map).removeContent());
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paged control-log list: data date, time range, level and code go in as exact parameters,
	 * program name and log detail as LIKE filters.
	 */
	public void getAllTaskInstanceLog() throws JDOMException {
		String pageNo = req.getReqDataStr("pageNum");
		if (pageNo != null && !"".equals(pageNo)) {
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		String datadate = req.getReqDataStr("datadatesearch");
		String starttime = req.getReqDataStr("starttime");
		String endtime = req.getReqDataStr("endtime");
		String programname = req.getReqDataStr("programnamesearch");
		String loglevel = req.getReqDataStr("loglevelsearch");
		String logcode = req.getReqDataStr("logcodesearch");
		String logdetail = req.getReqDataStr("logdetailsearch");
		if (!StringUtil.isObjNullOrEmpty(datadate)) {
			// The text is converted with pattern yyyy-MM-dd before binding, so the query receives
			// a date value rather than the raw string.
			map.put("datadate", DatetimeUtil.changeToDate(datadate, "yyyy-MM-dd"));
		}
		if (!StringUtil.isObjNullOrEmpty(starttime)) {
			map.put("starttime", starttime);
		}
		if (!StringUtil.isObjNullOrEmpty(endtime)) {
			map.put("endtime", endtime);
		}
		if (!StringUtil.isObjNullOrEmpty(loglevel)) {
			map.put("loglevel", loglevel);
		}
		if (!StringUtil.isObjNullOrEmpty(logcode)) {
			map.put("logcode", logcode);
		}

		// 模糊查询
		Map<String, String> fuzzyMap = new HashMap<String, String>();
		if (!StringUtil.isObjNullOrEmpty(programname)) {
			fuzzyMap.put("a.program_name", programname);
		}
		if (!StringUtil.isObjNullOrEmpty(logdetail)) {
			fuzzyMap.put("a.log_detail", logdetail);
		}
		String fuzzyConditon = concatFuzzyCondition(fuzzyMap);
		if (!StringUtil.isObjNullOrEmpty(fuzzyConditon)) {
			map.put("fuzzyCondition", fuzzyConditon);
		}

		try {
			List<CaCtlLog> cclList = commonDao
					.queryByNamedSqlForListWithPage(
							"com.valbetor.etl.mybatis.public.taskDispatch.query_ca_ctl_loglistPage",
							req.getReqPageInfo(), map);
			for (CaCtlLog ccl : cclList) {
				req.addRspData(ccl.toXml());
			}
			// The total comes from query_task_log_count, which gets the same filter map as the
			// page query, and buildPageInfo adds the paging record from it.
			buildPageInfo(req.getPageSize(), req.getPageNo(), getAllTaskLogCount(map));

		} catch (BimisException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds nothing when taskcode is blank or no instance matches; otherwise adds the single
	 * instance's XML.
	 */
	public void getTaskInstanceByTaskCode() throws JDOMException {
		String taskcode = req.getReqDataStr("taskcode");
		if (StringUtil.isObjNullOrEmpty(taskcode)) {
			return;
		}

		CaBatTaskInstance cbti = commonDao
				.getSqlSession()
				.selectOne(
						"com.valbetor.etl.mybatis.public.taskDispatch.query_task_instance_by_taskcode",
						taskcode);
		if (null == cbti) {
			return;
		}
		req.addRspData(cbti.toXml());
	}

	/**
	 * Paged task-instance list with the same shape as getAllTaskInstanceLog: task code, name and
	 * main task code are LIKE filters, while data date, stage and status are exact filters.
	 */
	public void getAllTaskInstanceListPage() throws JDOMException {
		String pageNo = req.getReqDataStr("pageNum");
		if (pageNo != null && !"".equals(pageNo)) {
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		String taskcode = req.getReqDataStr("taskcodesearch");
		String taskname = req.getReqDataStr("tasknamesearch");
		String maintaskcode = req.getReqDataStr("maintaskcodesearch");
		String datadate = req.getReqDataStr("datadatesearch");
		String taskstage = req.getReqDataStr("taskstagesearch");
		String status = req.getReqDataStr("statussearch");
		Map<String,Object> map = new HashMap<String,Object>();
		if(!StringUtil.isObjNullOrEmpty(datadate)){
			map.put("datadate", DatetimeUtil.changeToDate(datadate, "yyyy-MM-dd"));
		}
		if(!StringUtil.isObjNullOrEmpty(taskstage)){
			map.put("taskstage", taskstage);
		}
		if(!StringUtil.isObjNullOrEmpty(status)){
			map.put("status", status);
		}
		Map<String,String> fuzzyMap = new HashMap<String,String>();
		if(!StringUtil.isObjNullOrEmpty(taskcode)){
			fuzzyMap.put("a.task_code", taskcode);
		}
		if(!StringUtil.isObjNullOrEmpty(taskname)){
			fuzzyMap.put("a.task_name",taskname);
		}
		if(!StringUtil.isObjNullOrEmpty(maintaskcode)){
			fuzzyMap.put("a.main_task_code", maintaskcode);
		}
		String fuzzyCondition = concatFuzzyCondition(fuzzyMap);
		if(!StringUtil.isObjNullOrEmpty(fuzzyCondition)){
			map.put("fuzzyCondition", fuzzyCondition);
		}
		try {
			List<CaBatTaskInstance> queryList = commonDao
					.queryByNamedSqlForListWithPage("com.valbetor.etl.mybatis.public.taskDispatch.query_all_task_instancelistPage",
							req.getReqPageInfo(),map);
			for (CaBatTaskInstance cbti : queryList) {
				req.addRspData(cbti.toXml());
			}
			buildPageInfo(req.getPageSize(), req.getPageNo(), getAllTaskInstanceCount(map));
		} catch (BimisException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有的任务日志条数
	 * 
	 * @return
	 */
	private int getAllTaskLogCount(Map<String,Object> map) {
		// Runs the statement by its short id, not the full namespace used by the other queries in
		// this class; the Integer result is unboxed on return.
		Integer count = (Integer) commonDao.getSqlSession()
				.selectOne("query_task_log_count",map);
		return count;
	}

	/**
	 * 获取所有的任务实例条数
	 * 
	 * @return
	 */
	private int getAllTaskInstanceCount(Map<String,Object> map) {
		Integer count = (Integer) commonDao.getSqlSession().selectOne(
				"query_task_instance_count",map);
		return count;
	}

	/**
	 * Unfiltered page of instances, with the paging record built by hand under Results2 instead of
	 * through buildPageInfo.
	 */
	public void getAllTaskInstance() throws JDOMException {
		String pageNo = req.getReqDataStr("pageNum");
		if (pageNo != null && !"".equals(pageNo)) {
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		try {
			Map<String,Object> map = new HashMap<String,Object>();
			List<CaBatTaskInstance> queryList = commonDao
					.queryByNamedSqlForListWithPage("com.valbetor.etl.mybatis.public.taskDispatch.query_all_task_instancelistPage",
							req.getReqPageInfo(),map);
			// 封装结果集
			Element results1 = new Element("Results1");
			for (CaBatTaskInstance cbti : queryList) {
				results1.addContent(cbti.toXml());
			}
			req.addRspData(results1);
			// 封装页面数据
			Element results2 = new Element("Results2");
			Element record = new Element("Record");
			// Passing null counts every instance, which matches the empty filter map used for the
			// page above.
			int recordCount = getAllTaskInstanceCount(null);
			Element e = new Element("PageSize");
			e.setText(req.getPageSize() + "");

			record.addContent(e);
			e = new Element("PageNo");
			e.setText(req.getPageNo() + "");
			record.addContent(e);
			e = new Element("RecordCount");
			e.setText(recordCount + "");
			record.addContent(e);

			e = new Element("PageCount");
			// Rounds up, e.g. 45 records with page size 20 gives (45+19)/20 = 3 pages, 40 gives 2,
			// and 0 gives 0.
			e.setText((recordCount + req.getPageSize() - 1) / req.getPageSize() + "");
			record.addContent(e);
			results2.addContent(record);

			req.addRspData(results2);

		} catch (BimisException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the tasks this task depends on under Results1 and the tasks that depend on it under
	 * Results2; taskcode is not checked for blank here.
	 */
	public void getTaskDependAndDependedInfo() throws JDOMException {
		String taskcode = req.getReqDataStr("taskcode");
		// 根据任务编号 查询依赖任务
		List<CaBatTaskDepend> dependList = commonDao
				.getSqlSession()
				.selectList(
						"com.valbetor.etl.mybatis.public.taskDispatch.query_task_depend_info",
						taskcode);
		// 根据任务编号 查询被依赖任务
		List<CaBatTaskDepend> dependedList = commonDao
				.getSqlSession()
				.selectList(
						"com.valbetor.etl.mybatis.public.taskDispatch.query_task_depended_info",
						taskcode);
		req.addRspData("Results1", XmlUtil.createDataObjectElement(dependList)
				.removeContent());
		req.addRspData("Results2", XmlUtil.createDataObjectElement(dependedList)
				.removeContent());
	}

	/**
	 * Any exception from the deletion is swallowed and reported as flag false; no explicit
	 * transaction on conn is opened here.
	 */
	public void delCaBatTaskByTaskCode() throws JDOMException {
		String taskcode = req.getReqDataStr("taskcode");
		try {
			taskDao.deleteTaskInfo(taskcode, commonDao);
			req.addRspData("flag", "true");
		} catch (Exception e) {
			e.printStackTrace();
			req.addRspData("flag", "false");
		}
	}

	/**
	 * Old values that are null are treated as "", so a first value counts as a change. The task is
	 * updated only when target table, source table or forced dependency differs from its old
	 * value. Any such change triggers a full rebuild of dependencies and priorities, because those
	 * three fields feed summarizeTaskDepend.
	 */
	public void adjustTaskDepend() throws JDOMException {
		try {
			String taskCode = req.getReqDataStr("taskcode");
			if (StringUtil.isObjNullOrEmpty(taskCode)) {
				return;
			}
			String oldtargettable = req.getReqDataStr("oldtargettable");
			oldtargettable = oldtargettable == null ? "" : oldtargettable;
			String targettable = req.getReqDataStr("targettable");
			String oldsrctable = req.getReqDataStr("oldsrctable");
			oldsrctable = oldsrctable == null ? "" : oldsrctable;
			String srctable = req.getReqDataStr("srctable");
			String oldcompuldepend = req.getReqDataStr("oldcompuldepend");
			oldcompuldepend = oldcompuldepend == null ? "" : oldcompuldepend;
			String compuldepend = req.getReqDataStr("compuldepend");

			// 更新任务信息
			CaBatTask cbt = new CaBatTask();
			cbt.setTaskcode(taskCode);
			cbt.setTargettable(targettable);
			cbt.setSrctable(srctable);
			cbt.setCompuldepend(compuldepend);
			// 只要有一个有更新就修改
			if (!oldtargettable.equals(targettable)
					|| !oldsrctable.equals(srctable)
					|| !oldcompuldepend.equals(compuldepend)) {
				// Manual commit, so the task update is committed on conn before the rebuild reads
				// all tasks.
				conn.setAutoCommit(false);
				taskDao.updateTaskInfo(cbt, commonDao);
				conn.commit();
				// An SQLException thrown by the rebuild also lands in the catch below and reports
				// retCode 300, even though the task update was already committed.
				summarizeTaskDepend();
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功");
			req.addRspData("navTabId", "");
		} catch (SQLException e) {
			EtlUtil.connRollback(conn);
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "更新失败");
			req.addRspData("navTabId", "");
			e.printStackTrace();
		}
	}

	/**
	 * Adds the task's target and source table data as XML, or nothing when the code is blank or no
	 * task matches.
	 */
	public void getTaskTargetAndSrcByCode() {
		try {
			String taskcode = req.getReqDataStr("taskcode");
			if (StringUtil.isObjNullOrEmpty(taskcode)) {
				return;
			}
			CaBatTask cbt = taskDao
					.queryTaskTargetAndSrcByCode(taskcode, commonDao);
			if (null == cbt) {
				return;
			}
			req.addRspData(cbt.toXml());
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (BimisException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds its own OR-joined LIKE condition with a leading " and ". For example, taskcode T1
	 * alone gives " and a.task_code like '%T1%' ", and a value O'B becomes '%O''B%'. The page
	 * number is read only after the condition is built.
	 */
	public void getAllTaskDependInfolistPage() {
		try {
			String taskcode = req.getReqDataStr("taskcodesearch");
			String taskname = req.getReqDataStr("tasknamesearch");
			String dependobj = req.getReqDataStr("dependobjsearch");
			String dependobjname = req.getReqDataStr("dependobjnamesearch");
			Map<String, String> map = new HashMap<String, String>();

			// 单引号转义，防止拼接的条件被篡改
			if (!StringUtil.isObjNullOrEmpty(taskcode)) {
				map.put("a.task_code", "'%" + taskcode.replace("'", "''") + "%'");
			}
			if (!StringUtil.isObjNullOrEmpty(taskname)) {
				map.put("b.task_name", "'%" + taskname.replace("'", "''") + "%'");
			}
			if (!StringUtil.isObjNullOrEmpty(dependobj)) {
				map.put("a.depend_obj", "'%" + dependobj.replace("'", "''") + "%'");
			}
			if (!StringUtil.isObjNullOrEmpty(dependobjname)) {
				map.put("c.task_name", "'%" + dependobjname.replace("'", "''") + "%'");
			}
			String condition = "";
			for (String key : map.keySet()) {
				condition = condition + key + " like " + map.get(key) + " or ";
			}
			// Cuts at the last "or", which is always the separator appended at the end, so the
			// trailing space before it remains; no filters leaves condition as "".
			if (condition.contains("or")) {
				condition = condition.substring(0, condition.lastIndexOf("or"));
				condition = " and " + condition;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("condition", condition);
			paramMap.put("uuid", uuid);
			String pageNo = req.getReqDataStr("pageNum");
			if (pageNo != null && !"".equals(pageNo)) {
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			req.addRspData(commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.taskDispatch.queryAllTaskDependlistPage",
					req.getReqPageInfo(), paramMap).removeContent());
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼凑模糊条件
	 * 
	 * @return
	 */
	private String concatFuzzyCondition(Map<String, String> map) {
		String condition = "";
		for (String key : map.keySet()) {
			condition = condition + key + " like '%" + map.get(key).replace("'", "''") + "%' or ";
		}
		if (condition.contains("or")) {
			condition = condition.substring(0, condition.lastIndexOf("or"));
		}
		return condition;
	}

	/**
	 * 任务分配数据导入
	 * 
	 * @throws JDOMException
	 */
	public void taskDataImport() throws JDOMException {
		Map<String, String> resultMap = null;
		try {
			Element ele = req.getReqData();
			List<Element> filenamelist = ele.getChildren("file");
			// 遍历文件列表
			for (Element e : filenamelist) {
				String fileid = e.getAttributeValue("fileid");
				Long fid = Long.parseLong(fileid);
				BimisFile bf = BimisFile.getInfo(
						JrafSession.getCurrentRootSession(), fid);
				// 读取并导入文件内容
				ETLExcelImport eei = new ETLExcelImport();
				resultMap = eei.readFile(commonDao, bf);
			}
			// When no file element is sent, resultMap is still null here, and the resulting
			// exception is reported through the catch below.
			if ("1".equals(resultMap.get("status"))) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "导入成功");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("navTabId", "");
			} else if ("0".equals(resultMap.get("status"))) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "导入失败!" + resultMap.get("msg"));
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e1) {
			req.addRspData("retCode", "300");
			String message = e1.getMessage();
			// Keeps only the text from the last "Cause" on, e.g. "... Cause: bad row" becomes
			// "Cause: bad row".
			if (message != null && message.contains("Cause")) {
				message = message.substring(message.lastIndexOf("Cause"));
			}
			req.addRspData("retMessage", message);
			req.addRspData("navTabId", "");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
			e1.printStackTrace();
		}
	}

	/**
	 * flag is true when the task has at least one dependency row, false otherwise; a blank code
	 * adds nothing.
	 */
	public void oneTaskHadDepend() throws JDOMException {
		String taskcode = req.getReqDataStr("taskcode");
		if (StringUtil.isObjNullOrEmpty(taskcode)) {
			return;
		}
		int dependCount = taskDao.queryTaskDependCount(taskcode, commonDao);
		if (dependCount > 0) {
			req.addRspData("flag", "true");
		} else {
			req.addRspData("flag", "false");
		}
	}

	/**
	 * Checks each comma-separated code and lists those with dependencies. For example, "A,B,C"
	 * where A and C have dependencies gives dependTask "A,C" and flag true; setLength removes the
	 * trailing comma. Codes are not trimmed, so a space after a comma stays part of the code.
	 */
	public void taskHadDepend() throws JDOMException {
		boolean flag = false;
		String taskcodes = req.getReqDataStr("taskcodes");
		if (StringUtil.isObjNullOrEmpty(taskcodes)) {
			return;
		}
		String[] taskcodeArray = taskcodes.split(",");
		int dependCount = 0;
		StringBuffer dependTask = new StringBuffer();
		for (String taskcode : taskcodeArray) {
			dependCount = taskDao.queryTaskDependCount(taskcode, commonDao);
			if (dependCount > 0) {
				dependTask.append(taskcode + ",");
			}
		}

		if (dependTask.length() != 0) {
			flag = true;
			dependTask.setLength(dependTask.length() - 1);
			req.addRspData("dependTask", dependTask.toString());
		}
		req.addRspData("flag", flag + "");
	}

	public void delTaskInfoByTaskCode() throws JDOMException {
		boolean flag = false;
		try {
			String taskcodes = req.getReqDataStr("taskcodes");
			if (StringUtil.isObjNullOrEmpty(taskcodes)) {
				return;
			}
			String[] taskcodeArray = taskcodes.split(",");
			// All deletions run in one manual transaction on conn, so an SQLException rolls back
			// every code in the list.
			conn.setAutoCommit(false);
			for (String taskcode : taskcodeArray) {
				taskDao.deleteTaskInfo(taskcode, commonDao);
			}
			conn.commit();
			// The rebuild runs after the commit; if it throws SQLException, flag false is reported
			// although the deletions are already committed.
			summarizeTaskDepend();
			flag = true;
			req.addRspData("flag", flag + "");
		} catch (SQLException e) {
			EtlUtil.connRollback(conn);
			req.addRspData("flag", flag + "");
			catchException(e);
		}
	}

	/**
	 * Adds the full task record as XML when it exists; a blank code or missing task adds nothing.
	 */
	public void getTaskInfoByTaskCode() {
		try {
			String taskcode = req.getReqDataStr("taskcode");
			if (StringUtil.isObjNullOrEmpty(taskcode)) {
				return;
			}
			CaBatTask cbt = taskDao
					.queryCaBatTaskByTaskCode(taskcode, commonDao);
			if (null != cbt) {
				req.addRspData(cbt.toXml());
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (BimisException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether a task with this code exists; a blank code adds no flag at all.
	 */
	public void existsCaBatTaskByTaskCode() {
		boolean flag = false;
		try {
			String taskcode = req.getReqDataStr("taskcode");
			if (StringUtil.isObjNullOrEmpty(taskcode)) {
				return;
			}
			CaBatTask cbt = taskDao
					.queryCaBatTaskByTaskCode(taskcode, commonDao);
			if (null != cbt) {
				flag = true;
			}
			req.addRspData("flag", flag + "");
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when task code or short name is blank, or when reading the request fails. The
	 * numeric fields are parsed only when non-blank, and a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	private CaBatTask pageValueToTaskModel() {
		try {
			// 任务编号、简称：必输
			String taskCode = req.getReqDataStr("taskcode");
			String shortname = req.getReqDataStr("shortname");
			if (StringUtil.isObjNullOrEmpty(taskCode)) {
				return null;
			}
			if (StringUtil.isObjNullOrEmpty(shortname)) {
				return null;
			}
			String taskName = req.getReqDataStr("taskname");
			String areaNo = req.getReqDataStr("areano");
			String programType = req.getReqDataStr("programtype");
			String taskProgram = req.getReqDataStr("taskprogram");
			String programPara = req.getReqDataStr("programpara");
			String taskFrequency = req.getReqDataStr("taskfrequency");
			String rerunFlag = req.getReqDataStr("rerunflag");
			String srcCount = req.getReqDataStr("srccount");
			String areaFlag = req.getReqDataStr("areaflag");
			String programArea = req.getReqDataStr("programarea");
			String taskStage = req.getReqDataStr("taskstage");
			String promode = req.getReqDataStr("promode");
			String targettable = req.getReqDataStr("targettable");
			String srctable = req.getReqDataStr("srctable");
			String compuldepend = req.getReqDataStr("compuldepend");
			String taskBusi = req.getReqDataStr("taskbusi");
			String rescFlag = req.getReqDataStr("rescflag");
			String tascPrior = req.getReqDataStr("tascprior");
			String taskDesc = req.getReqDataStr("taskdesc");
			CaBatTask cbt = new CaBatTask();
			cbt.setPromode(promode);
			cbt.setShortname(shortname);
			cbt.setTargettable(targettable);
			cbt.setSrctable(srctable);
			cbt.setCompuldepend(compuldepend);
			cbt.setTaskcode(taskCode);
			cbt.setTaskname(taskName);
			cbt.setAreano(areaNo);
			cbt.setProgramtype(programType);
			cbt.setTaskprogram(taskProgram);
			cbt.setProgrampara(programPara);
			cbt.setTaskfrequency(taskFrequency);
			cbt.setRerunflag(rerunFlag);
			if (!StringUtil.isObjNullOrEmpty(srcCount)) {
				cbt.setSrccount(Integer.parseInt(srcCount));
			}
			cbt.setTaskbusi(taskBusi);
			cbt.setRescflag(rescFlag);
			if (!StringUtil.isObjNullOrEmpty(tascPrior)) {
				cbt.setSrccount(Integer.parseInt(tascPrior));
			}
			cbt.setTaskdesc(taskDesc);
			cbt.setTaskstage(taskStage);
			cbt.setAreaflag(areaFlag);
			cbt.setProgramarea(programArea);
			return cbt;
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Manual trigger for the rebuild; an SQLException becomes flag false without being logged.
	 */
	public void jspSummarizeTaskDepend() throws JDOMException {
		boolean flag = false;
		try {
			summarizeTaskDepend();
			flag = true;
			req.addRspData("flag", flag + "");
		} catch (SQLException e) {
			req.addRspData("flag", flag + "");
		}
	}

	/**
	 * 根据任务和任务的目标表、原表关系自动计算依赖关系
	 */
	public void summarizeTaskDepend() throws SQLException {
		// 获取所有任务的目标表 源表
		List<CaBatTask> cbtList = taskDao.queryAllTaskTargetAndSrcTable(commonDao);
		// With no tasks nothing is rebuilt, and the existing dependency rows are left as they are.
		if (EtlUtil.isListNullOrEmpty(cbtList)) {
			return;
		}
		String targettable = "";
		String srcTable = "";
		List<CaBatTaskDepend> cbtdList = new ArrayList<CaBatTaskDepend>();
		CaBatTaskDepend cbtd = null;
		// 遍历每个任务
		for (CaBatTask cbt : cbtList) {
			// 获取该任务的目标表 如果没有则略过
			targettable = cbt.getTargettable();
			if (StringUtil.isObjNullOrEmpty(targettable)) {
				continue;
			}
			// 遍历所有任务的源表 如果包含该目标表则表示依赖该任务
			for (CaBatTask cbtt : cbtList) {
				// 绕过自身
				if (cbt.getTaskcode().equals(cbtt.getTaskcode())) {
					continue;
				}
				// 如果没有源表则不判断
				srcTable = cbtt.getSrctable();
				if (StringUtil.isObjNullOrEmpty(srcTable)) {
					continue;
				}
				// 包含
				String[] srcTables = srcTable.split(",");
				// Every pair of distinct tasks is compared, so the work grows with the square of
				// the task count, and two tasks writing the same table both become dependencies of
				// its readers.
				if (!EtlUtil.isArrayNullOrEmpty(srcTables)) {
					List<String> srcTableList = Arrays.asList(srcTables);
					if (null != srcTableList
							&& srcTableList.contains(targettable)) {
						// Task A targets T_X and task B lists sources "T_Y,T_X", so the row
						// (taskcode B, dependobj A) is added: the reader of a table depends on its
						// writer. Matching is exact per comma part, so " T_X" with a leading space
						// does not match.
						cbtd = new CaBatTaskDepend();
						cbtd.setTaskcode(cbtt.getTaskcode());
						cbtd.setDependtype("TASK");
						cbtd.setDependobj(cbt.getTaskcode());
						cbtdList.add(cbtd);
					}
				}
			}
		}

		// 计算强制依赖关系
		for (CaBatTask cbt : cbtList) {
			// Each comma-separated code in compuldepend becomes a TASK dependency of this task
			// exactly as written, without checking that the code exists; it may duplicate a row
			// already derived from tables.
			String mandatoryDepend = cbt.getCompuldepend();
			// 如果没有强制依赖
			if (StringUtil.isObjNullOrEmpty(mandatoryDepend)) {
				continue;
			}
			// 判断该强制依赖是否有
			String[] mandDepends = mandatoryDepend.split(",");
			if (!EtlUtil.isArrayNullOrEmpty(mandDepends)) {
				for (String mandDepend : mandDepends) {
					cbtd = new CaBatTaskDepend();
					cbtd.setTaskcode(cbt.getTaskcode());
					cbtd.setDependtype("TASK");
					cbtd.setDependobj(mandDepend);
					cbtdList.add(cbtd);
				}
			}
		}

		// If no dependency was found at all, the table is not cleared and priorities are not
		// recomputed.
		if (EtlUtil.isListNullOrEmpty(cbtdList)) {
			return;
		}

		try {
			// The delete-all and the reinserts form one transaction, so a failed insert rolls back
			// to the previous rows.
			conn.setAutoCommit(false);
			// 删除所有数据
			taskDao.deleteAllDataFromTable("ca_bat_task_depend", commonDao);
			// 重新添加数据
			for (CaBatTaskDepend depend : cbtdList) {
				taskDao.insertTaskDependInfo(depend, commonDao);
			}
			// Priorities are derived only after the commit, from the rows just written;
			// derivationTaskPriorByDepend catches its own SQLException, so that exception does not
			// reach the catch below.
			conn.commit();
			// 计算任务优先级
			derivationTaskPriorByDepend();

		} catch (SQLException e) {
			EtlUtil.connRollback(conn);
			// Rethrown after the rollback so adjustTaskDepend, delTaskInfoByTaskCode and
			// jspSummarizeTaskDepend report failure.
			throw e;
		}
	}

	/**
	 * 根据依赖关系 计算任务优先级
	 */
	private void derivationTaskPriorByDepend() {
		// Each row is read as (taskcode depends on dependobj). Example rows (B→A), (C→B), (C→A): A
		// is the only root, so A=1. Scanning from the end, C→A sets C=2, C→B waits, and B→A sets
		// B=2. The next pass resolves C→B and sets C=3, so a later row can overwrite an earlier
		// level.
		List<CaBatTaskDepend> cbtdList = taskDao.queryAllTaskDepend(commonDao);
		if (EtlUtil.isListNullOrEmpty(cbtdList)) {
			return;
		}
		// 获取所有任务的任务编号和被依赖关系数据
		Set<String> taskcodes = new HashSet<String>();
		Set<String> depends = new HashSet<String>();
		for (CaBatTaskDepend cbtd : cbtdList) {
			taskcodes.add(cbtd.getTaskcode());
			depends.add(cbtd.getDependobj());
		}
		// 计算没有依赖关系的任务 然后都设置为 优先级为1
		depends.removeAll(taskcodes);
		// 放入map集合
		Map<String, Integer> levelMap = new HashMap<String, Integer>();
		// Codes that are depended on but depend on nothing start at level 1; tasks that appear in
		// no dependency row get no entry.
		for (String str : depends) {
			levelMap.put(str, 1);
		}
		// 从map中不断计算
		for (int level = 0; level < 200; level++) {
			// Scanning backwards keeps removals from shifting rows still to be visited. At most
			// 200 passes run. Rows in a dependency cycle, and rows that wait on them, never
			// resolve, so their tasks get no level.
			for (int i = cbtdList.size() - 1; i >= 0; i--) {
				CaBatTaskDepend cbtd = cbtdList.get(i);
				String dependobj = cbtd.getDependobj();
				Integer integer = levelMap.get(dependobj);
				if (null != integer) {
					levelMap.put(cbtd.getTaskcode(), integer + 1);
					// Removed once resolved, so later passes scan only the rows still waiting.
					cbtdList.remove(cbtd);
				}
			}
			if (EtlUtil.isListNullOrEmpty(cbtdList)) {
				break;
			}
		}
		try {
			// All priority updates commit together; only codes in levelMap are updated, so every
			// other task keeps its current priority.
			conn.setAutoCommit(false);
			// 修改优先级
			for (String key : levelMap.keySet()) {
				taskDao.updateTaskPriorByTaskcode(key, levelMap.get(key),
						commonDao);
			}
			conn.commit();
		} catch (SQLException e) {
			EtlUtil.connRollback(conn);
			catchException(e);
		}
	}

	/**
	 * 下载导入模板
	 */
	public void downLoadModel() {
		// Type testMapp exports the Mapp test template, and any other value, including a missing
		// one, exports the processing-rule template. The generated file is returned under a
		// download name; on any failure errmsg is added instead.
		try {
			String type = req.getReqDataStr("type");
			String filepath = "";
			if ("testMapp".equals(type)) {
				filepath = ExcelUtil.exportExcel(null, null,
						"etl_mapp_test", "etl_mapp_test");
				req.addRspFilePathName(filepath, "示例开发平台_Mapp测试模版.xls");
			} else {
				filepath = ExcelUtil.exportExcel(null, null,
						"etl_dispose_rule_model", "etl_dispose_rule_model");
				req.addRspFilePathName(filepath, "示例开发平台_ETL处理规则模版.xls");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("errmsg", "初始化模板失败!");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
}
