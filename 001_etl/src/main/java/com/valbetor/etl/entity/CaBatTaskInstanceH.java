/*
 * Holds one task-instance record with the same fields as CaBatTaskInstance except the four server
 * fields, and renders it as XML. Getters and setters store values without checks. toXml writes a
 * "Record" element whose children, names and formats match CaBatTaskInstance.toXml exactly, while
 * toXmlList delegates to XmlUtil. This lets both classes produce XML that has the same shape.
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

public class CaBatTaskInstanceH implements Serializable, XmlAble {
	/**
	 * Same value as in CaBatTaskInstance; the two classes are still separate serialized types
	 * because the class name differs.
	 */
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
	 * Boxed: null means unset, and toXml writes it as empty text.
	 */
	private Integer srccount;
	/**
	 * Written out as the element "taskprior", as in CaBatTaskInstance.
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
	 * Delegates the whole conversion to XmlUtil.toXmlList and lets its BimisException reach the
	 * caller.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	/**
	 * Creates a new "Record" element on each call and adds seventeen children in a fixed order;
	 * taskgroup is held in the object but is not written.
	 */
	public Element toXml() {
		Element e = null;
		Element record = new Element("Record");

		e = new Element("datadate");
		// Date only, as year-month-day with zero-padded month and day.
		e.setText(DatetimeUtil.formatDate(this.datadate, "yyyy-MM-dd"));
		record.addContent(e);

		e = new Element("taskcode");
		e.setText(this.taskcode);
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
		// Null gives "", otherwise the decimal text, so 7 becomes "7".
		e.setText(this.srccount == null ? "" : this.srccount.toString());
		record.addContent(e);

		e = new Element("taskprior");
		// The child is named "taskprior" although the source field is tascprior.
		e.setText(this.tascprior == null ? "" : this.tascprior.toString());
		record.addContent(e);

		e = new Element("taskdesc");
		e.setText(this.taskdesc);
		record.addContent(e);

		e = new Element("taskstage");
		e.setText(this.taskstage);
		record.addContent(e);

		e = new Element("starttime");
		// Kept to whole seconds; any sub-second part of the Timestamp is not written.
		e.setText(DatetimeUtil.formatDate(this.starttime, "yyyy-MM-dd HH:mm:ss"));
		record.addContent(e);

		e = new Element("finishtime");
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
		// Same null-to-empty rule as the other boxed counts.
		e.setText(this.programcount == null ? "" : this.programcount.toString());
		record.addContent(e);

		// Returns the element without a parent, ready to be attached by the caller.
		return record;
	}
}
