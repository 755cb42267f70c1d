/*
 * Tests programExport and programImport of TaskProgramActor, checking results over a JDBC
 * connection opened from the framework's JDBC properties. setUp clears earlier rows, then seeds a
 * program type and one existing program, ZX_OLD. The test compares the exported sheet with the
 * whole program table. It then imports two workbooks built on the fly and checks the counts and
 * the rows written. Codes already in the table are not overwritten by an import.
 */
package com.valbetor.etl.task;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.PkgUtil;

/** J03 spreadsheet export and import of task programs, run through ActorMain. */
public class TaskProgramExcelTest {

	private static final String ACTOR = TaskProgramActor.class.getName();
	/**
	 * Opened in setUp for each test instance and used by query and sql.
	 */
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		Properties p = JrafSessionFactory.loadJdbcProperties();
		conn = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		// Running tearDown first keeps leftovers from an aborted run from breaking the inserts
		// below.
		tearDown();
		// The imported rows end up with this type code although the workbook gives only type text,
		// as the final check expects.
		sql("INSERT INTO pcmc_knp_para (subscd, paratp, paracd, parana) VALUES ('COMMON', 'PROGRAM_TYPE', 'XQZ_SCRIPT', 'xqz')");
		sql("INSERT INTO ca_bat_task_program (program_code, program_name, program_type, agent_servers, program_path,"
				+ " use_concurrency, program_status, program_description) VALUES ('ZX_OLD', 'old', 'XQZ_SCRIPT', 'A1', '/opt/old.sh', '1', '1', 'kept')");
	}

	@After
	public void tearDown() throws Exception {
		sql("DELETE FROM ca_bat_task_program WHERE program_code LIKE 'ZX\\_%'");
		sql("DELETE FROM pcmc_knp_para WHERE paracd = 'XQZ_SCRIPT'");
	}

	@Test
	public void exportListsTheProgramsAndImportAddsNewRowsOnly() throws Exception {
		PkgUtil rsp = ActorMain.run(ACTOR, "programExport", ActorMain.buildRequest());
		// The response carries the written file's path. Only the first sheet is read.
		Sheet sheet = new HSSFWorkbook(new FileInputStream(rsp.getRspData().getChildText("filePath"))).getSheetAt(0);
		List<String> rows = new ArrayList<String>();
		DataFormatter f = new DataFormatter();
		// Row 0 is the header. Columns 0, 1, 3 and 7 are compared with code, name, path and
		// description.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row r = sheet.getRow(i);
			// DataFormatter gives cell text as displayed, and an empty string for a missing cell.
			rows.add(f.formatCellValue(r.getCell(0)) + "," + f.formatCellValue(r.getCell(1)) + ","
					+ f.formatCellValue(r.getCell(3)) + "," + f.formatCellValue(r.getCell(7)));
		}
		// The query covers every program, not only the ZX_ ones. IFNULL turns null fields into the
		// empty strings blank cells produce.
		assertEquals(query("SELECT CONCAT_WS(',', program_code, IFNULL(program_name, ''), IFNULL(program_path, ''),"
				+ " IFNULL(program_description, '')) FROM ca_bat_task_program ORDER BY program_code"), rows);

		// The filename value is the workbook path prefixed with @.
		PkgUtil imp = ActorMain.run(ACTOR, "programImport", ActorMain.buildRequest("filename=@" + workbook("ZX_N1", "ZX_N2")));
		assertEquals("200", imp.getRspData().getChildText("retCode"));
		assertEquals("2条数据导入成功,0条数据未导入成功", imp.getRspData().getChildText("retMessage"));

		// ZX_OLD exists already, so one row is refused. The call answers 300 even though ZX_N3 was
		// added.
		imp = ActorMain.run(ACTOR, "programImport", ActorMain.buildRequest("filename=@" + workbook("ZX_OLD", "ZX_N3")));
		assertEquals("300", imp.getRspData().getChildText("retCode"));
		assertEquals("1条数据导入成功,1条数据未导入成功", imp.getRspData().getChildText("retMessage"));
		List<String> expected = new ArrayList<String>();
		expected.add("ZX_N1,XQZ_SCRIPT,new ZX_N1");
		expected.add("ZX_N2,XQZ_SCRIPT,new ZX_N2");
		expected.add("ZX_N3,XQZ_SCRIPT,new ZX_N3");
		// ZX_OLD keeps the name old, because an existing code is left as it was.
		expected.add("ZX_OLD,XQZ_SCRIPT,old");
		assertEquals(expected, query("SELECT CONCAT_WS(',', program_code, program_type, program_name)"
				+ " FROM ca_bat_task_program WHERE program_code LIKE 'ZX\\_%' ORDER BY program_code"));
	}

	/** A workbook laid out like the download template, one row per code. */
	private static String workbook(String... codes) throws Exception {
		Workbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet();
		// Only the header's first cell is written; data starts on row 1.
		s.createRow(0).createCell(0).setCellValue("程序编号");
		for (int i = 0; i < codes.length; i++) {
			Row r = s.createRow(i + 1);
			// The name is "new" plus the code, which the final check reads back. Column 2 holds
			// type text rather than the type code.
			String[] v = { codes[i], "new " + codes[i], "XQZ script", "/opt/x.sh", "A1", "1", "1", "d" };
			for (int c = 0; c < v.length; c++) {
				r.createCell(c).setCellValue(v[c]);
			}
		}
		File file = File.createTempFile("programs", ".xls");
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file.getAbsolutePath();
	}

	private List<String> query(String sql) throws Exception {
		List<String> list = new ArrayList<String>();
		// Collects the first column of each row as a string.
		ResultSet rs = conn.createStatement().executeQuery(sql);
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		return list;
	}

	private void sql(String sql) throws Exception {
		Statement st = conn.createStatement();
		st.executeUpdate(sql);
		st.close();
	}
}
