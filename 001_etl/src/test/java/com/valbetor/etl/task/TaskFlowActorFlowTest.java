/*
 * Drives TaskFlowActor for dispatch flows under system codes J04T_S*: add, duplicate refusal,
 * update, edit query, corporation lookup, export, delete and import. It also covers a delete that
 * is refused while another flow uses the flow as a sub-flow. add fills every field of the add form
 * and varies only the number and the frequency. list reads flow:freq:beginDate:corpCode back from
 * queryTaskflowList. setUp runs cleanUp first, then seeds two FREQ_TYPE parameters and one
 * department; cleanUp deletes all of it by the J04T keys after each test.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowTaskCalls.call;
import static com.valbetor.etl.task.FlowTaskCalls.ret;
import static com.valbetor.etl.task.FlowTaskCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J04 dispatch-flow definition through ActorMain: flows with corporations, export and import, delete. */
public class TaskFlowActorFlowTest {
	private static final Class<?> A = TaskFlowActor.class;

	private static Element add(String n, String freq) throws Exception {
		// Both flows start on 2026-01-01 with the corporations J04T_C1,J04T_C2, which are the
		// values list checks.
		return call(A, "addTaskflow", "systemCode=J04T_S" + n, "systemName=sys" + n, "dispatchFlow=J04T_F" + n,
				"dispatchFlowname=flow" + n, "auto=1", "dispatchTime=08:00:00", "dispatchFreq=" + freq,
				"dispatchFreqDay=", "corpCode=J04T_C1,J04T_C2", "beginDate=2026-01-01", "endDate=2099-12-31",
				"dataDateRule=D-1");
	}

	private static List<String> list() throws Exception {
		List<String> l = new ArrayList<String>();
		for (Object o : call(A, "queryTaskflowList", "pageNum=1", "look.system_code=J04T_").getChildren("Record")) {
			Element r = (Element) o;
			l.add(r.getChildText("dispatchFlow") + ":" + r.getChildText("dispatchFreq") + ":"
					+ r.getChildText("beginDate") + ":" + r.getChildText("corpCode"));
		}
		return l;
	}

	@Before
	public void setUp() throws Exception {
		cleanUp();
		Db.exec("insert into pcmc_knp_para (subscd, paratp, paracd, parana) values ('COMMON', 'FREQ_TYPE', '15', 'J04T daily'),"
				+ " ('COMMON', 'FREQ_TYPE', '5', 'J04T month end')");
		Db.exec("insert into pcmc_dept (deptid, deptcode, deptname, corpcode) values (-401, 'J04T_C1', 'J04T corp one', 'J04T_C1')");
	}

	@Test
	public void addUpdateExportDeleteImport() throws Exception {
		assertEquals("200:新增成功", ret(add("1", "15")));
		assertEquals("200:新增成功", ret(add("2", "5")));
		// Number 1 is added again with another frequency; flow J04T_F1 already exists, so the add
		// is refused with 300.
		assertEquals("300:任务流已存在，请修改！", ret(add("1", "5")));
		assertEquals("[J04T_F1:15:2026-01-01:J04T_C1,J04T_C2, J04T_F2:5:2026-01-01:J04T_C1,J04T_C2]", list().toString());

		// The update moves the begin date to 2026-02-01 and the corporations to J04T_C2,J04T_C3;
		// the edit query then returns both.
		assertEquals("200:更新成功", ret(call(A, "updateTaskflow", "systemCode=J04T_S1", "systemName=sys1",
				"dispatchFlow=J04T_F1", "dispatchFlowname=flow1b", "auto=1", "dispatchTime=09:00:00", "dispatchFreq=15",
				"dispatchFreqDay=", "corpCode=J04T_C2,J04T_C3", "beginDate=2026-02-01", "endDate=2099-12-31",
				"dataDateRule=D-1", "isBase=0")));
		Element edit = call(A, "queryTaskflow2Edit", "systemCode=J04T_S1", "dispatchFlow=J04T_F1", "corpCode=");
		assertEquals("J04T_C2,J04T_C3", edit.getChild("Record").getChildText("corpCode"));
		assertEquals("2026-02-01", edit.getChild("Record").getChildText("beginDate"));
		// Only J04T_C1 has a pcmc_dept row, so the first Record of the corporation search carries
		// its name.
		Element corps = call(A, "getAllCorpInfos", "pageNum=1", "corpCodeOrName=J04T");
		assertEquals("J04T corp one", corps.getChild("Record").getChildText("corpName"));

		// The export's file path comes back in the response data as filePath.
		String file = call(A, "taskFlowExport").getChildText("filePath");
		// The row of flow 2 must appear with its fields in export order, its cells joined by
		// commas.
		assertTrue(FlowTaskCalls.sheetRows(file).contains("J04T_S2,sys2,J04T_F2,flow2,J04T_C1,J04T_C2,1,5,08:00:00,2026-01-01,2099-12-31,D-1"));
		// Each key joins system and flow with '@'. Deleting also removes the flows' corporation
		// rows, as the count just after checks.
		assertEquals("200:删除成功！", ret(call(A, "deleteTaskflow", "key=J04T_S1@J04T_F1", "key=J04T_S2@J04T_F2")));
		assertEquals("[]", list().toString());
		assertEquals(0, Db.count("select count(*) from ca_bat_task_flow_corpcode where system_code like 'J04T\\_%'"));

		Element imp = call(A, "taskFlowImport", "filename=@" + file);
		assertTrue(imp.getChildText("retMessage"), imp.getChildText("retMessage").startsWith("2条数据导入成功"));
		// After the import J04T_F1 keeps its updated begin date but its corporations read 0000,
		// while J04T_F2 keeps J04T_C1,J04T_C2.
		assertEquals("[J04T_F1:15:2026-02-01:0000, J04T_F2:5:2026-01-01:J04T_C1,J04T_C2]", list().toString());
	}

	@Test
	public void subFlowOfAnotherIsNotDeleted() throws Exception {
		add("1", "15");
		add("2", "15");
		// This depend row places flow J04T_F1 inside J04T_F2 as a task of type flow coded
		// J04T_S1#J04T_F1, depending on Start.
		Db.exec("insert into ca_bat_task_depend (system_code, flow_code, task_code, task_type, depend_type, depend_obj)"
				+ " values ('J04T_S2', 'J04T_F2', 'J04T_S1#J04T_F1', 'flow', 'TASK', 'Start')");
		// Deleting the sub-flow on its own is refused with 300, and both flows stay.
		assertEquals("300:任务流J04T_F1是父任务流[J04T_F2]flow2中的子任务流，请先删除父任务流中的当前子任务流配置，或者直接删除父任务流再重新创建！",
				ret(call(A, "deleteTaskflow", "key=J04T_S1@J04T_F1")));
		assertEquals(2, list().size());
		// With the parent listed first in the same request both flows go, and the parent's depend
		// rows go with it.
		assertEquals("200:删除成功！", ret(call(A, "deleteTaskflow", "key=J04T_S2@J04T_F2", "key=J04T_S1@J04T_F1")));
		assertEquals(0, list().size() + rows("select task_code from ca_bat_task_depend where system_code = 'J04T_S2'").size());
	}

	@After
	public void cleanUp() throws Exception {
		// The backslash makes the underscore literal in LIKE, so only J04T_ codes match.
		Db.exec("delete from ca_bat_task_flow where system_code like 'J04T\\_%'");
		Db.exec("delete from ca_bat_task_flow_corpcode where system_code like 'J04T\\_%'");
		Db.exec("delete from ca_bat_task_depend where system_code like 'J04T\\_%'");
		Db.exec("delete from pcmc_knp_para where paratp = 'FREQ_TYPE' and parana like 'J04T%'");
		Db.exec("delete from pcmc_dept where deptid = -401");
	}
}
