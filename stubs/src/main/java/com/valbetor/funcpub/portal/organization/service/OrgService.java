/*
 * Stand-in for com.valbetor.funcpub.portal.organization.service.OrgService: the department of a
 * user (pcmc_user -> pcmc_dept, as the project's PcmcDept bean) and the splitting of long code
 * lists into SQL IN chunks.
 */
package com.valbetor.funcpub.portal.organization.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.valbetor.etl.kpicalc.entity.PcmcDept;
import com.valbetor.jraf.services.JrafSession;

public class OrgService {

	public OrgService() {
	}

	/** The user's department, or null when the user or the department is unknown. */
	public PcmcDept getDeptCodeByUserId(Long userId) throws Exception {
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		PreparedStatement ps = conn.prepareStatement("SELECT d.deptid, d.deptcode, d.deptname, d.pdeptid, d.corpcode"
				+ " FROM pcmc_user u JOIN pcmc_dept d ON d.deptid = u.deptid WHERE u.userid = ?");
		try {
			ps.setObject(1, userId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			PcmcDept dept = new PcmcDept();
			dept.setDeptid(rs.getLong(1));
			dept.setDeptcode(rs.getString(2));
			dept.setDeptName(rs.getString(3));
			dept.setPdeptid((Long) rs.getObject(4, Long.class));
			dept.setCorpcode(rs.getString(5));
			return dept;
		} finally {
			ps.close();
		}
	}

	/** Ids of the departments whose codes the chunks (as made by splitSqlInStr) hold. */
	public List<Integer> getDeptIdsByCodes(List<String> chunks) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		for (String chunk : chunks) {
			String[] codes = chunk.split(",");
			StringBuilder sql = new StringBuilder("SELECT deptid FROM pcmc_dept WHERE deptcode IN (");
			for (int i = 0; i < codes.length; i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			PreparedStatement ps = conn.prepareStatement(sql.append(")").toString());
			try {
				for (int i = 0; i < codes.length; i++) {
					ps.setString(i + 1, codes[i].trim().replaceAll("^'|'$", ""));
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			} finally {
				ps.close();
			}
		}
		return ids;
	}

	/**
	 * Joins the codes with commas into chunks of at most maxPerChunk codes, each code in single
	 * quotes when quote is set; distinct drops repeated codes first.
	 */
	public static List<String> splitSqlInStr(List<String> codes, int maxPerChunk, boolean quote, boolean distinct) {
		List<String> source = distinct ? new ArrayList<String>(new LinkedHashSet<String>(codes)) : codes;
		List<String> chunks = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String code : source) {
			if (n == maxPerChunk) {
				chunks.add(sb.toString());
				sb.setLength(0);
				n = 0;
			}
			if (n > 0) {
				sb.append(',');
			}
			sb.append(quote ? "'" + code + "'" : code);
			n++;
		}
		if (n > 0) {
			chunks.add(sb.toString());
		}
		return chunks;
	}
}
