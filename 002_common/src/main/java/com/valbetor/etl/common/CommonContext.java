/*
 * Builds a MyBatis session factory over the DataSource held by an ETLContext and opens one session
 * on it, which this object keeps for its whole life. The factory reads its settings from a fixed
 * classpath XML file. The constructor also copies the configuration properties and run parameters
 * from the ETLContext. It then reads the database product name through the session's JDBC
 * connection and stores it as a DbType. initDbName reads sqlSession, so it must run after the
 * session is opened.
 */
package com.valbetor.etl.common;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.DbTypeUtils;
import com.valbetor.etl.common.util.IOUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class CommonContext {
	/**
	 * A classpath resource read with Resources.getResourceAsStream. Here it is fixed, whereas
	 * ETLContext takes its setting file from the caller.
	 */
	private static final String settingFile = "com/valbetor/etl/common/db/mybatis-config.xml";
	SqlSession sqlSession = null;
	SqlSessionFactory sqlSessionFactory = null;

	private ETLParameter etlParameter;
	private Properties confProperties;
	private DbType dbName;

	public DbType getDbName() {
		return dbName;
	}

	public void setDbName(DbType dbName) {
		this.dbName = dbName;
	}

	public ETLParameter getEtlParameter() {
		return etlParameter;
	}

	public void setEtlParameter(ETLParameter etlParameter) {
		this.etlParameter = etlParameter;
	}

	public Properties getConfProperties() {
		return confProperties;
	}

	public CommonContext(ETLContext etlContext) {
		initSqlSessionFactory(etlContext.getDataSource());
		// openSession(false) turns auto-commit off, so writes made through this session persist
		// only when the caller commits it. Each CommonContext builds its own factory and session.
		sqlSession = SqlSessionManager.newInstance(sqlSessionFactory).openSession(false);

		this.confProperties = etlContext.getConfProperties();
		this.etlParameter = etlContext.getEtlParameter();
		initDbName();
	}

	public SqlSession getSqlSession() {
		return sqlSession;
	}

	private void initSqlSessionFactory(DataSource dataSource) {
		InputStream inputStream = null;
		try {
			inputStream = Resources.getResourceAsStream(settingFile);
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			Environment environment = new Environment("default", transactionFactory, dataSource);

			Reader reader = new InputStreamReader(inputStream);
			XMLConfigBuilder parser = new XMLConfigBuilder(reader, "");
			org.apache.ibatis.session.Configuration configuration = parser.getConfiguration();
			// The environment is placed on the parser's configuration before parse(), so the
			// factory built from the parsed configuration uses the given DataSource with JDBC
			// transactions.
			configuration.setEnvironment(environment);
			configuration = parser.parse();

			sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
		} catch (Exception e) {
			throw new RuntimeException("初始化MyBatis会话错误！", e);
		} finally {
			// The stream is closed even when parsing fails; any failure is rethrown unchecked with
			// its cause kept.
			IOUtils.closeStream(inputStream);
		}
	}

	private void initDbName() {
		// The connection belongs to the long-lived session, so it is not closed here, unlike in
		// ETLContext.initDbName.
		Connection conn = sqlSession.getConnection();
		String dbType = "";
		try {
			dbType = conn.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			throw new RuntimeException("获取数据库名称异常！", e);
		}
		setDbName(DbTypeUtils.getDbType(dbType));
	}
}
