/*
 * Checks TaskProgramActor's add, list, duplicate refusal and delete through ActorMain. One agent
 * server row is seeded so the list can show its name. cleanUp deletes the J03T_ programs and that
 * agent.
 */
package com.valbetor.etl.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.util.PkgUtil;

/** J03 task program registry, run through ActorMain as a client request would. */
public class TaskProgramActorTest {
	private static final String ACTOR = TaskProgramActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		// Builds a request from name=value pairs, runs the method on the actor and returns the
		// response data element.
		PkgUtil req = ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs));
		return req.getRspData();
	}

	private static Element add(String code, String name) throws Exception {
		// Every field except code and name is fixed. agentServers names the agent inserted by the
		// test.
		return call("addProgram", "programCode=" + code, "programName=" + name, "programType=SHELL",
				"programPath=/opt/" + code + ".sh", "logPath=/tmp", "agentServers=J03T_A", "useConcurrency=1",
				"programStatus=1", "programDescription=test");
	}

	private static List<String> listCodes() throws Exception {
		List<String> codes = new ArrayList<String>();
		// look.code=J03T_ narrows the list to the test's programs. agentNames carries the agent's
		// name rather than its code.
		for (Object o : call("queryProgramList", "look.code=J03T_", "pageNum=1").getChildren("Record")) {
			Element r = (Element) o;
			codes.add(r.getChildText("programCode") + ":" + r.getChildText("programName") + ":"
					+ r.getChildText("agentNames"));
		}
		return codes;
	}

	@Test
	public void addListDuplicateDelete() throws Exception {
		// The agent row has to exist first, since the list shows agent A in place of the code.
		Db.exec("insert into ca_bat_task_agent_server (agent_code, agent_name) values ('J03T_A', 'agent A')");
		assertEquals("200", add("J03T_1", "one").getChildText("retCode"));
		assertEquals("200", add("J03T_2", "two").getChildText("retCode"));
		assertEquals("[J03T_1:one:agent A, J03T_2:two:agent A]", listCodes().toString());

		Element dup = add("J03T_1", "again");
		assertEquals("300", dup.getChildText("retCode"));
		assertEquals("程序编号已存在，请修改！", dup.getChildText("retMessage"));
		// The refused add leaves two programs, so nothing was written.
		assertEquals(2, listCodes().size());

		assertEquals("200", call("deleteProgram", "programCode=J03T_1").getChildText("retCode"));
		assertEquals("[J03T_2:two:agent A]", listCodes().toString());
	}

	@After
	public void cleanUp() throws Exception {
		// The backslash escapes the underscore, which LIKE would otherwise treat as any single
		// character.
		Db.exec("delete from ca_bat_task_program where program_code like 'J03T\\_%'");
		Db.exec("delete from ca_bat_task_agent_server where agent_code = 'J03T_A'");
	}
}
