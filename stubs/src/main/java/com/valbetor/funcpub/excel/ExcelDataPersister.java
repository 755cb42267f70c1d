/*
 * Stand-in for com.valbetor.funcpub.excel.ExcelDataPersister: writes a filled workbook to a file.
 */
package com.valbetor.funcpub.excel;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelDataPersister {

	private final Workbook workbook;

	public ExcelDataPersister(Workbook workbook) {
		this.workbook = workbook;
	}

	public void generateOutfile(String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write spreadsheet " + path, e);
		}
	}
}
