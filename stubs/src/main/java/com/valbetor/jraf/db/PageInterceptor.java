/*
 * Part of the jraf framework stand-in: the MyBatis plugin behind RowBoundsExt paging. A query run
 * with a RowBoundsExt is counted first (select count(*) over the statement, same parameters), the
 * count is stored in the RowBoundsExt, and the statement is cut to the page in the database
 * (LIMIT on MySQL, ROWNUM on Oracle, ROW_NUMBER() on DB2).
 */
package com.valbetor.jraf.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.RowBounds;

@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }))
public class PageInterceptor implements Interceptor {

	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler handler = (StatementHandler) invocation.getTarget();
		MetaObject meta = SystemMetaObject.forObject(handler);
		Object rowBounds = meta.getValue("delegate.rowBounds");
		if (!(rowBounds instanceof RowBoundsExt)) {
			return invocation.proceed();
		}
		RowBoundsExt page = (RowBoundsExt) rowBounds;
		Connection conn = (Connection) invocation.getArgs()[0];
		String sql = handler.getBoundSql().getSql();

		PreparedStatement ps = conn.prepareStatement("select count(*) from (" + sql + ") jraf_count");
		try {
			handler.parameterize(ps);
			ResultSet rs = ps.executeQuery();
			page.setCount(rs.next() ? rs.getInt(1) : 0);
			rs.close();
		} finally {
			ps.close();
		}

		int offset = page.getOffset();
		int end = offset + page.getLimit();
		String product = conn.getMetaData().getDatabaseProductName().toUpperCase();
		String pageSql;
		if (product.contains("ORACLE")) {
			pageSql = "select * from (select jraf_a.*, rownum jraf_rn from (" + sql + ") jraf_a where rownum <= " + end
					+ ") where jraf_rn > " + offset;
		} else if (product.contains("DB2")) {
			pageSql = "select * from (select jraf_a.*, rownumber() over() jraf_rn from (" + sql
					+ ") jraf_a) jraf_b where jraf_rn > " + offset + " and jraf_rn <= " + end;
		} else {
			pageSql = sql + " limit " + offset + "," + page.getLimit();
		}
		meta.setValue("delegate.boundSql.sql", pageSql);
		meta.setValue("delegate.rowBounds", RowBounds.DEFAULT);
		meta.setValue("delegate.resultSetHandler.rowBounds", RowBounds.DEFAULT);
		return invocation.proceed();
	}

	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {
	}
}
