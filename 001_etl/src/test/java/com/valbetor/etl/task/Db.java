package com.valbetor.etl.task;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.valbetor.jraf.services.JrafSessionFactory;

/** Plain JDBC on the configured database, for test set-up and checks. */
public class Db {

	public static void exec(String sql) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			Statement s = c.createStatement();
			s.executeUpdate(sql);
			s.close();
		} finally {
			c.close();
		}
	}

	public static int count(String sql) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			Statement s = c.createStatement();
			ResultSet rs = s.executeQuery(sql);
			rs.next();
			int n = rs.getInt(1);
			s.close();
			return n;
		} finally {
			c.close();
		}
	}
}
