/*
 * Checks that a string is a real calendar date, as 8 digits or as 14 digits with a time of day,
 * once every dash is removed. Year, month and day are checked against a per-month table with a
 * leap-year rule for day 29 of month 2. Hour, minute and second ranges are checked only when 14
 * characters remain.
 */
package com.valbetor.etl.util;

/**
 * 时间合法性校验
 */
public class DateTimeChecker {
    /**
     * Indexed by month 1 to 12; slot 0 is unused, and month 2 allows 29 so the leap-year rule
     * below can decide.
     */
    private static final int[] maxDay = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * 日期校验 校验规则：长度为8，年份大于1900，月份1-12，日1-28或29或30或31 格式yyyyMMdd 或者 yyyy-MM-dd
     * 日期字符串yyyy-MM-dd，将去掉"-" 分收秒验证 长度为8，按照日期校验 长度为14，年份大于1900，月份1-12，日1-28或29或30或31，时00-23，分00-59，秒00-59
     * @param checkedDateStr
     * @return boolean
     */
    public static boolean checkDate(String checkedDateStr) {
        // Dashes are removed after the null check, so a null input returns false.
        if (checkedDateStr == null) {
            return false;
        }
        checkedDateStr = checkedDateStr.replaceAll("\\-", "");
        // Separators other than dashes are kept, so a form like yyyy-MM-dd HH:mm:ss becomes 17
        // characters and fails this length check.
        if (checkedDateStr == null || checkedDateStr.equals("")
                || (checkedDateStr.length() != 8 && checkedDateStr.length() != 14)) {
            return false;
        }
        // Fields that are not numbers are parsed as -1 and fail the range checks below.
        int year = parseField(checkedDateStr.substring(0, 4).trim());
        // Year 1900 itself passes.
        if (year < 1900) {
            return false;
        }
        int month = parseField(checkedDateStr.substring(4, 6).trim());
        if (month < 1 || month > 12) {
            return false;
        }
        int day = parseField(checkedDateStr.substring(6, 8).trim());
        if ((day > maxDay[month]) || day < 1) {
            return false;
        }
        if (day == 29 && month == 2) {
            // Gregorian leap rule: year 2000 passes, while year 1900 fails because it is divisible
            // by 100 but not by 400.
            if ((year % 4 != 0) || (year % 100 == 0 && year % 400 != 0)) {
                return false;
            }
        }

        if (checkedDateStr.length() == 14) {

            int hour = parseField(checkedDateStr.substring(8, 10));
            if (hour > 23 || hour < 0) {
                return false;
            }
            int miniute = parseField(checkedDateStr.substring(10, 12));
            if (miniute > 59 || miniute < 0) {
                return false;
            }
            int second = parseField(checkedDateStr.substring(12, 14));
            if (second > 59 || second < 0) {
                return false;
            }
        }

        return true;
    }

    private static int parseField(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
