/*
 * Holds one program-to-host mapping as plain serializable fields with getters and setters that do
 * no checks. Nothing here converts to XML or validates values. Callers fill the fields and read
 * them back.
 */
package com.valbetor.etl.entity;

import java.io.Serializable;

public class CaBatTaskProgramHost implements Serializable {

	private static final long serialVersionUID = -934775529781994409L;
	private String programcode;
	private String programname;
	private String hostip;
	/**
	 * Boxed, so an unset port is null here, while CaBatTaskInstance stores its port as a primitive
	 * int that defaults to 0; copying from this class into that one needs a null check before
	 * unboxing.
	 */
	private Integer hostport;
	private String programtype;
	private String execprogram;
	private String logpath;
	/**
	 * Also boxed and nullable, unlike the primitive serverconcnum in CaBatTaskInstance.
	 */
	private Integer concnum;

	public String getProgramcode() {
		return programcode;
	}

	public void setProgramcode(String programcode) {
		this.programcode = programcode;
	}

	public String getProgramname() {
		return programname;
	}

	public void setProgramname(String programname) {
		this.programname = programname;
	}

	public String getHostip() {
		return hostip;
	}

	public void setHostip(String hostip) {
		this.hostip = hostip;
	}

	public Integer getHostport() {
		return hostport;
	}

	public void setHostport(Integer hostport) {
		this.hostport = hostport;
	}

	public String getProgramtype() {
		return programtype;
	}

	public void setProgramtype(String programtype) {
		this.programtype = programtype;
	}

	public String getExecprogram() {
		return execprogram;
	}

	public void setExecprogram(String execprogram) {
		this.execprogram = execprogram;
	}

	public String getLogpath() {
		return logpath;
	}

	public void setLogpath(String logpath) {
		this.logpath = logpath;
	}

	public Integer getConcnum() {
		return concnum;
	}

	public void setConcnum(Integer concnum) {
		this.concnum = concnum;
	}

}
