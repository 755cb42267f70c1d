/*
 * setUp creates four t005 tables with sample rows and registers the three tasks of group T005_G in
 * the mapping metadata tables: task list, sources, join, column map and the SCASE code table. The
 * test parses the group with MappingFacade.parse and checks the script rows. It then executes the
 * group twice for one data date and checks the target tables and the task-instance rows. cleanUp
 * runs both before and after each test. It drops the tables and deletes rows by task code or
 * group, so leftovers cannot make the CREATE or INSERT statements fail.
 */
package com.valbetor.etl.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbetor.etl.common.bean.ETLParameter;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Parser and executor on MariaDB: a task group with an INSERT task (column rules, a join) and an
 * UPDATE task is parsed into CA_ETL_DTD_SCRIPT, then run for a data date; an unknown task code
 * parses nothing.
 */
public class MappingFacadeTest {

	/**
	 * Task codes as an SQL IN list, used by both the cleanup deletes and the query filters.
	 */
	private static final String TASKS = "('T005_SUM_I','T005_SUM_U','T005_NEW_M')";

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/jdbc.properties");
		p.load(in);
		in.close();
		conn = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		// Must come before the CREATE TABLE statements, which would fail on tables left by an
		// earlier run.
		cleanUp();
		// Sample data: C1 (type 01, balance 1500), C2 (type 02, no account), C3 (type 09, which
		// has no SCASE entry), and C4 with status X, which the INSERT task's filter on status A
		// drops.
		exec("CREATE TABLE t005_cust (cust_id VARCHAR(10), cust_type VARCHAR(2), status VARCHAR(1))",
				"CREATE TABLE t005_acct (cust_id VARCHAR(10), bal DECIMAL(18,2))",
				"CREATE TABLE t005_sum (data_date DATE, cust_id VARCHAR(10), type_name VARCHAR(20),"
						+ " bal DECIMAL(18,2), flag VARCHAR(10), lvl VARCHAR(1))",
				"CREATE TABLE t005_new (cust_id VARCHAR(10), status VARCHAR(1))",
				"INSERT INTO t005_cust VALUES ('C1','01','A'),('C2','02','A'),('C3','09','A'),('C4','01','X')",
				"INSERT INTO t005_acct VALUES ('C1',1500),('C3',20.5),('C4',99)",
				"INSERT INTO ca_etl_scase VALUES ('T005_TYPE','01','PERSON',1),('T005_TYPE','02','COMPANY',2)",
				"INSERT INTO ca_bat_task_group_rel VALUES ('T005_G','T005_SUM_I',1),('T005_G','T005_SUM_U',2),('T005_G','T005_NEW_M',3)",
				"INSERT INTO ca_etl_dtd (task_code, etl_type, target_table, is_delete, delete_script) VALUES"
						+ " ('T005_SUM_I','insert','t005_sum','1','DELETE FROM t005_sum WHERE data_date = $DATA_DATE$'),"
						+ " ('T005_SUM_U','UPDATE','t005_sum',NULL,NULL), ('T005_NEW_M','MINUS','t005_new','1','DELETE FROM t005_new')",
				"INSERT INTO ca_etl_dtd_src (task_code, src_obj, src_type, filter) VALUES"
						+ " ('T005_SUM_I','t005_cust','TABLE','''A'' = t005_cust.status'),"
						+ " ('T005_SUM_U','t005_sum','TABLE','data_date = $DATA_DATE$'),"
						+ " ('T005_NEW_M','t005_cust','TABLE','cust_type = ''01'' OR cust_type = ''02''')",
				"INSERT INTO ca_etl_dtd_rsrc VALUES ('T005_SUM_I','t005_acct','left','t005_cust.cust_id = t005_acct.cust_id',1)",
				"INSERT INTO ca_etl_dtd_column_map (task_code, target_column, src_obj, src_column_d, rule, para02, sort_no) VALUES"
						+ " ('T005_SUM_I','data_date',NULL,NULL,'OTHER:$DATA_DATE$',NULL,1),"
						+ " ('T005_SUM_I','cust_id','t005_cust','cust_id',NULL,'1',2),"
						+ " ('T005_SUM_I','type_name','t005_cust','cust_type','SCASE:T005_TYPE',NULL,3),"
						+ " ('T005_SUM_I','bal','t005_acct','bal','FUNCTION:FC_IFNULL(t005_acct.bal,0)',NULL,4),"
						+ " ('T005_SUM_I','flag',NULL,NULL,'CHARACTER:T005',NULL,5),"
						+ " ('T005_SUM_U','lvl',NULL,NULL,'CASE:CASE WHEN t005_sum.bal >= 1000 THEN ''H'' ELSE ''L'' END',NULL,1),"
						+ " ('T005_NEW_M','cust_id','t005_cust','cust_id',NULL,NULL,1),"
						+ " ('T005_NEW_M','status','t005_cust','status','MINUS:''X''',NULL,2)");
	}

	private void cleanUp() throws Exception {
		exec("DROP TABLE IF EXISTS t005_cust", "DROP TABLE IF EXISTS t005_acct", "DROP TABLE IF EXISTS t005_sum",
				"DROP TABLE IF EXISTS t005_new",
				"DELETE FROM ca_etl_scase WHERE rule_code = 'T005_TYPE'",
				"DELETE FROM ca_bat_task_group_rel WHERE task_group = 'T005_G'",
				"DELETE FROM ca_etl_dtd WHERE task_code IN " + TASKS,
				"DELETE FROM ca_etl_dtd_src WHERE task_code IN " + TASKS,
				"DELETE FROM ca_etl_dtd_rsrc WHERE task_code IN " + TASKS,
				"DELETE FROM ca_etl_dtd_column_map WHERE task_code IN " + TASKS,
				"DELETE FROM ca_etl_dtd_script WHERE task_code IN " + TASKS,
				"DELETE FROM ca_bat_task_instance WHERE task_code IN " + TASKS);
	}

	@After
	public void close() throws Exception {
		cleanUp();
		conn.close();
	}

	@Test
	public void parsesAndRunsTaskGroup() throws Exception {
		ETLParameter parse = new ETLParameter();
		parse.setTaskGroup("T005_G");
		parse.setAreaNo("DEFAULT");
		new MappingFacade(parse).parse();
		// Parsing writes one script row per task, with sql_seq 0 and the area as corp_code; query
		// joins columns with ':' and ends each row with ';'.
		assertEquals("T005_NEW_M:0:DEFAULT;T005_SUM_I:0:DEFAULT;T005_SUM_U:0:DEFAULT;",
				query("SELECT task_code, sql_seq, corp_code FROM ca_etl_dtd_script WHERE task_code IN " + TASKS
						+ " ORDER BY task_code"));

		// run twice: the delete script of the date keeps the load from doubling
		for (int i = 0; i < 2; i++) {
			ETLParameter run = new ETLParameter();
			run.initByMainArgs(new String[] { "sysCode:ETL", "corpCode:DEFAULT", "flowCode:F1", "batchNo:1",
					"taskCode:", "taskGroup:T005_G", "dataDate:2026-12-01" });
			new MappingFacade(run).execute();
		}
		// Traced: C1 maps to PERSON with 1500 ≥ 1000, so H; C2 has no account, so the left join
		// gives NULL and FC_IFNULL gives 0.00, so L; C3 keeps its code 09 because SCASE has no
		// entry for it; C4 is absent.
		assertEquals("2026-12-01:C1:PERSON:1500.00:T005:H;2026-12-01:C2:COMPANY:0.00:T005:L;"
				+ "2026-12-01:C3:09:20.50:T005:L;",
				query("SELECT data_date, cust_id, type_name, bal, flag, lvl FROM t005_sum ORDER BY cust_id"));
		// MINUS: the rows of either type, less those whose customer has a row of status X
		assertEquals("C1:A;C2:A;", query("SELECT cust_id, status FROM t005_new ORDER BY cust_id"));
		// The first word of program_script shows each statement's kind. The two tasks with
		// is_delete '1' record a DELETE at seq 0 and an INSERT at seq 1, the MINUS task included,
		// while the UPDATE task has only seq 0.
		assertEquals("T005_NEW_M:0:DELETE;T005_NEW_M:1:INSERT;T005_SUM_I:0:DELETE;T005_SUM_I:1:INSERT;T005_SUM_U:0:UPDATE;",
				query("SELECT task_code, sql_seq, SUBSTRING_INDEX(program_script, ' ', 1) FROM ca_bat_task_instance"
						+ " WHERE data_date = '2026-12-01' AND area_no = 'DEFAULT' AND task_code IN " + TASKS
						+ " ORDER BY task_code, sql_seq"));

		// A task code with no rows in the metadata and no group set.
		ETLParameter unknown = new ETLParameter();
		unknown.setTaskCode("T005_NONE");
		unknown.setAreaNo("DEFAULT");
		try {
			new MappingFacade(unknown).parse();
			fail("unknown task code parsed");
		} catch (RuntimeException e) {
			// The failure arrives wrapped in a RuntimeException; the message of its cause must
			// name the missing code.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("T005_NONE对应的数据转换信息为空"));
		}
	}

	/**
	 * Runs the statements in order on one Statement, relying on the connection's default
	 * auto-commit so each change is committed as it runs.
	 */
	private void exec(String... sqls) throws Exception {
		Statement st = conn.createStatement();
		for (String sql : sqls) {
			st.executeUpdate(sql);
		}
		st.close();
	}

	/**
	 * Flattens the result to text; an empty string means no rows, and a NULL column appears as
	 * "null".
	 */
	private String query(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= n; i++) {
				sb.append(rs.getString(i)).append(i < n ? ":" : ";");
			}
		}
		st.close();
		return sb.toString();
	}
}
