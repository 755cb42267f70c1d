/*
 * Database-specific partition operations on a table. The part_type and part_col values from
 * getTablePartitionInfo feed script building, and the string from getPartitionDescription becomes
 * the partDesc placed inside the VALUES clause of the ADD PARTITION statement.
 */
package com.valbetor.etl.common.partition;

import com.valbetor.etl.common.bean.ETLParameter;

import java.util.Map;

/**
 * 类描述：数据库表对应的分区接口
 *         每种数据库都需要有其对应的实现类
 **/
public interface IPartitionDbDeal {
    boolean isPartitionTable(String tableName);//判断是否为分区表

    boolean tablePartitionExists(String tableName, String partitionName);//判断分区是否存在

    Map<String, String> getTablePartitionInfo(String tableName);//获取分区信息

    String getCreateTablePartitionScript(String tableName, Map<String, String> partInfo, ETLParameter etlParam, String partDesc, String partitionName);//创建分区表脚本

    void createTablePartition(String tableName, Map<String, String> partInfo, ETLParameter etlParam, String partDesc, String partitionName) throws Exception;//创建分区

    String getPartitionDescription(String partitionColumn, ETLParameter etlParam);//获取分区描述

    void dropPartition(String tableName, String partitionName);//删除分区
}
