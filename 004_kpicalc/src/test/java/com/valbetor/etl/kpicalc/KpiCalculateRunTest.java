package com.valbetor.etl.kpicalc;

import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The four KPI programs and OrgKpiMain on MariaDB, each started in its own JVM as from the command line: two base
 * KPIs (balance and amount summed by org and by manager), derived KPIs K(KTA)+K(KTB), 1000-K(KTB), 100/K(KTB) and
 * K(KTA.OBANK), the monthly K(KTB), a case rule and an input KPI, for area 0001 on 2026-12-01.
 */
public class KpiCalculateRunTest {
	private static final String[] ARGS = { "dataDate:2026-12-01", "flowCode:KPITEST", "sysCode:PAMS", "batchNo:B1",
			"area:0001", "kpiExecuteParam:kpiPartitionTable=kpi_test_part" };
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		Properties p = Resources.getResourceAsProperties("jdbc.properties");
		conn = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		runScript("kpi-run-clean.sql");
		runScript("kpi-run.sql");
	}

	@After
	public void tearDown() throws Exception {
		runScript("kpi-run-clean.sql");
		conn.close();
	}

	@Test
	public void fourStepsThenOrgKpi() throws Exception {
		for (String main : new String[] { "KpiPretreatMain", "KpiAnalyzeMain", "KpiExecuteMain", "KpiSumMain" }) {
			assertEquals(main, 0, run(main, ARGS));
		}

		// organisations: KT002 and KT003 summed into their parent KT001; KTA's USD 50 counted as CNY 350; the
		// target joined for KTA at KT002
		assertEquals("KT001=480:68.2 KT002=450:64/1000 KT003=30:4.2", values("pi_org_kpi", "org_no", "KTA"));
		assertEquals("KT001=18:18 KT002=15:15 KT003=3:3", values("pi_org_kpi", "org_no", "KTB"));
		assertEquals("KT001=498:86.2 KT002=465:79 KT003=33:7.2", values("pi_org_kpi", "org_no", "KTC"));
		assertEquals("KT002=7:7", values("pi_org_kpi", "org_no", "KTI"));
		// a constant on the left: 1000-K(KTB) and 100/K(KTB)
		assertEquals("KT001=982:982 KT002=985:985 KT003=997:997", values("pi_org_kpi", "org_no", "KTD"));
		assertEquals("KT001=5.5556:5.5556 KT002=6.6667:6.6667 KT003=33.3333:33.3333",
				values("pi_org_kpi", "org_no", "KTE"));
		// a case rule whose term filters on the data_date variable
		assertEquals("KT001=1:1 KT002=1:1 KT003=0:0", values("pi_org_kpi", "org_no", "KTH"));
		// the head office's KTA for every org
		assertEquals("KT001=480:68.2 KT002=480:68.2 KT003=480:68.2", values("pi_org_kpi", "org_no", "KTF"));
		// managers
		assertEquals("KTU1=15:15 KTU2=3:3", values("pi_org_kpi_person_detail", "manager_no", "KTB"));
		assertEquals("KTU1=465:79 KTU2=33:7.2", values("pi_org_kpi_person_detail", "manager_no", "KTC"));
		assertEquals("KTU1=985:985 KTU2=997:997", values("pi_org_kpi_person_detail", "manager_no", "KTD"));
		assertEquals("KTU1=6.6667:6.6667 KTU2=33.3333:33.3333", values("pi_org_kpi_person_detail", "manager_no", "KTE"));
		assertEquals("KTU1=450:64 KTU2=30:4.2", values("pi_org_kpi_person", "manager_no", "KTA"));
		assertEquals("KTU1=465:79/0 KTU2=33:7.2/0", values("pi_org_kpi_person", "manager_no", "KTC"));
		assertEquals("KTU1=9:9", values("pi_org_kpi_person", "manager_no", "KTI"));
		// wide tables, with the opening value of the previous month end
		assertEquals("KT001=498:86.2 KT002=465:79 KT003=33:7.2", values("pi_org_kpi_w", "org_no", "KTC"));
		assertEquals("KTU1=465:79 KTU2=33:7.2", values("pi_org_kpi_person_detail_w", "manager_no", "KTC"));
		assertEquals("KTU1=450:64 KTU2=30:4.2", values("pi_org_kpi_person_w", "manager_no", "KTA"));
		assertEquals("120.000000", query("SELECT kpi_value_bgn_m FROM pi_org_kpi_person_w"
				+ " WHERE kpi_code = 'KTA' AND manager_no = 'KTU1'"));
		assertEquals("0", query("SELECT COUNT(*) FROM ca_ctl_kpi_task WHERE flow_code = 'KPITEST'"));
		// the partition table named in kpiExecuteParam gets the date's partition
		assertEquals("P20261130 P20261201", query("SELECT GROUP_CONCAT(partition_name ORDER BY partition_name SEPARATOR"
				+ " ' ') FROM information_schema.partitions WHERE table_schema = DATABASE() AND table_name = 'kpi_test_part'"));

		// OrgKpi rebuilds the person rows of the date from the detail rows
		update("UPDATE pi_org_kpi_person SET kpi_value = -1 WHERE kpi_code = 'KTA'");
		assertEquals(0, run("OrgKpiMain", ARGS));
		assertEquals("KTU1=450:64 KTU2=30:4.2", values("pi_org_kpi_person", "manager_no", "KTA"));
		assertEquals("KTU1=465:79 KTU2=33:7.2", values("pi_org_kpi_person", "manager_no", "KTC"));

		// the next day, with no source rows, the monthly KTG keeps the org values of the day before
		String[] next = ARGS.clone();
		next[0] = "dataDate:2026-12-02";
		for (String main : new String[] { "KpiPretreatMain", "KpiAnalyzeMain", "KpiExecuteMain" }) {
			assertEquals(main, 0, run(main, next));
		}
		assertEquals("KT001=18 KT002=15 KT003=3", query("SELECT GROUP_CONCAT(CONCAT(org_no, '=', CAST(kpi_value AS"
				+ " DOUBLE)) ORDER BY org_no SEPARATOR ' ') FROM pi_org_kpi WHERE data_date = '2026-12-02' AND kpi_code = 'KTG'"));

		// without dataDate the pretreatment is refused (exit status 2)
		assertEquals(2, run("KpiPretreatMain", "flowCode:KPITEST", "area:0001"));
	}

	private static int run(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.valbetor.etl.kpicalc." + main));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	/** "key=value:valueUS[/mbo]" of one KPI on the date, ordered by key */
	private String values(String table, String key, String kpiCode) throws Exception {
		String mbo = table.endsWith("_detail") || table.endsWith("_detail_w") ? "NULL" : "mbo_value";
		return query("SELECT GROUP_CONCAT(CONCAT(" + key + ", '=', CAST(kpi_value AS DOUBLE), ':', CAST(kpi_value_us AS"
				+ " DOUBLE), COALESCE(CONCAT('/', CAST(" + mbo + " AS DOUBLE)), '')) ORDER BY " + key + " SEPARATOR ' ')"
				+ " FROM " + table + " WHERE data_date = '2026-12-01' AND kpi_code = '" + kpiCode + "'");
	}

	private String query(String sql) throws Exception {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private void update(String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	private void runScript(String resource) throws Exception {
		ScriptRunner runner = new ScriptRunner(conn);
		runner.setAutoCommit(true);
		runner.setLogWriter(null);
		runner.setStopOnError(true);
		runner.runScript(new InputStreamReader(Resources.getResourceAsStream(resource), "UTF-8"));
	}
}
