/*
 * Codes log levels DEBUG to FATAL as "1" to "5", rising with severity.
 */
package com.valbetor.etl.task.constant;

/**
 * 日志级别
 *
 */
public enum LogLevel {

	DEBUG("1"),
	INFO("2"),
	WARN("3"),
	ERROR("4"),
	FATAL("5");
	
	public final String value;
	
	private LogLevel(String value){
		this.value = value;
	}
}
