package com.valbetor.etl.task;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.jdbc.ScriptRunner;

import com.valbetor.jraf.services.JrafSessionFactory;

/** Plain JDBC on the configured database, for test set-up and checks. */
public class Db {

	/**
	 * Each helper borrows its own connection and closes it, so no two calls share a connection.
	 */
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
			// The query must return at least one row. The result is the first column, read as an
			// int (0 for SQL NULL).
			rs.next();
			int n = rs.getInt(1);
			s.close();
			return n;
		} finally {
			c.close();
		}
	}

	/** Runs an SQL script file (statements ending with ;), path relative to the module. */
	public static void script(String file) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			ScriptRunner runner = new ScriptRunner(c);
			// Auto-commit lets each statement stand without a closing commit; stop-on-error makes
			// the first failing statement throw.
			runner.setAutoCommit(true);
			// A null log writer stops the runner from echoing each statement.
			runner.setLogWriter(null);
			runner.setStopOnError(true);
			runner.runScript(new FileReader(file));
		} finally {
			c.close();
		}
	}

	/** The first column of the first row as text. */
	public static String text(String sql) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			Statement s = c.createStatement();
			ResultSet rs = s.executeQuery(sql);
			// Returns null when the query yields no row.
			String v = rs.next() ? rs.getString(1) : null;
			s.close();
			return v;
		} finally {
			c.close();
		}
	}
}
