package com.valbetor.etl.common;

/**
 * 程序代码解析接口。
 */
public interface Parser {
	/**
	 * 解析程序代码。
	 */
	void parse();
}
