/*
 * Exercises the balance check actor through ActorMain against the database: add, list, update,
 * lookup by id, delete, batch save by name and the metadata table list. Every row uses J15T_ names
 * or ids, and cleanUp deletes them after each test.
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

/** J15 balance checks through ActorMain: add, list, update, batch save by name, delete, table list. */
public class DataBalanceCheckInfoActorTest {
	private static final String ACTOR = DataBalanceCheckInfoActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Sends the same full set of fields to either the add or the update method, varying only the
	 * id, name and left table.
	 */
	private static String add(String method, String id, String name, String left) throws Exception {
		return call(method, "chk_conf_id=" + id, "chk_conf_name=" + name, "left_table=" + left, "left_dim=org_no",
				"left_sql=select 1", "right_table=J15T_GL", "right_dim=org_no", "chk_way=EQ", "chk_miss_value=0",
				"status=1").getChildText("retCode");
	}

	/**
	 * Turns each returned row into "name:left table", in response order, so a whole list compares
	 * in one assertion.
	 */
	private static List<String> list() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Object o : call("getDataBalanceCheckInfo", "Chk_Conf_Name=J15T_", "pageNum=1").getChildren("Record")) {
			Element r = (Element) o;
			rows.add(r.getChildText("chk_conf_name") + ":" + r.getChildText("left_table"));
		}
		return rows;
	}

	@Test
	public void addListUpdateDelete() throws Exception {
		assertEquals("200", add("addDataBalanceCheckInfo", "J15T_1", "J15T_a", "J15T_LOAN"));
		assertEquals("200", add("addDataBalanceCheckInfo", "J15T_2", "J15T_b", "J15T_DEP"));
		assertEquals("[J15T_a:J15T_LOAN, J15T_b:J15T_DEP]", list().toString());

		assertEquals("200", add("updateDataBalanceCheckInfo", "J15T_1", "J15T_c", "J15T_LOAN2"));
		// Updating an id that does not exist returns "300"; the empty list after the delete below
		// shows that no J15T_x row was added either.
		assertEquals("300", add("updateDataBalanceCheckInfo", "J15T_9", "J15T_x", "J15T_X"));
		assertEquals("J15T_c", call("getDataBalanceCheckInfoById", "chk_conf_id=J15T_1").getChild("Record")
				.getChildText("chk_conf_name"));

		// The key is repeated to pass two ids in one request.
		assertEquals("200", call("deleteDataBalanceCheckInfo", "chk_conf_ids=J15T_1", "chk_conf_ids=J15T_2")
				.getChildText("retCode"));
		assertEquals("[]", list().toString());

		// The table list reads metadata rows, so one is inserted directly.
		Db.exec("insert into mo_dad_table (metadata_table, table_name, table_type) values ('J15T_M', 'J15T_TAB', '0')");
		assertEquals("J15T_M", call("getDataTableInfo", "Table_Name=J15T_", "pageNum=1").getChild("Record")
				.getChildText("metadata_table"));
	}

	/** Rows of the batch whose name exists are updated, the others inserted with a sequence number. */
	@Test
	public void batchSaveByName() throws Exception {
		assertEquals("200", add("addDataBalanceCheckInfo", "J15T_1", "J15T_a", "J15T_LOAN"));
		// chk_count=2 makes the actor read the fields with suffixes 0 and 1; J15T_a gets the new
		// left table J15T_NEW, and J15T_b is added.
		assertEquals("200", call("saveDataBalanceCheckInfo", "chk_count=2", "chk_conf_name_0=J15T_a",
				"left_table_info.id0=J15T_NEW", "chk_conf_name_1=J15T_b", "left_table_info.id1=J15T_DEP")
				.getChildText("retCode"));
		assertEquals("[J15T_a:J15T_NEW, J15T_b:J15T_DEP]", list().toString());
		// Still exactly one row under J15T_1, so the existing name was changed in place rather
		// than inserted again.
		assertEquals(1, Db.count("select count(*) from ca_chk_balance_conf where chk_conf_id = 'J15T_1'"));
	}

	@After
	public void cleanUp() throws Exception {
		Db.exec("delete from ca_chk_balance_conf where chk_conf_name like 'J15T\\_%'");
		Db.exec("delete from mo_dad_table where metadata_table = 'J15T_M'");
	}
}
