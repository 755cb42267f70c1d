/*
 * Drives TaskFlowActor and the two Excel import actors for the tasks of flow J05T_F under system
 * J05T_S. It covers task groups, tasks, task parameters, dependency graphs with their checks, and
 * export and import of tasks and dependencies. addTask posts a complete task form; graph builds,
 * from task<depend edges, the JSON the editor posts; verify returns the Status of verifyTaskFlow.
 * DEPENDS lists the flow's stored edges as task<depend. setUp clears leftovers and inserts the
 * flow row; cleanUp deletes every J05T row after each test.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowTaskCalls.call;
import static com.valbetor.etl.task.FlowTaskCalls.ret;
import static com.valbetor.etl.task.FlowTaskCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J05 tasks and task groups, J06 dependency graphs and their checks, through ActorMain. */
public class TaskFlowActorTaskTest {
	private static final Class<?> A = TaskFlowActor.class;
	/**
	 * Sorting by task_code and then depend_obj fixes the list order, so End<J05T_C comes first,
	 * ahead of the J05T_ tasks and then Start.
	 */
	private static final String DEPENDS = "select concat(task_code, '<', depend_obj) from ca_bat_task_depend"
			+ " where system_code = 'J05T_S' and flow_code = 'J05T_F' order by task_code, depend_obj";

	/**
	 * Every task runs with executeNo 3, maxTime 20 and program P01; a task added with an empty
	 * group is related to DEFAULT_GROUP, as the group query below shows.
	 */
	private static Element addTask(String code, String group) throws Exception {
		return call(A, "addTaskInfo", "systemCode=J05T_S", "flowCode=J05T_F", "taskCode=" + code, "taskName=name " + code,
				"taskGroup=" + group, "taskPara=", "errorSkip=0", "executeNo=3", "maxTime=20", "programCode=P01",
				"taskFreq=15", "exeTime=00:00:00");
	}

	/** A graph of "task<depend" edges (task type flow when the code holds '#'), as the editor posts it. */
	private static Element graph(String flow, String... edges) throws Exception {
		// For the edges J05T_A<Start and End<J05T_A the body is
		// {"flowCode":"J05T_S@J05T_F","tasks":[],"dependencies":[{"taskCode":"J05T_A","taskType":"task","dependObj":"Start","dependType":"TASK"},{"taskCode":"End",...}]}.
		// tasks stays empty, so the dependencies alone carry the graph, and each edge must hold
		// exactly one '<'.
		StringBuilder b = new StringBuilder("{\"flowCode\":\"J05T_S@" + flow + "\",\"tasks\":[],\"dependencies\":[");
		for (int i = 0; i < edges.length; i++) {
			String[] e = edges[i].split("<");
			b.append(i == 0 ? "" : ",").append("{\"taskCode\":\"").append(e[0]).append("\",\"taskType\":\"")
					.append(e[0].contains("#") ? "flow" : "task").append("\",\"dependObj\":\"").append(e[1])
					.append("\",\"dependType\":\"TASK\"}");
		}
		return call(A, "addTaskDepend", "json=" + b + "]}");
	}

	private static String verify(String flow) throws Exception {
		// Status is -1 before any graph is saved and 0 once the flow's graph has been stored.
		return call(A, "verifyTaskFlow", "flowCodes=J05T_S@" + flow).getChildText("Status");
	}

	@Before
	public void setUp() throws Exception {
		cleanUp();
		Db.exec("insert into ca_bat_task_flow (system_code, dispatch_flow) values ('J05T_S', 'J05T_F')");
	}

	@Test
	public void tasksGroupGraphAndChecks() throws Exception {
		assertEquals("200:新增成功", ret(call(A, "addTaskGroupInfo", "taskGroup=J05T_G", "taskGroupName=group", "groupType=",
				"tableCn=", "tableEn=", "remark=")));
		// The same group code, posted with fewer fields, is refused on the code alone.
		assertEquals("300:任务组编号已存在，请修改！", ret(call(A, "addTaskGroupInfo", "taskGroup=J05T_G", "taskGroupName=g")));
		assertEquals("200:新增成功", ret(addTask("J05T_A", "J05T_G")));
		assertEquals("200:新增成功", ret(addTask("J05T_B", "J05T_G")));
		assertEquals("200:新增成功", ret(addTask("J05T_C", "")));
		assertEquals("300:任务编号已存在，请修改！", ret(addTask("J05T_C", "")));
		assertEquals(2, call(A, "queryTaskList", "pageNum=1", "look.taskGroup=J05T_G").getChildren("Record").size());
		// J05T_C, added with an empty group, ends up related to DEFAULT_GROUP.
		assertEquals("[J05T_G:J05T_A, J05T_G:J05T_B, DEFAULT_GROUP:J05T_C]", rows("select concat(task_group, ':', task_code)"
				+ " from ca_bat_task_group_rel where task_code like 'J05T\\_%' order by task_code").toString());
		// J05T_A's areaNo is updated twice, and the query then returns the later value, 0002.
		assertEquals("200:更新成功", ret(call(A, "updateParaTaskInfo", "taskCode=J05T_A", "areaNo=0001")));
		assertEquals("200:更新成功", ret(call(A, "updateParaTaskInfo", "taskCode=J05T_A", "areaNo=0002")));
		assertEquals("0002", call(A, "queryTaskParaInfoByCode", "taskCode=J05T_A").getChild("Record").getChildText("areaNo"));

		assertEquals("-1", verify("J05T_F"));
		// The graph is a diamond: A and B depend on Start, C waits on both, and End waits on C.
		assertEquals("200:保存成功", ret(graph("J05T_F", "J05T_A<Start", "J05T_B<Start", "J05T_C<J05T_A", "J05T_C<J05T_B",
				"End<J05T_C")));
		String json = FlowTaskCalls.run(A, "queryTaskDependList", "key=J05T_S@J05T_F").getRspJsonData();
		// The stored edge comes back in queryTaskDependList's JSON, along with the name of task
		// J05T_A.
		assertTrue(json, json.contains("{\"dependType\":\"TASK\",\"taskType\":\"task\",\"taskCode\":\"J05T_C\",\"dependObj\":\"J05T_B\"}"));
		assertTrue(json, json.contains("\"taskCode\":\"J05T_A\",\"taskName\":\"name J05T_A\""));
		// Saving also stored Start with a blank dependency, six rows in all.
		assertEquals("[End<J05T_C, J05T_A<Start, J05T_B<Start, J05T_C<J05T_A, J05T_C<J05T_B, Start< ]", rows(DEPENDS).toString());
		assertEquals("0", verify("J05T_F"));

		// a loop of tasks, a sub-flow whose chain breaks, a sub-flow holding this flow: refused, not stored
		assertEquals("300:依赖配置存在闭环,请重新配置！", ret(graph("J05T_F", "J05T_A<Start", "J05T_A<J05T_C", "J05T_B<J05T_A",
				"J05T_C<J05T_B", "End<J05T_C")));
		// J05T_F2 has no graph of its own at this point.
		assertEquals("300:流程线路中断，请重新配置！", ret(graph("J05T_F", "J05T_S#J05T_F2<Start", "End<J05T_S#J05T_F2")));
		// J05T_F2 now holds J05T_F as its only task and verifies on its own.
		graph("J05T_F2", "J05T_S#J05T_F<Start", "End<J05T_S#J05T_F");
		assertEquals("0", verify("J05T_F2"));
		// Since F2 already holds F, making F hold F2 closes a loop across the two flows.
		assertEquals("300:依赖配置存在闭环,请重新配置！", ret(graph("J05T_F", "J05T_S#J05T_F2<Start", "End<J05T_S#J05T_F2")));
		// The six rows of the diamond are unchanged after all three refusals.
		assertEquals(6, rows(DEPENDS).size());

		// Deleting B and C leaves only A, both in the task table and in the group relations.
		assertEquals("200:删除成功", ret(call(A, "deleteTaskInfo", "taskCode=J05T_B", "taskCode=J05T_C")));
		assertEquals("[J05T_A]", rows("select task_code from ca_bat_task_t where task_code like 'J05T\\_%'").toString());
		assertEquals(1, rows("select task_code from ca_bat_task_group_rel where task_code like 'J05T\\_%'").size());
	}

	@Test
	public void exportImportTasksAndDependencies() throws Exception {
		addTask("J05T_A", "J05T_G");
		addTask("J05T_B", "");
		// The task export goes through TaskExcelImportActor and returns its path as filePath.
		String file = call(TaskExcelImportActor.class, "taskExport").getChildText("filePath");
		assertTrue(FlowTaskCalls.sheetRows(file).contains("J05T_A,name J05T_A,J05T_G,,0,3,20,P01"));
		call(A, "deleteTaskInfo", "taskCode=J05T_A", "taskCode=J05T_B");
		Element imp = call(TaskExcelImportActor.class, "taskImport", "filename=@" + file);
		assertTrue(imp.getChildText("retMessage"), imp.getChildText("retMessage").startsWith("2条数据导入成功"));
		// After the import, J05T_B comes back under DEFAULT_GROUP and both tasks keep executeNo 3.
		assertEquals("[J05T_A:J05T_G:3, J05T_B:DEFAULT_GROUP:3]", rows("select concat(task_code, ':', task_group, ':', execute_no)"
				+ " from ca_bat_task_t where task_code like 'J05T\\_%' order by task_code").toString());

		Class<?> d = TaskDependExcelImportActor.class;
		// Neither row of this workbook has Start as its task, so the whole import is refused.
		assertEquals("300:导入失败，请确保导入的数据有结束任务并且有且仅有一个开始任务！", ret(call(d, "taskDependImport",
				"filename=@" + FlowTaskCalls.workbook("J05T_S,J05T_F,task,J05T_A,TASK,Start", "J05T_S,J05T_F,task,End,TASK,J05T_A"))));
		// One row per line follows the title row. The Start row leaves its last two cells empty,
		// and the J05T_NONE row names a flow that has no flow row.
		String deps = FlowTaskCalls.workbook("J05T_S,J05T_F,task,Start,,", "J05T_S,J05T_F,task,J05T_A,TASK,Start",
				"J05T_S,J05T_NONE,task,J05T_B,TASK,Start", "J05T_S,J05T_F,task,End,TASK,J05T_A");
		// Three rows are stored and the J05T_NONE row is refused; the response still carries 300.
		assertEquals("300:3条数据导入成功,1条数据未导入成功", ret(call(d, "taskDependImport", "filename=@" + deps)));
		// Importing the same file a second time stores none of the four rows.
		assertEquals("300:0条数据导入成功,4条数据未导入成功", ret(call(d, "taskDependImport", "filename=@" + deps)));
		// Here Start has an empty dependency, while the editor saves Start with a blank one.
		assertEquals("[End<J05T_A, J05T_A<Start, Start<]", rows(DEPENDS).toString());
		assertEquals("0", verify("J05T_F"));
	}

	@After
	public void cleanUp() throws Exception {
		// Deletes by the J05T keys from every table these tests write to, including the group and
		// the task parameters.
		Db.exec("delete from ca_bat_task_flow where system_code = 'J05T_S'");
		Db.exec("delete from ca_bat_task_depend where system_code = 'J05T_S'");
		Db.exec("delete from ca_bat_task_t where task_code like 'J05T\\_%'");
		Db.exec("delete from ca_bat_task_group_rel where task_code like 'J05T\\_%'");
		Db.exec("delete from ca_bat_group where task_group = 'J05T_G'");
		Db.exec("delete from ca_bat_task_t_para where task_code like 'J05T\\_%'");
	}
}
