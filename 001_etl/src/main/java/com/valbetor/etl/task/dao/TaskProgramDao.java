/*
 * Stateless wrapper that forwards task-program maintenance to the CommonDao each caller passes in.
 * It covers paged listing, add, lookup by code, update, delete, an existence check and export,
 * plus inserts of tasks and task-group relations. Program statements live under MYBATIS_NS, while
 * the two task inserts use the separate public.task namespace. Query results come back as JDOM
 * Elements built by CommonDao.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskProgramDao {
	private static final Logger log = Logger.getLogger(TaskProgramDao.class);

	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.taskProgram.";
	
	/** 
	 * 查询任务程序
	 */
	public Element queryProgramList(CommonDao commonDao, PkgUtil req, Map<String, Object> paramMap) throws JDOMException{
		
		// Paging comes from the request's page info, which CommonDao's paged query applies to this
		// statement.
		return commonDao.queryByNamedSqlWithPage(MYBATIS_NS + "queryProgramlistPage", req.getReqPageInfo(), paramMap);
	}
	
	/**
	 * 添加任务程序
	 * @param commonDao
	 * @param paramMap
	 * @throws BimisException 
	 * @throws JDOMException 
	 */
	public void addProgram(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException{

		commonDao.insertByNamedSql(MYBATIS_NS + "addProgram", paramMap);
		
	}
	
	/**
	 * 根据programCode查询任务程序
	 */
	public Element queryProgramByCode(CommonDao commonDao, String programCode) throws JDOMException, BimisException{

		return commonDao.queryByNamedSql(MYBATIS_NS + "queryProgramByProgramCode", programCode);
		
	}
	
	/**
	 * 修改任务程序
	 */
	public void updateProgram(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException{

		commonDao.updateByNamedSql(MYBATIS_NS + "updateProgram", paramMap);
		
	}
	
	/**
	 * 删除任务程序
	 */
	public void deleteProgram(CommonDao commonDao, String programCode) throws JDOMException, BimisException{

		commonDao.deleteByNamedSql(MYBATIS_NS + "deleteProgram", programCode);
		
	}
	
	/**
	 * 验证任务程序编码是否存在
	 */
	public boolean verifyProgramCodeExist(CommonDao commonDao, String programCode) throws BimisException{
		// Expects the count query to return at least one row, because an empty list makes get(0)
		// throw; a first value of 0 gives false and 3 gives true.
		List<Integer> list = commonDao.queryByNamedSqlForList(MYBATIS_NS + "verifyProgramCodeExist", programCode);
		Integer count = list.get(0);
		if(count > 0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 增加任务
	 * @param commonDao
	 * @param paramMap
	 * @throws JDOMException
	 * @throws BimisException
	 */
	public void addTask(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException{
		
		// Uses a full statement id outside MYBATIS_NS, as addTaskGroupRel also does.
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTask", paramMap);
		
	}
	
	/**
	 * 增加任务组关系
	 * @param commonDao
	 * @param paramMap
	 * @throws JDOMException
	 * @throws BimisException
	 */
	public void addTaskGroupRel(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException{
		
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTaskGroupRel", paramMap);
		
	}

	/**
	 * 导出程序
	 * @param commonDao
	 * @param paramMap
	 * @throws JDOMException
	 * @throws BimisException
	 */
	public Element exportProgram(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException {
		// Takes the same query path as queryProgramByCode, but with a parameter map instead of a
		// single code.
		return commonDao.queryByNamedSql(MYBATIS_NS + "exportProgram", paramMap);
	}
}
