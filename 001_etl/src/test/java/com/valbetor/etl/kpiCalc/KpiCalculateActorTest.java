package com.valbetor.etl.kpiCalc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.task.Db;
import com.valbetor.jraf.ActorMain;

/**
 * J26 recalculation of one KPI through 004_kpicalc, on the KPI set of its run test (area 0001, 2026-12-01). The
 * recalculation runs ActorMain in its own JVM, as from the command line: the MyBatis factory of 002_common's
 * ETLContext is built once per JVM, from the first facade's mapper set.
 */
public class KpiCalculateActorTest {
	private static final String ACTOR = KpiCalculateActor.class.getName();
	private static final String RES = "../004_kpicalc/src/test/resources/";

	private static Element call(String method, String... pairs) throws Exception {
		return ActorMain.run(ACTOR, method, ActorMain.buildRequest(pairs)).getRspData();
	}

	/** "retCode retMessage" of calculateSingleKpi run by ActorMain in a new JVM */
	private static String calc(String dataDate, String kpiCode) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djraf.user.corp=0001"));
		if (System.getProperty("etl.conf.file") != null) {
			cmd.add("-Detl.conf.file=" + System.getProperty("etl.conf.file"));
		}
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), ActorMain.class.getName(), ACTOR,
				"calculateSingleKpi", "dataDate=" + dataDate, "kpiCode=" + kpiCode));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		p.waitFor();
		Matcher m = Pattern.compile("<retCode>(.*)</retCode>\\s*<retMessage>(.*)</retMessage>")
				.matcher(out.toString("UTF-8"));
		return m.find() ? m.group(1) + " " + m.group(2) : out.toString("UTF-8");
	}

	private static String values(String kpiCode) throws Exception {
		return Db.text("SELECT GROUP_CONCAT(CONCAT(org_no, '=', CAST(kpi_value AS DOUBLE)) ORDER BY org_no SEPARATOR ' ')"
				+ " FROM pi_org_kpi WHERE data_date = '2026-12-01' AND kpi_code = '" + kpiCode + "'");
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("jraf.user.corp", "0001");
		Db.script(RES + "kpi-run-clean.sql");
		Db.script(RES + "kpi-run.sql");
	}

	@Test
	public void recalculateBaseDerivedAndBadDate() throws Exception {
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTA"));
		assertEquals("KT001=480 KT002=450 KT003=30", values("KTA"));
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTB"));
		assertEquals("200 指标计算成功", calc("2026-12-01", "KTC"));
		assertEquals("KT001=498 KT002=465 KT003=33", values("KTC"));
		assertEquals("300 执行计算异常！，计算失败！", calc("2026/12/01", "KTA"));

		List<String> codes = new ArrayList<String>();
		for (Object o : call("queryKpiInfo", "param.kpiName=amount", "pageNum=1").getChildren("Record")) {
			codes.add(((Element) o).getChildText("kpiCode"));
		}
		assertEquals("[KTB, KTC, KTD, KTE]", codes.toString());
	}

	@After
	public void cleanUp() throws Exception {
		Db.script(RES + "kpi-run-clean.sql");
		for (String t : new String[] { "ca_tmp_kpi_info", "ca_tmp_dept", "ca_tmp_manager", "ca_tmp_para_org" }) {
			Db.exec("DELETE FROM " + t + " WHERE flow_code = 'defaultFlowCode'");
		}
		System.clearProperty("jraf.user.corp");
	}
}
