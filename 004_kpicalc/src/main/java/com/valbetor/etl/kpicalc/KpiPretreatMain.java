/*
 * Command-line entry for the pretreatment stage. It logs the arguments and converts them into a
 * KpiParameter. It then runs pretreat on the shared KpiCalculateFacade and ends the JVM with the
 * SystemExitStatus success or error value.
 */
package com.valbetor.etl.kpicalc;

import com.valbetor.etl.common.type.SystemExitStatus;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.util.KpiParameterHelper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指标预处理主函数
 */
public class KpiPretreatMain {

    /**
     * 程序入口
     * 
     * @param args 程序启动参数
     */
    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger(KpiPretreatMain.class);

        try {
            logger.info("指标预处理任务参数：" + Arrays.toString(args));

            KpiParameter kp = KpiParameterHelper.initKpiParameter(args);

            KpiCalculateFacade facade = KpiCalculateFacade.getInstance();
            // Only pretreatment runs here; since System.exit ends the process in both branches,
            // the outcome is visible only through the exit status and the log.
            facade.setKpiParameter(kp).pretreat();
            

            logger.info("指标预处理任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("指标预处理任务执行失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }

}
