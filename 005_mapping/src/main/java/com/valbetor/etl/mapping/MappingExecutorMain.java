/*
 * Command-line entry that turns seven or more positional arguments into an ETLParameter, runs the
 * mapping tasks through MappingFacade.execute and ends the JVM with the success or error exit
 * code; any exception from parameter setup or execution is logged and mapped to the error code.
 */
package com.valbetor.etl.mapping;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.SystemExitStatus;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 区域内Mapping任务执行入口类
 *
 */
public class MappingExecutorMain {

    private static Logger logger = LoggerFactory.getLogger(MappingExecutorMain.class);

    /**
     * 主函数，参数<br>
     * 0 SYSTEM_CODE， 1 CORP_CODE，2 FLOW_CODE， 3 BATCH_NO，4 TASK_CODE<br>
     * 5 TASK_GROUP，6 DATA_DATE
     * 
     * @param args
     */
    public static void main(String[] args) {
        logger.info("main函数参数：" + Arrays.toString(args));

        // Fewer than seven arguments stop the JVM before any parameter is built; extra arguments
        // are still passed on to initByMainArgs.
        if (args.length < 7) {
            logger.error("缺少参数[system_code corp_code flow_code batch_no task_code task_group data_date]");
            System.exit(SystemExitStatus.ERROR.getValue());
        }
        // 执行mapping
        try {
            ETLParameter parameter = new ETLParameter();
            parameter.initByMainArgs(args);
            MappingFacade mapping = new MappingFacade(parameter);
            mapping.execute();
            logger.info("Mapping执行任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("Mapping执行任务执行失败！", e);
            e.printStackTrace();
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }
}
