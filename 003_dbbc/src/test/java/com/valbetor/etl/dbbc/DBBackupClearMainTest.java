/*
 * Each test writes small bash programs into a temporary folder and registers them as CUSTOM
 * schemes in ca_dat_scheme. It then starts DBBackupClearMain in a separate JVM with a data date.
 * The run is judged by its exit status, by the lines the programs appended to one shared output
 * file, and by the successful rows in trn_ca_dat_scheme_log. setUp opens one JDBC connection from
 * jdbc.properties and deletes rows of the three test codes before anything is inserted, and
 * cleanUp deletes them again after each test.
 */
package com.valbetor.etl.dbbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBBackupClearMain started as a program: custom backup and clear schemes of the date run and are
 * logged, a weekly scheme off its day is skipped, a malformed data date is refused.
 */
public class DBBackupClearMainTest {

	/**
	 * The three scheme codes as an SQL IN list, spliced into every cleanup statement so that only
	 * rows with these codes are deleted.
	 */
	private static final String CODES = "('T_DBBC_B','T_DBBC_C','T_DBBC_W')";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;

	/**
	 * Every scheme program appends its word here, so the order of the lines is the order in which
	 * the programs ran.
	 */
	private File out;

	@Before
	public void setUp() throws Exception {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/jdbc.properties");
		p.load(in);
		in.close();
		conn = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		out = new File(tmp.getRoot(), "run.txt");
		// Runs before any insert because addScheme uses fixed codes, and rows left by an earlier
		// aborted run would raise the log counts.
		cleanUp();
	}

	@After
	public void cleanUp() throws Exception {
		Statement st = conn.createStatement();
		// Detail rows go first, since they are found through the log ids that the next statement
		// removes.
		st.executeUpdate("DELETE FROM trn_ca_dat_scheme_log_detail WHERE scheme_logid IN "
				+ "(SELECT scheme_logid FROM trn_ca_dat_scheme_log WHERE scheme_code IN " + CODES + ")");
		st.executeUpdate("DELETE FROM trn_ca_dat_scheme_log WHERE scheme_code IN " + CODES);
		st.executeUpdate("DELETE FROM ca_dat_scheme WHERE scheme_code IN " + CODES);
		st.close();
	}

	@Test
	public void runsCustomSchemesOfTheDate() throws Exception {
		addScheme("T_DBBC_B", "B", "D", "backup");
		addScheme("T_DBBC_C", "C", "D", "clear");
		// 2026-12-01 is a Tuesday: a weekly scheme runs on Sundays only
		addScheme("T_DBBC_W", "C", "W", "weekly");

		assertEquals(0, runMain("2026-12-01"));
		assertEquals(Arrays.asList("backup", "clear"), Files.readAllLines(out.toPath()));
		assertEquals(1, countLogs("T_DBBC_B"));
		assertEquals(1, countLogs("T_DBBC_C"));
		assertEquals(0, countLogs("T_DBBC_W"));

		// A slash-separated date must fail before any program starts: the file still has its two
		// lines and the backup's log count stays at one.
		assertNotEquals(0, runMain("2026/12/01"));
		assertEquals(2, Files.readAllLines(out.toPath()).size());
		assertEquals(1, countLogs("T_DBBC_B"));
	}

	@Test
	public void clearStopsWhenItsBackupFails() throws Exception {
		// a weekly backup, off its day, runs only as the clear's backup
		addScheme("T_DBBC_B", "B", "W", "backup");
		// Replaces the script addScheme just wrote with one that records its run and exits 1;
		// rewriting an existing file keeps the executable bit addScheme set.
		Files.write(new File(tmp.getRoot(), "T_DBBC_B.sh").toPath(), Arrays.asList("#!/bin/bash",
				"echo backup >> " + out.getAbsolutePath(), "exit 1"), StandardCharsets.UTF_8);
		addScheme("T_DBBC_C", "C", "D", "clear");
		Statement st = conn.createStatement();
		// backup_first and scheme_ref make the clear scheme run the named backup scheme before
		// itself.
		st.executeUpdate("UPDATE ca_dat_scheme SET backup_first = '1', scheme_ref = 'T_DBBC_B' WHERE scheme_code = 'T_DBBC_C'");
		st.close();

		// A failing backup gives a non-zero exit, only the backup line in the file, and no
		// successful log for the clear, so the clear program never ran.
		assertNotEquals(0, runMain("2026-12-01"));
		assertEquals(Arrays.asList("backup"), Files.readAllLines(out.toPath()));
		assertEquals(0, countLogs("T_DBBC_C"));
	}

	/**
	 * Writes a script named after the code and inserts a CUSTOM scheme whose name is the word,
	 * with the given type and frequency, pointing at that script, with begin and end dates around
	 * the data date the tests use.
	 */
	private void addScheme(String code, String type, String freq, String word) throws Exception {
		File program = new File(tmp.getRoot(), code + ".sh");
		// each program also writes more (blank) lines to its output and error than a pipe holds
		Files.write(program.toPath(), Collections.singletonList("#!/bin/bash\necho " + word + " >> "
				+ out.getAbsolutePath() + "\nyes '' | head -c 100000\nyes '' | head -c 100000 >&2"), StandardCharsets.UTF_8);
		// Without the executable bit, the absolute path stored in custom_program could not be
		// started as a command.
		program.setExecutable(true);
		PreparedStatement ps = conn.prepareStatement("INSERT INTO ca_dat_scheme (scheme_code, scheme_name, "
				+ "scheme_type, scheme_strategy, exec_frequency, exec_strategy, custom_program, begin_date, end_date) "
				+ "VALUES (?, ?, ?, 'CUSTOM', ?, 'ALL', ?, '2026-01-01', '2026-12-31')");
		ps.setString(1, code);
		ps.setString(2, word);
		ps.setString(3, type);
		ps.setString(4, freq);
		ps.setString(5, program.getAbsolutePath());
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Counts only log rows with exec_status '1', which the tests read as successful runs of that
	 * scheme.
	 */
	private int countLogs(String code) throws Exception {
		PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM trn_ca_dat_scheme_log WHERE scheme_code = ? AND exec_status = '1'");
		ps.setString(1, code);
		ResultSet rs = ps.executeQuery();
		// COUNT(*) always yields exactly one row, so next() is not checked.
		rs.next();
		int n = rs.getInt(1);
		ps.close();
		return n;
	}

	private int runMain(String dataDate) throws Exception {
		// Uses the same java binary and classpath as the test, so the child sees the same classes
		// and jdbc.properties.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Output and error go to one file named with nanoTime, so two runs in one test do not
		// overwrite each other's log and the child never fills a pipe.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				DBBackupClearMain.class.getName(), dataDate).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "main-" + System.nanoTime() + ".log")).start();
		// waitFor returns false if the process is still running after 120 seconds; the process is
		// destroyed and the test fails instead of hanging.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroy();
			throw new AssertionError("DBBackupClearMain did not finish");
		}
		return p.exitValue();
	}
}
