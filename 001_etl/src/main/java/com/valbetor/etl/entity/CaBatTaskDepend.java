/*
 * Describes one dependency of a batch task within a system and flow, as a serializable bean that
 * XmlUtil turns into a JDOM element. The two counts are Integer, so they stay null until set
 * rather than defaulting to 0.
 */
package com.valbetor.etl.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class CaBatTaskDepend implements Serializable, XmlAble
{
  private static final long serialVersionUID = 6214153639732264337L;
  private String systemcode;
  private String flowcode;
  private String taskcode;
  private String taskname;
  private String dependtype;
  private String dependobj;
  private String dependobjname;
  private Integer dependcount;
  private Integer dependedcount;

  public String getSystemcode()
  {
    return this.systemcode;
  }

  public void setSystemcode(String systemcode)
  {
    this.systemcode = systemcode;
  }

  public String getFlowcode()
  {
    return this.flowcode;
  }

  public void setFlowcode(String flowcode)
  {
    this.flowcode = flowcode;
  }

  /**
   * Static, and returns the same literal as serialVersionUID. If that constant changes, this value
   * must change with it or the two will disagree.
   */
  public static long getSerialversionuid()
  {
    return 6214153639732264337L;
  }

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

  public String getDependtype()
  {
    return this.dependtype;
  }

  public void setDependtype(String dependtype)
  {
    this.dependtype = dependtype;
  }

  public String getDependobj()
  {
    return this.dependobj;
  }

  public void setDependobj(String dependobj)
  {
    this.dependobj = dependobj;
  }

  public String getDependobjname()
  {
    return this.dependobjname;
  }

  public void setDependobjname(String dependobjname)
  {
    this.dependobjname = dependobjname;
  }

  public Integer getDependcount()
  {
    return this.dependcount;
  }

  public void setDependcount(Integer dependcount)
  {
    this.dependcount = dependcount;
  }

  public Integer getDependedcount()
  {
    return this.dependedcount;
  }

  public void setDependedcount(Integer dependedcount)
  {
    this.dependedcount = dependedcount;
  }

  /**
   * Uses the same delegation as CaBatTask: toXml returns toXmlList's result, which XmlUtil builds
   * from this object's current field values.
   */
  public Element toXml() throws BimisException {
    return toXmlList();
  }
  public Element toXmlList() throws BimisException {
    return XmlUtil.toXmlList(this);
  }
}
