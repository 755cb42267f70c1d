/*
 * Stand-in for the framework's checked business exception (com.valbetor.jraf.BimisException),
 * written from its callers in 001_etl.
 */
package com.valbetor.jraf;

public class BimisException extends Exception {
	private static final long serialVersionUID = 1L;

	public BimisException() {
		super();
	}

	public BimisException(String msg) {
		super(msg);
	}

	public BimisException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public BimisException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/** The user-readable message. */
	public String getErrmsg() {
		String msg = getMessage();
		if (msg == null && getCause() != null) {
			msg = getCause().toString();
		}
		return msg;
	}
}
