/*
 * Sends dispatch, status and connection-test requests to agent servers as a JSON DispatchMessage
 * over a socket, then acts on the JSON reply. Each request writes the message, half-closes the
 * socket, reads the reply and branches on the reply's exeType. EXECUTE replies log the dispatch
 * outcome. EXECASE replies carry run status and drive the execute, history and init tables through
 * tfBaseDao inside a transaction, release the agent's concurrency slot and clear DispatchCache
 * entries. Those entries are keyed as batchNo-systemCode-flowCode-taskCode, a format built both
 * from reply fields and by generateCacheKey.
 */
package com.valbetor.etl.task.service;

import com.valbetor.etl.task.DispatchCache;
import com.valbetor.etl.task.DispatchMessage;
import com.valbetor.etl.task.constant.BooleanCharacter;
import com.valbetor.etl.task.constant.TaskExecuteStatus;
import com.valbetor.etl.task.dao.TaskFlowBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskAgentServer;
import com.valbetor.etl.task.entity.CaBatTaskExecute;
import com.valbetor.etl.task.entity.CaBatTaskInit;
import com.valbetor.etl.task.entity.CaBatTaskQueryParameter;
import com.valbetor.etl.task.exception.DispatchTaskFlowException;
import com.valbetor.etl.task.log.TaskFlowLogger;
import com.valbetor.etl.task.util.DatetimeVerifyUtils;
import com.valbetor.etl.util.IOUtils;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 远程服务请求
 */
public class TaskFlowRemoteService {

	private Log log = new Log(TaskFlowRemoteService.class);

	/**
	 * 执行类型 类型<br>
	 * <li>EXECUTE: 执行程序请求</li> <br>
	 * <li>OPERATION: 请求远程执行任务</li> <br>
	 * <li>EXECASE: 代理服务器执行结果返回</li> <br>
	 */
	enum ExeType {
		/**
		 * Each constant's name is sent as exeType and read back with valueOf after upper-casing,
		 * so renaming a constant changes the wire format.
		 */
		EXECUTE, OPERATION, EXECASE, CONNECT;
	}

	/**
	 * 远程执行代码<br>
	 * <li>执行代码: 0 调度成功，1 调度失败, 2 正在运行，3 执行成功， 4 执行失败，-1 执行异常</li> <br>
	 */
	enum ExeCode {
		DISPATCH_SUCCESS("0"), DISPATCH_FAILURE("1"), EXECUTING("2"), EXECUTE_SUCCESS("3"), EXECUTE_FAILURE("4"), EXECUTE_EXCEPTION(
			"-1");

		final String value;

		private ExeCode(String value) {
			this.value = value;
		}

		/**
		 * Scans the code strings in order; an unknown or null code throws IllegalArgumentException
		 * rather than returning null.
		 */
		static ExeCode getEnum(String value) {
			for (ExeCode m : ExeCode.values()) {
				if (m.getValue().equals(value)) {
					return m;
				} 
			}

			throw new IllegalArgumentException("无效枚举类型");
		}

		String getValue() {
			return value;
		}
	}

	private TaskFlowBaseDao tfBaseDao;

	private TaskFlowLogger logger;

	public TaskFlowRemoteService(CommonDao commonDao) {
		tfBaseDao = new TaskFlowBaseDao(commonDao);
		// The logger writes through the same DAO instance used for the task tables.
		logger = new TaskFlowLogger(tfBaseDao);
	}

	public boolean sendExecuteTaskCommand(CaBatTaskExecute task) {
		return sendDispatchMessage(task, ExeType.EXECUTE);
	}

	public boolean sendExecaseTaskCommand(CaBatTaskExecute task) {
		return sendDispatchMessage(task, ExeType.EXECASE);
	}

	/**
	 * 发送调度任务 1、发送任务，2、处理返回，3、记录日志
	 * 
	 * @param task
	 */
	private boolean sendDispatchMessage(CaBatTaskExecute task, ExeType exeType) {
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			socket = new Socket(task.getHostIp(), task.getHostPort());
			out = socket.getOutputStream();

			String dispatchMessage = buildDispatchMessage(task, exeType);
			IOUtils.writeToOutputStream(out, dispatchMessage); // 将调度信息写入输出流
			// Half-closing the output marks the end of the message, so the agent can read to end
			// of stream before it replies.
			socket.shutdownOutput();

			in = socket.getInputStream(); // 读取返回信息
			String backMsg = IOUtils.readFromInputStream(in);
			boolean dispatchSuccess = processBackMsg(task, backMsg); // 处理反馈信息
			return dispatchSuccess;
		} catch (Exception e) {
			throw new DispatchTaskFlowException("无法连接代理服务器，IP:[" + task.getHostIp() + "],端口：["
					+ task.getHostPort() + "]！", e);
		} finally {
			IOUtils.close(in);
			IOUtils.close(out);
			closeSocket(socket);
		}
	}

	/**
	 * 构造任务发送消息
	 * 
	 * @param taskExecute
	 * @return
	 * @throws Exception
	 */
	private String buildDispatchMessage(CaBatTaskExecute taskExecute, ExeType exeType) throws Exception {
		DispatchMessage dm = new DispatchMessage();
		dm.setExeType(exeType.name());
		dm.setHostIp(taskExecute.getHostIp());
		dm.setHostPort(taskExecute.getHostPort());
		dm.setProgramCode(taskExecute.getProgramCode());
		dm.setProgramPath(taskExecute.getExecProgram());
		dm.setProgramType(taskExecute.getProgramType());
		dm.setLogPath(taskExecute.getLogPath());
		dm.setSystemCode(taskExecute.getSystemCode());
		dm.setFlowCode(taskExecute.getFlowCode());
		// The data date travels as a yyyy-MM-dd string.
		dm.setDataDate(DatetimeUtil.convertDateToStr(taskExecute.getDataDate(), "yyyy-MM-dd"));
		dm.setBatchNo(taskExecute.getBatchNo());
		dm.setTaskCode(taskExecute.getTaskCode());
		dm.setTaskGroup(taskExecute.getTaskGroup());
		dm.setExeNo(taskExecute.getExeNo());

		String taskPara = taskExecute.getTaskPara();
		if (StringUtils.isNotBlank(taskPara)) {
			// Several parameters are joined with @, e.g. "a@b" is sent as two parameters.
			String[] taskParas = taskPara.split("@");
			for (int i = 0, len = taskParas.length; i < len; i++) {
				dm.addTaskPara(taskParas[i]);
			}
		}

		return dm.toJSONString();
	}

	/**
	 * 处理远程返回信息
	 * 
	 * @param task
	 * @param msg
	 * @throws Exception
	 */
	public boolean processBackMsg(CaBatTaskExecute task, String msg) throws Exception {
		DispatchMessage dm = (DispatchMessage) JsonUtil.convertJson2Pojo(msg, DispatchMessage.class);
		String exeType = dm.getExeType();
		// The branch follows the type the agent replies with, not the type that was sent; an
		// unknown or null type fails in valueOf before the switch.
		ExeType type = ExeType.valueOf(exeType.toUpperCase());
		
		switch (type) {
			case EXECUTE:
				return processExecuteBackMsg(task, dm);
			case EXECASE:
				processExecaseBackMsg(task, dm);
				// A status reply counts as handled once processed; failures surface as exceptions.
				return true;
			case OPERATION:
				return true;
			case CONNECT:
				return true;
			default:
				throw new UnknowRemoteExecuteTypeException("未知远程执行类型！");
		}
	}

	/**
	 * 处理远程执行 <br>
	 * 1、正常返回 2、异常错误
	 * 
	 * @param task
	 * @param dm
	 */
	private boolean processExecuteBackMsg(CaBatTaskExecute task, DispatchMessage dm) {
		String taskCode = dm.getTaskCode();
		String exeCode = dm.getExeCode();
		String exeInfo = dm.getExeInfo();
		String batchNo = dm.getBatchNo();
		String systemCode = dm.getSystemCode();
		String flowCode = dm.getFlowCode();
		// Same key layout as generateCacheKey, but built from the reply's fields. The start time
		// is set to now for every EXECUTE reply, whatever its code.
		String cacheKey = batchNo + "-" + systemCode + "-" + flowCode + "-" + taskCode;
		DispatchCache.addStartDate(cacheKey, new Date());

		// Codes other than the two dispatch outcomes leave dispatchSuccess true.
		ExeCode code = ExeCode.getEnum(exeCode);
		boolean dispatchSuccess = true;
		// getEnum runs before the transaction opens, so an unknown code throws with nothing to
		// roll back.
		tfBaseDao.beginTransaction();
		
		try {
			switch (code) {
			case DISPATCH_SUCCESS:
				logger.logInfo(task, exeInfo);
				break;
			case DISPATCH_FAILURE:
				logger.logError(task, exeInfo);
				dispatchSuccess = false;
				break;
			default:
				break;
			}
			
			tfBaseDao.commitTransaction();
			return dispatchSuccess;
		} catch (Exception e) {
			tfBaseDao.rollbackTransaction();
			throw new DispatchTaskFlowException("处理任务流调度返回数据异常！", e);
		}
	}

	/**
	 * 处理代理服务器返回值
	 * 
	 * @param taskExecute
	 * @param dm
	 */
	private void processExecaseBackMsg(CaBatTaskExecute taskExecute, DispatchMessage dm) {
		String exeCode = dm.getExeCode();
		String exeInfo = dm.getExeInfo();
		ExeCode code = ExeCode.getEnum(exeCode);
		try {
			tfBaseDao.beginTransaction();
			
			// EXECUTE_FAILURE and EXECUTE_EXCEPTION both go through processFailure with ERROR; the
			// dispatch codes 0 and 1 fall to the default branch.
			switch (code) {
				case EXECUTE_SUCCESS:
					this.processSuccess(taskExecute, exeInfo);
					break;
				case EXECUTE_FAILURE:
					this.processFailure(taskExecute, TaskExecuteStatus.ERROR, exeInfo);
					break;
				case EXECUTING:
					this.processExecuting(taskExecute);
					break;
				case EXECUTE_EXCEPTION:
					this.processFailure(taskExecute, TaskExecuteStatus.ERROR, exeInfo);
					break;
				default:
					this.processUnknownExecute(taskExecute);
					break;
			}
			
			tfBaseDao.commitTransaction();
		} catch (Exception e) {
			tfBaseDao.rollbackTransaction();
			throw new DispatchTaskFlowException(e);
		}
	}
	
	/**
	 * 执行任务成功
	 * @param taskExecute
	 * @param exeInfo
	 */
	private void processSuccess(CaBatTaskExecute taskExecute, String exeInfo) {
		CaBatTaskQueryParameter parameter = new CaBatTaskQueryParameter();
		parameter.setSystemCode(taskExecute.getSystemCode());
		parameter.setFlowCode(taskExecute.getFlowCode());
		parameter.setBatchNo(taskExecute.getBatchNo());
		// The init row is looked up by the main task code, so each subtask outcome is counted on
		// its parent; an empty result makes get(0) throw.
		parameter.setTaskCode(taskExecute.getMainTaskCode());
		
		try {
			CaBatTaskInit taskInit = tfBaseDao.queryTaskInit(parameter).get(0);
			// The execute row is copied to history as SUCCESS_END before it is deleted, then the
			// parent's success count is raised by one.
			tfBaseDao.insertTaskExecuteHis(taskExecute, TaskExecuteStatus.SUCCESS_END);
			tfBaseDao.deleteTaskExecute(taskExecute);
			taskInit.setSubtaskNormo(taskInit.getSubtaskNormo() + 1);
			
			tfBaseDao.updateTaskInitStatus(taskInit, TaskExecuteStatus.SUCCESS_END);
			releaseAgentServerConcurrency(taskExecute.getHostIp(), taskExecute.getHostPort());
			String cacheKey = generateCacheKey(taskExecute);
			
			DispatchCache.removeStartDate(cacheKey);
			DispatchCache.removeMaxTime(cacheKey);
			logger.logInfo(taskExecute, exeInfo);
		} catch (Exception e) {
			throw new DispatchTaskFlowException("处理任务执行成功返回信息异常！", e);
		}
	}
	
	/**
	 * 执行任务失败
	 * @param taskExecute
	 * @param status
	 * @param exeInfo
	 */
	private void processFailure(CaBatTaskExecute taskExecute, TaskExecuteStatus status, String exeInfo) {
		try {
			// Retry branch: e.g. executeNo 2 and exeNo 2 puts the task back to DISPATCH_READY with
			// exeNo 3, and the next failure finds 2 < 3 and takes the error branch. A retry keeps
			// the agent slot and the cache entries.
			if (taskExecute.getExecuteNo() >= taskExecute.getExeNo()) {
				taskExecute.setStatus(TaskExecuteStatus.DISPATCH_READY.getValue());
				taskExecute.setExeNo(taskExecute.getExeNo() + 1);
				
				tfBaseDao.updateTaskExecuteInfo(taskExecute);
			} else {
				this.processExecuteError(taskExecute, status);
				releaseAgentServerConcurrency(taskExecute.getHostIp(), taskExecute.getHostPort());
				
				String cacheKey = generateCacheKey(taskExecute);
				DispatchCache.removeStartDate(cacheKey);
				DispatchCache.removeMaxTime(cacheKey);
			}
			
			// Both branches log the error and commit here, inside the transaction opened by
			// processExecaseBackMsg.
			logger.logError(taskExecute, exeInfo);
			tfBaseDao.commitTransaction();
		} catch (Exception e) {
			throw new DispatchTaskFlowException("处理任务执行失败返回信息异常！", e);
		}
	}
	
	/**
	 * 错误处理
	 * @param taskExecute
	 * @param status
	 */
	private void processExecuteError(CaBatTaskExecute taskExecute, TaskExecuteStatus status) {
		CaBatTaskQueryParameter parameter = new CaBatTaskQueryParameter();
		parameter.setSystemCode(taskExecute.getSystemCode());
		parameter.setFlowCode(taskExecute.getFlowCode());
		parameter.setBatchNo(taskExecute.getBatchNo());
		parameter.setTaskCode(taskExecute.getMainTaskCode());
		
		CaBatTaskInit taskInit = tfBaseDao.queryTaskInit(parameter).get(0);
		
		// With error skip set, both history and init end as ERROR_END. Otherwise history records
		// the given status (ERROR when null) and init is set to ERROR. Both paths add one subtask
		// error.
		if (BooleanCharacter.TRUE.value.equals(taskExecute.getErrorSkip())) {
			tfBaseDao.insertTaskExecuteHis(taskExecute, TaskExecuteStatus.ERROR_END);
			tfBaseDao.deleteTaskExecute(taskExecute);
			
			taskInit.setSubtaskError(taskInit.getSubtaskError() + 1);
			tfBaseDao.updateTaskInitStatus(taskInit, TaskExecuteStatus.ERROR_END);
		} else {
			tfBaseDao.insertTaskExecuteHis(taskExecute, (status == null) ? TaskExecuteStatus.ERROR : status);
			tfBaseDao.deleteTaskExecute(taskExecute);
			
			taskInit.setSubtaskError(taskInit.getSubtaskError() + 1);
			tfBaseDao.updateTaskInitStatus(taskInit, TaskExecuteStatus.ERROR);
		}
		
		tfBaseDao.commitTransaction();
	}
	
	/**
	 * 运行中处理
	 * @param taskExecute
	 */
	private void processExecuting(CaBatTaskExecute taskExecute) {
		String cacheKey = generateCacheKey(taskExecute);
		// A max time of zero or less disables the timeout check.
		int maxTime = DispatchCache.getMaxTime(cacheKey);

		if (maxTime > 0) {
			Date startDate = DispatchCache.getStartDate(cacheKey);
			// With no recorded start, the clock starts now, so this report cannot time out.
			if (startDate == null) {
				startDate = new Date();
				DispatchCache.addStartDate(cacheKey, startDate);
			}

			// The elapsed time is checked against maxTime in minutes.
			boolean beyond = DatetimeVerifyUtils.verifyTimeBeyond(startDate, new Date(), maxTime,
				DatetimeVerifyUtils.TimeType.MINUTE);
			if (beyond) {
				// A separate OPERATION request goes to the same agent first; if that connection
				// fails it throws, and processFailure is not reached.
				this.sendDispatchMessage(taskExecute, ExeType.OPERATION);// 写任务停止
				// EXECUTE_TIMEOVER reaches history only when processFailure takes its error
				// branch.
				this.processFailure(taskExecute, TaskExecuteStatus.EXECUTE_TIMEOVER, "任务执行超时！");
			}
		}
	}
	
	/**
	 * 执行异常处理
	 * @param taskExecute
	 */
	private void processExecuteException(CaBatTaskExecute taskExecute) {
		this.processFailure(taskExecute, TaskExecuteStatus.ERROR, "执行异常！");
	}
	
	/**
	 * 未知执行结果处理
	 * @param taskExecute
	 */
	private void processUnknownExecute(CaBatTaskExecute taskExecute) {
		// An unknown result frees the agent slot and clears the start time, but leaves the execute
		// row and the max time in place.
		this.releaseAgentServerConcurrency(taskExecute.getHostIp(), taskExecute.getHostPort());
		String cacheKey = generateCacheKey(taskExecute);
		DispatchCache.removeStartDate(cacheKey);
		
		logger.logError(taskExecute, "未知的错误！");
	}
	
	/**
	 * 生成缓存主键
	 * @param taskExecute
	 * @return
	 */
	private String generateCacheKey(CaBatTaskExecute taskExecute) {
		String systemCode = taskExecute.getSystemCode();
		String flowCode = taskExecute.getFlowCode();
		String taskCode = taskExecute.getTaskCode();
		String batchNo = taskExecute.getBatchNo();
		
		// E.g. batch B1, system S1, flow F1 and task T1 give "B1-S1-F1-T1". The layout must match
		// the one in processExecuteBackMsg so entries are found and removed. A null part appears
		// as the text null.
		StringBuilder cacheKey = new StringBuilder(32);
		cacheKey.append(batchNo).append("-")
			.append(systemCode).append("-");
		cacheKey.append(flowCode).append("-").append(taskCode);
		
		return cacheKey.toString();
	}
	
	/**
	 * 释放代理服务器并发数
	 * @param hostIp
	 * @param hostPort
	 */
	private void releaseAgentServerConcurrency(String hostIp, Integer hostPort) {
		// Looks up the agent row by host and port and hands it to the DAO to update its use count.
		CaBatTaskAgentServer agentServer = tfBaseDao.queryAgentServer(hostIp, hostPort);
		tfBaseDao.updateAgentServerUseCount(agentServer);
	}

	/**
	 * 代理服务器心跳检测：1，网络不通，2，代理服务器程序挂了，0正常
	 * 
	 * @param hostIp
	 * @param hostPort
	 * @return 0 连接成功，1 主机找不到（一般是网络不通），2 代理服务器挂了
	 */
	public int serverConnectTest(String hostIp, int hostPort) {
		int result = 0;
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			socket = new Socket(hostIp, hostPort);
			out = socket.getOutputStream(); // 发送信息

			DispatchMessage dm = new DispatchMessage();
			dm.setHostIp(hostIp);
			dm.setHostPort(hostPort);
			dm.setExeType(ExeType.CONNECT.name());

			String jsonString = dm.toJSONString();
			IOUtils.writeToOutputStream(out, jsonString);
			socket.shutdownOutput();

			in = socket.getInputStream(); // 读取返回信息
			String para = IOUtils.readFromInputStream(in);
			dm = (DispatchMessage) JsonUtil.convertJson2Pojo(para, DispatchMessage.class);

			String exeCode = dm.getExeCode();

			if (ExeCode.DISPATCH_FAILURE.getValue().equals(exeCode)) {
				result = 2;
			}
		} catch (Exception e) {
			log.logError("无法找到主机！" + hostIp, e);
			result = 1;
		} finally {
			IOUtils.close(in);
			IOUtils.close(out);
			closeSocket(socket);
		}

		return result;
	}
	
	/**
	 * 应用执行程序连接测试<br>
	 * @param hostIp
	 * @param hostPort
	 * @param program
	 * @return
	 */
	public int programConnectTest(String hostIp, int hostPort, String program) {
		int result = 0;
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		
		try {
			socket = new Socket(hostIp, hostPort);
			out = socket.getOutputStream(); // 发送信息

			DispatchMessage dm = new DispatchMessage();
			dm.setHostIp(hostIp);
			dm.setHostPort(hostPort);
			dm.setExeType(ExeType.CONNECT.name());
			dm.setProgramPath(program);
			
			String jsonString = dm.toJSONString();
			IOUtils.writeToOutputStream(out, jsonString);
			socket.shutdownOutput();

			in = socket.getInputStream(); // 读取返回信息
			String para = IOUtils.readFromInputStream(in);
			dm = (DispatchMessage) JsonUtil.convertJson2Pojo(para, DispatchMessage.class);
			
			String exeCode = dm.getExeCode();
			if (ExeCode.DISPATCH_FAILURE.getValue().equals(exeCode)) {
				result = 2;
			}
		} catch (UnknownHostException e) {
			this.log.logError(e);
			result = 1;
		} catch (IOException e) {
			this.log.logError(e);
			result = 1;
		} catch (Exception e) {
			this.log.logError(e);
			result = 1;
		} finally {
			IOUtils.close(in);
			IOUtils.close(out);
			closeSocket(socket);
		}
		
		return result;
	}

	/**
	 * Close failures are logged, not thrown, so they cannot replace an exception already leaving
	 * the caller's try block.
	 */
	private void closeSocket(Socket socket) {
		try {
			if (null != socket) {
				socket.close();
			}
		} catch (IOException e) {
			log.logError(e);
		}
	}

	/**
	 * 未知远程执行类型异常
	 */
	class UnknowRemoteExecuteTypeException extends RuntimeException {
		
		/**
		 * Thrown from the default branch of processBackMsg.
		 */
		public UnknowRemoteExecuteTypeException(String message) {
			super(message);
		}

		public UnknowRemoteExecuteTypeException(String message, Throwable cause) {
			super(message, cause);
		}
		
	}
	
}
