/*
 * Holds the configuration of one batch task as a serializable bean and turns it into a JDOM
 * element through the shared XmlUtil helper. Callers fill it with setters, then call toXml or
 * toXmlList, which give the same result because toXml delegates to toXmlList. No setter checks or
 * converts its value.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class CaBatTask implements Serializable, XmlAble
{
  /**
   * Fixed stream version for Java serialization. Changing it makes objects serialized under the
   * old value fail to deserialize.
   */
  private static final long serialVersionUID = 1657827040864317498L;
  private String taskcode;
  private String shortname;
  private String taskname;
  private String areano;
  private String areaname;
  private String programtype;
  private String taskprogram;
  private String programpara;
  private String taskfrequency;
  private String rerunflag;
  /**
   * Declared as Integer, so it is null until set, unlike the int fields below, which default to 0.
   * Code that unboxes it must handle null.
   */
  private Integer srccount;
  private String taskbusi;
  private String rescflag;
  /**
   * A nullable Integer like srccount, so it reads as null rather than 0 when never set.
   */
  private Integer tascprior;
  private String taskdesc;
  private String taskstage;
  private String areaflag;
  private String programarea;
  private String promode;
  private String targettable;
  private String srctable;
  private String compuldepend;
  private String taskgroup;
  private String serverhost;
  /**
   * A primitive int, so an unset port reads as 0 and cannot be told apart from an explicit 0. The
   * value is kept exactly as given, with no range check.
   */
  private int serverport;
  private String serverlogpath;
  /**
   * Also a primitive int that stays 0 until setServerconcnum is called.
   */
  private int serverconcnum;

  public String getTaskcode()
  {
    return this.taskcode;
  }

  public void setTaskcode(String taskcode)
  {
    this.taskcode = taskcode;
  }

  public String getTaskname()
  {
    return this.taskname;
  }

  public void setTaskname(String taskname)
  {
    this.taskname = taskname;
  }

  public String getAreano()
  {
    return this.areano;
  }

  public void setAreano(String areano)
  {
    this.areano = areano;
  }

  public String getProgramtype()
  {
    return this.programtype;
  }

  public void setProgramtype(String programtype)
  {
    this.programtype = programtype;
  }

  public String getTaskprogram()
  {
    return this.taskprogram;
  }

  public void setTaskprogram(String taskprogram)
  {
    this.taskprogram = taskprogram;
  }

  public String getProgrampara()
  {
    return this.programpara;
  }

  public void setProgrampara(String programpara)
  {
    this.programpara = programpara;
  }

  public String getTaskfrequency()
  {
    return this.taskfrequency;
  }

  public void setTaskfrequency(String taskfrequency)
  {
    this.taskfrequency = taskfrequency;
  }

  public String getRerunflag()
  {
    return this.rerunflag;
  }

  public void setRerunflag(String rerunflag)
  {
    this.rerunflag = rerunflag;
  }

  public Integer getSrccount()
  {
    return this.srccount;
  }

  public void setSrccount(Integer srccount)
  {
    this.srccount = srccount;
  }

  public String getTaskbusi()
  {
    return this.taskbusi;
  }

  public void setTaskbusi(String taskbusi)
  {
    this.taskbusi = taskbusi;
  }

  public String getRescflag()
  {
    return this.rescflag;
  }

  public void setRescflag(String rescflag)
  {
    this.rescflag = rescflag;
  }

  public Integer getTascprior()
  {
    return this.tascprior;
  }

  public void setTascprior(Integer tascprior)
  {
    this.tascprior = tascprior;
  }

  public String getTaskdesc()
  {
    return this.taskdesc;
  }

  public void setTaskdesc(String taskdesc)
  {
    this.taskdesc = taskdesc;
  }

  public String getTaskstage()
  {
    return this.taskstage;
  }

  public void setTaskstage(String taskstage)
  {
    this.taskstage = taskstage;
  }

  public String getAreaflag()
  {
    return this.areaflag;
  }

  public void setAreaflag(String areaflag)
  {
    this.areaflag = areaflag;
  }

  public String getProgramarea()
  {
    return this.programarea;
  }

  public void setProgramarea(String programarea)
  {
    this.programarea = programarea;
  }

  public String getPromode()
  {
    return this.promode;
  }

  public void setPromode(String promode)
  {
    this.promode = promode;
  }

  public String getTargettable()
  {
    return this.targettable;
  }

  public void setTargettable(String targettable)
  {
    this.targettable = targettable;
  }

  public String getSrctable()
  {
    return this.srctable;
  }

  public void setSrctable(String srctable)
  {
    this.srctable = srctable;
  }

  public String getCompuldepend()
  {
    return this.compuldepend;
  }

  public void setCompuldepend(String compuldepend)
  {
    this.compuldepend = compuldepend;
  }

  /**
   * The accessors from here on follow the same plain pattern as those above. Each returns or
   * replaces the field directly, with no validation.
   */
  public String getShortname() {
    return this.shortname;
  }

  public void setShortname(String shortname) {
    this.shortname = shortname;
  }

  public String getAreaname() {
    return this.areaname;
  }

  public void setAreaname(String areaname) {
    this.areaname = areaname;
  }

  public String getTaskgroup()
  {
    return this.taskgroup;
  }

  public void setTaskgroup(String taskgroup)
  {
    this.taskgroup = taskgroup;
  }

  public String getServerhost() {
    return this.serverhost;
  }

  public void setServerhost(String serverhost) {
    this.serverhost = serverhost;
  }

  public int getServerport() {
    return this.serverport;
  }

  public void setServerport(int serverport) {
    this.serverport = serverport;
  }

  public String getServerlogpath() {
    return this.serverlogpath;
  }

  public void setServerlogpath(String serverlogpath) {
    this.serverlogpath = serverlogpath;
  }

  public int getServerconcnum() {
    return this.serverconcnum;
  }

  public void setServerconcnum(int serverconcnum) {
    this.serverconcnum = serverconcnum;
  }

  /**
   * Required by XmlAble. It returns whatever toXmlList builds, so both calls give the same result
   * for the same field values.
   */
  public Element toXml() throws BimisException {
    return toXmlList();
  }
  /**
   * Hands the whole bean to XmlUtil.toXmlList, so the element reflects the field values at call
   * time. A failure there surfaces as BimisException.
   */
  public Element toXmlList() throws BimisException {
    return XmlUtil.toXmlList(this);
  }
}
