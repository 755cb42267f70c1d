/*
 * Stand-in for the framework's session (com.valbetor.jraf.services.JrafSession): one MyBatis
 * SqlSession; the request's root session is bound to the thread.
 */
package com.valbetor.jraf.services;

import org.apache.ibatis.session.SqlSession;

public class JrafSession {
	private static final ThreadLocal<JrafSession> ROOT = new ThreadLocal<JrafSession>();

	private final JrafSessionFactory sessionFactory;
	private final SqlSession sqlSession;

	JrafSession(JrafSessionFactory sessionFactory, SqlSession sqlSession) {
		this.sessionFactory = sessionFactory;
		this.sqlSession = sqlSession;
	}

	/**
	 * The request's root session. Outside a request (no session bound) an auto-commit session is
	 * opened and bound to the thread.
	 */
	public static JrafSession getCurrentRootSession() {
		JrafSession s = ROOT.get();
		if (s == null) {
			s = JrafSessionFactory.getInstance().openSession();
			ROOT.set(s);
		}
		return s;
	}

	public static void bindRootSession(JrafSession s) {
		ROOT.set(s);
	}

	/** Unbinds and closes the thread's root session, if any. */
	public static void releaseRootSession() {
		JrafSession s = ROOT.get();
		ROOT.remove();
		if (s != null) {
			s.close();
		}
	}

	public SqlSession getSqlsession() {
		return sqlSession;
	}

	public JrafSessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void commit() {
		sqlSession.commit(true);
	}

	public void rollback() {
		sqlSession.rollback(true);
	}

	public void close() {
		sqlSession.close();
	}
}
