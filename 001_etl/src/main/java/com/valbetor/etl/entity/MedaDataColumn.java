/*
 * Describes one table column (table, code, name, order, data type, key flag, nullability, domain
 * and type) and decides whether two descriptions match. compairCol compares only the key flag,
 * data type and mandatory flag, ignoring case, so columns that differ in name, order or domain
 * still count as equal. The two constructors differ only by the column name, and neither sets
 * domain or column type.
 */
package com.valbetor.etl.entity;

/**
 * 数据库表字段信息，用于页面字段与库中字段的比对
 */
public class MedaDataColumn {

	private String tablename;
	private String columncode;
	private String columnname;
	private String columnseq;
	private String datatype;
	private String tablekey;
	private String mandatory;
	private String columndomain;
	private String columntype;

	public MedaDataColumn() {
	}

	/**
	 * The argument order is tablekey, mandatory, columnseq, datatype, which differs from the field
	 * order. All are Strings, so swapping two of them compiles silently.
	 */
	public MedaDataColumn(String tablename, String columncode, String tablekey, String mandatory, String columnseq, String datatype) {
		this.tablename = tablename;
		this.columncode = columncode;
		this.tablekey = tablekey;
		this.mandatory = mandatory;
		this.columnseq = columnseq;
		this.datatype = datatype;
	}

	public MedaDataColumn(String tablename, String columncode, String columnname, String tablekey, String mandatory, String columnseq, String datatype) {
		this.tablename = tablename;
		this.columncode = columncode;
		this.columnname = columnname;
		this.tablekey = tablekey;
		this.mandatory = mandatory;
		this.columnseq = columnseq;
		this.datatype = datatype;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getColumncode() {
		return columncode;
	}

	public void setColumncode(String columncode) {
		this.columncode = columncode;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getColumnseq() {
		return columnseq;
	}

	public void setColumnseq(String columnseq) {
		this.columnseq = columnseq;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getTablekey() {
		return tablekey;
	}

	public void setTablekey(String tablekey) {
		this.tablekey = tablekey;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getColumndomain() {
		return columndomain;
	}

	public void setColumndomain(String columndomain) {
		this.columndomain = columndomain;
	}

	public String getColumntype() {
		return columntype;
	}

	public void setColumntype(String columntype) {
		this.columntype = columntype;
	}

	/**
	 * 比较字段的主键标识、数据类型和是否可空，均相同(忽略大小写)时返回true
	 */
	public boolean compairCol(MedaDataColumn col) {
		// Example: this column has key "Y", type "VARCHAR(20)" and mandatory "1", and col has "y",
		// "varchar(20)" and "1"; the result is true. A null col throws NullPointerException on the
		// first getter.
		return equalsIgnoreCase(tablekey, col.getTablekey())
				&& equalsIgnoreCase(datatype, col.getDatatype())
				&& equalsIgnoreCase(mandatory, col.getMandatory());
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		// Null-safe: two nulls match, while one null against a value does not, so (null, "Y")
		// gives false.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
