/*
 * Holds one task-instance record as plain mutable fields, with getters and setters that store and
 * return values without checks, and can render itself as XML. toXml builds a "Record" element with
 * one child per exported field, in a fixed order, and fills each child from the current field
 * values. toXmlList hands the whole object to XmlUtil instead. Fields can be set in any order
 * before either call. The serialization id matches the one in CaBatTaskInstanceH, so serialized
 * forms of the two classes are told apart by class name, not by this number.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.jdom.Element;

public class CaBatTaskInstance implements Serializable, XmlAble  {
	private static final long serialVersionUID = 1494019402731716248L;
	private Date datadate;
	private String taskcode;
	private String taskgroup;
	private String taskname;
	private String areano;
	private String programtype;
	private String taskprogram;
	private String programpara;
	private String rerunflag;
	/**
	 * Boxed so an unset count stays null; toXml turns null into empty text rather than a number.
	 */
	private Integer srccount;
	/**
	 * Exported by toXml under the element name "taskprior", not under the field's own spelling.
	 */
	private Integer tascprior;
	private String taskdesc;
	private String taskstage;
	private Timestamp starttime;
	private Timestamp finishtime;
	private String status;
	private String maintaskcode;
	private String programscript;
	private Integer programcount;
	private String serverhost;
	/**
	 * Primitive, so an unset port reads as 0, never null, unlike the boxed Integer fields above.
	 */
	private int serverport;
	private String serverlogpath;
	/**
	 * Primitive like serverport: defaults to 0 when never set.
	 */
	private int serverconcnum;

	public String getServerhost() {
		return serverhost;
	}

	public void setServerhost(String serverhost) {
		this.serverhost = serverhost;
	}

	public int getServerport() {
		return serverport;
	}

	public void setServerport(int serverport) {
		this.serverport = serverport;
	}

	
	public String getServerlogpath() {
		return serverlogpath;
	}

	public void setServerlogpath(String serverlogpath) {
		this.serverlogpath = serverlogpath;
	}

	public int getServerconcnum() {
		return serverconcnum;
	}

	public void setServerconcnum(int serverconcnum) {
		this.serverconcnum = serverconcnum;
	}
	
	
	public Date getDatadate() {
		return datadate;
	}
	public void setDatadate(Date datadate) {
		this.datadate = datadate;
	}
	public String getTaskcode() {
		return taskcode;
	}
	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode;
	}
	public String getTaskname() {
		return taskname;
	}
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}
	public String getAreano() {
		return areano;
	}
	public void setAreano(String areano) {
		this.areano = areano;
	}
	public String getProgramtype() {
		return programtype;
	}
	public void setProgramtype(String programtype) {
		this.programtype = programtype;
	}
	public String getTaskprogram() {
		return taskprogram;
	}
	public void setTaskprogram(String taskprogram) {
		this.taskprogram = taskprogram;
	}
	public String getProgrampara() {
		return programpara;
	}
	public void setProgrampara(String programpara) {
		this.programpara = programpara;
	}
	public String getRerunflag() {
		return rerunflag;
	}
	public void setRerunflag(String rerunflag) {
		this.rerunflag = rerunflag;
	}
	public Integer getSrccount() {
		return srccount;
	}
	public void setSrccount(Integer srccount) {
		this.srccount = srccount;
	}
	public Integer getTascprior() {
		return tascprior;
	}
	public void setTascprior(Integer tascprior) {
		this.tascprior = tascprior;
	}
	public String getTaskdesc() {
		return taskdesc;
	}
	public void setTaskdesc(String taskdesc) {
		this.taskdesc = taskdesc;
	}
	public String getTaskstage() {
		return taskstage;
	}
	public void setTaskstage(String taskstage) {
		this.taskstage = taskstage;
	}
	public Timestamp getStarttime() {
		return starttime;
	}
	public void setStarttime(Timestamp starttime) {
		this.starttime = starttime;
	}
	public Timestamp getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(Timestamp finishtime) {
		this.finishtime = finishtime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMaintaskcode() {
		return maintaskcode;
	}
	public void setMaintaskcode(String maintaskcode) {
		this.maintaskcode = maintaskcode;
	}
	public String getProgramscript() {
		return programscript;
	}
	public void setProgramscript(String programscript) {
		this.programscript = programscript;
	}
	public Integer getProgramcount() {
		return programcount;
	}
	public void setProgramcount(Integer programcount) {
		this.programcount = programcount;
	}
	
	public String getTaskgroup() {
		return taskgroup;
	}
	public void setTaskgroup(String taskgroup) {
		this.taskgroup = taskgroup;
	}
	/**
	 * Returns whatever XmlUtil.toXmlList builds from this object; any BimisException it raises
	 * passes straight to the caller.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
	/**
	 * Builds a fresh, parentless "Record" element on every call, so the caller can attach it to
	 * any document. It writes seventeen children: every field except taskgroup and the four server
	 * fields, which never appear in this output.
	 */
	public Element toXml(){
		// A single variable is reused for each child; it is safe to overwrite because each child
		// is added to record before the next one is created.
		Element e = null;
		Element record = new Element("Record");
		
		e = new Element("datadate");
		// Written with the pattern year-month-day, for example four-digit year, dash, two-digit
		// month, dash, two-digit day; no time part is kept.
		e.setText( DatetimeUtil.formatDate(this.datadate, "yyyy-MM-dd"));
		record.addContent(e);
		
		e = new Element("taskcode");
		// String fields are passed through unchanged, so the text is whatever the setter last
		// stored.
		e.setText( this.taskcode);
		record.addContent(e);
		
		e = new Element("taskname");
		e.setText(this.taskname);
		record.addContent(e);
		
		e = new Element("areano");
		e.setText(this.areano);
		record.addContent(e);
		
		e = new Element("programtype");
		e.setText(this.programtype);
		record.addContent(e);
		
		e = new Element("taskprogram");
		e.setText(this.taskprogram);
		record.addContent(e);
		
		e = new Element("programpara");
		e.setText(this.programpara);
		record.addContent(e);
		
		e = new Element("rerunflag");
		e.setText(this.rerunflag);
		record.addContent(e);
		
		e = new Element("srccount");
		// Null becomes "" and any other value its decimal text, so a count of 12 is written as
		// "12".
		e.setText(this.srccount==null?"":this.srccount.toString());
		record.addContent(e);
		
		e = new Element("taskprior");
		// The field tascprior feeds the child named "taskprior"; code reading this XML must use
		// the element name.
		e.setText(this.tascprior==null?"":this.tascprior.toString());
		record.addContent(e);
		
		e = new Element("taskdesc");
		e.setText(this.taskdesc);
		record.addContent(e);
		
		e = new Element("taskstage");
		e.setText(this.taskstage);
		record.addContent(e);
		
		e = new Element("starttime");
		// Formatted to whole seconds, so any fraction of a second held in the Timestamp does not
		// appear in the text.
		e.setText(DatetimeUtil.formatDate(this.starttime, "yyyy-MM-dd HH:mm:ss"));
		record.addContent(e);
		e = new Element("finishtime");
		// Uses the same pattern as starttime, so the two times can be compared as text in the same
		// format.
		e.setText(DatetimeUtil.formatDate(this.finishtime, "yyyy-MM-dd HH:mm:ss"));
		record.addContent(e);
		
		e = new Element("status");
		e.setText(this.status);
		record.addContent(e);
		
		e = new Element("maintaskcode");
		e.setText(this.maintaskcode);
		record.addContent(e);
		
		e = new Element("programscript");
		e.setText(this.programscript);
		record.addContent(e);
		
		e = new Element("programcount");
		// Same null-to-empty rule as srccount, so a missing count gives an empty element, not one
		// holding "null".
		e.setText(this.programcount==null?"":this.programcount.toString());
		record.addContent(e);
		
		// Children are in insertion order, which is the field order written above; consumers that
		// read by position depend on it.
		return record;
	}
}
