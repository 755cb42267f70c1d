/*
 * Drives TaskAgentserverActor through ActorMain for agent servers whose codes start with 90200:
 * adding, listing, refusing a duplicate, export, delete and import, then a connection check
 * against a port. run keeps the whole PkgUtil so the export's file path can be read; call keeps
 * only the response data. list turns the query's Records into code:name:port:status. cleanUp
 * deletes every 90200 code after each test.
 */
package com.valbetor.etl.task;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.agent.StandInAgent;
import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.util.PkgUtil;

/** J02 agent-server registry, run through ActorMain as a client request would. */
public class TaskAgentserverActorTest {
	private static final String ACTOR = TaskAgentserverActor.class.getName();

	private static PkgUtil run(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs));
	}

	private static Element call(String method, String... pairs) throws Exception {
		return run(method, pairs).getRspData();
	}

	private static Element add(String code, String name, String port) throws Exception {
		return call("addTaskAgentServer", "agentCode=" + code, "agentName=" + name, "agentIp=127.0.0.1",
				"mappingIp=", "agentPort=" + port, "concurrencyCount=2", "agentStatus=1", "agentDescription=test");
	}

	private static List<String> list() throws Exception {
		List<String> rows = new ArrayList<String>();
		// code=90200 limits the list to this test's agents, and page 1 holds both.
		for (Object o : call("queryTaskAgentServerList", "code=90200", "pageNum=1").getChildren("Record")) {
			Element r = (Element) o;
			rows.add(r.getChildText("agentCode") + ":" + r.getChildText("agentName") + ":"
					+ r.getChildText("agentPort") + ":" + r.getChildText("agentStatus"));
		}
		return rows;
	}

	/**
	 * Binding port 0 lets the system pick a free port, which is closed again so the caller can use
	 * the number.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void addListDuplicateExportImport() throws Exception {
		assertEquals("200", add("902001", "agent one", "7701").getChildText("retCode"));
		assertEquals("200", add("902002", "agent two", "7702").getChildText("retCode"));
		assertEquals("[902001:agent one:7701:1, 902002:agent two:7702:1]", list().toString());

		// 902001 is added again with a new name and port and is refused on the code alone.
		Element dup = add("902001", "again", "7703");
		assertEquals("300", dup.getChildText("retCode"));
		assertEquals("服务器编号已存在，请修改！", dup.getChildText("retMessage"));

		String workbook = run("taskAgent_export", "code=90200").getRspFilePath();
		// Both codes go in one request as repeated agentCode pairs.
		call("deleteTaskAgentServer", "agentCode=902001", "agentCode=902002");
		assertEquals(0, list().size());
		Element imported = call("taskAgent_import", "filename=@" + workbook);
		// Two rows are imported and none refused; the agents come back with the same names, ports
		// and status.
		assertEquals("2条数据导入成功,0条数据未导入成功", imported.getChildText("retMessage"));
		assertEquals("[902001:agent one:7701:1, 902002:agent two:7702:1]", list().toString());
	}

	@Test
	public void connectionTestTellsAgentFromClosedPort() throws Exception {
		final int agentPort = freePort();
		// StandInAgent.main runs on agentPort in a daemon thread, so the thread does not keep the
		// JVM alive after the test; the half-second sleep gives it time to start before the first
		// check.
		Thread agent = new Thread() {
			public void run() {
				try {
					StandInAgent.main(new String[] { String.valueOf(agentPort) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		agent.setDaemon(true);
		agent.start();
		Thread.sleep(500);
		// Code 0 comes back for the port the agent was started on; a fresh free port with nothing
		// started on it gives 1.
		assertEquals("0", call("testConnectServer", "agentIp=127.0.0.1", "agentPort=" + agentPort).getChildText("code"));
		assertEquals("1", call("testConnectServer", "agentIp=127.0.0.1", "agentPort=" + freePort()).getChildText("code"));
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("delete from ca_bat_task_agent_server where agent_code like '90200%'");
	}
}
