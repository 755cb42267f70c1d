/*
 * Provides the shared entry point for calculating one KPI. deal stamps the KPI with the run's flow
 * code and the current time, then resolves its apply type. It then passes the KPI to the subclass
 * hooks dealOrg and dealPer. The run parameters and the DAO come in through the constructor and
 * are used by subclasses.
 */
package com.valbetor.etl.kpicalc.execute;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.sql.Timestamp;

public abstract class AbstractKpiExecute {
	protected KpiExecuteParameter parameter;
	protected CommonDao commonDao;
	
	public AbstractKpiExecute(KpiExecuteParameter parameter,CommonDao commonDao){
		this.parameter =parameter;
		this.commonDao = commonDao;
	}
	/**
	 * 根据指标的适用类型：机构，人员，分别执行
	 * @param kpi
	 */
	public void deal(CaTmpKpiInfo kpi){
		String applyType = kpi.getApplyType();
		String kpiCode = kpi.getKpiCode();
		String kpiName = kpi.getKpiName();
		//设置指标的计算批量标识
		kpi.setFlowCode(parameter.getFlowCode());
		kpi.setCurrentTime(new Timestamp(System.currentTimeMillis()));
		// A blank apply type fails here, before KpiApplyType.getType is consulted, so the lookup
		// only sees non-blank codes.
		if(StringUtils.isBlank(applyType)){
			throw new RuntimeException("指标["+"："+kpiCode+"]"+kpiName+",适用类型为空");
		}
		KpiApplyType type = KpiApplyType.getType(applyType);
		switch (type) {
		case ORGANIZATION://机构
			this.dealOrg(kpi);
			break;
		case PERSON://个人
			this.dealPer(kpi);
			break;
		case BOTH://机构和人员
			// For BOTH, the person calculation runs before the organisation calculation on the
			// same, already stamped KPI object.
			this.dealPer(kpi);
			this.dealOrg(kpi);
			break;	
		default:
			throw new RuntimeException("指标["+"："+kpiCode+"]"+kpiName+",适用类型"+applyType+"非法。有效值：1-机构，2-人员，3-机构和人员");
		}
		
	}
	/**
	 * 子类实现机构指标计算过程
	 * @param kpi
	 */
	protected abstract void dealOrg(CaTmpKpiInfo kpi);
	/**
	 * 子类实现人员指标计算过程
	 * @param kpi
	 */
	protected abstract void dealPer(CaTmpKpiInfo kpi);

}
