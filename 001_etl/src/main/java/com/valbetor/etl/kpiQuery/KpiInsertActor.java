/*
 * Saves base ("B"), derived ("C") and input ("I") KPI definitions from request parameters through
 * one shared CommonDao. Each addNew* method opens a transaction, builds an entity with a package*
 * method, flattens it by reflection and passes the map to insertExcelsIntoDB. That method
 * dispatches on kpiType to writers that generate KPI codes, allocate ids, and insert info and rule
 * rows per date range. Unless notCheck is "1", it then rewrites derived formulas from names to
 * codes, checks them for cycles, turns brackets into K( ) and updates status. Stages report "1" or
 * "0" in String arrays, and the entry point commits or rolls back.
 */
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
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.service.KpiQueryService;
import java.util.Date;
import java.util.Map;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import com.valbetor.etl.util.DateTimeChecker;
import org.jdom.Element;

/**
 * Actor logic that saves KPI base, derived and input records, converts
 * entity beans into maps, and builds the base entity from the request.
 */
public class KpiInsertActor extends Actor {

	/**
	 * Read from the logged-in user while the actor is constructed, because field initializers run
	 * before either constructor body; an actor can therefore only be created when
	 * UserAuthenticator has a current user. insertNewKpiTypeB and insertNewKpiTypeC use it as the
	 * code prefix when the map carries no areaNo.
	 */
	public String KpiImportActor_AREA_NO = UserAuthenticator
			.currentAuthenticator().getUser().getAreano();
	/**
	 * Written as sysId by judgeBasicInfoForInsertKpi whenever the source map's sysId is null or
	 * empty. The package* builders put the same literal in earlier, so both layers end up with the
	 * same default.
	 */
	public String KpiImportActor_SYS_ID = "default";
	/**
	 * Task id default, used the same way by judgeBasicInfoForInsertKpi. It matches the "1" the
	 * package* builders set when the request has no taskId.
	 */
	public String KpiImportActor_TASK_ID = "1";

	/**
	 * Every query, insert, update and delete in this class goes through this one DAO. So do the
	 * KpiQueryService and KpiImportActor instances built with it. All of them therefore run inside
	 * the transaction an addNew* method begins, and a rollback undoes them together.
	 */
	private CommonDao commonDao = null;
	
	/**
	 * Binds the DAO to the session currently held by the JRAF session factory.
	 */
	public KpiInsertActor() {
		this.commonDao = new CommonDao(JrafSessionFactory.getInstance()
				.getCurrentSession());
	}

	/**
	 * Lets a caller pass in its own DAO, so the writes here join the caller's session and
	 * transaction instead of the factory's current one.
	 */
	public KpiInsertActor(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * The single rollback path used by every addNew* method, both when a stage reports "0" and
	 * when an exception escapes.
	 */
	private void commonDaoRollBack() {
		this.commonDao.rollBack();

	}

	/**
	 * Saves one base KPI in a single transaction. It builds the entity from the request, builds
	 * and validates its per-row SQL conditions, and flattens it. It writes it through
	 * insertExcelsIntoDB, then commits on "1" or rolls back. Finally it fills the response fields
	 * the page reads: retCode, retMessage, callbackType, forwardUrl and rel.
	 */
	public void addNewKpiBase() {
		try {
			// Must run before any DAO call below. packageMoKpiBaseMid, getBaseKpiRuleCondition and
			// insertExcelsIntoDB all issue statements that the later commit or rollback has to
			// cover.
			commonDao.beginTransaction();

			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiBaseMid moKpiBaseMid = packageMoKpiBaseMid();
			// res holds five strings: success flag, message, SQL conditions, display conditions
			// and custom rules. The last three are each joined across rule rows with ",,,".
			// Validation is keyed on the data source the builder read from the request parameter
			// acctfg.
			String[] res = getBaseKpiRuleCondition(moKpiBaseMid.getDataSrc());
			if (res[0].equals("1")) {
				moKpiBaseMid.setRuleCondition(res[2]);
				moKpiBaseMid.setRuleConditionView(res[3]);
				moKpiBaseMid.setRuleConditionU(res[4]);
			} else if (res[0].equals("0")) {
				// A rejected condition ends the request before anything is inserted, and the
				// checker's row-numbered message is shown to the user.
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", res[1]);
				req.addRspData("navTabId", "");
				return;
			}
			// Every field of the entity, including those declared in its superclasses, becomes a
			// String entry keyed by field name. The writers below read keys such as kpiType,
			// sumWayA, startDate and ruleCondition, so those keys must match the entity's field
			// names.
			map = changeJavaBeanToHashMap(moKpiBaseMid);
			String[] retInfo = insertExcelsIntoDB(map);
			// Commits only when the whole chain in insertExcelsIntoDB reported "1". Otherwise it
			// rolls back, so a failure in any later stage (formula rewriting, cycle check, status
			// update) also removes the KPI and rule rows already inserted.
			if (retInfo[0].equals("1")) {
				commonDao.commitTransaction();
			} else {
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1")) {
				// saveType "1" forwards to the base KPI list page and refreshes its tab. "0"
				// closes the current dialog. Any other value adds no callback fields at all.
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
			// Any exception rolls back and reports the exception text from its last "Cause"
			// onward. When "Cause" is absent, lastIndexOf gives -1 and Math.max turns it into 0,
			// so the whole text is shown. Example: "X: Cause: table missing" is shown as "Cause:
			// table missing".
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				// addRspData is declared to throw JDOMException. If it does, only another rollback
				// is attempted and the response is left without a message.
				e1.printStackTrace();
				commonDaoRollBack();
			}
			e.printStackTrace();
		}

	}
	/**
	 * Saves one derived KPI the same way as addNewKpiBase, but without SQL conditions. Instead it
	 * validates each row's formula with checkDeriveKpiRule, which also swaps the parameter names
	 * inside the formula for codes before the entity is flattened and written.
	 */
	public void addNewKpiDerive() {
		try {
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiDeriveMid moKpiDeriveMid = packageMoKpiDeriveMid();
			// Passed as the fallback list of acceptable KPI names for when a K term is not found
			// in the database. Because it is empty, any formula that names an unknown KPI is
			// rejected.
			String[] allKpiNames = {};
			String ruleCondition = moKpiDeriveMid.getRuleCondition();
			// packageMoKpiDeriveMid joins one formula per rule row with ",,,". So
			// "[Ka]+[Kb],,,[Kc]" yields two formulas, checked one after the other.
			String[] ruleConditions = ruleCondition.split(",,,");
			String realRuleCondition = "";
			// Checking is skipped only when notCheck is exactly "1"; null or any other value
			// validates every formula. The same flag later also makes insertExcelsIntoDB skip its
			// formula rewriting and cycle check.
			if(null == moKpiDeriveMid.getNotCheck()||!moKpiDeriveMid.getNotCheck().equals("1")){
				for(int i=0;i<ruleConditions.length;i++){
					// The first formula that fails stops both the loop and the request, so later
					// rows are never checked and nothing is inserted.
					String[] errinfo = checkDeriveKpiRule(ruleConditions[i],allKpiNames,moKpiDeriveMid);
					if(errinfo[0].equals("1")){
						// errinfo[2] is the formula with parameter names replaced by their codes.
						// Rows are rejoined with ",,," in their original order, which keeps each
						// row index aligned with the startDate and endDate lists.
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
				// realRuleCondition ends in ",,," whenever any formula was checked, so the length
				// test tells the checked case from the unchecked one. Dropping the last three
				// characters turns "A,,,B,,," into "A,,,B".
				moKpiDeriveMid.setRuleCondition(realRuleCondition.substring(0,realRuleCondition.length()-3));
			}
			// From here on, commit and response handling mirror addNewKpiBase, with the derived
			// list page as the forward target.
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
	/**
	 * Saves one input KPI. It has no rule conditions to build or validate, so it goes straight
	 * from packageMoKpiInputMid to insertExcelsIntoDB. Commit, rollback and response handling are
	 * the same as in the other two entry points.
	 */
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
	/**
	 * Walks from the entity's runtime class up through each superclass, stopping before Object,
	 * and stores every declared field (static ones included) under its field name. Subclass fields
	 * are read first, so a same-named superclass field overwrites the subclass value. Each value
	 * is cast to String. A field of another type throws ClassCastException, which is only printed,
	 * and the map is returned with whatever fields were read before it.
	 */
	public HashMap<String, Object> changeJavaBeanToHashMap(
			MoKpiBaseMid moKpiBaseMid) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try {
			Class clazz = moKpiBaseMid.getClass();

			@SuppressWarnings("unchecked")
			List<Class> clazzs = new ArrayList<Class>();
			// A do-while is used so the runtime class itself is always added before the loop moves
			// on to its superclass.
			do {
				clazzs.add(clazz);
				clazz = clazz.getSuperclass();
			} while (!clazz.equals(Object.class));

			for (Class iClazz : clazzs) {
				Field[] fields = iClazz.getDeclaredFields();
				for (Field field : fields) {
					String objVal = null;
					// Needed because fields are read directly rather than through getters; without
					// it, non-public fields would throw IllegalAccessException.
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
	/**
	 * Same reflective walk and String cast as the base overload, applied to a derived entity. Java
	 * picks the overload by the argument's static type.
	 */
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
	/**
	 * Same reflective walk for an input entity. The annotations differ from the other overloads,
	 * but the behaviour is identical.
	 */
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
	
	/**
	 * Builds the base entity from request parameters and the logged-in user. Each of sysId,
	 * taskId, areaNo, orgNo and managerNo takes the request value when it is neither null nor
	 * empty. Otherwise it gets a default: "default", "1", or the user's corp code, dept code or
	 * user code.
	 */
	public MoKpiBaseMid packageMoKpiBaseMid() {
		MoKpiBaseMid moKpiBaseMid = new MoKpiBaseMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator()
					.getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser()
					.getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator()
					.getUser().getUserCode();
			// "B" is the value insertExcelsIntoDB dispatches on to reach insertNewKpiTypeB.
			String kpiType = "B";
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String exchType = req.getReqDataStr("exchType");
			String isminu = req.getReqDataStr("isminu");
			// The data source id arrives under the request name acctfg. addNewKpiBase passes it to
			// getBaseKpiRuleCondition, and the writers store it as acctfg again.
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

			// applyTypeOrg and applyTypeManager default to "0", so the comparisons below never see
			// null.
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

			// Combines the two flags into applyType. Both "1" gives "3", manager only gives "2",
			// and org only gives "1". When neither is "1", applyType is left unset and reaches the
			// map as null.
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

			// Each sum way defaults to "0". insertNewKpiTypeB creates the A or B set of KPIs only
			// where the flag is "1", so at least one flag must be "1" for any base KPI row to be
			// written.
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

			// sumRowNo is the number of rule-tree rows, and sumRowNoStr lists their request
			// suffixes in order. Example: sumRowNo 2 with sumRowNoStr "1,3" reads
			// dataColumn1/paraCd1 and dataColumn3/paraCd3. A suffix list shorter than sumRowNo
			// throws ArrayIndexOutOfBoundsException.
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			String ruleConditionAll = "";
			for (int i = 0; i < sumRowNo; i++) {

				String dataColumnValue = req.getReqDataStr("dataColumn"
						+ sumRowNoStrs[i]);
				// Only the third comma item of dataColumnN is used, as the column code, and each
				// paraCd entry adds "column.para" from its second item. Example: dataColumn1
				// "x,y,AMT" with paraCd1 ["p,CNY"] appends "AMT,AMT.CNY,".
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
			// Drops the trailing comma, giving for example "AMT,AMT.CNY", which getRealRuleCodeAll
			// later expands into the list of KPIs to create. With no rows the string is empty, so
			// substring(0, -1) throws and ruleCodeAll and the dates stay unset.
			moKpiBaseMid.setRuleCodeAll(ruleConditionAll.substring(0,
					ruleConditionAll.length() - 1));

			// hanghao is a comma-terminated list of rule-row ids such as "1,2,". Removing the last
			// character before splitting gives ["1","2"].
			String hanghao = req.getReqDataStr("hanghao");
			hanghao = hanghao.substring(0, hanghao.length() - 1);
			String[] hanghaos = hanghao.split(",");
			String startDate = "";
			String endDate = "";
			// startDate and endDate are built in the same row order, so the writers can split them
			// and pair range j with condition j. Example: startDate1 "2020-01-01" and startDate2
			// "2021-01-01" give "2020-01-01,2021-01-01".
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
			// An exception is only printed. The partly filled entity is still returned, and
			// addNewKpiBase goes on to save it.
			e.printStackTrace();
		}
		return moKpiBaseMid;
	}

	/**
	 * 封装衍生KPI信息
	 */
	public MoKpiDeriveMid packageMoKpiDeriveMid() {
		// Builds the derived entity with the same request-or-user defaults and applyType rule as
		// the base builder. It uses kpiType "C" and has no data source, exchange type or sum-way
		// fields. The formulas come from the customRuleN parameters.
		MoKpiDeriveMid moKpiDeriveMid = new MoKpiDeriveMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			String kpiType = "C";	//衍生KPI
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String isminu = req.getReqDataStr("isminu");
			if (null != req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))) {
				moKpiDeriveMid.setSysId(req.getReqDataStr("sysId"));
			} else {
				moKpiDeriveMid.setSysId("default");
			}
			if (null != req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))) {
				moKpiDeriveMid.setTaskId(req.getReqDataStr("taskId"));
			} else {
				moKpiDeriveMid.setTaskId("1");
			}
			if (null != req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))) {
				moKpiDeriveMid.setAreaNo(req.getReqDataStr("areaNo"));
			} else {
				moKpiDeriveMid.setAreaNo(corpCode);
			}
			if (null != req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))) {
				moKpiDeriveMid.setOrgNo(req.getReqDataStr("orgNo"));
			} else {
				moKpiDeriveMid.setOrgNo(orgNo);
			}
			if (null != req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))) {
				moKpiDeriveMid.setManagerNo(req.getReqDataStr("managerNo"));
			} else {
				moKpiDeriveMid.setManagerNo(managerNo);
			}
			moKpiDeriveMid.setKpiType(kpiType);
			moKpiDeriveMid.setBizLine(bizLine);
			moKpiDeriveMid.setKpiCategoryId(kpiCategoryId);
			moKpiDeriveMid.setKpiUsed(kpiUsed);
			moKpiDeriveMid.setKpiName(kpiName);
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");	//是否适用机构  0-否，1-是
			if(null != applyTypeOrg && !"".equals(applyTypeOrg)){
				moKpiDeriveMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiDeriveMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");	//是否适用客户经理  0-否，1-是
			if(null != applyTypeManager && !"".equals(applyTypeManager)){
				moKpiDeriveMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiDeriveMid.setApplyTypeManager("0");
			}
			
			if((moKpiDeriveMid.getApplyTypeManager()).equals("1") && (moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("3");	//同时适用机构、客户经理  3-机构、客户经理
			}else if((moKpiDeriveMid.getApplyTypeManager()).equals("1") && !(moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("2");	//适用客户经理  2-客户经理
			}else if(!(moKpiDeriveMid.getApplyTypeManager()).equals("1") && (moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("1");	//适用机构   1-机构
			}
			moKpiDeriveMid.setIsminu(isminu);
			//得到规则树的层数
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			//转换字符串为数组
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			//拼接规则所有条件
			String ruleConditionAll = "";
			// For derived KPIs only the second item of each paraCd entry is collected, with no
			// column prefix. Example: paraCd1 ["p,CNY","q,USD"] yields "CNY,USD", which
			// getRealRuleCodeAllForDeriveKpi turns into "kpiName.CNY" and "kpiName.USD".
			for(int i = 0; i < sumRowNo; i++){
				List<String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);
				for(int j = 0; j < paraCd.size(); j++){
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll = ruleConditionAll + paraValues[1] + ",";
				}
			}
			// Unlike the base builder, an empty collection is stored as "" instead of going
			// through substring(0, -1).
			if(null != ruleConditionAll && !"".equals(ruleConditionAll)){
				moKpiDeriveMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			}else{
				moKpiDeriveMid.setRuleCodeAll("");
			}
			//行号以逗号分隔并以逗号结尾
			String hanghao = req.getReqDataStr("hanghao");
			hanghao = hanghao.substring(0,hanghao.length() - 1);
			String[] hanghaos = hanghao.split(",");
			//规则条件起始日期过期日期
			String startDate = "",endDate = "";
			//规则条件
			String ruleConditionView = "";
			//取出规则信息
			for(int i = 0; i < hanghaos.length; i++){
				// Each row's customRuleN formula is appended with ",,," so that one string carries
				// every row. A null parameter would be appended as the text "null" by string
				// concatenation.
				startDate = startDate + req.getReqDataStr("startDate"+hanghaos[i]) + ",";
				endDate = endDate + req.getReqDataStr("endDate"+hanghaos[i]) + ",";
				ruleConditionView = ruleConditionView + req.getReqDataStr("customRule"+hanghaos[i]) + ",,,";
			}
			moKpiDeriveMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiDeriveMid.setEndDate(endDate.substring(0, endDate.length()-1));
			// The same joined text goes into both ruleCondition and ruleConditionView.
			// addNewKpiDerive later replaces ruleCondition with the checked, code-converted
			// formulas, while the view keeps what the user typed.
			moKpiDeriveMid.setRuleCondition(ruleConditionView.substring(0, ruleConditionView.length()-3));
			moKpiDeriveMid.setRuleConditionView(ruleConditionView.substring(0, ruleConditionView.length()-3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiDeriveMid;
	}

	/**
	 * 封装基础KPI实体
	 */
	public MoKpiInputMid packageMoKpiInputMid() {
		// Builds the input entity with the same defaults and applyType rule as the other builders,
		// plus kpiType "I" and a role list. It reads no rule rows, dates or data source.
		MoKpiInputMid moKpiInputMid = new MoKpiInputMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			String kpiType = "I"; // 基础KPI
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String isminu = req.getReqDataStr("isminu");
			
			// Falls back to the user's default role when the request has none, then wraps each
			// comma-separated role in dots. Example: "R1,R2" becomes ".R1.,.R2." and "R1" becomes
			// ".R1.". trim applies to the whole string, not to each role.
			String roleCode = req.getReqDataStr("rolecode");
			if(StringUtil.isNullOrEmpty(roleCode)) {
			    roleCode = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
			} 
			String[] roles = roleCode.trim().split(",");
			roleCode = "";
			for(int i=0;i<roles.length;i++){
			    if(i == roles.length-1) {
			        roleCode = roleCode + "." + roles[i] + ".";
			    } else {
			        roleCode = roleCode + "." + roles[i] + ".,";
			    }
			}
			
			if (null != req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))) {
				moKpiInputMid.setSysId(req.getReqDataStr("sysId"));
			} else {
				moKpiInputMid.setSysId("default");
			}
			if (null != req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))) {
				moKpiInputMid.setTaskId(req.getReqDataStr("taskId"));
			} else {
				moKpiInputMid.setTaskId("1");
			}
			if (null != req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))) {
				moKpiInputMid.setAreaNo(req.getReqDataStr("areaNo"));
			} else {
				moKpiInputMid.setAreaNo(corpCode);
			}
			if (null != req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))) {
				moKpiInputMid.setOrgNo(req.getReqDataStr("orgNo"));
			} else {
				moKpiInputMid.setOrgNo(orgNo);
			}
			if (null != req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))) {
				moKpiInputMid.setManagerNo(req.getReqDataStr("managerNo"));
			} else {
				moKpiInputMid.setManagerNo(managerNo);
			}
			moKpiInputMid.setKpiType(kpiType);
			moKpiInputMid.setBizLine(bizLine);
			moKpiInputMid.setKpiCategoryId(kpiCategoryId);
			moKpiInputMid.setKpiUsed(kpiUsed);
			moKpiInputMid.setKpiName(kpiName);
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");	//是否适用机构  0-否，1-是
			if(null != applyTypeOrg && !"".equals(applyTypeOrg)){
				moKpiInputMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiInputMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");	//是否适用客户经理  0-否，1-是
			if(null != applyTypeManager && !"".equals(applyTypeManager)){
				moKpiInputMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiInputMid.setApplyTypeManager("0");
			}
			if((moKpiInputMid.getApplyTypeManager()).equals("1") && (moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("3");	//同时适用机构、客户经理  3-机构、客户经理
			}else if((moKpiInputMid.getApplyTypeManager()).equals("1") && !(moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("2");	//适用客户经理  2-客户经理
			}else if(!(moKpiInputMid.getApplyTypeManager()).equals("1") && (moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("1");	//适用机构   1-机构
			}
			moKpiInputMid.setIsminu(isminu);
			moKpiInputMid.setRolecode(roleCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiInputMid;
	}

	/*
	 * Builds the rule-condition strings for KPI statistics from request parameters
	 * and checks them through the import actor.
	 */
	/**
	 * <p>
	 * 说明：KPI基础参数信息
	 * </p>
	 */
	public String[] getBaseKpiRuleCondition(String acctfg){
		// DataParamInit is bound to the current date. Its convertParameter is applied later to
		// each row's condition text.
		DataParamInit dpi = new DataParamInit(new Date());
		// Starts as success with empty strings. A data source with no columns therefore returns
		// "1" with three empty condition strings.
		String[] res={"1","","","",""}; //返回值：是否成功，提示/报错信息，统计规则，统计时使用的试图查询条件，自定义规则
		try {
			KpiQueryService kpiQueryService=new KpiQueryService(commonDao);
			// Column metadata comes as parallel comma-separated lists, with rule codes split on
			// ",,,". Position j in each list describes the same column, so the lists must line up
			// with dataColumns.
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			Map<String,String> processMap=kpiQueryService.queryProcessMapByDatasrc(acctfg);
			String hanghao =req.getReqDataStr("hanghao");
			Map<String,String> operatCodeName=new HashMap<String,String>();
			Map<String,String[]> inputName=new HashMap<String,String[]>();
			if(!StringUtil.isBlank(kds.getOperatCode())){
				String[] operatCode = kds.getOperatCode().split(",");
				String[] operatName = kds.getOperatName().split(",");
			}
			
			String dataColumn=kds.getDataColumn();//字段编号
			String colType=kds.getColType(); //字段类型
			String colNameP=kds.getColNameP(); //字段描述
			String colRuleP=kds.getColRuleP(); //字段编码
			String useType=kds.getUseType(); //使用类型
			String inputBoxType=kds.getInputBoxType(); //录入框类型
			String sortNo=kds.getSortNo(); //用于排序
			
			// Same "1,2," to ["1","2"] handling of row ids as the entity builders. An empty
			// hanghao makes substring throw, and the method returns the generic failure.
			hanghao=hanghao.substring(0,hanghao.length()-1);
			String hanghaos[]=hanghao.split(",");
			String RULE_CONDITION_VIEW ="";
			String RULE_CONDITION="";
			String RULE_CONDITION_Test="";
			String RULE_CONDITION_VIEWs="";
			String RULE_CONDITIONs="";
			String RULE_CONDITION_U="";
			String RULE_CONDITION_Us="";
			//循环分行生成SQL条件
			for(int i=0;i<hanghaos.length;i++){
				// The SQL, display and custom-rule strings are rebuilt for each row; each finished
				// row is appended to the joined results further down.
				RULE_CONDITION_VIEW = ""; 
				RULE_CONDITION="";
				RULE_CONDITION_U="";
				//查询分行所有条件
				if("".equals(dataColumn)|| null==dataColumn){
					// With no data columns every row is skipped, so checkCondition never runs.
					continue ;
				}else{
					// The same metadata is split again on every row; these arrays do not depend on
					// the row index.
					String dataColumns[]=dataColumn.split(",");
					String colTypes[]=colType.split(",");
					String colRulePs[]=colRuleP.split(",,,");
					String colNamePs[]=colNameP.split(",");
					
					String useTypes[]=useType.split(",");
					String inputBoxTypes[]=inputBoxType.split(",");
					String sortNos[]=sortNo.split(",");
					//逐个字段拼接查询条件
					for(int j=0;j<dataColumns.length;j++){
						// Only columns whose use type is WHERE or ALL contribute conditions. Other
						// columns are ignored even if the request carries a value for them.
						if(useTypes[j].equals("WHERE") || useTypes[j].equals("ALL")){
							
							//录入框类型为03时，统计规则中的值按date字面量拼接
							if(inputBoxTypes[j].equals("03")){
								// For input box type "03", the SQL and test strings wrap values as
								// date literals while the display string keeps plain quotes.
								// Example: acctfg "01", column ACCT_DT named DT, ">=" and
								// "2020-01-01" give display "T01.DT >= '2020-01-01'" and SQL
								// "T01.ACCT_DT >= date'2020-01-01'". The value's request name is
								// the column code plus the row id, and escapeLiteral doubles any
								// single quote first.
								String strValue = escapeLiteral(req.getReqDataStr(dataColumns[j]+hanghaos[i]));
								if(!"".equals(strValue) && null != strValue){//判断字段是否为空
									// The first condition of a row starts bare and every later one
									// is prefixed with " and ". So a row with two filled columns
									// reads "T01.A = 'x' and T01.B = 'y'".
									if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
									}else{
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
									}
									// The operator's request name is the column code, then
									// "_opeart", then the row id. A missing operator makes equals
									// throw, and the whole method returns the generic failure.
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("<")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"< "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"< "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"< "+"date'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<= "+"date'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<> "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<> "+"date'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"= "+"date'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"> "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"> "+"date'"+strValue+"'";
									}else if (opert.equals(">=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+">= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+">= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+">= "+"date'"+strValue+"'";
									}else if(opert.equals("in")){
										// "in" splits the value on commas and quotes each item.
										// Example: "2020-01-01,2020-02-01" gives SQL "in
										// (date'2020-01-01',date'2020-02-01')" and display "in
										// ('2020-01-01','2020-02-01')".
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"date'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"in ("+tempStrValue+")";
									}else if(opert.equals("like")){
										// like and not like wrap the value in % on both sides, so
										// the match is by substring anywhere in the column.
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"like date'%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"like date'%"+strValue+"%'";
									}else if(opert.equals("not in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"date'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"not in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not in ("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"not like date'%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not like date'%"+strValue+"%'";
									}
								}else{//字段录入条件为空
									// With an empty value, only "is null" and "is not null"
									// produce a condition. Any other operator leaves the column
									// out of the row.
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION=RULE_CONDITION+"is not null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is not null";
									}else if (opert.equals("is null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION=RULE_CONDITION+"is null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is null";
									}
								}
							}else{
								// Every other input box type uses the same operators with plain
								// quoted literals in all three strings. Example: "=" with "CNY" on
								// column CCY named CUR gives SQL "T01.CCY = 'CNY'" and display
								// "T01.CUR = 'CNY'".
								String strValue = escapeLiteral(req.getReqDataStr(dataColumns[j]+hanghaos[i]));
								if(!"".equals(strValue) && null != strValue){
									if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
									}else{
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("<")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"< "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"< "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"< "+"'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<= "+"'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<> "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<> "+"'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"= "+"'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"> "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"> "+"'"+strValue+"'";
									}else if (opert.equals(">=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+">= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+">= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+">= "+"'"+strValue+"'";
									}else if(opert.equals("in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"in ("+tempStrValue+")";
									}else if(opert.equals("like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"like '%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"like '%"+strValue+"%'";
									}else if(opert.equals("not in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"not in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not in ("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"not like '%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not like '%"+strValue+"%'";
									}
								}else{
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION=RULE_CONDITION+"is not null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is not null";
									}else if (opert.equals("is null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION=RULE_CONDITION+"is null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is null";
									}
								}
							}
						}
					}
					
					// The row's conditions are appended to the joined strings before the
					// conversion below. The stored SQL condition therefore keeps its "T<acctfg>."
					// prefixes; only the copy sent to checkCondition is converted.
					RULE_CONDITION_VIEWs=RULE_CONDITION_VIEWs+RULE_CONDITION_VIEW+",,,";
					RULE_CONDITIONs=RULE_CONDITIONs+RULE_CONDITION+",,,";
					// The row's custom rule is taken verbatim from customRuleN and joined the same
					// way.
					String customRuleValue = req.getReqDataStr("customRule"+hanghaos[i]);
					RULE_CONDITION_U=customRuleValue;
					RULE_CONDITION_Us=RULE_CONDITION_Us+RULE_CONDITION_U+",,,";
					// The copy for checking goes through convertParameter, then has every "$"
					// removed and the "T<acctfg>." table prefix stripped, so it names bare
					// columns. Example: "T01.CCY = 'CNY'" becomes "CCY = 'CNY'" when
					// convertParameter leaves it unchanged.
					RULE_CONDITION=dpi.convertParameter(RULE_CONDITION);
					RULE_CONDITION=RULE_CONDITION.replaceAll("\\$", "");
					RULE_CONDITION=RULE_CONDITION.replaceAll("T"+acctfg+"\\.", "");
					RULE_CONDITION_Test=dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION_Test=RULE_CONDITION_Test.replaceAll("\\$", "");
					RULE_CONDITION_Test=RULE_CONDITION_Test.replaceAll("T"+acctfg+"\\.", "");
					// Each row is validated by KpiImportActor.checkCondition against the data
					// source, using the converted SQL condition, the custom rule and the data
					// source's process map. The same DAO is shared, so this runs inside the
					// caller's transaction.
					KpiImportActor kpiImportActor =new KpiImportActor(commonDao);
					String msg=kpiImportActor.checkCondition(acctfg,RULE_CONDITION,RULE_CONDITION_U,processMap);
					// The first failing row ends the method. Its two recognised messages become
					// row-numbered messages, using i + 1 so the first row reads as row 1; any
					// other non-success message becomes the generic failure text.
					if(!msg.equals("success")){
						if(msg.equals("统计规则有误")){
							res[0]="0";
							res[1]="第"+(i+1)+"行统计规则有误，或者数据源表不存在";
							return res;
						}else if(msg.equals("自定义规则有误")){
							res[0]="0";
							res[1]="第"+(i+1)+"行自定义规则有误，或者数据源表不存在";
							return res;
						}else{
							res[0]="0";
							res[1]="校验失败";
							return res;
						}
					}else{
						// On success the result strings are refreshed after every row with the
						// trailing ",,," removed. After the last row they hold all rows joined,
						// for example "A,,,B".
						res[0]="1";
						res[1]="";
						res[2]=RULE_CONDITIONs.substring(0, RULE_CONDITIONs.length()-3);
						res[3]=RULE_CONDITION_VIEWs.substring(0,RULE_CONDITION_VIEWs.length()-3);
						res[4]=RULE_CONDITION_Us.substring(0,RULE_CONDITION_Us.length()-3);
					}
				}
			}
			return res;
		} catch (Exception e) {
			// Any exception, such as a metadata list shorter than dataColumns, is reported as the
			// generic validation failure with res[0] set to "0".
			e.printStackTrace();
			res[0]="0";
			res[1]="校验失败";
			return res;
		}
	}

	/**
	 * Doubles every single quote so a value stays inside its quoted literal; for example "it's"
	 * becomes "it''s". null stays null, so the callers' empty and null checks still work.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Writes the KPI described by the flattened entity map, then runs the post-insert formula
     * stages. Each stage returns "1" or "0"; a "0" skips every later stage, and errorInfo collects
     * that stage's message. The caller decides commit or rollback from retInfo[0]. Exceptions are
     * turned into a failure result here rather than rethrown.
     */
    public String[] insertExcelsIntoDB(HashMap<String, Object> map) {
        String flag = "1";// 1成功，0失败
        String errorInfo = "";
        String allKpiCode = "";// 暂存所有指标编号，供后续替换中文使用
        String kpiId = "";
        String ruleId = "";
        // Element 0 is the success flag and element 1 the collected error text. kpiId and ruleId
        // are never reassigned here, so elements 2 and 3 are always "".
        String[] retInfo = {flag, errorInfo, kpiId, ruleId};// 0：成功标识位，1：错误信息，2：指标编号，3：规则编号
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // 插入指标
            if (map.get("kpiType").toString().equals("B")) {// 基础指标
                // Base KPIs always go to insertNewKpiTypeB, which itself chooses between new and
                // existing codes. Derived and input KPIs choose here, by whether kpiCode is empty.
                // Any other kpiType writes nothing and leaves flag "1" with allKpiCode empty.
                String[] res = insertNewKpiTypeB(map);
                flag = res[0];
                // Each writer returns the codes it wrote as a comma-terminated list, for example
                // "31B00012A0100,31B00012A0200,". All later stages work from this list.
                allKpiCode += res[1];
                if (flag.equals("0")) {
                    errorInfo += "插入基础指标失败，请联系管理员";
                }
            } else if (map.get("kpiType").toString().equals("C")) {// 派生指标
                if (null == map.get("kpiCode") || "".equals(map.get("kpiCode").toString())) {// 插入新指标
                    String[] res = insertNewKpiTypeC(map);
                    flag = res[0];
                    allKpiCode += res[1];
                    if (flag.equals("0")) {
                        errorInfo += "插入派生失败，请联系管理员";
                    }
                } else {// 插入存量指标
                    String[] res = insertNewKpiTypeCWhenKpiCodeIsExisted(map);
                    flag = res[0];
                    allKpiCode += res[1];
                    if (flag.equals("0")) {
                        errorInfo += "插入派生失败，请联系管理员";
                    }
                }
            } else if (map.get("kpiType").toString().equals("I")) {// 手工指标
                if (null == map.get("kpiCode") || "".equals(map.get("kpiCode").toString())) {// 插入新指标
                    String[] res = insertNewKpiTypeI(map);
                    flag = res[0];
                    allKpiCode += res[1];
                    if (flag.equals("0")) {
                        errorInfo += "插入手工指标失败，请联系管理员";
                    }
                } else {// 插入存量指标
                    String[] res = insertNewKpiTypeIWhenKpiCodeIsExisted(map);
                    flag = res[0];
                    allKpiCode += res[1];
                    if (flag.equals("0")) {
                        errorInfo += "插入手工指标失败，请联系管理员";
                    }
                }
            }

            // notCheck "1" disables all four post-insert stages. Otherwise they run in order, each
            // only while flag is still "1". This first stage rewrites K-name terms in derived
            // formulas into KPI codes.
            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) { // 插入成功
                flag = replaceDeriveKpiRuleConditionCode(allKpiCode, map);
                if (flag.equals("0")) {
                    errorInfo += "替换派生指标配置公式的中文失败，请联系管理员";
                }
            }

            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) {
                // Strips the trailing comma and splits the codes. An empty allKpiCode makes
                // substring(0, -1) throw, and the catch reports the generic insert failure.
                String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
                for (int i = 0; i < allKpiCodes.length; i++
                ) {
                    // Each code starts with itself as the visited chain. The first code that fails
                    // stops the loop, and its KPI name is looked up only to build the error
                    // message.
                    flag = checkDeriveKpiRuleConditionIsCorrect(allKpiCodes[i], allKpiCodes[i]);
                    if (flag.equals("0")) {
                        HashMap<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("kpiCode", allKpiCodes[i]);
                        // If the name lookup returns no row, errorInfo gets no message, but the
                        // stage still fails with flag "0".
                        List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiCodeForKpiName", queryMap);
                        if (dbs.size() > 0) {
                            param = (HashMap) dbs.get(0);
                            if (null != param) {
                                errorInfo += param.get("kpiName").toString() + "的指标配置公式错误，可能存在引用自己的情况，请修改后尝试重新保存";
                            }
                            queryMap.clear();
                        }
                        break;
                    }
                }
            }

            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) { // 插入成功
                // Runs after the cycle check because both that check and the name-to-code rewrite
                // parse formulas by their square brackets, which this stage replaces with "K(" and
                // ")".
                flag = replaceDeriveKpiRuleConditionCodeForKuoHao(allKpiCode);
                if (flag.equals("0")) {
                    errorInfo += "替换派生指标配置公式的中括号失败，请联系管理员";
                }
            }

            // Passes all written codes as one list to a single status update; any non-negative row
            // count counts as success.
            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) {
                String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
                List<String> list = Arrays.asList(allKpiCodes);
                Map<String, Object> queryMap = new HashMap<String, Object>();
                queryMap.put("updateKpiCode", list);
                int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoStatusWhenCheckIsCorrect", queryMap);
                if (result >= 0) {
                    result = 0;
                } else {
                    flag = "0";
                }
            }

        } catch (Exception e) {
            // Any exception returns immediately with a fixed message, dropping any errors
            // collected so far.
            e.printStackTrace();
            retInfo[0] = "0";
            retInfo[1] = "插入指标出现异常，请稍后重试，或联系管理员";
            return retInfo;
        }
        retInfo[0] = flag;
        retInfo[1] = errorInfo;
        retInfo[2] = kpiId;
        retInfo[3] = ruleId;
        return retInfo;
    }

    /**
     * Expands ruleCodeAll into the rule codes to create KPIs for under one sum way. Plain codes
     * are kept. A dotted "column.para" code adds its column only when no KPI named
     * "<kpiName>_<column>" with that sum way exists; every dotted code is then appended after all
     * others. Example: kpiName "Loan", "AMT,AMT.CNY", none existing, gives "AMT,AMT," then
     * "AMT.CNY", returning "AMT,AMT,AMT.CNY". Callers remove the duplicate.
     */
    public String getRealRuleCodeAll(HashMap<String, Object> map, String ruleCodeAll, String sumWayType) {
        HashMap<String, Object> test = new HashMap<String, Object>();
        String[] ruleCodeAlls = ruleCodeAll.split(",");
        String midDataColumn = "";
        String tojingKpi = "";
        String fushuKpi = "";
        try {
            for (int i = 0; i < ruleCodeAlls.length; i++) {
                // 名单置换
                if (ruleCodeAlls[i].indexOf(".") != -1) {
                    midDataColumn = ruleCodeAlls[i].split("\\.")[0];
                    String kpiName = map.get("kpiName").toString() + "_" + midDataColumn;
                    // The name is built by concatenation, so it is never null or empty and always
                    // gets a trailing "%". The query thus receives a prefix pattern such as
                    // "Loan_AMT%".
                    if (kpiName != null && kpiName != "") {
                        kpiName = kpiName + "%";
                    }
                    test.put("kpiName", kpiName);
                    test.put("sumWay", sumWayType);
                    List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoSomeOneKpiNameIsExisted", test);
                    if (dbs.size() == 0) {
                        tojingKpi += midDataColumn + ",";
                    }
                } else {// 指标置换
                    tojingKpi += ruleCodeAlls[i] + ",";
                }

            }
            for (int i = 0; i < ruleCodeAlls.length; i++) {
                if (ruleCodeAlls[i].indexOf(".") != -1) {
                    tojingKpi += ruleCodeAlls[i] + ",";
                }
            }
            // Removes the trailing comma. With no codes the substring throws, and the catch leaves
            // the result as "".
            tojingKpi = tojingKpi.substring(0, tojingKpi.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tojingKpi;
    }

    /**
     * Lists the derived KPIs to create. It starts with the KPI's own name when no matching derived
     * KPI exists, then adds "kpiName.code" for each ruleCodeAll entry. Example: kpiName "Net" and
     * ruleCodeAll "CNY,USD" with none existing give "Net,Net.CNY,Net.USD"; an existing main KPI
     * drops "Net". The whole map is passed as query parameters.
     */
    public String getRealRuleCodeAllForDeriveKpi(HashMap<String, Object> map) {
        String tojingKpi = "";
        try {
            List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoSomeOneDeriveKpiIsExisted", map);
            if (dbs.size() == 0) {
                tojingKpi += map.get("kpiName").toString() + ",";
            }
            if (null != map.get("ruleCodeAll") && !"".equals(map.get("ruleCodeAll").toString())) {
                String[] ruleCodeAlls = map.get("ruleCodeAll").toString().split(",");
                for (int i = 0; i < ruleCodeAlls.length; i++) {
                    tojingKpi += map.get("kpiName").toString() + "." + ruleCodeAlls[i] + ",";
                }
            }
            if (!"".equals(tojingKpi) && null != tojingKpi) {
                tojingKpi = tojingKpi.substring(0, tojingKpi.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tojingKpi;
    }

    /**
     * Writes one base KPI. It fixes the main KPI code, then creates the A-way set when sumWayA is
     * "1" and the B-way set when sumWayB is "1"; B runs only if A succeeded. Returns {flag,
     * comma-terminated list of codes written}.
     */
    public String[] insertNewKpiTypeB(HashMap<String, Object> map) {
        String flag = "1";
        String allKpiCode = "";// 暂存所有指标编号，供后续替换中文使用
        HashMap<String, Object> dbs = new HashMap<String, Object>();
        HashMap<String, Object> test = new HashMap<String, Object>();
        HashMap<String, String> queryMap = new HashMap<String, String>();
        String mainKpiCode = "";
        // The code prefix is the area number plus "B", for example "31B". The actor's field
        // default is used only when the map has no areaNo.
        if (null != map.get("areaNo")) {
            mainKpiCode += map.get("areaNo").toString() + "B";
        } else {
            mainKpiCode += KpiImportActor_AREA_NO + "B";
        }
        try {
            // An empty kpiCode means a brand-new KPI, whose main code takes the next sequence
            // number. Example: prefix "31B" with highest existing sequence 11 gives "31B00012".
            // Otherwise the map's existing mainKpiCode is reused and the "existing" writers run.
            if (null == map.get("kpiCode") || "".equals(map.get("kpiCode").toString())) {
                // 插入新的基础指标
                mainKpiCode = dealMainKpiCode(map, mainKpiCode, commonDao);
                // 生成A公式对应的指标
                if (map.get("sumWayA").toString().equals("1")) {// 生成A方法
                    // allKpiCode is threaded through both calls, so the B result already contains
                    // the A codes and replaces the running list.
                    String[] res = insertNewKpiTypeBAccordingToSumWay(allKpiCode, mainKpiCode, "A", map);
                    if (res[0].equals("1")) {
                        allKpiCode = res[1];
                    } else {
                        flag = "0";
                    }
                }
                // 生成B公式对应的指标
                if (flag.equals("1") && map.get("sumWayB").toString().equals("1")) {// 生成B方法
                    String[] res = insertNewKpiTypeBAccordingToSumWay(allKpiCode, mainKpiCode, "B", map);
                    if (res[0].equals("1")) {
                        allKpiCode = res[1];
                    } else {
                        flag = "0";
                    }
                }
            } else {
                // 插入存量的基础指标
                mainKpiCode = map.get("mainKpiCode").toString();
                // 生成A公式对应的指标
                if (map.get("sumWayA").toString().equals("1")) {// 生成A方法
                    String[] res = insertNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode, mainKpiCode, "A", map);
                    if (res[0].equals("1")) {
                        allKpiCode = res[1];
                    } else {
                        flag = "0";
                    }
                }
                // 生成B公式对应的指标
                if (flag.equals("1") && map.get("sumWayB").toString().equals("1")) {// 生成B方法
                    String[] res = insertNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode, mainKpiCode, "B", map);
                    if (res[0].equals("1")) {
                        allKpiCode = res[1];
                    } else {
                        flag = "0";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            flag = "0";
        }
        String[] resultArr = {flag, allKpiCode};
        return resultArr;
    }

    /**
     * 计算mainkpiCode，只有areano和B类型的是入参。
     *
     * @param map
     * @param mainKpiCode
     * @param commonDao
     * @return 机构编号B + 指标序号=mainkpiCode
     */
    static String dealMainKpiCode(HashMap<String, Object> map, String mainKpiCode, CommonDao commonDao) {
        // Returns the prefix plus a five-digit sequence. A first query result of 0 gives "00001",
        // for example "31B00001". Otherwise the existing codes are listed and the next number
        // after the highest is used. The map must carry areaNo and kpiType, which getMaxKpiSeqStr
        // reads to locate the sequence inside each code.
        Integer mainkpiSeq = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeqIsNull", map);
        if (0 == mainkpiSeq) {
            // 组装流水号 00001
            mainKpiCode += "00001";
        } else {
            // 配置后的指标，流水号不一定是连续的。即编号31001、31002删除了31001，下次指标流水号还是从31003开始的
            List<String> kpiCodeList = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeq", map);
            String kpiSeqstr = getMaxKpiSeqStr(kpiCodeList, map);
            mainKpiCode += kpiSeqstr;
        }
        return mainKpiCode;
    }

    /**
     * 获取指标序列最大值加一后的流水号
     *
     * @param kpiCodeList 该机构下 该指标类型已存在的指标编号
     * @param areaNo      机构编号
     * @param kpiType     指标类型：C：派生指标  I：手工指标 B：基础指标
     * @return 5位的指标流水号字符串，例如31001、31002、31012
     */
    public static String getMaxKpiSeqStr(List<String> kpiCodeList, String areaNo, String kpiType) {
        // Packs the area number and type into a map so the map-based overload can find where the
        // sequence digits start in each code.
        HashMap<String, Object> map = new HashMap<>();
        map.put("areaNo", areaNo);
        map.put("kpiType", kpiType);
        return getMaxKpiSeqStr(kpiCodeList, map);
    }

    /**
     * Finds the highest five-digit sequence among the given codes and returns it plus one,
     * zero-padded to five digits.
     */
    static String getMaxKpiSeqStr(List<String> kpiCodeList, HashMap<String, Object> map) {
        String areaNo = map.get("areaNo").toString();
        String kpiType = map.get("kpiType").toString();
        String seqStr = "";
        Integer maxKpiSeq = null;
        // 得到5位的流水号，存在01001、00914的情况
        for (String kpiCode : kpiCodeList) {
            // The sequence sits right after the area number and type letter. Example: areaNo "31"
            // and kpiType "B" take characters 3 to 8, so "31B00012A0100" gives "00012" and
            // "31B00914A0100" gives "00914". A code shorter than that throws.
            seqStr = kpiCode.substring(areaNo.length() + kpiType.length(), areaNo.length() + kpiType.length() + 5);
            if (null == maxKpiSeq) {
                maxKpiSeq = Integer.valueOf(seqStr);
            } else {
                if (Integer.valueOf(seqStr) > maxKpiSeq) {
                    maxKpiSeq = Integer.valueOf(seqStr);
                }
            }
        }
        Integer lastMaxKpiSeq = maxKpiSeq;
        // Example: a highest sequence of 914 becomes 915.
        maxKpiSeq++;
        String paddedSeq = "";
        // Pads with (5 minus the digit count) zeros, so 915 becomes "00915". From 10000 upward no
        // padding is added, and 99999 becomes the six-digit "100000".
        if (maxKpiSeq < 10000) {
            for (int i = 0; i < 5 - maxKpiSeq.toString().length(); i++) {
                paddedSeq += "0";
            }
        }
        // 组装流水号 00021 字符
        paddedSeq += maxKpiSeq.toString();
        return paddedSeq;
    }

    /**
     * 按汇总方式为每条规则新增或更新KPI及其规则信息，返回{标志, 已处理的KPI编号串}
     */
    @SuppressWarnings("unchecked")
    public String[] insertNewKpiTypeBAccordingToSumWay(String allKpiCode, String mainKpiCode,
    		String sumWay, HashMap<String, Object> p) {

    	// ret starts as {"1", incoming list}. param, pTemp and pTemp2 are reused across rule
    	// codes. pTemp2 is cleared at the end of every iteration, but pTemp is cleared only when
    	// the attached-KPI lookup finds a row, so its keys can carry over into later queries.
    	String flag = "1";
    	String[] ret = {flag, allKpiCode};
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> pTemp = new HashMap<String, Object>();
		HashMap<String, Object> pTemp2 = new HashMap<String, Object>();
        try {
        	// The HashSet removes duplicates such as the repeated "AMT" from getRealRuleCodeAll.
        	// It iterates in no defined order, so the order in which KPIs are written and rule ids
        	// handed out does not follow ruleCodeAll.
        	String realRuleCodeAll = this.getRealRuleCodeAll(p, p.get("ruleCodeAll").toString(), sumWay);
            String[] arr = realRuleCodeAll.split(",");
            Set<String> nameSet = new HashSet<String>();
            for (int i = 0; i < arr.length; i++) {
                nameSet.add(arr[i]);// set只能存储不重复的数据
            }
            //保存规则
            for (String nameStr : nameSet) {
            	// A dotted "column.para" code becomes an attached KPI. Its code is the column
            	// KPI's code without the last two characters, plus the parameter code. Example:
            	// column KPI "31B00012A0100" with paraCd "05" gives "31B00012A0105".
            	if (nameStr.indexOf(".") != -1) {
            		//规则名含"."时，按附属信息生成KPI编号
                	String newKpiCode = "";
                	String firstName = nameStr.split("\\.")[0];
                	String sencondName = nameStr.split("\\.")[1];
                	// Sum way B names carry a "_会计" suffix, so the A and B sets of the same column
                	// have distinct names and lookups.
                	if (sumWay.equals("B")) {
                		pTemp.put("kpiName", p.get("kpiName").toString() + "_" + firstName + "_会计");
                	} else {
                		pTemp.put("kpiName", p.get("kpiName").toString() + "_" + firstName);
                	}
                    pTemp.put("areaNo",
                            UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                    // When no column KPI is found, newKpiCode starts empty and mainKpiCode, rule,
                    // ruleSortNo and ruleView are not set. pTemp then keeps kpiName and areaNo for
                    // the next query.
                    List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", pTemp);
                    if (dbs.size() > 0) {
                        param = (HashMap<String, Object>) dbs.get(0);
                        newKpiCode += param.get("kpiCode").toString().substring(0, (param.get("kpiCode").toString().length() - 2));
                        pTemp2.put("mainKpiCode", param.get("mainKpiCode").toString());
                        pTemp2.put("rule", param.get("rule").toString());
                        pTemp2.put("ruleSortNo", param.get("ruleSortNo").toString());
                        pTemp2.put("ruleView", param.get("ruleView").toString());
                        param.clear();
                        pTemp.clear();
                    }
                    
                    pTemp.put("sencondName", sencondName);
                    // The second half of the dotted code names a parameter. Its paraCd becomes the
                    // last two code digits and kpiSortNo, and its paraNa extends the KPI name.
                    List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", pTemp);
                    if (paraCds.size() > 0) {
                    	param = (HashMap<String, Object>) paraCds.get(0);
                        newKpiCode += param.get("paraCd").toString();
                        if (sumWay.equals("B")) {
                        	pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString() + "_会计");
                        } else {
                        	pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString());
                        }
                        pTemp2.put("kpiSortNo", param.get("paraCd").toString());
                    }
                    
                    // mainKpiName is the base KPI's own name, shared by every KPI in the set.
                    pTemp2.put("mainKpiName", p.get("kpiName").toString());
                    
                    // judgeBasicInfoForInsertKpi fills the ownership fields. Every toString on p
                    // below throws on a missing key, and the catch then fails the whole sum way.
                    pTemp2 = judgeBasicInfoForInsertKpi(pTemp2, p);
                    pTemp2.put("kpiCode", newKpiCode);
                    pTemp2.put("nodeId", p.get("kpiCategoryId").toString());
                    pTemp2.put("kpiUsed", p.get("kpiUsed").toString());
                    pTemp2.put("acctfg", p.get("dataSrc").toString());
                    pTemp2.put("applyType", p.get("applyType").toString());
                    pTemp2.put("sumWay", sumWay);
                    pTemp2.put("isminu", p.get("isminu").toString());
                    pTemp2.put("exchType", p.get("exchType").toString());
                    pTemp2.put("bizLine", p.get("bizLine").toString());
                    
				    // 获取当前日期
				    Date nowDate = new Date();
				    // 将当前日期格式化成对应的形式
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				    // currentDay is today with the time removed, produced by formatting and then
				    // parsing with "yyyy-MM-dd".
				    String currentDay = sdf.format(nowDate).toString();
				    pTemp2.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
				    
				    // currencyColumns is set from the first row, or to "" when that row has no
				    // value. When the query returns no rows the key is left absent.
				    List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", pTemp2);
				    if (null!=currencyColumns && currencyColumns.size()>0) {
				    	param = (HashMap<String, Object>) currencyColumns.get(0);
				    	if (null != param) {
				    		if (null != param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())) {
				    			pTemp2.put("currencyColumns", param.get("currencyColumns").toString());
				    		} else {
				    			pTemp2.put("currencyColumns", "");
				    		}
				    	} else {
				    		pTemp2.put("currencyColumns", "");
				    	}
				    }
				    String kpiId = "";
                    // An existing KPI id for this code means an update: the KPI row is marked
                    // through updateMoKpiInfoValueForNotUsed, its old rule rows are deleted, and
                    // one rule row per date range is inserted. Without an id,
                    // insertMoKpiBaseWhenKpiIdIsNotExisted allocates a new one.
                    List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", pTemp2);
                    if (null!=kpiIds && kpiIds.size()>0) {
                    	param = (HashMap<String, Object>) kpiIds.get(0);
                    	kpiId = param.get("kpiId").toString();
                    	pTemp2.put("kpiId", kpiId);
                    	// The code is listed before the update runs, so it appears in allKpiCode
                    	// even when the update then fails.
                    	allKpiCode += pTemp2.get("kpiCode").toString() + ",";
                    	int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", pTemp2);
                		//若更新失败，置失败标志并结束循环
                		if (result < 0) {
                			// A negative row count is treated as failure. This break leaves the
                			// loop over rule codes, so later codes are not written.
                			flag = "0";
                			break;
                		} else {
                			result = 0;
                		}
                    	//删除已存在的kpiId对应的规则
                        result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", pTemp2);
                		//若删除失败，置失败标志并结束循环
                		if (result < 0) {
                			flag = "0";
                			break;
                		} else {
                			result = 0;
                		}
                		
                        // Ranges are split on "," and conditions on ",,,", so index j pairs range
                        // j with condition j. Example: startDate "2020-01-01,2021-01-01" with
                        // ruleCondition "A,,,B" gives two rule rows, A then B. The condition
                        // arrays must have at least as many entries as startDates.
                        String[] startDates = p.get("startDate").toString().split(",");
                        String[] endDates = p.get("endDate").toString().split(",");
                        String[] ruleConditions = null;
                        if (null != p.get("ruleCondition") && !"".equals(p.get("ruleCondition").toString())) {
                        	ruleConditions = p.get("ruleCondition").toString().split(",,,");
                        }
                        String[] ruleConditionViews = null;
                        if (null != p.get("ruleConditionView") && !"".equals(p.get("ruleConditionView").toString())) {
                        	ruleConditionViews = p.get("ruleConditionView").toString().split(",,,");
                        }
                        String[] ruleConditionUs = p.get("ruleConditionU").toString().split(",,,");
                        for(int j = 0; j < startDates.length; j++) {
                        	// The rule id is re-read before every insert as the query result plus
                        	// one, or 1 when the query returns null. Ids keep growing only if that
                        	// query sees rows inserted earlier in the same session.
                        	Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", p);
                            if (null==ruleId) {
                            	ruleId = 1;
                            } else {
                            	ruleId++;
                            }
                            pTemp2.put("ruleId", ruleId);
                            // StringUtil.asDate parses each range bound with the "yyyy-MM-dd"
                            // pattern.
                            pTemp2.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
                            pTemp2.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
                            // A blank ruleCondition stores "" for both condition and view. The
                            // view array is indexed only when conditions exist.
                            if (null!=ruleConditions && ruleConditions.length>0) {
                            	pTemp2.put("ruleConditionView", ruleConditionViews[j]);
                                pTemp2.put("ruleCondition", ruleConditions[j]);
                            } else {
                            	pTemp2.put("ruleConditionView", "");
                                pTemp2.put("ruleCondition", "");
                            }
                            if (null!=ruleConditionUs && ruleConditionUs.length>0) {
                            	pTemp2.put("ruleConditionU", ruleConditionUs[j]);
                            } else {
                            	pTemp2.put("ruleConditionU", "");
                            }
                            result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", pTemp2);
                            //若插入失败，置失败标志并结束循环
                    		if (result < 0) {
                    			flag = "0";
                    			// This break leaves only the date-range loop. The rule-code loop
                    			// goes on to the next code with flag already "0".
                    			break;
                    		} else {
                    			result = 0;
                    		}
                        }
                    } else {
                    	//新增时，执行新增的方法
                    	String[] res = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode, pTemp2, p);
                		if (res[0].equals("1")) {
                			allKpiCode = res[1];
                		} else {
                			flag = "0";
                		}
                    }
                    
                } else {
                	//规则名不含"."时，按规则序号生成KPI编号
                	String newKpiCode = "";
                	
                	//获取对应的KPI编号
                	p.put("sumWay", sumWay);
                	// Puts sumWay and the user's corp code (as areaNo) into the caller's map. Both
                	// persist after return and replace any areaNo the request supplied.
                	p.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                    // An existing KPI for this base name and sum way supplies the main code. The
                    // new code is main code, sum-way letter, two-digit sort number and "00".
                    // Example: "31B00012", "A" and sortNo "3" give "31B00012A0300".
                    List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWay", p);
                    if (dbs.size()>0) {
                        param = (HashMap<String, Object>) dbs.get(0);
                        newKpiCode += (param.get("mainKpiCode").toString() + sumWay);
                        param.clear();
                        // Removing the last character strips the sum-way letter just appended,
                        // giving back the bare main code.
                        pTemp2.put("mainKpiCode", newKpiCode.substring(0, newKpiCode.length() - 1));
                        pTemp.put("dataSrc", p.get("dataSrc").toString());
                        pTemp.put("colNameP", nameStr);
                        // The column's metadata row, matched on data source and column name,
                        // supplies the rule, sort number and display name. A one-digit sort number
                        // gets a leading zero to keep the code width.
                        List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", pTemp);
                        if(sortNos.size()>0) {
                        	param = (HashMap<String, Object>) sortNos.get(0);
                        	if (param.get("sortNo").toString().length()<2) {
                        		newKpiCode += ("0" + param.get("sortNo").toString() + "00");
                        	} else {
                        		newKpiCode += (param.get("sortNo").toString() + "00");
                        	}
                        	pTemp2.put("kpiSortNo", "00");
                        	pTemp2.put("rule", param.get("rule").toString());
                            pTemp2.put("ruleSortNo", param.get("sortNo").toString());
                            pTemp2.put("ruleView", param.get("ruleView").toString());
                            if (sumWay.equals("B")) {
                            	pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + param.get("ruleView").toString() + "_会计");
                            } else {
                            	pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + param.get("ruleView").toString());
                            }
                        }
                        pTemp2.put("mainKpiName", p.get("kpiName").toString());
                    
                        pTemp2 = judgeBasicInfoForInsertKpi(pTemp2, p);
                        pTemp2.put("kpiCode", newKpiCode);
                        pTemp2.put("nodeId", p.get("kpiCategoryId").toString());
                        pTemp2.put("kpiUsed", p.get("kpiUsed").toString());
                        pTemp2.put("acctfg", p.get("dataSrc").toString());
                        pTemp2.put("applyType", p.get("applyType").toString());
                        pTemp2.put("sumWay", sumWay);
                        pTemp2.put("isminu", p.get("isminu").toString());
                        pTemp2.put("exchType", p.get("exchType").toString());
                        pTemp2.put("bizLine", p.get("bizLine").toString());
                    
				        // 获取当前日期
				        Date nowDate = new Date();
				        // 将当前日期格式化成对应的形式
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				        String currentDay = sdf.format(nowDate).toString();
				        pTemp2.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
				    
				        List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", pTemp2);
				        if (null!=currencyColumns && currencyColumns.size()>0) {
				    	    param = (HashMap<String, Object>) currencyColumns.get(0);
				    	    if (null != param) {
				    		    if (null != param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())) {
				    			    pTemp2.put("currencyColumns", param.get("currencyColumns").toString());
				    		    } else {
				    			    pTemp2.put("currencyColumns", "");
				    		    }
				    	    } else {
				    		    pTemp2.put("currencyColumns", "");
				    	    }
				        }
				        String kpiId = "";
                        List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", pTemp2);
                        if (null!=kpiIds && kpiIds.size()>0) {
                    	    param = (HashMap<String, Object>) kpiIds.get(0);
                    	    kpiId = param.get("kpiId").toString();
                    	    pTemp2.put("kpiId", kpiId);
                    	    allKpiCode += pTemp2.get("kpiCode").toString() + ",";
                    	    int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", pTemp2);
                		    //若更新失败，置失败标志并结束循环
                		    if (result < 0) {
                			    flag = "0";
                			    break;
                		    } else {
                			    result = 0;
                		    }
                    	    //删除已存在的kpiId对应的规则
                            result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", pTemp2);
                		    //若删除失败，置失败标志并结束循环
                		    if (result < 0) {
                			    flag = "0";
                			    break;
                		    } else {
                			    result = 0;
                		    }
                		
                            String[] startDates = p.get("startDate").toString().split(",");
                            String[] endDates = p.get("endDate").toString().split(",");
                            String[] ruleConditions = null;
                            if (null != p.get("ruleCondition") && !"".equals(p.get("ruleCondition").toString())) {
                        	    ruleConditions = p.get("ruleCondition").toString().split(",,,");
                            }
                            String[] ruleConditionViews = null;
                            if (null != p.get("ruleConditionView") && !"".equals(p.get("ruleConditionView").toString())) {
                        	    ruleConditionViews = p.get("ruleConditionView").toString().split(",,,");
                            }
                            String[] ruleConditionUs = p.get("ruleConditionU").toString().split(",,,");
                            for(int j = 0; j < startDates.length; j++) {
                        	    Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", p);
                                if (null==ruleId) {
                            	    ruleId = 1;
                                } else {
                            	    ruleId++;
                                }
                                pTemp2.put("ruleId", ruleId);
                                pTemp2.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
                                pTemp2.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
                                if (null!=ruleConditions && ruleConditions.length>0) {
                            	    pTemp2.put("ruleConditionView", ruleConditionViews[j]);
                                    pTemp2.put("ruleCondition", ruleConditions[j]);
                                } else {
                            	    pTemp2.put("ruleConditionView", "");
                                    pTemp2.put("ruleCondition", "");
                                }
                                if (null!=ruleConditionUs && ruleConditionUs.length>0) {
                            	    pTemp2.put("ruleConditionU", ruleConditionUs[j]);
                                } else {
                            	    pTemp2.put("ruleConditionU", "");
                                }
                                result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", pTemp2);
                                //若插入失败，置失败标志并结束循环
                    		    if (result < 0) {
                    			    flag = "0";
                    			    break;
                    		    } else {
                    			    result = 0;
                    		    }
                            }
                        } else {
                    	    //新增时，执行新增的方法
                    	    String[] res = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode, pTemp2, p);
                		    if (res[0].equals("1")) {
                			    allKpiCode = res[1];
                		    } else {
                			    flag = "0";
                		    }
                        }
                    
                    } else {
                	    // With no existing KPI, the main code computed by insertNewKpiTypeB is
                	    // used, so a first save produces codes like "31B00012A0300" from the fresh
                	    // sequence.
                	    newKpiCode += (mainKpiCode + sumWay);
                	    pTemp2.put("mainKpiCode", mainKpiCode);
                	    pTemp.put("dataSrc", p.get("dataSrc").toString());
                        pTemp.put("colNameP", nameStr);
                        List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", pTemp);
                        if(sortNos.size()>0) {
                    	    param = (HashMap<String, Object>) sortNos.get(0);
                    	    if (param.get("sortNo").toString().length()<2) {
                    		    newKpiCode += ("0" + param.get("sortNo").toString() + "00");
                    	    } else {
                    		    newKpiCode += (param.get("sortNo").toString() + "00");
                    	    }
                    	    pTemp2.put("kpiSortNo", "00");
                    	    pTemp2.put("rule", param.get("rule").toString());
                            pTemp2.put("ruleSortNo", param.get("sortNo").toString());
                            pTemp2.put("ruleView", param.get("ruleView").toString());
                            if (sumWay.equals("B")) {
                        	    pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + param.get("ruleView").toString() + "_会计");
                            } else {
                        	    pTemp2.put("kpiName", p.get("kpiName").toString() + "_" + param.get("ruleView").toString());
                            }
                        }
                        pTemp2.put("mainKpiName", p.get("kpiName").toString());
                    
                        pTemp2 = judgeBasicInfoForInsertKpi(pTemp2, p);
                        pTemp2.put("kpiCode", newKpiCode);
                        pTemp2.put("nodeId", p.get("kpiCategoryId").toString());
                        pTemp2.put("kpiUsed", p.get("kpiUsed").toString());
                        pTemp2.put("acctfg", p.get("dataSrc").toString());
                        pTemp2.put("applyType", p.get("applyType").toString());
                        pTemp2.put("sumWay", sumWay);
                        pTemp2.put("isminu", p.get("isminu").toString());
                        pTemp2.put("exchType", p.get("exchType").toString());
                        pTemp2.put("bizLine", p.get("bizLine").toString());
                    
				        // 获取当前日期
				        Date nowDate = new Date();
				        // 将当前日期格式化成对应的形式
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				        String currentDay = sdf.format(nowDate).toString();
				        pTemp2.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
				    
				        List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", pTemp2);
				        if (null!=currencyColumns && currencyColumns.size()>0) {
				    	    param = (HashMap<String, Object>) currencyColumns.get(0);
				    	    if (null != param) {
				    		    if (null != param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())) {
				    			    pTemp2.put("currencyColumns", param.get("currencyColumns").toString());
				    		    } else {
				    			    pTemp2.put("currencyColumns", "");
				    		    }
				    	    } else {
				    		    pTemp2.put("currencyColumns", "");
				    	    }
				        }
				        String kpiId = "";
                        List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", pTemp2);
                        if (null!=kpiIds && kpiIds.size()>0) {
                    	    param = (HashMap<String, Object>) kpiIds.get(0);
                    	    kpiId = param.get("kpiId").toString();
                    	    pTemp2.put("kpiId", kpiId);
                    	    allKpiCode += pTemp2.get("kpiCode").toString() + ",";
                    	    int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", pTemp2);
                		    //若更新失败，置失败标志并结束循环
                		    if (result < 0) {
                			    flag = "0";
                			    break;
                		    } else {
                			    result = 0;
                		    }
                    	    //删除已存在的kpiId对应的规则
                            result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", pTemp2);
                		    //若删除失败，置失败标志并结束循环
                		    if (result < 0) {
                			    flag = "0";
                			    break;
                		    } else {
                			    result = 0;
                		    }
                		
                            String[] startDates = p.get("startDate").toString().split(",");
                            String[] endDates = p.get("endDate").toString().split(",");
                            String[] ruleConditions = null;
                            if (null != p.get("ruleCondition") && !"".equals(p.get("ruleCondition").toString())) {
                        	    ruleConditions = p.get("ruleCondition").toString().split(",,,");
                            }
                            String[] ruleConditionViews = null;
                            if (null != p.get("ruleConditionView") && !"".equals(p.get("ruleConditionView").toString())) {
                        	    ruleConditionViews = p.get("ruleConditionView").toString().split(",,,");
                            }
                            String[] ruleConditionUs = p.get("ruleConditionU").toString().split(",,,");
                            for(int j = 0; j < startDates.length; j++) {
                        	    Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", p);
                                if (null==ruleId) {
                            	    ruleId = 1;
                                } else {
                            	    ruleId++;
                                }
                                pTemp2.put("ruleId", ruleId);
                                pTemp2.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
                                pTemp2.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
                                if (null!=ruleConditions && ruleConditions.length>0) {
                            	    pTemp2.put("ruleConditionView", ruleConditionViews[j]);
                                    pTemp2.put("ruleCondition", ruleConditions[j]);
                                } else {
                            	    pTemp2.put("ruleConditionView", "");
                                    pTemp2.put("ruleCondition", "");
                                }
                                if (null!=ruleConditionUs && ruleConditionUs.length>0) {
                            	    pTemp2.put("ruleConditionU", ruleConditionUs[j]);
                                } else {
                            	    pTemp2.put("ruleConditionU", "");
                                }
                                result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", pTemp2);
                                //若插入失败，置失败标志并结束循环
                    		    if (result < 0) {
                    			    flag = "0";
                    			    break;
                    		    } else {
                    			    result = 0;
                    		    }
                            }
                        } else {
                    	    //新增时，执行新增的方法
                    	    String[] res = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode, pTemp2, p);
                		    if (res[0].equals("1")) {
                			    allKpiCode = res[1];
                		    } else {
                			    flag = "0";
                		    }
                        }
                    }
                }
                // Clearing pTemp2 keeps this rule code's fields, such as kpiId or ruleCondition,
                // out of the next one.
                pTemp2.clear();
               
            }

        } catch (Exception e) {
            // Any exception fails the sum way and returns the list as it was passed in, so codes
            // written during this call are not reported.
            e.printStackTrace();
        	ret[0] = "0";
        	return ret;
        }
    	ret[0] = flag;
    	ret[1] = allKpiCode;
    	return ret;
    }

	/*
	 * Builds KPI rows for each rule code under one summing method (sumWay). Most values are read from
	 * the caller's map with toString(), so a missing key throws, and the exception is caught at the
	 * end of the method.
	 */
	// 按口径新增类型B的Kpi（Kpi编号已存在时）
	public String[] insertNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(String allKpiCode,String mainKpiCode,String sumWay,
																		   HashMap<String, Object> map) {
		// Variant of insertNewKpiTypeBAccordingToSumWay for a KPI whose code already exists. Codes
		// and the main code come from the map instead of being derived, and sum way B gets no name
		// suffix.
		String flag = "1";
		String[] ret = new String[2];
		ret[0] = flag;
		ret[1] = allKpiCode;
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object>  queryMap= new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		// 规则编号
		String ruleCodeAll;
		try {
			// Duplicates are removed with a list, which keeps first-seen order. Example:
			// "AMT,AMT,AMT.CNY" becomes ["AMT","AMT.CNY"].
			ruleCodeAll = getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(),sumWay);
			String ruleCodeAlls[] =  ruleCodeAll.split(",");
			List<String> list = new ArrayList<String>();
			// 去重
			for(int i=0;i<ruleCodeAlls.length;i++){
				if(!list.contains(ruleCodeAlls[i])){
					list.add(ruleCodeAlls[i]);
				}
			}
			ruleCodeAlls = new String[list.size()];
			for(int i=0;i<list.size();i++){
				ruleCodeAlls[i] = list.get(i);
			}
			for(int i=0;i<ruleCodeAlls.length ;i++){
				// 规则编码带附属项（含“.”）
				if(ruleCodeAlls[i].indexOf(".")!=-1){
					String newKpiCode = "";
					String firstName = ruleCodeAlls[i].split("\\.")[0];
					String sencondName = ruleCodeAlls[i].split("\\.")[1];
					// 根据Kpi名称查询附属Kpi
					queryMap.put("kpiName", map.get("kpiName").toString() +"_"+ firstName);
					// Unlike the new-code path, this lookup carries no areaNo, and the name is the
					// base name plus the column with no suffix.
					List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi",queryMap);
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The code starts from the map's kpiCode, and the rule fields come from
						// the map rather than from the found row. The row only decides that they
						// are copied.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						insertMap.put("rule", map.get("rule").toString());
						insertMap.put("ruleView", map.get("ruleView").toString());
						insertMap.put("ruleSortNo", map.get("ruleSortNo").toString());
						param.clear();
						queryMap.clear();
					}
					// 根据sencondName查询paraNa、paraCd
					queryMap.put("sencondName", sencondName);
					// If nothing was found above, queryMap still holds kpiName when sencondName is
					// added for this query.
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
					if(paraCds.size()>0){
						param = (HashMap<String, Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						// Appends the parameter code to the map's code. With no parameter row, the
						// code stays as the map's kpiCode, or empty if the first lookup failed.
						newKpiCode += param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("acctfg", map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					// 口径
					insertMap.put("sumWay", sumWay);
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
					if(null!=currencyColumns && currencyColumns.size()>0){
						param = (HashMap<String, Object>) currencyColumns.get(0);
						if(null!=param){
							if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
								insertMap.put("currencyColumns", param.get("currencyColumns").toString());
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						else{
							insertMap.put("currencyColumns", "");
						}
					}
					// 判断数据库中是否存在这条Kpi编号
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
					// Kpi编号非空
					if(null!=kpiIds && kpiIds.size()>0){
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode += insertMap.get("kpiCode").toString()+",";
						// 将老Kpi置为未使用
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
						// Same update, delete and re-insert sequence as the new-code path. A
						// negative count breaks out of the rule-code loop.
						if(result<0){
							flag = "0";
							break;
						}
						result = 0;
						//1. 删除老Kpi基本信息
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
						if(result<0){
							flag = "0";
							break;
						}
						result = 0;
						//2. 按起止日逐条新增Kpi基本信息
						// 起始日，以逗号分隔
						String startDates[] = map.get("startDate").toString().split(",");
						// 终止日，以逗号分隔
						String endDates[] = map.get("endDate").toString().split(",");
						// 规则条件,,,
						String ruleConditions[] = null;
						if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						// 规则条件（展示格式）,,,
						String ruleConditionViews[] = null;
						if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						// 独立授权规则条件,,,
						String ruleConditionUs[] = null;
						// Here ruleConditionU is checked for null and empty before splitting, so a
						// missing custom rule stores "" for every range.
						if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						}
						for(int j=0;j<startDates.length;j++){
							// 规则ID每次递增
							Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null == ruleId){
								ruleId = 1;
							}
							else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null!=ruleConditions && ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}
							else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							// 独立授权校验规则
							if(null!=ruleConditionUs && ruleConditionUs.length>0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							}
							else{
								insertMap.put("ruleConditionU", "");
							}
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}
					// Kpi编号不存在，整组新增
					else{
						String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
						if(res[0].equals("1")){
							allKpiCode = res[1];
						}
						else{
							flag = "0";
						}
					}
					insertMap.clear();
				}
				else{
					// 单条规则
					String newKpiCode = "";
					// 按口径查询已存在的Kpi
					map.put("sumWay", sumWay);
					// sumWay is written into the caller's map, where it stays after return. Both
					// outcomes of this lookup build the same row, from the map's kpiCode and
					// mainKpiCode plus the column's metadata.
					List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWay",map);
					// 存在
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The code is the map's kpiCode unchanged; no sort number or sum-way
						// letter is appended here.
						newKpiCode = map.get("kpiCode").toString();
						// 清空无用数据
						param.clear();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						// 根据规则编码查询规则、序号及展示名
						queryMap.put("dataSrc", map.get("dataSrc").toString());
						queryMap.put("colNameP", ruleCodeAlls[i]);
						List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo",queryMap);
						// 规则存在
						if(sortNos.size()>0){
							param = (HashMap<String, Object>) sortNos.get(0);
							insertMap.put("kpiSortNo", "00");
							insertMap.put("rule", param.get("rule").toString());
							insertMap.put("ruleSortNo", param.get("sortNo").toString());
							insertMap.put("ruleView", param.get("ruleView").toString());
							// No "_会计" suffix is added, so the A and B sets of an existing KPI
							// share this name.
							insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());
						}
						insertMap.put("mainKpiName", map.get("kpiName").toString());
						insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiCode", newKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("acctfg", map.get("dataSrc").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						// 口径
						insertMap.put("sumWay", sumWay);
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("exchType", map.get("exchType").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
						List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
						if(null!=currencyColumns && currencyColumns.size()>0){
							param = (HashMap<String, Object>) currencyColumns.get(0);
							if(null!=param){
								if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
									insertMap.put("currencyColumns", param.get("currencyColumns").toString());
								}
								else{
									insertMap.put("currencyColumns", "");
								}
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						// 判断数据库中是否存在这条Kpi编号
						String kpiId = "";
						List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
						// Kpi编号非空
						if(null!=kpiIds && kpiIds.size()>0){
							param = (HashMap<String, Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							allKpiCode += insertMap.get("kpiCode").toString()+",";
							// 将老Kpi置为未使用
							int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//2. 按起止日逐条新增Kpi基本信息
							// 起始日，以逗号分隔
							String startDates[] = map.get("startDate").toString().split(",");
							// 终止日，以逗号分隔
							String endDates[] = map.get("endDate").toString().split(",");
							// 规则条件,,,
							String ruleConditions[] = null;
							if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							// 规则条件（展示格式）,,,
							String ruleConditionViews[] = null;
							if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// 独立授权规则条件,,,
							String ruleConditionUs[] = null;
							if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
								ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
							}
							for(int j=0;j<startDates.length;j++){
								// 规则ID每次递增
								Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
								if(null == ruleId){
									ruleId = 1;
								}
								else{
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
								if(null!=ruleConditions && ruleConditions.length>0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
									insertMap.put("ruleCondition", ruleConditions[j]);
								}
								else{
									insertMap.put("ruleConditionView", "");
									insertMap.put("ruleCondition", "");
								}
								// 独立授权校验规则
								if(null!=ruleConditionUs && ruleConditionUs.length>0){
									insertMap.put("ruleConditionU", ruleConditionUs[j]);
								}
								else{
									insertMap.put("ruleConditionU", "");
								}
								result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
								if(result<0){
									flag = "0";
									break;
								}
								result = 0;
							}
						}
						// Kpi编号不存在，整组新增
						else{
							String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
							if(res[0].equals("1")){
								allKpiCode = res[1];
							}
							else{
								flag = "0";
							}
						}
					}
					// 不存在
					else{
						// Builds the same row as the branch above, from the map's kpiCode and
						// mainKpiCode plus the column's metadata.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						// 根据规则编码查询规则编号
						queryMap.put("dataSrc", map.get("dataSrc").toString());
						queryMap.put("colNameP", ruleCodeAlls[i]);
						List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo",queryMap);
						// 规则存在
						if(sortNos.size()>0){
							param = (HashMap<String, Object>) sortNos.get(0);
							insertMap.put("kpiSortNo", "00");
							insertMap.put("rule", param.get("rule").toString());
							insertMap.put("ruleSortNo", param.get("sortNo").toString());
							insertMap.put("ruleView", param.get("ruleView").toString());
							insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());
						}
						insertMap.put("mainKpiName", map.get("kpiName").toString());
						insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiCode", newKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("acctfg", map.get("dataSrc").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						// 口径
						insertMap.put("sumWay", sumWay);
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("exchType", map.get("exchType").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
						List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
						if(null!=currencyColumns && currencyColumns.size()>0){
							param = (HashMap<String, Object>) currencyColumns.get(0);
							if(null!=param){
								if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
									insertMap.put("currencyColumns", param.get("currencyColumns").toString());
								}
								else{
									insertMap.put("currencyColumns", "");
								}
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						// 判断数据库中是否存在这条Kpi编号
						String kpiId = "";
						List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
						// Kpi编号非空
						if(null!=kpiIds && kpiIds.size()>0){
							param = (HashMap<String, Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							allKpiCode += insertMap.get("kpiCode").toString()+",";
							// 将老Kpi置为未使用
							int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//1. 删除老Kpi基本信息
							result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//2. 按起止日逐条新增Kpi基本信息
							// 起始日，以逗号分隔
							String startDates[] = map.get("startDate").toString().split(",");
							// 终止日，以逗号分隔
							String endDates[] = map.get("endDate").toString().split(",");
							// 规则条件,,,
							String ruleConditions[] = null;
							if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							// 规则条件（展示格式）,,,
							String ruleConditionViews[] = null;
							if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// 独立授权规则条件,,,
							String ruleConditionUs[] = null;
							if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
								ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
							}
							for(int j=0;j<startDates.length;j++){
								// 规则ID每次递增
								Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
								if(null == ruleId){
									ruleId = 1;
								}
								else{
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
								if(null!=ruleConditions && ruleConditions.length>0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
									insertMap.put("ruleCondition", ruleConditions[j]);
								}
								else{
									insertMap.put("ruleConditionView", "");
									insertMap.put("ruleCondition", "");
								}
								// 独立授权校验规则
								if(null!=ruleConditionUs && ruleConditionUs.length>0){
									insertMap.put("ruleConditionU", ruleConditionUs[j]);
								}
								else{
									insertMap.put("ruleConditionU", "");
								}
								result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
								if(result<0){
									flag = "0";
									break;
								}
								result = 0;
							}
						}
						// Kpi编号不存在，整组新增
						else{
							String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
							if(res[0].equals("1")){
								allKpiCode = res[1];
							}
							else{
								flag = "0";
							}
						}
					}
					// Cleared after each rule code so that no field leaks into the next.
					insertMap.clear();
				}

			}
		} catch (Exception e) {
			// Same failure return as the new-code writer: flag "0" and the incoming list.
			e.printStackTrace();
			ret[0] = "0";
			return ret;
		}
		ret[0] = flag;
		ret[1] = allKpiCode;
		return ret;
	}

	/**
	 * Inserts a base KPI info row with a fresh id, then one rule row per date range. A failed info
	 * insert sets flag "0", but the rule rows are still attempted.
	 */
	public String[] insertMoKpiBaseWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String, Object> insertMap,HashMap<String, Object> map) {
		Integer kpiId = null;
		String flag = "1";
		String[] res = {flag,allKpiCode};
		try {
			// The new id is the query result plus one, or 1 when it returns null. It goes into
			// insertMap so the rule rows reference it.
			kpiId = (Integer)
					this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
					
			if(null==kpiId){
				kpiId = 1;
			}else{
				kpiId = kpiId+1;
			}
			insertMap.put("kpiId", kpiId);
			// The code is listed before the insert, so it is reported even if the insert fails.
			allKpiCode += insertMap.get("kpiCode").toString()+",";
			// A non-negative row count counts as success here, whereas the derived writers require
			// at least one row.
			int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed", insertMap);
			if(result>=0){
				result=0;
			}else{
				flag = "0";
			}
			String[] startDates = map.get("startDate").toString().split(",");
			String[] endDates = map.get("endDate").toString().split(",");
			String[] ruleConditions = null ;
			if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
				ruleConditions = map.get("ruleCondition").toString().split(",,,");
			}
			
			String[] ruleConditionViews = null ;
			if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
				ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
			}
			
			//如果是U类型规则，在规则表中记录规则信息
			String[] ruleConditionUs = null ;
			if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
				ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
			}
			
			// Rule ids are re-read and incremented per range as in the other writers. Range j
			// takes condition j, view j and custom rule j.
			for(int j = 0;j<startDates.length;j++){
			
				 Integer ruleId = (Integer)
				this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
				if(ruleId==null) {
					ruleId = 1;
				}
				else {
					ruleId = ruleId+1;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
				// When conditions exist, the views must split into at least as many pieces;
				// otherwise indexing throws and the catch returns failure.
				if(null!=ruleConditions && ruleConditions.length >0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleConditionView", "");
					insertMap.put("ruleCondition", "");
				}
				if(null!=ruleConditionUs && ruleConditionUs.length >0){
					insertMap.put("ruleConditionU", ruleConditionUs[j]);
				}else{
					insertMap.put("ruleConditionU", "");
				}
				result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
				if(result<0){
					flag = "0";  
					break;
				}else{
					result=0;
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			res[0]="0";  
			return res;
		}
		res[0]=flag;
		res[1]=allKpiCode;
		return res;
	}
	
	
	// 判断入库的sysId，taskId，areaNo，orgNo，managerNo，privateFlag 是否为空，如果为空则用默认值
	public HashMap<String, Object> judgeBasicInfoForInsertKpi(HashMap<String, Object> insertMap,HashMap<String, Object> map){	
		// Fills the ownership fields of insertMap and returns the same instance. sysId and taskId
		// use the map's value or the actor defaults. areaNo is always the user's corp code. orgNo
		// and managerNo fall back to the user's dept and user codes.
		if( null == map.get("sysId") ){
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else if(  "".equals(map.get("sysId").toString()) ){
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else{
			insertMap.put("sysId", map.get("sysId").toString());
		}		
		if( null == map.get("taskId")){
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else if(  "".equals(map.get("taskId").toString()) ){
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else{
			insertMap.put("taskId", map.get("taskId").toString());
		}		
		// areaNo is overwritten with the user's corp code, whatever the map holds.
		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		if( null == map.get("orgNo")){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else if(  "".equals(map.get("orgNo").toString()) ){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else{
			insertMap.put("orgNo", map.get("orgNo").toString());
		}		
		if( null == map.get("managerNo")){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else if(  "".equals(map.get("managerNo").toString()) ){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else{
			insertMap.put("managerNo", map.get("managerNo").toString());
		}		
		//如果是0000机构创建的指标，我们设置指标是 公共的。如果是本分行机构创建的指标，我们设置为是 私有的。通过地图中传过来的privateFlag判断， 1 为私有，0为公共。
		if( null != map.get("privateFlag")&& !"".equals(map.get("privateFlag").toString()) ){
			// A user whose area number is "0000" always gets privateFlag "0". Any other user gets
			// the map's privateFlag, or "1" when it is missing or empty.
			if( "0000".equals(UserAuthenticator.currentAuthenticator().getUser().getAreano())){
				
				insertMap.put("privateFlag", "0");
			}else{
				insertMap.put("privateFlag", map.get("privateFlag").toString());
			}
		}else{
			if( "0000".equals(UserAuthenticator.currentAuthenticator().getUser().getAreano())){
				
				insertMap.put("privateFlag", "0");
			}else{
				insertMap.put("privateFlag", "1");
			}
		}		
		return insertMap;
	}
	/**
	 * Writes a new derived KPI: the main KPI named after kpiName plus one attached KPI per
	 * parameter code, as listed by getRealRuleCodeAllForDeriveKpi. Each is updated in place when
	 * its code already has a KPI id, otherwise inserted with a new id. Each gets one rule row per
	 * date range.
	 */
	public String[] insertNewKpiTypeC(HashMap<String, Object> map) {
		String allKpiCode = "";
		String flag = "1";
		HashMap<String, Object> param = new HashMap<>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		try{
			String tongjiRule = this.getRealRuleCodeAllForDeriveKpi(map);//获取标准指标编码
			String[] tongjiRules = tongjiRule.split(",");
			for(int i = 0 ;i<tongjiRules.length;i++)
			{
			// A dotted "name.para" entry becomes an attached KPI derived from the existing derived
			// KPI of that name. Its code drops the last two characters and adds the parameter
			// code; its main code drops the last five. Example: "31C00007A0000" with paraCd "05"
			// gives code "31C00007A0005" and main code "31C00007".
			if(tongjiRules[i].indexOf(".")!=-1){
				String newKpiCode  ="";//取出的主指标编码
				String sencondName = tongjiRules[i].split("\\.")[1];//获取附属指标名称
				queryMap.put("kpiName", map.get("kpiName").toString());
				queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//获取主指标编码
				List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
				if(dbs.size() > 0){
					param = (HashMap<String, Object>)(dbs.get(0));
					newKpiCode +=  param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-2);
					insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-5));
					param.clear();
					// If no derived KPI of this name exists, the code starts empty and queryMap
					// keeps kpiName and areaNo for the parameter query.
					queryMap.clear();
				}
				queryMap.put("sencondName", sencondName);//获取附属指标编码
				List paraCds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
				if(paraCds.size() > 0){
					param = (HashMap<String, Object>)(paraCds.get(0));
					newKpiCode +=  param.get("paraCd").toString();
					insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
					insertMap.put("kpiSortNo", param.get("paraCd").toString());
					
				}
				
			insertMap.put("mainKpiName", map.get("kpiName").toString());
			insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
			insertMap.put("kpiCode",newKpiCode);
			insertMap.put("nodeId", map.get("kpiCategoryId").toString());
			insertMap.put("kpiUsed", map.get("kpiUsed").toString());
			insertMap.put("applyType", map.get("applyType").toString());
			// Derived KPIs always use sum way "A".
			insertMap.put("sumWay", "A");
			insertMap.put("isminu", map.get("isminu").toString());
			insertMap.put("bizLine", map.get("bizLine").toString());
				Date nowDate = new Date(); 
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String currentDay=sdf.format(nowDate).toString();
				insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));

			String kpiId = "";
			List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
			if(null!=kpiIds && kpiIds.size() > 0){
				param = (HashMap<String, Object>)(kpiIds.get(0));
				kpiId = param.get("kpiId").toString();
				insertMap.put("kpiId", kpiId);
				allKpiCode+=insertMap.get("kpiCode").toString()+",";
				// Here the update must touch at least one row. Zero or a negative count fails and
				// breaks out of the loop over entries.
				int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
				if(result>0){
					result=0;
				}else{
					flag = "0";  
					break;
				}
				
				result=0;
				
				// Old derived rule rows are deleted before the new ranges are inserted, so the
				// rule set is replaced as a whole.
				result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
				if(result<0){
					flag = "0";  
					break;
				}else{
					result=0;
				}
				String[] startDates = map.get("startDate").toString().split(",");
				String[] endDates = map.get("endDate").toString().split(",");
				String[] ruleConditions = null ;
				if( null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()) ){
					ruleConditions = map.get("ruleCondition").toString().split(",,,");
				}
				
				String[] ruleConditionViews = null ;
				if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
					ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
				}
	
				for(int j = 0;j<startDates.length;j++){
					Integer ruleId = (Integer)
					this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
					if(null==ruleId ) {
						ruleId = 1;
					}
					else {
						ruleId = ruleId+1;
					}
					insertMap.put("ruleId", ruleId);
					insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
					insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
					
					if(null!=ruleConditions && ruleConditions.length >0){
						insertMap.put("ruleCondition", ruleConditions[j]);
					}else{
						insertMap.put("ruleCondition","");
					}
					if(null!=ruleConditionViews && ruleConditionViews.length >0){
						insertMap.put("ruleConditionView", ruleConditionViews[j]);
					}else{
						insertMap.put("ruleConditionView", "");
					}
					result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
					// Every rule insert must add at least one row; otherwise the range loop stops
					// with flag "0".
					if(result<=0){
						flag = "0";  
						break;
					}else{
						result=0;
					}
				}
			}else{
				// With no existing id, insertMoKpiDeriveWhenKpiIdIsNotExisted allocates one and
				// inserts the info and rule rows.
				String[] res = insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
				if(res[0].equals("1")){
					allKpiCode = res[1];
				}else{
					flag = "0";  
				}
			}
			
			insertMap.clear();
			}else{
				// The main entry gets the area number plus "C" and the next sequence number, for
				// example "31C00008". The map's areaNo is replaced by the user's corp code only
				// after the sequence is computed.
				String kpiCode  ="";
				if( null == map.get("areaNo")){
					kpiCode += KpiImportActor_AREA_NO + "C" ;
				}else if(  "".equals(map.get("areaNo").toString()) ){
					kpiCode += KpiImportActor_AREA_NO+ "C" ;
				}else{
					kpiCode += map.get("areaNo").toString() + "C" ;
				}
				kpiCode = dealMainKpiCode(map, kpiCode, this.commonDao);
						map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
						List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForDeriveKpiOldMainKpiCodeInfo", map);
						// With no main KPI yet, the main code is the fresh one and the KPI code
						// appends "A0000", for example "31C00008A0000". A new KPI id is allocated.
						if(null==dbs  || dbs.size()<=0){
							insertMap.put("mainKpiCode", kpiCode);
							kpiCode += "A";
							Integer kpiId = (Integer)
							this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
								if(kpiId==null) {
									kpiId = 1;
								}
								else {
									kpiId = kpiId+1;
								}
								
							String nowKpiCode = kpiCode;
								// "A0000" is sum way A followed by a sort number and a parameter
								// code that are both "00", matching the layout of base codes.
								nowKpiCode+="0000";
							
							insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
							insertMap.put("kpiName", map.get("kpiName").toString());
							insertMap.put("mainKpiName", map.get("kpiName").toString());
							insertMap.put("kpiId", kpiId);
							insertMap.put("kpiCode", nowKpiCode);
							insertMap.put("nodeId", map.get("kpiCategoryId").toString());
							insertMap.put("kpiUsed", map.get("kpiUsed").toString());
							insertMap.put("bizLine", map.get("bizLine").toString());
							insertMap.put("applyType", map.get("applyType").toString());
							insertMap.put("isminu", map.get("isminu").toString());
							insertMap.put("kpiSortNo", "00");
							Date nowDate = new Date(); 
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							String currentDay=sdf.format(nowDate).toString();
							insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
							
								allKpiCode+=insertMap.get("kpiCode").toString()+",";
								
								// A negative count fails the main KPI and leaves the entry loop.
								int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed", insertMap);
								if(result<0){
									flag = "0";  
									break;
								}else{
									result=0;
								}
								
								String[] startDates = map.get("startDate").toString().split(",");
								String[] endDates = map.get("endDate").toString().split(",");
								String[] ruleConditions = null ;
								if( null != map.get("ruleCondition")&& !"".equals(map.get("ruleCondition").toString()) ){
									ruleConditions = map.get("ruleCondition").toString().split(",,,");
								}
								String[] ruleConditionViews = null ;
								if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
									ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
								}					 		 
								for(int j = 0;j<startDates.length;j++)
								{
									Integer ruleId = (Integer)
										this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
									if(null==ruleId) {
										ruleId = 1;
									}
									else {
										ruleId = ruleId+1;
									}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
								
								if(null!=ruleConditions && ruleConditions.length >0){
									insertMap.put("ruleCondition", ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition","");
								}
								if(null!=ruleConditionViews && ruleConditionViews.length >0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView", "");
								}
								
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
								if(result<0){
									flag = "0";  
									break;
								}else{
									result=0;
								}
							}
						}else{
							// A main KPI already exists, so its main code is reused with "A0000".
							// Its KPI id is looked up so the row is updated rather than
							// duplicated.
							param	= (HashMap<String, Object>)((dbs).get(0));
							
							kpiCode = param.get("mainKpiCode").toString();
							insertMap.put("mainKpiCode", kpiCode);
							param.clear();
							kpiCode += "A";
							String nowKpiCode = kpiCode;
								nowKpiCode+="0000";
							insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
							insertMap.put("kpiName", map.get("kpiName").toString());
							insertMap.put("mainKpiName", map.get("kpiName").toString());
							
							insertMap.put("kpiCode", nowKpiCode);
							insertMap.put("nodeId", map.get("kpiCategoryId").toString());
							insertMap.put("kpiUsed", map.get("kpiUsed").toString());
							insertMap.put("bizLine", map.get("bizLine").toString());
							insertMap.put("applyType", map.get("applyType").toString());
							insertMap.put("isminu", map.get("isminu").toString());
							insertMap.put("kpiSortNo", "00");
							Date nowDate = new Date(); 
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							String currentDay=sdf.format(nowDate).toString();
							insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
							String kpiId = "";
							List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
							if(null!=kpiIds && kpiIds.size() > 0){
								param = (HashMap<String, Object>)(kpiIds.get(0));
								kpiId = param.get("kpiId").toString();
								insertMap.put("kpiId", kpiId);
								
								allKpiCode+=insertMap.get("kpiCode").toString()+",";
								
								int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
								if(result>0){
									result=0;
								}else{
									flag = "0";  
									break;
								}
								
								String[] startDates = map.get("startDate").toString().split(",");
								String[] endDates = map.get("endDate").toString().split(",");
								String[] ruleConditions = null ;
								if( null != map.get("ruleCondition")&& !"".equals(map.get("ruleCondition").toString()) ){
									ruleConditions = map.get("ruleCondition").toString().split(",,,");
								}
								String[] ruleConditionViews = null ;
								if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
									ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
								}
								
								
								// The delete runs after the ranges are read but before any rule
								// row is inserted, so the KPI's old rules are replaced as a whole.
								result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
								if(result<0){
									flag = "0";  
									break;
								}else{
									result=0;
								}
								
								for(int j = 0;j<startDates.length;j++){
									Integer ruleId = (Integer)
										this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
									if(null==ruleId) {
										ruleId = 1;
									}
									else {
										ruleId = ruleId+1;
									}
									insertMap.put("ruleId", ruleId);
									insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
									insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
									
									if(null!=ruleConditions && ruleConditions.length >0){
										insertMap.put("ruleCondition", ruleConditions[j]);
									}else{
										insertMap.put("ruleCondition","");
									}
									if(null!=ruleConditionViews && ruleConditionViews.length >0){
										insertMap.put("ruleConditionView", ruleConditionViews[j]);
									}else{
										insertMap.put("ruleConditionView", "");
									}
									
									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
									if(result<=0){
										flag = "0";  
										break;
									}else{
										result=0;
									}
								}
							}else{
								String[] res = insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
								if(res[0].equals("1")){
									allKpiCode = res[1];
								}else{
									flag = "0"; 
								}
							}
						}
				// insertMap is cleared per entry so the main KPI's fields do not reach the next
				// attached KPI.
				insertMap.clear();
		}
		}
		
	}catch (Exception e)
	{
		// Any exception fails the derived save; codes already collected are still returned.
		e.printStackTrace();
		flag = "0";  
		
	}
	String[] resultArr={flag,allKpiCode};
	return resultArr;
	}

	/**
	 * 某多个总KPI或者总KPI下多个父KPI编号相同，子KPI不同的情况下新增
	 * @param map 请求参数
	 * @return {flag, allKpiCode}
	 */
	public String[] insertNewKpiTypeCWhenKpiCodeIsExisted(HashMap<String, Object> map){
		// Writes a derived KPI whose code is already known. Codes, main code and main name come
		// from the map instead of from sequences or earlier rows. Otherwise it does the same
		// update-or-insert per entry as insertNewKpiTypeC.
		String  allKpiCode="";
        String flag = "1";
        HashMap<String,Object> param = new HashMap<String,Object>();
		HashMap<String,Object> queryMap = new HashMap<String,Object>();
		HashMap<String,Object> insertMap = new HashMap<String,Object>();
		try {

			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map);

			String[] tongjiRules = tongjiRule.split(",");

			for(int i = 0;i < tongjiRules.length;i ++){

				if(tongjiRules[i].indexOf(".") != -1){
					String newKpiCode ="";

					String sencondName = tongjiRules[i].split("\\.")[1];
					queryMap.put("kpiName",map.get("kpiName").toString());
					//根据kpiName查询KPI信息
					List<?> dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi",queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String,Object>) dbs.get(0);
						// The found row only confirms the KPI exists. The code starts from the
						// map's kpiCode and has the parameter code appended.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						param.clear();
						queryMap.clear();
					}

					queryMap.put("sencondName",sencondName);

					// 根据sencondName查询参数信息
					List<?> paraCds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo",queryMap);

					if(paraCds.size() > 0){
						param = (HashMap<String,Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("paraNa").toString());
						insertMap.put("kpiSortNo",param.get("paraCd").toString());
						newKpiCode = (newKpiCode) + param.get("paraCd").toString();
					}

					// mainKpiName comes from the map here, while the new-code path uses kpiName.
					insertMap.put("mainKpiName", map.get("mainKpiName").toString());

					insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
					//获取kpiId,如果已存在，则使用原来的kpiId，不存在，则新增
					String kpiId = "";
					List<?> kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted",insertMap);
					if(null != kpiIds && kpiIds.size() > 0){
						param = (HashMap<String,Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
						//更新派生KPI信息
						int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed",insertMap);
						// Zero or negative rows updated counts as failure and ends the loop.
						if(result <= 0){
			    			flag = "0";
			    			break;
			    		}
						result = 0;
						//首先删除，再新增
						result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
		    			if(result < 0){
			    			flag = "0";
			    			break;
			    		}
						result = 0;
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						Integer ruleId =null;
						for (int j = 0; j < startDates.length; j++) {
							ruleId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map); //从1开始
			    			if(null == ruleId){
				    			ruleId = 1;
				    		}else{
				    			ruleId++;
				    		}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleCondition", "");
							}
							if(null != ruleConditionViews && ruleConditionViews.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							}else{
								insertMap.put("ruleConditionView", "");
							}
							//新增派生规则数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
							if(result <= 0){
				    			flag = "0";
				    			break;
				    		}
							result =0;
						}
					}else{
						//新增派生KPI及其规则
						String[] res = this.insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
			    		if(res[0].equals("1")){
			    			allKpiCode = res[1];
			    		}else{
			    			flag = "0";
			    		}
					}
					insertMap.clear();
				}else{
					String KpiCode = "";
					List<?> dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForDeriveKpiOldMainKpiCodeInfo",map);
					// With no main KPI row, the map's kpiCode is used as given, with no "A0000"
					// appended, and a new KPI id is allocated.
					if(null == dbs || dbs.size() <= 0){
						KpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						Integer kpiId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId",map); //填补总KPI id,从1开始
						if(null == kpiId){
							kpiId = 1;
						}else{
							kpiId ++;
						}
						String nowKpiCode = KpiCode;

						insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiName", map.get("kpiName").toString());
						insertMap.put("mainKpiName", map.get("mainKpiName").toString());
						insertMap.put("kpiId", kpiId);
						insertMap.put("kpiCode", nowKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("kpiSortNo", "00");
						Date nowDate = new Date();
						SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
						//新增派生KPI信息
						allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
						int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
						if(result < 0){
			    			flag = "0";
			    			break;
			    		}
						result = 0;
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");

						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						String[]  ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						Integer ruleId =null;
						for (int j = 0; j < startDates.length; j++) {
							ruleId = (Integer) this.commonDao.getSqlSession().selectOne(
									"com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",
									map); //从1开始
			    			if(null == ruleId){
				    			ruleId = 1;
				    		}else{
				    			ruleId++;
				    		}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleCondition", "");
							}
							if(null != ruleConditionViews && ruleConditionViews.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							}else{
								insertMap.put("ruleConditionView", "");
							}
							//新增派生规则数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
							if(result < 0){
				    			flag = "0";
				    			break;
				    		}
							result = 0;

						}
					}else{
						// With a main KPI row, the codes still come from the map; the row only
						// decides that the existing KPI id is looked up.
						param = (HashMap<String,Object>) dbs.get(0);
						KpiCode = map.get("mainKpiCode").toString();
						insertMap.put("mainKpiCode", KpiCode);
						param.clear();

						String nowKpiCode = map.get("kpiCode").toString();

						insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiName", map.get("kpiName").toString());
						insertMap.put("mainKpiName", map.get("mainKpiName").toString());
						insertMap.put("kpiCode", nowKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("kpiSortNo", "00");
						Date nowDate = new Date();
						SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));

						//获取kpiId,如果已存在，则使用原来的kpiId，不存在，则新增
						String kpiId = "";

						List <?> kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted",insertMap);
						if(null != kpiIds && kpiIds.size() > 0){
							param = (HashMap<String,Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
							//更新派生KPI信息
							int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed",insertMap);
			    			if(result <= 0){
				    			flag = "0";
								break;
				    		}
							result = 0;
							//首先删除，再新增
							String[] startDates = map.get("startDate").toString().split(",");
							String[] endDates = map.get("endDate").toString().split(",");
							String[] ruleConditions = null;
							if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							String[] ruleConditionViews = null;
							if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// Old rule rows are deleted only after the info update has succeeded.
							result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
			    			if (result < 0) {
			    				flag = "0";
								break;
							}
							result = 0;
							Integer ruleId = null;
							for (int j = 0; j < startDates.length; j++) {
								ruleId = (Integer) this.commonDao.getSqlSession().selectOne(
										"com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",
										map);// 从1开始
								if (null == ruleId) {
									ruleId = 1;
								} else {
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil
										.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j],
										"yyyy-MM-dd"));
								if(null != ruleConditions && ruleConditions.length > 0){
									insertMap.put("ruleCondition", ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition", "");
								}
								if(null != ruleConditionViews && ruleConditionViews.length > 0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView", "");
								}
								//新增派生规则数据
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
								if (result <= 0) {
									flag = "0";
									break;
								}
								result = 0;
							}
						}else{
							//新增派生KPI及其规则
							String[] res = this.insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
				    		if(res[0].equals("1")){
				    			allKpiCode = res[1];
				    		}else{
				    			flag = "0";
				    		}
						}
					}
					insertMap.clear();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr={flag,allKpiCode};
		return resultArr;
    }

	/**
     * 插入不存在的派生kpi指标及其规则
     * @param allKpiCode 导入kpi指标code拼接
     * @param insertMap 导入kpi指标对象
     * @param map 请求参数
     * @return {flag, allKpiCode}
     */
	public String[] insertMoKpiDeriveWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String,Object> insertMap,HashMap<String,Object> map){
		// Inserts a derived KPI info row with a new id, deletes derived rule rows matching
		// insertMap (which now carries that id), then inserts one rule row per date range. The
		// info insert must add at least one row. A failure sets flag "0", but the rules are still
		// attempted.
		String flag = "1";
		String[] res = {flag,allKpiCode};
		try {
    		Integer kpiId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId",map); //填补KPI id
    		if(null == kpiId){
    			kpiId = 1;
    		}else{
    			kpiId ++;
    		}
    		insertMap.put("kpiId", kpiId);
    		allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
    		int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
    		if(result > 0){
    			result = 0;
    		}else{
    			flag = "0";
    		}
    		// Runs with the new kpiId already in insertMap. A negative count sets flag "0" without
    		// stopping the range inserts.
    		result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
			if(result >= 0){
    			result = 0;
    		}else{
    			flag = "0";
    		}
			String[] startDates = map.get("startDate").toString().split(",");
			String[] endDates = map.get("endDate").toString().split(",");
			String[] ruleConditions = null;
			if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
				ruleConditions = map.get("ruleCondition").toString().split(",,,");
			}
			String[] ruleConditionViews = null;
			if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
				ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
			}
			Integer ruleId =null;
			for(int j = 0; j < startDates.length; j++) {
				// Each rule id is the query result plus one, or 1 on null. Range j takes condition
				// j and view j.
				ruleId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
				if(null == ruleId){
					ruleId = 1;
				}else{
					ruleId++;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
				if(null != ruleConditions && ruleConditions.length > 0){
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleCondition", "");
				}
				if(null != ruleConditionViews && ruleConditionViews.length > 0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
				}else{
					insertMap.put("ruleConditionView", "");
				}
				result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
				if(result <= 0){
					flag = "0";
					break;
				}
				result =0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res[0] = "0";
			return res;
		}
		res[0] = flag;
		res[1] = allKpiCode;
		return res;
    }

	/**
	 * Writes a new input KPI. The main code comes from the area plus "I" and the next sequence. If
	 * an input KPI already matches, its row is updated; otherwise a new row is inserted with a
	 * fresh id. With allFlag "1", a value row with paType "10" and objNo "ALL" is also stored.
	 */
	public String[] insertNewKpiTypeI(HashMap<String, Object> map){
		String allKpiCode = "";
		String flag = "1";
		String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
		try{
			HashMap<String,Object> param = new HashMap<String,Object>();
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			HashMap<String,Object> insertMap = new HashMap<String,Object>();
			String kpiCode = "";
			// The prefix is the map's areaNo, or the user's corp code when that is null or empty,
			// plus "I", for example "31I". The sequence is computed before the map's areaNo is
			// overwritten with the corp code.
			if(null==map.get("areaNo")){
				kpiCode += corpCode + "I";
			} else if("".equals(map.get("areaNo").toString())){
				kpiCode += corpCode + "I";
			} else {
				kpiCode += map.get("areaNo").toString() + "I";
			}
			kpiCode = dealMainKpiCode(map,kpiCode,commonDao);
			map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForInputKpiOldMainKpiCodeInfo", map);
			// An existing row supplies the main code, and the KPI code is that main code plus
			// "A0000".
			if(dbs.size()>0) {
				param = (HashMap<String,Object>)dbs.get(0);
				kpiCode = param.get("mainKpiCode").toString();
				insertMap.put("mainKpiCode", kpiCode);
				kpiCode = kpiCode + "A";
				String nowKpiCode = kpiCode + "0000";
				insertMap.put("kpiCode", nowKpiCode);
				String kpiId = "";
				List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
				// The KPI id is reused when found. Otherwise no kpiId key is set, and the update
				// runs without one.
				if(null!=kpiIds && kpiIds.size()>0){
					param = (HashMap<String,Object>)kpiIds.get(0);
					kpiId = param.get("kpiId").toString();
					insertMap.put("kpiId", kpiId);
				}
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				// rolecode is the dotted role list built by packageMoKpiInputMid; a missing key
				// throws and fails the save.
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				
				// The update must touch at least one row, else flag becomes "0". Processing still
				// goes on to the value row.
				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
				if(result>0){
					result = 0;
				} else {
					flag = "0";
				}
			} else {
				// With no existing row, the fresh main code is used, for example "31I00004" with
				// code "31I00004A0000". A new id is allocated as the query result plus one, or 1.
				insertMap.put("mainKpiCode", kpiCode);
				kpiCode = kpiCode + "A";
				Integer kpiId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInputKpiId",map);
				if(null==kpiId){
					kpiId = 1;
				} else {
					kpiId ++;
				}
				String nowKpiCode = kpiCode + "0000";
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("kpiId", kpiId);
				insertMap.put("kpiCode", nowKpiCode);
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForInputForNotUsed", insertMap);
				if(result>=0){
					result = 0;
				} else {
					flag = "0";
				}
			}
			
			// allFlag "1" stores kpiValue for this KPI. An existing row for this code with paType
			// "10" and objNo "ALL" is updated under its own inputId; otherwise a new row is
			// inserted.
			if(null!=map.get("allFlag") && map.get("allFlag").toString().equals("1")){
				insertMap.put("paType", "10");
				insertMap.put("objNo", "ALL");
				dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
				if(null!=dbs && dbs.size()>0){
					param = (HashMap<String,Object>)dbs.get(0);
					insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString()));
					// kpiValue is parsed as a double; a missing value throws, and the catch fails
					// the save.
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				} else {
					// The empty queryMap asks for the current highest inputId. The new row takes
					// that plus one, or 1 when there is no row or no value.
					dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
					if(null!=dbs && dbs.size()>0){
						param = (HashMap<String,Object>)dbs.get(0);
						if(null!=param && null!=param.get("inputId") && !"".equals(param.get("inputId").toString())){
							insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString())+1);
						} else {
							insertMap.put("inputId", StringUtil.asInteger("1"));
						}
					} else {
						insertMap.put("inputId", StringUtil.asInteger("1"));
					}
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}
	
	
	/**
	 * Writes an input KPI whose code is already known, taking kpiCode and mainKpiCode from the
	 * map. The existing row is updated when the main-code query finds one; otherwise a new row
	 * with a fresh id is inserted. The value-row handling matches insertNewKpiTypeI.
	 */
	public String[] insertNewKpiTypeIWhenKpiCodeIsExisted(HashMap<String, Object> map){
		String allKpiCode = "";
		String flag = "1";
		try{
			HashMap<String,Object> param = new HashMap<String,Object>();
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			HashMap<String,Object> insertMap = new HashMap<String,Object>();
			String KpiCode = "";
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForInputKpiOldMainKpiCodeInfo", map);
			if(dbs.size()>0) {
				param = (HashMap<String,Object>)dbs.get(0);
				// Here the code is the map's kpiCode unchanged, with no sequence or suffix.
				KpiCode = map.get("kpiCode").toString();
				insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
				String nowKpiCode = KpiCode;
				insertMap.put("kpiCode", nowKpiCode);
				String kpiId = "";
				List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
				if(null!=kpiIds && kpiIds.size()>0){
					param = (HashMap<String,Object>)kpiIds.get(0);
					kpiId = param.get("kpiId").toString();
					insertMap.put("kpiId", kpiId);
				}
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				
				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
				if(result>0){
					result = 0;
				} else {
					flag = "0";
				}
			} else {
				KpiCode = map.get("kpiCode").toString();
				insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
				Integer kpiId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInputKpiId",map);
				if(null==kpiId){
					kpiId = 1;
				} else {
					kpiId ++;
				}
				String nowKpiCode = KpiCode;
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("kpiId", kpiId);
				insertMap.put("kpiCode", nowKpiCode);
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForInputForNotUsed", insertMap);
				if(result>=0){
					result = 0;
				} else {
					flag = "0";
				}
			}
			
			if(null!=map.get("allFlag") && map.get("allFlag").toString().equals("1")){
				insertMap.put("paType", "10");
				insertMap.put("objNo", "ALL");
				dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
				if(null!=dbs && dbs.size()>0){
					param = (HashMap<String,Object>)dbs.get(0);
					insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString()));
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				} else {
					dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
					if(null!=dbs && dbs.size()>0){
						param = (HashMap<String,Object>)dbs.get(0);
						if(null!=param && null!=param.get("inputId") && !"".equals(param.get("inputId").toString())){
							insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString())+1);
						} else {
							insertMap.put("inputId", StringUtil.asInteger("1"));
						}
					} else {
						insertMap.put("inputId", StringUtil.asInteger("1"));
					}
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}
	
	/**
	 * For each code written, if the KPI is derived, rewrites every rule row's formula so that
	 * bracketed K-name terms name KPI codes instead, and stores it back. Numeric terms are left
	 * alone. Returns "1" or "0".
	 */
	public String replaceDeriveKpiRuleConditionCode(String allKpiCode,HashMap<String, Object> map){
		HashMap<String,Object> param = new HashMap<String,Object>();
		HashMap<String,String> queryMap = new HashMap<String,String>();
		String flag = "1";
		try{
			if(!"".equals(allKpiCode) && null!=allKpiCode){
				// allKpiCode is comma-terminated, so its last character is dropped before
				// splitting.
				String[] allKpiCodes = allKpiCode.substring(0,(allKpiCode.length()-1)).split(",");
				for(int i=0 ;i<allKpiCodes.length;i++){
					queryMap.put("kpiCode", allKpiCodes[i]);
					List kpiTypes = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
					// The first row decides the type. An empty result makes get(0) throw, and the
					// method returns "0".
					param = (HashMap<String,Object>)kpiTypes.get(0);
					if(param.get("kpiType").toString().equals("C")){
						List dbs1 = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
						String ruleCondition = "";
						String kpiId = "";
						String ruleId = "";
						String midRuleCondition = "";
						if(null!=dbs1 && dbs1.size()>0){
							for(int k = 0 ;k<dbs1.size() ;k++){
								param = (HashMap<String,Object>)dbs1.get(k);
								ruleCondition = param.get("ruleCondition").toString();
								kpiId = param.get("kpiId").toString();
								ruleId = param.get("ruleId").toString();
								queryMap.clear();
								if(!"".equals(ruleCondition) && null!=ruleCondition){
									String midRuleConditionName = "";
									String midRule = ruleCondition;
									// collect every term written between [ and ] in the rule condition
									while(midRule.indexOf("[")!=-1 && midRule.indexOf("]")!=-1){
										midRuleConditionName += midRule.substring(midRule.indexOf("[")+1, midRule.indexOf("]"))+",";
										midRule = midRule.substring(midRule.indexOf("]")+1);
									}
									if(midRuleConditionName.length()>0){
										midRuleConditionName = midRuleConditionName.substring(0,midRuleConditionName.length()-1);
									}
									// Example: "[KLoan.O$x$]+[2]" yields the terms "KLoan.O$x$"
									// and "2"; a "$" inside a term is kept.
									String[] midRuleConditions = midRuleConditionName.split(",");
									for(int j=0 ;j<midRuleConditions.length;j++){
										String kpiName = "";
										try{
											// Terms that parse as numbers, such as "2", are
											// constants and are skipped; only the exception path
											// looks up a KPI.
											Double.parseDouble(midRuleConditions[j]);
											
										} catch(Exception e){
											if(midRuleConditions[j].indexOf(".")!=-1){
												// For a dotted term the KPI name lies between the
												// first "K" and the first ".", so "KLoan.O$x$" gives
												// "Loan". This lookup uses the user's corp code.
												kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].indexOf("."));
												queryMap.put("kpiName", kpiName);
												queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
												List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameWhenReplaceKpiName", queryMap);
												if(dbs.size()>0){
													param = (HashMap<String,Object>)dbs.get(0);
													// Replaces "K" plus the name inside the term with
													// the found code, then swaps the whole bracketed
													// term in the formula. Example: "[KLoan.O$x$]"
													// becomes "[31B00012A0100.O$x$]" when the lookup
													// returns that code.
													String a = midRuleConditions[j].replace("K"+kpiName, param.get("kpiCode").toString());
													String b = midRuleConditions[j];
													ruleCondition = ruleCondition.replace("["+b+"]", "["+a+"]");
												}
											} else {
												// For an undotted term the name runs to the first
												// ")" or to the end. This lookup uses the map's
												// areaNo instead of the user's corp code.
												if(midRuleConditions[j].indexOf(")")!=-1){
													kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].indexOf(")"));
												} else {
													kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].length());
												}
												queryMap.put("kpiName", kpiName);
												queryMap.put("areaNo", map.get("areaNo").toString());
												List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameWhenReplaceKpiName", queryMap);
												if(dbs.size()>0){
													param = (HashMap<String,Object>)dbs.get(0);
													String a = midRuleConditions[j].replace("K"+kpiName, param.get("kpiCode").toString());
													String b = midRuleConditions[j];
													ruleCondition = ruleCondition.replace("["+b+"]", "["+a+"]");
												}
											}
										}
									}
									queryMap.put("ruleCondition", ruleCondition);
									queryMap.put("kpiId", kpiId);
									queryMap.put("ruleId", ruleId);
									// Each row is updated by kpiId and ruleId. A negative count
									// sets "0" and leaves the row loop for this code; later codes
									// are still processed.
									int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
									if(result>=0){
										result = 0;
									} else {
										flag = "0";
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		return flag;
	}

    /**
     * 递归调用实现规则公式的验证,
     * 验证派生KPI公式中引用的KPI是否引用自身或形成循环引用.
     *
     * @param kpiCode       kpi代码
     * @param beforeKpiCode 前面的kpi代码
     * @return "1":表示正确; "0":表示错误
     */
    public String checkDeriveKpiRuleConditionIsCorrect(String kpiCode, String beforeKpiCode)
    {
        // Recursively checks that a derived KPI's formula does not reference itself, directly or
        // through other derived KPIs. beforeKpiCode is the comma-separated chain of codes already
        // visited. Returns "1" when the formula is empty or reaches only base or input KPIs, and
        // "0" on self-reference, a cycle or an exception.
        String flag = "";
        try
        {
            HashMap<String, Object> param = new HashMap<String, Object>();
            HashMap<String, String> queryMap = new HashMap<String, String>();
            String ruleCondition = "";
            queryMap.put("kpiCode", kpiCode);
            List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleCondition", queryMap);
            String kpiId = "";
            if (dbs.size() > 0)
            {
                param = (HashMap<String, Object>) dbs.get(0);
                if (null != param)
                {
                    // Only the first rule row's formula is examined.
                    ruleCondition = param.get("ruleCondition").toString();
                }
            }
            if (null == ruleCondition || "".equals(ruleCondition))
            {
                flag = "1";
            }
            else
            {
                //[公式 运算 A]+[公式 手续费]*[公式2 计算规则]/[公式3 计算规则]-(...(...(....)))固定结构格式
                String midRuleCondition = ruleCondition.replaceAll("\\$", "z,h,z");
                // Each "$" has already been replaced with "z,h,z", whose commas split marker
                // arguments into separate pieces in the comma split below. Every parenthesis is
                // removed before the bracketed terms are collected.
                midRuleCondition = midRuleCondition.replaceAll("\\(", "");
                if (midRuleCondition.indexOf("(") > -1)
                {

                }
                if (midRuleCondition.indexOf(")") > -1)
                {
                    midRuleCondition = midRuleCondition.replaceAll("\\)", "");
                }
                String midRuleConditionName = "";
                String midRule = midRuleCondition;
                while (midRule.indexOf("[") != -1 && midRule.indexOf("]") != -1)
                {
                    midRuleConditionName = midRuleConditionName
                            + midRule.substring(midRule.indexOf("[") + 1,
                            midRule.indexOf("]")) + ",";
                    midRule = midRule.substring(midRule.indexOf("]") + 1);
                }
                if (midRuleConditionName.length() > 0)
                {
                    midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
                }
                String[] midRuleConditions = midRuleConditionName.split(",");
                for (int j = 0; j < midRuleConditions.length; j++)
                {
                    String judgeKpiCode = "";
                    try
                    {
                        Double.parseDouble(midRuleConditions[j]);
                    }
                    catch (Exception e)
                    {
                        if (midRuleConditions[j].indexOf(".") != -1)
                        {
                            // The referenced KPI is named by the text after the first "K", up to
                            // the first dot or the end. A lookup by that name and the user's corp
                            // code returns the KPI's type and code.
                            judgeKpiCode = midRuleConditions[j].substring((midRuleConditions[j].indexOf("K") + 1), midRuleConditions[j].indexOf("."));
                        }
                        else
                        {
                            judgeKpiCode = midRuleConditions[j].substring((midRuleConditions[j].indexOf("K") + 1), midRuleConditions[j].length());
                        }
                        queryMap.put("kpiName", judgeKpiCode);
                        queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//区域
                        List kpiTypes = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpiForKpiName", queryMap);
                        String kpiType = "";
                        if (null != kpiTypes && kpiTypes.size() > 0)
                        {
                            param = (HashMap<String, Object>) kpiTypes.get(0);
                            kpiType = param.get("kpiType").toString();
                            judgeKpiCode = param.get("kpiCode").toString();
                        }
                        //公式的kpi必须是派生KPI对KPI的SQL没有判断KPI是否存在,但是必须要判断派生KPI的公式
                        if (kpiType.equals("B") || kpiType.equals("I"))
                        {
                            // Base and input KPIs have no formula to follow, so they pass. A
                            // derived KPI equal to the one being checked fails at once.
                            flag = "1";
                        }
                        else
                        {
                            //不能引用自己
                            if (judgeKpiCode.equals(kpiCode))
                            {
                                flag = "0";
                            }
                        }
                        if (flag.equals("0"))
                        {
                            return flag;
                        }
                        if (!"".equals(beforeKpiCode) && null != beforeKpiCode)
                        {
                            // A derived reference already in the chain is a cycle. Example: A
                            // refers to B and B to A. Checking A with chain "A" recurses into B
                            // with chain "A,A", where the reference to A is found and "0" is
                            // returned.
                            String[] beforeKpiCodes = beforeKpiCode.split(",");
                            for (int k = 0; k < beforeKpiCodes.length; k++)
                            {
                                if (judgeKpiCode.equals(beforeKpiCodes[k]))
                                {
                                    flag = "0";
                                    break;
                                }
                            }
                            if (!flag.equals("0"))
                            {
                                // The chain grows by the current code before recursing, so every
                                // nested call knows the whole path taken.
                                beforeKpiCode += "," + kpiCode;
                                flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, beforeKpiCode);
                            }
                        }
                        if (flag.equals("0"))
                        {
                            return flag;
                        }
                        // After each term the chain is reset to the current code before the next
                        // term is checked.
                        beforeKpiCode = kpiCode;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            flag = "0";
        }
        return flag;
    }
    /**
     * 正则表达式验证公式的格式
     * @param ruleConditionName 公式
     * @return true:格式正确; false:格式错误
     */
    public boolean checkRuleCondition(String ruleConditionName)
    {
        // Checks a formula's overall shape with one regular expression. It must start with a
        // bracketed term of word or CJK characters, optionally followed by O$...$ or D$...$
        // markers holding only CJK characters. Then come any number of operator-and-operand pairs,
        // where the operand is a T$...$ marker or another bracketed term. The last alternative
        // "\/?" lets the operator be empty. Example: "[Ka]+[Kb]" matches and "[Ka]+" does not.
        String ruleCoditionNameByCheck = ruleConditionName;
        String roJ = "[\\w\u4e00-\u9fa5]*";//包含中文的匹配规则
        String regularExpression = "(^\\[)(" + roJ + ")(.O\\$[\u4e00-\u9fa5]*\\$|.D\\$[\u4e00-\u9fa5]*\\$)*(\\])(";//此处需要用()将其在一个小组，
        regularExpression += "(\\+|\\-|\\*|\\/?)(T\\$[\u4e00-\u9fa5]*\\$|\\[" + roJ + "\\]))*";
        boolean result = ruleCoditionNameByCheck.matches(regularExpression);
        return result;
    }

    /**
     * 验证公式的合法性
     * @param ruleConditionName 公式
     * @param kpiNames         KPI数组
     * @param moKpiDeriveMid   派生KPI对象,提供区域号
     * @return [0]:"1"正确/"0"错误; [1]:错误信息; [2]:转换后的公式
     */
    public String[] checkDeriveKpiRule(String ruleConditionName, String[] kpiNames, MoKpiDeriveMid moKpiDeriveMid)
    {
        // Validates one derived formula and converts the parameter names inside it to codes.
        // Checks run in order: "$" pairing, regular-expression shape, each bracketed term (KPI
        // existence and O, U, D arguments), then P and T parameters outside brackets. Returns {"1"
        // or "0", message, converted formula}; the first failure returns at once.
        String ruleConditionCode = ruleConditionName;
        String[] returnArray =
                {"1", "", ruleConditionCode};
        try
        {
            int countO = 0;
            int countU = 0;
            int countD = 0;
            int countP = 0;
            int countT = 0;
            int count$ = 0;

            //O、U、D、P、T 后面的 $ 必须成对出现
            countO = StringUtil.countString(ruleConditionName, "O$");
            countU = StringUtil.countString(ruleConditionName, "U$");
            countD = StringUtil.countString(ruleConditionName, "D$");
            countP = StringUtil.countString(ruleConditionName, "T$");
            countT = StringUtil.countString(ruleConditionName, "P$");
            count$ = StringUtil.countString(ruleConditionName, "$");
            // Each counted marker opens a pair of "$", so twice the marker count must equal the
            // number of "$". Example: "[Ka.O$x$]" has one marker and two "$", so 2 equals 2 and
            // the check passes.
            int countAll = (countO + countU + countD + countP + countT) * 2;
            if (countAll != count$)
            {
                returnArray[0] = "0";
                returnArray[1] = "统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式";
                return returnArray;
            }

            if (!checkRuleCondition(ruleConditionName))
            {
                returnArray[0] = "0";
                returnArray[1] = "统计规则中,公式填写有误，请检查后重新填写！！！";
                return returnArray;
            }

            //验证syntax有效性, 取出规则定义中的所有的[.].
            String midRuleConditionName = "";

            // Consumes ruleConditionName while collecting the bracket contents. The conversions
            // below work on ruleConditionCode, which still holds the full formula.
            while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1)
            {
                midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
                ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
            }
            if (midRuleConditionName.length() > 0)
            {
                midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
            }
            String[] kpiArray = midRuleConditionName.split(",");

            //循环验证有效性
            for (String kpi : kpiArray)
            {
                try
                {
                    /*
                     * 检查前台传回的kpi是不是double型号的数值类型.
                     */
                    if (null != kpi && !"".equals(kpi))
                    {
                        // A numeric term is a constant. An empty term skips the parse and is not
                        // looked up.
                        Double.parseDouble(kpi);
                    }
                }
                catch (Exception e)
                {
                    // A non-numeric term is split on "." into its KPI part and argument parts; for
                    // example "Ka.O$x$" becomes "Ka" and "O$x$".
                    String[] array = kpi.split("\\.");

                    for (int i = 0; i < array.length; i++)
                    {
                        String s = array[i];
                        // Drops the leading letter, so "Ka" gives "a" and "O$x$" gives "$x$". The
                        // marker branches strip the outer "$" again with substring(1, length - 1),
                        // giving "x".
                        String param = s.substring(1);//字母开头后面切去
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("areaNo", moKpiDeriveMid.getAreaNo());

                        //kpi
                        if (s.startsWith("K") && i == 0)
                        {
                            hashMap.put("param", param);
                            // removeContent returns the result element's children, one per found
                            // row. An unknown KPI is then accepted only if it appears in kpiNames.
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                boolean flag = false;
                                for (String str : kpiNames)
                                {
                                    if (str.equals(param))
                                    {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = param + "不存在";
                                    return returnArray;
                                }
                            }
                        }
                        //O类
                        else if (s.startsWith("O$") && (array[0].startsWith("K")))
                        {
                            // O arguments are looked up as parameters of the area. When found, the
                            // argument is replaced by its paracd code; otherwise it is accepted if
                            // it matches a department code, and left as written.
                            hashMap.put("param", param.substring(1, param.length() - 1));
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                Integer deptCount = commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode", hashMap);


                                if (deptCount <= 0)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = param + "不存在";
                                    return returnArray;
                                }
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("paracd");
                                ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
                            }
                        }
                        //U类
                        else if ((s.startsWith("U$")) && (array[0].startsWith("K")))
                        {
                            // U arguments are looked up and replaced by the found usercode, with
                            // the same department-code fallback as O.
                            hashMap.put("param", param.substring(1, param.length() - 1));
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiU", hashMap).removeContent();

                            if (list == null || list.size() <= 0)
                            {
                                Integer deptCount = commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode", hashMap);
                                if (deptCount <= 0)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = param + "不存在";
                                    return returnArray;
                                }
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("usercode");
                                ruleConditionCode = ruleConditionCode.replace(s, "U$" + mid + "$");
                            }
                        }
                        //D类 日期
                        else if (s.startsWith("D$") && (array[0].startsWith("K")))
                        {
                            hashMap.put("param", param.substring(1, param.length() - 1));
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {

                                // A D argument that is not a known date parameter must be an
                                // 8-character yyyyMMdd date that DateTimeChecker accepts, for
                                // example 20150101. The message differs for a wrong length and for
                                // an invalid date.
                                String date = param.substring(1, param.length() - 1);
                                //不是日期参数时,按yyyyMMdd格式的日期判断
                                String msg = date + "不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数!";
                                boolean isDate = false;
                                if (date.length() == 8)
                                {
                                    isDate = DateTimeChecker.checkDate(date);
                                    msg = date + "不是一个合理的日期";
                                }
                                if (!isDate)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = msg;
                                    return returnArray;
                                }
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("paracd");
                                ruleConditionCode = ruleConditionCode.replace(s, "D$" + mid + "$");
                            }
                        }
                        else
                        {
                            // Any other piece fails the formula, including a K piece that is not
                            // first and an argument whose term does not start with K.
                            returnArray[0] = "0";
                            returnArray[1] = s + "不存在";
                            return returnArray;
                        }
                    }
                }
            }

            HashMap<String, Object> queryMap = new HashMap<String, Object>();


            //P类参数
            String rccName = "";
            String midRccName = "";
            String midRuleConditionCode = ruleConditionCode;
            // Subtraction, multiplication and division signs become "+" so that a single split
            // yields the operand pieces. Pieces that contain a bracket were handled above and are
            // skipped.
            midRuleConditionCode = midRuleConditionCode.replace("+", "+");//加法
            midRuleConditionCode = midRuleConditionCode.replace("-", "+");//减法
            midRuleConditionCode = midRuleConditionCode.replace("*", "+");//乘法
            midRuleConditionCode = midRuleConditionCode.replace("/", "+");//除法

            String[] midRuleConditionCodes = null;
            if (null != midRuleConditionCode && midRuleConditionCode.length() > 0)
            {
                midRuleConditionCodes = midRuleConditionCode.split("\\+");
            }
            if (midRuleConditionCodes != null)
            {
                for (int i = 0; i < midRuleConditionCodes.length; i++)
                {
                    if (midRuleConditionCodes[i].indexOf("[") == -1 && midRuleConditionCodes[i].indexOf("]") == -1)
                    {
                        rccName = midRuleConditionCodes[i];
                        midRccName = "";
                        while (rccName.indexOf("P$") != -1)
                        {
                            // Collects each name between "P$" and the next "$". Example: "P$rate$"
                            // gives "rate", and the lookup then replaces "P$rate$" with "P$" plus
                            // its paraCode plus "$".
                            String mid = rccName.substring(rccName.indexOf("P$") + "P$".length(), rccName.indexOf("$", rccName.indexOf("P$") + "P$".length()));
                            midRccName = midRccName + mid + ",";
                            rccName = rccName.substring(rccName.indexOf("P$") + "P$".length());
                        }
                        if (null != midRccName && !"".equals(midRccName))
                        {
                            if (midRccName.length() > 0)
                            {
                                midRccName = midRccName.substring(0, midRccName.length() - 1);
                            }
                            String[] midRccNames = midRccName.split(",");
                            for (String param : midRccNames)
                            {
                                queryMap.put("param", param);
                                List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiP", queryMap).removeContent();

                                if (list == null || list.size() <= 0)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = "统计规则中:" + param + "不存在";
                                    return returnArray;
                                }
                                else
                                {
                                    String mid = list.get(0).getChildTextTrim("paraCode");
                                    ruleConditionCode = ruleConditionCode.replace("P$" + param + "$", "P$" + mid + "$");
                                }
                            }
                        }
                    }
                }
            }

            //T类参数
            midRuleConditionCode = ruleConditionCode;
            midRuleConditionCode = midRuleConditionCode.replace("+", "+");//加法
            midRuleConditionCode = midRuleConditionCode.replace("-", "+");//减法
            midRuleConditionCode = midRuleConditionCode.replace("*", "+");//乘法
            midRuleConditionCode = midRuleConditionCode.replace("/", "+");//除法

            midRuleConditionCodes = null;
            if (null != midRuleConditionCode && midRuleConditionCode.length() > 0)
            {
                midRuleConditionCodes = midRuleConditionCode.split("\\+");
            }
            if (midRuleConditionCodes != null)
            {
                for (int i = 0; i < midRuleConditionCodes.length; i++)
                {
                    if (midRuleConditionCodes[i].indexOf("[") == -1 && midRuleConditionCodes[i].indexOf("]") == -1)
                    {
                        rccName = midRuleConditionCodes[i];
                        midRccName = "";
                        // T parameters are resolved the same way after P, against the already
                        // converted formula, and replaced by their paraCd.
                        while (rccName.indexOf("T$") != -1)
                        {
                            String mid = rccName.substring(rccName.indexOf("T$") + "T$".length(), rccName.indexOf("$", rccName.indexOf("T$") + "T$".length()));
                            midRccName = midRccName + mid + ",";
                            rccName = rccName.substring(rccName.indexOf("T$") + "T$".length());
                        }
                        if (null != midRccName && !"".equals(midRccName))
                        {
                            if (midRccName.length() > 0)
                            {
                                midRccName = midRccName.substring(0, midRccName.length() - 1);
                            }
                            String[] midRccNames = midRccName.split(",");
                            for (String param : midRccNames)
                            {
                                queryMap.put("param", param);
                                List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiT", queryMap).removeContent();

                                if (list == null || list.size() <= 0)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = "统计规则中:" + param + "不存在";
                                    return returnArray;
                                }
                                else
                                {
                                    String mid = list.get(0).getChildTextTrim("paraCd");
                                    ruleConditionCode = ruleConditionCode.replace("T$" + param + "$", "T$" + mid + "$");
                                }
                            }
                        }
                    }
                }
            }

            // Only a fully validated formula reaches this point, returned with its converted text.
            returnArray[2] = ruleConditionCode;
            return returnArray;
        }
        catch (Exception e)
        {
            // Any exception, such as a missing closing "$", returns "0" with an empty formula.
            e.printStackTrace();
            returnArray[0] = "0";
            returnArray[1] = "不存在";
            returnArray[2] = "";
            return returnArray;
        }
    }


    /**
     * 验证公式的合法性
     *
     * @param ruleConditionName 公式
     * @param kpiNames         KPI数组
     * @param moKpiDeriveMid   派生KPI对象,提供区域号
     * @return [0]:"1"正确/"0"错误; [1]:错误信息; [2]:转换后的公式
     */
    public String[] checkDeriveKpiRuleView(String ruleConditionName, String[] kpiNames, MoKpiDeriveMid moKpiDeriveMid)
    {
        // Checks a stored formula and converts it back to display names. K codes become KPI names,
        // O and U arguments in second position become their names, and D arguments after the first
        // piece become their names. Unlike checkDeriveKpiRule, it does no "$" pairing, no shape
        // check and no P or T handling.
        String ruleConditionCode = ruleConditionName;
        String[] returnArray =
                {"1", "", ruleConditionCode};
        try
        {
            //验证syntax有效性, 取出规则定义中的所有的[.].
            String midRuleConditionName = "";

            while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1)
            {
                midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
                ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
            }
            if (midRuleConditionName.length() > 0)
            {
                midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
            }
            String[] kpiArray = midRuleConditionName.split(",");

            //循环验证有效性
            for (String kpi : kpiArray)
            {
                try
                {
                    /*
                     * 检查前台传回的kpi是不是double型号的数值类型.
                     */
                    if (null != kpi && !"".equals(kpi))
                    {
                        Double.parseDouble(kpi);
                    }
                }
                catch (Exception e)
                {
                    String[] array = kpi.split("\\.");

                    for (int i = 0; i < array.length; i++)
                    {
                        String s = array[i];
                        String param = s.substring(1);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // param keeps the whole piece minus its first letter, "$" included, and is
                        // passed as is to every lookup.
                        hashMap.put("param", param);
                        hashMap.put("areaNo", moKpiDeriveMid.getAreaNo());
                        //kpi
                        if (s.startsWith("K") && i == 0)
                        {
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewK", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                boolean flag = false;
                                for (String str : kpiNames)
                                {
                                    if (str.equals(param))
                                    {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = param + "不存在";
                                    return returnArray;
                                }
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("kpiname");
                                // Replaces every occurrence of the code text in the whole formula,
                                // not only within this term.
                                ruleConditionCode = ruleConditionCode.replace(param, mid);
                            }
                        }
                        //O
                        else if (s.startsWith("O") && i == 1 && array[i - 1].startsWith("K"))
                        {
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewO", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                // An unknown O argument is still accepted if it matches a
                                // department code, whereas an unknown U or D argument fails.
                                Integer deptCount = commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode", hashMap);
                                if (deptCount <= 0)
                                {
                                    returnArray[0] = "0";
                                    returnArray[1] = param + "不存在";
                                    return returnArray;
                                }
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("parana");
                                ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
                            }
                        }
                        //U
                        else if (s.startsWith("U") && i == 1 && array[i - 1].startsWith("K"))
                        {
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewU", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                returnArray[0] = "0";
                                returnArray[1] = param + "不存在";
                                return returnArray;
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("username");
                                ruleConditionCode = ruleConditionCode.replace(s, "U$" + mid + "$");
                            }
                        }
                        //D
                        else if (s.startsWith("D") && i >= 1)
                        {
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                returnArray[0] = "0";
                                returnArray[1] = param + "不存在";
                                return returnArray;
                            }
                            else
                            {
                                String mid = list.get(0).getChildTextTrim("parana");
                                ruleConditionCode = ruleConditionCode.replace(s, "D$" + mid + "$");
                            }
                        }
                        else
                        {
                            returnArray[0] = "0";
                            returnArray[1] = s + "不存在";
                            return returnArray;
                        }
                    }
                }
            }

            returnArray[2] = ruleConditionCode;
            return returnArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnArray[0] = "0";
            returnArray[1] = "不存在";
            returnArray[2] = "";
            return returnArray;
        }
    }

	/**
	 * For each code written, rewrites every rule row of a derived KPI so that "[" becomes "K(" and
	 * "]" becomes ")". Example: "[31C00003A0000]+[2]" becomes "K(31C00003A0000)+K(2)". The first
	 * row's kpiType decides whether the KPI is derived. Each update must touch at least one row; a
	 * failure sets "0", but the remaining rows and codes are still processed.
	 */
	public String replaceDeriveKpiRuleConditionCodeForKuoHao(String allKpiCode){
    	HashMap<String,Object> param = new HashMap<String, Object>();
		HashMap<String,String> queryMap = new HashMap<String, String>();
		String flag = "1";
    	try {
	    	if(!"".equals(allKpiCode)&&null!=allKpiCode){
	    		String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length()-1).split(",");
	    		for (int i = 0; i < allKpiCodes.length; i++) {
	    			queryMap.put("kpiCode", allKpiCodes[i]);
	    			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
	    			if (null != dbs && dbs.size() > 0) {
	    				param = (HashMap)dbs.get(0);
		    			if (null != param && param.get("kpiType").toString().equals("C")) {
		    				String ruleCondition = "";
		        			String kpiId = "";
		        			String ruleId = "";
		        			String midRuleCondition="";
		        			for (int j = 0; j < dbs.size(); j++) {
		        				param = (HashMap)dbs.get(j);
		        				ruleCondition = param.get("ruleCondition").toString();
		        				ruleCondition = ruleCondition.replace("[", "K(");
		        				ruleCondition = ruleCondition.replace("]", ")");
		        				kpiId = param.get("kpiId").toString();
		        				ruleId = param.get("ruleId").toString();
		        				queryMap.clear();
		        				queryMap.put("ruleCondition", ruleCondition);
		        				queryMap.put("kpiId", kpiId);
		        				queryMap.put("ruleId", ruleId);
		        				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
		        				if (result > 0) {
									result = 0;
								}else{
									flag = "0";
								}
		        			}
		    			}
	    			}
				}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			flag = "0";
		} 
		return flag;
	}

}
