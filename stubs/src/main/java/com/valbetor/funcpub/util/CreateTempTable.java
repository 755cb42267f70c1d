/*
 * Stand-in for com.valbetor.funcpub.util.CreateTempTable: the single statement that creates a
 * work table with the given column definitions (plain CREATE TABLE, which MySQL, Oracle and DB2
 * all accept). The callers run it later and drop the table themselves by its plain name.
 */
package com.valbetor.funcpub.util;

import java.util.Date;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

public class CreateTempTable {

	public CreateTempTable(PkgUtil req, CommonDao commonDao) {
	}

	public String createTempTable(Date dataDate, String tableName, String columnDefs) {
		return "CREATE TABLE " + tableName + " (" + columnDefs + ")";
	}
}
