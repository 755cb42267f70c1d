/*
 * Holds one data-quality check for a field within a segment: the field's description, the rule id
 * and name, how the value is checked (an allowed-value list, a comparison, or an algorithm), links
 * to preconditions, and the error code and message to report. Every value is a String, including
 * the flags and numeric codes such as check_type 100, 200, 300 or 999, so callers must compare
 * them as strings ("100".equals(...)) and not as numbers. The class is not Serializable and has no
 * XML methods. Accessors expose the snake_case fields under camelCase names; for example,
 * getSegmentCode reads segment_code.
 */
package com.valbetor.etl.entity;

public class DataQuailtyCheck {
	/**
     * 区段代码
     */
    private String segment_code;

    /**
     * 区段名称
     */
    private String segment_name;
    
    /**
     * 范围  0创不检
     */
    private String field_scope;

    /**
     * 字段名
     */
    private String field_name;

    
    /**
     * 字段曾用名
     */
    private String field_cnname;

    /**
     * 字段类型
     */
    private String field_type;

    /**
     * 字段提示
     */
    private String field_tip;

    /**
     * 是否允许空
     */
    private String field_optional;


    /**
     * 规则范围
     */
    private String rule_scope;

    /**
     * 规则编号
     */
    private String rule_id;

    /**
     * 规则名称
     */
    private String rule_name;

    /**
     * 是否允许空值   0不允许空值  1允许空值
     */
    private String allow_null;

    /**
     * 是否必须达标      1为是        0为否
     */
    private String must_check;

    /**
     * 校验类型  100为规定取值   200为 数值条件  300为校验算法  999为无特殊校验规则
     */
    private String check_type;

    /**
     * 规定取值列表
     */
    private String data_list;

    /**
     * 比较类型  等于/不等于/小于等于/小于/大于/大于等于
     */
    private String compare_type;

    /**
     * 比较值
     */
    private String compare_value;

    /**
     * 逻辑关系       “和，或”
     */
    private String relation;

    /**
     * 校验算法
     */
    private String operation_list;

    
    /**
     * Has no doc comment of its own; it is stored and returned unchanged through getOperationName
     * and setOperationName.
     */
    private String operation_name;
    /**
     * 逆向校验    0出错报文不输入任何错误  1输出错误报文纪要
     */
    private String reverse_check;

    /**
     * 是否前置条件     1为是 0为否
     */
    private String is_precondition;
    
    /**
     * 前置条件
     */
    private String precondition_ids;

    /**
     * 错误信息描述
     */
    private String error_msg;
    
    /**
     * 错误代码
     */
    private String error_code;
    
    /**
     * 相关域
     */
    private String relseg;

	/**
	 * Leaves every field null; values are filled only through the setters.
	 */
	public DataQuailtyCheck() {
		super();
	}

	public String getSegmentCode() {
		return segment_code;
	}

	public void setSegmentCode(String segment_code) {
		this.segment_code = segment_code;
	}

	public String getSegmentName() {
		return segment_name;
	}

	public void setSegmentName(String segment_name) {
		this.segment_name = segment_name;
	}

	public String getFieldScope() {
		return field_scope;
	}

	public void setFieldScope(String field_scope) {
		this.field_scope = field_scope;
	}

	public String getFieldName() {
		return field_name;
	}

	public void setFieldName(String field_name) {
		this.field_name = field_name;
	}

	public String getFieldCnname() {
		return field_cnname;
	}

	public void setFieldCnname(String field_cnname) {
		this.field_cnname = field_cnname;
	}

	public String getFieldType() {
		return field_type;
	}

	public void setFieldType(String field_type) {
		this.field_type = field_type;
	}

	public String getFieldTip() {
		return field_tip;
	}

	public void setFieldTip(String field_tip) {
		this.field_tip = field_tip;
	}

	/**
	 * Sits beside allowNull, which also describes nullability, but nothing in this class keeps the
	 * two consistent.
	 */
	public String getFieldOptional() {
		return field_optional;
	}

	public void setFieldOptional(String field_optional) {
		this.field_optional = field_optional;
	}

	public String getRuleScope() {
		return rule_scope;
	}

	public void setRuleScope(String rule_scope) {
		this.rule_scope = rule_scope;
	}

	public String getRuleId() {
		return rule_id;
	}

	public void setRuleId(String rule_id) {
		this.rule_id = rule_id;
	}

	public String getRuleName() {
		return rule_name;
	}

	public void setRuleName(String rule_name) {
		this.rule_name = rule_name;
	}

	/**
	 * Per the field doc, "0" forbids and "1" allows empty values; any other string, or null, is
	 * returned unchecked.
	 */
	public String getAllowNull() {
		return allow_null;
	}

	public void setAllowNull(String allow_null) {
		this.allow_null = allow_null;
	}

	public String getMustCheck() {
		return must_check;
	}

	public void setMustCheck(String must_check) {
		this.must_check = must_check;
	}

	/**
	 * Returns the raw code string, so a caller that switches on "100"/"200"/"300"/"999" needs its
	 * own branch for null or unknown codes.
	 */
	public String getCheckType() {
		return check_type;
	}

	public void setCheckType(String check_type) {
		this.check_type = check_type;
	}

	/**
	 * A single String holds the whole allowed-value list; this class defines no delimiter and does
	 * not split it.
	 */
	public String getDataList() {
		return data_list;
	}

	public void setDataList(String data_list) {
		this.data_list = data_list;
	}

	/**
	 * The comparison operator is free text; the class does not restrict it to the six kinds named
	 * in the field doc.
	 */
	public String getCompareType() {
		return compare_type;
	}

	public void setCompareType(String compare_type) {
		this.compare_type = compare_type;
	}

	public String getCompareValue() {
		return compare_value;
	}

	public void setCompareValue(String compare_value) {
		this.compare_value = compare_value;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getOperationList() {
		return operation_list;
	}

	public void setOperationList(String operation_list) {
		this.operation_list = operation_list;
	}

	public String getOperationName() {
		return operation_name;
	}

	public void setOperationName(String operation_name) {
		this.operation_name = operation_name;
	}

	/**
	 * As documented on the field, "0" outputs no error for a faulty record and "1" outputs an
	 * error summary; the value is not validated.
	 */
	public String getReverseCheck() {
		return reverse_check;
	}

	public void setReverseCheck(String reverse_check) {
		this.reverse_check = reverse_check;
	}

	public String getIsPrecondition() {
		return is_precondition;
	}

	public void setIsPrecondition(String is_precondition) {
		this.is_precondition = is_precondition;
	}

	/**
	 * Although the name is plural, all ids sit in one String, and their format is left to the code
	 * that reads them.
	 */
	public String getPreconditionIds() {
		return precondition_ids;
	}

	public void setPreconditionIds(String precondition_ids) {
		this.precondition_ids = precondition_ids;
	}

	public String getErrorMsg() {
		return error_msg;
	}

	public void setErrorMsg(String error_msg) {
		this.error_msg = error_msg;
	}

	public String getErrorCode() {
		return error_code;
	}

	public void setErrorCode(String error_code) {
		this.error_code = error_code;
	}

	public String getRelseg() {
		return relseg;
	}

	public void setRelseg(String relseg) {
		this.relseg = relseg;
	}

}
