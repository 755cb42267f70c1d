/*
 * Builds KPIs through the KpiFormActorTest helpers, exports every enabled one to a workbook,
 * deletes them and imports the workbook back, comparing counts at each step. setUp adds a J21T
 * tree node and parameter rows on top of KpiFormActorTest.dataSource. tearDown removes them
 * together with KpiFormActorTest.cleanUp. A second round edits a derived formula in the exported
 * file so that it names a KPI that does not exist, imports the file, and reads the error workbook
 * fetched through kpiImportErrorFileDownload. That import stores nothing, so the counts stay at
 * zero.
 */
package com.valbetor.etl.kpiQuery;

import static com.valbetor.etl.kpiQuery.KpiFormActorTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J22 KPI workbook: the KPIs saved through the J21 forms exported, deleted and imported back; import errors. */
public class KpiWorkbookActorTest {

	/**
	 * Reads a workbook in either Excel format through WorkbookFactory. The stream is closed once
	 * the workbook is built, and also when creation throws.
	 */
	private static Workbook open(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			return WorkbookFactory.create(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns three counts joined by '/': enabled KPIs whose main name starts with J21T, base
	 * rules of J21T贷款 resolved as BALANCE or AMOUNT, and derived rules of J21T合计 whose condition
	 * equals K(code)+K(code), built in SQL from the two codes looked up. After the saves it reads
	 * 4/2/1.
	 */
	private static String kpis() throws Exception {
		return Db.count("select count(*) from mo_kpi_info where main_kpi_name like 'J21T%' and status = '1'") + "/"
				+ Db.count("select count(*) from mo_kpi_base b join mo_kpi_info i on i.kpi_id = b.kpi_id"
						+ " where i.main_kpi_name = 'J21T贷款' and b.rule_resolve in ('BALANCE', 'AMOUNT')") + "/"
				+ Db.count("select count(*) from mo_kpi_derive d join mo_kpi_info i on i.kpi_id = d.kpi_id"
						+ " where i.kpi_name = 'J21T合计' and d.rule_condition = concat('K(', "
						+ KpiFormActorTest.code("J21T贷款_余额") + ", ')+K(', " + KpiFormActorTest.code("J21T贷款_金额")
						+ ", ')')");
	}

	/**
	 * For each of the types B, C and I, takes the first record listed under main name J21T and
	 * deletes by its mainKpiCode. get(0) throws when a type lists nothing, so all three types must
	 * be present.
	 */
	private static void deleteAll() throws Exception {
		for (String type : new String[] { "B", "C", "I" }) {
			Element r = (Element) call("KpiQueryActor", "queryKpiInfo", "kpiType=" + type, "param.mainKpiName=J21T")
					.getChildren("Record").get(0);
			call("KpiDeleteActor", "deleteMoKpiInfos", "mainKpiCode=" + r.getChildText("mainKpiCode"));
		}
	}

	private static final String PKG_IMPORT = KpiImportActor.class.getName();

	/**
	 * Posts the workbook at path as import_excel to KpiImportActor.importKpiInfo and returns the
	 * response data.
	 */
	private static Element importFile(String path) throws Exception {
		return ActorMain.run(PKG_IMPORT, "importKpiInfo", ActorMain.buildRequest("import_excel=@" + path)).getRspData();
	}

	@Before
	public void setUp() throws Exception {
		KpiFormActorTest.dataSource();
		Db.exec("insert into mo_kpi_tree (node_id, node_code, node_name) values (99221, 'J21T', 'J21T分类')");
		Db.exec("insert into pcmc_knp_para (subscd, paratp, paracd, parana) values ('etl', 'bizLine', 'J21TB',"
				+ " 'J21T条线'), ('etl', 'kpiUsed', 'J21TU', 'J21T考核'), ('etl', 'exchType', 'Z', 'J21T折算'),"
				+ " ('etl', 'isminu', '0', 'J21T否')");
	}

	@Test
	public void exportDeleteImport() throws Exception {
		// saveBase and saveDerive return the result message. addNewKpiInput then adds the manual
		// KPI, which brings the counts to the 4/2/1 checked next.
		assertEquals("操作成功", KpiFormActorTest.saveBase("Z", "", "BALANCE > 0"));
		assertEquals("操作成功", KpiFormActorTest.saveDerive("J21T合计", "[KJ21T贷款_余额]+[KJ21T贷款_金额]"));
		call("KpiInsertActor", "addNewKpiInput", KpiFormActorTest.form("J21T手工", "rolecode=1"));
		assertEquals("4/2/1", kpis());

		// the list's filter is the export's: all types, names with J21T
		call("KpiQueryActor", "queryKpiInfo", "kpiType=", "param.mainKpiName=J21T");
		String path = ActorMain.run(KpiExportActor.class.getName(), "exportEnabledAllKpiInfo",
				ActorMain.buildRequest()).getRspFilePath();
		Sheet sheet = open(path).getSheetAt(0);
		// getLastRowNum is zero-based, so 4 means rows 0 to 4; rows 2, 3 and 4 are checked below.
		assertEquals(4, sheet.getLastRowNum());
		// Row 2 holds the base KPI, with its two rules joined in cell 12 as 余额,金额.
		assertEquals("J21T贷款|J21T贷款|余额,金额", sheet.getRow(2).getCell(4).getStringCellValue() + "|"
				+ sheet.getRow(2).getCell(5).getStringCellValue() + "|" + sheet.getRow(2).getCell(12).getStringCellValue());
		assertEquals("派生指标|[KJ21T贷款_余额]+[KJ21T贷款_金额]", sheet.getRow(3).getCell(5).getStringCellValue() + "|"
				+ sheet.getRow(3).getCell(13).getStringCellValue());
		assertEquals("手工指标", sheet.getRow(4).getCell(5).getStringCellValue());

		// Deleting all three types must empty every count before the import.
		deleteAll();
		assertEquals("0/0/0", kpis());
		assertEquals("操作成功", importFile(path).getChildText("retMessage"));
		assertEquals("4/2/1", kpis());

		// a derived formula naming an unknown KPI: the whole workbook is refused, the row's error written back
		Workbook wb = open(path);
		// Row 3 holds the derived KPI; its formula in cell 13 now names J21T没有, which exists
		// nowhere.
		wb.getSheetAt(0).getRow(3).getCell(13).setCellValue("[KJ21T贷款_余额]+[KJ21T没有]");
		File bad = File.createTempFile("j22t", ".xls");
		OutputStream out = new FileOutputStream(bad);
		wb.write(out);
		out.close();
		// deleteAll runs again because the successful import recreated the KPIs.
		deleteAll();
		Element r = importFile(bad.getPath());
		// successFlag 0 comes with filepathcode and filenamecode, which are passed back to fetch
		// the error file.
		assertEquals("0", r.getChildText("successFlag"));
		String errors = ActorMain.run(PKG_IMPORT, "kpiImportErrorFileDownload", ActorMain.buildRequest(
				"filepathcode=" + r.getChildText("filepathcode"), "filenamecode=" + r.getChildText("filenamecode")))
				.getRspFilePath();
		// In the error workbook, cell 16 of the failing row carries the message, while cell 16 of
		// the unchanged row 2 stays empty.
		Row row = open(errors).getSheetAt(0).getRow(3);
		assertEquals("J21T合计:统计规则中:J21T没有不存在", row.getCell(4).getStringCellValue() + ":"
				+ row.getCell(16).getStringCellValue());
		assertEquals("", open(errors).getSheetAt(0).getRow(2).getCell(16).getStringCellValue());
		// The temp copy must delete, and the counts stay 0/0/0, so the refused import stored no
		// row, not even the valid ones.
		assertTrue(bad.delete());
		assertEquals("0/0/0", kpis());
	}

	@After
	public void tearDown() throws Exception {
		// Removes the KPIs through KpiFormActorTest.cleanUp first, then the tree node and the J21T
		// parameter rows added in setUp.
		KpiFormActorTest.cleanUp();
		Db.exec("delete from mo_kpi_tree where node_id = 99221");
		Db.exec("delete from pcmc_knp_para where subscd = 'etl' and parana like 'J21T%'");
	}
}
