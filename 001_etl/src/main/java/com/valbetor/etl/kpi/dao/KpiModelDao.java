/*
 * Reads KPI model metadata through MyBatis statements in the public kpiQuery namespace:
 * data-collection columns, one column, dictionary rows and a data source's table. The SqlSession
 * is fetched from commonDao on every call rather than kept in a field.
 */
package com.valbetor.etl.kpi.dao;

import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****
 * 指标模型Dao
 *
 */
public class KpiModelDao {
	
	private CommonDao commonDao;
	
	//构造函数
	public KpiModelDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	/*****
	 * 根据参数侧查询数据采集字段
	 * @param dataSrc：参数侧
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<MoKpiDataCol> queryDataCols(String dataSrc){
		// The data source code is passed as the sole parameter of the queryDataSrc statement,
		// which yields the column list.
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryDataSrc", dataSrc);
	}
	
	/*****
	 * 根据参数侧和数据采集字段编号查询数据采集字段
	 * @param dataSrc：参数侧
	 * @param dataColumn：数据采集字段编号
	 * @return
	 */
	public MoKpiDataCol queryDataCol(String dataSrc, String dataColumn){
		Map<String, String> param = new HashMap<String, String>();
		param.put("dataSrc", dataSrc);
		param.put("dataColumn", dataColumn);
		// selectOne returns null when no row matches, and MyBatis throws if more than one row
		// matches.
		return commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryDataCol", param);
	}
	
	/*****
	 * 根据字典项参数查询数据字典
	 * @param sql:字典项参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> queryDictSql(String sql){
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The argument named sql is bound under the key paraTp, the name the queryPamsSql
		// statement reads.
		param.put("paraTp", sql);
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryPamsSql", param);
	}
	
	/******
	 * 根据数据来源查询表名称
	 * @param dataSrc：数据来源
	 * @return
	 */
	public MoKpiDataTable getTableName(String dataSrc){
		// The data source code alone selects the table row, through selectOne.
		return commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.getTableName", dataSrc);
	}
	
}
