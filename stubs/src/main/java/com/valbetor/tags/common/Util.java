/*
 * Stand-in for the framework's parameter dictionary (com.valbetor.tags.common.Util), read from the
 * parameter table PCMC_KNP_PARA (subscd, paratp, paracd, parana).
 */
package com.valbetor.tags.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;

public class Util {

	/**
	 * Ordered code -> name entries of a parameter type. With a key "subsystem,type" the entries of
	 * that subsystem's type (e.g. ("dict", "etl,statusETL")); with no key, all entries of paraType
	 * (e.g. ("area", null)).
	 */
	public static Map getParamDetails(String paraType, String key) throws BimisException {
		String sql;
		String[] args;
		if (key == null) {
			sql = "select paracd, parana from pcmc_knp_para where paratp = ? order by paracd";
			args = new String[] { paraType };
		} else {
			String[] parts = key.split(",", 2);
			sql = "select paracd, parana from pcmc_knp_para where subscd = ? and paratp = ? order by paracd";
			args = new String[] { parts[0], parts.length > 1 ? parts[1] : "" };
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				for (int i = 0; i < args.length; i++) {
					ps.setString(i + 1, args[i]);
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					map.put(rs.getString(1), rs.getString(2));
				}
				rs.close();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BimisException("getParamDetails " + paraType + "," + key, e);
		}
		return map;
	}
}
