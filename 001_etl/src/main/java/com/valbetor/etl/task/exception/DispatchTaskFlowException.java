/*
 * Unchecked exception for failures while dispatching a task flow; callers need not declare it, and
 * each constructor passes its arguments to RuntimeException.
 */
package com.valbetor.etl.task.exception;

/**
 * 任务流调度异常类
 * 
 */
public class DispatchTaskFlowException extends RuntimeException {

	/**
	 * No message and no cause, so getMessage returns null.
	 */
	public DispatchTaskFlowException() {
	}
	
	public DispatchTaskFlowException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DispatchTaskFlowException(String message) {
		super(message);
	}
	
	public DispatchTaskFlowException(Throwable cause) {
		super(cause);
	}
}
