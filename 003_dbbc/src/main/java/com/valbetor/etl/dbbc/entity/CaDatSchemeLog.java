/*
 * Plain bean for one scheme run's log entry: the scheme, its type, the data date, who ran it,
 * when, and whether it succeeded. It holds only fields with getters and setters and performs no
 * checks.
 */
package com.valbetor.etl.dbbc.entity;

import java.util.Date;

/**
 * 方案执行日志 trn_ca_dat_scheme_log
 */
public class CaDatSchemeLog {
	/** 日志主键 **/
	private String schemeLogid;
	/** 方案编码 **/
	private String schemeCode;
	/** 方案类型 **/
	private String schemeType;
	/** 数据日期 **/
	private Date schemeDate;
	/** 执行用户 **/
	private String execUser;
	/** 执行时间 **/
	private Date execTime;
	/** 执行状态 1:成功 0:失败 **/
	private String execStatus;
	/**
	 * schemeLogid is the key that CaDatSchemeLogDetail rows carry in their own schemeLogid.
	 */
	public String getSchemeLogid() {
		return schemeLogid;
	}
	public void setSchemeLogid(String schemeLogid) {
		this.schemeLogid = schemeLogid;
	}
	public String getSchemeCode() {
		return schemeCode;
	}
	public void setSchemeCode(String schemeCode) {
		this.schemeCode = schemeCode;
	}
	public String getSchemeType() {
		return schemeType;
	}
	public void setSchemeType(String schemeType) {
		this.schemeType = schemeType;
	}
	public Date getSchemeDate() {
		return schemeDate;
	}
	public void setSchemeDate(Date schemeDate) {
		this.schemeDate = schemeDate;
	}
	public String getExecUser() {
		return execUser;
	}
	public void setExecUser(String execUser) {
		this.execUser = execUser;
	}
	public Date getExecTime() {
		return execTime;
	}
	public void setExecTime(Date execTime) {
		this.execTime = execTime;
	}
	public String getExecStatus() {
		return execStatus;
	}
	public void setExecStatus(String execStatus) {
		this.execStatus = execStatus;
	}
}
