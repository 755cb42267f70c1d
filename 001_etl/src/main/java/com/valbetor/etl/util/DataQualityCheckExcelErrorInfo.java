/*
 * Mutable holder of one error message and a pass flag for a checked row.
 */
package com.valbetor.etl.util;

/**
 * 数据质量校验导入excel 校验错误excel bean
 */
public class DataQualityCheckExcelErrorInfo {
    private String errorinfo;
    private boolean checkpass = true;

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public boolean isCheckPass() {
        return checkpass;
    }

    /**
     * Named CheckPass, so bean tools see the property checkPass though the field is checkpass.
     */
    public void setCheckPass(boolean checkpass) {
        this.checkpass = checkpass;
    }
}
