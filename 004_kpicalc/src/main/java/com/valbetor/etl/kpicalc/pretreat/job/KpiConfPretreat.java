/*
 * Turns the KPI configuration for one run into rows for the ca_tmp_kpi_info table. handle() loads
 * the KPI list through preDao and sends each KPI to a handler by type. Each handler builds
 * CaTmpKpiInfo objects into the shared tempMap; saveCaTmpKpiInfo then inserts every entry. For
 * basic KPIs, convertRuleResolve first rewrites the rule expressions using column mappings and
 * date parameters, a source table is chosen and its columns checked, and the "T"+dataSrc alias is
 * replaced by the real table name. tempMap is never cleared, so entries from one handle call
 * remain for the next.
 */
package com.valbetor.etl.kpicalc.pretreat.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.type.BooleanCharacter;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.KpiType;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.MoKpiBase;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.kpicalc.entity.MoKpiDerive;
import com.valbetor.etl.kpicalc.entity.MoKpiInfo;
import com.valbetor.etl.kpicalc.util.DateParamConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * <p>Description: 指标预处理配置类</p>
 */
public class KpiConfPretreat extends AbstractKpiPretreatCallable {
    /**
     * Used only in convertRuleResolve, to replace $ date parameters in the rewritten rule
     * expressions after the column mappings are applied.
     */
    private DateParamConverter convert;

    /** 指标Map缓存表，保持表计算语句完全一致 **/
    private Map<String, CaTmpKpiInfo> tempMap;

    /**
     * Sets the logger after the super call, so any logging in the parent constructor cannot use
     * this class's logger.
     */
    public KpiConfPretreat(ETLContext context, KpiParameter parameter, DateParamConverter convert) {
        super(context, parameter);
        this.convert = convert;
        //设置临时表变量
        this.tempMap = new HashMap<String, CaTmpKpiInfo>();
        this.logger = LoggerFactory.getLogger(KpiConfPretreat.class);
    }

    /**
     * Every KPI is processed first and only then is the whole map inserted, so a failure in any
     * handler leaves nothing inserted for this run.
     */
    @Override
    public void handle() throws Exception {
        try {
            //获取相关信息
            List<MoKpiInfo> kpiInfos = preDao.queryMoKpiInfo(parameter);

            for (MoKpiInfo kpiInfo : kpiInfos) {
                String kpiType = kpiInfo.getKpiType();
                // If getKpiType returns null for an unknown code, the switch on a null enum throws
                // a NullPointerException, which the catch below logs and rethrows.
                KpiType type = KpiType.getKpiType(kpiType);
                switch (type) {
                    case BASIC :
                        handleKpiBase(kpiInfo);
                        break;
                    case CALCULATION :
                        handleKpiDerive(kpiInfo);
                        break;
                    case INPUT :
                        handleKpiInput(kpiInfo);
                        break;
                    // Any other KPI type is skipped and produces no row.
                    default :
                        break;
                }
            }
            saveCaTmpKpiInfo();

        } catch (Exception e) {
            // Logs with the parameter's KPI code, not the code of the KPI that failed, and then
            // rethrows the same exception.
            logger.error("指标[{}]预处理异常！{}", parameter.getKpiCode(), e);
            throw e;
        }

    }

    /**
     * Inserts one row per distinct key; HashMap key order is undefined, so insert order is not the
     * order in which KPIs were handled.
     */
    private void saveCaTmpKpiInfo() {

        for (String key : tempMap.keySet()) {
            // The log text is built before the insert, so it is written even when the insert then
            // fails.
            logger.info("Insert插入指标临时表语句为："+insertCaTmpKpiInfoLog(tempMap.get(key)));
            preDao.insertCaTmpKpiInfo(tempMap.get(key));
        }
    }

    /**
     * Builds a readable INSERT text for the log only; it is never executed here, and values are
     * concatenated without quotes.
     */
    private String insertCaTmpKpiInfoLog(CaTmpKpiInfo caTmpKpiInfo){
        StringBuilder insertSql = new StringBuilder();
        insertSql = new StringBuilder(" INSERT INTO ca_tmp_kpi_info ");
        insertSql.append(" (sys_id,task_id,kpi_code,area_no,kpi_name,kpi_type,data_src,src_data_table, ");
        insertSql.append(" apply_type,kpi_level,negative,kpi_attribute,org_no,rule_type,rule_view,rule_resolve,rule_condition_view, ");
        insertSql.append(" rule_condition,period,sum_range,sum_org,sum_way,exch_flag,exch_type,currency_column,proc_name, ");
        insertSql.append(" period_calc_type,date_key,org_pa_key,user_key,org_biz_key,area_no_key,main_kpi_code,rule_sort_no,flow_code) ");
        insertSql.append(" VALUES");
        // The 35 values follow the order of the column list above, so a new column needs its value
        // at the same position; null fields print as "null" under Java string concatenation.
        insertSql.append("(" + caTmpKpiInfo.getSysId() + "," );
        insertSql.append(caTmpKpiInfo.getTaskId() + "," );
        insertSql.append(caTmpKpiInfo.getKpiCode() + "," );
        insertSql.append(caTmpKpiInfo.getAreaNo() + "," );
        insertSql.append(caTmpKpiInfo.getKpiName() + "," );
        insertSql.append(caTmpKpiInfo.getKpiType() + "," );
        insertSql.append(caTmpKpiInfo.getDataSrc() + "," );
        insertSql.append(caTmpKpiInfo.getSrcDataTable() + "," );
        insertSql.append(caTmpKpiInfo.getApplyType() + "," );
        insertSql.append(caTmpKpiInfo.getKpiLevel() + "," );
        insertSql.append(caTmpKpiInfo.getNegative() + "," );
        insertSql.append(caTmpKpiInfo.getKpiAttribute() + "," );
        insertSql.append(caTmpKpiInfo.getOrgNo() + "," );
        insertSql.append(caTmpKpiInfo.getRuleType() + "," );
        insertSql.append(caTmpKpiInfo.getRuleView() + "," );
        insertSql.append(caTmpKpiInfo.getRuleResolve() + "," );
        insertSql.append(caTmpKpiInfo.getRuleConditionView() + "," );
        insertSql.append(caTmpKpiInfo.getRuleCondition() + "," );

        insertSql.append(caTmpKpiInfo.getPeriod() + "," );
        insertSql.append(caTmpKpiInfo.getSumRange() + "," );
        insertSql.append(caTmpKpiInfo.getSumOrg() + "," );
        insertSql.append(caTmpKpiInfo.getSumWay() + "," );
        insertSql.append(caTmpKpiInfo.getExchFlag() + "," );
        insertSql.append(caTmpKpiInfo.getExchType() + "," );
        insertSql.append(caTmpKpiInfo.getCurrencyColumn() + "," );
        insertSql.append(caTmpKpiInfo.getProcName() + "," );

        insertSql.append(caTmpKpiInfo.getPeriodCalcType() + "," );
        insertSql.append(caTmpKpiInfo.getDateKey() + "," );
        insertSql.append(caTmpKpiInfo.getOrgPaKey() + "," );
        insertSql.append(caTmpKpiInfo.getUserKey() + "," );
        insertSql.append(caTmpKpiInfo.getOrgBizKey() + "," );
        insertSql.append(caTmpKpiInfo.getAreaNoKey() + "," );
        insertSql.append(caTmpKpiInfo.getMainKpiCode() + "," );
        insertSql.append(caTmpKpiInfo.getRuleSortNo() + "," );
        insertSql.append(caTmpKpiInfo.getFlowCode()  + ")" );
        return insertSql.toString();
    }

    /**
     * Handles a basic KPI: merges its conditions, rewrites its rules, picks the real source table,
     * then builds one or more rows depending on the private flag and on whether the table is
     * partitioned by area.
     */
    private void handleKpiBase(MoKpiInfo kpiInfo) {
        MoKpiBase kpiBase = preDao.queryMoKpiBase(kpiInfo, parameter.getDataDate());
        String kpiCode = kpiInfo.getKpiCode();
        String kpiName = kpiInfo.getKpiName();
        String dataSrc = kpiInfo.getDataSrc();
        String privateFlag = kpiInfo.getPrivateFlag();
        logger.info("预处理基础指标：[{}]{}", kpiCode, kpiName);
        // A missing base rule is skipped silently after the info log; unlike a blank ruleResolve,
        // it logs no warning.
        if (null == kpiBase) {
            return;
        }
        String ruleCondition = kpiBase.getRuleCondition();
        String ruleConditionU = kpiBase.getRuleConditionU();
        String ruleResolve = kpiBase.getRuleResolve();

        //拼接ruleCondition和ruleCondition_u
        if (StringUtils.isNotBlank(ruleCondition) && StringUtils.isNotBlank(ruleConditionU)) {
            // Example: "a=1" and "b=2" give "a=1 AND b=2"; if only one is non-blank it is used
            // alone; if both are blank, ruleConditionU is kept as it is.
            ruleCondition += " AND " + ruleConditionU;
        } else {
            ruleCondition = StringUtils.isNotBlank(ruleCondition) ? ruleCondition : ruleConditionU;
        }

        // Without a calculated field there is nothing to aggregate, so the KPI produces no row.
        if (StringUtils.isBlank(ruleResolve)) {
            logger.warn("基础指标:[{}]{}，统计字段为空！", kpiCode, kpiName);
            return;
        }

        // Throws a RuntimeException if no model is configured or no candidate table has the
        // columns; this ends handle() for every KPI.
        MoKpiDataTable dataTable = getMoKpiDataTable(kpiInfo, dataSrc, ruleCondition, ruleResolve);
        //计算规则取值转换，后续全部使用转换后的realRuleResolve和realRuleCondition
        String currencyCol = preDao.queryCurrencyCol(dataSrc, ruleResolve);
        // Read once before the loop, because the loop below overwrites realDataTable on the shared
        // dataTable.
        String srcDataTable = dataTable.getRealDataTable();
        String realRuleResolve = dataTable.getRealRuleResolve();
        String realRuleCondition = dataTable.getRealRuleCondition();
        //标识模型表是否为分区表
        boolean partFlag = preDao.checkAreaPartition(srcDataTable);
        //如果指标私有标识为0，则直接生成所有法人处理语句
        if (BooleanCharacter.FALSE.getValue().equals(privateFlag)) {
            // Non-private KPI: one row per area returned by querySysPubAreas.
            List<String> areaList = preDao.querySysPubAreas();
            for (String areaNo : areaList) {
                // Starts from the unsuffixed name on each pass so suffixes do not pile up, e.g.
                // base "T1" with areas 01 and 02 gives "T1_01" and "T1_02", not "T1_01_02".
                String srcDataTablePart = srcDataTable;
                if (partFlag) {
                    srcDataTablePart += "_" + areaNo;
                }
                CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                //设置参数值
                dataTable.setRealDataTable(srcDataTablePart);
                setCaTmpKpiInfo(tmpKpiInfo, kpiBase, dataTable);
                tmpKpiInfo.setAreaNo(areaNo);
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                tmpKpiInfo.setCurrencyColumn(currencyCol);
                //设置缓存Key
                String confKey = generateConfKey(srcDataTablePart + "@" + areaNo, realRuleResolve, realRuleCondition);
                // A later KPI with the same table, rewritten rules and area replaces the earlier
                // entry under that key.
                tempMap.put(confKey, tmpKpiInfo);
            }
        } else {
            //如果私有标识为1，则只处理本法人
            String areaNo = kpiInfo.getAreaNo();
            // Private KPI on a partitioned table: one row for its own area, keyed by the suffixed
            // table name.
            if (partFlag) {
                srcDataTable += "_" + areaNo;
                CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                //设置参数
                dataTable.setRealDataTable(srcDataTable);
                setCaTmpKpiInfo(tmpKpiInfo, kpiBase, dataTable);
                //设置法人
                tmpKpiInfo.setAreaNo(areaNo);

                //设置指标币种标识
                tmpKpiInfo.setCurrencyColumn(currencyCol);
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());

                //设置缓存key
                String confKey = generateConfKey(srcDataTable, realRuleResolve, realRuleCondition);
                tempMap.put(confKey, tmpKpiInfo);
            } else {
                // Private KPI on a non-partitioned table: KPIs that share the table and the
                // rewritten rules share one row. Example: a first KPI from area 01 creates the row
                // with area "01"; a second from area 02 with the same key makes it "01,02".
                String confKey = generateConfKey(srcDataTable, realRuleResolve, realRuleCondition);
                CaTmpKpiInfo tmpKpiInfo = tempMap.get(confKey);
                if (null == tmpKpiInfo) {
                    tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                    setCaTmpKpiInfo(tmpKpiInfo, kpiBase, dataTable);
                    // Area and currency column are set only when the row is new; a merged row
                    // keeps the first KPI's values apart from the joined area list.
                    tmpKpiInfo.setAreaNo(areaNo);
                    tmpKpiInfo.setCurrencyColumn(currencyCol);
                } else {
                    //将法人加入到list列表中
                    String corp = tmpKpiInfo.getAreaNo();
                    tmpKpiInfo.setAreaNo(corp + "," + kpiInfo.getAreaNo());
                }
                // Set on both the new and the merged path, so every row carries the run's flow
                // code.
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                tempMap.put(confKey, tmpKpiInfo);
            }
        }
    }

    /**
     * 实例化临时表对象
     *
     * @param tmpKpiInfo 临时表
     * @param kpiBase    基础指标
     * @param dataTable  指标进行processDD相关参数设定
     */
    private void setCaTmpKpiInfo(CaTmpKpiInfo tmpKpiInfo, MoKpiBase kpiBase, MoKpiDataTable dataTable) {
        // Takes the table from dataTable.realDataTable, so the caller must set it first; the rule
        // texts get the alias swapped for that table name.
        String srcDataTable = dataTable.getRealDataTable();
        String dataSrc = dataTable.getDataSrc();
        String realRuleResolve = dataTable.getRealRuleResolve();
        String realRuleCondition = dataTable.getRealRuleCondition();
        // Example: with dataSrc "X" and table "tab_01", "TX.col" in the rule becomes "tab_01.col".
        String tmpRuleResolve = replaceTableAliasName(srcDataTable, dataSrc, realRuleResolve);
        String tmpRuleCondition = replaceTableAliasName(srcDataTable, dataSrc, realRuleCondition);

        tmpKpiInfo.setRuleResolve(tmpRuleResolve);
        tmpKpiInfo.setRuleCondition(tmpRuleCondition);
        tmpKpiInfo.setSrcDataTable(srcDataTable);
        tmpKpiInfo.setRuleType(kpiBase.getRuleType());
        tmpKpiInfo.setRuleConditionView(kpiBase.getRuleConditionView());
        tmpKpiInfo.setRuleSortNo(kpiBase.getRuleSortNo());
        tmpKpiInfo.setSrcDataTable(srcDataTable);

        tmpKpiInfo.setDateKey(dataTable.getDateKey());
        tmpKpiInfo.setOrgPaKey(dataTable.getOrgPaKey());
        tmpKpiInfo.setUserKey(dataTable.getUserKey());
        tmpKpiInfo.setOrgBizKey(dataTable.getOrgBizKey());
        tmpKpiInfo.setAreaNoKey(dataTable.getAreaNoKey());
    }

    /**
     * 根据字段生成confKey
     *
     * @param srcDataTable 源数据表
     * @param resolveRule  计算规则
     * @param ruleCondition 计算条件
     * @return String 返回key
     */
    private String generateConfKey(String srcDataTable, String resolveRule, String ruleCondition) {
        // Joins the three parts with "#", e.g. "tab#sum(amt)#flag=1"; a null part is appended as
        // "null", so a null and a blank condition give different keys.
        StringBuilder confKey = new StringBuilder(32);
        confKey.append(srcDataTable).append("#").append(resolveRule).append("#").append(ruleCondition);
        return confKey.toString();
    }

    /**
     * 根据配置的规则，获取取数模型的加工表
     *
     * @param kpiInfo       指标信息
     * @param dataSrc       数据来源
     * @param ruleCondition 计算条件
     * @param ruleResolve   计算字段
     * @return 返回模型信息
     */
    private MoKpiDataTable getMoKpiDataTable(MoKpiInfo kpiInfo, String dataSrc, String ruleCondition, String ruleResolve) {
        //获取加工模型配置信息
        MoKpiDataTable dataTable = preDao.queryMoKpiDataTable(dataSrc);
        // No model config for this data source stops processing with a RuntimeException.
        if (dataTable == null) {
            logger.warn("未找到定义为[{}]指标模型表！", dataSrc);
            throw new RuntimeException("未找到定义为[" + dataSrc + "]指标模型表！");
        }
        //计算条件和计算字段转换,最终结果保存在dataTable的
        //realRuleCondition和realRuleResolve变量中
        convertRuleResolve(kpiInfo, dataTable, ruleCondition, ruleResolve);
        ruleResolve = dataTable.getRealRuleResolve();
        ruleCondition = dataTable.getRealRuleCondition();
        String moType = dataTable.getMoType();
        String dataTableF;
        String dataTableS = null;
        // valueOf throws for any moType other than ADD, ALL or REC (case-sensitive), and for null.
        ModelType type = ModelType.valueOf(moType);

        switch (type) {
            case ALL :
                dataTableF = dataTable.getDataTableAllF();
                dataTableS = dataTable.getDataTableAllS();
                break;
            case ADD :
                dataTableF = dataTable.getDataTableAddF();
                dataTableS = dataTable.getDataTableAddS();
                break;
            case REC :
                dataTableF = dataTable.getDataTableRecF();
                dataTableS = dataTable.getDataTableRecS();
                break;
            default :
                throw new RuntimeException("未知取数模型类型！");

        }

        //先验证一次主数据表中是否有该列
        String realDataTable;
        // Tries the first table. If it fails and there is no second table, the error is rethrown;
        // otherwise the second table is tried.
        try {
            realDataTable = getMetaDataTable(kpiInfo,dataTableF, ruleResolve, ruleCondition, dataSrc);
        } catch (RuntimeException e) {
            if (StringUtils.isBlank(dataTableS)) {
                throw e;
            }
            // Setting null sends control to the second-table check below.
            realDataTable = null;
        }

        //如果主数据表无该列，则验证一次历史数据表中是否有该列
        if (StringUtils.isBlank(realDataTable)) {
            // A failure here propagates unchanged, so the reported error names the second table.
            realDataTable = getMetaDataTable(kpiInfo, dataTableS, ruleResolve, ruleCondition, dataSrc);
        }

        //判空规则已经在getMetaDataTable方法中判断
        dataTable.setRealDataTable(realDataTable);

        return dataTable;
    }

    /**
     * 计算条件和计算字段转换
     *
     * @param kpiInfo       指标
     * @param dataTable     模型信息
     * @param ruleCondition 计算条件
     * @param ruleResolve   计算字段
     */
    private void convertRuleResolve(MoKpiInfo kpiInfo, MoKpiDataTable dataTable, String ruleCondition, String ruleResolve) {
        // The data source is taken from the model row, not from the dataSrc argument of the
        // caller.
        String dataSrc = dataTable.getDataSrc();
        List<MoKpiDataCol> kpiDataColList = preDao.queryMoKpiDataCols(dataSrc);
        for (MoKpiDataCol dataCol : kpiDataColList) {
            String colType = dataCol.getColType();
            String dataColumn = dataCol.getDataColumn();
            String useType = dataCol.getUseType();
            String colRuleP = dataCol.getColRuleP();
            //如果是标示列，且是转换，则进行计算条件和计算字段转换
            if (StringUtils.isNotBlank(colType) && "P".equals(colType)
                    && StringUtils.isNotBlank(useType) && StringUtils.isNotBlank(colRuleP)) {
                //避免正则表达式中$符号的异常
                colRuleP = colRuleP.replace("$", "\\$");
                // If the condition uses the alias-qualified column, the bare column name is
                // qualified to match. Example: dataSrc "X", column "AMT", condition containing
                // "TX.AMT" makes dataColumn "TX.AMT".
                if (StringUtils.isNotBlank(dataColumn) && dataColumn.indexOf("T" + dataSrc + ".") == -1 && StringUtils.isNotBlank(ruleCondition) && ruleCondition.indexOf("T" + dataSrc + "." + dataColumn) > -1) {
                    dataColumn = "T" + dataSrc + "." + dataColumn;
                }
                //获取使用类型的计算方式
                UseType type = UseType.valueOf(useType);
                switch (type) {
                    case SUM :
                        // A full-width colon is normalised first so both colon forms split the
                        // same way.
                        colRuleP = colRuleP.replace("：", ":");
                        //如果计算字段存在“:”符号，则取“:”后的部分作为Period
                        if (colRuleP.indexOf(":") > -1) {
                            // Example: "sum_amt:m" gives "SUM_AMT" as the replacement and "M" as
                            // the period; if the part before the colon is blank, the whole text is
                            // kept as the replacement.
                            String[] arr = colRuleP.toUpperCase().split(":");
                            if (StringUtils.isNotBlank(arr[0])) {
                                colRuleP = arr[0];
                            }
                            //进行period处理
                            if (ruleResolve.contains(dataColumn) && StringUtils.isNotBlank(arr[1])) {
                                // The period is written onto kpiInfo itself before any
                                // CaTmpKpiInfo is built from it, and only when the rule actually
                                // uses this column.
                                kpiInfo.setPeriod(arr[1]);
                            }
                            ruleResolve = StringUtils.replaceWholeWord(ruleResolve, dataColumn, colRuleP);
                        } else {
                            if (StringUtils.isNotBlank(ruleResolve)) {
                                ruleResolve = StringUtils.replaceWholeWord(ruleResolve, dataColumn, colRuleP);
                            }
                        }
                        break;
                    // WHERE mappings rewrite only the condition; ALL mappings rewrite both the
                    // field and the condition.
                    case WHERE :
                        if (StringUtils.isNotBlank(ruleCondition)) {
                            ruleCondition = StringUtils.replaceWholeWord(ruleCondition, dataColumn, colRuleP);
                        }
                        break;
                    case ALL :
                        if (StringUtils.isNotBlank(ruleResolve)) {
                            ruleResolve = StringUtils.replaceWholeWord(ruleResolve, dataColumn, colRuleP);
                        }
                        if (StringUtils.isNotBlank(ruleCondition)) {
                            ruleCondition = StringUtils.replaceWholeWord(ruleCondition, dataColumn, colRuleP);
                        }
                        break;
                    default :
                        break;
                }

            }
        }
        //处理$日期型参数
        ruleResolve = convert.convertParamToValue(ruleResolve);
        ruleCondition = convert.convertParamToValue(ruleCondition);
        //设置转换后的参数
        dataTable.setRealRuleResolve(ruleResolve);
        dataTable.setRealRuleCondition(ruleCondition);
    }

    /**
     * 获取指标模型对应对应数据集市表
     *
     * @param dataTable     对应数据表
     * @param ruleResolve   对应计算规则
     * @param ruleCondition 对应计算条件
     * @param dataSrc       数据来源
     * @return String 返回对应数据表
     */
    private String getMetaDataTable(MoKpiInfo kpiInfo, String dataTable, String ruleResolve, String ruleCondition, String dataSrc) {
        // A blank candidate table is an error; getMoKpiDataTable relies on this to reject an empty
        // second table.
        if (StringUtils.isBlank(dataTable)) {
            logger.error(kpiInfo.getKpiCode() + "指标来源表[{}]不存在！", dataTable);
            throw new RuntimeException("指标来源表[" + dataTable + "]不存在！");
        }
        //进行计算字段和计算条件的表别名转换
        String ruleResolveTmp = replaceTableAliasName(dataTable, dataSrc, ruleResolve);
        String ruleConditionTmp = replaceTableAliasName(dataTable, dataSrc, ruleCondition);

        // A blank field or condition is only logged; the existence check still runs.
        if (StringUtils.isBlank(ruleResolveTmp) || StringUtils.isBlank(ruleConditionTmp)) {
            logger.info(kpiInfo.getKpiCode() + "指标取数口径为空，请检查指标配置信息！");
        }
        boolean existFlag = preDao.checkColumnIsExist(dataTable, ruleResolveTmp, ruleConditionTmp);
        if (!existFlag) {
            // This SQL only goes into the error message; "WHERE 1=2" would return no rows if
            // someone runs it to check the columns.
            String sql = "SELECT " + ruleResolveTmp + " FROM " + dataTable + " WHERE 1=2 ";
            if (StringUtils.isNotBlank(ruleConditionTmp)) {
                sql += "  AND " + ruleConditionTmp;
            }
            String errorMsg = kpiInfo.getKpiCode() + "指标来源表" + dataSrc + "[" + dataTable + "]表字段" + ruleResolveTmp + "或" + ruleConditionTmp + "不存在！验证sql:" + sql;
            logger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // Returns the table name passed in once its columns are confirmed.
        return dataTable;
    }

    /**
     * 替换计算条件/计算字段的别名
     *
     * @param tableName 替换后的表名
     * @param dataSrc   数据源
     * @param sqlStr    原SQL语句
     * @return String
     */
    private String replaceTableAliasName(String tableName, String dataSrc, String sqlStr) {
        // Blank or null text is returned unchanged.
        if (StringUtils.isNotBlank(sqlStr)) {
            sqlStr = StringUtils.replaceWholeWord(sqlStr, "T" + dataSrc, tableName);
        }
        return sqlStr;
    }

    /**
     * Derived KPIs have no source table and no rule rewriting; their rule fields are copied as
     * they stand, with sort number 0.
     */
    private void handleKpiDerive(MoKpiInfo kpiInfo) {
        MoKpiDerive kpiDerive = preDao.queryMoKpiDerive(kpiInfo, parameter.getDataDate());
        String kpiCode = kpiInfo.getKpiCode();
        String kpiName = kpiInfo.getKpiName();
        logger.info("预处理派生指标：[{}]{}", kpiCode, kpiName);
        // Unlike the basic handler, a missing derived rule logs a warning.
        if (null == kpiDerive) {
            logger.warn("派生指标：[{}]{}，指标规则为空！", kpiCode, kpiName);
            return;
        }
        String ruleCondition = kpiDerive.getRuleCondition();
        //如果指标为非私有，则加载系统所有法人区域
        if (BooleanCharacter.FALSE.getValue().equals(kpiInfo.getPrivateFlag())) {
            // One row per public area, keyed by KPI code and area, so derived rows are not merged
            // across KPIs.
            List<String> areaList = preDao.querySysPubAreas();
            for (String areaNo : areaList) {
                CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                tmpKpiInfo.setRuleType(kpiDerive.getRuleType());
                tmpKpiInfo.setRuleCondition(ruleCondition);
                tmpKpiInfo.setRuleConditionView(kpiDerive.getRuleConditionView());
                tmpKpiInfo.setRuleResolve(kpiDerive.getRuleResolve());
                tmpKpiInfo.setProcName(kpiDerive.getProcName());
                tmpKpiInfo.setRuleSortNo(0);
                tmpKpiInfo.setAreaNo(areaNo);
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                tempMap.put(kpiInfo.getKpiCode() + "@" + areaNo, tmpKpiInfo);
            }
        } else {
            //只加载本法人
            CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
            tmpKpiInfo.setRuleType(kpiDerive.getRuleType());
            tmpKpiInfo.setRuleCondition(ruleCondition);
            tmpKpiInfo.setRuleConditionView(kpiDerive.getRuleConditionView());
            tmpKpiInfo.setRuleResolve(kpiDerive.getRuleResolve());
            tmpKpiInfo.setProcName(kpiDerive.getProcName());
            tmpKpiInfo.setRuleSortNo(0);
            tmpKpiInfo.setFlowCode(parameter.getFlowCode());
            // Private derived KPI: one row keyed by its code and its own area; a repeat of the
            // same code and area overwrites it.
            tempMap.put(kpiInfo.getKpiCode() + "@" + kpiInfo.getAreaNo(), tmpKpiInfo);
        }

    }

    /**
     * Input KPIs read from the fixed table pi_org_input, suffixed with "_"+area when that table is
     * partitioned.
     */
    private void handleKpiInput(MoKpiInfo kpiInfo) {
        String inputSrcTable = "pi_org_input";
        logger.info("预处理手工指标：[{}]{}", kpiInfo.getKpiCode(), kpiInfo.getKpiName());
        //标识模型表是否为分区表
        boolean partFlag = preDao.checkAreaPartition(inputSrcTable);
        //如果指标私有标识为0
        if (BooleanCharacter.FALSE.getValue().equals(kpiInfo.getPrivateFlag())) {
            List<String> areaList = preDao.querySysPubAreas();
            for (String areaNo : areaList) {
                // Resets to the base name each pass, as in the basic handler.
                String inputSrcTablePart = inputSrcTable;
                if (partFlag) {
                    inputSrcTablePart += "_" + areaNo;
                }
                CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                tmpKpiInfo.setRuleSortNo(0);
                tmpKpiInfo.setSrcDataTable(inputSrcTablePart);
                tmpKpiInfo.setAreaNo(areaNo);
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                tempMap.put(kpiInfo.getKpiCode() + "@" + areaNo, tmpKpiInfo);
            }
        } else {
            //如果私有标识为1，则只处理本法人
            String corpCode = kpiInfo.getAreaNo();
            if (partFlag) {
                inputSrcTable += "_" + corpCode;
                //标识为分区表每个法人处理一个话术
                CaTmpKpiInfo tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                tmpKpiInfo.setRuleSortNo(0);
                tmpKpiInfo.setSrcDataTable(inputSrcTable);
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                // Keyed by code and the suffixed table, so each area's partition gets its own row.
                tempMap.put(kpiInfo.getKpiCode() + "@" + inputSrcTable, tmpKpiInfo);
            } else {
                // The key holds the KPI code, so only rows of the same code merge; e.g. the same
                // code for areas 01 and 02 ends as area "01,02".
                String confKey = kpiInfo.getKpiCode() + "@" + inputSrcTable;
                CaTmpKpiInfo tmpKpiInfo = tempMap.get(confKey);
                if (null == tmpKpiInfo) {
                    tmpKpiInfo = new CaTmpKpiInfo(kpiInfo);
                    tmpKpiInfo.setRuleSortNo(0);
                    tmpKpiInfo.setSrcDataTable(inputSrcTable);
                } else {
                    //将法人加入到list列表中
                    String corp = tmpKpiInfo.getAreaNo();
                    tmpKpiInfo.setAreaNo(corp + "," + kpiInfo.getAreaNo());
                }
                tmpKpiInfo.setFlowCode(parameter.getFlowCode());
                tempMap.put(confKey, tmpKpiInfo);
            }
        }
    }

    /**
     * Names must match the model's moType text exactly, since getMoKpiDataTable maps it with
     * valueOf.
     */
    enum ModelType {
        ADD, ALL, REC
    }

    /**
     * Names must match the mapping row's useType text exactly, since convertRuleResolve maps it
     * with valueOf.
     */
    enum UseType {
        ALL, SUM, WHERE
    }

    /**
     * Prints the last "_" position and the text after it: for "abc_ef_ghi_jjjj_y" that is 15 and
     * "y". Nothing in this class calls it.
     */
    public static void main(String[] args) {
        String test = "abc_ef_ghi_jjjj_y";
        int one = test.lastIndexOf("_");
        System.out.println(one);
        System.out.println(test.substring(one + 1, test.length()));
    }

}
