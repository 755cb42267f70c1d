/*
 * Cleans tables and builds backup commands for the ETL job, using SQL text it assembles itself and
 * runs through the one MyBatis SqlSession taken from the ETLContext. Each statement, query or
 * update, goes into a parameter map under the key script and is handed to the mapped statement
 * query_script or update_script. Each update is committed at once. Partitioned tables, found
 * through the syscat catalog views, are cleared by detaching partitions into a per-table temporary
 * table, while other tables get DELETE or TRUNCATE. Table names are upper-cased for catalog
 * lookups, and the schema is upper-cased once in the constructor.
 */
package com.valbetor.etl.dbbc.deal;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;
import com.valbetor.etl.dbbc.execute.impl.BackupSchemeExecutor;
import com.valbetor.etl.dbbc.util.DateParamConverter;
import com.valbetor.etl.dbbc.util.PubUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

/**
 * 
 * Titile: 接口dbdeal.IDbDeal的Oracle数据库实现
 *
 */
public class DealOracle implements IDbDeal{
	private ETLContext context;
	/**
	 * Read from the db.schema property and fills every tabschema filter; it stays null if the
	 * property is unset.
	 */
	private String schema;//当前schema
	
	/**
	 * Prefix that forms the mapped statement ids query_script and update_script; the SQL itself
	 * travels in the map under the key script.
	 */
	private final static String DB2_NAMESPACE_DBDEAL="com.valbetor.etl.dbbc.dbdeal.";

	//备份Shell程序
	private static final String DB_BACKUP_PROGRAM= BackupSchemeExecutor.BACKUP_PROGRAM_PATH +"dbackup_oracle.sh";
	
	//备份密钥数据表
	private static final String TB_BACKUP_PROGRAM= BackupSchemeExecutor.BACKUP_PROGRAM_PATH +"tbackup_oracle.sh";
	
	SqlSession sqlSession = null;
	Logger logger = Logger.getLogger(DealOracle.class);
	
	/**
	 * Leaves context, schema and sqlSession null, so only the ETLContext constructor gives an
	 * instance whose methods can reach the database.
	 */
	public DealOracle(){}
	
	public DealOracle(ETLContext context){
		this.context = context;
		schema= context.getConfProperties().getProperty("db.schema");
		if(null!=schema){
			schema=schema.toUpperCase();//系统schema值转换成大写，防止大小写转换造成的问题
		}
		sqlSession = context.getSqlSession();
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#isPartitionTable(java.lang.String)
	 */
	public boolean isPartitionTable(String tableName) {
		// The table counts as partitioned when syscat.tables has a row of type 'T' with a null
		// tbspace for this name and schema; any row makes the result true, none makes it false.
		StringBuffer script = new StringBuffer();
		script.append(" SELECT tabname FROM syscat.tables");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");//表名比较统一使用大写
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND type='T' AND tbspace is null");
		
		//执行
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String,Object> resutlMap = (Map<String, Object>) sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script", map);
		return !PubUtil.isMapNullOrEmpty(resutlMap);
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#isTablePartitionExists(java.lang.String, java.lang.String)
	 */
	public boolean isTablePartitionExists(String tableName ,String partitionName){
		//拼SQL
		StringBuffer script = new StringBuffer();
		// Both names are matched in upper case, so p1 and P1 find the same catalog row.
		script.append(" SELECT datapartitionname FROM syscat.datapartitions");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND datapartitionname='").append(partitionName.toUpperCase()).append("'");

		
		//执行
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String,Object> resutlMap = (Map<String, Object>) sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script", map);
		return !PubUtil.isMapNullOrEmpty(resutlMap);
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#getTablePartitionInfo(java.lang.String)
	 */
	public Map<String,String> getTablePartitionInfo(String tableName){
		//拼SQL
		StringBuffer script = new StringBuffer();
		// The quoted aliases keep the lower-case keys part_type and part_col in the result map,
		// which clearCondition reads; only the first row is returned, and null when nothing
		// matches.
		script.append(" SELECT 'RANGE' \"part_type\", char(datapartitionexpression) \"part_col\" ");
		script.append(" FROM syscat.datapartitionexpression ");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append("AND tabschema='").append(schema).append("'");
		
		//执行
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String,String>> resultList = sqlSession.selectList(DB2_NAMESPACE_DBDEAL+"query_script", map);
		if(PubUtil.isListNullOrEmpty(resultList)){
			return null;
		}
		return resultList.get(0);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#getPartitionDescription(java.lang.String)
	 */
	public String getPartitionDescription(String partitionColumn) {
		
		// Only column text containing DATA_DATE is supported; each DATA_DATE becomes a one-day
		// range on the ETL data date, so DATA_DATE turns into STARTING 'yyyy-MM-dd' ENDING
		// 'yyyy-MM-dd' with the same formatted day twice; any other text throws.
		if(partitionColumn.toUpperCase().indexOf("DATA_DATE")>-1){
			String dataDate = DatetimeUtils.formatDate(context.getEtlParameter().getDataDate(), "yyyy-MM-dd");
			return partitionColumn.replace("DATA_DATE","STARTING '"+dataDate+"' ENDING '"+dataDate+"'");
		}
		throw new RuntimeException("未知分区描述字段");
		
	}
	
	
	/**
	 * 删除分区，将分区解除到临时表
	 * @param tableName
	 * @param partitionName
	 * @param tempPartitionTableName
	 */
	public void dropPartition(String tableName, String partitionName,String tempPartitionTableName) {
	
		// The detach creates the target table, so callers first clear any leftover table of that
		// name via dropDetachTable.
		String dropPartition =" ALTER TABLE "+tableName+" DETACH PARTITION "+partitionName+" INTO "+ tempPartitionTableName;
		logger.info("删除分区清理语句："+dropPartition);
		
		executeUpdateSql(dropPartition);
		
		
	}
	
	
	
	
	/**
	 * 清理临时分区表，返回临时表名
	 */
	public String dropDetachTable(String tableName) {
		// The temporary name is fixed per table, so orders gives ORDERS_DETACH_TMP, and any table
		// left by an earlier detach is dropped before the name is reused.
		String tempPartitionTableName = tableName.toUpperCase()+"_DETACH_TMP";
		
		/*
		 * 删除临时表
		 */
		if(isTableExists(tempPartitionTableName)){
			dropTable(tempPartitionTableName);
		}
		
		return tempPartitionTableName;
	}
	
	/**
	 * 是否存在表
	 * @param tableName
	 * @return
	 */
	public boolean isTableExists(String tableName) {
		
		// WHERE 1=2 returns no rows but still fails when the table is missing; any exception,
		// whatever its cause, is read as not existing.
		String script = "select 1 from "+tableName+" where 1=2";
		//执行
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", script);
		try {
			sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script", map);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * 删除表
	 * @param tableName
	 */
	public void dropTable(String tableName){
		
		String script = "drop table "+tableName;
		
		executeUpdateSql(script);
	}
	
	
	/**
	 * 根据清理表条件清理
	 * @param tableName
	 * @param scheme
	 */
	public void clearCondition(String tableName, CaDatScheme scheme){
		
		// Partitioned tables lose only the partition for the current ETL parameters; other tables
		// get a DELETE filtered by the scheme's condition.
		boolean isPartTable = isPartitionTable(tableName);
		if(isPartTable){//如果是分区表

			//获取分区字段信息
			Map<String, String> map = getTablePartitionInfo(tableName);
			// part_col is trimmed before PubUtil derives the partition name from it and the ETL
			// parameters.
			String partitionName = PubUtil.getPartitionName(map.get("part_col").trim(), context.getEtlParameter());

			
			//删除分区
			if(isTablePartitionExists(tableName ,partitionName)){
				String detachPartitionTableName = dropDetachTable(tableName);//返回的临时表
				dropPartition(tableName, partitionName,detachPartitionTableName);
			}
			else{
				logger.info("执行信息："+partitionName+"分区不存在！");
			}
			//非分区表
		}else{
			//根据清理策略进行清理
			//1.根据日期参数转换条件表达式
			DateParamConverter dateParamConverter = new DateParamConverter(context.getEtlParameter());
			//2.拼接SQL
			StringBuilder sql = new StringBuilder(32);
			sql.append("DELETE FROM ").append(tableName);
			String condition = scheme.getExecCondition();
			// A null or empty condition adds no WHERE clause, so the DELETE removes every row.
			if(!PubUtil.isStringNullOrEmpty(condition)){
				sql.append(" WHERE ").append(dateParamConverter.convertParameter(condition));//包含条件表达式
			}
			logger.info("清理语句："+sql);
			executeUpdateSql(sql.toString());
		}
		
		
		
		
		
	}
	
	/**
	 * 执行更新类SQL语句
	 * @param sql
	 */
	private void executeUpdateSql(String sql){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", sql);
		sqlSession.update(DB2_NAMESPACE_DBDEAL+"update_script", map);
		// Committing after every statement makes each clean step stand alone, and a later failure
		// does not undo earlier ones.
		sqlSession.commit();
		
	}
	
	private List<Map<String,Object>> executeQuerySql(String sql){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("script", sql);
		List<Map<String,Object>> list = sqlSession.selectList(DB2_NAMESPACE_DBDEAL+"query_script", map);
		return list;
	}
	
	
	
	/**
	 * 根据清理方式进行清理
	 * @param tableName
	 * @param scheme
	 */
	public void clearAll(String tableName, CaDatScheme scheme) {
		
		boolean isPartTable = isPartitionTable(tableName);
		if(isPartTable){//如果是分区表
			// Names arrive ordered by datapartitionid.
			List<Map<String,Object>> partitionNameList = getTableAllPartitionName(tableName);
			
			String partitionName=null;
			String detachPartitionTableName = dropDetachTable(tableName);//返回的临时表
			//删除分区，排除最后一个分区
			for(int i=0;i<partitionNameList.size()-1;i++){
				 Map<String,Object> nameMap = partitionNameList.get(i);
				 partitionName = nameMap.get("DATAPARTITIONNAME")+"";
				 // Every detach reuses the same temporary name, so the table detached in the
				 // previous pass is dropped first; the name fetched before the loop equals this
				 // one.
				 dropDetachTable(tableName);//每次解除分区前清理上一次的临时表
				 dropPartition(tableName, partitionName,detachPartitionTableName);
			}
		}else{
			//非分区表


			String sql = "truncate table "+tableName+" immediate";
			logger.info("清理语句："+sql);
			executeUpdateSql(sql);
			
		}
	}
	
	/**
	 * 获取表的所有分区的名称
	 */
	  public List<Map<String,Object>> getTableAllPartitionName(String tableName){
			// Returns one map per partition keyed DATAPARTITIONNAME, ordered by datapartitionid;
			// clearAll reads that key.
			String sql = "select DATAPARTITIONNAME from syscat.datapartitions where tabschema ='"+schema+"' and tabname = '"+tableName.toUpperCase()+"'  order by datapartitionid";
		return executeQuerySql(sql);
	  }
	  
	  
	  
	/**
 	* 重新组织表
 	* @param tableName 需要重新组织的表
 	*/
 	public void reorgTable(String tableName){
 		// The reorg is sent through the sysproc.ADMIN_CMD procedure on the update path, so it is
 		// committed like any other update.
 		String sql = "call sysproc.ADMIN_CMD('reorg table "+tableName+"')";
 		logger.info("清理语句："+sql);
 		executeUpdateSql(sql);
 	}
	
	/* (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#getBackupKeyTableCommand()
	 */
	public String[] getBackupKeyTableCommand(CaDatSchemeTable table,BackupSchemeExecutor.BackupStrategy bs,DateParamConverter dateParamConverter,String batchNo,String backupPath,CaDatScheme scheme){
		String tableName = table.getTableName();

		//SQL语句
		StringBuilder sql = new StringBuilder(32);
		// Only the INC strategy adds a filter; for any other strategy the last argument is an
		// empty string.
		if(BackupSchemeExecutor.BackupStrategy.INC.equals(bs)){//增量
			sql.append(" WHERE ").append(dateParamConverter.convertParameter(scheme.getExecCondition()));
		}
		/*
		 * 导出参数
		 */
		//拼SQL指令,注意顺序
		String[] command = new String[]{
				"/bin/bash",
				TB_BACKUP_PROGRAM,
				batchNo,
				backupPath,
				tableName,
				sql.toString()
			};
		return command;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.valbetor.etl.dbbc.deal.IDbDeal#getFullBackupShellFile()
	 */
	public String getFullBackupShellFile(){
		// Returns only the full-backup script path; unlike getBackupKeyTableCommand it builds no
		// arguments.
		return DB_BACKUP_PROGRAM;	
	}
	
}
