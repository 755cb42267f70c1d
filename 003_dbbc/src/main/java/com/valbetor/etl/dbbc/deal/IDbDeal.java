package com.valbetor.etl.dbbc.deal;

import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;
import com.valbetor.etl.dbbc.execute.impl.BackupSchemeExecutor;
import com.valbetor.etl.dbbc.util.DateParamConverter;

import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 	不同数据库的操作接口
 *
 */
public interface IDbDeal {
	
	/**
	 * 是否分区表
	 * @param tableName
	 * @return
	 */
	public boolean isPartitionTable(String tableName);
	
	/**
	 * 是否存在表
	 * @param tableName
	 * @return
	 */
	public boolean isTableExists(String tableName);
	
	
	/**
	 * 删除表
	 * @param tableName
	 */
	public void dropTable(String tableName);
	
	/**
	 * 是否存在符合条件的分区,DB2 SYSCAT.DATAPARTITIONS
	 * @param tableName
	 * @param partitionName
	 * @return
	 */
	public boolean isTablePartitionExists(String tableName ,String partitionName);
	
	
	/**
	 * 获取表的分区信息
	 * @param tableName
	 * @return,无分区信息，返回null
	 */
	public Map<String,String> getTablePartitionInfo(String tableName);
	
	
	/**
	 * 获取分区描述字段
	 * @param partitionColumn
	 * @return
	 */
	public String getPartitionDescription(String partitionColumn);
	
	
	/**
	 * 删除分区
	 * @param tableName
	 * @param partitionName
	 * @param tempPartitionTableName
	 */
	public void dropPartition(String tableName, String partitionName,String tempPartitionTableName) ;
	
	
	
	/**
	 * 清理（按条件清理）
	 * @param tableName
	 * @param scheme
	 */
	public void clearCondition(String tableName, CaDatScheme scheme);
	
	
	
	/**
	 * 清理（释放所有数据）
	 * @param tableName
	 * @param scheme
	 */
	public void clearAll(String tableName, CaDatScheme scheme);
	
	/**
	 * 获取表的所有分区名称
	 * @param tableName
	 * @return
	 */
	public List<Map<String,Object>> getTableAllPartitionName(String tableName);
	
	
	
	/**
	 * 密钥表的备份命令
	 * @param table
	 * @param bs 备份策略
	 * @return
	 */
	public String[] getBackupKeyTableCommand(CaDatSchemeTable table,BackupSchemeExecutor.BackupStrategy bs,DateParamConverter dateParamConverter,String batchNo,String backupPath,CaDatScheme scheme);
	
	/**
	 * 全量备份命令
	 * @return
	 */
	public String getFullBackupShellFile();
	
}
