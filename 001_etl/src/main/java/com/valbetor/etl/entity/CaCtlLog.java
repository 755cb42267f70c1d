/*
 * Holds one log entry and renders it as XML. Setters store values unchecked. toXml writes a
 * "Record" element with all six fields in declaration order, and toXmlList delegates to XmlUtil.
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

public class CaCtlLog implements Serializable, XmlAble {
	/**
	 * Fixed id so serialized entries stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 922278468296629280L;
	private Date datadate;
	private Timestamp logtime;
	private String programname;
	private String loglevel;
	private String logcode;
	private String logdetail;
	
	public Date getDatadate() {
		return datadate;
	}
	public void setDatadate(Date datadate) {
		this.datadate = datadate;
	}
	public Timestamp getLogtime() {
		return logtime;
	}
	public void setLogtime(Timestamp logtime) {
		this.logtime = logtime;
	}
	public String getProgramname() {
		return programname;
	}
	public void setProgramname(String programname) {
		this.programname = programname;
	}
	public String getLoglevel() {
		return loglevel;
	}
	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}
	public String getLogcode() {
		return logcode;
	}
	public void setLogcode(String logcode) {
		this.logcode = logcode;
	}
	public String getLogdetail() {
		return logdetail;
	}
	public void setLogdetail(String logdetail) {
		this.logdetail = logdetail;
	}
	/**
	 * Result and any BimisException come directly from XmlUtil.toXmlList.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
	/**
	 * Builds a fresh parentless "Record" element on every call, so the caller can attach it
	 * anywhere.
	 */
	public Element toXml() {
		Element e = null;

		Element record = new Element("Record");

		e = new Element("datadate");
		// Date only, year-month-day with zero padding.
		e.setText(DatetimeUtil.formatDate(this.datadate, "yyyy-MM-dd"));
		record.addContent(e);
		
		e = new Element("logtime");
		// Full date and time to the second; fractions of a second in the Timestamp are not
		// written.
		e.setText(DatetimeUtil.formatDate(this.logtime, "yyyy-MM-dd HH:mm:ss"));
		record.addContent(e);
		
		e = new Element("programname");
        // Text fields are copied as stored, with no escaping or trimming done here.
        e.setText(this.programname);
        record.addContent(e);

        e = new Element("loglevel");
        e.setText(this.loglevel);
        record.addContent(e);
        
        e = new Element("logcode");
        e.setText(this.logcode);
        record.addContent(e);
        
        e = new Element("logdetail");
        e.setText(this.logdetail);
        record.addContent(e);

        // Children appear in the order added: datadate, logtime, programname, loglevel, logcode,
        // logdetail.
        return record;
	}
	
}
