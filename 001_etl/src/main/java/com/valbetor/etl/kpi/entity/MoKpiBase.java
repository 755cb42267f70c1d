package com.valbetor.etl.kpi.entity;

import java.util.Date;

/**
 * Model class for table: mo_kpi_base
 * 指标基础模型规则定义
 */
public class MoKpiBase {

    /**
     * Property for column: SYS_ID
     * 系统ID
     */
    private String sysId;

    /**
     * Property for column: TASK_ID
     * 任务ID
     */
    private String taskId;

    /**
     * Property for column: KPI_ID
     * 指标编号
     */
    private Long kpiId;

    /**
     * Property for column: RULE_ID
     * 规则ID
     */
    private Integer ruleId;

    /**
     * Property for column: ENABLE_DATE
     * 有效日期
     */
    private Date enableDate;

    /**
     * Property for column: DISABLE_DATE
     * 失效日期
     */
    private Date disableDate;

    /**
     * Property for column: RULE_TYPE
     * 推算规则类型
     */
    private String ruleType;

    /**
     * Property for column: RULE_VIEW
     * 规则视图
     */
    private String ruleView;

    /**
     * Property for column: RULE_RESOLVE
     * 规则内容
     */
    private String ruleResolve;

    /**
     * Property for column: RULE_CONDITION_VIEW
     * 规则条件界面格式
     */
    private String ruleConditionView;

    /**
     * Property for column: RULE_CONDITION
     * 规则条件
     */
    private String ruleCondition;

    /**
     * Property for column: RULE_CONDITION_U
     * 规则条件用户
     */
    private String ruleConditionU;

    /**
     * Property for column: REMARK
     * 规则备注
     */
    private String remark;

    /**
     * Property for column: CURRENCY_COLUMN
     * 汇率
     */
    private String currencyColumn;

    /**
     * Property for column: RULE_SORT_NO
     * 规则循序
     */
    private Integer ruleSortNo;

    /**
     * The no-argument constructor leaves every field null, including the four key columns that the
     * getter comments mark as Mandatory, so callers must set them before the row is written.
     */
    public MoKpiBase() {
    }

    /**
     * Constructor with Key for model mapping table: MO_KPI_BASE
     * @param sysId 系统Id KPI_ID RULE_ID
     * @param taskId 任务Id KPI_ID RULE_ID
     * @param kpiId 指标编号 KPI_ID RULE_ID
     * @param ruleId 规则Id KPI_ID RULE_ID
     */
    public MoKpiBase(String sysId, String taskId, Long kpiId, Integer ruleId) {
        // The four arguments fill only the key columns SYS_ID, TASK_ID, KPI_ID and RULE_ID; every
        // other field stays null until its setter is called.
        this.sysId = sysId;
        this.taskId = taskId;
        this.kpiId = kpiId;
        this.ruleId = ruleId;
    }

    
    /**
     * This property corresponds to db column SYS_ID
     * @return type String Default value is null Mandatory 系统ID
     */
    public String getSysId() {
        // The value is returned as stored, with no default and no null check, so a row built with
        // the no-argument constructor yields null here.
        return sysId;
    }

    /**
     * This property corresponds to db column SYS_ID
     * @param sysId 系统ID
     */
    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    
    /**
     * This property corresponds to db column TASK_ID
     * @return type String Default value is null Mandatory 任务ID
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * This property corresponds to db column TASK_ID
     * @param taskId 任务ID
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    
    /**
     * This property corresponds to db column KPI_ID
     * @return type Long Default value is null Mandatory 指标编号
     */
    public Long getKpiId() {
        // KPI_ID is held as a boxed Long, so an unset value is null rather than 0 and unboxing it
        // throws a NullPointerException.
        return kpiId;
    }

    /**
     * This property corresponds to db column KPI_ID
     * @param kpiId 指标编号
     */
    public void setKpiId(Long kpiId) {
        this.kpiId = kpiId;
    }

    
    /**
     * This property corresponds to db column RULE_ID
     * @return type Integer Default value is null Mandatory 规则ID
     */
    public Integer getRuleId() {
        // RULE_ID is a boxed Integer and reads as null until it is set by the key constructor or
        // by setRuleId.
        return ruleId;
    }

    /**
     * This property corresponds to db column RULE_ID
     * @param ruleId 规则ID
     */
    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    
    /**
     * This property corresponds to db column ENABLE_DATE
     * @return type Date Default value is null Optional 有效日期
     */
    public Date getEnableDate() {
        // The Date object is returned without a copy, so a caller that changes it also changes the
        // date held by this row.
        return enableDate;
    }

    /**
     * This property corresponds to db column ENABLE_DATE
     * @param enableDate 有效日期
     */
    public void setEnableDate(Date enableDate) {
        // Only the reference is stored, so later changes the caller makes to the Date show up in
        // this object as well.
        this.enableDate = enableDate;
    }

    
    /**
     * This property corresponds to db column DISABLE_DATE
     * @return type Date Default value is null Optional 失效日期
     */
    public Date getDisableDate() {
        return disableDate;
    }

    /**
     * This property corresponds to db column DISABLE_DATE
     * @param disableDate 失效日期
     */
    public void setDisableDate(Date disableDate) {
        // Nothing here checks that the disable date falls after the enable date, and either one
        // may be null.
        this.disableDate = disableDate;
    }

    
    /**
     * This property corresponds to db column RULE_TYPE
     * @return type String Default value is null Optional 推算规则类型
     */
    public String getRuleType() {
        return ruleType;
    }

    /**
     * This property corresponds to db column RULE_TYPE
     * @param ruleType 推算规则类型
     */
    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    
    /**
     * This property corresponds to db column RULE_VIEW
     * @return type String Default value is null Optional 规则视图
     */
    public String getRuleView() {
        return ruleView;
    }

    /**
     * This property corresponds to db column RULE_VIEW
     * @param ruleView 规则视图
     */
    public void setRuleView(String ruleView) {
        this.ruleView = ruleView;
    }

    
    /**
     * This property corresponds to db column RULE_RESOLVE
     * @return type String Default value is null Optional 规则内容
     */
    public String getRuleResolve() {
        return ruleResolve;
    }

    /**
     * This property corresponds to db column RULE_RESOLVE
     * @param ruleResolve 规则内容
     */
    public void setRuleResolve(String ruleResolve) {
        this.ruleResolve = ruleResolve;
    }

    
    /**
     * This property corresponds to db column RULE_CONDITION_VIEW
     * @return type String Default value is null Optional 规则条件界面格式
     */
    public String getRuleConditionView() {
        return ruleConditionView;
    }

    /**
     * This property corresponds to db column RULE_CONDITION_VIEW
     * @param ruleConditionView 规则条件界面格式
     */
    public void setRuleConditionView(String ruleConditionView) {
        this.ruleConditionView = ruleConditionView;
    }

    
    /**
     * This property corresponds to db column RULE_CONDITION
     * @return type String Default value is null Optional 规则条件
     */
    public String getRuleCondition() {
        return ruleCondition;
    }

    /**
     * This property corresponds to db column RULE_CONDITION
     * @param ruleCondition 规则条件
     */
    public void setRuleCondition(String ruleCondition) {
        this.ruleCondition = ruleCondition;
    }

    
    /**
     * This property corresponds to db column RULE_CONDITION_U
     * @return type String Default value is null Optional 规则条件用户
     */
    public String getRuleConditionU() {
        return ruleConditionU;
    }

    /**
     * This property corresponds to db column RULE_CONDITION_U
     * @param ruleConditionU 规则条件用户
     */
    public void setRuleConditionU(String ruleConditionU) {
        this.ruleConditionU = ruleConditionU;
    }

    
    /**
     * This property corresponds to db column REMARK
     * @return type String Default value is null Optional 规则备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * This property corresponds to db column REMARK
     * @param remark 规则备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    
    /**
     * This property corresponds to db column CURRENCY_COLUMN
     * @return type String Default value is null Optional 汇率
     */
    public String getCurrencyColumn() {
        // CURRENCY_COLUMN is kept as free text and is passed through without any check against a
        // list of allowed values.
        return currencyColumn;
    }

    /**
     * This property corresponds to db column CURRENCY_COLUMN
     * @param currencyColumn 汇率
     */
    public void setCurrencyColumn(String currencyColumn) {
        this.currencyColumn = currencyColumn;
    }

    
    /**
     * This property corresponds to db column RULE_SORT_NO
     * @return type Integer Default value is null Optional 规则循序
     */
    public Integer getRuleSortNo() {
        // RULE_SORT_NO is a boxed Integer, so an unset order reads as null, and any code that
        // sorts by it must handle that case.
        return ruleSortNo;
    }

    /**
     * This property corresponds to db column RULE_SORT_NO
     * @param ruleSortNo 规则循序
     */
    public void setRuleSortNo(Integer ruleSortNo) {
        this.ruleSortNo = ruleSortNo;
    }
}
