package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: 字符截取函数，Oracle生成SUBSTR，其他数据库类型生成SUBSTRING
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
	 * Oracle has no SUBSTRING and gets SUBSTR; the count is left out when it is blank.
	 */
	@Override
	public String adapt(DbType dbType) {
		StringBuilder builder = new StringBuilder(32);
		builder.append(dbType == DbType.ORACLE ? "SUBSTR(" : "SUBSTRING(");
		builder.append(str).append(", ").append(start);
		if(StringUtils.isNotBlank(count)){
			builder.append(", ").append(count);
		}
		builder.append(")");
		return builder.toString();
	}

}
