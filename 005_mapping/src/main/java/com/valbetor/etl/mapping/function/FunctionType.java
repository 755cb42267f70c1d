package com.valbetor.etl.mapping.function;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.function.impl.DateAddFunction;
import com.valbetor.etl.mapping.function.impl.DateDiffFunction;
import com.valbetor.etl.mapping.function.impl.IfNullFunction;
import com.valbetor.etl.mapping.function.impl.StrConcatFunction;
import com.valbetor.etl.mapping.function.impl.SubStringFunction;

import java.lang.reflect.Constructor;

/**
 * 功能说明: MappingETL平台支持的函数
 */
public enum FunctionType {
	/** 日期运算*/
	FC_DATE_ADD(DateAddFunction.class),
	
	/** 日期计算*/
	FC_DATE_DIFF(DateDiffFunction.class),
	
	/** NULL值转换*/
	FC_IFNULL(IfNullFunction.class),
	
	/** 字符串拼接*/
	FC_STR_CONCAT(StrConcatFunction.class),
	
	/** 字符截取*/
	FC_SUBSTRING(SubStringFunction.class);
	
	private Class<? extends Function> clazz;

	private FunctionType(Class<? extends Function> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Picks the constructor whose parameters are all String, one per argument; e.g. two args
	 * select (String, String). A function with no such constructor, as StrConcatFunction, takes all
	 * arguments as one String[].
	 */
	public String  getAdaptedFunction(DbType dbType, Object[] args) throws Exception {
		// 按参数个数查找全部为String参数的构造方法
		Class<?>[] cls = new Class<?>[args.length];
		for (int i = 0, len = args.length; i < len; i++) {
			cls[i] = String.class;
		}
		
		Function function;
		try {
			Constructor<? extends Function> constructor = clazz.getConstructor(cls);
			function = constructor.newInstance(args);
		} catch (NoSuchMethodException e) {
			String[] strs = new String[args.length];
			System.arraycopy(args, 0, strs, 0, args.length);
			function = clazz.getConstructor(String[].class).newInstance((Object) strs);
		}
		return function.adapt(dbType);
	}
	
}
