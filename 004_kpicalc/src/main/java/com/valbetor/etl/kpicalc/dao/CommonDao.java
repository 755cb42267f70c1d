/*
 * Wraps one MyBatis SqlSession and turns KPI calculation requests into calls to mapped statements
 * under a single namespace, passing each statement a parameter map built from a
 * KpiExecuteParameter, a CaTmpKpiInfo or plain values. Reads cover KPI configuration, departments,
 * managers, target values, exchange data and earlier KPI results, which are keyed into maps by
 * organisation or by manager plus organisation. Writes follow a delete-then-insert pattern scoped
 * by data date, area and KPI code, and the caller passes the target table name. Some methods
 * commit on the shared session themselves, while others leave the commit to the caller.
 */
package com.valbetor.etl.kpicalc.dao;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.entity.ApMboOrgValue;
import com.valbetor.etl.kpicalc.entity.ApMboPersonValue;
import com.valbetor.etl.kpicalc.entity.CaTmpExch;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.CaTmpManager;
import com.valbetor.etl.kpicalc.entity.PcmcDept;
import com.valbetor.etl.kpicalc.entity.VPPcmcDept;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mybaits调用工具类
 *
 */
public class CommonDao {

    private static Logger log = LoggerFactory.getLogger(CommonDao.class);

    /**
     * Prefix joined to every statement id, so all calls resolve in one mapper namespace, e.g.
     * NS_PATH_KPICALCULATE + "getAllOrgParams".
     */
    private static final String NS_PATH_KPICALCULATE = "com.valbetor.etl.kpicalc.kpiCalculate.";

    /**
     * The single session that every method uses; commits made in one method also commit any
     * pending work left by methods that do not commit.
     */
    private SqlSession sqlSession;

    public CommonDao(SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    /**
     * Exposes the session's JDBC connection, so statements run on it share the session's
     * transaction.
     */
    public Connection getConn() {
        return sqlSession.getConnection();
    }

    public List<Map<String, String>> getAllOrgParams(String dataDate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dataDate", dataDate);
        List<Map<String, String>> list = sqlSession.selectList(NS_PATH_KPICALCULATE + "getAllOrgParams", params);
        return list;
    }

    /**
     * Fixes kpiAttr to "00" and copies the lookup keys from the given KPI; selectOne returns null
     * when nothing matches and MyBatis throws if more than one row comes back.
     */
    public CaTmpKpiInfo queryCaTmpKpiSingle(CaTmpKpiInfo  kpi  ) {
        Map<String, Object> params = new HashMap<>();
        params.put("kpiAttr", "00");
        params.put("sumWay", kpi.getSumWay());
        params.put("ruleSortNo", kpi.getRuleSortNo());
        params.put("areaNo", kpi.getAreaNo());
        params.put("sysId", kpi.getSysId());
        params.put("taskId", kpi.getTaskId());
        params.put("mainKpiCode", kpi.getMainKpiCode());
        params.put("flowCode", kpi.getFlowCode());
        return sqlSession.selectOne(NS_PATH_KPICALCULATE + "queryCaTmpKpiInfo", params);
    }
    /**
     * Uses the same statement as queryCaTmpKpiSingle but with a different key set (sysID and
     * kpiCode instead of kpiAttr, sumWay and ruleSortNo), so the mapper must accept either shape.
     */
    public CaTmpKpiInfo queryCaTmpKpiInfo(KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<>();
        params.put("sysID", parameter.getSysId());
        params.put("areaNo", parameter.getAreaNo());
        params.put("taskId", parameter.getTaskId());
        params.put("kpiCode", parameter.getKpiCode());
        params.put("mainKpiCode", parameter.getMainKpiCode());
        params.put("flowCode", parameter.getFlowCode());
        return (CaTmpKpiInfo) sqlSession.selectOne(NS_PATH_KPICALCULATE + "queryCaTmpKpiInfo", params);
    }

    /**
     * Stores a generated KPI script: it deletes the row matching these parameters, inserts the new
     * one and commits. The start time comes from the KPI, and the finish time is the moment of the
     * call.
     */
    public void insertScript(CaTmpKpiInfo kpi, KpiExecuteParameter parameter, String paType, String script) {
        log.info("插入执行脚本：" + script);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataDate", parameter.getDataDate());
        params.put("kpiCode", kpi.getKpiCode());
        params.put("areaNo", parameter.getAreaNo());
        params.put("paType", paType);
        params.put("status", "0");
        params.put("kpiLevel", kpi.getKpiLevel());
        params.put("scriptType", "1");
        // Sequence 2 is the default; the check below lowers it to 1 only for scripts that insert
        // into the person detail table.
        params.put("seqNum", 2);
        params.put("startTime", kpi.getCurrentTime());
        params.put("finishTime", new Timestamp(System.currentTimeMillis()));
        if (script.startsWith("INSERT INTO " + parameter.getPerDetailTable())) {
            params.put("seqNum", 1);
        }
        params.put("startTime", kpi.getCurrentTime());
        params.put("execScript", script);
        params.put("execInfo",
                "指标：" + kpi.getKpiName() + "(" + kpi.getKpiCode() + "),基础指标脚本");

        log.debug("判断:" + kpi.getKpiCode() + ",脚本是否存在，开始查询");

        // The delete runs before the insert so that rerunning the same KPI, date and area replaces
        // the stored script instead of adding a second one.
        sqlSession.delete(NS_PATH_KPICALCULATE + "deleteKpiScript", params);
        sqlSession.insert(NS_PATH_KPICALCULATE + "insertScript", params);
        sqlSession.commit();
    }

    /**
     * Wraps the area number in percent signs, e.g. "01" becomes "%01%", the SQL LIKE wildcard
     * form, while kpiCode and flowCode are passed unchanged.
     */
    public String queryKpiApplyType(String kpiCode, String areaNo, String flowCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("kpiCode", kpiCode);
        params.put("flowCode", flowCode);
        params.put("areaNo", "%" + areaNo + "%");
        String applyType = sqlSession.selectOne(NS_PATH_KPICALCULATE + "queryKpiApplyType", params);
        return applyType;
    }

    /**
     * Returns true only when the statement yields exactly "1"; a null, blank or any other value
     * gives false.
     */
    public boolean checkIsPartition(String table) {
        boolean flag = false;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tableName", table);
        String areaFlag = sqlSession.selectOne(NS_PATH_KPICALCULATE + "checkIsPartition", paramsMap);
        if (!StringUtils.isBlank(areaFlag) && areaFlag.equals("1")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Returns -1 when the parameter row is missing. Otherwise it casts paraValue to BigDecimal and
     * truncates it, e.g. 360.00 becomes 360.
     */
    public int queryInterestDays() {
        Map<String, Object> map = sqlSession.selectOne(NS_PATH_KPICALCULATE + "queryInterestDayParam");
        if (null == map) {
            return -1;
        }
        BigDecimal bd = (BigDecimal) map.get("paraValue");
        return bd.intValue();
    }

    /**
     * The area list is added only when the area flag is set, and the sub-system filter only for
     * the CRS system type, so otherwise the statement receives an empty map.
     */
    public List<PcmcDept> queryPcmcDept(KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameter.getAreaFlag()) {
            params.put("areaNoList", StringUtils.getSQLInList(parameter.getAreaNo(), ""));
        }
        if (parameter.getSysType().equals(SystemType.CRS)) {
            params.put("subSysType", parameter.getSysId());
        }
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryPcmcDept", params);
    }

    /**
     * When the area flag is off the parameter object is null rather than an empty map, so the
     * mapped statement must handle a missing parameter.
     */
    public List<CaTmpManager> queryManager(KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameter.getAreaFlag()) {
            params.put("areaNo", parameter.getAreaNo());
        } else {
            params = null;
        }
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryManager", params);
    }

    /**
     * Passes both the full data date and its year, e.g. a date in 2024 also supplies dataYear
     * 2024, so the statement can match annual targets and date-specific rows.
     */
    public List<ApMboOrgValue> queryOrgKpiMboValue(CaTmpKpiInfo kpi,
                                                   KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameter.getAreaFlag()) {
            params.put("areaNo", parameter.getAreaNo());
        }
        Date dataDate = parameter.getDataDate();
        int year = DatetimeUtils.getYear(dataDate);
        params.put("dataYear", year);
        params.put("dataDate", dataDate);
        params.put("kpiCode", kpi.getKpiCode());
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryOrgKpiMboValue", params);

    }

    /**
     * Builds the same parameters as queryOrgKpiMboValue but reads person-level target values.
     */
    public List<ApMboPersonValue> queryPerKpiMboValue(CaTmpKpiInfo kpi,
                                                      KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameter.getAreaFlag()) {
            params.put("areaNo", parameter.getAreaNo());
        }
        Date dataDate = parameter.getDataDate();
        int year = DatetimeUtils.getYear(dataDate);
        params.put("dataYear", year);
        params.put("dataDate", dataDate);
        params.put("kpiCode", kpi.getKpiCode());
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryPerKpiMboValue", params);
    }

    /**
     * Takes the area from the KPI configuration rather than from the execution parameter, and
     * takes the date from the parameter.
     */
    public List<CaTmpExch> queryTmpExch(CaTmpKpiInfo kpi,
                                        KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("areaNo", kpi.getAreaNo());
        params.put("dataDate", parameter.getDataDate());
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryTmpExch", params);
    }

    /**
     * Commits right after the delete, so removed organisation rows stay removed even if a later
     * insert fails.
     */
    public void deleteOrgKpiData(KpiExecuteParameter parameter, String dataTable) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataDate", parameter.getDataDate());
        params.put("kpiCode", parameter.getKpiCode());
        params.put("dataTable", dataTable);
        if (parameter.getAreaFlag()) {
            params.put("areaNoList", StringUtils.getSQLInList(parameter.getAreaNo(), ""));
        }
        sqlSession.delete(NS_PATH_KPICALCULATE + "deleteOrgKpiData", params);
        sqlSession.commit();
    }
    /**
     * Unlike deleteOrgKpiData, this applies no area filter and does not commit, so the delete
     * stays pending until the session is next committed.
     */
    public void deletePerDetailKpiData(KpiExecuteParameter parameter, String dataTable){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataDate", parameter.getDataDate());
        params.put("kpiCode", parameter.getKpiCode());
        params.put("dataTable", dataTable);
        sqlSession.delete(NS_PATH_KPICALCULATE + "deletePerDetailKpiData", params);
    }

    /**
     * Hands a complete SQL text to the mapper as insertSql and does not commit.
     */
    public void insertPerKpiData(String insertSql) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("insertSql", insertSql);
        sqlSession.insert(NS_PATH_KPICALCULATE + "insertOrgPerKpiData", params);
    }

    /**
     * Reads the previous date's results for the current KPI. paType "10" reads the organisation
     * table and "20" reads the person detail table, and any other value returns null. The date
     * string is embedded as a DATE literal, so it must already be in a form the database accepts.
     */
    public Map<String, KpiDataVo> queryPreDateKpiData(String paType, String preDataDate,
                                  KpiExecuteParameter parameter) {
        String querySql = "";
        String srcTable = "";
        Map<String, KpiDataVo> dataMap = null;
        if (paType.equals("10")) {
            srcTable = parameter.getPiOrgTable();
            querySql = " SELECT ORG_NO as orgNo,kpi_value as kpiValue," +
                    "kpi_VALUE_US as kpiValueUS FROM "
                    + srcTable + " where  data_date= DATE '" + preDataDate + "'  and kpi_code='"
                    + parameter.getKpiCode() + "' ";
            // Organisation rows are limited to the area when the area flag is set.
            if (parameter.getAreaFlag()) {
                querySql = querySql + " and area_no='" + parameter.getAreaNo() + "'";
            }
            dataMap = queryOrgKpiData(querySql);
        } else if (paType.equals("20")) {
            srcTable = parameter.getPerDetailTable();
            querySql = " SELECT MANAGER_NO as managerNo,ORG_NO as orgNo,kpi_value as kpiValue," +
                    "kpi_VALUE_US as kpiValueUS FROM "
                    + srcTable + " where  data_date= DATE '" + preDataDate + "'  and kpi_code='"
                    + parameter.getKpiCode() + "' ";
            // Person rows are limited by the private flag rather than the area flag, unlike the
            // organisation branch above.
            if (parameter.isPrivateFlag()) {
                querySql = querySql + " and area_no='" + parameter.getAreaNo() + "'";
            }
            dataMap = queryPerKpiData(querySql);
        }
        return dataMap;
    }

    /**
     * Sends caller-built SQL to the keyed loader for paType "10" or "20"; any other type yields
     * null instead of an empty map.
     */
    public Map<String, KpiDataVo> queryKpiData(String querySql, String paType) {
        Map<String, KpiDataVo> dataMap = null;
        if (paType.equals("10")) {
            dataMap = queryOrgKpiData(querySql);
        } else if (paType.equals("20")) {
            dataMap = queryPerKpiData(querySql);
        }
        return dataMap;
    }

    /**
     * Keys each row by organisation number; when several rows share an organisation, the last one
     * returned replaces the earlier ones.
     */
    public Map<String, KpiDataVo> queryOrgKpiData(String querySql) {
        log.debug("查询机构语句：{}", querySql);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("querySql", querySql);
        List<KpiDataVo> dataList = sqlSession.selectList(NS_PATH_KPICALCULATE + "queryKpiData", params);
        Map<String, KpiDataVo> dataMap = new HashMap<String, KpiDataVo>();
        for (KpiDataVo data : dataList) {
            dataMap.put(data.getOrgNo(), data);
        }
        return dataMap;
    }
    /**
     * Keys each row by manager number followed directly by organisation number, e.g. "M01" and
     * "O100" give "M01O100". Rows missing either value are dropped.
     */
    public Map<String, KpiDataVo> queryPerKpiData(String querySql) {
        log.debug("查询人员语句：{}", querySql);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("querySql", querySql);
        List<KpiDataVo> dataList = sqlSession.selectList(NS_PATH_KPICALCULATE + "queryKpiData", params);
        Map<String, KpiDataVo> dataMap = new HashMap<String, KpiDataVo>();
        for (KpiDataVo data : dataList) {
            if (!StringUtils.isBlank(data.getOrgNo()) && !StringUtils.isBlank(data.getManagerNo())) {
                dataMap.put(data.getManagerNo() + data.getOrgNo(), data);
            }
        }
        return dataMap;
    }

    /**
     * Returns the raw rows in query order without keying, so duplicates are kept;
     * queryPerKpiDataList runs the identical statement.
     */
    public List<KpiDataVo> queryOrgKpiDataList(String querySql) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("querySql", querySql);
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryKpiData", params);
    }
    public List<KpiDataVo> queryPerKpiDataList(String querySql) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("querySql", querySql);
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryKpiData", params);
    }

    /**
     * Deletes the target table's rows for the parameter's date, area and KPI code and commits,
     * then inserts and commits one record at a time. A failure part way through leaves the earlier
     * rows committed.
     */
    public void insertPerDetailLoop(KpiExecuteParameter parameter,
                                    Map<String, KpiDataVo> kpiDataMap, String table) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataTable", table);
        params.put("dataDate", parameter.getDataDate());
        params.put("areaNo", parameter.getAreaNo());
        params.put("kpiCode", parameter.getKpiCode());
        sqlSession.delete(NS_PATH_KPICALCULATE + "deletePerDetailData", params);
        sqlSession.commit();
        // The same map is reused for each record, so dataTable stays set while the date, area and
        // KPI keys are overwritten with the record's own values rather than the parameter's.
        for (KpiDataVo kpiData : kpiDataMap.values()) {
            params.put("dataDate", kpiData.getDataDate());
            params.put("areaNo", kpiData.getAreaNo());
            params.put("managerNo", kpiData.getManagerNo());
            params.put("orgNo", kpiData.getOrgNo());
            params.put("kpiCode", kpiData.getKpiCode());
            params.put("virtualFlag", kpiData.getVirtualFlag());
            params.put("exchType", kpiData.getExchType());
            params.put("kpiValue", kpiData.getKpiValue());
            params.put("kpiValueUS", kpiData.getKpiValueUS());
            sqlSession.insert(NS_PATH_KPICALCULATE + "insertPerDetailLoop", params);
            sqlSession.commit();
        }
    }

    /**
     * Follows the same delete-then-insert flow as insertPerDetailLoop but over a list. Records
     * without a manager or organisation number are skipped, and the organisation is stored under
     * managerOrg along with the target value.
     */
    public void insertPerTotalLoop(KpiExecuteParameter parameter,
                                   List<KpiDataVo> kpiDataList, String table) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataTable", table);
        params.put("dataDate", parameter.getDataDate());
        params.put("areaNo", parameter.getAreaNo());
        params.put("kpiCode", parameter.getKpiCode());
        sqlSession.delete(NS_PATH_KPICALCULATE + "deletePerTotalLoop", params);
        sqlSession.commit();
        for (KpiDataVo kpiData : kpiDataList) {
            if (!StringUtils.isBlank(kpiData.getManagerNo())
                    && !StringUtils.isBlank(kpiData.getOrgNo())) {
                params.put("dataDate", kpiData.getDataDate());
                params.put("areaNo", kpiData.getAreaNo());
                params.put("managerNo", kpiData.getManagerNo());
                params.put("managerOrg", kpiData.getOrgNo());
                params.put("kpiCode", kpiData.getKpiCode());
                params.put("virtualFlag", kpiData.getVirtualFlag());
                params.put("exchType", kpiData.getExchType());
                params.put("mboValue", kpiData.getMboValue());
                params.put("kpiValue", kpiData.getKpiValue());
                params.put("kpiValueUS", kpiData.getKpiValueUS());
                sqlSession.insert(NS_PATH_KPICALCULATE + "insertPerTotalLoop", params);
                sqlSession.commit();
            }
        }
    }

    /**
     * Follows the same delete-then-insert flow for organisation rows, carrying the target value
     * but no manager number or virtual flag.
     */
    public void insertOrgKpiLoop(KpiExecuteParameter parameter,
                                 Map<String, KpiDataVo> kpiDataMap, String table) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dataTable", table);
        params.put("dataDate", parameter.getDataDate());
        params.put("areaNo", parameter.getAreaNo());
        params.put("kpiCode", parameter.getKpiCode());
        sqlSession.delete(NS_PATH_KPICALCULATE + "deleteOrgKpiLoop", params);
        sqlSession.commit();
        for (KpiDataVo kpiData : kpiDataMap.values()) {
            params.put("dataDate", kpiData.getDataDate());
            params.put("areaNo", kpiData.getAreaNo());
            params.put("orgNo", kpiData.getOrgNo());
            params.put("kpiCode", kpiData.getKpiCode());
            params.put("exchType", kpiData.getExchType());
            params.put("mboValue", kpiData.getMboValue());
            params.put("kpiValue", kpiData.getKpiValue());
            params.put("kpiValueUS", kpiData.getKpiValueUS());
            sqlSession.insert(NS_PATH_KPICALCULATE + "insertOrgKpiLoop", params);
            sqlSession.commit();
        }
    }

    /**
     * The target table comes from the parameter's person detail table, the same name insertScript
     * compares scripts against.
     */
    public void insertPerDetail(KpiExecuteParameter parameter,
                                   Map<String, KpiDataVo> kpiDataMap) {
        log.info("插入人员明细数据记录数:" + kpiDataMap.size());
        String targetTable = parameter.getPerDetailTable();
        insertPerDetailLoop(parameter, kpiDataMap, targetTable);
        log.info("插入人员明细汇总记录成功");
    }
    /**
     * Writes to the parameter's organisation table, the table that queryPreDateKpiData reads for
     * paType "10".
     */
    public void insertOrgKpi(KpiExecuteParameter parameter,
                                   Map<String, KpiDataVo> kpiDataMap) {
        log.info("插入机构数据记录数:" + kpiDataMap.size());
        String targetTable = parameter.getPiOrgTable();
        insertOrgKpiLoop(parameter, kpiDataMap, targetTable);
    }
    /**
     * Writes to the parameter's person total table, where the list may hold records that
     * insertPerTotalLoop skips, so the logged count can exceed the rows inserted.
     */
    public void insertPerTotal(KpiExecuteParameter parameter, List<KpiDataVo> kpiDataList) {
        log.info("插入人员汇总记录数:" + kpiDataList.size());
        String targetTable = parameter.getPerTotalTable();
        insertPerTotalLoop(parameter, kpiDataList, targetTable);
    }

    /**
     * Passes the raw area number, whereas queryPcmcDept passes an area list built from it, and
     * adds the CRS sub-system filter the same way.
     */
    public List<VPPcmcDept> queryVPPcmcDept(KpiExecuteParameter parameter) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameter.getAreaFlag()) {
            params.put("areaNo", parameter.getAreaNo());
        }
        if (parameter.getSysType().equals(SystemType.CRS)) {
            params.put("subSysType", parameter.getSysId());
        }
        return sqlSession.selectList(NS_PATH_KPICALCULATE + "queryVPPcmcDept", params);
    }

    /**
     * Returns the single value stored for the given parameter code, or null when no row matches.
     */
    public String querySysPubPara(String paraCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("paraCode", paraCode);
        return sqlSession.selectOne(NS_PATH_KPICALCULATE + "querySysPubPara", params);
    }




    /**
     * Passes the caller's map straight to the statement and does not commit.
     */
    @Deprecated
    public void insertKpiDataJcm(Map<String,String> params) {
        sqlSession.insert(NS_PATH_KPICALCULATE + "insertKpiDataJcm", params);
    }

    @Deprecated
    public void insertPDeptKpiValue(Map<String, Object> params) {
        sqlSession.insert(NS_PATH_KPICALCULATE + "insertPDeptKpiValue", params);
    }

    /**
     * Uses the caller's map as is and leaves the commit to the caller.
     */
    public void deletePDeptKpiHisValue(Map<String, Object> params) {
        sqlSession.delete(NS_PATH_KPICALCULATE + "deletePDeptKpiHisValue", params);
    }

    /**
     * The SQL string itself is the parameter object, and update runs it without a commit, so the
     * change stays pending in the shared session.
     */
    public void executeDynamicSql(String sql) {
        sqlSession.update(NS_PATH_KPICALCULATE + "executeDynamicSql", sql);
    }


}
