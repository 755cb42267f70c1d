/*
 * Drives TaskDispatchActor through ActorMain against the database. It edits the downloaded import
 * template into a two-task workbook, imports it, then checks the stored group links, generated
 * SQL, task dependencies, instance and log paging, and deletion. Each test builds its own workbook
 * file. cleanUp removes every row whose task code, group, system code or program name carries the
 * J13T prefix, so the tests can run in any order.
 */
package com.valbetor.etl.taskDispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/** J13 legacy task dispatch through ActorMain: workbook import, dependencies, instances, logs. */
public class TaskDispatchActorTest {
	private static final String ACTOR = TaskDispatchActor.class.getName();

	/**
	 * Pairs are key=value strings passed to ActorMain.buildRequest; the result is the response
	 * data element, not the whole response.
	 */
	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * Creates the row and cell when they are missing, so any position in the template can be
	 * written.
	 */
	private static void set(Sheet sh, int r, int c, String v) {
		Row row = sh.getRow(r) == null ? sh.createRow(r) : sh.getRow(r);
		(row.getCell(c) == null ? row.createCell(c) : row.getCell(c)).setCellValue(v);
	}

	/** The downloaded template with group J13T_G and two tasks; J13T_2 reads J13T_1's target. */
	private static File workbook(String lastColumn) throws Exception {
		String template = ActorMain.run(ACTOR, "downLoadModel", ActorMain.buildRequest()).getRspFilePath();
		Workbook wb = WorkbookFactory.create(new FileInputStream(template));
		Sheet sh = wb.getSheetAt(0);
		String[] group = { "J13T_G", "组", "目标", "J13T_DW", "J13T_1-ODS", "J13T_2-DW" };
		for (int i = 0; i < group.length; i++) {
			set(sh, i, 1, group[i]);
		}
		set(sh, 2, 6, "J13TS-系统");
		set(sh, 3, 6, "J13TF-流");
		// Copies the string cells of the first task block, rows 6 to 19, 17 rows down to rows 23
		// to 36, leaving column 1 empty for the second task's own values.
		for (int r = 6; r <= 19; r++) { // the second task block below the first
			for (Cell c : sh.getRow(r)) {
				if (c.getCellTypeEnum() == CellType.STRING && c.getColumnIndex() != 1) {
					set(sh, r + 17, c.getColumnIndex(), c.getStringCellValue());
				}
			}
		}
		// Each array is written down column 1 from its block's first row; J13T_2 reads J13T_ODS,
		// the target of J13T_1, and its last entry names T1.
		String[][] tasks = { { "T1", "J13T_1", "ODS", "J13T_ODS", "INSERT", "", "", "J13T_SRC", "", "", "J13T_SRC.D = 1" },
				{ "T2", "J13T_2", "DW", "J13T_DW", "INSERT", "", "", "J13T_ODS", "", "", "", "T1" } };
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < tasks[t].length; i++) {
				set(sh, 6 + 17 * t + i, 1, tasks[t][i]);
			}
			set(sh, 20 + 17 * t, 1, "ID");
			set(sh, 20 + 17 * t, 2, t == 0 ? "J13T_SRC" : "J13T_ODS");
			set(sh, 20 + 17 * t, 4, "ID");
		}
		set(sh, 24, 5, "J13T_SRC");
		set(sh, 24, 6, "LEFT");
		set(sh, 24, 7, "J13T_ODS.ID = J13T_SRC.ID");
		// Row 38 is row 39 in Excel terms; its column 1 holds the given column name, NAME for a
		// workbook that imports and ID for the one rejectedRowIsReported expects to fail at row
		// 39.
		String[] last = { "", lastColumn, "J13T_SRC", "", "NAME" };
		for (int c = 0; c < last.length; c++) {
			set(sh, 38, c, last[c]);
		}
		// The temporary file is removed when the JVM exits; the tests pass its path as the file
		// parameter.
		File f = File.createTempFile("j13t", ".xls");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f;
	}

	@Test
	public void importDependInstancesLogsDelete() throws Exception {
		Element rsp = call("taskDataImport", "file=" + workbook("NAME"));
		assertEquals("导入成功", rsp.getChildText("retMessage"));
		assertEquals(2, Db.count("select count(*) from ca_bat_task_group_rel where task_group = 'J13T_G'"));
		// The script's ID comes from the map written on row 37 and NAME from the map on row 38,
		// joined through the LEFT JOIN written on row 24.
		assertEquals(1, Db.count("select count(*) from ca_etl_dtd_script where task_code = 'J13T_2' and sql_script = "
				+ "'INSERT INTO J13T_DW(ID, NAME) SELECT J13T_ODS.ID AS ID,J13T_SRC.NAME AS NAME FROM J13T_ODS  "
				+ "LEFT JOIN J13T_SRC ON J13T_ODS.ID = J13T_SRC.ID'"));

		// Dependencies are derived here from the imported tables, before they are queried.
		call("jspSummarizeTaskDepend");
		Element depend = call("getTaskDependAndDependedInfo", "taskcode=J13T_2").getChild("Results1").getChild("Record");
		assertEquals("J13T_1/ODS", depend.getChildText("dependobj") + "/" + depend.getChildText("dependobjname"));
		assertEquals(1, call("getAllTaskDependInfolistPage", "taskcodesearch=J13T_").getChildren("Record").size());
		assertEquals("true", call("oneTaskHadDepend", "taskcode=J13T_1").getChildText("flag"));
		// Moves J13T_2's source to J13T_SRC and adds J13T_X as a compulsory dependency; afterwards
		// no task depends on J13T_1 any more.
		call("adjustTaskDepend", "taskcode=J13T_2", "oldsrctable=J13T_ODS", "srctable=J13T_SRC", "targettable=J13T_DW",
				"oldtargettable=J13T_DW", "compuldepend=J13T_X");
		assertEquals(1, Db.count("select count(*) from ca_bat_task_depend where task_code = 'J13T_2' and depend_obj = 'J13T_X'"));
		assertEquals(0, Db.count("select count(*) from ca_bat_task_depend where depend_obj = 'J13T_1'"));

		Db.exec("insert into ca_bat_task_instance (data_date, task_code, task_name, status) values "
				+ "('2026-12-01', 'J13T_1', 'ODS', '2'), ('2026-12-01', 'J13T_2', 'DW', '3'), ('2026-11-30', 'J13T_1', 'ODS', '2')");
		Db.exec("insert into ca_ctl_log (data_date, log_time, program_name, log_level, log_detail) values "
				+ "('2026-12-01', '2026-12-02 01:00:00', 'J13T_P', 'INFO', 'a'), ('2026-12-01', '2026-12-02 02:00:00', 'J13T_P', 'ERROR', 'b')");
		// Only the two 2026-12-01 rows match, so with one record per page the second page holds
		// J13T_2 and RecordCount is 2.
		Element page = call("getAllTaskInstanceListPage", "datadatesearch=2026-12-01", "taskcodesearch=J13T_",
				"numPerPage=1", "pageNum=2");
		assertEquals("J13T_2/2", page.getChild("Record").getChildText("taskcode") + "/"
				+ page.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("J13T_2", call("getAllTaskInstanceListPage", "taskcodesearch=J13T_", "statussearch=3")
				.getChild("Record").getChildText("taskcode"));
		// Of J13T_1's two instances, the first record returned is the 2026-12-01 one.
		assertEquals("2026-12-01", call("getTaskInstanceByTaskCode", "taskcode=J13T_1").getChild("Record")
				.getChildText("datadate"));
		// The ERROR filter keeps only log detail b of the two J13T_P rows.
		Element logs = call("getAllTaskInstanceLog", "datadatesearch=2026-12-01", "programnamesearch=J13T_",
				"loglevelsearch=ERROR");
		assertEquals("b/1", logs.getChild("Record").getChildText("logdetail") + "/"
				+ logs.getChild("PageInfo").getChildText("RecordCount"));

		assertEquals("true", call("delTaskInfoByTaskCode", "taskcodes=J13T_2").getChildText("flag"));
		assertEquals("false", call("existsCaBatTaskByTaskCode", "taskcode=J13T_2").getChildText("flag"));
	}

	@Test
	public void secondImportReplacesTheFirst() throws Exception {
		File f = workbook("NAME");
		// Importing the same file twice still leaves two group links, so a repeat import replaces
		// the group's links instead of adding to them.
		assertEquals("200", call("taskDataImport", "file=" + f).getChildText("retCode"));
		assertEquals("200", call("taskDataImport", "file=" + f).getChildText("retCode"));
		assertEquals(2, Db.count("select count(*) from ca_bat_task_group_rel where task_group = 'J13T_G'"));

		// a retain-days cell that is no whole number fails the import after the group's old links are removed
		Workbook wb = WorkbookFactory.create(new FileInputStream(f));
		set(wb.getSheetAt(0), 11, 3, "7.5");
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		// The import fails with code 300, yet the group still has its two links, so the removal
		// does not outlast the failed import.
		assertEquals("300", call("taskDataImport", "file=" + f).getChildText("retCode"));
		assertEquals(2, Db.count("select count(*) from ca_bat_task_group_rel where task_group = 'J13T_G'"));
	}

	@Test
	public void rejectedRowIsReported() throws Exception {
		assertEquals("200", call("taskDataImport", "file=" + workbook("NAME")).getChildText("retCode"));
		// The backslash escapes the underscore, so LIKE matches the literal prefix J13T_ rather
		// than any character in that position.
		String maps = "select count(*) from ca_etl_dtd_column_map where task_code like 'J13T\\_%'";
		int stored = Db.count(maps);
		Element rsp = call("taskDataImport", "file=" + workbook("ID"));
		assertEquals("300", rsp.getChildText("retCode"));
		String msg = rsp.getChildText("retMessage");
		// The message names the task, the step and the Excel row number 39.
		assertTrue(msg, msg.startsWith("导入失败!操作失败!Excel：") && msg.contains("任务代码：J13T_2， 操作：插入数据映射信息 ，行号：39，"));
		// the rejected workbook leaves what the first one stored
		assertEquals(stored, Db.count(maps));
	}

	@After
	public void cleanUp() throws Exception {
		for (String t : new String[] { "ca_bat_task", "ca_etl_dtd", "ca_etl_dtd_src", "ca_etl_dtd_column_map",
				"ca_etl_dtd_rsrc", "ca_etl_dtd_script", "ca_bat_task_instance", "ca_bat_task_t", "ca_bat_task_depend" }) {
			Db.exec("delete from " + t + " where task_code like 'J13T\\_%'");
		}
		// Group rows and rows keyed by system code rather than task code need their own deletes.
		Db.exec("delete from ca_bat_task_group_rel where task_group = 'J13T_G'");
		Db.exec("delete from ca_bat_group where task_group = 'J13T_G'");
		Db.exec("delete from ca_bat_task_depend where system_code = 'J13TS'");
		Db.exec("delete from ca_bat_task_flow where system_code = 'J13TS'");
		Db.exec("delete from ca_ctl_log where program_name = 'J13T_P'");
	}
}
