/*
 * Drives KpiConfigActor to save, update, view and delete input, derived and base KPIs, and
 * KpiImportActor to load KPIs from a generated workbook. user() sets jraf.user.corp to H23T and
 * keeps its previous value, which cleanUp restores before deleting every row keyed on area H23T or
 * the fixture codes. KPI codes are generated by the actor, so tests look them up by name with
 * code() and use them in later calls and in expected rule strings.
 */
package com.valbetor.etl.kpi.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.PkgUtil;

/** J23 service-based KPI configuration and workbook import through ActorMain, in the corporation H23T of its own. */
public class KpiConfigActorTest {
	private static final String ACTOR = KpiConfigActor.class.getName();
	/**
	 * Row number 1 plus a validity range, appended to every derived and base KPI request.
	 */
	private static final String RULE = "hanghao=1;startDate1=2026-01-01;endDate1=2099-12-31;";
	private String corp;

	/**
	 * Splits the pairs on ';'. A trailing ';', as in RULE, adds no empty entry, since String.split
	 * drops trailing empty strings.
	 */
	private static PkgUtil run(String method, String pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs.split(";")));
	}

	private static Element call(String method, String pairs) throws Exception {
		return run(method, pairs).getRspData();
	}

	/**
	 * Reads, over plain JDBC, the code of the H23T KPI with the given name, closing the connection
	 * in finally. It returns null when no row matches, which the tests use to prove deletes and
	 * rejected saves.
	 */
	private static String code(String kpiName) throws Exception {
		Connection c = JrafSessionFactory.getInstance().getDataSource().getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(
					"select kpi_code from mo_kpi_info where area_no = 'H23T' and kpi_name = '" + kpiName + "'");
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	private static Element importKpis(String... rules) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int r = 0; r < rules.length; r++) {
			String[] cells = { String.valueOf(r + 1), "H23零售", "H23存款", "H23考核", "H23导入" + r,
					rules[r].length() == 0 ? "手工指标" : "派生指标", "√", "", "√", "", "", "H23是", "", rules[r] };
			Row row = sheet.createRow(r + 2);
			for (int c = 0; c < cells.length; c++) {
				row.createCell(c).setCellValue(cells[c]);
			}
		}
		File file = File.createTempFile("H23T", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return ActorMain.run(KpiImportActor.class.getName(), "importKpiInfo",
				ActorMain.buildRequest("import_excel=@" + file.getPath())).getRspData();
	}

	@Before
	public void user() {
		// System.setProperty returns the previous value, kept for cleanUp; it is null when the
		// property was unset.
		corp = System.setProperty("jraf.user.corp", "H23T");
	}

	@Test
	public void inputAndDerivedKpis() throws Exception {
		assertEquals("200", call("saveInputKpi", "kpiName=H23甲;nodeId=1;applyTypeOrg=1;sumWayA=A").getChildText("retCode"));
		assertEquals("200", call("saveInputKpi", "kpiName=H23乙;nodeId=1;applyTypeOrg=1;sumWayA=A").getChildText("retCode"));
		String a = code("H23甲"), b = code("H23乙");
		// An input KPI code is H23T, then I, five digits and A0000.
		assertTrue(a, a.matches("H23TI\\d{5}A0000"));

		// The rule names KPIs in brackets; the stored rule_condition replaces each name with
		// K(code), and the level is expected to be 3.
		assertEquals("200", call("saveDeriveKpi", "kpiName=H23丙;nodeId=1;" + RULE + "customRule1=[KH23甲]+[KH23乙]").getChildText("retCode"));
		String c = code("H23丙");
		assertEquals(1, Db.count("select count(*) from mo_kpi_derive d join mo_kpi_info i on i.kpi_id = d.kpi_id"
				+ " where i.kpi_code = '" + c + "' and i.kpi_level = 3 and d.rule_condition = 'K(" + a + ")+K(" + b + ")'"));

		// The update keeps the generated code while the name, the rule and the category node (2)
		// change.
		assertEquals("200", call("updateDeriveKpi", "kpiCode=" + c + ";kpiName=H23丁;nodeId=2;" + RULE + "customRule1=[KH23甲]*2").getChildText("retCode"));
		assertEquals(c, code("H23丁"));
		String json = run("viewDeriveKpi", "kpiCode=" + c).getRspJsonData();
		assertTrue(json, json.contains("\"ruleCondition\":\"K(" + a + ")*2\"") && json.contains("\"kpiCategoryId\":2"));

		call("updateInputKpi", "kpiCode=" + a + ";kpiName=H23戊;nodeId=1;applyTypeManager=1");
		// Switching from org to manager applicability gives applyType 2.
		assertTrue(run("viewInputKpi", "kpiCode=" + a).getRspJsonData().contains("\"applyType\":\"2\""));

		// Deleting the derived KPI removes both its info row and every derive row that uses K(a).
		assertEquals("200", call("deleteKpiInfo", "kpiCode=" + c).getChildText("retCode"));
		assertEquals(null, code("H23丁"));
		assertEquals(0, Db.count("select count(*) from mo_kpi_derive where rule_condition like 'K(" + a + ")%'"));
	}

	@Test
	public void derivedRuleChecks() throws Exception {
		call("saveInputKpi", "kpiName=H23甲;nodeId=1;applyTypeOrg=1;sumWayA=A");
		Element unknown = call("saveDeriveKpi", "kpiName=H23丙;" + RULE + "customRule1=[KH23无]+[KH23甲]");
		assertEquals("300", unknown.getChildText("retCode"));
		// The unknown name is rejected with 300, and nothing is saved under H23丙.
		assertEquals("指标[[KH23无]]不存在！", unknown.getChildText("retMessage"));
		assertEquals(null, code("H23丙"));

		call("saveDeriveKpi", "kpiName=H23丙;" + RULE + "customRule1=[KH23甲]+1");
		call("saveDeriveKpi", "kpiName=H23丁;" + RULE + "customRule1=([KH23丙]+1)*2");
		String c = code("H23丙");
		// H23丁 already depends on H23丙, so making H23丙 depend on H23丁 closes a loop; the message
		// names c twice.
		Element loop = call("updateDeriveKpi", "kpiCode=" + c + ";kpiName=H23丙;" + RULE + "customRule1=[KH23丁]+1");
		assertEquals("当前指标[" + c + "]在指标[" + c + "]中存在依赖，存在依赖闭环！", loop.getChildText("retMessage"));
		// Deleting an unknown code reports that it does not exist.
		assertEquals("指标[H23T无]不存在！", call("deleteKpiInfo", "kpiCode=H23T无").getChildText("retMessage"));
	}

	@Test
	public void baseKpiOnDataSource() throws Exception {
		// Data source H23T on table pi_org_input, with KPI_VALUE as a SUM column and OBJ_NO as a
		// WHERE column.
		Db.exec("insert into mo_kpi_data_table (data_src, src_name, data_table_all_f) values ('H23T', 'H23T', 'pi_org_input')");
		Db.exec("insert into mo_kpi_data_col (data_src, data_column, col_name_p, col_rule_p, use_type, input_box_type, sort_no)"
				+ " values ('H23T', 'KPI_VALUE', '值', 'SUM(KPI_VALUE)', 'SUM', '01', 1), ('H23T', 'OBJ_NO', '对象', 'OBJ_NO', 'WHERE', '01', 2)");
		// Each call puts its own kpiName right after the dataColumn1 entry by replacing ",值;".
		String base = "acctfg=H23T;nodeId=1;sumWayA=A;sumRowNo=1;sumRowNoStr=1;dataColumn1=01,KPI_VALUE,值;" + RULE;
		assertEquals("200", call("saveBaseKpi", base.replace(",值;", ",值;kpiName=H23余额;") + "OBJ_NO1=01;OBJ_NO_opeart1==").getChildText("retCode"));
		// The saved name is the given kpiName, an underscore and the column label; base codes
		// match H23T, B, five digits and A0100.
		String k = code("H23余额_值");
		assertTrue(k, k.matches("H23TB\\d{5}A0100"));
		// The condition is stored with T plus the data source as the table prefix; the doubled
		// quotes are SQL escapes for the literal '01'.
		assertEquals(1, Db.count("select count(*) from mo_kpi_base b join mo_kpi_info i on i.kpi_id = b.kpi_id where i.kpi_code = '" + k
				+ "' and b.rule_resolve = 'SUM(KPI_VALUE)' and b.rule_condition = 'TH23T.OBJ_NO =  ''01'''"));

		assertEquals("200", call("updateBaseKpi", "kpiCode=" + k + ";kpiName=H23L2;" + base + "OBJ_NO1=02;OBJ_NO_opeart1==").getChildText("retCode"));
		assertEquals(k, code("H23L2_值"));
		// The view shows the column label in place of OBJ_NO, with the updated value '02'.
		assertTrue(run("viewBaseKpi", "kpiCode=" + k).getRspJsonData().contains("TH23T.对象 =  '02'"));

		// A custom rule naming a column the data source lacks is rejected with a message naming
		// rule 1.
		Element bad = call("saveBaseKpi", base.replace(",值;", ",值;kpiName=H23坏;") + "customRule1=NO_SUCH_COL > 1");
		assertEquals("第1自定义规则有误！", bad.getChildText("retMessage"));
	}

	@Test
	public void workbookImport() throws Exception {
		// Business line, tree node and dictionary rows whose names match the workbook cells, so
		// the import can resolve them to H23B, 92301, H23U and H23N.
		Db.exec("insert into pcmc_knp_para (subscd, paratp, paracd, parana) values ('pams', 'bizLine', 'H23B', 'H23零售')");
		Db.exec("insert into mo_kpi_tree (node_id, node_code, node_name) values (92301, 'H23T', 'H23存款')");
		Db.exec("insert into sys_pub_dict (dict_type, dict_code, dict_name) values ('kpiUsed', 'H23U', 'H23考核'), ('isminu', 'H23N', 'H23是')");
		assertEquals("200", importKpis("", "[KH23导入0]*2").getChildText("retCode"));
		// Both imported KPIs carry the resolved codes, and each kpi_code is its main_kpi_code
		// followed by A0000.
		assertEquals(2, Db.count("select count(*) from mo_kpi_info where area_no = 'H23T' and biz_line = 'H23B'"
				+ " and kpi_category_id = 92301 and kpi_used = 'H23U' and kpi_code like concat(main_kpi_code, 'A0000')"));
		assertEquals(1, Db.count("select count(*) from mo_kpi_derive d join mo_kpi_info i on i.kpi_id = d.kpi_id"
				+ " join mo_kpi_info k on k.kpi_name = 'H23导入0' and k.area_no = 'H23T'"
				+ " where i.kpi_name = 'H23导入1' and d.rule_condition = concat('K(', k.kpi_code, ')*2')"));

		// A rule naming an unknown KPI fails the import with 400, and the count of 2 below shows
		// that this workbook added no row.
		Element bad = importKpis("", "[KH23无此]*2");
		assertEquals("400", bad.getChildText("retCode"));
		// filepathcode is decrypted and then URL-decoded twice to give the path of the workbook
		// the import returns.
		String path = URLDecoder.decode(URLDecoder.decode(Crypto.decodeByKey("CHANGEME", bad.getChildText("filepathcode")), "utf-8"), "utf-8");
		// Row index 3 is the second KPI row, since data starts at index 2; column 16 carries that
		// row's error.
		Cell error = WorkbookFactory.create(new File(path)).getSheetAt(0).getRow(3).getCell(16);
		assertEquals("统计规则中:KH23无此指标不存在", error.getStringCellValue());
		assertEquals(2, Db.count("select count(*) from mo_kpi_info where area_no = 'H23T'"));
	}

	@After
	public void cleanUp() throws Exception {
		if (corp == null) {
			System.clearProperty("jraf.user.corp");
		} else {
			System.setProperty("jraf.user.corp", corp);
		}
		// Child rows go first, because they are found through mo_kpi_info rows that the next
		// statement deletes.
		for (String t : new String[] { "mo_kpi_base", "mo_kpi_derive" }) {
			Db.exec("delete from " + t + " where kpi_id in (select kpi_id from mo_kpi_info where area_no = 'H23T')");
		}
		Db.exec("delete from mo_kpi_info where area_no = 'H23T'");
		Db.exec("delete from mo_kpi_data_col where data_src = 'H23T'");
		Db.exec("delete from mo_kpi_data_table where data_src = 'H23T'");
		Db.exec("delete from pcmc_knp_para where paracd = 'H23B'");
		Db.exec("delete from mo_kpi_tree where node_id = 92301");
		Db.exec("delete from sys_pub_dict where dict_code in ('H23U', 'H23N')");
	}
}
