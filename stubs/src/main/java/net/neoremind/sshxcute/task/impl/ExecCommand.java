/*
 * Stand-in for net.neoremind.sshxcute.task.impl.ExecCommand: one or more shell commands run one
 * after another in a single remote shell.
 */
package net.neoremind.sshxcute.task.impl;

import net.neoremind.sshxcute.task.CustomTask;

public class ExecCommand extends CustomTask {

	private final String[] commands;

	public ExecCommand(String... commands) {
		this.commands = commands;
	}

	@Override
	public String getCommand() {
		StringBuilder sb = new StringBuilder();
		for (String c : commands) {
			if (sb.length() > 0) {
				sb.append(" && ");
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
