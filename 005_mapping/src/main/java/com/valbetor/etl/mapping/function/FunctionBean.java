/*
 * Records one platform function call found in a SQL fragment: its type, its argument strings, and
 * its span as the half-open range [start, end). With that span, end - start is the call's length
 * and substring(start, end) cuts out exactly the call. The args array is stored and returned as
 * is.
 */
package com.valbetor.etl.mapping.function;

/**
 * 功能说明: SQL片段中解析出的一个平台函数调用
 */
public class FunctionBean {
	/** 函数类型 */
	private FunctionType type;

	/** 函数参数 */
	private String[] args;

	/** 函数在SQL片段中的起始位置（含） */
	private int start;

	/** 函数在SQL片段中的结束位置（不含） */
	private int end;

	public FunctionType getType() {
		return type;
	}

	public void setType(FunctionType type) {
		this.type = type;
	}

	public String[] getArgs() {
		return args;
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
