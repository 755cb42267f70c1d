/*
 * Command-line entry that only parses mapping definitions: the first argument picks the scope and
 * the optional third sets the area number. MappingFacade.parse then generates SQL without
 * executing it, and the JVM exits with the success or error code.
 */
package com.valbetor.etl.mapping;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.SystemExitStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapping任务解析入口类
 *
 */
public class MappingParserMain {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Usage:MappingParserMain [-all|-g <taskGroup>|-t <taskCode>]");
            System.exit(SystemExitStatus.ERROR.getValue());// 强制停止jvm
        }

        Logger logger = LoggerFactory.getLogger(MappingParserMain.class);

        try {
            ETLParameter parameter = new ETLParameter();
            String type = args[0];
            // -g reads a task group and -t a task code from the second argument; -all or any other
            // flag sets neither.
            if ("-g".equals(type)) {
                parameter.setTaskGroup(args[1]);
            } else if ("-t".equals(type)) {
                parameter.setTaskCode(args[1]);
            }
            // With two or fewer arguments the area number is DEFAULT, so -t T01 gives DEFAULT
            // while -g G1 A01 gives A01.
            if (args.length <= 2) {
                parameter.setAreaNo("DEFAULT");
            } else {
                parameter.setAreaNo(args[2]);
            }
            MappingFacade mapping = new MappingFacade(parameter);
            mapping.parse();
            logger.info("Mapping任务解析执行成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        } catch (Exception e) {
            logger.error("Mapping任务解析执行失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }
    }

}
