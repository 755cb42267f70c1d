/*
 * Builds a MoKpiData from the request parameters of a KPI edit form: basic info, a list of rule
 * resolves and a list of rule conditions. convertMoKpiData drives the other converters. It fills
 * the info from the request and the logged-in user, and builds resolves from numbered row
 * parameters. For BASIC KPIs it compiles per-column form values into SQL filter clauses using the
 * column metadata in KpiDataSrc; for CALCULATION KPIs it copies each row's custom rule text as is.
 * Row-specific parameters are found by appending a row key from a comma-separated list to a base
 * name, such as startDate plus the key.
 */
package com.valbetor.etl.kpi.util;

import com.valbetor.etl.kpi.constants.InputBoxType;
import com.valbetor.etl.kpi.constants.KpiRuleOperator;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.pojo.MoKpiData;
import com.valbetor.etl.kpi.pojo.MoKpiRuleCondition;
import com.valbetor.etl.kpi.pojo.MoKpiRuleResolve;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <strong>指标数据类型转化类</strong><br>
 * 用于将页面传递过来的指标数据信息转换为java bean对象<br>
 * 包括{@link MoKpiData}、{@link MoKpiRuleResolve}、{@link MoKpiRuleCondition}<br>
 */
public class KpiDataConverter {
	/**
	 * Private constructor; every member is static.
	 */
	private KpiDataConverter(){}

	public static MoKpiData convertMoKpiData(PkgUtil req, KpiType kpiType, KpiDataSrc kds) throws Exception {
		MoKpiData kpiData = new MoKpiData();
		//基本信息
		MoKpiInfo kipInfo = convertKpiInfo(req);
		// Overrides the kpiType that convertKpiInfo read from the request, so the enum argument
		// wins.
		kipInfo.setKpiType(kpiType.getValue());
		kpiData.setInfo(kipInfo);
		//指标口径
		kpiData.setResolves(convertRuleResolves(req));
		//指标规则
		switch (kpiType) {
		case BASIC:
			kpiData.setConditions(convertBaseKpiRuleConditions(req, kds));
			break;
		case CALCULATION:
			kpiData.setConditions(convertRuleConditions(req));
		}
		return kpiData;
	}

	public static MoKpiInfo convertKpiInfo(PkgUtil req) throws Exception {
		MoKpiInfo info = new MoKpiInfo();
		// The current user's corp, dept and user codes are the fallbacks when areaNo, orgNo or
		// managerNo are blank in the request.
		BimisUser user = UserAuthenticator.currentAuthenticator().getUser();
		String corpCode = user.getCorpcode();		//用户所属法人代码
		String deptCode = user.getDeptcode();		//用户所属机构号
		String userCode = user.getUserCode();		//用户码
		String kpiName = req.getReqDataStr("kpiName");		//指标名称
		Integer kpiCategoryId = req.getReqDataInteger("nodeId");
		String kpiUsed = req.getReqDataStr("kpiUsed");		//指标用途
		String bizLine = req.getReqDataStr("bizLine");		//所属业务
		String exchType = req.getReqDataStr("exchType");	//换算类型
		String isminu = req.getReqDataStr("isminu");		//是否可为负数
		String dataSrc = req.getReqDataStr("acctfg");		//数据来源
		String kpiType = req.getReqDataStr("kpiType");
		String sysId = req.getReqDataStr("sysId");
		String taskId = req.getReqDataStr("taskId");
		String areaNo = req.getReqDataStr("areaNo");
		String orgNo = req.getReqDataStr("orgNo");
		String managerNo = req.getReqDataStr("managerNo");
		String roleName = req.getReqDataStr("roleName");
		if (!StringUtil.isBlank(sysId)) {
			info.setSysId(sysId);
		}
		if (!StringUtil.isBlank(taskId)) {
			info.setTaskId(taskId);
		}
		if (!StringUtil.isBlank(areaNo)) {
			info.setAreaNo(areaNo);
		} else {
			info.setAreaNo(corpCode);
		}
		if (!StringUtil.isBlank(orgNo)) {
			info.setOrgNo(orgNo);
		} else {
			info.setOrgNo(deptCode);
		}
		if (!StringUtil.isBlank(managerNo)) {
			info.setOperator(managerNo);
		} else {
			info.setOperator(userCode);
		}
		info.setKpiType(kpiType);
		info.setBizLine(bizLine);
		info.setKpiCategoryId(kpiCategoryId);
		info.setKpiUsed(kpiUsed);
		info.setMainKpiName(kpiName);
		info.setDataSrc(dataSrc);
		String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
		String applyTypeManager = req.getReqDataStr("applyTypeManager");
		// Two flags map to one code: both 1 gives 3, manager only gives 2, and org only gives 1;
		// when neither is 1 the apply type is left unset.
		if ("1".equals(applyTypeManager) && "1".equals(applyTypeOrg)) {
			info.setApplyType("3");
		} else if ("1".equals(applyTypeManager) && !"1".equals(applyTypeOrg)) {
			info.setApplyType("2");
		} else if (!"1".equals(applyTypeManager) && "1".equals(applyTypeOrg)) {
			info.setApplyType("1");
		}
		String sumWayA = req.getReqDataStr("sumWayA");
		String sumWayB = req.getReqDataStr("sumWayB");
		// Same pattern for summing ways: both non-blank gives AB, only one gives A or B, and
		// neither leaves sumWay unset.
		if (!StringUtil.isBlank(sumWayA) && !StringUtil.isBlank(sumWayB)) {
			info.setSumWay("AB");
		} else if (!StringUtil.isBlank(sumWayA) && StringUtil.isBlank(sumWayB)) {
			info.setSumWay("A");
		} else if (StringUtil.isBlank(sumWayA) && !StringUtil.isBlank(sumWayB)) {
			info.setSumWay("B");
		}
		info.setExchType(exchType);
		info.setNegative(isminu);
		info.setInputRole(roleName);
		return info;
	}


	/**
	 * 根据用户提交的请求数据{@code req}，将请求数据中的指标口径信息，解析为指标口径对象列表<br/>
	 * @param req	用户提交的请求数据
	 * @return
	 * @throws Exception
	 */
	public static List<MoKpiRuleResolve> convertRuleResolves(PkgUtil req) throws Exception {
		List<MoKpiRuleResolve> resolves = new ArrayList<MoKpiRuleResolve>();

		// sumRowNo is the number of rows to read and sumRowNoStr lists their keys; the key list
		// must hold at least sumRowNo entries, since the loop indexes it by count.
		Integer sumRowNo = req.getReqDataInteger("sumRowNo");
		if(null != sumRowNo){
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			for (int i = 0,len = sumRowNo; i < len; i++) {
				String dataColumnValue = req.getReqDataStr("dataColumn" + sumRowNoStrs[i]);
				// Each dataColumn value is seq,resolve,view and needs at least three parts; for
				// example, key 2 with dataColumn2 = "1,X,Y" gives seq 1, resolve X and view Y.
				String[] dataColumnValues = dataColumnValue.split(",");
				List<String> paraCd = req.getReqDataTexts("paraCd" + sumRowNoStrs[i]);

				MoKpiRuleResolve resolve = new MoKpiRuleResolve();
				resolve.setRuleSeq(dataColumnValues[0]);			//口径序号
				resolve.setRuleResolve(dataColumnValues[1]);		//口径内容
				resolve.setRuleView(dataColumnValues[2]);			//口径名称
				resolve.setRuleExtendCode("00");					//口径扩展键值 等于 00 即为原值
				resolve.setRuleExtendName("原值");					//口径扩展键值显示名称
				// Every row first gets an 00 entry for the raw value, then one extra entry per
				// paraCd item sharing the same seq, resolve and view.
				resolves.add(resolve);
				for(int j=0; j<paraCd.size(); j++){
					resolve = new MoKpiRuleResolve();
					resolve.setRuleSeq(dataColumnValues[0]);
					resolve.setRuleResolve(dataColumnValues[1]);
					resolve.setRuleView(dataColumnValues[2]);
					// Each paraCd item is code,name, so a row with two items adds three resolves
					// in total.
					String[] paraValues = paraCd.get(j).split(",");
					resolve.setRuleExtendCode(paraValues[0]);
					resolve.setRuleExtendName(paraValues[1]);
					resolves.add(resolve);
				}
			}
		}else{
			// With no sumRowNo the result still holds one placeholder resolve with seq 00 and
			// extension 00.
			MoKpiRuleResolve resolve = new MoKpiRuleResolve();
			resolve.setRuleSeq("00");
			resolve.setRuleResolve(null);
			resolve.setRuleView(null);
			resolve.setRuleExtendCode("00");					//口径扩展键值 等于 00 即为原值
			resolve.setRuleExtendName("原值");					//口径扩展键值显示名称
			resolves.add(resolve);
		}
		return resolves;
	}

	/**
	 * 根据用户提交的{@code req}参数，<br>
	 * 将其中的指标规则，解析为{@link MoKpiRuleCondition}对象列表。
	 * @param req
	 * @return
	 * @throws Exception
	 */
	public static List<MoKpiRuleCondition> convertRuleConditions(PkgUtil req) throws Exception {
		List<MoKpiRuleCondition> ruleConditions = new ArrayList<MoKpiRuleCondition>();
		String hanghao = req.getReqDataStr("hanghao");		//行号

		// hanghao must be present; each comma-separated key names one rule row, and the list keeps
		// their order.
		String[] hanghaos = hanghao.split(",");
		for (int i = 0, len = hanghaos.length; i < len; i++) {
			Date startDate = req.getReqDataDate("startDate" + hanghaos[i]);		//规则生效日期
			Date endDate = req.getReqDataDate("endDate" + hanghaos[i]);			//规则失效日期

			MoKpiRuleCondition condition = new MoKpiRuleCondition();		//规则封装对象
			condition.setEnableDate(startDate);
			condition.setDisableDate(endDate);

			String customRuleValue = req.getReqDataStr("customRule" + hanghaos[i]);		//自定义规则
			// The custom rule text is used verbatim as both the executable condition and its
			// display text.
			condition.setRuleCondition(customRuleValue);
			condition.setRuleConditionView(customRuleValue);
			ruleConditions.add(condition);
		}
		return ruleConditions;
	}

	/**
	 * 根据用户提交的{@code req}参数，<br>
	 * 将其中的指标规则，解析为{@link MoKpiRuleCondition}对象列表。
	 * @param req
	 * @return
	 * @throws Exception
	 */
	public static List<MoKpiRuleCondition> convertBaseKpiRuleConditions(PkgUtil req, KpiDataSrc kds) throws Exception {
		List<MoKpiRuleCondition> ruleConditions = new ArrayList<MoKpiRuleCondition>();
		String hanghao = req.getReqDataStr("hanghao");		//行号
		String dataSrc = req.getReqDataStr("acctfg");
		String[] hanghaos = hanghao.split(",");

		String dataColumn = kds.getDataColumn();
		String colType = kds.getColType();
		String colNameP = kds.getColNameP();
		String colRuleP = kds.getColRuleP();
		String useType = kds.getUseType();
		String inputBoxType = kds.getInputBoxType();
		String sortNo = kds.getSortNo();

		for (int i = 0, len = hanghaos.length; i < len; i++) {
			Date startDate = req.getReqDataDate("startDate" + hanghaos[i]);		//规则生效日期
			Date endDate = req.getReqDataDate("endDate" + hanghaos[i]);			//规则失效日期

			MoKpiRuleCondition condition = new MoKpiRuleCondition();		//规则封装对象
			condition.setEnableDate(startDate);
			condition.setDisableDate(endDate);
			// When the data source has no columns, no condition is added for any row, so the
			// result is empty whatever hanghao holds.
			if (!StringUtil.isBlank(dataColumn)) {
				// The metadata strings are parallel comma lists: index j must exist in useType,
				// colNameP and inputBoxType for every column. They are re-split for each row.
				String[] dataColumns = dataColumn.split(",");		//字段名称
				String[] colTypes = colType.split(",");		//字段类型
				String[] colNamePs = colNameP.split(",");	//拼接后的中文注释
				String[] useTypes = useType.split(",");
				String[] inputBoxTypes = inputBoxType.split(",");
				String[] sortNos = sortNo.split(",");


				for (int j = 0; j < dataColumns.length; j++) {
					// Only columns used for filtering (WHERE or ALL) contribute clauses. The value
					// comes from the column name plus the row key, and the operator from the
					// column name plus _opeart plus the row key.
					if (useTypes[j].equals("WHERE") || useTypes[j].equals("ALL")) {
						String dataCol = dataColumns[j];		//字段名称
						String colNa = colNamePs[j];		//字段名称（中文注释）
						String strValue = req.getReqDataStr(dataCol + hanghaos[i]);		//字段前台填写值
						String opert = req.getReqDataStr(dataCol + "_opeart" + hanghaos[i]);		//字段运算符
						//编译为规则语句，并保存在规则对象中

						if (InputBoxType.DATE.getValue().equals(inputBoxTypes[j])) {
							buildRuleCondition(dataSrc, colNa, dataCol, strValue, opert, condition, true);
						} else {
							buildRuleCondition(dataSrc, colNa, dataCol, strValue, opert, condition, false);
						}
					}
				}
				String customRuleValue = req.getReqDataStr("customRule" + hanghaos[i]);		//自定义规则
				if (!StringUtil.isBlank(customRuleValue)) {
					// A custom rule is kept separately in ruleConditionU and is not merged into
					// the compiled clause.
					condition.setRuleConditionU(customRuleValue);
				}
				ruleConditions.add(condition);
			}

		}
		return ruleConditions;
	}

	/**
	 * 根据用户规则，组装sql规则子句
	 * @param colNameP
	 * @param dataColumn
	 * @param strValue
	 * @param opert
	 * @param rule
	 * @param isDate	是否为date类型（date类型与其他类型使用运算符存在差异）
	 */
	private static void buildRuleCondition(String dataSrc, String colNameP, String dataColumn, String strValue, String opert, MoKpiRuleCondition rule, boolean isDate) {
		// A blank value skips the column entirely, whatever the operator, leaving the condition
		// unchanged.
		if (StringUtil.isBlank(strValue)) {
			return;
		}
		StringBuilder ruleConditionView = new StringBuilder(64);
		StringBuilder ruleCondition = new StringBuilder(32);
		// Clauses accumulate on the same rule across columns: existing text is kept and joined to
		// the new clause with AND.
		if(!StringUtil.isBlank(rule.getRuleConditionView())){
			ruleConditionView.append(rule.getRuleConditionView());
		}
		if(!StringUtil.isBlank(rule.getRuleCondition())){
			ruleCondition.append(rule.getRuleCondition());
		}
		if(ruleConditionView.length()>0){
			ruleConditionView.append(" AND ");
			ruleCondition.append(" AND ");
		}
		KpiRuleOperator operator = KpiRuleOperator.getOperator(opert);
		// Columns are qualified with T plus the data source code; for example, source 1 and column
		// C give T1.C. The view string uses the column label instead of the column name.
		ruleConditionView.append("T").append(dataSrc).append(".").append(colNameP).append(" ");
		ruleCondition.append("T").append(dataSrc).append(".").append(dataColumn).append(" ");
		ruleConditionView.append(operator.getValue()).append(" ");
		ruleCondition.append(operator.getValue()).append(" ");

		String[] strValues = strValue.split(",");

		StringBuilder inStrValue = new StringBuilder(64);
		StringBuilder inStrValueView = new StringBuilder(64);
		// Each comma-separated value is quoted. The executable copy doubles single quotes and, for
		// dates, puts date before the quote: values a,b give 'a','b', or date'a',date'b'. The view
		// copy keeps the raw text.
		for (String value : strValues) {
			inStrValueView.append(",").append("'").append(value).append("'");
			inStrValue.append(",");
			if (isDate) {
				inStrValue.append("date");
			}
			inStrValue.append("'").append(escapeLiteral(value)).append("'");
		}

		switch (operator) {
		case IN:
			// substring(1) drops the leading comma that the loop added before the first value.
			ruleConditionView.append(" (").append(inStrValueView.substring(1)).append(")");
			ruleCondition.append(" (").append(inStrValue.substring(1)).append(")");
			break;

		case NOT_IN:
			ruleConditionView.append(" (").append(inStrValueView.substring(1)).append(")");
			ruleCondition.append(" (").append(inStrValue.substring(1)).append(")");
			break;
		case LIKE:
			// LIKE forms wrap the whole unsplit value in % wildcards, so a comma stays part of the
			// pattern.
			ruleConditionView.append(" '%").append(strValue).append("%'");
			ruleCondition.append(" '%").append(escapeLiteral(strValue)).append("%'");
			break;
		case NOT_LIKE:
			ruleConditionView.append(" '%").append(strValue).append("%'");
			ruleCondition.append(" '%").append(escapeLiteral(strValue)).append("%'");
			break;
		// Null tests take no right-hand operand; the operator alone ends the clause.
		case IS_NULL: break;
		case IS_NOT_NULL: break;
		default:
			// Any other operator compares against the whole value as one literal, not split on
			// commas.
			ruleConditionView.append(" '").append(strValue).append("'");
			if (isDate) {
				ruleCondition.append(" date");
			}
			ruleCondition.append(" '").append(escapeLiteral(strValue)).append("'");
			break;
	}

	// Both strings are written back on each call, so the next column's call extends them.
	rule.setRuleConditionView(ruleConditionView.toString());
	rule.setRuleCondition(ruleCondition.toString());
	}

	/**
	 * 将字段值转换为SQL字符串常量内容（单引号双写）
	 * @param value
	 * @return
	 */
	private static String escapeLiteral(String value) {
		// Doubling quotes keeps a value inside one SQL string literal; for example, a'b becomes
		// a''b.
		return value.replace("'", "''");
	}
}
