/*
 * Carries out DB2-specific clear, reorg and backup steps for a scheme. It builds SQL text from
 * table names, the configured schema and the ETL parameters. That text runs through generic mapper
 * statements that take the whole statement as a "script" parameter. Queries against syscat decide
 * whether a table is partitioned and which partitions exist. Partitioned tables are emptied by
 * detaching partitions into a scratch table, others by DELETE or TRUNCATE, and each update is
 * committed on its own. Backup work is returned as a bash command array for the caller to run, not
 * executed here.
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

public class DealDb2 implements IDbDeal {
    private ETLContext context;

    /**
     * 数据库模式
     */
    private String schema;
    /**
     * Prefix for the mapper statements query_script and update_script, which receive the SQL text
     * under the key "script".
     */
    private static final String DB2_NAMESPACE_DBDEAL = "com.valbetor.etl.dbbc.dbdeal.";
    /**
     * db2整库备份脚本路径
     */
    private static final String DB_BACKUP_PROGRAM = BackupSchemeExecutor.BACKUP_PROGRAM_PATH + "dbackup_db2.sh";
    /**
     * db2分区表特定分区备份脚本路径
     */
    private static final String TB_BACKUP_PROGRAM = BackupSchemeExecutor.BACKUP_PROGRAM_PATH + "tbackup_db2.sh";

    /**
     * Shared by every method; only the context constructor sets it.
     */
    SqlSession sqlSession = null;

    /**
     * logger日志
     */
    Logger logger = Logger.getLogger(DealDb2.class);

    /**
     * Leaves context, schema and sqlSession null, so the query and update methods need an instance
     * from the other constructor.
     */
    public DealDb2() {

    }

    public DealDb2(ETLContext context) {
        this.context = context;
        // Upper-cased because every catalog query below compares it literally with tabschema,
        // alongside an upper-cased table name.
        schema = context.getConfProperties().getProperty("db.schema");
        if(null != schema)
        schema = schema.toUpperCase();
        sqlSession =  context.getSqlSession();
    }
    /**
     * 是否是分区表 true 分区表
     */
    @Override
    public boolean isPartitionTable(String tableName){
        // A table counts as partitioned when syscat.tables has a row of type 'T' for it with a
        // null tbspace; any non-empty result means true.
        StringBuffer script = new StringBuffer();
        script.append(" SELECT tabname FROM syscat.tables");
        script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
        script.append(" AND tabschema='").append(schema).append("'");
        script.append(" AND type='T' AND tbspace is null");

        Map<String,Object> map = new HashMap<String,Object>();
        map.put("script", script);
        Map<String, Object> resutlMap = sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script",map);
        return !PubUtil.isMapNullOrEmpty(resutlMap);
    }
    /**
     * 根据分区表名和特定分区名判断该分区是否存在
     */
    @Override
    public boolean isTablePartitionExists(String tableName,String partitionName){
        // Both names are upper-cased before the literal comparison, so callers may pass either
        // case.
        StringBuffer script = new StringBuffer();
        script.append(" SELECT datapartitionname FROM syscat.datapartitions");
        script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
        script.append(" AND tabschema='").append(schema).append("'");
        script.append(" AND datapartitionname='").append(partitionName.toUpperCase()).append("'");

        Map<String,Object> map = new HashMap<String,Object>();
        map.put("script", script);

        Map<String, Object> resutlMap = sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script",map);
        return !PubUtil.isMapNullOrEmpty(resutlMap);
    }
    /**
     * 获取表分区信息
     *
     * @param tableName
     *            表名
     * @return Map part_type:RANGE part_col:分区列
     */
    @Override
    public Map<String, String> getTablePartitionInfo(String tableName){

        // Returns only the first row, with part_type always 'RANGE' and part_col the char form of
        // the partition expression, or null when there are no rows.
        StringBuffer script = new StringBuffer();
        script.append(" SELECT 'RANGE' \"part_type\", char(datapartitionexpression) \"part_col\" ");
        script.append(" FROM syscat.datapartitionexpression ");
        script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
        script.append("AND tabschema='").append(schema).append("'");

        Map<String,Object> map = new HashMap<String,Object>();
        map.put("script", script);
        List<Map<String,String>> resultList = sqlSession.selectList(DB2_NAMESPACE_DBDEAL+"query_script",map);
        if(PubUtil.isListNullOrEmpty(resultList)){
            return null;
        }else{
            return resultList.get(0);
        }
    }
    /**
     * 获取分区描述
     *
     * @param partitionColumn
     *            分区列
     */
    @Override
    public String getPartitionDescription(String partitionColumn){
        //分区语句中包含分区字段
        if(partitionColumn.toUpperCase().indexOf("DATA_DATE")>-1){
            //2个日期替换
            String dataDate = DatetimeUtils.formatDate(context.getEtlParameter().getDataDate(),"yyyy-MM-dd");
            // Every DATA_DATE token in the expression becomes STARTING 'd' ENDING 'd', where d is
            // the data date as yyyy-MM-dd, giving a one-day range.
            return partitionColumn.replace("DATA_DATE", "STARTING '"+dataDate+"' ENDING '"+dataDate+"'");
        }else{
            // Only expressions that mention DATA_DATE are supported; anything else stops the
            // caller with this exception.
            throw new RuntimeException("未知分区描述字段");
        }
    }
    /**
     * 删除表的特定分区
     *
     * @param tableName
     *            表名
     * @param partitionName
     *            分区名称
     * @param tempPartitionTableName
     *            分区数据临时表名
     */
    @Override
    public void dropPartition(String tableName,String partitionName,String tempPartitionTableName){
        // DETACH ... INTO creates the target table, so callers first clear any leftover one
        // through dropDetachTable.
        String dropPartition = " ALTER TABLE "+tableName+" DETACH PARTITION " +
                                    partitionName+" INTO "+tempPartitionTableName;

            logger.info("删除分区清理语句："+dropPartition);
            this.executeUpdateSql(dropPartition);

    }
    public String dropDetachTable(String tableName) {
        // For example, table "orders" gives the scratch table "ORDERS_DETACH_TMP"; only one exists
        // per source table.
        String tempPartitionTableName = tableName.toUpperCase()+"_DETACH_TMP";

        //如果拆分出来的数据表存在，先删除
        if (this.isTableExists(tempPartitionTableName)) {
            this.dropTable(tempPartitionTableName);
        }
        return tempPartitionTableName;
    }

    /**
     * 判断当前的数据表是否存在
     */
    @Override
    public boolean isTableExists(String tableName) {
        // The probe returns no rows whether or not the table is empty; only whether it throws
        // matters.
        String script = "select 1 from "+tableName+" where 1=2";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("script", script);
        try {
            sqlSession.selectOne(DB2_NAMESPACE_DBDEAL+"query_script",map);
        } catch (Exception e) {
             // Any exception, not just a missing table, is read as "does not exist".
             return false;
        }

        return true;
    }

    /**
     * 删除表结构
     */
    @Override
    public void dropTable(String tableName) {
        // Runs and commits at once through executeUpdateSql.
        String script = "drop table "+tableName;
        this.executeUpdateSql(script);

    }

    /**
     * 根据方案清理表中的数据
     *
     * @param tableName
     *            表名
     */
    @Override
    public void clearCondition(String tableName, CaDatScheme scheme) {
        // 是分区表 则判断分区字段
        boolean isPartTable = this.isPartitionTable(tableName);
        if (isPartTable) {
            // 获取表分区信息
            Map<String, String> map = this.getTablePartitionInfo(tableName);
            // 获取分区名称
            String partitionName = PubUtil.getPartitionName(map.get("part_col").trim(), context.getEtlParameter());
            String detachPartitionTableName = "";
            if (this.isTablePartitionExists(tableName, partitionName)) {
                // 查询分离后的表名
                detachPartitionTableName = dropDetachTable(tableName);
                // 清除指定分区
                this.dropPartition(tableName, partitionName, detachPartitionTableName);
            } else {
                // A missing partition is only logged; nothing is removed and no error is raised.
                logger.info("执行信息：" + partitionName + "分区不存在！");
            }
        } else {
            DateParamConverter dateParamConverter = new DateParamConverter(context.getEtlParameter());
            // 获取方案中的清理条件
            String sql = "DELETE FROM " + tableName;
            String condition = scheme.getExecCondition();
            if (!PubUtil.isStringNullOrEmpty(condition)) {
                sql += " WHERE " + dateParamConverter.convertParameter(condition);
            }
            logger.info("清理语句：" + sql);
            executeUpdateSql(sql);
        }
    }

    /**
     * 执行update类型的sql
     */
    private void executeUpdateSql(String sql){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("script", sql);
        sqlSession.update(DB2_NAMESPACE_DBDEAL+ "update_script", map);
        // Each statement is committed on its own, so earlier steps of a scheme stay applied even
        // if a later one fails.
        sqlSession.commit();
    }
    private List<Map<String,Object>> executeQuerySql(String sql){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("script", sql);
        return sqlSession.selectList(DB2_NAMESPACE_DBDEAL+"query_script", map);
    }
    /**
     * 清除表中的所有数据
     *
     * @param tableName
     *            表名
     */
    @Override
    public void clearAll(String tableName, CaDatScheme scheme) {
        // 是否是分区表
        boolean isPartTable = this.isPartitionTable(tableName);
        if (isPartTable) {
            // 获取表的所有分区名称
            List<Map<String,Object>> partitionNameList = this.getTableAllPartitionName(tableName);
            // Also clears any leftover scratch table before the loop starts.
            String partitionName = null;
            // 查询分离后的表的名字并判断是否存在，若存在则删除
            String detachPartitionTableName = this.dropDetachTable(tableName);

            // 最后一个分区保留不分离
            for(int i=0;i<partitionNameList.size()-1;i++){
            	// The loop stops before the last partition, so with partitions P1, P2, P3 only P1
            	// and P2 are detached. One or zero partitions means nothing is detached.
            	Map<String,Object> nameMap = partitionNameList.get(i); 
                //循环分区，一次删除一个分区，并将数据输出到临时数据表中
                partitionName = nameMap.get("DATAPARTITIONNAME")+"";
                // Dropped again each time because the previous detach created this same table.
                detachPartitionTableName = this.dropDetachTable(tableName);
                this.dropPartition(tableName,partitionName,detachPartitionTableName);
            }
        } else {
            // IMMEDIATE makes DB2 perform the truncate at once and without undo.
            String sql = "truncate table " + tableName+" immediate";
            logger.info("清理语句：" + sql);
            executeUpdateSql(sql);
        }
    }

    /**
     * 查询指定表的所有分区名称
     *
     * @param tableName
     *            表名
     */
    @Override
    public List<Map<String,Object>> getTableAllPartitionName(String tableName) {
        // Here the table name is upper-cased, as in the other catalog queries.
        String sql = "select DATAPARTITIONNAME from syscat.datapartitions where tabschema ='"+ schema + "' and tabname = '" + tableName.toUpperCase() +"'  order by datapartitionid";
        // Ordered by datapartitionid, so the element clearAll keeps is the partition with the
        // highest id.
        return this.executeQuerySql(sql);
    }

    /**
     * 回收表
     */
    public void reorgTable(String tableName) {
        // REORG goes through the ADMIN_CMD procedure, since it is a command rather than SQL; it is
        // sent through update_script and committed.
        String sql = "call sysproc.ADMIN_CMD('reorg table "+ tableName + "')";
        logger.info("清理语句：" + sql);
        executeUpdateSql(sql);
    }

    /**
     * @see com.valbetor.etl.dbbc.deal.IDbDeal#getBackupKeyTableCommand(com.valbetor
     *      .etl.dbbc.entity.CaDatSchemeTable,
     *      com.valbetor.etl.dbbc.execute.impl.BackupSchemeExecutor.BackupStrategy,
     *      com.valbetor.etl.dbbc.util.DateParamConverter, java.lang.String,
     *      java.lang.String, com.valbetor.etl.dbbc.entity.CaDatScheme)
     */
    @Override
    public String[] getBackupKeyTableCommand(CaDatSchemeTable table, BackupSchemeExecutor.BackupStrategy bs,
                                             DateParamConverter dateParamConverter, String batchNo, String backupPath, CaDatScheme scheme) {
        // 组织导出数据SQL
        StringBuilder sql = new StringBuilder(32);
        String tableName = table.getTableName();
        sql.append("SELECT * FROM ").append(tableName);
        // Only the INC strategy adds a WHERE built from the scheme's converted exec condition; any
        // other strategy exports the whole table.
        if (BackupSchemeExecutor.BackupStrategy.INC.equals(bs)) {
            sql.append(" WHERE ").append(dateParamConverter.convertParameter(scheme.getExecCondition()));
        }

        // 组织操作指令
        String[] command = { "/bin/bash", TB_BACKUP_PROGRAM, batchNo, backupPath, tableName, sql.toString() };

        // Arguments are handed to tbackup_db2.sh in this order: batch number, backup path, table
        // name, export query.
        return command;
    }

    /**
     * @see com.valbetor.etl.dbbc.deal.IDbDeal#getFullBackupShellFile()
     */
    @Override
    public String getFullBackupShellFile() {
        // Whole-database backup script path, with no per-table arguments.
        return DB_BACKUP_PROGRAM;
    }

}
