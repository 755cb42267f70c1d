/*
 * Stand-in for the framework's signed-in user record (com.valbetor.jraf.services.BimisUser).
 * Filled by the sign-in stand-in UserAuthenticator.
 */
package com.valbetor.jraf.services;

import java.util.List;

public class BimisUser {
	private final Long userID;
	private final String userCode;
	private final Long deptid;
	private final String deptcode;
	private final String corpcode;
	private final String areano;
	private final String defaultrole;
	private final List<Long> roleList;

	public BimisUser(Long userID, String userCode, Long deptid, String deptcode, String corpcode, String areano,
			String defaultrole, List<Long> roleList) {
		this.userID = userID;
		this.userCode = userCode;
		this.deptid = deptid;
		this.deptcode = deptcode;
		this.corpcode = corpcode;
		this.areano = areano;
		this.defaultrole = defaultrole;
		this.roleList = roleList;
	}

	public Long getUserID() {
		return userID;
	}

	public String getUserCode() {
		return userCode;
	}

	public Long getDeptid() {
		return deptid;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public String getAreano() {
		return areano;
	}

	public String getDefaultrole() {
		return defaultrole;
	}

	public List<Long> getRoleList() {
		return roleList;
	}
}
