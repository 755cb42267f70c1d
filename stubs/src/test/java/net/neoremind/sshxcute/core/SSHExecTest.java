package net.neoremind.sshxcute.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.neoremind.sshxcute.task.impl.ExecCommand;
import net.neoremind.sshxcute.task.impl.ExecShellScript;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs commands through SSHExec on an SSH server started in this JVM on 127.0.0.1. */
public class SSHExecTest {

	private SshServer sshd;

	@Before
	public void startServer() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, pwd, session) -> "etl".equals(user) && "secret".equals(pwd));
		sshd.setCommandFactory((channel, command) ->
				new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		sshd.start();
	}

	@After
	public void stopServer() throws Exception {
		sshd.stop(true);
	}

	private SSHExec connect(String password) {
		SSHExec.setOption(IOptionName.SSH_PORT_NUMBER, sshd.getPort());
		SSHExec.setOption(IOptionName.INTEVAL_TIME_BETWEEN_TASKS, 10L);
		SSHExec ssh = SSHExec.getInstance(new ConnBean("127.0.0.1", "etl", password));
		return ssh.connect() ? ssh : null;
	}

	@Test
	public void runsCommandsAndScriptsWithRealOutputAndExitCode() throws Exception {
		SSHExec ssh = connect("secret");
		try {
			Result ok = ssh.exec(new ExecCommand("echo hello", "echo world"));
			assertTrue(ok.isSuccess);
			assertEquals("hello\nworld\n", ok.sysout);

			Result bad = ssh.exec(new ExecCommand("echo failing >&2; exit 3"));
			assertFalse(bad.isSuccess);
			assertEquals(3, bad.rc);
			assertEquals("failing\n", bad.error_msg);

			File dir = Files.createTempDirectory("bin").toFile();
			File script = new File(dir, "jps.sh");
			Files.write(script.toPath(), "#!/bin/sh\necho \"$(pwd) $1\"\n".getBytes("UTF-8"));
			script.setExecutable(true);
			Result rs = ssh.exec(new ExecShellScript(dir.getAbsolutePath(), "./jps.sh", "Monitor"));
			assertTrue(rs.isSuccess);
			assertEquals(dir.getCanonicalPath() + " Monitor\n", rs.sysout);
		} finally {
			ssh.disconnect();
		}
	}

	@Test
	public void wrongPasswordDoesNotConnect() {
		assertEquals(null, connect("wrong"));
	}
}
