/*
 * Imports, updates, deletes and queries KPI definitions of three kinds, stored with kpiType "B"
 * (basic), "C" (derived) and "I" (manual input), all through the one CommonDao held in commonDao.
 * The add methods wrap the incoming bean in MoKpiDataAdapter, run its checks and save it through
 * KpiPersistService. The update methods first run a long field-by-field check that gathers every
 * error message, merge the new effective period into the stored ones for basic and derived KPIs,
 * then flatten the bean into a map for KpiUpdateActor. Outcomes come back either on the bean as
 * successFlag "1" or "0" plus errorMsg, or as String arrays whose slot 0 is the "1"/"0" flag and
 * slot 1 the message. The rule helpers near the end pull the bracketed items out of a rule text,
 * look each one up through named statements, and either translate it or follow it recursively to
 * find circular references between derived KPIs.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInfoCommon;
import com.valbetor.etl.entity.MoKpiInfoQuery;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.dao.KpiPersistDao;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.pojo.MoKpiDataAdapter;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.etl.kpi.service.KpiCheckService;
import com.valbetor.etl.kpi.service.KpiPersistService;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Element;

public class KpiManageInterFace 
{
	private static final Log log = new Log(KpiManageInterFace.class);
	
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.kpiManageInterFace.";
	
	/**
	 * The initializer runs before the constructor body, so a DAO over the session factory's
	 * current session is built first and then replaced by the one passed to the constructor.
	 */
	private CommonDao commonDao = new CommonDao(JrafSessionFactory.getInstance().getCurrentSession());

	/**
	 * Every query, delete and transaction in this class goes through the DAO given here, and
	 * nothing checks it for null.
	 */
	public KpiManageInterFace(CommonDao commonDao)
	{
		this.commonDao = commonDao;
	}

	/**
	 * Called by the derived and manual delete overloads when a delete returns a negative count or
	 * throws.
	 */
	private void commonDaoRollBack() {
		commonDao.rollBack();
	}

	/**
	 * @description 查询所有指标信息
	 */
	@SuppressWarnings("unchecked")
	public List<MoKpiInfoQuery> queryAllMoKpiInfoForInterFace(MoKpiInfoQuery moKpiInfoQuery) {		
		// The query bean is the parameter object of the named statement, and the rows come back as
		// whatever type the mapping declares.
		return commonDao.getSqlSession().selectList(MYBATIS_NS + "queryAllMoKpiInfoForInterFace", moKpiInfoQuery);
	}		
	
	/**
	 * @description 查询指标是否存在
	 */
	public boolean queryKpiIsExisted(MoKpiInfoQuery moKpiInfoQuery) {		
		// Runs the same statement as queryAllMoKpiInfoForInterFace and reports true when at least
		// one row comes back.
		return !commonDao.getSqlSession().selectList(MYBATIS_NS + "queryAllMoKpiInfoForInterFace", moKpiInfoQuery).isEmpty();
	}		

	/**
	 * @description 临时表数据导入产品表：基础指标
	 */
	public MoKpiBaseMid addNewKpiBase(MoKpiBaseMid moKpiBaseMid){
		// The steps run in a fixed order: adapter checks on the info and the rule, then a
		// KpiCheckService check of the base rule conditions, then the save as KpiType.BASIC. The
		// first step that throws skips every later one and lands in the catch.
		try {
			MoKpiDataAdapter adapter = new MoKpiDataAdapter(moKpiBaseMid);
			adapter.checkKpiInfo();
			adapter.checkKpiRule();
			KpiCheckService checkService = new KpiCheckService(commonDao);
			checkService.checkBaseRuleConditions(adapter);
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.BASIC, adapter);
			// Success and failure are reported on the same bean that came in, which is also
			// returned, so this method does not throw.
			moKpiBaseMid.setSuccessFlag("1");
			moKpiBaseMid.setErrorMsg("导入基础指标成功！");
		} catch(Exception e){
			log.logError("导入基础指标异常！", e);
			moKpiBaseMid.setSuccessFlag("0");
			// e.getMessage() may be null, and string concatenation then writes the word "null"
			// after the prefix.
			moKpiBaseMid.setErrorMsg("出现异常，" + e.getMessage());
		}
		return moKpiBaseMid;
	}
	
	/**
	 * @description 更新产品表：基础指标
	 */
	public MoKpiBaseMid updateNewKpiBase(MoKpiBaseMid moKpiBaseMid){
		
		// Unlike the add path, the update path validates each field itself and writes through
		// KpiUpdateActor, not KpiPersistService.
		String returnMsg = "";
		String[] retInfo;
		String[] resInfos;		
		
		KpiUpdateActor kpiUpdateActor = new KpiUpdateActor(commonDao);		
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			//例行性检查
			String[] res = checkMoKpiBaseMidForUpdateIsCorrect(moKpiBaseMid);
			// Slot 0 of the check result is "0" when any check failed, and slot 1 then holds every
			// collected message. Returning here means no period merge and no write happen.
			if (res[0].equals("0"))
			{
				returnMsg = res[1];
				moKpiBaseMid.setErrorMsg(returnMsg);
				moKpiBaseMid.setSuccessFlag("0");
				return moKpiBaseMid;				
			}
			else
			{
				// Slot 2 holds the rule condition that KpiImportActor translated from
				// ruleConditionView, or "" when no view was given.
				moKpiBaseMid.setRuleCondition(res[2]);
			}			
			
			//获取真正的开始日期以及结束日期
			resInfos = getRealStartDateInfoWhenUpdateKpiBase(moKpiBaseMid);
			// On "1", slots 2 to 6 hold comma-joined lists of start dates, end dates, rule
			// conditions, rule views and ruleConditionU values for every stored period, merged
			// with the new one. These lists overwrite the single values on the bean, so one write
			// carries all periods.
			if (resInfos[0].equals("1"))
			{
				moKpiBaseMid.setStartDate(resInfos[2]);				
				moKpiBaseMid.setEndDate(resInfos[3]);							
				moKpiBaseMid.setRuleCondition(resInfos[4]);
				moKpiBaseMid.setRuleConditionView(resInfos[5]);
				moKpiBaseMid.setRuleConditionU(resInfos[6]);
				//applyType
				if (moKpiBaseMid.getApplyTypeOrg().equals("1") && moKpiBaseMid.getApplyTypeManager().equals("1")){
					// If applyTypeOrg and applyTypeManager are both "1", applyType becomes "3". If
					// only the manager flag is "1" it becomes "2", and if only the org flag is "1"
					// it becomes "1". When both are "0", applyType keeps whatever the bean already
					// held. The check above has already rejected empty or other values, so these
					// getters are not null here.
					moKpiBaseMid.setApplyType("3");
				} else if ((!moKpiBaseMid.getApplyTypeOrg().equals("1")) && moKpiBaseMid.getApplyTypeManager().equals("1")){
					moKpiBaseMid.setApplyType("2");
				}	else if (moKpiBaseMid.getApplyTypeOrg().equals("1") && (!moKpiBaseMid.getApplyTypeManager().equals("1"))){
					moKpiBaseMid.setApplyType("1");
				}
				
				// updateExcelsIntoDB takes a map, so the bean is flattened to a field-name map
				// first. In its result, slot 0 "1" means the write succeeded; otherwise slot 1
				// carries the reason.
				map = kpiUpdateActor.changeJavaBeanToHashMap(moKpiBaseMid);
				retInfo = kpiUpdateActor.updateExcelsIntoDB(map);

				if (retInfo[0].equals("1"))
				{
					returnMsg = "更新成功";
					moKpiBaseMid.setErrorMsg(returnMsg);
					moKpiBaseMid.setSuccessFlag("1");
				}
				else
				{
					returnMsg = "更新失败," + retInfo[1];
					moKpiBaseMid.setErrorMsg(returnMsg);
					moKpiBaseMid.setSuccessFlag("0");
				}
			}
			else
			{
				returnMsg = "更新失败," + resInfos[1];
				moKpiBaseMid.setErrorMsg(returnMsg);
				moKpiBaseMid.setSuccessFlag("0");
			}						
		}catch(Exception e){
			e.printStackTrace();
			// The message keeps only the text from the last "Cause" onward. When "Cause" is
			// absent, lastIndexOf gives -1, Math.max turns it into 0, and the whole exception text
			// is kept. For "X: failed Caused by Y" the stored message is "Caused by Y".
			String exWord = e.toString();
			int index2 = exWord.lastIndexOf("Cause");
			String exWordTemp = exWord.substring(Math.max(index2, 0));
			
			returnMsg = exWordTemp;
			moKpiBaseMid.setErrorMsg(returnMsg);
			moKpiBaseMid.setSuccessFlag("0");
		}
		return moKpiBaseMid;
	}
	
	/**
	 * @description 临时表数据导入产品表：派生指标
	 */
	public MoKpiDeriveMid addNewKpiDerive(MoKpiDeriveMid moKpiDeriveMid){
		// Follows the same sequence as the basic import, except that the rule check against
		// existing KPIs is optional and the save uses KpiType.CALCULATION.
		try {
			MoKpiDataAdapter adapter = new MoKpiDataAdapter(moKpiDeriveMid);
			adapter.checkKpiInfo();
			adapter.checkKpiRule();
			//notCheck为0时执行规则检查
			String noCheck = moKpiDeriveMid.getNotCheck();
			// Only the exact value "0" triggers checkDeriveRuleConditions. A null notCheck or any
			// other value saves without that check.
			if("0".equals(noCheck)){
				KpiCheckService checkService = new KpiCheckService(commonDao);
				checkService.checkDeriveRuleConditions(adapter);
			}			
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.CALCULATION, adapter);
			moKpiDeriveMid.setSuccessFlag("1");
			moKpiDeriveMid.setErrorMsg("导入基础指标成功！");
		} catch(Exception e){
			log.logError("导入派生指标异常！", e);
			moKpiDeriveMid.setSuccessFlag("0");
			moKpiDeriveMid.setErrorMsg("出现异常，" + e.getMessage());
		}
		return moKpiDeriveMid;
	}
	
	/*
	 * @description 更新产品表：派生指标
	 */
	public MoKpiDeriveMid updateNewKpiDerive(MoKpiDeriveMid moKpiDeriveMid)
	{
		// Runs in this order: field check, rule translation, period merge, applyType, write. Each
		// failure sets successFlag "0" and returns the bean instead of throwing.
		String returnMsg = "";
		String[] retInfo;
		String[] resInfos;
		
		KpiUpdateActor kpiUpdateActor = new KpiUpdateActor(commonDao);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			//例行性检查
			String[] res = checkMoKpiDeriveMidForUpdateIsCorrect(moKpiDeriveMid);
			
			// A "0" here stops the update before any rule translation is tried.
			if (res[0].equals("0"))
			{
				returnMsg = res[1];
				moKpiDeriveMid.setErrorMsg(returnMsg);
				moKpiDeriveMid.setSuccessFlag("0");
				return moKpiDeriveMid;
			}
			
			//规则检查，notCheck为1时跳过
			String[] allKpiNames = {""};
			//如果输入的是中文说明
			if (null != moKpiDeriveMid.getRuleConditionView() && !"".equals(moKpiDeriveMid.getRuleConditionView()))
			{
				// The Chinese rule view takes priority. When it is present, ruleCondition is
				// regenerated from it unless notCheck is "1"; in that case both fields pass
				// through as entered.
				if (null == moKpiDeriveMid.getNotCheck() || !moKpiDeriveMid.getNotCheck().equals("1"))
				{					
					// allKpiNames holds a single empty string and is handed to both rule checks as
					// it is.
					res = kpiUpdateActor.checkDeriveKpiRuleForSunCrs(moKpiDeriveMid.getRuleConditionView(), allKpiNames, moKpiDeriveMid);
					if(!res[0].equals("1"))
					{
						returnMsg = res[1];
						moKpiDeriveMid.setErrorMsg(returnMsg);
						moKpiDeriveMid.setSuccessFlag("0");
						return moKpiDeriveMid;
					}
					// Slot 2 of a passing check is the code form of the rule, and it replaces any
					// ruleCondition the caller sent.
					moKpiDeriveMid.setRuleCondition(res[2]);
				}
			}
			//如果输入的是ruleCondition
			else if (null != moKpiDeriveMid.getRuleCondition() && !"".equals(moKpiDeriveMid.getRuleCondition())
					&& (null == moKpiDeriveMid.getNotCheck() || !moKpiDeriveMid.getNotCheck().equals("1")))
			{					
				// With only ruleCondition given, the code is first turned into a view, and the
				// view is then checked again to rebuild the code, so each field ends up derived
				// from the other. The second call needs the view that is set just above it.
				res = kpiUpdateActor.checkDeriveKpiRuleView(moKpiDeriveMid.getRuleCondition(), allKpiNames, moKpiDeriveMid);
				if(!res[0].equals("1")){
					returnMsg = res[1];
					moKpiDeriveMid.setErrorMsg(returnMsg);
					moKpiDeriveMid.setSuccessFlag("0");
					return moKpiDeriveMid;
				}
				moKpiDeriveMid.setRuleConditionView(res[2]);	
				
				res = kpiUpdateActor.checkDeriveKpiRuleForSunCrs(moKpiDeriveMid.getRuleConditionView(), allKpiNames, moKpiDeriveMid);
				if(!res[0].equals("1")){
					returnMsg = res[1];
					moKpiDeriveMid.setErrorMsg(returnMsg);
					moKpiDeriveMid.setSuccessFlag("0");
					return moKpiDeriveMid;
				}
				// The ruleCondition stored is the one rebuilt from the view, not the caller's
				// original text.
				moKpiDeriveMid.setRuleCondition(res[2]);
			}
		
						
			//获取真正的开始日期以及结束日期
			resInfos = getRealStartDateInfoWhenUpdateKpiDerive(moKpiDeriveMid);
			// Same merge as for basic KPIs, but the result has six slots and no ruleConditionU
			// list.
			if (resInfos[0].equals("1"))
			{
				moKpiDeriveMid.setStartDate(resInfos[2]);				
				moKpiDeriveMid.setEndDate(resInfos[3]);							
				moKpiDeriveMid.setRuleCondition(resInfos[4]);
				moKpiDeriveMid.setRuleConditionView(resInfos[5]);	
				//applyType
				if (moKpiDeriveMid.getApplyTypeOrg().equals("1") && moKpiDeriveMid.getApplyTypeManager().equals("1")){
					moKpiDeriveMid.setApplyType("3");
				} else if ((!moKpiDeriveMid.getApplyTypeOrg().equals("1")) && moKpiDeriveMid.getApplyTypeManager().equals("1")){
					moKpiDeriveMid.setApplyType("2");
				}	else if (moKpiDeriveMid.getApplyTypeOrg().equals("1") && (!moKpiDeriveMid.getApplyTypeManager().equals("1"))){
					moKpiDeriveMid.setApplyType("1");
				}
				
				map = kpiUpdateActor.changeJavaBeanToHashMap(moKpiDeriveMid);
				retInfo = kpiUpdateActor.updateExcelsIntoDB(map);
				
				if (retInfo[0].equals("1"))
				{
					returnMsg = "更新成功";
					moKpiDeriveMid.setErrorMsg(returnMsg);
					moKpiDeriveMid.setSuccessFlag("1");
				}
				else
				{
					returnMsg = "更新失败," + retInfo[1];
					moKpiDeriveMid.setErrorMsg(returnMsg);
					moKpiDeriveMid.setSuccessFlag("0");
				}
			}
			else
			{
				returnMsg = "更新失败," + resInfos[1];
				moKpiDeriveMid.setErrorMsg(returnMsg);
				moKpiDeriveMid.setSuccessFlag("0");
			}		
		}catch(Exception e){			
			e.printStackTrace();
			String exWord = e.toString();
			int index2 = exWord.lastIndexOf("Cause");
			String exWordTemp = exWord.substring(Math.max(index2, 0));
			
			returnMsg = exWordTemp;
			moKpiDeriveMid.setErrorMsg(returnMsg);
			moKpiDeriveMid.setSuccessFlag("0");
		}
		return moKpiDeriveMid;
	}
	
	/**
	 * @description 临时表数据导入产品表：手工指标
	 */
	public MoKpiInputMid addNewKpiInput(MoKpiInputMid moKpiInputMid){
		try {
			MoKpiDataAdapter adapter = new MoKpiDataAdapter(moKpiInputMid);
			adapter.checkKpiInfo();
			KpiPersistService persistService = new KpiPersistService(commonDao);
			persistService.saveMoKpiData(KpiType.INPUT, adapter);
			moKpiInputMid.setSuccessFlag("1");
			moKpiInputMid.setErrorMsg("导入手工指标成功！");
		} catch(Exception e){
			log.logError("导入手工指标异常！", e);
			moKpiInputMid.setSuccessFlag("0");
			moKpiInputMid.setErrorMsg("出现异常，" + e.getMessage());
		}
		return moKpiInputMid;
	}
	
	/*
	 * @description 更新产品表：手工指标
	 */
	public MoKpiInputMid updateNewKpiInput(MoKpiInputMid moKpiInputMid)
	{
		String returnMsg = "";
		String[] retInfo;
		// Manual KPIs have no effective-period merge. After the check and applyType, the bean is
		// written straight away.
		KpiUpdateActor kpiUpdateActor = new KpiUpdateActor(commonDao);
		KpiImportActor kpiImportActor = new KpiImportActor(commonDao);
		try{ 
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			//例行检查
			String[] res = checkMoKpiInputMidForUpdateIsCorrect(moKpiInputMid);
			// checkMoKpiInputMidForUpdateIsCorrect returns two slots, and only slot 0 decides
			// whether the update goes on.
			if (res[0].equals("0"))
			{
				returnMsg = res[1];
				moKpiInputMid.setErrorMsg(returnMsg);
				moKpiInputMid.setSuccessFlag("0");
				return moKpiInputMid;
			}			
			
			//applyType
			if (moKpiInputMid.getApplyTypeOrg().equals("1") && moKpiInputMid.getApplyTypeManager().equals("1")){
				// Same applyType mapping as in the basic and derived updates: both flags "1" give
				// "3", manager only gives "2", org only gives "1".
				moKpiInputMid.setApplyType("3");
			} else if ((!moKpiInputMid.getApplyTypeOrg().equals("1")) && moKpiInputMid.getApplyTypeManager().equals("1")){
				moKpiInputMid.setApplyType("2");
			}	else if (moKpiInputMid.getApplyTypeOrg().equals("1") && (!moKpiInputMid.getApplyTypeManager().equals("1"))){
				moKpiInputMid.setApplyType("1");
			}
			
			map = kpiUpdateActor.changeJavaBeanToHashMap(moKpiInputMid);
			retInfo = kpiUpdateActor.updateExcelsIntoDB(map);
			
			if (retInfo[0].equals("1"))
			{
				returnMsg = "更新成功";
				moKpiInputMid.setErrorMsg(returnMsg);
				moKpiInputMid.setSuccessFlag("1");
			}
			else
			{
				returnMsg = "更新失败," + retInfo[1];
				moKpiInputMid.setErrorMsg(returnMsg);
				moKpiInputMid.setSuccessFlag("0");
			}
		}catch(Exception e){
			e.printStackTrace();
			String exWord = e.toString();
			int index2 = exWord.lastIndexOf("Cause");
			String exWordTemp = exWord.substring(Math.max(index2, 0));
			
			returnMsg = exWordTemp;
			moKpiInputMid.setErrorMsg(returnMsg);
			moKpiInputMid.setSuccessFlag("0");
		}
		return moKpiInputMid;
	}
	
	/**
	 * @description 删除指标(基础，主体)
	 */
	public String deleteMoKpiInfos(MoKpiBaseMid moKpiBaseMid){
		// Delegates the delete to KpiDeleteActor and, unlike the other two overloads, opens no
		// transaction of its own here.
		KpiDeleteActor kpiDeleteActor = new KpiDeleteActor(commonDao);
		String returnMsg = "";
		
		try
		{
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			
			//删除kpiType为B下的所有指标
			String mainKpiCode = moKpiBaseMid.getMainKpiCode();
			// A null or empty main code returns a message without touching the database.
			if (null != mainKpiCode && !"".equals(mainKpiCode))
			{					
				// The code gets "%" appended before it is passed on, whereas the derived and
				// manual overloads pass the code unchanged to their delete statement.
				mainKpiCode += "%";
				deleteMap.put("mainKpiCode", mainKpiCode);
				boolean flag = kpiDeleteActor.deleteMoKpiInfosForMap(deleteMap);
				
				// deleteMap.clear() after success only empties the local map.
				if (flag)
				{
					deleteMap.clear();
					returnMsg = "删除成功";
				}
				else
				{
					returnMsg = "删除失败";
				}
			}
			else
			{
				returnMsg = "删除失败，主指标编号不能为空";
			}
		}
		catch(Exception ex)
		{
			// Any exception becomes the plain failure message, and the stack trace goes to
			// standard error only.
			ex.printStackTrace();
			returnMsg = "删除失败";
			return returnMsg;
		}
	
		return returnMsg;
	}
	
	/**
	 * @description 删除指标(派生，主体)
	 */
	public String deleteMoKpiInfos(MoKpiDeriveMid moKpiDeriveMid)
	{
		String returnMsg = "";
		
		try
		{
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			// The transaction is opened before the main code is checked. It is committed only
			// after a non-negative delete count, and rolled back on a negative count or an
			// exception.
			commonDao.beginTransaction();
				
			//删除kpiType为C下的所有指标
			String mainKpiCode = moKpiDeriveMid.getMainKpiCode();
			if (null != mainKpiCode && !"".equals(mainKpiCode))
			{
				deleteMap.put("mainKpiCode", mainKpiCode);

				// The statement lives in the kpiDelete namespace, not under MYBATIS_NS, and the
				// manual overload uses the same one.
				int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiDelete.deleteMoKpiInfo", deleteMap);
				
				// A count of zero still counts as success, so deleting a code that has no rows
				// reports "删除成功".
				if (result >= 0)
				{
					deleteMap.clear();
					result = 0;
					returnMsg = "删除成功";
					commonDao.commitTransaction();
				}
				else
				{
					commonDaoRollBack();
					returnMsg = "删除失败";
				}
			}
			else
			{
				returnMsg = "删除失败，主指标编号不能为空";
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			commonDaoRollBack();
			returnMsg = "删除失败";
			return returnMsg;
		}
	
		return returnMsg;
	}
	
	/**
	 * @description 删除指标(手工，主体)
	 */
	public String deleteMoKpiInfos(MoKpiInputMid moKpiInputMid)
	{
		String returnMsg = "";
		
		try
		{
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			// Same transaction and delete flow as the derived overload above; only the input bean
			// type differs.
			commonDao.beginTransaction();
				
			//删除kpiType为I下的所有指标
			String mainKpiCode = moKpiInputMid.getMainKpiCode();
			if (null != mainKpiCode && !"".equals(mainKpiCode))
			{
				deleteMap.put("mainKpiCode", mainKpiCode);

				int result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiDelete.deleteMoKpiInfo", deleteMap);
				if (result >= 0)
				{
					deleteMap.clear();
					result = 0;
					returnMsg = "删除成功";
					commonDao.commitTransaction();
				}
				else
				{
					commonDaoRollBack();
					returnMsg = "删除失败";
				}
			}
			else
			{
				returnMsg = "删除失败，主指标编号不能为空";
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			commonDaoRollBack();
			returnMsg = "删除失败";
			return returnMsg;
		}
	
		return returnMsg;
	}
	
	/**
	 * @description 删除指标(基础，派生，手工)
	 */
	public int deleteMoKpiInfoForRealDelete(MoKpiInfoCommon moKpiInfoCommon)
	{
		// Returns the number of rows deleted. It returns 0 when any key is missing, when the KPI
		// type is unknown, or when a BimisException is thrown.
		int result = 0;
		
		// All four keys sysId, taskId, areaNo and kpiCode must be non-empty, and the first empty
		// one ends the method before any query runs.
		if (StringUtil.isNullOrEmpty(moKpiInfoCommon.getSysId()))
		{
			return result;
		}
		if (StringUtil.isNullOrEmpty(moKpiInfoCommon.getTaskId()))
		{
			return result;
		}
		if (StringUtil.isNullOrEmpty(moKpiInfoCommon.getAreaNo()))
		{
			return result;
		}
		if (StringUtil.isNullOrEmpty(moKpiInfoCommon.getKpiCode()))
		{
			return result;
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("sysId", moKpiInfoCommon.getSysId());
		map.put("taskId", moKpiInfoCommon.getTaskId());
		map.put("areaNo", moKpiInfoCommon.getAreaNo());
		map.put("kpiCode", moKpiInfoCommon.getKpiCode());
		
		List kpiTypes = null;
		HashMap<String, Object> param;
		String kpiType = "";
		int result1;
		try
		{
			// The KPI type comes from the first returned row. With no rows, kpiType stays "", no
			// branch below matches, and 0 is returned.
			kpiTypes = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiTypeForKpiCode", map); 
			if (null != kpiTypes && kpiTypes.size() > 0)
			{
				param = (HashMap<String, Object>)kpiTypes.get(0);
				kpiType = param.get("kpiType").toString();
			}
			
			//当为基础指标
			if (kpiType.equals("B"))
			{
				// For a basic KPI the base rows are deleted before the shared info rows, and the
				// two counts are added, so one base row plus one info row gives 2.
				map.put("kpiType", kpiType);
				result = commonDao.deleteByNamedSql(MYBATIS_NS+"deleteMoKpiBaseForRealDelete", map);
				result += commonDao.deleteByNamedSql(MYBATIS_NS+"deleteMoKpiInfoForRealDelete", map);				
			}
			//当为派生指标
			else if (kpiType.equals("C"))
			{
				map.put("kpiType", kpiType);
				// Derived KPIs follow the same pattern, with the derive table in place of the base
				// table.
				result = commonDao.deleteByNamedSql(MYBATIS_NS+"deleteMoKpiDeriveForRealDelete", map);
				result += commonDao.deleteByNamedSql(MYBATIS_NS+"deleteMoKpiInfoForRealDelete", map);
			}
			//当为手工指标
			else if (kpiType.equals("I"))
			{
				map.put("kpiType", kpiType);
				// Manual KPIs have no rule table, so the info rows go first and then the org input
				// rows.
				result = commonDao.deleteByNamedSql(MYBATIS_NS+"deleteMoKpiInfoForRealDelete", map);
	
				// Only the info count is returned. The org input count matters only when it is
				// negative, which forces the result to 0.
				result1 = commonDao.deleteByNamedSql(MYBATIS_NS+"deletePiOrgInputForRealDelete", map);				
				if (result1 < 0)
				{
					result = 0;
				}
			}

		}
		catch(BimisException ex)
		{
			// Only BimisException is caught here; other runtime exceptions reach the caller. This
			// method neither begins, commits nor rolls back a transaction.
			ex.printStackTrace();
			result = 0;
			return result;
		}
	
		return result;
	}
	
	/*
	 * 检查字符串里是否存在逻辑运算规则中的特殊字符
	 */
	private static boolean checkSpecChar(String str)
	{
		// Returns false as soon as the string contains any of "(", ")", ".", "_", "$", "+", "-",
		// "*" or "/", and true otherwise. A null argument throws NullPointerException on the first
		// indexOf.
		if (str.indexOf("(") != -1)
		{
			return false;
		}
		if (str.indexOf(")") != -1)
		{
			return false;
		}
		if (str.indexOf(".") != -1)
		{
			return false;
		}
		if (str.indexOf("_") != -1)
		{
			return false;
		}
		if (str.indexOf("$") != -1)
		{
			return false;
		}
		if (str.indexOf("+") != -1)
		{
			return false;
		}
		if (str.indexOf("-") != -1)
		{
			return false;
		}
		if (str.indexOf("*") != -1)
		{
			return false;
		}
		if (str.indexOf("/") != -1)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * @description 基础指标更新信息可行性判断
	 */
	private String[] checkMoKpiBaseMidForUpdateIsCorrect(MoKpiBaseMid moKpiBaseMid)
	{
		// Collects all problems in one pass instead of stopping at the first. Each failed check
		// sets flag to "0" and appends a message ending in a full-width comma, so the caller can
		// show every problem together.
		KpiInsertActor kpiInsertActor = new KpiInsertActor(commonDao);		
		// The whole bean, converted to a map, is the parameter of every existence lookup below,
		// and each named statement picks the field it needs from it.
		HashMap<String, Object> queryMap = kpiInsertActor.changeJavaBeanToHashMap(moKpiBaseMid);
		String flag = "1";
		String errorMsg = "";
		String ruleCondition = "";
		// Slot 0 is the flag, slot 1 the joined messages, and slot 2 the rule condition translated
		// from ruleConditionView. Slot 2 stays "" when no view was given or the translation did
		// not return "1".
		String[] res = {flag, errorMsg, ruleCondition};
		try{				
			//检查输入的数据是否为空
			{
				// The bare braces only scope each check; they change no control flow.
				if (null == moKpiBaseMid.getSysId() || "".equals(moKpiBaseMid.getSysId()))
				{
					flag = "0";
					errorMsg += "系统编号sysId不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getTaskId() || ("").equals(moKpiBaseMid.getTaskId()))
				{
					flag = "0";
					errorMsg += "调度号taskId不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getAreaNo() || "".equals(moKpiBaseMid.getAreaNo()))
				{
					flag = "0";
					errorMsg += "区域编码areaNo不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getOrgNo() || "".equals(moKpiBaseMid.getOrgNo()))
				{
					flag = "0";
					errorMsg += "机构号orgNo不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getManagerNo() || "".equals(moKpiBaseMid.getManagerNo()))
				{
					flag = "0";
					errorMsg += "操作员号managerNo不能为空，";
				}
			}
			// This method only accepts basic KPIs, so any kpiType other than "B" is rejected.
			if (null != moKpiBaseMid.getKpiType() && !("").equals(moKpiBaseMid.getKpiType()))
			{
				if (!moKpiBaseMid.getKpiType().equals("B"))
				{
					flag = "0";
					errorMsg += "基础指标指标类型kpiType只能为B，";
				}
			}
			else
			{
				flag = "0";
				errorMsg += "指标类型kpiType不能为空，";
			}
			{
				if (null != moKpiBaseMid.getBizLine() && !"".equals(moKpiBaseMid.getBizLine()))
				{
					// Existence is judged by row count alone: any row at all means the value is
					// known.
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryBizLineIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该业务条线在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标类型bizLine不能为空，";
				}
			}
			{
				if (null != moKpiBaseMid.getKpiCategoryId() && !"".equals(moKpiBaseMid.getKpiCategoryId()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiCategoryIdIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标分类在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标分类kpiCategoryId不能为空，";
				}
			}
			{
				if (null != moKpiBaseMid.getKpiUsed() && !"".equals(moKpiBaseMid.getKpiUsed()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiUsedIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标应用在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标应用kpiUsed不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getKpiName() || "".equals(moKpiBaseMid.getKpiName()))
				{
					flag = "0";
					errorMsg += "指标名称kpiName不能为空，";
				}				
				else
				{
					// Names may not contain "(", ")", ".", "_" or "$". The rule texts in this
					// class use such characters as syntax, for example "." between item parts and
					// "$" around looked-up codes.
					if (moKpiBaseMid.getKpiName().indexOf("(") != -1 ||
						moKpiBaseMid.getKpiName().indexOf(")") != -1 ||
						moKpiBaseMid.getKpiName().indexOf(".") != -1 ||
						moKpiBaseMid.getKpiName().indexOf("_") != -1 ||
						moKpiBaseMid.getKpiName().indexOf("$") != -1)						
					{
						flag = "0";
						errorMsg += "指标名称不能包含“（”、“）”、“.”、“_”、“$”等特殊字符，";
					}					
				}
			}
			{
				if (null == moKpiBaseMid.getMainKpiCode() || "".equals(moKpiBaseMid.getMainKpiCode()))
				{
					flag = "0";
					errorMsg += "主指标编码mainKpiCode不能为空，";
				}
			}
			{
				if (null == moKpiBaseMid.getMainKpiName() || "".equals(moKpiBaseMid.getMainKpiName()))
				{
					flag = "0";
					errorMsg += "主指标名称mainKpiName不能为空，";
				}
			}
			// The main-KPI existence lookup runs only when both its code and its name are present,
			// so a missing one yields only the "cannot be empty" message above.
			if (null != moKpiBaseMid.getMainKpiCode() && !"".equals(moKpiBaseMid.getMainKpiCode()) &&
					null != moKpiBaseMid.getMainKpiName() && !"".equals(moKpiBaseMid.getMainKpiName()))
			{
				//检查输入的主指标信息是否已存在
				List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryMainKpiInfoIsExistedBeforeUpdate", queryMap);					
				
				if (existDatas.size() <= 0)
				{
					flag = "0";
					errorMsg += "该主指标信息在原系统中不存在或已被删除，";
				}
			}					
			if (null != moKpiBaseMid.getKpiName() && !"".equals(moKpiBaseMid.getKpiName()) &&
					null != moKpiBaseMid.getMainKpiName() && !"".equals(moKpiBaseMid.getMainKpiName()))
			{
				// A rename is checked for a clash only when kpiName differs from mainKpiName;
				// keeping the old name skips the lookup.
				if (!moKpiBaseMid.getKpiName().equals(moKpiBaseMid.getMainKpiName()))
				{
					//此时检查该修改后的指标名称在原系统中是否存在
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryUpdatedKpiNameIsExisted", queryMap);
					if (existDatas.size() > 0)
					{
						flag = "0";
						errorMsg += "修改后的指标名称kpiName在原系统中已经存在该指标名称，请修改，";
					}							
				}		
			}
			{
				if (null != moKpiBaseMid.getDataSrc() && !"".equals(moKpiBaseMid.getDataSrc()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryDataSrcIsExisted", queryMap);

					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该数据模型在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "数据模型dataSrc不能为空，";
				}
			}
			{
				// applyTypeOrg, applyTypeManager, sumWayA and sumWayB must each be present and may
				// only be "1" or "0".
				if (null != moKpiBaseMid.getApplyTypeOrg() && !"".equals(moKpiBaseMid.getApplyTypeOrg()))
				{
					if ((!moKpiBaseMid.getApplyTypeOrg().equals("1")) &&
							(!moKpiBaseMid.getApplyTypeOrg().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象机构applyTypeOrg的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象机构applyTypeOrg不能为空，";
				}
			}				
			{
				if (null != moKpiBaseMid.getApplyTypeManager() && !"".equals(moKpiBaseMid.getApplyTypeManager()))
				{
					if ((!moKpiBaseMid.getApplyTypeManager().equals("1")) &&
							(!moKpiBaseMid.getApplyTypeManager().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象人员applyTypeManager的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象人员applyTypeManager不能为空，";
				}
			}				
			{
				if (null != moKpiBaseMid.getSumWayA() && !"".equals(moKpiBaseMid.getSumWayA()))
				{
					if ((!moKpiBaseMid.getSumWayA().equals("1")) &&
							(!moKpiBaseMid.getSumWayA().equals("0")))
					{
						flag = "0";
						errorMsg += "机构口径考核sumWayA的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "机构口径考核sumWayA不能为空，";
				}
			}				
			{
				if (null != moKpiBaseMid.getSumWayB() && !"".equals(moKpiBaseMid.getSumWayB()))
				{
					if ((!moKpiBaseMid.getSumWayB().equals("1")) &&
							(!moKpiBaseMid.getSumWayB().equals("0")))
					{
						flag = "0";
						errorMsg += "机构口径会计sumWayB的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "机构口径会计sumWayB不能为空，";
				}
			}				
			{
				// The exchange type and isminu, like bizLine above, must match at least one row of
				// their lookup statements.
				if (null != moKpiBaseMid.getExchType() && !"".equals(moKpiBaseMid.getExchType()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryExchTypeIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该折算方式在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "折算方式exchType不能为空，";
				}
			}
			{
				if (null != moKpiBaseMid.getIsminu() && !"".equals(moKpiBaseMid.getIsminu()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryIsminuIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该保留负数在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "保留负数isminu不能为空，";
				}
			}	
			
			// The parser is lenient by default, so an out-of-range month or day rolls over into a
			// later date instead of failing, and text after a matching date is ignored. Only text
			// that does not start in a yyyy-MM-dd shape fails here.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			{
				if (null != moKpiBaseMid.getStartDate() && !"".equals(moKpiBaseMid.getStartDate()))
				{
					String startDate = moKpiBaseMid.getStartDate();
					
					try {
						sdf.parse(startDate);
					} catch (Exception  e) {
						flag = "0";
						errorMsg += "开始日期格式不正确，格式应为yyyy-mm-dd，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "开始日期startDate不能为空，";
				}				
			}
			{
				if (null != moKpiBaseMid.getEndDate() && !"".equals(moKpiBaseMid.getEndDate()))
				{
					String endDate = moKpiBaseMid.getEndDate();
					
					try {
						sdf.parse(endDate);
					} catch (Exception  e) {
						flag = "0";
						errorMsg += "结束日期格式不正确，格式应为yyyy-mm-dd，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "结束日期endDate不能为空，";
				}
			}
			if (null != moKpiBaseMid.getStartDate() && !"".equals(moKpiBaseMid.getStartDate()) &&
					null != moKpiBaseMid.getEndDate() && !"".equals(moKpiBaseMid.getEndDate()))
			{
				String startDate = moKpiBaseMid.getStartDate();
				String endDate = moKpiBaseMid.getEndDate();

				try {
					Date date1 = sdf.parse(startDate);
					Date date2 = sdf.parse(endDate);
										
					// Equal start and end dates pass; only an end date strictly before the start
					// date fails.
					if (date2.getTime() < date1.getTime())
					{
						flag = "0";
						errorMsg += "开始日期不能大于结束日期，请修改";
					}
				} catch (Exception  e) {
					flag = "0";
					errorMsg += "开始日期或者结束日期格式不正确，格式应为yyyy-mm-dd，";
				}
			}
			{
				// ruleCodeAll is required for basic KPIs, and its items are checked against the
				// columns of dataSrc only when dataSrc is given.
				if (null != moKpiBaseMid.getRuleCodeAll() && !"".equals(moKpiBaseMid.getRuleCodeAll()))
				{
					//基础指标物理表判断
					if (null != moKpiBaseMid.getDataSrc() && !"".equals(moKpiBaseMid.getDataSrc().toString()))
					{
						String[] res1 = checkRuleViewIsCorrectWhenKpiTypeB(moKpiBaseMid.getDataSrc(), moKpiBaseMid.getRuleCodeAll());
						if (!res1[0].equals("1"))
						{
							flag = "0";
							errorMsg += res1[1];
						}
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计项不能为空，";
				}
			}
			// The rule view is validated and translated only when a data source is given. Without
			// one, the flag is set to "0" with a message instead.
			if (null != moKpiBaseMid.getDataSrc() && !"".equals(moKpiBaseMid.getDataSrc()))
			{
				//基础指标输入规则判断				
				HashMap<String, Object> map = kpiInsertActor.changeJavaBeanToHashMap(moKpiBaseMid);
				
				KpiImportActor kpiImportActor = new KpiImportActor(commonDao);
				{
					// The actor reads the view under the key ruleConditionName, so it is copied
					// there first. An empty view skips this and leaves ruleCondition as "".
					if (null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()))
					{
						map.put("ruleConditionName", map.get("ruleConditionView").toString());
						String[] errinfo = kpiImportActor.checkRuleConditionIsCorrectWhenKpiTypeB(map);
						
						if (errinfo[0].equals("0"))
						{
							errorMsg += errinfo[1] + ",";
							flag = "0";
						}
						else if (errinfo[0].equals("1"))
						{
							// On "1", slot 1 of the actor's result is not a message but the
							// translated rule code, which becomes slot 2 of this method's result.
							// Any flag value other than "0" or "1" is ignored.
							ruleCondition = errinfo[1];
						}						
					}
				}
			}
			else
			{
				flag = "0";
				errorMsg += "由于数据模型dataSrc为空，导致统计规则不能校验，";
			}														
		}catch(Exception e){
			// An exception discards the messages gathered so far and replaces them with the
			// exception text, cut at its last "Cause" as in the update methods.
			e.printStackTrace();
			flag = "0";
			errorMsg = e.toString();
			errorMsg = errorMsg.substring(Math.max(errorMsg.lastIndexOf("Cause"), 0));
			res[0] = flag;
			res[1] = errorMsg;
			res[2] = ruleCondition;
		}
		
		// These final writes run on both the normal and the exception path, so the array carries
		// the last flag, message and rule.
		res[0] = flag;
		res[1] = errorMsg;
		res[2] = ruleCondition;
		return res;		
	}
	
	/**
	 * @description 派生指标更新信息可行性判断
	 */
	@SuppressWarnings("rawtypes")
	private String[] checkMoKpiDeriveMidForUpdateIsCorrect(MoKpiDeriveMid moKpiDeriveMid)
	{
		// Same collecting pattern as the basic check, but for kpiType "C". It has no data-source,
		// sumWay or exchange checks, ruleCodeAll is optional, and exactly one of ruleCondition and
		// ruleConditionView must be given.
		KpiInsertActor kpiInsertActor = new KpiInsertActor(commonDao);		
		HashMap<String, Object> queryMap = kpiInsertActor.changeJavaBeanToHashMap(moKpiDeriveMid);
		String flag = "1";
		String errorMsg = "";
		// Only two slots are used, because updateNewKpiDerive translates its rules itself instead
		// of taking them from this check.
		String[] res = {flag, errorMsg};
		try{				
			//检查输入的数据是否为空
			{
				if (null == moKpiDeriveMid.getSysId() || "".equals(moKpiDeriveMid.getSysId()))
				{
					flag = "0";
					errorMsg += "系统编号sysId不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getTaskId() || ("").equals(moKpiDeriveMid.getTaskId()))
				{
					flag = "0";
					errorMsg += "调度号taskId不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getAreaNo() || "".equals(moKpiDeriveMid.getAreaNo()))
				{
					flag = "0";
					errorMsg += "区域编码areaNo不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getOrgNo() || "".equals(moKpiDeriveMid.getOrgNo()))
				{
					flag = "0";
					errorMsg += "机构号orgNo不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getManagerNo() || "".equals(moKpiDeriveMid.getManagerNo()))
				{
					flag = "0";
					errorMsg += "操作员号managerNo不能为空，";
				}
			}
			if (null != moKpiDeriveMid.getKpiType() && !("").equals(moKpiDeriveMid.getKpiType()))
			{
				if (!moKpiDeriveMid.getKpiType().equals("C"))
				{
					flag = "0";
					errorMsg += "基础指标指标类型kpiType只能为C，";
				}
			}
			else
			{
				flag = "0";
				errorMsg += "指标类型kpiType不能为空，";
			}
			{
				if (null != moKpiDeriveMid.getBizLine() && !"".equals(moKpiDeriveMid.getBizLine()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryBizLineIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该业务条线在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标类型bizLine不能为空，";
				}
			}
			{
				if (null != moKpiDeriveMid.getKpiCategoryId() && !"".equals(moKpiDeriveMid.getKpiCategoryId()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiCategoryIdIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标分类在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标分类kpiCategoryId不能为空，";
				}
			}
			{
				if (null != moKpiDeriveMid.getKpiUsed() && !"".equals(moKpiDeriveMid.getKpiUsed()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiUsedIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标应用在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标应用kpiUsed不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getKpiName() || "".equals(moKpiDeriveMid.getKpiName()))
				{
					flag = "0";
					errorMsg += "指标名称kpiName不能为空，";
				}				
				else
				{
					if (moKpiDeriveMid.getKpiName().indexOf("(") != -1 ||
						moKpiDeriveMid.getKpiName().indexOf(")") != -1 ||
						moKpiDeriveMid.getKpiName().indexOf(".") != -1 ||
						moKpiDeriveMid.getKpiName().indexOf("_") != -1 ||
						moKpiDeriveMid.getKpiName().indexOf("$") != -1)						
					{
						flag = "0";
						errorMsg += "指标名称不能包含“（”、“）”、“.”、“_”、“$”等特殊字符，";
					}					
				}
			}
			{
				if (null == moKpiDeriveMid.getMainKpiCode() || "".equals(moKpiDeriveMid.getMainKpiCode()))
				{
					flag = "0";
					errorMsg += "主指标编码mainKpiCode不能为空，";
				}
			}
			{
				if (null == moKpiDeriveMid.getMainKpiName() || "".equals(moKpiDeriveMid.getMainKpiName()))
				{
					flag = "0";
					errorMsg += "主指标名称mainKpiName不能为空，";
				}
			}
			if (null != moKpiDeriveMid.getMainKpiCode() && !"".equals(moKpiDeriveMid.getMainKpiCode()) &&
				null != moKpiDeriveMid.getMainKpiName() && !"".equals(moKpiDeriveMid.getMainKpiName()))
			{
				//检查输入的主指标信息是否已存在
				List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryMainKpiInfoIsExistedBeforeUpdate", queryMap);					
					
				if (existDatas.size() <= 0)
				{
					flag = "0";
					errorMsg += "该主指标信息在原系统中不存在或已被删除，";
				}
			}					
			if (null != moKpiDeriveMid.getKpiName() && !"".equals(moKpiDeriveMid.getKpiName()) &&
				null != moKpiDeriveMid.getMainKpiName() && !"".equals(moKpiDeriveMid.getMainKpiName()))
			{
				if (!moKpiDeriveMid.getKpiName().equals(moKpiDeriveMid.getMainKpiName()))
				{
					//此时检查该修改后的指标名称在原系统中是否存在
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryUpdatedKpiNameIsExisted", queryMap);
					if (existDatas.size() > 0)
					{
						flag = "0";
						errorMsg += "修改后的指标名称kpiName在原系统中已经存在该指标名称，请修改，";
					}							
				}		
			}
			{
				if (null != moKpiDeriveMid.getApplyTypeOrg() && !"".equals(moKpiDeriveMid.getApplyTypeOrg()))
				{
					if ((!moKpiDeriveMid.getApplyTypeOrg().equals("1")) &&
							(!moKpiDeriveMid.getApplyTypeOrg().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象机构applyTypeOrg的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象机构applyTypeOrg不能为空，";
				}
			}				
			{
				if (null != moKpiDeriveMid.getApplyTypeManager() && !"".equals(moKpiDeriveMid.getApplyTypeManager()))
				{
					if ((!moKpiDeriveMid.getApplyTypeManager().equals("1")) &&
							(!moKpiDeriveMid.getApplyTypeManager().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象人员applyTypeManager的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象人员applyTypeManager不能为空，";
				}
			}							
			{
				if (null != moKpiDeriveMid.getIsminu() && !"".equals(moKpiDeriveMid.getIsminu()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryIsminuIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该保留负数在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "保留负数isminu不能为空，";
				}
			}	
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			{
				if (null != moKpiDeriveMid.getStartDate() && !"".equals(moKpiDeriveMid.getStartDate()))
				{
					String startDate = moKpiDeriveMid.getStartDate();
					
					try {
						sdf.parse(startDate);
					} catch (Exception  e) {
						flag = "0";
						errorMsg += "开始日期格式不正确，格式应为yyyy-mm-dd，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "开始日期startDate不能为空，";
				}				
			}
			{
				if (null != moKpiDeriveMid.getEndDate() && !"".equals(moKpiDeriveMid.getEndDate()))
				{
					String endDate = moKpiDeriveMid.getEndDate();
					
					try {
						sdf.parse(endDate);
					} catch (Exception  e) {
						flag = "0";
						errorMsg += "结束日期格式不正确，格式应为yyyy-mm-dd，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "结束日期endDate不能为空，";
				}
			}
			if (null != moKpiDeriveMid.getStartDate() && !"".equals(moKpiDeriveMid.getStartDate()) &&
					null != moKpiDeriveMid.getEndDate() && !"".equals(moKpiDeriveMid.getEndDate()))
			{
				String startDate = moKpiDeriveMid.getStartDate();
				String endDate = moKpiDeriveMid.getEndDate();

				try {
					Date date1 = sdf.parse(startDate);
					Date date2 = sdf.parse(endDate);
										
					// As in the basic check, equal dates are accepted and only an end before the
					// start fails.
					if (date2.getTime() < date1.getTime())
					{
						flag = "0";
						errorMsg += "开始日期不能大于等于结束日期，请修改";
					}
				} catch (Exception  e) {
					flag = "0";
					errorMsg += "开始日期或者结束日期格式不正确，格式应为yyyy-mm-dd，";
				}
			}
			{
				if (null != moKpiDeriveMid.getRuleCodeAll() && !"".equals(moKpiDeriveMid.getRuleCodeAll()))
				{
					//附属指标判断
					String[] res1 = checkRuleViewIsCorrectWhenKpiTypeC(moKpiDeriveMid.getRuleCodeAll());
					// Each ruleCodeAll item must match an attribute value from the pkattr
					// parameters, as checkRuleViewIsCorrectWhenKpiTypeC checks it.
					if (!res1[0].equals("1"))
					{
						flag = "0";
						errorMsg += res1[1];
					}
				}
			}			
			// Together with the next check, this requires exactly one of the two rule fields to be
			// filled, which lets updateNewKpiDerive pick one source to translate from.
			if ((null == moKpiDeriveMid.getRuleCondition() || "".equals(moKpiDeriveMid.getRuleCondition())) &&
					(null == moKpiDeriveMid.getRuleConditionView() || "".equals(moKpiDeriveMid.getRuleConditionView())))
			{
				flag = "0";
				errorMsg += "统计规则与统计规则中文说明不能同时为空，";
			}
			
			if (null != moKpiDeriveMid.getRuleCondition() && !"".equals(moKpiDeriveMid.getRuleCondition()) &&
					null != moKpiDeriveMid.getRuleConditionView() && !"".equals(moKpiDeriveMid.getRuleConditionView()))
			{
				flag = "0";
				errorMsg += "统计规则与统计规则中文说明不能同时存在，";				
			}
																					
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
			errorMsg = e.toString();
			errorMsg = errorMsg.substring(Math.max(errorMsg.lastIndexOf("Cause"), 0));
			res[0] = flag;
			res[1] = errorMsg;
		}
		
		res[0] = flag;
		res[1] = errorMsg;
		return res;		
	}
	
	/**
	 * @description 手工指标更新信息可行性判断
	 */
	private String[] checkMoKpiInputMidForUpdateIsCorrect(MoKpiInputMid moKpiInputMid)
	{
		// Same collecting pattern for kpiType "I". It has no date or rule checks, but adds a
		// name-uniqueness lookup and a value check when allFlag is "1".
		KpiInsertActor kpiInsertActor = new KpiInsertActor(commonDao);		
		HashMap<String, Object> queryMap = kpiInsertActor.changeJavaBeanToHashMap(moKpiInputMid);
		String flag = "1";
		String errorMsg = "";
		String[] res = {flag, errorMsg};
		try{				
			//检查输入的数据是否为空
			{
				if (null == moKpiInputMid.getSysId() || "".equals(moKpiInputMid.getSysId()))
				{
					flag = "0";
					errorMsg += "系统编号sysId不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getTaskId() || ("").equals(moKpiInputMid.getTaskId()))
				{
					flag = "0";
					errorMsg += "调度号taskId不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getAreaNo() || "".equals(moKpiInputMid.getAreaNo()))
				{
					flag = "0";
					errorMsg += "区域编码areaNo不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getOrgNo() || "".equals(moKpiInputMid.getOrgNo()))
				{
					flag = "0";
					errorMsg += "机构号orgNo不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getManagerNo() || "".equals(moKpiInputMid.getManagerNo()))
				{
					flag = "0";
					errorMsg += "操作员号managerNo不能为空，";
				}
			}
			if (null != moKpiInputMid.getKpiType() && !("").equals(moKpiInputMid.getKpiType()))
			{
				if (!moKpiInputMid.getKpiType().equals("I"))
				{
					flag = "0";
					errorMsg += "基础指标指标类型kpiType只能为I，";
				}
			}
			else
			{
				flag = "0";
				errorMsg += "指标类型kpiType不能为空，";
			}
			{
				if (null != moKpiInputMid.getBizLine() && !"".equals(moKpiInputMid.getBizLine()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryBizLineIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该业务条线在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标类型bizLine不能为空，";
				}
			}
			{
				if (null != moKpiInputMid.getKpiCategoryId() && !"".equals(moKpiInputMid.getKpiCategoryId()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiCategoryIdIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标分类在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标分类kpiCategoryId不能为空，";
				}
			}
			{
				if (null != moKpiInputMid.getKpiUsed() && !"".equals(moKpiInputMid.getKpiUsed()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiUsedIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该指标应用在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "指标应用kpiUsed不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getKpiName() || "".equals(moKpiInputMid.getKpiName()))
				{
					flag = "0";
					errorMsg += "指标名称kpiName不能为空，";
				}				
				else
				{
					// Manual KPIs run queryKpiNameIsExisted for every non-empty name. The rename
					// lookup further down runs as well, but only when the name changes.
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryKpiNameIsExisted", queryMap);
					if (existDatas.size() > 0)
					{
						flag = "0";
						errorMsg += "该指标名称kpiName在系统中已经存在请修改，";
					}	
				}
			}
			{
				if (null == moKpiInputMid.getMainKpiCode() || "".equals(moKpiInputMid.getMainKpiCode()))
				{
					flag = "0";
					errorMsg += "主指标编码mainKpiCode不能为空，";
				}
			}
			{
				if (null == moKpiInputMid.getMainKpiName() || "".equals(moKpiInputMid.getMainKpiName()))
				{
					flag = "0";
					errorMsg += "主指标名称mainKpiName不能为空，";
				}
			}
			if (null != moKpiInputMid.getMainKpiCode() && !"".equals(moKpiInputMid.getMainKpiCode()) &&
					null != moKpiInputMid.getMainKpiName() && !"".equals(moKpiInputMid.getMainKpiName()))
			{
				//检查输入的主指标信息是否已存在
				List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryMainKpiInfoIsExistedBeforeUpdate", queryMap);
				
				if (existDatas.size() <= 0)
				{
					flag = "0";
					errorMsg += "该主指标信息在原系统中不存在或已被删除，";
				}
			}						
			if (null != moKpiInputMid.getKpiName() && !"".equals(moKpiInputMid.getKpiName()) &&
					null != moKpiInputMid.getMainKpiName() && !"".equals(moKpiInputMid.getMainKpiName()))
			{
				if (!moKpiInputMid.getKpiName().equals(moKpiInputMid.getMainKpiName()))
				{
					//此时检查该修改后的指标名称在原系统中是否存在
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryUpdatedKpiNameIsExisted", queryMap);
					if (existDatas.size() > 0)
					{
						flag = "0";
						errorMsg += "修改后的指标名称kpiName在原系统中已经存在该指标名称，请修改，";
					}							
				}		
			}
			{
				if (null != moKpiInputMid.getApplyTypeOrg() && !"".equals(moKpiInputMid.getApplyTypeOrg()))
				{
					if ((!moKpiInputMid.getApplyTypeOrg().equals("1")) &&
							(!moKpiInputMid.getApplyTypeOrg().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象机构applyTypeOrg的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象机构applyTypeOrg不能为空，";
				}
			}				
			{
				if (null != moKpiInputMid.getApplyTypeManager() && !"".equals(moKpiInputMid.getApplyTypeManager()))
				{
					if ((!moKpiInputMid.getApplyTypeManager().equals("1")) &&
							(!moKpiInputMid.getApplyTypeManager().equals("0")))
					{
						flag = "0";
						errorMsg += "统计对象人员applyTypeManager的值只能为1或者0，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "统计对象人员applyTypeManager不能为空，";
				}
			}							
			{
				if (null != moKpiInputMid.getIsminu() && !"".equals(moKpiInputMid.getIsminu()))
				{
					List existDatas = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryIsminuIsExisted", queryMap);
					
					if (existDatas.size() <= 0)
					{
						flag = "0";
						errorMsg += "该保留负数在系统中不存在，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "保留负数isminu不能为空，";
				}
			}	
			{
				if (null == moKpiInputMid.getRolecode() || "".equals(moKpiInputMid.getRolecode()))
				{
					errorMsg += "录入角色不能为空，";
				}
			}
			
			// kpiValue is required and checked only when allFlag is exactly "1"; otherwise it is
			// not looked at.
			if (null != moKpiInputMid.getAllFlag() && moKpiInputMid.getAllFlag().equals("1"))
			{
				//目前判断不为空
				if (null != moKpiInputMid.getKpiValue() && !"".equals(moKpiInputMid.getKpiValue()))
				{
					String kpiValue = moKpiInputMid.getKpiValue();
					// Accepts a non-negative number with no leading zero (or just "0") and at most
					// five decimals. "12.5" and "0.12345" pass, while "012", "-3", ".5" and
					// "1.123456" fail.
					Pattern pattern = Pattern.compile("^([1-9]+[0-9]*|0)(\\.[\\d]{1,5})?$");
					if (!pattern.matcher(kpiValue).matches())
					{
						flag = "0";
						errorMsg += "kpiValue只能为数值，且小数位不能超过5位，";
					}
				}
				else
				{
					flag = "0";
					errorMsg += "当allFlag标志存在且为1时，kpiValue不能为空，";
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			flag = "0";
			// As in the other checks, an exception replaces the collected messages with the
			// exception text from its last "Cause".
			errorMsg = e.toString();
			errorMsg = errorMsg.substring(Math.max(errorMsg.lastIndexOf("Cause"), 0));
			res[0] = flag;
			res[1] = errorMsg;
		}
		
		res[0] = flag;
		res[1] = errorMsg;
		return res;		
	}
	
	/**
	 * @description 判断统计项及附属指标是否存在于系统中(kpiType为'B')
	 */
	private String[] checkRuleViewIsCorrectWhenKpiTypeB(String dataSrc, String ruleCodeAll)
	{
		// Returns {"1", ""} when every column and attribute named in ruleCodeAll is known, and
		// {"0", messages} otherwise. An exception yields "0" with a fixed prefix plus the trimmed
		// exception text.
		@SuppressWarnings("rawtypes")
		List dataColums;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		try
		{
			String flag = "1";
			String errorMsg = "";		
			String[] returnStrs = {flag, errorMsg};
			
			HashMap<String, String> map = new HashMap<String, String>();
			// Items are comma-separated, and each is a column name optionally followed by "." and
			// an attribute name.
			String[] ruleCodeAlls = ruleCodeAll.split(",");
			String ruleView = "";
			String ruleFS = "";
		
			// For "AMT.P1,BAL" the column list becomes "AMT,BAL," and the attribute list "P1,".
			// Parts after a second "." are dropped, because only indexes 0 and 1 are used.
			for (int i = 0; i<ruleCodeAlls.length; i++)
			{
				if (ruleCodeAlls[i].indexOf(".") != -1)
				{
					ruleView += ruleCodeAlls[i].split("\\.")[0] + ",";
					ruleFS += ruleCodeAlls[i].split("\\.")[1] + ",";
				}
				else
				{
					ruleView += ruleCodeAlls[i] + ",";
				}
			}
			
			map.put("dataSrc", dataSrc);
			// One query fetches every registered column for dataSrc, and each column item is then
			// matched in memory against the colNameP values of these rows.
			dataColums = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColIsExitstd", map);
			
			// Drops the trailing comma before splitting. The caller only passes a non-empty
			// ruleCodeAll, so ruleView is never empty here.
			String[] ruleViews = ruleView.substring(0, ruleView.length()-1).split(",");
			for (int i = 0; i < ruleViews.length; i++)
			{
				// flag is reset for each item and set to "1" on the first matching column. A miss
				// writes "0" into returnStrs[0] at once, so one missing item keeps the overall
				// result at "0".
				flag = "0";				
				for (int k = 0; k < dataColums.size(); k++)
				{
					param = (HashMap<String, Object>)dataColums.get(k);									
					if (ruleViews[i].equals(param.get("colNameP").toString()))
					{
						flag = "1";
						break;							
					}				
				}
				if (flag.equals("0"))
				{
					errorMsg += ruleViews[i] + "在系统中不存在该统计项，";
					returnStrs[0] = "0";
				}
			}		
			// After the loop, flag reflects only the last item, so it is returnStrs[0], set inside
			// the loop, that carries earlier misses.
			if (flag.equals("0"))
			{
				returnStrs[0] = "0";
			}
			
			// Attributes are checked only when at least one item had a part after ".".
			if(!("").equals(ruleFS) && null != ruleFS)
			{
				String[] ruleFSs = ruleFS.substring(0, ruleFS.length()-1).split(",");
				for (int j = 0; j < ruleFSs.length; j++)
				{
					flag = "0";
					// An attribute is valid when it equals one of the values, not the keys, of the
					// pkattr parameter map. The map is fetched again for every attribute.
					Map<String, String> pkattrMap = EtlParameterUtil.getEtlParameter("pkattr", true);
					for (Map.Entry<String, String> entry : pkattrMap.entrySet()) {
					     if (ruleFSs[j].equals(entry.getValue()))
					     {
					    	flag = "1";
							break;
					     }
					}
					if (flag.equals("0"))
					{
						errorMsg += ruleFSs[j] + "在系统中不存在该附属指标，";
						returnStrs[0] = "0";
					}
				}
			}
			
			// With no miss recorded, slot 0 takes the last value of flag, which is "1" because the
			// last item matched.
			if (!returnStrs[0].equals("0"))
			{
				returnStrs[0] = flag;
			}						
			returnStrs[1] = errorMsg;
			return returnStrs;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String exWord = e.toString();
			int index = exWord.lastIndexOf("Cause");
			exWord = exWord.substring(Math.max(index, 0));
			String[] shibai = {"0", "判断统计项规则是否存在发生异常，请检查程序，" + exWord};
			return shibai;
		}		
	}
	
	/**
	 * @description 判断附属指标是否存在于系统中(kpiType为'C')
	 */
	@SuppressWarnings("unchecked")
	private String[] checkRuleViewIsCorrectWhenKpiTypeC(String ruleCodeAll)
	{
		try
		{
			String flag = "1";
			String errorMsg = "";		
			String[] returnStrs = {flag, errorMsg};
			
			@SuppressWarnings("rawtypes")
			HashMap<String, Object> map = new HashMap();
			@SuppressWarnings("rawtypes")
			HashMap<String, Object> param = new HashMap();
			// For derived KPIs every item is treated as an attribute name, and no column lookup is
			// made.
			String[] ruleCodeAlls = ruleCodeAll.split(",");
			String ruleFS = "";		
		
			for (int i = 0; i <ruleCodeAlls.length; i++)
			{
				ruleFS += ruleCodeAlls[i] + ",";			
			}
			
			// Rebuilding the list with a trailing comma and then stripping it gives back the same
			// items as the split above.
			if(!("").equals(ruleFS) && null != ruleFS)
			{
				String[] ruleFSs = ruleFS.substring(0, ruleFS.length()-1).split(",");
				for (int j = 0; j < ruleFSs.length; j++)
				{
					flag = "0";
					Map<String, String> pkattrMap = EtlParameterUtil.getEtlParameter("pkattr", true);
					for (Map.Entry<String, String> entry : pkattrMap.entrySet()) {
					     if (ruleFSs[j].equals(entry.getValue()))
					     {
					    	flag = "1";
							break;
					     }
					}
					if (flag.equals("0"))
					{
						errorMsg += ruleFSs[j] + "在系统中不存在该附属指标，";
						returnStrs[0] = "0";
					}
				}
			}
			
			if (!returnStrs[0].equals("0"))
			{
				returnStrs[0] = flag;
			}						
			returnStrs[1] = errorMsg;
			return returnStrs;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String exWord = e.toString();
			int index = exWord.lastIndexOf("Cause");
			exWord = exWord.substring(Math.max(index, 0));
			String[] shibai = {"0", "校验派生指标附属指标出现异常，" + exWord};
			return shibai;
		}		
	}
	
	/**
	 * @description 获取真正的开始日期及结束日期时间段
	 */
	private String[] getRealStartDateInfoWhenUpdateKpiBase(MoKpiBaseMid moKpiBaseMid)
	{
		// Builds comma-joined lists of every effective period of the main KPI, with the new period
		// merged in. Slot 0 is the flag and slot 1 the message; slots 2 to 6 hold the lists of
		// start dates, end dates, rule conditions, rule views and ruleConditionU values.
		HashMap<String, String> queryMap = new HashMap<String, String>();		
		HashMap<String, Object> param = new HashMap<String, Object>();
		String flag = "1";
		String errorMsg = "";
		String startDate = "";
		String endDate = "";
		String ruleCondition = "";
		String ruleConditionView = "";
		String ruleConditionU = "";
		String[] retInfos = {flag, errorMsg, startDate, endDate, ruleCondition, 
				ruleConditionView, ruleConditionU};
		
		queryMap.put("mainKpiCode", moKpiBaseMid.getMainKpiCode());
		try
		{
			// The stored periods come back as rows. The merge below compares against the last row
			// and appends after it, so the result depends on the order in which the statement
			// returns them.
			List dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryRealStartDateInfoWhenUpdateKpiBase", queryMap);
			if (null == dbs)
			{
				retInfos[0] = "0";
				retInfos[1] = "该主指标不存在生效日期，无法更新";
				return retInfos;
			}
			
			// With no stored period there is nothing to merge into, so the update is refused.
			if (dbs.size() <= 0)
			{
				retInfos[0] = "0";
				retInfos[1] = "该主指标不存在生效日期，无法更新";
				return retInfos;
			}
			else
			{
				String[] startDates = new String[dbs.size()];
				String[] endDates = new String[dbs.size()];
				String[] ruleConditions = new String[dbs.size()];
				String[] ruleConditionViews = new String[dbs.size()];
				String[] ruleConditionUs = new String[dbs.size()];
				
				// Each row fills one index of five parallel arrays. A null startDate, endDate,
				// ruleCondition or ruleConditionView makes toString throw and ends in the outer
				// catch, while a null or empty ruleConditionU becomes "".
				for (int i = 0; i < dbs.size(); i++)
				{
					param = (HashMap<String, Object>)dbs.get(i);					
					startDates[i] = param.get("startDate").toString();
					endDates[i] = param.get("endDate").toString();
					ruleConditions[i] = param.get("ruleCondition").toString();
					ruleConditionViews[i] = param.get("ruleConditionView").toString();					
					if(!(null == param.get("ruleConditionU") || "".equals(param.get("ruleConditionU").toString())))
					{
						ruleConditionUs[i] = param.get("ruleConditionU").toString();
					}
					else
					{
						ruleConditionUs[i] = "";	
					}					
				}
				
				String nowStartDate = moKpiBaseMid.getStartDate();
				String nowEndDate = moKpiBaseMid.getEndDate();
				String nowRuleCondition = moKpiBaseMid.getRuleCondition();
				String nowRuleConditionView = moKpiBaseMid.getRuleConditionView();
				String nowRuleConditonU = moKpiBaseMid.getRuleConditionU();
										
				String isExisted = "0";
				// Both sides are converted by StringUtil.asDate with the yyyy-MM-dd pattern and
				// compared with equals. A stored period whose start and end both match gets its
				// three rule fields replaced in place, and only the first match is changed.
				for (int i = 0; i < startDates.length; i++)
				{																						
					if (StringUtil.asDate(startDates[i], "yyyy-MM-dd").equals(StringUtil.asDate(nowStartDate, "yyyy-MM-dd")) &&
							StringUtil.asDate(endDates[i], "yyyy-MM-dd").equals(StringUtil.asDate(nowEndDate, "yyyy-MM-dd")))
					{
						ruleConditions[i] = nowRuleCondition;
						ruleConditionViews[i] = nowRuleConditionView;
						ruleConditionUs[i] = nowRuleConditonU;
						
						isExisted = "1";								
						break;
					}												
				}
				
				// When a period matched, the lists hold the stored periods in row order, with the
				// matched one carrying the new rules, and no period is added. For stored (S1, E1)
				// and (S2, E2) and a new (S1, E1), the lists are "S1,S2" and "E1,E2".
				if (isExisted.equals("1"))
				{					
					for (int i = 0; i < startDates.length; i++)
					{
						startDate += startDates[i] + ",";
						endDate += endDates[i] + ",";
						ruleCondition += ruleConditions[i] + ",";
						ruleConditionView += ruleConditionViews[i] + ",";
						ruleConditionU += ruleConditionUs[i] + ",";
					}
				}
				else if (isExisted.equals("0"))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try
					{
						// With no exact match, the new start is compared against the end of the
						// last stored row.
						Date date1 = sdf.parse(endDates[endDates.length - 1]);
						Date date2 = sdf.parse(nowStartDate);
											
						// A new start after the last end keeps every stored period and appends
						// the new one.
						if (date2.getTime() > date1.getTime())
						{
							for (int j = 0; j < startDates.length; j++)
							{
								startDate += startDates[j] + ",";
								endDate += endDates[j] + ",";
								ruleCondition += ruleConditions[j] + ",";
								ruleConditionView += ruleConditionViews[j] + ",";
								ruleConditionU += ruleConditionUs[j] + ",";
							}
							startDate += nowStartDate + ",";
							endDate += nowEndDate + ",";
							ruleCondition += nowRuleCondition + ",";
							ruleConditionView += nowRuleConditionView + ",";
							ruleConditionU += nowRuleConditonU + ",";
						}
						// A new start on or before the last stored end sets flag "0" with a
						// message. updateNewKpiBase then reports failure and does not use the
						// lists built in this branch.
						if (date2.getTime() <= date1.getTime())
						{
							flag = "0";
							errorMsg += "开始日期不能大于结束日期，请修改";										
							//日期处理
							Calendar c = Calendar.getInstance();
							// Moves the last stored end to the day before the new start. A start
							// on the 15th gives the 14th; a start on the 1st sets DATE to 0, which
							// the lenient Calendar rolls back to the last day of the previous
							// month.
							c.setTime(date2);
							int day = c.get(Calendar.DATE);
							c.set(Calendar.DATE, day -1);
							
							String dayBefore = (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime());							
							endDates[endDates.length - 1] = dayBefore;
							
							for (int j = 0; j < startDates.length; j++)
							{
								startDate += startDates[j] + ",";
								endDate += endDates[j] + ",";
								ruleConditionView += ruleConditionViews[j] + ",";
								ruleConditionU += ruleConditionUs[j] + ",";
							}
							startDate += nowStartDate + ",";
							endDate += nowEndDate + ",";
							ruleCondition = nowRuleCondition + ",";
							ruleConditionView += nowRuleConditionView + ",";
							ruleConditionU += nowRuleConditonU + ",";
						}						
					}
					catch(Exception e)
					{
						// A date that will not parse ends the merge with flag "0" and only the
						// message, and the list slots keep their initial "".
						flag = "0";
						errorMsg += "获得最新的生效日期出现异常，请联系管理员";
						retInfos[0] = flag;
						retInfos[1] = errorMsg;
						return retInfos;
					}
				}				
			}
		}
		catch(Exception e)
		{
			// Any other exception, such as a null column value above, returns "0" with the
			// exception text cut at its last "Cause".
			e.printStackTrace();
			flag = "0";
			retInfos[0] = flag;
			retInfos[1] = "获取真正需要更新的生效日期段失败，" + e.toString().substring(Math.max(e.toString().lastIndexOf("Cause"), 0));
			return retInfos;
		}
		
		retInfos[0] = flag;
		retInfos[1] = errorMsg;
		// Each list carries a trailing comma, which is cut off here. This is reached only on
		// the path that does not fall into the catch.
		retInfos[2] = startDate.substring(0, startDate.length() -1);
		retInfos[3] = endDate.substring(0, endDate.length() -1);
		retInfos[4] = ruleCondition.substring(0, ruleCondition.length() -1);
		retInfos[5] = ruleConditionView.substring(0, ruleConditionView.length() -1);
		// ruleConditionU is trimmed only when it is non-empty; otherwise slot 6 is "".
		if(!("").equals(ruleConditionU) && null != ruleConditionU)
		{
			retInfos[6] = ruleConditionU.substring(0, ruleConditionU.length() -1);
		}
		else
		{
			retInfos[6] = "";
		}		
		return retInfos;
	}
	
	/**
	 * @description 获取真正派生指标的开始日期及结束日期时间段
	 */
	private String[] getRealStartDateInfoWhenUpdateKpiDerive(MoKpiDeriveMid moKpiDerive)
	{
		// Derived counterpart of getRealStartDateInfoWhenUpdateKpiBase, with the same matching and
		// appending rules but without the ruleConditionU list, so the result has six slots.
		HashMap<String, String> queryMap = new HashMap<String, String>();		
		HashMap<String, Object> param = new HashMap<String, Object>();
		String flag = "1";
		String errorMsg = "";
		String startDate = "";
		String endDate = "";
		String ruleCondition = "";
		String ruleConditionView = "";
		String[] retInfos = {flag, errorMsg, startDate, endDate, ruleCondition, 
				ruleConditionView};
		
		queryMap.put("mainKpiCode", moKpiDerive.getMainKpiCode());
		try
		{
			// As in the basic merge, the last returned row is the one the new start is compared
			// with and appended after.
			List dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryRealStartDateInfoWhenUpdateKpiDerive", queryMap);
			if (null == dbs)
			{
				retInfos[0] = "0";
				retInfos[1] = "该主指标不存在生效日期，无法更新";
				return retInfos;
			}
			
			if (dbs.size() <= 0)
			{
				retInfos[0] = "0";
				retInfos[1] = "该主指标不存在生效日期，无法更新";
				return retInfos;
			}
			else
			{
				String[] startDates = new String[dbs.size()];
				String[] endDates = new String[dbs.size()];
				String[] ruleConditions = new String[dbs.size()];
				String[] ruleConditionViews = new String[dbs.size()];
				
				for (int i = 0; i < dbs.size(); i++)
				{
					param = (HashMap<String, Object>)dbs.get(i);					
					startDates[i] = param.get("startDate").toString();
					endDates[i] = param.get("endDate").toString();
					ruleConditions[i] = param.get("ruleCondition").toString();
					ruleConditionViews[i] = param.get("ruleConditionView").toString();					
				}
				
				String nowStartDate = moKpiDerive.getStartDate();
				String nowEndDate = moKpiDerive.getEndDate();
				String nowRuleCondition = moKpiDerive.getRuleCondition();
				String nowRuleConditionView = moKpiDerive.getRuleConditionView();
										
				String isExisted = "0";
				// The first stored period whose start and end equal the new ones gets the new
				// ruleCondition and ruleConditionView, and no period is added.
				for (int i = 0; i < startDates.length; i++)
				{																						
					if (StringUtil.asDate(startDates[i], "yyyy-MM-dd").equals(StringUtil.asDate(nowStartDate, "yyyy-MM-dd")) &&
							StringUtil.asDate(endDates[i], "yyyy-MM-dd").equals(StringUtil.asDate(nowEndDate, "yyyy-MM-dd")))
					{
						ruleConditions[i] = nowRuleCondition;
						ruleConditionViews[i] = nowRuleConditionView;
										
						isExisted = "1";								
						break;
					}												
				}
				
				// Example: stored (S1, E1) and (S2, E2) with a new (S3, E3), where S3 is after E2,
				// fall through to the branch below and give the start list "S1,S2,S3" and the end
				// list "E1,E2,E3".
				if (isExisted.equals("1"))
				{					
					for (int i = 0; i < startDates.length; i++)
					{
						startDate += startDates[i] + ",";
						endDate += endDates[i] + ",";
						ruleCondition += ruleConditions[i] + ",";
						ruleConditionView += ruleConditionViews[i] + ",";
					}
				}
				else if (isExisted.equals("0"))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try
					{
						Date date1 = sdf.parse(endDates[endDates.length - 1]);
						Date date2 = sdf.parse(nowStartDate);
											
						// A new start after the last end keeps every stored period and appends
						// the new one.
						if (date2.getTime() > date1.getTime())
						{
							for (int j = 0; j < startDates.length; j++)
							{
								startDate += startDates[j] + ",";
								endDate += endDates[j] + ",";
								ruleCondition += ruleConditions[j] + ",";
								ruleConditionView += ruleConditionViews[j] + ",";
							}
							startDate += nowStartDate + ",";
							endDate += nowEndDate + ",";
							ruleCondition += nowRuleCondition + ",";
							ruleConditionView += nowRuleConditionView + ",";
						}
						// Same overlap handling as the basic merge: flag "0" makes
						// updateNewKpiDerive report the message instead of writing.
						if (date2.getTime() <= date1.getTime())
						{
							flag = "0";
							errorMsg += "开始日期不能大于结束日期，请修改";										
							//日期处理
							Calendar c = Calendar.getInstance();
							c.setTime(date2);
							int day = c.get(Calendar.DATE);
							c.set(Calendar.DATE, day -1);
							
							String dayBefore = (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime());							
							endDates[endDates.length - 1] = dayBefore;
							
							for (int j = 0; j < startDates.length; j++)
							{
								startDate += startDates[j] + ",";
								endDate += endDates[j] + ",";
								ruleConditionView += ruleConditionViews[j] + ",";
							}
							startDate += nowStartDate + ",";
							endDate += nowEndDate + ",";
							ruleCondition = nowRuleCondition + ",";
							ruleConditionView += nowRuleConditionView + ",";
						}						
					}
					catch(Exception e)
					{
						flag = "0";
						errorMsg += "获得最新的生效日期出现异常，请联系管理员";
						retInfos[0] = flag;
						retInfos[1] = errorMsg;
						return retInfos;
					}
				}				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			flag = "0";
			retInfos[0] = flag;
			retInfos[1] = "获取真正需要更新的生效日期段失败，" + e.toString().substring(Math.max(e.toString().lastIndexOf("Cause"), 0));
			return retInfos;
		}
		
		retInfos[0] = flag;
		retInfos[1] = errorMsg;
		retInfos[2] = startDate.substring(0, startDate.length() -1);
		retInfos[3] = endDate.substring(0, endDate.length() -1);
		// Each list carries a trailing comma, which is cut off here.
		retInfos[4] = ruleCondition.substring(0, ruleCondition.length() -1);
		retInfos[5] = ruleConditionView.substring(0, ruleConditionView.length() -1);
		
		return retInfos;
	}
	
	/**
	 * @description 将获取到的java实体bean指标相关信息查询条件转换为HashMap实体类型，便于后期使用
	 */
	@SuppressWarnings("rawtypes")
	public HashMap changeJavaBeanToHashMap(MoKpiInfoQuery moKpiInfoQuery)
	{
		// Returns a map from field name to String value for every declared field of the bean's
		// class and its superclasses below Object. Any exception is printed, and the map built so
		// far is returned.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try 
		{
			Class clazz =  moKpiInfoQuery.getClass();
			List<Class> clazzs = new ArrayList<Class>();
			
			 // The do-while adds the bean's own class first and then each superclass, stopping
			 // before Object. A field redeclared in a superclass is therefore put later and
			 // overwrites the subclass value under the same name.
			 do{
	    		   clazzs.add(clazz);
	    		   clazz = clazz.getSuperclass();
	    	 }while(!clazz.equals(Object.class));


	        for(Class iClazz : clazzs)
	        {
	        	   // getDeclaredFields includes private and static fields, and setAccessible lets
	        	   // the private ones be read.
	        	   Field[] fields = iClazz.getDeclaredFields();
	        	
		           for (Field field : fields)
			       {
		        	   //field.get返回的是Object类型，因此需要显示地转型为String类型
					   String objVal = null;
					   field.setAccessible(true);
		
					   // Each value is cast to String. A non-String value throws
					   // ClassCastException, which ends the loops and leaves later fields out of
					   // the map; null values are stored as null.
					   objVal = (String)(field.get(moKpiInfoQuery));
					   hashMap.put(field.getName(), objVal);
			       }
		     }
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return hashMap;
	}
	
	/**
	 * @description 查询表注册表主体
	 */
	@SuppressWarnings("unchecked")
	public List<MoKpiDataTable> getMoKpiDataTableAllInterFace(MoKpiDataTable moKpiDataTable) {
		List<MoKpiDataTable> dbs = null;	
		try {
			// An exception is printed and turned into a null result instead of being thrown.
			dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryMoKpiDataTableAll", moKpiDataTable);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		
		return dbs;
	}
		
	/**
	 * @description 查询表注册表所有字段维表主体
	 */
	@SuppressWarnings("unchecked")
	public List<MoKpiDataCol> getMoKpiDataColAllInterFace(MoKpiDataCol moKpiDataCol) {
		
		List<MoKpiDataCol> dbs = null;				
		try {
			// Same contract as getMoKpiDataTableAllInterFace: null on an exception, otherwise the
			// statement's rows.
			dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryMoKpiDataColAll", moKpiDataCol);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return dbs;
	}	
	
	/**
	 * 查询数据源对应字段值域
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getDictInfoForDataSrcInterFace(MoKpiDataCol moKpiDataCol) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		List dbs;				
		HashMap<String, String> retMap = new HashMap<String, String>();
		try 
		{						
			// Returns null when dataColumn or dataSrc is empty, when no dict-type row exists, or
			// on any exception. Otherwise it returns a code-to-name map, which may be empty.
			String dataColumn = moKpiDataCol.getDataColumn();
			String dataSrc = moKpiDataCol.getDataSrc();
		
			if (null == dataColumn || ("").equals(dataColumn)
					|| null == dataSrc || ("").equals(dataSrc))
			{
				return null;				
			}
			
			// Only the first row's dictType is used.
			dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryDictTypeForDataColumn", moKpiDataCol);
			
			if (null != dbs && dbs.size() > 0)
			{
				param = (HashMap<String, Object>)dbs.get(0);

				String dictType = param.get("dictType").toString();
				//是字典
				if (dictType.toLowerCase().startsWith("dict:"))
				{
					// The prefix is matched case-insensitively and cut off by its length.
					// "DICT:CURR" passes "CURR" as paraTp to the dictionary query, whose rows map
					// pamsDictCode to pamsDictName.
					map.put("paraTp", dictType.substring(5));
					List pamsDicts = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryPamsDict", map);
					for (int j = 0; j < pamsDicts.size(); j++)
					{
						param = (HashMap<String, Object>)pamsDicts.get(j);
						retMap.put(param.get("pamsDictCode").toString(), param.get("pamsDictName").toString());
					}
				}
				else if (dictType.toLowerCase().startsWith("sql:"))
				{
					// A "sql:" prefix passes the remaining text to queryPamsSql, whose rows map
					// dictCode to dictName. A later row with the same code overwrites an earlier
					// one.
					map.put("paraTp", dictType.substring(4));
					List pamsDicts = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiQuery.queryPamsSql", map);
					for (int j = 0; j < pamsDicts.size(); j++)
					{
						param = (HashMap<String, Object>)pamsDicts.get(j);
						retMap.put(param.get("dictCode").toString(), param.get("dictName").toString());
					}
				}
			}
			else
			{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		// A dict type with neither prefix returns an empty map rather than null.
		return retMap;
	}
	
	/**
	 * 对已经存在的派生指标重新检查规则并更新，返回检查失败的指标及原因
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public HashMap<String, String> checkDeriveKpiRuleConditionIsCorrectForExistedDeriveKpi(List<String> allKpiCodes, String areaNo)
	{
		// Returns a map from each failing KPI code to its exception message. Codes that pass, or
		// that have no stored conditions, do not appear.
		HashMap<String, String> rstMap = new HashMap<String, String>();
		KpiPersistDao persistDao = new KpiPersistDao(commonDao);
		KpiCheckService checkService = new KpiCheckService(commonDao);
		
		// Each code is handled in its own try, so a failure is recorded and the loop moves on to
		// the next code. Updates already made for earlier codes stay, since no transaction is
		// opened or rolled back here.
		for (String kpiCode : allKpiCodes)
		{
			try
			{
				MoKpiData data = new MoKpiData();
				// The info and the CALCULATION rule conditions are loaded by code and area.
				MoKpiInfo info = persistDao.findMoKpiInfoByKpiCode(kpiCode, areaNo);
				data.setInfo(info);
				List<MoKpiRuleCondition> conditions = persistDao.queryMoKpiRuleCondition(KpiType.CALCULATION, kpiCode, areaNo);
				if (null != conditions && !conditions.isEmpty())
				{
					data.setConditions(conditions);
					// If checkDeriveRuleConditions throws, the code is recorded as failed and
					// neither its info nor its rules are updated.
					checkService.checkDeriveRuleConditions(data);
					// The info is read back from data after the check, so whatever the check left
					// there is what gets saved with status "1".
					info = data.getInfo();
					info.setStatus("1");
					persistDao.updateMoKpiInfo(info);
					// Rule ids are renumbered 1, 2, 3 and so on in the order of
					// data.getConditions(), and each rule is sent as its own update.
					int ruleId = 0;
					for (MoKpiRuleCondition condition : data.getConditions())
					{
						MoKpiDerive kpiDerive = new MoKpiDerive();
						kpiDerive.setSysId(info.getSysId());
						kpiDerive.setTaskId(info.getTaskId());
						kpiDerive.setKpiId(info.getKpiId());
						ruleId += 1;
						kpiDerive.setRuleId(ruleId);							
						kpiDerive.setEnableDate(condition.getEnableDate());
						kpiDerive.setDisableDate(condition.getDisableDate());
						kpiDerive.setRuleCondition(condition.getRuleCondition());
						kpiDerive.setRuleConditionView(condition.getRuleConditionView());
						persistDao.updateMoKpiDerive(kpiDerive);
					}
				}
			}
			catch(Exception e)
			{
				rstMap.put(kpiCode, e.getMessage());
			}
		}
		
		return rstMap;
	}	
	
	/**
	 * 导入到crs时对派生指标规则中指标编码进行替换
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	public String replaceDeriveKpiRuleConditionCode(String allKpiCode)
	{
		// Returns "1" when it finishes or has nothing to do, and "0" on a negative update count or
		// any exception. For a derived KPI, it replaces the KPI names inside the bracketed items
		// of each stored rule with KPI codes and writes each rule back.
		List kpiTypes = null;
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, String> queryMap = new HashMap<String, String>();
		String flag = "1";
		
		try
		{
			queryMap.put("kpiCode", allKpiCode);
			//判断此指标编码是不是派生指标
			kpiTypes = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
			// Only the first type row is read. For any type other than "C", nothing is changed and
			// "1" is returned.
			param = (HashMap<String, Object>)kpiTypes.get(0);
			if (param.get("kpiType").toString().equals("C"))
			{
				// queryMap still holds kpiCode at this point; it is cleared inside the loop and
				// refilled for each lookup and update.
				List dbs1 = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleCondition", queryMap);
				
				String ruleCondition = "";
				String kpiId = "";
				String ruleId = "";
				String midRuleCondition = "";
				if (null != dbs1 && dbs1.size() > 0)
				{
					for (int k = 0; k < dbs1.size(); k++)
					{
						param = (HashMap<String, Object>)dbs1.get(k);
						ruleCondition = param.get("ruleCondition").toString();
						kpiId = param.get("kpiId").toString();
						ruleId = param.get("ruleId").toString();
						// Clearing here drops the previous rule's kpiName, ruleCondition, kpiId
						// and ruleId before this rule is processed.
						queryMap.clear();
						
						// Rules with an empty text are skipped and not written back.
						if (("").equals(ruleCondition) || null == ruleCondition)
						{
							continue;
						}
						else
						{
							// The same "$" masking is used as in the cycle check. It is undone
							// before the update; the replace call there is literal, so each
							// mask is restored to a plain "$".
							ruleCondition = ruleCondition.replaceAll("\\$","z,h,z");
							midRuleCondition = ruleCondition;
							
							String midRuleConditionName = "";
							// Collects the text between each "[" and the following "]", so
							// "[KA.O1]*[KB]" gives "KA.O1,KB".
							while (midRuleCondition.indexOf("[") != -1 && midRuleCondition.indexOf("]") != -1)
							{
								midRuleConditionName += midRuleCondition.substring(midRuleCondition.indexOf("[") +1, midRuleCondition.indexOf("]")) + ",";
								midRuleCondition = midRuleCondition.substring(midRuleCondition.indexOf("]") + 1);
							}
							if (midRuleConditionName.length() > 0)
							{
								midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() -1);
							}
							
							// An empty list gives one empty item, which is neither parsed nor
							// replaced.
							String[] midRuleConditions = midRuleConditionName.split(",");
							for (int j = 0; j < midRuleConditions.length; j++)
							{
								String kpiName = "";
								try
								{
									//如果是数字
									if (null != midRuleConditions[j] && !("").equals(midRuleConditions[j]))
									{
										// An item that parses as a number is left as it is; every
										// other item is handled in the catch below.
										Double.parseDouble(midRuleConditions[j]);
									}
								}
								catch(Exception e)
								{
									//如果有小数点
									if (midRuleConditions[j].indexOf(".") != -1)
									{
										// When the item has a ".", the name is the text after the
										// first "K" up to the first ".". For "KA.O1", the name "A"
										// is looked up; if it maps to code C1, the item becomes
										// "K(C1).O1". The "[KA.O1]" in the rule is then replaced
										// by it, so the brackets are dropped.
										kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf("."));
									
										queryMap.put("kpiName", kpiName);									
										// A name that returns no rows leaves the item, brackets
										// included, unchanged.
										List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiName", queryMap);
										
										if (dbs.size() > 0)
										{
											param = (HashMap<String, Object>)dbs.get(0);
											String a = midRuleConditions[j].replace(kpiName, "(" + param.get("kpiCode").toString() + ")");
											String b = midRuleConditions[j];
										
											ruleCondition = ruleCondition.replace("[" + b + "]", a);
										}
									}
									else
									{
										//确保是否有")"
										if (midRuleConditions[j].indexOf(")") != -1)
										{
											// When the item has no ".", the name runs to the first
											// ")" if there is one, and otherwise to the end, so
											// "KB" gives "B".
											kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf(")"));
										}
										else
										{
											kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].length());
										}
										
										queryMap.put("kpiName", kpiName);									
										List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiName", queryMap);
										
										if (dbs.size() > 0)
										{											
											param = (HashMap<String, Object>)dbs.get(0);									
											// Here kpiName is used as a regular expression, and
											// the escaped parentheses in the replacement come out
											// literally, turning "KB" into "K(C2)" for code C2.
											String a = midRuleConditions[j].replaceAll(kpiName, "\\(" + param.get("kpiCode").toString() + "\\)");
											
											String b = midRuleConditions[j];
											
											ruleCondition = ruleCondition.replace("[" + b + "]", a);
										}
									}										
								}
							}		
							
							ruleCondition = ruleCondition.replace("z,h,z","$");
							queryMap.put("ruleCondition", ruleCondition);
							queryMap.put("kpiId", kpiId);
							queryMap.put("ruleId", ruleId);									
							// Each rule is written separately. A negative count stops at once with
							// "0", and rules already written stay updated.
							int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
							
							if (result < 0)
							{
								flag = "0";
								return flag;
							}
							else
							{
								result = 0;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			flag = "0";
		}
		return flag;
	}
	
	/*
	 * 导入指标的时候，验证传入指标的规则条件是否造成指标循环引用（迭代验证）
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String checkDeriveKpiRuleConditionIsCorrect(String kpiCode, String beforeKpiCode)
	{
		// Returns "1" when the rule of kpiCode reaches no code already on the chain, and "0" on a
		// cycle or any exception. beforeKpiCode is the comma-joined chain of codes visited on the
		// way here, and it is empty on the first call.
		String flag = "";
		try
		{
			@SuppressWarnings("rawtypes")
			HashMap<String, Object> param = new HashMap<String, Object>();
			@SuppressWarnings("rawtypes")
			HashMap<String, String> queryMap = new HashMap<String, String>();
			List dbs;
			String ruleCondition = "";		
			queryMap.put("kpiCode", kpiCode);			
			// Only the first rule row is examined.
			dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleCondition", queryMap);
						
			String kpiId = "";
			String midRuleCondition = "";						
			if (dbs.size() > 0)
			{		
				param = (HashMap<String, Object>)dbs.get(0);
				if (null != param)
				{ 
					ruleCondition = param.get("ruleCondition").toString();
				}
			}
						
			// A KPI with no rule references nothing, so it cannot start a cycle.
			if (("").equals(ruleCondition) || null == ruleCondition)
			{
				flag = "1";
			}
			else
			{
				//把所有$字符转换，避免与下面的截取规则中的$冲突
				midRuleCondition = ruleCondition.replaceAll("\\$", "z,h,z");
				//将所有的"("、")"字符暂时去掉；
				midRuleCondition = midRuleCondition.replaceAll("\\(","");
				if (midRuleCondition.indexOf("(") > -1)
				{	
				}								
				// Parentheses are removed so that an item written as "K(C1).O1" becomes "KC1.O1"
				// before items are split.
				if (midRuleCondition.indexOf(")") > -1)
				{
					midRuleCondition = midRuleCondition.replaceAll("\\)","");
				}							
								
				String midRuleConditionName = "";
				while (midRuleCondition.indexOf("[") != -1 && midRuleCondition.indexOf("]") != -1)
				{
					midRuleConditionName += midRuleCondition.substring(midRuleCondition.indexOf("[") +1, midRuleCondition.indexOf("]")) + ",";
					midRuleCondition = midRuleCondition.substring(midRuleCondition.indexOf("]") + 1);
				}
				if (midRuleConditionName.length() > 0)
				{
					midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() -1);
				}
								
				String[] midRuleConditions = midRuleConditionName.split(",");
				for (int j = 0; j < midRuleConditions.length; j++)
				{
					String judgeKpiCode = "";
					try
					{
						//如果是数字
						Double.parseDouble(midRuleConditions[j]);				
					}
					catch(Exception e)
					{						
						//如果存在小数点
						if (midRuleConditions[j].indexOf(".") != -1)
						{
							// The code is the text between the first "K" and the first ".", so
							// "KC1.O1" gives "C1"; without a ".", it runs to the end.
							judgeKpiCode = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf("."));							
						}
						else
						{
							judgeKpiCode = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].length());							
						}
						
						//判断有没有循环嵌套的可能
						//如果此次规则中的指标代码为传入的指标代码						
						queryMap.put("kpiCode", judgeKpiCode);
						// The referenced KPI's type is read from the first row. Basic ("B") and
						// manual ("I") KPIs set "1", while a derived KPI that names kpiCode itself
						// is an immediate cycle.
						List kpiTypes = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
						String kpiType = "";
						if (null != kpiTypes && kpiTypes.size() > 0)
						{
							param = (HashMap<String, Object>)kpiTypes.get(0);
							kpiType = param.get("kpiType").toString();
						}
						//如果是基础指标或者手工指标
						if (kpiType.equals("B") || kpiType.equals("I"))
						{
							flag = "1";
						}
						else
						{
							//若第一次规则中包含此次所要修改的指标
							if (judgeKpiCode.equals(kpiCode))
							{
								flag = "0";
							}
						}						
						
						if (flag.equals("0"))
						{
							return flag;
						}
						//先从之前的循环队列中判断有没有重复的指标，有的话，肯定循环引用
						if (("").equals(beforeKpiCode) || null == beforeKpiCode)
						{
							// Every non-numeric item is followed, whatever its type. Example with
							// A and B both derived: checking A, whose rule names B, calls the
							// check for B with chain "A". If B's rule names A, "A" is found on the
							// chain, and "0" comes back up to the first call.
							flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, kpiCode);							
						}
						else
						{
							String[] beforeKpiCodes = beforeKpiCode.split(",");							
							for (int k = 0; k < beforeKpiCodes.length; k++)
							{
								// A code already on the chain means a cycle. Otherwise the current
								// code is appended to the chain before going one level deeper.
								if (judgeKpiCode.equals(beforeKpiCodes[k]))
								{
									flag = "0";
									break;
								}														
							}
							if (!flag.equals("0"))
							{
								beforeKpiCode += "," + kpiCode;
								flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, beforeKpiCode);							
							}							
						}							
						if (flag.equals("0"))
						{
							return flag;
						}
						beforeKpiCode = kpiCode;					
					}			
				}								
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			flag = "0";
		}	
		
		return flag;
	}
	
	
	/*
	 * @description 判断指标是否存在,需要逻辑运算部分
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String[] checkDeriveKpiRule(String kpiCode, String areaNo)
	{
		// Slot 0 is the "1"/"0" flag, slot 1 the message, and slot 2 the rule text with its O, U
		// and D parts replaced by their looked-up codes. A KPI with no stored view returns {"1",
		// "", ""}.
		String[] returnArray = {"1", "", ""};
		String[] kpiNames = {""};
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		//以规则中文说明ruleConditionView为准进行检查
		queryMap.put("kpiCode", kpiCode);
		
		List dbs;
		try {
			dbs = commonDao.queryByNamedSqlForList(MYBATIS_NS + "queryRuleConditionViewAccordingToKpiCode", queryMap);
			if (null == dbs || dbs.size() <= 0)
			{
				return returnArray;
			}
			paramMap = (HashMap<String, Object>)dbs.get(0);
			// The rule view comes from the first row only.
			String ruleConditionName = paramMap.get("ruleConditionView").toString();			
			
			// The translation works on a copy of the full text, while ruleConditionName is cut
			// down as the bracketed items are collected.
			String ruleConditionCode = ruleConditionName;
			//先获取所有可能的指标，进行扫描
			String midRuleConditionName = "";
			// "[KSales.O5]+[KCost.D2]" gives the items "KSales.O5" and "KCost.D2".
			while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1)
			{
				midRuleConditionName += ruleConditionName.substring(ruleConditionName.indexOf("[") +1, ruleConditionName.indexOf("]")) + ",";
				ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
			}
			if (midRuleConditionName.length() > 0)
			{
				midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() -1);
			}
		
			String[] kpiArray = midRuleConditionName.split(",");
			//开始扫描，取出所有的指标名称和子表达式				
			for (String kpi : kpiArray)
			{						
				// Each item is split on "." into parts: a KPI part at index 0, then an O or U part
				// at index 1, and D parts at index 1 or later.
				String[] array = kpi.split("\\.");
				
				for (int i = 0; i < array.length; i++) {
					String s = array[i];
					// The lookup parameter is the part without its first letter, sent together
					// with areaNo, so "O5" looks up "5".
					String param = s.substring(1);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("param", param);
					hashMap.put("areaNo", areaNo);
					//表示指标
					if (s.startsWith("K") && i == 0) {		
						
						//判断是否存在系统环境中
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK",hashMap).removeContent();
						if(list == null || list.size() <= 0){
							boolean flag = false;
							for (String str : kpiNames) {
								if(str.equals(param)) {
									flag = true;
									break;
								}
							}
							if(!flag) {
								returnArray[0] = "0";
								returnArray[1] = param + "不存在";
								return returnArray;
							}
						}
						

					} else if (s.startsWith("O") && i == 1 && array[i - 1].startsWith("K")) {						
						//前提是前面得是K
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO",hashMap).removeContent();
						// An O part is accepted only right after a K part, and its lookup must
						// return at least one element.
						if(list == null || list.size() <= 0) {
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						} 
						
						// The trimmed paracd child of the first returned element becomes the code
						// placed between the "$" signs.
						String mid = list.get(0).getChildTextTrim("paracd");
						
						// s is matched literally as a whole token after "." and before "." or "]". The
						// replacement escapes "$" so that it comes out literally, turning "O5" into
						// "O$<paracd>$". Every occurrence of s in the whole rule is replaced, not just
						// the one in this item.
						ruleConditionCode = ruleConditionCode.replaceAll("(?<=\\.)" + Pattern.quote(s) + "(?=[.\\]])", "O\\$" + mid + "\\$");						
					} else if (s.startsWith("U") && i == 1 && array[i - 1].startsWith("K")) {						
										
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiU",hashMap).removeContent();
						if(list == null || list.size() <= 0) {
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						}
						// A U part is translated the same way using the usercode child, so "U7"
						// becomes "U$" followed by that code and another "$".
						String mid = list.get(0).getChildTextTrim("usercode");
						
						ruleConditionCode = ruleConditionCode.replaceAll("(?<=\\.)" + Pattern.quote(s) + "(?=[.\\]])", "U\\$" + mid + "\\$");
					} else if (s.startsWith("D") && i >=1 ) {						
						
						// A D part may appear at any index from 1 on and is translated with its
						// paracd, like an O part.
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD",hashMap).removeContent();
						if(list == null || list.size() <= 0) {
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						}

						String mid = list.get(0).getChildTextTrim("paracd");												
						
						//直接替换字符串，因为D标记的数值可能带括号、运算符，也可能没有
						ruleConditionCode = ruleConditionCode.replaceAll("(?<=\\.)" + Pattern.quote(s) + "(?=[.\\]])", "D\\$" + mid + "\\$");
					} else {						
						// Any other part fails the whole check, such as a first part not starting
						// with "K", or an O or U part that is not right after a K part.
						returnArray[0] = "0";
						returnArray[1] = s + "不存在";
						return returnArray;
					}
				}					
			}	
			
			// K parts and the brackets are kept as written; only the O, U and D parts were
			// replaced.
			returnArray[2] = ruleConditionCode;
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields "0", the bare message "不存在" and an empty translation.
			returnArray[0] = "0";
			returnArray[1] = "不存在";
			returnArray[2] = "";
		}
		return returnArray;
	}		
}
