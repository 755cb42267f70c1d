/*
 * Renders SQL for the difference between two dates in days, months or years for Oracle, MySQL or
 * DB2, and throws MappingParseException for other dialects. Both dates are pasted in as given, and
 * type must name a DateType constant, otherwise valueOf throws. The result is always start minus
 * end, so it is positive when the start date is the later one.
 */
package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: 日期计算
 */
public class DateDiffFunction implements Function{
	
	private String startDate;
	
	private String endDate;
	
	private String type;
	
	/**
	 * With no unit given, the difference is counted in days.
	 */
	public DateDiffFunction(String startDate, String endDate){
		this(startDate, endDate, DateType.D.name());
	}
	
	public DateDiffFunction(String startDate, String endDate, String type){
		this.startDate = startDate;
		this.endDate = endDate;
		this.type = type;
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
			// Oracle date subtraction yields days, e.g. (d1-d2).
			functionStr.append('(').append(this.startDate).append('-').append(this.endDate).append(')');
			break;
			
		case M:
			functionStr.append("MONTHS_BETWEEN(").append(this.startDate).append(',').append(this.endDate).append(')');
			break;
			
		case Y:
			// Years are months divided by 12, so the result can be fractional.
			functionStr.append("MONTHS_BETWEEN(").append(this.startDate).append(',').append(this.endDate).append(")/12");
			break;
			
		default:
			throw new MappingParseException("不支持的日期类型，仅支持D-日，M-月，Y-年");
		}
		
		return functionStr.toString();
	}
	
	private String adaptMySQL(){
		StringBuilder functionStr = new StringBuilder(32);
		switch (DateType.valueOf(type)) {
		case D:
			// DATEDIFF(start, end) also returns start minus end in days.
			functionStr.append("DATEDIFF(").append(this.startDate).append(", ").append(this.endDate).append(")");
			break;
			
		case M:
			// PERIOD_DIFF works on year-month period values rather than dates, so both arguments
			// must already be in period form.
			functionStr.append("PERIOD_DIFF(").append(this.startDate).append(", ").append(this.endDate).append(")");
			break;
			
		case Y:
			// Years are the month difference divided by 12.
			functionStr.append("PERIOD_DIFF(").append(this.startDate).append(", ").append(this.endDate).append(")/12");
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
			// The dates are placed inside quoted timestamp() literals, so on DB2 they must be
			// literal date text, not column names or expressions as in the other dialects.
			functionStr.append("timestampdiff(16,").append("timestamp('").append(this.startDate).append("')")
				.append('-').append("timestamp('").append(this.endDate).append("'))");
			break;
			
		case M:
			functionStr.append("timestampdiff(64,").append("timestamp('").append(this.startDate).append("')")
				.append('-').append("timestamp('").append(this.endDate).append("'))");
			break;
			
		case Y:
			functionStr.append("timestampdiff(256,").append("timestamp('").append(this.startDate).append("')")
			.append('-').append("timestamp('").append(this.endDate).append("'))");
			break;
			
		default:
			throw new MappingParseException("不支持的日期类型，仅支持D-日，M-月，Y-年");
		}
		
		return functionStr.toString();
	}
	
}
