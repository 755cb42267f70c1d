/*
 * Record of one KPI script control row: data date, area, type fields, KPI code, sequence number,
 * script text, run info, start and finish times, status and KPI level. It renders itself as a JDOM
 * element: toXml delegates to toXmlList, which passes the whole object to XmlUtil, so both produce
 * the same element.
 */
package com.valbetor.etl.entity.kpi;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.sql.Timestamp;
import java.util.Date;

import org.jdom.Element;

public class CaCtlKpiScript implements XmlAble {

	private Date dataDate;
	private String areaNo;
	private String paType;
	private String scriptType;
	private String kpiCode;
	/**
	 * seqNum and kpiLevel are primitives, so an unset value reads 0 rather than null.
	 */
	private int seqNum;
	private String execScript;
	private String execInfo;
	/**
	 * The time and date setters store the passed object and the getters return that same object
	 * without copying, so mutating it elsewhere changes this record.
	 */
	private Timestamp startTime;
	private Timestamp finishTime;
	private String status;
	private int kpiLevel;
	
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
	public String getPaType() {
		return paType;
	}
	public void setPaType(String paType) {
		this.paType = paType;
	}
	public String getScriptType() {
		return scriptType;
	}
	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}
	public String getKpiCode() {
		return kpiCode;
	}
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
	public int getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}
	public String getExecScript() {
		return execScript;
	}
	public void setExecScript(String execScript) {
		this.execScript = execScript;
	}
	public String getExecInfo() {
		return execInfo;
	}
	public void setExecInfo(String execInfo) {
		this.execInfo = execInfo;
	}
	public Timestamp getStartTime() {
		return startTime;
	}
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}
	public Timestamp getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	public int getKpiLevel() {
		return kpiLevel;
	}
	public void setKpiLevel(int kpiLevel) {
		this.kpiLevel = kpiLevel;
	}
	@Override
	public Element toXmlList() throws BimisException {
		// Any failure in the XmlUtil conversion surfaces as the BimisException declared on both
		// XML methods.
		return XmlUtil.toXmlList (this);
	}
	
	@Override
	public Element toXml() throws BimisException {
		// Both XML methods return the same result, so a change to one affects callers of either.
		return toXmlList();
	}
	
	
}
