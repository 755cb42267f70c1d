/*
 * Runs a one-off Excel template pass from main. It parses a template file, calls parse for indexes
 * 0 and 1, and writes the workbook to an output file.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.funcpub.excel.ExcelDataPersister;
import com.valbetor.funcpub.excel.ExcelTemplateParse;
import com.valbetor.jraf.util.Log;

public class ETLExcelExport {
	private Log log = new Log(ETLExcelExport.class.getName());

	private static final String EXCEL_97_EXTENSION = ".xls";
	private static final String EXCEL_07_EXTENSION = ".xlsx";

	public static void main(String[] args) {
		String path = "C:\\Users\\demo\\Desktop\\test1.xls";
		String outputFile = "C:\\Users\\demo\\Desktop\\test1_out.xls";

		ExcelTemplateParse etp = new ExcelTemplateParse(path);
		// The persister is built on the template's workbook before parsing and writes only after
		// both parse calls.
		ExcelDataPersister persister = new ExcelDataPersister(etp.getWorkbook());

		for (int i = 0; i < 2; i++)
			etp.parse(i);

		persister.generateOutfile(outputFile);
	
	}
}
