/*
 * Unchecked exception for failures while parsing mappings, built from a message and an optional
 * cause.
 */
package com.valbetor.etl.mapping.exception;

public class MappingParseException extends RuntimeException{

	public MappingParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public MappingParseException(String message) {
		super(message);
	}

}
