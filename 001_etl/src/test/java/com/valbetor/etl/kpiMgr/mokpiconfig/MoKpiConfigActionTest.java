package com.valbetor.etl.kpiMgr.mokpiconfig;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J20 KPI data-source configuration through ActorMain: save, export, delete, import back. */
public class MoKpiConfigActionTest {
	private static final String ACTOR = MoKpiConfigAction.class.getName();

	private static String[] form(String srcName, String... cols) {
		List<String> p = new ArrayList<String>(Arrays.asList("data_src=J20T_S", "src_name=" + srcName, "mo_type=ALL",
				"src_name_old=M1",
				"data_table_all_f=j20t_src", "date_key=data_date", "org_biz_key=org_no"));
		for (String c : cols) {
			p.addAll(Arrays.asList("data_column=" + c, "col_type=S", "col_name_p=名" + c, "col_rule_p=" + c,
					"use_type=SUM", "input_box_type=01", "dict_type=", "currency_column=CCY", "sort_no=1"));
		}
		return p.toArray(new String[0]);
	}

	private static String rows() throws Exception {
		return Db.count("select count(*) from mo_kpi_data_table where data_src = 'J20T_S' and src_name = 'M2'"
				+ " and mo_type = 'ALL' and date_key = 'data_date'") + "/"
				+ Db.count("select count(*) from mo_kpi_data_col where data_src = 'J20T_S' and use_type = 'SUM'"
						+ " and col_type = 'S' and input_box_type = '01' and currency_column = 'CCY'");
	}

	@Test
	public void saveExportDeleteImport() throws Exception {
		File home = new File(System.getProperty("java.io.tmpdir"), "j20t");
		new File(home, "data").mkdirs();
		System.setProperty("jraf.home", home.getPath());

		Element r = ActorMain.run(ACTOR, "checkMoKpiConfig", ActorMain.buildRequest(form("M1", "BAL", "AMT", "CCY")))
				.getRspData();
		assertEquals("200", r.getChildText("retCode"));
		r = ActorMain.run(ACTOR, "checkMoKpiConfig", ActorMain.buildRequest(form("M1"))).getRspData();
		assertEquals("该模型编码已经存在！", r.getChildText("retMessage"));
		ActorMain.run(ACTOR, "checkMoKpiConfigForUpdate",
				ActorMain.buildRequest(form("M2", "BAL", "AMT", "CCY")));
		assertEquals("1/3", rows());

		String zip = ActorMain.run(ACTOR, "exportMoKpiDataExcel", ActorMain.buildRequest("data_src_list=J20T_S"))
				.getRspFilePath();
		ActorMain.run(ACTOR, "deleteMoKpiConfig", ActorMain.buildRequest("data_src_checkboxs=J20T_S"));
		assertEquals("0/0", rows());
		r = ActorMain.run(ACTOR, "importMoKpiConfig", ActorMain.buildRequest("impFile=@" + zip)).getRspData();
		assertEquals("导入成功", r.getChildText("retMessage"));
		assertEquals("1/3", rows());
	}

	@Test
	public void importOfBlankTemplateListsErrors() throws Exception {
		String tp = ActorMain.run(ACTOR, "exportExcelTp", ActorMain.buildRequest()).getRspFilePath();
		Element r = ActorMain.run(ACTOR, "importMoKpiConfig", ActorMain.buildRequest("impFile=@" + tp)).getRspData();
		assertEquals("300", r.getChildText("retCode"));
		assertEquals("导入失败！模型编码不能为空,模型名称不能为空,模型类型不能为空,", r.getChildText("retMessage"));
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("delete from mo_kpi_data_table where data_src = 'J20T_S'");
		Db.exec("delete from mo_kpi_data_col where data_src = 'J20T_S'");
	}
}
