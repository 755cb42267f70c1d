/*
 * Stand-in for com.valbetor.funcpub.util.DeptUserAreaUtil: single values from the user table
 * pcmc_user and the department table pcmc_dept, on the connection of the request's root session.
 * Column names come from the callers' literals; criteria values are bound as parameters.
 */
package com.valbetor.funcpub.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valbetor.jraf.services.JrafSession;

public class DeptUserAreaUtil {

	public static String getUserInfo(String column, HashMap<String, Object> criteria) throws Exception {
		return selectOne("pcmc_user", column, criteria);
	}

	public static String getDeptInfo(String column, HashMap<String, Object> criteria) throws Exception {
		return selectOne("pcmc_dept", column, criteria);
	}

	/** Area number of the department the user belongs to. */
	public static String getUserArea(String usercode) throws Exception {
		HashMap<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("usercode", usercode);
		criteria.put("deptid", getUserInfo("deptid", criteria));
		criteria.remove("usercode");
		return getDeptInfo("areano", criteria);
	}

	private static String selectOne(String table, String column, Map<String, Object> criteria) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT ").append(name(column)).append(" FROM ").append(table);
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> c : criteria.entrySet()) {
			sql.append(values.isEmpty() ? " WHERE " : " AND ").append(name(c.getKey())).append(" = ?");
			values.add(c.getValue());
		}
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	private static String name(String identifier) {
		if (!identifier.matches("[A-Za-z_]\\w*")) {
			throw new IllegalArgumentException("Not a column name: " + identifier);
		}
		return identifier;
	}
}
