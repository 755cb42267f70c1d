/*
 * Stand-in for the framework's sequence service (com.valbetor.jraf.db.DBOprProxy): named sequences
 * kept in table jraf_sequence (db/mysql/stubs.sql), each number taken in its own short transaction
 * under a row lock, so numbers stay unique across sessions and processes.
 */
package com.valbetor.jraf.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.valbetor.jraf.services.JrafSessionFactory;

public class DBOprProxy {

	public static synchronized long getNextSequenceNumber(String seqName) throws SQLException {
		Connection conn = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			conn.setAutoCommit(false);
			PreparedStatement up = conn.prepareStatement("update jraf_sequence set next_val = next_val + 1 where seq_name = ?");
			up.setString(1, seqName);
			int n = up.executeUpdate();
			up.close();
			if (n == 0) {
				PreparedStatement ins = conn.prepareStatement("insert into jraf_sequence (seq_name, next_val) values (?, 1)");
				ins.setString(1, seqName);
				ins.executeUpdate();
				ins.close();
			}
			PreparedStatement sel = conn.prepareStatement("select next_val from jraf_sequence where seq_name = ?");
			sel.setString(1, seqName);
			ResultSet rs = sel.executeQuery();
			rs.next();
			long value = rs.getLong(1);
			rs.close();
			sel.close();
			conn.commit();
			return value;
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
			conn.close();
		}
	}
}
