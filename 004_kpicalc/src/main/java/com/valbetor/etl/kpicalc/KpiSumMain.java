/*
 * Command-line entry for the standalone summary stage. It logs the arguments and builds a
 * KpiParameter from them. It calls kpiSum on the shared KpiCalculateFacade and exits the JVM with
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
 * 指标项汇总主函数
 */
public class KpiSumMain {

    /**
     * 程序入口
     * 
     * @param args 程序启动参数
     */
    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger(KpiSumMain.class);

        try {
            logger.info("指标执行参数：" + Arrays.toString(args));

            KpiParameter kp = KpiParameterHelper.initKpiParameter(args);

            KpiCalculateFacade facade = KpiCalculateFacade.getInstance();
            // kpiSum runs the summary without checking the kpiSum config flag; its log messages
            // are the same as the execution entry's.
            facade.setKpiParameter(kp).kpiSum();

            logger.info("指标计算任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("指标计算任务执行失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }

}
