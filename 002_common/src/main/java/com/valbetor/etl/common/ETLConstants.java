/*
 * Holds the property keys and defaults for ETL configuration and JDBC pool settings, plus two
 * values read from system properties.
 */
package com.valbetor.etl.common;

public final class ETLConstants {
	private ETLConstants() {
	}

	public static final String DEFAULT_ETL_CONF_FILE = "jdbc.properties";
	/**
	 * Read once when the class loads, from system property etl.conf.file, falling back to
	 * jdbc.properties; later changes to the property are not seen.
	 */
	public static final String ETL_CONF_FILE = System.getProperty("etl.conf.file", DEFAULT_ETL_CONF_FILE);
	/**
	 * The string "false" unless set. ETLContext.initDataSource reads the same system property
	 * directly.
	 */
	public static final String ETL_ENCRYPT_PASSWD = System.getProperty("etl.encrypt.passwd", "false");

	/**
	 * These jdbc.* keys are looked up in ETLContext.initDataSource to build the pooled data
	 * source.
	 */
	public static final String JDBC_DERIVER = "jdbc.driverClassName";
	public static final String JDBC_URL = "jdbc.url";
	public static final String JDBC_USER = "jdbc.username";
	public static final String JDBC_PASSWORD = "jdbc.password";
	public static final String JDBC_MAX_ACTIVE_CONNECTION = "jdbc.maxActiveConnection";
	public static final String JDBC_MAX_IDLE_CONNECTION = "jdbc.maxIdleConnection";

	public static final String DB_SCHEMA = "db.schema";

	public static final String EXECUTE_DERIVER = "execute.driverClassName";
	public static final String EXECUTE_URL = "execute.url";
	public static final String EXECUTE_USER = "execute.username";
	public static final String EXECUTE_PASSWORD = "execute.password";
}
