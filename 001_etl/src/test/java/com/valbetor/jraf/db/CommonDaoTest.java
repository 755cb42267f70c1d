/*
 * Runs CommonDao's named-statement queries against the task program mapper: a paged query that
 * returns records plus page info, the list form with the DAO's record count and page number, and
 * the rollback of an insert. The DAO and the session belong to each test instance, and cleanUp
 * closes the session before deleting the test rows.
 */
package com.valbetor.jraf.db;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;

/** The named-SQL DAO on the task program statements, in an auto-commit session: real paging and rollback. */
public class CommonDaoTest {
	private static final String NS = "com.valbetor.etl.mybatis.public.taskProgram.";
	private final JrafSession session = JrafSessionFactory.getInstance().openSession();
	private final CommonDao dao = new CommonDao(session);

	@Test
	public void listPageIsCountedAndCut() throws Exception {
		for (int i = 1; i <= 3; i++) {
			Db.exec("insert into ca_bat_task_program (program_code, agent_servers) values ('J03P_" + i + "', '')");
		}
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("code", "J03P\\_%");

		// With offset 0 and 2 rows, two records come back while RecordCount counts all three
		// matches, which gives PageCount 2.
		Element page1 = dao.queryByNamedSqlWithPage(NS + "queryProgramlistPage", new RowBoundsExt(0, 2), para);
		assertEquals(2, page1.getChildren("Record").size());
		assertEquals("3", page1.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("2", page1.getChild("PageInfo").getChildText("PageCount"));

		// Offset 2 with page size 2 is the second page: one row is left, and getPageNo reports 2.
		List rows = dao.queryByNamedSqlForListWithPage(NS + "queryProgramlistPage", new RowBoundsExt(2, 2), para);
		assertEquals(1, rows.size());
		assertEquals("J03P_3", ((Map) rows.get(0)).get("programCode"));
		assertEquals(3, dao.getRecordCount());
		assertEquals(2, dao.getPageNo());
	}

	@Test
	public void rollBackUndoesTheTransaction() throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("programCode", "J03P_R");
		dao.beginTransaction();
		assertEquals(1, dao.insertByNamedSql(NS + "addProgram", p));
		assertEquals(1, dao.queryByNamedSql(NS + "queryProgramByProgramCode", "J03P_R").getChildren("Record").size());
		dao.rollBack();
		// Committing after the rollback must not bring the row back; Db.count then checks from
		// outside the session.
		session.commit();
		assertEquals(0, Db.count("select count(*) from ca_bat_task_program where program_code = 'J03P_R'"));
	}

	@After
	public void cleanUp() throws Exception {
		session.close();
		Db.exec("delete from ca_bat_task_program where program_code like 'J03P\\_%'");
	}
}
