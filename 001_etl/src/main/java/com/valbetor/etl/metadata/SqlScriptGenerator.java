/*
 * Builds DDL text (create table, view, index, alter and drop statements) from table and column
 * metadata. Dialect-specific partition clauses and partition primary keys are handed to a DBDeal
 * chosen from the database type the DAO reports. The constructor fills a static map from general
 * data type names to the current dialect's type names, and createTable and createPartitionTable
 * rewrite each column's datatype through that map as they emit columns. generate picks one of four
 * layouts from the partition and area flags. The area layouts create one table per key of the area
 * parameter lookup and join them in a UNION view under the base table name.
 */
package com.valbetor.etl.metadata;

import com.valbetor.etl.entity.MedaDataColumn;
import com.valbetor.etl.entity.MoDadDatatype;
import com.valbetor.etl.entity.MoDadIndex;
import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.etl.metadata.dbdeal.DBDeal;
import com.valbetor.etl.metadata.dbdeal.DBFactory;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.tags.common.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class SqlScriptGenerator {
	
	/**
	 * Value meaning yes for the partition, area, key, unique and cluster flags; equals on this
	 * constant makes any other value, null included, count as no.
	 */
	private static final String FLAG_TRUE = "1";
	public static final String NEXT_LINE = System.getProperty("line.separator", "\n");
	private Log log  = new Log(SqlScriptGenerator.class);
	
	private MetaDataBaseDao mdbDao;
	private DBDeal dbDeal;
	
	public SqlScriptGenerator(CommonDao commonDao){
		mdbDao = new MetaDataBaseDao(commonDao);
		// DBFactory throws for any type other than ORACLE or MYSQL, so construction fails before
		// the type map is loaded.
		dbDeal = DBFactory.getDBDeal(mdbDao.getDBType());
		
		
	    try {  
	    	// Reads every datatype row with a null filter; any failure in the loop is logged and
	    	// rethrown unchecked, so construction fails.
	    	List<MoDadDatatype> datatypelist = mdbDao.queryMoDadDatatypeAll(null);
	    	for(MoDadDatatype mdd : datatypelist){
				// The property read from each row is named from the dialect in lower case plus
				// _dt, e.g. a DBType of ORACLE would read the property oracle_dt.
				String dt = MedaDataInterface.DBType.toLowerCase()+"_dt";
				String gdt = mdd.getGeneral_dt().toUpperCase();
				// The map is static and shared by all instances, and an existing key is never
				// overwritten, so the first row seen for a general type wins, even across later
				// constructions.
				if(!dataTypes.containsKey(gdt)){
					String dbtype = (String) PropertyUtils.getProperty(mdd, dt);
					// Key and value are both upper-cased so that convertDataType can match them
					// regardless of the case in the column metadata.
					dataTypes.put(gdt,dbtype.toUpperCase());
				}
			}
        } catch (Exception e) {  
        	log.logError(e);
            throw new RuntimeException(e);
        }
		 
	}

	
	
	 /***
	 * 建表信息
	 * 命名规则：tablename+"_"+areano+"P"+areano
	 * @param table
	 * @param columns
	 * @return
	 * @throws BimisException
	 */
	public String generate(MoDadTable table, List<MedaDataColumn> columns) throws BimisException {
		StringBuilder sql = new StringBuilder();
		String partitionFlag = table.getPartition_flag();
		String tableName = table.getMetadata_table();
		String areaFlag = table.getArea_flag();
		
		// Four layouts: partition plus area gives one partitioned table per area and a view;
		// partition alone gives one partitioned table; area alone gives one plain table per area
		// and a view; neither gives one plain table.
		if(FLAG_TRUE.equals(partitionFlag)){
			if(FLAG_TRUE.equals(areaFlag)){
				//区域分区表
				StringBuilder viewSql = new StringBuilder();
				// Area keys become table suffixes, e.g. key 01 on table T gives T_01; a null or
				// empty map means nothing at all is emitted for this table.
				Map areaMap  = Util.getParamDetails("area", null);
				if(areaMap !=null && !areaMap.isEmpty()){
					for(Iterator areaIt = areaMap.keySet().iterator();areaIt.hasNext();){
						String areaNo = (String) areaIt.next();
						String partTableName = tableName+"_"+areaNo;
						//创建分区表
						sql.append(createPartitionTable(partTableName,areaNo,table, columns));
						//创建视图sql
						viewSql.append(createViewSQL(partTableName,columns));
						// UNION goes only between selects and never after the last one, so two
						// areas give SELECT ... FROM T_01 UNION SELECT ... FROM T_02.
						if(areaIt.hasNext()){
							viewSql.append(SqlScriptGenerator.NEXT_LINE).append("UNION").append(SqlScriptGenerator.NEXT_LINE);
						}
					}
					sql.append(createView(tableName,viewSql.toString()));
					sql.append(SqlScriptGenerator.NEXT_LINE).append(SqlScriptGenerator.NEXT_LINE);
				}
			}else{
				//非区域分区表
				String[] tableSqlArray = createTable(tableName, columns);
				String tableSql = tableSqlArray[0];
				String keySql = tableSqlArray[1];
				sql.append(tableSql);
				sql.append(dbDeal.getPartitionScript(table));
				sql.append(SqlScriptGenerator.NEXT_LINE);
				// The key statement from createTable already ends in a semicolon and a line break;
				// it is trimmed, and then Oracle replaces the semicolon with USING INDEX LOCAL;
				// while MySQL returns it unchanged.
				if(keySql != null){
					sql.append(dbDeal.addPartitionTableKey(keySql.trim()));
				}
				sql.append(SqlScriptGenerator.NEXT_LINE).append(SqlScriptGenerator.NEXT_LINE);
			}
		}else{
			//普通表
			if(FLAG_TRUE.equals(areaFlag)){
				StringBuilder viewSql = new StringBuilder();
				Map areaMap  = Util.getParamDetails("area", null);
				if(areaMap !=null && !areaMap.isEmpty()){
					for(Iterator areaIt = areaMap.keySet().iterator();areaIt.hasNext();){
						String areaNo = (String) areaIt.next();
						String partTableName = tableName+"_"+areaNo;
						//创建普通表
						String[] sqlArray = createTable(partTableName,columns);
						sql.append(sqlArray[0]);
						sql.append(";").append(SqlScriptGenerator.NEXT_LINE);
						if(sqlArray[1] != null){
							sql.append(sqlArray[1]);
						}
						sql.append(SqlScriptGenerator.NEXT_LINE);
						//创建视图sql
						viewSql.append(createViewSQL(partTableName,columns));
						if(areaIt.hasNext()){
							viewSql.append(SqlScriptGenerator.NEXT_LINE).append("UNION").append(SqlScriptGenerator.NEXT_LINE);
						}
					}
					sql.append(createView(tableName,viewSql.toString()));
					sql.append(SqlScriptGenerator.NEXT_LINE).append(SqlScriptGenerator.NEXT_LINE);
				}
				
			}else{
				String[] sqlArray = createTable(tableName, columns);
				sql.append(sqlArray[0]);
				sql.append(";").append(SqlScriptGenerator.NEXT_LINE);
				if(sqlArray[1] != null){
					sql.append(sqlArray[1]);
				}
				sql.append(SqlScriptGenerator.NEXT_LINE);
			}
			
		}
		return sql.toString();
	}
	/**
	 * Joins the column codes with commas and adds a line break and tab after every fifth column,
	 * e.g. seven columns break after the fifth column's comma; when the count is a multiple of
	 * five, the break falls just before FROM.
	 */
	public String createViewSQL(String tableName,List<MedaDataColumn> columns){
		StringBuilder builder = new StringBuilder("SELECT ");
		int index = 0;
		for(MedaDataColumn col : columns){
			index++;
			String colCode = col.getColumncode();
			builder.append(colCode);
			if(index != columns.size()){
				builder.append(", ");
			}
			if(index%5 == 0){
				builder.append(SqlScriptGenerator.NEXT_LINE).append("\t");
			}
		}
		builder.append(" FROM ").append(tableName);
		return builder.toString();
	}
	/**
	 * Returns the unterminated CREATE TABLE text at index 0 and, at index 1, a terminated primary
	 * key statement over every column whose key flag is 1, or null when no column has it.
	 */
	public String[] createTable(String tableName,List<MedaDataColumn> columns){
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		builder.append(tableName).append("(");
		List<String> keylist = new ArrayList<String>();
		int index = 0;
		for(MedaDataColumn col : columns){
			index++;
			String colCode = col.getColumncode();
			String dataType = col.getDatatype();
			// The column object's datatype is replaced with the converted type, which the statement
			// below uses.
			col.setDatatype(convertDataType(dataType));
			builder.append("\t" + colCode + " " + col.getDatatype());
			// A mandatory flag of N, in any case, adds NOT NULL; every other value leaves the
			// column nullable.
			if("N".equalsIgnoreCase(col.getMandatory())){
				builder.append(" NOT NULL ");
			}
			// The comma goes between columns only, never after the last one.
			if(index != columns.size()){
				builder.append(",").append(SqlScriptGenerator.NEXT_LINE);
			}
			if(FLAG_TRUE.equals(col.getTablekey())){
				keylist.add(col.getColumncode());
			}
		}
		builder.append(SqlScriptGenerator.NEXT_LINE).append(")");
		String[] sqlSrray = new String[2];
		sqlSrray[0] = builder.toString();
		if(!keylist.isEmpty()){
			sqlSrray[1] = addTablekey(tableName,keylist.toArray());
		}
		return sqlSrray;
	}
	
	/**
	 * Handles columns as createTable does, but the dialect's partition clause follows the closing
	 * parenthesis and the key statement comes from the dialect's addPartitionTableKey, so table,
	 * partitions and key return as one string.
	 */
	public String createPartitionTable(String tableName,String areaNo,MoDadTable table,List<MedaDataColumn> columns){
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		builder.append(tableName).append("(").append(SqlScriptGenerator.NEXT_LINE);
		List<String> keylist = new ArrayList<String>();
		int index = 0;
		for(MedaDataColumn col : columns){
			index++;
			String colCode = col.getColumncode();
			String dataType = col.getDatatype();
			col.setDatatype(convertDataType(dataType));
			builder.append("\t" + colCode + " " + col.getDatatype());
			if("N".equalsIgnoreCase(col.getMandatory())){
				builder.append(" NOT NULL ");
			}
			if(index != columns.size()){
				builder.append(",\n");
			}
			if(FLAG_TRUE.equals(col.getTablekey())){
				keylist.add(col.getColumncode());
			}
		}
		builder.append(SqlScriptGenerator.NEXT_LINE).append(")");
		builder.append(dbDeal.getPartitionScript(table));
		builder.append(SqlScriptGenerator.NEXT_LINE);
		if(!keylist.isEmpty()){
			builder.append(dbDeal.addPartitionTableKey(tableName,keylist.toArray()));
		}
		builder.append(SqlScriptGenerator.NEXT_LINE);
		return builder.toString();
	}

	/**
	 * Upper-cased general type name mapped to the upper-cased dialect type, filled only by the
	 * constructor.
	 */
	private static final Map<String,String> dataTypes = new HashMap<String,String>();
	
	/**
	 * Maps only the part before the first parenthesis and keeps the rest, e.g. if NUMBER maps to
	 * DECIMAL, number(10,2) becomes DECIMAL(10,2); an unmapped type is returned as given, in its
	 * original case.
	 */
	private String convertDataType(String dataType){
		String retDataType;
		if(dataType.indexOf("(") > -1){
			String dtype = dataType.substring(0, dataType.indexOf("("));
			String domain = dataType.substring(dataType.indexOf("("));
			log.logDebug("dataType:"+dtype+",domain:"+domain);
			if(dataTypes.containsKey(dtype.toUpperCase())){
				retDataType = dataTypes.get(dtype.toUpperCase())+domain;
			}else{
				retDataType = dataType;
			}
		}else{
			if(dataTypes.containsKey(dataType.toUpperCase())){
				retDataType = dataTypes.get(dataType.toUpperCase());
			}else{
				retDataType = dataType;
			}
		}
		return retDataType;
	}
	
	public String createIndex(MoDadIndex mindex){
		StringBuilder indexsql = new StringBuilder();
		indexsql.append("CREATE ");
		// When both flags are 1, UNIQUE comes before CLUSTERED.
		if(FLAG_TRUE.equals(mindex.getIndex_unique())){
			indexsql.append("UNIQUE ");
		}
		
		if(FLAG_TRUE.equals(mindex.getIndex_cluster())){
			indexsql.append("CLUSTERED ");
		}
		
		indexsql.append("INDEX ").append(mindex.getIndex_name());
		indexsql.append(" ON ").append(mindex.getMetadata_table());
		// The index column text is appended right after the table name and is followed by ');'.
		indexsql.append(mindex.getIndex_column()).append(");");
		indexsql.append(SqlScriptGenerator.NEXT_LINE);
		
		return indexsql.toString();
	}
	
	/**
	 * Wraps a select, such as the UNION of per-area selects, in CREATE OR REPLACE VIEW and
	 * terminates it with a semicolon.
	 */
	public String createView(String viewName,String viewSQL) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE OR REPLACE VIEW ");
		builder.append(viewName).append(" AS");
		builder.append(SqlScriptGenerator.NEXT_LINE);
		builder.append(viewSQL).append(";");
		builder.append(SqlScriptGenerator.NEXT_LINE);
		return builder.toString();
	}
	
	/**
	 * Builds ALTER TABLE ... MODIFY with the given type; NOT NULL is appended when the boolean
	 * argument is true.
	 */
	public static String updateColumn(String tableName,String columnCode, String dataType, boolean nullable) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ").append(tableName);
		builder.append(" MODIFY ").append(columnCode);
		builder.append(" ").append(dataType).append(" ");
		if (nullable) {
			builder.append(" NOT NULL ");
		}
		builder.append(";");
		builder.append(SqlScriptGenerator.NEXT_LINE);
		return builder.toString();
	}
	
	/**
	 * Same shape as updateColumn but with ADD; NOT NULL is appended when the boolean argument is
	 * true.
	 */
	public static String addColumn(String tableName, String columnCode, String dataType, boolean nullable) {
		StringBuilder builder = new StringBuilder();
		builder.append("ALTER TABLE ").append(tableName);
		builder.append(" ADD ").append(columnCode);
		builder.append(" ").append(dataType).append(" ");
		if (nullable) {
			builder.append(" NOT NULL ");
		}
		builder.append(";");
		builder.append(SqlScriptGenerator.NEXT_LINE);
		return builder.toString();
	}

	public static String dropTable(String tableName) {
		return "DROP TABLE " + tableName + ";\n";
	}

	/**
	 * e.g. table T with keys A and B gives ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY(A,B);
	 * followed by a line break.
	 */
	private static String addTablekey(String tableName, Object[] keys) {
		StringBuilder builder = new StringBuilder("ALTER TABLE ");
		builder.append(tableName).append(" ADD CONSTRAINT ");
		builder.append("PK_").append(tableName).append(" PRIMARY KEY(");
		builder.append(StringUtils.join(keys, ",")).append(");");
		builder.append(SqlScriptGenerator.NEXT_LINE);
		return builder.toString();
	}

	public static String dropTablekey(String tableName) {
		return "ALTER TABLE "+tableName+" DROP PRIMARY KEY;\n";
	}

	
}
