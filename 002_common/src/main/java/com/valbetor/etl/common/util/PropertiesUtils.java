/*
 * Loads Properties from a file path with a fallback chain, and reads a value with a fallback key
 * and a default value. If the primary file is missing, getProperties tries a backup path on disk
 * and then the same backup path on the classpath. Read errors are logged rather than thrown, so
 * callers may get an empty Properties.
 */
package com.valbetor.etl.common.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertiesUtils {
	private static Logger logger = LoggerFactory.getLogger(PropertiesUtils.class);
	
	private PropertiesUtils(){}

	/**
	 * 加载属性配置文件
	 * @param path
	 * @return
	 */
	public static Properties getProperties(String path){
		return getProperties(path,null);
	}
	
	/**
	 * 加载属性配置文件, 如果配置文件不存在，则使用备选文件
	 * @param path 配置文件路径
	 * @param defaultPath 备选配置文件路径
	 * @return
	 */
	public static Properties getProperties(String path,String defaultPath){
		if(StringUtils.isBlank(path))
			throw new IllegalArgumentException("属性配置文件路径不能为空！");
		logger.debug("##加载属性配置文件...");
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(path));
			logger.debug("##成功加载属性配置文件::{}",path);
		} catch (FileNotFoundException e) {
			try {
				// This IllegalArgumentException is not caught by the IOException handlers, so it
				// propagates to the caller.
				if(StringUtils.isBlank(defaultPath))
					throw new IllegalArgumentException("属性配置文件路径不能为空！");
				prop.load(new FileInputStream(defaultPath));
				logger.debug("##成功加载属性配置文件::{}",defaultPath);
			} catch (FileNotFoundException e1) {
				try {
					// The classpath lookup goes through IOUtils.getResourceAsStream, which tries
					// several class loaders.
					prop.load(IOUtils.getResourceAsStream(defaultPath));
					logger.debug("##成功加载类路径下属性配置文件::{}",defaultPath);
				} catch (IOException e2) {
					logger.error("##读取属性配置文件异常！");
				}
			} catch (IOException e1) {
				logger.error("##读取属性配置文件异常！");
			}
		} catch (IOException e) {
			logger.error("##读取属性配置文件异常！");
		}
		// May be empty or partly filled if a load failed after being logged.
		return prop;
	}
	
	public static String getProperty(Properties props,String key,String defaultKey){
		return getProperty(props, key, defaultKey,null);
	}
	
	public static String getProperty(Properties props,String key,String defaultKey,String defaultValue){
		String value = props.getProperty(key);
		// The value under key wins, then the value under defaultKey, then defaultValue. For
		// example, if key is absent and defaultKey maps to "x", the result is "x".
		defaultValue = props.getProperty(defaultKey, defaultValue);
		return null != value ? value : defaultValue;
	}
}
