/*
 * Generates CREATE TABLE scripts with SqlScriptGenerator for a two-column table J18T_G and
 * compares them as exact text. A mo_dad_datatype row maps the general type J18T_NUM to database
 * types. A root JrafSession bound in setUp backs the CommonDao the generator is built on. The same
 * generator is checked without partitions, then list-partitioned from pcmc_knp_para area rows,
 * then range-partitioned by date after reflection replaces its dbDeal field with DBDealOracle.
 */
package com.valbetor.etl.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetor.etl.entity.MedaDataColumn;
import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.etl.metadata.dbdeal.DBDealOracle;
import com.valbetor.etl.task.Db;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;

/** J18 CREATE TABLE scripts: general types mapped to the database's, MySQL and Oracle dialects. */
public class SqlScriptGeneratorTest {
	private JrafSession root;

	@Before
	public void setUp() throws Exception {
		// cleanUp runs first, so rows left by an earlier failed run don't collide with the insert.
		cleanUp();
		Db.exec("insert into mo_dad_datatype values ('J18T_NUM', 'DECIMAL', 'NUMBER', 'DECIMAL')");
		root = JrafSessionFactory.getInstance().openSession();
		JrafSession.bindRootSession(root);
	}

	/**
	 * ID ends up NOT NULL and in the primary key, and AMT stays nullable. AMT's type
	 * j18t_num(18,2) is written in lower case yet comes out as DECIMAL(18,2), keeping its length.
	 */
	private static List<MedaDataColumn> columns() {
		return Arrays.asList(new MedaDataColumn("J18T_G", "ID", "编号", "1", "N", "1", "INT"),
				new MedaDataColumn("J18T_G", "AMT", "金额", "0", "Y", "2", "j18t_num(18,2)"));
	}

	@Test
	public void mysqlAndOracleScripts() throws Exception {
		SqlScriptGenerator g = new SqlScriptGenerator(new CommonDao(root));
		MoDadTable t = new MoDadTable();
		t.setMetadata_table("J18T_G");
		t.setPartition_flag("0");
		assertEquals("CREATE TABLE J18T_G(\tID INT NOT NULL ,\n\tAMT DECIMAL(18,2)\n);\n"
				+ "ALTER TABLE J18T_G ADD CONSTRAINT PK_J18T_G PRIMARY KEY(ID);\n\n", g.generate(t, columns()));

		// With partition flag 1 and main column AREA_NO, the area row J18T1 inserted here shows up
		// as partition PJ18T1. Only the start and end are compared, so partitions from other area
		// rows may sit between them.
		Db.exec("insert into pcmc_knp_para (subscd, paratp, paracd, parana) values ('J18T', 'area', 'J18T1', 'a')");
		t.setPartition_flag("1");
		t.setMain_column("AREA_NO");
		String parted = g.generate(t, columns());
		assertTrue(parted, parted.startsWith("CREATE TABLE J18T_G(\tID INT NOT NULL ,\n\tAMT DECIMAL(18,2)\n)"
				+ " PARTITION BY LIST COLUMNS (AREA_NO)\n("));
		assertTrue(parted, parted.endsWith(" PARTITION PJ18T1 VALUES in ('J18T1') \n);\n"
				+ "ALTER TABLE J18T_G ADD CONSTRAINT PK_J18T_G PRIMARY KEY(ID);\n\n"));

		// dbDeal is private, so reflection swaps in DBDealOracle to get the Oracle dialect from
		// the same generator.
		Field deal = SqlScriptGenerator.class.getDeclaredField("dbDeal");
		deal.setAccessible(true);
		deal.set(g, new DBDealOracle());
		t.setMain_column("DATA_DATE");
		// The two dates are split on a full-width comma and give one partition each, P20200101 and
		// P20200201; the primary key also gains USING INDEX LOCAL.
		t.setPartition_init("2020-01-01，2020-02-01");
		assertEquals("CREATE TABLE J18T_G(\tID INT NOT NULL ,\n\tAMT DECIMAL(18,2)\n)"
				+ "PARTITION BY RANGE (DATA_DATE)\n(\tPARTITION P20200101 VALUES LESS THAN(DATE '2020-01-01' ),\n"
				+ "\tPARTITION P20200201 VALUES LESS THAN(DATE '2020-02-01' ));\n"
				+ "ALTER TABLE J18T_G ADD CONSTRAINT PK_J18T_G PRIMARY KEY(ID) USING INDEX LOCAL ;\n\n",
				g.generate(t, columns()));
	}

	@After
	public void cleanUp() throws Exception {
		// The root session is released only if setUp opened one; cleanUp also runs at the start of
		// setUp, before root is set.
		if (root != null) {
			JrafSession.releaseRootSession();
		}
		Db.exec("delete from mo_dad_datatype where general_dt like 'J18T\\_%'");
		Db.exec("delete from pcmc_knp_para where subscd = 'J18T'");
	}
}
