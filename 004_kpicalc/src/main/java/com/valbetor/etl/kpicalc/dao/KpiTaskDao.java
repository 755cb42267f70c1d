/*
 * Reads and updates KPI task control rows through MyBatis statements in one namespace, using the
 * SqlSession bound by getInstance. commitSession commits whatever that session has done.
 * queryPreTaskInfo picks the tasks ready to run at a level. At level 1 it returns every pending
 * task. At higher levels it keeps only tasks whose dependencies all have a recorded status of 3 or
 * more. For PAMS, the parameter maps carry the system, flow and batch codes.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTaskDepend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class KpiTaskDao {

	/**
	 * Prefix joined to every statement id, so it must match the mapper namespace.
	 */
	private static final String NS_PATH_KPITASK = "com.valbetor.etl.kpicalc.kpiTask.";
	
	private SqlSession sqlSession;
	
	/**
	 * Private, so instances come only from getInstance with a session attached.
	 */
	private KpiTaskDao() {
	}
	//创建新的实例，并绑定sqlSession
	public static KpiTaskDao getInstance(SqlSession sqlSession) {
		// Each call builds a new dao, so daos bound to one session share its transaction.
		KpiTaskDao dao = new KpiTaskDao();
		dao.sqlSession = sqlSession;
		return dao;
	}
	//调用sqlSession方法提交
	public void commitSession() {
		sqlSession.commit();
	}
	
	//更新任务状态
	public int updateTaskStatus(CaCtlKpiTask task) {
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("status", task.getStatus());
		para.put("batchNo", task.getBatchNo());
		para.put("taskCode", task.getTaskCode());
		para.put("flowCode", task.getFlowCode());
		para.put("systemCode", task.getSystemCode());
		// Gives the row count the update reports.
		int code = sqlSession.update(NS_PATH_KPITASK + "updateTaskStatus", para);
		return code;
	}
	
	/**
	 * 查询待执行的KPI清单
	 * 
	 * @param kpiParameter 参数
	 * @param exeLevel 执行的指标层级（如：1、2、3...）
	 * @return 指标清单
	 */
	@SuppressWarnings("unchecked")
	public List<CaCtlKpiTask> queryPreTaskInfo(KpiParameter kpiParameter, int exeLevel) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		List<CaCtlKpiTask> notExeTaskList = new ArrayList<CaCtlKpiTask>();
		List<CaCtlKpiTask> alreadyExecTaskList = new ArrayList<CaCtlKpiTask>();
		List<CaCtlKpiTaskDepend> dependList = new ArrayList<CaCtlKpiTaskDepend>();
		
		// For other system types, the statements below run with an empty map, apart from exeLevel.
		if (kpiParameter.getSysType().equals(SystemType.PAMS)) {
			params.put("systemCode", kpiParameter.getSystemCode());
			params.put("flowCode", kpiParameter.getFlowCode());
			params.put("batchNo", kpiParameter.getBatchNo());
			if (StringUtils.isNotBlank(kpiParameter.getKpiCode())) {
				// The key joins the KPI code and area number with "$", so "K01" and "0100" become
				// "K01$0100".
				params.put("kpiCodeTask", kpiParameter.getKpiCode()+"$"+kpiParameter.getAreaNo());//指标编号$地区号
			}
		}
		
		// Level 1 tasks are returned without any dependency check.
		if (1 == exeLevel) {//返回值：当前等级要执行的指标清单
			params.put("exeLevel", exeLevel);
			//ca_ctl_kpi_task
			notExeTaskList = sqlSession.selectList(NS_PATH_KPITASK + "query_not_exe_kpi", params);
			return notExeTaskList;
		} else if (exeLevel > 1) {
			params.put("exeLevel", exeLevel);
			notExeTaskList = sqlSession.selectList(NS_PATH_KPITASK + "query_not_exe_kpi", params);
			// Returning here skips the dependency and status queries when nothing is pending.
			if (notExeTaskList.isEmpty()) {
				return notExeTaskList;
			}
			//指标间的依赖关系CaCtlKpiTaskDepend
			dependList = sqlSession.selectList(NS_PATH_KPITASK + "query_all_task_depend", params);
			alreadyExecTaskList = sqlSession.selectList(NS_PATH_KPITASK + "query_already_exe_kpi", params);
			//对于taskCode和状态
			Map<String, String> alreadyExecTask = new HashMap<String, String>();
			for (CaCtlKpiTask t : alreadyExecTaskList) {
				alreadyExecTask.put(t.getTaskCode(), t.getStatus());
			}
			
			boolean flag = false;
			List<CaCtlKpiTask> notExeTaskListTmp = new ArrayList<CaCtlKpiTask>();
			//判断依赖任务是否结束
			for (CaCtlKpiTask task : notExeTaskList) {
				flag = taskDependIsAllExactDone(task, dependList, alreadyExecTask);
				if (flag) {
					notExeTaskListTmp.add(task);
				}
			}
			return notExeTaskListTmp;
		} else {
			// An exeLevel of 0 or below gives null, not an empty list.
			return null;
		}
	}
	
	
	/**
	 * Collects every dependObj listed for the task, then requires each to have a status that
	 * parses as an int of 3 or more. A task with no dependencies passes. With dependencies A at
	 * "3" and B at "2", the loop stops at B and gives false. A non-numeric status throws
	 * NumberFormatException.
	 */
	private boolean taskDependIsAllExactDone(CaCtlKpiTask task
			, List<CaCtlKpiTaskDepend> dependList
			, Map<String, String> alreadyExecTask) {
		
		/**
		 * 先根据当前任务编号找到该任务所依赖的指标清单
		 */
		List<String> dependTaskList = new ArrayList<String>();
		for (CaCtlKpiTaskDepend d : dependList) {
			if (task.getTaskCode().equals(d.getTaskCode())) {
				dependTaskList.add(d.getDependObj());
			}
		}
		
		/**
		 * 依赖任务没有状态或状态小于3时，视为尚未执行结束
		 */
		boolean flag = true;
		String status = null;
		for (String d : dependTaskList) {
			status = alreadyExecTask.get(d);
			if ((null == status) || Integer.parseInt(status) < 3) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * selectOne gives the single value of queryNotSubmitTask, or null when it returns no row.
	 */
	public Integer queryNotSubmitTask(KpiParameter kpiParameter) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SystemType.PAMS.equals(kpiParameter.getSysType())) {
			params.put("systemCode", kpiParameter.getSystemCode());
			params.put("flowCode", kpiParameter.getFlowCode());
			params.put("batchNo", kpiParameter.getBatchNo());
		}
		return sqlSession.selectOne(NS_PATH_KPITASK + "queryNotSubmitTask", params);
	}

	/**
	 * 对异常的KPI任务做数据重跑
	 * @param kpiParameter 参数
	 */
	public void reDealErrorKpiTask(KpiParameter kpiParameter) {
		// For non-PAMS system types, nothing is updated.
		if (SystemType.PAMS.equals(kpiParameter.getSysType())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("systemCode", kpiParameter.getSystemCode());
			params.put("flowCode", kpiParameter.getFlowCode());
			params.put("batchNo", kpiParameter.getBatchNo());
			sqlSession.update(NS_PATH_KPITASK + "reDealErrorKpiTask", params);
		}
	}
	public boolean hasNotExeKpiTask(KpiParameter kpiParameter) {
		// Passes the whole KpiParameter as the statement parameter; true only for a positive
		// count.
		Integer taskNum = sqlSession.selectOne(NS_PATH_KPITASK + "queryPreTaskInfoCount", kpiParameter);
		return taskNum > 0;
	}

	public void clearKpiTaskAndDepend(KpiParameter kpiParameter) {
		// Task rows are deleted first, then their dependency rows, both in the bound session.
		sqlSession.delete(NS_PATH_KPITASK + "deleteCaCtlKpiTask", kpiParameter);
		sqlSession.delete(NS_PATH_KPITASK + "deleteCaCtlKpiTaskDepend", kpiParameter);
	}
}
