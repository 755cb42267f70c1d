/*
 * Codes how often a task flow runs as "0" through "15": period starts and ends, each weekday, and
 * every day. getEnum compares whole strings, so a padded code such as "08" matches nothing and
 * throws IllegalArgumentException.
 */
package com.valbetor.etl.task.constant;

/**
 * 任务流执行频率
 *
 */
public enum TaskFlowFrequency {

	YEAR_BEGIN("0"),//年初
	YEAR_END("1"),//年末
	QUATER_BEGIN("2"),//季初
	QUATER_END("3"),//季末
	MONTH_BEGIN("4"),//月初
	MONTH_END("5"),//月末
	PTD_BEGIN("6"),//十天初
	PTD_END("7"),//十天末
	MONDAY("8"),
	TUESDAY("9"),
	WEDNESDAY("10"),
	THURSDAY("11"),
	FRIDAY("12"),
	SATURDAY("13"),
	SUNDAY("14"),
	EVERYDAY("15");
	
	private final String value;
	
	private TaskFlowFrequency(String value){
		this.value = value;
	}
	
	public static TaskFlowFrequency getEnum(String value){
		for(TaskFlowFrequency freq: TaskFlowFrequency.values()){
			if(freq.value.equals(value)){
				return freq;
			}
		}
		throw new IllegalArgumentException("无效枚举类型");
	}
	
	public String getValue(){
		return value;
	}
}
