/*
 * Creates and clears batch execution records for task flows, and checks flow configuration for
 * dependency cycles. A dispatch first saves RUNNING flow-execution rows in one transaction, then
 * prepareTaskFlow reads those rows back by batch number and writes task-init rows in a second
 * transaction, splitting sub-flows by corp and tasks by area number. A reset deletes a batch's
 * task inits, task executions, flow executions and history in four separate transactions. Two
 * nested schedulers pick an agent server by rotation or by tag, and verifyTaskFlow walks
 * dependencies back from the "End" task.
 */
package com.valbetor.etl.task.service;

import com.valbetor.etl.task.constant.BooleanCharacter;
import com.valbetor.etl.task.constant.DispatchWay;
import com.valbetor.etl.task.constant.TaskExecuteStatus;
import com.valbetor.etl.task.constant.TaskFlowState;
import com.valbetor.etl.task.dao.TaskFlowBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskAgentServer;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.etl.task.entity.CaBatTaskExecute;
import com.valbetor.etl.task.entity.CaBatTaskFlow;
import com.valbetor.etl.task.entity.CaBatTaskFlowCorpcode;
import com.valbetor.etl.task.entity.CaBatTaskFlowExecute;
import com.valbetor.etl.task.entity.CaBatTaskInit;
import com.valbetor.etl.task.entity.CaBatTaskQueryParameter;
import com.valbetor.etl.task.entity.CaBatTaskTPara;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFlowDispatchService {
	private Log log = new Log(TaskFlowDispatchService.class);
	private TaskFlowBaseDao tfBaseDao;
	private CommonDao commonDao;
	public TaskFlowDispatchService(CommonDao commonDao) {
		this.commonDao = commonDao;
		tfBaseDao = new TaskFlowBaseDao(commonDao);
	}

	public void dispatchTaskFlow(String systemCode, String flowCode, Date dataDate, String corpCode,
			DispatchWay dispatchWay) throws Exception {
		// The batch number is the current time to the second, so it also ties together every row
		// this dispatch writes.
		String batchNo = DatetimeUtil.getNow("yyyyMMddHHmmss");
		dispatchTaskFlow(batchNo, systemCode, flowCode, corpCode, dataDate, dispatchWay);
	}

	public void dispatchTaskFlow(String batchNo, String systemCode, String flowCode, String corpCode, Date dataDate,
			DispatchWay dispatchWay) throws Exception {
		// This must run first: prepareTaskFlow only finds flow executions with RUNNING status and
		// this batch number. The save commits on its own, so a later failure in preparation leaves
		// these flow-execution rows in place.
		saveTaskFlowExecuteInfo(systemCode, flowCode, dataDate, batchNo, corpCode, dispatchWay);

		prepareTaskFlow(systemCode, flowCode, dataDate, batchNo, corpCode);

	}

	public void prepareTaskFlow(String systemCode, String flowCode, Date dataDate, String batchNo, String corpCode)
			throws Exception {
		try {
			tfBaseDao.beginTransaction();
			CaBatTaskQueryParameter parameter = new CaBatTaskQueryParameter(systemCode, flowCode);
			List<CaBatTaskFlowExecute> flowExecutes = tfBaseDao.queryTaskFlowExecuteByStatus(systemCode, flowCode,
					batchNo, TaskFlowState.RUNNING.value);
			for (CaBatTaskFlowExecute flowExecute : flowExecutes) {
				// Each flow execution gets fresh task rows, so defaults and the sub-flow corp split
				// below apply to every execution.
				List<CaBatTaskInit> taskInits = tfBaseDao.queryTaskFlowAllTasks(parameter);
				for (CaBatTaskInit taskInit : taskInits) {
					// Every row gets its own id from the "ca_bat_task_i" sequence; the splits
					// below draw further ids and discard this one.
					taskInit.setTaskId(DBOprProxy.getNextSequenceNumber("ca_bat_task_i"));
					taskInit.setFlowId(flowExecute.getFlowId());
					taskInit.setBatchNo(batchNo);
					taskInit.setDataDate(dataDate);
					taskInit.setCorpCode(flowExecute.getCorpCode());
					taskInit.setStatus(TaskExecuteStatus.EXECUTE_READY.getValue());
					if (taskInit.getErrorSkip() == null) {
						taskInit.setErrorSkip(BooleanCharacter.FALSE.value);
					}
					// A task code containing "#" is read as "system#flow", so an untyped row like
					// that is treated as a sub-flow.
					if (taskInit.getTaskType() == null && taskInit.getTaskCode().contains("#")) {
						taskInit.setTaskType(TaskType.FLOW.value);
					}
					// A row whose type is still null is neither numbered nor saved.
					if (taskInit.getTaskType() == null) {
						continue;
					}

					// Defaults apply only when no execution number is configured: 3 for tasks, 1
					// for sub-flows.
					if (taskInit.getExecuteNo() == null) {
						if (TaskType.TASK.value.equals(taskInit.getTaskType())) {
							taskInit.setExecuteNo(3);
						} else if (TaskType.FLOW.value.equals(taskInit.getTaskType())) {
							taskInit.setExecuteNo(1);
							String subFlowCode = taskInit.getTaskCode();
							String[] sysFlow = subFlowCode.split("#");
							// The sub-flow is looked up with a null corp; when found, its corp and
							// name (plus a fixed suffix) replace the values copied from the flow
							// execution.
							CaBatTaskFlow taskFlow = tfBaseDao.queryTaskFlowInfo(sysFlow[0], sysFlow[1], null);
							if (null != taskFlow) {
								taskInit.setCorpCode(taskFlow.getCorpCode());
								taskInit.setTaskName(taskFlow.getDispatchFlowname() + "子任务流");
							}
							// flowCorps stays null when the lookup above returned null, so the
							// sub-flow falls through to a single save.
							List<CaBatTaskFlowCorpcode> flowCorps = null == taskFlow ? null : tfBaseDao.queryFlowHasBaseCorpCode(taskFlow.getSystemCode(),
									taskFlow.getDispatchFlow());
							// The split needs at least two corps: with three corps the same object
							// is saved three times, each time with a new id and that corp. With
							// zero or one corp the sub-flow is saved once below. A sub-flow with a
							// configured execution number skips this whole lookup and is saved
							// once with the flow execution's corp.
							if (null != flowCorps && !flowCorps.isEmpty() && flowCorps.size() > 1) {
								for (CaBatTaskFlowCorpcode corp : flowCorps) {
									taskInit.setTaskId(DBOprProxy.getNextSequenceNumber("ca_bat_task_i"));
									taskInit.setCorpCode(corp.getCorpCode());
									tfBaseDao.saveTaskFlowInit(taskInit);
								}
								// Skips the type-based save below, which would otherwise add one
								// more row.
								continue;
							}
						}
					}
					if (TaskType.TASK.value.equals(taskInit.getTaskType())) {
						// A comma-separated area list fans the task out: "A1,A2" gives two rows
						// with corp A1 and A2, each with a fresh id. With no parameter row or an
						// empty area list, one row is saved with the flow execution's corp.
						CaBatTaskTPara para = tfBaseDao.queryTaskTPara(taskInit.getTaskCode());
						if (null == para || StringUtil.isNullOrEmpty(para.getAreaNo())) {
							tfBaseDao.saveTaskFlowInit(taskInit);
						} else {
							String[] areaNos = para.getAreaNo().split(",");
							for (String areaNo : areaNos) {
								taskInit.setTaskId(DBOprProxy.getNextSequenceNumber("ca_bat_task_i"));
								taskInit.setCorpCode(areaNo);
								tfBaseDao.saveTaskFlowInit(taskInit);
							}
						}
					} else {
						tfBaseDao.saveTaskFlowInit(taskInit);
					}
				}
			}
			// One commit covers every row written for every flow execution; any exception rolls
			// all of them back and is rethrown to the caller.
			tfBaseDao.commitTransaction();
			log.logInfo("预处理任务流成功！");
		} catch (Exception e) {
			log.logError("预处理任务流失败", e);
			tfBaseDao.rollbackTransaction();
			throw e;
		}
	}

	public void saveTaskFlowExecuteInfo(String systemCode, String flowCode, Date dataDate, String batchNo,
			String corpCode, DispatchWay dispatchWay) throws Exception {
		try {
			tfBaseDao.beginTransaction();
			// 生成job流执行记录
			CaBatTaskFlow flow = tfBaseDao.queryTaskFlowInfo(systemCode, flowCode, corpCode);
			// With configured corps, one execution is written per corp and the corpCode argument
			// only affects the flow lookup above. With none, a single execution uses the given
			// corp.
			List<CaBatTaskFlowCorpcode> flowCorps = tfBaseDao.queryFlowHasBaseCorpCode(systemCode, flowCode);
			if (null != flowCorps && !flowCorps.isEmpty()) {
				for (CaBatTaskFlowCorpcode corp : flowCorps) {
					CaBatTaskFlowExecute flowExecute = new CaBatTaskFlowExecute();
					flowExecute.setFlowId(DBOprProxy.getNextSequenceNumber("ca_bat_taskflow_execute"));
					flowExecute.setSystemCode(systemCode);
					flowExecute.setFlowCode(flowCode);
					flowExecute.setDataDate(dataDate);
					flowExecute.setBatchNo(batchNo);
					flowExecute.setCorpCode(corp.getCorpCode());
					flowExecute.setStartTime(DatetimeUtil.getNow());
					flowExecute.setExecuteStatus(TaskFlowState.RUNNING.value);
					flowExecute.setDispatchWay(dispatchWay.getValue());
					flowExecute.setDataDate(dataDate);
					// The data-date rule always comes from the flow found with the caller's corp,
					// even for per-corp rows.
					flowExecute.setDataDateRule(flow.getDataDateRule());
					tfBaseDao.saveTaskFlowExecute(flowExecute);
				}
			} else {
				CaBatTaskFlowExecute flowExecute = new CaBatTaskFlowExecute();
				flowExecute.setFlowId(DBOprProxy.getNextSequenceNumber("ca_bat_taskflow_execute"));
				flowExecute.setSystemCode(systemCode);
				flowExecute.setFlowCode(flowCode);
				flowExecute.setDataDate(dataDate);
				flowExecute.setBatchNo(batchNo);
				flowExecute.setCorpCode(corpCode);
				flowExecute.setStartTime(DatetimeUtil.getNow());
				flowExecute.setExecuteStatus(TaskFlowState.RUNNING.value);
				flowExecute.setDispatchWay(dispatchWay.getValue());
				flowExecute.setDataDate(dataDate);
				flowExecute.setDataDateRule(flow.getDataDateRule());
				tfBaseDao.saveTaskFlowExecute(flowExecute);
			}
			tfBaseDao.commitTransaction();
			log.logInfo("保存任务流执行信息成功！");
		} catch (Exception e) {
			log.logError("保存任务流执行信息失败", e);
			tfBaseDao.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Only the system code and batch number are forwarded; flowCode and dataDate are ignored here.
	 * Each step commits on its own and swallows its failure, so the later deletions still run.
	 */
	public void resetTaskFlow(String systemCode, String flowCode, Date dataDate, String batchNo) {
		delTaskFlowInit(systemCode, null, null, batchNo);
		delTaskExecuteInfo(systemCode, null, null, batchNo);
		delTaskFlowExecuteInfo(systemCode, null, null, batchNo);
		delTaskHisInfo(systemCode, batchNo);
	}

	private void delTaskHisInfo(String systemCode, String batchNo) {
		try {
			tfBaseDao.beginTransaction();
			tfBaseDao.delTaskHis(systemCode, batchNo);
			tfBaseDao.commitTransaction();
			log.logInfo("预处理信息删除成功！");
		} catch (Exception e) {
			log.logError("预处理信息删除失败", e);
			tfBaseDao.rollbackTransaction();
		}
	}

	public void delTaskFlowInit(String systemCode, String flowCode, Date dataDate, String batchNo) {
		try {
			tfBaseDao.beginTransaction();
			CaBatTaskInit taskInit = new CaBatTaskInit();
			taskInit.setSystemCode(systemCode);
			taskInit.setFlowCode(flowCode);
			taskInit.setBatchNo(batchNo);
			taskInit.setDataDate(dataDate);
			tfBaseDao.delTaskFlowInit(taskInit);
			tfBaseDao.commitTransaction();
			log.logInfo("预处理信息删除成功！");
		} catch (Exception e) {
			log.logError("预处理信息删除失败", e);
			tfBaseDao.rollbackTransaction();
		}
	}

	public void delTaskExecuteInfo(String systemCode, String flowCode, Date dataDate, String batchNo) {
		try {
			tfBaseDao.beginTransaction();
			CaBatTaskExecute flowExecute = new CaBatTaskExecute();
			flowExecute.setSystemCode(systemCode);
			flowExecute.setFlowCode(flowCode);
			flowExecute.setDataDate(dataDate);
			flowExecute.setBatchNo(batchNo);
			tfBaseDao.deleteTaskExecute(flowExecute);
			tfBaseDao.commitTransaction();
			log.logInfo("清空任务流执行队列信息成功！");
		} catch (Exception e) {
			log.logError("清空任务流执行队列信息失败", e);
			tfBaseDao.rollbackTransaction();
		}
	}

	public void delTaskFlowExecuteInfo(String systemCode, String flowCode, Date dataDate, String batchNo) {
		try {
			tfBaseDao.beginTransaction();
			CaBatTaskFlowExecute flowExecute = new CaBatTaskFlowExecute();
			flowExecute.setSystemCode(systemCode);
			flowExecute.setFlowCode(flowCode);
			flowExecute.setDataDate(dataDate);
			flowExecute.setBatchNo(batchNo);
			tfBaseDao.delTaskFlowExecute(flowExecute);
			tfBaseDao.commitTransaction();
			log.logInfo("删除任务流执行信息成功！");
		} catch (Exception e) {
			log.logError("删除任务流执行信息失败", e);
			tfBaseDao.rollbackTransaction();
		}
	}

	/**
	 * The value strings are what the task-type fields hold and are compared against in
	 * prepareTaskFlow.
	 */
	enum TaskType {
		START("0"),
		TASK("1"),
		FLOW("2"),
		END("3"),
		NEXT(null);
		final String value;

		private TaskType(String value) {
			this.value = value;
		}
	}

	static class RoundRobinSchedule {
		/**
		 * One position is shared by every caller and every array, so different server lists
		 * interleave their turns.
		 */
		private static Integer pos = 0;
		private static Object lock = new Object();

		private RoundRobinSchedule() {
		}

		public static Object getServer(Object[] objs) {
			Object obj = null;
			synchronized (lock) {
				// The position wraps when it passes the end: with three servers, successive calls
				// return indexes 0, 1, 2, 0. If a shorter array follows, a position past its end
				// restarts at 0. An empty array makes the index access throw.
				if (pos > objs.length - 1) {
					pos = 0;
				}
				obj = objs[pos];
				pos++;
			}
			return obj;
		}
	}

	static class TagMatchSchedule {
		private static Object lock = new Object();
		private final static String DEFAULT_AGENT_SERVER = "default";

		private TagMatchSchedule() {
		}

		public static CaBatTaskAgentServer getServer(String agentTag, String agentServers,
				Map<String, CaBatTaskAgentServer> serverMap) {
			CaBatTaskAgentServer agentServer = null;
			synchronized (lock) {
				// Only servers whose agent code appears in the agentServers string are candidates,
				// and the first candidate whose tags contain the requested tag wins.
				for (CaBatTaskAgentServer server : serverMap.values()) {
					if (!agentServers.contains(server.getAgentCode()))
						continue;
					String agentTags = server.getAgentTag();
					// This checks the requested tag, so a blank tag skips every server and only
					// the default fallback can apply.
					if (StringUtil.isBlank(agentTag))
						continue;
					if (agentTags.contains(agentTag)) {
						agentServer = server;
						break;
					}
				}
				// The fallback is the map entry under "default", used only when agentServers names
				// it; otherwise the result is null.
				if (null == agentServer && agentServers.contains(DEFAULT_AGENT_SERVER)) {
					agentServer = serverMap.get(DEFAULT_AGENT_SERVER);
				}
				return agentServer;
			}
		}
	}
	
	
	/**
	 * 验证任务流执行是否有循环依赖
	 * @return
	 * 	 0:无循环依赖
	 *  -1:依赖关系中断或验证异常
	 *  -2:存在流程嵌套本身或任务循环依赖
	 */
	public int verifyTaskFlow(String systemCode,String flowCode){
		// The seed entry has no taskCode key, so it names the top flow in error messages, and a
		// sub-flow that leads back to the top flow matches it.
		List<Map<String,String>> flowList=new ArrayList<Map<String,String>>();
		Map<String,String> flowMap = new HashMap<String,String>();
		flowMap.put("systemCode", systemCode);
		flowMap.put("flowCode", flowCode);
		flowList.add(flowMap);
		return verifyTaskFlow(systemCode,flowCode,"End",flowList);
	}
	/**
	 * Depth-first walk from taskCode back through its dependencies. flowList holds the chain of
	 * flows and tasks currently being entered, and its first entry names the top flow in messages.
	 * Each sub-flow or task is added before recursing and removed after success, so only a flow
	 * nested in itself or a task reached again on its own path is reported as -2. Sibling reuse of
	 * a flow is allowed. A non-zero result stops the walk at once.
	 */
	public int verifyTaskFlow(String systemCode,String flowCode,String taskCode,List<Map<String,String>> flowList){
		// An empty target means the chain ends here, which counts as success.
		if(StringUtil.isNullOrEmpty(taskCode))
			return 0;
		List<CaBatTaskDepend> dependList=tfBaseDao.getTaskDepend(commonDao, systemCode, flowCode, taskCode);
		// A task with no dependency rows, including a sub-flow without an End task, breaks the
		// chain and yields -1.
		if(null==dependList||dependList.isEmpty()){
			log.logError("验证任务流配置错误，systemCode="+flowList.get(0).get("systemCode")+",flowCode="+flowList.get(0).get("flowCode")+" 依赖关系中断！");
			return -1;
		}
		Map<String,String> taskMap = new HashMap<String,String>();
		taskMap.put("systemCode", systemCode);
		taskMap.put("flowCode", flowCode);
		taskMap.put("taskCode", taskCode);
		// Map equality compares all keys, so three-key task entries never match two-key flow
		// entries.
		if(flowList.contains(taskMap)){
			log.logError("验证任务流配置错误，systemCode="+flowList.get(0).get("systemCode")+",flowCode="+flowList.get(0).get("flowCode")+" 存在任务循环依赖，形成死循环！");
			return -2;
		}
		flowList.add(taskMap);
		try{
			for(CaBatTaskDepend depend:dependList){
				String taskCodeTemp=depend.getTaskCode();
				String taskType=depend.getTaskType();
				// A sub-flow dependency is verified from that sub-flow's End task first, then the
				// walk goes on with the dependency object in the current flow.
				if("flow".equals(taskType)){
					String[] subTaskCodeArr=taskCodeTemp.split("#");
					Map<String,String> flowMap = new HashMap<String,String>();
					flowMap.put("systemCode", subTaskCodeArr[0]);
					flowMap.put("flowCode", subTaskCodeArr[1]);
					if(flowList.contains(flowMap)){
						log.logError("验证任务流配置错误，systemCode="+flowList.get(0).get("systemCode")+",flowCode="+flowList.get(0).get("flowCode")+" 存在流程嵌套本身，形成死循环！");
						return -2;
					}else{
						flowList.add(flowMap);
					}
					int subStatus=this.verifyTaskFlow(subTaskCodeArr[0], subTaskCodeArr[1], "End", flowList);
					if(subStatus!=0)
						return subStatus;
					else
						flowList.remove(flowMap);
				}
				String depengdObj=depend.getDependObj();
				int dependStatus=this.verifyTaskFlow(systemCode, flowCode, depengdObj, flowList);
				if(dependStatus!=0)
					return dependStatus;
			}
		}catch(Exception e){
			log.logError("验证任务流 systemCode="+flowList.get(0).get("systemCode")+",flowCode = "+flowList.get(0).get("flowCode")+" 异常!");
			return -1;
		}
		// Removing the task after success lets another branch reach the same task without a false
		// -2, as in diamond-shaped dependencies.
		flowList.remove(taskMap);
		return 0;
	}
}
