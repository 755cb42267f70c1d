/*
 * Stand-in for net.neoremind.sshxcute.exception.TaskExecFailException: a task could not be run
 * over SSH (no connection, channel failure).
 */
package net.neoremind.sshxcute.exception;

public class TaskExecFailException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskExecFailException(String message) {
		super(message);
	}

	public TaskExecFailException(String message, Throwable cause) {
		super(message, cause);
	}
}
