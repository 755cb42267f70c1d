/*
 * Handles two KPI request actions: a paged KPI search and an on-demand recalculation of one KPI.
 * Both read their input from req and take the area number from the logged-in user's corp code. The
 * search passes a filter map to a named paged MyBatis query. The recalculation fills a
 * KpiParameter, hands it with the session's data source to KpiCalculateFacade, and reports retCode
 * 200 or 300.
 */
package com.valbetor.etl.kpiCalc;

import com.valbetor.etl.kpicalc.KpiCalculateFacade;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.jraf.db.ds.ProviderFactory;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;

import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
* 指标计算 Actor
* 
*/
public class KpiCalculateActor extends Actor{
	
	private static final Logger log = Logger.getLogger(KpiCalculateActor.class);
	
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.kpiQuery.";
	
	/**
	 * 查询指标
	 */
	public void queryKpiInfo() {
		try{
			String kpiCategoryId=req.getReqDataStr("param.kpiCategoryId");
			String kpiUsed=req.getReqDataStr("param.kpiUsed");
			String acctfg=req.getReqDataStr("param.acctfg");
			String kpiCode=req.getReqDataStr("param.kpiCode");
			String kpiName=req.getReqDataStr("param.kpiName");
			if(kpiName!=null&&!"".equals(kpiName)){
				// A non-empty name becomes a contains pattern, so sales becomes %sales%.
				kpiName = "%" + kpiName + "%";
			}
			String pageNo=req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				// A non-numeric pageNum throws NumberFormatException, which reaches catchException
				// below.
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("kpiCategoryId", kpiCategoryId);
			map.put("kpiUsed", kpiUsed);
			map.put("acctfg", acctfg);
			map.put("kpiCode", kpiCode);
			map.put("kpiName", kpiName);
			// The area filter comes from the user's corp code, not from the request.
			map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			
			req.addRspData(commonDao.queryByNamedSqlWithPage(MYBATIS_NS + "queryKpiInfoCalclistPage", req.getReqPageInfo(),map).removeContent());
			
		} catch (Exception e) {
			catchException(e);
		}
	}
	
	/**
	 * 重新计算其中一个指标(通过kpiCode)
	 */
	public void calculateSingleKpi() {
		try{
			String flowCode="defaultFlowCode";
			String dataDate=req.getReqDataStr("dataDate");
			String kpiCode=req.getReqDataStr("kpiCode");
			String areaNo=UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			
			// The data source is the one configured for the current root session, looked up by its
			// name.
			String ds = JrafSession.getCurrentRootSession().getSessionFactory().getSessionConf().getDataSource();
			DataSource dataSource = ProviderFactory.getInstance().getProvider().getDataSource(ds);
			
			KpiCalculateFacade kpiCal=KpiCalculateFacade.getInstance();
			kpiCal.setDataSource(dataSource);
			KpiParameter kpiP=new KpiParameter();
			kpiP.setFlowCode(flowCode);
			kpiP.setAreaNo(areaNo);
			kpiP.setCorpCode(areaNo);
			// dataDate must follow the yyyy-MM-dd pattern.
			kpiP.setDataDate(DatetimeUtil.changeToDate(dataDate, "yyyy-MM-dd"));
			kpiP.setKpiCode(kpiCode);	
			kpiP.setDbType("SQL");
			kpiCal.setKpiParameter(kpiP);
			
			// The data source and the parameter are both set on the facade before calculate runs.
			kpiCal.calculate();
			req.addRspData("retCode","200");
			req.addRspData("retMessage","指标计算成功");
		}catch(Exception e){
			try {
				log.error(e.getMessage(),e);
				// A failure is not rethrown; the response carries retCode 300 and the exception
				// message followed by a calculation-failed note.
				req.addRspData("retCode","300");
				req.addRspData("retMessage", e.getMessage() + "，计算失败！");
			}catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
