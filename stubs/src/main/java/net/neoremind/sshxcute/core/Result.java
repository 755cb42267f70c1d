/*
 * Stand-in for net.neoremind.sshxcute.core.Result (outcome of one task run over SSH).
 */
package net.neoremind.sshxcute.core;

public class Result {

	/** true when the remote command ended with exit code 0. */
	public boolean isSuccess;

	/** Standard output of the remote command. */
	public String sysout;

	/** Standard error of the remote command, or the reason it could not run. */
	public String error_msg;

	/** Exit code of the remote command (-1 when it gave none). */
	public int rc = -1;
}
