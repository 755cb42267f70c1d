/*
 * Parses a small physical data model from the test classpath with PDMUtil and checks its two
 * tables: codes, names, columns with data type and mandatory flag, the primary key and the index
 * list. Parsing runs on a new PDMUtil, while the results are read back through
 * PDMUtil.getInstance().
 */
package com.valbetor.etl.util;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

import com.valbetor.etl.entity.PDMColumn;
import com.valbetor.etl.entity.PDMIndex;
import com.valbetor.etl.entity.PDMTable;

/** J18 physical data model import: tables, columns, primary key and indexes of a small .pdm. */
public class PDMUtilTest {

	/**
	 * Renders each column as code:dataType:mandatory, comma separated, so a whole column list
	 * compares as one string.
	 */
	private static String codes(java.util.List<PDMColumn> columns) {
		StringBuilder sb = new StringBuilder();
		for (PDMColumn c : columns) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getCode()).append(":").append(c.getDataType()).append(":")
					.append(c.getMandatory());
		}
		return sb.toString();
	}

	@Test
	public void parsesTablesKeysAndIndexes() throws Exception {
		InputStream is = getClass().getResourceAsStream("/com/valbetor/etl/metadata/J18T.pdm");
		new PDMUtil().pdmParser(is);
		is.close();
		java.util.List<PDMTable> tables = PDMUtil.getInstance().getTables();
		assertEquals(2, tables.size());
		PDMTable cust = tables.get(0);
		assertEquals("J18T_CUST:客户", cust.getCode() + ":" + cust.getName());
		assertEquals("CUST_NO:VARCHAR(20):1,CUST_NAME:VARCHAR(100):0", codes(cust.getColumns()));
		assertEquals("CUST_NO:VARCHAR(20):1", codes(cust.getPrimaryKey().getColumns()));
		PDMIndex index = cust.getIndexs().get(0);
		assertEquals("IDX_J18T_CUST_NAME:1:0", index.getName() + ":" + index.getUnique() + ":" + index.getCluster());
		assertEquals("CUST_NAME:VARCHAR(100):0", codes(index.getColumns()));
		PDMTable acct = tables.get(1);
		assertEquals("J18T_ACCT", acct.getCode());
		assertEquals("ACCT_NO:VARCHAR(32):1,CUST_NO:VARCHAR(20):0,BAL:NUMBER(18,2):0", codes(acct.getColumns()));
		// The second table has no primary key, which comes back as null, and its index list is
		// empty.
		assertEquals(null, acct.getPrimaryKey());
		assertEquals(0, acct.getIndexs().size());
	}
}
