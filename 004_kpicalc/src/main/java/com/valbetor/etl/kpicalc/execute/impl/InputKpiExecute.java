/*
 * Builds and runs the SQL that loads manually entered KPI values for organisations and for
 * persons, using the parameter and commonDao fields inherited from AbstractKpiExecute. For
 * organisations, CRS systems get a hand-built INSERT ... SELECT from dealCrs. Other systems take
 * the query from InputQueryAnalyze through the DecorateScript steps, each of which takes the
 * previous SQL string and returns the next. Each write first clears a table through
 * deleteOrgKpiData and then runs the statement through insertPerKpiData. The person path does this
 * twice: for the detail table, then for the total table.
 */
package com.valbetor.etl.kpicalc.execute.impl;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.AbstractKpiExecute;
import com.valbetor.etl.kpicalc.execute.analyze.InputQueryAnalyze;
import com.valbetor.etl.kpicalc.execute.script.DecorateScript;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 人工录入指标执行类
 */
public class InputKpiExecute extends AbstractKpiExecute {

    private static final Logger logger = LoggerFactory.getLogger(InputKpiExecute.class);

    /**
     * Both collaborators are handed to the superclass; the methods here use them as the parameter
     * and commonDao fields.
     */
    public InputKpiExecute(KpiExecuteParameter kpiExecuteParameter, CommonDao commonDao) {
        super(kpiExecuteParameter, commonDao);
    }

    /**
     * 分析机构相关类型指标规则
     */
    @Override
    public void dealOrg(CaTmpKpiInfo kpi) {

        String querySql = null;

        // CRS系统单独拼接报送机构的插入sql
        if (SystemType.CRS.equals(parameter.getSysType())) {
            // The CRS result is already a complete INSERT statement, so none of the DecorateScript
            // steps below are applied to it.
            querySql = dealCrs(kpi);
        } else {
            querySql = InputQueryAnalyze.getOrgQuerySql(kpi, parameter);
            // 设值默认值
            querySql = DecorateScript.setObjDefaultValue(querySql, "10", parameter);
            // 判断是否是能否计算最新的年初、年末指标
            if (ExecuteUtil.checkIsNeedAddPreKpiValue(parameter.getDataDateStr(), kpi.getPeriod())) {
            }
            // The organisation path passes "10" to each DecorateScript step; the person path
            // passes "20".
            querySql = DecorateScript.joinMboValue(querySql, "10", parameter);
            // 组装最终结果
            querySql = DecorateScript.finalQuerySqlOrg(querySql, parameter);
        }
        // Clearing runs before the insert, and the statement is executed through the same DAO call
        // the person path uses.
        commonDao.deleteOrgKpiData(parameter, "pi_org_kpi");
        commonDao.insertPerKpiData(querySql);
    }

    /**
     * Builds one INSERT ... SELECT. The org subquery lists each distinct parent department and
     * corporation in ca_tmp_dept for the KPI's subsystem and flow code, tagged with the KPI code
     * as a constant. It is inner-joined on that code to the manual rows in the KPI's source table,
     * so an org gets a row only when a matching manual value exists.
     */
    private String dealCrs(CaTmpKpiInfo kpi) {
        // A null exchange type becomes an empty string, so the SQL gets '' rather than the text
        // null.
        String exchType = kpi.getExchType() == null ? "" : kpi.getExchType();
        // This date literal is reused on both sides of the end_date check below.
        String dateDataDate = "date'" + parameter.getDataDateStrLong() + "'";
        StringBuffer querySql = new StringBuffer(1024);
        querySql.append("INSERT INTO ").append(parameter.getPiOrgTable());
        querySql.append("(org_no,data_date,kpi_code,area_no,exch_type,kpi_value,kpi_value_us) ");
        querySql.append("SELECT org.deptcode as org_no,date '").append(parameter.getDataDateStrLong());
        querySql.append("' as data_date, org.kpicode as kpi_code,org.corpcode as area_no, '");
        // The manual value is written unchanged to both kpi_value and kpi_value_us.
        querySql.append(exchType).append("' as exch_type, kpi.kpi_value as kpi_value, kpi.kpi_value as kpi_value_us ");
        // 找出需要报送的org及机构对应的手工指标
        querySql.append(" FROM (SELECT DISTINCT vp.p_corpcode as corpCode, vp.p_deptcode as deptCode,");
        querySql.append(" '").append(kpi.getKpiCode()).append("' as kpiCode");
        querySql.append(" FROM ca_tmp_dept vp where vp.subsys='").append(kpi.getSysId()).append("' and vp.flow_code='").append(kpi.getFlowCode()).append("' ) org ");
        // 人工录入
        querySql.append(" INNER JOIN ( ");
        querySql.append(" SELECT kpi_code, kpi_value FROM ").append(kpi.getSrcDataTable());
        querySql.append(" WHERE kpi_code='").append(kpi.getKpiCode()).append("'");
        // Area numbers from the parameter become an IN list, quoted with single quotes by
        // StringUtils.getSQLIn.
        querySql.append(" AND area_no in ").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
        querySql.append(" AND pa_type='").append("10").append("'");
        querySql.append(" AND start_date <= date'").append(parameter.getDataDateStrLong()).append("'");
        // An open end_date is replaced by the data date, so a row with no end date is valid from
        // its start_date onward. With data date D, a row is picked if it starts on or before D and
        // ends on or after D, or has no end.
        querySql.append(" AND coalesce(end_date, ").append(dateDataDate).append(") >= ").append(dateDataDate);
        querySql.append(" ) kpi ON org.kpicode = kpi.kpi_code ");
        logger.info("处理手工指标[{}]SQL ==> {}", kpi.getKpiCode(), querySql.toString());
        return querySql.toString();
    }

    /**
     * 分析人员相关类型指标规则
     */
    @Override
    public void dealPer(CaTmpKpiInfo kpi) {
        // Writes detail rows first, then builds and writes the total rows. The total statement
        // comes from syncPerTotalData and joinMboValue, not from the detail query string.
        String querySql = InputQueryAnalyze.getPerQuerySql(kpi, parameter);
        // 设值默认值
        querySql = DecorateScript.setObjDefaultValue(querySql, "20", parameter);
        // 判断是否是能否计算最新的年初、年末指标
        if (ExecuteUtil.checkIsNeedAddPreKpiValue(parameter.getDataDateStr(), kpi.getPeriod())) {
        }
        // 组装最终结果
        querySql = DecorateScript.finalQuerySqlPerDetail(querySql, parameter);
        // 清除明细表中的数据
        commonDao.deleteOrgKpiData(parameter, "pi_org_kpi_person_detail");
        // The detail insert runs before the total SQL is built and executed.
        commonDao.insertPerKpiData(querySql);
        // 同步数据至汇总表中
        String queryTotalSql = DecorateScript.syncPerTotalData(parameter);
        queryTotalSql = DecorateScript.joinMboValue(queryTotalSql, "20", parameter);
        // 组装最终结果
        queryTotalSql = DecorateScript.finalQuerySqlPerTotal(queryTotalSql, parameter);
        // 清除汇总表中的数据
        commonDao.deleteOrgKpiData(parameter, "pi_org_kpi_person");
        // Total rows go to pi_org_kpi_person after that table is cleared.
        commonDao.insertPerKpiData(queryTotalSql);
    }
}
