package com.valbetor.etl.entity;

/**
 * 指标信息查询条件 (全部属性为String，按属性名转为HashMap)
 */
public class MoKpiInfoQuery {
}
