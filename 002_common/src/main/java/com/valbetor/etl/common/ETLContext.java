/*
 * Sets up database access for the whole process. It provides a DataSource, either supplied by the
 * caller or built as a MyBatis pooled data source from a properties file. It also builds a static
 * SqlSessionFactory configured from a classpath XML named by the caller, and reads a DbType from
 * the connection metadata. The first instance runs init through initSqlSession, and later
 * instances copy the shared DataSource and DbType into any of their own fields still unset. Inside
 * init the order is fixed: the data source first, then the factory that needs it, then the
 * database name, which needs a session.
 */
package com.valbetor.etl.common;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.CryptoUtils;
import com.valbetor.etl.common.util.DbTypeUtils;
import com.valbetor.etl.common.util.IOUtils;
import com.valbetor.etl.common.util.PropertiesUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ETLContext {
	private static final Logger logger = LoggerFactory.getLogger(ETLContext.class);
	private DataSource dataSource;
	/**
	 * Assigned only during the first instance's init. getSqlSession on every instance uses it, so
	 * a later instance's settingFile and DataSource never change the factory.
	 */
	private static SqlSessionFactory sqlSessionFactory;
	/**
	 * Shared by all instances, so only the first ETLContext builds the pool, the factory and the
	 * database name; later instances take any unset dataSource and dbName from the shared copies.
	 */
	private static boolean isInit = false;
	private static DataSource sharedDataSource;
	private static DbType sharedDbName;
	private Object lock = new Object();
	private String settingFile;
	private ETLParameter etlParameter;
	private Properties props;
	private DbType dbName;

	public ETLContext(String settingFile) {
		this.settingFile = settingFile;
		initSqlSession();
	}

	/**
	 * The outer check skips locking once initialisation is done, and the inner check stops a
	 * second init. Afterwards, fields still null are filled from the shared copies, so an instance
	 * built with its own DataSource keeps that one.
	 */
	private void initSqlSession() {
		if (!isInit) {
			synchronized (lock) {
				if (!isInit) {
					init();
					sharedDataSource = dataSource;
					sharedDbName = dbName;
					isInit = true;
				}
			}
		}
		if (dataSource == null) {
			dataSource = sharedDataSource;
		}
		if (dbName == null) {
			dbName = sharedDbName;
		}
	}

	/**
	 * The given DataSource is used by init only for the first instance. Later instances keep it
	 * only for getDataSource, since the factory was already built.
	 */
	public ETLContext(DataSource dataSource, String settingFile) {
		this.dataSource = dataSource;
		this.settingFile = settingFile;
		initSqlSession();
	}

	public ETLParameter getEtlParameter() {
		return etlParameter;
	}

	public void setEtlParameter(ETLParameter etlParameter) {
		this.etlParameter = etlParameter;
	}

	public DbType getDbName() {
		return dbName;
	}

	public void setDbName(DbType dbName) {
		this.dbName = dbName;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public SqlSession getSqlSession() {
		// Each call opens a new session from the shared factory with MyBatis defaults, auto-commit
		// off. The caller owns it and must close it to return the connection.
		return SqlSessionManager.newInstance(sqlSessionFactory).openSession();
	}

	/**
	 * Loaded lazily, once per instance. The file name comes from system property etl.conf.file,
	 * and DEFAULT_ETL_CONF_FILE is passed as the second argument to PropertiesUtils.
	 */
	public Properties getConfProperties() {
		if (null == props) {
			logger.debug("读取配置文件...");
			props = PropertiesUtils.getProperties(System.getProperty("etl.conf.file", "jdbc.propeties"),
					ETLConstants.DEFAULT_ETL_CONF_FILE);
		}
		return props;
	}

	/**
	 * Releases nothing; the shared pool and factory stay in use for later instances.
	 */
	public void close() {
	}

	private void init() {
		initDataSource();
		initSqlSessionFactory();
		// 初始化数据库名称
		initDbName(getSqlSession());
	}

	/**
	 * The connection comes from a fresh session and is closed here. setDbName sits in finally, so
	 * it also runs when the metadata lookup throws; dbType is still "" then, before the exception
	 * propagates.
	 */
	private void initDbName(SqlSession sqlSession) {
		Connection conn = sqlSession.getConnection();
		String dbType = "";
		try {
			dbType = conn.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			throw new RuntimeException("获取数据库名称异常！", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			setDbName(DbTypeUtils.getDbType(dbType));
		}
	}

	private void initDataSource() {
		logger.debug("初始化数据源...");
		// A pool is built only when no DataSource was passed to the constructor.
		if (dataSource == null) {
			getConfProperties();
			String driver = props.getProperty(ETLConstants.JDBC_DERIVER);
			String url = props.getProperty(ETLConstants.JDBC_URL);
			String username = props.getProperty(ETLConstants.JDBC_USER);
			String password = props.getProperty(ETLConstants.JDBC_PASSWORD);
			String encryt = System.getProperty("etl.encrypt.passwd");
			logger.debug("是否加密：" + encryt);
			// Boolean.valueOf is true only for "true" in any case, so an unset property leaves the
			// password as read from the file.
			if (Boolean.valueOf(encryt)) {
				try {
					password = CryptoUtils.decodeByKey(CryptoUtils.DEFAULT_KEY, password);
				} catch (Exception e) {
					throw new RuntimeException("解密数据库密码异常！");
				}
			}

			logger.debug("初始化MyBatis内置数据源连接池...");

			PooledDataSource pooledDataSource = new PooledDataSource(driver, url, username, password);
			// Unset keys fall back to 20 active and 5 idle connections and a 20000 ms checkout
			// time. A non-numeric value makes Integer.parseInt throw NumberFormatException.
			String maxActiveConnection = props.getProperty(ETLConstants.JDBC_MAX_ACTIVE_CONNECTION, "20");
			pooledDataSource.setPoolMaximumActiveConnections(Integer.parseInt(maxActiveConnection));

			String maxIdleConnection = props.getProperty(ETLConstants.JDBC_MAX_IDLE_CONNECTION, "5");
			pooledDataSource.setPoolMaximumIdleConnections(Integer.parseInt(maxIdleConnection));

			String maxCheckoutTime = props.getProperty("jdbc.maxCheckoutTime", "20000");
			pooledDataSource.setPoolMaximumCheckoutTime(Integer.parseInt(maxCheckoutTime));

			dataSource = pooledDataSource;
		}
	}

	/**
	 * Uses the same steps as CommonContext, but the setting file comes from the constructor and
	 * the resulting factory is stored in the static field shared by all instances.
	 */
	private void initSqlSessionFactory() {
		InputStream inputStream = null;
		try {
			logger.debug("初始化MyBatis会话工厂...");
			inputStream = Resources.getResourceAsStream(settingFile);
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			Environment environment = new Environment("default", transactionFactory, dataSource);

			Reader reader = new InputStreamReader(inputStream);
			XMLConfigBuilder parser = new XMLConfigBuilder(reader, "");
			org.apache.ibatis.session.Configuration configuration = parser.getConfiguration();
			configuration.setEnvironment(environment);
			configuration = parser.parse();

			sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
		} catch (Exception e) {
			throw new RuntimeException("初始化MyBatis会话错误！", e);
		} finally {
			IOUtils.closeStream(inputStream);
		}
	}
}
