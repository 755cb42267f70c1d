/*
 * Exercises TaskFlowActor's dispatch, resume, reset and date-range plan methods through
 * FlowFixture, moving run and task states by direct table updates between calls.
 * dispatchResumeAndReset dispatches a three-task chain, checks that a duplicate dispatch is
 * refused, forces a failure to test breakpoint resume, then resets the run. planRunsDayAfterDay
 * checks that a two-date plan starts the second date only after the first run is marked SC.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowFixture.call;
import static com.valbetor.etl.task.FlowFixture.list;
import static com.valbetor.etl.task.FlowFixture.states;
import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** J09 flow dispatch through ActorMain; the scheduler is stood in for by setting states in the tables. */
public class TaskFlowDispatchActorTest {
	private static final String ACTOR = TaskFlowActor.class.getName();
	/**
	 * The key has the form system@flow@name@date@batch@corp, with the date and batch left empty
	 * for a fresh dispatch.
	 */
	private static final String KEY = "J09T@F1@flow@@@C1";

	private static String retCode(String method, String... pairs) throws Exception {
		return call(ACTOR, method, pairs).getChildText("retCode");
	}

	@Test
	public void dispatchResumeAndReset() throws Exception {
		FlowFixture.chain("J09T", "F1", 3);
		assertEquals("200", retCode("dispatchExecuteTaskFlow", "dataDate=2026-01-05", "flowCodes=" + KEY));
		assertEquals("RN C1 D-1", list("select concat_ws(' ', execute_status, corp_code, data_date_rule)"
				+ " from ca_bat_taskflow_execute where system_code = 'J09T' and data_date = '2026-01-05'"));
		assertEquals("Start:0 J09T_1:0 J09T_2:0 J09T_3:0 End:0", states("J09T"));
		assertEquals("true", call(ACTOR, "isRunning", "dataDate=2026-01-05", "flowCodes=" + KEY).getChildText("isRunning"));
		// one run per flow, date and corporation: a second dispatch is refused
		assertEquals("300", retCode("dispatchExecuteTaskFlow", "dataDate=2026-01-05", "flowCodes=" + KEY));

		Element row = (Element) call(ACTOR, "queryTaskflowDispatchList", "look.system_code=J09T",
				"look.d_date=2026-01-05").getChildren("Record").get(0);
		// Resume needs the full key, so the date and the batch number read from the dispatch list
		// fill the empty slots.
		String key = "J09T@F1@flow@2026-01-05@" + row.getChildText("batchNo") + "@C1";
		// All tasks are still in state 0, so there is nothing failed and resume answers with a
		// message only.
		assertEquals("没有错误任务，不需要续跑！", call(ACTOR, "breakpointContinue", "key=" + key).getChildText("retMessage"));
		// Start and task 1 become 3, task 2 becomes 5 and the run becomes FL. This gives resume a
		// failed task to restart.
		Db.exec("update ca_bat_task_i set status = '3' where task_code in ('Start', 'J09T_1')");
		Db.exec("update ca_bat_task_i set status = '5' where task_code = 'J09T_2'");
		Db.exec("update ca_bat_taskflow_execute set execute_status = 'FL' where system_code = 'J09T'");
		assertEquals("200", retCode("breakpointContinue", "key=" + key));
		// The failed task goes back to 0, finished tasks keep 3, and the run returns to RN.
		assertEquals("Start:3 J09T_1:3 J09T_2:0 J09T_3:0 End:0", states("J09T"));
		assertEquals("RN", list("select execute_status from ca_bat_taskflow_execute where system_code = 'J09T'"));

		// A key without date and batch names no run, so reset answers 300.
		assertEquals("300", retCode("resetTaskFlow", "flowCodes=J09T@F1@flow"));
		assertEquals("200", retCode("resetTaskFlow", "flowCodes=" + key));
		assertEquals(0, Db.count("select count(*) from ca_bat_taskflow_execute where system_code = 'J09T'"));
		// Reset leaves no run row and no task instances for the system.
		assertEquals("", states("J09T"));
	}

	@Test
	public void planRunsDayAfterDay() throws Exception {
		FlowFixture.chain("J09T", "F1", 1);
		assertEquals("200", retCode("dispatchExecuteTaskPlanFlow", "beginDate=2026-01-06", "endDate=2026-01-07",
				"paramKey=" + KEY));
		String days = "select data_date from ca_bat_taskflow_execute where system_code = 'J09T' order by data_date";
		waitFor(days, "2026-01-06");
		// Waiting past the poll shows that the second date is not started while the first run is
		// still open.
		Thread.sleep(6000);
		assertEquals("2026-01-06", list(days));
		// Marking the first run SC is what lets the plan move on to the next date.
		Db.exec("update ca_bat_taskflow_execute set execute_status = 'SC' where system_code = 'J09T'");
		waitFor(days, "2026-01-06 2026-01-07");
		// There are three instances per date (Start, the one task and End), over two dates.
		assertEquals(6, Db.count("select count(*) from ca_bat_task_i where system_code = 'J09T'"));
	}

	private static void waitFor(String sql, String expected) throws Exception {
		// Polls every half second, up to 40 times (about 20 seconds). The final assert then fails
		// with the last value seen.
		for (int i = 0; i < 40 && !expected.equals(list(sql)); i++) {
			Thread.sleep(500);
		}
		assertEquals(expected, list(sql));
	}

	@After
	public void cleanUp() throws Exception {
		FlowFixture.clean("J09T");
	}
}
