package com.valbetor.etl.task;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存方案启动时候的状态信息
 */
public class DispatchCache {
    //线程锁
    private static Object lock = new Object();
    //保存 schemeKey（策略级ID） 与 startDate（方案开始时间） 的映射
    private static Map<String,Date> startDate = new HashMap<String,Date>();
    //保存 schemeKey（策略级ID） 与 maxTime（最大时间间隔） 的映射
    private static Map<String,Integer> maxTime = new HashMap<String,Integer>();
    //保存 schemeKey（方案级ID） 与 存在优先级的执行内容的个数 的映射
    private static Map<String,Integer> taskSeqMap = new HashMap<String,Integer>();
    
    
    /**
     * 加入方案开始时间
     * @param key
     * @param date
     */
    public static void addStartDate(String key,Date date){
        // One static lock guards all three maps, so writes to different maps also wait on each
        // other.
        synchronized(lock){
            startDate.put(key, date);
        }
    }
    /**
     * 删除方案开始时间
     * @param key
     */
    public static void removeStartDate(String key){
        synchronized(lock){
            startDate.remove(key);
        }
    }
    /**
     * 获取方案开始时间
     * @param key
     * @return
     */
    public static Date getStartDate(String key){
        return startDate.get(key);
    }
    /**
     * 增加最大时间间隔
     * @param key
     * @param time
     */
    public static void addMaxTime(String key,int time){
        synchronized(lock){
            maxTime.put(key, time);
        }
    }
    /**
     * 删除最大时间间隔
     * @param key
     */
    public static void removeMaxTime(String key){
        synchronized(lock){
            maxTime.remove(key);
        }
    }
    /**
     * 得到最大时间间隔
     * @param key
     * @return
     */
    public static int getMaxTime(String key){
        // The stored Integer is unboxed to int on return, so a key that was never added, or was
        // already removed, throws NullPointerException instead of returning a default.
        return maxTime.get(key);
    }
    /**
     * 保存存在优先级的执行内容的个数
     * @param key
     * @param seq
     */
    public static void addTaskSeq(String key,Integer seq){
        // A null seq is stored as is. getTaskSeq then returns null, just as it does for an absent
        // key.
        synchronized (lock) {
            taskSeqMap.put(key, seq);
        }
    }
    /**
     * 删除存在优先级的执行内容的个数
     * @param key
     */
    public static void removeTaskSeq(String key){
        synchronized(lock){
            taskSeqMap.remove(key);
        }
    }
    /**
     * 得到存在优先级的执行内容的个数
     * @param key
     * @return
     */
    public static Integer getTaskSeq(String key){
        // Returns the boxed value, so callers must handle null when the key is missing.
        synchronized (lock) {
            return taskSeqMap.get(key);
        }
    }
}
