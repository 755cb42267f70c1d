/*
 * Plain serializable bean for one ETL rule: a code and short name, the rule's SQL text, a
 * description, an output column, four generic parameters and a type. Unlike the mapping beans it
 * has no XML methods, and it holds no logic beyond accessors.
 */
package com.valbetor.etl.entity;

import java.io.Serializable;

public class CaEtlRule implements Serializable{

	private static final long serialVersionUID = 1L;
	private String rulecode;
	private String shortname;
	/**
	 * Stored as raw text; nothing here runs, checks or escapes the SQL.
	 */
	private String rulesql;
	private String funcdesc;
	private String outputcolumn;
	/**
	 * These parameter and type fields share names with those of CaEtlDtdColumnMap, but nothing in
	 * this class links the two; values move between them only if a caller copies them.
	 */
	private String para01;
	private String para02;
	private String para03;
	private String para04;
	private String type01;
	public String getRulecode() {
		return rulecode;
	}
	public void setRulecode(String rulecode) {
		this.rulecode = rulecode;
	}
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	public String getRulesql() {
		return rulesql;
	}
	public void setRulesql(String rulesql) {
		this.rulesql = rulesql;
	}
	public String getFuncdesc() {
		return funcdesc;
	}
	public void setFuncdesc(String funcdesc) {
		this.funcdesc = funcdesc;
	}
	public String getOutputcolumn() {
		return outputcolumn;
	}
	public void setOutputcolumn(String outputcolumn) {
		this.outputcolumn = outputcolumn;
	}
	public String getPara01() {
		return para01;
	}
	public void setPara01(String para01) {
		this.para01 = para01;
	}
	public String getPara02() {
		return para02;
	}
	public void setPara02(String para02) {
		this.para02 = para02;
	}
	public String getPara03() {
		return para03;
	}
	public void setPara03(String para03) {
		this.para03 = para03;
	}
	public String getPara04() {
		return para04;
	}
	public void setPara04(String para04) {
		this.para04 = para04;
	}
	public String getType01() {
		return type01;
	}
	public void setType01(String type01) {
		this.type01 = type01;
	}
}
