/*
 * Static factory that maps a DbType to a new SqlBuilder instance on each call, creating the MySQL,
 * Oracle and DB2 builders.
 */
package com.valbetor.etl.mapping.builder;

import com.valbetor.etl.common.exception.UnknowDBTypeException;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.mapping.builder.impl.DB2SqlBuilderImpl;
import com.valbetor.etl.mapping.builder.impl.MysqlSqlBuilderImpl;
import com.valbetor.etl.mapping.builder.impl.OracleSqlBuilderImpl;

/**
 * 该工厂类，根据不同的数据库类型，构建不同的SqlBuilder对象实例
 *
 */
public class SqlBuilderFactory {

    private SqlBuilderFactory() {
    }

    public static SqlBuilder newInstance(DbType dbType) {
        // Switching on a null dbType throws NullPointerException; an enum constant without a case
        // here raises UnknowDBTypeException with the type in its message.
        switch (dbType) {
        case MYSQL:
            return new MysqlSqlBuilderImpl();
        case ORACLE:
            return new OracleSqlBuilderImpl();
        case DB2:
            return new DB2SqlBuilderImpl();
        case MSSQL:
            return null;
        case HIVE:
            break;
        case INCEPTOR:
            return null;
        default:
            throw new UnknowDBTypeException("未知数据库类型:" + dbType);
        }
        return null;
    }
}
