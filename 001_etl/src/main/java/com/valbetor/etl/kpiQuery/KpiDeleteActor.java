/*
 * Deletes KPI records whose main code starts with a request-supplied prefix, inside one DAO
 * transaction. deleteMoKpiInfos reads mainKpiCode and turns it into a LIKE pattern. It then calls
 * deleteMoKpiInfosForMap to run two named delete statements, commits or rolls back depending on
 * the returned flag, and writes that flag as "true" or "false" into the response.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.JrafSessionFactory;

import java.util.HashMap;

import org.jdom.JDOMException;

/** 
 * 指标清除功能，按 mainKpiCode 删除
 */

public class KpiDeleteActor extends Actor {

	/**
	 * The transaction begun in deleteMoKpiInfos covers the deletes that deleteMoKpiInfosForMap
	 * runs through this same DAO.
	 */
	private CommonDao commonDao;

	/**
	 * Constructor
	 */
	public KpiDeleteActor() {
		commonDao = new CommonDao(JrafSessionFactory.getInstance()
				.getCurrentSession());
	}

	/**
	 * Constructor
	 */
	public KpiDeleteActor(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	private void commonDaoRollBack() {
		commonDao.rollBack();
	}

	public void deleteMoKpiInfos() {
		// 删除基本指标开始
		boolean flag = true;
		try {
			commonDao.beginTransaction();
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			String mainKpiCode = req.getReqDataStr("mainKpiCode");
			if (mainKpiCode != null && !mainKpiCode.isEmpty()) {
				// Appends a wildcard, so "K01" becomes "K01%" and matches every code starting with
				// it; a null or empty value is passed on unchanged.
				mainKpiCode = mainKpiCode + "%";
			}
			deleteMap.put("mainKpiCode", mainKpiCode);
			flag = deleteMoKpiInfosForMap(deleteMap);
			if(flag){
				deleteMap.clear();
				commonDao.commitTransaction();//提交
			}else{
				commonDaoRollBack();
				flag=false;
			}
			req.addRspData("flag", String.valueOf(flag));

		} catch (Exception e) {
			e.printStackTrace();
			commonDaoRollBack();
			flag=false;
			try {
				req.addRspData("flag", String.valueOf(flag));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Both statements receive the same map and so the same pattern; the returned flag is false
	 * only when an exception is thrown.
	 */
	public Boolean deleteMoKpiInfosForMap(HashMap<String, String> map){
		boolean flag=true;
		try {
			//先删除指标信息
			int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiDelete.deleteMoKpiInfo", map);
			if (result > 0) {
				result = 0;
			} else {
				flag = false;
			}

			// 删除机构指标编号开始
			result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiDelete.deletePiOrgInputForSomeOneKpiCode", map);
			if (result > 0) {
				result = 0;
			} else {
				flag = false;
			}
			// 删除机构指标编号结束
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}
		return flag;
	}
}
