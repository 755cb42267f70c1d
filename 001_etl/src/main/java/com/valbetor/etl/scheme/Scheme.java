/*
 * Holds the settings of one scheme as fourteen plain String properties, each read and written
 * through a matching getter and setter pair with no logic between them. Nothing is validated,
 * converted or defaulted here. An object built with the implicit no-argument constructor has every
 * property null, and whatever a setter receives is stored and returned unchanged. Any parsing or
 * checking of these values therefore belongs to the code that fills or reads the object.
 */
package com.valbetor.etl.scheme;

/**
 * 保存方案信息
 */
public class Scheme {
    /**
     * All fields, including the date and flag-like ones below, are declared as String, so the
     * class imposes no format or range on any of them.
     */
    private String                schemeCode;
    private String                schemeName;
    private String                schemeType;
    private String                schemeStrategy;
    private String                execFrequency;
    private String                execStrategy;
    private String                execCondition;
    private String                backupPath;
    private String                customProgram;
    private String                includeSchema;
    /**
     * beginDate and endDate are raw text; nothing here parses them or checks that the begin value
     * comes before the end value.
     */
    private String                beginDate;
    private String                endDate;
    /**
     * backupFirst is text rather than a boolean, and this class does not interpret its value.
     */
    private String                backupFirst;
    private String                schemeRef;
    
    public String getSchemeCode() {
        return schemeCode;
    }
    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }
    public String getSchemeName() {
        return schemeName;
    }
    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }
    public String getSchemeType() {
        return schemeType;
    }
    public void setSchemeType(String schemeType) {
        this.schemeType = schemeType;
    }
    public String getSchemeStrategy() {
        return schemeStrategy;
    }
    public void setSchemeStrategy(String schemeStrategy) {
        this.schemeStrategy = schemeStrategy;
    }
    public String getExecFrequency() {
        return execFrequency;
    }
    public void setExecFrequency(String execFrequency) {
        this.execFrequency = execFrequency;
    }
    public String getExecStrategy() {
        return execStrategy;
    }
    public void setExecStrategy(String execStrategy) {
        this.execStrategy = execStrategy;
    }
    public String getExecCondition() {
        return execCondition;
    }
    public void setExecCondition(String execCondition) {
        this.execCondition = execCondition;
    }
    public String getBackupPath() {
        return backupPath;
    }
    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }
    public String getCustomProgram() {
        return customProgram;
    }
    public void setCustomProgram(String customProgram) {
        this.customProgram = customProgram;
    }
    public String getIncludeSchema() {
        return includeSchema;
    }
    public void setIncludeSchema(String includeSchema) {
        this.includeSchema = includeSchema;
    }
    public String getBeginDate() {
        return beginDate;
    }
    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    public String getBackupFirst() {
        return backupFirst;
    }
    public void setBackupFirst(String backupFirst) {
        this.backupFirst = backupFirst;
    }
    public String getSchemeRef() {
        return schemeRef;
    }
    /**
     * Like every setter here it overwrites the previous value, including with null.
     */
    public void setSchemeRef(String schemeRef) {
        this.schemeRef = schemeRef;
    }
    
    
}
