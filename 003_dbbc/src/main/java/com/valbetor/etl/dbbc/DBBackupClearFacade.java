/*
 * Runs the backup, clear and reorg schemes that apply to one data date. The shared instance holds
 * a DataSource and a BackupClearParameter set through chaining setters. execute opens an
 * ETLContext on them and loads matching schemes through SchemeBaseDao. It keeps each scheme whose
 * execution frequency fits the data date and hands it to the executor for its type on a thread
 * pool. It waits for each scheme before starting the next, and closes the context on every
 * outcome.
 */
package com.valbetor.etl.dbbc;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.dbbc.bean.BackupClearParameter;
import com.valbetor.etl.dbbc.dao.SchemeBaseDao;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.execute.SchemeExector;
import com.valbetor.etl.dbbc.execute.impl.BackupSchemeExecutor;
import com.valbetor.etl.dbbc.execute.impl.ClearSchemeExecutor;
import com.valbetor.etl.dbbc.execute.impl.ReorgSchemeExecutor;
import com.valbetor.etl.dbbc.util.FrequencyUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

public class DBBackupClearFacade {

	/**
	 * Created eagerly; because the setters change this one object, every caller shares the last
	 * DataSource and parameter set.
	 */
	private static DBBackupClearFacade instance = new DBBackupClearFacade();

	private static final String DEFAULT_MYBATIS_CONFIG = "com/valbetor/etl/dbbc/db/mybatis-config.xml";

	private DataSource dataSource;

	private BackupClearParameter parameter;

	private DBBackupClearFacade() {
	}

	public static DBBackupClearFacade getInstance() {
		return instance;
	}

	public DBBackupClearFacade setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public DBBackupClearFacade setParameter(BackupClearParameter parameter) {
		this.parameter = parameter;
		return this;
	}

	public void execute() {
		ETLContext context = null;
		// Both setters must have been called first, since the parameter supplies the scheme code,
		// type and data date; any failure comes back as a RuntimeException.
		try {
			// 初始化 Context
			context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
			// 设置参数
			context.setEtlParameter(parameter);
			// 创建数据访问对象
			SchemeBaseDao baseDao = new SchemeBaseDao(context.getSqlSession());
			// 查找方案
			String schemeCode = parameter.getSchemeCode();
			String schemeType = parameter.getSchemeType();
			Date dataDate = parameter.getDataDate();
			List<CaDatScheme> schemes = baseDao.queryCaDatSchemes(schemeCode, schemeType, dataDate);
			// The pool is sized to the CPU count, but the get below makes schemes run one at a
			// time.
			ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			for (CaDatScheme scheme : schemes) {
				// 判断方案执行频率,如果当天不用执行次方案 则跳过
				String freq = scheme.getExecFrequency();// 频率
				boolean flag = false;
				if (freq.length() > 1) {
					// For example, frequency "D3" gives tag "Dn" and 3 days, checked against the
					// scheme begin date parsed as yyyy-MM-dd; a one-character frequency uses the
					// two-argument check instead.
					String freqTag = freq.substring(0, 1)+"n";// n个工作日或自然日tag
					int days = Integer.parseInt(freq.substring(1));// n个工作日或自然日
					Date beginDate = DatetimeUtils.convertStrToDate(scheme.getBeginDate(),"yyyy-MM-dd");// 方案开始日期
					flag = FrequencyUtils.verifyDateFreq(dataDate,beginDate,freqTag,days);
				} else {
					flag = FrequencyUtils.verifyDateFreq(dataDate, freq);
				}
				if (!flag) {
					continue;
				}
				// 创建方案执行配置
				SchemeExector exector = null;
				// Scheme types other than B, C and R are skipped without error.
				if ("B".equals(scheme.getSchemeType())) {
					exector = new BackupSchemeExecutor(context, scheme);
				} else if ("C".equals(scheme.getSchemeType())) {
					exector = new ClearSchemeExecutor(context, scheme);
				} else if("R".equals(scheme.getSchemeType())){
					exector = new ReorgSchemeExecutor(context, scheme);
				}else{
					continue;
				}
				// 执行方案
				Future<Void> feture = threadPool.submit(exector);
				try {
					// Waiting here means the first failing scheme ends the loop, and later schemes
					// are never submitted.
					feture.get();
				} catch (Exception e) {
					throw new RuntimeException("执行备份清理任务异常！",e);
				}
			}
			threadPool.shutdown();
		} catch (Exception e) {
			throw new RuntimeException("执行备份清理任务异常！",e);
		} finally {
			// The context may still be null here if its constructor threw.
			if (null != context) {
				context.close();
			}
		}
	}

}
