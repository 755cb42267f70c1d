package com.valbetor.etl.kpicalc.entity;

import com.valbetor.etl.common.util.StringUtils;

import java.sql.Timestamp;

/**
 * 指标信息
 * 
 */
public class CaTmpKpiInfo {

	/** 系统编号 **/
	private String sysId;

	/** 任务编号 **/
	private String taskId;

	/** 指标编号 **/
	private String kpiCode;

	/** 地区号 **/
	private String areaNo;

	/** 指标名称 **/
	private String kpiName;

	/** 指标内部类别 (1、获取至当月的指标 2、按月份切割的指标 3、汇总维度指定特定ID 4、总分类指标) **/
	private String kpiType;

	/** 数据源 **/
	private String dataSrc;

	/** 数据表 **/
	private String srcDataTable;

	/** 应用类型 (PAMS、MBO、CAMF) **/
	private String applyType;

	/** 指标层级（用于控制多级指标的汇总顺序） **/
	private Integer kpiLevel;

	/** 是否为负 (Y、N) **/
	private String negative;

	/** 指标属性定位 (TOPI:特殊指标、STA:存量、INCRE:增量) **/
	private String kpiAttribute;

	/** 网点编号 **/
	private String orgNo;

	/** 规则类型 (POJO：普通POJO文件、EL：EL表达式) **/
	private String ruleType;

	/** 可视化规则 **/
	private String ruleView;

	/** 可视化规则（EL规则）**/
	private String ruleResolve;

	/** 可视化规则条件 **/
	private String ruleConditionView;

	/** 规则条件 **/
	private String ruleCondition;

	/** 期限限制（无限制：空，按天：D、按月：M、按年：Y） **/
	private String period;

	/** 汇总维度（不汇总：空，地区总、网点总、客户经理总、人员总、柜员总、业务员总、产品总、个人客户总、机构客户总） **/
	private String sumRange;

	/** 汇总网点（与汇总维度的不同之处在于是中台网点（客户中心）还是零售网点） **/
	private String sumOrg;

	/**
	 * 汇总方式（按周期日平均：1、按周期日的最后一天：2、按特定日期：3、按天后平铺法（特殊指标处理）：A）
	 */
	private String sumWay;

	/** 有无汇率转发 (Y、N) **/
	private String exchFlag;

	/** 汇率表名 （PRTH、DEPO、UNKNOW）**/
	private String exchType;

	/** 币种所在列名 **/
	private String currencyColumn;

	/** 存储过程名称 **/
	private String procName;

	/**
	 * 每月联动日历平时表尾日，‘3日、5日、7日、10日、13日、15日、17日、20日、L1’<br>
	 * 事故表尾营业日，‘1日、2日、3日、4日三天、5日、11日、17日、23日、28日、35日’
	 */
	private String periodCalcType;

	/** 获取时间的键值，由：小类编号 或 取值规则、来源资产负债表<ca_t_rpt_asst表>、代发分析表<ca_t_prop表>三方分组拼接*/
	private String dateKey;

	/** 获取网点指定父辈节点的键值，由：小类编号 或 取值规则、来源资产负债表<ca_t_rpt_asst表>、代发分析表<ca_t_prop表>三方分组拼接 */
	private String orgPaKey;

	/**
	 * 获取客户经理的键值
	 */
	private String userKey;
	
	/**
	 * 获取BIZ_ORG_NO的键值
	 */
	private String orgBizKey;
	
	/**
	 * 获取地区号的键值
	 */
	private String areaNoKey;
	
	/**
	 * 主指标编号
	 */
	private String mainKpiCode;
	
	/**
	 * 规则序号
	 */
	private Integer ruleSortNo;
	
	/**
	 * 流程编号
	 */
	private String flowCode;
	
	/**
	 * 数据库当前日期
	 */
	private Timestamp currentTime;

	/**
	 * The no-argument constructor is kept for frameworks that build objects by reflection.
	 */
	public CaTmpKpiInfo() {

	}

	/**
	 * Copies only part of the fields; rule, exchange, key, procName and flowCode fields stay null.
	 */
	public CaTmpKpiInfo(MoKpiInfo kpiInfo) {
		sysId = kpiInfo.getSysId();
		taskId = kpiInfo.getTaskId();
		kpiCode = kpiInfo.getKpiCode();
		kpiType = kpiInfo.getKpiType();
		kpiName = kpiInfo.getKpiName();
		kpiAttribute = kpiInfo.getKpiAttribute();
		dataSrc = kpiInfo.getDataSrc();
		applyType = kpiInfo.getApplyType();
		kpiLevel = kpiInfo.getKpiLevel();
		negative = kpiInfo.getNegative();
		orgNo = kpiInfo.getOrgNo();
		period = kpiInfo.getPeriod();
		sumOrg = kpiInfo.getSumOrg();
		sumRange = kpiInfo.getSumRange();
		exchType = kpiInfo.getExchType();
		// A blank sumWay defaults to "A". This also writes "A" back into the source MoKpiInfo,
		// changing the caller's object.
		if (StringUtils.isBlank(kpiInfo.getSumWay())) {
			kpiInfo.setSumWay("A");
		}
		this.sumWay = kpiInfo.getSumWay();
		mainKpiCode = kpiInfo.getMainKpiCode();
		areaNo = kpiInfo.getAreaNo();
	}

	public Timestamp getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Timestamp timestamp) {
		this.currentTime = timestamp;
	}

	/** 系统编号 **/
	public String getSysId() {
		return sysId;
	}

	/** 系统编号 **/
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/** 任务编号 **/
	public String getTaskId() {
		return taskId;
	}

	/** 任务编号 **/
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/** 指标编号 **/
	public String getKpiCode() {
		return kpiCode;
	}

	/** 指标编号 **/
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	/** 地区号 **/
	public String getAreaNo() {
		return areaNo;
	}

	/** 地区号 **/
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	/** 指标名称 **/
	public String getKpiName() {
		return kpiName;
	}

	/** 指标名称 **/
	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	/** 指标内部类别 **/
	public String getKpiType() {
		return kpiType;
	}

	/** 指标内部类别 **/
	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}

	/** 数据源 **/
	public String getDataSrc() {
		return dataSrc;
	}

	/** 数据源 **/
	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	/** 数据表 **/
	public String getSrcDataTable() {
		return srcDataTable;
	}

	/** 数据表 **/
	public void setSrcDataTable(String srcDataTable) {
		this.srcDataTable = srcDataTable;
	}

	/** 应用类型 **/
	public String getApplyType() {
		return applyType;
	}

	/** 应用类型 **/
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	/** 指标层级（用于控制多级指标的汇总顺序） **/
	public Integer getKpiLevel() {
		return kpiLevel;
	}

	/** 指标层级（用于控制多级指标的汇总顺序） **/
	public void setKpiLevel(Integer kpiLevel) {
		this.kpiLevel = kpiLevel;
	}

	/** 是否为负 **/
	public String getNegative() {
		return negative;
	}

	/** 是否为负 **/
	public void setNegative(String negative) {
		this.negative = negative;
	}

	/** 指标属性定位 **/
	public String getKpiAttribute() {
		return kpiAttribute;
	}

	/** 指标属性定位 **/
	public void setKpiAttribute(String kpiAttribute) {
		this.kpiAttribute = kpiAttribute;
	}

	/** 网点编号 **/
	public String getOrgNo() {
		return orgNo;
	}

	/** 网点编号 **/
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	/** 规则类型 **/
	public String getRuleType() {
		return ruleType;
	}

	/** 规则类型 **/
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	/** 可视化规则 **/
	public String getRuleView() {
		return ruleView;
	}

	/** 可视化规则 **/
	public void setRuleView(String ruleView) {
		this.ruleView = ruleView;
	}

	/** 可视化规则（EL规则）**/
	public String getRuleResolve() {
		return ruleResolve;
	}

	/** 可视化规则（EL规则）**/
	public void setRuleResolve(String ruleResolve) {
		this.ruleResolve = ruleResolve;
	}

	/** 可视化规则条件 **/
	public String getRuleConditionView() {
		return ruleConditionView;
	}

	/** 可视化规则条件 **/
	public void setRuleConditionView(String ruleConditionView) {
		this.ruleConditionView = ruleConditionView;
	}

	/** 规则条件 **/
	public String getRuleCondition() {
		return ruleCondition;
	}

	/** 规则条件 **/
	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	/** 期限限制 **/
	public String getPeriod() {
		return period;
	}

	/** 期限限制 **/
	public void setPeriod(String period) {
		this.period = period;
	}

	/** 汇总维度 **/
	public String getSumRange() {
		return sumRange;
	}

	/** 汇总维度 **/
	public void setSumRange(String sumRange) {
		this.sumRange = sumRange;
	}

	/** 汇总网点 **/
	public String getSumOrg() {
		return sumOrg;
	}

	/** 汇总网点 **/
	public void setSumOrg(String sumOrg) {
		this.sumOrg = sumOrg;
	}

	/**
	 * 获取汇总方式
	 * 按周期日平均：1
	 * 按周期日的最后一天：2
	 * 按特定日期：3
	 * 按天后平铺法（特殊指标处理）：A
	 * @return {@link String}:指标汇总方式
	 */
	public String getSumWay() {
		return sumWay;
	}

	/**
	 * 设置汇总方式
	 * 按周期日平均：1
	 * 按周期日的最后一天：2
	 * 按特定日期：3
	 * 按天后平铺法（特殊指标处理）：A
	 * @param sumWay {@link String}:指标汇总方式
	 */
	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
	}

	/** 有无汇率转发 **/
	public String getExchFlag() {
		return exchFlag;
	}

	/** 有无汇率转发 **/
	public void setExchFlag(String exchFlag) {
		this.exchFlag = exchFlag;
	}

	/** 汇率表名 **/
	public String getExchType() {
		return exchType;
	}

	/** 汇率表名 **/
	public void setExchType(String exchType) {
		this.exchType = exchType;
	}

	/** 币种所在列名 **/
	public String getCurrencyColumn() {
		return currencyColumn;
	}

	/** 币种所在列名 **/
	public void setCurrencyColumn(String currencyColumn) {
		this.currencyColumn = currencyColumn;
	}

	/** 存储过程名称 **/
	public String getProcName() {
		return procName;
	}

	/** 存储过程名称 **/
	public void setProcName(String procName) {
		this.procName = procName;
	}

	/**
	 * 获取周期性指标的月份配置表，用于联动日历
	 * @return {@link String}
	 */
	public String getPeriodCalcType() {
		return periodCalcType;
	}

	/**
	 * 设置周期性指标的月份配置表，用于联动日历
	 * @param periodCalcType {@link String}
	 */
	public void setPeriodCalcType(String periodCalcType) {
		this.periodCalcType = periodCalcType;
	}

	/**
	 * 获取实际的取时间的关键字
	 * @return {@link String}:如【产品素材信息MAP<表ca_m_prod中的产品属性编号，每个产品素材的代码>】
	 */
	public String getDateKey() {
		return dateKey;
	}

	/**
	 * 设置实际的取时间的关键字
	 * @param dateKey {@link String}:如【产品素材信息MAP<表ca_m_prod中的产品属性编号，每个产品素材的代码>】
	 */
	public void setDateKey(String dateKey) {
		this.dateKey = dateKey;
	}

	/**
	 * 获取实际的取网点的关键字
	 * @return {@link String}:如【产品素材信息MAP<表ca_m_prod中的产品属性编号，每个产品素材的代码>】
	 */
	public String getOrgPaKey() {
		return orgPaKey;
	}

	/**
	 * 设置实际的取网点的关键字
	 * @param orgPaKey {@link String}:如【产品素材信息MAP<表ca_m_prod中的产品属性编号，每个产品素材的代码>】
	 */
	public void setOrgPaKey(String orgPaKey) {
		this.orgPaKey = orgPaKey;
	}

	/**
	 * 获取实际的取客户经理的关键字
	 * @return {@link String}:如【ca_t_prop#CUST_MGR】
	 */
	public String getUserKey() {
		return userKey;
	}

	/**
	 * 设置实际的取客户经理的关键字
	 * @param userKey {@link String}:如【ca_t_prop#CUST_MGR】
	 */
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * 获取实际的取BIZ_ORG_NO的关键字
	 * @return {@link String}:如【ca_t_nevt_rpay#BIZ_ORG_NO】
	 */
	public String getOrgBizKey() {
		return orgBizKey;
	}

	/**
	 * 设置实际的取BIZ_ORG_NO的关键字
	 * @param orgBizKey {@link String}:如【ca_t_nevt_rpay#BIZ_ORG_NO】
	 */
	public void setOrgBizKey(String orgBizKey) {
		this.orgBizKey = orgBizKey;
	}
	
	/**
	 * @return {@link String}
	 */
	public String getMainKpiCode() {
		return mainKpiCode;
	}

	/**
	 * @param mainKpiCode {@link String}
	 */
	public void setMainKpiCode(String mainKpiCode) {
		this.mainKpiCode = mainKpiCode;
	}

	/**
	 * @return 规则序号
	 */
	public int getRuleSortNo() {
		// While ruleSortNo is still unset, for example after the copy constructor, this gives 0,
		// the default of the rule sort number.
		return ruleSortNo == null ? 0 : ruleSortNo;
	}

	/**
	 * @param ruleSortNo 规则序号
	 */
	public void setRuleSortNo(int ruleSortNo) {
		// Overloaded with setRuleSortNo(Integer); passing a boxed Integer calls the other
		// overload, which can store null.
		this.ruleSortNo = ruleSortNo;
	}

	/**
	 * @return {@link String}
	 */
	public String getAreaNoKey() {
		return areaNoKey;
	}

	/**
	 * @param areaNoKey {@link String}
	 */
	public void setAreaNoKey(String areaNoKey) {
		this.areaNoKey = areaNoKey;
	}
	
	/**
	 * 流程编号
	 * @return {@link String}
	 */
	public String getFlowCode() {
		return flowCode;
	}

	/**
	 * 流程编号
	 * @param flowCode {@link String}
	 */
	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	/**
	 * 给指标规则的顺序赋值
	 * @param ruleSortNo {@link Integer}
	 */
	public void setRuleSortNo(Integer ruleSortNo) {
		// Unlike the int overload, this one accepts null, and a later getRuleSortNo call then
		// gives 0.
		this.ruleSortNo = ruleSortNo;
	}
	
}
