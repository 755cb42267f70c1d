/*
 * Maps the stored codes "B", "C" and "I" to KPI types. getKpiType compares codes exactly, so "b"
 * or null throws IllegalArgumentException.
 */
package com.valbetor.etl.kpicalc.constant;

/**
  指标类型
 */
public enum KpiType {
    // 基础指标
    BASIC("B"),
    // 计算指标
    CALCULATION("C"),
    // 录入指标
    INPUT("I");

    private final String value;

    KpiType(String value) {
        this.value = value;
    }

    public static KpiType getKpiType(String value){
        for(KpiType type : KpiType.values()){
            // The codes are unique, so the first match is the only one.
            if(type.value.equals(value)){
                return type;
            }
        }

        throw new IllegalArgumentException("未知指标类型！");
    }

    public String getValue() {
        return value;
    }
}
