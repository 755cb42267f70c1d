/*
 * Maps the stored codes "0" to "6" to task run states. getStatus returns the constant whose code
 * equals its argument and throws IllegalArgumentException for any other value, null included.
 */
package com.valbetor.etl.kpicalc.constant;

import java.util.Arrays;
import java.util.Iterator;

/**
  任务运行状态
 */
public enum TaskExecuteStatus {
    // 待运行
    EXECUTE_READY("0"),
    // 待分发，已进入调度
    DISPATCH_READY("1"),
    // 运行中
    EXECUTIING("2"),
    // 成功结束
    SUCCESS_END("3"),
    // 异常
    ERROR("4"),
    ERROR_END("5"),
    EXECUTE_TIMEOVER("6");


    private final String value;

    TaskExecuteStatus(String value) {
        this.value = value;
    }

    public static TaskExecuteStatus getStatus(String value){
        // Walks values() through a stream iterator, which visits the constants in declaration
        // order, as a plain for-each loop would.
        for (Iterator<TaskExecuteStatus> it = Arrays.stream(TaskExecuteStatus.values()).iterator(); it.hasNext();) {
            TaskExecuteStatus status = it.next();
            if(status.value.equals(value)){
                return status;
            }
        }

        throw new IllegalArgumentException("无效枚举类型！");
    }

    public String getValue() {
        return value;
    }
}
