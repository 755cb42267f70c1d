/*
 * Runs one scheduled KPI task on a pool thread and reports the outcome as an ExecutorTaskLog. call
 * marks the task as executing and builds a KpiExecuteParameter from the context's KpiParameter. It
 * then adds values parsed from the task's parameter string and configuration, and hands the result
 * to KpiExecutor. Any exception is caught and turned into an ERROR log carrying the exception
 * message, so the returned future completes normally. The finally block copies the final status
 * back onto the task record.
 */
package com.valbetor.etl.kpicalc.execute;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.ExecutorTaskLog;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.TaskExecuteStatus;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiExecuteTask implements Callable<ExecutorTaskLog> {
	
	private Logger logger = LoggerFactory.getLogger(KpiExecuteTask.class);
	
	private ETLContext context;
	
	private CaCtlKpiTask taskInfo;
	
	public KpiExecuteTask(ETLContext context,CaCtlKpiTask taskInfo){
		this.context = context;
		this.taskInfo = taskInfo;
	}

	@Override
	public ExecutorTaskLog call() throws Exception{
		ExecutorTaskLog elog = new ExecutorTaskLog();
		try {
			elog.setTaskInfo(taskInfo);
			elog.setStatus(TaskExecuteStatus.EXECUTIING.getValue());
			elog.setRunDetail("执行中");
			
			taskInfo.setStatus(TaskExecuteStatus.EXECUTIING.getValue());
			//获取上下文中的参数
			KpiParameter kpiParameter = (KpiParameter) context.getEtlParameter();
			KpiExecuteParameter parameter = new KpiExecuteParameter(kpiParameter);
			String taskPara = taskInfo.getTaskPara();
			this.setExecuteParameters(parameter,taskPara);
			KpiExecutor es = new KpiExecutor(context,parameter);
			es.execute();	
			elog.setStatus(TaskExecuteStatus.SUCCESS_END.getValue());
			elog.setRunDetail("指标计算成功");
			logger.info("指标任务{}执行成功！",taskInfo.getTaskCode());
		} catch (Exception e) {
			e.printStackTrace();
			elog.setStatus(TaskExecuteStatus.ERROR.getValue());
			elog.setRunDetail(e.getMessage());
			logger.error("指标任务{}执行异常！{}",taskInfo.getTaskCode(),e.getMessage());
		}finally{
			// Runs on both paths so the task object that the pool later persists carries the final
			// status rather than EXECUTIING.
			taskInfo.setStatus(elog.getStatus());
		}
		return elog;
	}
	/**
	 * 根据taskPara参数设置本次运行指标的参数
	 * @param parameter 
	 * @param taskPara 
	 */
	private void setExecuteParameters(KpiExecuteParameter parameter,String taskPara) {
		//设置参数
		if(StringUtils.isNotBlank(taskPara)){
			// taskPara is a positional list separated by '@':
			// kpiCode@areaNo@dbType@sysId@taskId@mainKpiCode, and absent fields keep the values
			// built from KpiParameter. Example: "K01@3301" sets only kpiCode K01 and areaNo 3301.
			// String.split drops trailing empty fields, so "K01@@" yields one element.
			if(taskPara.indexOf("@")>-1){
				String[] taskParas = taskPara.split("@");
				int len = taskParas.length;
				if(len>0){
					parameter.setKpiCode(taskParas[0]);
				}
				if(len>1){
					parameter.setAreaNo(taskParas[1]);
				}
				if(len>2){
					String dbType = taskParas[2];
					// An empty dbType in the middle of the string, as in "K01@3301@@S1", falls
					// back to "SQL"; any other value is taken as is.
					if(StringUtils.isBlank(dbType)){
						parameter.setDbType("SQL");
					}else{
						parameter.setDbType(dbType);
					}
				}
				if(len>3){
					parameter.setSysId(taskParas[3]);
				}
				if(len>4){
					parameter.setTaskId(taskParas[4]);
				}
				if(len>5){
					parameter.setMainKpiCode(taskParas[5]);
				}
			}else{
				// Without '@', the whole string is the KPI code.
				parameter.setKpiCode(taskPara);
			}
		}
		// The comma-separated "functions" property becomes the function list. When it is blank,
		// the list is left as built.
		String functions =context.getConfProperties().getProperty("functions");
		if(StringUtils.isNotBlank(functions)){
			String[] funcArray = functions.split(",");
			parameter.setFuncList(Arrays.asList(funcArray));
		}
		String taskCode = taskInfo.getTaskCode();
		// Everything from the first '$' on is dropped, so "T100$2" gives the task code "T100".
		int index = taskCode.indexOf("$");
		if( index !=-1 ){
			parameter.setTaskCode(taskCode.substring(0, index));
		}else{
			parameter.setTaskCode(taskCode);
		}
		
		
	}

}
