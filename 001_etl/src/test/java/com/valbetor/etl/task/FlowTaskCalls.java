package com.valbetor.etl.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;

import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.PkgUtil;

/** Requests through ActorMain, rows of the database and workbooks for the flow and task tests. */
class FlowTaskCalls {

	static PkgUtil run(Class<?> actor, String method, String... pairs) throws Exception {
		return ActorMain.run(actor.getName(), method, ActorMain.buildRequest(pairs));
	}

	static Element call(Class<?> actor, String method, String... pairs) throws Exception {
		return run(actor, method, pairs).getRspData();
	}

	/** retCode:retMessage of a response. */
	static String ret(Element rsp) {
		// A missing child appears as the text "null", e.g. "200:null".
		return rsp.getChildText("retCode") + ":" + rsp.getChildText("retMessage");
	}

	/** The first column of each row, as text. */
	static List<String> rows(String sql) throws Exception {
		List<String> list = new ArrayList<String>();
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Data rows of a workbook's first sheet, cells joined by ','. */
	static List<String> sheetRows(String path) throws Exception {
		Sheet sheet = new HSSFWorkbook(new FileInputStream(path)).getSheetAt(0);
		DataFormatter f = new DataFormatter();
		List<String> rows = new ArrayList<String>();
		// Starts at 1 to skip the title row. getLastRowNum is the index of the last row, so the
		// bound is inclusive. A missing row in between would throw.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			StringBuilder b = new StringBuilder();
			// getLastCellNum is one past the last cell; absent cells format as an empty string, so
			// positions keep their commas.
			for (int c = 0; c < sheet.getRow(i).getLastCellNum(); c++) {
				b.append(c == 0 ? "" : ",").append(f.formatCellValue(sheet.getRow(i).getCell(c)));
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** A workbook with a title row and one row per comma-separated line (empty cells left out). */
	static String workbook(String... lines) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet();
		s.createRow(0).createCell(0).setCellValue("title");
		for (int i = 0; i < lines.length; i++) {
			Row r = s.createRow(i + 1);
			// Limit -1 keeps trailing empty fields, so "a,,b," still places a in cell 0 and b in
			// cell 2.
			String[] v = lines[i].split(",", -1);
			for (int c = 0; c < v.length; c++) {
				// An empty field creates no cell, so readers see a missing cell rather than an
				// empty string.
				if (v[c].length() > 0) {
					r.createCell(c).setCellValue(v[c]);
				}
			}
		}
		File file = File.createTempFile("rows", ".xls");
		// The file is removed when the JVM exits, so it outlives the test that returns its path.
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file.getAbsolutePath();
	}
}
