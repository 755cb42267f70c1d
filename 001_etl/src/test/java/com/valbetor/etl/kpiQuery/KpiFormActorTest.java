/*
 * Drives the KPI definition actors through ActorMain with the same "name=value" pairs a form would
 * post, and checks what they store. Before each test a loan table is created and registered as
 * data source J21T_L. After each test every row under a J21T name is removed. The first test saves
 * base, derived and input KPIs, lists them, and rewrites the derived formula. It then runs the
 * four KPI programs in separate JVMs and checks the calculated sums before deleting the base KPI.
 * The second test checks the messages for rules that are refused, and a two-row base KPI that is
 * saved and then updated.
 */
package com.valbetor.etl.kpiQuery;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/**
 * J21 KPI definition forms through ActorMain: two base KPIs on a data source, a derived KPI over them and an input
 * KPI are saved, listed, updated and deleted; the KPI programs of 004_kpicalc then calculate the saved KPIs.
 */
public class KpiFormActorTest {
	/**
	 * Prefixed to an actor's simple name so that ActorMain.run gets a full class name.
	 */
	private static final String PKG = "com.valbetor.etl.kpiQuery.";

	/**
	 * Builds a request from "name=value" pairs, runs the actor method and returns only the
	 * response data element; callers read retMessage or its Record children.
	 */
	static Element call(String actor, String method, String... pairs) throws Exception {
		return ActorMain.run(PKG + actor, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/**
	 * The fields every KPI form sends, followed by the extra ones. The order is fixed:
	 * rulesRefusedBeforeSaving replaces index 7, "hanghao=1,", by position to declare a second
	 * row.
	 */
	static String[] form(String kpiName, String... more) {
		List<String> p = new ArrayList<String>(Arrays.asList("kpiName=" + kpiName, "nodeId=99221", "kpiUsed=J21TU",
				"bizLine=J21TB", "isminu=0", "applyTypeOrg=1", "applyTypeManager=1", "hanghao=1,", "startDate1=2026-01-01", "endDate1=2099-12-31", "saveType=0"));
		p.addAll(Arrays.asList(more));
		return p.toArray(new String[0]);
	}

	/**
	 * Saves one base KPI on J21T_L with two data columns. As the list assertion shows, this stores
	 * one KPI per column, J21T贷款_余额 and J21T贷款_金额, each keeping the currency condition. Returns
	 * retMessage.
	 */
	static String saveBase(String exchType, String currency, String customRule) throws Exception {
		return call("KpiInsertActor", "addNewKpiBase", form("J21T贷款", "acctfg=J21T_L", "exchType=" + exchType, "sumWayA=1",
				"sumRowNo=2", "sumRowNoStr=1,2", "dataColumn1=BALANCE,S,余额", "dataColumn2=AMOUNT,S,金额",
				"customRule1=" + customRule, "CURRENCY1=" + currency, "CURRENCY_opeart1==")).getChildText("retMessage");
	}

	/**
	 * Saves a derived KPI whose one-row formula in customRule1 names other KPIs as [K<kpiName>]
	 * tokens; returns retMessage.
	 */
	static String saveDerive(String name, String formula) throws Exception {
		return call("KpiInsertActor", "addNewKpiDerive", form(name, "sumRowNo=1", "sumRowNoStr=1",
				"customRule1=" + formula))
				.getChildText("retMessage");
	}

	/**
	 * Flattens each listed record to "name=rule|ruleCondition;" so one string compare checks the
	 * whole list. Only page 1 of the J21T matches is read. A KPI with no rule, like the input KPI,
	 * gives "J21T手工=|;".
	 */
	private static String list(String kpiType) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : call("KpiQueryActor", "queryKpiInfo", "kpiType=" + kpiType, "param.mainKpiName=J21T",
				"pageNum=1").getChildren("Record")) {
			Element r = (Element) o;
			sb.append(r.getChildText("kpiName")).append('=').append(r.getChildText("rule")).append('|')
					.append(r.getChildText("ruleCondition")).append(';');
		}
		return sb.toString();
	}

	/**
	 * Returns SQL text, not a value: a subquery that other queries embed to find a KPI's code by
	 * name. The name is placed inside the quotes as it is.
	 */
	static String code(String kpiName) throws Exception {
		return "(SELECT kpi_code FROM mo_kpi_info WHERE kpi_name = '" + kpiName + "')";
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts with a fresh source table and its metadata, which cleanUp drops again.
		dataSource();
	}

	/**
	 * Loads two rows for org J21TO2 and manager J21TU1 on 2026-12-01: a CNY row with balance 100
	 * and amount 10, and a USD row with 50 and 5. The two column rows that follow define BALANCE
	 * and AMOUNT as SUM measures. CURRENCY is a WHERE column, which is what makes the form field
	 * CURRENCY1 a condition.
	 */
	static void dataSource() throws Exception {
		Db.exec("create table j21t_loan (data_date date, org_no varchar(32), manager_no varchar(32), area_no"
				+ " varchar(32), currency varchar(3), balance decimal(18,2), amount decimal(18,2))");
		Db.exec("insert into j21t_loan values ('2026-12-01', 'J21TO2', 'J21TU1', '0000', 'CNY', 100, 10),"
				+ " ('2026-12-01', 'J21TO2', 'J21TU1', '0000', 'USD', 50, 5)");
		Db.exec("insert into mo_kpi_data_table (data_src, src_name, mo_type, data_table_all_f, date_key, org_pa_key,"
				+ " org_biz_key, user_key, area_no_key, use_flag) values ('J21T_L', 'J21T贷款', 'ALL', 'j21t_loan',"
				+ " 'data_date', 'org_no', 'org_no', 'manager_no', 'area_no', '1')");
		Db.exec("insert into mo_kpi_data_col (data_src, data_column, col_type, col_name_p, col_rule_p, use_type,"
				+ " input_box_type, currency_column, use_flag, sort_no) values"
				+ " ('J21T_L', 'BALANCE', 'S', '余额', 'BALANCE', 'SUM', '01', 'CURRENCY', '1', 1),"
				+ " ('J21T_L', 'AMOUNT', 'S', '金额', 'AMOUNT', 'SUM', '01', 'CURRENCY', '1', 2),"
				+ " ('J21T_L', 'CURRENCY', 'S', '币种', 'CURRENCY', 'WHERE', '01', NULL, '1', 3)");
	}

	@Test
	public void saveListUpdateCalculateDelete() throws Exception {
		assertEquals("操作成功", saveBase("", "CNY", ""));
		assertEquals("操作成功", saveDerive("J21T合计", "[KJ21T贷款_余额]+[KJ21T贷款_金额]"));
		assertEquals("操作成功", call("KpiInsertActor", "addNewKpiInput", form("J21T手工", "rolecode=1"))
				.getChildText("retMessage"));
		assertEquals("J21T贷款_余额=BALANCE|TJ21T_L.CURRENCY = 'CNY';J21T贷款_金额=AMOUNT|TJ21T_L.CURRENCY = 'CNY';",
				list("B"));
		// The stored rule_condition replaces each [K name] with K(code). So
		// [KJ21T贷款_余额]+[KJ21T贷款_金额] must equal K(code of 余额)+K(code of 金额).
		assertEquals(1, Db.count("select count(*) from mo_kpi_derive d join mo_kpi_info i on i.kpi_id = d.kpi_id"
				+ " where i.kpi_name = 'J21T合计' and d.rule_condition = concat('K(', " + code("J21T贷款_余额")
				+ ", ')+K(', " + code("J21T贷款_金额") + ", ')')"));
		assertEquals("J21T手工=|;", list("I"));

		// The update must carry the derived KPI's mainKpiCode, so it is read from the listing
		// first.
		Element r = (Element) call("KpiQueryActor", "queryKpiInfo", "kpiType=C", "param.mainKpiName=J21T合计")
				.getChildren("Record").get(0);
		assertEquals("操作成功", call("KpiUpdateActor", "updateKpiDerive", form("J21T合计", "sumRowNo=1",
				"sumRowNoStr=1", "mainKpiCode=" + r.getChildText("mainKpiCode"), "customRule1=[KJ21T贷款_余额]-[KJ21T贷款_金额]"))
				.getChildText("retMessage"));
		// After the update, the view text keeps the form's formula and the stored condition holds
		// the rewritten K(...)-K(...) form.
		assertEquals(1, Db.count("select count(*) from mo_kpi_derive where rule_condition_view ="
				+ " '[KJ21T贷款_余额]-[KJ21T贷款_金额]' and rule_condition like 'K(%)-K(%)'"));

		// the KPI programs calculate what the forms saved: CNY rows only, derived = balance - amount
		Db.exec("insert into pcmc_dept_h (deptid, deptcode, deptname, corpcode, areano, pdeptid, start_date, end_date)"
				+ " values (99211, 'J21TO1', 'Head', '0000', '0000', null, '2000-01-01', '9999-12-31'),"
				+ " (99212, 'J21TO2', 'Branch', '0000', '0000', 99211, '2000-01-01', '9999-12-31')");
		// Places the manager in dept 99212 (J21TO2), whose parent is head office 99211. The KPI
		// programs need these org and user rows to attribute the source rows.
		Db.exec("insert into pcmc_user_h (usercode, username, deptid, start_date, end_date)"
				+ " values ('J21TU1', 'Manager', 99212, '2000-01-01', '9999-12-31')");
		// Gives the input KPI a manual value of 7 for J21TO2 over all of 2026, so the calculation
		// date 2026-12-01 picks it up.
		Db.exec("insert into pi_org_input (obj_no, kpi_code, kpi_value, pa_type, area_no, start_date, end_date)"
				+ " select 'J21TO2', kpi_code, 7, '10', '0000', '2026-01-01', '2026-12-31' from mo_kpi_info"
				+ " where kpi_name = 'J21T手工'");
		// The order matters, because each program works on what the one before it produced. Each
		// runs in its own JVM and must exit with 0; the program name is the assertion message.
		for (String main : new String[] { "KpiPretreatMain", "KpiAnalyzeMain", "KpiExecuteMain", "KpiSumMain" }) {
			assertEquals(main, 0, run(main));
		}
		// Only the CNY row passes the currency condition. The total is balance 100 + amount 10 +
		// derived 100 - 10 = 90 + input 7 = 207; the USD row's 50 and 5 are left out.
		assertEquals(100 + 10 + 90 + 7, Db.count("select sum(kpi_value) from pi_org_kpi where org_no = 'J21TO2'"
				+ " and data_date = '2026-12-01' and kpi_code in (select kpi_code from mo_kpi_info"
				+ " where main_kpi_name like 'J21T%')"));
		// The derived KPI alone holds 90, which shows the updated minus formula was used rather
		// than the saved plus one.
		assertEquals(90, Db.count("select kpi_value from pi_org_kpi where org_no = 'J21TO2' and kpi_code = "
				+ code("J21T合计")));

		// deleting the base KPI removes both of its KPIs and their rules
		Element b = (Element) call("KpiQueryActor", "queryKpiInfo", "kpiType=B", "param.mainKpiName=J21T")
				.getChildren("Record").get(0);
		// Deleting by the base KPI's main code removes both per-column KPIs, so the base listing
		// becomes empty.
		call("KpiDeleteActor", "deleteMoKpiInfos", "mainKpiCode=" + b.getChildText("mainKpiCode"));
		assertEquals("", list("B"));
	}

	/**
	 * Each refused save must return its message and store nothing; the counts at the end check
	 * this.
	 */
	@Test
	public void rulesRefusedBeforeSaving() throws Exception {
		// the base KPI's rules are tried on the source table: a custom rule on a missing column is refused
		assertEquals("第1行自定义规则有误，或者数据源表不存在", saveBase("", "CNY", "NO_SUCH_COL = 1"));
		// The same rule on an existing column passes the trial on the source table, so this save
		// succeeds.
		assertEquals("操作成功", saveBase("", "CNY", "BALANCE > 0"));
		// derived formulas: K tokens must name existing KPIs, $ come in pairs, the formula must parse
		assertEquals("J21T没有不存在", saveDerive("J21T错误", "[KJ21T贷款_余额]+[KJ21T没有]"));
		assertEquals("统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式",
				saveDerive("J21T错误", "[KJ21T贷款_余额.O$总行]+T$x"));
		assertEquals("统计规则中,公式填写有误，请检查后重新填写！！！", saveDerive("J21T错误", "[KJ21T贷款_余额]+"));
		// None of the refused derived forms left a row. The one accepted base save still yields
		// exactly two KPIs.
		assertEquals(0, Db.count("select count(*) from mo_kpi_info where kpi_name = 'J21T错误'"));
		assertEquals(2, Db.count("select count(*) from mo_kpi_info where main_kpi_name = 'J21T贷款'"));

		// a base KPI of two date rows, each with its own condition, is saved, then updated: each row is checked alone
		String[] twoRows = form("J21T两段", "acctfg=J21T_L", "exchType=", "sumWayA=1", "sumRowNo=1", "sumRowNoStr=1",
				"dataColumn1=BALANCE,S,余额", "customRule1=", "CURRENCY1=CNY", "CURRENCY_opeart1==", "customRule2=",
				"startDate2=2025-01-01", "endDate2=2025-12-31", "CURRENCY2=USD", "CURRENCY_opeart2==");
		// Declares rows 1 and 2 in place of the single row from form, so the row-2 date range and
		// currency are read.
		twoRows[7] = "hanghao=1,2,";
		assertEquals("操作成功", call("KpiInsertActor", "addNewKpiBase", twoRows).getChildText("retMessage"));
		Element saved = (Element) call("KpiQueryActor", "queryKpiInfo", "kpiType=B", "param.mainKpiName=J21T两段")
				.getChildren("Record").get(0);
		// the update form sends text values quoted; both rows compare a column with the days of the month
		Db.exec("alter table j21t_loan add term int");
		Db.exec("insert into mo_kpi_data_col (data_src, data_column, col_type, col_name_p, col_rule_p, use_type,"
				+ " input_box_type, use_flag, sort_no) values ('J21T_L', 'TERM', 'N', '期限', 'TERM', 'WHERE', '01', '1', 4)");
		List<String> update = new ArrayList<String>(Arrays.asList(twoRows));
		// indexOf needs the exact pair text. If the pairs above change, it returns -1 and set
		// throws.
		update.set(update.indexOf("CURRENCY1=CNY"), "CURRENCY1='CNY'");
		update.set(update.indexOf("CURRENCY2=USD"), "CURRENCY2='USD'");
		// mainKpiCode selects the KPI to update. Each row compares TERM with ">" against the
		// DSMNTH parameter.
		update.addAll(Arrays.asList("mainKpiCode=" + saved.getChildText("mainKpiCode"), "TERM1=DSMNTH",
				"TERM_opeart1=>", "TERM2=DSMNTH", "TERM_opeart2=>"));
		assertEquals("操作成功", call("KpiUpdateActor", "updateKpiBase", update.toArray(new String[0]))
				.getChildText("retMessage"));
		// each row's parameter is marked once
		assertEquals(2, Db.count("select count(*) from mo_kpi_base where rule_condition like '% > $DSMNTH$'"
				+ " and kpi_id in (select kpi_id from mo_kpi_info where main_kpi_name = 'J21T两段')"));
	}

	/**
	 * Starts a KPI program in a new JVM with this test's class path, passing etl.conf.file on when
	 * it is set. Arguments are "name:value", and flowCode J21TEST is what cleanUp later deletes
	 * by. Output goes to the test's console. waitFor has no time limit, and the exit code is
	 * returned.
	 */
	private static int run(String main) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		if (System.getProperty("etl.conf.file") != null) {
			cmd.add("-Detl.conf.file=" + System.getProperty("etl.conf.file"));
		}
		cmd.addAll(Arrays.asList("com.valbetor.etl.kpicalc." + main, "dataDate:2026-12-01", "flowCode:J21TEST",
				"sysCode:PAMS", "batchNo:B1", "area:0000"));
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after each test even when it fails, so the next test's dataSource can create the
		// table again.
		cleanUp();
	}

	/**
	 * Order matters. Result and rule rows are found through subqueries on mo_kpi_info, so
	 * mo_kpi_info is deleted only after them, and the source table is dropped last.
	 */
	static void cleanUp() throws Exception {
		for (String t : new String[] { "pi_org_kpi", "pi_org_kpi_person", "pi_org_kpi_person_detail", "pi_org_kpi_w",
				"pi_org_kpi_person_w", "pi_org_kpi_person_detail_w", "ca_ctl_kpi_script" }) {
			Db.exec("delete from " + t + " where kpi_code in (select kpi_code from mo_kpi_info where main_kpi_name"
					+ " like 'J21T%')");
		}
		// These task tables are keyed by flow code; J21TEST is the flowCode that run passes to
		// every program.
		for (String t : new String[] { "ca_tmp_kpi_info", "ca_tmp_dept", "ca_tmp_manager", "ca_tmp_para_org",
				"ca_ctl_kpi_task", "ca_ctl_kpi_task_depend" }) {
			Db.exec("delete from " + t + " where flow_code = 'J21TEST'");
		}
		Db.exec("delete from pi_org_input where obj_no = 'J21TO2'");
		Db.exec("delete from mo_kpi_base where kpi_id in (select kpi_id from mo_kpi_info where main_kpi_name like 'J21T%')");
		Db.exec("delete from mo_kpi_derive where kpi_id in (select kpi_id from mo_kpi_info where main_kpi_name like 'J21T%')");
		Db.exec("delete from mo_kpi_info where main_kpi_name like 'J21T%'");
		Db.exec("delete from pcmc_dept_h where deptid in (99211, 99212)");
		Db.exec("delete from pcmc_user_h where usercode = 'J21TU1'");
		Db.exec("delete from mo_kpi_data_table where data_src = 'J21T_L'");
		Db.exec("delete from mo_kpi_data_col where data_src = 'J21T_L'");
		Db.exec("drop table if exists j21t_loan");
	}
}
