/*
 * Builds a KpiParameter from command-line style arguments. initKpiParameter creates a fresh object
 * and hands it to convert, which can also fill an object the caller already has. Each argument is
 * tested against every known prefix in turn. Long-named keys take the text after the first colon,
 * while short keys cut off a fixed-length prefix. Because setters overwrite, a later argument wins
 * over an earlier one for the same field.
 */
package com.valbetor.etl.kpicalc.util;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiParameter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class KpiParameterHelper {

	private KpiParameterHelper() {

	}
	
	/**
	 * 将以`key`:`value` 形式表示的字符串数组转换为KpiParameter对象.
	 * @param args 形式为`key`:`value` 的字符串数组
	 * @return KpiParameter对象
	 * 
	 */
	public static KpiParameter initKpiParameter(String[] args){
		KpiParameter kp = new KpiParameter();
		convert(kp, args);
		return kp;
	}

	public static void convert(KpiParameter kp, String[] args) {
		// Default database type, replaced only when a "dbtp:" argument is present.
		kp.setDbType("SQL");

		for (String arg : args) {
			if(arg.startsWith("sysCode")) kp.setSystemCode(getParamValue(arg));
			if(arg.startsWith("flowCode")) kp.setFlowCode(getParamValue(arg));
			if(arg.startsWith("batchNo")) kp.setBatchNo(getParamValue(arg));
			if(arg.startsWith("taskCode")) kp.setTaskCode(getParamValue(arg));
			if(arg.startsWith("taskGroup")) kp.setTaskGroup(getParamValue(arg));
			if(arg.startsWith("dataDate")) {
				Date dataDate = DatetimeUtils.convertStrToDate(getParamValue(arg), "yyyy-MM-dd");
				kp.setDataDate(dataDate);
			}
			if(arg.startsWith("kpiExecuteParam")) {
				kp.setKpiExecuteParam(getParamValue(arg));
				// The text after the key has the literal "kpiPartitionTable=" removed before
				// splitting on commas, e.g. "kpiExecuteParam:kpiPartitionTable=T1,T2" gives T1 and T2.
				kp.setPartitionTables(kp.getKpiExecuteParam().replace("kpiPartitionTable=", "").split(","));
			}	
			// Corp code and area number are kept equal: either key sets both. The "area:" key
			// below does the same in the other direction.
			if(arg.startsWith("corpCode") || arg.startsWith("areaNo")) {
				kp.setCorpCode(getParamValue(arg));
				kp.setAreaNo(kp.getCorpCode());
			}
			
			
			// Short keys include the colon in the prefix and strip it by its length, e.g.
			// "sys:S01" gives "S01".
			if(arg.startsWith("dbtp:")) kp.setDbType(arg.substring(5));
			if(arg.startsWith("sys:")) kp.setSysId(arg.substring(4));
			if(arg.startsWith("task:")) kp.setTaskId(arg.substring(5));
			if(arg.startsWith("area:")) {
				kp.setAreaNo(arg.substring(5));
				kp.setCorpCode(kp.getAreaNo());
			}
			if(arg.startsWith("mkpi:")) kp.setMainKpiCode(arg.substring(5));
			if(arg.startsWith("kpi:")) kp.setKpiCode(arg.substring(4));
			if(arg.startsWith("type:")) kp.setKpiType(arg.substring(5));
			if(arg.startsWith("modu:")) kp.setDataSrc(arg.substring(5));
			// taskPara参数处理，形式为 key=value@key=value
			if(arg.startsWith("taskPara:")){
				Map<String,String> taskParaMap = new HashMap<String,String>();
				String paraVal = getParamValue(arg);
				// If the value is empty, blank or the literal text "null", parsing is skipped and
				// the map stays empty, so areaFlag ends false.
				if(StringUtils.isNotEmpty(paraVal) && !paraVal.equalsIgnoreCase("null") && StringUtils.isNotBlank(paraVal))
				{
					String[] paras = paraVal.split("@");
					for(String str:paras)
					{
						// Each pair needs an "=", otherwise strs[1] throws
						// ArrayIndexOutOfBoundsException. Text after a second "=" is dropped, e.g.
						// "a=b=c" stores "b".
						String[] strs = str.split("=");
						String strKey = strs[0];
						String strValue = strs[1];
						taskParaMap.put(strKey, strValue);
						
						// Known keys are matched ignoring case and copied onto the parameter. Any
						// other key stays only in the local map.
						if("areaNo".equalsIgnoreCase(strKey))
						{
							kp.setAreaNo(strValue);
						}else if("kpiCode".equalsIgnoreCase(strKey))
						{
							kp.setKpiCode(strValue);
						}else if("kpiName".equalsIgnoreCase(strKey))
						{
							kp.setKpiName(strValue);
						}else if("kpiType".equalsIgnoreCase(strKey))
						{
							kp.setKpiType(strValue);
						}else if("bizLine".equalsIgnoreCase(strKey))
						{
							kp.setBizLine(strValue);
						}else if("dataSrc".equalsIgnoreCase(strKey))
						{
							kp.setDataSrc(strValue);
						}else if("orgNo".equalsIgnoreCase(strKey))
						{
							kp.setOrgNo(strValue);
						}else if("mainKpiCode".equalsIgnoreCase(strKey))
						{
							kp.setMainKpiCode(strValue);
						}else if("mainKpiName".equalsIgnoreCase(strKey))
						{
							kp.setMainKpiName(strValue);
						}
					}
				}
				// This lookup is case-sensitive, and areaFlag is true only for exactly "1"; e.g.
				// "taskPara:areaFlag=1@kpiCode=K1" sets it true and kpiCode to K1.
				if(StringUtils.isEmpty(taskParaMap.get("areaFlag")))
					kp.setAreaFlag(false);
				else
					kp.setAreaFlag(taskParaMap.get("areaFlag").equals("1"));
			}	
			
		}
	}
	
	/**
	 * Returns the text after the first colon. With no colon, indexOf gives -1, so the whole string
	 * is returned.
	 */
	private static String getParamValue(String paramStr) {
		return paramStr.substring(paramStr.indexOf(":")+1);
	}
}
