/*
 * Wraps one MyBatis SqlSession, taken from the CommonDao at construction. Each method runs a named
 * statement under the taskflow namespace for task flows, task init and execute rows, programs,
 * agent servers and control logs. Every method except getTaskDepend uses that shared session, so
 * writes made between beginTransaction and commitTransaction or rollbackTransaction go through one
 * JDBC connection. Several methods reuse a single statement with different parameter maps, so that
 * SQL must accept absent keys. The status helpers first set the status on the passed entity and
 * then persist it, which leaves the caller's object changed.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.etl.entity.CaCtlLog;
import com.valbetor.etl.task.constant.TaskExecuteStatus;
import com.valbetor.etl.task.entity.CaBatTaskAgentServer;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskExecute;
import com.valbetor.etl.task.entity.CaBatTaskFlow;
import com.valbetor.etl.task.entity.CaBatTaskFlowCorpcode;
import com.valbetor.etl.task.entity.CaBatTaskFlowExecute;
import com.valbetor.etl.task.entity.CaBatTaskInit;
import com.valbetor.etl.task.entity.CaBatTaskProgram;
import com.valbetor.etl.task.entity.CaBatTaskQueryParameter;
import com.valbetor.etl.task.entity.CaBatTaskTPara;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class TaskFlowBaseDao {

	/**
	 * Obtained once in the constructor and reused by each call that goes through MYBATIS_NS
	 * statements.
	 */
	private SqlSession sqlSession;

	/**
	 * Prefix joined to a statement id: for example, MYBATIS_NS + "queryTaskInit" gives the full
	 * mapped id.
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.taskflow.";

	public TaskFlowBaseDao(CommonDao commonDao) {
		sqlSession = commonDao.getSqlSession();
	}

	/**
	 * Turns off auto-commit on the session's underlying connection, so later statements stay
	 * uncommitted until commitTransaction or rollbackTransaction; a SQLException is rethrown as an
	 * unchecked exception.
	 */
	public void beginTransaction() {
		try {
			sqlSession.getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException("启用事务异常！", e);
		}
	}

	/**
	 * Commits on the raw JDBC connection rather than through SqlSession.commit, to match the way
	 * beginTransaction switched off auto-commit on that same connection.
	 */
	public void commitTransaction() {
		try {
			sqlSession.getConnection().commit();
		} catch (SQLException e) {
			throw new RuntimeException("提交事务异常！", e);
		}
	}

	public void rollbackTransaction() {
		try {
			sqlSession.getConnection().rollback();
		} catch (SQLException e) {
			throw new RuntimeException("回滚事务异常！", e);
		}
	}

	public List<CaBatTaskInit> queryTaskFlowAllTasks(CaBatTaskQueryParameter parameter) {
		return sqlSession.selectList(MYBATIS_NS + "queryTaskFlowAllTasks", parameter);
	}

	public void saveTaskFlowInit(CaBatTaskInit taskInit) {
		sqlSession.insert(MYBATIS_NS + "insertTaskFlowInit", taskInit);
	}

	public void delTaskFlowInit(CaBatTaskInit taskInit) {
		sqlSession.delete(MYBATIS_NS + "deleteTaskFlowInit", taskInit);
	}

	public void saveTaskFlowExecute(CaBatTaskFlowExecute flowExecute) {
		sqlSession.insert(MYBATIS_NS + "insertTaskFlowExecute", flowExecute);
	}

	public void delTaskFlowExecute(CaBatTaskFlowExecute flowExecute) {
		sqlSession.delete(MYBATIS_NS + "deleteTaskFlowExecute", flowExecute);
	}

	public void updateTaskFlowExecute(CaBatTaskFlowExecute flowExecute) {
		sqlSession.update(MYBATIS_NS + "updateTaskFlowExecute", flowExecute);
	}

	public List<CaBatTaskFlowExecute> queryTaskFlowExecute(CaBatTaskQueryParameter parameter) {
		return sqlSession.selectList(MYBATIS_NS + "queryTaskFlowExecute", parameter);
	}

	/**
	 * True when the count is above zero: 2 gives true and 0 gives false.
	 */
	public boolean hasAutoRunning(CaBatTaskQueryParameter parameter) {
		int count = sqlSession.selectOne(MYBATIS_NS + "hasAutoRunning", parameter);
		return count > 0;
	}

	/**
	 * Filters with auto set to "1" plus the data date, using the same statement as
	 * queryTaskFlowInfo but reading all matching rows as a list.
	 */
	public List<CaBatTaskFlow> queryAllSystemAutoTaskFlow(Date dataDate) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("auto", "1");
		parameter.put("dataDate", dataDate);
		return sqlSession.selectList(MYBATIS_NS + "queryTaskFlowInfo", parameter);
	}

	/**
	 * Uses the same statement, keyed by system, flow and corp code; selectOne makes MyBatis throw
	 * when more than one row matches and returns null when none does.
	 */
	public CaBatTaskFlow queryTaskFlowInfo(String systemCode, String flowCode, String corpCode) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("systemCode", systemCode);
		parameter.put("flowCode", flowCode);
		parameter.put("corpCode", corpCode);
		return sqlSession.selectOne(MYBATIS_NS + "queryTaskFlowInfo", parameter);
	}

	public void updateTaskFlowInfo(CaBatTaskFlow taskFlow) {
		sqlSession.update(MYBATIS_NS + "updateTaskFlowInfo", taskFlow);
	}

	/**
	 * A null parameter is replaced by an empty one; either way the status is forced to
	 * EXECUTE_READY, which overwrites any status already set on the caller's object.
	 */
	public List<CaBatTaskInit> queryAllInitTasks(CaBatTaskQueryParameter parameter) {
		if (null == parameter) {
			parameter = new CaBatTaskQueryParameter();
		}
		parameter.setStatus(TaskExecuteStatus.EXECUTE_READY.getValue());
		return sqlSession.selectList(MYBATIS_NS + "queryTaskInit", parameter);
	}

	/**
	 * Runs the same statement as queryAllInitTasks but leaves the caller's status filter as given.
	 */
	public List<CaBatTaskInit> queryTaskInit(CaBatTaskQueryParameter parameter) {
		return sqlSession.selectList(MYBATIS_NS + "queryTaskInit", parameter);
	}

	public void updateTaskInitInfo(CaBatTaskInit taskInit) {
		sqlSession.update(MYBATIS_NS + "updateTaskInitInfo", taskInit);
	}

	/**
	 * Writes the status value into the entity before the update, so every field the update
	 * statement maps is persisted, not only the status.
	 */
	public void updateTaskInitStatus(CaBatTaskInit taskInit, TaskExecuteStatus status) {
		taskInit.setStatus(status.getValue());
		this.updateTaskInitInfo(taskInit);
	}

	public void updateTaskExecuteInfo(CaBatTaskExecute taskExecute) {
		sqlSession.update(MYBATIS_NS + "updateTaskExecuteInfo", taskExecute);
	}

	public void updateTaskExecuteStatus(CaBatTaskExecute taskExecute, TaskExecuteStatus status) {
		taskExecute.setStatus(status.getValue());
		this.updateTaskExecuteInfo(taskExecute);
	}

	public Integer queryDependencyTaskFinished(CaBatTaskQueryParameter parameter) {
		return sqlSession.selectOne(MYBATIS_NS + "queryDependencyTaskFinished", parameter);
	}

	public void insertTaskExecute(CaBatTaskExecute taskExecute) {
		sqlSession.insert(MYBATIS_NS + "insertTaskExecute", taskExecute);
	}

	public void deleteTaskExecute(CaBatTaskExecute taskExecute) {
		sqlSession.delete(MYBATIS_NS + "deleteTaskExecute", taskExecute);
	}

	public List<CaBatTaskExecute> queryWaitingTaskExecute() {
		return sqlSession.selectList(MYBATIS_NS + "queryWaitTaskExecute");
	}

	public List<CaBatTaskExecute> queryCaBatTaskExecuteByStatus(TaskExecuteStatus executeStatus) {
		return sqlSession.selectList(MYBATIS_NS + "queryCaBatTaskExecuteByStatus", executeStatus.getValue());
	}

	public List<CaBatTaskProgram> queryProgramList() {
		return sqlSession.selectList(MYBATIS_NS + "queryProgram");
	}
	
	/**
	 * Runs the same query as queryProgramList but keys each row by its programCode property; rows
	 * that share a code leave one map entry.
	 */
	public Map<String, CaBatTaskProgram> queryProgramMap() {
		return sqlSession.selectMap(MYBATIS_NS + "queryProgram", "programCode");
	}

	public CaBatTaskProgram queryProgram(String programCode) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("programCode", programCode);
		return sqlSession.selectOne(MYBATIS_NS + "queryProgram", parameter);
	}

	public List<CaBatTaskAgentServer> queryAgentServerList() {
		return sqlSession.selectList(MYBATIS_NS + "queryAgentServer");
	}
	
	public Map<String, CaBatTaskAgentServer> queryAgentServerMap() {
		return sqlSession.selectMap(MYBATIS_NS + "queryAgentServer", "agentCode");
	}

	public CaBatTaskAgentServer queryAgentServer(String agentCode) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("agentCode", agentCode);
		return sqlSession.selectOne(MYBATIS_NS + "queryAgentServer", parameter);
	}

	/**
	 * Looks an agent up by address instead of by code; both overloads use the queryAgentServer
	 * statement with selectOne.
	 */
	public CaBatTaskAgentServer queryAgentServer(String agentIp, Integer agentPort) {
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("agentIp", agentIp);
		parameter.put("agentPort", agentPort);
		return sqlSession.selectOne(MYBATIS_NS + "queryAgentServer", parameter);
	}

	public void updateAgentServerUseCount(CaBatTaskAgentServer agentServer) {
		sqlSession.update(MYBATIS_NS + "updateAgentServerUseCount", agentServer);
	}

	/**
	 * Runs the use-count update with no parameter object, unlike updateAgentServerUseCount, so the
	 * statement receives null as its parameter.
	 */
	public void clearAgentServerUseCount() {
		sqlSession.update(MYBATIS_NS + "updateAgentServerUseCount");
	}

	/**
	 * Stamps the current time as the end time and the given status onto the caller's entity, then
	 * inserts it with insertTaskExecuteHis.
	 */
	public void insertTaskExecuteHis(CaBatTaskExecute taskExecute, TaskExecuteStatus status) {
		taskExecute.setEndTime(DatetimeUtil.getNow());
		taskExecute.setStatus(status.getValue());
		sqlSession.insert(MYBATIS_NS + "insertTaskExecuteHis", taskExecute);
	}

	public void writeCtlLog(CaCtlLog ctlLog) {
		sqlSession.insert(MYBATIS_NS + "writeCtlLog", ctlLog);
	}

	/**
	 * Returns true only when the count is below 1: 0 gives true and 1 gives false, the reverse of
	 * the test in hasAutoRunning.
	 */
	public boolean queryAllTaskExecuteSuccessed(CaBatTaskQueryParameter parameter) {
		Integer count = sqlSession.selectOne(MYBATIS_NS + "queryAllTaskExecuteSuccessed", parameter);
		return count < 1;
	}

	public boolean isTaskFlowRunning(CaBatTaskQueryParameter parameter) {
		int count = sqlSession.selectOne(MYBATIS_NS + "isTaskFlowRunning", parameter);
		return count > 0;
	}

	/**获取依赖信息*/
	public List<CaBatTaskDepend> getTaskDepend(CommonDao commDao, String systemCode, 
		String flowCode, String taskCode) {
		// Uses the CommonDao passed in rather than this DAO's session, and a statement outside
		// MYBATIS_NS; a BimisException is printed and null is returned, so callers must handle
		// null.
		Map<String, String> param = new HashMap<String,String>();
		param.put("systemCode", systemCode);
		param.put("flowCode", flowCode);
		param.put("taskCode", taskCode);
		try {
			return commDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.task.getTaskDepend", param);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**通过流程信息获取任务流执行信息*/
	public CaBatTaskFlowExecute queryCaBatTaskExecuteIdByFlow(String systemCode, String flowCode,
		String batchNo, String corpCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("systemCode", systemCode);
		param.put("flowCode", flowCode);
		param.put("batchNo", batchNo);
		param.put("corpCode", corpCode);
		// Reuses queryTaskFlowExecute with a map instead of a CaBatTaskQueryParameter; selectOne
		// throws if several executions match all four keys.
		return sqlSession.selectOne(MYBATIS_NS + "queryTaskFlowExecute", param);
	}

	/**查询流程是否包含根节点法人*/
	public List<CaBatTaskFlowCorpcode> queryFlowHasBaseCorpCode(String systemCode, String flowCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("systemCode", systemCode);
		param.put("flowCode", flowCode);
		return sqlSession.selectList(MYBATIS_NS + "query_TaskFlowAllCorpCode", param);
	}

	/**按状态查询流程执行信息*/
	public List<CaBatTaskFlowExecute> queryTaskFlowExecuteByStatus(String systemCode, String flowCode,
		String batchNo, String status) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("systemCode", systemCode);
		param.put("flowCode", flowCode);
		param.put("batchNo", batchNo);
		param.put("status", status);
		// Same statement again, this time returning every row for the given status.
		return sqlSession.selectList(MYBATIS_NS + "queryTaskFlowExecute", param);
	}
	
	public CaBatTaskTPara queryTaskTPara(String taskCode){
		Map<String, String> param = new HashMap<String, String>();
		param.put("taskCode", taskCode);
		return sqlSession.selectOne(MYBATIS_NS+"queryTaskParamInfo", param);
	}

	public void delTaskHis(String systemCode, String batchNo) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("systemCode", systemCode);
		param.put("batchNo", batchNo);
		// Filters only on system code and batch number; no flow or task key is passed to the
		// statement.
		sqlSession.delete(MYBATIS_NS + "delete_task_his", param);
	}
}
