/*
 * Holds one numbered script of a task, the object MappingBaseDao.saveCaEtlDtdScript hands to both
 * its delete and insert statements and that queryTaskScript returns for a task and corp code.
 */
package com.valbetor.etl.mapping.entity;

/**
 * 任务脚本表
 * <dl>
 * <dt><span class="strong">表名：</span></dt>
 * <dt>CA_ETL_DTD_SCRIPT</dt>
 * <dt><span class="strong">表描述：</span></dt>
 * <dt>子表，DDL，SQL语句放到此表里</dt>
 * </dl>
 *
 */
public class CaEtlDtdScript {
	/**
	 * 任务代码（目标表名_加载类型）
	 */
  	private String taskCode;
	/**
	 * 脚本序号
	 */
	private Integer sqlSeq;
	/**
	 * 分库码（根据仓库分库代码决定，以"," 隔开）
	 */
	private String corpCode;
	/**
	 * 脚本内容
	 */
	private String sqlScript;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public Integer getSqlSeq() {
		return sqlSeq;
	}

	public void setSqlSeq(Integer sqlSeq) {
		this.sqlSeq = sqlSeq;
	}

	/**
	 * A single string that may list several codes separated by commas; this class does not split
	 * or trim it.
	 */
	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getSqlScript() {
		return sqlScript;
	}

	public void setSqlScript(String sqlScript) {
		this.sqlScript = sqlScript;
	}

}
