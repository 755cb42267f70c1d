/*
 * Resolves a database product-name string to a DbType through a fixed lookup table. The table is
 * filled once when the class loads and is only read afterwards.
 */
package com.valbetor.etl.common.util;

import com.valbetor.etl.common.type.DbType;

import java.util.HashMap;
import java.util.Map;

public class DbTypeUtils {
    private DbTypeUtils(){}
    private static final Map<String,DbType> mappings = new HashMap<>();
    /**
     * Many DB2 platform spellings all resolve to DB2. No entry yields INCEPTOR, so getDbType never
     * returns it.
     */
    static
    {
        // MySQL
        mappings.put("MySQL",DbType.MYSQL);
        // Oracle
        mappings.put("Oracle",DbType.ORACLE);
        // MSSQL
        mappings.put("Microsoft SQL Server", DbType.MSSQL);
        // DB2
        mappings.put("DB2", DbType.DB2);
        mappings.put("DB2/NT", DbType.DB2);
        mappings.put("DB2/NT64", DbType.DB2);
        mappings.put("DB2 UDP", DbType.DB2);
        mappings.put("DB2/LINUX", DbType.DB2);
        mappings.put("DB2/LINUX390", DbType.DB2);
        mappings.put("DB2/LINUXX8664", DbType.DB2);
        mappings.put("DB2/LINUXZ64", DbType.DB2);
        mappings.put("DB2/400 SQL", DbType.DB2);
        mappings.put("DB2/6000", DbType.DB2);
        mappings.put("DB2 UDB iSeries", DbType.DB2);
        mappings.put("DB2/AIX64", DbType.DB2);
        mappings.put("DB2/HPUX", DbType.DB2);
        mappings.put("DB2/HP64", DbType.DB2);
        mappings.put("DB2/SUN", DbType.DB2);
        mappings.put("DB2/SUN64", DbType.DB2);
        mappings.put("DB2/PTX", DbType.DB2);
        mappings.put("DB2/2", DbType.DB2);

        // Hive
        mappings.put("Hive", DbType.HIVE);
    }

    /**
     * The lookup is exact and case-sensitive: "MySQL" gives MYSQL, but "mysql" or any unlisted
     * name returns null, so callers must handle null.
     */
    public static DbType getDbType(String productName){
        return mappings.get(productName);
    }
}
