/*
 * A mutable row of the account column definition table. For one account type it holds a column's
 * order, name, code, data type and mandatory flag, then a column/key pair for each of six account
 * levels, then a user flag. All nineteen fields are Strings whose snake_case names mirror database
 * columns. The full constructor assigns each argument to the same-named field with no checks, and
 * the no-argument constructor leaves every field null for setter-based filling.
 */
package com.valbetor.etl.entity;

/**
 * 账户字段定义 (mo_dad_acct_column)：各账户级别(IN_TAB、ASN_BIZ_TAB、BIZ_B_TAB、BIZ_P_TAB、ORG_TAB、PRD_TAB)
 * 的字段标识与主键标识按 级别_column / 级别_key 命名
 */
public class MoDadAcctColumn {

	/**
	 * These are the column's common attributes, held once per row; the level-specific pairs that
	 * follow do not repeat them.
	 */
	private String acct_type;
	private String column_seq;
	private String column_name;
	private String column_code;
	private String data_type;
	private String mandatory;
	/**
	 * Each level has a _column field and a _key field declared side by side. Reading one level
	 * means taking both fields with the same prefix, for example org_tab_column together with
	 * org_tab_key.
	 */
	private String in_tab_column;
	private String in_tab_key;
	private String asn_biz_tab_column;
	private String asn_biz_tab_key;
	private String biz_b_tab_column;
	private String biz_b_tab_key;
	private String biz_p_tab_column;
	private String biz_p_tab_key;
	private String org_tab_column;
	private String org_tab_key;
	private String prd_tab_column;
	private String prd_tab_key;
	/**
	 * Stored as given; no set of allowed values is defined or checked here.
	 */
	private String user_flag;

	public MoDadAcctColumn() {
	}

	/**
	 * Takes nineteen positional String arguments in field order. Because all share one type, a
	 * swapped pair, such as one level's column and key, compiles and is stored without error.
	 */
	public MoDadAcctColumn(String acct_type, String column_seq, String column_name, String column_code, String data_type, String mandatory, String in_tab_column, String in_tab_key, String asn_biz_tab_column, String asn_biz_tab_key, String biz_b_tab_column, String biz_b_tab_key, String biz_p_tab_column, String biz_p_tab_key, String org_tab_column, String org_tab_key, String prd_tab_column, String prd_tab_key, String user_flag) {
		this.acct_type = acct_type;
		this.column_seq = column_seq;
		this.column_name = column_name;
		this.column_code = column_code;
		this.data_type = data_type;
		this.mandatory = mandatory;
		this.in_tab_column = in_tab_column;
		this.in_tab_key = in_tab_key;
		this.asn_biz_tab_column = asn_biz_tab_column;
		this.asn_biz_tab_key = asn_biz_tab_key;
		this.biz_b_tab_column = biz_b_tab_column;
		this.biz_b_tab_key = biz_b_tab_key;
		this.biz_p_tab_column = biz_p_tab_column;
		this.biz_p_tab_key = biz_p_tab_key;
		this.org_tab_column = org_tab_column;
		this.org_tab_key = org_tab_key;
		this.prd_tab_column = prd_tab_column;
		this.prd_tab_key = prd_tab_key;
		this.user_flag = user_flag;
	}

	/**
	 * The getters and setters keep the snake_case field names, so under JavaBeans naming the
	 * properties are acct_type and so on, not acctType.
	 */
	public String getAcct_type() {
		return acct_type;
	}

	public void setAcct_type(String acct_type) {
		this.acct_type = acct_type;
	}

	public String getColumn_seq() {
		return column_seq;
	}

	public void setColumn_seq(String column_seq) {
		this.column_seq = column_seq;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_code() {
		return column_code;
	}

	public void setColumn_code(String column_code) {
		this.column_code = column_code;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getIn_tab_column() {
		return in_tab_column;
	}

	public void setIn_tab_column(String in_tab_column) {
		this.in_tab_column = in_tab_column;
	}

	public String getIn_tab_key() {
		return in_tab_key;
	}

	public void setIn_tab_key(String in_tab_key) {
		this.in_tab_key = in_tab_key;
	}

	public String getAsn_biz_tab_column() {
		return asn_biz_tab_column;
	}

	public void setAsn_biz_tab_column(String asn_biz_tab_column) {
		this.asn_biz_tab_column = asn_biz_tab_column;
	}

	public String getAsn_biz_tab_key() {
		return asn_biz_tab_key;
	}

	public void setAsn_biz_tab_key(String asn_biz_tab_key) {
		this.asn_biz_tab_key = asn_biz_tab_key;
	}

	public String getBiz_b_tab_column() {
		return biz_b_tab_column;
	}

	public void setBiz_b_tab_column(String biz_b_tab_column) {
		this.biz_b_tab_column = biz_b_tab_column;
	}

	public String getBiz_b_tab_key() {
		return biz_b_tab_key;
	}

	public void setBiz_b_tab_key(String biz_b_tab_key) {
		this.biz_b_tab_key = biz_b_tab_key;
	}

	public String getBiz_p_tab_column() {
		return biz_p_tab_column;
	}

	public void setBiz_p_tab_column(String biz_p_tab_column) {
		this.biz_p_tab_column = biz_p_tab_column;
	}

	public String getBiz_p_tab_key() {
		return biz_p_tab_key;
	}

	public void setBiz_p_tab_key(String biz_p_tab_key) {
		this.biz_p_tab_key = biz_p_tab_key;
	}

	public String getOrg_tab_column() {
		return org_tab_column;
	}

	public void setOrg_tab_column(String org_tab_column) {
		this.org_tab_column = org_tab_column;
	}

	public String getOrg_tab_key() {
		return org_tab_key;
	}

	public void setOrg_tab_key(String org_tab_key) {
		this.org_tab_key = org_tab_key;
	}

	public String getPrd_tab_column() {
		return prd_tab_column;
	}

	public void setPrd_tab_column(String prd_tab_column) {
		this.prd_tab_column = prd_tab_column;
	}

	public String getPrd_tab_key() {
		return prd_tab_key;
	}

	public void setPrd_tab_key(String prd_tab_key) {
		this.prd_tab_key = prd_tab_key;
	}

	public String getUser_flag() {
		return user_flag;
	}

	public void setUser_flag(String user_flag) {
		this.user_flag = user_flag;
	}
}
