/*
 * Runs one KPI calculation for a data date and area number. start() stores its arguments in
 * fields, clears earlier results, then runs two concurrent phases and finally copies the results
 * to history tables through SpPiCalculToHis. Phase one builds SpPiSolverBase tasks for filled-in
 * KPIs (type B) and SpPiSolverDerivative tasks for derived KPIs (type C). Phase two runs
 * SpPiExecScriptUnits for stored script rows, grouped by KPI level. Every method after start()
 * reads the fields that start() sets, so start() must be called first on each instance. The value
 * c_type chooses the data kind: "10" is organisation data and "20" is person data, and c_type 3
 * covers both.
 */
package com.valbetor.etl.kpi;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.etl.kpi.pub.SpPiExecScriptUnits;
import com.valbetor.etl.kpi.pub.SpPiSolverTools;
import com.valbetor.etl.kpi.solver.SpPiSolverBase;
import com.valbetor.etl.kpi.solver.SpPiSolverDerivative;
import com.valbetor.etl.kpi.solver.SpPiSolverScriptInsert;
import com.valbetor.etl.kpi.solver.SpPiSolverTableClean;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.funcpub.util.concurrence.ConcurrenceNumberException;
import com.valbetor.funcpub.util.concurrence.ConcurrenceTools;
import com.valbetor.funcpub.util.concurrence.TaskGroup;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 指标计算入口类
 * @Description: 指标计算入口类
 */
public class KpiMain {

	
	/**
	 * These fields are assigned only in start() and are shared by all the private methods. The
	 * instance is therefore not meant to run two calculations at the same time.
	 */
	private PkgUtil req;
	private CommonDao commonDao;
	private Date dt;
	private String areaNo;
	/**
	 * Number of concurrent workers passed to ConcurrenceTools. start() reads it from the database
	 * through SpPiSolverTools.queryConcurrenceFlag.
	 */
	private int c_number;
	private int c_type;//1：机构；2、个人；3、机构及个人
	
	/**
	 * Order of steps: set up state, clear old results, compute, then copy to history. The history
	 * copy is skipped when the concurrent phase reports failure.
	 */
	public void start(PkgUtil req, CommonDao commonDao, Date dt, String areaNo, int c_type) 
	{
		this.req = req;
		this.commonDao = commonDao;
		this.dt = dt;
		this.areaNo = areaNo;
		this.c_type = c_type;
		this.c_number = SpPiSolverTools.queryConcurrenceFlag(commonDao);
		SpPiSolverScriptInsert.instance(req, commonDao, areaNo);
		// Clearing happens before any task is built. It covers "10", "20" or both, depending on
		// c_type. For example, c_type 3 clears organisation data and then person data.
		SpPiSolverTableClean clean = new SpPiSolverTableClean(req, commonDao);
		//填报前清空
		if(c_type == 1)
			clean.clean(dt, areaNo, "10");
		else if(c_type == 2)
			clean.clean(dt, areaNo, "20");
		else if(c_type == 3)
		{
			clean.clean(dt, areaNo, "10");
			clean.clean(dt, areaNo, "20");
		}
			
		//指标填报汇总计算
		if(!this.concurrence())
			return;
		//指标计算完同步到历史表中去
		SpPiCalculToHis toHis = new SpPiCalculToHis(req, commonDao);
		// Reached only when concurrence() returned true, so a pool-size error leaves the history
		// tables untouched.
		toHis.canlculToHis(dt, areaNo , c_type);
		System.out.println("汇总完毕.");
	}
	

	/**
	 * 并发处理所有指标
	 */
	private boolean concurrence()
	{
		// A ConcurrenceNumberException is printed and returns false, so start() does not copy the
		// data to history.
		try{
			// One pool is used for both phases. finishWaiting() after each phase makes phase two
			// start only when every filled-in and derived KPI task has returned.
			ConcurrenceTools concurrence = new ConcurrenceTools(c_number);
			//1、并发计算填报指标（个人或机构）
			TaskGroup task = this.kpiSolver();
			concurrence.addTask(task);
			concurrence.finishWaiting();
			//2、并发计算指标脚本
			//对指标脚本进行分组存入map
			Map<Integer , TaskGroup> orderTask = executeScript();
			//Set 遍历orderTask添加TaskGroup到计算任务并行中
			Set<Integer> keySet = orderTask.keySet();
			// Groups are taken in the HashMap's iteration order. All of them are queued before a
			// single finishWaiting() call, so any ordering between KPI levels is left to
			// ConcurrenceTools and TaskGroup.
			Iterator<Integer> iterator = keySet.iterator();
			while(iterator.hasNext())
			{
				Integer key = iterator.next();
				TaskGroup taskGroup = orderTask.get(key);
				concurrence.addTask(taskGroup);
			}
			concurrence.finishWaiting();
			return true;
		}catch (ConcurrenceNumberException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 将填报指标和衍生指标作为一组加入任务组等待并行计算
	 * @return TaskGroup
	 */
	private TaskGroup kpiSolver()
	{
		TaskGroup taskGroup = new TaskGroup();
		KpiSolverInfo info;
		//查询填报指标并将其添加到任务中
		List<KpiSolverInfo> kpiList = queryKpiCodeTypes(String.valueOf(c_type));
		// c_type is passed as the applytype query parameter, so the query picks the KPIs that
		// match the requested kind.
		for(int i = 0; i < kpiList.size(); i++)
		{
			info = kpiList.get(i);
			info.setDt(dt);
			info.setAreaNo(areaNo);
			info.setFlag("0");//计算类型
			String kpiType = info.getKpiType();
			String applyType = info.getApplyType();
			if("E".equals(kpiType) || "I".equals(kpiType))
				continue;
			if("B".equals(kpiType))//统一填报
			{
				if(c_type == 1)
				{
					info.setPaType("10");
					SpPiSolverBase base = new SpPiSolverBase(req, commonDao, info);
					taskGroup.addTask(base);
				}
				else if(c_type == 2)
				{
					info.setPaType("20");
					SpPiSolverBase base = new SpPiSolverBase(req, commonDao, info);
					taskGroup.addTask(base);
				}
				else if(c_type == 3)
				{
					if("1".equals(applyType))
					{
						info.setPaType("10");
						SpPiSolverBase base = new SpPiSolverBase(req, commonDao, info);
						taskGroup.addTask(base);
					}
					if("2".equals(applyType))
					{
						info.setPaType("20");
						SpPiSolverBase base = new SpPiSolverBase(req, commonDao, info);
						taskGroup.addTask(base);
					}
					if("3".equals(applyType))
					{
						info.setPaType("10");
						SpPiSolverBase base = new SpPiSolverBase(req, commonDao, info);
						taskGroup.addTask(base);
						
						// A clone is needed because the first task still holds info with paType
						// "10". Changing info in place would switch both tasks to "20". For
						// example, applyType "3" gives two tasks, one with paType "10" and one
						// with paType "20".
						KpiSolverInfo info2 = (KpiSolverInfo)info.clone();
						info2.setPaType("20");
						base = new SpPiSolverBase(req, commonDao, info2);
						taskGroup.addTask(base);
					}
				}
			}
			else if("C".equals(kpiType))//衍生指标
			{
				if(c_type == 1)
				{
					info.setPaType("10");
					SpPiSolverDerivative derivative = new SpPiSolverDerivative(req, commonDao, info);
					taskGroup.addTask(derivative);
				}
				else if(c_type == 2)
				{
					info.setPaType("20");
					SpPiSolverDerivative derivative = new SpPiSolverDerivative(req, commonDao, info);
					taskGroup.addTask(derivative);
				}
				else if(c_type == 3)
				{
					if("1".equals(applyType))
					{
						info.setPaType("10");
						SpPiSolverDerivative derivative = new SpPiSolverDerivative(req, commonDao, info);
						taskGroup.addTask(derivative);
					}
					if("2".equals(applyType))
					{
						info.setPaType("20");
						SpPiSolverDerivative derivative = new SpPiSolverDerivative(req, commonDao, info);
						taskGroup.addTask(derivative);
					}
					if("3".equals(applyType))
					{
						info.setPaType("10");
						SpPiSolverDerivative derivative = new SpPiSolverDerivative(req, commonDao, info);
						taskGroup.addTask(derivative);
						
						KpiSolverInfo info2 = (KpiSolverInfo)info.clone();
						info2.setPaType("20");
						derivative = new SpPiSolverDerivative(req, commonDao, info2);
						taskGroup.addTask(derivative);
					}
				}
			}
		}	
		return taskGroup;
	}
	
	/**
	 * 并行计算指标脚本方法
	 * @return Map<Integer , TaskGroup>
	 */
	private Map<Integer , TaskGroup> executeScript()
	{
		// Builds one TaskGroup per KPI level, keyed by kpiLevel (-1 when the column is null). The
		// while loop runs once for c_type 1 or 2. For c_type 3 it runs twice: the first pass sets
		// paType "10", and the second sets "20" and clears f. Tasks from both passes go into the
		// same group for a given level.
		Map<Integer , TaskGroup> orderTask = new HashMap<Integer , TaskGroup>();
		boolean f = true;
        String paType = "";
		while(f)
		{
			//c_type：1、机构；2、个人；3、所有。 
			if(c_type == 1)
			{
				paType = "10";
				f = false;
			}
			else if(c_type == 2)
			{
				paType = "20";
				f = false;
			}
			else if(c_type == 3)
			{
				// paType starts as "", so the first pass of c_type 3 picks organisation data and
				// the second pass picks person data.
				if("".equals(paType))//先执行机构
					paType = "10";
				else if("10".equals(paType))//再执行个人
				{
					paType = "20";
					f = false;
				}
			}
			//根据条件，查询要执行的指标脚本（一个指标code可能出现多次，有序）
			List scriptInfo = queryScriptInfo(dt, areaNo, paType);
			
			//查询指标分组（组内进行计算：先清空，再计算）
			Map<String, Integer> group = queryScriptGroup(dt, areaNo, paType);
			
			for(int i = 0; i < scriptInfo.size(); i++)
			{
				String kpicode = "";
				int kpiLevel = -1;
				int seqNum = -1;
				String execScript = "";
				String execInfo = "";
				Map info = (HashMap)scriptInfo.get(i);
				Object kpi_code = info.get("kpicode");
				if(kpi_code!=null)
					kpicode = kpi_code.toString();
				Object kpi_level = info.get("kpilevel");
				if(kpi_level!=null)
					kpiLevel = Integer.parseInt(kpi_level.toString());
				Object seq_num = info.get("seqnum");
				if(seq_num!=null)
					seqNum = Integer.parseInt(seq_num.toString());
				Object exec_script = info.get("execscript");
				if(exec_script!=null)
					execScript = exec_script.toString();
				Object exec_info = info.get("execinfo");
				if(exec_info!=null) 
					execInfo = exec_info.toString();
				
				TaskGroup taskGroup = orderTask.get(kpiLevel);
				if(taskGroup == null)
					taskGroup = new TaskGroup();
				
				// Each script row becomes its own task, carrying the row's seqnum, execscript and
				// execinfo.
				SpPiExecScriptUnits exescript = new SpPiExecScriptUnits(req, commonDao, 
						dt, areaNo, paType, seqNum, execScript, execInfo);
				//判断指标脚本是否分组
				if(group.get(kpicode+paType)>1)
					taskGroup.addTask(exescript, kpicode+paType);
				else
					taskGroup.addTask(exescript);
				// Putting the group back on every row is harmless when it already exists. It is
				// required the first time, when the group was newly created.
				orderTask.put(kpiLevel , taskGroup);
			}
		}
		
		return orderTask;
	}
	
	/**
	 * 依据指标申请类型查询要计算的指标
	 * @return List<KpiSolverInfo>，查询出错时为null
	 */
	private List<KpiSolverInfo> queryKpiCodeTypes(String applyType)
	{
		// Copies each result row into a new KpiSolverInfo. A column that is null leaves the
		// matching property at its default. kpiLevel is parsed as an int, so a non-numeric value
		// throws NumberFormatException. The method returns null when the query throws
		// BimisException.
		Map<String,String> hashmap =new HashMap<String,String>();
		hashmap.put("applytype", applyType);
		hashmap.put("areano", this.areaNo);
		List<KpiSolverInfo> infos = new ArrayList<KpiSolverInfo>();
		KpiSolverInfo info;
		try {
			List<Map> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_code_type", hashmap);
			for(int i = 0; i < list.size(); i++)
			{
				info = new KpiSolverInfo();
				Map values = list.get(i);
				Object kpiCodeObj = values.get("kpiCode");
				if(kpiCodeObj != null)
					info.setKpiCode(kpiCodeObj.toString());	
				Object kpiLevelObj = values.get("kpiLevel");
				if(kpiLevelObj != null)
					info.setKpiLevel(Integer.parseInt(kpiLevelObj.toString()));	
				Object dataSrcObj = values.get("dataSrc");
				if(dataSrcObj != null)
					info.setDataSrc(dataSrcObj.toString());	
				Object sumRangeObj = values.get("sumRange");
				if(sumRangeObj != null)
					info.setSumRange(sumRangeObj.toString());	
				Object periodObj = values.get("period");
				if(periodObj != null)
					info.setPeriod(periodObj.toString());	
				Object exchTypeObj = values.get("exchType");
				if(exchTypeObj != null)
					info.setExchType(exchTypeObj.toString());	
				Object currencyColumnObj = values.get("currencyColumn");
				if(currencyColumnObj != null)
					info.setCurrencyColumn(currencyColumnObj.toString());	
				Object periodCalcTYpeObj = values.get("periodCalcTYpe");
				if(periodCalcTYpeObj != null)
					info.setPeriodCalcTYpe(periodCalcTYpeObj.toString());	
				Object negativeObj = values.get("negative");
				if(negativeObj != null)
					info.setNegative(negativeObj.toString());	
				Object ruleResolveObj = values.get("ruleResolve");
				if(ruleResolveObj != null)
					info.setRuleResolve(ruleResolveObj.toString());	
				Object kpiAttributeObj = values.get("kpiAttribute");
				if(kpiAttributeObj != null)
					info.setKpiAttribute(kpiAttributeObj.toString());	
				Object ruleConditionObj = values.get("ruleCondition");
				if(ruleConditionObj != null)
					info.setRuleCondition(ruleConditionObj.toString());	
				Object procNameObj = values.get("procName");
				if(procNameObj != null)
					info.setProcName(procNameObj.toString());	
				Object ruleTypeObj = values.get("ruleType");
				if(ruleTypeObj != null)
					info.setRuleType(ruleTypeObj.toString());	
				Object kpiTypeObj = values.get("kpiType");
				if(kpiTypeObj != null)
					info.setKpiType(kpiTypeObj.toString());	
				Object sumWayObj = values.get("sumWay");
				if(sumWayObj != null)
					info.setSumWay(sumWayObj.toString());	
				Object applyTypeObj = values.get("applyType");
				if(applyTypeObj != null)
					info.setApplyType(applyTypeObj.toString());	
				infos.add(info);
			}
			return infos;
		} catch (BimisException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 查询要执行的指标脚本
	 * @param dt 数据日期
	 * @param areaNo 地区号
	 * @return List
	 */
	private List queryScriptInfo(Date dt, String areaNo, String type)
	{
		// The date is passed as a yyyy-MM-dd string together with the area and paType. The method
		// returns null if the query fails.
		Map<String,String> hashmap =new HashMap<String,String>();
		hashmap.put("datadate", ConcurrenceDateTools.format(dt, "yyyy-MM-dd"));
		hashmap.put("areano", areaNo);
		hashmap.put("type", type);
		List list = null;
		try {
			list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_script_info", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		} 
		return list;
	}
	//查询指标分组（组内进行计算：先清空，再计算）
	private Map<String, Integer> queryScriptGroup(Date dt, String areaNo, String type)
	{
		// Maps kpicode+patype to the count the query returns in the column "nummber". For example,
		// kpicode "K01" with patype "10" and count 3 becomes key "K0110" → 3. executeScript treats
		// a count above 1 as a named group of tasks. The map is left empty if the query fails.
		Map<String,String> hashmap =new HashMap<String,String>();
		hashmap.put("datadate", ConcurrenceDateTools.format(dt, "yyyy-MM-dd"));
		hashmap.put("areano", areaNo);
		hashmap.put("type", type);
		
		Map<String, Integer> group = new HashMap<String,Integer>();
		
		try {
			List<Map> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_script_group", hashmap);
			Map map;
			String kpicode;
			String patype;
			int number;
			for(int i = 0; i < list.size(); i++)
			{
				map = (Map)list.get(i);
				kpicode = map.get("kpicode").toString();
				patype = map.get("patype").toString();
				number = Integer.parseInt(map.get("nummber").toString());
				group.put(kpicode+patype, number);
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return group;
	}
}
