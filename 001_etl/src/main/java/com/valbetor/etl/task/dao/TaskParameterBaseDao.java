/*
 * Reads task parameters through a MyBatis session taken from the CommonDao. One
 * queryTaskParameters statement serves every query, and its map keys pick shared parameters
 * (paraShare "1"), flow-private ones (paraShare "0") or a single parameter. queryTaskFlowParameter
 * merges the shared and private lists, and queryParaSource runs caller-supplied SQL on the
 * session's connection to list parameter values.
 */
package com.valbetor.etl.task.dao;

import com.valbetor.etl.task.entity.CaBatTaskPara;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.session.SqlSession;

public class TaskParameterBaseDao {

	private Log log = new Log(TaskParameterBaseDao.class);

	private SqlSession sqlSession;

	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.taskparameter.";

	public TaskParameterBaseDao(CommonDao commonDao) {
		sqlSession = commonDao.getSqlSession();
	}

	public List<CaBatTaskPara> queryAllTaskParameters() {
		return sqlSession.selectList(MYBATIS_NS + "queryTaskParameters");
	}

	public List<CaBatTaskPara> queryPublicTaskParameters() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("paraShare", "1");
		return sqlSession.selectList(MYBATIS_NS + "queryTaskParameters", parameter);
	}

	public List<CaBatTaskPara> queryTaskParameters(String systemCode, String flowCode) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("systemCode", systemCode);
		parameter.put("flowCode", flowCode);
		parameter.put("paraShare", "0");
		return sqlSession.selectList(MYBATIS_NS + "queryTaskParameters", parameter);
	}
	
	public List<CaBatTaskPara> queryTaskFlowParameter(String systemCode, String flowCode) {
		List<CaBatTaskPara> taskParas = new ArrayList<CaBatTaskPara>();
		List<CaBatTaskPara> publicPara = queryPublicTaskParameters();
		List<CaBatTaskPara> privatePara = queryTaskParameters(systemCode, flowCode);
		for (CaBatTaskPara pPara : publicPara) {
			// Drops a shared parameter when an equal private one exists, which relies on
			// CaBatTaskPara.equals: shared A,B and private B,C give A,B,C, with B taken from the
			// private list.
			if (!privatePara.contains(pPara)) {
				taskParas.add(pPara);
			}
		}
		taskParas.addAll(privatePara);
		return taskParas;
	}

	/**
	 * No paraShare key is passed here, and selectOne throws if several rows match.
	 */
	public CaBatTaskPara queryTaskParameters(String systemCode, String flowCode, String paraCode) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("systemCode", systemCode);
		parameter.put("flowCode", flowCode);
		parameter.put("paraCode", paraCode);
		return sqlSession.selectOne(MYBATIS_NS + "queryTaskParameters", parameter);
	}

	@SuppressWarnings("deprecation")
	public List<String> queryParaSource(String sql) {
		List<String> values = new ArrayList<String>();
		// The connection belongs to the session, so it is not closed here.
		Connection connection = sqlSession.getConnection();
		try {
			Statement statement = connection.createStatement();
			ResultSet query = statement.executeQuery(sql);
			while (query.next()) {
				// Only the first column of each row is read, as a string.
				String value = query.getString(1);
				values.add(value);
			}
			query.close();
			statement.close();
		} catch (SQLException e) {
			// On failure the error is logged and the values gathered so far are returned, which
			// may be an empty list.
			log.logError("查询参数源异常！异常SQL:" + sql, e);
		}
		return values;
	}

}
