/*
 * Runs the database work for an ETL batch scheduler. Each method packs its arguments into a
 * parameter map and hands it, with a named MyBatis statement id, to the CommonDao the caller
 * supplies, so the caller owns the session and its transaction. The methods cover task metadata,
 * dispatch (the execute, init and history tables and per-host use counters), flow setup, task
 * dependencies, flow parameters, multi-area flow queues and breakpoint recovery. The only shared
 * state is a static lock used by queryFlowBatchDate and a random per-instance uuid sent to a few
 * queries. Most methods let BimisException escape, a handful print it and return null, -1, false,
 * a default or nothing, and only writeLog commits on its own.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.entity.CaBatTask;
import com.valbetor.etl.entity.CaBatTaskFlowQueue;
import com.valbetor.etl.entity.CaBatTaskInstance;
import com.valbetor.etl.entity.CaBatTaskProgramHost;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskFlowExecute;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Holds no connection of its own: every call works inside the CommonDao session it is given, so
 * writes stay pending until the caller commits, except for writeLog, which commits the connection
 * itself.
 */
public class TaskDao {
	
	/**
	 * Static, so one monitor is shared by every TaskDao instance in the JVM; queryFlowBatchDate is
	 * the only method that synchronizes on it.
	 */
	private static Object lock = new Object();
	/**
	 * Generated once per instance and sent as the uuid parameter by queryAllTaskTargetAndSrcTable,
	 * queryAllTaskDepend and queryAllCaBatTask, so two DAO instances send different values.
	 */
	private String uuid = UUID.randomUUID().toString();
	 
	/**
	 * Prefix put before the statement ids of the dispatch mapper; the first few methods instead
	 * spell out the full public.task namespace in place.
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.taskDispatch."; 
	
	/**
	 * 查询所有任务的目标表和源表
	 * @param commonDao 
	 * @return
	 */
	public List<CaBatTask> queryAllTaskTargetAndSrcTable(CommonDao commonDao){
		// Goes straight to the MyBatis session rather than a CommonDao helper; the parameter map
		// carries only this instance's uuid.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		List<CaBatTask> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.queryAllTaskTargetAndSrcTable", map);
		return list;
	}


	public List<CaBatTaskProgramHost> queryAllTaskProgramHost(CommonDao commonDao) {
		// Runs with no parameter object at all, and the full statement id is written out instead
		// of using MYBATIS_NS.
		List<CaBatTaskProgramHost> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.query_qll_task_program_host");
		return list;
	}


	public void deleteAllDataFromTable(String table, CommonDao commonDao) {
		Map<String, Object> map=new HashMap<String, Object>();
		// 仅合法表名才作为参数传入
		if(PublicValidateUtil.isLegalDBTableName(table)){
			map.put("table", table);
		}
		// When the name fails isLegalDBTableName the map is sent empty, without a table key, and
		// the delete statement still runs.
		commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.task.delete_from_table", map);
	}


	public void insertTaskDependInfo(CaBatTaskDepend cbtd, CommonDao commonDao) {
		// The depend bean itself is the parameter object, so the statement reads its properties
		// rather than map keys.
		commonDao.getSqlSession().insert("com.valbetor.etl.mybatis.public.task.insertTaskDependInfo", cbtd);
	}


	public List<CaBatTaskDepend> queryAllTaskDepend(CommonDao commonDao) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("uuid", uuid);
		List<CaBatTaskDepend> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.queryAllTaskDepend", uuid);
		return list;
	}


	/**
	 * The priority is sent under the key taskprior, with the task code under the lowercase key
	 * taskcode.
	 */
	public void updateTaskPriorByTaskcode(String taskcode, Integer tascprior, CommonDao commonDao) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		map.put("taskprior", tascprior);
		commonDao.getSqlSession().update("com.valbetor.etl.mybatis.public.task.updateTaskPriorByTaskcode", map);
	}


	public List<CaBatTask> queryAllCaBatTask(CommonDao commonDao) throws BimisException {
		// The per-instance uuid is passed as the whole parameter object rather than inside a map.
		List<CaBatTask> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.queryAllCaBatTask", uuid);
		return list;
	}

	
	
	/**************************************************************  任务调度模块 Dao    start ***********************************************************/

	/**
	 * 查询所有有依赖的任务
	 * @param commonDao
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryDependTask(CommonDao commonDao) {
		// A BimisException is printed and swallowed, and the method then returns null, so callers
		// must check for null as well as for an empty list.
		try {
			// Empty map: the statement runs with no filters from this side.
			HashMap<String, Object> para = new HashMap<String, Object>();
			List<Map<String, Object>> dependTasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_all_depend_task", para);
			return dependTasks;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 插入执行任务表
	 * @param commonDao
	 * @param seq
	 * @param taskcode
	 * @param batchNo
	 * @param taskpara
	 * @param pcode
	 * @param systemCode
	 * @param flowCode
	 * @return
	 */
	public int insertExeTask(CommonDao commonDao,int seq, String taskcode,String taskname,
			String batchNo, String taskpara, String pcode,String systemCode, String flowCode,
			String dataDate,String taskGroup,String taskType,String errorskip,String executeno,int maxtime) throws BimisException {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("seq", seq);
		para.put("taskcode", taskcode);
		para.put("taskname", taskname);
		para.put("batchNo", batchNo);
		para.put("taskpara", taskpara);
		// The executeno argument does not feed this key: a new row always records zero runs here,
		// and the argument is stored under maxexeno further down.
		para.put("executeno", 0);
		para.put("pcode", pcode);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode); 
		// New execute rows start at status 1; updateExeTaskStatus later writes "2" when the task
		// is handed to a host.
		para.put("status", 1);
		para.put("dataDate", dataDate);
		para.put("taskGroup", taskGroup);
		para.put("taskType", taskType);
		para.put("errorskip", errorskip);
		para.put("maxexeno", executeno);
		para.put("maxtime", maxtime);
		int insertCode = commonDao.insertByNamedSql(MYBATIS_NS+"insert_exe_task", para);
		return insertCode;
	}
	
	/**
	 * 更新任务初始化表中的状态
	 * @param commonDao
	 * @param taskCode
	 * @param status
	 * @param batchNo
	 * @return
	 */
	public int updateInitStatus(CommonDao commonDao,String taskCode,String status,String batchNo,String systemCode,String flowCode) throws BimisException {
		// The status is stored as given; the row is matched by task code together with batch,
		// system and flow codes.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskcode", taskCode);
		para.put("status", status);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_task_init_status", para);
		return updateCode;
	}
	
	/**
	 * 获取依赖该任务的所有任务
	 * @param commonDao
	 * @param taskcode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryDependTask(CommonDao commonDao,String taskcode,String batchNo,String systemCode,String flowCode) throws BimisException {
		// Overload keyed by one task within a batch, system and flow; unlike the no-argument
		// overload, a BimisException propagates to the caller.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskcode", taskcode);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List<Map<String, Object>> dependTasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_depend_task_value", para);
		return dependTasks;
	}
	
	/**
	 * 查询是都全部任务都执行完成（包括任务组）
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param taskcode
	 * @param taskType 
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")            
	public boolean verifyExeFinish(CommonDao commonDao,String batchNo,String systemCode, String flowCode,String taskcode,String taskGroup,String taskType) throws BimisException {
		// Up to three checks run in order and the method returns false as soon as any returns a
		// non-empty list; only when none do does it return true.
		boolean is=false;
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskcode", taskcode);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		// First check: any row returned for this task under this batch, system and flow means the
		// task is not finished.
		List dependTasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_depend_task_status", para);
		if(dependTasks.size()>0){
			return false;
		}
		is=true; 
		// 组任务执行是否完成
		if("2".equals(taskType)){
			para.put("taskGroup", taskcode);
			List taskNums = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_group_task_finish", para);
			if(taskNums.size()>0){
				return false;
			}
		}
		//任务组任务执行是否完成
		if(taskGroup!=null && !"".equals(taskGroup)){
			// The taskcode key is overwritten with the group code, so this last query is keyed by
			// the task's group. For example, task T in group G of type 1 first queries with
			// taskcode T, then with taskcode G. A type-2 task still has taskGroup in the map at
			// this point.
			para.put("taskcode", taskGroup);
			List dependGroups = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_depend_group_status", para);
			if(dependGroups.size()>0){
				return false;
			}
			is=true;
		}
		
		return is;
	}
	
	
	
	/**
	 * 查询已提交到执行表中的待执行任务
	 * @param commonDao
	 * @param status
	 * @return
	 * @throws BimisException 
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryExecuteTask(CommonDao commonDao,String status) throws BimisException{
		HashMap<String, Object> para = new HashMap<String, Object>();
		// The status string is the only parameter; the statement decides which execute rows match
		// it.
		para.put("status", status);
		List<Map<String,Object>> programs = (List<Map<String,Object>>)commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_execute_task",para);
		return programs;
	}
	
	/**
	 * 查询等待执行列表
	 * @param commonDao
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryExecuteTaskWait(CommonDao commonDao) throws BimisException{
		// Sends an empty map, so the wait list is defined entirely by the statement.
		HashMap<String, Object> para = new HashMap<String, Object>();
		List<Map<String,Object>> programs = (List<Map<String,Object>>)commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_execute_task_wait",para);
		return programs;
	}
	
	/**
	 * 获取任务绑定的使用数量最少的一个服务器
	 * @param commonDao
	 * @param pcode
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryTaskProgramHostMin(CommonDao commonDao,String pcode) throws BimisException{
		// Sends only the program code; host choice and ordering are decided in the statement, and
		// the rows come back as maps, so an empty list is returned as is.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("pcode", pcode);
		List<Map<String,Object>> programs = (List<Map<String,Object>>)commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_program_host_min",para);
		return programs;
	}
	
	/**
	 * 获取任务绑定的使用数量最多的一个服务器
	 * @param commonDao
	 * @param pcode
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryTaskProgramHostMax(CommonDao commonDao,String pcode) throws BimisException{
		// Same key and result shape as queryTaskProgramHostMin, run against the max statement
		// instead.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("pcode", pcode);
		List<Map<String,Object>> programs = (List<Map<String,Object>>)commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_program_host_max",para);
		return programs;
	}
	
	/**
	 * 修改使用数量加1
	 * @param commonDao
	 * @param pCode
	 * @param hostIp
	 * @return
	 * @throws BimisException
	 */
	public int updateUseNumAdd(CommonDao commonDao,String pCode,String hostIp) throws BimisException{
		// Counterpart of updateUseNumSub, which sends the same two keys; here they are the
		// camel-case pCode and hostIp, unlike the lowercase pcode used by the host queries.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("pCode", pCode);
		para.put("hostIp", hostIp);
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_use_num_add", para);
		return updateCode;
	}
	
	
	/**
	 * 修改使用数量减1
	 * @param commonDao
	 * @param pCode
	 * @param hostIp
	 * @return
	 * @throws BimisException
	 */
	public int updateUseNumSub(CommonDao commonDao,String pCode,String hostIp) throws BimisException{
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("pCode", pCode);
		para.put("hostIp", hostIp);
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_use_num_sub", para);
		return updateCode;
	}
	
	
	/**
	 * 修改使用数量为0
	 * @param commonDao
	 * @return
	 * @throws BimisException
	 */
	public int updateUseNumZero(CommonDao commonDao) throws BimisException{
		// Sends an empty map, so nothing narrows which rows the statement updates.
		Map<String, Object> para = new HashMap<String, Object>();
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_use_num_zero", para);
		return updateCode;
	}
	
	
	/**
	 * 修改执行任务状态、开始执行时间、探针信息
	 * @param commonDao
	 * @param seq 
	 * @param taskCode
	 * @param batchNo
	 * @param hostip
	 * @param hostport
	 * @param exep
	 * @param logpath
	 * @return
	 * @throws BimisException
	 */
	public int updateExeTaskStatus(CommonDao commonDao,int seq,String taskCode,String batchNo,String hostip,String hostport,String exep,String logpath) throws BimisException{
		// Marks a dispatched execute row: status becomes "2", and the host, port, probe and log
		// path are recorded together with a start time.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("status", "2");
		para.put("seq", seq);
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("hostip", hostip);
		para.put("hostport", hostport);
		para.put("exep", exep);
		para.put("logpath", logpath);
		// The start time comes from the application clock, not the database clock.
		para.put("startTime", new Date());
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_exe_task_status", para);
		return updateCode;
	}
	
	
	/**
	 * 是否已经执行过
	 * @param commonDao
	 * @param taskCode
	 * @param batchNo
	 * @param systemCode 
	 * @param flowCode 
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public int queryIsExecute(CommonDao commonDao,String taskCode,String batchNo, String systemCode,String flowCode) throws BimisException{
		// taskCode must contain a caret. The part before the first ^ becomes taskCode and the full
		// string becomes exeCode: "T01^3" gives taskCode "T01" and exeCode "T01^3". Without a
		// caret, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskCode", taskCode.substring(0, taskCode.indexOf("^")));
		para.put("exeCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List<Map<String, Object>> isExecute = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_is_execute", para);
		// Only the first row is read and its executeNo is parsed as an int; no rows gives 0.
		if(isExecute.size()>0){
			Map<String, Object> map = isExecute.get(0);
			int executeNo=Integer.parseInt(map.get("executeNo").toString());
			return executeNo;
		}
		return 0;
	}
	
	
	/**
	 * 更新执行状态为已执行结束并修改是否执行次数，任务超时，任务状态修改为待执行
	 * @param commonDao
	 * @param taskCode
	 * @param batchNo
	 * @param seq
	 * @param systemCode 
	 * @param flowCode 
	 * @throws BimisException
	 */
	public void updateExeStatusExeNo(CommonDao commonDao,String taskCode,String batchNo,int seq,String systemCode, String flowCode) throws BimisException{
		// The update count from CommonDao is discarded; the five keys pick the execute row and the
		// statement sets the values itself.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("seq", seq);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		commonDao.updateByNamedSql(MYBATIS_NS+"update_exe_status_exeno", para);
	}
	
	
	/**
	 * 更新task状态
	 * @param commonDao
	 * @param taskCode
	 * @param batchNo
	 * @param seq
	 * @throws BimisException
	 */
	public void updateExeStatusSpecial(CommonDao commonDao,String taskCode,String batchNo,int seq) throws BimisException{
		// Unlike updateExeStatusExeNo, the row is matched without system and flow codes.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("seq", seq); 
		commonDao.updateByNamedSql(MYBATIS_NS+"update_exe_status_special", para);
	}
	
	/**
	 * Goes through the raw session, so no BimisException is declared; the lowercase taskcode key
	 * matches updateInitStatus rather than the camel-case taskCode used by the neighbouring
	 * methods.
	 */
	public int updateTaskIStatusByTaskcode(String taskCode,String batchNo,String status,String systemCode,String flowCode,CommonDao commonDao){
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("status", status);
		para.put("taskcode", taskCode);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		int updateCode = commonDao.getSqlSession().update(MYBATIS_NS+"update_ca_bat_task_i_by_taskcode", para);
		return updateCode;
	}
	
	
	/**
	 * endDate comes from the application clock, wrapped as java.sql.Timestamp so the time of day
	 * is kept along with the date.
	 */
	public void insertCaBatTaskHisByTaskcode(int seq,String taskCode,String batchNo,CommonDao commonDao,String status,String systemCode,String flowCode){
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("seq", seq);
		para.put("status", status); 
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("endDate", new java.sql.Timestamp((new Date()).getTime()));
		commonDao.getSqlSession().insert(MYBATIS_NS+"insert_ca_bat_task_his_by_code", para);
	}
	
	/**
	 * 备份到历史表
	 * @param commonDao
	 * @param para
	 */
	public void insertTaskToHis(CommonDao commonDao,Map<String, Object> para){
		// The caller's map is passed unchanged, so its keys must already match what the statement
		// reads.
		commonDao.getSqlSession().insert(MYBATIS_NS+"insert_task_to_his", para);
	}
	
	
	/**
	 * Removes the execute row matched on all five keys; the raw session call declares no checked
	 * exception.
	 */
	public void deleteTaskExecuteByTaskcode(int seq,String taskCode,String batchNo,String systemCode,String flowCode,CommonDao commonDao){
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		para.put("seq", seq);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		commonDao.getSqlSession().delete(MYBATIS_NS+"delete_ca_bat_task_execute_by_code", para);
	}
	
	/**************************************************************  任务调度模块 Dao   end ***********************************************************/
	
	
	/**************************************************************  任务流管理 Dao   start ***********************************************************/
	
	/**
	 * 查询任务流列表
	 * @param commonDao
	 * @return
	 * @throws BimisException
	 * @throws JDOMException
	 */
	public Element queryTaskFlow(CommonDao commonDao,PkgUtil req) throws BimisException, JDOMException{
		
		// Reads the look.* filters from the request. System and flow codes are wrapped in % for
		// substring matching and status is matched exactly; null or empty filters are left out of
		// the map.
		String systemCode=req.getReqDataStr("look.system_code");
		String dispatchFlow=req.getReqDataStr("look.dispatch_flow");
		String status=req.getReqDataStr("look.status");
		HashMap<String, Object> para = new HashMap<String, Object>();
		if(systemCode!=null && !"".equals(systemCode)){
			para.put("systemCode", "%"+systemCode+"%");
		}
		if(dispatchFlow!=null && !"".equals(dispatchFlow)){
			para.put("dispatchFlow", "%"+dispatchFlow+"%");
		}
		if(status!=null && !"".equals(status)){
			para.put("status", status);
		}
		// Page size and number come from the request's page info; every paged statement in this
		// class has an id ending in listPage.
		Element taskFlows = commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"query_task_flowlistPage", req.getReqPageInfo(), para);
		return taskFlows;
	}
	
	/**
	 * 调度流列表查询
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 */
	public Element queryTaskFlow(CommonDao commonDao,HashMap<String, Object> para) throws BimisException{
		// Unpaged overload: the caller builds the filter map.
		Element taskFlow = commonDao.queryByNamedSql(MYBATIS_NS+"query_task_flow", para);
		return taskFlow;
	}
	
	/**
	 * 删除调度流
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @throws BimisException
	 */
	public void delTaskFlow(CommonDao commonDao,String systemCode,String flowCode) throws BimisException{
		// Three separate statements run in order with the same system and flow codes (flow, then
		// its tasks, then its task groups); if one throws, the remaining deletes are skipped.
		HashMap<String, Object> para= new HashMap<String, Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		//删除调度流表
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_flow", para);
		//删除调度流任务
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_flow_task", para);
		//删除调度流任务组
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_group", para);
	}
	
	/**
	 * 插入调度流
	 * @param commonDao
	 * @param para
	 * @throws BimisException
	 */
	public void insertTaskFlow(CommonDao commonDao,HashMap<String, Object> para) throws BimisException{
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_task_flow", para);
	}
	
	/**
	 * 验证调度流是否已经存在
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException 
	 */
	public boolean isExistTaskFlow(CommonDao commonDao,HashMap<String, Object> para) throws BimisException{
		// The count is unboxed for the comparison, so a null result would throw
		// NullPointerException; any count above zero means the flow exists.
		Integer count = (Integer)commonDao.getSqlSession().selectOne(MYBATIS_NS+"isexist_task_flow", para);
		return count > 0;
	}
	
	/**
	 * 修改调度流
	 * @param commonDao
	 * @param para
	 * @throws BimisException
	 */
	public void updateTaskFlow(CommonDao commonDao,HashMap<String, Object> para) throws BimisException{
		commonDao.updateByNamedSql(MYBATIS_NS+"update_task_flow", para);
	}
	
	
	/**
	 * 插入调度流部署信息
	 * @param cbtin
	 * @param commonDao
	 * @throws BimisException 
	 */
	public void insertCaBatTaskInstance(CaBatTaskInstance cbtin, CommonDao commonDao) throws BimisException {
		// The instance bean is the parameter object.
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_ca_bat_task_instance", cbtin);
	}
	
	
	/**
	 * 调度流树
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param taskid
	 * @param ttype
	 * @return
	 * @throws BimisException 
	 */
	public List getTaskFlowTree(CommonDao commonDao,String systemCode, String flowCode, String taskid,String ttype) throws BimisException{
		// taskid is sent under the key id and ttype is passed through; the raw List leaves the row
		// type to the statement.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("id", taskid);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("ttype", ttype);
		List tasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_flow_tree", para);
		return tasks;
	}
	
	/**
	 * 查询非组任务
	 * @param commonDao 
	 * @param systemCode
	 * @param flowCode
	 * @param taskCodesList
	 * @return
	 * @throws BimisException
	 */
	public Element getTaskType1(CommonDao commonDao,String systemCode, String flowCode, List<String> taskCodesList) throws BimisException{
		// The list of codes is sent whole under taskCodes.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("taskCodes", taskCodesList);
		Element tasks = commonDao.queryByNamedSql(MYBATIS_NS+"query_task_type1", para);
		return tasks;
	}
	
	/**
	 * Standalone demonstration of the parenthesis-stripping split used by querySubTaskAll and
	 * insertInitData: "('a','b')" yields the parts "'a'" and "'b'", with the quotes kept.
	 */
	public static void main(String[] args) {
		String source="('a','b','c','d','e')";
		String inner = source.substring(1, source.length()-1);
		System.out.println(inner);
		String[] parts=source.substring(source.indexOf("(")+1, source.indexOf(")")).split(",");
		// Printing an array this way prints its type and identity hash, not its elements.
		System.out.println(parts);
	}
	
	/**
	 * 任务初始化子任务查询（待添加到子任务）
	 * @param commonDao
	 * @param req
	 * @param tasks
	 * @param systemCode
	 * @param flowCode
	 * @return
	 * @throws BimisException
	 * @throws JDOMException
	 */
	public Element querySubTaskAll(CommonDao commonDao,PkgUtil req,String tasks,String systemCode,String flowCode) throws BimisException, JDOMException{
		// Filters are added only when they differ from the empty string. Task name and group are
		// wrapped in % for substring matching, and frequency is matched exactly.
		String taskName=req.getReqDataStr("taskName");
		String taskGroup=req.getReqDataStr("taskGroup");
		String taskFreq=req.getReqDataStr("taskFreq");
		HashMap<String,Object> para = new HashMap<String,Object>();
		List<String> list = new ArrayList<String>();
		if(tasks!=null && !"".equals(tasks)){
			// Takes the text between the first ( and the first ) and splits it on commas:
			// "(T1,T2)" gives T1 and T2, while "('T1','T2')" keeps the quotes in each element. The
			// string must contain a ) or substring throws, and with no ( the slice starts at index
			// 0.
			String[] tempTasks = tasks.substring(tasks.indexOf("(")+1, tasks.indexOf(")")).split(",");
			for(int i=0;i<tempTasks.length;i++){
				list.add(tempTasks[i]);
			}
		}
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		// The list is always put, and it is empty when tasks is null or empty.
		para.put("tasks", list);
		if(!"".equals(taskName)){
			para.put("taskName", "%"+taskName+"%");
		}
		if(!"".equals(taskGroup)){
			para.put("taskGroup", "%"+taskGroup+"%");
		}
		if(!"".equals(taskFreq)){
			para.put("taskFreq", taskFreq);
		}
		Element subTasks = commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"query_sub_task_alllistPage", req.getReqPageInfo(), para);
		return subTasks;
	}
	
	/**
	 * 插入调度流任务初始化数据
	 * @param commonDao
	 * @param taskCodes
	 * @param batchNo
	 * @param systemCode
	 * @param flowCode
	 * @throws BimisException
	 */
	public void insertInitData(CommonDao commonDao,String taskCodes,String batchNo,String systemCode,String flowCode) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		List<String> list = new ArrayList<String>();
		if(taskCodes!=null&&!"".equals(taskCodes)){
			// Same parsing as querySubTaskAll, with the same need for a closing parenthesis; a
			// null or empty taskCodes sends an empty list.
			String[] tempTaskCodes = taskCodes.substring(taskCodes.indexOf("(")+1, taskCodes.indexOf(")")).split(",");
			for(String task:tempTaskCodes){
				list.add(task);
			}
		}
		para.put("taskCodes", list);
		para.put("batchNo", batchNo);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_init_task", para);
	}
	
	public List<Map<String,Object>> queryFlowPara(CommonDao commonDao,String systemCode,String flowCode) throws BimisException{
		// Returns the flow's parameter rows as maps, keyed by system and flow code.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List<Map<String,Object>> tasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_para", para);
		return tasks;
	}
	
	public List queryFlowTask(CommonDao commonDao,String systemCode,String flowCode) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List tasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_flow_task", para);
		return tasks;
	}
	
	public void insertFlowTOInit(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_flow_init", para);
	}
	
	public Element queryTaskDetail(CommonDao commonDao,String taskCode,String systemCode,String flowCode) throws BimisException{
		// Looks up one task by its code within a system and flow, returned as a JDOM element.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		Element task = commonDao.queryByNamedSql(MYBATIS_NS+"query_task_detail", para);
		return task;
	}
	
	public void updateTask(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.updateByNamedSql(MYBATIS_NS+"update_task_detail", para);
	}
	
	public void insertTask(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_task", para);
	}
	
	public void delTask(CommonDao commonDao,String taskCode,String systemCode,String flowCode) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_task", para);
	}
	
	/**
	 * 服务访问能力
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 * @throws JDOMException
	 */
	public Element queryServiceCapacity(CommonDao commonDao,PkgUtil req,HashMap<String,Object> para) throws BimisException, JDOMException{
		// Paged: the caller builds the filter map, and the request only supplies the page info.
		Element sc = commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"query_service_capactiylistPage", req.getReqPageInfo() ,para);
		return sc;
	}
	
	
	public Element queryServiceCapacityEdit(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		Element sc = commonDao.queryByNamedSql(MYBATIS_NS+"query_service_capactiy_eidt", para);
		return sc;
	}
	
	public Element queryExecuteProgram(CommonDao commonDao) throws BimisException{
		// Passes null as the parameter object, so the statement must not need any parameters.
		Element executeProgram = commonDao.queryByNamedSql(MYBATIS_NS+"query_execute_program", null);
		return executeProgram;
	}
	
	public void insertServiceCapactiy(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_service_capactiy", para);
	}
	
	@SuppressWarnings("unchecked")
	public List isExistServiceCapactiy(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		// Returns the raw result list rather than a boolean, unlike isExistTaskFlow.
		return commonDao.queryByNamedSqlForList(MYBATIS_NS+"isexist_service_capactiy", para);
	}
	
	public void delServiceCapactiy(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_service_capactiy", para);	
	}
	
	public void updateServiceCapactiy(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.updateByNamedSql(MYBATIS_NS+"update_service_capactiy", para);	
	}
	
	/**
	 * 任务调度状态查看
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws JDOMException 
	 */
	public Element queryDispatchStatus(CommonDao commonDao,PkgUtil req,HashMap<String,Object> para) throws JDOMException{
		// Paged view of dispatch status; queryDispatchStatusListExport runs this same statement
		// without paging.
		Element ds = commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"query_dispatch_task_statuslistPage", req.getReqPageInfo(), para);
		return ds;
	}
	
	/**
	 * 根据任务组分组查询任务
	 * @param commonDao
	 * @param req
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryDispatchStatusList(CommonDao commonDao,PkgUtil req,HashMap<String,Object> para) throws Exception{
		// Returns row maps instead of a JDOM element, using the corp listPage statement with
		// paging from the request.
		String mybatisSql=null;
		mybatisSql=MYBATIS_NS+"query_dispatch_task_corp_statuslistPage";
		List<Map<String,Object>> list = (List<Map<String, Object>>) commonDao.queryByNamedSqlForListWithPage(mybatisSql, req.getReqPageInfo(), para);
		return list;
	}
	
	
	/**
	 * 根据任务组分组查询任务
	 * @param commonDao
	 * @param req
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryDispatchStatusListByFlowId(CommonDao commonDao,PkgUtil req,HashMap<String,Object> para) throws Exception{
		// Runs the same statement as queryDispatchStatusList; only the caller's map decides which
		// rows come back.
		String mybatisSql=MYBATIS_NS+"query_dispatch_task_corp_statuslistPage";
		List<Map<String,Object>> list = (List<Map<String, Object>>) commonDao.queryByNamedSqlForListWithPage(mybatisSql, req.getReqPageInfo(), para);
		return list;
	}
	
	
	/**
	 * 导出不分页列表
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryDispatchStatusListExport(CommonDao commonDao,HashMap<String,Object> para) throws Exception{
		// Uses the paged statement id through the unpaged list call, so every matching row is
		// returned in one list.
		List<Map<String,Object>> list = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_dispatch_task_statuslistPage", para);
		return list;
	}
	
	/**
	 * 查询调度流所用的调度时间
	 * @param commonDao
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryFlowExeTime(CommonDao commonDao) throws BimisException{
		// null parameter object: the statement takes no inputs.
		List<Map<String,Object>> flowList= (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_flow_time", null);
		return flowList; 
	}
	
	/**
	 * 任务参数列表查询
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 * @throws JDOMException
	 */
	public Element queryTaskPara(CommonDao commonDao,PkgUtil req,HashMap<String,Object> para) throws BimisException, JDOMException{	
		// Paged parameter list; the caller's map holds the filters.
		Element paras = commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"query_task_paralistPage", req.getReqPageInfo(), para);
		return paras;
	}
	
	/**
	 * 添加参数
	 * @param commonDao
	 * @param para
	 * @throws BimisException
	 */
	public void addTaskPara(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		commonDao.insertByNamedSql(MYBATIS_NS+"add_task_para", para);
	}
	
	/**
	 * 参数修改列表查询
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 */
	public Element queryTaskParaEdit(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		Element taskPara = commonDao.queryByNamedSql(MYBATIS_NS+"query_task_para_edit", para);
		return taskPara;
	}
	
	/**
	 * 参数修改
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 */
	public int updateTaskPara(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_task_para", para);
		return updateCode;
	}
	
	/**
	 * 参数删除
	 * @param commonDao
	 * @param para
	 * @return
	 * @throws BimisException
	 */
	public int delTaskPara(CommonDao commonDao,HashMap<String,Object> para) throws BimisException{
		int delCode = commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_para", para);
		return delCode;
	}
	
	public void writeLog(CommonDao commonDao,Date dataDate,String taskCode,String systemCode,String flowCode,String batchNo,String executeNo,String logLevel,String logCode,String logDetail){
		// Level "1" is dropped without writing; every other level, including null, is inserted.
		if(!"1".equals(logLevel)){
			// programName is the plain concatenation of task, system, flow, batch and execute
			// number with no separator: T1, S1, F1, B1 and 2 give "T1S1F1B12", and any null
			// becomes the text "null".
			String programName=taskCode+systemCode+flowCode+batchNo+executeNo;
			HashMap<String,Object> hashmap = new HashMap<String,Object>();
			hashmap.put("dataDate",dataDate);
			hashmap.put("logTime", new Date());
			hashmap.put("programName", programName);
			hashmap.put("logLevel", logLevel);
			hashmap.put("logCode", logCode);
			// The detail is stored as bytes in the platform default charset; a null logDetail
			// throws NullPointerException here, outside the try block.
			hashmap.put("logDetail", logDetail.getBytes());
			try {
				// The commit is issued on the session's JDBC connection, so it also commits
				// anything else the caller has pending on that connection. Any failure is printed
				// and swallowed.
				commonDao.insertByNamedSql(MYBATIS_NS+"logInsertWay", hashmap);
				commonDao.getSqlSession().getConnection().commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询日志详细
	 * @param commonDao
	 * @param taskId
	 * @return
	 * @throws BimisException
	 */
	public String queryLogDetail(CommonDao commonDao,String taskId) throws BimisException{
		// taskId must be numeric, or Integer.valueOf throws NumberFormatException.
		StringBuffer logDetail = new StringBuffer();
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskId", Integer.valueOf(taskId));
		List<Map<String,Object>> logDetails = commonDao.getSqlSession().selectList(MYBATIS_NS+"query_log_detail",para);
		// Each row becomes one line: a fixed prefix, logTime as yyyy-MM-dd HH:mm:ss, a tab, then
		// logDetail's toString. logTime must be a java.util.Date and logDetail must be non-null,
		// or the loop throws.
		for (Map<String, Object> map : logDetails) {
			 Object logDetailObj = map.get("logDetail");
			 Object object = map.get("logTime");
			 String timeStr = DatetimeUtil.formatDate((Date) object, "yyyy-MM-dd HH:mm:ss");
			 logDetail.append("日志信息:").append(timeStr).append("\t").append(logDetailObj.toString()).append("\n");
		}
		// No rows leaves the buffer empty, and a fixed not-found message is returned in place of
		// the empty string.
		if("".equals(logDetail.toString())){
			return "未找到执行日志!";
		}
		return logDetail.toString();
	}
	
	/**
	 * 修改调度流的业务日期
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param batchDate
	 * @throws BimisException
	 */
	public void updateBatchDate(CommonDao commonDao,String systemCode,String flowCode,Date batchDate) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		// The date is formatted as a yyyyMMdd string, so the statement receives text rather than a
		// Date.
		para.put("batchDate", ConcurrenceDateTools.format(batchDate, "yyyyMMdd"));
		commonDao.updateByNamedSql(MYBATIS_NS+"update_flow_batch_date", para);
	}
	
	public void updateBatchNo(CommonDao commonDao,String systemCode,String flowCode,String batchNo) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("batchNo", batchNo);
		commonDao.updateByNamedSql(MYBATIS_NS+"update_flow_batch_no", para);
	}
	
	/**
	 * 查询调度流的业务日期
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @throws BimisException
	 * @throws ParseException 
	 */
	@SuppressWarnings("unchecked")
	public String queryFlowBatchDate(CommonDao commonDao,String systemCode,String flowCode) throws BimisException, ParseException{
		// Held on the static lock, so concurrent calls from any TaskDao instance run this query
		// one at a time.
		synchronized(lock){
			HashMap<String,Object> para = new HashMap<String,Object>();
			para.put("systemCode", systemCode);
			para.put("flowCode", flowCode);
			List<Map<String,Object>> dates = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_flow_batch_date", para);
			// Returns the first row's batchDate via toString; no rows, a null first row or a null
			// batchDate all fall through to null.
			if(dates.size()>0 && dates.get(0)!=null){
				Object dateObj = dates.get(0).get("batchDate");
				if(dateObj!=null){
					return dateObj.toString(); 
				}
			}
		}

		return null;
	}
	
	/**
	 * 修改调度流的状态
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param stauts
	 * @return
	 * @throws BimisException
	 */
	public int updateFlowStatus(CommonDao commonDao,String systemCode,String flowCode,String stauts) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("status", stauts);
		int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_flow_status", para);
		return updateCode;
	}
	

	/**
	 * 查询是待任务执行个数
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @return 
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public int queryNotExtNo(CommonDao commonDao,String systemCode,String flowCode){
		// Counts the rows returned instead of reading a count column; -1 signals that the query
		// threw, which callers must tell apart from zero.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		try {
			List notExtList = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_flow_task_all_exe", para);
			return notExtList.size();
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Any exception, not only BimisException, is printed and swallowed, so callers get no signal
	 * that the delete failed.
	 */
	public void delTaskInit(CommonDao commonDao,String systemCode,String flowCode,String taskCode,String batchNo){
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("taskCode", taskCode);
		para.put("batchNo", batchNo);
		try {
			commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_init", para);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public boolean queryDayIsExecute(CommonDao commonDao,String systemCode,String flowCode,String taskCode) throws BimisException{
		 // The batch key is today's date from the JVM clock as yyyyMMdd followed by %, a pattern
		 // matching every batch number that starts with today's date; no batch number is taken
		 // from the caller.
		 String batchNo =ConcurrenceDateTools.format(new Date(), "yyyyMMdd");
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("batchNo",batchNo+"%");
		para.put("taskCode",taskCode);
		List<Map<String,Object>> list = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_day_is_execute", para);
		// Reads exeNo from the first row, so the statement must return at least one row. The
		// method returns true only when that count is zero or less, and false once any run is
		// counted.
		int exeNo=Integer.parseInt(list.get(0).get("exeNo").toString());
		if (exeNo>0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 查询任务失败参数
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param taskCode
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public boolean queryErrorSkip(CommonDao commonDao,String systemCode,String flowCode,String taskCode) throws BimisException{
		// Scans every row and returns true if any errorSkip value prints as "1"; null or other
		// values leave the result false.
		boolean isSkip=false;
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		para.put("taskCode", taskCode);
		List valList = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_error_skip", para);
		for(int i=0;i<valList.size();i++){
			Map val = (Map) valList.get(i);
			Object skipVal = val.get("errorSkip");
			if(skipVal!=null && "1".equals(skipVal.toString())){
				isSkip=true;
			}
		}
		return isSkip;
	}


	/**************************************************************  任务流管理 Dao   end ***********************************************************/
	
	
	
	
	
	/**************************************************************  任务依赖管理 Dao   start ***********************************************************/
	/**
	 * 删除任务所有依赖
	 * @param commonDao
	 * @param taskCode
	 * @throws BimisException
	 */
	public void delTaskDepend(CommonDao commonDao,String taskCode) throws BimisException{
		// Keyed only by taskCode, with no system or flow code.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_depend", para);
	}
	
	
	/**
	 * 删除任务下所有依赖
	 * @param commonDao
	 * @param taskCode
	 * @throws BimisException
	 */
	public void delTaskDependAll(CommonDao commonDao,String taskCode) throws BimisException{
		// Deletes the dependencies first and then runs the group relation update with the same
		// taskCode key; if the delete throws, the update does not run.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		commonDao.deleteByNamedSql(MYBATIS_NS+"del_task_depend_all", para);
		commonDao.updateByNamedSql(MYBATIS_NS+"update_task_group_rel", para);
	}
	
	/**
	 * 添加任务依赖
	 * @param commonDao
	 * @param taskCode
	 * @param dependCode
	 * @throws BimisException 
	 */
	public void insertTaskDepend(CommonDao commonDao,String taskCode,String dependCode) throws BimisException{
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		para.put("dependCode", dependCode);
		commonDao.insertByNamedSql(MYBATIS_NS+"insert_task_depend", para);
	}
	
	/**
	 * 查询任务依赖
	 * @param commonDao
	 * @param taskCode
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public String queryTaskDepend(CommonDao commonDao,String taskCode) throws BimisException{
		// Builds "names;codes" from the dependency rows, keeping null fields as empty slots so
		// both lists stay aligned. For example, rows (A, Load) and (B, null) give dependCodes
		// "A,B," and dependNames "Load,,", and the result "Load,;A,B". No rows returns the empty
		// string.
		String dependTaskStr = "";
		String dependCodes = "";
		String dependNames = "";
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("taskCode", taskCode);
		List<Map<String,Object>> dependTasks = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_task_depend", para);
		for(int i=0;i<dependTasks.size();i++){
			Map<String, Object> task = dependTasks.get(i);
			Object dependObj = task.get("dependObj");
			if(dependObj!=null){
				dependCodes+=dependObj.toString()+",";
			}else{
				dependCodes+=","; 
			}
			Object taskName = task.get("taskName");
			if(taskName!=null){
				dependNames+=taskName.toString()+",";
			}else{
				dependNames+=",";
			}
		}
		if(!"".equals(dependCodes) && !"".equals(dependNames)){
			// Each trailing comma is cut with length()-1; dependTaskStr is still empty here, so it
			// adds nothing between the two parts.
			dependTaskStr=dependNames.substring(0,dependNames.length()-1)+";"+dependTaskStr+dependCodes.substring(0,dependCodes.length()-1);
		}
		return dependTaskStr;
	}
	
	
	
	
	/**
	 * 验证添加的依任务无其他依赖
	 * @param commonDao
	 * @param dependCode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean verfiyIsAddDepend(CommonDao commonDao,String dependCode){
		// Reads a single count from the first element. Zero or less returns true and a positive
		// count returns false; a BimisException is printed and also yields false. An empty result
		// list throws IndexOutOfBoundsException, which is not caught.
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("dependObj", dependCode);
		try {
			List<Integer> numberList = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_depend_number", para);
			 Integer dependNo = numberList.get(0);
			if(dependNo.intValue()<=0){
				return true;
			}
			return false;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**************************************************************  任务依赖管理 Dao   end ***********************************************************/
	
	
	
	
	/**************************************************************  参数设置 Dao   start ***********************************************************/
	
	/**
	 * 查询调度流的参数
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String queryParaConfig(CommonDao commonDao,String systemCode,String flowCode) throws BimisException{
		// Sorts parameter codes into two text blocks, each starting with its fixed header line.
		// Every code is written as $code$; and rows without a paraCode are skipped.
		String commonPara = "----------公共参数---------- \n";
		String  currentPara = "----------私有参数---------- \n";
		HashMap<String,Object> para = new HashMap<String,Object>();
		para.put("systemCode", systemCode);
		para.put("flowCode", flowCode);
		List<Map<String,Object>> paras = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_para_config", para);
		for(int i=0;i<paras.size();i++){
			Map<String,Object> map = paras.get(i);
			Object share = map.get("share");
			// A missing share flag counts as private. The test is "1".equals on the object, so
			// only a String "1" lands in the shared block, and a numeric 1 would go to the private
			// block.
			if(share==null){
				share = "0";
			}
			Object paraCode = map.get("paraCode");
			if("1".equals(share)){
				if(paraCode!=null){
					commonPara+="$"+paraCode.toString()+"$;"; 
				}
			}else{
				if(paraCode!=null){
					currentPara+="$"+paraCode.toString()+"$;"; 
				}
			}
		}
		// Example: P1 shared and P2 private give the shared header, $P1$;, a newline, then the
		// private header followed by $P2$;.
		return commonPara+"\n"+currentPara;
	}
	
	/**
	 * Stores subTaskNo on the init row; returns the update count, or -1 after printing a
	 * BimisException.
	 */
	public int updateSubTaskNo(CommonDao commonDao, String systemCode, String flowCode, String batchNo,String taskCode,int subTaskNo) {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("batchNo", batchNo);
		 para.put("taskCode", taskCode);
		 para.put("subTaskNo", subTaskNo);
		try {
			int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_task_init_subTaskno", para);
			return updateCode;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	

	/**
	 * Same shape as updateSubTaskNo but sends no value, so the statement makes the change itself;
	 * -1 reports a swallowed BimisException.
	 */
	public int updateNormoNo(CommonDao commonDao, String systemCode, String flowCode, String batchNo, String taskCode) {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("batchNo", batchNo);
		 para.put("taskCode", taskCode);
		try {
			int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_task_init_normono", para);
			return updateCode;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Same pattern as updateNormoNo, run against the error-count statement; -1 reports a swallowed
	 * BimisException.
	 */
	public int updateErrorNo(CommonDao commonDao, String systemCode, String flowCode, String batchNo, String taskCode) {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("batchNo", batchNo);
		 para.put("taskCode", taskCode);
		try {
			int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_task_init_errorno", para);
			return updateCode;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 查询任务最大超时时间
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param taskCode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int queryTaskMaxTime(CommonDao commonDao, String systemCode,String flowCode, String taskCode) {
		// Starts from a default of 20, which is returned when there is no row, a null row, a null
		// maxTime or a BimisException. A non-numeric maxTime throws NumberFormatException, which
		// is not caught.
		int maxTime=20;
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("taskCode", taskCode);
		try {
			List<Map<String,Object>> maxTimes = commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_max_time", para);
			if(maxTimes.size()>0){
				 Map<String, Object> map = maxTimes.get(0);
				 if(map!=null){
					 Object time = map.get("maxTime");
					 if(time!=null){
						 maxTime=Integer.parseInt(time.toString());
					 }
				 }
			}
			return maxTime;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return maxTime;
	}

	/**
	 * Keyed by groupCode within the system and flow.
	 */
	public void updateTaskGroupClear(CommonDao commonDao, String systemCode,String flowCode, String groupCode) throws BimisException {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("groupCode", groupCode);
		 commonDao.updateByNamedSql(MYBATIS_NS+"update_task_group_clear", para);
	}
	
	
	/**
	 * Sends the member code list whole under taskCodes and the group's code under taskGroup.
	 */
	public void upateTaskGroupAdd(CommonDao commonDao, String systemCode,String flowCode, List<String> tasksList, String taskCode) throws BimisException {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode", systemCode);
		 para.put("flowCode", flowCode);
		 para.put("taskCodes", tasksList);
		 para.put("taskGroup", taskCode);
		 commonDao.updateByNamedSql(MYBATIS_NS+"update_task_group_add", para);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryDependTask(CommonDao commonDao, CaBatTaskDepend depend,String type) throws BimisException {
		// type "up" or "sub" picks between the two statements; any other value, including null,
		// returns null without touching the database.
		List<Map<String, Object>> tasks=null;
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",depend.getSystemCode());
		 para.put("flowCode", depend.getFlowCode());
		 para.put("taskCode", depend.getTaskCode());
		 if("up".equals(type)){
			 tasks = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_up_depend_task", para);
		 }else if("sub".equals(type)){
			 tasks = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_sub_depend_task", para);
		 }
		return tasks;
	}
	
	
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryAllAgainTaskList(CommonDao commonDao,String systemCode,String flowCode,String batchNo) throws BimisException {
		// Supplies the rows that createTemporaryData copies into the temporary table, filtered by
		// system, flow and batch.
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",systemCode);
		 para.put("flowCode", flowCode);
		 para.put("batchNo", batchNo);
		 List<Map<String, Object>> tasks = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_all_again_task", para);
		return tasks;
	}
	
	public List<Map<String, Object>> queryBreakPointTask(CommonDao commonDao, String batchNo){
		// Filters by batch number only and uses the raw session, so no checked exception is
		// declared.
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("batchNo", batchNo);
		return commonDao.getSqlSession().selectList(MYBATIS_NS + "queryBreakPointTask", param);
	}
	
	/**
	 * 重跑任务预估查询
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param tidsList
	 * @return
	 * @throws BimisException
	 */
	public Element queryAllAgainTaskElement(CommonDao commonDao,String systemCode,String flowCode,List<String> tidsList) throws BimisException {
		// Same statement as queryAllAgainTaskTemList, here returned as a JDOM element, with the
		// ids under taskIds.
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",systemCode);
		 para.put("flowCode", flowCode);
		 para.put("taskIds", tidsList);
		 Element tasks = commonDao.queryByNamedSql(MYBATIS_NS+"query_all_again_task_t", para);
		return tasks;
	}
	
	/**
	 * 重跑任务大于0条记录
	 * @param commonDao
	 * @param systemCode
	 * @param flowCode
	 * @param taskCodeList
	 * @return
	 * @throws BimisException
	 */ 
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryAllAgainTaskTemList(CommonDao commonDao,String systemCode,String flowCode,List<String> taskCodeList) throws BimisException {
		// Returns the same statement's rows as maps; the task codes go under the same taskIds key.
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",systemCode);
		 para.put("flowCode", flowCode);
		 para.put("taskIds", taskCodeList);
		 List<Map<String, Object>> tasks = (List<Map<String, Object>>) commonDao.queryByNamedSqlForList(MYBATIS_NS+"query_all_again_task_t", para);
		return tasks;
	}
	
	/**
	 * 重跑任务修改任务初始化表状态
	 * @param commonDao
	 * @param task
	 * @return
	 * @throws BimisException
	 */
	public int updateInitAgainTask(CommonDao commonDao, Map<String, Object> task) throws BimisException {
		HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",task.get("systemCode"));
		 para.put("flowCode", task.get("flowCode"));
		 para.put("taskCode", task.get("taskCode"));
		 // taskCodeLike is the code followed by $%, so T01 becomes T01$%, a LIKE pattern for codes
		 // that extend T01 with a $ suffix.
		 para.put("taskCodeLike", task.get("taskCode") + "$%");
		 para.put("batchNo", task.get("batchNo"));
		 para.put("status", task.get("status"));
		 
		 //删除任务历史信息
		 commonDao.deleteByNamedSql(MYBATIS_NS+"deleteCaBatTaskHis", para);
		 // History is removed before the init rows are reset. Only the update count is returned;
		 // the delete's count is discarded.
		 int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"update_init_again_task", para);
		return updateCode;
	}
	
	/**
	 * 修改执行表的执行次数
	 * @param commonDao
	 * @param task
	 * @return
	 * @throws BimisException
	 */
	public int updateTaskExeNo(CommonDao commonDao, Map<String, Object> task) throws BimisException {
		// Copies four identifying keys out of the task map; its other entries, such as status, are
		// not forwarded.
		Object systemCode = task.get("systemCode");
		Object flowCode = task.get("flowCode");
		Object taskCode = task.get("taskCode");
		 Object batchNo = task.get("batchNo");
		 HashMap<String,Object> para = new HashMap<String,Object>();
		 para.put("systemCode",systemCode);
		 para.put("flowCode", flowCode);
		 para.put("taskCode", taskCode);
		 para.put("batchNo", batchNo);
		 int updateCode = commonDao.updateByNamedSql(MYBATIS_NS+"updateTaskExeNo", para);
		return updateCode;
	}
	
	
	/**
	 * 检查表是否存在
	 * @param commonDao
	 * @param checkTable
	 * @return
	 */
	public boolean checkTableExist(CommonDao commonDao,String checkTable){
		// Existence is tested by running the checkTableExist query and treating any exception as
		// absence; a run that succeeds, with or without rows, reports true.
		boolean exist = true;
		try {
			Map<String,Object> params = new HashMap<String, Object>();
			// An illegal name leaves checkTable out of the map, and the outcome then rests on
			// whether the statement runs without it.
			if(PublicValidateUtil.isLegalDBTableName(checkTable)){
				params.put("checkTable", checkTable);
			}
			commonDao.getSqlSession().selectList(MYBATIS_NS + "checkTableExist", params);
		} catch (Exception e) {
			exist = false;
		}
		return exist;
	}
	
	/**
	 * Rebuilds batch_task_temporary on the session's own connection. It drops the table when
	 * checkTableExist reports it, creates it again, then inserts one row per task from
	 * queryAllAgainTaskList.
	 */
	public void createTemporaryData(CommonDao commonDao,String systemCode,String flowCode,String batchNo) throws SQLException, BimisException{
		StringBuffer sql = new StringBuffer();
		Connection connection = commonDao.getSqlSession().getConnection();
		Statement statement = connection.createStatement();
		
		// The drop has to come first because CREATE TABLE fails on a table that already exists.
		if(this.checkTableExist(commonDao, "batch_task_temporary")){
			sql.append(" drop table batch_task_temporary ");
			statement.execute(sql.toString());
		}
		sql = new StringBuffer();
		   sql.append(" create table batch_task_temporary( \n");
		   sql.append("    batch_no varchar(44),                     \n");
		   sql.append("    system_code varchar(44),                  \n");
		   sql.append("    flow_code varchar(44),                    \n");
		   sql.append("    task_group varchar(44),                   \n");
		   sql.append("    task_type varchar(44),                    \n");
		   sql.append("    error_skip varchar(44),                   \n");
		   sql.append("    execute_no int,                           \n");
		   sql.append("    max_time int,                             \n");
		   sql.append("    task_code varchar(240),                   \n");
		   sql.append("    task_name varchar(100),                   \n");
		   sql.append("    task_para varchar(100),                   \n");
		   sql.append("    program_code varchar(44),                 \n");
		   sql.append("    data_date varchar(44)                     \n");
		   sql.append("  )                                           \n");
		   statement.execute(sql.toString());
		   
		   List<Map<String,Object>> taskList = this.queryAllAgainTaskList(commonDao, systemCode, flowCode, batchNo);
		   for(int i=0;i<taskList.size();i++){
			   Map<String,Object> task = taskList.get(i);
			   Object taskCode = task.get("taskCode");
			   //去掉任务编码中^及其后的部分
			   if(taskCode!=null){
				   String tc=taskCode.toString();
				   int index = tc.indexOf("^");
				   // For example, T01^2 becomes T01, and a code without ^ is kept whole.
				   if(index>-1){
					   taskCode=tc.substring(0, index);
				   } 
			   }
			   Object taskName = task.get("taskName");
			   Object pCode = task.get("pCode");
			   Object dataDate = task.get("dataDate");
			   Object taskGroup = task.get("taskGroup");
			   Object taskPara = task.get("taskPara");
			   Object taskType = task.get("taskType");
			   Object errorSkip = task.get("errorSkip");
			   Object executeNo = task.get("executeNo");
			   Object maxTime = task.get("maxTime");
			   
			   sql=new StringBuffer();
			   sql.append(" insert into batch_task_temporary(batch_no, system_code, flow_code,task_group, task_code, task_name,task_para, program_code, data_date,task_type,error_skip,execute_no,max_time) \n");
			   sql.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			   // A new PreparedStatement is prepared for each task and closed in finally, even
			   // when execute throws.
			   PreparedStatement insert = connection.prepareStatement(sql.toString());
			   try {
				   // String.valueOf turns a null into the text "null", so absent string fields are
				   // stored as that word, not as SQL NULL.
				   insert.setString(1, String.valueOf(batchNo));
				   insert.setString(2, String.valueOf(systemCode));
				   insert.setString(3, String.valueOf(flowCode));
				   insert.setString(4, String.valueOf(taskGroup));
				   insert.setString(5, String.valueOf(taskCode));
				   insert.setString(6, String.valueOf(taskName));
				   insert.setString(7, String.valueOf(taskPara));
				   insert.setString(8, String.valueOf(pCode));
				   insert.setString(9, String.valueOf(dataDate));
				   insert.setString(10, String.valueOf(taskType));
				   insert.setString(11, String.valueOf(errorSkip));
				   // Only the two integer columns get a real SQL NULL, through setNull with
				   // Types.INTEGER.
				   if(executeNo!=null){
					   insert.setObject(12, executeNo);
				   }else{
					   insert.setNull(12, Types.INTEGER);
				   }
				   if(maxTime!=null){
					   insert.setObject(13, maxTime);
				   }else{
					   insert.setNull(13, Types.INTEGER);
				   }
				   insert.execute();
			   } finally {
				   insert.close();
			   }
		   }
	}
	
	
	 
	/**
	 * 验证数据是否已经存在
	 * @param commonDao
	 * @param code
	 * @return
	 * @throws BimisException 
	 */
	@SuppressWarnings("unchecked")
	public boolean verifyCodeExist(CommonDao commonDao, String code) throws BimisException{
		// Reads a count from the first element, and a count above zero means the code exists; an
		// empty result throws IndexOutOfBoundsException.
		HashMap<String,Object> para = new HashMap<String, Object>();
		para.put("taskCode", code);
		List<Integer> noList = commonDao.queryByNamedSqlForList(MYBATIS_NS + "verify_code_exist", para);
		Integer no = noList.get(0);
		if(no.intValue()>0){
			return true;
		}
		return false;
	}

	/**************************************************************  多区域批量调度 Dao start***********************************************************/
	/**
	 * 查询调度流队列是否存在
	 * @param commDao 
	 * @param systemCode
	 * @param flowCode
	 * @param areaNo
	 * @param batchDate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean verifyFlowQueueExist(CommonDao commDao, String systemCode,
			String flowCode, String areaNo, String batchDate) {
		// True when the queue query returns at least one row for the system, flow, area and batch
		// date; a null list counts as absent.
		boolean exist = false;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("systemCode", systemCode);
		params.put("flowCode", flowCode);
		params.put("batchDate", batchDate);
		params.put("areaNo", areaNo);
		List<CaBatTaskFlowQueue> flowList = commDao.getSqlSession().selectList(MYBATIS_NS+"queryCaBatTaskFlowQueue", params);
		if(flowList!=null && flowList.size()>0){
			exist = true;
		}
		return exist;
	}
	/**
	 * 插入任务调度流队列
	 * @param commDao
	 * @param systemCode
	 * @param flowCode
	 * @param dataDate
	 * @param areaNo
	 * @throws BimisException
	 */
	public void insertFlowQueue(CommonDao commDao, String systemCode,
			String flowCode, String dataDate, String areaNo) throws BimisException {
		// submitTime is set from the JVM clock; the local ns string holds the same namespace as
		// MYBATIS_NS.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("systemCode", systemCode);
		params.put("flowCode", flowCode);
		params.put("dataDate", dataDate);
		params.put("areaNo", areaNo);
		params.put("submitTime", new Date());
		String ns="com.valbetor.etl.mybatis.public.taskDispatch.";
		commDao.insertByNamedSql(ns+"insertFlowQueue", params);
	}


	/**
	 * 修改调度流的状态
	 * @param commDao
	 * @param systemCode
	 * @param flowCode
	 * @param status
	 * @param dataDate
	 * @throws BimisException
	 */
	public void updateCaBatTaskFlow(CommonDao commDao, String systemCode,
			String flowCode, String status, String dataDate) throws BimisException {
		 // The data date is sent under the key batchDate, and the statement id is passed without
		 // the MYBATIS_NS prefix.
		 Map<String, Object> params = new HashMap<String, Object>();
		 params.put("systemCode", systemCode);
		 params.put("flowCode", flowCode);
		 params.put("batchDate", dataDate);
		 params.put("status", status);
		 commDao.updateByNamedSql("update_ca_bat_task_flow", params);
	}

	/**
	 * 查询区域调度队列
	 * @param commDao
	 * @param params
	 * @return
	 */
	public List<CaBatTaskFlowQueue> queryCaBatTaskFlowQueue(CommonDao commDao,
			Map<String, Object> params) {
		// Runs the same statement as verifyFlowQueueExist, but the caller builds the map and gets
		// the queue rows back.
		String ns="com.valbetor.etl.mybatis.public.taskDispatch.";
		return commDao.getSqlSession().selectList(ns+"queryCaBatTaskFlowQueue",params);
	}
	
	/**
	 * 查询公共区域参数
	 * @param commDao
	 * @param paraCode
	 * @return
	 */
	public String querySysPubPara(CommonDao commDao, String paraCode) {
		// MyBatis selectOne returns null when no row matches and throws when more than one does,
		// so each parameter code must match at most one row.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("paraCode", paraCode);
		return commDao.getSqlSession().selectOne(MYBATIS_NS+"querySysPubPara", params);
	}
	
	/**
	 * 修改调度队列状态
	 * @param commDao
	 * @param areas
	 * @param sysCode
	 * @param flowCode
	 * @param batchDate
	 * @param status
	 * @param batchNo
	 */
	public void updateCaBatTaskFlowQueueStatus(CommonDao commDao,
			String areas, String sysCode, String flowCode,
			String batchDate, String status, String batchNo) {
		// Each area code is wrapped in single quotes before it enters the list: "A,B" becomes
		// "A','B", then "'A','B'", and the split gives "'A'" and "'B'"; a single code "A" gives
		// just "'A'". areas must not be null.
		if(areas.indexOf(",")>-1){
			areas = areas.replace(",", "','");
		}
		areas = "'"+areas+"'";
		List<String> areasList = new ArrayList<String>();
		// trim only strips the outer ends, so spaces around inner commas stay inside the elements:
		// "A, B" yields "'A'" and "' B'".
		String[] areasStr = areas.trim().split(",");
		for(String s:areasStr){
			areasList.add(s);
		}
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("areaNoIn", areasList);
		params.put("systemCode", sysCode);
		params.put("flowCode", flowCode);
		params.put("batchDate", batchDate);
		params.put("status", status);
		params.put("batchNo", batchNo);
		commDao.getSqlSession().update(MYBATIS_NS+"updateCaBatTaskFlowQueueStatus",params);
	}
	
	
	/**
	 * 任务参数修改处理
	 */
	public void updateCaBatTaskPara(CommonDao commDao, String areas,String sysCode, String flowCode, String paraCode) {
		// The areas string is stored as the parameter value unchanged, without the quoting built
		// for the queue status update.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("paraValue", areas);
		params.put("systemCode", sysCode);
		params.put("flowCode", flowCode);
		params.put("paraCode", paraCode);
		commDao.getSqlSession().update(MYBATIS_NS+"updateCaBatTaskPara",params);
	}
	/**************************************************************  多区域批量调度 Dao   end ***********************************************************/
	
	
	/**************************************************************  断点调度 Dao start ***********************************************************/
	
	/**
	 *   查询断点续跑的时候，父流程执行ID
	 *   @param commonDao
	 *   @param taskCode  断点的任务
	 *   @param batchNo   批量编号
	 *   @param dataDate  批量开始时间
	 *   @return
	 */
	public Map<String,String> queryParentFlow(CommonDao commonDao, String taskCode, String batchNo, String dataDate){
		// dataDate must be in yyyy-MM-dd form, since it is converted to a date with that pattern
		// before the query; selectOne returns the row as a map, or null when nothing matches.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskCode", taskCode);
		params.put("batchNo", batchNo);
		params.put("dataDate", DatetimeUtil.changeToDate(dataDate, "yyyy-MM-dd"));
		return commonDao.getSqlSession().selectOne(MYBATIS_NS+"query_parent_flow", params);		
	}
	
	/**
	 * 查询父流程执行信息
	 * @param commonDao
	 * @param flowId 流程执行id
	 * @return
	 */
	public CaBatTaskFlowExecute queryParentFlowId(CommonDao commonDao, Long flowId){
		// Looks up one execution by flowId; selectOne gives null for no match and throws if
		// several rows match.
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("flowId", flowId);
		return commonDao.getSqlSession().selectOne(MYBATIS_NS+"query_parent_execute_by_flow_id", params);
	}

	/**
	 * 查询爷爷流程信息
	 * @param commonDao
	 * @param flowId
	 * @return
	 */
	public CaBatTaskFlowExecute queryGrandfatherByFlowId(CommonDao commonDao, Long flowId){
		// Same flowId lookup as queryParentFlowId, run through the grandparent statement.
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("flowId", flowId);
		return commonDao.getSqlSession().selectOne(MYBATIS_NS+"query_grand_parent_execute_by_flow_id", params);
	}

	/**
	 * 修改父流程状态为断点
	 * @param commonDao
	 * @param batchNo
	 */
	public void updateTaskFlowExecuteBreakPoint(CommonDao commonDao, String batchNo) {
		// The batch number is the only key sent, and the update count is not returned.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("batchNo", batchNo);
		commonDao.getSqlSession().update(MYBATIS_NS + "updateTaskFlowExecuteBreakPoint", para);
	}
	
	/**************************************************************  断点调度 Dao end ***********************************************************/
}
