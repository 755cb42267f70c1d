/*
 * Stand-in for com.valbetor.funcpub.util.concurrence.ConcurrenceNumberException: the thread count
 * asked of ConcurrenceTools is not a positive number.
 */
package com.valbetor.funcpub.util.concurrence;

public class ConcurrenceNumberException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConcurrenceNumberException(String message) {
		super(message);
	}
}
