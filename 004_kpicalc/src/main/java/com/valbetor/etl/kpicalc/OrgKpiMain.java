/*
 * Command-line entry for the organisation-dimension conversion. It logs the arguments and builds a
 * KpiParameter from them. It runs orgKpi on the shared KpiCalculateFacade and exits the JVM with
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
 * 机构维度指标转换主函数
 */
public class OrgKpiMain {

    /**
     * 程序入口
     * 
     * @param args 程序启动参数
     */
    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger(OrgKpiMain.class);

        try {
            logger.info("指标解析任务参数：" + Arrays.toString(args));

            KpiParameter kp = KpiParameterHelper.initKpiParameter(args);

            KpiCalculateFacade facade = KpiCalculateFacade.getInstance();
            // orgKpi goes through KpiPretreat's conversion step; the log messages match the
            // analysis entry's, so the logger's class name is what tells the two apart.
            facade.setKpiParameter(kp).orgKpi();

            logger.info("指标分析任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("指标分析任务执行失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }

}
