package com.valbetor.etl.kpicalc.bean;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.constant.SystemType;

import java.util.Date;
import java.util.List;

/**
 * 指标呀计算参数类<br>
 * 存储一个指标计算所需要的所有信息
 * 
 */
public class KpiExecuteParameter {
	private Date dataDate; // 数据日期
	private String areaNo;; // 区域代码
	private String taskCode; // 任务代码
	private String sysId; // 系统编号
	private String dbType; // 数据库类型
	private String taskId;
	private String mainKpiCode;
	private SystemType sysType;
	private String kpiCode; // 指标代码
	private boolean privateFlag; // 私有指标标志
	private String dataDateStr; // 日期字符串
	private String dataDateStrLong; // 日期字符串(包含'-')
	private String yearStr; // 年份字符串(YYYY)

	/**
	 * 是否区域化,已更改接口计算中统一使用
	 * */
	private boolean areaFlag;
	/**
	 * pi_org表存储表名,已更改接口计算中统一使用
	 */
	private String piOrgTable;

	/**
	 * 个人绩效明细表存储表名,已更改接口计算中统一使用
	 */
	private String perDetailTable;

	/**
	 * 个人绩效汇总表存储表名,已更改接口计算中统一使用
	 */
	private String perTotalTable;

	/**
	 * 流程编号
	 */
	private String flowCode;

	/**
	 * PX和PG结果表对应的处理类集合
	 */
	private List<String> funcList;

	public KpiExecuteParameter() {

	}

	/**
	 * Copies only some fields from the source parameter; sysId, taskId, privateFlag, the table
	 * names and funcList stay unset here and must be set separately.
	 */
	public KpiExecuteParameter(KpiParameter kpiParameter) {
		dataDate = kpiParameter.getDataDate();
		areaNo = kpiParameter.getAreaNo();
		taskCode = kpiParameter.getTaskCode();
		dbType = kpiParameter.getDbType();
		mainKpiCode = kpiParameter.getMainKpiCode();
		sysType = kpiParameter.getSysType();
		// Requires a non-null data date, since the derived strings below are cut from this text;
		// for example 2024-03-05 gives dataDateStr 20240305 and yearStr 2024.
		dataDateStrLong = DatetimeUtils.convertDateToStr(dataDate, "yyyy-MM-dd");
		dataDateStr = (dataDateStrLong).replace("-", "");
		// Takes the first four characters as the year, which assumes the formatted date always
		// begins with a four-digit year.
		yearStr = dataDateStrLong.substring(0, 4);
		kpiCode = kpiParameter.getKpiCode();
		this.areaFlag = kpiParameter.getAreaFlag();
		this.flowCode = kpiParameter.getFlowCode();
	}

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	/**
	 * 获取数据日期
	 * 
	 * @return the dataDate
	 */
	public Date getDataDate() {
		return dataDate;
	}

	/**
	 * 设置数据日期
	 * 
	 * @param dataDate
	 *            the dataDate to set
	 */
	public void setDataDate(Date dataDate) {
		// Keeps the three derived date strings in step with the date; assigning the field any
		// other way would leave them stale. A null date fails in the same way as in the
		// constructor.
		this.dataDate = dataDate;
		this.dataDateStrLong = DatetimeUtils.convertDateToStr(dataDate, "yyyy-MM-dd");
		this.dataDateStr = dataDateStrLong.replace("-", "");
		yearStr = dataDateStrLong.substring(0, 4);
	}

	/**
	 * 获取地区代码
	 * 
	 * @return the areaNo
	 */
	public String getAreaNo() {
		return areaNo;
	}

	/**
	 * 设置地区代码
	 * 
	 * @param areaNo
	 *            the areaNo to set
	 */
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	/**
	 * 获取任务代码
	 * 
	 * @return the taskCode
	 */
	public String getTaskCode() {
		return taskCode;
	}

	/**
	 * 设置任务代码
	 * 
	 * @param taskCode
	 *            the taskCode to set
	 */
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}


	public String getSysId() {
		return sysId;
	}
	
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/**
	 * 获取数据库类型
	 * 
	 * @return the dbType
	 */
	public String getDbType() {
		return dbType;
	}

	/**
	 * 设置数据库类型
	 * 
	 * @param dbType
	 *            the dbType to set
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getTaskId() {
		return taskId;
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

	public SystemType getSysType() {
		return sysType;
	}

	public void setSysType(SystemType sysType) {
		this.sysType = sysType;
	}

	/**
	 * 获取指标代码
	 * 
	 * @return the kpiCode
	 */
	public String getKpiCode() {
		return kpiCode;
	}

	/**
	 * 设置指标代码
	 * 
	 * @param kpiCode
	 *            the kpiCode to set
	 */
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	/**
	 * 获取私有指标标志
	 * 
	 * @return the privateFlag
	 */
	public boolean isPrivateFlag() {
		return privateFlag;
	}

	/**
	 * 设置私有指标标志
	 * 
	 * @param privateFlag
	 *            the privateFlag to set
	 */
	public void setPrivateFlag(boolean privateFlag) {
		this.privateFlag = privateFlag;
	}

	/**
	 * 获取日期字符串
	 * 
	 * @return the dataDateStr
	 */
	public String getDataDateStr() {
		return dataDateStr;
	}

	/**
	 * 获取日期字符串(包含'-')<br>
	 * 格式(YYYY-MM-DD)
	 * 
	 * @return the dataDateStrLong
	 */
	public String getDataDateStrLong() {
		return dataDateStrLong;
	}

	/**
	 * 获取年份字符串
	 * 
	 * @return the yearStr
	 */
	public String getYearStr() {
		return yearStr;
	}

	public String getPiOrgTable() {
		return piOrgTable;
	}

	public void setPiOrgTable(String piOrgTable) {
		this.piOrgTable = piOrgTable;
	}

	public String getPerDetailTable() {
		return perDetailTable;
	}

	public void setPerDetailTable(String perDetailTable) {
		this.perDetailTable = perDetailTable;
	}

	public String getPerTotalTable() {
		return perTotalTable;
	}

	public void setPerTotalTable(String perTotalTable) {
		this.perTotalTable = perTotalTable;
	}

	public List<String> getFuncList() {
		return funcList;
	}

	public void setFuncList(List<String> funcList) {
		this.funcList = funcList;
	}

	/**
	 * @return the areaFlag
	 */
	public boolean getAreaFlag() {
		return areaFlag;
	}

	/**
	 * @param areaFlag
	 *            the areaFlag to set
	 */
	public void setAreaFlag(boolean areaFlag) {
		this.areaFlag = areaFlag;
	}
}
