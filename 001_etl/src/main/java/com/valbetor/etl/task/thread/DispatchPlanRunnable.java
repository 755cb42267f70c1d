/*
 * Runs a manual dispatch of one task flow once per day, from a begin time to an end time, and does
 * the days in order. The constructor checks the parameters, opens one CommonDao session and builds
 * the list of days. run dispatches the first day and then checks the flow status every five
 * seconds. It dispatches the next day only after the current one reports SUCCESS. dispatchPlan
 * sets dataDate and batchNo, and queryFlowStatus reads them, so each status query applies to the
 * most recent dispatch. A FAILURE status or any exception ends the loop, and the session is closed
 * in finally.
 */
package com.valbetor.etl.task.thread;

import com.valbetor.etl.task.constant.DispatchWay;
import com.valbetor.etl.task.constant.TaskFlowState;
import com.valbetor.etl.task.dao.TaskFlowBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskQueryParameter;
import com.valbetor.etl.task.service.TaskFlowDispatchService;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 用户选择一个开始日期和结束日期，系统逐天调度。
 * 上一天的日期跑完后，自动开始调度下一天，直到结束日期。
 * 
 */
public class DispatchPlanRunnable implements Runnable {

	private Logger log = Logger.getLogger(DispatchPlanRunnable.class);

	CommonDao commonDao = null;

	private static final String TASKDISPATCH = "com.valbetor.etl.mybatis.public.taskDispatch.";

	String systemCode = null;
	String flowCode = null;
	// 需要调度的日期列表
	List<Date> dateList = new ArrayList<Date>();

	Date dataDate = null;

	String batchNo = null;
	String corpCode = null;

	/**
	 * Validation runs before any session is opened, so bad parameters throw without leaving a
	 * session behind.
	 */
	public DispatchPlanRunnable(String systemCode, String flowCode, String corpCode, long beginTime, long endTime) {

		if (!isParamValid(systemCode, flowCode, beginTime, endTime))
			throw new RuntimeException("参数错误！");

		// This one session serves every query and dispatch of the runnable and is closed only when
		// run ends.
		commonDao = new CommonDao(JrafSessionFactory.getInstance().openSession());
		this.systemCode = systemCode;
		this.flowCode = flowCode;
		this.corpCode = corpCode;
		this.dateList = this.getPlanDateList(beginTime, endTime);
	}

	@Override
	public void run() {

		// Only logs and returns here; the session opened in the constructor is not closed on this
		// path.
		if (StringUtil.isObjNullOrEmpty(dateList)) {
			log.error("调度计划任务的时间区间参数为空！");
			return;
		}

		String flowStatus = null;
		int index = 0;
		try {
			this.dispatchPlan(index);

			while (true) {
				// Clears the session's local cache so that each poll reads the current status
				// instead of a cached earlier result.
				commonDao.getSqlSession().clearCache();
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 如果当前日期的调度流执行结束，调度下一个
				flowStatus = this.queryFlowStatus();

				// Any other status, including null when no row matches, means the loop keeps
				// waiting.
				if (TaskFlowState.SUCCESS.value.equals(flowStatus)) {
					// 没有下一天则退出
					if (index >= this.dateList.size() - 1)
						break;

					// 调度下一天
					this.dispatchPlan(++index);

					// 已经是最后一天则退出
					if (index >= this.dateList.size() - 1)
						break;

				} else if (TaskFlowState.FAILURE.value.equals(flowStatus)) {
					String errorMsg = this.getClass() + "调度计划任务中，批次号[" + this.batchNo + "]，系统编码[" + this.systemCode + "]，调度流编码[" + this.flowCode + "]，数据日期["
							+ DatetimeUtil.formatDate(this.dataDate, "yyyy-MM-dd") + "]任务调度失败！";

					throw new RuntimeException(errorMsg);
				}

			}
		} catch (Exception e) {
			// Every exception, including the failure thrown above, is only logged and is not
			// rethrown to the caller.
			log.error("任务计划调度失败！" + e.getMessage());
		} finally {
			commonDao.getSqlSession().close();
		}
	}

	/**
	 * 参数校验
	 */
	private boolean isParamValid(String systemCode, String flowCode, long beginTime, long endTime) {

		if (StringUtil.isNullOrEmpty(systemCode)) {
			log.error("系统编码不能为空！");
			return false;
		}

		if (StringUtil.isNullOrEmpty(flowCode)) {
			log.error("任务流编码不能为空！");
			return false;
		}

		if (beginTime <= 0 || endTime <= 0) {
			log.error("开始时间和结束时间不能小于等于0！");
			return false;
		}

		if (beginTime > endTime) {
			log.error("开始时间不能大于结束时间！");
			return false;
		}

		return true;
	}

	private void dispatchPlan(int index) throws Exception {
		// dataDate is assigned before the running check, so the check uses the date about to be
		// dispatched.
		dataDate = this.dateList.get(index);
		// Refuses to start a date whose flow is already running for this system and flow code.
		if (taskFlowIsRunning()) {
			String errorMsg = "调度计划任务中，系统编码[" + systemCode + "]，调度流编码[" + flowCode + "]，数据日期[" + DatetimeUtil.formatDate(this.dataDate, "yyyy-MM-dd")
					+ "]调度失败！ 当前数据日期的任务流正在运行！";

			throw new RuntimeException(errorMsg);
		}

		// 根据当前时间获取批次号
		batchNo = DatetimeUtil.getNow("yyyyMMddHHmmss");
		// queryFlowStatus relies on batchNo and dataDate to find the status of this dispatch only.

		// 调度任务流
		TaskFlowDispatchService dispatchService = new TaskFlowDispatchService(commonDao);
		// The batch number is a timestamp in seconds, so it tells apart repeated dispatches of the
		// same date.
		dispatchService.dispatchTaskFlow(this.batchNo, this.systemCode, this.flowCode, this.corpCode, this.dataDate,
				DispatchWay.MANUAL);

		log.info("调度计划任务中，批次号[" + this.batchNo + "]，系统编码[" + this.systemCode + "]，调度流编码[" + this.flowCode + "]，数据日期["
				+ DatetimeUtil.formatDate(this.dataDate, "yyyy-MM-dd") + "]调度成功！");
	}

	private boolean taskFlowIsRunning() {

		CaBatTaskQueryParameter parameter = new CaBatTaskQueryParameter();
		parameter.setSystemCode(this.systemCode);
		parameter.setFlowCode(this.flowCode);
		parameter.setDataDate(this.dataDate);

		TaskFlowBaseDao base = new TaskFlowBaseDao(commonDao);
		return base.isTaskFlowRunning(parameter);
	}

	/**
	 * 查询当前数据日期的调度任务流状态
	 */
	private String queryFlowStatus() {

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("systemCode", systemCode);
		paramMap.put("flowCode", flowCode);
		paramMap.put("dataDate", this.dataDate);
		paramMap.put("batchNo", this.batchNo);

		String status = commonDao.getSqlSession().selectOne(TASKDISPATCH + "query_dispatch_plan_flow_status", paramMap);

		return status;
	}

	/**
	 * The end time is inclusive, and each step adds one calendar day while keeping the time of
	 * day. For example, a begin of day 1 10:00 and an end of day 2 09:00 give one date, because
	 * day 2 10:00 is past the end.
	 */
	private List<Date> getPlanDateList(long beginTime, long endTime) {

		Calendar calendar = Calendar.getInstance();
		// 日期列表包含开始时间和结束时间
		List<Date> dateList = new ArrayList<Date>();

		while (beginTime <= endTime) {
			calendar.setTimeInMillis(beginTime);

			dateList.add(calendar.getTime());

			calendar.add(Calendar.DAY_OF_YEAR, 1);

			beginTime = calendar.getTime().getTime();
		}

		return dateList;
	}
}
