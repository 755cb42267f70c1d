/*
 * Stand-in for net.neoremind.sshxcute.task.CustomTask: a unit of work that SSHExec runs as one
 * remote shell command line.
 */
package net.neoremind.sshxcute.task;

public abstract class CustomTask {

	/** The command line handed to the remote shell. */
	public abstract String getCommand();
}
