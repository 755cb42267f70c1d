/*
 * Static helpers for mapping SQL: they turn a join-type name into its value, cut a variable suffix
 * off a table name, and find the first function call named by a FunctionType constant.
 */
package com.valbetor.etl.mapping.util;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.constant.JoinType;
import com.valbetor.etl.mapping.function.FunctionBean;
import com.valbetor.etl.mapping.function.FunctionType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: ParseUtils
 * 
 */
public final class ParseUtils {

	private ParseUtils() {
	}

	/**
	 * 判断连接类型
	 * 
	 * @param joinType
	 * @return
	 */
	public static String assertJoinType(String joinType) {
		if (StringUtils.isBlank(joinType)) {
			return "";
		} else {
			// For a name that is not a JoinType constant, valueOf throws IllegalArgumentException.
			JoinType type = JoinType.valueOf(joinType.toUpperCase());
			if (null != type) {
				return type.getValue();
			} else {
				return "";
			}
		}
	}

	/**
	 * 去掉变量表名后的帶变量的小尾巴
	 * 
	 * @param tableName
	 * @return
	 */
	public static String eraseVariable(String tableName) {
		// 去掉$以及之后的字符
		int index = tableName.indexOf("$");
		if (index > -1) {
			// When "_$" occurs, the character before the first $ is cut as well: "ORDERS_$DATE$"
			// and "ORDERS$X" both give "ORDERS".
			if (tableName.indexOf("_$") > -1) {
				tableName = tableName.substring(0, index - 1);
			} else {
				tableName = tableName.substring(0, index);
			}

		}
		return tableName;
	}

	public static FunctionBean parseFunction(String sql) {

		StringBuilder regex = new StringBuilder(64);
		regex.append("(");
		FunctionType[] functions = FunctionType.values();
		int len = functions.length;

		for (int i = 0; i < len; i++) {
			FunctionType function = functions[i];
			if (i > 0) {
				regex.append("|");
			}
			regex.append(function.name());
		}
		regex.append(")");
		// The argument list may not contain '(', ')' or '^', so only a call with no nested
		// parentheses matches.
		regex.append("[\\(][^\\(^\\)]*[\\)]");

		Pattern pat = Pattern.compile(regex.toString());
		Matcher mat = pat.matcher(sql);

		FunctionBean fb = null;
		// No match returns null. Otherwise start and end are the match offsets in sql, with end
		// exclusive.
		if (mat.find(0)) {
			fb = new FunctionBean();
			String function = mat.group(0);
			int left = function.indexOf("(");
			int right = function.lastIndexOf(")");
			FunctionType type = FunctionType.valueOf(function.substring(0, left).toUpperCase());
			fb.setType(type);
			String param = function.substring(left + 1, right);
			if (StringUtils.isNotBlank(param)) {
				// Arguments are split on every comma and trimmed.
				String[] args = param.trim().split("\\s*,\\s*");
				fb.setArgs(args);
			}
			fb.setStart(mat.start());
			fb.setEnd(mat.end());
		}
		return fb;
	}
}
