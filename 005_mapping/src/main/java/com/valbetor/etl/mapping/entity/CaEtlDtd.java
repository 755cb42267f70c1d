/*
 * Carries one task definition row read by MappingBaseDao.queryCaEtlDtdByTaskCode and
 * queryAllSubpartitionCaEtlDtdInGroup. Every field is a nullable reference with an unchecked
 * getter and setter. Coded settings such as load type, backup type and delete mode stay raw
 * strings here and are converted only where a caller chooses.
 */
package com.valbetor.etl.mapping.entity;

/**
 * 任务控制信息；定义任务的基本信息表
 * 
 * <dl>
 * <dt><span class="strong">表名：CA_ETL_DTD</span></dt>
 * <dd><span class="strong">表描述：</span>定义任务的基本信息，不能重复；暂存结果集表加载的卸数任务不定义在此表中；</dd>
 * </dl>
 * 
 */
public class CaEtlDtd {
	/**
	 * 任务代码（目标表名_加载类型）
	 */
	private String taskCode;
	/**
	 * 简短任务代码
	 */
	private String taskCodeSimp;
	/**
	 * 加载类型(I:insert,U:update,M:merge,D:minus,L:link)
	 */
	private String etlType;
	/**
	 * 目标表名（C：存在  T：临时 D：日  M：月）
	 */
	private String targetTable;
	/**
	 * 目标表等值加载条件
	 */
	private String targetCondition;
	/**
	 * 数据日期，如果有值的话，目标表也要相应增加该字段
	 */
	private String dateColumn;
	/**
	 * 目标表的合并条件
	 */
	private String mergeCondition;
	/**
	 * 重跑备份方式(D-备份当天 M-备份当月 Y-备份当年）
	 */
	private String accuType;
	/**
	 * 是否删除(0不删除1删除表记录2删除分区3删除分区的记录4删除子分区)
	 */
	private String isDelete;
	/**
	 * amd以，开头：，append not distinct
	 */
	private String deleteScript;
	/**
	 * 保留天数
	 */
	private Integer retainDays;
	/**
	 * create script not like目标表名,_inc,_rec
	 */
	private String createReferTable;
	/**
	 * Y,N
	 */
	private String isDistinct;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 任务代码名字
	 */
	private String taskName;	//聚合计算结果表  任务名种类
	/**
	 * 任务所属阶段（AGGRATE、FEATURE）
	 */
	private String taskStage;

	/**
	 * This string is what MappingBaseDao's per-task queries take as their taskCode argument.
	 */
	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskCodeSimp() {
		return taskCodeSimp;
	}

	public void setTaskCodeSimp(String taskCodeSimp) {
		this.taskCodeSimp = taskCodeSimp;
	}

	/**
	 * Returned as a raw code; EtlType declares only constant names without letter values, so
	 * nothing shown maps I, U, M, D or L onto it.
	 */
	public String getEtlType() {
		return etlType;
	}

	public void setEtlType(String etlType) {
		this.etlType = etlType;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public String getTargetCondition() {
		return targetCondition;
	}

	public void setTargetCondition(String targetCondition) {
		this.targetCondition = targetCondition;
	}

	public String getDateColumn() {
		return dateColumn;
	}

	public void setDateColumn(String dateColumn) {
		this.dateColumn = dateColumn;
	}

	public String getMergeCondition() {
		return mergeCondition;
	}

	public void setMergeCondition(String mergeCondition) {
		this.mergeCondition = mergeCondition;
	}

	/**
	 * AccumulateType.getEnum maps only D and M, ignoring case; any other value, including Y or
	 * null, makes it throw IllegalArgumentException.
	 */
	public String getAccuType() {
		return accuType;
	}

	public void setAccuType(String accuType) {
		this.accuType = accuType;
	}

	/**
	 * The codes 0 to 4 equal the values of DeleteType, whose getType compares exactly, so a padded
	 * string, an unknown code or null makes it throw IllegalArgumentException.
	 */
	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	
	public String getDeleteScript() {
		return deleteScript;
	}

	public void setDeleteScript(String deleteScript) {
		this.deleteScript = deleteScript;
	}

	/**
	 * May be null; unboxing it into an int without a check throws NullPointerException.
	 */
	public Integer getRetainDays() {
		return retainDays;
	}

	public void setRetainDays(Integer retainDays) {
		this.retainDays = retainDays;
	}

	public String getCreateReferTable() {
		return createReferTable;
	}

	public void setCreateReferTable(String createReferTable) {
		this.createReferTable = createReferTable;
	}

	public String getIsDistinct() {
		return isDistinct;
	}

	public void setIsDistinct(String isDistinct) {
		this.isDistinct = isDistinct;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskStage() {
		return taskStage;
	}

	public void setTaskStage(String taskStage) {
		this.taskStage = taskStage;
	}

}
