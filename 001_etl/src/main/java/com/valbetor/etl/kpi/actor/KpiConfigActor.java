package com.valbetor.etl.kpi.actor;

import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.service.KpiCheckService;
import com.valbetor.etl.kpi.service.KpiPersistService;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.kpi.util.KpiDataConverter;
import com.valbetor.jraf.services.Actor;

/**
 * Each save runs in one transaction: check, persist and reply all happen before the commit, and
 * any exception rolls the whole save back.
 */
public class KpiConfigActor extends Actor {
	
	//保存基础指标
	public void saveBaseKpi() {
		try {
			String acctfg = req.getReqDataStr("acctfg"); //参数侧标志
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			commonDao.beginTransaction();
			
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			// Only basic KPIs are converted against the data source chosen by the request's acctfg
			// flag.
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.BASIC, kds);
			
			KpiCheckService checkService = new KpiCheckService(commonDao);
			// Rule conditions are checked before persisting, so a failed check throws and nothing
			// is written.
			checkService.checkBaseRuleConditions(kpiData);
			
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.BASIC, kpiData);
			
			// A saveType of "1" forwards back to reopen the info page; any other value, including
			// null, closes the current tab.
			if ("1".equals(saveType)) {
				setRspMessage("200", "操作成功！", "", 
						"forward", "/etl/kpi/kpiBaseInfo.jsp", "kpiBaseInfo");//forward重呼请求打开本页面
			} else {
				setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			}
			
			// The reply message is set before the commit. If the commit throws, the catch replaces
			// it with a 300 reply.
			commonDao.commitTransaction();
		} catch (Exception e) {
			// On failure the reply is code 300 with the exception message, then the exception is
			// passed to catchException.
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//修改基础指标
	public void updateBaseKpi() {
		
	}
	
	//查看基础指标
	public void viewBaseKpi() {
		
	}
	
	//保存衍生指标
	public void saveDeriveKpi() {
		try {
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			commonDao.beginTransaction();
			
			// Derived KPIs are converted with no data source.
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.CALCULATION, null);
			
			KpiCheckService checkService = new KpiCheckService(commonDao);
			checkService.checkDeriveRuleConditionViews(kpiData);
			
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.CALCULATION, kpiData);
			
			if ("1".equals(saveType)) {
				setRspMessage("200", "操作成功！", "", 
						"forward", "/etl/kpi/kpiInputInfo.jsp", "kpiInputInfo");//forward重呼请求打开本页面
			} else {
				setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			}
			
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//修改衍生指标
	public void updateDeriveKpi() {
		
	}
	
	//查看衍生指标
	public void viewDeriveKpi() {
		
	}
	
	//保存录入指标
	public void saveInputKpi() {
		try {
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			commonDao.beginTransaction();
			
			// Input KPIs are converted with no data source and are persisted without a rule check.
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.INPUT, null);
			
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.INPUT, kpiData);
			
			if ("1".equals(saveType)) {
				setRspMessage("200", "操作成功！", "", 
						"forward", "/etl/kpi/kpiInputInfo.jsp", "kpiInputInfo");//forward重呼请求打开本页面
			} else {
				setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			}
			
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//修改录入指标
	public void updateInputKpi() {
		
	}
	
	//查看录入指标
	public void viewInputKpi() {
		
	}
	
	//删除指标
	public void deleteKpiInfo() {
		
	}

}
