/*
 * Stand-in for the framework's connection dispenser (com.valbetor.jraf.db.ConnectionDispenser):
 * hands out the connection of the request's root session (the default data source).
 */
package com.valbetor.jraf.db;

import java.sql.Connection;

import com.valbetor.jraf.services.JrafSession;

public class ConnectionDispenser {

	public static Connection getConnection(String dsName, boolean newConnection) {
		return JrafSession.getCurrentRootSession().getSqlsession().getConnection();
	}
}
