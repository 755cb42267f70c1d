/*
 * Describes one task flow's scheduling definition, with its status, frequency, validity dates and
 * batch date, and turns it into an XML element for the framework's XmlAble contract. toXmlList
 * formats the two Date fields beginDate and endDate as yyyy-MM-dd strings into a side map, then
 * hands that map and the bean to XmlUtil.toXmlList. toXml only delegates to toXmlList, so both
 * produce the same element. The remaining fields are plain state with accessors.
 */
package com.valbetor.etl.task.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * 任务流定义表Actuary.编号：0014
 * 
 */
public class CaBatTaskFlow implements XmlAble {
	/** 子系统编号 **/
	private String systemCode;
	
	/** 子系统名称 **/
	private String systemName;

	/** 任务流代码 **/
	private String dispatchFlow;

	/** 任务流名称 **/
	private String dispatchFlowname;

	/** 法人 **/
	private String corpCode;

	/** 参数 **/
	private String param;

	/** 批量日期 **/
	private Date batchDate;

	/** 调度状态 客服参数 COMMON.STATUS 0-无效 1-有效 2-暂停 **/
	private String status;

	/** 自动/手动调度 **/
	private String auto;

	/** 调度时点 **/
	private String dispatchTime;

	/** 调度频率 0 分钟 1 小时 2 日 3 月 客服参数 COMMON.FREQ_TYPE **/
	private String dispatchFreq;

	private String dispatchFreqDay;

	/** 有效期起日 **/
	private Date beginDate;

	/** 有效期止日 **/
	private Date endDate;

	/** 有效期起日 只读 **/
	private String beginDate2;

	/**
	 * Text form of the validity end date, set independently of endDate; setting one does not
	 * update the other.
	 */
	private String endDate2;

	/** 数据日期规则 表ActCabatDate的原因id **/
	private String dataDateRule;

	/** 是否基础任务流 **/
	private String isBase;

	/**
	 * Returns systemCode, the same value that getSystemCode gives.
	 */
	public String dispatch_flow() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setDispatchFlow(String dispatchFlow) {
		this.dispatchFlow = dispatchFlow;
	}

	public String getDispatchFlow() {
		return dispatchFlow;
	}

	/**
	 * Returns the same value as getDispatchFlowname; the two getters differ only in the letter
	 * case of the name.
	 */
	public String getDispatchFlowName() {
		return dispatchFlowname;
	}

	/**
	 * Stores its argument in dispatchFlow, with the same effect as setDispatchFlow; the
	 * dispatchTime field is left unchanged.
	 */
	public void dispatchTime(String dispatchFlow) {
		this.dispatchFlow = dispatchFlow;
	}

	public String getDispatchFlowname() {
		return dispatchFlowname;
	}

	public void setDispatchFlowname(String dispatchFlowname) {
		this.dispatchFlowname = dispatchFlowname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

	public String getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(String dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public String getDispatchFreq() {
		return dispatchFreq;
	}

	public void setDispatchFreq(String dispatchFreq) {
		this.dispatchFreq = dispatchFreq;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public String getBeginDate2() {
		return beginDate2;
	}

	public void setBeginDate2(String beginDate2) {
		this.beginDate2 = beginDate2;
	}

	public String getEndDate2() {
		return endDate2;
	}

	public void setEndDate2(String endDate2) {
		this.endDate2 = endDate2;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public String getDataDateRule() {
		return dataDateRule;
	}

	public void setDataDateRule(String dataDateRule) {
		this.dataDateRule = dataDateRule;
	}

	public String getIsBase() {
		return isBase;
	}

	public void setIsBase(String isBase) {
		this.isBase = isBase;
	}

	/**
	 * Only non-null dates go into the map, so a missing beginDate or endDate adds no key rather
	 * than a null entry. The yyyy-MM-dd pattern gives a four-digit year and a two-digit month and
	 * day joined by hyphens. Any BimisException raised while formatting or building the XML passes
	 * on to the caller.
	 */
	@Override
	public Element toXmlList() throws BimisException {
		// A new map is built on each call, so results stay independent between calls and between
		// instances.
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		if (null != this.getBeginDate())
			fieldMap.put("beginDate", DatetimeUtil.convertDateToStr(this.getBeginDate(), "yyyy-MM-dd"));
		if (null != this.getEndDate())
			fieldMap.put("endDate", DatetimeUtil.convertDateToStr(this.getEndDate(), "yyyy-MM-dd"));
		return XmlUtil.toXmlList(this, fieldMap);
	}

	/**
	 * Delegates so that the single and list forms stay identical; any change to toXmlList changes
	 * both.
	 */
	@Override
	public Element toXml() throws BimisException {
		return this.toXmlList();
	}

}
