/*
 * Holds one agent server's registration record: its own IP and a mapped IP, the agent and SSH
 * ports, the SSH login, the ETL and download paths, the concurrency and usage counts, its status
 * and its registration date. Every member is a plain getter or setter except the date pair, where
 * createDate and createDateStr are kept in step through the "yyyy-MM-dd" pattern.
 */
package com.valbetor.etl.master.bean;

import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;

/**
 * Agent服务器信息（如果服务器IP映射，则需要用到映射IP）
 *
 */
public class AgentServer {
	// 服务器编码
	private String agentCode;
	// 服务器名称
	private String agentName;
	// 服务器IP
	private String agentIP;
	// 服务器映射IP
	private String mappingIP;
	// agent端口
	private Integer agentPort;
	// 并发数
	private Integer concurrencyCount;
	// 已使用数
	private Integer useCount;
	// agent状态
	private String agentStatus;
	// 注册时间
	private Date createDate;
	// 注册时间(前台显示)
	private String createDateStr;
	// 服务器描述
	private String agentDescription;
	// ssh端口
	private Integer sshPort;
	// ssh用户
	private String sshUser;
	// ssh用户密码
	private String sshPwd;
	// etl路径
	private String etlPath;
	
	// 下载路径
	private String downPath;
	
	/**
	 * @return the downPath
	 */
	public String getDownPath() {
		// downPath is not set by the long constructor and stays null until setDownPath is called.
		return downPath;
	}
	/**
	 * @param downPath the downPath to set
	 */
	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}
	/**
	 * Leaves every field null, so each value must come from the setters.
	 */
	public AgentServer() {
	}
	/**
	 * Sets every field except createDateStr and downPath. createDateStr is later derived from
	 * createDate by getCreateDateStr.
	 */
	public AgentServer(String agentCode, String agentName, String agentIP,
			String mappingIP, Integer agentPort, Integer concurrencyCount,
			Integer useCount, String agentStatus, Date createDate,
			String agentDescription, Integer sshPort, String sshUser,
			String sshPwd, String etlPath) {
		super();
		this.agentCode = agentCode;
		this.agentName = agentName;
		this.agentIP = agentIP;
		this.mappingIP = mappingIP;
		this.agentPort = agentPort;
		this.concurrencyCount = concurrencyCount;
		this.useCount = useCount;
		this.agentStatus = agentStatus;
		this.createDate = createDate;
		this.agentDescription = agentDescription;
		this.sshPort = sshPort;
		this.sshUser = sshUser;
		this.sshPwd = sshPwd;
		this.etlPath = etlPath;
	}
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
	public String getAgentIP() {
		return agentIP;
	}
	public void setAgentIP(String agentIP) {
		this.agentIP = agentIP;
	}
	public String getMappingIP() {
		return mappingIP;
	}
	public void setMappingIP(String mappingIP) {
		this.mappingIP = mappingIP;
	}
	public Integer getAgentPort() {
		return agentPort;
	}
	public void setAgentPort(Integer agentPort) {
		this.agentPort = agentPort;
	}
	public Integer getConcurrencyCount() {
		return concurrencyCount;
	}
	public void setConcurrencyCount(Integer concurrencyCount) {
		this.concurrencyCount = concurrencyCount;
	}
	/**
	 * Nothing in this class keeps useCount within concurrencyCount; callers must keep that bound
	 * themselves.
	 */
	public Integer getUseCount() {
		return useCount;
	}
	public void setUseCount(Integer useCount) {
		this.useCount = useCount;
	}
	public String getAgentStatus() {
		return agentStatus;
	}
	public void setAgentStatus(String agentStatus) {
		this.agentStatus = agentStatus;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getCreateDateStr() {
		// Formats only when no string is cached and a date exists. Once filled, the string is not
		// refreshed, so a later setCreateDate call leaves the old text in place.
		if (StringUtil.isNullOrEmpty(createDateStr)
				&& !StringUtil.isObjNull(createDate)) {
			// The pattern has no time part, so the time of day in createDate is dropped from the
			// displayed text.
			createDateStr = DatetimeUtil.formatDate(createDate, "yyyy-MM-dd");
		}
		return createDateStr;
	}
	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
		// A null or empty string leaves createDate untouched but is still stored, so the next
		// getCreateDateStr call rebuilds the text from createDate.
		if (!StringUtil.isNullOrEmpty(createDateStr)) {
			// createDate is replaced by whatever DatetimeUtil parses with the same pattern, so the
			// date and its text stay matched in both directions.
			this.createDate = DatetimeUtil.convertStrToDate(createDateStr,
					"yyyy-MM-dd");
		}
	}
	public String getAgentDescription() {
		return agentDescription;
	}
	public void setAgentDescription(String agentDescription) {
		this.agentDescription = agentDescription;
	}
	public Integer getSshPort() {
		return sshPort;
	}
	public void setSshPort(Integer sshPort) {
		this.sshPort = sshPort;
	}
	public String getSshUser() {
		return sshUser;
	}
	public void setSshUser(String sshUser) {
		this.sshUser = sshUser;
	}
	public String getSshPwd() {
		return sshPwd;
	}
	public void setSshPwd(String sshPwd) {
		this.sshPwd = sshPwd;
	}
	public String getEtlPath() {
		return etlPath;
	}
	public void setEtlPath(String etlPath) {
		this.etlPath = etlPath;
	}

}
