/*
 * Returns SLF4J loggers after pointing log4j at log4j.properties under the etl.conf.home system
 * property; every getLogger call re-reads that file when it exists, and otherwise log4j keeps its
 * current setup.
 */
package com.valbetor.etl.common.log;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类描述：封装log4j Logger
 * 
 */
public class EtlLog {
	/**
	 * 方法描述：获得Logger的实例
	 **/
	public static Logger getLogger(Class<?> clazz) {
		initLog4jConf();
		return LoggerFactory.getLogger(clazz);
	}
	/**
	 * 方法描述：初始化ETL所使用到的log4j.properties配置文件；
	 *         如果没有找到该文件，则使用默认配置进行日志输出
	 **/
	public static void initLog4jConf() {
		String etlConfPath = System.getProperty("etl.conf.home");
		// If the property is unset, the path starts with "null" and normally matches no file.
		String log4jConfFilePath = etlConfPath + File.separator + "log4j.properties";
		File file = new File(log4jConfFilePath);
		if (file.exists()) {
			PropertyConfigurator.configure(log4jConfFilePath);
		}
	}
}
