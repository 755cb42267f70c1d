/*
 * Runs the MyBatis statements that read, adjust and insert organisation KPI values, using the
 * SqlSession of the JrafSession given at construction.
 */
package com.valbetor.etl.kpi.dao;

import com.valbetor.etl.kpicalc.entity.PiOrgKpiW;
import com.valbetor.jraf.services.JrafSession;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class KpiCalculateDao {
	
	private SqlSession sqlSession;
	/**
	 * Statement ids are this prefix plus the method's name, for example the prefix followed by
	 * "queryPiOrgKpi".
	 */
	private static final String CALC_MYBATIS_NS = "com.valbetor.etl.mybatis.kpiCalculate.";
	
	public KpiCalculateDao(JrafSession jrafSession){
		// The session is taken once, so every call of this object runs on that same session.
		sqlSession =jrafSession.getSqlsession();
	}
	
	@SuppressWarnings("unchecked")
	public List<PiOrgKpiW> queryPiOrgKpi(Map<String, Object> paramterMap){
		return sqlSession.selectList(CALC_MYBATIS_NS + "queryPiOrgKpi", paramterMap);
	}
	
	public void adjustKpiValue(PiOrgKpiW piOrgKpi){
		sqlSession.update(CALC_MYBATIS_NS + "adjustKpiValue", piOrgKpi);
	}
	
	public void insertPiOrgKpi(PiOrgKpiW piOrgKpi) {
		sqlSession.insert(CALC_MYBATIS_NS + "insertPiOrgKpi", piOrgKpi);
	}
}
