/*
 * Holds one task parameter as three plain strings: its code, its value and its source, with no
 * parsing or validation.
 */
package com.valbetor.etl.task.entity;

/**
 * 任务参数
 */
public class CaBatTaskPara {

	private String paraCode;
	private String paraValue;
	private String paraSource;

	public String getParaCode() {
		return paraCode;
	}

	public void setParaCode(String paraCode) {
		this.paraCode = paraCode;
	}

	public String getParaValue() {
		return paraValue;
	}

	public void setParaValue(String paraValue) {
		this.paraValue = paraValue;
	}

	public String getParaSource() {
		return paraSource;
	}

	public void setParaSource(String paraSource) {
		this.paraSource = paraSource;
	}
}
