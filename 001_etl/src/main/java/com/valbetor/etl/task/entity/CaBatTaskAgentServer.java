/*
 * Exposes an agent server row read-only: it has getters but no setters and only the implicit
 * constructor, so its fields stay null unless filled by reflection.
 */
package com.valbetor.etl.task.entity;

/**
 * ETL agent 服务器（CA_BAT_TASK_AGENT_SERVER）
 */
public class CaBatTaskAgentServer {

	/** agent编号 **/
	private String agentCode;

	/** agent名称 **/
	private String agentName;

	/** agent IP **/
	private String agentIp;

	/** 映射IP **/
	private String mappingIp;

	/** agent端口 **/
	private Integer agentPort;

	/** agent标签 **/
	private String agentTag;

	public String getAgentCode() {
		return agentCode;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getAgentIp() {
		return agentIp;
	}

	public String getMappingIp() {
		return mappingIp;
	}

	/**
	 * Boxed, so a missing port reads null and unboxing it into an int throws NullPointerException.
	 */
	public Integer getAgentPort() {
		return agentPort;
	}

	public String getAgentTag() {
		return agentTag;
	}
}
