/*
 * Handles the create, update, view and delete requests for three kinds of KPI: basic, derived and
 * input. Each write action opens a transaction on commonDao and turns the request into a MoKpiData
 * with KpiDataConverter. Basic and derived data are checked by KpiCheckService before being
 * stored; input data is not checked. The action then sets the response and commits. Any exception
 * rolls the transaction back and answers code 300 with the exception's message. The view actions
 * read without a transaction, and findKpiInfo lets the three update actions reuse the stored keys
 * of an existing KPI.
 */
package com.valbetor.etl.kpi.actor;

import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.dao.KpiPersistDao;
import com.valbetor.etl.kpi.entity.MoKpiBase;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.exception.KpiRuleCheckException;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.etl.kpi.service.KpiCheckService;
import com.valbetor.etl.kpi.service.KpiPersistService;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.kpi.util.KpiDataConverter;
import com.valbetor.jraf.services.Actor;

public class KpiConfigActor extends Actor {
	
	//保存基础指标
	public void saveBaseKpi() {
		try {
			// The acctfg value picks the data source that the converter reads the basic rule
			// conditions against.
			String acctfg = req.getReqDataStr("acctfg"); //参数侧标志
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			// The transaction starts before the first query, so lookup, conversion, check and
			// persist all run in it, and any failure inside the try is undone by the rollback
			// below.
			commonDao.beginTransaction();
			
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.BASIC, kds);
			
			KpiCheckService checkService = new KpiCheckService(commonDao);
			checkService.checkBaseRuleConditions(kpiData);
			
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.BASIC, kpiData);
			
			// A saveType of "1" forwards back to the basic info page so another KPI can be
			// entered. Any other value, including a missing one, closes the dialog, because
			// "1".equals tolerates null.
			if ("1".equals(saveType)) {
				setRspMessage("200", "操作成功！", "", 
						"forward", "/etl/kpi/kpiBaseInfo.jsp", "kpiBaseInfo");//forward重呼请求打开本页面
			} else {
				setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			}
			
			// The success response is set before the commit. If the commit throws, the catch
			// replaces it with a 300 response.
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			// Failures answer code 300 with the exception's message, and catchException then
			// handles the exception itself.
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//修改基础指标
	public void updateBaseKpi() {
		try {
			String acctfg = req.getReqDataStr("acctfg"); //参数侧标志
			
			commonDao.beginTransaction();
			
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.BASIC, kds);
			
			KpiCheckService checkService = new KpiCheckService(commonDao);
			checkService.checkBaseRuleConditions(kpiData);
			
			KpiPersistDao persistDao = new KpiPersistDao(commonDao);
			// A kpiCode that is not stored throws here, which rolls back before anything is
			// updated.
			MoKpiInfo info = findKpiInfo(persistDao, kpiData);
			persistDao.updateMoKpiInfo(info);
			// Rule ids restart at 1 and follow the order of the request's conditions, so the nth
			// condition updates rule n. For example, three conditions update rules 1, 2 and 3.
			// Existing rules are only updated; none are inserted or deleted here.
			int ruleId = 0;
			for (MoKpiRuleCondition condition : kpiData.getConditions()) {
				MoKpiBase kpiBase = new MoKpiBase();
				kpiBase.setSysId(info.getSysId());
				kpiBase.setTaskId(info.getTaskId());
				kpiBase.setKpiId(info.getKpiId());
				kpiBase.setRuleId(++ruleId);
				kpiBase.setEnableDate(condition.getEnableDate());
				kpiBase.setDisableDate(condition.getDisableDate());
				kpiBase.setRuleCondition(condition.getRuleCondition());
				kpiBase.setRuleConditionU(condition.getRuleConditionU());
				kpiBase.setRuleConditionView(condition.getRuleConditionView());
				persistDao.updateMoKpiBase(kpiBase);
			}
			
			setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//查看基础指标
	public void viewBaseKpi() {
		viewKpi(KpiType.BASIC);
	}
	
	//保存衍生指标
	public void saveDeriveKpi() {
		try {
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			commonDao.beginTransaction();
			
			// Derived KPIs are converted with no data source, and their check below looks only at
			// the condition views.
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
		try {
			commonDao.beginTransaction();
			
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.CALCULATION, null);
			
			// The KPI code is set before the check, so a formula referring back to this KPI is
			// refused as a dependency loop.
			KpiPersistDao persistDao = new KpiPersistDao(commonDao);
			MoKpiInfo info = findKpiInfo(persistDao, kpiData);
			
			KpiCheckService checkService = new KpiCheckService(commonDao);
			checkService.checkDeriveRuleConditionViews(kpiData);
			
			persistDao.updateMoKpiInfo(info);
			int ruleId = 0;
			for (MoKpiRuleCondition condition : kpiData.getConditions()) {
				MoKpiDerive kpiDerive = new MoKpiDerive();
				kpiDerive.setSysId(info.getSysId());
				kpiDerive.setTaskId(info.getTaskId());
				kpiDerive.setKpiId(info.getKpiId());
				kpiDerive.setRuleId(++ruleId);
				kpiDerive.setEnableDate(condition.getEnableDate());
				kpiDerive.setDisableDate(condition.getDisableDate());
				kpiDerive.setRuleCondition(condition.getRuleCondition());
				kpiDerive.setRuleConditionView(condition.getRuleConditionView());
				persistDao.updateMoKpiDerive(kpiDerive);
			}
			
			setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//查看衍生指标
	public void viewDeriveKpi() {
		viewKpi(KpiType.CALCULATION);
	}
	
	//保存录入指标
	public void saveInputKpi() {
		try {
			String saveType = req.getReqDataStr("saveType"); //保存方式
			
			commonDao.beginTransaction();
			
			// Input KPIs carry no rule conditions to check, so they go straight to persistence.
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
		try {
			commonDao.beginTransaction();
			
			MoKpiData kpiData = KpiDataConverter.convertMoKpiData(req, KpiType.INPUT, null);
			
			KpiPersistDao persistDao = new KpiPersistDao(commonDao);
			// An input KPI has only its info row, so updating it touches no rule table.
			persistDao.updateMoKpiInfo(findKpiInfo(persistDao, kpiData));
			
			setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//查看录入指标
	public void viewInputKpi() {
		viewKpi(KpiType.INPUT);
	}
	
	//删除指标
	public void deleteKpiInfo() {
		try {
			String kpiCode = req.getReqDataStr("kpiCode"); //指标代码
			
			commonDao.beginTransaction();
			
			KpiPersistDao persistDao = new KpiPersistDao(commonDao);
			// Lookup uses the request's corpcode as the area number, the same as in viewKpi.
			MoKpiInfo info = persistDao.findMoKpiInfoByKpiCode(kpiCode, req.getCorpcode());
			// An unknown code throws before any delete runs, and the transaction is rolled back.
			if (null == info) {
				throw new KpiRuleCheckException("指标[" + kpiCode + "]不存在！");
			}
			// All KPIs of the main KPI code go, rules first.
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			kpiQueryService.deleteMoKpiBase(info.getMainKpiCode());
			kpiQueryService.deleteMoKpiDerive(info.getMainKpiCode());
			kpiQueryService.deleteKpiInfoByMainKpiCode(info.getMainKpiCode());
			
			setRspMessage("200", "操作成功！", "", "closeCurrent", "", "");
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}
	
	//按请求的指标代码取已存指标，请求数据转换的指标信息取其主键、代码和级别
	private MoKpiInfo findKpiInfo(KpiPersistDao persistDao, MoKpiData kpiData) throws Exception {
		String kpiCode = req.getReqDataStr("kpiCode"); //指标代码
		MoKpiInfo info = kpiData.getInfo();
		MoKpiInfo kpiInfo = persistDao.findMoKpiInfoByKpiCode(kpiCode, info.getAreaNo());
		if (null == kpiInfo) {
			throw new KpiRuleCheckException("指标[" + kpiCode + "]不存在！");
		}
		info.setSysId(kpiInfo.getSysId());
		info.setTaskId(kpiInfo.getTaskId());
		info.setKpiId(kpiInfo.getKpiId());
		info.setKpiCode(kpiCode);
		//名称规则同保存：新主指标名称加上已存名称在主指标名称之后的部分（口径名称、扩展名称、_会计）
		info.setKpiName(info.getMainKpiName() + kpiInfo.getKpiName().substring(kpiInfo.getMainKpiName().length()));
		// The level always comes from the stored row, so a request cannot change it.
		info.setKpiLevel(kpiInfo.getKpiLevel());
		return info;
	}
	
	//查看指标：指标基本信息及其规则，以JSON返回
	private void viewKpi(KpiType kpiType) {
		try {
			String kpiCode = req.getReqDataStr("kpiCode"); //指标代码
			
			KpiPersistDao persistDao = new KpiPersistDao(commonDao);
			MoKpiData kpiData = new MoKpiData();
			kpiData.setInfo(persistDao.findMoKpiInfoByKpiCode(kpiCode, req.getCorpcode()));
			if (null == kpiData.getInfo()) {
				throw new KpiRuleCheckException("指标[" + kpiCode + "]不存在！");
			}
			kpiData.setConditions(persistDao.queryMoKpiRuleCondition(kpiType, kpiCode, req.getCorpcode()));
			req.addRspJsonData(kpiData);
		} catch (Exception e) {
			setRspMessage("300", e.getMessage(), "", "", "", "");
			catchException(e);
		}
	}

}
