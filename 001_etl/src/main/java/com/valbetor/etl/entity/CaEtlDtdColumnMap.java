/*
 * Holds one column-mapping row of an ETL task: the target column, the source object and column
 * that feed it, the mapping rule and its parameters for constants, domain codes and functions. It
 * is a plain accessor bean with no validation. Both XML methods end in XmlUtil.toXmlList(this), so
 * toXml and toXmlList return the same element. The row field holds the spreadsheet row a mapping
 * was read from and, per its own comment, is not persisted.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Serializable with serialVersionUID fixed at 1, so after fields are added or removed, older
 * serialized forms still load and any missing fields keep their defaults.
 */
public class CaEtlDtdColumnMap implements XmlAble,Serializable {
	private static final long serialVersionUID = 1L;
	private String taskcode;//ETL任务代码
	private String targetcolumn;//目标字段
	private String targetcolumncn;//目标字段中文
	private String srcobj;//来源表
	private String srccolumnd;//来源字段
	private String srccolumndcn;//来源字段中文
	private String srccolumnm;//来源字段英文
	private String srccolumnmcn;//来源字段英文中文
	private String rule;//映射规则
	private String para01;//来源字段为常量时：常量字段名
	private String para02;//来源字段为常量时：常量字段中文名
	private String para03;//域值代码字段
	private String para04;//映射规则为函数时：函数名称
	private String type01;//来源字段为常量时：常量字段类型
	private String strdepend;//规则明细
	/**
	 * Kept as an unchecked String; nothing in this class restricts its values.
	 */
	private String isuseful;
	private String remark;//备注
	/**
	 * Integer rather than int, so it stays null when no sort order was given; callers that unbox
	 * it must handle null.
	 */
	private Integer sortNo;//排序
	
	/**
	 * A primitive int, so it reads 0 until setRow is called, and 0 cannot be told apart from an
	 * unset row.
	 */
	private int row;   //Excel 映射字段所在行数  (不持久化)
	
	public CaEtlDtdColumnMap() {
		super();
	}
	public String getTaskcode() {
		return taskcode;
	}
	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode;
	}
	public String getTargetcolumn() {
		return targetcolumn;
	}
	public void setTargetcolumn(String targetcolumn) {
		this.targetcolumn = targetcolumn;
	}
	public String getTargetcolumncn() {
		return targetcolumncn;
	}
	public void setTargetcolumncn(String targetcolumncn) {
		this.targetcolumncn = targetcolumncn;
	}
	public String getSrcobj() {
		return srcobj;
	}
	public void setSrcobj(String srcobj) {
		this.srcobj = srcobj;
	}
	public String getSrccolumnd() {
		return srccolumnd;
	}
	public void setSrccolumnd(String srccolumnd) {
		this.srccolumnd = srccolumnd;
	}
	public String getSrccolumndcn() {
		return srccolumndcn;
	}
	public void setSrccolumndcn(String srccolumndcn) {
		this.srccolumndcn = srccolumndcn;
	}
	public String getSrccolumnm() {
		return srccolumnm;
	}
	public void setSrccolumnm(String srccolumnm) {
		this.srccolumnm = srccolumnm;
	}
	public String getSrccolumnmcn() {
		return srccolumnmcn;
	}
	public void setSrccolumnmcn(String srccolumnmcn) {
		this.srccolumnmcn = srccolumnmcn;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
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
	public String getStrdepend() {
		return strdepend;
	}
	public void setStrdepend(String strdepend) {
		this.strdepend = strdepend;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIsuseful() {
		return isuseful;
	}
	public void setIsuseful(String isuseful) {
		this.isuseful = isuseful;
	}
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public Integer getSortNo() {
		return sortNo;
	}
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
	@Override
	public Element toXml() throws BimisException {
		return toXmlList();
	}
	@Override
	public Element toXmlList() throws BimisException {
		// Builds the element from this bean through the shared XmlUtil helper; any BimisException
		// it raises reaches the caller unchanged.
		return XmlUtil.toXmlList(this);
	}
	
	
	
}
