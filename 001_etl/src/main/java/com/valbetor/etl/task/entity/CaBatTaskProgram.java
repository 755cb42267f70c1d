/*
 * Holds one program entry that tasks point to by program code: its name, type, agent group,
 * program and log paths, concurrency flag, status, creation date and description. Every field is a
 * plain value with a getter and a setter. Nothing here checks that an agent code or a path exists.
 * The flag and the status are stored as text codes rather than booleans.
 */
package com.valbetor.etl.task.entity;

import java.util.Date;

/**
 * 程序表(ActuaryABA)编号：0112
 * 
 */
public class CaBatTaskProgram {

	/** 程序编号 **/
	private String programCode;

	/** 程序名称 **/
	private String programName;

	/** 程序类型 客服参数 COMMON.PROGRAM_TYPE **/
	private String programType;

	/** 调用的agent 对应一个agent组必须为AgentServers表中的agent编号 **/
	private String agentServers;

	/** 程序路径 **/
	private String programPath;

	/** 日志路径 **/
	private String logPath;

	/** 是否可并发 客服参数 COMMON.IS_PARALLEL_EXECUTE **/
	private String useConcurrency;

	/** 程序状态 0-无效 1-有效 **/
	private String programStatus;

	/** 创建日期 **/
	private Date createDate;

	/** 程序说明 **/
	private String programDescription;

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getAgentServers() {
		return agentServers;
	}

	public void setAgentServers(String agentServers) {
		this.agentServers = agentServers;
	}

	public String getProgramPath() {
		return programPath;
	}

	public void setProgramPath(String programPath) {
		this.programPath = programPath;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * Returns the code string as stored, not a boolean; callers compare it against the parameter's
	 * values.
	 */
	public String getUseConcurrency() {
		return useConcurrency;
	}

	public void setUseConcurrency(String useConcurrency) {
		this.useConcurrency = useConcurrency;
	}

	/**
	 * The values "1" and "0" are strings here, so compare them with equals, not as numbers.
	 */
	public String getProgramStatus() {
		return programStatus;
	}

	public void setProgramStatus(String programStatus) {
		this.programStatus = programStatus;
	}

	/**
	 * Returns the stored Date reference itself, so changing the returned object also changes this
	 * bean's value.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getProgramDescription() {
		return programDescription;
	}

	public void setProgramDescription(String programDescription) {
		this.programDescription = programDescription;
	}

}
