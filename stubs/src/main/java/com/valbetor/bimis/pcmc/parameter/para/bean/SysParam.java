/*
 * Stand-in for com.valbetor.bimis.pcmc.parameter.para.bean.SysParam: one system parameter.
 */
package com.valbetor.bimis.pcmc.parameter.para.bean;

public class SysParam {

	private final String paraValue;

	public SysParam(String paraValue) {
		this.paraValue = paraValue;
	}

	public String getParaValue() {
		return paraValue;
	}
}
