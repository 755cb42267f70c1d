/*
 * Mutable holder of an error message and a pass flag for one checked row.
 */
package com.valbetor.etl.util;

/**
 * 生成错误excel使用
 */
public class MoKpiConfigExcelErrorInfo {
    private String errorinfo;
    /**
     * Starts true, so a row counts as passing until setCheckpass(false) is called.
     */
    private boolean checkpass = true;

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public boolean isCheckpass() {
        return checkpass;
    }

    public void setCheckpass(boolean checkpass) {
        this.checkpass = checkpass;
    }
}
