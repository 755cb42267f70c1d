/*
 * Unchecked exception for failures while running mapping SQL, built from a message and an optional
 * cause.
 */
package com.valbetor.etl.mapping.exception;

public class MappingExecuteException extends RuntimeException{

	public MappingExecuteException(String message, Throwable cause) {
		super(message, cause);
	}

	public MappingExecuteException(String message) {
		super(message);
	}
	
}
