/*
 * Static helpers for the KPI partition step. The null-or-empty checks cover strings, lists, maps,
 * arrays and sets, and a string holding only whitespace counts as empty. The quarter helper maps a
 * date's month to 1..4, and the schema helper reads the database schema name from the ETL
 * context's configuration.
 */
package com.valbetor.etl.kpicalc.partition.util;

import com.valbetor.etl.common.ETLContext;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ETL工具类
 * 
 *
 */
public class KpiPartitionUtil {

    /**
     * 判断字符串是否为空，返回true或false
     * 
     * @param str
     *            输入字符串
     * @return 判断结果值，true或false
     */
    public static boolean isStringNullOrEmpty(String str) {
        // The null test runs first, so trim() is only reached on a non-null string; trimming makes
        // a value such as "   " count as empty.
        return null == str || "".equals(str.trim()) ? true : false;
    }

    /**
     * 判断List是否为空，返回true或false
     * 
     * @param list
     *            输入的list
     * @return 判断结果值，true或false
     */
    public static boolean isListNullOrEmpty(List list) {
        return null == list || list.isEmpty() ? true : false;
    }

    /**
     * 判断Map是否为空，返回true或false
     * 
     * @param map
     *            输入的Map
     * @return 判断结果值，true或false
     */
    public static boolean isMapNullOrEmpty(Map map) {
        return null == map || map.isEmpty() ? true : false;
    }

    /**
     * 判断数组是否为空，返回true或false
     * 
     * @param array
     *            输入的array
     * @return 判断的结果值，true或false
     */
    public static boolean isArrayNullOrEmpty(Object[] array) {
        return null == array || array.length == 0 ? true : false;
    }

    /**
     * Applies the same rule as the list and map checks, but accepts any element type.
     */
    public static boolean isSetNullOrEmpty(Set<?> set) {

        return null == set || set.isEmpty() ? true : false;
    }

    /**
     * 获取日期所在的季度，例如：输入2013-10-1，返回数字4
     * 
     * @param datadate
     *            输入日期
     * @return 季度，1到4
     */
    public static int getCurrentQuarter(Date datadate) {
        int ret = 0;
        // Calendar.getInstance() uses the default time zone and locale, so the month is read in
        // that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(datadate);

        // 判断本月属于哪个季度
        int month = cal.get(Calendar.MONTH);
        // Calendar months are zero-based, so each range covers three constants. For example, a
        // date in October gives MONTH 9, which falls in 9..11 and returns 4.
        if (month >= Calendar.JANUARY && month <= Calendar.MARCH) {
            ret = 1;
        }
        if (month >= Calendar.APRIL && month <= Calendar.JUNE) {
            ret = 2;
        }
        if (month >= Calendar.JULY && month <= Calendar.SEPTEMBER) {
            ret = 3;
        }
        if (month >= Calendar.OCTOBER && month <= Calendar.DECEMBER) {
            ret = 4;
        }
        return ret;
    }
    

    /**
     * Reads the key "db.schema" from the context's configuration properties, with no default value
     * supplied.
     */
    public static String getDBSchema(ETLContext context){
    	return context.getConfProperties().getProperty("db.schema");
    }
    
}
