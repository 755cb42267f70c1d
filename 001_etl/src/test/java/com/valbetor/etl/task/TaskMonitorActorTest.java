package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowFixture.call;
import static com.valbetor.etl.task.FlowFixture.list;
import static com.valbetor.etl.task.FlowFixture.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.jraf.ActorMain;

/** J10 task run monitoring and re-run through ActorMain, on a run dispatched by J09. */
public class TaskMonitorActorTest {
	private static final String ACTOR = TaskMonitorActor.class.getName();

	private static List<String> rows(Element rsp, String... fields) {
		List<String> rows = new ArrayList<String>();
		for (Object o : rsp.getChildren("Record")) {
			StringBuilder sb = new StringBuilder();
			for (String f : fields) {
				sb.append(sb.length() == 0 ? "" : ":").append(((Element) o).getChildText(f));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void monitorAndRerun() throws Exception {
		FlowFixture.chain("J10T", "F1", 3);
		call(TaskFlowActor.class.getName(), "dispatchExecuteTaskFlow", "dataDate=2026-01-08", "flowCodes=J10T@F1@f@@@C1");
		String batch = list("select batch_no from ca_bat_taskflow_execute where system_code = 'J10T'");
		Db.exec("update ca_bat_task_i set status = '3' where task_code in ('Start', 'J10T_1')");
		Db.exec("update ca_bat_task_i set status = '4' where task_code = 'J10T_2'");
		Db.exec("insert into ca_bat_task_his (system_code, flow_code, task_code, batch_no, corp_code, status, start_time,"
				+ " end_time) values ('J10T', 'F1', 'J10T_2', '" + batch + "', 'C1', '4', '2026-01-09 01:00:00',"
				+ " '2026-01-09 01:02:05')");
		Db.exec("insert into ca_ctl_log (log_time, program_name, log_detail) values ('2026-01-09 01:02:05',"
				+ " 'J10T|F1|" + batch + "|J10T_2|1', 'no table')");

		Element runs = call(ACTOR, "queryTDStatus", "look.systemCode=J10T", "look.d_date=2026-01-08", "pageNum=1");
		assertEquals("[Start:3:null, J10T_1:3:null, J10T_2:4:2分5秒, J10T_3:0:null, End:0:null]",
				rows(runs, "taskCode", "status", "runTime").toString());
		assertEquals("[J10T_2]", rows(call(ACTOR, "queryTDStatus", "look.systemCode=J10T", "look.status=4",
				"look.status=5"), "taskCode").toString());
		assertTrue(ActorMain.run(ACTOR, "exportTaskInfo", ActorMain.buildRequest("dataDate=2026-01-08",
				"systemCode=J10T", "flowCode=F1")).getRspFilePath().endsWith(".xls"));
		String taskId = list("select task_id from ca_bat_task_i where task_code = 'J10T_2'");
		assertTrue(call(ACTOR, "queryLogDetail", "taskId=" + taskId).getChildText("retMessage").endsWith("\tno table\n"));

		assertEquals("200", call(ACTOR, "anewRun", "batchNo=" + batch, "flowCode=F1", "systemCode=J10T",
				"taskCode=J10T_2").getChildText("retCode"));
		assertEquals("300", call(ACTOR, "anewRun", "batchNo=" + batch, "flowCode=F1", "systemCode=J10T",
				"taskCode=J10T_9").getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0 End:0", states("J10T"));

		// up/downstream estimate of task 2, then the re-run of what it lists
		String[] look = { "look.bNo=" + batch, "look.fCode=F1", "look.sCode=J10T", "look.tCode=J10T_2" };
		assertEquals("[End, J10T_2, J10T_3]", rows(call(ACTOR, "queyrAgainDispose", concat(look, "look.subTask=0")),
				"taskCode").toString());
		assertEquals("[J10T_1, J10T_2, Start]", rows(call(ACTOR, "queyrAgainDispose", concat(look, "look.upTask=0")),
				"taskCode").toString());
		assertEquals("[J10T_2]", rows(call(ACTOR, "queyrAgainDispose", look), "taskCode").toString());
		Db.exec("update ca_bat_task_i set status = '3' where system_code = 'J10T'");
		assertEquals("200", call(ACTOR, "againDispose", "flowCode=F1", "systemCode=J10T",
				"taskCodes=J10T_2;J10T_3;End").getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0 End:0", states("J10T"));
		assertEquals(0, Db.count("select count(*) from ca_bat_task_his where system_code = 'J10T'"));

		assertEquals("200", call(ACTOR, "delWaitExecute", "dataids=J10T;F1;End;" + batch).getChildText("retCode"));
		assertEquals("Start:3 J10T_1:3 J10T_2:0 J10T_3:0", states("J10T"));
	}

	private static String[] concat(String[] a, String b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + 1);
		r[a.length] = b;
		return r;
	}

	@After
	public void cleanUp() throws Exception {
		FlowFixture.clean("J10T");
		Db.exec("delete from ca_ctl_log where program_name like 'J10T|%'");
		Db.exec("drop table if exists batch_task_temporary");
	}
}
