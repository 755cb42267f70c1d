/*
 * Validates KPI rule expressions before they are stored and rewrites them between a display form
 * and a stored form. Derived-KPI rules are scanned token by token: bracketed KPI references are
 * looked up within the same area, parameter tokens are checked against ETL parameter lists, and
 * each token is rewritten as K(...). The KPI's own level is set to one above the deepest level it
 * references. Every KPI reference is also followed recursively through calculation KPIs, to reject
 * rules that lead back to the KPI being edited. Base-KPI rules are instead checked by running them
 * as SQL conditions against the summary table of the KPI's data model.
 */
package com.valbetor.etl.kpi.service;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.dao.KpiModelDao;
import com.valbetor.etl.kpi.dao.KpiPersistDao;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.exception.KpiRuleCheckException;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.etl.util.DateTimeChecker;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The injected CommonDao is its only state, and each public method builds its own DAOs from it.
 * Failures are reported by throwing, mostly KpiRuleCheckException, with the 1-based row of the
 * failing condition where the message has one.
 */
public class KpiCheckService {

    /**
     * Used directly for the SQL syntax checks and to build the KpiPersistDao and KpiModelDao
     * instances.
     */
    private CommonDao commonDao;

    public KpiCheckService(CommonDao commonDao) {
        this.commonDao = commonDao;
    }

    /**
     * 校验派生指标规则(前台多有指标、参数都显示表达式、提交后台都显示code)
     * @param kpiData
     */
    @SuppressWarnings("unchecked")
    public void checkDeriveRuleConditions(MoKpiData kpiData) { // 返回下一层级指标,规则展示内容
        // Input here is in code form, such as [KA01]+[T$X$]. Each condition's ruleCondition is
        // rewritten to the stored K(...) form, and its ruleConditionView to readable names.
        // Conditions are handled in list order and the first invalid token aborts the call,
        // leaving earlier conditions already rewritten.
        MoKpiInfo info = kpiData.getInfo();
        List<MoKpiRuleCondition> conditions = kpiData.getConditions();
        KpiPersistDao persistDao = new KpiPersistDao(commonDao);
        // 循环规则验证
        Map<String, String> pParamMap = null; // 用户参数列表
        // Floor for the level: the result is the highest referenced KPI level, but at least 2,
        // plus one. Example: references at levels 1 and 3 give max(2,1,3)=3, so the KPI gets level
        // 4; references only at level 1 give 3.
        int kpiLevel = 2;
        int len = conditions.size();
        for (int i = 0; i < len; i++) {
            MoKpiRuleCondition condition = conditions.get(i);
            String ruleCondition = condition.getRuleCondition(); // 规则表达式
            String ruleConditionView = condition.getRuleConditionView(); // 规则表达式
            // A blank view falls back to the raw rule, so the name substitutions below always have
            // text to work on.
            if (StringUtil.isBlank(ruleConditionView)) {
                ruleConditionView = ruleCondition;
            }
            // 规则表达式各参数配对校验，不然正则表达式容易发生错误
            this.checkRuleConditionParam(i, ruleCondition);

            // 将规则字符串在取数区间重组替换[]
            Pattern rulePattern = Pattern.compile("\\[K{1}\\w+\\]|\\[[P|T]{1}\\${1}\\w+\\${1}]"); // 捕获指标、时间参数、标准参数
            Matcher matcher = rulePattern.matcher(ruleCondition);
            while (matcher.find()) {
                String kpiRule = matcher.group();
                if (StringUtil.isBlank(kpiRule)) {
                    continue;
                }
                kpiRule = kpiRule.trim();
                // 判断‘P用户参数’
                if (kpiRule.startsWith("[P$") && kpiRule.endsWith("$]")) {
                    String pParam = kpiRule.substring(4, kpiRule.length() - 2);
                    if (pParamMap == null || pParamMap.isEmpty() || !pParamMap.containsKey(pParam)) {
                        throw new KpiRuleCheckException("第" + (i + 1) + "行统计规则中:用户参数[" + pParam + "]不存在！");
                    } else {
                        ruleCondition = ruleCondition.replace(kpiRule, "K(" + kpiRule.substring(1, kpiRule.length() - 1) + ")");
                        ruleConditionView = ruleConditionView.replace(pParam, pParamMap.get(pParam));
                    }
                    continue;
                }

                // 判断"T日期参数"
                if (kpiRule.startsWith("[T$") && kpiRule.endsWith("$]")) {
                    // For [T$X$], substring(3, length-2) yields X, which must have a code in the
                    // sumDayPara list; the stored form becomes K(T$X$) and the view replaces X
                    // with the looked-up value.
                    String tParam = kpiRule.substring(3, kpiRule.length() - 2);
                    String paramName = EtlParameterUtil.getEtlParameterCode("sumDayPara", tParam);
                    if (StringUtil.isBlank(paramName)) {
                        throw new KpiRuleCheckException("第" + (i + 1) + "行统计规则中:日期参数[" + tParam + "]不存在！");
                    } else {
                        ruleCondition = ruleCondition.replace(kpiRule, "K(" + kpiRule.substring(1, kpiRule.length() - 1) + ")");
                        ruleConditionView = ruleConditionView.replace(tParam, paramName);
                    }
                    continue;
                }

                // 判断‘\[K指标\]’
                if (kpiRule.startsWith("[K") && kpiRule.endsWith("]")) {
                    // Looks up the referenced KPI, checks it for dependency cycles, and returns
                    // its level with a display string in which the code is swapped for the KPI
                    // name.
                    Kpi kpi = this.checkKpiCondition(info, kpiRule, persistDao);
                    if (kpi.getLevel() > kpiLevel) {
                        kpiLevel = kpi.getLevel();
                    }
                    // Strips the leading [K and the trailing ]: [KA01] gives A01, stored as
                    // K(A01), while the view takes [K<name>] from the lookup.
                    String code = kpiRule.substring(2, kpiRule.length() - 1);
                    ruleCondition = ruleCondition.replace(kpiRule, "K(" + code + ")");
                    ruleConditionView = ruleConditionView.replace(kpiRule, kpi.getRule());
                    continue;
                }
            }
            // Results are written back to the same condition objects, so callers read the
            // converted rules from what they passed in.
            condition.setRuleCondition(ruleCondition);
            condition.setRuleConditionView(ruleConditionView);
        }

        // The level is set on the info object taken from kpiData, and setInfo stores that same
        // reference back.
        info.setKpiLevel(kpiLevel + 1);
        kpiData.setInfo(info);
    }

    /**
     * 校验工作内容指标公式（包含底层指标）
     */
    private Kpi checkKpiCondition(MoKpiInfo kpi, String kpiRule, KpiPersistDao persistDao) {
        // Validates one bracketed KPI reference given by code and returns the highest level found
        // (never below 2) with the reference rewritten for display. Lookups use the editing KPI's
        // area number, so references resolve only within that area.
        int kpiLevel = 2;
        String ruleConditionView = kpiRule;
        String corpcode = kpi.getAreaNo();
        String kpiCode = kpi.getKpiCode();
        // 存在.时校验属性（底层定义指标）
        if (kpiRule.indexOf('.') > -1) {
            // Dotted form: [KA01.O$1$.D$20150101$] becomes KA01.O$1$.D$20150101$ and splits into
            // KA01, O$1$ and D$20150101$. Each segment is checked by its prefix, and a segment
            // matching none of the branches is rejected.
            String tempKpi = kpiRule.substring(1, kpiRule.length() - 1);
            String[] strs = tempKpi.split("\\.");
            for (int i = 0; i < strs.length; i++) {
                String str = strs[i];
                // 第一个参数：判断指标是否存在
                if (str.startsWith("K") && i == 0) {
                    String code = str.substring(1);
                    MoKpiInfo kpiInfo = persistDao.findMoKpiInfoByKpiCode(code, corpcode);
                    if (null == kpiInfo) {
                        throw new KpiRuleCheckException("指标[" + code + "]不存在！");
                    }
                    checkKpiReference(kpiCode, kpiInfo, persistDao);
                    if (kpiLevel < kpiInfo.getKpiLevel()) {
                        kpiLevel = kpiInfo.getKpiLevel();
                    }
                    // Only the view string changes here; the caller builds the stored K(...) form
                    // from the original code.
                    ruleConditionView = ruleConditionView.replace(code, kpiInfo.getKpiName());
                }
                else if (str.startsWith("U$") && str.endsWith("$")) {
                    // 判断‘用户属性参数’
                    String userCode = str.substring(2, str.length() - 1);
                    // The U$...$ segment carries a user code, and the first user found for that
                    // code in the area supplies the display name.
                    @SuppressWarnings("rawtypes")
                    Iterator it = PcmcUserHome.findByCode(userCode, corpcode);
                    if (it == null || !it.hasNext()) {
                        throw new KpiRuleCheckException("指标统计属性中:用户属性参数[" + userCode + "]不存在！");
                    } else {
                        PcmcUser user = (PcmcUser) it.next();
                        ruleConditionView = ruleConditionView.replace(userCode, user.getUsername());
                    }
                }
                else if (str.startsWith("O$") && str.endsWith("$")) {
                    // 判断‘机构参数’
                    // 机构属性参数校验及替换
                    String oParam = str.substring(2, str.length() - 1);
                    // The lookup and the blank check share one catch, so a missing orgSumWay entry
                    // and a failing lookup end in the same message.
                    try {
                        String oParamName = EtlParameterUtil.getEtlParameterCode("orgSumWay", oParam);
                        if (StringUtil.isBlank(oParamName)) {
                            throw new KpiRuleCheckException("指标统计属性中:机构属性参数[" + oParam + "]不存在！");
                        }
                        ruleConditionView = ruleConditionView.replace(oParam, oParamName);
                    } catch (Exception e) {
                        throw new KpiRuleCheckException("指标统计属性中:机构属性参数[" + oParam + "]不存在！");
                    }
                }
                else if (str.startsWith("D$") && str.endsWith("$")) {
                    // 判断‘D$123456789$’
                    // 时间属性参数
                    String dParam = str.substring(2, str.length() - 1);
                    // A D$ segment passes if sumDate has a name for it, or else if DateTimeChecker
                    // accepts it as a literal date such as 20150101. A lookup that throws falls
                    // back to the date check alone.
                    try {
                        String dParamName = EtlParameterUtil.getEtlParameterName("sumDate", dParam);
                        if (StringUtil.isBlank(dParamName) && !DateTimeChecker.checkDate(dParam)) {
                            throw new KpiRuleCheckException("指标统计属性中:日期参数不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数！");
                        }
                        ruleConditionView = ruleConditionView.replace(dParam, dParamName);
                    } catch (Exception e) {
                        if (!DateTimeChecker.checkDate(dParam)) {
                            throw new KpiRuleCheckException("指标统计属性中:日期参数不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数！");
                        }
                    }
                }
                else {
                    throw new KpiRuleCheckException("未知指标统计属性，支持：D时间、O机构、U客户经理！");
                }
            }
        }
        else {
            // Plain form: [KA01] yields A01 by dropping the first two characters and the last one.
            String tempKpi = kpiRule.substring(2, kpiRule.length() - 1);
            MoKpiInfo kpiInfo = persistDao.findMoKpiInfoByKpiCode(tempKpi, corpcode);
            if (null == kpiInfo) {
                throw new KpiRuleCheckException("指标[" + kpiRule + "]不存在！");
            }
            checkKpiReference(kpiCode, kpiInfo, persistDao);
            if (kpiLevel < kpiInfo.getKpiLevel()) {
                kpiLevel = kpiInfo.getKpiLevel();
            }
            ruleConditionView = ruleConditionView.replace(tempKpi, kpiInfo.getKpiName());
        }
        return new Kpi(kpiLevel, ruleConditionView);
    }

    /**
     * Result of one checked reference. level is the referenced KPI's level raised to at least 2;
     * rule is the display text from checkKpiCondition or the code text from checkKpiConditionView.
     */
    class Kpi {
        private int level;
        private String rule;

        public Kpi(int level, String rule) {
            this.setLevel(level);
            this.setRule(rule);
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }

    /**
     * 校验派生指标规则(前台多有指标、参数都显示名称、提交后台都显示code)
     * @param kpiData
     */
    @SuppressWarnings("unchecked")
    public void checkDeriveRuleConditionViews(MoKpiData kpiData) { // 返回下一层级指标,规则展示内容
        // Input here is in name form, such as [KSales]+[KCost]. The raw input is kept as the view,
        // and ruleCondition is rebuilt in code form, for example K(A01)+K(B02). Levels follow the
        // same rule as in checkDeriveRuleConditions.
        MoKpiInfo info = kpiData.getInfo();
        List<MoKpiRuleCondition> conditions = kpiData.getConditions();
        KpiPersistDao persistDao = new KpiPersistDao(commonDao);
        // 循环规则验证
        Map<String, String> pParamMap = null; // 用户参数列表
        int kpiLevel = 2;
        int len = conditions.size();
        for (int i = 0; i < len; i++) {
            MoKpiRuleCondition condition = conditions.get(i);
            String ruleCondition = condition.getRuleCondition(); // 规则表达式
            condition.setRuleConditionView(ruleCondition);
            // 规则表达式各参数配对校验，不然切割容易发生错误
            this.checkRuleConditionParam(i, ruleCondition);
            // 将规则字符串按符号分割，避免出现类似：[K这里是指标名称+这里是指标名称]的现象
            String[] kpiRules = ruleCondition.split("[\\+|\\-|\\*|\\/|\\(|\\)]");
            // 遍历各分割内容
            for (String kpiRule : kpiRules) {
                // Empty pieces come from adjacent operators such as +( and are skipped.
                if (StringUtil.isBlank(kpiRule)) {
                    continue;
                }
                kpiRule = kpiRule.trim();
                // 判断‘\[K指标\]’
                if (kpiRule.startsWith("[K") && kpiRule.endsWith("]")) {
                    Kpi k = this.checkKpiConditionView(info, kpiRule, persistDao);
                    if (k.getLevel() > kpiLevel) {
                        kpiLevel = k.getLevel();
                    }
                    // String.replace swaps every occurrence, so a name used twice is converted in
                    // one step; its second piece is still validated but finds nothing left to
                    // replace.
                    ruleCondition = ruleCondition.replace(kpiRule, "K(" + k.getRule() + ")");
                    continue;
                }// 判断‘P用户参数’
                else if (kpiRule.startsWith("[P$") && kpiRule.endsWith("$]")) {
                    String pParam = kpiRule.substring(3, kpiRule.length() - 2);
                    if (pParamMap == null || pParamMap.isEmpty() || !pParamMap.containsValue(pParam)) {
                        throw new KpiRuleCheckException("第" + (i + 1) + "行统计规则中:用户参数[" + pParam + "]不存在！");
                    } else {
                        ruleCondition = ruleCondition.replace(kpiRule, "K(P$" + pParamMap.get(pParam) + "$)");
                    }
                    continue;
                }// 判断"T日期参数"
                else if (kpiRule.startsWith("[T$") && kpiRule.endsWith("$]")) {
                    // The date parameter name is looked up in sumDayPara, and any exception from
                    // that lookup is reported as a missing date parameter for this row.
                    String tParam = kpiRule.substring(3, kpiRule.length() - 2);
                    try {
                        String paramCode = EtlParameterUtil.getEtlParameterCode("sumDayPara", tParam);
                        ruleCondition = ruleCondition.replace(kpiRule, "K(T$" + paramCode + "$)");
                    } catch (Exception e) {
                        throw new KpiRuleCheckException("第" + (i + 1) + "行统计规则中:日期参数[" + tParam + "]不存在！");
                    }
                    continue;
                }
            }
            // Only ruleCondition is replaced; the view was already set to the raw name-form input
            // at the top of the loop.
            condition.setRuleCondition(ruleCondition);
        }

        info.setKpiLevel(kpiLevel + 1);
        kpiData.setInfo(info);
    }

    /**
     * 校验规则各参数配对（避免正则表达式发生错误）
     * @param i
     * @param ruleCondition
     */
    private void checkRuleConditionParam(int i, String ruleCondition) {
        // 规则表达式包含参数数量
        int countO = StringUtil.countString(ruleCondition, "O$");
        int countU = StringUtil.countString(ruleCondition, "U$");
        int countD = StringUtil.countString(ruleCondition, "D$");
        int countP = StringUtil.countString(ruleCondition, "T$");
        int countT = StringUtil.countString(ruleCondition, "P$");
        int count$ = StringUtil.countString(ruleCondition, "$");
        // Each O$, U$, D$, T$ or P$ marker must be closed by exactly one more $, so the total $
        // count must be twice the marker count. Example: [KA01.O$1$] has one marker and two $
        // signs and passes; [KA01.O$1] has one of each and throws. A stray $ without a marker
        // letter also breaks the equality.
        int countAll = (countO + countU + countD + countP + countT) * 2;
        if (countAll != count$) {
            throw new KpiRuleCheckException("第" + (i + 1) + "行统计规则中:如果出现O、U、D、P、T后面的$必须以 $参数$的形式存在！");
        }
    }

    private Kpi checkKpiConditionView(MoKpiInfo kpi, String kpiRule, KpiPersistDao persistDao) {
        // Name-form counterpart of checkKpiCondition. It looks KPIs and users up by name and
        // returns the reference rewritten to codes without its outer brackets, ready to be wrapped
        // as K(...).
        int kpiLevel = 2;
        String corpcode = kpi.getAreaNo();
        String kpiCode = kpi.getKpiCode();
        // 存在.时校验属性（底层定义指标）
        if (kpiRule.indexOf('.') > -1) {
            // [KSales.O$name$] becomes KSales.O$name$ and splits into KSales and O$name$, each
            // checked by prefix as in the code-form method.
            String tempKpi = kpiRule.substring(1, kpiRule.length() - 1);
            String[] strs = tempKpi.split("\\.");
            for (int i = 0; i < strs.length; i++) {
                String str = strs[i];
                // 第一个参数：判断指标是否存在
                if (str.startsWith("K") && i == 0) {
                    MoKpiInfo kpiInfo = persistDao.findMoKpiInfoByKpiName(str.substring(1), corpcode);
                    if (null == kpiInfo) {
                        throw new KpiRuleCheckException("指标[" + str + "]不存在！");
                    }
                    checkKpiReference(kpiCode, kpiInfo, persistDao);
                    if (kpiLevel < kpiInfo.getKpiLevel()) {
                        kpiLevel = kpiInfo.getKpiLevel();
                    }
                    // Replacing the whole K-prefixed segment also drops the K: [KSales.O$x$]
                    // becomes [A01.O$x$] at this step.
                    kpiRule = kpiRule.replace(str, kpiInfo.getKpiCode());
                }
                // 判断‘用户属性参数’
                else if (str.startsWith("U$") && str.endsWith("$")) {
                    String userName = str.substring(2, str.length() - 1);
                    @SuppressWarnings("rawtypes")
                    Iterator it = PcmcUserHome.findByName(userName, corpcode);
                    if (it == null || !it.hasNext()) {
                        throw new RuntimeException("指标统计属性中:用户属性参数[" + userName + "]不存在！");
                    } else {
                        PcmcUser user = (PcmcUser) it.next();
                        // The user name is swapped for the user's code, keeping the U$...$ markers
                        // around it.
                        kpiRule = kpiRule.replace(str, "U$" + user.getUsercode() + "$");
                    }
                    // 判断‘机构参数’
                    // 机构属性参数校验及替换
                } else if (str.startsWith("O$") && str.endsWith("$")) {
                    String oParam = str.substring(2, str.length() - 1);
                    try {
                        // Any exception from the orgSumWay lookup is reported as a missing
                        // organisation parameter.
                        String paramCode = EtlParameterUtil.getEtlParameterCode("orgSumWay", oParam);
                        kpiRule = kpiRule.replace(str, "O$" + paramCode + "$");
                    } catch (Exception e) {
                        throw new KpiRuleCheckException("指标统计属性中:机构属性参数[" + oParam + "]不存在！");
                    }
                    // 判断‘D$123456789$’
                    // 时间属性参数
                } else if (str.startsWith("D$") && str.endsWith("$")) {
                    String dParam = str.substring(2, str.length() - 1);
                    try {
                        // When the sumDate lookup throws but the text is a valid literal date, the
                        // segment is left unchanged in the rule.
                        String paramCode = EtlParameterUtil.getEtlParameterCode("sumDate", dParam);
                        kpiRule = kpiRule.replace(str, "D$" + paramCode + "$");
                    } catch (Exception e) {
                        if (!DateTimeChecker.checkDate(dParam)) {
                            throw new KpiRuleCheckException("指标统计属性中:日期参数不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数！");
                        }
                    }
                } else {
                    throw new KpiRuleCheckException("未知指标统计属性，支持：D时间、O机构、U客户经理！");
                }
            }
        } else {
            String tempKpi = kpiRule.substring(2, kpiRule.length() - 1);
            MoKpiInfo kpiInfo = persistDao.findMoKpiInfoByKpiName(tempKpi, corpcode);
            if (null == kpiInfo) {
                throw new KpiRuleCheckException("指标[" + kpiRule + "]不存在！");
            }
            checkKpiReference(kpiCode, kpiInfo, persistDao);
            if (kpiLevel < kpiInfo.getKpiLevel()) {
                kpiLevel = kpiInfo.getKpiLevel();
            }
            // As in the dotted branch, the K goes with the name: [KSales] becomes [A01].
            kpiRule = kpiRule.replace("K" + tempKpi, kpiInfo.getKpiCode());
        }
        // Strips the outer brackets, so the caller gets A01 or A01.O$code$ to wrap as K(...).
        return new Kpi(kpiLevel, kpiRule.substring(1, kpiRule.length() - 1));
    }

    /**
     * 校验计算类指标（递归校验）
     * @param kpiCode
     * @param refKpi
     * @param persistDao
     */
    private void checkKpiReference(String kpiCode, MoKpiInfo refKpi, KpiPersistDao persistDao) {
        // Depth-first walk over the KPIs that a referenced KPI depends on, throwing as soon as the
        // KPI being edited (kpiCode) is reached. A null reference ends the branch, so a code that
        // does not resolve is passed over here.
        if (null == refKpi) {
            return;
        }
        if (refKpi.getKpiCode().equals(kpiCode)) {
            throw new KpiRuleCheckException("当前指标[" + kpiCode + "]在指标[" + refKpi.getKpiCode() + "]中存在依赖，存在依赖闭环！");
        }
        // Only calculation KPIs are expanded, by reading their stored rule conditions; other KPI
        // types end the walk.
        if (KpiType.CALCULATION.getValue().equals(refKpi.getKpiType())) {
            List<MoKpiRuleCondition> conditions = persistDao.queryMoKpiRuleCondition(KpiType.CALCULATION,
                refKpi.getKpiCode(), refKpi.getAreaNo());
            for (MoKpiRuleCondition condition : conditions) {
                String ruleCondition = condition.getRuleCondition();
                // 取出规则中的各‘K(...)’（按括号分割会把K(指标)拆开）
                Matcher kpiMatcher = Pattern.compile("K\\([^\\(\\)]+\\)").matcher(ruleCondition);
                // The pattern matches K(...) with no inner parentheses, which is the stored form
                // the check methods build.
                while (kpiMatcher.find()) {
                    String kpiRule = kpiMatcher.group();
                    if (StringUtil.isBlank(kpiRule)) {
                        continue;
                    }
                    kpiRule = kpiRule.trim();
                    // 判断‘K(指标)’，K(P$xxxx$)、K(T$xxxxxxxx$)格式的参数不需校验
                    if (kpiRule.startsWith("K(") && !kpiRule.startsWith("K(P$") && !kpiRule.startsWith("K(T$") && kpiRule.endsWith(")")) {
                        // Parameter tokens K(P$...$) and K(T$...$) name no KPI and are skipped.
                        // K(A01.O$x$) gives A01 by cutting at the first dot; K(A01) gives A01 by
                        // dropping K( and ).
                        if (kpiRule.indexOf('.') > 0) {
                            kpiRule = kpiRule.substring(2, kpiRule.indexOf('.'));
                        } else {
                            kpiRule = kpiRule.substring(2, kpiRule.length() - 1);
                        }
                        MoKpiInfo refKpi1 = persistDao.findMoKpiInfoByKpiCode(kpiRule, refKpi.getAreaNo());
                        // Recursion goes on until each branch reaches a non-calculation KPI or a
                        // code that does not resolve.
                        checkKpiReference(kpiCode, refKpi1, persistDao);
                    }
                }
            }
        }
    }

    /**
     * 校验基础指标规则
     * @throws KpiRuleCheckException
     * @param kpiData
     */
    @SuppressWarnings("unchecked")
    public void checkBaseRuleConditions(MoKpiData kpiData) {
        // Checks base KPI rules by running them through the database as SQL conditions against the
        // model's summary table. The data model must exist, or a RuntimeException is thrown before
        // any condition is read.
        MoKpiInfo info = kpiData.getInfo();
        // 验证数据模型是否存在
        KpiModelDao modelDao = new KpiModelDao(commonDao);
        MoKpiDataTable table = modelDao.getTableName(info.getDataSrc());
        if (null == table) {
            throw new RuntimeException("取数模型不存在！");
        }
        List<MoKpiRuleCondition> conditions = kpiData.getConditions();
        int len = conditions.size();
        for (int i = 0; i < len; i++) {
            MoKpiRuleCondition cond = conditions.get(i);
            String ruleCondition = cond.getRuleCondition();
            if (!StringUtil.isBlank(ruleCondition)) {
                // Removes every $ and every T<dataSrc>. table prefix. For example, with dataSrc
                // 01, T01.$AMT$>0 becomes AMT>0. The cleaned strings are used only for the check;
                // the condition objects keep their original text.
                ruleCondition = ruleCondition.replaceAll("\\$", "");
                ruleCondition = ruleCondition.replaceAll("T" + info.getDataSrc() + "\\.", "");
            }
            String ruleConditionU = cond.getRuleConditionU();
            if (!StringUtil.isBlank(ruleConditionU)) {
                ruleConditionU = ruleConditionU.replaceAll("\\$", "");
                ruleConditionU = ruleConditionU.replaceAll("T" + info.getDataSrc() + "\\.", "");
            }
            // 0 means both queries ran; -1 and -2 name the statistics rule or the custom rule as
            // the failing one, and any other code is a generic failure.
            int code = this.checkModelCondition(table, ruleCondition, ruleConditionU);
            if (0 == code) {
                continue;
            } else if (-1 == code) {
                throw new KpiRuleCheckException("第" + (i + 1) + "统计规则有误！");
            } else if (-2 == code) {
                throw new KpiRuleCheckException("第" + (i + 1) + "自定义规则有误！");
            } else {
                throw new KpiRuleCheckException("校验失败！");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private int checkModelCondition(MoKpiDataTable table, String ruleCondition, String ruleConditionU) {
        // Returns 0 when the named queries run without error, -1 when the statistics-rule query
        // fails, -2 when the custom-rule query fails and -3 for any other exception. Query results
        // are discarded; only whether the queries run matters.
        int msg = 0;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            // 汇总表表名检查
            String tablename1 = table.getDataTableAllF();
            String tablename2 = table.getDataTableAllS();
            // The second summary table name wins when it is non-blank, and a name that fails
            // isLegalDBTableName is not put into the map.
            if (!StringUtil.isBlank(tablename2)) {
                if (PublicValidateUtil.isLegalDBTableName(tablename2)) {
                    hashMap.put("tablename", tablename2);
                }
            } else {
                if (PublicValidateUtil.isLegalDBTableName(tablename1)) {
                    hashMap.put("tablename", tablename1);
                }
            }

            // 统计范围语法检查
            if (!StringUtil.isBlank(ruleCondition)) {
                hashMap.put("rulecondition", ruleCondition);
                commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.checkConditionlistPage" , hashMap);
            }
            if (!StringUtil.isBlank(ruleConditionU)) {
                // The map is reused, so the custom-rule query also receives the statistics rule
                // when both are present.
                hashMap.put("ruleconditionu", ruleConditionU);
                commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.checkConditionulistPage" , hashMap);
            }
            return msg;
        } catch (Exception e) {
            // The failing query is found by searching the exception text for its statement id; the
            // two ids differ by the letter u, so neither is a substring of the other.
            if (e.toString().indexOf("checkConditionlistPage") >= 0) {
                msg = -1;
            } else if (e.toString().indexOf("checkConditionulistPage") >= 0) {
                msg = -2;
            } else {
                msg = -3;
            }
            return msg;
        }
    }

}
