/*
 * Stand-in for net.neoremind.sshxcute.task.impl.ExecShellScript: runs a script from its own
 * directory on the remote host, with optional arguments.
 */
package net.neoremind.sshxcute.task.impl;

import net.neoremind.sshxcute.task.CustomTask;

public class ExecShellScript extends CustomTask {

	private final String workingDir;
	private final String script;
	private final String args;

	public ExecShellScript(String workingDir, String script, String args) {
		this.workingDir = workingDir;
		this.script = script;
		this.args = args;
	}

	@Override
	public String getCommand() {
		String cmd = "cd '" + workingDir.replace("'", "'\\''") + "' && " + script;
		if (args != null && args.trim().length() > 0) {
			cmd += " " + args;
		}
		return cmd;
	}
}
