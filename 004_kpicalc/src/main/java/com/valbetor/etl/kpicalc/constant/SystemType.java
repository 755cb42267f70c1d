package com.valbetor.etl.kpicalc.constant;

/**
 * 指标所属系统
 */
public enum SystemType {
    /** PAMS系统 **/
    PAMS,
    /** CRS系统 **/
    CRS
}
