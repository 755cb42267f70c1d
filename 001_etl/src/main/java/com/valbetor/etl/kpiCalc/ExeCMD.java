/*
 * Runs an external command given as an argument array. While it runs, it logs standard output at
 * info level and error output at error level, then throws a RuntimeException once the process
 * exits with a non-zero code.
 */
package com.valbetor.etl.kpiCalc;

import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class ExeCMD {
	private static final Logger log = Logger.getLogger(ExeCMD.class);
	/**
	 * 执行shell/bat文件
	  */
	public static void exe(String[] command) throws Exception{
		log.info("执行本地命令("+Arrays.toString(command)+")");	
    	Process process = null;
		// As an array, each element reaches the program as a separate argument, with no shell
		// splitting.
		process = Runtime.getRuntime().exec(command);		
	    BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    final BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		// Blank lines from either stream are not logged.
		// 错误输出另起线程读取，以免其管道写满后脚本阻塞
		Thread errorReader = new Thread() {
			public void run() {
				try {
					String errorLine=null;
					while ((errorLine = error.readLine())!=null){
						if (!StringUtil.isBlank(errorLine))
							log.error(errorLine);
					}
				} catch (IOException e) {
					log.error(e);
				}
			}
		};
		errorReader.start();
		String normalLine=null;
		while ((normalLine = input.readLine())!=null){
			if (!StringUtil.isBlank(normalLine))
			log.info(normalLine);
		}
		// Waiting for the reader means every error line is logged before the streams close and the
		// exit code is checked.
		errorReader.join();
	    input.close();
	    error.close();
	    int flag = process.waitFor();
	    process.destroy();
	    if(flag!=0){
	    	throw new RuntimeException("执行失败");
	    }else{
	    	log.info("执行成功");	
	    }
	 }

}
