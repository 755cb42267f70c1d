/*
 * Exercises the metadata dictionary actor through ActorMain with request pairs. setUp clears
 * earlier leftovers and adds subsystem 918001 (J18T) and datatype J18T_NUM. One test builds a
 * table's dictionary, exports and executes its DDL, and compares it again. Another checks column
 * validation. A third imports a PDM file, then imports the workbooks it produced. cleanUp drops
 * the J18T_T table, deletes all J18T_ rows and removes the two export files from the working
 * folder.
 */
package com.valbetor.etl.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.funcpub.excel.ExcelTemplateParse;
import com.valbetor.jraf.ActorMain;

/** J18 metadata dictionary and DDL, run through ActorMain as a client request would. */
public class MetaDataMainActorTest {
	private static final String ACTOR = MetaDataMainActor.class.getName();

	static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Joins one field of every matching child with commas, for example "J18T_I1,J18T_I2". It
	 * returns an empty string when there are none.
	 */
	static String text(Element rsp, String record, String field) {
		StringBuilder sb = new StringBuilder();
		for (Object o : rsp.getChildren(record)) {
			sb.append(sb.length() > 0 ? "," : "").append(((Element) o).getChildText(field));
		}
		return sb.toString();
	}

	static String file(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		// Clearing first means rows left by an interrupted run don't clash with the inserts below.
		cleanUp();
		Db.exec("insert into pcmc_subsys (id, shortname) values (918001, 'J18T')");
		Db.exec("insert into mo_dad_datatype values ('J18T_NUM', 'DECIMAL', 'NUMBER', 'DECIMAL')");
	}

	@Test
	public void dictionaryDdlAndCatalogue() throws Exception {
		assertEquals("200", call("addMoDadDatatype", "general_dt=J18T_DT", "db2_dt=CHAR", "oracle_dt=CHAR",
				"mysql_dt=CHAR").getChildText("retCode"));
		assertEquals("CHAR", text(call("queryMoDadDatatype", "general_dt=J18T_DT"), "Record", "mysql_dt"));
		// The domain's type names the datatype added in setUp, with precision in parentheses.
		assertEquals("200", call("addMoDadDomain", "domain_seq=J18T_D1", "short_name=J18T", "domain_name=金额",
				"domain_code=J18T_AMT", "data_type=J18T_NUM(18,2)").getChildText("retCode"));
		assertEquals("金额", text(call("queryMoDadDomainDetail", "domain_seq=J18T_D1"), "Record", "domain_name"));
		// short_name_add carries the subsystem id. The query below returning "J18T" shows the
		// table is linked to that subsystem's short name.
		assertEquals("添加成功！", call("addMoDadTable", "metadata_table_add=J18T_T", "table_name_add=测试表",
				"table_type_add=2", "partition_flag_add=0", "status_add=1", "short_name_add=918001")
				.getChildText("retMessage"));
		assertEquals("J18T", text(call("queryMoDadTable", "metadata_table=J18T_T"), "Record", "shortname"));
		// A multi-row save: every field holds one value per column, joined by "_@_". addcol names
		// the columns to insert and updatecol those to change.
		assertEquals("保存成功!", call("updateNormolColumn", "metadata_table=J18T_T_@_J18T_T_@_J18T_T",
				"column_code=ID_@_AMT_@_DT", "columnname=编号_@_金额_@_日期", "tablekey=1_@_0_@_0",
				"mandatory=N_@_Y_@_Y", "column_seq=1_@_2_@_3", "data_type=INT_@_J18T_NUM(10,2)_@_DATE",
				"addcol=ID_@_AMT_@_DT", "updatecol=").getChildText("retMessage"));
		// Changes only AMT. The query then lists types in column_seq order: INT, J18T_NUM(18,2),
		// DATE.
		assertEquals("200", call("updateNormolColumn", "metadata_table=J18T_T", "column_code=AMT", "columnname=金额",
				"tablekey=0", "mandatory=N", "column_seq=2", "data_type=J18T_NUM(18,2)", "addcol=", "updatecol=AMT")
				.getChildText("retCode"));
		assertEquals("INT,J18T_NUM(18,2),DATE", text(call("queryNormColumn", "metadata_table=J18T_T"), "Record", "data_type"));
		for (String idx : new String[] { "J18T_I1", "J18T_I2" }) {
			assertEquals("200", call("addMoDadIndex", "metadata_table=J18T_T", "index_name=" + idx,
					"index_column=AMT,DT", "index_unique=0", "index_cluster=0").getChildText("retCode"));
		}
		assertEquals("J18T_I1,J18T_I2", text(call("queryMoDadIndex", "metadata_table=J18T_T"), "Record", "index_name"));
		assertEquals("200", call("deleteMoDadIndex", "metadata_table=J18T_T", "index_name=J18T_I2").getChildText("retCode"));
		// The index was already removed, so the second delete fails.
		assertEquals("删除失败！", call("deleteMoDadIndex", "metadata_table=J18T_T", "index_name=J18T_I2").getChildText("retMessage"));

		// Compares a form holding ID and a new NOTE column. While J18T_T does not yet exist in the
		// database, the whole table comes back as CREATE TABLE.
		String[] cmp = { "metadata_table=J18T_T_@_J18T_T", "column_code=ID_@_NOTE", "tablekey=1_@_0", "mandatory=N_@_Y",
				"column_seq=1_@_4", "data_type=INT_@_VARCHAR(20)" };
		assertTrue(call("queryNormolColumnChanges", cmp).getChildText("addTable").startsWith("CREATE TABLE J18T_T"));

		// The export is written to a file whose path the response carries, rather than inline.
		String ddl = file(ActorMain.run(ACTOR, "sqlExport", ActorMain.buildRequest()).getRspFilePath());
		// J18T_NUM appears as its DECIMAL type. Mandatory N gives NOT NULL and Y leaves the column
		// nullable. The key column ID becomes primary key PK_J18T_T.
		String create = "CREATE TABLE J18T_T(\tID INT NOT NULL ,\n\tAMT DECIMAL(18,2) NOT NULL ,\n\tDT DATE\n);\n"
				+ "ALTER TABLE J18T_T ADD CONSTRAINT PK_J18T_T PRIMARY KEY(ID);\n";
		assertTrue(ddl, ddl.contains(create));
		String idx = file(ActorMain.run(ACTOR, "exportMoDadIndexSql", ActorMain.buildRequest()).getRspFilePath());
		assertTrue(idx, idx.contains("DROP INDEX J18T_I1 ON J18T_T;\nCREATE INDEX J18T_I1 ON J18T_T(AMT,DT);\n"));
		// Executes the exported table statements and the index statement, joined by "_@_", against
		// the database, so the real table and index exist for the checks below.
		call("executeMetaSql", "exesql=" + create.trim() + "_@_CREATE INDEX J18T_I1 ON J18T_T(AMT,DT)");
		// seq_in_index = 1 matches one row per index, so 1 means the index exists once.
		assertEquals(1, Db.count("select count(*) from information_schema.statistics where table_schema = database()"
				+ " and table_name = 'J18T_T' and index_name = 'J18T_I1' and seq_in_index = 1"));
		// Now that the table exists, only NOTE is missing, so the sole change is an ALTER TABLE
		// ADD.
		Element changes = call("queryNormolColumnChanges", cmp);
		assertEquals("[addCol]", names(changes));
		assertEquals("ALTER TABLE J18T_T ADD NOTE VARCHAR(20) NULL", changes.getChild("addCol").getChildText("addcolsql"));
	}

	@Test
	public void columnChecks() throws Exception {
		String[] col = { "metadata_table=J18T_T", "column_code=C1", "columnname=c", "tablekey=0", "mandatory=Y",
				"data_type=INT", "addcol=C1", "updatecol=" };
		// The first save stores C1; saving the same sequence number again is refused as a
		// duplicate, and a non-numeric one as well.
		assertEquals("保存成功!", call("updateNormolColumn", with(col, "column_seq=1")).getChildText("retMessage"));
		assertEquals("业务序列号不能重复!", call("updateNormolColumn", with(col, "column_seq=1")).getChildText("retMessage"));
		assertEquals("业务序列号只能是数字!", call("updateNormolColumn", with(col, "column_seq=x")).getChildText("retMessage"));
		// The refused saves left only the one column.
		assertEquals(1, Db.count("select count(*) from mo_dad_norm_column where metadata_table = 'J18T_T'"));
	}

	@Test
	public void importPdmThenWorkbooks() throws Exception {
		// A temp jraf.home with a data folder; the property is restored in finally even if an
		// assertion fails.
		File home = Files.createTempDirectory("j18t").toFile();
		new File(home, "data").mkdir();
		String old = System.getProperty("jraf.home");
		System.setProperty("jraf.home", home.getPath());
		try {
			// A folder path is passed, not a .pdm file, so the import is refused.
			assertEquals("导入的必须是pdm文件", call("importMetaPdm", "filename=@" + home).getChildText("retMessage"));
			Element rsp = call("importMetaPdm", "filename=@" + getClass().getResource("J18T.pdm").getPath());
			assertEquals("200", rsp.getChildText("retCode"));
			List<String> pairs = new ArrayList<String>();
			// The PDM import answers with a zip of workbooks. Each entry is extracted into the
			// temp home, and its name prefix picks the request field it is sent under.
			ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(rsp.getChildText("filepath")));
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				File f = new File(home, e.getName());
				FileOutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[4096];
				for (int n; (n = zip.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				String kind = e.getName().startsWith("MetaData_Table") ? "moDadTable" : e.getName().startsWith(
						"MetaData_NormColumn") ? "moDadNormColumn" : e.getName().startsWith("MetaData_Index") ? "moDadIndex" : null;
				if (kind != null) {
					pairs.add(kind + "_excel=@" + f.getPath());
				}
			}
			zip.close();
			// Table, column and index workbooks must all be present.
			assertEquals(3, pairs.size());
			assertEquals("200", call("importMetaTableExcel", pairs.toArray(new String[0])).getChildText("retCode"));

			// a column sequence that is not a number fails the import, and the stored columns stay
			String norm = null;
			// Keeps the path of the column workbook; the last matching pair wins.
			for (String pair : pairs) {
				norm = pair.startsWith("moDadNormColumn") ? pair.substring(pair.indexOf('@') + 1) : norm;
			}
			// Finds the column_seq column's index from the template itself rather than a fixed
			// number. The template path is relative to the working folder.
			ExcelTemplateParse model = new ExcelTemplateParse("src/main/resources/excel/MetaData_NormColumn_Model.xls");
			model.parse(0);
			int seq = -1;
			for (Map.Entry<Integer, String> c : model.getColumns(0).entrySet()) {
				seq = "column_seq".equals(c.getValue()) ? c.getKey() : seq;
			}
			FileInputStream in = new FileInputStream(norm);
			Workbook wb = WorkbookFactory.create(in);
			in.close();
			Sheet sheet = wb.getSheetAt(0);
			// Puts "x" into the last row's sequence cell, which makes the re-import fail.
			sheet.getRow(sheet.getLastRowNum()).getCell(seq).setCellValue("x");
			FileOutputStream out = new FileOutputStream(norm);
			wb.write(out);
			out.close();
			// The failed import returns 300. The column checks after finally show the stored
			// columns are unchanged.
			assertEquals("300", call("importMetaTableExcel", "moDadNormColumn_excel=@" + norm).getChildText("retCode"));
		} finally {
			if (old == null) {
				System.clearProperty("jraf.home");
			} else {
				System.setProperty("jraf.home", old);
			}
		}
		// The "J18T_" filter matches both tables from the PDM.
		assertEquals("J18T_ACCT,J18T_CUST", text(call("queryMoDadTable", "metadata_table=J18T_"), "Record", "metadata_table"));
		assertEquals("ACCT_NO,CUST_NO,BAL", text(call("queryNormColumn", "metadata_table=J18T_ACCT"), "Record", "column_code"));
		Element cust = call("queryNormColumn", "metadata_table=J18T_CUST");
		assertEquals("CUST_NO,CUST_NAME", text(cust, "Record", "column_code"));
		// CUST_NO is the key and not mandatory; CUST_NAME is mandatory.
		assertEquals("1,0", text(cust, "Record", "table_key"));
		assertEquals("N,Y", text(cust, "Record", "mandatory"));
		// Checks the index's column and its unique flag in one compare.
		assertEquals("CUST_NAME:1", text(call("queryModadIndexDetail", "metadata_table=J18T_CUST",
				"index_name=IDX_J18T_CUST_NAME"), "Record", "index_column") + ":"
				+ text(call("queryMoDadIndex", "metadata_table=J18T_CUST"), "Record", "index_unique"));
	}

	/**
	 * Returns a copy with one more pair; the shared array stays unchanged between calls.
	 */
	private static String[] with(String[] pairs, String pair) {
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 1);
		all[pairs.length] = pair;
		return all;
	}

	/**
	 * Lists the child element names, such as "[addCol]", to check which kinds of change came back.
	 */
	private static String names(Element e) {
		List<String> names = new ArrayList<String>();
		for (Object o : e.getChildren()) {
			names.add(((Element) o).getName());
		}
		return names.toString();
	}

	@After
	public void cleanUp() throws Exception {
		// Dropped first, because the table exists only after dictionaryDdlAndCatalogue executes
		// its DDL.
		Db.exec("drop table if exists J18T_T");
		for (String t : new String[] { "mo_dad_table", "mo_dad_norm_column", "mo_dad_index" }) {
			// The escaped underscore limits the deletes to names beginning "J18T_".
			Db.exec("delete from " + t + " where metadata_table like 'J18T\\_%'");
		}
		Db.exec("delete from mo_dad_domains where domain_seq like 'J18T\\_%'");
		Db.exec("delete from mo_dad_datatype where general_dt like 'J18T\\_%'");
		Db.exec("delete from pcmc_subsys where id = 918001");
		// Removes the export files written to the working folder.
		new File("MYSQL_init.sql").delete();
		new File("MYSQL_index_init.sql").delete();
	}
}
