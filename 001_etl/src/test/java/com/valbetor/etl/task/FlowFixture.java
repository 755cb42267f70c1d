/*
 * Writes a dispatch flow straight into the ca_bat_task tables and removes it again, with small
 * helpers for actor calls and single-column queries. chain inserts the flow row, its tasks and
 * their depend rows. states and list read rows back as text. clean deletes everything stored under
 * one system code.
 */
package com.valbetor.etl.task;

import java.sql.Connection;
import java.sql.ResultSet;

import org.jdom.Element;

import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.services.JrafSessionFactory;

/** Test flows for the dispatch jobs: a flow whose tasks run one after another, and its clean-up. */
public class FlowFixture {

	/** Flow system@flow with tasks system_1..n in a chain Start -> 1 -> ... -> n -> End. */
	public static void chain(String system, String flow, int tasks) throws Exception {
		Db.exec("insert into ca_bat_task_flow (system_code, dispatch_flow, dispatch_flowname, corp_code, data_date_rule)"
				+ " values ('" + system + "', '" + flow + "', '" + flow + " name', 'C1', 'D-1')");
		// prev walks the chain, so each task depends on the one before it. With system S and 2
		// tasks the depend rows are Start depending on a blank, S_1<Start, S_2<S_1 and End<S_2.
		String prev = "Start";
		Db.exec(depend(system, flow, "Start", " "));
		for (int i = 1; i <= tasks; i++) {
			String task = system + "_" + i;
			Db.exec("insert into ca_bat_task_t (system_code, flow_code, task_code, task_name, task_type, execute_no)"
					+ " values ('" + system + "', '" + flow + "', '" + task + "', 'task " + i + "', '1', 2)");
			Db.exec(depend(system, flow, task, prev));
			prev = task;
		}
		Db.exec(depend(system, flow, "End", prev));
	}

	/**
	 * Returns the insert for one edge of type task and depend type TASK, in which task depends on
	 * dependObj; chain runs it through Db.exec.
	 */
	public static String depend(String system, String flow, String task, String dependObj) {
		return "insert into ca_bat_task_depend (system_code, flow_code, task_code, task_type, depend_type, depend_obj)"
				+ " values ('" + system + "', '" + flow + "', '" + task + "', 'task', 'TASK', '" + dependObj + "')";
	}

	public static Element call(String actor, String method, String... pairs) throws Exception {
		return ActorMain.run(actor, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/** The first column of the rows, joined by blanks. */
	public static String list(String sql) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : " ").append(rs.getString(1));
			}
			return sb.toString();
		} finally {
			c.close();
		}
	}

	/** The system's task-init rows as task:status, ordered by id. */
	public static String states(String system) throws Exception {
		// concat builds task:status in SQL, so each row of ca_bat_task_i reads as its task code
		// and status, ordered by task_id.
		return list("select concat(task_code, ':', status) from ca_bat_task_i where system_code = '" + system
				+ "' order by task_id");
	}

	public static void clean(String system) throws Exception {
		// Deletes by system code from each of these tables in turn, then the flow row and its
		// corporation rows.
		for (String table : new String[] { "ca_bat_taskflow_execute", "ca_bat_task_i", "ca_bat_task_his",
				"ca_bat_task_execute", "ca_bat_task_depend", "ca_bat_task_t" }) {
			Db.exec("delete from " + table + " where system_code = '" + system + "'");
		}
		Db.exec("delete from ca_bat_task_flow where system_code = '" + system + "'");
		Db.exec("delete from ca_bat_task_flow_corpcode where system_code = '" + system + "'");
	}
}
