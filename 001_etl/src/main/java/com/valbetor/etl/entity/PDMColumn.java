/*
 * One column of a PDM table, with display name, code and data type as text. mandatory is an int
 * that defaults to 0 when never set, which is not the not-null value 1.
 */
package com.valbetor.etl.entity;

/**
 * PDM文件中的表字段；mandatory为1表示不可为空
 */
public class PDMColumn {

	private String name;
	private String code;
	private String dataType;
	private int mandatory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}
}
