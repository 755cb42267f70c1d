/*
 * String helpers on top of commons-lang: comma lists turned into quoted SQL IN lists, and
 * whole-word replacement.
 */
package com.valbetor.etl.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类：空值判断与拼接沿用commons-lang，另提供SQL IN条件与整词替换
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 方法描述：将逗号分隔的值转换为SQL的IN条件，如 ('a','b')
	 * @param values 逗号分隔的值
	 * @param quote 每个值两边加的引号，可为空串
	 */
	public static String getSQLIn(String values, String quote) {
		return "(" + join(getSQLInList(values, quote).toArray(), ",") + ")";
	}

	/**
	 * 方法描述：将逗号分隔的值转换为列表，每个值两边加上引号
	 */
	public static List<String> getSQLInList(String values, String quote) {
		List<String> list = new ArrayList<String>();
		// Blank input gives an empty list, so getSQLIn yields ().
		if (isBlank(values))
			return list;
		String q = quote == null ? "" : quote;
		// With quote ' the input "a, ,b" gives 'a' and 'b': blank pieces are dropped and values
		// are trimmed.
		for (String value : values.split(",")) {
			if (isNotBlank(value))
				list.add(q + value.trim() + q);
		}
		return list;
	}

	/**
	 * 方法描述：替换整词（前后不是字母、数字或下划线）
	 */
	public static String replaceWholeWord(String src, String word, String replacement) {
		if (isEmpty(src) || isEmpty(word))
			return src;
		Pattern p = Pattern.compile("(?<![\\w])" + Pattern.quote(word) + "(?![\\w])");
		// quoteReplacement keeps $ and backslashes in the replacement literal; replacing ID with X
		// in "A.ID,AID" gives "A.X,AID".
		return p.matcher(src).replaceAll(Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}
}
