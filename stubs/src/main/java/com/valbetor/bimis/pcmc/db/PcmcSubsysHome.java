/*
 * Stand-in for com.valbetor.bimis.pcmc.db.PcmcSubsysHome: loads a subsystem of pcmc_subsys by id,
 * on the connection of the request's root session; null when there is none.
 */
package com.valbetor.bimis.pcmc.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.valbetor.jraf.services.JrafSession;

public class PcmcSubsysHome {

	public static PcmcSubsys findById(Long subsysId) throws Exception {
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		PreparedStatement ps = conn.prepareStatement("SELECT shortname FROM pcmc_subsys WHERE id = ?");
		try {
			ps.setLong(1, subsysId);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new PcmcSubsys(rs.getString(1)) : null;
		} finally {
			ps.close();
		}
	}
}
