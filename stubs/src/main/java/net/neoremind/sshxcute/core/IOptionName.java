/*
 * Stand-in for net.neoremind.sshxcute.core.IOptionName (option names for SSHExec.setOption).
 */
package net.neoremind.sshxcute.core;

public interface IOptionName {

	/** SSH port of the server (default 22). */
	String SSH_PORT_NUMBER = "ssh.port.number";

	/** Pause in milliseconds between two tasks run on the same connection. */
	String INTEVAL_TIME_BETWEEN_TASKS = "inteval.time.between.tasks";
}
