/*
 * Renders a null-substitution call: NVL(str,def) for Oracle and DB2, and IFNULL(str,def) for
 * MySQL, e.g. IFNULL(col,0). Both arguments are SQL fragments pasted in unchanged. Any other
 * dialect, including MSSQL, throws MappingParseException.
 */
package com.valbetor.etl.mapping.function.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.function.Function;

/**
 * 功能说明: NULL转换 自定义函数
 */
public class IfNullFunction implements Function{

	private String str;

	private String def;
	
	public IfNullFunction(String str, String def) {
		this.str = str;
		this.def = def;
	}

	@Override
	public String adapt(DbType dbType) {
		StringBuilder functionStr = new StringBuilder(32);
		switch(dbType){
		case ORACLE:
			functionStr.append("NVL(").append(this.str).append(",").append(this.def).append(")");
			break;
			
		case MYSQL:
			functionStr.append("IFNULL(").append(this.str).append(",").append(this.def).append(")");
			break;
			
		case DB2:
			functionStr.append("NVL(").append(this.str).append(",").append(this.def).append(")");
			break;


		default:
			throw new MappingParseException("不支持的数据库类型！");
		}
		
		return functionStr.toString();
	}

}
