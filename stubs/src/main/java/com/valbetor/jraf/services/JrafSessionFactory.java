/*
 * Stand-in for the framework's session factory (com.valbetor.jraf.services.JrafSessionFactory).
 * One MyBatis SqlSessionFactory over a pooled data source built from jdbc.properties (keys
 * jdbc.driverClassName/url/username/password; -Detl.conf.file=... names another file), with the
 * mappers of com/valbetor/etl/mybatis/mybatis-config.xml (-Djraf.mybatis.config=... names another
 * resource) and the paging interceptor.
 */
package com.valbetor.jraf.services;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

import com.valbetor.etl.common.ETLConstants;
import com.valbetor.etl.common.util.PropertiesUtils;
import com.valbetor.jraf.db.PageInterceptor;

public class JrafSessionFactory {
	public static final String DEFAULT_CONFIG = "com/valbetor/etl/mybatis/mybatis-config.xml";
	public static final String DATA_SOURCE_NAME = "default";

	private static JrafSessionFactory instance;

	private final DataSource dataSource;
	private final SqlSessionFactory sqlSessionFactory;

	private JrafSessionFactory() {
		Properties props = loadJdbcProperties();
		dataSource = new PooledDataSource(props.getProperty("jdbc.driverClassName"), props.getProperty("jdbc.url"),
				props.getProperty("jdbc.username"), props.getProperty("jdbc.password"));
		Configuration configuration;
		String resource = System.getProperty("jraf.mybatis.config", DEFAULT_CONFIG);
		try {
			Reader reader = Resources.getResourceAsReader(resource);
			try {
				configuration = new XMLConfigBuilder(reader, null, props).parse();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// No config on the classpath: a session without named statements.
			configuration = new Configuration();
		}
		// Rows keep their column order and their null columns (rendered as empty elements).
		configuration.setObjectFactory(new DefaultObjectFactory() {
			private static final long serialVersionUID = 1L;

			@Override
			public <T> T create(Class<T> type) {
				if (type == Map.class || type == HashMap.class) {
					return type.cast(new LinkedHashMap<Object, Object>());
				}
				return super.create(type);
			}
		});
		configuration.setCallSettersOnNulls(true);
		configuration.setEnvironment(new Environment(DATA_SOURCE_NAME, new JdbcTransactionFactory(), dataSource));
		configuration.addInterceptor(new PageInterceptor());
		sqlSessionFactory = new DefaultSqlSessionFactory(configuration);
	}

	public static synchronized JrafSessionFactory getInstance() {
		if (instance == null) {
			instance = new JrafSessionFactory();
		}
		return instance;
	}

	/** The connection settings, read as ETLContext reads them: etl.conf.file, else jdbc.properties. */
	public static Properties loadJdbcProperties() {
		return PropertiesUtils.getProperties(ETLConstants.ETL_CONF_FILE, ETLConstants.DEFAULT_ETL_CONF_FILE);
	}

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/** The current thread's session: the request's root session. */
	public JrafSession getCurrentSession() {
		return JrafSession.getCurrentRootSession();
	}

	/** A new session owned by the caller, in auto-commit mode. */
	public JrafSession openSession() {
		return new JrafSession(this, sqlSessionFactory.openSession(true));
	}

	/** A new request session: one transaction, committed or rolled back by the dispatcher. */
	public JrafSession openRootSession() {
		return new JrafSession(this, sqlSessionFactory.openSession(false));
	}

	public SessionConf getSessionConf() {
		return new SessionConf(DATA_SOURCE_NAME);
	}
}
