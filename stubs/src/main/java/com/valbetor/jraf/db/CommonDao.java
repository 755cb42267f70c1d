/*
 * Stand-in for the framework's named-SQL DAO (com.valbetor.jraf.db.CommonDao): runs MyBatis
 * statements by id on one JrafSession and returns JDOM elements (one <Record> per row, one child per
 * column alias), lists, or affected-row counts. Statements ending in "listPage" are paged through
 * RowBoundsExt (count first, then the page). A request's threads share its session: its statements
 * run one at a time, as its one JDBC connection serves them.
 */
package com.valbetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.jdom.Element;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.XmlUtil;

public class CommonDao {
	private final JrafSession session;
	private int recordCount;
	private int pageSize;
	private int pageNo;
	private boolean inTransaction;
	private boolean autoCommitBefore;

	public CommonDao(JrafSession session) {
		this.session = session;
	}

	public SqlSession getSqlSession() {
		return session.getSqlsession();
	}

	public Element queryByNamedSql(String id, Object param) throws BimisException {
		return XmlUtil.createDataObjectElement(queryByNamedSqlForList(id, param), "Data");
	}

	public List queryByNamedSqlForList(String id, Object param) throws BimisException {
		try {
			synchronized (getSqlSession()) {
				return getSqlSession().selectList(id, param);
			}
		} catch (RuntimeException e) {
			throw new BimisException(id + ": " + e.getMessage(), e);
		}
	}

	/** Records of the page plus the page information; SQL errors come out unchecked. */
	public Element queryByNamedSqlWithPage(String id, RowBoundsExt page, Object param) {
		List rows = selectPage(id, page, param);
		return XmlUtil.createDataObjectElementWithPage(rows, recordCount, pageSize, pageNo);
	}

	public List queryByNamedSqlForListWithPage(String id, RowBoundsExt page, Object param) throws BimisException {
		try {
			return selectPage(id, page, param);
		} catch (RuntimeException e) {
			throw new BimisException(id + ": " + e.getMessage(), e);
		}
	}

	private List selectPage(String id, RowBoundsExt page, Object param) {
		synchronized (getSqlSession()) {
			// A cached result would skip the count; every page is read afresh.
			getSqlSession().clearCache();
			List rows = getSqlSession().selectList(id, param, page);
			recordCount = page.getCount();
			pageSize = page.getPageSize();
			pageNo = page.getPageNo();
			return rows;
		}
	}

	public int insertByNamedSql(String id, Object param) throws BimisException {
		try {
			synchronized (getSqlSession()) {
				return getSqlSession().insert(id, param);
			}
		} catch (RuntimeException e) {
			throw new BimisException(id + ": " + e.getMessage(), e);
		}
	}

	public int updateByNamedSql(String id, Object param) throws BimisException {
		try {
			synchronized (getSqlSession()) {
				return getSqlSession().update(id, param);
			}
		} catch (RuntimeException e) {
			throw new BimisException(id + ": " + e.getMessage(), e);
		}
	}

	public int deleteByNamedSql(String id, Object param) throws BimisException {
		try {
			synchronized (getSqlSession()) {
				return getSqlSession().delete(id, param);
			}
		} catch (RuntimeException e) {
			throw new BimisException(id + ": " + e.getMessage(), e);
		}
	}

	/** Starts an explicit transaction: auto-commit off until commitTransaction or rollBack. */
	public void beginTransaction() throws SQLException {
		Connection conn = getSqlSession().getConnection();
		if (!inTransaction) {
			autoCommitBefore = conn.getAutoCommit();
			inTransaction = true;
		}
		conn.setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException {
		getSqlSession().commit(true);
		endTransaction();
	}

	/** Rolls back; harmless when no transaction is open. */
	public void rollBack() {
		try {
			getSqlSession().rollback(true);
			endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void endTransaction() throws SQLException {
		if (inTransaction) {
			inTransaction = false;
			getSqlSession().getConnection().setAutoCommit(autoCommitBefore);
		}
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public Element createDataObjectElement(Object data) throws BimisException {
		return XmlUtil.createDataObjectElement(XmlUtil.asRows(data), "Data");
	}

	public Element createDataObjectElementWithPage(Object data, int recordCount, int pageSize, int pageNo) {
		return XmlUtil.createDataObjectElementWithPage(XmlUtil.asRows(data), recordCount, pageSize, pageNo);
	}
}
