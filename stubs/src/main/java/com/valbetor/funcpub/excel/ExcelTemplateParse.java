/*
 * Stand-in for com.valbetor.funcpub.excel.ExcelTemplateParse: loads a spreadsheet template and
 * finds, per sheet, its data row (the first row holding ${name} placeholders, one per column) and
 * its fixed cells (#{name} placeholders filled once). ExcelUtil fills and reads workbooks by it.
 */
package com.valbetor.funcpub.excel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelTemplateParse {

	public static final Pattern ROW_FIELD = Pattern.compile("\\$\\{(\\w+)\\}");
	public static final Pattern FIXED_FIELD = Pattern.compile("#\\{(\\w+)\\}");

	private final Workbook workbook;
	private final Map<Integer, Integer> dataRows = new HashMap<Integer, Integer>();
	private final Map<Integer, Map<Integer, String>> columns = new HashMap<Integer, Map<Integer, String>>();

	public ExcelTemplateParse(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				workbook = WorkbookFactory.create(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read spreadsheet template " + path, e);
		}
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	/** Finds the data row of the sheet and the field name of each of its columns. */
	public void parse(int sheetIndex) {
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
		int dataRow = -1;
		for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum() && dataRow < 0; r++) {
			Row row = sheet.getRow(r);
			if (row == null) {
				continue;
			}
			for (Cell cell : row) {
				if (cell.getCellTypeEnum() == CellType.STRING) {
					Matcher m = ROW_FIELD.matcher(cell.getStringCellValue().trim());
					if (m.matches()) {
						fields.put(cell.getColumnIndex(), m.group(1));
						dataRow = r;
					}
				}
			}
		}
		dataRows.put(sheetIndex, dataRow);
		columns.put(sheetIndex, fields);
	}

	/** Index of the sheet's data row (-1 if it has none); parse must have run for the sheet. */
	public int getDataRow(int sheetIndex) {
		return dataRows.get(sheetIndex);
	}

	/** Column index -> field name of the sheet's data row. */
	public Map<Integer, String> getColumns(int sheetIndex) {
		return columns.get(sheetIndex);
	}
}
