/*
 * Holds one MBO value for a manager number, as a plain bean whose getters and setters add no
 * validation or defaults.
 */
package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;

/**
 * 客户经理MBO值
 * 
 */
public class ApMboPersonValue {

	private BigDecimal mboValue;

	private String managerNo;

	public BigDecimal getMboValue() {
		return mboValue;
	}

	public void setMboValue(BigDecimal mboValue) {
		this.mboValue = mboValue;
	}

	public String getManagerNo() {
		return managerNo;
	}

	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
	}

}
