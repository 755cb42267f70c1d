/*
 * Runs every mapping task that the DAO returns for the current ETL parameter. It first opens a
 * separate JDBC connection with auto-commit off. For each task it loads the ETL definition and
 * compiles it into dialect-specific SQL. It runs those statements and then the task's stored
 * scripts, all on one shared Statement, and records each executed statement through the MyBatis
 * session. The connection and the session commit only after every task succeeds. Any exception
 * rolls both back and is rethrown as MappingExecuteException, and the finally block always
 * releases the connection and closes the session.
 */
package com.valbetor.etl.mapping.executor;

import com.valbetor.etl.common.ETLConstants;
import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.CryptoUtils;
import com.valbetor.etl.common.util.JDBCUtils;
import com.valbetor.etl.common.util.PropertiesUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.compiler.AbstractSqlCompiler;
import com.valbetor.etl.mapping.compiler.SqlCompilerFactory;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.CaBatTaskGroupRel;
import com.valbetor.etl.mapping.entity.CaBatTaskInstance;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdScript;
import com.valbetor.etl.mapping.exception.MappingExecuteException;
import com.valbetor.etl.mapping.util.DateParamConverter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能说明: Mapping执行器，根据任务编码查询ETL模型，编译并执行生成的SQL及任务脚本
 */
public class MappingExecutor {
	private static Logger logger = LoggerFactory.getLogger(MappingExecutor.class);
	
	private ETLContext context;
	private ETLParameter parameter;

	public MappingExecutor(ETLContext context) {
		this.context = context;
		// The parameter is read from the context once, here, and supplies the data date, area
		// number and database type to every task.
		this.parameter = context.getEtlParameter(); 
	}
	
	public void execute() throws Exception{
		SqlSession sqlSession = context.getSqlSession();
		MappingBaseDao baseDao = new MappingBaseDao(sqlSession);
		List<CaBatTaskGroupRel> taskGroupRels = baseDao.queryAllTaskGroupRel(parameter);
		DateParamConverter converter = new DateParamConverter(parameter);
		
		CaEtlDtd ced = null;
		Connection conn = null;
		Statement stat = null;
		try {
			conn = getConnection(context.getConfProperties());
			// Auto-commit is off so that the SQL of all tasks forms one transaction, committed at
			// the end of the loop or undone in the catch block.
			conn.setAutoCommit(false);
			stat = conn.createStatement();
			
			for (CaBatTaskGroupRel group : taskGroupRels) {
				String taskCode = group.getTaskCode();
				
				// 任务编码不能为空
				logger.info("处理Mapping任务{}", taskCode);
				// A blank code aborts the whole run, which also rolls back the work of tasks
				// already executed.
				if(StringUtils.isBlank(taskCode)){
					throw new MappingExecuteException("任务编码为空！");
				}

				ced = baseDao.queryCaEtlDtdByTaskCode(taskCode);

				_execute(stat, baseDao, ced, converter);
			}

			// The target connection commits before the session that holds the saved task-instance
			// rows.
			JDBCUtils.commit(conn);
			sqlSession.commit();
		} catch (Exception e) {
			JDBCUtils.rollback(conn);
			sqlSession.rollback();
			throw new MappingExecuteException("执行Mapping脚本异常！", e);
		}finally {
			JDBCUtils.release(conn, stat, null);
			sqlSession.close();
		}
		
	}
	
	/**
	 * Sequence numbers run on from the compiled SQL into the scripts: three compiled statements
	 * get steps 0, 1 and 2, and the first script then gets step 3.
	 */
	private void _execute(Statement stat, MappingBaseDao baseDao, CaEtlDtd ced, DateParamConverter converter) throws SQLException {
		String taskCode = ced.getTaskCode();
		Date dataDate = parameter.getDataDate();
		String areaNo = parameter.getAreaNo();
		String dbType = parameter.getDbType();
		int sqlSeq = 0;
		
		// DbType.valueOf needs the exact name of an enum constant; any other string throws
		// IllegalArgumentException, and a null string throws NullPointerException.
		AbstractSqlCompiler compiler = SqlCompilerFactory.newInstance(context, DbType.valueOf(dbType));
		compiler.compile(ced);
		List<String> sqlList = compiler.getSqlList();
		
		CaBatTaskInstance instance = null;
		for(String sql : sqlList){
			logger.info("Step{} Execute SQL ==> {}",sqlSeq, sql);
			// The instance row is saved only after the statement ran, so a failing statement
			// leaves no record of it, and the rollback discards earlier records.
			stat.execute(sql);
			instance = new CaBatTaskInstance(dataDate, taskCode, sqlSeq, areaNo, sql);
			baseDao.saveCaBatTaskInstance(instance);
			
			sqlSeq++;
		}
		
		// Scripts are looked up by task code and area number, and an empty or absent list simply
		// skips this phase.
		List<CaEtlDtdScript> scripts = baseDao.queryTaskScript(taskCode, areaNo);
		if(CollectionUtils.isNotEmpty(scripts)){
			for(CaEtlDtdScript script : scripts){
				// Only the script text goes through the converter built from the run's parameter;
				// compiled SQL is executed as the compiler produced it.
				String sql = converter.convertParameter(script.getSqlScript());
				logger.info("Step{} Execute SQL ==> {}",sqlSeq, sql);
				stat.execute(sql);
				instance = new CaBatTaskInstance(dataDate, taskCode, sqlSeq, areaNo, sql);
				baseDao.saveCaBatTaskInstance(instance);
				
				sqlSeq++;
			}
		}
	}
	
	private Connection getConnection(Properties props){
		try {
			// Each setting is requested with both an execute.* key and a jdbc.* key.
			String driver = PropertiesUtils.getProperty(props, "execute.driverClassName","jdbc.driverClassName");
			String url = PropertiesUtils.getProperty(props, "execute.url","jdbc.url");
			String user = PropertiesUtils.getProperty(props, "execute.username","jdbc.username");
			String password = PropertiesUtils.getProperty(props, "execute.password","jdbc.password");
			
			// A missing driver class raises ClassNotFoundException, which is caught below and
			// wrapped in MappingExecuteException.
			Class.forName(driver);
			// The password is decrypted with the default key only when the encryption flag reads
			// as true; otherwise it is used as configured.
			if (Boolean.valueOf(ETLConstants.ETL_ENCRYPT_PASSWD)) {
				try {
					password = CryptoUtils.decodeByKey(CryptoUtils.DEFAULT_KEY, password);
				} catch (Exception e) {
					throw new RuntimeException("解密数据库密码异常！");
				}
			}
			
			return JDBCUtils.getConnection(driver, url, user, password);
		} catch (ClassNotFoundException e) {
			throw new MappingExecuteException("获取数据库连接异常！",e);
		}
	}

}
