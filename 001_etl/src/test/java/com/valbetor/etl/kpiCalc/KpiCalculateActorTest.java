/*
 * Recalculates single KPIs through calculateSingleKpi on the fixture scripts of 004_kpicalc for
 * area 0001 and one data date, then checks pi_org_kpi values and the queryKpiInfo listing. setUp
 * sets jraf.user.corp to 0001 and loads the clean script and then the data script. cleanUp runs
 * the clean script again, deletes defaultFlowCode rows from four temporary tables and clears the
 * property.
 */
package com.valbetor.etl.kpiCalc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/**
 * J26 recalculation of one KPI through 004_kpicalc, on the KPI set of its run test (area 0001, 2026-12-01).
 */
public class KpiCalculateActorTest {
	private static final String ACTOR = KpiCalculateActor.class.getName();
	/**
	 * The path is relative to the working directory, so the test must run from the 001_etl module
	 * directory.
	 */
	private static final String RES = "../004_kpicalc/src/test/resources/";

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/** "retCode retMessage" of calculateSingleKpi */
	private static String calc(String dataDate, String kpiCode) throws Exception {
		Element r = call("calculateSingleKpi", "dataDate=" + dataDate, "kpiCode=" + kpiCode);
		return r.getChildText("retCode") + " " + r.getChildText("retMessage");
	}

	private static String values(String kpiCode) throws Exception {
		return Db.text("SELECT GROUP_CONCAT(CONCAT(org_no, '=', CAST(kpi_value AS DOUBLE)) ORDER BY org_no SEPARATOR ' ')"
				+ " FROM pi_org_kpi WHERE data_date = '2026-12-01' AND kpi_code = '" + kpiCode + "'");
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("jraf.user.corp", "0001");
		Db.script(RES + "kpi-run-clean.sql");
		Db.script(RES + "kpi-run.sql");
	}

	@Test
	public void recalculateBaseDerivedAndBadDate() throws Exception {
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTA"));
		assertEquals("KT001=480 KT002=450 KT003=30", values("KTA"));
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTB"));
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTC"));
		// KTC is checked after KTB is recalculated; it exceeds KTA by 18, 15 and 3.
		assertEquals("KT001=498 KT002=465 KT003=33", values("KTC"));
		// A slash-separated date makes the calculation fail with 300.
		assertEquals("300 执行计算异常！，计算失败！", calc("2026/12/01", "KTA"));

		List<String> codes = new ArrayList<String>();
		for (Object o : call("queryKpiInfo", "param.kpiName=amount", "pageNum=1").getChildren("Record")) {
			codes.add(((Element) o).getChildText("kpiCode"));
		}
		// The name filter returns these four codes, in this order.
		assertEquals("[KTB, KTC, KTD, KTE]", codes.toString());
	}

	@After
	public void cleanUp() throws Exception {
		Db.script(RES + "kpi-run-clean.sql");
		// Temporary rows left under defaultFlowCode are deleted here in addition to what the clean
		// script removes.
		for (String t : new String[] { "ca_tmp_kpi_info", "ca_tmp_dept", "ca_tmp_manager", "ca_tmp_para_org" }) {
			Db.exec("DELETE FROM " + t + " WHERE flow_code = 'defaultFlowCode'");
		}
		System.clearProperty("jraf.user.corp");
	}
}
