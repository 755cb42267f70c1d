/*
 * Rebuilds the KPI configuration of one area as a fixed chain of named SQL steps run through
 * CommonDao. The chain deletes the area's rows, inserts the base KPI info again, updates the base
 * formulas and then the derived formulas for the given date, and finally derives KPI levels with
 * SpPiPreLevel. Each SQL helper returns -1 after a BimisException. calKpiInfo stops at the first
 * negative result, logs it at level "4" and returns false. Start and success are logged at level
 * "2".
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;

/**
 *功能描述：预处理区域的指标配置数据
 *
 */
public class SpPiPreUtils {
	
	/**
	 * Result of the latest SQL step. Only a negative value counts as failure, so a step that
	 * touches zero rows still lets the chain continue, for example deleting an area that has no
	 * rows yet.
	 */
	private int sqlCode;
	private String programName = "SpKpiPreUtils";
	private String logCode;
	/**
	 * Message for the next writeLog call; it is overwritten before every call.
	 */
	private String logDetail;
	
	private PubSimpleUtil psu;
	private PkgUtil req;
	private CommonDao commonDao;
	
	public SpPiPreUtils(PkgUtil req,CommonDao commonDao){
		this.req = req;
		this.commonDao=commonDao;
		psu = new PubSimpleUtil(this.req,this.commonDao);
	}

	/**
	 * 方法名 calKpiInfo
	 * 功能描述: 预处理指标配置数据
	 *
	 * 参数 @param dt
	 * 参数 @param areaNo
	 * 参数 @return 处理成功返回true
	 *
	 * 返回类型 boolean
	 */
	public boolean calKpiInfo (Date dt,String areaNo) {
		this.logDetail = "开始预处理指标配置数据";
		psu.writeLog(dt,programName,"2",logCode,logDetail);
		
		//删除当前区域的指标配置数据
		sqlCode = delKpiInfo(areaNo);
		if( sqlCode < 0){
			this.logDetail = "Error:Error：删除区域"+areaNo+"指标配置数据出错:"+"SQLCODE="+sqlCode;
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return false;
		}

		//同步指标基础信息
		sqlCode = insertKpiInfo(areaNo);
		if( sqlCode < 0){
			this.logDetail = "Error:"+"指标基础信息同步出错:"+"SQLCODE="+sqlCode;
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return false;
		}
		
		//根据配置日期更新基础指标公式
		sqlCode = updateBaseKpiFormula(dt,areaNo);
		if( sqlCode < 0){
			this.logDetail = "Error:"+"更新基础指标公式出错:"+"SQLCODE="+sqlCode;
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return false;
		}
		
		//根据配置日期更新派生指标公式
		sqlCode = updateCKpiFormula(dt,areaNo);
		if( sqlCode < 0){
			this.logDetail = "Error:"+"更新派生指标公式出错:"+"SQLCODE="+sqlCode;
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return false;
		}
		
		//推导指标级别
		SpPiPreLevel level = new SpPiPreLevel(req,commonDao);
		boolean soverLivel = level.soverLivel(dt,areaNo);
		if( !soverLivel){
			this.logDetail = "Error:指标级别推导出错.";
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return false;
		}
		
		this.logDetail = "预处理指标配置数据成功.";
		psu.writeLog(dt,programName,"2",logCode,logDetail);
		return true;
	}

	/**
	 * Returns the DAO's deleted-row count, or -1 if the delete throws; the stack trace is printed
	 * and calKpiInfo turns the -1 into a log entry.
	 */
	private int delKpiInfo(String areaNo) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("areaNo", areaNo);
		int result = -1;
		try {
			result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.kpi_del_info_record", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same contract as delKpiInfo: the insert's row count, or -1 when it throws.
	 */
	private int insertKpiInfo(String areaNo) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("areaNo", areaNo);
		int result = -1;
		try {
			result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpipub.kpi_info_insert_way", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private int updateBaseKpiFormula(Date dt, String areaNo) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		// The data date is passed as a yyyy-MM-dd string under enableDt, the same key and format
		// updateCKpiFormula uses, so both formula updates select by the same day.
		hashmap.put("enableDt",ConcurrenceDateTools.format(dt,"yyyy-MM-dd"));
		hashmap.put("areaNo",areaNo);
		int result = -1;
		try {
			result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_bkpi_formula", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Mirrors updateBaseKpiFormula with a different named statement and returns -1 only on
	 * exception.
	 */
	private int updateCKpiFormula(Date dt, String areaNo) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("enableDt",ConcurrenceDateTools.format(dt,"yyyy-MM-dd"));
		hashmap.put("areaNo",areaNo);
		int result = -1;
		try {
			result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_ckpi_formula", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return result;
	}

}
