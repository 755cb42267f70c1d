/*
 * Maps the one-character codes "1", "2" and "3" to their apply types, and back through getValue.
 * getType scans values() in order and throws IllegalArgumentException for any other code,
 * including null, because the code comparison is case-sensitive and exact.
 */
package com.valbetor.etl.kpicalc.constant;

/**
  应用类型
 */
public enum KpiApplyType {
    // 营业机构
    ORGANIZATION("1"),
    // 个人
    PERSON("2"),
    // 机构和个人
    BOTH("3");

    private final String value;

    KpiApplyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static KpiApplyType getType(String value){
        for(KpiApplyType type : KpiApplyType.values()){
            if(type.value.equals(value)){
                return type;
            }
        }

        throw new IllegalArgumentException("未知指标应用类型！");
    }
}
