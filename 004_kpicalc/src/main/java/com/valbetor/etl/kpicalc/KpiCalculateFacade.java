/*
 * Single shared entry point that runs one stage of the KPI job against a fresh ETLContext built
 * from the held DataSource and the MyBatis config path. The stages are pretreatment, dependency
 * analysis, execution, summary and organisation-dimension conversion. Callers set the DataSource
 * and KpiParameter through the chained setters and then call one stage method. Each stage method
 * opens its own context, attaches the parameter, runs its stage objects in order and closes the
 * context in finally. Any exception is rethrown as a RuntimeException with the cause kept, so
 * callers need only one catch.
 */
package com.valbetor.etl.kpicalc;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.analyze.KpiAnalyzer;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.SystemType;
import com.valbetor.etl.kpicalc.execute.KpiExecutor;
import com.valbetor.etl.kpicalc.execute.KpiExecutorPool;
import com.valbetor.etl.kpicalc.partition.KpiPartition;
import com.valbetor.etl.kpicalc.pretreat.KpiPretreat;
import com.valbetor.etl.kpicalc.summarize.KpiSummarize;
import com.valbetor.etl.kpicalc.summaryW.KpiSummaryW;

import javax.sql.DataSource;

/**
 * KPI计算统一接口
 */
public class KpiCalculateFacade {
    /**
     * Eagerly created single instance; the dataSource and kpiParameter set on it are seen by every
     * caller of getInstance.
     */
    private static KpiCalculateFacade instance = new KpiCalculateFacade();

    /**
     * 配置文件路径
     */
    private static final String DEFAULT_MYBATIS_CONFIG = "com/valbetor/etl/kpicalc/db/mybatis-config.xml";

    /**
     * Handed to each new ETLContext; it stays null unless setDataSource was called before the
     * stage method.
     */
    private DataSource dataSource;

    /**
     * Should be set before a stage method runs; analyze, execute, kpiSum and calculate read from
     * it directly, and the first three may write a resolved SystemType back into it.
     */
    private KpiParameter kpiParameter;

    private KpiCalculateFacade() {
    }

    public static KpiCalculateFacade getInstance() {
        return instance;
    }

    /**
     * Both setters return this so they can be chained straight into a stage call, as in
     * setKpiParameter(kp).analyze().
     */
    public KpiCalculateFacade setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public KpiCalculateFacade setKpiParameter(KpiParameter kpiParameter) {
        this.kpiParameter = kpiParameter;
        return this;
    }

    /**
     * 预处理
     */
    public void pretreat() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
            context.setEtlParameter(kpiParameter);
            KpiPretreat pretreat = new KpiPretreat(context);
            pretreat.execute();
        } catch (Exception e) {
            throw new RuntimeException("执行预处理任务异常！", e);
        } finally {
            // Closing in finally releases the context whether or not the stage failed; the null
            // check covers the case where the ETLContext constructor itself threw.
            if (null != context) {
                context.close();
            }
        }
    }

    /**
     * 分析
     */
    public void analyze() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);

            // A SystemType already in the parameter wins; otherwise the sysType config property is
            // upper-cased and matched to an enum constant, e.g. "abc" becomes valueOf("ABC"). A
            // missing property or a name with no matching constant throws, which ends the stage
            // through the catch below.
            SystemType sysType = kpiParameter.getSysType();
            if (null == sysType) {
                String type = context.getConfProperties().getProperty("sysType");
                sysType = SystemType.valueOf(type.toUpperCase());
                // Storing the resolved type back on the shared parameter means later stage calls
                // with the same parameter skip this lookup.
                kpiParameter.setSysType(sysType);
            }
            context.setEtlParameter(kpiParameter);

            KpiAnalyzer kpiAnalayzer = new KpiAnalyzer(context);
            kpiAnalayzer.execute();

        } catch (Exception e) {
        	e.printStackTrace();
            throw new RuntimeException("执行指标解析任务异常！", e);
        } finally{
        	 if (null != context) {
                 context.close();
             }
        }

    }

    /**
     * 指标计算
     */
    public void execute() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);

            // Same sysType resolution as analyze, so execute can run on its own without analyze
            // having filled the type in first.
            SystemType sysType = kpiParameter.getSysType();
            if (null == sysType) {
                String type = context.getConfProperties().getProperty("sysType");
                sysType = SystemType.valueOf(type.toUpperCase());
                kpiParameter.setSysType(sysType);
            }
            context.setEtlParameter(kpiParameter);
            
            //分区
            KpiPartition kpiPartition = new KpiPartition(context);
            // Partition handling for the parameter's partition tables runs first, before the
            // executor pool starts.
            kpiPartition.dealPartition(kpiParameter.getPartitionTables());
            
            KpiExecutorPool pool = new KpiExecutorPool(context);
            pool.execute();

            String kpiSum = context.getConfProperties().getProperty("kpiSum");
            // The summary step is optional: it runs only when the kpiSum config property is
            // exactly "1"; an absent property, "0" or " 1" all skip it, and putting the constant
            // first avoids a null check.
            if("1".equals(kpiSum)){
	            //指标汇总
	            KpiSummaryW summaryW = new KpiSummaryW(context);
	            summaryW.execute();
            }
        } catch (Exception e) {
            throw new RuntimeException("指标执行任务异常！", e);
        } finally{
        	 if (null != context) {
                 context.close();
             }
        }

    }
    
    /**
     * 指标汇总
     */
    public void kpiSum() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);

            // kpiSum runs the same KpiSummaryW step that execute runs after its pool, but alone
            // and without checking the kpiSum config flag.
            SystemType sysType = kpiParameter.getSysType();
            if (null == sysType) {
                String type = context.getConfProperties().getProperty("sysType");
                sysType = SystemType.valueOf(type.toUpperCase());
                kpiParameter.setSysType(sysType);
            }
            context.setEtlParameter(kpiParameter);
            
            //指标汇总
            KpiSummaryW summaryW = new KpiSummaryW(context);
            summaryW.execute();
            
        } catch (Exception e) {
            throw new RuntimeException("指标执行任务异常！", e);
        } finally{
        	 if (null != context) {
                 context.close();
             }
        }

    }

    /**
     * 指标计算，包括预处理，分析和执行
     */
    public void calculate() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
            // Unlike analyze, execute and kpiSum, calculate does not resolve sysType from config,
            // so it uses whatever type the parameter already holds.
            context.setEtlParameter(kpiParameter);
            // 1、预处理
            KpiPretreat pretreat = new KpiPretreat(context);
            pretreat.execute();

            // 2、分析或执行
            if (StringUtils.isNotBlank(kpiParameter.getKpiCode())) {
                KpiExecuteParameter parameter = new KpiExecuteParameter(kpiParameter);
                KpiExecutor executor = new KpiExecutor(context, parameter);
                executor.execute();
            } else {
                // 分析
                KpiAnalyzer kpiAnalayzer = new KpiAnalyzer(context);
                kpiAnalayzer.execute();

                KpiExecutorPool pool = new KpiExecutorPool(context);
                pool.execute();
            }

        } catch (Exception e) {
            throw new RuntimeException("执行计算异常！", e);
        } finally{
        	 if (null != context) {
                 context.close();
             }
        }

    }

    /**
     * 汇总
     */
    public void summarize() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
            context.setEtlParameter(kpiParameter);
            // Uses KpiSummarize, a different class from the KpiSummaryW that execute and kpiSum
            // run.
            KpiSummarize summarize = new KpiSummarize(context);
            summarize.execute();
        } catch (Exception e) {
            throw new RuntimeException("执行指标汇总异常！", e);
        } finally{
        	 if (null != context) {
                 context.close();
             }
        }
    }
    
    /**
     * 机构维度指标转换
     */
    public void orgKpi() {
        ETLContext context = null;
        try {
            context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
            context.setEtlParameter(kpiParameter);
            KpiPretreat pretreat = new KpiPretreat(context);
            // Reuses KpiPretreat but calls its orgKpi step instead of execute; on failure it
            // reports the same message as pretreat.
            pretreat.orgKpi();
        } catch (Exception e) {
            throw new RuntimeException("执行预处理任务异常！", e);
        } finally {
            if (null != context) {
                context.close();
            }
        }
    }
    

}
