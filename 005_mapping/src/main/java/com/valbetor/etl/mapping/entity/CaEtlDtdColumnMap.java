/*
 * Holds one target-column mapping row of a task; MappingBaseDao.queryCaEtlDtdColumnMapList returns
 * a list of these for a task code. Each row pairs a target column with its daily and monthly
 * source columns, a rule string and up to four rule parameters. All are kept as raw nullable
 * strings with no validation here, so parsing the rule and its parameters is left to the caller.
 */
package com.valbetor.etl.mapping.entity;

/**
 * 加工定义字段对照表；用于记录结果集字段的加工规则
 * <dl>
 * <dt><span class="strong">表名：</span></dt>
 * <dt>CA_ETL_DTD_COLUMN_MAP</dt>
 * <dt><span class="strong">表描述：</span></dt>
 * <dt>当为SQL任务时，有column_map</dt>
 * </dl>
 *
 */
public class CaEtlDtdColumnMap {
	/**
	 * 任务代码（目标表名_加载类型）
	 */
	private String taskCode;
	/**
	 * date column,basic columns,insert seq column,special columns,update seq columns
	 */
  	private String targetColumn;
	/**
	 * 目标表字段名称
	 * 取DDL注释而来
	 */
  	private String targetColumnCn;
	/**
	 * 源对象
	 */
	private String srcObj;
	/**
	 * daily src column,系列字段不要加别名S1
	 */
	private String srcColumnD;
	/**
	 * 中文名
	 * 取DDL注释而来
	 */
	private String srcColumnDcn;
	/**
	 * 月度发生值
	 * 只存储日表字段
	 */
	private String srcColumnM;
	/**
	 * 月度中文名
	 */
	private String srcColumnMcn;
	/**
	 * 字段加工规则（以，开头）,以NATIVE开头为原生字段
	 */
	private String rule;
	/**
	 * 规则参数
	 */
	private String para01;
	/**
	 * 规则参数
	 */
	private String para02;
	/**
	 * 规则参数
	 */
	private String para03;
	/**
	 * 规则参数
	 */
	private String para04;
	/**
	 * 填充不同
	 */
	private String type01;
	/**
	 * 字段依赖
	 */
	private String strDepend;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 字段顺序（insert column,结果表有日期自动加1）
	 */
	private Integer sortNo;


	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTargetColumn() {
		return targetColumn;
	}

	public void setTargetColumn(String targetColumn) {
		this.targetColumn = targetColumn;
	}


	public String getTargetColumnCn() {
		return targetColumnCn;
	}

	public void setTargetColumnCn(String targetColumnCn) {
		this.targetColumnCn = targetColumnCn;
	}

	public String getSrcObj() {
		return srcObj;
	}

	public void setSrcObj(String srcObj) {
		this.srcObj = srcObj;
	}

	/**
	 * The daily and monthly source columns are separate fields, and either may be null
	 * independently of the other.
	 */
	public String getSrcColumnD() {
		return srcColumnD;
	}

	public void setSrcColumnD(String srcColumnD) {
		this.srcColumnD = srcColumnD;
	}

	public String getSrcColumnDcn() {
		return srcColumnDcn;
	}

	public void setSrcColumnDcn(String srcColumnDcn) {
		this.srcColumnDcn = srcColumnDcn;
	}

	public String getSrcColumnM() {
		return srcColumnM;
	}

	public void setSrcColumnM(String srcColumnM) {
		this.srcColumnM = srcColumnM;
	}

	public String getSrcColumnMcn() {
		return srcColumnMcn;
	}

	public void setSrcColumnMcn(String srcColumnMcn) {
		this.srcColumnMcn = srcColumnMcn;
	}

	/**
	 * Returned verbatim; the leading comma or NATIVE prefix described on the field is neither
	 * checked nor stripped here.
	 */
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * The four parameters are independent strings, and this class ties none of them to a
	 * particular rule.
	 */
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

	public String getStrDepend() {
		return strDepend;
	}

	public void setStrDepend(String strDepend) {
		this.strDepend = strDepend;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Integer rather than int, so an unset order is null; unboxing or comparing it without a null
	 * check throws NullPointerException.
	 */
	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
