package com.valbetor.etl.kpi.actor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J23 KPI workbook import through ActorMain, in the corporation H23T of its own. */
public class KpiImportActorTest {
	private String corp;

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
	public void setUp() throws Exception {
		corp = System.setProperty("jraf.user.corp", "H23T");
		Db.exec("insert into pcmc_knp_para (subscd, paratp, paracd, parana) values ('pams', 'bizLine', 'H23B', 'H23零售')");
		Db.exec("insert into mo_kpi_tree (node_id, node_code, node_name) values (92301, 'H23T', 'H23存款')");
		Db.exec("insert into sys_pub_dict (dict_type, dict_code, dict_name) values ('kpiUsed', 'H23U', 'H23考核'), ('isminu', 'H23N', 'H23是')");
	}

	@Test
	public void inputAndDerivedKpis() throws Exception {
		assertEquals("200", importKpis("", "[KH23导入0]*2").getChildText("retCode"));
		assertEquals(2, Db.count("select count(*) from mo_kpi_info where area_no = 'H23T' and biz_line = 'H23B'"
				+ " and kpi_category_id = 92301 and kpi_used = 'H23U' and kpi_code like concat(main_kpi_code, 'A0000')"));
		assertEquals(1, Db.count("select count(*) from mo_kpi_derive d join mo_kpi_info i on i.kpi_id = d.kpi_id"
				+ " join mo_kpi_info k on k.kpi_name = 'H23导入0' and k.area_no = 'H23T'"
				+ " where i.kpi_name = 'H23导入1' and d.rule_condition = concat('K(', k.kpi_code, ')*2')"));
	}

	@After
	public void cleanUp() throws Exception {
		if (corp == null) {
			System.clearProperty("jraf.user.corp");
		} else {
			System.setProperty("jraf.user.corp", corp);
		}
		Db.exec("delete from mo_kpi_derive where kpi_id in (select kpi_id from mo_kpi_info where area_no = 'H23T')");
		Db.exec("delete from mo_kpi_info where area_no = 'H23T'");
		Db.exec("delete from pcmc_knp_para where paracd = 'H23B'");
		Db.exec("delete from mo_kpi_tree where node_id = 92301");
		Db.exec("delete from sys_pub_dict where dict_code in ('H23U', 'H23N')");
	}
}
