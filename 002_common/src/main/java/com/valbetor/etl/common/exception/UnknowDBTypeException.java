/*
 * Unchecked exception for a database type the code does not handle; it carries a message and
 * optionally a cause, and callers need not declare it.
 */
package com.valbetor.etl.common.exception;

/**
 * 类描述：未知的数据库类型异常类
 **/
public class UnknowDBTypeException extends RuntimeException {

	private static final long serialVersionUID = -5724827674288915776L;

	/**
	 * 传递过来的是自定义的message,如果有错误则可以通过message知道自己定义的错误文件是哪些
	 * 
	 * @param message
	 */
	public UnknowDBTypeException(String message) {
		super(message);
	}

	/**
	 * 其他错误信息，通过抛给上层去处理
	 * 
	 * @param s
	 * @param throwable
	 */
	public UnknowDBTypeException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
