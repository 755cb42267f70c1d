/*
 * Records one run of a batch task, with its sequence, status, program, host and data date, as a
 * serializable bean that XmlUtil converts into a JDOM element. It can be built empty and filled
 * with setters, or filled at once through the fourteen-argument constructor. runTime is not a
 * constructor argument and is set only through setRunTime.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

public class CaBatTaskHis
  implements XmlAble, Serializable
{
  /**
   * task_seq, task_runtime and execute_no are primitive ints, so on an empty bean they read as 0
   * rather than null.
   */
  private int task_seq;
  private int task_runtime;
  private String task_para;
  private String task_name;
  private String task_code;
  private String status;
  private String program_type;
  private String program_code;
  private String log_path;
  /**
   * The host port is a String here, while CaBatTask keeps its server port as an int, so moving
   * values between the two needs a conversion.
   */
  private String host_port;
  private String host_ip;
  private int execute_no;
  private String exec_program;
  /**
   * The Date is stored and returned by reference. A caller that mutates the Date it passed in, or
   * got back, changes this record's date too.
   */
  private Date data_date;
  /**
   * Neither constructor sets this field, so it stays null unless setRunTime is called. It is a
   * String and is separate from the int task_runtime.
   */
  private String runTime;
  private static final long serialVersionUID = 1L;

  /**
   * Leaves every reference field null and every int field 0.
   */
  public CaBatTaskHis()
  {
  }

  /**
   * Assigns fields in parameter order. Adjacent parameters share types, for example task_seq and
   * task_runtime, so swapped arguments still compile.
   */
  public CaBatTaskHis(int task_seq, int task_runtime, String task_para, String task_name, String task_code, String status, String program_type, String program_code, String log_path, String host_port, String host_ip, int execute_no, String exec_program, Date data_date)
  {
    this.task_seq = task_seq;
    this.task_runtime = task_runtime;
    this.task_para = task_para;
    this.task_name = task_name;
    this.task_code = task_code;
    this.status = status;
    this.program_type = program_type;
    this.program_code = program_code;
    this.log_path = log_path;
    this.host_port = host_port;
    this.host_ip = host_ip;
    this.execute_no = execute_no;
    this.exec_program = exec_program;
    this.data_date = data_date;
  }

  public int getTask_seq() {
    return this.task_seq;
  }

  public void setTask_seq(int task_seq) {
    this.task_seq = task_seq;
  }

  public int getTask_runtime() {
    return this.task_runtime;
  }

  public void setTask_runtime(int task_runtime) {
    this.task_runtime = task_runtime;
  }

  public String getTask_para() {
    return this.task_para;
  }

  public void setTask_para(String task_para) {
    this.task_para = task_para;
  }

  public String getTask_name() {
    return this.task_name;
  }

  public void setTask_name(String task_name) {
    this.task_name = task_name;
  }

  public String getTask_code() {
    return this.task_code;
  }

  public void setTask_code(String task_code) {
    this.task_code = task_code;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getProgram_type() {
    return this.program_type;
  }

  public void setProgram_type(String program_type) {
    this.program_type = program_type;
  }

  public String getProgram_code() {
    return this.program_code;
  }

  public void setProgram_code(String program_code) {
    this.program_code = program_code;
  }

  public String getLog_path() {
    return this.log_path;
  }

  public void setLog_path(String log_path) {
    this.log_path = log_path;
  }

  public String getHost_port() {
    return this.host_port;
  }

  public void setHost_port(String host_port) {
    this.host_port = host_port;
  }

  public String getHost_ip() {
    return this.host_ip;
  }

  public void setHost_ip(String host_ip) {
    this.host_ip = host_ip;
  }

  public int getExecute_no() {
    return this.execute_no;
  }

  public void setExecute_no(int execute_no) {
    this.execute_no = execute_no;
  }

  public String getExec_program() {
    return this.exec_program;
  }

  public void setExec_program(String exec_program) {
    this.exec_program = exec_program;
  }

  public Date getData_date() {
    return this.data_date;
  }

  public void setData_date(Date data_date) {
    this.data_date = data_date;
  }

  /**
   * Returns the same 1L as serialVersionUID, so the two must be kept in step.
   */
  public static long getSerialversionuid() {
    return 1L;
  }

  public String getRunTime() {
    return this.runTime;
  }

  public void setRunTime(String runTime) {
    this.runTime = runTime;
  }

  public Element toXml() throws BimisException
  {
    return toXmlList();
  }

  /**
   * Builds the element from this object's current fields through XmlUtil, and toXml returns this
   * same result.
   */
  public Element toXmlList()
    throws BimisException
  {
    Element recordEle = XmlUtil.toXmlList(this);
    return recordEle;
  }
}
