package com.valbetor.etl.kpicalc.bean;

/**
 * 指标规则节点（仅作为已废弃方法Script.getOrgParamQuerySq的参数类型）
 * 
 */
public class KpiNode {
}
