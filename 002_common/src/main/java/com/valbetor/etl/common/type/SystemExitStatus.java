/*
 * Holds the process exit codes: 0 for success, 1 for exception, 2 for error.
 */
package com.valbetor.etl.common.type;

/**
 * 系统退出码
 * 
 *
 */
public enum SystemExitStatus {
	SUCCESS(0),
	EXCEPTION(1),
	ERROR(2);
	
	private int value;
	SystemExitStatus(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
}
