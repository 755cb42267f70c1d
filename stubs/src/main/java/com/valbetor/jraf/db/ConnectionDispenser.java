/*
 * Stand-in for the framework's connection dispenser (com.valbetor.jraf.db.ConnectionDispenser):
 * hands out the connection of the request's root session (the default data source). Callers close
 * what they are handed; that close leaves the session's connection open for the request's commit.
 */
package com.valbetor.jraf.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import com.valbetor.jraf.services.JrafSession;

public class ConnectionDispenser {

	public static Connection getConnection(String dsName, boolean newConnection) {
		final Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if ("close".equals(m.getName())) {
							return null;
						}
						try {
							return m.invoke(conn, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
