/*
 * Analyzes, within a single job, every derived KPI the dao returns for the parameter. For each row
 * it builds a task, attaches dependencies and saves the task, then hands the last task to the
 * dao's dependency check. Extension KPIs depend on their main KPI's task. Other KPIs depend on
 * each K(code) referenced in their rule condition, resolved against the task codes loaded before
 * the loop. All rows share the parent's one transaction, so one bad row or a failed check rolls
 * back every task this job saved.
 */
package com.valbetor.etl.kpicalc.analyze.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.dao.KpiAnalyzeDao;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTaskDepend;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeriveKpiAnalyzer extends AbstractKpiAnalyzerCallable {

    private static final Logger logger = LoggerFactory.getLogger(DeriveKpiAnalyzer.class);
    private KpiParameter        kpiParameter;


    public DeriveKpiAnalyzer(ETLContext context, KpiParameter parameter) {
        super(context, parameter);
        this.kpiParameter = parameter;
    }

    @Override
    public void handle() {
        List<CaTmpKpiInfo> kpiList = analyzeDao.queryKpiList(parameter);
        // The task codes are read once, before any task in this loop is saved.
        List<String> taskCodes = analyzeDao.queryKpiTaskCodes(parameter);

        if (CollectionUtils.isNotEmpty(kpiList)) {
            logger.info("分析法人{}下的派生指标，共{}个", parameter.getAreaNo(), kpiList.size());

            // After the loop, task holds only the last task built, and that one task is what
            // checkTaskDepend receives.
            CaCtlKpiTask task = null;
            int i = 0;
            String flowCode = kpiParameter.getFlowCode();

            for (CaTmpKpiInfo kpi : kpiList) {
                kpi.setFlowCode(flowCode);

                task = newTaskObj(kpi);// 派生任务

                if (!"00".equals(kpi.getKpiAttribute())) {
                    // 派生指标配置的扩展指标查找依赖主指标
                    CaTmpKpiInfo mKpi = analyzeDao.queryExpandMainKpi(kpi);
                    if (mKpi == null) {
                        throw new RuntimeException("扩展指标：[" + kpi.getKpiCode() + "]" + kpi.getKpiName()
                                                   + ",查询不到主指标");
                    }
                    handleExpandDependency(task, mKpi);
                }
                // 处理否则派生指标依赖
                else {
                    // Non-extension derived KPIs take their dependencies from the rule condition
                    // instead of from a main KPI.
                    handleDeriveKpiDependency(task, kpi, taskCodes);
                }

                analyzeDao.saveTaskInfo(task);
                // ++i is concatenated in front of the format string, so the third row logs as
                // "3法人…".
                logger.info(++i + "法人{}-派生指标[{}]{}，分析成功！", kpi.getAreaNo(), kpi.getKpiCode(),
                    kpi.getKpiName());
            }

            // 依赖校验
            checkTaskDepend(analyzeDao, task);
        }
    }

    private void handleDeriveKpiDependency(CaCtlKpiTask task, CaTmpKpiInfo kpi,
                                           List<String> taskCodes) {
        String rule = kpi.getRuleCondition();
        String kpiCode = kpi.getKpiCode();
        String kpiName = kpi.getKpiName();
        String areaNo = kpi.getAreaNo();

        // A derived KPI with a blank rule cannot yield dependencies, so it aborts the whole job.
        if (StringUtils.isBlank(rule)) {
            throw new RuntimeException("派生指标：[" + kpiCode + "]" + kpiName + ",计算规则为空");
        }

        List<CaCtlKpiTaskDepend> dependList = new ArrayList<CaCtlKpiTaskDepend>();
        String exp, _kpiCode, dependObj;
        CaCtlKpiTaskDepend dependRel;
        // The pattern matches K( followed by one or more non-parenthesis characters and then );
        // for example, "K(A01)+K(B02.x)/K(A01)" yields K(A01), K(B02.x) and K(A01).
        Pattern pattern = Pattern.compile("K\\([^\\(\\)]+\\)");
        Matcher matcher = pattern.matcher(rule);
        while (matcher.find()) {
            exp = matcher.group();
            // The leading K and every parenthesis are stripped, so "K(B02.x)" becomes "B02.x", and
            // the cut at the first dot below leaves "B02".
            _kpiCode = exp.substring(1).replaceAll("\\(|\\)", "");

            int i = _kpiCode.indexOf(".");
            if (i > -1) {
                _kpiCode = _kpiCode.substring(0, i);
            }
            dependObj = getDependTaskCode(_kpiCode, areaNo, taskCodes);
            dependRel = newDependObj(task.getTaskCode(), dependObj);
            // Repeated references such as the second K(A01) are dropped only as far as
            // CaCtlKpiTaskDepend.equals treats the two rows as equal.
            if (!dependList.contains(dependRel)) {
                dependList.add(dependRel);
            }
        }

        task.setDependList(dependList);
    }

    /**
     * This returns the first existing task code found that starts with kpiCode$ and whose
     * remaining $-separated parts include areaNo; if none matches, it returns kpiCode$areaNo.
     */
    private String getDependTaskCode(String kpiCode, String areaNo, List<String> taskCodes) {
        String dependTask = null;

        if (CollectionUtils.isNotEmpty(taskCodes)) {
            // 从两端同时向中间查找匹配的任务编号
            int begin = 0;
            int end = taskCodes.size() - 1;
            // The loop checks the front index and then the back index on each pass; with four
            // codes the order is 0, 3, 1, 2, and with three codes it is 0, 2, 1, with index 1
            // checked twice.
            for (; begin <= end; end--) {
                String beginTask = taskCodes.get(begin);
                // For kpiCode K01 and area 0002, "K01$0001$0002" matches because "0001$0002"
                // splits into parts that include 0002; the "$" in the prefix keeps "K011$…" from
                // matching.
                if (beginTask.startsWith(kpiCode + "$") && Arrays
                    .asList(beginTask.substring(kpiCode.length() + 1).split("\\$")).contains(areaNo)) {
                    dependTask = beginTask;
                    break;
                }
                begin++;
                String endTask = taskCodes.get(end);
                if (endTask.startsWith(kpiCode + "$") && Arrays
                    .asList(endTask.substring(kpiCode.length() + 1).split("\\$")).contains(areaNo)) {
                    dependTask = endTask;
                    break;
                }
            }
        }

        // When no match is found, the code is built from the referenced KPI and this row's area.
        if (StringUtils.isBlank(dependTask)) {
            // kpi.getRuleCondition()有配置的指标，但是不在ca_tmp_kpi_info表中！！！
            dependTask = generateTaskCode(kpiCode, areaNo);
        }

        return dependTask;
    }

    /**
     * Every code the dao returns is reported, cut to 15 characters and joined with " + ". Any
     * result throws, which rolls back the whole derived job.
     */
    public void checkTaskDepend(KpiAnalyzeDao analyzeDao, CaCtlKpiTask task) {
        StringBuffer errorDepend = new StringBuffer();
        List<String> taskDependList = analyzeDao.checkKpiTaskDepend(task);

        if (taskDependList != null && !taskDependList.isEmpty()) {
            for (String taskCode : taskDependList)
                errorDepend.append('[' + StringUtils.left(taskCode, 15) + "] + ");
        }
        if (errorDepend.length() > 0) {
            // The reported layer count is the number of codes the dao returned.
            throw new RuntimeException("指标任务解析异常,出现异常的指标有" + taskDependList.size() + "层,对应的派生指标有："
                                       + errorDepend);
        }
    }

}
