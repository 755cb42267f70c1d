/*
 * Renders "date plus interval" SQL for Oracle, MySQL or DB2, in days, months or years. The date
 * and interval are raw SQL fragments pasted in unchanged, and type must be the name D, M or Y,
 * because DateType.valueOf throws IllegalArgumentException for anything else. Any other dialect
 * throws MappingParseException. For example, on Oracle the values SYSDATE, M and 3 yield
 * ADD_MONTHS(SYSDATE,3).
 */
package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: 日期运算 适配函数
 * 支持ORACLE、MYSQL、DB2，不支持MSSQL数据库
 */
public class DateAddFunction implements Function{
	private String date;
	private String type;
	private String interval;


	/**
	 * Leaves every field null, so calling adapt on such an instance fails in DateType.valueOf with
	 * NullPointerException.
	 */
	public DateAddFunction(){}

	public DateAddFunction(String date, String type, String interval) {
		this.date = date;
		this.type = type;
		this.interval = interval;
	}

	@Override
	public String adapt(DbType dbType) {
		switch(dbType){
		case ORACLE:
			return adaptOracle();
			
		case MYSQL:
			return adaptMySQL();
			
		case DB2:
			return adaptDB2();

		default:
			throw new MappingParseException("不支持的数据库类型！");
		}
	}
	
	private String adaptOracle(){
		StringBuilder functionStr = new StringBuilder(32);
		switch (DateType.valueOf(type)) {
		case D:
			// Oracle adds days by plain arithmetic; the parentheses keep a negative or compound
			// interval intact, e.g. SYSDATE+(-1).
			functionStr.append(this.date).append('+').append('(').append(this.interval).append(')');
			break;
			
		case M:
			functionStr.append("ADD_MONTHS(").append(this.date).append(',').append(this.interval).append(')');
			break;
			
		case Y:
			// Years become months, so the interval must parse as an integer here only: "2" gives
			// ADD_MONTHS(d,24), and non-numeric text throws NumberFormatException.
			functionStr.append("ADD_MONTHS(").append(this.date).append(',').append(12 * Integer.valueOf(this.interval)).append(')');
			break;
			
		default:
			throw new MappingParseException("不支持的日期类型，仅支持D-日，M-月，Y-年");
		}
		
		return functionStr.toString();
	}
	
	private String adaptMySQL(){
		StringBuilder functionStr = new StringBuilder(32);
		// The prefix is shared by all three units, e.g. DATE_ADD(d, INTERVAL 3 MONTH).
		functionStr.append("DATE_ADD(").append(this.date).append(", INTERVAL ");
		
		switch (DateType.valueOf(type)) {
		case D:
			functionStr.append(this.interval).append(" DAY)");
			break;
			
		case M:
			functionStr.append(this.interval).append(" MONTH)");
			break;
			
		case Y:
			functionStr.append(this.interval).append(" YEAR)");
			break;
			
		default:
			throw new MappingParseException("不支持的日期类型，仅支持D-日，M-月，Y-年");
		}
		
		return functionStr.toString();
	}
	
	private String adaptDB2(){
		StringBuilder functionStr = new StringBuilder(32);
		switch (DateType.valueOf(type)) {
		case D:
			// DB2 uses labelled durations, e.g. d + 3 days; the interval is not parenthesised.
			functionStr.append(this.date).append(" + ").append(this.interval).append(" days");
			break;
			
		case M:
			functionStr.append(this.date).append(" + ").append(this.interval).append(" months");
			break;
			
		case Y:
			functionStr.append(this.date).append(" + ").append(this.interval).append(" years");
			break;
			
		default:
			throw new MappingParseException("不支持的日期类型，仅支持D-日，M-月，Y-年");
		}
		
		return functionStr.toString();
	}

}
