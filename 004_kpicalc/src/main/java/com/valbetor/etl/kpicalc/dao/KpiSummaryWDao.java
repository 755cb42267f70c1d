/*
 * Reads KPI definitions and target values through named MyBatis statements, and runs SQL strings
 * built by the caller on the session's JDBC connection. The results become maps of org-level or
 * manager-level KPI records. Extra result columns are then copied into those records through
 * setters found by reflection, and each map is written to its table by deleting the KPI's rows for
 * the date and area and inserting one row per record. All methods share one SqlSession, so work
 * from several calls forms one transaction. The usual order is to query the main map, join into
 * it, run an insert loop, then call commit.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.entity.ApMboOrgValue;
import com.valbetor.etl.kpicalc.entity.ApMboPersonValue;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.PiOrgKpiPersonW;
import com.valbetor.etl.kpicalc.entity.PiOrgKpiW;
import com.valbetor.etl.kpicalc.summaryW.KpiSummaryWParamter;
import com.valbetor.etl.kpicalc.summaryW.KpiSummaryWUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiSummaryWDao{

	Logger log=LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Supplies both the named statements and the raw connection for the hand-run SQL, so both
	 * kinds of work share one transaction.
	 */
	private  SqlSession sqlSession;

	/**
	 * Prefix joined to each statement id, e.g. "queryKpiList" becomes the full id in this
	 * namespace.
	 */
	private static final String MYBATIS_NS_KPISUMMARYW = "com.valbetor.etl.kpicalc.db.kpiSummaryW.";
	
	public KpiSummaryWDao(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}
	
	/**
	 * @Description: sql提交 
	 */
	public void commit() {
		// Only commit and close check for a null session; with a null session they do nothing.
		if (null != sqlSession ) {
			sqlSession.commit();
		}
	}

	/**
	 * @Description:清掉连接 
	 */
	public void close() {
		if (null != sqlSession ) {
			sqlSession.close();
		}
	}
	
	
	/**
	 * Passes the KPI code filter, area number and flow code as string parameters and returns the
	 * mapper's list unchanged.
	 */
	public List<CaTmpKpiInfo> queryKpiList(KpiSummaryWParamter globalV){
		List<CaTmpKpiInfo> kpiList = null;
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("kpiCode", globalV.getKpiCodeFilter());
		params.put("areaNo", globalV.getAreaNo());
		params.put("flowCode", globalV.getFlowCode());
		kpiList = sqlSession.selectList(MYBATIS_NS_KPISUMMARYW + "queryKpiList", params);		
		return kpiList;
	}
	
	
	
	/**
	 * Expects columns 1 org number, 2 KPI value, 3 US value, 4 target value. Rows with a blank
	 * column 3 are skipped. Records are keyed by org number, so a repeated org number keeps the
	 * later row. For example, ("A01","12.5","3","") gives value 12.5, US value 3 and a null target
	 * value.
	 */
	public Map<String, PiOrgKpiW> queryMainKpiDataList(String hql, CaTmpKpiInfo kpi, KpiSummaryWParamter param) {
		Map<String, PiOrgKpiW> mMap = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			// The SQL runs exactly as passed, with no bound parameters.
			statement = sqlSession.getConnection().prepareStatement(hql);
			rs = statement.executeQuery();
			mMap = new HashMap<String, PiOrgKpiW>();
			String kpiValue = null;
			String kpiVauleUS = null;
			String mboValue = null;
			while(rs.next()) {
				if(!StringUtils.isBlank(rs.getString(3))) {
					PiOrgKpiW kpiData = new PiOrgKpiW();
					kpiData.setAreaNo(kpi.getAreaNo());
					kpiData.setOrgNo(rs.getString(1));
					kpiData.setKpiCode(kpi.getKpiCode());
					kpiData.setExchType(kpi.getExchType());
					kpiData.setDataDate(param.getDataDate());
					kpiValue = rs.getString(2);
					kpiVauleUS = rs.getString(3);
					mboValue = rs.getString(4);
					// A blank string becomes null, not zero. Non-numeric text throws
					// NumberFormatException, which the SQLException handler does not catch, so it
					// reaches the caller.
					kpiData.setKpiValue(StringUtils.isBlank(kpiValue) ? null : new BigDecimal(kpiValue));
					kpiData.setKpiValueUS(StringUtils.isBlank(kpiVauleUS) ? null : new BigDecimal(kpiVauleUS));
					kpiData.setMboValue(StringUtils.isBlank(mboValue) ? null : new BigDecimal(mboValue));
					mMap.put(rs.getString(1), kpiData);
				}
			}

		}catch (SQLException e) {
			// Returning null on a query failure lets callers tell failure apart from no rows,
			// which gives an empty map.
			mMap = null;
			e.printStackTrace();
		} finally {
			// Closes only the result set and statement; the connection belongs to the session and
			// stays open.
			try {
				if(rs != null) rs.close();
				if(statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return mMap;
	}

	
	/**
	 * Deletes this KPI's rows for the date and area, then inserts every map entry. The inserts are
	 * not committed here, so the caller must call commit afterwards. Each record is given the
	 * table name, which changes the objects held in the caller's map.
	 */
	public void insertKpiOrgLoop(CaTmpKpiInfo kpi, Map<String, PiOrgKpiW> dataMap, KpiSummaryWParamter kpiParam) {
		String dataTable = kpiParam.getPiOrgWTable();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("dataTable", dataTable);
		paramsMap.put("dataDate", kpiParam.getDataDate());
		paramsMap.put("areaNo", kpiParam.getAreaNo());
		paramsMap.put("kpiCode", kpi.getKpiCode());
		sqlSession.delete(MYBATIS_NS_KPISUMMARYW + "deleteKpiWData", paramsMap);
		// Committing at once makes the delete stick even if later inserts fail or are rolled back.
		sqlSession.commit();
		for(String orgNo : dataMap.keySet()) {
			PiOrgKpiW orgKpi = dataMap.get(orgNo);
			orgKpi.setDataTable(dataTable);
			sqlSession.insert(MYBATIS_NS_KPISUMMARYW + "insertOrgKpiW", orgKpi);
		}
	}
	
	 public boolean checkIsPartition(String table) {
		 boolean flag = false;
		 Map<String, String> paramsMap = new HashMap<String, String>();
		 paramsMap.put("tableName", table);
		 String areaFlag = sqlSession.selectOne(MYBATIS_NS_KPISUMMARYW + "checkIsPartition", paramsMap);
		 // True only when the query returns exactly "1"; null, blank or any other value gives
		 // false.
		 if(!StringUtils.isBlank(areaFlag) && areaFlag.equals("1")) {
			 flag = true;
		 }
		 return flag;
	 }
	 
	 
	 
	 
	 
	 /**获取扩展指标列表**/
	public List<CaTmpKpiInfo> queryExpandKpiList(KpiSummaryWParamter globalV, CaTmpKpiInfo mainKpi) {
		List<CaTmpKpiInfo> kpiList = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainKpiCode", mainKpi.getMainKpiCode());
		params.put("areaNo", globalV.getAreaNo());
		params.put("sysID", globalV.getSystemCode());
		params.put("ruleSortNo", mainKpi.getRuleSortNo());
		params.put("sumWay", mainKpi.getSumWay());
		params.put("flowCode", mainKpi.getFlowCode());
		kpiList = sqlSession.selectList(MYBATIS_NS_KPISUMMARYW + "getExpandKpi", params);		
		return kpiList;
	}
	
	
	/**
	 * Passes the caller's map straight to the mapper, so its keys must match the statement's
	 * parameter names.
	 */
	public List<ApMboOrgValue> queryOrgMboValue(Map<String, Object> params) {
		List<ApMboOrgValue> mboList = null;
		mboList = sqlSession.selectList(MYBATIS_NS_KPISUMMARYW + "queryOrgKpiMboValue", params);		
		return mboList;
	}
	
	public List<ApMboPersonValue> queryPerMboValue(Map<String, Object> params) {
		List<ApMboPersonValue> mboList = null;
		mboList = sqlSession.selectList(MYBATIS_NS_KPISUMMARYW + "queryPerKpiMboValue", params);		
		return mboList;
	}
	
	/**
	 * @Description: 将关联指标计算的结果插入至主指标中
	 */
	public boolean joinOrgKpiValue(Map<String, PiOrgKpiW> mMap, String hql, String[] targetCols, int[] srcColIndex) {
		// Copies result columns into records already in the map. Column 1 is the org number, and
		// targetCols[i] is filled from column srcColIndex[i], so srcColIndex needs at least as
		// many entries as targetCols. Returns false on any exception.
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean valid = true;
		try {
			statement = sqlSession.getConnection().prepareStatement(hql);
			rs = statement.executeQuery();
			PiOrgKpiW kpi = null;
			String orgNo = null;
			Class kClass = null;
			Method setMethod = null;
			String setMethodStr = null;
			while(rs.next()) {
				orgNo = rs.getString(1);
				// Rows whose org number is not in the map are ignored. If one org has several
				// rows, the last row's values stay.
				if(!StringUtils.isBlank(orgNo) && mMap.get(orgNo) != null) {
					kpi = mMap.get(orgNo);
					kClass = kpi.getClass();
					int cNums = targetCols.length;
					for(int ci = 0; ci < cNums; ci++) {
						// Builds the setter name from the field name, e.g. "kpiValue" gives
						// "setKpiValue". getDeclaredMethod finds only methods declared on the
						// record's own class, not inherited ones, and a missing setter ends the
						// whole join with false.
						setMethodStr = "set" + targetCols[ci].substring(0, 1).toUpperCase() + targetCols[ci].substring(1, targetCols[ci].length());
						setMethod = kClass.getDeclaredMethod(setMethodStr, BigDecimal.class);
						// getDouble returns 0 for SQL NULL, so a null source is stored as zero.
						// The BigDecimal keeps the double's exact binary value, so 0.1 is stored
						// as 0.1000000000000000055511151231257827….
						setMethod.invoke(kpi, new BigDecimal(rs.getDouble(srcColIndex[ci])));
					}
				}
			}
			
		} catch (Exception e) {
			// An exception partway through leaves the records updated before it unchanged back, so
			// the map can be partly joined.
			valid = false;
			e.printStackTrace();
		} finally {
			try {
				if(rs != null) rs.close();
				if(statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return valid;
	}
	
	/**
	 * Expects columns 1 manager number, 2 org number, 3 value, 4 US value, and 5 target value when
	 * mboFlag is set. Rows missing either number are skipped. The key joins both numbers with no
	 * separator, so ("M1","23") and ("M12","3") both give "M123", and the later row replaces the
	 * earlier one.
	 */
	public Map<String, PiOrgKpiPersonW> queryPerMainKpiDataList(String hql, CaTmpKpiInfo kpiInfo,KpiSummaryWParamter globalV, boolean mboFlag) {
		Map<String, PiOrgKpiPersonW> mMap = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			log.info("查询sql:"+hql);
			statement = sqlSession.getConnection().prepareStatement(hql);
			rs = statement.executeQuery();
			mMap = new HashMap<String, PiOrgKpiPersonW>();
			String kpiValue = null;
			String kpiVauleUS = null;
			String mboValue = null;
			while(rs.next()) {
				if(StringUtils.isBlank(rs.getString(1)) || StringUtils.isBlank(rs.getString(2))) continue;
				PiOrgKpiPersonW kpi = new PiOrgKpiPersonW();
				kpi.setAreaNo(kpiInfo.getAreaNo());
				kpi.setManagerNo(rs.getString(1));
				kpi.setOrgNo(rs.getString(2));
				kpi.setKpiCode(kpiInfo.getKpiCode());
				kpi.setExchType(kpiInfo.getExchType());
				kpiValue = rs.getString(3);
				kpiVauleUS = rs.getString(4);
				// With mboFlag false, column 5 is never read and the record's target value is left
				// unset.
				if(mboFlag) {
					mboValue = rs.getString(5);
					kpi.setMboValue(StringUtils.isBlank(mboValue) ? null : new BigDecimal(mboValue));
				}
				kpi.setKpiValue(StringUtils.isBlank(kpiValue) ? null : new BigDecimal(kpiValue));
				kpi.setKpiValueUS(StringUtils.isBlank(kpiVauleUS) ? null : new BigDecimal(kpiVauleUS));
				kpi.setDataDate(globalV.getDataDate());
				mMap.put(rs.getString(1)+rs.getString(2), kpi);
			}

		}catch (SQLException e) {
			mMap = null;
			e.printStackTrace();
		} finally {
			try {
				if(rs != null) rs.close();
				if(statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return mMap;
	}
	
	
	/**
	 * @Description: 将关联指标计算的结果插入至主指标中
	 */
	public boolean joinPerKpiValue(Map<String, PiOrgKpiPersonW> mMap, String hql, String[] targetCols, int[] srcColIndex) {
		// Works like joinOrgKpiValue, but column 1 is the manager number and column 2 the org
		// number. The lookup key is manager plus org, matching the keys built by
		// queryPerMainKpiDataList. Errors go to the logger.
		boolean valid = true;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = sqlSession.getConnection().prepareStatement(hql);
			rs = statement.executeQuery();
			PiOrgKpiPersonW kpi = null;
			String orgNo = null;
			String managerNo = null;
			Class kClass = null;
			Method setMethod = null;
			String setMethodStr = null;
			while(rs.next()) {
				orgNo = rs.getString(2);
				managerNo = rs.getString(1);
				if(!StringUtils.isBlank(orgNo) && !StringUtils.isBlank(managerNo) && mMap.get(managerNo+orgNo) != null) {
					kpi = mMap.get(managerNo+orgNo);
					kClass = kpi.getClass();
					int cNums = targetCols.length;
					for(int ci = 0; ci < cNums; ci++) {
						setMethodStr = "set" + targetCols[ci].substring(0, 1).toUpperCase() + targetCols[ci].substring(1, targetCols[ci].length());
						setMethod = kClass.getDeclaredMethod(setMethodStr, BigDecimal.class);
						setMethod.invoke(kpi, new BigDecimal(rs.getDouble(srcColIndex[ci])));
					}
				}
			}
			
		} catch (Exception e) {
			valid = false;
			log.error(e.getMessage(),e);
		} finally {
			try {
				if(rs != null) rs.close();
				if(statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return valid;
	}
	
	
	/**
	 * @Description: 将关联指标计算的结果累加至主指标中，并返回查询到的全部明细
	 */
	public List<KpiDataVo> joinPerKpiValueTotal(Map<String, PiOrgKpiPersonW> mMap, String hql, String[] targetCols, int[] srcColIndex) {
		// Expects at least ten columns. Every row becomes a KpiDataVo in the returned list,
		// whether or not it matches a record. The map is looked up by manager number alone, so it
		// must be keyed that way, not by manager plus org.
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<KpiDataVo> kvList = null;
		try {
			statement = sqlSession.getConnection().prepareStatement(hql);
			rs = statement.executeQuery();
			PiOrgKpiPersonW kpi = null;
			String managerNo = null;
			Class kClass = null;
			Method setMethod = null;
			String setMethodStr = null;
			Method getMethod = null;
			String getMethodStr = null;
			kvList = new ArrayList<KpiDataVo>();
			String kpiValue = null;
			String kpiValueUS = null;
			while(rs.next()) {
				managerNo = rs.getString(2);
				KpiDataVo vk = new KpiDataVo();
				// Column 10 is parsed as an eight-digit year, month and day string.
				vk.setDataDate(DatetimeUtils.convertStrToDate(rs.getString(10), "yyyyMMdd"));
				vk.setAreaNo(rs.getString(1));
				vk.setManagerNo(rs.getString(2));
				vk.setOrgNo(rs.getString(3));
				vk.setKpiCode(rs.getString(4));
				vk.setVirtualFlag(rs.getString(5));
				vk.setExchType(rs.getString(6));
				kpiValue = rs.getString(7);
				kpiValueUS = rs.getString(8);
				vk.setKpiValue(StringUtils.isBlank(kpiValue) ? null : new BigDecimal(kpiValue));
				vk.setKpiValueUS(StringUtils.isBlank(kpiValueUS) ? null : new BigDecimal(kpiValueUS));
				kvList.add(vk);
				
				if(!StringUtils.isBlank(managerNo) && mMap.get(managerNo) != null) {
					kpi = mMap.get(managerNo);
					kClass = kpi.getClass();
					int cNums = targetCols.length;
					for(int ci = 0; ci < cNums; ci++) {
						setMethodStr = "set" + targetCols[ci].substring(0, 1).toUpperCase() + targetCols[ci].substring(1, targetCols[ci].length());
						getMethodStr = "get" + targetCols[ci].substring(0, 1).toUpperCase() + targetCols[ci].substring(1, targetCols[ci].length());
						setMethod = kClass.getDeclaredMethod(setMethodStr, BigDecimal.class);
						getMethod = kClass.getDeclaredMethod(getMethodStr);
						// Passes the field's current getter value and the row's value to
						// KpiSummaryWUtil.addTwoBigDecimal and stores the result, so each later
						// row for the same manager builds on the value left by the earlier rows.
						setMethod.invoke(kpi, KpiSummaryWUtil.addTwoBigDecimal((BigDecimal)getMethod.invoke(kpi), new BigDecimal(rs.getDouble(srcColIndex[ci])))); //累计
					}
				}
			}
			
		} catch (Exception e) {
			// On failure the detail list is dropped and null is returned, but records already
			// updated in the map keep their changes.
			kvList = null;
			log.error(e.getMessage(),e);
		} finally {
			try {
				if(rs != null) rs.close();
				if(statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return kvList;
	}
	
	
	
	
	
	/**
	 * @Description: 插入明细表循环数据
	 */
	public void insertKpiPerDetailWLoop(CaTmpKpiInfo kpi, Map<String, PiOrgKpiPersonW> dataMap,KpiSummaryWParamter globalV) {
		// Same delete, commit, then insert sequence as insertKpiOrgLoop, aimed at the detail table
		// and its own insert statement. The inserts still need a commit from the caller.
		String dataTable = globalV.getPerDetailWTable();
		Iterator<String> iterator = dataMap.keySet().iterator();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("dataTable", dataTable);
		paramsMap.put("dataDate", globalV.getDataDate());
		paramsMap.put("areaNo", globalV.getAreaNo());
		paramsMap.put("kpiCode", kpi.getKpiCode());
		sqlSession.delete(MYBATIS_NS_KPISUMMARYW + "deleteKpiWData", paramsMap);
		sqlSession.commit();
		while(iterator.hasNext()) {
			String key = iterator.next();
			PiOrgKpiPersonW perKpi = dataMap.get(key);
			perKpi.setDataTable(dataTable);
			sqlSession.insert(MYBATIS_NS_KPISUMMARYW + "insertPerDetailW", perKpi);
		}
	}
	
	/**
	 * @Description: 插入汇总表
	 */
	public void insertKpiPerTotalWLoop(CaTmpKpiInfo kpi, Map<String, PiOrgKpiPersonW> dataMap, KpiSummaryWParamter globalV) {
		// Same sequence again for the total table, using the total insert statement. The inserts
		// are left uncommitted.
		String dataTable = globalV.getPerTotalWTable();
		Iterator<String> iterator = dataMap.keySet().iterator();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("dataTable", dataTable);
		paramsMap.put("dataDate", globalV.getDataDate());
		paramsMap.put("areaNo", globalV.getAreaNo());
		paramsMap.put("kpiCode", kpi.getKpiCode());
		sqlSession.delete(MYBATIS_NS_KPISUMMARYW + "deleteKpiWData", paramsMap);
		sqlSession.commit();
		while(iterator.hasNext()) {
			String key = iterator.next();
			PiOrgKpiPersonW perKpi = dataMap.get(key);
			perKpi.setDataTable(dataTable);
			sqlSession.insert(MYBATIS_NS_KPISUMMARYW + "insertPerTotalW", perKpi);
		}
	}
	
	

	/**
	 *删除汇总W指标的数据
	 */
	public void deleteKpiWData(KpiSummaryWParamter summaryParam, String[] wTaleArray) {
		// Deletes the date and area rows in each named table. The table name goes under the key
		// "wTable" in one reused map, and no kpiCode is set, unlike the insert loops' calls to the
		// same statement. Nothing is committed here, and an empty array deletes nothing.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("dataDate", summaryParam.getDataDate());
		paraMap.put("areaNo", summaryParam.getAreaNo());
		for(String wTable : wTaleArray) {
			paraMap.put("wTable", wTable);
			sqlSession.delete(MYBATIS_NS_KPISUMMARYW + "deleteKpiWData", paraMap);
		}
		
	}
}
