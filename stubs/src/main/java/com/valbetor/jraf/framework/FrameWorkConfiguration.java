/*
 * Stand-in for the framework's configuration (com.valbetor.jraf.framework.FrameWorkConfiguration):
 * the database type, from the system property jraf.dbtype or else from the jdbc.url of the settings.
 */
package com.valbetor.jraf.framework;

import com.valbetor.jraf.services.JrafSessionFactory;

public class FrameWorkConfiguration {

	public static String getDBType() {
		String type = System.getProperty("jraf.dbtype");
		if (type != null && type.trim().length() > 0) {
			return type.trim().toUpperCase();
		}
		String url = JrafSessionFactory.loadJdbcProperties().getProperty("jdbc.url", "").toLowerCase();
		if (url.startsWith("jdbc:oracle")) {
			return "ORACLE";
		}
		if (url.startsWith("jdbc:db2")) {
			return "DB2";
		}
		return "MYSQL";
	}
}
