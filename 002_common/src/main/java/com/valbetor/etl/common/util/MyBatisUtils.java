/*
 * Builds one MyBatis SqlSessionFactory when the class loads and hands it out to every caller. The
 * configuration comes from the classpath file mybatis-config.xml. When the system property
 * jdbc.conf.file names a properties file, that file's properties are passed to the builder along
 * with the XML.
 */
package com.valbetor.etl.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MyBatisUtils{
	private static Logger logger = LoggerFactory.getLogger(MyBatisUtils.class);
	/**
	 * Assigned only in the static block, and null if initialisation failed.
	 */
	private static SqlSessionFactory sqlSessionFactory;
	
	private MyBatisUtils(){}
	
	static{
		InputStream in = null;
		try {
			in = Resources.getResourceAsStream("mybatis-config.xml");
			// Set with -Djdbc.conf.file=path. A blank or absent value selects the database
			// settings in the XML alone.
			String jdbcPropFile = System.getProperty("jdbc.conf.file");
			if(StringUtils.isNotBlank(jdbcPropFile)){
				Properties prop = PropertiesUtils.getProperties(jdbcPropFile);
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(in,prop);
			}else{
				logger.info("##加载默认数据库配置");
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(in);
			}
		} catch (IOException e) {
			// Only IOException is caught. The factory then stays null, and the failure shows up
			// later as a null from getSqlSessionFactory.
			logger.error("初始化MyBatis环境出错！",e);
		}
	}
	
	/**
	 * 获取SqlSessionFactory对象
	 * @return
	 */
	public static SqlSessionFactory getSqlSessionFactory(){
		return sqlSessionFactory;
	}
}
