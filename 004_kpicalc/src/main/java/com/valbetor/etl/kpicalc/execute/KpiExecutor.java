/*
 * Calculates a single KPI inside one database session. It looks up the KPI row matching the
 * parameter and copies its code, area and system id back into the parameter. It then picks the
 * result tables and routes the KPI to the calculator for its type. Attribute "00" selects by
 * KpiType, and any other attribute goes to the expand calculator. The run commits on success or
 * rolls back and rethrows on failure, and the session is closed in every case, so one instance
 * serves one execute call.
 */
package com.valbetor.etl.kpicalc.execute;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.KpiType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.impl.BaseKpiExexute;
import com.valbetor.etl.kpicalc.execute.impl.DeriveKpiExecute;
import com.valbetor.etl.kpicalc.execute.impl.ExpandKpiExecute;
import com.valbetor.etl.kpicalc.execute.impl.InputKpiExecute;
import com.valbetor.etl.kpicalc.execute.impl.RdbBaseKpiExexute;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiExecutor {
	private final static Logger log = LoggerFactory.getLogger(KpiExecutor.class);
	private SqlSession sqlSession;
	private KpiExecuteParameter parameter;
	
	private CommonDao commonDao;
	public KpiExecutor(ETLContext context,KpiExecuteParameter parameter){
		this.sqlSession = context.getSqlSession();
		// The DAO wraps the same session that execute commits, rolls back and closes, so every
		// calculator's writes share that one transaction.
		commonDao = new CommonDao(sqlSession);
		this.parameter = parameter;
	}
	/**
	 * 按照指标编码和地区进行指标计算
	 */
	public void execute(){
		log.debug("====开始计算指标{}====",parameter.getKpiCode());
		try {
			//查询指标信息
			CaTmpKpiInfo kpi = commonDao.queryCaTmpKpiInfo(parameter);
			// When no KPI matches, nothing is calculated and the unchanged session is still
			// committed.
			if(null!=kpi){
				// Replaces the task-supplied values with the stored ones, so the calculators and
				// the error messages use the resolved KPI.
				parameter.setKpiCode(kpi.getKpiCode());
				parameter.setAreaNo(kpi.getAreaNo());
				parameter.setSysId(kpi.getSysId());
				//设置指标的计算批量标识
				kpi.setFlowCode(parameter.getFlowCode());
				String kpiAttr = kpi.getKpiAttribute();
				//设置结果表的名称，根据是否是分区表
				setResultTable(kpi.getAreaNo());
				KpiType kpiType = KpiType.getKpiType(kpi.getKpiType());
				if("00".equals(kpiAttr)){
					switch (kpiType) {
					case BASIC:
						this.dealBase(kpi);
						break;
					case CALCULATION:
						this.dealDerive(kpi);
						break;
					// INPUT falls through to default, which only breaks, so it runs dealInput
					// once.
					case INPUT:
						this.dealInput(kpi);
					default:
						break;
					}
				}else{//拓展属性
					this.dealExpand(kpi);
				}
			}
			
			sqlSession.commit();
		} catch (Exception e) {
			log.error("指标["+parameter.getKpiCode()+"]计算异常！",e);
			sqlSession.rollback();
			// The rethrown exception reaches KpiExecuteTask.call, which records its message with
			// an ERROR status.
			throw new RuntimeException("指标["+parameter.getKpiCode()+"]计算异常！"+e.getMessage(),e);
		}finally{
			if(null!=sqlSession)
				sqlSession.close();
		}
		
	}
	/**
	 * 根据数据库是否分区设置指标额结果表格
	 * @param areaNo
	 */
	private void setResultTable(String areaNo) {
		// Each of the three result tables gets "_" plus the area number appended when the DAO
		// reports it as partitioned; otherwise the base name is used. For example, areaNo 3301 on
		// a partitioned pi_org_kpi gives pi_org_kpi_3301.
		if(commonDao.checkIsPartition("pi_org_kpi")){
			parameter.setPiOrgTable("pi_org_kpi_"+areaNo);
		}else{
			parameter.setPiOrgTable("pi_org_kpi");
		}
		if(commonDao.checkIsPartition("pi_org_kpi_person_detail")){
			parameter.setPerDetailTable("pi_org_kpi_person_detail_"+areaNo);
		}else{
			parameter.setPerDetailTable("pi_org_kpi_person_detail");
		}
		if(commonDao.checkIsPartition("pi_org_kpi_person")){
			parameter.setPerTotalTable("pi_org_kpi_person_"+areaNo);
		}else{
			parameter.setPerTotalTable("pi_org_kpi_person");
		}
	}
	/**
	 * 计算算法类指标
	 * @param kpi
	 */
	private void dealDerive(CaTmpKpiInfo kpi){
		DeriveKpiExecute deriveExec = new DeriveKpiExecute(parameter,commonDao);
		deriveExec.deal(kpi);
	}
	
	/**
	 * 基础类指标的计算
	 * @param kpi
	 */
	private void dealBase(CaTmpKpiInfo kpi){
		String srcTable = kpi.getSrcDataTable();
		// Basic KPIs need a source table; a blank one aborts the whole KPI, which triggers the
		// rollback in execute.
		if(StringUtils.isBlank(srcTable)){
			throw new RuntimeException("指标："+kpi.getKpiName()+"("+kpi.getKpiCode()+")"+"，源数据表为空");
		}
		//HIVE与关系型数据库使用不同的方式获取变量值
		if("HIVE".equals(parameter.getDbType())){
			BaseKpiExexute baseExec = new BaseKpiExexute(parameter,commonDao);
			baseExec.deal(kpi);
		}else{
			RdbBaseKpiExexute rdbBaseExec = new RdbBaseKpiExexute(parameter,commonDao);
			rdbBaseExec.deal(kpi);
		}
	}
	
	private void dealExpand(CaTmpKpiInfo kpi){
		ExpandKpiExecute expandExec = new ExpandKpiExecute(parameter,commonDao);
		expandExec.deal(kpi);
	}
	
	private void dealInput(CaTmpKpiInfo kpi){
		InputKpiExecute inputExec = new InputKpiExecute(parameter,commonDao);
		inputExec.deal(kpi);
	}
	
	
	
}
