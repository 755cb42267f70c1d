/*
 * Checks EtlAreaActor's flow queueing and area-filtered queries, with the user's area set through
 * the jraf.user.area system property. The test queues flows and checks the refusals. It reads the
 * queue back under the matching area and under another one. It then inserts task instances to see
 * the status query keep only the area's flow.
 */
package com.valbetor.etl.task.area;

import static com.valbetor.etl.task.FlowFixture.call;
import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;

/** J11 area flow queue through ActorMain, for the signed-in user's area. */
public class EtlAreaActorTest {
	private static final String ACTOR = EtlAreaActor.class.getName();

	@Test
	public void queueAndListAreaFlows() throws Exception {
		// Sets the user's area before the first call, since the queue rows and queries below are
		// read against it.
		System.setProperty("jraf.user.area", "J11A");
		Db.exec("insert into ca_bat_area (area_no, area_name) values ('J11A', 'area J11')");
		// flowCodes lists system@flow entries separated by commas. Both flows are accepted in one
		// message.
		Element rsp = call(ACTOR, "addFlowQueue", "dataDate=2026-01-10", "flowCodes=J11T@ETL_AREA_J11,J11T@F2");
		assertEquals("任务流:ETL_AREA_J11,F2,提交成功，等待处理...", rsp.getChildText("retMessage"));
		// F2 is already queued for this date, so a second submission is refused.
		rsp = call(ACTOR, "addFlowQueue", "dataDate=2026-01-10", "flowCodes=J11T@F2");
		assertEquals("300", rsp.getChildText("retCode"));
		assertEquals("任务流：F2,上一批次还未完成，请稍后提交...", rsp.getChildText("retMessage"));
		// A code without an @flow part is refused too.
		assertEquals("300", call(ACTOR, "addFlowQueue", "dataDate=2026-01-10", "flowCodes=J11T").getChildText("retCode"));

		Element flows = call(ACTOR, "queryTaskFlowArea", "look.dispatch_flow=ETL_AREA_J11").getChild("Results1");
		assertEquals(1, flows.getChildren("Record").size());
		// The data date comes back without dashes, and the area name matches the ca_bat_area row.
		assertEquals("20260110 area J11", flows.getChild("Record").getChildText("dataDate") + " "
				+ flows.getChild("Record").getChildText("areaName"));
		System.setProperty("jraf.user.area", "J11B");
		// Under another area the same flows are not listed.
		assertEquals(null, call(ACTOR, "queryTaskFlowArea", "look.system_code=J11T").getChild("Results1").getChild("Record"));

		Db.exec("insert into ca_bat_task_i (task_id, system_code, flow_code, batch_no, data_date, task_code, status)"
				+ " values (-11, 'J11T', 'ETL_AREA_J11', 'B1', '2026-01-10', 'J11T_1', '2'),"
				+ " (-12, 'J11T', 'F2', 'B1', '2026-01-10', 'J11T_2', '2')");
		// Both instances have status 2 for the date, but only the one in flow ETL_AREA_J11 is
		// returned.
		Element tasks = call(ACTOR, "queryTDAreaStatus", "look.systemCode=J11T", "look.d_date=2026-01-10", "look.status=2");
		assertEquals(1, tasks.getChildren("Record").size());
		assertEquals("J11T_1", tasks.getChild("Record").getChildText("taskCode"));
	}

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("jraf.user.area");
		Db.exec("delete from ca_bat_task_flow_queue where system_code = 'J11T'");
		Db.exec("delete from ca_bat_task_i where system_code = 'J11T'");
		Db.exec("delete from ca_bat_area where area_no = 'J11A'");
	}
}
