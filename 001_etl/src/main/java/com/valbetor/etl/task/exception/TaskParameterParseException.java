/*
 * Unchecked exception for failures while parsing task parameters; each constructor passes its
 * message and cause to RuntimeException, so callers need not catch or declare it.
 */
package com.valbetor.etl.task.exception;

/**
 * 任务参数解析器异常类
 * 
 */
public class TaskParameterParseException  extends RuntimeException {

	/**
	 * Builds an exception with a null message and a null cause.
	 */
	public TaskParameterParseException() {
    }

    public TaskParameterParseException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public TaskParameterParseException(String message) {
        super(message);
    }

    public TaskParameterParseException(Throwable cause) {
        super(cause);
    }
}
