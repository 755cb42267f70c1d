/*
 * A mutable bean for one data domain: its order, short name, display name, code and data type,
 * each a String stored and returned as given.
 */
package com.valbetor.etl.entity;

/**
 * 数据域定义
 */
public class MoDadDomain {

	/**
	 * domain_seq is a String, so sorting by it directly orders text, putting "10" before "9".
	 */
	private String domain_seq;
	private String shortname;
	private String domain_name;
	private String domain_code;
	private String data_type;

	public String getDomain_seq() {
		return domain_seq;
	}

	public void setDomain_seq(String domain_seq) {
		this.domain_seq = domain_seq;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public void setDomain_name(String domain_name) {
		this.domain_name = domain_name;
	}

	public String getDomain_code() {
		return domain_code;
	}

	public void setDomain_code(String domain_code) {
		this.domain_code = domain_code;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
}
