/*
 * Tests TaskFlowDispatchService directly over a CommonDao session. The first test checks
 * verifyTaskFlow's result for a whole flow, a broken flow and a flow that includes itself. The
 * second checks the rows dispatchTaskFlow writes once per-task areas, two corporations for the
 * flow and for a sub-flow, and a dependency on an undefined task are added. cleanUp closes the
 * shared session and removes the J09S rows.
 */
package com.valbetor.etl.task.service;

import static com.valbetor.etl.task.FlowFixture.list;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.etl.task.FlowFixture;
import com.valbetor.etl.task.constant.DispatchWay;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;

/** The dispatch service's rules: the dependency walk, and the rows a dispatch writes for corporations, areas and sub-flows. */
public class TaskFlowDispatchServiceTest {
	private final JrafSession session = JrafSessionFactory.getInstance().openSession();
	/**
	 * One session serves the whole test instance and is closed in cleanUp.
	 */
	private final TaskFlowDispatchService service = new TaskFlowDispatchService(new CommonDao(session));

	private static String depend(String task, String type, String dependObj) {
		return "insert into ca_bat_task_depend (system_code, flow_code, task_code, task_type, depend_type, depend_obj)"
				+ " values ('J09S', 'F1', '" + task + "', '" + type + "', 'TASK', '" + dependObj + "')";
	}

	/** In a session of its own, as a request has: a session keeps the rows it has read. */
	private static int verify() {
		// A fresh session per call lets each verify see the dependency rows as they stand after
		// the latest change.
		JrafSession s = JrafSessionFactory.getInstance().openSession();
		try {
			return new TaskFlowDispatchService(new CommonDao(s)).verifyTaskFlow("J09S", "F1");
		} finally {
			s.close();
		}
	}

	@Test
	public void dependencyWalkFromEnd() throws Exception {
		FlowFixture.chain("J09S", "F1", 2);
		// A whole chain verifies to 0.
		assertEquals(0, verify());
		// a task without dependency rows breaks the line
		Db.exec("delete from ca_bat_task_depend where task_code = 'J09S_1'");
		// Task 1 with no dependency rows gives -1.
		assertEquals(-1, verify());
		// Restores task 1's dependency, so the next result comes from the self-including sub-flow
		// alone.
		Db.exec(depend("J09S_1", "task", "Start"));
		// the flow run as its own sub-flow
		Db.exec(depend("J09S#F1", "flow", "J09S_2"));
		Db.exec(depend("End", "task", "J09S#F1"));
		// A flow included as its own sub-flow gives -2.
		assertEquals(-2, verify());
	}

	@Test
	public void dispatchRowsPerCorporationAreaAndSubFlow() throws Exception {
		FlowFixture.chain("J09S", "F1", 2);
		// Task 2's instance below still shows execute number 3, although its definition has none.
		Db.exec("update ca_bat_task_t set execute_no = null where task_code = 'J09S_2'");
		// With areas A and B, task 1 gets one instance per area, with the area in the corp column.
		Db.exec("insert into ca_bat_task_t_para (task_code, area_no) values ('J09S_1', 'A,B')");
		// F1 runs for C1 and C2 and sub-flow F4 for X and Y. The C0 passed to dispatch does not
		// appear in the run rows.
		Db.exec("insert into ca_bat_task_flow_corpcode values ('J09S', 'F1', 'C1'), ('J09S', 'F1', 'C2'),"
				+ " ('J09S', 'F4', 'X'), ('J09S', 'F4', 'Y')");
		Db.exec("insert into ca_bat_task_flow (system_code, dispatch_flow, dispatch_flowname) values ('J09S', 'F4', 'sub')");
		Db.exec(depend("J09S#F4", "flow", "J09S_2"));
		Db.exec(depend("J09S_9", "task", "J09S_2")); // no task definition: not dispatched
		Db.exec(depend("End", "task", "J09S#F4"));

		// DispatchWay.MANUAL reads back as M in dispatch_way.
		service.dispatchTaskFlow("J09S", "F1", new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-12"), "C0",
				DispatchWay.MANUAL);
		assertEquals("C1:RN:M C2:RN:M", list("select concat_ws(':', corp_code, execute_status, dispatch_way)"
				+ " from ca_bat_taskflow_execute where system_code = 'J09S' order by corp_code"));
		// Per corporation, Start and End carry that corporation and the sub-flow has one type 2
		// row per F4 corporation. J09S_9 is absent because it has no task definition.
		String rows = "Start:%1$s:0:0 J09S#F4:X:2:1:0 J09S#F4:Y:2:1:0 J09S_1:A:1:2:0 J09S_1:B:1:2:0 J09S_2:%1$s:1:3:0 End:%1$s:3:0";
		for (String corp : new String[] { "C1", "C2" }) {
			assertEquals(String.format(rows, corp), list("select concat_ws(':', i.task_code, i.corp_code, i.task_type,"
					+ " i.execute_no, i.error_skip) from ca_bat_task_i i join ca_bat_taskflow_execute e on e.flow_id = i.flow_id"
					+ " where e.system_code = 'J09S' and e.corp_code = '" + corp + "' and i.status = '0'"
					+ " and i.data_date = '2026-01-12' order by i.task_id"));
		}
		// The sub-flow's instance name is its flow name with a suffix added.
		assertEquals("sub子任务流", list("select distinct task_name from ca_bat_task_i where task_code = 'J09S#F4'"));
	}

	@After
	public void cleanUp() throws Exception {
		session.close();
		FlowFixture.clean("J09S");
		// The backslash keeps the underscore literal in LIKE.
		Db.exec("delete from ca_bat_task_t_para where task_code like 'J09S\\_%'");
	}
}
