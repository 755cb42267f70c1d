/*
 * Stand-in for the framework's session configuration (returned by JrafSessionFactory.getSessionConf()):
 * names the data source behind the session factory.
 */
package com.valbetor.jraf.services;

public class SessionConf {
	private final String dataSource;

	public SessionConf(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSource() {
		return dataSource;
	}
}
