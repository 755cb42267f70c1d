/*
 * Codes a task flow's dispatch as manual "M" or system "S"; getEnum finds the constant by code and
 * throws IllegalArgumentException for any other code, null included.
 */
package com.valbetor.etl.task.constant;

/**
 * 任务流调度方式
 *
 */
public enum DispatchWay {

	MANUAL("M"),
	SYSTEM("S");
	
	private final String value;
	
	private DispatchWay(String value){
		this.value = value;
	}
	
	public static DispatchWay getEnum(String value){
		for(DispatchWay dw: DispatchWay.values()){
			if(dw.value.equals(value)){
				return dw;
			}
		}
		throw new IllegalArgumentException("无效枚举类型");
	}
	
	public String getValue(){
		return value;
	}
}
