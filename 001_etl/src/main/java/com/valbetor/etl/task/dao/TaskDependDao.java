/*
 * Reads and writes task dependency rows through named statements in the task namespace. It lists
 * them, adds and deletes them, and checks whether a given dependency exists. The caller supplies
 * the CommonDao on each call, so the class keeps no state apart from its logger.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public class TaskDependDao {
	
	private static final Logger log = Logger.getLogger(TaskDependDao.class);
	
	public List<CaBatTaskDepend> queryTaskDependList(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException {
		// No page info is passed, even though the statement name ends in listPage.
		return  commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.queryTaskDependlistPage", paramMap);
	}
	
	public void addTaskDepend(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException {
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.task.addTaskDepend", paramMap);
	}
	
	public void deleteTaskDepend(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException {
		// The rows to delete are chosen by the keys in paramMap.
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.task.deleteTaskDepend", paramMap);
	}

	public boolean verifyTaskDependExist(CommonDao commonDao,CaBatTaskDepend depend) throws JDOMException, BimisException {
		// Passes the entity itself, so the statement reads its parameters from the properties of
		// depend.
		List<Integer> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.verifyTaskDependExist", depend);
		// The count comes from the first element, so an empty result list throws
		// IndexOutOfBoundsException.
		Integer count = list.get(0);
		if(count > 0){
			return true;
		}
		return false;
	}
}
