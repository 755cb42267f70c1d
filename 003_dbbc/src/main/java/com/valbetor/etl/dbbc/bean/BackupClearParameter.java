/*
 * Parameter bean for backup and clear runs. It adds to ETLParameter the scheme type and scheme
 * code to run, and the executing user.
 */
package com.valbetor.etl.dbbc.bean;

import com.valbetor.etl.common.bean.ETLParameter;

/**
 * 备份清理参数
 */
public class BackupClearParameter extends ETLParameter {
	/** 方案类型 B:备份方案 C:清理方案 R:回收方案，为空时执行所有类型 **/
	private String schemeType;
	/** 方案编码，为空时执行所有方案 **/
	private String schemeCode;
	/** 执行用户 **/
	private String userCode;

	public String getSchemeType() {
		return schemeType;
	}

	public void setSchemeType(String schemeType) {
		this.schemeType = schemeType;
	}

	public String getSchemeCode() {
		return schemeCode;
	}

	public void setSchemeCode(String schemeCode) {
		this.schemeCode = schemeCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
