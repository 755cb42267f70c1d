/*
 * Stand-in for com.valbetor.bimis.pcmc.db.PcmcUser: one row of the user table pcmc_user.
 */
package com.valbetor.bimis.pcmc.db;

public class PcmcUser {

	private final String usercode;
	private final String username;

	PcmcUser(String usercode, String username) {
		this.usercode = usercode;
		this.username = username;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getUsername() {
		return username;
	}
}
