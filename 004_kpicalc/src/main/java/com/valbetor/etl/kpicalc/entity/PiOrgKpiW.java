/*
 * Holds one row of decimal figures plus text and date fields such as dataDate, orgNo, kpiCode and
 * areaNo, as plain mutable state with no logic of its own. Callers build it with the no-argument
 * constructor, fill it through setters and read it back through getters. Twenty-five BigDecimal
 * value fields each have a twin ending in US, and the two sets are stored and returned
 * independently, so setting one never touches the other. Nothing here validates, derives or
 * defaults a value; any computation of these figures happens outside this class.
 */
package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Equality and hashing are inherited from Object, so two instances with identical field values
 * still count as different keys in a HashSet or HashMap.
 */
public class PiOrgKpiW {

	// Fields

	private Date dataDate;
	private String orgNo;
	private String kpiCode;
	private String areaNo;
	private String exchType;
	/**
	 * mboValue has no US twin and is not one of the twenty-five paired fields, so code that
	 * handles both sets must treat it separately.
	 */
	private BigDecimal mboValue;
	/**
	 * kpiValue, the four Bgn fields, the two LastY fields and slots 01 to 18 make up the
	 * twenty-five fields. Each one has a field of the same name plus a US suffix declared further
	 * down.
	 */
	private BigDecimal kpiValue;
	private BigDecimal kpiValueBgnM;
	private BigDecimal kpiValueBgnQ;
	private BigDecimal kpiValueBgnHy;
	private BigDecimal kpiValueBgnY;
	private BigDecimal kpiValueLastYm;
	private BigDecimal kpiValueLastYq;
	/**
	 * The numbered slots are separate fields, not an array, so code that walks them must call each
	 * getter by name. A new slot needs a field, a getter and a setter here, and the same again in
	 * the US set.
	 */
	private BigDecimal kpiValue01;
	private BigDecimal kpiValue02;
	private BigDecimal kpiValue03;
	private BigDecimal kpiValue04;
	private BigDecimal kpiValue05;
	private BigDecimal kpiValue06;
	private BigDecimal kpiValue07;
	private BigDecimal kpiValue08;
	private BigDecimal kpiValue09;
	private BigDecimal kpiValue10;
	private BigDecimal kpiValue11;
	private BigDecimal kpiValue12;
	private BigDecimal kpiValue13;
    /**
     * The accessors for slots 14 to 18 and their US twins sit near the top of the class, apart
     * from those for slots 01 to 13 further down.
     */
    private BigDecimal kpiValue14;
    private BigDecimal kpiValue15;
    private BigDecimal kpiValue16;
    private BigDecimal kpiValue17;
    private BigDecimal kpiValue18;
	/**
	 * This starts the US set: the same twenty-five names with a US suffix, each with its own
	 * accessor pair. No code here converts between a field and its twin, so each must be set on
	 * its own.
	 */
	private BigDecimal kpiValueUS;
	private BigDecimal kpiValueBgnMUS;
	private BigDecimal kpiValueBgnQUS;
	private BigDecimal kpiValueBgnHyUS;
	private BigDecimal kpiValueBgnYUS;
	private BigDecimal kpiValueLastYmUS;
	private BigDecimal kpiValueLastYqUS;
	private BigDecimal kpiValue01US;
	private BigDecimal kpiValue02US;
	private BigDecimal kpiValue03US;
	private BigDecimal kpiValue04US;
	private BigDecimal kpiValue05US;
	private BigDecimal kpiValue06US;
	private BigDecimal kpiValue07US;
	private BigDecimal kpiValue08US;
	private BigDecimal kpiValue09US;
	private BigDecimal kpiValue10US;
	private BigDecimal kpiValue11US;
	private BigDecimal kpiValue12US;
	private BigDecimal kpiValue13US;
    private BigDecimal kpiValue14US;
    private BigDecimal kpiValue15US;
    private BigDecimal kpiValue16US;
    private BigDecimal kpiValue17US;
    private BigDecimal kpiValue18US;
	/**
	 * The three rank fields are primitive int, so a new object reads 0 for each, and an unset rank
	 * cannot be told apart from one set to 0. Every other field starts as null.
	 */
	private int rankOrgType;
	private int rankOrgTypeArea;
	private int rankOrgTypeOrg;
	/**
	 * finishFlag accepts any string, including null; nothing in this class limits it to particular
	 * values.
	 */
	private String finishFlag;
	/**
	 * editValue is independent of kpiValue; nothing here copies one into the other or compares
	 * them.
	 */
	private BigDecimal editValue;
	private String editor;
	private Date editTime;
	private String remark;
	/**
	 * dataTable is a plain String stored as given, and no method in this class reads it except its
	 * own getter.
	 */
	private String dataTable;




	/**
	 * @return the kpiValue14
	 */
	public BigDecimal getKpiValue14() {
		// Returns the stored reference, or null if setKpiValue14 was never called. BigDecimal is
		// immutable, so sharing the reference cannot change this field.
		return kpiValue14;
	}

	/**
	 * @param kpiValue14 the kpiValue14 to set
	 */
	public void setKpiValue14(BigDecimal kpiValue14) {
		// Overwrites without any check and accepts null. kpiValue14US keeps whatever value it held
		// before.
		this.kpiValue14 = kpiValue14;
	}

	/**
	 * @return the kpiValue15
	 */
	public BigDecimal getKpiValue15() {
		return kpiValue15;
	}

	/**
	 * @param kpiValue15 the kpiValue15 to set
	 */
	public void setKpiValue15(BigDecimal kpiValue15) {
		this.kpiValue15 = kpiValue15;
	}

	/**
	 * @return the kpiValue16
	 */
	public BigDecimal getKpiValue16() {
		return kpiValue16;
	}

	/**
	 * @param kpiValue16 the kpiValue16 to set
	 */
	public void setKpiValue16(BigDecimal kpiValue16) {
		this.kpiValue16 = kpiValue16;
	}

	/**
	 * @return the kpiValue17
	 */
	public BigDecimal getKpiValue17() {
		return kpiValue17;
	}

	/**
	 * @param kpiValue17 the kpiValue17 to set
	 */
	public void setKpiValue17(BigDecimal kpiValue17) {
		this.kpiValue17 = kpiValue17;
	}

	/**
	 * @return the kpiValue18
	 */
	public BigDecimal getKpiValue18() {
		return kpiValue18;
	}

	/**
	 * @param kpiValue18 the kpiValue18 to set
	 */
	public void setKpiValue18(BigDecimal kpiValue18) {
		// As with every value setter, a later call simply replaces the earlier value; nothing is
		// summed or merged.
		this.kpiValue18 = kpiValue18;
	}

	/**
	 * @return the kpiValue14US
	 */
	public BigDecimal getKpiValue14US() {
		return kpiValue14US;
	}

	/**
	 * @param kpiValue14US the kpiValue14US to set
	 */
	public void setKpiValue14US(BigDecimal kpiValue14US) {
		// Sets only the US twin; kpiValue14 is left as it was.
		this.kpiValue14US = kpiValue14US;
	}

	/**
	 * @return the kpiValue15US
	 */
	public BigDecimal getKpiValue15US() {
		return kpiValue15US;
	}

	/**
	 * @param kpiValue15US the kpiValue15US to set
	 */
	public void setKpiValue15US(BigDecimal kpiValue15US) {
		this.kpiValue15US = kpiValue15US;
	}

	/**
	 * @return the kpiValue16US
	 */
	public BigDecimal getKpiValue16US() {
		return kpiValue16US;
	}

	/**
	 * @param kpiValue16US the kpiValue16US to set
	 */
	public void setKpiValue16US(BigDecimal kpiValue16US) {
		this.kpiValue16US = kpiValue16US;
	}

	/**
	 * @return the kpiValue17US
	 */
	public BigDecimal getKpiValue17US() {
		return kpiValue17US;
	}

	/**
	 * @param kpiValue17US the kpiValue17US to set
	 */
	public void setKpiValue17US(BigDecimal kpiValue17US) {
		this.kpiValue17US = kpiValue17US;
	}

	/**
	 * @return the kpiValue18US
	 */
	public BigDecimal getKpiValue18US() {
		return kpiValue18US;
	}

	/**
	 * @param kpiValue18US the kpiValue18US to set
	 */
	public void setKpiValue18US(BigDecimal kpiValue18US) {
		this.kpiValue18US = kpiValue18US;
	}

	/** minimal constructor */
	public PiOrgKpiW() {
	}

	/**
	 * Returns the same Date instance held in the field, not a copy, or null until setDataDate is
	 * called.
	 */
	public Date getDataDate() {
		return dataDate;
	}

	/**
	 * Whatever Date the caller passes is kept by reference, so changing it afterwards also changes
	 * the date held here.
	 */
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public BigDecimal getMboValue() {
		return mboValue;
	}

	public void setMboValue(BigDecimal mboValue) {
		this.mboValue = mboValue;
	}

	/**
	 * Returns null until setKpiValue is called; there is no fallback to any other field.
	 */
	public BigDecimal getKpiValue() {
		return kpiValue;
	}

	public void setKpiValue(BigDecimal kpiValue) {
		this.kpiValue = kpiValue;
	}

	public BigDecimal getKpiValueBgnM() {
		return kpiValueBgnM;
	}

	public void setKpiValueBgnM(BigDecimal kpiValueBgnM) {
		this.kpiValueBgnM = kpiValueBgnM;
	}

	public BigDecimal getKpiValueBgnHy() {
		return kpiValueBgnHy;
	}

	public void setKpiValueBgnHy(BigDecimal kpiValueBgnHy) {
		this.kpiValueBgnHy = kpiValueBgnHy;
	}

	public BigDecimal getKpiValueLastYm() {
		return kpiValueLastYm;
	}

	public void setKpiValueLastYm(BigDecimal kpiValueLastYm) {
		this.kpiValueLastYm = kpiValueLastYm;
	}

	public BigDecimal getKpiValueLastYq() {
		return kpiValueLastYq;
	}

	public void setKpiValueLastYq(BigDecimal kpiValueLastYq) {
		this.kpiValueLastYq = kpiValueLastYq;
	}

	public BigDecimal getKpiValue01() {
		return kpiValue01;
	}

	public void setKpiValue01(BigDecimal kpiValue01) {
		this.kpiValue01 = kpiValue01;
	}

	public BigDecimal getKpiValue02() {
		return kpiValue02;
	}

	public void setKpiValue02(BigDecimal kpiValue02) {
		this.kpiValue02 = kpiValue02;
	}

	public BigDecimal getKpiValue03() {
		return kpiValue03;
	}

	public void setKpiValue03(BigDecimal kpiValue03) {
		this.kpiValue03 = kpiValue03;
	}

	public BigDecimal getKpiValue04() {
		return kpiValue04;
	}

	public void setKpiValue04(BigDecimal kpiValue04) {
		this.kpiValue04 = kpiValue04;
	}

	public BigDecimal getKpiValue05() {
		return kpiValue05;
	}

	public void setKpiValue05(BigDecimal kpiValue05) {
		this.kpiValue05 = kpiValue05;
	}

	public BigDecimal getKpiValue06() {
		return kpiValue06;
	}

	public void setKpiValue06(BigDecimal kpiValue06) {
		this.kpiValue06 = kpiValue06;
	}

	public BigDecimal getKpiValue07() {
		return kpiValue07;
	}

	public void setKpiValue07(BigDecimal kpiValue07) {
		this.kpiValue07 = kpiValue07;
	}

	public BigDecimal getKpiValue08() {
		return kpiValue08;
	}

	public void setKpiValue08(BigDecimal kpiValue08) {
		this.kpiValue08 = kpiValue08;
	}

	public BigDecimal getKpiValue09() {
		return kpiValue09;
	}

	public void setKpiValue09(BigDecimal kpiValue09) {
		this.kpiValue09 = kpiValue09;
	}

	public BigDecimal getKpiValue10() {
		return kpiValue10;
	}

	public void setKpiValue10(BigDecimal kpiValue10) {
		this.kpiValue10 = kpiValue10;
	}

	public BigDecimal getKpiValue11() {
		return kpiValue11;
	}

	public void setKpiValue11(BigDecimal kpiValue11) {
		this.kpiValue11 = kpiValue11;
	}

	public BigDecimal getKpiValue12() {
		return kpiValue12;
	}

	public void setKpiValue12(BigDecimal kpiValue12) {
		this.kpiValue12 = kpiValue12;
	}

	public BigDecimal getKpiValue13() {
		return kpiValue13;
	}

	public void setKpiValue13(BigDecimal kpiValue13) {
		this.kpiValue13 = kpiValue13;
	}

	/**
	 * Reads only the US field. kpiValue is untouched and may hold a different value or null.
	 */
	public BigDecimal getKpiValueUS() {
		return kpiValueUS;
	}

	public void setKpiValueUS(BigDecimal kpiValueUS) {
		this.kpiValueUS = kpiValueUS;
	}

	public BigDecimal getKpiValueBgnMUS() {
		return kpiValueBgnMUS;
	}

	public void setKpiValueBgnMUS(BigDecimal kpiValueBgnMUS) {
		this.kpiValueBgnMUS = kpiValueBgnMUS;
	}

	public BigDecimal getKpiValueBgnHyUS() {
		return kpiValueBgnHyUS;
	}

	public void setKpiValueBgnHyUS(BigDecimal kpiValueBgnHyUS) {
		this.kpiValueBgnHyUS = kpiValueBgnHyUS;
	}

	public BigDecimal getKpiValueLastYmUS() {
		return kpiValueLastYmUS;
	}

	public void setKpiValueLastYmUS(BigDecimal kpiValueLastYmUS) {
		this.kpiValueLastYmUS = kpiValueLastYmUS;
	}

	public BigDecimal getKpiValueLastYqUS() {
		return kpiValueLastYqUS;
	}

	public void setKpiValueLastYqUS(BigDecimal kpiValueLastYqUS) {
		this.kpiValueLastYqUS = kpiValueLastYqUS;
	}

	public BigDecimal getKpiValue01US() {
		return kpiValue01US;
	}

	public void setKpiValue01US(BigDecimal kpiValue01US) {
		this.kpiValue01US = kpiValue01US;
	}

	public BigDecimal getKpiValue02US() {
		return kpiValue02US;
	}

	public void setKpiValue02US(BigDecimal kpiValue02US) {
		this.kpiValue02US = kpiValue02US;
	}

	public BigDecimal getKpiValue03US() {
		return kpiValue03US;
	}

	public void setKpiValue03US(BigDecimal kpiValue03US) {
		this.kpiValue03US = kpiValue03US;
	}

	public BigDecimal getKpiValue04US() {
		return kpiValue04US;
	}

	public void setKpiValue04US(BigDecimal kpiValue04US) {
		this.kpiValue04US = kpiValue04US;
	}

	public BigDecimal getKpiValue05US() {
		return kpiValue05US;
	}

	public void setKpiValue05US(BigDecimal kpiValue05US) {
		this.kpiValue05US = kpiValue05US;
	}

	public BigDecimal getKpiValue06US() {
		return kpiValue06US;
	}

	public void setKpiValue06US(BigDecimal kpiValue06US) {
		this.kpiValue06US = kpiValue06US;
	}

	public BigDecimal getKpiValue07US() {
		return kpiValue07US;
	}

	public void setKpiValue07US(BigDecimal kpiValue07US) {
		this.kpiValue07US = kpiValue07US;
	}

	public BigDecimal getKpiValue08US() {
		return kpiValue08US;
	}

	public void setKpiValue08US(BigDecimal kpiValue08US) {
		this.kpiValue08US = kpiValue08US;
	}

	public BigDecimal getKpiValue09US() {
		return kpiValue09US;
	}

	public void setKpiValue09US(BigDecimal kpiValue09US) {
		this.kpiValue09US = kpiValue09US;
	}

	public BigDecimal getKpiValue10US() {
		return kpiValue10US;
	}

	public void setKpiValue10US(BigDecimal kpiValue10US) {
		this.kpiValue10US = kpiValue10US;
	}

	public BigDecimal getKpiValue11US() {
		return kpiValue11US;
	}

	public void setKpiValue11US(BigDecimal kpiValue11US) {
		this.kpiValue11US = kpiValue11US;
	}

	public BigDecimal getKpiValue12US() {
		return kpiValue12US;
	}

	public void setKpiValue12US(BigDecimal kpiValue12US) {
		this.kpiValue12US = kpiValue12US;
	}

	public BigDecimal getKpiValue13US() {
		return kpiValue13US;
	}

	public void setKpiValue13US(BigDecimal kpiValue13US) {
		this.kpiValue13US = kpiValue13US;
	}

	/**
	 * Returns 0 when the rank was never set.
	 */
	public int getRankOrgType() {
		return rankOrgType;
	}

	/**
	 * Any int is accepted, including 0 and negative numbers, since there is no range check.
	 */
	public void setRankOrgType(int rankOrgType) {
		this.rankOrgType = rankOrgType;
	}

	public int getRankOrgTypeArea() {
		return rankOrgTypeArea;
	}

	public void setRankOrgTypeArea(int rankOrgTypeArea) {
		this.rankOrgTypeArea = rankOrgTypeArea;
	}

	public int getRankOrgTypeOrg() {
		return rankOrgTypeOrg;
	}

	public void setRankOrgTypeOrg(int rankOrgTypeOrg) {
		this.rankOrgTypeOrg = rankOrgTypeOrg;
	}

	public String getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(String finishFlag) {
		this.finishFlag = finishFlag;
	}

	public BigDecimal getEditValue() {
		return editValue;
	}

	public void setEditValue(BigDecimal editValue) {
		this.editValue = editValue;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public Date getEditTime() {
		return editTime;
	}

	/**
	 * Like setDataDate, this keeps the caller's Date instance rather than a copy.
	 */
	public void setEditTime(Date editTime) {
		this.editTime = editTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The accessors for BgnQ, BgnY and their US twins sit near the end of the class, apart from
	 * the other Bgn accessors.
	 */
	public BigDecimal getKpiValueBgnQ() {
		return kpiValueBgnQ;
	}

	public void setKpiValueBgnQ(BigDecimal kpiValueBgnQ) {
		this.kpiValueBgnQ = kpiValueBgnQ;
	}

	public BigDecimal getKpiValueBgnQUS() {
		return kpiValueBgnQUS;
	}

	public void setKpiValueBgnQUS(BigDecimal kpiValueBgnQUS) {
		this.kpiValueBgnQUS = kpiValueBgnQUS;
	}

	/**
	 * exchType is stored as given, with no restriction on its value and null allowed.
	 */
	public String getExchType() {
		return exchType;
	}

	public void setExchType(String exchType) {
		this.exchType = exchType;
	}

	public BigDecimal getKpiValueBgnY() {
		return kpiValueBgnY;
	}

	public void setKpiValueBgnY(BigDecimal kpiValueBgnY) {
		this.kpiValueBgnY = kpiValueBgnY;
	}

	public BigDecimal getKpiValueBgnYUS() {
		return kpiValueBgnYUS;
	}

	public void setKpiValueBgnYUS(BigDecimal kpiValueBgnYUS) {
		this.kpiValueBgnYUS = kpiValueBgnYUS;
	}

	public String getDataTable() {
		return dataTable;
	}

	/**
	 * This is the last setter. Like the others, it stores the argument directly and returns
	 * nothing.
	 */
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
}
