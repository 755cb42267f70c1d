/*
 * Tests the data quality check actor through ActorMain. It covers per-table segment options,
 * public field checks, per-field rule checks, account table columns, and import from workbooks or
 * a zip of them. Metadata rows are seeded with Db and workbooks are written into a JUnit temporary
 * folder. cleanUp removes every J16T_ row from the three check tables and the seeded metadata.
 */
package com.valbetor.etl.datacheck;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J16 quality checks through ActorMain: table options, public field checks, rule checks, import. */
public class DataQualityCheckInfoActorTest {
	private static final String ACTOR = DataQualityCheckInfoActor.class.getName();
	private static final String SEG = "segment_name=J16T_LOAN";

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterward, so generated files
	 * never outlive a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Joins the named fields of each Record with ':' in response order. The separator is skipped
	 * while the builder is still empty, so fields "" then "X" give "X", and a missing child
	 * appends "null".
	 */
	private static List<String> rows(Element rsp, String... fields) {
		List<String> rows = new ArrayList<String>();
		for (Object o : rsp.getChildren("Record")) {
			StringBuilder s = new StringBuilder();
			for (String f : fields) {
				s.append(s.length() > 0 ? ":" : "").append(((Element) o).getChildText(f));
			}
			rows.add(s.toString());
		}
		return rows;
	}

	private static int count(String table) throws Exception {
		return Db.count("select count(*) from " + table + " where segment_name like 'J16T\\_%'");
	}

	@Test
	public void tableOptionsPublicAndRuleChecks() throws Exception {
		Db.exec("insert into mo_dad_table (metadata_table, table_name, table_type) values ('J16T_M', 'J16T_LOAN', '0')");
		Db.exec("insert into mo_dad_norm_column (metadata_table, column_seq, column_name, column_code) values"
				+ " ('J16T_M', 1, 'org', 'J16T_ORG'), ('J16T_M', 2, 'bal', 'J16T_BAL')");
		// the table's options are stored on the way to its field list
		assertEquals("[J16T_LOAN:J16T_ORG:, J16T_LOAN:J16T_BAL:]", rows(call("queryPublicCheckConfigNorm", SEG,
				"segment_cnname=%E8%B4%B7%E6%AC%BE", "fieldseprator=,", "optional=false", "unique=true"),
				"segment_name", "field_name", "field_type").toString());
		// The percent-encoded segment_cnname sent above comes back as the stored characters shown,
		// and the separator as ','.
		assertEquals("[J16T_LOAN:贷款:,]", rows(call("getDataQualityCheckInfo", "Table_Name=J16T_", "pageNum=1"),
				"table_name", "segment_cnname", "segment_fieldseprator").toString());

		// rows without a check type are skipped; a second save updates
		for (String type : new String[] { "NOTNULL", "LEN" }) {
			assertEquals("200", call("saveDataQualityPublicConfig", "count=2", "segment_name_0=J16T_LOAN",
					"field_name_0=J16T_ORG", "field_type_0=" + type, "segment_name_1=J16T_LOAN", "field_name_1=J16T_BAL")
					.getChildText("retCode"));
		}
		// After NOTNULL then LEN, J16T_ORG holds LEN; J16T_BAL is still listed, with no type,
		// because it is a column of the table.
		assertEquals("[J16T_ORG:LEN, J16T_BAL:]",
				rows(call("queryPublicCheckConfigNorm", SEG), "field_name", "field_type").toString());

		// one rule per listed field; a rule of the same field and type is updated
		assertEquals("200", call("saveCheckWayConfigInfo", SEG, "check_field_name=J16T_ORG,J16T_BAL",
				"check_type=REGEX", "regex=^[0-9]+$", "error_code=E1").getChildText("retCode"));
		call("saveCheckWayConfigInfo", SEG, "check_field_name=J16T_BAL", "check_type=REGEX", "regex=^[0-9.]+$");
		// rule_name is segment and field joined by '-'; J16T_BAL now has the second regex, while
		// J16T_ORG keeps the first.
		assertEquals("[J16T_LOAN-J16T_BAL:^[0-9.]+$, J16T_LOAN-J16T_ORG:^[0-9]+$]",
				rows(call("queryRuleCheckConfigNorm", SEG), "rule_name", "regex").toString());
		// The name filter "ba" matches only the column named bal.
		assertEquals("[J16T_BAL]", rows(call("queryColumnInfoByTable", SEG, "field_cnname=ba", "pageNum=1"),
				"field_name").toString());

		assertEquals("200", call("deleteDataQualityRuleCheckInfo", "check_field_name=J16T_BAL").getChildText("retCode"));
		assertEquals("200", call("deleteDataQualityPublicCheckInfo", "field_name=J16T_ORG").getChildText("retCode"));
		// J16T_ORG's rule survives the deletion of J16T_BAL's, and the only public check, on
		// J16T_ORG, is gone.
		assertEquals(1, count("ca_chk_quality_rule_conf"));
		assertEquals(0, count("ca_chk_quality_public_conf"));
		// Deleting the segment also removes its remaining rule.
		assertEquals("200", call("deleteDataQualityCheckInfoSrc", SEG).getChildText("retCode"));
		assertEquals(0, count("ca_chk_quality_rule_conf") + count("ca_chk_quality_segment_conf"));
	}

	/** Account tables take their columns from the account column list, by the level's flag column. */
	@Test
	public void acctTableColumns() throws Exception {
		Db.exec("insert into mo_dad_acct_column (acct_type, column_seq, column_name, column_code, in_tab_column) values"
				+ " ('J16T_A', 1, 'acct', 'J16T_ACCT', '1'), ('J16T_A', 2, 'bal', 'J16T_BAL', null)");
		// acct_level IN_TAB selects columns by the in_tab_column flag, which only J16T_ACCT has
		// set, so both queries return just that column.
		assertEquals("[J16T_ACCT]", rows(call("queryPublicCheckConfigAcct", "segment_name=J16T_IN", "acct_type=J16T_A",
				"acct_level=IN_TAB"), "field_name").toString());
		assertEquals("[J16T_ACCT]", rows(call("queryColumnInfoByTable", "segment_name=J16T_IN", "acct_type=J16T_A",
				"acct_level=IN_TAB", "pageNum=1"), "field_name").toString());
	}

	/**
	 * Writes an .xlsx with three header rows, then two data rows from row index 3. The segment
	 * argument fills the second cell of the first data row, which the import checks as the model
	 * code.
	 */
	private File book(String name, String segment) throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int i = 0; i < 3; i++) {
			sheet.createRow(i).createCell(0).setCellValue("head");
		}
		String[][] rows = {
				{ "S1", segment, "J16T_SEG", "J16T_ORG", "org", "NOTNULL", "", "false", "J16T_SEG", "J16T_R1", "r1",
						"false", "true", "LIST", "01,02" },
				{ "S1", "J16T_SEG", "J16T_SEG", "J16T_BAL", "bal", "NUMBER", "", "true", "J16T_SEG", "J16T_R2", "r2",
						"true", "true", "COMPARE", "", ">=", "0" } };
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(3 + r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f;
	}

	@Test
	public void importWorkbookAndZip() throws Exception {
		File xlsx = book("checks.xlsx", "J16T_SEG");
		assertEquals("导入成功", call("importDataQuailtyCheck", "impFile=@" + xlsx).getChildText("retMessage"));
		assertEquals("[J16T_R2:J16T_BAL:COMPARE, J16T_R1:J16T_ORG:LIST]", rows(call("queryRuleCheckConfigNorm",
				"segment_name=J16T_SEG"), "rule_id", "check_field_name", "check_type").toString());
		assertEquals(2, count("ca_chk_quality_public_conf"));

		// each of the zip's workbooks replaces the rules and fields of the same scopes
		File zip = tmp.newFile("checks.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		for (String entry : new String[] { "checks.xlsx", "again.xlsx" }) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(Files.readAllBytes(xlsx.toPath()));
		}
		// Closing writes the zip's central directory, without which the archive cannot be read.
		z.close();
		assertEquals("200", call("importDataQuailtyCheck", "impFile=@" + zip).getChildText("retCode"));
		// Counts stay at 2, 2 and 1 after importing the same content twice more.
		assertEquals(2, count("ca_chk_quality_rule_conf"));
		assertEquals(2, count("ca_chk_quality_public_conf"));
		assertEquals(1, count("ca_chk_quality_segment_conf"));
	}

	/** A first row without its model code, or a file of another type, stores nothing. */
	@Test
	public void importRefused() throws Exception {
		// An empty model code in the first data row makes the whole file fail with "300".
		Element rsp = call("importDataQuailtyCheck", "impFile=@" + book("bad.xlsx", ""));
		assertEquals("300", rsp.getChildText("retCode"));
		assertEquals("导入失败！模型编码不能为空！", rsp.getChildText("retMessage"));
		// A .txt file is refused by its type, with its own message.
		assertEquals("导入的必须是.xls或者.xlsx格式的文件或者.zip格式的文件",
				call("importDataQuailtyCheck", "impFile=@" + tmp.newFile("checks.txt")).getChildText("retMessage"));
		assertEquals(0, count("ca_chk_quality_rule_conf") + count("ca_chk_quality_public_conf"));
	}

	@After
	public void cleanUp() throws Exception {
		for (String t : new String[] { "ca_chk_quality_segment_conf", "ca_chk_quality_public_conf", "ca_chk_quality_rule_conf" }) {
			Db.exec("delete from " + t + " where segment_name like 'J16T\\_%'");
		}
		Db.exec("delete from mo_dad_table where metadata_table = 'J16T_M'");
		Db.exec("delete from mo_dad_norm_column where metadata_table = 'J16T_M'");
		Db.exec("delete from mo_dad_acct_column where acct_type = 'J16T_A'");
	}
}
