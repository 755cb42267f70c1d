/*
 * Exercises KpiValueActor's manual KPI values for KPI H25T_K: add, list, update, export, delete
 * and workbook import. setUp signs in by setting the jraf.user.* properties, keeping the old
 * values in saved, and inserts two departments, a user and the KPI. cleanUp restores the
 * properties and deletes those rows and every pi_org_input row whose object number starts with
 * H25T.
 */
package com.valbetor.etl.kpi.kpivalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.util.PkgUtil;

/** J25 manual KPI values through ActorMain, signed in as a user of the corporation H25T of its own. */
public class KpiValueActorTest {
	private static final String ACTOR = KpiValueActor.class.getName();
	/**
	 * The user and department ids match the rows inserted in setUp, so the actor sees a user of
	 * department H25T1.
	 */
	private static final String[][] USER = { { "jraf.user.id", "9250" }, { "jraf.user.code", "H25T_U" },
			{ "jraf.user.deptid", "9251" }, { "jraf.user.dept", "H25T1" }, { "jraf.user.corp", "H25T" },
			{ "jraf.user.area", "H25T" } };
	/**
	 * Property values from before setUp, null where a property was unset; cleanUp clears those
	 * instead of restoring them.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();

	private static PkgUtil run(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs));
	}

	private static Element call(String method, String... pairs) throws Exception {
		return run(method, pairs).getRspData();
	}

	/**
	 * Adds a value for one org from the given start date up to a fixed end date.
	 */
	private static Element add(String org, String value, String start) throws Exception {
		return call("addKpiValue", "kpicode=H25T_K", "kpivalue=" + value, "patype=10", "deptcode=" + org,
				"startdate=" + start, "enddate=2026-06-30");
	}

	/**
	 * Lists the KPI's values as objno:objname:kpivalue:startdate; objname is the department name
	 * inserted in setUp.
	 */
	private static List<String> list() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Object o : call("queryKpiValuePage", "paType=10", "kpiCode=H25T_K").getChildren("Record")) {
			Element r = (Element) o;
			rows.add(r.getChildText("objno") + ":" + r.getChildText("objname") + ":" + r.getChildText("kpivalue")
					+ ":" + r.getChildText("startdate"));
		}
		return rows;
	}

	/**
	 * Row 0 holds the validity range and row 1 the headers; the two data rows start at index 2,
	 * which the import reports as its third row.
	 */
	private static File workbook(String kpiName) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		String[][] rows = { { "生效日期", "2027-01-01", "失效日期", "2027-06-30" }, { "机构号", "机构名称", "指标名称", "指标值" },
				{ "H25T1", "H25甲", kpiName, "5.5" }, { "H25T2", "H25乙", kpiName, "6" } };
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		File file = File.createTempFile("H25T", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	@Before
	public void setUp() throws Exception {
		for (String[] p : USER) {
			saved.put(p[0], System.setProperty(p[0], p[1]));
		}
		Db.exec("insert into pcmc_dept (deptid, deptcode, deptname, areano, corpcode) values (9251, 'H25T1', 'H25甲', 'H25T', 'H25T'),"
				+ " (9252, 'H25T2', 'H25乙', 'H25T', 'H25T')");
		Db.exec("insert into pcmc_user (userid, usercode, username, corpcode, deptid) values (9250, 'H25T_U', 'H25用户', 'H25T', 9251)");
		Db.exec("insert into mo_kpi_info (kpi_id, area_no, kpi_code, kpi_name, kpi_type) values (92501, 'H25T', 'H25T_K', 'H25录入', 'I')");
	}

	@Test
	public void addListUpdateDeleteExport() throws Exception {
		assertEquals("200", add("H25T1", "100.5", "2026-01-01").getChildText("retCode"));
		assertEquals("200", add("H25T2", "80", "2026-01-01").getChildText("retCode"));
		// Values come back with six decimals, so 100.5 lists as 100.500000.
		assertEquals("[H25T1:H25甲:100.500000:2026-01-01, H25T2:H25乙:80.000000:2026-01-01]", list().toString());

		// Same org with a start inside the existing range up to the same end date, so the ranges
		// overlap and the add is rejected with 300.
		Element overlap = add("H25T2", "81", "2026-03-01");
		assertEquals("300", overlap.getChildText("retCode"));
		assertEquals("生效日期、失效日期不能交叉!", overlap.getChildText("retMessage"));

		// Db.count reads the single input_id of each org's row.
		int first = Db.count("select input_id from pi_org_input where obj_no = 'H25T1'");
		int second = Db.count("select input_id from pi_org_input where obj_no = 'H25T2'");
		assertEquals("200", call("updateKpiValue", "inputid=" + first, "kpivalue=66").getChildText("retCode"));
		assertEquals("[H25T1:H25甲:66.000000:2026-01-01, H25T2:H25乙:80.000000:2026-01-01]", list().toString());

		String export = run("kpiValue_export").getRspFilePath();
		assertTrue(export, new File(export).length() > 0);

		// Single delete takes INPUT_ID and batch delete takes inputIds; both report flag true,
		// after which the list is empty.
		assertEquals("true", call("deleteKpiValues", "INPUT_ID=" + first).getChildText("flag"));
		assertEquals("true", call("deleteBatchKpiValues", "inputIds=" + second).getChildText("flag"));
		assertEquals("[]", list().toString());
	}

	@Test
	public void importWorkbook() throws Exception {
		// An unknown KPI name rejects the whole workbook, so no row is stored.
		Element unknown = call("importKpiValue", "kpiValue_excel=@" + workbook("H25无").getPath(), "kpiflag=10");
		assertEquals("找不到考核指标：H25无", unknown.getChildText("retMessage"));
		assertEquals(0, Db.count("select count(*) from pi_org_input where obj_no like 'H25T%'"));

		assertEquals("200", call("importKpiValue", "kpiValue_excel=@" + workbook("H25录入").getPath(), "kpiflag=10").getChildText("retCode"));
		// Both rows are stored with the range from the workbook's first row.
		assertEquals(2, Db.count("select count(*) from pi_org_input where kpi_code = 'H25T_K' and area_no = 'H25T'"
				+ " and start_date = '2027-01-01' and end_date = '2027-06-30' and kpi_value in (5.5, 6)"));
		// Importing the same range again fails at the first data row, the sheet's third row, since
		// a value already exists there.
		assertEquals("第3行 ,在该日期段已存在指标值!", call("importKpiValue", "kpiValue_excel=@" + workbook("H25录入").getPath(),
				"kpiflag=10").getChildText("retMessage"));
	}

	@After
	public void cleanUp() throws Exception {
		for (String[] p : USER) {
			if (saved.get(p[0]) == null) {
				System.clearProperty(p[0]);
			} else {
				System.setProperty(p[0], saved.get(p[0]));
			}
		}
		Db.exec("delete from pi_org_input where obj_no like 'H25T%'");
		Db.exec("delete from pcmc_dept where deptid in (9251, 9252)");
		Db.exec("delete from pcmc_user where userid = 9250");
		Db.exec("delete from mo_kpi_info where kpi_id = 92501");
	}
}
