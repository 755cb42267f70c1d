/*
 * Maps true and false to the character codes "1" and "0".
 */
package com.valbetor.etl.task.constant;

public enum BooleanCharacter {

	TRUE("1"),
	FALSE("0");
	
	public final String value;
    
    private BooleanCharacter(String value){
    	this.value = value;
    }
	
}
