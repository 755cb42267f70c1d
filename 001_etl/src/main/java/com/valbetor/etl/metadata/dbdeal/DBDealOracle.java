/*
 * Oracle dialect: getPartitionScript reads a table's main column, optional sub column and
 * partition_init value. It chooses range partitioning by DATA_DATE or list partitioning by
 * AREA_NO, each optionally with subpartitions on a second column. Dates come from splitting
 * partition_init on commas, and areas are the keys of the area parameter lookup. Each builder
 * writes a comma after every entry, then cuts the text at the last comma and closes the
 * parenthesis; partition primary keys get USING INDEX LOCAL.
 */
package com.valbetor.etl.metadata.dbdeal;

import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.etl.metadata.SqlScriptGenerator;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.tags.common.Util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBDealOracle extends DBDeal {

	/*Oracle分区表主键添加USING INDEX LOCAL*/
	private static final String LOCAL_INDEX_SUFFIX = " USING INDEX LOCAL ";
	/**
	 * 时间类型的分区
	 * @param mainPartitionCol
	 * @param dateValStr
	 * @return
	 */
	public String getDataDatePartition(String mainPartitionCol,String dateValStr){
		StringBuilder sql =new StringBuilder("");
		sql.append("PARTITION BY RANGE (").append(mainPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE).append("(");
		List<String> dateList = getDataDateList(dateValStr);
		// Each date d becomes PARTITION P plus d without hyphens, VALUES LESS THAN(DATE 'd' ),
		// e.g. dates D1,D2 give partitions PD1 and PD2.
		for (String dateStr : dateList) {
			sql.append("\t").append("PARTITION P"+dateStr.replace("-", "")
					+" VALUES LESS THAN(DATE '"+dateStr+"' ),");
			sql.append(SqlScriptGenerator.NEXT_LINE);
		}
		// Cutting at the last comma drops the final comma and the line break after it, and ');'
		// then closes the partition list and the statement.
		String tmpSql = sql.substring(0, sql.lastIndexOf(","))+");";
		return tmpSql;
	}
	
	public String getDataDatePartitionContainSub(String mainPartitionCol,
			String subPartitionCol,String dateValStr){
		StringBuilder sql =new StringBuilder("");
		
		sql.append("PARTITION BY RANGE (").append(mainPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE)
		.append("SUBPARTITION BY LIST (").append(subPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE).append("(");
		List<String> dateList = getDataDateList(dateValStr);
		String mainPartitionName = null;
		for (String dateStr : dateList) {
			// Each range partition gets its own subpartition list named from it, e.g. partition
			// PD1 with sub column AREA_NO and area key 01 yields SUBPARTITION PD1_01.
			mainPartitionName = "P"+dateStr.replace("-", "");
			sql.append("\t").append("PARTITION " + mainPartitionName
					+ " VALUES LESS THAN(DATE '" + dateStr + "' )");
			sql.append(SqlScriptGenerator.NEXT_LINE);
			sql.append("\t").append("(" + getSubPartitionSql(mainPartitionName,
					subPartitionCol,dateValStr)+")");
			sql.append(",");
			sql.append(SqlScriptGenerator.NEXT_LINE);
		}
		String tmpSql = sql.substring(0, sql.lastIndexOf(","))+");";
		return tmpSql;
	}
	
	public String getAreaNoPartitionContainSub(String mainPartitionCol,
			String subPartitionCol,String dateValStr){
		StringBuilder sql =new StringBuilder("");
		sql.append("PARTITION BY LIST (").append(mainPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE)
		.append("SUBPARTITION BY RANGE (").append(subPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE).append("(");
		Map<String, Object> areaMap = null;
		try {
			areaMap = Util.getParamDetails("area", null);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		String mainPartitionName = null;
		for (String key : areaMap.keySet()) {
			mainPartitionName = "P"+key;
			sql.append("\t").append("PARTITION " + mainPartitionName
					+ " VALUES ('" + key + "')");
			sql.append(SqlScriptGenerator.NEXT_LINE);
			sql.append("(" + getSubPartitionSql(mainPartitionName,
					subPartitionCol,dateValStr)+")");
			sql.append(SqlScriptGenerator.NEXT_LINE);
			// Here the comma follows the line break, so the cut at the last comma removes only
			// that comma.
			sql.append(",");
		}
		String tmpSql = sql.substring(0, sql.lastIndexOf(","))+");";
		return tmpSql;
	}
	
	
	
	private String getSubPartitionSql(String mainPartitionName,
			String subPartitionCol,String dateValStr) {
		StringBuilder sql =new StringBuilder("");
		// subPartitionCol must equal AREA_NO or DATA_DATE; for any other value nothing is
		// appended, lastIndexOf returns -1 and substring(0, -1) throws.
		if(PARTITION_COLUMN_AREA_NO.equals(subPartitionCol)){
			Map<String, Object> areaMap = null;
			try {
				areaMap = Util.getParamDetails("area", null);
			} catch (BimisException e) {
				e.printStackTrace();
			}
			for (String key : areaMap.keySet()) {
				sql.append("\t").append("SUBPARTITION "+mainPartitionName+"_"+key)
				.append(" VALUES ").append("('"+key+"')");
				sql.append(",").append(SqlScriptGenerator.NEXT_LINE);
			}
		}else if(PARTITION_COLUMN_DATA_DATE.equals(subPartitionCol)){
			// Date subpartitions reuse the same date list as the main range partitions.
			List<String> dateList = getDataDateList(dateValStr);
			for (String date : dateList) {
				sql.append("SUBPARTITION "+mainPartitionName+"_"+date.replace("-", ""))
				.append(" VALUES LESS THAN ").append("(date '"+date+"')");
				sql.append(",").append(SqlScriptGenerator.NEXT_LINE);
			}
		}
		// The result has no trailing comma; callers wrap it in parentheses.
		String tmpSql = sql.substring(0, sql.lastIndexOf(","));
		return tmpSql;
	}

	private List<String> getDataDateList(String dateValStr) {
		// Full-width commas become ASCII commas before the split, e.g. A，B gives [A, B]; only the
		// whole string is trimmed, so spaces around single entries remain.
		dateValStr = dateValStr.replace("，", ",").trim();
		List<String> dateList = Arrays.asList(dateValStr.split(","));
		return dateList;
	}

	@Override
	public String addPartitionTableKey(String tableName, Object[] keys) {
		String keyStr = super.addTablekey(tableName, keys);
		// e.g. T with key A gives ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY(A) USING INDEX
		// LOCAL ; which makes the key's index local to each partition.
		return new StringBuilder().append(keyStr).append(LOCAL_INDEX_SUFFIX).append(";").append(SqlScriptGenerator.NEXT_LINE).toString();
	}

	@Override
	public StringBuilder getListPartScriptSingle(String partColumn,
			String partName, String partValue) {
		StringBuilder builder = new StringBuilder();
		builder.append("PARTITION BY LIST (" + partColumn + ")");
		builder.append(SqlScriptGenerator.NEXT_LINE).append("(PARTITION P").append(partName);
		// e.g. partName X and partValue V give (PARTITION PX VALUES  ('V')) after the PARTITION BY
		// line.
		builder.append(" VALUES  ('").append(partValue).append("'))");
		return builder;
	}

	@Override
	public String getListPartScriptMap(String partColumn,
			Map<String, Object> partMap) {
		StringBuilder builder = new StringBuilder();
        builder.append(" PARTITION BY LIST  (" + partColumn + ")")
				.append(SqlScriptGenerator.NEXT_LINE).append("(");
        
        // Same separator scheme as the MySQL version: a comma before each partition except the
        // first.
        Iterator itr = partMap.keySet().iterator();
        String value = null;
        String op = "";
        while(itr.hasNext())
        {
            value = (String)itr.next();
            builder.append(op);
            builder.append(SqlScriptGenerator.NEXT_LINE);
            builder.append(" PARTITION P").append(value);
			builder.append(" VALUES  ('").append(value).append("') ");
			op = ",";
        }
        builder.append(SqlScriptGenerator.NEXT_LINE).append(")");
        
		return builder.toString();
	}

	@Override
	public String addPartitionTableKey(String script) {
		// The key statement arrives terminated by the generator's addTablekey; the semicolon is
		// removed so the suffix can go before a new one, and the result has no trailing line
		// break.
		if(script.endsWith(";")){
			script = script.substring(0, script.length()-1);
		}
		return new StringBuilder().append(script).append("").append(LOCAL_INDEX_SUFFIX).append(";").toString();
	}

	@Override
	public String getPartitionScript(MoDadTable table) {
		String partitionSql ="";
		String mainPartitionCol = table.getMain_column();
		String subPartitionCol = table.getSub_column();
		String dateValStr = table.getPartition_init();
		// No main column gives an empty clause, which leaves the CREATE TABLE unterminated; a main
		// column other than the two constants also gives an empty clause.
		if(StringUtil.isObjNullOrEmpty(mainPartitionCol)){
			return "";
		}
		if(PARTITION_COLUMN_DATA_DATE.equals(mainPartitionCol)){
			if(StringUtil.isObjNullOrEmpty(subPartitionCol)){
				partitionSql = getDataDatePartition(mainPartitionCol,dateValStr);
			}else{
				partitionSql = getDataDatePartitionContainSub(mainPartitionCol,subPartitionCol,dateValStr);
			}
		}else if(PARTITION_COLUMN_AREA_NO.equals(mainPartitionCol)){
			if(StringUtil.isObjNullOrEmpty(subPartitionCol)){
				partitionSql = getAreaNoPartition(mainPartitionCol,dateValStr);
			}else{
				partitionSql = getAreaNoPartitionContainSub(mainPartitionCol,subPartitionCol,dateValStr);
			}
		}
		return partitionSql;
		
	}

	private String getAreaNoPartition(String mainPartitionCol, String dateValStr) {
		StringBuilder sql =new StringBuilder("");
		sql.append("PARTITION BY LIST (").append(mainPartitionCol).append(")");
		sql.append(SqlScriptGenerator.NEXT_LINE).append("(");
		Map<String, Object> areaMap = null;
		try {
			areaMap = Util.getParamDetails("area", null);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		for (String key : areaMap.keySet()) {
			// One list partition per area key, e.g. key 01 gives PARTITION P01 VALUES ('01'), with
			// the final comma cut before ');'.
			sql.append("\t").append("PARTITION P"+key+" VALUES ('"+key+"'),");
			sql.append(SqlScriptGenerator.NEXT_LINE);
		}
		String tmpSql = sql.substring(0, sql.lastIndexOf(","))+");";
		return tmpSql;
		
	}

}
