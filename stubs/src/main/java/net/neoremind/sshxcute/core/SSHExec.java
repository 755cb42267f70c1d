/*
 * Stand-in for net.neoremind.sshxcute.core.SSHExec (runs tasks on a remote host over SSH), built
 * on JSch. Only the members the project calls: options, getInstance, connect, exec,
 * uploadSingleDataToServer, disconnect.
 */
package net.neoremind.sshxcute.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.neoremind.sshxcute.exception.TaskExecFailException;
import net.neoremind.sshxcute.task.CustomTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class SSHExec {

	private static final Logger logger = LoggerFactory.getLogger(SSHExec.class);

	/** Options set before getInstance; each new instance takes a copy of them. */
	private static final Map<String, Object> options = new HashMap<String, Object>();

	private final ConnBean conn;
	private final int port;
	private final long intervalBetweenTasks;
	private Session session;
	private long lastTaskEnd;

	private SSHExec(ConnBean conn) {
		this.conn = conn;
		synchronized (options) {
			Object p = options.get(IOptionName.SSH_PORT_NUMBER);
			this.port = p == null ? 22 : Integer.parseInt(p.toString());
			Object t = options.get(IOptionName.INTEVAL_TIME_BETWEEN_TASKS);
			this.intervalBetweenTasks = t == null ? 0L : Long.parseLong(t.toString());
		}
	}

	public static void setOption(String name, Object value) {
		synchronized (options) {
			options.put(name, value);
		}
	}

	/** A new executor for the connection settings, taking the options set so far. */
	public static SSHExec getInstance(ConnBean conn) {
		return new SSHExec(conn);
	}

	/** Opens the SSH session with user and password; false when the host cannot be reached or refuses. */
	public boolean connect() {
		try {
			JSch jsch = new JSch();
			session = jsch.getSession(conn.getUser(), conn.getHost(), port);
			session.setPassword(conn.getPassword());
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			config.put("PreferredAuthentications", "password,keyboard-interactive");
			session.setConfig(config);
			// a session the caller leaves open must not keep the process (or a request) alive
			session.setDaemonThread(true);
			session.connect(30000);
			logger.info("SSH connected to " + conn.getHost() + ":" + port);
			return true;
		} catch (Exception e) {
			logger.error("SSH connection to " + conn.getHost() + ":" + port + " failed", e);
			session = null;
			return false;
		}
	}

	/** Runs the task's command line and returns its output, error output and exit code. */
	public Result exec(CustomTask task) throws TaskExecFailException {
		if (session == null || !session.isConnected()) {
			throw new TaskExecFailException("Not connected: " + task.getCommand());
		}
		waitBetweenTasks();
		Result rs = new Result();
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(task.getCommand());
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream in = channel.getInputStream();
			channel.connect();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			while (!channel.isClosed()) {
				Thread.sleep(20);
			}
			rs.rc = channel.getExitStatus();
			rs.sysout = out.toString("UTF-8");
			rs.error_msg = err.toString("UTF-8");
			rs.isSuccess = rs.rc == 0;
			logger.info("SSH exec [" + task.getCommand() + "] exit " + rs.rc);
			return rs;
		} catch (Exception e) {
			throw new TaskExecFailException("Task failed: " + task.getCommand(), e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
			lastTaskEnd = System.currentTimeMillis();
		}
	}

	/** Copies a local file into a remote directory over SFTP. */
	public void uploadSingleDataToServer(String localPath, String remoteDir) throws TaskExecFailException {
		if (session == null || !session.isConnected()) {
			throw new TaskExecFailException("Not connected: upload " + localPath);
		}
		waitBetweenTasks();
		ChannelSftp sftp = null;
		try {
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			sftp.put(localPath, remoteDir + "/" + new File(localPath).getName());
			logger.info("SFTP put " + localPath + " -> " + remoteDir);
		} catch (Exception e) {
			throw new TaskExecFailException("Upload failed: " + localPath, e);
		} finally {
			if (sftp != null) {
				sftp.disconnect();
			}
			lastTaskEnd = System.currentTimeMillis();
		}
	}

	public void disconnect() {
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	private void waitBetweenTasks() {
		if (lastTaskEnd > 0 && intervalBetweenTasks > 0) {
			long wait = lastTaskEnd + intervalBetweenTasks - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
