/*
 * Holds one row of ten department fields as plain mutable state, with a getter and setter for each
 * field and no checks. The values described in the existing field comments are not enforced by
 * this class.
 */
package com.valbetor.etl.kpicalc.entity;

public class VPPcmcDept {

    private   String  pAreaNo; //平台口径    A007001
    private  String  pDeptCode; //平台对应代码    	总行-01-本部-00  分行-01-支行-00    支行-0101-二级支行-00   二级支行-01010002-部门-00
    private   String    pDeptID;
    private    String   pDeptName;
    private   String         deptID; //PCMC     1-1001
    private   String         deptCode;
    private   String        dPDeptID; //dPDeptID是对应的上级PDeptID#
    /**
     * levelP is a primitive int, so an unset value reads 0, which is not among the 1 to 4 values
     * listed in its comment.
     */
    private   int            levelP; //站队   1总行  2分行  3二级支行  4部门
    private   String         deptName;
    /**
     * sumType is held as text, so the codes listed in its comment must be compared with equals,
     * not ==.
     */
    private   String   sumType; //公式   1父公式 2叶子 根据对应部门多对一,  多对多等特殊情况  手工录入

    /**
     * The accessor is spelled getpAreaNo with a lowercase p, so the JavaBeans property name is
     * pAreaNo. Renaming it to getPAreaNo would change the property name to PAreaNo.
     */
    public  String  getpAreaNo() {
        return pAreaNo;
    }

    public  void  setpAreaNo(String pAreaNo) {
        this.pAreaNo = pAreaNo;
    }

    public String getpDeptCode() {
        return pDeptCode;
    }

    public  void  setpDeptCode(String pDeptCode) {
        this.pDeptCode = pDeptCode;
    }

    public  String  getpDeptID() {
        return pDeptID;
    }

    public  void  setpDeptID(String pDeptID) {
        this.pDeptID = pDeptID;
    }

    public  String  getpDeptName() {
        return pDeptName;
    }

    public  void  setpDeptName(String pDeptName) {
        this.pDeptName = pDeptName;
    }



    public  String   getDeptID() {
        return deptID;
    }

    public  void  setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public  String  getDeptCode() {
        return deptCode;
    }

    public  void  setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }



    /**
     * The same lowercase spelling applies here: getdPDeptID maps to the bean property dPDeptID.
     */
    public  String   getdPDeptID() {
        return dPDeptID;
    }

    public  void  setdPDeptID(String dPDeptID) {
        this.dPDeptID = dPDeptID;
    }

    public  int  getLevelP() {
        return levelP;
    }

    /**
     * The setter takes any int without a range check.
     */
    public  void  setLevelP(int levelP) {
        this.levelP = levelP;
    }

    public   String   getDeptName() {
        return deptName;
    }

    public  void  setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public  String   getSumType() {
        return sumType;
    }

    public  void  setSumType(String sumType) {
        this.sumType = sumType;
    }
}
