/*
 * Runs KpiSolverAction's level and kpiCalcul methods on fixture SQL and checks the stored KPI
 * levels and values. setUp runs the clean script and then the data script, and cleanUp runs the
 * clean script again, so each test starts and ends without the fixture rows. Each test calls level
 * before kpiCalcul. Expected values are strings of key=local:USD pairs, so one assertion covers a
 * KPI for every org or manager.
 */
package com.valbetor.etl.kpi;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/**
 * J26 solver chain for its fixed date and area (2015-03-31, 0001): level derives the KPI levels, kpiCalcul
 * sums base KPIs by org (into the parent org J26O1) and by manager, one of them converted at exchange rates, one
 * of period M with the day before, and
 * computes the derived K(J26A)+K(J26B), K(J26C)-K(J26B) (org only) and K(J26H)+K(J26A).
 */
public class KpiSolverActionTest {
	private static final String ACTOR = KpiSolverAction.class.getName();
	private static final String RES = "src/test/resources/";

	/**
	 * Invokes a method of the action with a request that carries no parameters.
	 */
	private static void run(String method) throws Exception {
		ActorMain.run(ACTOR, method, ActorMain.buildRequest());
	}

	/**
	 * Joins key=kpi_value:kpi_value_us for one KPI on the fixed data date, sorted by key. The CAST
	 * to DOUBLE lets values print as plain numbers such as 180 or 68.2. When no row matches,
	 * GROUP_CONCAT yields NULL, which the J26D person check relies on.
	 */
	private static String values(String table, String key, String kpiCode) throws Exception {
		return Db.text("SELECT GROUP_CONCAT(CONCAT(" + key + ", '=', CAST(kpi_value AS DOUBLE), ':',"
				+ " CAST(kpi_value_us AS DOUBLE)) ORDER BY " + key
				+ " SEPARATOR ' ') FROM " + table + " WHERE data_date = '2015-03-31' AND kpi_code = '" + kpiCode + "'");
	}

	@Before
	public void setUp() throws Exception {
		// The clean script runs first so leftovers from an interrupted run do not clash with the
		// fixture rows.
		Db.script(RES + "kpi-solver-clean.sql");
		Db.script(RES + "kpi-solver.sql");
	}

	@Test
	public void levelsThenOrgPersonAndDerivedValues() throws Exception {
		run("level");
		// Levels follow the derivations: J26C from the level-1 J26A and J26B is level 2, J26D from
		// J26C is level 3, and J26I from J26H and J26A is level 2.
		assertEquals("J26A=1 J26B=1 J26C=2 J26D=3 J26E=1 J26H=1 J26I=2", Db.text("SELECT GROUP_CONCAT(CONCAT(kpi_code, '=', kpi_level)"
				+ " ORDER BY kpi_code SEPARATOR ' ') FROM ca_tmp_kpi_info WHERE kpi_code LIKE 'J26%' AND flow_code IS NULL"));

		run("kpiCalcul");
		// kpiCalcul runs twice, yet the values below are single sums, so a second run replaces the
		// first run's results instead of adding to them.
		run("kpiCalcul");
		// J26O1 is the parent of J26O2 and J26O3: 150 + 30 = 180.
		assertEquals("J26O1=180:180 J26O2=150:150 J26O3=30:30", values("pi_org_kpi", "org_no", "J26A"));
		assertEquals("J26O1=18:18 J26O2=15:15 J26O3=3:3", values("pi_org_kpi", "org_no", "J26B"));
		// J26C = J26A + J26B: 180 + 18 = 198, 150 + 15 = 165, 30 + 3 = 33.
		assertEquals("J26O1=198:198 J26O2=165:165 J26O3=33:33", values("pi_org_kpi", "org_no", "J26C"));
		// J26D = J26C − J26B: 198 − 18 = 180, 165 − 15 = 150, 33 − 3 = 30.
		assertEquals("J26O1=180:180 J26O2=150:150 J26O3=30:30", values("pi_org_kpi", "org_no", "J26D"));
		assertEquals("J26M1=150:150 J26M2=30:30", values("pi_org_kpi_person", "manager_no", "J26A"));
		assertEquals("J26M1=165:165 J26M2=33:33", values("pi_org_kpi_person", "manager_no", "J26C"));
		// J26D is calculated for orgs only, so the person table holds no row and GROUP_CONCAT
		// returns NULL.
		assertEquals(null, values("pi_org_kpi_person", "manager_no", "J26D"));
		// period M: the day before added for orgs only
		assertEquals("J26O1=280:280 J26O2=210:210 J26O3=30:30", values("pi_org_kpi", "org_no", "J26E"));
		assertEquals("J26M1=150:150 J26M2=30:30", values("pi_org_kpi_person", "manager_no", "J26E"));
		// exchange type 2: the USD 50 of J26O2/J26M1 counted as CNY 350
		assertEquals("J26O1=480:68.2 J26O2=450:64 J26O3=30:4.2", values("pi_org_kpi", "org_no", "J26H"));
		assertEquals("J26M1=450:64 J26M2=30:4.2", values("pi_org_kpi_person", "manager_no", "J26H"));
		// J26I = J26H + J26A: for J26O1, 480 + 180 = 660 in local currency and 68.2 + 180 = 248.2
		// in the second column.
		assertEquals("J26O1=660:248.2 J26O2=600:214 J26O3=60:34.2", values("pi_org_kpi", "org_no", "J26I"));
		assertEquals("J26M1=600:214 J26M2=60:34.2", values("pi_org_kpi_person", "manager_no", "J26I"));
		// The detail table holds J26C for the child orgs J26O2 and J26O3 only, not for their
		// parent J26O1.
		assertEquals("J26O2=165:165 J26O3=33:33", values("pi_org_kpi_person_detail", "org_no", "J26C"));
		// Every J26 row of the script control table must end in status '2' after the run.
		assertEquals(0, Db.count("SELECT COUNT(*) FROM ca_ctl_kpi_script WHERE kpi_code LIKE 'J26%' AND status <> '2'"));
		// No temporary ca_tmp_ table for area 0001 and a J26 KPI may remain; the underscores are
		// escaped so they match only themselves.
		assertEquals(0, Db.count("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"
				+ " AND table_name LIKE 'ca\\_tmp\\_%0001\\_J26%'"));
	}

	@Test
	public void specialRelationOrgTakesItsManagersOnly() throws Exception {
		// The type '20' relation ties J26O1 to manager J26M2 alone.
		Db.exec("INSERT INTO mo_kpi_sum_special (org_no, pa_obj, pa_obj_type) VALUES ('J26O1', 'J26M2', '20')");
		run("level");
		run("kpiCalcul");
		// J26O1 now sums only J26M2's 30 instead of its child orgs' 180, while the other orgs keep
		// their values.
		assertEquals("J26O1=30:30 J26O2=150:150 J26O3=30:30", values("pi_org_kpi", "org_no", "J26A"));
		// 30 + 3 = 33 for J26O1.
		assertEquals("J26O1=33:33 J26O2=165:165 J26O3=33:33", values("pi_org_kpi", "org_no", "J26C"));
	}

	@Test
	public void theThreadCountChangesNoValue() throws Exception {
		run("level");
		run("kpiCalcul");
		String one = allValues();
		// With KPI_PALLRUN_FLAG set to '2', a rerun must give the same values as the first run.
		Db.exec("UPDATE sys_pub_para SET para_value = '2' WHERE para_code = 'KPI_PALLRUN_FLAG'");
		run("kpiCalcul");
		assertEquals(one, allValues());
		// no thread count: nothing is calculated, and the stored values stay
		Db.exec("DELETE FROM sys_pub_para WHERE para_code = 'KPI_PALLRUN_FLAG'");
		run("kpiCalcul");
		assertEquals(one, allValues());
	}

	/**
	 * Joins every org value and every manager value on the data date into one string, split by " /
	 * ", so whole result sets compare with one equality.
	 */
	private static String allValues() throws Exception {
		return Db.text("SELECT GROUP_CONCAT(CONCAT(kpi_code, org_no, '=', CAST(kpi_value AS DOUBLE)) ORDER BY kpi_code, org_no"
				+ " SEPARATOR ' ') FROM pi_org_kpi WHERE data_date = '2015-03-31'") + " / " + Db.text("SELECT GROUP_CONCAT("
				+ "CONCAT(kpi_code, manager_no, '=', CAST(kpi_value AS DOUBLE)) ORDER BY kpi_code, manager_no SEPARATOR ' ')"
				+ " FROM pi_org_kpi_person WHERE data_date = '2015-03-31'");
	}

	@After
	public void cleanUp() throws Exception {
		Db.script(RES + "kpi-solver-clean.sql");
	}
}
