/*
 * Stand-in for com.valbetor.bimis.pcmc.db.PcmcUserHome: finds users of a corp in pcmc_user by code
 * or by name, on the connection of the request's root session.
 */
package com.valbetor.bimis.pcmc.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.valbetor.jraf.services.JrafSession;

public class PcmcUserHome {

	public static Iterator findByCode(String usercode, String corpcode) {
		return find("usercode", usercode, corpcode);
	}

	public static Iterator findByName(String username, String corpcode) {
		return find("username", username, corpcode);
	}

	private static Iterator find(String column, String value, String corpcode) {
		List<PcmcUser> users = new ArrayList<PcmcUser>();
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		String sql = "SELECT usercode, username FROM pcmc_user WHERE " + column + " = ? AND corpcode = ?";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setString(1, value);
				ps.setString(2, corpcode);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					users.add(new PcmcUser(rs.getString(1), rs.getString(2)));
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return users.iterator();
	}
}
