package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mutable holder like the detail class, with monthly value slots, rank fields, edit fields and a
 * post code added. There are no checks, no copying and no equals or hashCode override, so
 * instances compare by identity.
 */
public class PiOrgKpiPersonW {
	private Date dataDate;

	private String areaNo;

	private String managerNo;
	
	private String orgNo;
	
	private String kpiCode;
	
	private String virtualFlag;

    private String exchType;
	
	/**
	 * Kept separately from kpiValue. No code here derives one from the other.
	 */
	private BigDecimal mboValue;

	private BigDecimal kpiValue;
	private BigDecimal kpiValueBgnM;
	private BigDecimal kpiValueBgnQ;
	private BigDecimal kpiValueBgnHy;
	private BigDecimal kpiValueBgnY;
	private BigDecimal kpiValueLastYm;
	private BigDecimal kpiValueLastYq;
	/**
	 * The numbered slots 01 to 18 have no shared index or array behind them. Each has its own
	 * field and accessor pair, so adding a slot needs a field, a getter, a setter and its US twin.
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
	private BigDecimal kpiValue14;
	private BigDecimal kpiValue15;
	private BigDecimal kpiValue16;
	private BigDecimal kpiValue17;
	private BigDecimal kpiValue18;
	/**
	 * The US fields mirror the plain fields one for one, including all eighteen numbered slots.
	 * Nothing keeps a pair in step, so a caller that sets one must set its twin itself.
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
	 * The rank fields are primitive int, so an unset rank reads as 0, not null. Zero therefore
	 * cannot tell "not ranked" apart from a stored 0. Changing these to Integer would change that
	 * default for every caller.
	 */
	private int rankAll;
	private int rankPost;
	private int rankArea;
	private int rankPostArea;
	private int rankOrg;
	private int rankPostOrg;
	
	/**
	 * The edit fields are independent of one another. Setting editValue does not fill in editor,
	 * editTime or remark, and it does not change kpiValue.
	 */
	private BigDecimal editValue;
	private String editor;
	/**
	 * Like dataDate, editTime keeps and returns the same mutable Date object, with no copying in
	 * either direction.
	 */
	private Date editTime;
	private String remark;
	
	private String postCode;
	
	/**
	 * Kept as a plain String. Nothing in this class reads or validates it.
	 */
	private String dataTable;



	/**
	 * The kpiValue14 to kpiValue18 accessors sit apart from 01 to 13 further down, but they follow
	 * the same pattern: no null check and no defaulting.
	 */
	public BigDecimal getKpiValue14() {
		return kpiValue14;
	}



	/**
	 * @param kpiValue14 the kpiValue14 to set
	 */
	public void setKpiValue14(BigDecimal kpiValue14) {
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
	 * @return the rankAll
	 */
	public int getRankAll() {
		return rankAll;
	}



	/**
	 * @param rankAll the rankAll to set
	 */
	public void setRankAll(int rankAll) {
		this.rankAll = rankAll;
	}



	/**
	 * @return the rankPost
	 */
	public int getRankPost() {
		return rankPost;
	}



	/**
	 * @param rankPost the rankPost to set
	 */
	public void setRankPost(int rankPost) {
		this.rankPost = rankPost;
	}



	/**
	 * @return the rankArea
	 */
	public int getRankArea() {
		return rankArea;
	}



	/**
	 * @param rankArea the rankArea to set
	 */
	public void setRankArea(int rankArea) {
		this.rankArea = rankArea;
	}



	/**
	 * @return the rankPostArea
	 */
	public int getRankPostArea() {
		return rankPostArea;
	}



	/**
	 * @param rankPostArea the rankPostArea to set
	 */
	public void setRankPostArea(int rankPostArea) {
		this.rankPostArea = rankPostArea;
	}



	/**
	 * @return the rankOrg
	 */
	public int getRankOrg() {
		return rankOrg;
	}



	/**
	 * @param rankOrg the rankOrg to set
	 */
	public void setRankOrg(int rankOrg) {
		this.rankOrg = rankOrg;
	}



	/**
	 * @return the rankPostOrg
	 */
	public int getRankPostOrg() {
		return rankPostOrg;
	}



	/**
	 * @param rankPostOrg the rankPostOrg to set
	 */
	public void setRankPostOrg(int rankPostOrg) {
		this.rankPostOrg = rankPostOrg;
	}



	/**
	 * The explicit no-argument constructor leaves every field at its default: null for objects and
	 * 0 for the int ranks.
	 */
	public PiOrgKpiPersonW() {
		super();
	}

	/**
	 * Returns the stored Date without copying it, so changes made by the caller change this
	 * record.
	 */
	public Date getDataDate() {
		return dataDate;
	}

	/**
	 * Stores the caller's Date object itself. Later changes to it show up in this record.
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

	/**
	 * May return null, since no setter or constructor gives mboValue a default.
	 */
	public BigDecimal getMboValue() {
		return mboValue;
	}

	public void setMboValue(BigDecimal mboValue) {
		this.mboValue = mboValue;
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



	/**
	 * @return the kpiValue01US
	 */
	public BigDecimal getKpiValue01US() {
		return kpiValue01US;
	}



	/**
	 * @param kpiValue01US the kpiValue01US to set
	 */
	public void setKpiValue01US(BigDecimal kpiValue01US) {
		this.kpiValue01US = kpiValue01US;
	}



	/**
	 * @return the kpiValue02US
	 */
	public BigDecimal getKpiValue02US() {
		return kpiValue02US;
	}



	/**
	 * @param kpiValue02US the kpiValue02US to set
	 */
	public void setKpiValue02US(BigDecimal kpiValue02US) {
		this.kpiValue02US = kpiValue02US;
	}



	/**
	 * @return the kpiValue03US
	 */
	public BigDecimal getKpiValue03US() {
		return kpiValue03US;
	}



	/**
	 * @param kpiValue03US the kpiValue03US to set
	 */
	public void setKpiValue03US(BigDecimal kpiValue03US) {
		this.kpiValue03US = kpiValue03US;
	}



	/**
	 * @return the kpiValue04US
	 */
	public BigDecimal getKpiValue04US() {
		return kpiValue04US;
	}



	/**
	 * @param kpiValue04US the kpiValue04US to set
	 */
	public void setKpiValue04US(BigDecimal kpiValue04US) {
		this.kpiValue04US = kpiValue04US;
	}



	/**
	 * @return the kpiValue05US
	 */
	public BigDecimal getKpiValue05US() {
		return kpiValue05US;
	}



	/**
	 * @param kpiValue05US the kpiValue05US to set
	 */
	public void setKpiValue05US(BigDecimal kpiValue05US) {
		this.kpiValue05US = kpiValue05US;
	}



	/**
	 * @return the kpiValue06US
	 */
	public BigDecimal getKpiValue06US() {
		return kpiValue06US;
	}



	/**
	 * @param kpiValue06US the kpiValue06US to set
	 */
	public void setKpiValue06US(BigDecimal kpiValue06US) {
		this.kpiValue06US = kpiValue06US;
	}



	/**
	 * @return the kpiValue07US
	 */
	public BigDecimal getKpiValue07US() {
		return kpiValue07US;
	}



	/**
	 * @param kpiValue07US the kpiValue07US to set
	 */
	public void setKpiValue07US(BigDecimal kpiValue07US) {
		this.kpiValue07US = kpiValue07US;
	}



	/**
	 * @return the kpiValue08US
	 */
	public BigDecimal getKpiValue08US() {
		return kpiValue08US;
	}



	/**
	 * @param kpiValue08US the kpiValue08US to set
	 */
	public void setKpiValue08US(BigDecimal kpiValue08US) {
		this.kpiValue08US = kpiValue08US;
	}



	/**
	 * @return the kpiValue09US
	 */
	public BigDecimal getKpiValue09US() {
		return kpiValue09US;
	}



	/**
	 * @param kpiValue09US the kpiValue09US to set
	 */
	public void setKpiValue09US(BigDecimal kpiValue09US) {
		this.kpiValue09US = kpiValue09US;
	}



	/**
	 * @return the kpiValue10US
	 */
	public BigDecimal getKpiValue10US() {
		return kpiValue10US;
	}



	/**
	 * @param kpiValue10US the kpiValue10US to set
	 */
	public void setKpiValue10US(BigDecimal kpiValue10US) {
		this.kpiValue10US = kpiValue10US;
	}



	/**
	 * @return the kpiValue11US
	 */
	public BigDecimal getKpiValue11US() {
		return kpiValue11US;
	}



	/**
	 * @param kpiValue11US the kpiValue11US to set
	 */
	public void setKpiValue11US(BigDecimal kpiValue11US) {
		this.kpiValue11US = kpiValue11US;
	}



	/**
	 * @return the kpiValue12US
	 */
	public BigDecimal getKpiValue12US() {
		return kpiValue12US;
	}



	/**
	 * @param kpiValue12US the kpiValue12US to set
	 */
	public void setKpiValue12US(BigDecimal kpiValue12US) {
		this.kpiValue12US = kpiValue12US;
	}



	/**
	 * @return the kpiValue13US
	 */
	public BigDecimal getKpiValue13US() {
		return kpiValue13US;
	}



	/**
	 * @param kpiValue13US the kpiValue13US to set
	 */
	public void setKpiValue13US(BigDecimal kpiValue13US) {
		this.kpiValue13US = kpiValue13US;
	}



	/**
	 * @return the editValue
	 */
	public BigDecimal getEditValue() {
		return editValue;
	}



	/**
	 * @param editValue the editValue to set
	 */
	public void setEditValue(BigDecimal editValue) {
		this.editValue = editValue;
	}



	/**
	 * @return the editor
	 */
	public String getEditor() {
		return editor;
	}



	/**
	 * @param editor the editor to set
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}



	/**
	 * @return the editTime
	 */
	public Date getEditTime() {
		return editTime;
	}



	/**
	 * @param editTime the editTime to set
	 */
	public void setEditTime(Date editTime) {
		this.editTime = editTime;
	}



	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}



	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}



	/**
	 * @return the kpiValueBgnQ
	 */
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
	 * @return the postCode
	 */
	public String getPostCode() {
		return postCode;
	}



	/**
	 * @param postCode the postCode to set
	 */
	public void setPostCode(String postCode) {
		this.postCode = postCode;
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
	 * @return the dataTable
	 */
	public String getDataTable() {
		return dataTable;
	}



	/**
	 * @param dataTable the dataTable to set
	 */
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
}
