/*
 * Unchecked exception for an unrecognised ETL type, built from a message and an optional cause.
 */
package com.valbetor.etl.mapping.exception;

public class UnknownEtlTypeException extends RuntimeException {

	public UnknownEtlTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownEtlTypeException(String message) {
		super(message);
	}
	
}
