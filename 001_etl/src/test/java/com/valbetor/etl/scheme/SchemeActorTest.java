/*
 * Tests scheme management through SchemeActor. A shell script appends "run" to a file, so each run
 * of a CUSTOM scheme can be counted by the file's lines. The main test adds schemes, is refused a
 * duplicate, adds and updates a TABLE scheme, then queries, exports, executes and logs. It runs a
 * clear scheme that runs its backup first, and deletes everything. The import test builds a
 * one-row workbook. After each test, rows are removed over a plain JDBC connection built from
 * jdbc.properties.
 */
package com.valbetor.etl.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.jdom.Element;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.util.PkgUtil;

/** J14 scheme management through ActorMain: add, duplicate, tables, update, list, export, run, log, delete. */
public class SchemeActorTest {
	private static final String ACTOR = SchemeActor.class.getName();

	/**
	 * The rule deletes the script, its output file and the workbook after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PkgUtil call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs));
	}

	/**
	 * retCode is "200" on success and "300" on refusal, as the duplicate add shows.
	 */
	private static String retCode(String method, String... pairs) throws Exception {
		return call(method, pairs).getRspData().getChildText("retCode");
	}

	private static int records(String method, String... pairs) throws Exception {
		return call(method, pairs).getRspData().getChildren("Record").size();
	}

	@Test
	public void manageAndRunSchemes() throws Exception {
		File out = new File(tmp.getRoot(), "run.txt");
		File program = new File(tmp.getRoot(), "backup.sh");
		// The single element contains the newline, so the file has a shebang line and an echo
		// line, and each run adds one "run" line.
		Files.write(program.toPath(), Collections.singletonList("#!/bin/bash\necho run >> " + out),
				StandardCharsets.UTF_8);
		program.setExecutable(true);
		String[] backup = { "schemeCode=J14T_B", "schemeName=bk", "schemeType=B", "schemeStrategy=CUSTOM",
				"execFrequency=D", "execStrategy=FULL", "customProgram=" + program, "beginDate=2026-01-01",
				"endDate=2099-12-31" };
		assertEquals("200", retCode("addScheme", backup));
		// The same scheme code again is refused.
		assertEquals("300", retCode("addScheme", backup));
		// E[n] frequency carries its interval in days. The table field lists the scheme's tables,
		// which the update below replaces.
		assertEquals("200", retCode("addScheme", "schemeCode=J14T_T", "schemeName=t", "schemeType=C",
				"schemeStrategy=TABLE", "execFrequency=E[n]", "days=7", "execStrategy=ALL", "beginDate=2026-01-01",
				"endDate=2099-12-31", "backupFirst=0", "table=T_A,T_B"));
		assertEquals("200", retCode("updateScheme", "schemeCode=J14T_T", "schemeName=t2", "schemeType=C",
				"schemeStrategy=TABLE", "execFrequency=E[n]", "days=3", "execStrategy=ALL", "beginDate=2026-01-01",
				"endDate=2099-12-31", "backupFirst=0", "table=T_C,T_D"));
		// A scheme is addressed as code@type.
		Element t = call("querySchemeByCode", "key=J14T_T@C").getRspData().getChild("Record");
		assertEquals(Arrays.asList("t2", "E[n]", "3", "T_C,T_D"), Arrays.asList(t.getChildText("schemeName"),
				t.getChildText("execFrequency"), t.getChildText("days"), t.getChildText("table")));
		// The code filter matches by prefix, so it finds J14T_B and J14T_T.
		assertEquals(2, records("querySchemeList", "look.code=J14T_"));
		assertTrue(new File(call("scheme_export", "look.code=J14T_").getRspFilePath()).isFile());

		assertEquals("200", retCode("executeScheme", "key=J14T_B@B"));
		// One execution appended exactly one line.
		assertEquals(Collections.singletonList("run"), Files.readAllLines(out.toPath()));
		Element log = call("queryLogList", "look.code=J14T_B").getRspData().getChild("Record");
		assertEquals("1", log.getChildText("execStatus"));
		// The log's id selects its details; this run has one detail row.
		assertEquals(1, records("queryLogDetailList", "key=" + log.getChildText("schemeLogid")));

		// a clear scheme that backs up first runs its referenced backup before itself
		assertEquals("200", retCode("addScheme", "schemeCode=J14T_C", "schemeName=c", "schemeType=C",
				"schemeStrategy=CUSTOM", "execFrequency=D", "execStrategy=ALL", "customProgram=" + program,
				"beginDate=2026-01-01", "endDate=2099-12-31", "backupFirst=1", "schemeRef=J14T_B"));
		// backupFirst=1 with schemeRef J14T_B runs B and then C. Each runs the script, so the file
		// grows from 1 line to 3, and B gets its second log.
		assertEquals("200", retCode("executeScheme", "key=J14T_C@C"));
		assertEquals(Arrays.asList("run", "run", "run"), Files.readAllLines(out.toPath()));
		assertEquals(2, records("queryLogList", "look.code=J14T_B"));

		// Several key pairs in one request delete all three schemes.
		assertEquals("200", retCode("deleteScheme", "key=J14T_B@B", "key=J14T_T@C", "key=J14T_C@C"));
		assertEquals(0, records("querySchemeList", "look.code=J14T_"));
		assertEquals(0, records("querySchemeByCode", "key=J14T_T@C"));
	}

	/** a TABLE scheme is imported from a workbook; the import request names no tables, so it gets no links */
	@Test
	public void importTableSchemeWithoutTables() throws Exception {
		// Row 0 is a header. Row 1 holds code 99140 as a number in column 0 and the other fields
		// by position in columns 1 to 13.
		Workbook wb = new HSSFWorkbook();
		wb.createSheet().createRow(0).createCell(0).setCellValue("code");
		Row row = wb.getSheetAt(0).createRow(1);
		row.createCell(0).setCellValue(99140);
		String[] cells = { "imp", "C", "TABLE", "D", "ALL", "", "", "", "0", "2026-01-01", "2099-12-31", "0", "" };
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i + 1).setCellValue(cells[i]);
		}
		File xls = tmp.newFile("schemes.xls");
		OutputStream out = new FileOutputStream(xls);
		wb.write(out);
		out.close();
		assertEquals("200", retCode("scheme_import", "filename=@" + xls));
		assertEquals(1, records("querySchemeList", "look.code=99140"));
	}

	@After
	public void cleanUp() throws Exception {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/jdbc.properties");
		p.load(in);
		in.close();
		Connection c = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		Statement st = c.createStatement();
		st.executeUpdate("delete from trn_ca_dat_scheme_log_detail where scheme_logid in "
				+ "(select scheme_logid from trn_ca_dat_scheme_log where scheme_code like 'J14T\\_%')");
		st.executeUpdate("delete from trn_ca_dat_scheme_log where scheme_code like 'J14T\\_%'");
		st.executeUpdate("delete from ca_dat_scheme_table where scheme_code like 'J14T\\_%'");
		// Log details are deleted before the logs their subquery reads. The imported scheme's code
		// 99140 is removed as well.
		st.executeUpdate("delete from ca_dat_scheme where scheme_code like 'J14T\\_%' or scheme_code = '99140'");
		c.close();
	}
}
