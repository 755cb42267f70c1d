/*
 * Wraps a MyBatis SqlSession and sends each call to a mapped statement under one namespace: it
 * reads KPI definitions, saves KPI tasks with their dependencies, and looks up task codes,
 * corporation codes and public areas. Most methods pass their argument straight through or first
 * copy KpiParameter fields into a named-parameter map. saveTaskInfo alone chains several
 * statements: it inserts the task, then each dependency the database does not yet hold. Nothing
 * here commits or closes the session, so the caller that owns it decides when the writes become
 * permanent.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTaskDepend;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class KpiAnalyzeDao {

	/**
	 * sqlSession
	 */
	private SqlSession sqlSession;

	/**
	 * MyBatis 命名空间前缀
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.kpicalc.kpiAnalyze.";

	public KpiAnalyzeDao(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	public List<CaTmpKpiInfo> queryKpiList(KpiParameter kpiParameter) {
		String kpiTypeStr = kpiParameter.getKpiType();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sysId", kpiParameter.getSysId());
		params.put("taskId", kpiParameter.getTaskId());
		params.put("kpiCode", kpiParameter.getKpiCode());
		params.put("mainKpiCode", kpiParameter.getMainKpiCode());
		if (!StringUtils.isBlank(kpiTypeStr)) {
			// The type string is split into single characters, so "AB" passes ['A','B'] as
			// kpiTypeIn; a blank string leaves the key out of the map.
			params.put("kpiTypeIn", kpiTypeStr.toCharArray());
		}
		params.put("dataSrc", kpiParameter.getDataSrc());
		params.put("flowCode", kpiParameter.getFlowCode());

		return sqlSession.selectList(MYBATIS_NS + "queryCaTmpKpiList", params);
	}
	
	/**
	 * 查询扩展类主指标信息
	 */
	public CaTmpKpiInfo queryExpandMainKpi(CaTmpKpiInfo kpiInfo) {
		return (CaTmpKpiInfo) sqlSession
				.selectOne(MYBATIS_NS + "queryExpandMainKpi", kpiInfo);
	}

	/**
	 * 保存任务数据，已存在的依赖关系不重复插入
	 */
	public void saveTaskInfo(CaCtlKpiTask task) {
		// The task row is written first, so an exception during it means no dependency is
		// inserted.
		sqlSession.insert(MYBATIS_NS + "insertCaCtlKpiTask", task);
		List<CaCtlKpiTaskDepend> dependList = task.getDependList();
		if (CollectionUtils.isNotEmpty(dependList)) {
			Integer count = 0;
			for (CaCtlKpiTaskDepend depend : dependList) {
				count = (Integer) sqlSession.selectOne(MYBATIS_NS
						+ "queryCaCtlKpiTaskDependIsExistsByObj", depend);
				// A dependency is inserted only when the existence count is zero; existing ones
				// are skipped without error.
				if (count > 0) {
					continue;
				}
				sqlSession.insert(MYBATIS_NS + "insertCaCtlKpiTaskDepend",
						depend);
			}
		}
	}

	/**
	 * 查询所有CA_CTL_KPI_TASK表的任务编号
	 */
	public List<String> queryKpiTaskCodes(KpiParameter parameter) {
		Map<String, String> param = new HashMap<String, String>();	
		param.put("systemCode", parameter.getSystemCode());
		param.put("flowCode", parameter.getFlowCode());
		param.put("batchNo", parameter.getBatchNo());
		// For area "310" the pattern is "%$%310%", which matches task codes containing a "$" with
		// "310" somewhere after it.
		param.put("taskCodeLike", "%$%"+parameter.getAreaNo()+"%");
		return sqlSession.selectList(MYBATIS_NS + "queryKpiTaskCodes", param);
	}

	public List<String> queryAllCorpcodes(String corpCode){
		return sqlSession.selectList(MYBATIS_NS + "queryAllCorpcodes", corpCode);
	}
	
	
	/**
	 * 查询系统公共区域编号
	 */
    public List<String> querySysPubAreas(){
    	
    	return sqlSession.selectList(MYBATIS_NS + "query_SysPubAreas");
    }
    
    /**
     * 校验所有Kpi计算定义主键，依赖关系是否正确
     */
    public List<String> checkKpiTaskDepend(CaCtlKpiTask task) {
    	// Passes the whole task as the parameter and returns whatever strings the mapped check
    	// query selects.
    	return sqlSession.selectList(MYBATIS_NS + "query_ErrorKpiTaskDepend", task);
    }
    
}
