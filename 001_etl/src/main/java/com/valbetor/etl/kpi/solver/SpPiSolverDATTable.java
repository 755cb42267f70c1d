package com.valbetor.etl.kpi.solver;

import java.util.Date;

/**
 * 功能意义:在程序汇总过程中处理临时表动态字段变化.<br>
 *
 */
public class SpPiSolverDATTable
{
    private StringBuffer exeSql;
        
    /**
     * 方法说明：动态为临时表新增字段
     * @param dt 业务日期
     * @param table 表名
     * @param column 新增字段定义
     * @return 返回修改表结构的SQL语句
     */
    public String alterTempTable(Date dt, String table, String column)
    {
        exeSql = new StringBuffer();        
        // This only returns the statement text. The column argument must be a full definition with
        // both a name and a type.
        exeSql.append(" alter table ").append(table).append(" add column ").append(column);
        return exeSql.toString();
    }
    
}
