/*
 * Persists KPI definitions of three kinds, with a switch on KpiType choosing a save routine for
 * each. Each routine first builds a main KPI code from area number, type and a sequence value when
 * the incoming info has none. It then writes main-table rows under freshly queried KPI ids: one
 * per rule resolve result, and for basic KPIs one per summary-way character as well. Basic and
 * calculated KPIs also write one rule row per condition under each id. The shared MoKpiInfo is
 * updated in place (main code, KPI id), while saveKpiInfo sets the per-row fields on a clone.
 */
package com.valbetor.etl.kpi.service;

import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.dao.KpiModelDao;
import com.valbetor.etl.kpi.dao.KpiPersistDao;
import com.valbetor.etl.kpi.entity.MoKpiBase;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.etl.kpi.pojo.MoKpiRuleResolve;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

/**
 * KPI指标的持久化业务封装
 */
public class KpiPersistService {

	/** 业务日志记录工具 */
	public Log log = new Log(KpiPersistService.class);

	/** 持久化数据处理对象 */
	private KpiPersistDao persistDao;

	/** KPI模型数据查询对象 */
	private KpiModelDao modelDao;

	/**
	 * KPI指标的持久化业务封装
	 * 
	 * @param commonDao
	 */
	public KpiPersistService(CommonDao commonDao) {
		// Both DAOs share the same CommonDao.
		this.persistDao = new KpiPersistDao(commonDao);
		this.modelDao = new KpiModelDao(commonDao);
	}

	/**
	 * 按指标类型保存KPI数据
	 * 
	 * @param kpiType
	 * @param kpiData
	 * 
	 * @throws Exception
	 */
	public void saveMoKpiData(KpiType kpiType, MoKpiData kpiData) throws Exception {
		// Any other kind falls to default and nothing is saved; a null kpiType throws
		// NullPointerException here.
		switch (kpiType) {
		case BASIC:
			saveKpiBase(kpiData);
			break;
		case CALCULATION:
			saveKpiDerive(kpiData);
			break;
		case INPUT:
			saveKpiInput(kpiData);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存基础指标数据
	 * 
	 * @param kpiData
	 * 
	 * @throws Exception
	 */
	private void saveKpiBase(MoKpiData kpiData) throws Exception {
		
		MoKpiInfo info = kpiData.getInfo();		
		// The generated main code is written back into info, so every row from this call shares
		// it; a main code the caller supplies is kept.
		if (StringUtil.isBlank(info.getMainKpiCode())) {
			String kpiSeq = this.persistDao.queryNewKpiSequency(KpiType.BASIC);
			info.setMainKpiCode(this.generateMainKpiCode(info.getAreaNo(), info.getKpiType(), kpiSeq));
		}
		
		// 将汇总方式拆分成单个汇总方式分别保存（即汇总方式参数sumWay需拆分成一个或多个）
		char[] sumWays = info.getSumWay().toCharArray();
		
		// 遍历所有汇总方式对应的编码
		for (char sumWay : sumWays) {			
			// 遍历所有规则解析结果
			for(MoKpiRuleResolve resolve :kpiData.getResolves()){
				// 获取主键id
				Long kpiId = this.persistDao.queryNewKpiId();
				// The id is set on the shared info so that the clone made in saveKpiInfo carries
				// it. For example, sumWay "AB" with 2 resolves and 3 conditions gives 4 info rows
				// and 12 base rows, with rule ids 1 to 3 under each KPI id.
				info.setKpiId(kpiId);	
				
				// Each summary-way character is passed on as its own one-character string.
				this.saveKpiInfo(info, String.valueOf(sumWay),resolve);
				
				// 保存规则
				int ruleId = 0;
				// The data column is looked up once per resolve and reused for every condition;
				// when it is null, the rule resolve is null and no currency column is set.
				MoKpiDataCol dataCol = modelDao.queryDataCol(info.getDataSrc(),resolve.getRuleResolve());
				for(MoKpiRuleCondition condition : kpiData.getConditions()){
					MoKpiBase kpiBase = new MoKpiBase();
					kpiBase.setSysId(info.getSysId());
					kpiBase.setTaskId(info.getTaskId());
					kpiBase.setKpiId(kpiId);		
					//规则id
					ruleId++;
					// Rule ids restart at 1 for each new KPI id.
					kpiBase.setRuleId(ruleId);
					kpiBase.setEnableDate(condition.getEnableDate());
					kpiBase.setDisableDate(condition.getDisableDate());
					//保存加工后的规则语句
					kpiBase.setRuleResolve(null != dataCol ? dataCol.getColRuleP() : null);
					kpiBase.setRuleCondition(condition.getRuleCondition());
					kpiBase.setRuleConditionU(condition.getRuleConditionU());
					kpiBase.setRuleConditionView(condition.getRuleConditionView());
					kpiBase.setRuleSortNo(condition.getRuleSortNo());
					//若数据列存在,则设置货币列
					if(null != dataCol){
						kpiBase.setCurrencyColumn(dataCol.getCurrencyColumn());
					}
					//保存
					this.persistDao.saveMoKpiBase(kpiBase);
				}
			}	
		}
	}

	/**
	 * 保存衍生指标数据
	 * 
	 * @param kpiData
	 * 
	 * @throws Exception
	 */
	private void saveKpiDerive(MoKpiData kpiData) throws Exception {

		MoKpiInfo info = kpiData.getInfo();		
		if (StringUtil.isBlank(info.getMainKpiCode())) {
			String kpiSeq = persistDao.queryNewKpiSequency(KpiType.CALCULATION);
			info.setMainKpiCode(this.generateMainKpiCode(info.getAreaNo(), info.getKpiType(), kpiSeq));
		}
		//遍历所有规则解析结果
		for (MoKpiRuleResolve resolve : kpiData.getResolves()){
			//获取主键id(kpi_id)
			Long kpiId = persistDao.queryNewKpiId();
			info.setKpiId(kpiId);
			// Calculated KPIs always pass "A"; saveKpiInfo records it only when the info's own
			// type value is BASIC.
			this.saveKpiInfo(info, "A", resolve);
			int ruleId = 0;
			//保存规则
			for(MoKpiRuleCondition condition : kpiData.getConditions()){
				MoKpiDerive kpiDerive=new MoKpiDerive();
				kpiDerive.setSysId(info.getSysId());
				kpiDerive.setTaskId(info.getTaskId());
				kpiDerive.setKpiId(kpiId);
				//规则id
				ruleId++;
				kpiDerive.setRuleId(ruleId);
				kpiDerive.setEnableDate(condition.getEnableDate());
				kpiDerive.setDisableDate(condition.getDisableDate());
				kpiDerive.setRuleCondition(condition.getRuleCondition());
				kpiDerive.setRuleConditionView(condition.getRuleConditionView());
				// Unlike base rows, derive rows carry no resolve text, U condition, sort number or
				// currency column.
				this.persistDao.saveMoKpiDerive(kpiDerive);
			}
		} 
	}

	/**
	 * 保存录入指标（无过滤条件）
	 * 
	 * @param kpiData
	 * 
	 * @throws Exception
	 */
	private void saveKpiInput(MoKpiData kpiData) throws Exception {		
		MoKpiInfo info = kpiData.getInfo();		
		if (StringUtil.isBlank(info.getMainKpiCode())) {
			String kpiSeq = this.persistDao.queryNewKpiSequency(KpiType.INPUT);
			info.setMainKpiCode(this.generateMainKpiCode(
					info.getAreaNo(), info.getKpiType(), kpiSeq));
		}
		//保存指标
		for(MoKpiRuleResolve resolve : kpiData.getResolves()){
			Long kpiId = this.persistDao.queryNewKpiId();
			info.setKpiId(kpiId);
			// Input KPIs write only main-table rows, one per resolve, and no condition rows.
			this.saveKpiInfo(info, "A", resolve);
		}
	}

	/**
	 * 保存指标主表信息
	 * 
	 * @param info
	 * @param sumWay
	 * @param resolve
	 * 
	 * @throws CloneNotSupportedException
	 */
	private void saveKpiInfo(MoKpiInfo info, String sumWay, MoKpiRuleResolve resolve) throws CloneNotSupportedException {

		// Per-row code, name, flags and level are set on this clone; original values are still
		// read from info.
		MoKpiInfo kpiInfo = info.clone();

		// A kpiCode or kpiName the caller supplies is kept unchanged on every row written from
		// this call.
		String kpiCode = info.getKpiCode();
		String kpiName = info.getKpiName();

		// 生成最终KPI编码
		if (StringUtil.isBlank(kpiCode)) {
			// 先获取主KPI编码
			String mainKpiCode = info.getMainKpiCode();
			// Parts are joined with no separator: main code "M", sumWay "B", rule sequence "01"
			// and extend code "00" give "MB0100".
			kpiCode = generateKpiCode(
					mainKpiCode, 
					String.valueOf(sumWay), 
					resolve.getRuleSeq(),
					resolve.getRuleExtendCode()
				);
			kpiInfo.setKpiCode(kpiCode);
		}

		// 生成最终KPI名称
		if (StringUtil.isBlank(kpiName)) {
			
			kpiName = this.generateKpiName(info.getMainKpiName(), resolve);
			// The accounting suffix is added after the generated name; a name the caller supplies
			// gets no suffix.
			if ("B".equals(sumWay)) {
				kpiName += "_会计";
			}
			kpiInfo.setKpiName(kpiName);
		}

		// 基础指标记录汇总方式
		if (KpiType.BASIC.getValue().equals(kpiInfo.getKpiType())) {
			kpiInfo.setSumWay(sumWay);
		}
		kpiInfo.setKpiAttribute(resolve.getRuleExtendCode());
		kpiInfo.setCreateTime(DatetimeUtil.getNow());
		// 指标公有区则设置私有标志为0 否则设置为1
		if (SysConstants.DEFAULT_CORPCORD.equals(info.getAreaNo())) {
			kpiInfo.setPrivateFlag("0");
		} else {
			kpiInfo.setPrivateFlag("1");
		}
		// 扩展指标的级别比主指标高一级
		if(!"00".equals(resolve.getRuleExtendCode())) {
			// The level is taken from info, not the clone. A null extend code also counts as not
			// "00" and raises the level.
			kpiInfo.setKpiLevel(info.getKpiLevel() + 1);
		}
		
		this.persistDao.saveMoKpiInfo(kpiInfo);
	}

	/**
	 * 生成指标名称
	 * 
	 * @param mainKpiName
	 *            主指标名称
	 * @param resolve
	 *            规则解析结果
	 * 
	 * @return 指标名称
	 */
	private String generateKpiName(String mainKpiName,
			MoKpiRuleResolve resolve) {

		StringBuilder kpiName = new StringBuilder(32);
		kpiName.append(mainKpiName);

		// 指标名称规则：主指标名称_过滤条件_扩展名称
		if (!StringUtil.isBlank(resolve.getRuleView())) {
			// For example, main name "Deposit", view "USD" and extend name "Avg" with an extend
			// code other than "00" give "Deposit_USD_Avg".
			kpiName.append("_").append(resolve.getRuleView());
		}

		if (!"00".equals(resolve.getRuleExtendCode())) {
			kpiName.append("_").append(resolve.getRuleExtendName());
		}

		return kpiName.toString();
	}

	/**
	 * 生成主指标编码，规则：区域编码 + 指标类型 + 序号
	 * 
	 * @param areaNo
	 * @param kpiType
	 * @param kpiSeq
	 * 
	 * @return 主指标编码
	 */
	private String generateMainKpiCode(String areaNo, String kpiType,
			String kpiSeq) {
		// The capacity is only a starting size. A null part is appended as the text "null".
		StringBuilder mainKpiCode = new StringBuilder(10);
		// 指标编码规则：区域编码 + 指标类型 + 序列号
		mainKpiCode.append(areaNo).append(kpiType).append(kpiSeq);
		return mainKpiCode.toString();
	}

	/**
	 * 生成指标编码，规则：主指标编码 + 汇总方式 + 规则序号 + 扩展编码
	 * 
	 * @param mainKpiCode
	 * @param sumWay
	 * @param resolveSeq
	 * @param kpiAttribute
	 * 
	 * @return 指标编码
	 */
	private String generateKpiCode(String mainKpiCode, String sumWay,
			String resolveSeq, String kpiAttribute) {
		StringBuilder kpiCode = new StringBuilder(16);
		// No separators are added, so the code's layout depends entirely on the lengths of its
		// parts.
		kpiCode.append(mainKpiCode).append(sumWay).append(resolveSeq).append(kpiAttribute);

		return kpiCode.toString();
	}	
}
