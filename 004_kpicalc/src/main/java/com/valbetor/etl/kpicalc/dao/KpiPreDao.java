package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.type.BooleanCharacter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.entity.CaTmpExch;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.MoDadTable;
import com.valbetor.etl.kpicalc.entity.MoKpiBase;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.kpicalc.entity.MoKpiDerive;
import com.valbetor.etl.kpicalc.entity.MoKpiInfo;
import com.valbetor.etl.kpicalc.entity.PcmcDept;
import com.valbetor.etl.kpicalc.pretreat.KpiPretreat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KPI预处理dao类
 *
 */
public class  KpiPreDao {
	
	/**
	 * mybatis的主线程connection
	 */
	private SqlSession sqlSession;
	
	/**
	 * mybatis的表名空间
	 */
	private static final String KPIPRE = "com.valbetor.etl.kpicalc.kpiPre.";
	/**
	 * 日志
	 */
	private Logger logger = LoggerFactory.getLogger(KpiPretreat.class);
	
	/**
	 * 私有构造方法,供静态方法调用
	 */
	private KpiPreDao() {
		
	}
	
	/**
	 * 初始化
	 * @param sqlSession kpi计算任务主线程connection
	 * @return KpiPreDao
	 */
	public synchronized static KpiPreDao getInstance(SqlSession sqlSession) {
		// Each call builds a new instance bound to the given session, so this is not a singleton;
		// synchronized only serialises construction.
		KpiPreDao preDao = new KpiPreDao();
		preDao.sqlSession = sqlSession;
		return preDao;
	}
	
	/**
	 * 查询某系统需要计算的kpi进行预处理
	 * @param parameter KpiParameter
	 * @return List<String>
	 */
	public List<String> queryKpiCodes(KpiParameter parameter) {
		return sqlSession.selectList(KPIPRE + "queryKpiCodes", parameter);
	}
	
	/**
	 * 根据kpiCode得到kpi对象
	 * @param parameter KpiParameter
	 * @return List<MoKpiInfo>
	 */
	public List<MoKpiInfo> queryMoKpiInfo(KpiParameter parameter) {
		return sqlSession.selectList(KPIPRE + "queryMoKpiInfo", parameter);
	}
	
	/**
	 * 查询predefine的kpi定义
	 * @param kpi MoKpiInfo
	 * @param dataDate 数据日期
	 * @return MoKpiBase
	 */
	public MoKpiBase queryMoKpiBase(MoKpiInfo kpi, Date dataDate) {
		Map<String, Object> params  = new HashMap<>();
		params.put("sysId", kpi.getSysId());
		params.put("taskId", kpi.getTaskId());
		params.put("kpiId", kpi.getKpiId());
		params.put("dataDate", dataDate);
		MoKpiBase moKpiBase = sqlSession.selectOne(KPIPRE + "queryMoKpiBase", params);
		return moKpiBase;
	}
	
	/**
	 * 查询predefine的kpi定义
	 * @param kpi MoKpiInfo
	 * @param dataDate 数据日期
	 * @return MoKpiDerive
	 */
	public MoKpiDerive queryMoKpiDerive(MoKpiInfo kpi, Date dataDate) {
		Map<String, Object> params  = new HashMap<>();
		params.put("sysId", kpi.getSysId());
		params.put("taskId", kpi.getTaskId());
		params.put("kpiId", kpi.getKpiId());
		params.put("dataDate", dataDate);
		MoKpiDerive moKpiDerive = sqlSession.selectOne(KPIPRE + "queryMoKpiDerive", params);
		return moKpiDerive;
	}
	
	/**
	 * 获取mo_kpi_data_table表中的数据源表
	 * @param dataSrc String
	 * @return MoKpiDataTable
	 */
	public MoKpiDataTable queryMoKpiDataTable(String dataSrc) {
		return sqlSession.selectOne(KPIPRE + "queryMoKpiDataTable", dataSrc);
	}
	
	/**
	 * 获取mo_kpi_data_table表中的数据源表
	 * @return Map<String,MoKpiDataTable>
	 */
	public Map<String,MoKpiDataTable> queryMoKpiDataTables() {
		// Reuses the same statement as the single-row lookup but with no parameter, keying results
		// by the dataSrc property; a duplicate dataSrc would collapse into one entry.
		return sqlSession.selectMap(KPIPRE + "queryMoKpiDataTable", "dataSrc");
	}
	
	/**
	 * 获取mo_kpi_data_col表中的数据源字段
	 * @param dataSrc String
	 * @return List<MoKpiDataCol>
	 */
	public List<MoKpiDataCol> queryMoKpiDataCols(String dataSrc) {
		return sqlSession.selectList(KPIPRE + "queryMoKpiDataCols", dataSrc);
	}
	
	/**
	 * 查询某列的币种字段
	 * @param dataSrc String
	 * @param ruleResolve String
	 * @return String
	 */
	public String queryCurrencyCol(String dataSrc, String ruleResolve) {
		Map<String, String> params  = new HashMap<>();
		params.put("dataSrc", dataSrc);
		params.put("column", ruleResolve);
		return sqlSession.selectOne(KPIPRE + "queryKpiCurrencyColumn", params);
	}
	
	/**
	 * 检查字段是否存在
	 * @param tableName String
	 * @param ruleResolve String
	 * @param ruleCondition String
	 * @return boolean
	 */
	public boolean checkColumnIsExist(String tableName, String ruleResolve, String ruleCondition) {

		try {
			Map<String, Object> params  = new HashMap<>();
			params.put("tableName", tableName);
			params.put("ruleResolve", ruleResolve);
			params.put("ruleCondition", ruleCondition);
			// The rows are discarded; this call serves only as a probe, since a statement that
			// fails against the table, column or condition throws.
			sqlSession.selectList(KPIPRE + "checkColumnIsExist", params);
		} catch(Exception e) {
			// Any failure, not only a missing column, is reported as false, and the stack trace
			// goes to standard error rather than the logger.
			e.printStackTrace();
			return false;
		}
		
		// Reached only when the probe statement ran without throwing, even if it returned no rows.
		return true;
	}
	
	/**
	 * 查询cp_config_sys_para来获取最大起息日天数配置项
	 * @return int 未配置时返回-1
	 */
	public int queryInterestDays() {
		Map<String, Object> map = sqlSession.selectOne(KPIPRE + "queryInterestDayParam");
		// A missing parameter row maps to -1, so callers must treat negative values as not
		// configured.
		if (null == map) {
			return -1;
		}
		
		// Assumes the driver returns the numeric column as BigDecimal; a null paraValue would
		// throw here, and a fractional value is truncated, e.g. 30.9 becomes 30.
		BigDecimal bd = (BigDecimal)map.get("paraValue");
		return bd.intValue();
	}
	
	/**
	 * mk_kpi_info只有系统空间才有存kpi定义
	 * 将mo中的带有超链接的＄＼{}替换成实际的字段
	 * @param parameter KpiParameter
	 */
	public void deleteCaTmpKpiInfo(KpiParameter parameter) {
		// Unlike the exchange-rate delete, this does not commit; the delete stays pending in the
		// caller's session until it commits.
		sqlSession.delete(KPIPRE + "deleteCaTmpKpiInfo", parameter);
	}
	
	/**
	 * mk_kpi_info只有系统空间才有存kpi定义
	 * 将mo中的带有超链接的＄＼{}替换成实际的字段
	 * @param tmpKpiInfo CaTmpKpiInfo
	 */
	public void insertCaTmpKpiInfo(CaTmpKpiInfo tmpKpiInfo) {
		sqlSession.insert(KPIPRE + "insertCaTmpKpiInfo", tmpKpiInfo);
	}
	
	/**
	 * mk_tmp_exch只有系统空间才有存汇率
	 * 将mo中的带有超链接的＄＼{}替换成实际的字段
	 * @param dataDate Date
	 * @param areaNo String
	 */
	public void deleteCaTmpExch(Date dataDate, String areaNo) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		sqlSession.delete(KPIPRE + "deleteCaTmpExch", parameter);
		// Commits right after the delete so the old rates are cleared before the inserts that
		// follow, which themselves are not committed here.
		sqlSession.commit();
	}
	
	/**
	 * mk_tmp_exch只有系统空间才有存汇率
	 * 将mo中的带有超链接的＄＼{}替换成实际的字段
	 * @param tmpExch CaTmpExch
	 */
	public void insertCaTmpExch(CaTmpExch tmpExch) {
		// Not committed here; the caller must commit the session to persist the inserted rate.
		sqlSession.insert(KPIPRE + "insertCaTmpExch", tmpExch);
	}
	
	/**
	 * 查询系统支持的币种和根据传入的取哪种币种汇率表的标志来查询并返回适当的币种List
	 * @param dataDate Date
	 * @param areaNo String
	 * @param areaFlag boolean
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> queryCurrencyArea(Date dataDate, String areaNo, boolean areaFlag) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		parameter.put("areaFlag", areaFlag);
		return sqlSession.selectList(KPIPRE + "queryCurrencyArea", parameter);
	}
	
	/**
	 * 查询中间价
	 * @param dataDate Date
	 * @param areaNo String
	 * @param currency String
	 * @param exchCurrency String
	 * @return BigDecimal
	 */
	public BigDecimal queryMidRate(Date dataDate, String areaNo, String currency, String exchCurrency) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		parameter.put("currency", currency);
		parameter.put("exchCurrency", exchCurrency);
		return sqlSession.selectOne(KPIPRE + "queryMidRate", parameter);
	}
	
	/**
	 * 查询中间价的单位
	 * @param dataDate Date
	 * @param areaNo String
	 * @param currency String
	 * @param exchCurrency String
	 * @return BigDecimal
	 */
	public BigDecimal queryMidRateUnit(Date dataDate, String areaNo, String currency, String exchCurrency) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		parameter.put("currency", currency);
		parameter.put("exchCurrency", exchCurrency);
		return sqlSession.selectOne(KPIPRE + "queryMidRateUnit", parameter);
	}
	
	/**
	 * 查询汇率
	 * @param dataDate Date
	 * @param areaNo String
	 * @param currency String
	 * @param exchCurrency String
	 * @return BigDecimal
	 */
	public BigDecimal queryExchRate(Date dataDate, String areaNo, String currency, String exchCurrency) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		parameter.put("currency", currency);
		parameter.put("exchCurrency", exchCurrency);
		return sqlSession.selectOne(KPIPRE + "queryExchRate", parameter);
	}
	
	/**
	 * 查询汇率的单位
	 * @param dataDate Date
	 * @param areaNo String
	 * @param currency String
	 * @param exchCurrency String
	 * @return BigDecimal
	 */
	public BigDecimal queryExchRateUnit(Date dataDate, String areaNo, String currency, String exchCurrency) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate", dataDate);
		parameter.put("areaNo", areaNo);
		parameter.put("currency", currency);
		parameter.put("exchCurrency", exchCurrency);
		return sqlSession.selectOne(KPIPRE + "queryExchRateUnit", parameter);
	}
	
	/**
	 * 表有没有分区标识字段
	 * @param tableName String
	 * @return boolean
	 */
	public boolean checkAreaPartition(String tableName) {
		MoDadTable table = this.queryMetadataTable(tableName);
		if (null == table) {
			return false;
		}
		
		// A table with no metadata row is treated as having no area partition.
		return BooleanCharacter.getBoolean(table.getAreaFlag()).isTrue();
	}
	
	/**
	 * 获取metadata表定义
	 * @param metadataTable String
	 * @return MoDadTable
	 */
	public MoDadTable queryMetadataTable(String metadataTable) {
		return sqlSession.selectOne(KPIPRE + "queryMetadataTable", metadataTable);
	}
	
	/**
	 * 表空间mto_tmp_para_org用于做配置项是否维护配置范围的检查
	 * @param dataDate Date
	 * @param areaNo String
	 * @param flowCode String
	 */
	public void deleteCaTmpParaOrg(Date dataDate, String areaNo, String flowCode) {
		Map<String, Object> parameter = new HashMap<>();
		// This delete receives the date as a yyyyMMdd string, e.g. 20240131, while queryParaCodes
		// passes a Date object; the mapped statements must match these types.
		parameter.put("dataDate", DatetimeUtils.formatDate(dataDate, "yyyyMMdd"));
		parameter.put("areaNo", areaNo);
		parameter.put("flowCode", flowCode);
		sqlSession.delete(KPIPRE + "deleteCaTmpParaOrg", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 表空间mto_tmp_para_org用于做配置项是否维护配置范围的检查的关联关系表
	 * @param dataDate Date
	 */
	public void deleteCaTmpParaOrgRel(Date dataDate) {
		Map<String, Object> parameter = new HashMap<>();
		// Same yyyyMMdd string format as deleteCaTmpParaOrg.
		parameter.put("dataDate", DatetimeUtils.formatDate(dataDate, "yyyyMMdd"));
		sqlSession.delete(KPIPRE + "deleteCaTmpParaOrgRel", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 查询可维护的配置项
	 * @param dataDate Date
	 * @param areaNo String
	 * @return List<String>
	 */
	public List<String> queryParaCodes(Date dataDate, String areaNo) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate",dataDate);
		parameter.put("areaNo", areaNo);
		return sqlSession.selectList(KPIPRE + "queryParaCodes", parameter);
	}
	
	/**
	 * 插入ca_tmp_para_org用来判断哪些可维护的配置项可以并到哪些机构，使用者KPI预处理的可维护配置项处理类
	 * @param dataDate String
	 * @param areaNo String
	 * @param flowCode String
	 * @return int
	 */
	public int insertParamFirst(String dataDate, String areaNo, String flowCode) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("dataDate", dataDate);
		hashMap.put("areaNo", areaNo);
		hashMap.put("flowCode", flowCode);
		// dataDate is passed through as given, so the caller must already supply it in the format
		// the statement compares against.
		return sqlSession.insert(KPIPRE + "insertCaTmpParaOrgFirst",hashMap);
	}
	
	/**
	 * 插入ca_tmp_para_org用来判断哪些可维护的配置项可以并到哪些机构
	 * @param dataDate String
	 * @param areaNo String
	 * @param flowCode String
	 * @return int
	 */
	public int insertParamForeach(String dataDate, String areaNo, String flowCode) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("dataDate", dataDate);
		hashMap.put("areaNo", areaNo);
		hashMap.put("flowCode", flowCode);
		return sqlSession.insert(KPIPRE + "insertParamForeach",hashMap);
	}
	
	/**
	 * 查询某个法人下的所有部门
	 * @param corpcode String
	 * @param datadate Date
	 * @return List<PcmcDept>
	 */
	public List<PcmcDept> queryPcmcDepts(String corpcode, Date datadate) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("corpcode",corpcode);
		parameter.put("datadate", datadate);
		return sqlSession.selectList(KPIPRE + "queryPcmcDept", parameter);
	}
	
	/**
	 * 查询当前部门
	 * @param corpcode String
	 * @param deptcode String
	 * @return PcmcDept
	 */
	public PcmcDept queryPcmcDept(String corpcode, String deptcode) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("corpcode",corpcode);
		parameter.put("deptcode", deptcode);
		// Shares the queryPcmcDept statement with the list query but passes deptcode and no
		// datadate; selectOne throws if more than one row matches.
		return sqlSession.selectOne(KPIPRE + "queryPcmcDept", parameter);
	}
	
	/**
	 * 查询上级部门
	 * @param corpcode String
	 * @param deptcode String
	 * @param dataDate Date
	 * @return PcmcDept
	 */
	public PcmcDept queryPPcmcDept(String corpcode, String deptcode, Date dataDate) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("corpcode",corpcode);
		parameter.put("deptcode", deptcode);
		parameter.put("datadate", dataDate);
		// The key is lowercase datadate here but dataDate elsewhere; the mapped statement expects
		// this exact name.
		return sqlSession.selectOne(KPIPRE + "queryPPcmcDept", parameter);
	}
	
	/**
	 * 查询值
	 * @param areaNo String
	 * @param deptcode String
	 * @param paraCode String
	 * @param dataDate Date
	 * @return BigDecimal
	 */
	public BigDecimal queryParaValue(String areaNo, String deptcode, String paraCode, Date dataDate) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("areaNo", areaNo);
		parameter.put("paraCode",paraCode);
		parameter.put("deptcode", deptcode);
		parameter.put("dataDate", dataDate);
		return sqlSession.selectOne(KPIPRE + "queryParaValue", parameter);
	}
	
	/**
	 * 查询mo_config_sys_para_org_rel中的机构号符合条件的记录的数目
	 * @param paraCode String
	 * @param paraColumn String
	 * @param dataDateStr String
	 * @return Integer
	 */
	public Integer queryParaOrgRelCount(String paraCode, String paraColumn, String dataDateStr) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("paraCode",paraCode);
		parameter.put("paraColumn", paraColumn);
		parameter.put("dataDate", dataDateStr);
		return sqlSession.selectOne(KPIPRE + "queryParaOrgRelCount", parameter);
	}
	
	/**
	 * 插入ca_tmp_para_org_rel关联机构信息
	 * @param dataDate String
	 * @param paraCode String
	 * @param paraColumn String
	 */
	public void insertCaTmpParaOrgRel(String dataDate, String paraCode, String paraColumn) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate",dataDate);
		parameter.put("paraCode", paraCode);
		parameter.put("paraColumn", paraColumn);
		sqlSession.insert(KPIPRE + "insertCaTmpParaOrgRel", parameter);
		// Each insert is committed at once, so a later failure does not roll back earlier relation
		// rows.
		sqlSession.commit();
	}
	
	/**
	 * 插入ca_tmp_para_org关联机构信息
	 * @param paraOrg Map<String, Object>
	 */
	public void insertCaTmpParaOrg(Map<String, Object> paraOrg) {
		sqlSession.insert(KPIPRE + "insertCaTmpParaOrg", paraOrg);
		// Commits per row, so calling this in a loop issues one commit per inserted organisation
		// record.
		sqlSession.commit();
	}
	
	/**
	 * 查询主法人org_code
	 * @return List<String>
	 */
	public List<String> queryCorprations() {
		return sqlSession.selectList(KPIPRE + "queryCorprations");
	}
	
	/**
	 * 查询分地域org_code
	 * @return List<String>
	 */
	public List<String> querySysPubAreas() {
		return sqlSession.selectList(KPIPRE + "query_SysPubAreas");
	}
	
	/**
	 * 按数据日期删除机构kpi数据
	 * @param date Date
	 */
	public void deleteOrgKpiByDataDate(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		// The delete gets a yyyy-MM-dd string while insertOrgKpi passes a Date, so delete and
		// insert for one day rely on the statements treating both alike. A new formatter is made
		// each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataDate = formatter.format(date);
		parameter.put("dataDate",dataDate);
		sqlSession.delete(KPIPRE + "deleteOrgKpiByDataDate", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 插入机构kpi数据
	 * @param date Date
	 */
	public void insertOrgKpi(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate",date);
		sqlSession.insert(KPIPRE + "insertOrgKpi", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 按数据日期删除人员kpi数据
	 * @param date Date
	 */
	public void deleteKpiPersonByDataDate(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		// Same yyyy-MM-dd string form as deleteOrgKpiByDataDate; the matching insert passes a
		// Date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataDate = formatter.format(date);
		parameter.put("dataDate",dataDate);
		sqlSession.delete(KPIPRE + "deleteKpiPersonByDataDate", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 插入人员kpi数据
	 * @param date Date
	 */
	public void insertOrgKpiPerson(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate",date);
		sqlSession.insert(KPIPRE + "insertOrgKpiPerson", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 按数据日期删除人员kpi明细数据
	 * @param date Date
	 */
	public void deleteKpiPersonDetailByDataDate(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		// Same yyyy-MM-dd string form; insertOrgKpiPersonDetail passes a Date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dataDate = formatter.format(date);
		parameter.put("dataDate",dataDate);
		sqlSession.delete(KPIPRE + "deleteKpiPersonDetailByDataDate", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 插入人员kpi明细数据
	 * @param date Date
	 */
	public void insertOrgKpiPersonDetail(Date date) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("dataDate",date);
		sqlSession.insert(KPIPRE + "insertOrgKpiPersonDetail", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 清理kpi临时区
	 * @param parameter KpiParameter
	 */
	public void deleteCaTmpManager(KpiParameter parameter) {
		sqlSession.delete(KPIPRE + "deleteCaTmpManager", parameter);
		sqlSession.commit();
	}
	
	/**
	 * 把主数据部门管户信息查出来，放到kpi临时区
	 * @param parameter KpiParameter
	 */
	public void insertCaTmpManager(KpiParameter parameter) {
		Map<String, Object> params  = new HashMap<>();
		// Only flowCode and dataDate are forwarded, so the statement cannot see any other field of
		// the parameter.
		Date dataDate = parameter.getDataDate();
		params.put("flowCode", parameter.getFlowCode());
		params.put("dataDate", dataDate);
		sqlSession.insert(KPIPRE + "insertCaTmpManager", params);
		sqlSession.commit();
	}
	
	/**
	 * 清理部门表数据
	 * @param parameter KpiParameter
	 */
	public void deleteCaTmpDept(KpiParameter parameter) {
		sqlSession.delete(KPIPRE + "deleteCaTmpDept", parameter);
		sqlSession.commit();
	}
	
	/**
	 * kpi从主数据查部门信息，放到kpi自己的临时区
	 * @param parameter KpiParameter
	 */
	public void insertCaTmpDept(KpiParameter parameter) {
		Map<String, Object> params  = new HashMap<>();
		// Only flowCode and dataDate are forwarded, the same as insertCaTmpManager.
		Date dataDate = parameter.getDataDate();
		params.put("flowCode", parameter.getFlowCode());
		params.put("dataDate", dataDate);
		sqlSession.insert(KPIPRE + "insertCaTmpDept", params);
		sqlSession.commit();
	}
}
