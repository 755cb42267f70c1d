/*
 * Calls TaskFlowActor methods by name through FlowTaskCalls and checks their answers against
 * direct queries on the task tables. setUp clears the test system code and seeds one flow. The
 * single test then adds tasks and a group, reads the tree level by level, edits entries, deletes
 * the group and finally drops the whole flow. Each assertion depends on the rows earlier steps
 * left, so the order of steps inside the test matters.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowTaskCalls.call;
import static com.valbetor.etl.task.FlowTaskCalls.ret;
import static com.valbetor.etl.task.FlowTaskCalls.rows;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.jraf.util.JsonUtil;

/** J07 flow/task tree editor through ActorMain: tasks and groups hang under the tasks they depend on. */
public class TaskFlowActorTreeTest {
	private static final Class<?> A = TaskFlowActor.class;

	/** systemCode^flowCode^taskCode^taskName^taskPara^errorSkip^dependTask^executeNo^maxTime^programCode^freq^exeTime */
	private static Element addTask(String code, String depend, String program) throws Exception {
		// The caret-separated fields follow the order in the comment above. Only the code, the
		// dependency and the program vary; execute number, max time and frequency stay fixed.
		return call(A, "addTask", "params=J07T_S^J07T_F^" + code + "^name " + code + "^NULL^false^" + depend + "^3^20^"
				+ program + "^15^00:00:00");
	}

	/** code:leaf-or-parent of the nodes under id. */
	private static List<String> tree(String id) throws Exception {
		List<String> l = new ArrayList<String>();
		// An empty id asks for the top level. Any other id asks for the nodes hanging under that
		// task.
		String json = call(A, "getTaskFlowTree", "systemCode=J07T_S", "flowCode=J07T_F", "id=" + id).getChildText("operdata");
		for (Object o : JsonUtil.convertJson2List(json, java.util.Map.class)) {
			java.util.Map<?, ?> n = (java.util.Map<?, ?>) o;
			// Each node is flattened to id:name:isParent, so a whole level compares as one list
			// string.
			l.add(n.get("id") + ":" + n.get("name") + ":" + n.get("isParent"));
		}
		return l;
	}

	private static String tasks() throws Exception {
		// ifnull turns a missing task_group into an empty string, so an ungrouped task reads like
		// J07T_A:1: while the group row reads with type 2.
		return rows("select concat(task_code, ':', task_type, ':', ifnull(task_group, '')) from ca_bat_task_t"
				+ " where flow_code = 'J07T_F' order by task_code").toString();
	}

	@Before
	public void setUp() throws Exception {
		// Running cleanUp first means leftovers from an aborted run cannot trigger the
		// duplicate-code refusal early.
		cleanUp();
		Db.exec("insert into ca_bat_task_flow (system_code, dispatch_flow, dispatch_flowname) values ('J07T_S', 'J07T_F', 'flow')");
	}

	@Test
	public void treeOfTasksAndGroups() throws Exception {
		assertEquals("200:保存成功！", ret(addTask("J07T_A", "NULL", "P01")));
		assertEquals("200:保存成功！", ret(addTask("J07T_B", "name A;J07T_A", "P01")));
		// This is the code just saved, so the add is refused with 300.
		assertEquals("300:任务编号已存在，请修改！", ret(addTask("J07T_B", "NULL", "P01")));
		// A program code of NULL is rejected with its own message.
		assertEquals("300:任务执行器不能为空！", ret(addTask("J07T_X", "NULL", "NULL")));
		// D names group J07T_G before the group exists. The listing below already files D under
		// it.
		assertEquals("200:保存成功！", ret(addTask("J07T_D", "group;J07T_G", "P01")));
		assertEquals("200:保存成功！", ret(call(A, "addTaskGroup", "params=J07T_S^J07T_F^J07T_G^group^name A;J07T_A")));
		assertEquals("[J07T_A:1:, J07T_B:1:, J07T_D:1:J07T_G, J07T_G:2:]", tasks());

		assertEquals("[J07T_A:name J07T_A:true]", tree("").toString());
		// B depends on A directly. The group is shown with a suffix on its name, and it is a
		// parent because D hangs under it.
		assertEquals("[J07T_B:name J07T_B:false, J07T_G:group~组:true]", tree("J07T_A").toString());
		Element pick = call(A, "queryDependTask", "systemCode=J07T_S", "flowCode=J07T_F", "code=J07T_G", "pageNum=1",
				"taskName=", "taskGroup=", "taskFreq=");
		List<String> picked = new ArrayList<String>();
		for (Object o : pick.getChildren("Record")) {
			picked.add(((Element) o).getChildText("taskCode"));
		}
		// The group's dependency candidates are A and B. Neither D nor the group itself is
		// offered.
		assertEquals("[J07T_A, J07T_B]", picked.toString());

		// This message has no trailing exclamation mark, unlike the one addTask returns.
		assertEquals("200:保存成功", ret(call(A, "saveTask", "systemCode=J07T_S", "flowCode=J07T_F", "taskCode=J07T_B",
				"taskName=B2", "taskPara=p=1", "dependTask=name D;J07T_D", "executeNo=5", "maxTime=60", "programCode=P02",
				"taskFrequency=5", "exeTime=01:00:00")));
		Element task = call(A, "queryTask", "params=J07T_B;J07T_S;J07T_F");
		// errorSkip is not sent to saveTask and reads back as 0.
		assertEquals("B2:5:0", task.getChild("Record").getChildText("taskName") + ":"
				+ task.getChild("Record").getChildText("taskFrequency") + ":" + task.getChild("Record").getChildText("errorSkip"));
		// The dependency comes back with the task's stored name, not the name D sent in the
		// request.
		assertEquals("name J07T_D;J07T_D", task.getChildText("dependTask"));
		call(A, "saveTaskGroup", "systemCode=J07T_S", "flowCode=J07T_F", "taskCode=J07T_G", "taskName=group", "dependTask=a;J07T_A");
		// After the group is saved, B is listed in the group beside D.
		assertEquals("[J07T_A:1:, J07T_B:1:J07T_G, J07T_D:1:J07T_G, J07T_G:2:]", tasks());

		// Deleting the group clears task_group on its members rather than deleting them.
		assertEquals("200:删除成功", ret(call(A, "delTask", "params=J07T_G,J07T_S,J07T_F")));
		assertEquals("[J07T_A:1:, J07T_B:1:, J07T_D:1:]", tasks());
		// Only B's dependency on D is left. Both the group's own row and D's row pointing at the
		// group are gone.
		assertEquals("[J07T_B<J07T_D]", rows("select concat(task_code, '<', depend_obj) from ca_bat_task_depend"
				+ " where flow_code = 'J07T_F'").toString());
		// Under the flow start sit A, now a leaf, and D, a parent because B depends on it.
		assertEquals("[J07T_A:name J07T_A:false, J07T_D:name J07T_D:true]", tree("J07T_F.start").toString());

		assertEquals("200:保存成功", ret(call(A, "editTaskFlow", "scode=J07T_S", "sname=sys", "fcode=J07T_F", "fname=flow2",
				"status=1", "auto=on")));
		Element flow = call(A, "queryTaskFlowEdit", "systemCode=J07T_S", "dispatchFlow=J07T_F").getChild("Record");
		assertEquals("flow2:1:1", flow.getChildText("dispatchFlowName") + ":" + flow.getChildText("status") + ":"
				+ flow.getChildText("auto"));
		// The dataids value joins system and flow with @. Dropping the flow also removes its
		// tasks.
		assertEquals("200:删除成功", ret(call(A, "delTaskFlow", "dataids=J07T_S@J07T_F")));
		assertEquals("[]", tasks());
		assertEquals(0, Db.count("select count(*) from ca_bat_task_flow where system_code = 'J07T_S'"));
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("delete from ca_bat_task_flow where system_code = 'J07T_S'");
		Db.exec("delete from ca_bat_task_t where system_code = 'J07T_S'");
		Db.exec("delete from ca_bat_task_depend where system_code = 'J07T_S'");
	}
}
