/*
 * Stand-in for com.valbetor.bimis.pcmc.util.ParameterService: system parameters from sys_pub_para
 * (para_code, para_value) as code -> SysParam. The callers ask for one parameter by its own name
 * ("switchrole"), so the rows are those whose code is that name.
 */
package com.valbetor.bimis.pcmc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.jraf.services.JrafSession;

public class ParameterService {

	public static Map getParaDataObj(String paraType) throws Exception {
		Map<String, SysParam> params = new HashMap<String, SysParam>();
		Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		PreparedStatement ps = conn.prepareStatement("SELECT para_code, para_value FROM sys_pub_para WHERE para_code = ?");
		try {
			ps.setString(1, paraType);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				params.put(rs.getString(1), new SysParam(rs.getString(2)));
			}
		} finally {
			ps.close();
		}
		return params;
	}
}
