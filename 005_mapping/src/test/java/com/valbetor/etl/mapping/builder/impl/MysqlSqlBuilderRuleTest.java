/*
 * ruleForms builds a parser context from the MyBatis config and inserts two SCASE pairs. It then
 * passes each rule form through the rule helper, where source object S and column C give the
 * default expression S.C. The other two tests call builder methods directly, with no database.
 */
package com.valbetor.etl.mapping.builder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdSrc;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.parser.MappingParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

/**
 * The column rule forms "TYPE:statement" as the MySQL builder turns them into select expressions;
 * SCASE reads its code/value pairs from CA_ETL_SCASE.
 */
public class MysqlSqlBuilderRuleTest {

	@Test
	public void ruleForms() throws Exception {
		ETLContext context = new ETLContext(null, "com/valbetor/etl/mapping/db/mybatis-config.xml");
		context.setEtlParameter(new ETLParameter());
		SqlSession session = context.getSqlSession();
		Connection conn = session.getConnection();
		// Committed at once so the SCASE pairs are stored before the parser looks them up; the
		// finally block deletes them and commits again.
		conn.createStatement().executeUpdate("INSERT INTO ca_etl_scase VALUES ('T005_RULE','01','P',1),('T005_RULE','02','C',2)");
		conn.commit();
		MysqlSqlBuilderImpl builder = new MysqlSqlBuilderImpl();
		builder.setParser(new MappingParser(context));
		try {
			assertEquals("'ABC'", rule(builder, "CHARACTER:ABC"));
			assertEquals("12.5", rule(builder, "numeric:12.5"));
			assertEquals("CASE WHEN S.C > 0 THEN 1 ELSE 0 END", rule(builder, "CASE:CASE WHEN S.C > 0 THEN 1 ELSE 0 END"));
			assertEquals(" CASE S.C WHEN '01' THEN 'P' WHEN '02' THEN 'C' ELSE S.C END", rule(builder, "SCASE:T005_RULE"));
			// An unknown SCASE code still yields a CASE, with one NULL branch, that falls back to
			// the column.
			assertEquals(" CASE S.C WHEN NULL THEN NULL ELSE S.C END ", rule(builder, "SCASE:T005_NONE"));
			assertEquals(" SYSDATE() ", rule(builder, "SYSDATE:"));
			// FC_ names are rewritten to MySQL functions (FC_IFNULL to IFNULL, FC_STR_CONCAT to
			// CONCAT), and the rest of the text passes through as written.
			assertEquals("IFNULL(S.C,0) + 1", rule(builder, "FUNCTION:FC_IFNULL(S.C,0) + 1"));
			assertEquals("CONCAT(S.A,'-',S.B)", rule(builder, "FUNCTION:FC_STR_CONCAT(S.A,'-',S.B)"));
			assertEquals("S.C", rule(builder, "MINUS:1"));
			// A null rule yields the plain source object and column, as the MINUS form does.
			assertEquals("S.C", rule(builder, null));
			try {
				// The two malformed forms fail differently: no colon raises MappingParseException,
				// while an unknown type before the colon raises IllegalArgumentException.
				rule(builder, "NOTYPE");
				fail("rule without type accepted");
			} catch (MappingParseException e) {
				// expected
			}
			try {
				rule(builder, "BOGUS:1");
				fail("unknown rule type accepted");
			} catch (IllegalArgumentException e) {
				// expected
			}
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM ca_etl_scase WHERE rule_code = 'T005_RULE'");
			conn.commit();
			session.close();
		}
	}

	/** A merge with a GROUP BY and no filter joins the target before the GROUP BY. */
	@Test
	public void mergeJoinsTargetBeforeGroupBy() {
		CaEtlDtd ced = new CaEtlDtd();
		ced.setTargetTable("T");
		ced.setMergeCondition("T.K = S.K");
		CaEtlDtdSrc ceds = new CaEtlDtdSrc();
		ceds.setSrcObj("S");
		ceds.setSrcType("TABLE");
		CaEtlDtdColumnMap k = new CaEtlDtdColumnMap();
		k.setTargetColumn("K");
		k.setSrcObj("S");
		k.setSrcColumnD("K");
		k.setPara01("1");
		MysqlSqlBuilderImpl builder = new MysqlSqlBuilderImpl();
		// sqlList is set by hand because buildMergeSql appends its statement there; the first
		// entry is the merge.
		builder.sqlList = new ArrayList<String>();
		builder.buildMergeSql(ced, ceds, Arrays.asList(k), null);
		String sql = builder.sqlList.get(0);
		// The pattern allows runs of spaces between clauses, since the builder joins them with
		// more than one.
		assertTrue(sql, sql.matches(".*FROM S +LEFT JOIN T ON T.K = S.K +GROUP BY S.K.*"));
	}

	/** LMAX sorts descending only a query that ends in its ORDER BY clause. */
	@Test
	public void lmaxDescOnlyAfterOrderBy() {
		MysqlSqlBuilderImpl builder = new MysqlSqlBuilderImpl();
		// LIMIT 0,5 is offset 0 and five rows; with no ORDER BY at the end, no DESC is added.
		assertEquals("SELECT S.ORDER_NO FROM S LIMIT 0,5", builder.buildLimit("LMAX", "5", "SELECT S.ORDER_NO FROM S"));
		assertEquals("SELECT S.K FROM S ORDER BY S.K DESC  LIMIT 0,5",
				builder.buildLimit("LMAX", "5", "SELECT S.K FROM S ORDER BY S.K"));
	}

	/**
	 * Builds a column map on source object S with the given rule and asks for the expression for
	 * column C.
	 */
	private String rule(MysqlSqlBuilderImpl builder, String rule) {
		CaEtlDtdColumnMap cm = new CaEtlDtdColumnMap();
		cm.setSrcObj("S");
		cm.setRule(rule);
		return builder.buildRule(cm, "C");
	}
}
