package com.valbetor.etl.kpi.entity;

import java.util.Date;

/**
 * Model class for table: mo_kpi_derive
 * 指标推算规则模型定义
 */
public class MoKpiDerive {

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
     * Property for column: RULE_DETAIL_ID
     * 规则明细编号
     */
    private Long ruleDetailId;

    /**
     * Property for column: REMARK
     * 规则备注
     */
    private String remark;

    /**
     * Property for column: PROC_NAME
     * PROC名称
     */
    private String procName;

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
     * As in MoKpiBase, this leaves the Mandatory key columns null until the key constructor or the
     * setters fill them.
     */
    public MoKpiDerive() {
    }

    /**
     * Constructor with Key for model mapping table: MO_KPI_DERIVE
     * @param sysId 系统Id KPI_ID RULE_ID
     * @param taskId 任务Id KPI_ID RULE_ID
     * @param kpiId 指标编号 KPI_ID RULE_ID
     * @param ruleId 规则Id KPI_ID RULE_ID
     */
    public MoKpiDerive(String sysId, String taskId, Long kpiId, Integer ruleId) {
        // Only the four key columns are filled here; RULE_DETAIL_ID, PROC_NAME and the rule text
        // fields stay null.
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
        // The stored Date reference is returned as it is, so any change made to it by a caller
        // alters this row's enable date.
        return enableDate;
    }

    /**
     * This property corresponds to db column ENABLE_DATE
     * @param enableDate 有效日期
     */
    public void setEnableDate(Date enableDate) {
        // The reference is kept without a copy, and no ordering against DISABLE_DATE is enforced
        // here.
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
     * This property corresponds to db column RULE_DETAIL_ID
     * @return type Long Default value is null Optional 规则明细编号
     */
    public Long getRuleDetailId() {
        // RULE_DETAIL_ID is a boxed Long and reads as null until setRuleDetailId is called,
        // because the key constructor never sets it.
        return ruleDetailId;
    }

    /**
     * This property corresponds to db column RULE_DETAIL_ID
     * @param ruleDetailId 规则明细编号
     */
    public void setRuleDetailId(Long ruleDetailId) {
        this.ruleDetailId = ruleDetailId;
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
     * This property corresponds to db column PROC_NAME
     * @return type String Default value is null Optional PROC名称
     */
    public String getProcName() {
        // PROC_NAME is returned unchanged, and no check is made that the named procedure exists.
        return procName;
    }

    /**
     * This property corresponds to db column PROC_NAME
     * @param procName PROC名称
     */
    public void setProcName(String procName) {
        this.procName = procName;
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
}
