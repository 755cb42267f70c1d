/*
 * Describes one source object feeding a task: the object and its type, an optional view script,
 * filter and join clause, and row-limit settings. MappingBaseDao.queryCaEtlDtdSrc reads it with
 * selectOne, so a task code matching several source rows makes that call throw. All fields are
 * nullable, with accessors that do no checking.
 */
package com.valbetor.etl.mapping.entity;

/**
 * 源对象模版表;用来定义源对象与结果集表关系，当有存在多表关联时，需要VIEW模式
 * 
 * <dl>
 * <dt><span class="strong">表名：CA_ETL_DTD_SRC</span></dt>
 * <dd><span class="strong">表描述：</span>数据表、加工粒度（年数据累计）、数据量(都为去年)；某一个源表下载到对应本地文件夹（每天最后生成，用于调MR、SQLLOADER）；以CKECK，开头为校验逻辑</dd>
 * </dl>
 * 
 */
public class CaEtlDtdSrc {
	/**
	 * 任务代码（目标表名_加载类型）
	 */
	private String taskCode;
	/**
	 * 任务名称
	 */
	private String taskName;
	/**
	 * SRC对象编号
	 */
	private String srcObj;
	/**
	 * src对象编号加一张RCA校验表（与C_TASK_DTD_RSRC校验表一样）
	 */
	private String srcObjReca;
	/**
	 * SRC序号
	 */
	private Integer srcSeq;//序号
	/**
	 * SRC类型;C：存在  T：临时  CC：code check检查表  AG：累计表
	 */
	private String srcType; //C：存在  T：临时
	/**
	 * 视图定义，视图脚本
	 */
	private Object viewScript; //视图定义(View) SCRIPT代码
	/**
	 * 过滤条件
	 */
	private String filter;     //WHERE 查询语句
	/**
	 * 关联方式
	 */
	private String joinType;  //TABLE 连接方式【LEFT JOIN 、INNER JOIN】
	/**
	 * 关联条件
	 */
	private String joinCondition; //TABLE 连接条件【例如:ON A.ACCOUNT_ID = B.ACCOUNT_ID】
	/**
	 * 加工属性：0未表间关联 1未标准属性 2非明细加工及粒度属性  S_FORK2(合并拆分)
	 */
	private String proType; //加工属性：0未表间关联   1未标准属性   2非明细加工及粒度属性  S_FORK2(合并拆分)
	/**
	 * 加工因子：1加工因子 2冻结时点  特殊源表新增
	 */
	private String proFactor;  //加工因子：1加工因子  2冻结时点  特殊源表新增
	/**
	 * ROWNUM: 限制数据量
	 */
	private String limitType;
	/**
	 * 跑数据量:null:正常；Y:对应limt_type；是否生成测试集
	 */
	private String limitNum;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getSrcObj() {
		return srcObj;
	}

	public void setSrcObj(String srcObj) {
		this.srcObj = srcObj;
	}

	public String getSrcObjReca() {
		return srcObjReca;
	}

	public void setSrcObjReca(String srcObjReca) {
		this.srcObjReca = srcObjReca;
	}

	/**
	 * Integer, so a missing sequence is null rather than zero.
	 */
	public Integer getSrcSeq() {
		return srcSeq;
	}

	public void setSrcSeq(Integer srcSeq) {
		this.srcSeq = srcSeq;
	}

	public String getSrcType() {
		return srcType;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	/**
	 * Typed Object rather than String, so whatever the mapper produces is stored as-is and a
	 * caller must check its type before treating it as text.
	 */
	public Object getViewScript() {
		return viewScript;
	}

	public void setViewScript(Object viewScript) {
		this.viewScript = viewScript;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * The join type and join condition are neither combined nor validated here; code building SQL
	 * must join them itself and handle either being null.
	 */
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

	public String getProType() {
		return proType;
	}

	public void setProType(String proType) {
		this.proType = proType;
	}

	public String getProFactor() {
		return proFactor;
	}

	public void setProFactor(String proFactor) {
		this.proFactor = proFactor;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

	/**
	 * Stored as a string; this class neither parses it nor links it to getLimitType.
	 */
	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}
}
