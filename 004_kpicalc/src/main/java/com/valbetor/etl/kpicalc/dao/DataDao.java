/*
 * Runs caller-supplied SQL on one JDBC connection and turns each row into a KpiDataVo in a keyed
 * map, one method for organisation rows and one for manager-plus-organisation rows. Both methods
 * read columns by position, stamp each value with the data date from the parameter and set null
 * values to zero. On failure they wrap the error in a RuntimeException, and they close the result
 * set and statement either way. The connection comes in through the constructor and is closed only
 * by closeConn, so the caller calls that after its queries.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDao {

	private static final Logger log = LoggerFactory.getLogger(DataDao.class);
	private Connection conn;

	public DataDao(Connection conn) {
		this.conn = conn;
	}

	public void closeConn() {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error("释放数据库连接失败");
				log.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 执行查询语句，获取机构计算结果数据
	 */
	public Map<String, KpiDataVo> queryOrgKpiData(String querySql,KpiExecuteParameter kpiParameter) {
		log.info("执行查询语句：" + querySql);
		Map<String, KpiDataVo> kpiDataMap = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			kpiDataMap = new HashMap<String, KpiDataVo>();
			statement = conn.prepareStatement(querySql);
			rs = statement.executeQuery();
			String kpiValue = null;
			String kpiValueUS=null;
			while (rs.next()) {
				// Column 1 is never read; column 2 is the organisation number, and a row with a
				// blank one is skipped.
				String orgNo = rs.getString(2);
				if(StringUtils.isNotBlank(orgNo)){
					KpiDataVo kpiData = new KpiDataVo();
					kpiData.setDataDate(kpiParameter.getDataDate());
					kpiData.setOrgNo(orgNo);
					kpiData.setKpiCode(rs.getString(3));
					kpiData.setAreaNo(rs.getString(4));
					kpiData.setExchType(rs.getString(5));
					kpiValue = rs.getString(6);
					kpiValueUS=rs.getString(7);
					// A SQL NULL becomes zero; a non-numeric string makes the BigDecimal
					// constructor throw, and the catch below rethrows that unchecked.
					kpiData.setKpiValue(kpiValue==null ? new BigDecimal(0):new BigDecimal(kpiValue));
					kpiData.setKpiValueUS(kpiValueUS==null ? new BigDecimal(0):new BigDecimal(kpiValueUS));
					// The key is the organisation number alone, so two rows for the same
					// organisation with different KPI codes leave only the later row in the map.
					kpiDataMap.put(orgNo, kpiData);
				}
			}
		}	catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Errors while closing are only logged, so they neither replace the returned map nor
			// hide an exception already thrown; the connection itself stays open.
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return kpiDataMap;
	}
	
	/**
	 * 执行查询语句，获取个人计算结果数据
	 */
	public Map<String, KpiDataVo> queryPerKpiData(String querySql,KpiExecuteParameter kpiParameter) {
		log.info("执行查询语句：" + querySql);
		Map<String, KpiDataVo> kpiDataMap = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			kpiDataMap = new HashMap<String, KpiDataVo>();
			statement = conn.prepareStatement(querySql);
			rs = statement.executeQuery();
			String kpiValue = null;
			String kpiValueUS=null;
			while (rs.next()) {
				// A row is kept only if both the manager number (column 2) and the organisation
				// number (column 3) are non-blank, so every column here is one position later than
				// in queryOrgKpiData.
				if(StringUtils.isNotBlank(rs.getString(2))&&StringUtils.isNotBlank(rs.getString(3))){
					KpiDataVo kpiData = new KpiDataVo();
					kpiData.setDataDate(kpiParameter.getDataDate());
					
					kpiData.setManagerNo(rs.getString(2));
					kpiData.setOrgNo(rs.getString(3));
					
					kpiData.setKpiCode(rs.getString(4));
					kpiData.setAreaNo(rs.getString(5));
					kpiData.setExchType(rs.getString(6));
					kpiValue = rs.getString(7);
					kpiValueUS=rs.getString(8);
					kpiData.setKpiValue(kpiValue==null ? new BigDecimal(0):new BigDecimal(kpiValue));
					kpiData.setKpiValueUS(kpiValueUS==null ? new BigDecimal(0):new BigDecimal(kpiValueUS));
					// The key joins the two numbers with no separator, so manager "12" with
					// organisation "3" and manager "1" with organisation "23" both give "123", and
					// the later row wins.
					kpiDataMap.put(kpiData.getManagerNo()+kpiData.getOrgNo(), kpiData);
				}
				
			}
		}	catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return kpiDataMap;
	}
}
