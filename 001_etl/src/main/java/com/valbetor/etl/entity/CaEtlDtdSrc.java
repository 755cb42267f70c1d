/*
 * Describes one source object used by an ETL task: its name, its position in the source order,
 * whether it is a joined table or a temporary table, and its filter, join, processing and limit
 * settings. Like the column-mapping bean, it is Serializable and its toXml simply returns
 * toXmlList, which XmlUtil builds from the bean.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class CaEtlDtdSrc implements XmlAble,Serializable {
	private static final long serialVersionUID = -3334176104785340273L;
	
	private String taskcode;
	private String taskname;
	private String srcobj;
	private String srcobjreca;
	/**
	 * Integer, so it is null when no order was given; code that sorts sources by it must decide
	 * where nulls go.
	 */
	private Integer srcseq;//顺序号
	private String srctype;//是否关联表或是临时表，临时表字段值为临时表SQL
	/**
	 * Declared as Object, so any value can be stored, and readers must cast the result of
	 * getViewscript themselves.
	 */
	private Object viewscript;
	private String filter;
	private String jointype;
	private String joincondition;
	private String protype;
	private String profactor;
	private String limitType;
	/**
	 * Held as a String, not a number; parsing, and handling of empty or non-numeric text, is left
	 * to whoever reads it.
	 */
	private String limitNum;
	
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
	public String getSrcobj() {
		return srcobj;
	}
	public void setSrcobj(String srcobj) {
		this.srcobj = srcobj;
	}
	public String getSrcobjreca() {
		return srcobjreca;
	}
	public void setSrcobjreca(String srcobjreca) {
		this.srcobjreca = srcobjreca;
	}
	public Integer getSrcseq() {
		return srcseq;
	}
	public void setSrcseq(Integer srcseq) {
		this.srcseq = srcseq;
	}
	public String getSrctype() {
		return srctype;
	}
	public void setSrctype(String srctype) {
		this.srctype = srctype;
	}
	public Object getViewscript() {
		return viewscript;
	}
	public void setViewscript(Object viewscript) {
		this.viewscript = viewscript;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getJointype() {
		return jointype;
	}
	public void setJointype(String jointype) {
		this.jointype = jointype;
	}
	public String getJoincondition() {
		return joincondition;
	}
	public void setJoincondition(String joincondition) {
		this.joincondition = joincondition;
	}
	public String getProtype() {
		return protype;
	}
	public void setProtype(String protype) {
		this.protype = protype;
	}
	public String getProfactor() {
		return profactor;
	}
	public void setProfactor(String profactor) {
		this.profactor = profactor;
	}
	public String getLimitType() {
		return limitType;
	}
	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}
	public String getLimitNum() {
		return limitNum;
	}
	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}
	@Override
	public Element toXml() throws BimisException {
		return toXmlList();
	}
	@Override
	public Element toXmlList() throws BimisException {
		// Any BimisException from XmlUtil passes straight through to the caller.
		return XmlUtil.toXmlList(this);
	}
	
	
	
}
