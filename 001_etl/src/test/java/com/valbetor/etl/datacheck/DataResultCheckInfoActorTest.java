/*
 * Checks that getDataResultCheckInfo lists ca_chk_result rows filtered by configuration id, plan
 * name, business line and configuration name. Each test inserts its own rows, all with ids
 * starting J17T_, and the @After method deletes them by that prefix so the table's other rows stay
 * untouched.
 */
package com.valbetor.etl.datacheck;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J17 check results (written by the outside check program) listed through ActorMain. */
public class DataResultCheckInfoActorTest {

	/**
	 * Runs the actor method on a request built from name=value pairs and turns each Record child
	 * of the response into "data_date:chk_conf_id:chk_result", in response order.
	 */
	private static List<String> results(String... pairs) throws Exception {
		List<String> rows = new ArrayList<String>();
		Element rsp = ActorMain.run(DataResultCheckInfoActor.class.getName(), "getDataResultCheckInfo",
				ActorMain.buildRequest(pairs)).getRspData();
		for (Object o : rsp.getChildren("Record")) {
			Element r = (Element) o;
			rows.add(r.getChildText("data_date") + ":" + r.getChildText("chk_conf_id") + ":" + r.getChildText("chk_result"));
		}
		return rows;
	}

	@Test
	public void resultsByFilter() throws Exception {
		Db.exec("insert into ca_chk_result (data_date, chk_conf_id, chk_conf_name, chk_plan_name, chk_busline, chk_result)"
				+ " values ('2026-12-10', 'J17T_1', 'J17T_loan', 'J17T_day', 'J17T_L', '1'),"
				+ " ('2026-12-11', 'J17T_1', 'J17T_loan', 'J17T_day', 'J17T_L', '0'),"
				+ " ('2026-12-11', 'J17T_2', 'J17T_dep', 'J17T_month', 'J17T_D', '1')");
		// The expected string puts the later data date first, so rows of one configuration come
		// back newest first.
		assertEquals("[2026-12-11:J17T_1:0, 2026-12-10:J17T_1:1]", results("Chk_Conf_Id=J17T_1", "pageNum=1").toString());
		assertEquals("[2026-12-11:J17T_2:1]", results("Chk_Plan_Name=J17T_month", "Chk_Busline=J17T_D").toString());
		// The three inserted names share only the prefix J17T_, so a count of 3 shows that the
		// name filter matches partial names.
		assertEquals(3, results("Chk_Conf_Name=J17T_").size());
	}

	@After
	public void cleanUp() throws Exception {
		// The Java "\\_" becomes \_ in SQL, so the underscore is matched literally instead of as
		// LIKE's single-character wildcard.
		Db.exec("delete from ca_chk_result where chk_conf_id like 'J17T\\_%'");
	}
}
