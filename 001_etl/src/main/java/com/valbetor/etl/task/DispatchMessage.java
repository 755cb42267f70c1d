/*
 * Carries one dispatch communication message as a serializable bean whose seventeen properties are
 * set and read through getters and setters. Most setters simply store their argument. addTaskPara
 * instead extends the existing task parameter text, so that value can be built up in several
 * steps. toJSONString hands the whole object to JsonUtil to produce JSON text, so whatever the
 * fields hold at that moment is what gets rendered.
 */
package com.valbetor.etl.task;

import com.valbetor.jraf.util.JsonUtil;

import java.io.Serializable;

/**
 * 调度通信的消息
 */
public class DispatchMessage implements Serializable{
    private String exeType;
    private String hostIp;
    /**
     * hostPort and exeNo are boxed Integers, so they stay null until set, unlike an int that would
     * default to zero; dataDate is likewise plain text with no format imposed.
     */
    private Integer hostPort;
    private String programCode;
    private String programType;
    private String programPath;
    private String systemCode;
    private String flowCode;
    private String dataDate;
    private String batchNo;
    private String taskCode;
    private String taskGroup;
    private String logPath;
    private String exeCode;
    private String exeInfo;
    private Integer exeNo;
    private String taskPara;
    
    public String getSystemCode() {
        return systemCode;
    }
    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }
    public String getFlowCode() {
        return flowCode;
    }
    public void setFlowCode(String flowCode) {
        this.flowCode = flowCode;
    }
    public String getDataDate() {
        return dataDate;
    }
    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
    public String getBatchNo() {
        return batchNo;
    }
    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }
    public String getTaskCode() {
        return taskCode;
    }
    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
    public String getTaskGroup() {
        return taskGroup;
    }
    public void setTaskGroup(String taskGroup) {
        this.taskGroup = taskGroup;
    }
    public String getProgramCode() {
        return programCode;
    }
    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }
    public String getProgramType() {
        return programType;
    }
    public void setProgramType(String programType) {
        this.programType = programType;
    }
    public String getHostIp() {
        return hostIp;
    }
    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }
    public Integer getHostPort() {
        return hostPort;
    }
    public void setHostPort(Integer hostPort) {
        this.hostPort = hostPort;
    }
    public String getProgramPath() {
        return programPath;
    }
    public void setProgramPath(String programPath) {
        this.programPath = programPath;
    }
    public String getLogPath() {
        return logPath;
    }
    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }
    public String getExeType() {
        return exeType;
    }
    public void setExeType(String exeType) {
        this.exeType = exeType;
    }
    public String getExeCode() {
        return exeCode;
    }
    public void setExeCode(String exeCode) {
        this.exeCode = exeCode;
    }
    public String getExeInfo() {
        return exeInfo;
    }
    public void setExeInfo(String exeInfo) {
        this.exeInfo = exeInfo;
    }
    public Integer getExeNo() {
        return exeNo;
    }
    public void setExeNo(Integer exeNo) {
        this.exeNo = exeNo;
    }
    
    /**
     * Concatenates para onto the current value with no separator, so any delimiter must be part of
     * para itself; for example "a=1" followed by ";b=2" gives "a=1;b=2". While the field is still
     * null, Java string concatenation writes the text "null" before para.
     */
    public void addTaskPara(String para){
        this.taskPara +=para;
    }
    
    public String getTaskPara() {
        return taskPara;
    }
    public void setTaskPara(String taskPara) {
        this.taskPara = taskPara;
    }
    /**
     * 输出json 格式的内容
     * @return
     * @throws Exception
     */
    public String toJSONString() throws Exception{
        // Passes this object itself to JsonUtil.convertObject2Json, so the output reflects the
        // current field values; any failure from that call propagates as the declared Exception,
        // which callers must handle.
        return JsonUtil.convertObject2Json(this);
    }
}
