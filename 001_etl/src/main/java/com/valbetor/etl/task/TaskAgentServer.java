/*
 * Carries one task agent server's code, name, addresses, port, concurrency limit, status and
 * description as a mutable bean with no behaviour or validation.
 */
package com.valbetor.etl.task;

/**
 * 导入导出用的任务代理服务器信息
 */
public class TaskAgentServer {

	private String agentCode;
	private String agentName;
	/**
	 * The agent's own IP and a separate mapped IP are stored side by side; nothing here decides
	 * which one a caller connects to.
	 */
	private String agentIp;
	private String mappingIp;
	/**
	 * Port and concurrency count are primitive ints, so an unset value reads 0, unlike the Integer
	 * port of CaBatTaskAgentServer, which reads null.
	 */
	private int agentPort;
	private int concurrencyCount;
	private String agentStatus;
	private String agentDescription;

	public String getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(String agentCode) {
		this.agentCode = agentCode;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentIp() {
		return agentIp;
	}

	public void setAgentIp(String agentIp) {
		this.agentIp = agentIp;
	}

	public String getMappingIp() {
		return mappingIp;
	}

	public void setMappingIp(String mappingIp) {
		this.mappingIp = mappingIp;
	}

	public int getAgentPort() {
		return agentPort;
	}

	public void setAgentPort(int agentPort) {
		this.agentPort = agentPort;
	}

	public int getConcurrencyCount() {
		return concurrencyCount;
	}

	public void setConcurrencyCount(int concurrencyCount) {
		this.concurrencyCount = concurrencyCount;
	}

	public String getAgentStatus() {
		return agentStatus;
	}

	public void setAgentStatus(String agentStatus) {
		this.agentStatus = agentStatus;
	}

	public String getAgentDescription() {
		return agentDescription;
	}

	public void setAgentDescription(String agentDescription) {
		this.agentDescription = agentDescription;
	}
}
