/*
 * Tests the common module. EncryptMain encrypts and decrypts through its command line, with and
 * without a -k key, ETLContext detects MySQL, and EtlDBGeneratedKey hands out increasing ids. Rows
 * written to ca_etl_idx are removed before and after the key test.
 */
package com.valbetor.etl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.etl.common.db.EtlDBGeneratedKey;
import com.valbetor.etl.common.main.EncryptMain;
import com.valbetor.etl.common.type.DbType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.util.Scanner;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

public class CommonTest {

	/**
	 * Captures what EncryptMain prints; System.out is restored in finally even if main throws.
	 */
	private static String encrypt(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			EncryptMain.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void encryptMainRoundTripAndUsage() throws Exception {
		String code = encrypt("-e", "secret");
		assertNotEquals("secret", code);
		assertEquals("secret", encrypt("-d", code));
		assertEquals("secret", encrypt("-d", encrypt("-e", "secret", "-k", "other"), "-k", "other"));

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// A missing value after -e is run in a separate JVM with the same classpath, so its exit
		// status 1 and the usage text on standard error can be checked.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				EncryptMain.class.getName(), "-e").start();
		// The start-of-input delimiter makes next() return the whole error stream.
		String err = new Scanner(p.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(1, p.waitFor());
		assertTrue(err, err.startsWith("usage:"));
	}

	private static void deleteKey(SqlSession session) throws Exception {
		PreparedStatement ps = session.getConnection().prepareStatement("DELETE FROM ca_etl_idx WHERE name = ?");
		ps.setString(1, "common_test_key");
		ps.executeUpdate();
		ps.close();
	}

	@Test
	public void contextDetectsMysqlAndKeysAreDistinct() throws Exception {
		ETLContext context = new ETLContext("com/valbetor/etl/common/db/mybatis-config.xml");
		assertEquals(DbType.MYSQL, context.getDbName());
		SqlSession session = context.getSqlSession();
		try {
			deleteKey(session);
			EtlDBGeneratedKey keys = EtlDBGeneratedKey.getInstance();
			assertEquals(1L, keys.getNextKeyId(session, "COMMON_TEST_KEY"));
			// Upper- and lower-case names share one counter, which returns 1 and then 2.
			assertEquals(2L, keys.getNextKeyId(session, "common_test_key"));
		} finally {
			deleteKey(session);
			session.commit();
			session.close();
		}
	}
}
