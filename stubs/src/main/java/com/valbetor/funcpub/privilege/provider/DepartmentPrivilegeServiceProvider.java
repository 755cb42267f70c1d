/*
 * Stand-in for com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider: the
 * department codes the current user may see, here the departments of the user's corp in
 * pcmc_dept. The list is mutable, as the callers add to it.
 */
package com.valbetor.funcpub.privilege.provider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;

public class DepartmentPrivilegeServiceProvider {

	public DepartmentPrivilegeServiceProvider() {
	}

	public List<String> queryGrantedPrivilegeData() throws Exception {
		List<String> codes = new ArrayList<String>();
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		PreparedStatement ps = conn.prepareStatement("SELECT deptcode FROM pcmc_dept WHERE corpcode = ?");
		try {
			ps.setString(1, UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} finally {
			ps.close();
		}
		return codes;
	}
}
