/*
 * MySQL dialect: partitions by LIST COLUMNS on the table's main column, with one partition per key
 * of the area parameter lookup, and ends key statements with a plain semicolon.
 */
package com.valbetor.etl.metadata.dbdeal;

import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.etl.metadata.SqlScriptGenerator;
import com.valbetor.jraf.BimisException;
import com.valbetor.tags.common.Util;

import java.util.Iterator;
import java.util.Map;

public class DBDealMysql extends DBDeal {

	public DBDealMysql() {
		super();
	}
	

	@Override
	public String addPartitionTableKey(String tableName, Object[] keys) {
		// e.g. table T with keys A and B gives ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY(A,B);
		// followed by a line break.
		return super.addTablekey(tableName, keys)+";"+SqlScriptGenerator.NEXT_LINE; 
	}

	@Override
	public StringBuilder getListPartScriptSingle(String partColumn,
			String partName, String partValue) {
		StringBuilder builder = new StringBuilder();
		builder.append("PARTITION BY LIST COLUMNS (" + partColumn + ")");
		// e.g. partName X and partValue V give (PARTITION PX VALUES in ('V')) after the PARTITION
		// BY line.
		builder.append(SqlScriptGenerator.NEXT_LINE).append("(PARTITION P").append(partName);
		builder.append(" VALUES in ('").append(partValue).append("'))");
		return builder;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String getListPartScriptMap(String partColumn,
			Map partMap) {
		StringBuilder builder = new StringBuilder();
        builder.append(" PARTITION BY LIST COLUMNS (" + partColumn + ")")
				.append(SqlScriptGenerator.NEXT_LINE).append("(");
        
        // op is empty for the first key and a comma after that, so commas separate partitions with
        // none trailing; each key names and values its own partition, e.g. key 01 gives PARTITION
        // P01 VALUES in ('01').
        Iterator itr = partMap.keySet().iterator();
        String value = null;
        String op = "";
        while(itr.hasNext())
        {
            value = (String)itr.next();
            builder.append(op);
            builder.append(SqlScriptGenerator.NEXT_LINE);
            builder.append(" PARTITION P").append(value);
			builder.append(" VALUES in ('").append(value).append("') ");
			op = ",";
        }
        builder.append(SqlScriptGenerator.NEXT_LINE).append(")");
        
		return builder.toString();
		
		
	}


	@Override
	public String addPartitionTableKey(String part) {
		
		// The key statement passed in from createTable already ends in a semicolon, so it is
		// returned unchanged.
		return part;
	}


	@Override
	public String getPartitionScript(MoDadTable table) {
		Map<String, Object> areaMap = null;
		try {
			// A lookup failure is only printed, and areaMap then stays null when it is passed on.
			areaMap = Util.getParamDetails("area", null);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		// The statement ends here, as the Oracle clauses do, before the key statement follows.
		return getListPartScriptMap(table.getMain_column(),areaMap)+";";
	}
}
