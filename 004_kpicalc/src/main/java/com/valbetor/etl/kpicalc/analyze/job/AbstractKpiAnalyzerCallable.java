/*
 * Runs one KPI analysis job per instance. Subclasses supply handle, and call wraps it in a
 * transaction on the session taken from the context at construction: it commits on success, rolls
 * back and rethrows on failure, and closes the session either way. The helpers build the rows a
 * job saves. newTaskObj fills a task from a KPI row plus the shared parameter, and
 * generateTaskCode forms the "code$area" key that dependency rows point at. handleExpandDependency
 * links a task to its main KPI's task through that key.
 */
package com.valbetor.etl.kpicalc.analyze.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.db.EtlDBGeneratedKey;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.dao.KpiAnalyzeDao;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTaskDepend;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractKpiAnalyzerCallable implements Callable<Void> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractKpiAnalyzerCallable.class);

    /**
     * The session is fetched once per instance, and both the dao and the key generator use it, so
     * all writes made by one job share one transaction.
     */
    private SqlSession          sqlSession;          // session 非线程安全
    protected KpiParameter      parameter;           // 公用参数
    protected KpiAnalyzeDao     analyzeDao;          // dao

    public AbstractKpiAnalyzerCallable(ETLContext context, KpiParameter parameter) {
        this.sqlSession = context.getSqlSession();
        this.analyzeDao = new KpiAnalyzeDao(sqlSession);
        this.parameter = parameter;
    }

    public abstract void handle();

    @Override
    public Void call() throws Exception {
        try {
            handle();
            // The commit is reached only when handle returns without throwing; any exception from
            // handle leads to rollback instead.
            sqlSession.commit();
        } catch (Exception e) {
            sqlSession.rollback();
            logger.error(e.getMessage());
            throw e;
        } finally {
            if (null != sqlSession) {
                sqlSession.close();
            }
        }
        return null;
    }

    protected CaCtlKpiTask newTaskObj(CaTmpKpiInfo kpi) {
        String taskCode = generateTaskCode(kpi.getKpiCode(), kpi.getAreaNo());
        CaCtlKpiTask task = new CaCtlKpiTask();
        // The id comes from the key generator for the ca_ctl_kpi_task table and uses this job's
        // session.
        task.setTaskId(EtlDBGeneratedKey.getInstance().getNextKeyId(sqlSession, "ca_ctl_kpi_task"));
        task.setTaskCode(taskCode);
        task.setTaskName(kpi.getKpiName() + "(" + kpi.getKpiType() + "指标任务执行)");
        task.setBatchNo(parameter.getBatchNo());
        task.setCorpCode(kpi.getAreaNo());
        // Every new task starts with status "0".
        task.setStatus("0");
        task.setSystemCode(parameter.getSystemCode());
        task.setFlowCode(parameter.getFlowCode());
        task.setTaskGroup("DEFAULT");

        // taskPara is five @-separated fields, for example kpiCode K01, area 0001, dbType D, sysId
        // S1 and taskId T9 give "K01@0001@D@S1@T9"; 64 is only the initial capacity.
        StringBuilder params = new StringBuilder(64);
        params.append(kpi.getKpiCode()).append('@');
        params.append(kpi.getAreaNo()).append('@');
        params.append(parameter.getDbType()).append('@');

        params.append(kpi.getSysId()).append('@');
        params.append(kpi.getTaskId());
        task.setTaskPara(params.toString());

        task.setDataDate(parameter.getDataDate());

        return task;
    }

    /**
     * For example, "K01" and "0001" give "K01$0001"; DeriveKpiAnalyzer.getDependTaskCode matches
     * existing task codes in this same form.
     */
    protected String generateTaskCode(String kpiCode, String areaNo) {
        return kpiCode + "$" + areaNo;
    }

    /**
     * This sets a new single-entry dependency list on the task, pointing at the main KPI's task
     * code built from its code and area.
     */
    protected void handleExpandDependency(CaCtlKpiTask task, CaTmpKpiInfo mKpi) {
        List<CaCtlKpiTaskDepend> dependList = new ArrayList<>();

        String dependObj = generateTaskCode(mKpi.getKpiCode(), mKpi.getAreaNo());
        CaCtlKpiTaskDepend depend = newDependObj(task.getTaskCode(), dependObj);
        dependList.add(depend);
        task.setDependList(dependList);
    }

    /**
     * Dependency rows take the system and flow codes from the shared parameter, not from the KPI
     * row.
     */
    protected CaCtlKpiTaskDepend newDependObj(String taskCode, String dependObj) {
        CaCtlKpiTaskDepend depend = new CaCtlKpiTaskDepend();
        depend.setSystemCode(parameter.getSystemCode());
        depend.setFlowCode(parameter.getFlowCode());
        depend.setTaskCode(taskCode);
        depend.setDependObj(dependObj);

        return depend;
    }

}
