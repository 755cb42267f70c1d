/*
 * Loads one KPI at a time into the org wide table. deal builds SQL that left-joins the org range
 * from ca_tmp_dept to the KPI's values for the data date, and reads the result into a map. It then
 * fills the same map with values from six earlier period ends and, for attribute "00", with
 * expansion KPIs. Finally it inserts the rows and commits. The join helpers read the kpi field, so
 * deal must set it before they run.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.dao.KpiSummaryWDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.PiOrgKpiW;
import com.valbetor.etl.kpicalc.util.DateParamConverter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 处理指标的机构数据
 */
public class DataTransferOrg {

	private static Logger log = Logger.getLogger(DataTransferOrg.class);
	private KpiSummaryWDao dao;
	/**
	 * Supplies the source and target table names and the privateFlag that narrows the org range.
	 */
	private KpiSummaryWParamter summaryParam;
	private String dataDateStr;
	private Date dataDate;
	private DateParamConverter dpc;
	
	//当前正在处理的指标
	private CaTmpKpiInfo kpi;

	/**
	 * 查询结果中 kpi_value、kpi_value_us 所在的列号
	 */
	public static final int[] KPI_VALUE_INDEX = new int[] { 2 ,3 };

	public static final int[] KPI_VALUE_INDEX_PER = new int[] { 2 ,3 };
	
	
	/**
	 * 
	 * @param kpiDao	数据访问接口
	 * @param etlParam	加载指标宽表的条件参数
	 */
	public DataTransferOrg(KpiSummaryWDao kpiDao ,KpiSummaryWParamter etlParam) {
		this.dao = kpiDao;
		this.summaryParam = etlParam;
		this.dataDate =  etlParam.getDataDate();
		// dataDateStr is only used in log text; dpc derives the month, quarter, half-year and year
		// ends before dataDate.
		this.dataDateStr = DatetimeUtils.formatDate(dataDate, "yyyy-MM-dd");
		this.dpc = new DateParamConverter(this.dataDate);
	}
	
	/**
	 * 生成指定指标、指定日期的机构数据查询语句
	 * @param kpi	指标
	 * @param date	数据日期
	 * @return 查询语句
	 */
	private String getQuerySql(CaTmpKpiInfo kpi, Date date) {
    	String querySql = "" ;
    	String srcTable = "";
    	String filter = "";
    	
    	String dateStr = DatetimeUtils.formatDate(date, "yyyy-MM-dd");
    	srcTable = summaryParam.getPiOrgTable();
		// Filters the source table to one KPI code and one date literal; user values go through
		// quoteLiteral first.
		filter = " where kpi_code='" + quoteLiteral(kpi.getKpiCode()) +"' and data_date= date '" + dateStr + "' ";
    	
		//生成目标机构 范围表
		String rangeSql  = " select distinct p_deptcode from ca_tmp_dept where flow_code = '"+ quoteLiteral(kpi.getFlowCode())+"'";
		
	    if (summaryParam.isPrivateFlag()) {
	    	rangeSql = rangeSql + "  and  areano = '"+quoteLiteral(kpi.getAreaNo())+"' ";
		}
	    String dataSql =  " SELECT org_no ,kpi_value, kpi_value_us,mbo_value from " + srcTable + filter;
	    
	    //左关联，范围内的每个机构都有一行
	    querySql = " select a.p_deptcode,b.kpi_value,b.kpi_value_us,b.mbo_value  " +
	    		" from ( "+rangeSql+") a  left join ("+dataSql+") b on a.p_deptcode = b.org_no ";

		log.debug("查询语句："+querySql);
		return querySql;
    }

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String quoteLiteral(String value) {
		// Doubles single quotes so a value stays one literal, e.g. O'B becomes O''B; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	 
	 /**
	 * 对指定指标执行ETL
	 * @param kpi 当前指标
	 */
	public void deal(CaTmpKpiInfo kpi) {
		
    	// Kept in a field so the join helpers below build their queries for this KPI.
    	this.kpi = kpi;
 
		log.debug("指标 （"+kpi.getKpiName()+"），考核对象为【机构】处理");
    	
		Map<String, PiOrgKpiW> mMap = null;
    	String hql = getQuerySql(kpi , dataDate);

		mMap = dao.queryMainKpiDataList(hql,kpi,summaryParam);
		
		// When there is no main data, the method returns before any join, insert or commit for
		// this KPI.
		if (mMap == null || mMap.isEmpty() ) {
			log.debug("指标" + kpi.getKpiCode() +"的日期"+ dataDateStr+"，数据为空，跳过");
			return;
		}
		
		//处理BGN
		joinBgnM(mMap);
		joinBgnQ(mMap);
		joinBgnHy(mMap);
		joinBgnY(mMap);
		//处理LastYearMonthAndQuarter
		joinLastYM(mMap);
		joinLastYQ(mMap);
		
		//处理扩展指标
		if (kpi.getKpiAttribute().equals("00") ) {
			dealExpandKpi(mMap); 
		}
		
		log.debug("插入新数据到 机构业绩汇总表-宽表:"+ summaryParam.getPiOrgWTable() + ",记录数："+mMap.size());
		dao.insertKpiOrgLoop(kpi,  mMap, summaryParam);
		
		//数据提交
		dao.commit();
	}
	
	/**
	 * 处理扩展性指标数据
	 */
	private void dealExpandKpi(Map<String, PiOrgKpiW> mMap) {
		// The list is queried for the current KPI. The loop variable hides the field, so each
		// expansion KPI's own code and attribute reach joinKpiValue.
		List<CaTmpKpiInfo> expandList = dao.queryExpandKpiList(summaryParam,kpi);
			
		for (CaTmpKpiInfo kpi : expandList) {
			joinKpiValue(mMap ,kpi , "扩展指标"+kpi.getKpiCode()+"数据处理" , kpi.getKpiAttribute());
		}
	}
	
	/**
	 * 上月末
	 * @param mMap
	 */
	private void joinBgnM(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标上月末值");
		String hql = getQuerySql(this.kpi, dpc.getLastMonthEnd());
		
		// The two property names pair in order with the indexes in KPI_VALUE_INDEX, so the
		// previous month-end kpi_value and kpi_value_us fill kpiValueBgnM and kpiValueBgnMUS.
		boolean valid = dao.joinOrgKpiValue(mMap, hql, new String[] { "kpiValueBgnM", "kpiValueBgnMUS" }, KPI_VALUE_INDEX);
		
		if (!valid) {
			throw new RuntimeException("指标值（上月末）查询失败");
		}
	}
	

	/**
	 * 上季末
	 * @param mMap
	 */
	private void joinBgnQ(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标上季末值");
		String hql = getQuerySql(this.kpi , dpc.getLastQuarterEnd());
		
		boolean valid = dao.joinOrgKpiValue(mMap, 
									hql, 
									new String[] { "kpiValueBgnQ", "kpiValueBgnQUS" }, 
									KPI_VALUE_INDEX);
		
		if (!valid) {
			throw new RuntimeException("指标值（上季末）查询失败");
		}
	}
	
	/**
	 * 上半年末
	 * @param mMap
	 */
	private void joinBgnHy(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标上半年末");
		String hql = getQuerySql(this.kpi, dpc.getLastHalfYearEnd());
		
		boolean valid = dao.joinOrgKpiValue(mMap, 
				hql, 
				new String[] { "kpiValueBgnHy", "kpiValueBgnHyUS" }, 
				KPI_VALUE_INDEX);

		if (!valid) {
			throw new RuntimeException("指标值（上半年末）查询失败");
		}
	}
	
	/**
	 * 上年末
	 * @param mMap
	 */
	private void joinBgnY(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标上年末");
		
		String hql = getQuerySql(this.kpi, dpc.getLastYearEnd());
		
		boolean valid = dao.joinOrgKpiValue(mMap, 
				hql, 
				new String[] { "kpiValueBgnY", "kpiValueBgnYUS" }, 
				KPI_VALUE_INDEX);

		if (!valid) {
			throw new RuntimeException("指标值（上年末）查询失败");
		}
	}
	
	/**
	 * 上年同月末
	 * @param mMap
	 */
	private void joinLastYM(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标-上年同月末");
		String hql = getQuerySql(this.kpi , dpc.getLastYearSameEndMonth());
		
		boolean valid = dao.joinOrgKpiValue(mMap, 
									hql, 
									new String[] { "kpiValueLastYm", "kpiValueLastYmUS" },
									KPI_VALUE_INDEX);

		if (!valid) {
			throw new RuntimeException("指标值（上年同月末）查询失败");
		}
	}
	
	/**
	 * 上年同季末
	 * @param mMap
	 */
	private void joinLastYQ(Map<String, PiOrgKpiW> mMap) {
		log.debug("关联指标-上年同季末");

		String hql = getQuerySql(this.kpi , dpc.getLastYearSameEndQuarter());
		boolean valid = dao.joinOrgKpiValue(mMap, 
									hql, 
									new String[] { "kpiValueLastYq", "kpiValueLastYqUS" }, 
									KPI_VALUE_INDEX);

		if (!valid) {
			throw new RuntimeException("指标值（上年同季末）查询失败");
		}
	}
	
	/**
	 * @param mMap
	 * @param kpi	需要加入的指标
	 * @param kpiName	指标名称，为显示用途
	 * @param flag	 00:当前外带的指标 ，否则是被带入的扩展性指标
	 */
	private void joinKpiValue(Map<String, PiOrgKpiW> mMap, CaTmpKpiInfo kpi, String kpiName, String flag) {
		log.debug("处理指标：" + kpiName);
		
		// The query is built even for flag "00", but it is only run in the else branch; for "00"
		// valid stays true and nothing is joined.
		String hql = getQuerySql(kpi , dataDate);

		boolean valid = true;
		String[] srcCols = null;
		
		if (flag.equals("00")) {
			//表示当前正在处理的指标
			srcCols = new String[] { "kpiValue", "kpiValueUS" };
		} else {
			//某个外带的指标
			srcCols = new String[] { "kpiValue" + flag, "kpiValue" + flag + "US" } ;
			valid = dao.joinOrgKpiValue(mMap, hql, srcCols, KPI_VALUE_INDEX);
		}

		if (!valid) {
			throw new RuntimeException("指标值（ " + kpiName + "）查询失败");
		}
	}
	
	
}
