/*
 * Starts the KPI preprocessing, calculation and summary scripts. Each call looks up its script
 * path through queryPropPath, builds a log path beside the script, and passes positional arguments
 * to ExeCMD.exe, which blocks until the script ends and throws on a non-zero exit.
 */
package com.valbetor.etl.kpiCalc;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class KpiCalculate {
	private static final Logger log = Logger.getLogger(KpiCalculate.class);
	private static final String PRE_CODE="kpiPreCommand";//指标预处理系统参数code
	private static final String CALC_CODE="kpiCalcCommand";//指标计算系统参数code
	private static final String GATHER_CODE="kpiSumCommand";//指标汇总系统参数code
	private CommonDao commonDao;

	public KpiCalculate(CommonDao commonDao){
		this.commonDao=commonDao;
	}
	/**
	 * 调用指标预处理shell文件
	 * @throws Exception
	 */
	public void callPre(String dataDate,String kpiCode)throws Exception{
		log.info("=======开始指标预处理===========");	
		String filePath=queryPropPath(PRE_CODE, "预处理");
		// The local log holds a path, not the logger: the script path with its last extension
		// replaced, so /opt/kpi/pre.sh gives /opt/kpi/pre.log; a path without a dot makes
		// substring throw.
		String log=filePath.substring(0,filePath.lastIndexOf("."))+".log";
		// Arguments are positional: five literal placeholders, the data date, the log path, then
		// the KPI code prefixed with kpi:.
		String[] command={filePath,"1","2","3","4","5",dataDate,log,"kpi:"+kpiCode};
		ExeCMD.exe(command);
	}
	
	/**
	 * 调用指标计算shell文件
	 * @throws Exception
	 */
	public void callKpiCalc(String dataDate,String kpiCode,String areaNo,String dbType)throws Exception{
		log.info("=======开始指标计算===========");	
		String filePath=queryPropPath(CALC_CODE, "指标计算");
		String log=filePath.substring(0,filePath.lastIndexOf("."))+".log";
		String[] command={filePath,"1","2","3","4","5",dataDate,log,kpiCode,areaNo,dbType};
		ExeCMD.exe(command);
	}
	
	/**
	 * 调用指标结果汇总shell文件
	 * @throws Exception
	 */
	public void callKpiGather(String dataDate,String kpiCode,String areaNo)throws Exception{
		log.info("=======开始指标结果汇总===========");	
		String filePath=queryPropPath(GATHER_CODE, "汇总");
		String log=filePath.substring(0,filePath.lastIndexOf("."))+".log";
		// Unlike the other two scripts, the summary script gets a literal E before the KPI code
		// and area number.
		String[] command={filePath,"1","2","3","4","5",dataDate,log,"E",kpiCode,areaNo};
		ExeCMD.exe(command);
	}
	
    /**
     * 得到系统参数中的文件路径
     * 
     */
    public String queryPropPath(String sysParaCode,String type){
		Map<String, Object> params= new HashMap<String, Object>();
		params.put("paraCode", sysParaCode+"Linux");
		String sysName = System.getProperty("os.name").toLowerCase();
		// On a Windows host the Linux default is replaced, so kpiPreCommand is looked up as
		// kpiPreCommandWindows.
		if(sysName.indexOf("windows")>-1){
			params.put("paraCode", sysParaCode+"Windows");
		}
		
    	String ns="com.valbetor.etl.mybatis.public.kpiQuery.";
    	String filePath=(String)this.commonDao.getSqlSession().selectOne(ns+"queryKpiCalcPropPath",params);
    	// Fails with a type-specific message if no path is configured or if the configured file
    	// does not exist on this host.
    	if(StringUtil.isNullOrEmpty(filePath)){
    		throw new RuntimeException(type+"程序路径不存在");
    	}
    	File jarFile=new File(filePath);  
    	if(!jarFile.exists()){
    		throw new RuntimeException(type+"程序不存在"); 
    	}
    	return filePath;
    }
}
