/*
 * A mutable holder for one import error: the workbook and sheet it came from, a row and column
 * position, a task code, a status, operation info and a message. All fields are read and written
 * through plain accessors, with no validation.
 */
package com.valbetor.etl.dataMapp;

/**
 * Excel导入时的错误信息：出错的文件、表单、行列、任务与提示
 */
public class ExcelError {

	private String excelName;
	private String sheetName;
	/**
	 * Row and column are primitive ints, so an error built without setting them reports position 0
	 * rather than null. Whether positions count from 0 or from 1 is not fixed here.
	 */
	private int row;
	private int column;
	private String taskCode;
	private String status;
	private String operateInfo;
	private String message;

	public String getExcelName() {
		return excelName;
	}

	public void setExcelName(String excelName) {
		this.excelName = excelName;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOperateInfo() {
		return operateInfo;
	}

	public void setOperateInfo(String operateInfo) {
		this.operateInfo = operateInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
