/*
 * Runs TaskParaActor's add, list, update, edit query and delete of flow parameters through
 * FlowTaskCalls. Each step reads the rows the previous one left. cleanUp deletes every parameter
 * of the test system code.
 */
package com.valbetor.etl.task;

import static com.valbetor.etl.task.FlowTaskCalls.call;
import static com.valbetor.etl.task.FlowTaskCalls.ret;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** J08 flow parameters through ActorMain. */
public class TaskParaActorTest {
	private static final Class<?> A = TaskParaActor.class;

	/**
	 * One request shape serves both add and update. paraSource is sent empty, and share is either
	 * on or empty.
	 */
	private static Element save(String method, String code, String value, String share) throws Exception {
		return call(A, method, "systemCode=J08T_S", "flowCode=J08T_F", "paraCode=" + code, "paraName=name " + code,
				"paraSource=", "paraValue=" + value, "share=" + share);
	}

	private static List<String> list() throws Exception {
		List<String> l = new ArrayList<String>();
		for (Object o : call(A, "queryTaskParaList", "pageNum=1", "look.system=J08T_S", "look.f_code=J08T_F", "look.para=P")
				.getChildren("Record")) {
			Element r = (Element) o;
			l.add(r.getChildText("paraCode") + "=" + r.getChildText("paraValue") + ":" + r.getChildText("share"));
		}
		return l;
	}

	@Test
	public void addListUpdateDelete() throws Exception {
		assertEquals("200:保存成功", ret(save("addTaskPara", "P1", "v1", "on")));
		assertEquals("200:保存成功", ret(save("addTaskPara", "P2", "v2", "")));
		// A second add of P2 fails, so a duplicate code is refused.
		assertEquals("300:保存失败", ret(save("addTaskPara", "P2", "again", "")));
		// share=on reads back as 1 and an empty share as 0.
		assertEquals("[P1=v1:1, P2=v2:0]", list().toString());

		assertEquals("200:保存成功", ret(save("updateTaskPara", "P2", "v22", "on")));
		Element edit = call(A, "queryTaskParaEdit", "systemCode=J08T_S", "flowCode=J08T_F", "paraCode=P2");
		assertEquals("v22", edit.getChild("Record").getChildText("paraValue"));

		// Each entry joins system, flow and code with commas. Entries are separated by semicolons,
		// so both parameters go in one call.
		assertEquals("200:删除成功", ret(call(A, "delTaskPara", "dataids=J08T_S,J08T_F,P1;J08T_S,J08T_F,P2")));
		assertEquals("[]", list().toString());
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("delete from ca_bat_task_para where system_code = 'J08T_S'");
	}
}
