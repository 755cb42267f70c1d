/*
 * Forwards task, task group, task-group relation, task flow and dispatch setting operations to
 * named MyBatis statements in the task and taskDispatch namespaces. The caller passes its
 * CommonDao into every call, and the class holds nothing but a logger. Paged lists take their
 * paging from the request's page info. Most methods use CommonDao helpers that return JDOM
 * Elements or lists, while some call getSqlSession directly to get typed entities or raw counts.
 * flowIsOtherFlowSun also writes a derived key into the map the caller gives it.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskFlow;
import com.valbetor.etl.task.entity.CaBatTaskFlowCorpcode;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskBaseDao {

	final static Logger log = Logger.getLogger(TaskBaseDao.class);
	
	public TaskBaseDao(){}
	
	public Element queryTaskList(CommonDao commonDao, PkgUtil req , Map<String, Object> paramMap) throws JDOMException{
		// Paging is taken from req, and paramMap holds the list filters.
		return commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.task.queryTasklistPage", req.getReqPageInfo(),paramMap);
	}

	public void addTask(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTask", paramMap);
	}

	public Element queryTaskByCode(CommonDao commonDao, String taskCode)
			throws JDOMException, BimisException {
		return commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.task.queryTaskByTaskCode", taskCode);
	}

	public void updateTask(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.task.updateTask", paramMap);
	}

	public Element exportTask(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		// Plain query with no page info, unlike the paged list methods.
		return commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.task.exportTask", paramMap);
	}

	public void deleteTask(CommonDao commonDao, String taskCode)
			throws JDOMException, BimisException {
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.task.deleteTask", taskCode);
	}

	public boolean verifyTaskCodeExist(CommonDao commonDao,String taskCode) throws BimisException {
		List<Integer> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.verifyTaskCodeExist", taskCode);
		Integer count = list.get(0);
		if(count > 0){
			return true;
		}
		return false;
	}
	
	/** 任务定义对应任务组 */
	public Element queryTaskGroupList(CommonDao commonDao, PkgUtil req,
			Map<String, Object> paramMap) throws JDOMException {
		// The paged list of task groups, with filters taken from paramMap.
		return commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.task.queryTaskGrouplistPage", req.getReqPageInfo(),paramMap);
	}

	public void addTaskGroup(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTaskGroup", paramMap);
	}

	public Element queryTaskGroupByCode(CommonDao commonDao, String taskGroup)
			throws JDOMException, BimisException {
		return commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.task.queryTaskGroupByTaskGroup", taskGroup);
	}

	public void updateTaskGroup(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.task.updateTaskGroup", paramMap);
	}

	public void deleteTaskGroup(CommonDao commonDao, String taskGroup)
			throws JDOMException, BimisException {
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.task.deleteTaskGroup", taskGroup);
	}

	public boolean verifyTaskGroupExist(CommonDao commonDao,String taskGroup) throws BimisException {
		List<Integer> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.verifyTaskGroupExist", taskGroup);
		Integer count = list.get(0);
		if(count > 0){
			return true;
		}
		return false;
	}

	public void addTaskGroupRel(CommonDao commonDao, Map<String, Object> paramMap) 
			throws JDOMException, BimisException {
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTaskGroupRel", paramMap);
	}

	public void deleteTaskGroupRel(CommonDao commonDao, String taskCode) 
			throws JDOMException, BimisException {
		// The only parameter is the task code, so the relation rows are matched by task rather
		// than by group.
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.task.deleteTaskGroupRel", taskCode);
	}
	
	/** 任务流定义 */
	public Element queryTaskflowList(CommonDao commonDao, PkgUtil req,
			Map<String, Object> paramMap) throws JDOMException {
		return commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.task.queryTaskFlowlistPage", req.getReqPageInfo(),paramMap);
	}

	public void addTaskflow(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTaskFlow", paramMap);
	}

	public Element exportTaskFlow(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		return commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.task.exportTaskFlow", paramMap);
	}

	public Element queryTaskflow2Edit(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		// Returns an Element, while querytaskflowOne runs the same statement and maps the row to a
		// CaBatTaskFlow.
		return commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.task.queryTaskFlow2Edit", paramMap);
	}

	public void updateTaskflow(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.task.updateTaskFlow", paramMap);
	}

	public void deleteTaskflow(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		// Takes a map rather than a single code, so the statement can match on several keys.
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.task.deleteTaskFlow", paramMap);
	}

	public boolean verifyTaskflowExist(CommonDao commonDao,Map<String, Object> paramMap) throws BimisException {
		// Reads the count straight from selectOne; if no row comes back, count is null and the
		// comparison below throws NullPointerException on unboxing.
		Integer count= commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.task.verifyTaskFlowExist",paramMap);
		return count > 0;
	}
	public boolean verifyTaskflowExist2(CommonDao commonDao,String code) throws BimisException {
		// Single-code variant of the check, read from the first element of the list, so an empty
		// list throws IndexOutOfBoundsException.
		List<Integer> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.verifyTaskFlowExist2", code);
		Integer count = list.get(0);
		System.out.println("123"+list.get(0));
		if(count > 0){
			return true;
		}
		return false;
	}
	
	
	/** 调度设置 */
	public Element queryTaskflowDispatchList(CommonDao commonDao, PkgUtil req,
			Map<String, Object> paramMap) throws JDOMException {
		// Returns the page as an Element; queryTaskflowDispatchListData runs the same statement
		// and returns a raw List.
		return commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.taskDispatch.queryTaskflowDispatchlistPage", req.getReqPageInfo(),paramMap);
	}
	
	@SuppressWarnings("rawtypes")
	public List queryTaskflowDispatchListData(CommonDao commonDao, PkgUtil req,	Map<String, Object> paramMap) throws JDOMException, BimisException {
		return commonDao.queryByNamedSqlForListWithPage("com.valbetor.etl.mybatis.public.taskDispatch.queryTaskflowDispatchlistPage", req.getReqPageInfo(),paramMap);
	}
	
	@SuppressWarnings("rawtypes")
	public List queryTaskflowDispatchViewListData(CommonDao commonDao, PkgUtil req,	Map<String, Object> paramMap) throws JDOMException, BimisException {
		// Same paging as the dispatch list above, but it runs the view statement.
		return commonDao.queryByNamedSqlForListWithPage("com.valbetor.etl.mybatis.public.taskDispatch.queryTaskflowDispatchViewlistPage", req.getReqPageInfo(),paramMap);
	}

	@SuppressWarnings("unchecked")
	public List<CaBatTaskDepend> flowIsOtherFlowSun(CommonDao commonDao,
			Map<String, Object> map) {
		// Joins the two codes with "#", e.g. systemCode "S1" and dispatchFlow "F1" give "S1#F1".
		// If either key is absent, toString throws NullPointerException.
		String taskCode=map.get("systemCode").toString()+"#"+map.get("dispatchFlow").toString();
		// Writes into the caller's map, so the caller still sees taskCode after the call returns.
		map.put("taskCode", taskCode);
		// Passes the whole map, including the new taskCode, as the statement parameter and returns
		// the rows typed as CaBatTaskDepend.
		List<CaBatTaskDepend> dependFlowList=commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.taskDispatch.queryFlowIsOtherFlowSun", map);
		return dependFlowList;
	}

	public void deleteTaskFlowCorpcode(CommonDao commonDao,
			Map<String, Object> paramMap) {
		// Runs on the session directly, and the number of deleted rows is dropped.
		commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.taskDispatch.deleteTaskFlowCorpcode", paramMap);
		
	}

	public void insertTaskFlowCorpcode(CommonDao commonDao,
			CaBatTaskFlowCorpcode flowCorp) {
		commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.taskDispatch.insertTaskFlowCorpcode", flowCorp);
		
	}

	public CaBatTaskFlow querytaskflowOne(CommonDao commonDao,
			HashMap<String, Object> para) {
		// The cast relies on the statement's mapping, and selectOne yields null when no row
		// matches.
		CaBatTaskFlow taskflow = (CaBatTaskFlow) commonDao.getSqlSession()
		.selectOne("com.valbetor.etl.mybatis.public.task.queryTaskFlow2Edit", para);
		return taskflow;
	}

	public List<CaBatTaskFlowCorpcode> queryTaskFlowCorpCodes(CommonDao commonDao,
			HashMap<String, Object> para) {
		// The rows are typed through MyBatis selectList, and no paging is applied.
		List<CaBatTaskFlowCorpcode> flows=commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.task.query_TaskFlowCorpCodes", para);
		return flows;
	}

}
