/*
 * Static helpers used by ETL tasks: writing a task error to the control log through CommonDao,
 * null-or-empty checks for collections and arrays, and connection rollback. Others format elapsed
 * time, shift a data date by a numeric rule, and extract text between regex delimiters. The
 * methods share no state and can be called in any order.
 */
package com.valbetor.etl.util;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.entity.CaCtlLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接口模块工具类
 */
public class EtlUtil {

    /**
     * Builds a log row with an empty log code and a detail text naming the task; a failed insert
     * is printed and swallowed, so the caller carries on as if logging succeeded.
     */
    public static void writeCaCtlLog(String taskcode, Date dataDate, String message,
            CommonDao commonDao) {

        CaCtlLog log = new CaCtlLog();
        log.setDatadate(dataDate);
        log.setLogtime(DatetimeUtil.getTimestamp(new Date()));
        log.setProgramname(taskcode);
        log.setLogcode("");
        log.setLogdetail("任务" + taskcode + "异常信息：" + message);

        try {
            commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.taskDispatch.insert_ca_ctl_log", log);

        } catch (BimisException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 判断list是否为空
     * @param list
     * @return list是null或者长度为0，则返回true,否则返回false
     */
    public static boolean isListNullOrEmpty(List list) {
        boolean flag = false;
        if (null == list || list.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断map是否为空
     * @param map
     * @return map是null或者长度为0，则返回true,否则返回false
     */
    public static boolean isMapNullOrEmpty(Map map) {
        boolean flag = false;
        if (null == map || map.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断array是否为空
     * @param array
     * @return array是null或者长度为0，则返回true,否则返回false
     */
    public static boolean isArrayNullOrEmpty(Object[] array) {
        boolean flag = false;
        if (null == array || array.length == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断set是否为空
     * @param set
     * @return set是null或者长度为0，则返回true,否则返回false
     */
    public static boolean isSetNullOrEmpty(Set set) {
        boolean flag = false;
        if (null == set || set.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Does nothing for a null connection; a rollback failure is printed, not thrown.
     */
    public static void connRollback(Connection conn) {
        if (null != conn) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获取任务花费的时间
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 任务花费的时间字符串
     */
    public static String getRunTime(Date startTime, Date endTime) {
        String runTimeStr = "";
        
        // Both dates must be non-null. Example: 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5
        // seconds, printed as 62分5秒 because days and hours are folded into minutes.
        long diff = endTime.getTime() - startTime.getTime();

        long days = diff / (1000 * 60 * 60 * 24);

        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

        long seconds = (diff / 1000) % 60;
        // A zero second count is shown as 1, so a run of exactly 2 minutes prints 2分1秒.
        if (0 == seconds) {
            seconds = 1;
        }

        runTimeStr = days * 24 * 60 + hours * 60 + minutes + "分";
        runTimeStr += seconds + "秒";
        
        return runTimeStr;
    }

    /**
     * 处理数据日期规则
     * @param dataDate
     * @param dataDateRule
     * @return
     */
    public static Date dealDataDateRule(Date dataDate, String dataDateRule) {
        if (StringUtil.isNullOrEmpty(dataDateRule)) {
            return null;
        }
        
        Date overDataDate = null;
        // 匹配数字或者负号
        if (dataDateRule.matches("[\\d]+|-[\\d]+")) {
            int dayNum = Integer.parseInt(dataDateRule);
            overDataDate = DatetimeUtils.getDateByDay(dataDate, dayNum);
        }
        
        return overDataDate;
    }

    /**
     * 正则匹配
     * @param prefix
     * @param suffix
     * @param matchStr
     * @return
     */
    public static Set<String> regexMatchs(String prefix, String suffix, String matchStr) {
        // prefix and suffix are regular expressions, not literal text, so characters such as $ or
        // { must be escaped by the caller.
        String regEx = prefix + "([\\S]+?)" + suffix;
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(matchStr);
        Set<String> rules = new HashSet<String>();
        while (mat.find()) {
            // Example: prefix \$\{ and suffix \} on ${a}x${b}${a} give {a, b}; the stripping
            // removes every prefix and suffix match inside the found text, and duplicates collapse
            // in the set.
            rules.add(mat.group().replaceAll(prefix, "").replaceAll(suffix, ""));
        }
        return rules;

    }

    /**
     * 正则匹配包含前缀、后缀
     * @param prefix
     * @param suffix
     * @param matchStr
     * @return
     */
    public static List<String> regexMatchsContainFix(String prefix, String suffix, String matchStr) {
        String regEx = prefix + "([\\S]+?)" + suffix;
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(matchStr);
        List<String> rules = new ArrayList<String>();
        while (mat.find()) {
            // Keeps the delimiters, the order found and any duplicates.
            rules.add(mat.group());
        }
        return rules;

    }

}
