/*
 * Unchecked exception for failed KPI rule checks, carrying a message and optionally the underlying
 * cause.
 */
package com.valbetor.etl.kpi.exception;

/**
 * kpi规则校验异常处理
 */
public class KpiRuleCheckException extends RuntimeException{

    public  KpiRuleCheckException(String message, Throwable cause) {
          super(message, cause);
    }

    public KpiRuleCheckException(String message) {
        super(message);
    }

}
