/*
 * Turns task-execution log messages into CaCtlLog rows written through the injected
 * TaskFlowBaseDao. The three level methods all pass through one private method, which builds a
 * pipe-joined program name from the task's identifiers and stamps the current time, the level and
 * the message.
 */
package com.valbetor.etl.task.log;

import com.valbetor.etl.entity.CaCtlLog;
import com.valbetor.etl.task.constant.LogLevel;
import com.valbetor.etl.task.dao.TaskFlowBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskExecute;
import com.valbetor.jraf.util.DatetimeUtil;

/**
 * 任务执行日志输出
 */
public class TaskFlowLogger {
	private TaskFlowBaseDao tfBaseDao;
	
	public TaskFlowLogger(TaskFlowBaseDao tfBaseDao) {
		this.tfBaseDao = tfBaseDao;
	}
	
	public void logError(CaBatTaskExecute task, String logInfo) {
		log(task, logInfo, LogLevel.ERROR);
	}
	
	public void logInfo(CaBatTaskExecute task, String logInfo){
		log(task, logInfo, LogLevel.INFO);
	}
	
	public void logDebug(CaBatTaskExecute task, String logInfo){
		log(task, logInfo, LogLevel.DEBUG);
	}

	private void log(CaBatTaskExecute task, String logInfo, LogLevel logLevel) {
		String systemCode = task.getSystemCode();
		String flowCode = task.getFlowCode();
		String taskCode = task.getTaskCode();
		String batchNo = task.getBatchNo();
		Integer exeNo = task.getExeNo();
		// A task without an execution number is logged as execution 1, so the program name never
		// ends in "null".
		if (exeNo == null) {
			exeNo = new Integer(1);
		}
		// For system S, flow F, batch B, task T and execution 1 this yields "S|F|B|T|1"; the order
		// is system, flow, batch, task, execution.
		StringBuilder programName = new StringBuilder(32);
		programName.append(systemCode).append("|");
		programName.append(flowCode).append("|");
		programName.append(batchNo).append("|");
		programName.append(taskCode).append("|");
		programName.append(exeNo);
		CaCtlLog ctlLog = new CaCtlLog();
		ctlLog.setDatadate(task.getDataDate());
		ctlLog.setProgramname(programName.toString());
		ctlLog.setLogtime(DatetimeUtil.getNow());
		// Both forms of the level are stored: its value in loglevel and the enum constant's name
		// in logcode.
		ctlLog.setLoglevel(logLevel.value);
		ctlLog.setLogcode(logLevel.name());
		ctlLog.setLogdetail(logInfo);
		tfBaseDao.writeCtlLog(ctlLog);
	}
}
