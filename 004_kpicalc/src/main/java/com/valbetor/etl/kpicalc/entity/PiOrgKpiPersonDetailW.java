package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Plain mutable holder with one field per column and no checks in any accessor. It does not
 * override equals or hashCode, so two instances with equal values still compare unequal and act as
 * separate keys in hash collections.
 */
public class PiOrgKpiPersonDetailW {
	private Date dataDate;
	private String areaNo;
	private String managerNo;
	private String orgNo;
	
	private String kpiCode;
	
	private String virtualFlag;
	private String exchType;
	
	/**
	 * Every BigDecimal field starts as null, not zero, and stays null until its setter is called.
	 * Callers that add these values must handle null first, or the addition throws a
	 * NullPointerException.
	 */
	private BigDecimal kpiValue;
	private BigDecimal kpiValueBgnM;
    private BigDecimal kpiValueBgnQ;
	private BigDecimal kpiValueBgnHy;
	private BigDecimal kpiValueBgnY;
	private BigDecimal kpiValueLastYm;
    private BigDecimal kpiValueLastYq;
	/**
	 * Each field ending in US pairs with the field of the same name without the suffix. The two
	 * are set on their own, so nothing here keeps a pair consistent.
	 */
	private BigDecimal kpiValueUS;
	private BigDecimal kpiValueBgnMUS;
	private BigDecimal kpiValueBgnQUS;
	private BigDecimal kpiValueBgnHyUS;
	private BigDecimal kpiValueBgnYUS;
	private BigDecimal kpiValueLastYmUS;
    private BigDecimal kpiValueLastYqUS;

	/**
	 * @return the managerNo
	 */
	public String getManagerNo() {
		return managerNo;
	}



	/**
	 * @param managerNo the managerNo to set
	 */
	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
	}


	/**
	 * @return the virtualFlag
	 */
	public String getVirtualFlag() {
		return virtualFlag;
	}



	/**
	 * @param virtualFlag the virtualFlag to set
	 */
	public void setVirtualFlag(String virtualFlag) {
		this.virtualFlag = virtualFlag;
	}



	/**
	 * The explicit no-argument constructor lets reflective frameworks create instances. Removing
	 * it while adding another constructor would break that.
	 */
	public PiOrgKpiPersonDetailW() {
		super();
	}

	/**
	 * Returns the stored Date object itself, not a copy. Changing the returned Date changes this
	 * record too.
	 */
	public Date getDataDate() {
		return dataDate;
	}

	/**
	 * Keeps the caller's Date object without copying it. A later change to that object shows up
	 * here.
	 */
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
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
	
	public BigDecimal getKpiValueUS() {
		return kpiValueUS;
	}



	/**
	 * @param kpiValueUS the kpiValueUS to set
	 */
	public void setKpiValueUS(BigDecimal kpiValueUS) {
		this.kpiValueUS = kpiValueUS;
	}



	/**
	 * @return the kpiValueBgnMUS
	 */
	public BigDecimal getKpiValueBgnMUS() {
		return kpiValueBgnMUS;
	}



	/**
	 * @param kpiValueBgnMUS the kpiValueBgnMUS to set
	 */
	public void setKpiValueBgnMUS(BigDecimal kpiValueBgnMUS) {
		this.kpiValueBgnMUS = kpiValueBgnMUS;
	}



	/**
	 * @return the kpiValueBgnHyUS
	 */
	public BigDecimal getKpiValueBgnHyUS() {
		return kpiValueBgnHyUS;
	}



	/**
	 * @param kpiValueBgnHyUS the kpiValueBgnHyUS to set
	 */
	public void setKpiValueBgnHyUS(BigDecimal kpiValueBgnHyUS) {
		this.kpiValueBgnHyUS = kpiValueBgnHyUS;
	}



	/**
	 * @return the kpiValueLastYmUS
	 */
	public BigDecimal getKpiValueLastYmUS() {
		return kpiValueLastYmUS;
	}



	/**
	 * @param kpiValueLastYmUS the kpiValueLastYmUS to set
	 */
	public void setKpiValueLastYmUS(BigDecimal kpiValueLastYmUS) {
		this.kpiValueLastYmUS = kpiValueLastYmUS;
	}


	/**
	 * @return the kpiValueLastYqUS
	 */
	public BigDecimal getKpiValueLastYqUS() {
		return kpiValueLastYqUS;
	}



	/**
	 * @param kpiValueLastYqUS the kpiValueLastYqUS to set
	 */
	public void setKpiValueLastYqUS(BigDecimal kpiValueLastYqUS) {
		this.kpiValueLastYqUS = kpiValueLastYqUS;
	}


	public BigDecimal getKpiValueBgnQ() {
		return kpiValueBgnQ;
	}



	/**
	 * @param kpiValueBgnQ the kpiValueBgnQ to set
	 */
	public void setKpiValueBgnQ(BigDecimal kpiValueBgnQ) {
		this.kpiValueBgnQ = kpiValueBgnQ;
	}



	/**
	 * @return the kpiValueBgnQUS
	 */
	public BigDecimal getKpiValueBgnQUS() {
		return kpiValueBgnQUS;
	}



	/**
	 * @param kpiValueBgnQUS the kpiValueBgnQUS to set
	 */
	public void setKpiValueBgnQUS(BigDecimal kpiValueBgnQUS) {
		this.kpiValueBgnQUS = kpiValueBgnQUS;
	}



	/**
	 * @return the exchType
	 */
	public String getExchType() {
		return exchType;
	}



	/**
	 * @param exchType the exchType to set
	 */
	public void setExchType(String exchType) {
		this.exchType = exchType;
	}
	
	/**
	 * @return the orgNo
	 */
	public String getOrgNo() {
		return orgNo;
	}

	/**
	 * @param orgNo the orgNo to set
	 */
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}


	/**
	 * @return the kpiValueBgnY
	 */
	public BigDecimal getKpiValueBgnY() {
		return kpiValueBgnY;
	}



	/**
	 * @param kpiValueBgnY the kpiValueBgnY to set
	 */
	public void setKpiValueBgnY(BigDecimal kpiValueBgnY) {
		this.kpiValueBgnY = kpiValueBgnY;
	}



	/**
	 * @return the kpiValueBgnYUS
	 */
	public BigDecimal getKpiValueBgnYUS() {
		return kpiValueBgnYUS;
	}



	/**
	 * @param kpiValueBgnYUS the kpiValueBgnYUS to set
	 */
	public void setKpiValueBgnYUS(BigDecimal kpiValueBgnYUS) {
		this.kpiValueBgnYUS = kpiValueBgnYUS;
	}
}
