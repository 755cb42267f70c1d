/*
 * Holds an older form of a batch task record as a serializable bean that XmlUtil turns into a JDOM
 * element. It covers code, group, parameters, limits, status and data date. The class is marked
 * deprecated, and its fields are set through the eleven-argument constructor or through setters.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

/**
 * The annotation makes the compiler warn wherever the class is used outside deprecated code; it
 * does not change runtime behavior.
 */
@Deprecated
public class CaBatTaskI
  implements Serializable, XmlAble
{
  private static final long serialVersionUID = 1L;
  private String task_code;
  private String task_name;
  private String task_group;
  private String is_group;
  private String task_para;
  private String error_skip;
  private int execute_no;
  /**
   * max_time is kept as a String, with no parsing or format check.
   */
  private String max_time;
  /**
   * program_code is an int here but a String in CaBatTaskHis, so moving it between the two records
   * needs a conversion.
   */
  private int program_code;
  private String status;
  private Date data_date;

  /**
   * Leaves references null, and leaves execute_no and program_code at 0.
   */
  public CaBatTaskI()
  {
  }

  /**
   * Sets all eleven fields in the order given. No argument is checked, so null strings and a null
   * date are accepted.
   */
  public CaBatTaskI(String task_code, String task_name, String task_group, String is_group, String task_para, String error_skip, int execute_no, String max_time, int program_code, String status, Date data_date)
  {
    this.task_code = task_code;
    this.task_name = task_name;
    this.task_group = task_group;
    this.is_group = is_group;
    this.task_para = task_para;
    this.error_skip = error_skip;
    this.execute_no = execute_no;
    this.max_time = max_time;
    this.program_code = program_code;
    this.status = status;
    this.data_date = data_date;
  }

  public String getTask_code() {
    return this.task_code;
  }

  public void setTask_code(String task_code) {
    this.task_code = task_code;
  }

  public String getTask_name() {
    return this.task_name;
  }

  public void setTask_name(String task_name) {
    this.task_name = task_name;
  }

  public String getTask_group() {
    return this.task_group;
  }

  public void setTask_group(String task_group) {
    this.task_group = task_group;
  }

  public String getIs_group() {
    return this.is_group;
  }

  public void setIs_group(String is_group) {
    this.is_group = is_group;
  }

  public String getTask_para() {
    return this.task_para;
  }

  public void setTask_para(String task_para) {
    this.task_para = task_para;
  }

  public String getError_skip() {
    return this.error_skip;
  }

  public void setError_skip(String error_skip) {
    this.error_skip = error_skip;
  }

  public int getExecute_no() {
    return this.execute_no;
  }

  public void setExecute_no(int execute_no) {
    this.execute_no = execute_no;
  }

  public String getMax_time() {
    return this.max_time;
  }

  public void setMax_time(String max_time) {
    this.max_time = max_time;
  }

  public int getProgram_code() {
    return this.program_code;
  }

  public void setProgram_code(int program_code) {
    this.program_code = program_code;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Date getData_date() {
    return this.data_date;
  }

  public void setData_date(Date data_date) {
    this.data_date = data_date;
  }

  /**
   * Returns the same 1L as serialVersionUID.
   */
  public static long getSerialversionuid() {
    return 1L;
  }

  /**
   * toXml and toXmlList give the same XmlUtil-built result for the same field values.
   */
  public Element toXml() throws BimisException
  {
    return toXmlList();
  }

  public Element toXmlList()
    throws BimisException
  {
    Element recordEle = XmlUtil.toXmlList(this);
    return recordEle;
  }
}
