/*
 * Holds the parameters of one ETL run, set through the constructor, the setters, or initByMainArgs
 * from "name:value" command-line strings. clone makes a shallow copy, and toString lists every
 * field for logging.
 */
package com.valbetor.etl.common.bean;

import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.Date;

public class ETLParameter implements Cloneable {

	protected String systemCode;
	protected String flowCode;
	protected String batchNo;
	protected String corpCode;
	protected String taskCode;
	protected String taskGroup;
	protected Date dataDate;
	protected String areaNo;
	/**
	 * A plain string that initByMainArgs never sets; it can be set only through setDbType.
	 */
	protected String dbType;

	public ETLParameter() {
		super();
	}

	public ETLParameter(String systemCode, Date dataDate, String taskCode) {
		super();
		this.systemCode = systemCode;
		this.dataDate = dataDate;
		this.taskCode = taskCode;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}

	public Date getDataDate() {
		return dataDate;
	}

	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	/**
	 * Matching uses startsWith, and every test runs for each argument rather than stopping at the
	 * first match. Unknown arguments are ignored, and a later argument overrides an earlier one
	 * with the same name. For example, "corpCode:0101" and "areaNo:0101" both set corpCode and
	 * areaNo to "0101".
	 */
	public void initByMainArgs(String[] args) {
		for (String arg : args) {
			if (arg.startsWith("sysCode")) {
				// 系统编号
				setSystemCode(getParamValue(arg));
			}
			if (arg.startsWith("flowCode")) {
				// 任务流编号
				setFlowCode(getParamValue(arg));
			}
			if (arg.startsWith("batchNo")) {
				// 批次号
				setBatchNo(getParamValue(arg));
			}
			if (arg.startsWith("taskCode")) {
				// 任务编号
				setTaskCode(getParamValue(arg));
			}
			if (arg.startsWith("taskGroup")) {
				// 任务组号
				setTaskGroup(getParamValue(arg));
			}
			if (arg.startsWith("dataDate")) {
				// 业务日期
				Date dataDate = DatetimeUtils.convertStrToDate(getParamValue(arg), "yyyy-MM-dd");
				setDataDate(dataDate);
			}
			if (arg.startsWith("corpCode") || arg.startsWith("areaNo")) {
				// 机构
				setCorpCode(getParamValue(arg));
				setAreaNo(getCorpCode());
			}
		}
	}

	private String getParamValue(String paramStr) {
		// Returns the text after the first colon, so "batchNo:20:1" gives "20:1". With no colon,
		// indexOf returns -1 and the whole argument is returned, so "batchNo" gives "batchNo".
		return paramStr.substring(paramStr.indexOf(":") + 1);
	}

	@Override
	protected ETLParameter clone() {
		ETLParameter parameter = null;
		try {
			// Object.clone copies field references, so the clone shares the mutable dataDate with
			// the original; setTime on one changes both. Any exception is rethrown unchecked.
			parameter = (ETLParameter) super.clone();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return parameter;
	}

	@Override
	public String toString() {
		return "ETLParameter [systemCode=" + systemCode + ", flowCode=" + flowCode + ", batchNo=" + batchNo
				+ ", corpCode=" + corpCode + ", taskCode=" + taskCode + ", taskGroup=" + taskGroup + ", dataDate="
				+ dataDate + ", areaNo=" + areaNo + ", dbType=" + dbType + "]";
	}
}
