/*
 * Runs KPI pretreatment before the calculation. The constructor takes the session, DAO and job
 * parameter from the context and creates a fixed thread pool sized by the parameter. execute()
 * loads interest days into a shared date converter, clears the temporary KPI info, refills the
 * department and manager temp tables, then runs one configuration task per KPI code plus a
 * parameter task and an exchange task in parallel. It rolls back on any failure, and it always
 * closes the session and shuts down the pool. orgKpi() uses the same session that execute()
 * closes, so it must be called before execute().
 */
package com.valbetor.etl.kpicalc.pretreat;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.dao.KpiPreDao;
import com.valbetor.etl.kpicalc.pretreat.job.AbstractKpiPretreatCallable;
import com.valbetor.etl.kpicalc.pretreat.job.KpiConfPretreat;
import com.valbetor.etl.kpicalc.pretreat.job.KpiExchPretreat;
import com.valbetor.etl.kpicalc.pretreat.job.KpiParamPretreat;
import com.valbetor.etl.kpicalc.util.DateParamConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KPI计算预处理
 * 
 *
 */
public class KpiPretreat {

    private ETLContext context;



    private Logger logger = LoggerFactory.getLogger(KpiPretreat.class);

    /**
     * 定义线程池
     */
    ExecutorService threadPool = null;

    /**
     * 定义sqlSession
     */
    SqlSession sqlSession = null;

    /**
     * 定义kpiPreDao
     */
    KpiPreDao preDao = null;

    /**
     * 定义计算作业参数
     */
    private KpiParameter parameter = null;

    /**
     * Newly created executor threads are not started here; a non-positive pool size makes
     * newFixedThreadPool throw IllegalArgumentException.
     */
    public KpiPretreat(ETLContext context) {
        this.context = context;
        this.sqlSession = context.getSqlSession();
        this.preDao = KpiPreDao.getInstance(sqlSession);
        this.parameter = (KpiParameter) (context.getEtlParameter());
        // 获取线程池大小
        Integer threadPoolSize = this.parameter.getThreadPoolSize();
        logger.info("线程池大小:{}", threadPoolSize);
        // 定义线程池：根据参数申请相应个线程数
        threadPool = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * 执行预处理任务
     */
    public void execute() {

            try {

            /* kpi定义预处理 */

            // 定义任务
            List<AbstractKpiPretreatCallable> kpiPreCallList = new ArrayList<AbstractKpiPretreatCallable>();

            // 实例化转换工具类
            DateParamConverter convert = new DateParamConverter(
            		this.parameter.getDataDate());
            // Interest days are set before any task is built, because every KpiConfPretreat shares
            // this one converter.
            convert.setInterestDays(preDao.queryInterestDays());

            // 查询kpi定义全集
            List<String> kpiCodes = preDao.queryKpiCodes(parameter);
            preDao.deleteCaTmpKpiInfo(this.parameter);
            // Committing here makes the KPI info delete permanent even if the department, manager
            // or task steps later fail and roll back.
            sqlSession.commit();
            // 部门预处理
            preDao.deleteCaTmpDept(this.parameter);
            preDao.insertCaTmpDept(this.parameter);
            preDao.deleteCaTmpManager(this.parameter);
            preDao.insertCaTmpManager(this.parameter);

            // 循环每个KPIcode，创建计算任务
            for (String kpiCode : kpiCodes) {
                // Each task gets a cloned parameter, so setting its kpiCode does not change the
                // shared parameter or the other tasks.
                KpiParameter kpiParameter = this.parameter.clone();
                kpiParameter.setKpiCode(kpiCode);
                kpiPreCallList.add(new KpiConfPretreat(context, kpiParameter,
                        convert));
            }
            // These two tasks run once for the whole job and receive the uncloned shared
            // parameter.
            kpiPreCallList.add(new KpiParamPretreat(context, this.parameter));
            kpiPreCallList.add(new KpiExchPretreat(context, this.parameter));

            // 提交任务
            List<Future<Void>> futureList = threadPool.invokeAll(kpiPreCallList);

            // 等待任务执行完毕
            for (Future<Void> future : futureList) {
                if (future.isDone()) {
                    // get() rethrows a task's failure wrapped in ExecutionException, which sends
                    // control to the catch block and its rollback.
                    future.get();
                }
            }

        } catch (Exception e) {
            sqlSession.rollback();
            throw new RuntimeException("执行预处理异常！", e);
        } finally {
            if (null != sqlSession) {
                sqlSession.close();
            }
                // After shutdown the pool accepts no new tasks, so execute() cannot be run twice
                // on one instance.
                threadPool.shutdown();

        }
    }

    public void orgKpi() {
        Date dataDate = this.parameter.getDataDate();
        // The delete is committed before the insert, so if the insert fails the data date is left
        // with no org KPI person rows.
        this.preDao.deleteKpiPersonByDataDate(dataDate);
        this.sqlSession.commit();
        this.preDao.insertOrgKpiPerson(dataDate);
        this.sqlSession.commit();
    }
}
