/*
 * Writes imported ETL mapping and batch-task metadata through one shared MyBatis session, usually
 * deleting rows with the same key before inserting the new ones, so a re-import replaces earlier
 * data. Each method runs named mapped statements on the session taken from the CommonDao at
 * construction, and commits are left to the caller except in insertGroupTaskAndDepend, which
 * commits on the session's connection itself. deleteAllImportDataByGroup runs hand-written
 * parameterised deletes through executeDelete, which borrows the session's JDBC connection and
 * then clears the session cache.
 */
package com.valbetor.etl.dataMapp.dao;

import com.valbetor.etl.dataMapp.ExcelError;
import com.valbetor.etl.entity.CaBatGroup;
import com.valbetor.etl.entity.CaBatTask;
import com.valbetor.etl.entity.CaBatTaskGroup;
import com.valbetor.etl.mapping.entity.CaBatTaskGroupRel;
import com.valbetor.etl.entity.CaBatTaskT;
import com.valbetor.etl.entity.CaEtlDtd;
import com.valbetor.etl.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.entity.CaEtlDtdSrc;
import com.valbetor.etl.task.TaskDao;
import com.valbetor.etl.task.constant.TaskFlowFrequency;
import com.valbetor.etl.task.dao.TaskDependDao;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;

/**
 * 数据映射所有涉及到数据库操作的方法
 *
 */
public class DataMappDao {
	/**
	 * Taken once from commonDao; every mapped statement in this class runs on it, so all writes
	 * share its connection and transaction.
	 */
	private SqlSession sqlSession;
	/**
	 * Random identifier generated once per DataMappDao instance; it is put into the parameter map
	 * built in saveOrUpdateCaBatTask.
	 */
	private String uuid = UUID.randomUUID().toString();
	private CommonDao commonDao;
	/**
	 * commonDao is kept for insertGroupTaskAndDepend, which hands it to TaskDao and TaskDependDao.
	 */
	public DataMappDao(CommonDao commonDao) {
		this.commonDao = commonDao;
		sqlSession = commonDao.getSqlSession();
	}
	
	/**插入基表dataMapp的Bean对象*/
	public void insertCaEtlDtd(CaEtlDtd ced) {
		if(ced == null) {
			return;
		}
		// The delete runs only when the task code is non-empty; with an empty code the insert runs
		// without removing anything.
		if(!StringUtil.isObjNullOrEmpty(ced.getTaskcode())) {//需要先删除相同主键的数据
			sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_key", ced.getTaskcode());
		}
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd", ced);
	}
	
	/**插入基表dataMapp的Bean对象*/
	public void insertCaEtlDtdSrc(CaEtlDtdSrc ceds) {
		if(ceds == null) {
			return;
		}
		String taskcode = ceds.getTaskcode();
		if(!StringUtil.isObjNullOrEmpty(taskcode)) {//需要先删除相同主键的数据
			sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_src_taskcode", taskcode);
		}
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd_src", ceds);
	}
	
	/**插入基表dataMapp的Bean对象列表*/
	public void insertCaEtlDtdColumnMapList(List<CaEtlDtdColumnMap> cedmList,ExcelError error) throws Exception {
		if(EtlUtil.isListNullOrEmpty(cedmList)) {
			return;
		}
		// Only the first element's task code drives the delete, so the list is expected to share
		// one task code; rows for other codes are inserted without clearing older rows.
		CaEtlDtdColumnMap cedm1 = cedmList.get(0);
		if(null != cedm1) {
			String taskcode = cedm1.getTaskcode();
			if(!StringUtil.isObjNullOrEmpty(taskcode)) {//需要先删除相同主键的数据
				sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_mapp_taskcode", taskcode);
			}
		}
		// Declared outside the loop so the catch block can read the element that was being
		// inserted when the failure happened.
		CaEtlDtdColumnMap cedm = null;
		try{
		for(int i=0; i<cedmList.size(); i++) {
			cedm = cedmList.get(i);
			// Rows with no task code or no target column are skipped without any error, for
			// example a sheet row with a blank target column.
			if(!StringUtil.isObjNullOrEmpty(cedm.getTaskcode()) && !StringUtil.isObjNullOrEmpty(cedm.getTargetcolumn())){
				System.out.println("MAPP映射："+cedm.getTaskcode()+","+cedm.getTargetcolumn());
				sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd_mapp", cedm);
			
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// The row recorded in the error is the element's sheet row, the one being processed
			// when the failure happened; the message shows it counted from 1.
			error.setRow(cedm.getRow());
			error.setMessage(e.getMessage());
			// Rethrown after filling the error, so the caller gets both the exception and the
			// sheet row.
			throw e;
		}
	}
	
	
	/**删除dtd_mapp表数据*/
	public void deleteCaEtlDtdColumnMap(String taskCode, String targetColumn) {
		// Returns only when both values are empty; if just one is empty the delete still runs with
		// that key empty in the map.
		if(StringUtil.isObjNullOrEmpty(taskCode) && StringUtil.isObjNullOrEmpty(targetColumn)) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("taskcode", taskCode);
		param.put("targetcolumn", targetColumn);
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_mapp_key", param);
	}
	
	/**插入基表bat_task的Bean对象*/
	public void insertCaBatTask(CaBatTask task, boolean deleteBeforeInsert) {
		if(task == null) {
			return;
		}
		// When false, the insert relies on no row with the same task code already existing.
		if(deleteBeforeInsert) {//先删除之前相同主键的数据
			deleteCaBatTask(task.getTaskcode());
		}
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task", task);
	}
	
	/**保存或修改bat task数据
	 * @param task
	 */
	public void saveOrUpdateCaBatTask(CaBatTask task) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", task.getTaskcode());
		map.put("uuid", uuid);
		// Unlike insertCaBatTask, the delete always runs, and the insert uses the
		// insert_ca_bat_task_all statement.
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_task_key", task.getTaskcode());
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_all", task);
	}
	
	/**根据主键删除CA_BAT_TASK表数据
	 * @param taskCode
	 */
	public void deleteCaBatTask(String taskCode) {
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_task_key", taskCode);
	}
	
	/**插入基表bat_task_group的Bean对象*/
	public void insertCaBatGroup(CaBatGroup group) {
		if(group == null) {
			return;
		}
		// Runs before the empty check, but deleteCaBatGroup itself returns on an empty group code,
		// so an empty code leads to neither a delete nor an insert.
		deleteCaBatGroup(group.getTaskGroup());//先删除之前相同主键的数据
		if(StringUtil.isObjNullOrEmpty(group.getTaskGroup())){
			return;
		}
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_group_mapp", group);
	}
	
	/**根据主键删除CA_BAT_GROUP数据*/
	public void deleteCaBatGroup(String taskGroup) {
		if(StringUtil.isObjNullOrEmpty(taskGroup)) {
			return;
		}
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_group_key", taskGroup);
	}
	
	/**根据taskgroup先删后插*/
	public void insertCaBatTaskGroup(List<CaBatTaskGroup> groupList) {
		if(null == groupList || groupList.isEmpty()) {
			return;
		}
		// Only the first element's group code is cleared, so the list is expected to belong to a
		// single task group.
		deleteCaBatTaskGroup(groupList.get(0).getTaskGroup());
		for(CaBatTaskGroup taskGroup : groupList) {
			sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_group", taskGroup);
		}
	}
	
	/**根据任务编码先删除再插入
	 * @param cbtgrList
	 */
	public void insertCaBatTaskGroupRel(List<CaBatTaskGroupRel> cbtgrList) {
		if(null == cbtgrList || cbtgrList.isEmpty()) {
			return;
		}
		// One map is reused, and each pass overwrites taskCode before the delete.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Only the task code is passed to the delete, so all relations of each task are removed,
		// for every group.
		for(CaBatTaskGroupRel cbtgr : cbtgrList) {
			paramMap.put("taskCode", cbtgr.getTaskCode());
			sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_task_group_rel_key", paramMap);
		}
		// All deletes finish before any insert, so two entries with the same task code both remain
		// instead of the second delete removing the first insert.
		for(CaBatTaskGroupRel cbtgr : cbtgrList) {
			sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_group_rel", cbtgr);
		}
	}
	
	/**根据任务编码和任务组先删除再插入
	 * @param cbtgr
	 */
	public void insertCaBatTaskGroupRel(CaBatTaskGroupRel cbtgr) {
		if(null == cbtgr) {
			return;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Here the delete key holds the task group as well as the task code.
		paramMap.put("taskCode", cbtgr.getTaskCode());
		paramMap.put("taskGroup", cbtgr.getTaskGroup());
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_task_group_rel_key", paramMap);
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_group_rel", cbtgr);
	}
	
	/**根据主键删除CA_BAT_TASK_GROUP数据
	 * @param taskGroup
	 */
	public void deleteCaBatTaskGroup(String taskGroup) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("taskGroup", taskGroup);
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.del_ca_bat_task_group_key", paramMap);
	}
	
	/**插入基表bat_task_flow的Bean对象*/
	public void insertTaskDispatchFlowData(Map<String, String> map) {
		// The same map feeds the delete and the insert, so it must carry both the key and every
		// column value.
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.delete_ca_bat_task_flow_by_key", map);
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_flow", map);
	}
	
	/**插入基表bat_task_flow的Bean对象*/
	public void insertTaskDispatchFlowDataCheck(Map<String, Object> map) {
		// A row is inserted only when this query finds no flow code; an existing flow is left as
		// it is.
		String flowCode = (String) sqlSession.selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_task_flow", map);
		if(StringUtil.isNullOrEmpty(flowCode)) {
			// The defaults are written into the caller's map in place: auto set to "0", everyday
			// dispatch frequency, and fixed begin and end dates.
			map.put("auto", "0");
			map.put("dispatchFreq", TaskFlowFrequency.EVERYDAY.getValue());
			map.put("beginDate", DatetimeUtil.convertStrToDate("2010-12-31", "yyyy-MM-dd"));
			map.put("endDate", DatetimeUtil.convertStrToDate("2099-12-31", "yyyy-MM-dd"));
			sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_flow", map);
		}
	}
	
	/**插入基表bat_task_t的Bean对象
	 * @param cbtt
	 */
	public void insertCaBatTaskT(CaBatTaskT cbtt) {
		System.out.println("任务代码："+"======================="+cbtt.getTaskCode());
		// The whole bean is the delete parameter, so the key values come from its fields.
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.delete_ca_bat_task_t_by_key", cbtt);
		sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_t", cbtt);
	}
	
	/**插入基表bat_task_rsrc的Bean对象
	 * @param rsrcList 相同唯一键的数据list
	 * @param taskCode 任务代码，taskCode一样
	 */
	public void insertCaEtlDtdRsrcList(List<CaEtlDtdRsrc> rsrcList, String taskCode) {
		// Clears by the given taskCode, not by the elements' own codes; null elements in the list
		// are skipped.
		sqlSession.delete("com.valbetor.etl.mybatis.public.dataMapp.delete_ca_bat_task_rsrc_by_key", taskCode);
		for(CaEtlDtdRsrc rsrc : rsrcList) {
			if(null == rsrc) {
				continue;
			}
			sqlSession.insert("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_bat_task_rsrc", rsrc);
		}
	}
	
	/**使用绑定参数执行删除语句*/
	private void executeDelete(String sql, String... params) {
		// The connection belongs to the session, so only the statement is closed here.
		Connection conn = sqlSession.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for(int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds the first placeholder.
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch(SQLException e) {
			// The checked SQLException is wrapped in MyBatis's unchecked PersistenceException, so
			// callers need not declare it.
			throw new PersistenceException(e);
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch(SQLException ignore) {
				}
			}
		}
		// These deletes bypass MyBatis, so the session's local cache is cleared to stop earlier
		// cached query results from still showing deleted rows.
		sqlSession.clearCache();
	}
	
	/**根据任务组批量删除相关数据
	 * @param group
	 */
	public void deleteAllImportDataByGroup(CaBatGroup group) {
		String taskGroup = group.getTaskGroup();
		String flowCode = group.getDispatchFlow();
		String sysCode = group.getSystemCode();
		// The first six deletes take task codes from ca_bat_task_group_rel, while the last two
		// take them from ca_bat_task_group.
		String taskSql = "DELETE FROM ca_bat_task "
				+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		String dtdSql = "DELETE FROM ca_etl_dtd "
				+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		String dtdsrcSql = "DELETE FROM CA_ETL_DTD_SRC "
				+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		String mappSql = "DELETE FROM CA_ETL_DTD_COLUMN_MAP "
				+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		String rsrcSql = "DELETE FROM CA_ETL_DTD_RSRC"
					+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		String instanceSql = "DELETE FROM CA_BAT_TASK_INSTANCE "
				+ " WHERE task_code IN (SELECT task_code FROM ca_bat_task_group_rel WHERE task_group = ?) ";
		// Three placeholders in the order flow, system, group, matching the executeDelete call
		// below.
		String taskTSql = "DELETE FROM CA_BAT_TASK_T "
			+ " WHERE flow_code = ? AND system_code = ? AND task_code IN (SELECT task_code FROM ca_bat_task_group WHERE task_group = ?)";	
		// Only dependencies of type TASK are removed.
		String dependSql = "DELETE FROM CA_BAT_TASK_DEPEND "
				 + " WHERE depend_type = 'TASK' "
				 + " AND task_code IN (SELECT task_code FROM ca_bat_task_group WHERE task_group = ?)";
		
		// Each delete is a separate statement; a failure throws PersistenceException and stops the
		// rest, leaving the earlier deletes to the caller's commit or rollback.
		executeDelete(taskSql, taskGroup);
		System.out.println("========================================根据任务组删除ca_bat_task数据成功！");
		executeDelete(dtdSql, taskGroup);
		System.out.println("========================================根据任务组删除ca_etl_dtd数据成功！");
		executeDelete(dtdsrcSql, taskGroup);
		System.out.println("========================================根据任务组删除CA_ETL_DTD_SRC数据成功！");
		executeDelete(mappSql, taskGroup);
		System.out.println("========================================根据任务组删除CA_ETL_DTD_COLUMN_MAP数据成功！");
		executeDelete(rsrcSql, taskGroup);
		System.out.println("========================================根据任务组删除CA_ETL_DTD_COLUMN_MAP数据成功！");
		executeDelete(instanceSql, taskGroup);
		System.out.println("========================================根据任务组删除CA_ETL_DTD_COLUMN_MAP数据成功！");
		executeDelete(taskTSql, flowCode, sysCode, taskGroup);
		System.out.println("========================================根据任务组删除CA_BAT_TASK_T数据成功！");
		executeDelete(dependSql, taskGroup);
		System.out.println("========================================根据任务组删除CA_BAT_TASK_DEPEND数据成功！");
	}
	
	/**根据任务群组信息生成一个任务和依赖关系
	 * @param group
	 * @param multiTaskGroupList
	 */
	public void insertGroupTaskAndDepend(CaBatGroup group, List<CaBatTaskGroup> multiTaskGroupList) throws Exception {
		// The group code is used as the task code, so the group itself becomes one task in its
		// dispatch flow.
		TaskDao taskDao = new TaskDao();
		
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("flowCode", group.getDispatchFlow());
		para.put("systemCode", group.getSystemCode());
		para.put("taskCode", group.getTaskGroup());
		para.put("taskName", group.getTaskGroupName());
		para.put("taskType", "2");
		para.put("task_para", "");
		para.put("errorSkip", "0");
		para.put("executeNO", "3");
		para.put("maxTime", "20");
		para.put("programCode", "");
		para.put("taskFreq", "15");
		para.put("exeTime", "00:00:00");
		
		try{
		// Switches the shared connection to manual commit; the setting remains on the session's
		// connection after this method returns.
		commonDao.getSqlSession().getConnection().setAutoCommit(false);
		taskDao.delTask(commonDao, group.getTaskGroup(), group.getSystemCode(), group.getDispatchFlow());
		taskDao.delTaskDepend(commonDao, group.getTaskGroup());
		
		// Commits the deletions before the insert, so if the insert later fails the old task and
		// its dependencies are already gone.
		commonDao.getSqlSession().getConnection().commit();	
			taskDao.insertTask(commonDao, para);
			for(int i = 0; i < multiTaskGroupList.size(); i++) {
				CaBatTaskGroup caBatTaskGroup  = multiTaskGroupList.get(i);
				String taskCode = caBatTaskGroup.getTaskCode();
				// A dependency is added only when verfiyIsAddDepend returns true for that member
				// task.
				boolean isAddDepend = taskDao.verfiyIsAddDepend(commonDao, taskCode);
				if(isAddDepend) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("systemCode", 		group.getSystemCode());
					param.put("flowCode", 		    group.getDispatchFlow());
					// The group task is the dependent, and dependObj holds the member's task code,
					// so the group task waits on each selected member.
					param.put("taskCode", group.getTaskGroup());
					param.put("taskType", "2");
					param.put("dependObj", 			taskCode);
					param.put("dependType", 		"task");
					new TaskDependDao().addTaskDepend(commonDao, param);
				}
				
			}
			// This second commit covers the group task insert and all added dependencies.
			commonDao.getSqlSession().getConnection().commit();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
}
