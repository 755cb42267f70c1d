/*
 * Checks node status through MasterActor against an SSH server started inside this JVM. The server
 * accepts only user etl with password secret and runs each command through /bin/sh -c. Two agent
 * rows point at it, one with the right password and one with a wrong one, both with a temp folder
 * as etl_path. Each query first writes bin/jps.sh to print chosen process lines, so the actor's
 * remote call sees that output.
 */
package com.valbetor.etl.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J01 node status (queryMasterInfo) through ActorMain, against an SSH server started in this JVM. */
public class MasterActorTest {

	private SshServer sshd;
	private File etlPath;

	@Before
	public void start() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 takes a free port. The agent rows read the real one with getPort, so they are
		// inserted only after start.
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, pwd, session) -> "etl".equals(user) && "secret".equals(pwd));
		// Every exec request is run through sh, so the actor's commands, such as the jps.sh
		// script, run as local processes.
		sshd.setCommandFactory((channel, command) ->
				new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		sshd.start();
		etlPath = Files.createTempDirectory("etl").toFile();
		new File(etlPath, "bin").mkdir();
		// Inserts J01T_secret, which can log in, and J01T_wrong, which the authenticator refuses.
		for (String pwd : new String[] { "secret", "wrong" }) {
			Db.exec("insert into ca_bat_task_agent_server (agent_code, agent_ip, ssh_port, ssh_user, ssh_pwd, etl_path)"
					+ " values ('J01T_" + pwd + "', '127.0.0.1', " + sshd.getPort() + ", 'etl', '" + pwd + "', '"
					+ etlPath.getAbsolutePath() + "')");
		}
	}

	/**
	 * The script is rewritten before every query, so each call sees only its own process list. The
	 * Java "\\n" reaches printf as backslash-n, which printf turns into a newline.
	 */
	private Element queryMasterInfo(String agentCode, String jpsOutput) throws Exception {
		File jps = new File(etlPath, "bin/jps.sh");
		Files.write(jps.toPath(), ("#!/bin/sh\nprintf '" + jpsOutput + "'\n").getBytes("UTF-8"));
		jps.setExecutable(true);
		return ActorMain.run(MasterActor.class.getName(), "queryMasterInfo",
				ActorMain.buildRequest("agentCode=" + agentCode)).getRspData();
	}

	@Test
	public void statusFromJpsOverSsh() throws Exception {
		// Monitor and SchedulerMain both appear, so status is 1. The Jps line itself does not show
		// up among the records.
		Element running = queryMasterInfo("J01T_secret", "11 Monitor\\n22 SchedulerMain\\n33 Jps\\n");
		assertEquals("1", running.getChildText("etlStatus"));
		assertEquals("127.0.0.1", running.getChildText("agentIP"));
		// Serialises each record's children so the name and pid order is checked in one compare.
		String rows = "";
		for (Object o : running.getChildren("Record")) {
			rows += new XMLOutputter().outputString(((Element) o).getContent());
		}
		assertEquals("<pname>Monitor</pname><pid>11</pid><pname>SchedulerMain</pname><pid>22</pid>", rows);

		// deployed, but only one of the two processes runs
		assertEquals("0", queryMasterInfo("J01T_secret", "11 Monitor\\n").getChildText("etlStatus"));
		// refused login
		assertEquals("-1", queryMasterInfo("J01T_wrong", "11 Monitor\\n").getChildText("etlStatus"));
	}

	/** startDown reports a fetch that failed: the node has no logs folder to zip and no FTP server. */
	@Test
	public void startDownReportsFailure() throws Exception {
		// With no logs folder and no FTP server the fetch fails, and status 300 reports it.
		assertEquals("300", ActorMain.run(MasterActor.class.getName(), "startDown",
				ActorMain.buildRequest("agentCode=J01T_secret")).getRspData().getChildText("status"));
	}

	/** getTopInfo's program ends by itself once it has replied. */
	@Test
	public void programEndsAfterTheReply() throws Exception {
		// Runs ActorMain's own main in a separate JVM, with the request pair on the command line,
		// and captures all output in a temp file.
		File out = File.createTempFile("J01T", ".out");
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ActorMain.class.getName(), MasterActor.class.getName(), "getTopInfo", "agentCode=J01T_secret")
				.redirectErrorStream(true).redirectOutput(out).start();
		// Waits at most 60 seconds. destroyForcibly after that only matters if the program did not
		// end; the assertion message then shows what it printed.
		boolean ended = java.waitFor(60, TimeUnit.SECONDS);
		java.destroyForcibly();
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		out.delete();
		assertTrue(printed, ended && java.exitValue() == 0 && printed.contains("<topinfo>"));
	}

	@After
	public void stop() throws Exception {
		// The backslash makes the underscore literal in LIKE, so only rows beginning "J01T_" go.
		Db.exec("delete from ca_bat_task_agent_server where agent_code like 'J01T\\_%'");
		sshd.stop(true);
		// File.delete removes only empty folders, so the script goes first, then bin, then the
		// temp folder.
		new File(etlPath, "bin/jps.sh").delete();
		new File(etlPath, "bin").delete();
		etlPath.delete();
	}
}
