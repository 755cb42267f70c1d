/*
 * Turns an SQL fragment that calls FC_DATE_ADD or FC_DATE_DIFF into a literal value.
 * analyseDatabaseStr screens the text against the names in funcMap, then hands the whole string to
 * the matching helper. That helper cuts out the text between the first pair of parentheses, splits
 * it on commas, and uses each argument as a key into paramMap to fetch a Date. FC_DATE_ADD yields
 * an SQL date literal and FC_DATE_DIFF a whole-day count as a string; the static funcMap is the
 * only shared state.
 */
package com.valbetor.etl.util;

import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库函数翻译工具类
 */
public class DatabaseFuncUtil {
    private static final String FC_DATE_ADD = "FC_DATE_ADD";
    private static final String FC_DATE_DIFF = "FC_DATE_DIFF";
    /**
     * 86,400,000 milliseconds; the L on the last factor makes the product a long.
     */
    private static final long ONE_DAY_MILLISECOND = 1000 * 60 * 60 * 24L;

    /**
     * Only the keys are read, by isContainDatabaseFuncStr; a name added here without a branch in
     * analyseDatabaseStr makes that method return null for it.
     */
    static Map<String, String> funcMap = new HashMap<String, String>();

    static {
        funcMap.put(FC_DATE_ADD, FC_DATE_ADD);
        funcMap.put(FC_DATE_DIFF, FC_DATE_DIFF);
    }

    /**
     * 解析数据库自定义字符串，如果存在对应方法，则转换，如果不存在，则返回null
     * @param sql
     *            参数
     * @return 转换后的字符串,如果不存在对应方法则返回null
     */
    public static String analyseDatabaseStr(String sql, Map<String, Object> paramMap) {
        if (StringUtil.isObjNullOrEmpty(sql)) {
            return null;
        }

        if (!isContainDatabaseFuncStr(sql)) {
            return null;
        }

        String analysedStr = null;
        if (sql.contains(FC_DATE_ADD)) {
            analysedStr = fcDateAdd(sql, paramMap);
        }
        // Both checks run independently, so if the text contains both names the FC_DATE_DIFF
        // result replaces the FC_DATE_ADD one.
        if (sql.contains(FC_DATE_DIFF)) {
            analysedStr = fcDateDiff(sql, paramMap);
        }

        return analysedStr;
    }

    /**
     * 解析方法中的参数
     * @param funcStr
     *            含有方法的字符串
     * @return 方法中的参数
     */
    private static String analyseParamStr(String funcStr) {
        // Takes the text between the first ( and the next ) after it, so FC_DATE_ADD(dataDate, M,
        // -1) gives dataDate, M, -1; a nested call would be cut at its first closing parenthesis.
        int left = funcStr.indexOf("(");
        int right = funcStr.indexOf(")", left);
        String paramStr = funcStr.substring(left + 1, right);
        return paramStr;
    }

    private static String fcDateDiff(String funcStr, Map<String, Object> paramMap) {
        long intervalDays = 0;
        String paramStr = analyseParamStr(funcStr);

        if (!StringUtil.isObjNullOrEmpty(paramStr)) {
            String[] params = paramStr.split(",");
            // Parameters are split on "," and trimmed, so "a, b" looks up the keys "a" and "b".
            if (null != params && params.length == 2) {
                String firstDateStr = params[0].trim();
                String secondDateStr = params[1].trim();

                Date firstDate = null;
                Date secondDate = null;
                if (!EtlUtil.isMapNullOrEmpty(paramMap)) {
                    Object firstVal = paramMap.get(firstDateStr);
                    Object secondVal = paramMap.get(secondDateStr);
                    if (null != firstVal && firstVal instanceof Date) {
                        firstDate = (Date) firstVal;
                    }
                    if (null != secondVal && secondVal instanceof Date) {
                        secondDate = (Date) secondVal;
                    }
                }

                if (null != firstDate && null != secondDate) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(firstDate);
                    long firstDays = calendar.getTimeInMillis();

                    calendar.setTime(secondDate);
                    long secondDays = calendar.getTimeInMillis();

                    // Integer division truncates toward zero: a gap of 2 days 12 hours gives 2,
                    // and the result is negative when the second date is earlier.
                    intervalDays = (secondDays - firstDays) / ONE_DAY_MILLISECOND;
                }
            }
        }

        // Returns 0 when the argument count is not two or either key is absent or not a Date.
        return intervalDays + "";
    }

    private static String fcDateAdd(String funcStr, Map<String, Object> paramMap) {
        String descDateStr = null;
        String paramStr = analyseParamStr(funcStr);
        if (!StringUtil.isObjNullOrEmpty(paramStr)) {
            String[] params = paramStr.split(",");
            if (null != params && params.length == 3) {
                String dateCol = params[0].trim();
                String dateType = params[1].trim();
                String dateNumStr = params[2].trim();
                // A third argument that is not an integer makes parseInt throw
                // NumberFormatException out of the method.
                int dateNum = Integer.parseInt(dateNumStr);

                Date descDate = null;
                if (!EtlUtil.isMapNullOrEmpty(paramMap)) {
                    Object val = paramMap.get(dateCol);

                    if (null != val && val instanceof java.util.Date) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime((Date) val);

                        // D adds days, T adds ten days per unit (T with 3 adds 30 days), M adds
                        // months and Y adds years; any other code leaves descDate null.
                        if ("D".equals(dateType)) {
                            calendar.add(Calendar.DAY_OF_YEAR, dateNum);
                            descDate = calendar.getTime();
                        } else if ("T".equals(dateType)) {
                            calendar.add(Calendar.DAY_OF_YEAR, dateNum * 10);
                            descDate = calendar.getTime();
                        } else if ("M".equals(dateType)) {
                            calendar.add(Calendar.MONTH, dateNum);
                            descDate = calendar.getTime();
                        } else if ("Y".equals(dateType)) {
                            calendar.add(Calendar.YEAR, dateNum);
                            descDate = calendar.getTime();
                        }
                    }
                }

                if (null != descDate) {
                    // The date is rendered as yyyy-MM-dd and wrapped as an SQL DATE literal with a
                    // leading space so it can be spliced into a statement.
                    descDateStr = DatetimeUtil.formatDate(descDate, "yyyy-MM-dd");
                }
            }
        }

        return " DATE '" + descDateStr + "'";
    }

    private static boolean isContainDatabaseFuncStr(String sql) {
        boolean flag = false;
        // The uppercased copy is used only here, so this detection ignores case.
        sql = sql.toUpperCase();
        for (String funcName : funcMap.keySet()) {
            if (sql.contains(funcName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
