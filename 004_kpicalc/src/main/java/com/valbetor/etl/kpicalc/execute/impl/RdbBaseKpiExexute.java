/*
 * Runs base-data KPIs: BaseQueryAnalyze produces a SELECT for the KPI, which becomes inserts into
 * the parameter's organisation or person tables, and each executed statement is stored through
 * commonDao.insertScript. For CRS systems, dealCrs wraps the organisation SELECT into a detail
 * insert plus a second insert that sums the detail rows into parent departments. Otherwise the
 * SELECT passes through the DecorateScript chain, with a parent-department summing step when
 * isSumParentKpiValue allows it. The person path writes a detail table and then a total table,
 * clearing each first.
 */
package com.valbetor.etl.kpicalc.execute.impl;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.AbstractKpiExecute;
import com.valbetor.etl.kpicalc.execute.analyze.BaseQueryAnalyze;
import com.valbetor.etl.kpicalc.execute.script.DecorateScript;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础数据指标执行类
 */
public class RdbBaseKpiExexute extends AbstractKpiExecute {
    private final Logger logger = LoggerFactory.getLogger(RdbBaseKpiExexute.class);

    public RdbBaseKpiExexute(KpiExecuteParameter parameter, CommonDao commonDao) {
        super(parameter, commonDao);
    }

    /**
     * 分析机构相关类型指标规则
     */
    @Override
    public void dealOrg(CaTmpKpiInfo kpi) {
        // 分析基础数据查询sql
        String querySql = BaseQueryAnalyze.analyzeOrgQuerySql(kpi, parameter);

        // CRS系统直接插入明细并汇总至上级机构
        if (SystemType.CRS.equals(parameter.getSysType())) {
            // querySqls[0] inserts the analysed rows themselves; querySqls[1] aggregates them into
            // parent departments.
            String[] querySqls = dealCrs(querySql, kpi);

            // 清除可能存在的脏数据
            commonDao.deleteOrgKpiData(parameter, parameter.getPiOrgTable());
            commonDao.insertPerKpiData(querySqls[0]);
            // Must run after querySqls[0], because the sum statement reads this KPI's detail rows
            // for the data date back from the same table.
            commonDao.insertPerKpiData(querySqls[1]);
            // For CRS, what is recorded is the analysed SELECT, not the two INSERT statements that
            // were run.
            commonDao.insertScript(kpi, parameter, "10", querySql);
        } else {
            // 设值默认值
            querySql = DecorateScript.setObjDefaultValue(querySql, "10", parameter);
            // 是否处理汇总父机构的指标值判断
            if (isSumParentKpiValue(kpi.getDataSrc())) {
                // Skipped when the KPI's data source is listed in the notSumDataSrcSeq system
                // parameter.
                querySql = DecorateScript.sumPDeptKpiValue(querySql, null, parameter);
            }
            // 判断是否是能否计算最新的年初、年末指标
            if (ExecuteUtil.checkIsNeedAddPreKpiValue(parameter.getDataDateStr(), kpi.getPeriod())) {
            }
            // Organisation KPIs pass "10" to the DecorateScript steps and to insertScript; person
            // KPIs pass "20".
            querySql = DecorateScript.joinMboValue(querySql, "10", parameter);
            // 组装最终结果
            querySql = DecorateScript.finalQuerySqlOrg(querySql, parameter);
            // 记录执行的sql
            commonDao.insertScript(kpi, parameter, "10", querySql);
            // 清除可能存在的脏数据
            commonDao.deleteOrgKpiData(parameter, parameter.getPiOrgTable());
            // 生成最终数据
            commonDao.insertPerKpiData(querySql);
        }
    }

    /**
     * 分析人员相关类型指标规则
     */
    @Override
    public void dealPer(CaTmpKpiInfo kpi) {
        // The analysed person SELECT feeds only the detail statement; syncPerTotalData builds the
        // total statement separately.
        String querySql = BaseQueryAnalyze.analyzePerQuerySql(kpi, parameter);
        // 设值默认值
        querySql = DecorateScript.setObjDefaultValue(querySql, "20", parameter);
        // 判断是否是能否计算最新的年初、年末指标
        if (ExecuteUtil.checkIsNeedAddPreKpiValue(parameter.getDataDateStr(), kpi.getPeriod())) {
        }
        // 组装最终明细结果
        String querySqlDetail = DecorateScript.finalQuerySqlPerDetail(querySql, parameter);
        // 清除明细表中的数据
        commonDao.deleteOrgKpiData(parameter, "pi_org_kpi_person_detail");
        // 写入明细数据
        commonDao.insertPerKpiData(querySqlDetail);
        // 同步数据至汇总表中
        String queryTotalSql = DecorateScript.syncPerTotalData(parameter);
        // Unlike the detail SQL, the total SQL also goes through joinMboValue.
        queryTotalSql = DecorateScript.joinMboValue(queryTotalSql, "20", parameter);
        // 组装最终结果
        queryTotalSql = DecorateScript.finalQuerySqlPerTotal(queryTotalSql, parameter);
        // 清除汇总表中的数据
        commonDao.deleteOrgKpiData(parameter, parameter.getPerTotalTable());
        // 写入汇总数据
        commonDao.insertPerKpiData(queryTotalSql);
        // 记录sql脚本
        commonDao.insertScript(kpi, parameter, "20", querySqlDetail);
        // Both statements are recorded only after both inserts have run, detail first.
        commonDao.insertScript(kpi, parameter, "20", queryTotalSql);
    }

    /**
     * 根据基础数据源判断是否需要处理汇总指标的值
     * <p>
     * false表示不需要处理汇总的指标值
     */
    private boolean isSumParentKpiValue(String dataSrc) {
        // Defaults to summing and returns false only when dataSrc exactly equals one
        // comma-separated entry of notSumDataSrcSeq. Entries are not trimmed: with "A,B" a source
        // "B" gives false, but with "A, B" it gives true. A blank parameter or a null dataSrc
        // gives true.
        boolean sumFlag = true;
        String notSumDataSrcStr = commonDao.querySysPubPara("notSumDataSrcSeq");
        if (StringUtils.isNotBlank(notSumDataSrcStr)) {
            String[] notSumDataSrcDeqs = notSumDataSrcStr.split(",");
            for (String notDataSrc : notSumDataSrcDeqs) {
                if (notDataSrc.equals(dataSrc)) {
                    sumFlag = false;
                    break;
                }
            }
            return sumFlag;
        }
        return sumFlag;
    }

    /**
     * Returns two statements with the same column list. The first puts the analysed SELECT
     * straight after that list, so the SELECT must yield columns in the order data_date, org_no,
     * kpi_code, area_no, exch_type, kpi_value, kpi_value_us.
     */
    private String[] dealCrs(String querySql, CaTmpKpiInfo kpi) {
        String[] sqls = new String[2];
        StringBuilder sql = new StringBuilder(1024);
        String exchType = kpi.getExchType() == null ? "" : kpi.getExchType();

        sql.append("INSERT INTO ").append(parameter.getPiOrgTable());
        sql.append("(data_date,org_no,kpi_code,area_no,exch_type,kpi_value,kpi_value_us) ");
        sql.append(querySql);
        logger.info("处理基础指标[{}]SQL ==> {}", kpi.getKpiCode(), sql.toString());

        StringBuilder sumSql = new StringBuilder(1024);
        sumSql.append("INSERT INTO ").append(parameter.getPiOrgTable());
        sumSql.append("(data_date,org_no,kpi_code,area_no,exch_type,kpi_value,kpi_value_us) ");
        sumSql.append("SELECT date'").append(parameter.getDataDateStrLong()).append("' as dataDate,");
        sumSql.append("vp.p_deptcode orgNo, '").append(kpi.getKpiCode()).append("' as kpiCode,");
        sumSql.append("vp.p_corpcode as areaNo, '").append(exchType).append("' as exchType,");
        // A child row counts positively when its sumtype is '+' and negatively otherwise, with
        // null values taken as 0. Children of 100 with '+' and 30 with '-' give the parent 70.
        sumSql.append("SUM(CASE WHEN vp.sumtype = '+' THEN coalesce(dt.kpi_value,0)");
        sumSql.append(" ELSE -coalesce(dt.kpi_value,0) END) as kpiValue, ");
        sumSql.append("SUM(CASE WHEN vp.sumtype = '+' THEN coalesce(dt.kpi_value_us,0)");
        sumSql.append(" ELSE -coalesce(dt.kpi_value_us,0) END) as kpiValueUS ");
        sumSql.append("FROM ca_tmp_dept vp ");
        // Joins the table being filled, so it sees the rows the first statement inserted.
        sumSql.append("INNER JOIN ").append(parameter.getPiOrgTable()).append(" dt ");
        sumSql.append("ON vp.deptcode = dt.org_no AND vp.corpcode = dt.area_no ");
        sumSql.append(" and vp.flow_code='").append(kpi.getFlowCode()).append("'");
        sumSql.append("WHERE vp.subsys='").append(kpi.getSysId()).append("' ");
        sumSql.append("AND dt.kpi_code ='").append(kpi.getKpiCode()).append("' ");
        sumSql.append("AND dt.data_date = date'").append(parameter.getDataDateStrLong()).append("' ");
        // Only children whose corporation is among the parameter's area numbers are summed.
        sumSql.append("AND vp.corpcode in").append(StringUtils.getSQLIn(parameter.getAreaNo(), "'"));
        // Produces one result row per pair of parent department and corporation.
        sumSql.append(" GROUP BY vp.p_deptcode, vp.p_corpcode");
        logger.info("汇总报送机构指标[{}]SQL ==> {}", kpi.getKpiCode(), sumSql.toString());

        sqls[0] = sql.toString();
        sqls[1] = sumSql.toString();
        return sqls;
    }

}
