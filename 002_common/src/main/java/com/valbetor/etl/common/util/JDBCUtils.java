/*
 * Opens JDBC connections by driver class and URL, and wraps commit, rollback and close so callers
 * handle no SQLException. Connections come back with auto-commit off, so the caller owns the
 * commit or rollback before release.
 */
package com.valbetor.etl.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC连接工具类
 */
public final class JDBCUtils {
	private static Logger logger = LoggerFactory.getLogger(JDBCUtils.class);

	private JDBCUtils() {
	}

	/**
	 * 方法描述：获取一个关闭自动提交的数据库连接
	 */
	public static Connection getConnection(String driver, String url, String user, String password) {
		try {
			// Loading the driver class registers it with DriverManager for older drivers.
			Class.forName(driver);
			Connection conn = DriverManager.getConnection(url, user, password);
			conn.setAutoCommit(false);
			return conn;
		} catch (Exception e) {
			throw new RuntimeException("获取数据库连接异常！", e);
		}
	}

	/**
	 * Commit failures are rethrown, while rollback and close failures are only logged.
	 */
	public static void commit(Connection conn) {
		if (conn == null)
			return;
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new RuntimeException("提交事务异常！", e);
		}
	}

	public static void rollback(Connection conn) {
		if (conn == null)
			return;
		try {
			conn.rollback();
		} catch (SQLException e) {
			logger.error("回滚事务异常！", e);
		}
	}

	/**
	 * 方法描述：依次关闭结果集、语句和连接
	 */
	public static void release(Connection conn, Statement stat, ResultSet rs) {
		// Each close has its own try, so a failure closing the result set still closes the
		// statement and the connection.
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			logger.error("关闭结果集异常！", e);
		}
		try {
			if (stat != null)
				stat.close();
		} catch (SQLException e) {
			logger.error("关闭语句异常！", e);
		}
		closeConnection(conn);
	}

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error("关闭数据库连接异常！", e);
		}
	}
}
