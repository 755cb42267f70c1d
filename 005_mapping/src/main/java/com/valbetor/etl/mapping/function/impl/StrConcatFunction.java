/*
 * Renders string concatenation of any number of SQL fragments: the || operator for Oracle and DB2,
 * + for MSSQL, and CONCAT(...) for MySQL. Other dialects throw MappingParseException. The
 * fragments are joined in array order without quoting.
 */
package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: 字符串拼接适配函数
 */
public class StrConcatFunction implements Function{
	private final static String VERTICAL_BAR = "||";
	
	private final static String PLUS_SIGN = "+";
	
	/**
	 * Takes its fragments as one array, so the same class serves any number of arguments.
	 */
	private String[] args;
	
	public StrConcatFunction(String[] args){
		this.args = args;
	}

	@Override
	public String adapt(DbType dbType) {
		switch(dbType){
		case ORACLE:
			return concatWithOperator(VERTICAL_BAR);
			
		case MYSQL:
			return adaptMySQL();
			
		case DB2:
			return concatWithOperator(VERTICAL_BAR);
			
		case MSSQL:
			return concatWithOperator(PLUS_SIGN);

		default:
			throw new MappingParseException("不支持的数据库类型！");
		}
	}
	
	/**
	 * The operator goes only between items: a, b and c give a||b||c, one item gives that item
	 * alone, and an empty array gives an empty string.
	 */
	private String concatWithOperator(String operator){
		StringBuilder builder = new StringBuilder(32);
		for (int i = 0, len = args.length; i < len; i++) {
			if(i > 0){
				builder.append(operator);
			}
			
			builder.append(args[i]);
		}
		
		return builder.toString();
	}
	
	/**
	 * The items are comma-separated inside CONCAT, e.g. CONCAT(a,b,c); an empty array gives
	 * CONCAT().
	 */
	private String adaptMySQL(){
		StringBuilder builder = new StringBuilder(32);
		builder.append("CONCAT(");
		for (int i = 0, len = args.length; i < len; i++) {
			if(i > 0){
				builder.append(',');
			}
			
			builder.append(args[i]);
		}
		builder.append(')');
		
		return builder.toString();
	}

}
