/*
 * Drives KpiDataTableActor to add a data-source table with columns, update and delete a column,
 * register catalogue tables through initData, and delete a table with its columns. Rows use data
 * sources starting with J19T_ and a real table j19t_loan, which cleanUp drops and deletes.
 */
package com.valbetor.etl.kpiMgr.datatable;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J19 KPI data-source tables and columns, run through ActorMain as a client request would. */
public class KpiDataTableActorTest {
	private static final String ACTOR = KpiDataTableActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Lists a data source's columns as dataColumn:useType from the Results1 element, in response
	 * order.
	 */
	private static List<String> cols(String dataSrc) throws Exception {
		List<String> cols = new ArrayList<String>();
		for (Object o : call("queryCol", "type=all", "dataSrc=" + dataSrc).getChild("Results1").getChildren("Record")) {
			Element r = (Element) o;
			cols.add(r.getChildText("dataColumn") + ":" + r.getChildText("useType"));
		}
		return cols;
	}

	@Test
	public void tableColumnsAddUpdateDeleteAndInit() throws Exception {
		assertEquals("200", call("addTable", "dataSrc=J19T_S", "useFlag=on", "allf=j19t_src").getChildText("retCode"));
		for (String c : new String[] { "BAL", "AMT", "CCY" }) {
			assertEquals("200", call("addCol", "dataSrc=J19T_S", "useFlag=on", "dataColumn=" + c, "colType=S",
					"useType=SUM").getChildText("retCode"));
		}
		// The columns come back sorted by name, not in the order they were added.
		assertEquals("[AMT:SUM, BAL:SUM, CCY:SUM]", cols("J19T_S").toString());
		call("updateCol", "dataSrc=J19T_S", "dataCol=AMT", "colType=S", "useType=WHERE", "useFlag=on");
		// dataCols entries take the form dataSrc@column.
		call("delCol", "dataCols=J19T_S@CCY");
		assertEquals("[AMT:WHERE, BAL:SUM]", cols("J19T_S").toString());

		// from the catalogue: a table registered in the metadata with its data source (account type)
		Db.exec("create table j19t_loan (org_no varchar(10), bal decimal(18,2))");
		Db.exec("insert into mo_dad_table (table_name, acct_type, acct_level) values ('j19t_loan', 'J19T_L', '1')");
		call("initData");
		// initData registers j19t_loan's columns under its account type J19T_L, with lower-case
		// names and an empty use type.
		assertEquals("[bal:, org_no:]", cols("J19T_L").toString());

		Element t = (Element) call("queryTable", "type=condition", "look.dataTableName=j19t_loan")
				.getChild("Results1").getChildren("Record").get(0);
		assertEquals("J19T_L", t.getChildText("dataSrc"));
		// Deleting the table by its dataid also removes its columns, as the next count checks.
		assertEquals("200", call("delTable", "dataids=" + t.getChildText("dataid")).getChildText("retCode"));
		assertEquals(0, Db.count("select count(*) from mo_kpi_data_col where data_src = 'J19T_L'"));
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("drop table if exists j19t_loan");
		Db.exec("delete from mo_dad_table where table_name = 'j19t_loan'");
		// The escaped underscore matches only a literal underscore after J19T.
		Db.exec("delete from mo_kpi_data_table where data_src like 'J19T\\_%'");
		Db.exec("delete from mo_kpi_data_col where data_src like 'J19T\\_%'");
	}
}
