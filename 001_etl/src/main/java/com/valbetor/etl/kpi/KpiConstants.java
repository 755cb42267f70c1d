/*
 * Holds shared string constants for KPI processing: attribute and boolean codes, regular
 * expressions for rule tokens, KPI names and derived-formula operators, summing-way codes, and the
 * mark for a checked matrix cell.
 */
package com.valbetor.etl.kpi;

public final class KpiConstants {
	//business kpi 属性
	public static final String ORIGIN_KPI_ATTRIBUTE = "00";
	
	//kpi bocoolean 值
	public static final String BOOLEAN_TRUE = "1";
	public static final String BOOLEAN_FALSE = "0";
	
	//指标规则正则表达式
	public static final String RULE_REGXEP = "\\[K{1}\\w+\\]|\\[[P|T]{1}\\${1}\\w+\\${1}]";
	//指标名称正则表达式
	public static final String KPI_NAME_REGEXP = "\\[[\\w|\\.|\\u4e00-\\u9fa5]+\\]";
	//衍生指标分隔符
	public static final String DERIVE_KPI_SPLIT_DELIM = "[\\+|\\-|\\*|\\/|\\(|\\)]";
	
	//指标汇总方式
	public static final String SUM_WAY_A = "A";
	public static final String SUM_WAY_B = "B";
	
	//矩阵单元格选中样式
	public static final String CELL_CHECKED = "√";
}
