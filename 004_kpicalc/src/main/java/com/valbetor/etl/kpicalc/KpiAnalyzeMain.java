/*
 * Command-line entry for the dependency-analysis stage. It logs the raw arguments and turns them
 * into a KpiParameter. It then runs analyze on the shared KpiCalculateFacade and ends the JVM with
 * the SystemExitStatus success or error value.
 */
package com.valbetor.etl.kpicalc;

import com.valbetor.etl.common.type.SystemExitStatus;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.util.KpiParameterHelper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指标项依赖关系分析主函数
 */
public class KpiAnalyzeMain {

    /**
     * 程序入口
     * 
     * @param args 程序启动参数
     */
    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger(KpiAnalyzeMain.class);

        try {
            logger.info("指标解析任务参数：" + Arrays.toString(args));

            KpiParameter kp = KpiParameterHelper.initKpiParameter(args);

            KpiCalculateFacade facade = KpiCalculateFacade.getInstance();
            // Any failure in analyze, which wraps its errors in RuntimeException, lands in the
            // catch below, so the success exit is reached only when analysis returned normally.
            facade.setKpiParameter(kp).analyze();

            logger.info("指标分析任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("指标分析任务执行失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }

}
