/*
 * Runs the batch-scheduling data access: each method builds a parameter map, or passes an entity
 * or string, and runs a named MyBatis statement from the taskDispatch namespace through the
 * SqlSession of the CommonDao the caller supplies. It covers task definitions, task instances,
 * instance history and dependencies between tasks. Most reads add this object's uuid to their
 * parameters. Only updateCaBatTaskInstance and insertIntoTaskInstanceH control transactions
 * themselves: they turn autocommit off, commit, and roll back on SQLException.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.entity.CaBatTask;
import com.valbetor.etl.entity.CaBatTaskDepend;
import com.valbetor.etl.entity.CaBatTaskInstance;
import com.valbetor.etl.entity.CaBatTaskInstanceH;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TaskDispatchDao {
	/**
	 * Generated once when the DAO is constructed, so every query from one instance passes the same
	 * value, while a new instance gets a different one.
	 */
	private String uuid = UUID.randomUUID().toString();

	/*
	 * 更新任务状态
	 */
	public void updateTaskInstanceStatusByTaskcode(String taskcode,
			String status, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Map keys must match the parameter names used inside the mapped statement; here "status"
		// is the new value and "taskcode" selects the rows.
		map.put("status", status);
		map.put("taskcode", taskcode);
		commonDao.getSqlSession().update(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "update_task_instance_by_taskcode", map);
	}

	/**
	 * 将所有该等级别的任务设置成todo
	 */
	public void updateTaskInstanceStatusTodo(Integer tascprior,
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the priority is passed; the status written is fixed inside the mapped statement,
		// not supplied by the caller.
		map.put("tascprior", tascprior);
		commonDao.getSqlSession().update(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "update_task_instance_status_todo", map);
	}

	/**
	 * 根据任务优先级和任务状态查询表中数据
	 * 
	 * @param status
	 * @param tascprior
	 * @param commonDao
	 * @return List(CaBatTaskInstance)
	 */
	public List<CaBatTaskInstance> queryTaskInstanceByTascPriorAndStatus(
			String status, Integer tascprior, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("tascprior", tascprior);
		// Both filters plus the instance uuid go to the statement; a null status or priority is
		// passed through as-is.
		map.put("uuid", uuid);
		List<CaBatTaskInstance> list = commonDao.getSqlSession().selectList(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "query_task_instance_group_task_prior", map);
		return list;
	}

	/**
	 * 查询所有wait和todo状态的任务
	 * 
	 * @param commonDao
	 * @return
	 */
	public List<CaBatTaskInstance> queryAllWaitAndTodoTaskInstance(
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		List<CaBatTaskInstance> list = commonDao.getSqlSession().selectList(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "query_all_todo_and_wait_ca_bat_task_instance", map);
		return list;
	}

	/**
	 * 查询最大任务优先级
	 * 
	 * @param commonDao
	 * @return
	 */
	public Integer queryMaxTaskPrior(CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		// selectOne yields null when the statement returns no value, so callers unboxing this to
		// int would get a NullPointerException.
		Integer num = (Integer) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "query_task_prior_max", map);
		return num;
	}

	/**
	 * 根据任务编码返回CaBatTaskInstance中一条数据
	 * 
	 * @param taskcode
	 * @param commonDao
	 * @return CaBatTaskInstance
	 */
	public CaBatTaskInstance queryCaBatTaskInstanceByCode(String taskcode,
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		map.put("uuid", uuid);
		// MyBatis selectOne throws when more than one row comes back, so this relies on taskcode
		// matching at most one instance row.
		CaBatTaskInstance cbti = (CaBatTaskInstance) commonDao.getSqlSession()
				.selectOne(
						"com.valbetor.etl.mybatis.public.taskDispatch."
								+ "query_Ca_bat_task_instance_by_code", map);
		return cbti;
	}

	/* 根据taskcode修改taskprior */
	public void updateTaskPriorByTaskcode(String taskcode, Integer tascprior,
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		// The key is "taskprior" even though the argument is named tascprior; the mapped statement
		// sees only the map key.
		map.put("taskprior", tascprior);
		commonDao.getSqlSession().update(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "updateTaskPriorByTaskcode", map);
	}

	public List<CaBatTaskDepend> queryAllTaskDepend(CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		// The statement receives the uuid string itself as its parameter object.
		List<CaBatTaskDepend> list = commonDao.getSqlSession().selectList(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "queryAllTaskDepend", uuid);
		return list;
	}

	public void deleteTaskInfo(String taskcode, CommonDao commonDao) {
		// The taskcode string is the whole parameter object; no map is built.
		commonDao.getSqlSession().delete(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "deleteCaBatTask",  taskcode);
	}

	public void updateTaskInfo(CaBatTask cbt, CommonDao commonDao) {
		// The entity is the parameter object, so the statement reads its property values directly.
		commonDao.getSqlSession().update(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "updateCaBatTask", cbt);

	}

	/* 根据taskcode查询CaBatTask */
	public CaBatTask queryCaBatTaskByTaskCode(String taskcode,
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		map.put("uuid", uuid);
		CaBatTask cbt = (CaBatTask) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "query_ca_bat_task_by_taskcode", map);
		return cbt;
	}

	/**
	 * 根据taskcode查询task_depend中是否有数据
	 * 
	 * @param taskCode
	 * @param commonDao
	 * @return int 查询该表是否有该taskcode
	 */
	public int queryTaskDependCount(String taskCode, CommonDao commonDao) {
		Integer count = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskCode);
		map.put("uuid", uuid);
		count = (Integer) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "taskDispatch_queryTaskDispatchCount", map);
		// Returning unboxes the Integer; if the statement produced null this line would throw
		// NullPointerException.
		return count;
	}

	/**
	 * 查询符合条件CA_BAT_TASK
	 * 
	 * @param commonDao
	 * @return List(CaBatTask)
	 */
	public List<CaBatTask> queryAllTaskTargetAndSrcTable(CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		List<CaBatTask> list = commonDao.getSqlSession().selectList(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "taskDispatch_queryAllTaskTargetAndSrcTable", map);
		return list;
	}

	/**
	 * 根据taskcode查询targettable源表
	 * 
	 * @param taskcode
	 * @param commonDao
	 * @return
	 */
	public CaBatTask queryTaskTargetAndSrcByCode(String taskcode,
			CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		map.put("uuid", uuid);
		// Reuses the statement behind queryAllTaskTargetAndSrcTable, adding taskcode to the map
		// and expecting at most one row, since selectOne throws on several.
		CaBatTask cbt = (CaBatTask) commonDao.getSqlSession().selectOne(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "taskDispatch_queryAllTaskTargetAndSrcTable", map);
		return cbt;
	}

	/**
	 * 向task_depend表中插入依赖数据
	 */
	public void insertTaskDependInfo(CaBatTaskDepend cbtd, CommonDao commonDao) {
		// Deleting by key first means inserting the same dependency twice replaces the row instead
		// of duplicating it or hitting a key conflict; the delete must run before the insert.
		commonDao.getSqlSession().delete(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "delete_task_depend_by_key", cbtd);
		commonDao.getSqlSession().insert(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "taskDispatch_insertTaskDependInfo", cbtd);
	}

	/**
	 * 查询ca_bat_task表中的所有数据 
	 */
	public List<CaBatTask> queryAllCaBatTask(CommonDao commonDao)
			throws BimisException {
		// The uuid string is passed directly as the parameter object.
		List<CaBatTask> list = commonDao.getSqlSession().selectList(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "queryAllCaBatTask", uuid);
		return list;
	}
	
	/**
	 * 将一条数据插入到ca_bat_task表中
	 */
	public void insertCaBatTask(CaBatTask cbt, CommonDao commonDao) {
		commonDao.getSqlSession().insert(
				"com.valbetor.etl.mybatis.public.taskDispatch."
						+ "insertCaBatTask", cbt);
	}
	
	
	public void insertCaBatTaskInstance(CaBatTaskInstance cbtin, CommonDao commonDao) throws BimisException {
		// Unlike the other writes, this goes through CommonDao.insertByNamedSql with the full
		// statement id rather than through the SqlSession.
		commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.taskDispatch.insert_ca_bat_task_instance", cbtin);
	}
	
	/**
	 * 删除指定表中的所有数据，表名须通过合法性校验
	 * @param table
	 * @param commonDao
	 */
	public void deleteAllDataFromTable(String table, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The table name is added only when isLegalDBTableName accepts it; when it is rejected,
		// the delete statement still runs, with an empty map.
		if(PublicValidateUtil.isLegalDBTableName(table)){
			map.put("table", table);
		}
		commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.taskDispatch.delete_from_table", map);
	}
	
	/** 
	* 查询指定组下任务taskcode 
	* @param taskGroup 
	* @param commonDao 
	* @return 
	*/
	public List<String> getGroupTask(String taskGroup, CommonDao commonDao) {
		Map<String, Object> map= new HashMap<String,Object>();
		map.put("taskgroup", taskGroup);
		map.put("uuid", uuid);
		// The statement id has no namespace prefix; MyBatis resolves a short id only when it is
		// unique across loaded mappers. Each result is a taskcode string.
		List<String> list = commonDao.getSqlSession().selectList("queryTaskInGroup", map);
		return list;
	}

	/**
	* 提交事务，向ca_bat_task_instance表中更新一条记录
	*/
	public void updateCaBatTaskInstance(CaBatTaskInstance cbti,
			CommonDao commonDao) {
		try {
			// Autocommit is switched off so the update becomes durable only at the explicit commit
			// below; the connection is left with autocommit off afterwards.
			commonDao.getSqlSession().getConnection().setAutoCommit(false);
			commonDao
					.getSqlSession()
					.update("com.valbetor.etl.mybatis.public.taskDispatch."
							+ "update_Ca_bat_task_instance", cbti);
			// Commits everything pending on this connection, including work the caller did earlier
			// on the same session.
			commonDao.getSqlSession().getConnection().commit();
		} catch (SQLException e) {
			// On SQLException the connection is rolled back and the error is rethrown unchecked,
			// so the caller can tell the update failed.
			EtlUtil.connRollback(commonDao.getSqlSession()
					.getConnection());
			// On SQLException the connection is rolled back and the error is rethrown unchecked,
			// so the caller can tell the update failed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 提交事务，向ca_bat_task_instance_h表中插入一条记录
	 */
	public void insertIntoTaskInstanceH(CaBatTaskInstanceH cbtih,
			CommonDao commonDao) {
		try {
			commonDao.getSqlSession().getConnection()
					.setAutoCommit(false);
			commonDao
					.getSqlSession()
					.insert("com.valbetor.etl.mybatis.public.taskDispatch."
							+ "insert_Ca_bat_task_instance_h", cbtih);
			// Commit makes the history row durable together with any earlier uncommitted work on
			// the connection.
			commonDao.getSqlSession().getConnection().commit();
		} catch (SQLException e) {
			// Rollback discards the history insert and any other pending work on the connection;
			// the failure is then rethrown unchecked to the caller.
			EtlUtil.connRollback(commonDao.getSqlSession()
					.getConnection());
			// The original SQLException is kept as the cause of the RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
