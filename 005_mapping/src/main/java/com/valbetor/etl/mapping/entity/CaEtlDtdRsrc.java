/*
 * Holds one join step of a multi-table source as a plain bean. joinType stays the configured
 * string and joinCondition raw SQL text. Mapping the type onto a JoinType keyword and ordering the
 * steps by sortNo are left to the code using the bean.
 */
package com.valbetor.etl.mapping.entity;

/**
 * 多表关联定义表
 * <dl>
 * <dt><span class="strong">表名：CA_ETL_DTD_RSRC</span></dt>
 * <dd><span class="strong">表描述：</span>源表与其它表的关联方式和关联条件，按排序号依次关联</dd>
 * </dl>
 *
 */
public class CaEtlDtdRsrc {
	/**
	 * 任务编号
	 */
	private String taskCode;
	/**
	 * 关联表名
	 */
	private String tableName;
	/**
	 * 关联方式（LEFT、INNER、RIGHT、FULL）
	 */
	private String joinType;
	/**
	 * 关联条件
	 */
	private String joinCondition;
	/**
	 * 关联排序号
	 */
	private int sortNo;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	/**
	 * sortNo is a primitive int, so an unset value reads 0 and sorts ahead of every positive sort
	 * number.
	 */
	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getJoinCondition() {
		return joinCondition;
	}

	public void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
}
