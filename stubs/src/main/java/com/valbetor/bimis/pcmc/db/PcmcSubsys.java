/*
 * Stand-in for com.valbetor.bimis.pcmc.db.PcmcSubsys: one subsystem row of pcmc_subsys.
 */
package com.valbetor.bimis.pcmc.db;

public class PcmcSubsys {

	private final String shortname;

	PcmcSubsys(String shortname) {
		this.shortname = shortname;
	}

	public String getShortname() {
		return shortname;
	}
}
