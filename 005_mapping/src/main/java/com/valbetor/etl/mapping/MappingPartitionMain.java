/*
 * Command-line entry for the area partition job: it takes system code, corp code, flow code, batch
 * number, task code, task group and data date as positional arguments and builds an ETLParameter
 * from them. It hands that parameter to MappingPartitionService.deal and ends the JVM with the
 * success or error exit code.
 */
package com.valbetor.etl.mapping;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.SystemExitStatus;
import com.valbetor.etl.mapping.partition.MappingPartitionService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *         java 启动类
 */

public class MappingPartitionMain {

    private static Logger logger = LoggerFactory.getLogger(MappingPartitionMain.class);

    /**
     * 
     * @param args
     *            系统参数：系统编码，法人号，流程号，批次号，任务编码，任务组，数据日期
     */

    public static void main(String[] args) {

        logger.info("main函数参数：" + Arrays.toString(args));

        // Fewer than seven arguments exit with the error code before any service is created.
        if (args.length < 7) {
            logger.error("缺少参数[system_code corp_code flow_code batch_no task_code task_group data_date]");
            System.exit(SystemExitStatus.ERROR.getValue());// 强制停止jvm
        }

        try {
            ETLParameter parameter = new ETLParameter();
            parameter.initByMainArgs(args);

            MappingPartitionService mps = new MappingPartitionService(parameter);
            mps.deal();
            logger.info("Mapping区域并发主分区任务执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());// 强制停止jvm
            logger.debug("最后输出码：" + SystemExitStatus.SUCCESS);
        } catch (Exception e) {
            // Any failure from parameter setup or deal is logged with its stack trace before the
            // error exit.
            logger.error("Mapping区域并发主分区任务执行失败！", e);
            e.printStackTrace();
            logger.debug("最后输出码：" + SystemExitStatus.ERROR);
            System.exit(SystemExitStatus.ERROR.getValue());// 强制停止jvm
        }

    }

}
