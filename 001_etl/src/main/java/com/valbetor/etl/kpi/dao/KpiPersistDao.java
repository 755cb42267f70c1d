/*
 * Stores and reads KPI info rows and their basic and derived rule rows through MyBatis statements
 * in the kpiPersist namespace. It also produces the next KPI sequence and id. The SqlSession is
 * taken from commonDao at construction, so its writes run in whatever transaction the caller
 * opened on that CommonDao; here the actor begins and commits it.
 */
package com.valbetor.etl.kpi.dao;

import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.entity.MoKpiBase;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/****
 * 指标持久化Dao
 *
 */
public class KpiPersistDao {
	
	private SqlSession sqlSession;
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.kpiPersist.";
	
	public KpiPersistDao(CommonDao commonDao) {
		this.sqlSession = commonDao.getSqlSession();
	}
	
	//保存指标基本信息数据
	public void saveMoKpiInfo(MoKpiInfo kpiInfo) {
		sqlSession.insert(MYBATIS_NS + "saveMoKpiInfo", kpiInfo);
	}
	
	//保存指标基础信息数据
	public void saveMoKpiBase(MoKpiBase kpiBase) {
		sqlSession.insert(MYBATIS_NS + "saveMoKpiBase", kpiBase);
	}
	
	//保存指标衍生信息数据
	public void saveMoKpiDerive(MoKpiDerive kpiDerive) {
		sqlSession.insert(MYBATIS_NS + "saveMoKpiDerive", kpiDerive);
	}
	
	//根据系统编号、任务编号和指标Id查询指标基本信息
	public MoKpiInfo findMoKpiInfo(String sysCode, String tranCode, Long kpiId) {
		// The three finders share the queryMoKpiInfo statement and differ only in the map keys
		// they set. Here sysCode and tranCode are bound as sysId and taskId.
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("sysId", sysCode);
		parameter.put("taskId", tranCode);
		parameter.put("kpiId", kpiId);
		return sqlSession.selectOne(MYBATIS_NS + "queryMoKpiInfo", parameter);
	}
	
	//根据机构代码和指标代码查询指标基本信息
	public MoKpiInfo findMoKpiInfoByKpiCode(String kpiCode, String corpcode) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("kpiCode", kpiCode);
		parameter.put("areaNo", corpcode);
		return sqlSession.selectOne(MYBATIS_NS + "queryMoKpiInfo", parameter);
	}
	
	//根据机构代码和指标名称查询指标基本信息
	public MoKpiInfo findMoKpiInfoByKpiName(String kpiName, String corpcode) {
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("kpiName", kpiName);
		parameter.put("areaNo", corpcode);
		return sqlSession.selectOne(MYBATIS_NS + "queryMoKpiInfo", parameter);
	}
	
	//根据指标代码和机构代码和指标类型查询指标规则表达式
	@SuppressWarnings("unchecked")
	public List<MoKpiRuleCondition> queryMoKpiRuleCondition(KpiType kpiType, String kpiCode, String corpcode) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("kpiCode", kpiCode);
		parameter.put("areaNo", corpcode);
		// Only BASIC and CALCULATION have rule tables. INPUT returns null, not an empty list, so
		// callers must allow for null.
		switch (kpiType) {
			case BASIC: {
				return sqlSession.selectList(MYBATIS_NS + "queryBaseKpiRuleCondition", parameter);
			}
			case CALCULATION: {
				return sqlSession.selectList(MYBATIS_NS + "queryDeriveKpiRuleCondition", parameter);
			}
			default:
				return null;
		}
	}
	
	//更新指标基本信息数据
	public void updateMoKpiInfo(MoKpiInfo info) {
		sqlSession.update(MYBATIS_NS + "updateMoKpiInfo", info);
	}
	
	//更新指标基础信息数据
	public void updateMoKpiBase(MoKpiBase base) {
		sqlSession.update(MYBATIS_NS + "updateMoKpiBase", base);
	}
	
	//更新指标衍生信息数据
	public void updateMoKpiDerive(MoKpiDerive derive) {
		sqlSession.update(MYBATIS_NS + "updateMoKpiDerive", derive);
	}
	
	//获取新指标序列
	public String queryNewKpiSequency(KpiType kpiType) {
		// A count of zero keeps the default "00001".
		String kpiSeq = "00001";
		Long count = sqlSession.selectOne(MYBATIS_NS + "queryNewKpiSequency", kpiType.getValue());
		if (count > 0) {
			char[] c1 = {'0', '0', '0', '0', '0'};
			char[] c2 = count.toString().toCharArray();
			// Counts with more than five digits, that is above 99999, cannot fit and throw.
			if (c2.length > c1.length) {
				throw new RuntimeException("序列超出限定长度！");
			}
			// Copies the count's digits right-aligned into the five zeros. For count 42: i=2, j=1
			// writes '2' at index 4, then i=1, j=2 writes '4' at index 3, giving "00042".
			for (int i = c2.length, j = 1; i > 0; i--) {
				c1[5 - j] = c2[i - 1];
				j++;
			}
			kpiSeq = new String(c1);
		}
		return kpiSeq;
	}
	
	//获取新指标Id
	public Long queryNewKpiId() {
		// The statement's value plus one becomes the new id. A null result, such as from an empty
		// table, starts ids at 1.
		Long kpiId = sqlSession.selectOne(MYBATIS_NS + "queryNewKpiId");
		if (null == kpiId) {
			return 1L;
		} else {
			return (kpiId + 1);
		}
	}

}
