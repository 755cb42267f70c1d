/*
 * Drives the mapping configuration actor end to end through ActorMain with key=value pairs and
 * reads the response Element. It saves a task, two sources and three column mappings, then lists
 * and edits them. It generates the insert script with MappingFacade and checks the stored SQL,
 * then runs the batch deletes. All rows use task codes starting with J12T_, which cleanUp removes
 * afterward.
 */
package com.valbetor.etl.dataMapp;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.mapping.MappingFacade;
import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;
import com.valbetor.jraf.services.JrafSessionFactory;

/** J12 mapping configuration through ActorMain; the saved definition is parsed by 005_mapping. */
public class DataConversionActorTest {
	private static final String ACTOR = DataConversionActor.class.getName();

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * The tests expect "200" here for a successful save, update or delete.
	 */
	private static String ret(Element rsp) {
		return rsp.getChildText("retCode");
	}

	/**
	 * viewscript is "v " plus the object name, so the later lookup can tell the sources apart. An
	 * empty joinType and condition leave the source unjoined.
	 */
	private static String src(String obj, String filter, String joinType, String join) throws Exception {
		return ret(call("saveDataSrcInfo", "taskcode=J12T_1", "srcobj=" + obj, "srctype=TABLE", "viewscript=v " + obj,
				"filter=" + filter, "jointype=" + joinType, "joincondition=" + join));
	}

	private static String map(String column, String obj) throws Exception {
		return ret(call("saveDataMappInfo", "taskcode=J12T_1", "targetcolumn=" + column, "srcobj=" + obj,
				"srccolumnd=" + column, "isuserful=1"));
	}

	@Test
	public void saveListModifyParseAndBatchDelete() throws Exception {
		assertEquals("200", ret(call("saveDataConverInfo", "taskcode=J12T_1", "etltype=INSERT", "targettable=J12T_TGT",
				"accutype=D", "remark=one")));
		assertEquals("200", src("J12T_C", "J12T_C.D = 1", "", ""));
		assertEquals("200", src("J12T_A", "", "LEFT", "J12T_C.ID = J12T_A.ID"));
		assertEquals("200", map("ID", "J12T_C"));
		assertEquals("200", map("D", "J12T_C"));
		assertEquals("200", map("BAL", "J12T_A"));

		Element page = call("getDataConversionInfo", "taskCodeSearch=J12T_", "pageNum=1");
		assertEquals("one", page.getChild("Record").getChildText("remark"));
		assertEquals(2, call("getAllDataSrcInfo", "taskcodesearch=J12T_").getChildren("Record").size());
		assertEquals(3, call("getAllDataMappInfo", "taskcodesearch=J12T_").getChildren("Record").size());
		assertEquals("v J12T_A", call("getDataSrcByCodeAndSrc", "taskcode=J12T_1", "srcobj=J12T_A")
				.getChild("Record").getChildText("viewscript"));
		assertEquals("true", call("existsDataSrcInfo", "taskcode=J12T_1", "srcobj=J12T_A").getChildText("flag"));
		assertEquals("false", call("existsDataMappInfo", "taskCode=J12T_1", "targetColumn=X").getChildText("flag"));

		assertEquals("200", ret(call("modifyDataConverInfo", "taskcode=J12T_1", "etltype=INSERT",
				"targettable=J12T_TGT", "accutype=D", "remark=two", "retainDays=7")));
		assertEquals("200", ret(call("updateDataMappInfo", "taskcode=J12T_1", "targetcolumn=BAL", "srcobj=J12T_A",
				"srccolumnd=AMT", "isuseful=1")));
		Element task = call("getDataConvByCode", "taskcode=J12T_1").getChild("Record");
		// Joined so one assertion checks both the new remark and retainDays, which only the modify
		// call sent.
		assertEquals("two/7", task.getChildText("remark") + "/" + task.getChildText("retainDays"));

		// the main source is the unjoined one, the joined source becomes a join
		ETLParameter p = new ETLParameter();
		p.setTaskCode("J12T_1");
		p.setAreaNo("J12T");
		new MappingFacade(JrafSessionFactory.getInstance().getDataSource(), p).parse();
		// Exact text match, spaces included. Target columns come as BAL, D, ID; BAL now reads
		// J12T_A.AMT after the update; J12T_C is the FROM source and J12T_A the LEFT JOIN with its
		// condition; J12T_C's filter becomes the WHERE clause.
		assertEquals(1, Db.count("select count(*) from ca_etl_dtd_script where task_code = 'J12T_1' and sql_script = "
				+ "'INSERT INTO J12T_TGT(BAL, D, ID) SELECT J12T_A.AMT AS BAL,J12T_C.D AS D,J12T_C.ID AS ID "
				+ "FROM J12T_C  LEFT JOIN J12T_A ON J12T_C.ID = J12T_A.ID WHERE J12T_C.D = 1'"));

		// the batch stops at the first task that still has sources; the ones before it are deleted
		call("saveDataConverInfo", "taskcode=J12T_0", "etltype=INSERT");
		// J12T_0 has no sources and is deleted. J12T_1 still has two, so info is "false" and one
		// task row remains.
		assertEquals("false", call("delDataInfoBatch", "taskCodes=J12T_0,J12T_1").getChildText("info"));
		assertEquals(1, Db.count("select count(*) from ca_etl_dtd where task_code like 'J12T\\_%'"));
		// Each key is task code and target column joined by $$, and keys are separated by commas.
		call("delDataMappInfo", "keys=J12T_1$$ID,J12T_1$$D");
		call("delDataMappInfoByKey", "taskcode=J12T_1", "targetcolumn=BAL");
		// Each key is task code and source object joined by a comma, and keys are separated by ##.
		assertEquals("200", ret(call("delDataSrcInfoBatch", "keys=J12T_1,J12T_A##J12T_1,J12T_C")));
		// With no sources left, the same batch delete succeeds and removes the last task row.
		assertEquals("true", call("delDataInfoBatch", "taskCodes=J12T_1").getChildText("info"));
		assertEquals(0, Db.count("select count(*) from ca_etl_dtd where task_code like 'J12T\\_%'"));
	}

	@After
	public void cleanUp() throws Exception {
		// The Java \\_ becomes \_ in SQL, so the underscore is literal instead of LIKE's
		// one-character wildcard, and only codes starting with J12T_ match.
		for (String t : new String[] { "ca_etl_dtd", "ca_etl_dtd_src", "ca_etl_dtd_column_map", "ca_etl_dtd_script" }) {
			Db.exec("delete from " + t + " where task_code like 'J12T\\_%'");
		}
	}
}
