/*
 * Wraps the named MyBatis statements for task agent servers: listing, export, add, lookup by agent
 * code, update, delete and an existence check. Each method builds its statement id from the shared
 * namespace prefix and runs it through the CommonDao the caller passes in, so the class keeps no
 * state of its own. Most results come back as JDOM Elements built by CommonDao, but
 * queryAgentServerByCode goes straight to the SqlSession and returns the mapped entity.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.etl.task.entity.CaBatTaskAgentServer;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskAgentServerDao {
	
	//模块根路径
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.taskAgentserver.";

	public Element queryTaskAgentServerList(CommonDao commonDao, PkgUtil req,
			Map<String, Object> paramMap) throws JDOMException, BimisException {
		// Paging comes from the request's page info, and paramMap carries the filters.
		return commonDao.queryByNamedSqlWithPage(MYBATIS_NS+"queryTaskAgentServerlistPage", req.getReqPageInfo(),paramMap);
	}
	
	public Element queryTaskAgentServerListExport(CommonDao commonDao, Map<String, Object> paramMap) throws JDOMException, BimisException {
		// Runs the same statement as the paged list but without page info, under the same filters.
		return commonDao.queryByNamedSql(MYBATIS_NS+"queryTaskAgentServerlistPage", paramMap);
	}

	public void addTaskAgentServer(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.insertByNamedSql(MYBATIS_NS+"addTaskAgentServer", paramMap);
	}

	public Element queryTaskAgentServerByCode(CommonDao commonDao, String agentCode)throws JDOMException, BimisException {
		return commonDao.queryByNamedSql(MYBATIS_NS+"queryTaskAgentServerByAgentCode", agentCode);
	}
	public CaBatTaskAgentServer queryAgentServerByCode(CommonDao commonDao, String agentCode){
		// Same statement as queryTaskAgentServerByCode, but MyBatis selectOne gives null when no
		// row matches and throws when more than one does.
		return (CaBatTaskAgentServer) commonDao.getSqlSession().selectOne(MYBATIS_NS+"queryTaskAgentServerByAgentCode", agentCode);
	}
	
	public void updateTaskAgentServer(CommonDao commonDao, Map<String, Object> paramMap)
			throws JDOMException, BimisException {
		commonDao.updateByNamedSql(MYBATIS_NS+"updateTaskAgentServer", paramMap);
	}

	public void deleteTaskAgentServer(CommonDao commonDao, String agentCode)
			throws JDOMException, BimisException {
		commonDao.deleteByNamedSql(MYBATIS_NS+"deleteTaskAgentServer", agentCode);
	}

	public boolean verifyAgentCodeExist(CommonDao commonDao,String agentCode) throws BimisException {
		List<Integer> list = commonDao.queryByNamedSqlForList(MYBATIS_NS+"verifyAgentCodeExist", agentCode);
		// The count is read from the first element, so an empty result list throws
		// IndexOutOfBoundsException here.
		Integer count = list.get(0);
		if(count > 0){
			return true;
		}
		return false;
	}
	

}
