/*
 * Holds KPI export fields in static variables, so every instance and caller share one set of
 * values. Instance getters read them, and the setters, all static except setKpiMainCode, overwrite
 * them for everyone.
 */
package com.valbetor.etl.kpiQuery.entity;

/**
 * 导出指标信息的Bean
 * 
 */
public class ExportKpiInfoBean {
	/**
	 * Static, so a value set through one caller is seen by all others.
	 */
	private static String kpiCategoryId;

	private static String kpiUsed;

	private static String dateSrc;

	private static String kpiMainCode;

	private static String kpiMainName;

	private static String kpiType;

	public String getKpiCategoryId() {
		return kpiCategoryId;
	}

	public static void setKpiCategoryId(String kpiCategoryId) {
		ExportKpiInfoBean.kpiCategoryId = kpiCategoryId;
	}

	public String getKpiUsed() {
		return kpiUsed;
	}

	public static void setKpiUsed(String kpiUsed) {
		ExportKpiInfoBean.kpiUsed = kpiUsed;
	}

	public String getDateSrc() {
		return dateSrc;
	}

	public static void setDateSrc(String dateSrc) {
		ExportKpiInfoBean.dateSrc = dateSrc;
	}

	public String getKpiMainCode() {
		return kpiMainCode;
	}

	/**
	 * Though an instance method, it writes the shared static field like the other setters.
	 */
	public void setKpiMainCode(String kpiMainCode) {
		ExportKpiInfoBean.kpiMainCode = kpiMainCode;
	}

	public String getKpiMainName() {
		return kpiMainName;
	}

	public static void setKpiMainName(String kpiMainName) {
		ExportKpiInfoBean.kpiMainName = kpiMainName;
	}

	public String getKpiType() {
		return kpiType;
	}

	public static void setKpiType(String kpiType) {
		ExportKpiInfoBean.kpiType = kpiType;
	}

}
