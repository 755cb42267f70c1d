/*
 * Seeds KPI definitions, one base rule, one derived rule and organisation results under area H24T
 * and ids 924xx, then queries them through KpiInfoActor and compares the Record children of each
 * response. call runs one actor method and returns its response data. values turns each Record
 * into its chosen fields joined by ':'. cleanUp deletes the seeded rows by the same keys after
 * each test.
 */
package com.valbetor.etl.kpiQuery;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J24 KPI info and results through ActorMain, on KPIs H24T_* of its own. */
public class KpiInfoActorTest {
	private static final String ACTOR = KpiInfoActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Rows keep the order of the response; kpiCode and kpiName give, for example, H24T_A:H24T甲. A
	 * missing child appends the text null.
	 */
	private static List<String> values(Element parent, String... names) {
		List<String> rows = new ArrayList<String>();
		for (Object o : parent.getChildren("Record")) {
			StringBuilder row = new StringBuilder();
			for (String name : names) {
				row.append(row.length() > 0 ? ":" : "").append(((Element) o).getChildText(name));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	@Test
	public void kpisRulesAndResults() throws Exception {
		Db.exec("insert into mo_kpi_info (kpi_id, area_no, kpi_code, kpi_name, kpi_type) values (92401, 'H24T', 'H24T_A', 'H24T甲', 'B'),"
				+ " (92402, 'H24T', 'H24T_B', 'H24T乙', 'I'), (92403, 'H24T', 'H24T_C', 'H24T丙', 'C')");
		Db.exec("insert into mo_kpi_base (kpi_id, rule_id, rule_condition) values (92401, 1, 'T1.X = 1')");
		Db.exec("insert into mo_kpi_derive (kpi_id, rule_id, rule_condition) values (92403, 1, 'K(H24T_A)+K(H24T_B)*2')");
		Db.exec("insert into pi_org_kpi (data_date, org_no, kpi_code, kpi_value) values ('2026-06-30', 'H24T1', 'H24T_A', 12.5),"
				+ " ('2026-06-30', 'H24T2', 'H24T_A', 7), ('2026-05-31', 'H24T1', 'H24T_A', 3)");

		assertEquals("[H24T_A:H24T甲, H24T_B:H24T乙, H24T_C:H24T丙]",
				values(call("queryMoKpiInfo", "kpiNameOrCode=H24T_", "pageNum=1"), "kpiCode", "kpiName").toString());
		assertEquals("[H24T_B]", values(call("queryMoKpiInfo", "kpiNameOrCode=H24T", "kpiType=I"), "kpiCode").toString());
		assertEquals("[1:T1.X = 1]", values(call("queryMoKpiBase", "kpiID=92401"), "ruleId", "ruleCondition").toString());
		// The derived rule K(H24T_A)+K(H24T_B)*2 of 92403 is expected to yield the two codes it
		// names, in formula order.
		assertEquals("[H24T_A, H24T_B]", values(call("queryDeriveKpiRule", "kpiID=92403"), "kpiCode").toString());

		// Only the two results dated 2026-06-30 are expected; params.dataDate filters out the
		// 2026-05-31 row of H24T1. Values come back with six decimals, so 12.5 reads 12.500000.
		Element results = call("queryPiOrgKpi", "kpiCode=H24T_A", "params.dataDate=2026-06-30");
		assertEquals("[H24T甲]", values(results.getChild("Results1"), "kpiName").toString());
		assertEquals("[2026-06-30:H24T1:12.500000, 2026-06-30:H24T2:7.000000]",
				values(results.getChild("Results2"), "dataDate", "orgNo", "kpiValue").toString());
	}

	@After
	public void cleanUp() throws Exception {
		// The backslash makes the underscore literal in LIKE, so only codes starting with H24T_
		// match.
		Db.exec("delete from pi_org_kpi where kpi_code like 'H24T\\_%'");
		Db.exec("delete from mo_kpi_base where kpi_id = 92401");
		Db.exec("delete from mo_kpi_derive where kpi_id = 92403");
		Db.exec("delete from mo_kpi_info where area_no = 'H24T'");
	}
}
