package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: 字符截取函数，所有数据库类型均生成SUBSTRING
 */
public class SubStringFunction implements Function{
	
	private String str;
	
	private String start;
	
	private String count;
	
	public SubStringFunction(String str, String start, String count){
		this.str = str;
		this.start = start;
		this.count = count;
	}

	/**
	 * Output is the same for every dbType; the count is left out when it is blank.
	 */
	@Override
	public String adapt(DbType dbType) {
		StringBuilder builder = new StringBuilder(32);
		builder.append("SUBSTRING(");
		builder.append(str).append(", ").append(start);
		if(StringUtils.isNotBlank(count)){
			builder.append(", ").append(count);
		}
		builder.append(")");
		return builder.toString();
	}

}
