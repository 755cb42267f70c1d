/*
 * Stand-in for com.valbetor.funcpub.util.PubSimpleUtil: writes one control-log row into
 * ca_ctl_log (data date, now, program, level, code, detail). A failing insert is logged and
 * swallowed, so logging never breaks the caller.
 */
package com.valbetor.funcpub.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

public class PubSimpleUtil {

	private static final Logger log = Logger.getLogger(PubSimpleUtil.class);

	private final CommonDao commonDao;

	public PubSimpleUtil(PkgUtil req, CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public void writeLog(Date dataDate, String programName, String level, String logCode, String logDetail) {
		try {
			Connection conn = commonDao.getSqlSession().getConnection();
			PreparedStatement ps = conn.prepareStatement("INSERT INTO ca_ctl_log (data_date, log_time, program_name,"
					+ " log_level, log_code, log_detail) VALUES (?, ?, ?, ?, ?, ?)");
			try {
				ps.setTimestamp(1, dataDate == null ? null : new Timestamp(dataDate.getTime()));
				ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				ps.setString(3, programName);
				ps.setString(4, level);
				ps.setString(5, logCode);
				ps.setString(6, logDetail);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			log.error("Control log not written: " + programName + " " + logDetail, e);
		}
	}
}
