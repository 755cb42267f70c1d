/*
 * Tests TaskMonitorActor's status query, log view, export and re-run methods on runs dispatched
 * through TaskFlowActor, writing task states, history and log rows straight into the tables.
 * monitorAndRerun walks one three-task chain through status listing, single-task re-run, up- and
 * downstream estimates, multi-task re-dispatch and removal of a waiting task.
 * upAndDownstreamTogether adds a side branch and checks that asking for both directions at once
 * gives their union. cleanUp clears both system codes, the log rows and batch_task_temporary.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowFixture.list;
import static com.valbetor.etl.task.FlowFixture.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.jraf.ActorMain;

/** J10 task run monitoring and re-run through ActorMain, on a run dispatched by J09. */
public class TaskMonitorActorTest {
	private static final String ACTOR = TaskMonitorActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		return FlowFixture.call(ACTOR, method, pairs);
	}

	/** The records' fields, "field:field" per record. */
	private static String rows(Element rsp, String... fields) {
		// Records are separated by spaces and fields by colons. A missing child prints as null, as
		// runTime does for tasks without history.
		StringBuilder sb = new StringBuilder();
		for (Object o : rsp.getChildren("Record")) {
			sb.append(sb.length() == 0 ? "" : " ");
			for (int i = 0; i < fields.length; i++) {
				sb.append(i == 0 ? "" : ":").append(((Element) o).getChildText(fields[i]));
			}
		}
		return sb.toString();
	}

	@Test
	public void monitorAndRerun() throws Exception {
		FlowFixture.chain("J10T", "F1", 3);
		FlowFixture.call(TaskFlowActor.class.getName(), "dispatchExecuteTaskFlow", "dataDate=2026-01-08",
				"flowCodes=J10T@F1@f@@@C1");
		// The single run's batch number keys the history and log rows below and every re-run call.
		String batch = list("select batch_no from ca_bat_taskflow_execute where system_code = 'J10T'");
		Db.exec("update ca_bat_task_i set status = '3' where task_code in ('Start', 'J10T_1')");
		Db.exec("update ca_bat_task_i set status = '4' where task_code = 'J10T_2'");
		// The start and end times lie two minutes five seconds apart, which is the runTime
		// asserted for task 2.
		Db.exec("insert into ca_bat_task_his (system_code, flow_code, task_code, batch_no, corp_code, start_time, end_time)"
				+ " values ('J10T', 'F1', 'J10T_2', '" + batch + "', 'C1', '2026-01-09 01:00:00', '2026-01-09 01:02:05')");
		// The pipe-joined program_name ties this log row to task 2 of this batch for
		// queryLogDetail.
		Db.exec("insert into ca_ctl_log (program_name, log_detail) values ('J10T|F1|" + batch + "|J10T_2|1', 'no table')");

		assertEquals("Start:3:null J10T_1:3:null J10T_2:4:2分5秒 J10T_3:0:null End:0:null", rows(call("queryTDStatus",
				"look.systemCode=J10T", "look.d_date=2026-01-08", "pageNum=1"), "taskCode", "status", "runTime"));
		// Repeating look.status passes several states. Only task 2 is in state 4, and none is in
		// 5.
		assertEquals("J10T_2", rows(call("queryTDStatus", "look.systemCode=J10T", "look.status=4", "look.status=5"),
				"taskCode"));
		String taskId = list("select task_id from ca_bat_task_i where task_code = 'J10T_2'");
		// The log text is expected at the end of the message, after a tab and before a newline.
		assertTrue(call("queryLogDetail", "taskId=" + taskId).getChildText("retMessage").endsWith("\tno table\n"));
		// The export is checked only by the .xls ending of the response file path.
		assertTrue(ActorMain.run(ACTOR, "exportTaskInfo", ActorMain.buildRequest("dataDate=2026-01-08",
				"systemCode=J10T", "flowCode=F1")).getRspFilePath().endsWith(".xls"));

		String[] rerun = { "batchNo=" + batch, "flowCode=F1", "systemCode=J10T", "taskCode=J10T_2" };
		// Re-running task 2 sets it back to 0 and keeps the finished tasks at 3.
		assertEquals("200", call("anewRun", rerun).getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0 End:0", states("J10T"));
		// An unknown task code in the same batch is refused with 300.
		rerun[3] = "taskCode=J10T_9";
		assertEquals("300", call("anewRun", rerun).getChildText("retCode"));

		// up/downstream estimate of task 2, then the re-run of what it lists
		String[] look = { "look.bNo=" + batch, "look.fCode=F1", "look.sCode=J10T", "look.tCode=J10T_2", "look.subTask=0" };
		// subTask=0 lists task 2 with what follows it. upTask=0 below lists task 2 with what
		// precedes it. Both lists are sorted by code.
		assertEquals("End J10T_2 J10T_3", rows(call("queyrAgainDispose", look), "taskCode"));
		look[4] = "look.upTask=0";
		assertEquals("J10T_1 J10T_2 Start", rows(call("queyrAgainDispose", look), "taskCode"));
		// Every task is marked finished first, so the re-dispatch visibly sets the named ones back
		// to 0.
		Db.exec("update ca_bat_task_i set status = '3' where system_code = 'J10T'");
		assertEquals("200", call("againDispose", "flowCode=F1", "systemCode=J10T", "taskCodes=J10T_2;J10T_3;End")
				.getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0 End:0", states("J10T"));
		// Re-dispatch also removes the batch's history rows.
		assertEquals(0, Db.count("select count(*) from ca_bat_task_his where system_code = 'J10T'"));

		// dataids joins system, flow, task and batch with semicolons. Only End's instance is
		// removed.
		assertEquals("200", call("delWaitExecute", "dataids=J10T;F1;End;" + batch).getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0", states("J10T"));
	}

	/** Start -> 1 -> 2 -> End beside Start -> SUB -> End: both directions of task 2 are its up- and downstream tasks. */
	@Test
	public void upAndDownstreamTogether() throws Exception {
		FlowFixture.chain("J10U", "F1", 2);
		Db.exec("insert into ca_bat_task_t (system_code, flow_code, task_code, task_name, task_type, execute_no)"
				+ " values ('J10U', 'F1', 'SUB', 'sub', '1', 2)");
		// SUB depends on Start and End on SUB, which gives a second path beside the chain.
		Db.exec(FlowFixture.depend("J10U", "F1", "SUB", "Start"));
		Db.exec(FlowFixture.depend("J10U", "F1", "End", "SUB"));
		FlowFixture.call(TaskFlowActor.class.getName(), "dispatchExecuteTaskFlow", "dataDate=2026-01-08",
				"flowCodes=J10U@F1@f@@@C1");
		String batch = list("select batch_no from ca_bat_taskflow_execute where system_code = 'J10U'");
		// Both flags together give the union of both directions of task 2. SUB, on the other path,
		// is not listed.
		assertEquals("End J10U_1 J10U_2 Start", rows(call("queyrAgainDispose", "look.bNo=" + batch, "look.fCode=F1",
				"look.sCode=J10U", "look.tCode=J10U_2", "look.upTask=0", "look.subTask=0"), "taskCode"));
	}

	@After
	public void cleanUp() throws Exception {
		FlowFixture.clean("J10U");
		FlowFixture.clean("J10T");
		Db.exec("delete from ca_ctl_log where program_name like 'J10T|%'");
		Db.exec("drop table if exists batch_task_temporary");
	}
}
