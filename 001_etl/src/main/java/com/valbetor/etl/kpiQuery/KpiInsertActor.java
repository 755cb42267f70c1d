package com.valbetor.etl.kpiQuery;
import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.JrafSessionFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.jdom.JDOMException;

/**
 * Actor logic that saves KPI base, derived and input records, converts
 * entity beans into maps, and builds the base entity from the request.
 */
public class KpiInsertActor extends Actor {

	public String KpiImportActor_AREA_NO = UserAuthenticator
			.currentAuthenticator().getUser().getAreano();
	public String KpiImportActor_SYS_ID = "default";
	public String KpiImportActor_TASK_ID = "1";

	private CommonDao commonDao = null;
	
	public KpiInsertActor() {
		this.commonDao = new CommonDao(JrafSessionFactory.getInstance()
				.getCurrentSession());
	}

	public KpiInsertActor(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	private void commonDaoRollBack() {
		this.commonDao.rollBack();

	}

	public void addNewKpiBase() {
		try {
			commonDao.beginTransaction();

			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiBaseMid moKpiBaseMid = packageMoKpiBaseMid();
			String[] res = getBaseKpiRuleCondition(moKpiBaseMid.getDataSrc());
			if (res[0].equals("1")) {
				moKpiBaseMid.setRuleCondition(res[2]);
				moKpiBaseMid.setRuleConditionView(res[3]);
				moKpiBaseMid.setRuleConditionU(res[4]);
			} else if (res[0].equals("0")) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", res[1]);
				req.addRspData("navTabId", "");
				return;
			}
			map = changeJavaBeanToHashMap(moKpiBaseMid);
			String[] retInfo = insertExcelsIntoDB(map);
			if (retInfo[0].equals("1")) {
				commonDao.commitTransaction();
			} else {
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1")) {
				String saveType = req.getReqDataStr("saveType");
				if (saveType.equals("1")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("callbackType", "forward");
					req.addRspData("forwardUrl", "/etl/kpi/kpiBaseInfo.jsp");
					req.addRspData("rel", "kpiBaseInfo");
				} else if (saveType.equals("0")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("rel", "");
				}
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
				commonDaoRollBack();
			}
			e.printStackTrace();
		}

	}
	public void addNewKpiDerive() {
		try {
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiDeriveMid moKpiDeriveMid = packageMoKpiDeriveMid();
			String[] allKpiNames = {};
			String ruleCondition = moKpiDeriveMid.getRuleCondition();
			String[] ruleConditions = ruleCondition.split(",,,");
			String realRuleCondition = "";
			if(null == moKpiDeriveMid.getNotCheck()||!moKpiDeriveMid.getNotCheck().equals("1")){
				for(int i=0;i<ruleConditions.length;i++){
					String[] errinfo = checkDeriveKpiRule(ruleConditions[i],allKpiNames,moKpiDeriveMid);
					if(errinfo[0].equals("1")){
						realRuleCondition += errinfo[2]+",,,";
					}else{
						req.addRspData("retCode", "300");
						req.addRspData("retMessage", errinfo[1]);
						req.addRspData("navTabId", "");
						return;
					}
				}
			}
			// Unchecked rules keep the condition as submitted
			if (realRuleCondition.length() >= 3) {
				moKpiDeriveMid.setRuleCondition(realRuleCondition.substring(0,realRuleCondition.length()-3));
			}
			map = changeJavaBeanToHashMap(moKpiDeriveMid);
			String[] retInfo = insertExcelsIntoDB(map);
			if (retInfo[0].equals("1")) {
				commonDao.commitTransaction();
			} else {
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1")) {
				String saveType = req.getReqDataStr("saveType");
				if (saveType.equals("1")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("navTabId", "");
					req.addRspData("callbackType", "forward");
					req.addRspData("forwardUrl", "/etl/kpi/kpiDeriveInfo.jsp");
					req.addRspData("rel", "kpiDeriveInfo");
				} else if (saveType.equals("0")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("rel", "");
				}
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
				commonDaoRollBack();
			}
			e.printStackTrace();
		}

	}
	public void addNewKpiInput() {
		try {
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiInputMid moKpiInputMid = packageMoKpiInputMid();
			map = changeJavaBeanToHashMap(moKpiInputMid);
			String[] retInfo = insertExcelsIntoDB(map);
			if (retInfo[0].equals("1")) {
				commonDao.commitTransaction();
			} else {
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1")) {
				String saveType = req.getReqDataStr("saveType");
				if (saveType.equals("1")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("navTabId", "");
					req.addRspData("callbackType", "forward");
					req.addRspData("forwardUrl", "/etl/kpi/kpiInputInfo.jsp");
					req.addRspData("rel", "kpiInputInfo");
				} else if (saveType.equals("0")) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("rel", "");
				}
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
				commonDaoRollBack();
			}
			e.printStackTrace();
		}

	}
	public HashMap<String, Object> changeJavaBeanToHashMap(
			MoKpiBaseMid moKpiBaseMid) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try {
			Class clazz = moKpiBaseMid.getClass();

			@SuppressWarnings("unchecked")
			List<Class> clazzs = new ArrayList<Class>();
			do {
				clazzs.add(clazz);
				clazz = clazz.getSuperclass();
			} while (!clazz.equals(Object.class));

			for (Class iClazz : clazzs) {
				Field[] fields = iClazz.getDeclaredFields();
				for (Field field : fields) {
					String objVal = null;
					field.setAccessible(true);
					objVal = (String) field.get(moKpiBaseMid);
					hashMap.put(field.getName(), objVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	public HashMap<String, Object> changeJavaBeanToHashMap(
			MoKpiDeriveMid moKpiDeriveMid) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try {
			Class clazz = moKpiDeriveMid.getClass();

			@SuppressWarnings("unchecked")
			List<Class> clazzs = new ArrayList<Class>();
			do {
				clazzs.add(clazz);
				clazz = clazz.getSuperclass();
			} while (!clazz.equals(Object.class));

			for (Class iClazz : clazzs) {
				Field[] fields = iClazz.getDeclaredFields();
				for (Field field : fields) {
					String objVal = null;
					field.setAccessible(true);
					objVal = (String) field.get(moKpiDeriveMid);
					hashMap.put(field.getName(), objVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	public HashMap<String, Object> changeJavaBeanToHashMap(
			MoKpiInputMid moKpiInputMid) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try {
			@SuppressWarnings("unchecked")
			Class clazz = moKpiInputMid.getClass();

			@SuppressWarnings("rawtypes")
			List<Class> clazzs = new ArrayList<Class>();
			do {
				clazzs.add(clazz);
				clazz = clazz.getSuperclass();
			} while (!clazz.equals(Object.class));

			for (Class iClazz : clazzs) {
				Field[] fields = iClazz.getDeclaredFields();
				for (Field field : fields) {
					String objVal = null;
					field.setAccessible(true);
					objVal = (String) field.get(moKpiInputMid);
					hashMap.put(field.getName(), objVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	
	public MoKpiBaseMid packageMoKpiBaseMid() {
		MoKpiBaseMid moKpiBaseMid = new MoKpiBaseMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator()
					.getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser()
					.getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator()
					.getUser().getUserCode();
			String kpiType = "B";
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String exchType = req.getReqDataStr("exchType");
			String isminu = req.getReqDataStr("isminu");
			String dataSrc = req.getReqDataStr("acctfg");
			if (null != req.getReqDataStr("sysId")
					&& !"".equals(req.getReqDataStr("sysId"))) {
				moKpiBaseMid.setSysId(req.getReqDataStr("sysId"));
			} else {
				moKpiBaseMid.setSysId("default");
			}

			if (null != req.getReqDataStr("taskId")
					&& !"".equals(req.getReqDataStr("taskId"))) {
				moKpiBaseMid.setTaskId(req.getReqDataStr("taskId"));
			} else {
				moKpiBaseMid.setTaskId("1");
			}

			if (null != req.getReqDataStr("areaNo")
					&& !"".equals(req.getReqDataStr("areaNo"))) {
				moKpiBaseMid.setAreaNo(req.getReqDataStr("areaNo"));
			} else {
				moKpiBaseMid.setAreaNo(corpCode);
			}

			if (null != req.getReqDataStr("orgNo")
					&& !"".equals(req.getReqDataStr("orgNo"))) {
				moKpiBaseMid.setOrgNo(req.getReqDataStr("orgNo"));
			} else {
				moKpiBaseMid.setOrgNo(orgNo);
			}

			if (null != req.getReqDataStr("managerNo")
					&& !"".equals(req.getReqDataStr("managerNo"))) {
				moKpiBaseMid.setManagerNo(req.getReqDataStr("managerNo"));
			} else {
				moKpiBaseMid.setManagerNo(managerNo);
			}

			moKpiBaseMid.setKpiType(kpiType);
			moKpiBaseMid.setBizLine(bizLine);
			moKpiBaseMid.setKpiCategoryId(kpiCategoryId);
			moKpiBaseMid.setKpiUsed(kpiUsed);
			moKpiBaseMid.setKpiName(kpiName);
			moKpiBaseMid.setDataSrc(dataSrc);
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");

			if (null != applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiBaseMid.setApplyTypeOrg(applyTypeOrg);
			} else {
				moKpiBaseMid.setApplyTypeOrg("0");
			}

			String applyTypeManager = req.getReqDataStr("applyTypeManager");
			if (null != applyTypeManager && !"".equals(applyTypeManager)) {
				moKpiBaseMid.setApplyTypeManager(applyTypeManager);
			} else {
				moKpiBaseMid.setApplyTypeManager("0");
			}

			if (moKpiBaseMid.getApplyTypeManager().equals("1")
					&& moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("3");
			} else if (moKpiBaseMid.getApplyTypeManager().equals("1")
					&& !moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("2");
			} else if (!moKpiBaseMid.getApplyTypeManager().equals("1")
					&& moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("1");
			}

			String sumWayA = req.getReqDataStr("sumWayA");
			if (null != sumWayA && !"".equals(sumWayA)) {
				moKpiBaseMid.setSumWayA(sumWayA);
			} else {
				moKpiBaseMid.setSumWayA("0");
			}

			String sumWayB = req.getReqDataStr("sumWayB");
			if (null != sumWayB && !"".equals(sumWayB)) {
				moKpiBaseMid.setSumWayB(sumWayB);
			} else {
				moKpiBaseMid.setSumWayB("0");
			}
			moKpiBaseMid.setExchType(exchType);
			moKpiBaseMid.setIsminu(isminu);

			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			String ruleConditionAll = "";
			for (int i = 0; i < sumRowNo; i++) {

				String dataColumnValue = req.getReqDataStr("dataColumn"
						+ sumRowNoStrs[i]);
				String[] dataColumnValues = dataColumnValue.split(",");
				@SuppressWarnings("unchecked")
				List<String> paraCd = req.getReqDataTexts("paraCd"
						+ sumRowNoStrs[i]);
				ruleConditionAll += dataColumnValues[2]+ ",";

				for (int j = 0; j < paraCd.size(); j++) {
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll = ruleConditionAll + dataColumnValues[2]
							+ "." + paraValues[1] + ",";
				}
			}
			moKpiBaseMid.setRuleCodeAll(ruleConditionAll.substring(0,
					ruleConditionAll.length() - 1));

			String hanghao = req.getReqDataStr("hanghao");
			hanghao = hanghao.substring(0, hanghao.length() - 1);
			String[] hanghaos = hanghao.split(",");
			String startDate = "";
			String endDate = "";
			for (int i = 0; i < hanghaos.length; i++) {
				startDate += req.getReqDataStr("startDate" + hanghaos[i])
						+ ",";
				endDate += req.getReqDataStr("endDate" + hanghaos[i]) + ",";
			}

			moKpiBaseMid.setStartDate(startDate.substring(0,
					startDate.length() - 1));
			moKpiBaseMid
					.setEndDate(endDate.substring(0, endDate.length() - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiBaseMid;
	}

}
