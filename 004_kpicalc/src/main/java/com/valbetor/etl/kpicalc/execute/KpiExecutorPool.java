/*
 * Runs all pending KPI tasks level by level on a fixed thread pool. execute first re-queues
 * unfinished tasks, then asks KpiTaskDao for the tasks ready at the current level and submits each
 * as a KpiExecuteTask. It blocks in listenThreadFinish until every future of that level is done,
 * and each result is saved through disposeResult. The loop stops when nothing is ready and nothing
 * is left unexecuted, or fails at level 30 while tasks are still blocked. Afterwards the task
 * records and dependencies are cleared and committed, the counts are logged, and any errored task
 * makes execute throw.
 */
package com.valbetor.etl.kpicalc.execute;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.ExecutorTaskLog;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.constant.TaskExecuteStatus;
import com.valbetor.etl.kpicalc.dao.KpiTaskDao;
import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KpiExecutorPool {
	private ETLContext context;
	private static Logger logger = LoggerFactory.getLogger(KpiExecutorPool.class);
	
	/**
	 * Static, so the counts are shared by every pool in the process. They change only in
	 * disposeResult, which runs on the thread calling execute.
	 */
	private static int succeedNo = 0;
	private static int errorNo = 0;
	
	public KpiExecutorPool(ETLContext context){
		this.context = context;
	}
	
	public void execute(){
		KpiParameter kpiParameter = (KpiParameter) context.getEtlParameter();
		Integer threadPoolSize = kpiParameter.getThreadPoolSize();
		logger.info("线程池大小:{}",threadPoolSize);
		// The pool size comes from the run parameters. newFixedThreadPool rejects a value below 1,
		// and a null Integer fails when it is unboxed.
		ExecutorService threadPool = (ExecutorService) Executors.newFixedThreadPool(threadPoolSize);
		
		long begin = System.currentTimeMillis();
		
		int noRunNums = 0;
		int exeLevel = 0;
		
		List<Future<ExecutorTaskLog>> futures = null;
		KpiTaskDao taskDao = null;
		
		// Collects every submitted task as name[code]--> across levels; it is logged only when the
		// dependency limit is hit.
		StringBuffer levelStr = new StringBuffer();
		
		try {
			taskDao = KpiTaskDao.getInstance(context.getSqlSession());
			//重新处理未完成的指标任务 
			taskDao.reDealErrorKpiTask(kpiParameter);
			do{
				// The level rises on every pass, including passes that find no ready tasks, so an
				// empty level still counts toward the limit of 30.
				exeLevel ++;
				//并查找没有其他任务依赖的任务
				List<CaCtlKpiTask> preTaskList = taskDao.queryPreTaskInfo(kpiParameter,exeLevel);
				if(CollectionUtils.isEmpty(preTaskList)){//如果没有待执行的任务
					//是否存在未执行的，如果存在代表被其他未选中的任务依赖
					boolean hasNotExeKpi = taskDao.hasNotExeKpiTask(kpiParameter);
					if(hasNotExeKpi){
						//最大层级
						if(exeLevel>=30){
							logger.info("指标任务执行过程："+levelStr.toString());
							logger.error("指标依赖关系异常，请检查该指标配置或者是否计算规则编码存在中文问题");
							throw new RuntimeException("指标依赖关系异常，导致指标执行失败！");
						}
						// Tasks still exist but none are ready at this level, so the next pass
						// tries the next level number.
						continue;
					}
					// With nothing ready and nothing unexecuted, this records how many tasks were
					// never submitted, for the summary, and leaves the loop.
					noRunNums=taskDao.queryNotSubmitTask(kpiParameter);
					break;
				}
				for(CaCtlKpiTask kpiTask:preTaskList){
					// At most the first 15 characters of the task code are shown.
					levelStr.append(kpiTask.getTaskName()+"["+StringUtils.left(kpiTask.getTaskCode(),15)+"]-->");
				}
				logger.info("第"+exeLevel+"层级，有"+preTaskList.size()+"个任务，待执行");
				futures=new ArrayList<Future<ExecutorTaskLog>>();
				KpiExecuteTask execute = null;
				for(CaCtlKpiTask exeTask : preTaskList){
					execute = new KpiExecuteTask(context,exeTask);
					logger.debug("提交任务：{}到队列",exeTask.getTaskCode());
					futures.add(threadPool.submit(execute));
					logger.debug("任务：{},提交到队列完成",exeTask.getTaskCode());
				}
				//监听队列任务完成情况 
				listenThreadFinish(futures,taskDao,exeLevel,kpiParameter);
			}while(true);
		} catch (Exception e) {
			context.getSqlSession().rollback();
			logger.error("执行指标计算异常！",e);
			throw new RuntimeException("执行指标计算异常！",e);
		}finally{
			// listenThreadFinish empties the list as it goes, so it is non-empty only when an
			// exception cut a level short. Waiting here lets those results still be saved before
			// cleanup.
			if(null!=threadPool&&!threadPool.isShutdown()){
				if(CollectionUtils.isNotEmpty(futures)){
					listenThreadFinish(futures,taskDao,exeLevel,kpiParameter);
				}
			}
			//清除任务所有任务记录，并更新依赖关系
			taskDao.clearKpiTaskAndDepend(kpiParameter);
			
			// Commits the saved statuses and the cleanup through the DAO. The pool is shut down
			// without waiting, since every submitted future has already been handled by this
			// point.
			taskDao.commitSession();
			threadPool.shutdown();
		}
		logger.info("并发数量："+"{}"+"，执行任务数:{}"+"（其中成功："+"{}"+"，错误："+"{}"+"）"+"，依赖不满足未提交任务："+"{}",threadPoolSize,(succeedNo+errorNo),succeedNo,errorNo,noRunNums);
		logger.info("总耗费时间："+"{}"+"秒",(System.currentTimeMillis()-begin)/1000);
		// A single task whose log says ERROR fails the whole run, but only after cleanup and the
		// summary logging.
		if(errorNo>0){
			throw new RuntimeException("存在计算错误的指标！");
		}
	}
	/**
	 * 监听队列的任务完成情况
	 * @param futures
	 * @param dao 
	 * @param exeLevel
	 * @param kpiParameter 
	 */
	private void listenThreadFinish(List<Future<ExecutorTaskLog>> futures,KpiTaskDao dao, int exeLevel, KpiParameter kpiParameter) {
		logger.info("开始监听任务完成情况");
		int finishNums = 0;
		int listenNums = 0;
		// Polls every 500 ms and handles futures as they finish. It walks the list backwards so
		// that removal by index skips nothing. For example, with 3 submitted tasks it returns once
		// finishNums reaches 3. An interrupt is only logged, and polling continues.
		int subSubmitNums = futures.size();
		do{
			listenNums ++;
			Future<ExecutorTaskLog> future = null;
			for(int i=futures.size()-1;i>=0;i--){
				future = futures.get(i);
				if(future.isDone()){
					this.disposeResult(dao,future,kpiParameter);
					futures.remove(i);
					finishNums++;
				}
			}
			logger.debug("第{}层级，第{}次监听，已经完成：{},待完成数量：{}",exeLevel,listenNums,finishNums,subSubmitNums-finishNums);
			if(finishNums == subSubmitNums){
				logger.info("第"+exeLevel+"层级提交的任务，监听到全部完成");
				break;
			}else{
				try {
					//500毫秒
					Thread.sleep(500);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(),e);
				}
			}
		}while(true);
		
	}
	/**
	 * 处理执行结果
	 * @param dao
	 * @param future
	 */
	public void disposeResult(KpiTaskDao dao,Future<ExecutorTaskLog> future,KpiParameter kpiParameter){
		try {
			// get does not block, because only done futures reach here. KpiExecuteTask catches its
			// own exceptions, so a task failure arrives as an ERROR status rather than an
			// exception.
			ExecutorTaskLog taskLog = future.get();
			CaCtlKpiTask taskInfo = taskLog.getTaskInfo();
			// Saves the status first; statuses other than ERROR and SUCCESS_END are stored but not
			// counted. An exception from get or from the update is only logged and adds to neither
			// count.
			dao.updateTaskStatus(taskInfo);
			if(TaskExecuteStatus.ERROR.getValue().equals(taskLog.getStatus())){
				errorNo++;
			}else if(TaskExecuteStatus.SUCCESS_END.getValue().equals(taskLog.getStatus())){
				succeedNo++;
			}
			taskLog = null;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	//关闭线程池的操作
	void shutdownAndAwaitTermination(ExecutorService pool) {
		 // Shuts down in two stages: it waits up to 60 seconds for running tasks, then interrupts
		 // them and waits up to 60 seconds more.
		 pool.shutdown(); // Disable new tasks from being submitted
		 try {
			 // Wait a while for existing tasks to terminate
		   
			 if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
				 pool.shutdownNow(); // Cancel currently executing tasks
				 // Wait a while for tasks to respond to being cancelled
				 if (!pool.awaitTermination(60, TimeUnit.SECONDS))
					 System.err.println("Pool did not terminate");
			 }
		   
		 } catch (InterruptedException ie) {
			 // (Re-)Cancel if current thread also interrupted
			 pool.shutdownNow();
			 // Preserve interrupt status
			 Thread.currentThread().interrupt();
		 }
	}

}
