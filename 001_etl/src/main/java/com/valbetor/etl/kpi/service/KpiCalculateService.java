/*
 * Lazily builds one shared service bound to the root session's configured data source and runs KPI
 * work against it. Construction takes the session, looks up the data source by its configured name
 * through the provider factory, and creates the DAO on that session; every later call reuses them.
 * Calculation and summarizing hand the data source and a parameter to the facade and rethrow any
 * failure wrapped in BimisException. Manual adjustment looks up one row by date, system, area, org
 * and KPI code, then either updates that row or inserts a new one.
 */
package com.valbetor.etl.kpi.service;

import com.valbetor.etl.kpicalc.entity.PiOrgKpiW;
import com.valbetor.etl.kpi.dao.KpiCalculateDao;
import com.valbetor.etl.kpicalc.KpiCalculateFacade;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ds.ProviderFactory;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class KpiCalculateService  {
	private Log log = new Log(KpiCalculateService.class);
	/**
	 * 单例模式 单例实体
	 */
	private static KpiCalculateService instance = null;
	/**
	 * 单例模式 同步锁
	 */
	private static Object lock = new Object();

	/**
	 * jdbc 数据源
	 */
	private DataSource dataSource;
	private JrafSession jrafSession;

	private KpiCalculateDao calcDao;

	/**
	 * 初始化
	 */
	private void init() {
		// The order matters: the session supplies the data source name and is then handed to the
		// DAO.
		this.jrafSession = JrafSession.getCurrentRootSession();

		String ds = jrafSession.getSessionFactory().getSessionConf()
				.getDataSource();
		dataSource = ProviderFactory.getInstance().getProvider()
				.getDataSource(ds);
		this.calcDao = new KpiCalculateDao(jrafSession);
	}

	/**
	 * 默认构造函数
	 */
	private KpiCalculateService() {
		init();
	}

	/**
	 * 获取单例
	 * @return
	 */
	public static KpiCalculateService getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from each building one.
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new KpiCalculateService();
				}
			}
		}
		return instance;
	}
	
	

	/**
	 *指标手动调节
	 * @param dataDate
	 * @param sysId
	 * @param areaNO
	 * @param orgNo
	 * @param kpiCode
	 */
	public void adjustKpiValue(Date dataDate,String sysId,String areaNO,String orgNo,String kpiCode)throws BimisException {
		// An existing row is stamped with the current user's code and the current time before it
		// is written back; without one, a new row of the date, org and KPI is inserted.
		PiOrgKpiW may=queryPiOrgKpi(dataDate, sysId, areaNO, orgNo, kpiCode);
		if(null!=may){
			may.setEditor(UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			may.setEditTime(DatetimeUtil.getNow());
			calcDao.adjustKpiValue(may);
		}else{
			may=new PiOrgKpiW();
			may.setDataDate(dataDate);
			may.setAreaNo(areaNO);
			may.setOrgNo(orgNo);
			may.setKpiCode(kpiCode);
			may.setEditor(UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			may.setEditTime(DatetimeUtil.getNow());
			calcDao.insertPiOrgKpi(may);
		}
	}
	
	
	
	/**
	 * 调用项目中的指标计算。
	 */
	public void calculateKpi(KpiParameter parameter)throws BimisException {
		try {
			// The facade from getInstance has its data source and parameter set on every call,
			// before calculate runs.
			KpiCalculateFacade facade=KpiCalculateFacade.getInstance()
					.setDataSource(dataSource)
					.setKpiParameter(parameter);
			facade.calculate();
			log.logInfo("指标计算成功！");
		} catch (Exception e) {
			log.logError("指标计算失败！"+e.getMessage());
			// Any exception, checked or unchecked, is logged with its message and rethrown
			// wrapped, so callers only ever see BimisException.
			throw new BimisException("calculateSingleKpi",e);
		}
	}

	/**
	 * 调用项目中的指标汇总。
	 */
	public void summerizeKpi(KpiParameter parameter)throws BimisException {
		try {
			KpiCalculateFacade facade=KpiCalculateFacade.getInstance()
					.setDataSource(dataSource)
					.setKpiParameter(parameter);
			facade.summarize();
			log.logInfo("指标汇总成功！");
		} catch (Exception e) {
			log.logError("指标汇总失败！"+e.getMessage());
			throw new BimisException("summerizeKpi",e);
		}
	}





	/**
	 * 查询指标实例表 
	 * 
	 * @param dataDate
	 * @param sysId
	 * @param areaNo
	 * @param orgNo
	 * @param mainKpiCode
	 * @return
	 */
	public List<PiOrgKpiW> queryPiOrgKpiList(Date dataDate, String sysId,String areaNo,String orgNo,
			String mainKpiCode) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dataDate", dataDate);
		param.put("areaNo", areaNo);
		param.put("orgNo", orgNo);
		param.put("sysId", sysId);
		// Unlike queryPiOrgKpi, the code goes under the key "mainKpiCode" rather than "kpiCode",
		// so the same DAO query receives a different key.
		param.put("mainKpiCode", mainKpiCode);
		return calcDao.queryPiOrgKpi(param);
	}

	public PiOrgKpiW queryPiOrgKpi(Date dataDate, String sysId,String areaNo,String orgNo,
			String kpiCode) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dataDate", dataDate);
		param.put("areaNo", areaNo);
		param.put("orgNo", orgNo);
		param.put("sysId", sysId);
		param.put("kpiCode", kpiCode);
		List<PiOrgKpiW> kpis= calcDao.queryPiOrgKpi(param);
		// When several rows match, only the first one the DAO returns is used; a null or empty
		// list gives null, which adjustKpiValue takes as the insert case.
		if(kpis!=null&&!kpis.isEmpty()){
			return kpis.get(0);
		}else{
			return null;
		}
	}
	

	 
}
