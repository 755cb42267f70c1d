/*
 * Holds the settings for one KPI calculation run, on top of the common ETL parameters it inherits,
 * and passes them along through getters and setters. The KpiExecuteParameter constructor reads the
 * data date, area, task code, database type, main KPI code, KPI code, system type, area flag and
 * flow code from it. The copy that the constructor makes is fixed at that moment. clone gives each
 * worker its own copy of these settings.
 */
package com.valbetor.etl.kpicalc.bean;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.constant.SystemType;

import java.util.HashMap;
import java.util.Map;

public class KpiParameter extends ETLParameter implements Cloneable{
	private String sysId;
	private String taskId; // 任务批次号
	private String mainKpiCode; // 主指标代码
	private String mainKpiName;
	private String kpiCode; // 指标代码
	private String kpiName; // 指标名称
	private String bizLine; // 业务线
	private String kpiType; // 指标类型
	private String dataSrc; // 数据来源
	private SystemType sysType; // 系统类型
	private String exeProCode; // 计算存储过程名称
	private String orgNo; // 指标子树的根机构号(增量指标为NULL，不过滤机构)
	private String kpiExecuteParam; // 将该参数目前的纯字符串形式改为需要的形式
	private boolean areaFlag;// 区域化标志 1：是
	private String[] partitionTables;
	/**
	 * Starts as an empty HashMap, so getTaskPara returns a usable map unless setTaskPara is later
	 * given null.
	 */
	private Map<String, String> taskPara = new HashMap<String, String>();
	//计算接口的线程池的线程数量
	private int threadPoolSize = 16;

	/**
	 * Formats the inherited dataDate as yyyy-MM-dd again on every call, so a date changed later is
	 * picked up at once. KpiExecuteParameter instead stores its strings when the date is set.
	 */
	public String getDataDateStrLong() {
		return DatetimeUtils.convertDateToStr(dataDate, "yyyy-MM-dd");
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
		
	public String getTaskId() {
		return taskId;
	}

	public String getKpiName() {
		return kpiName;
	}

	public String getMainKpiName() {
		return mainKpiName;
	}

	public void setMainKpiName(String mainKpiName) {
		this.mainKpiName = mainKpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public String getBizLine() {
		return bizLine;
	}

	public void setBizLine(String bizLine) {
		this.bizLine = bizLine;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getMainKpiCode() {
		return mainKpiCode;
	}

	public void setMainKpiCode(String mainKpiCode) {
		this.mainKpiCode = mainKpiCode;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public String getKpiType() {
		return kpiType;
	}

	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	public SystemType getSysType() {
		return sysType;
	}

	public void setSysType(SystemType sysType) {
		this.sysType = sysType;
	}

	public String getExeProCode() {
		return exeProCode;
	}

	public void setExeProCode(String exeProCode) {
		this.exeProCode = exeProCode;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	/**
	 * The pool size is 16 unless it is set. The setter accepts any int without checking it.
	 */
	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}


	public String getKpiExecuteParam() {
		return kpiExecuteParam;
	}

	public void setKpiExecuteParam(String kpiExecuteParam) {
		this.kpiExecuteParam = kpiExecuteParam;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this object
	 * too.
	 */
	public String[] getPartitionTables() {
		return partitionTables;
	}

	public void setPartitionTables(String[] partitionTables) {
		this.partitionTables = partitionTables;
	}

	/**
	 * Returns the live map, so entries a caller adds are seen by every other holder of this
	 * object.
	 */
	public Map<String, String> getTaskPara() {
		return taskPara;
	}

	public void setTaskPara(Map<String, String> taskPara) {
		this.taskPara = taskPara;
	}

	/**
	 * getAreaFlag:(是否区域化). <br/>
	 */
	public boolean getAreaFlag() {
		return areaFlag;
	}

	/**
	 * setAreaFlag:(是否区域化). <br/>
	 */
	public void setAreaFlag(boolean areaFlag) {
		this.areaFlag = areaFlag;
	}

	@Override
	public KpiParameter clone() {
		KpiParameter kpiParameter = null;
		try {
			// Unless ETLParameter overrides clone, Object.clone copies the fields shallowly. The
			// copy would then share taskPara and partitionTables with the original.
			kpiParameter = (KpiParameter) super.clone();
		} catch (Exception e) {
			// Wraps any clone failure in an unchecked exception, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return kpiParameter;
	}
}
