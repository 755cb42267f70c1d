/*
 * Wraps a MyBatis SqlSession to read and write ETL task metadata: task definitions, source
 * objects, column maps, scripts, task groups and task instances. Every call builds its statement
 * id by appending a fixed name to MAPPING, so the mapper XML must declare each of those ids. The
 * caller supplies the session, and it is kept for the DAO's lifetime. Commit and close are left to
 * whoever owns it. The two save methods issue a delete and then an insert on that same session.
 */
package com.valbetor.etl.mapping.dao;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.mapping.entity.CaBatTaskGroupRel;
import com.valbetor.etl.mapping.entity.CaBatTaskInstance;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.mapping.entity.CaEtlDtdScript;
import com.valbetor.etl.mapping.entity.CaEtlDtdSrc;
import com.valbetor.etl.mapping.entity.ScaseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class MappingBaseDao {

	/**
	 * Held but not owned: nothing in this class commits, rolls back or closes it.
	 */
	private SqlSession sqlSession;
	
	/**
	 * Namespace prefix ending in a dot; a statement name is appended to form a full id such as
	 * com.valbetor.etl.mapping.db.Mapping.queryTaskScript.
	 */
	private static final String MAPPING = "com.valbetor.etl.mapping.db.Mapping.";
	
	public MappingBaseDao(SqlSession sqlSession){
		this.sqlSession = sqlSession;
	}

	public CaEtlDtd queryCaEtlDtdByTaskCode(String taskCode){
		// MyBatis selectOne gives null when no row matches and throws when the statement returns
		// more than one row.
		return sqlSession.selectOne(MAPPING+"queryCaEtlDtdByTaskCode",taskCode);
	}
	
	public CaEtlDtdSrc queryCaEtlDtdSrc(String taskCode){
		return sqlSession.selectOne(MAPPING+"queryCaEtlDtdSrcByTaskCode",taskCode);
	}
	
	public List<CaEtlDtdColumnMap> queryCaEtlDtdColumnMapList(String taskCode){
		return sqlSession.selectList(MAPPING+"queryCaEtlDtdColumnMapByTaskCode",taskCode);
	}
	
	public List<CaEtlDtdRsrc> queryCaEtlDtdRsrcList(String taskCode){
		return sqlSession.selectList(MAPPING+"queryCaEtlDtdRsrcByTaskCode",taskCode);
	}
	
	public List<ScaseModel> queryRuleCaseSql(String ruleStr){
		return sqlSession.selectList(MAPPING+"queryRuleCaseSql",ruleStr);
	}
	
	public List<Map<String,Object>> queryDynamicSql(String sql){
        // The raw SQL string is the only parameter and reaches the database through the
        // queryDynamicSql statement; each result row comes back as a column-name-to-value map.
        return sqlSession.selectList(MAPPING+"queryDynamicSql",sql);
    }

	public Map<String,Object> queryDynamicSqlReturnOne(String sql){
		// Uses the same queryDynamicSql statement as the list variant but through selectOne, so
		// the SQL must yield at most one row or the call throws.
		return  sqlSession.selectOne(MAPPING+"queryDynamicSql",sql);
	}
	
	public List<CaBatTaskGroupRel> queryAllTaskGroup(String taskGroup){
		// Filters by group only, leaving the probe's taskCode null; queryAllTaskGroupRel sends the
		// same statement with both fields set.
		CaBatTaskGroupRel caBatTaskGroup = new CaBatTaskGroupRel();
		caBatTaskGroup.setTaskGroup(taskGroup);
		return sqlSession.selectList(MAPPING+"queryAllTaskGroup",caBatTaskGroup);
	}
	
	public void saveCaEtlDtdScript(CaEtlDtdScript caEtlDtdScript){
		// Runs the delete before the insert with the same object, so a repeated save replaces an
		// earlier row instead of adding one, as far as deleteCaEtlDtdScript matches the inserted
		// row.
		sqlSession.delete(MAPPING+"deleteCaEtlDtdScript", caEtlDtdScript);
		sqlSession.insert(MAPPING+"insertCaEtlDtdScript", caEtlDtdScript);
	}
	
	public List<CaEtlDtdScript> queryTaskScript(String taskCode,String corpCode){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("taskCode", taskCode);
		param.put("corpCode", corpCode);
		return sqlSession.selectList(MAPPING+"queryTaskScript", param);
	}
	
	public boolean isTableExists(String tableName){
		// 查询出错即视为表不存在
		try{
			// The result is ignored. A query that completes returns true even if it yields no row,
			// while any exception, including a connection failure, counts as a missing table.
			sqlSession.selectOne(MAPPING+"isTableExists", tableName);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public void saveCaBatTaskInstance(CaBatTaskInstance caBatTaskInstance){
		// Same delete-then-insert replace pattern as saveCaEtlDtdScript, applied to a task
		// instance row.
		sqlSession.delete(MAPPING+"deleteCaBatTaskInstance", caBatTaskInstance);
		sqlSession.insert(MAPPING+"insertCaBatTaskInstance", caBatTaskInstance);
	}

	public List<CaBatTaskGroupRel> queryAllTaskGroupRel(ETLParameter etlParameter) {
		// Builds the probe from both the group and the task code of the parameter via the
		// two-argument constructor.
		CaBatTaskGroupRel group = new CaBatTaskGroupRel(etlParameter.getTaskGroup(), etlParameter.getTaskCode());	
		return sqlSession.selectList(MAPPING+"queryAllTaskGroup",group);
	}

	public String queryCaBatTaskTPara(String taskCode) {
		Map<String,String> paraMap = new HashMap<String,String>();
		paraMap.put("taskCode", taskCode);
		// Reads a single string value for the task; selectOne gives null when no row matches.
		String areaNoStr = sqlSession.selectOne(MAPPING+"queryAreaNoStrFromCaBatTaskTPara",paraMap);
		return areaNoStr;
	}
	
	public List<CaEtlDtd> queryAllSubpartitionCaEtlDtdInGroup(String taskGroup) {
		Map<String,String> paraMap = new HashMap<String,String>();
		paraMap.put("taskGroup",taskGroup);
		return sqlSession.selectList(MAPPING+"query_allSubPartitionCaEtlDtdInGroup",paraMap);
	}

	public void updateScript(String script){
		Map<String,String> paraMap = new HashMap<String,String>();
		paraMap.put("script",script);
		// Sends the script under the key script to updateDynamicSql; the affected row count is
		// discarded.
		sqlSession.update(MAPPING+"updateDynamicSql",paraMap);
	}
}
