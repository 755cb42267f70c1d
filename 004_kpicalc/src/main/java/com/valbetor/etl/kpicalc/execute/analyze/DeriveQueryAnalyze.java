/*
 * Computes a derived KPI's result map, keyed per organisation (and per manager when paType is
 * "20"), from its rule text. deal takes one of two paths. Rules with no function (per
 * ExecuteUtil.checkExistFunc) and no "case" are simplified, turned into an expression tree and
 * evaluated bottom-up by convertToKpiObj and calcKpi, querying each leaf through commonDao. Every
 * other rule is rewritten by replaceKpiDeal into a single SQL statement that joins one subquery
 * per term. On both paths the map then gets previous-day data and has the KPI code, data date and
 * exchange type set on every value.
 */
package com.valbetor.etl.kpicalc.execute.analyze;

import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.bean.TreeNode;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.execute.rule.ConvertCaseRule;
import com.valbetor.etl.kpicalc.execute.rule.ConvertKpiRule;
import com.valbetor.etl.kpicalc.execute.rule.InfixExpToBinaryTree;
import com.valbetor.etl.kpicalc.execute.script.RdsOrgScript;
import com.valbetor.etl.kpicalc.execute.script.RdsPerScript;
import com.valbetor.etl.kpicalc.execute.script.Script;
import com.valbetor.etl.kpicalc.util.ExecuteUtil;
import com.valbetor.etl.kpicalc.util.SysParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeriveQueryAnalyze {
	private Logger logger = LoggerFactory.getLogger(DeriveQueryAnalyze.class);
	private CommonDao commonDao;
	private KpiExecuteParameter parameter;
	private Script script;
	/**
	 * Tags for TreeNodeData: NODE_DIGIT means the node is a constant held in nodeValue, and
	 * NODE_KPI means it is a query result held in kpiDataMap.
	 */
	public static final int NODE_DIGIT = 1;
	public static final int NODE_KPI = 2;
	/**
	 * Only the "para_code" entry of each row is read, to decide whether a P$ parameter name is
	 * known.
	 */
	private List<Map<String, String>> orgParams;
	private String paType;
	private SysParams sysParams;

	public DeriveQueryAnalyze(KpiExecuteParameter parameter, CommonDao commonDao, String paType) {
		this.sysParams = new SysParams(commonDao, parameter.getDataDateStr());
		this.parameter = parameter;
		this.commonDao = commonDao;
		this.paType = paType;
		// "10" selects the organisation script and "20" the per-person script. paType is also
		// passed to every query, and in replaceKpiDeal "20" adds managerNo to the join and the
		// select list.
		if (paType.equals("10")) {
			this.script = new RdsOrgScript(parameter);
		} else if (paType.equals("20")) {
			this.script = new RdsPerScript(parameter);
		}
		
		// Loaded once per instance, so replaceParams and getOrgParamQuery scan the same list for
		// every KPI this instance handles.
		this.orgParams = commonDao.getAllOrgParams(parameter.getDataDateStr());
	}

	/** 派生指标查询处理 */
	public Map<String, KpiDataVo> deal(CaTmpKpiInfo kpi) {
		// 规则内容
		String rule = kpi.getRuleCondition();
		String kpiCode = kpi.getKpiCode();
		String kpiName = kpi.getKpiName();
		
		Map<String, KpiDataVo> kpiDataMap = null;
		
		if (StringUtils.isBlank(rule)) {
			throw new RuntimeException("指标[：" + kpiCode + "]" + kpiName + ",解析规则为空！");
		}

		// The tree path is taken only when no function is found and the lower-cased rule contains
		// no "case" substring. Anything else goes straight to SQL generation.
		if (!ExecuteUtil.checkExistFunc(rule, parameter) && rule.toLowerCase().indexOf("case") <= -1) {
			// 使用递归算法进行公式计算
			Map<String, String> kpiExpMap = new HashMap<String, String>();
			Map<String, String> caseMap = new HashMap<String, String>();
			ConvertCaseRule caseRuleDeal = new ConvertCaseRule(rule);
			// caseMap and kpiExpMap are handed to the rule converters here and later read by
			// convertToKpiObj, keyed by the value of each tree leaf.
			rule = caseRuleDeal.dealCaseWhen(caseMap);
			rule = ConvertKpiRule.checkRule(rule);
			String simpleRule = ConvertKpiRule.simplifyRule(rule, kpiExpMap);
			logger.debug("简化后规则：" + simpleRule);
			logger.info("派生指标：[" + kpiCode + "][" + kpiName + "]的规则为：" + rule);
			// 生成表达式树
			InfixExpToBinaryTree toTree = new InfixExpToBinaryTree();
			TreeNode treeNode = toTree.deal(simpleRule);
			logger.info("开始数据计算");
			TreeNodeData treeNodeData = convertToKpiObj(treeNode, kpi, kpiExpMap, caseMap);
			int nodeType = treeNodeData.nodeType;
			// A rule that folds to one constant has no map, so the number is turned into a query
			// by script.setDefaultValue and run, giving a map like the other branch.
			if (nodeType == NODE_DIGIT) {
				String querySql = script.setDefaultValue(treeNodeData.nodeValue.toString());
				kpiDataMap = commonDao.queryKpiData(querySql, this.paType);
			} else {
				kpiDataMap = treeNodeData.kpiDataMap;
			}
		} else {
			String querySql = replaceKpiDeal(rule, kpi);
			kpiDataMap = commonDao.queryKpiData(querySql, this.paType);	
		}

		// 追加前一日数据
		ExecuteUtil.addPreDayData(parameter, commonDao, kpi, kpiDataMap, this.paType);

		// 往kpiDataVo中添加其他属性，如数据日期，指标号，币种
		addOtherAttr(kpiDataMap, kpi);

		// The returned map is the same one that addPreDayData and addOtherAttr changed in place.
		return kpiDataMap;
	}
	
	/**
	 * Sets the KPI code, data date and exchange type on every value and leaves the keys unchanged.
	 * The map must not be null.
	 */
	private void addOtherAttr(Map<String, KpiDataVo> kpiDataMap, CaTmpKpiInfo kpi) {
		Iterator<String> iterator = kpiDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			KpiDataVo data = kpiDataMap.get(key);
			data.setKpiCode(kpi.getKpiCode());
			data.setDataDate(parameter.getDataDate());
			data.setExchType(kpi.getExchType());
		}
	}

	/**
	 * Exactly one of nodeValue or kpiDataMap is set, as nodeType says, and the other stays null.
	 */
	class TreeNodeData {
		int nodeType;
		BigDecimal nodeValue;
		Map<String, KpiDataVo> kpiDataMap;

		TreeNodeData(int nodeType, BigDecimal nodeValue, Map<String, KpiDataVo> kpiDataMap) {
			this.nodeType = nodeType;
			this.nodeValue = nodeValue;
			this.kpiDataMap = kpiDataMap;
		}
	}

	/**
	 * Post-order walk: both children are evaluated first. A node whose two children both give data
	 * is an operator and is combined by calcKpi. Any other node is handled as a leaf, and its
	 * value is tried in this order: KPI placeholder, case placeholder, number, then P or T
	 * parameter.
	 */
	private TreeNodeData convertToKpiObj(TreeNode node, CaTmpKpiInfo kpi, Map<String, String> kpiExpMap, Map<String, String> caseMap) {
		if (node == null) { return null; }

		TreeNodeData leftData = convertToKpiObj(node.getLeftNode(), kpi, kpiExpMap, caseMap);
		TreeNodeData rightData = convertToKpiObj(node.getRightNode(), kpi, kpiExpMap, caseMap);
		
		Map<String, KpiDataVo> kpiDataMap = null;
		int nodeType = 0;
		BigDecimal nodeValue = null;
		TreeNodeData treeNodeData = null;
		if (leftData != null && rightData != null) {
			// leftExp and rightExp feed only the debug log; they are null when a child is not a
			// KPI placeholder.
			String leftExp = kpiExpMap.get(node.getLeftNode().getValue());
			String rightExp = kpiExpMap.get(node.getRightNode().getValue());
			logger.debug("计算表达式： {} {} {}", leftExp, node.getOp(), rightExp);
			treeNodeData = calcKpi(leftData, rightData, node.getOp());
		} else {
			String nodeExp = node.getValue();
			// 处理指标
			String kpiExp = kpiExpMap.get(nodeExp);
			String caseExp = caseMap.get(nodeExp);
			String subQuery = null;
			if (kpiExp != null) {
				subQuery = getLeafQuerySql(kpiExp);
				logger.debug("查询指标:" + kpiExp);
				kpiDataMap = commonDao.queryKpiData(subQuery, paType);
				nodeType = NODE_KPI;
				treeNodeData = new TreeNodeData(nodeType, nodeValue, kpiDataMap);
			} else if (caseExp != null){
				subQuery = replaceKpiDeal(caseExp, kpi);
				kpiDataMap = commonDao.queryKpiData(subQuery, paType);
				nodeType = NODE_KPI;
				treeNodeData = new TreeNodeData(nodeType, nodeValue, kpiDataMap);
			}
			// 处理常数
			else if (checkIsDigit(nodeExp)) {
				// For example "-2.5" passes checkIsDigit and becomes a constant leaf with no
				// query.
				treeNodeData = new TreeNodeData(NODE_DIGIT, new BigDecimal(nodeExp), null);
			}
			// 处理参数
			else {
				logger.debug("节点类型是变量：" + nodeExp);
				treeNodeData = replaceParams(kpi, nodeExp);
			}
		}
		return treeNodeData;
	}
	
	/**
	 * For "P$abc$" the name is "abc". It must equal a para_code exactly, which is case-sensitive
	 * unlike getOrgParamQuery. A match gives a query result; no match gives the constant 0 with a
	 * warning. "T$...$" names are lower-cased and read from sysParams as constants, and any other
	 * first letter throws.
	 */
	public TreeNodeData replaceParams(CaTmpKpiInfo mainKpi, String nodeExp) {
		Map<String, KpiDataVo> kpiDataMap = null;
		int nodeType = 0;
		BigDecimal nodeValue = null;
		// 处理参数（机构参数，日时间参数等）
		String type = nodeExp.substring(0, 1);
		String paramName = null;
		if (type.equals("P")) { // 机构参数标识
			boolean exist = false;
			// P$xxx$ to xxx
			paramName = nodeExp.substring(1).replace("$", "");
			for (Map<String,String> orgParam : orgParams) {
				if (paramName.equals(orgParam.get("para_code"))) {
					nodeType = NODE_KPI;
					String subQuery = script.getOrgParamQuerySql(paramName, mainKpi);
					logger.info("派生指标[" + mainKpi.getKpiCode() +"]指标规则关联用户参数关系的查询sql：" + subQuery);
					kpiDataMap = commonDao.queryKpiData(subQuery, this.paType);
					exist = true;
					break;
				}
			}
			if (!exist) {
				// 该参数未从集市数据中查询出来，按0处理
				nodeType = NODE_DIGIT;
				nodeValue = new BigDecimal(0);
				logger.warn("派生指标[{}]{}，计算规则{}中机构参数：{},查询不到值，默认为0", mainKpi.getKpiCode(), mainKpi.getKpiName(), mainKpi.getRuleCondition(), paramName);
			}
		} else if (type.equals("T")) { // 系统参数标识
			nodeType = NODE_DIGIT;
			paramName = nodeExp.substring(1).replace("$", "").toLowerCase();
			// The system value must parse as a decimal, or the BigDecimal constructor throws.
			nodeValue = new BigDecimal(this.sysParams.getSysVars(paramName));
		} else {
			throw new RuntimeException("派生指标“" + mainKpi.getKpiName() + "”，计算规则" + mainKpi.getRuleCondition() + "中参数类型错误：" + nodeExp);
		}
		
		return new TreeNodeData(nodeType, nodeValue, kpiDataMap);
	}

	/**
	 * The type is NODE_DIGIT only when both sides are constants; any mix gives a KPI map, with the
	 * constant kept on its side, so "10 - K" gives 10 minus each value.
	 */
	private TreeNodeData calcKpi(TreeNodeData leftData, TreeNodeData rightData, String op) {
		Map<String, KpiDataVo> kpiDataMap = null;
		int nodeType = 0;
		BigDecimal nodeValue = null;
		if (leftData.nodeType == NODE_DIGIT && rightData.nodeType == NODE_DIGIT) {
			// 常数之间的运算
			nodeType = NODE_DIGIT;
			nodeValue = ExecuteUtil.calcKpi(leftData.nodeValue, rightData.nodeValue, op);
			logger.debug("指标计算结果:" + nodeValue.toString() + " = "+leftData.nodeValue + " " + op + " "+ rightData.nodeValue);
		}
		// 指标间的运算
		else if (leftData.nodeType == NODE_KPI && rightData.nodeType == NODE_KPI) {
			nodeType = NODE_KPI;
			// 在内存中对两组指标查询结果进行运算
			kpiDataMap = ExecuteUtil.calcKpi(leftData.kpiDataMap, rightData.kpiDataMap, op);
		}
		// 指标与常数之间的运算
		else {
			nodeType = NODE_KPI;
			if (NODE_DIGIT == leftData.nodeType) {
				kpiDataMap = ExecuteUtil.calcKpi(leftData.nodeValue, rightData.kpiDataMap, op);
			} else if (NODE_DIGIT == rightData.nodeType) {
				kpiDataMap = ExecuteUtil.calcKpi(leftData.kpiDataMap, rightData.nodeValue, op);
			}
		}
		return new TreeNodeData(nodeType, nodeValue, kpiDataMap);
	}

	/**
	 * Turns each K(code) or P$name$ term into a subquery with alias kN. The first one is the FROM
	 * source, and later ones are LEFT JOINed to k1 on orgNo (and managerNo for paType "20"). For
	 * example "K(A)/K(B)" yields "coalesce(k1.kpiValue,0)/coalesce(k2.kpiValue,0)" over A LEFT
	 * JOIN B. Rows of B with no A row drop out, and A rows with no B row get 0 from coalesce.
	 */
	public String replaceKpiDeal(String rule, CaTmpKpiInfo kpi) {
		// Matches a K( term with no nested parentheses, or a P$ term closed by the next $.
		Pattern pattern = Pattern.compile("K\\([^\\(\\)]+\\)|P\\$[^\\$]+\\$");
		Matcher matcher = pattern.matcher(rule);
		String value = rule;
		String valueUS = rule;
		int count = 0;
		StringBuilder fromSql = new StringBuilder(256);
		fromSql.append(" FROM ");
		String subQuery = "";
		String onCondition = "";
		String aliasName = "";
		while (matcher.find()) {
			count ++;
			String exp = matcher.group();
			String type = exp.substring(0, 1);
			String kpiExp = null;
			if (type.equals("K")) {
				kpiExp = exp.replaceAll("K\\(|\\)", "");
				subQuery = getLeafQuerySql(kpiExp);
			} else if (type.equals("P")) {
				// 处理机构参数
				kpiExp = exp.replaceAll("P\\$|\\$", "");
				subQuery = getOrgParamQuery(kpiExp, kpi);
				logger.info("机构参数[" + kpiExp + "]查询语句:" + subQuery);
			}
			aliasName = "k" + count;
			// String.replace swaps every occurrence, so a term repeated in the rule shares one
			// alias and one subquery.
			value = value.replace(exp, "coalesce(" + aliasName + ".kpiValue,0)");
			valueUS = valueUS.replace(exp, "coalesce(" + aliasName + ".kpiValueUS,0)");
			if (count == 1) {
				fromSql.append(" (").append(subQuery).append(") ").append(aliasName);
			} else {
				onCondition = "k1.orgNo = " + aliasName + ".orgNo";
				if(paType.equals("20")) {
					onCondition += " and k1.managerNo = " + aliasName + ".managerNo ";					
				}
				fromSql.append(" LEFT JOIN (").append(subQuery).append(") ").append(aliasName).append(" ON ").append(onCondition);
			}
			// Replacing the term with its plain alias and re-matching from the start makes sure
			// each distinct term is handled once, since "k1" does not match the pattern.
			rule = rule.replace(exp, "k" + count);
			// 规则已替换，重新匹配剩余表达式
			matcher = pattern.matcher(rule);
		}
		// These replacements run after every term is replaced, so they touch only column text
		// outside the terms, for example "data_date" becomes "k1.data_date". Case variants not
		// listed are left alone.
		String[] expArray = {"ORG_NO", "AREA_NO", "area_no", "org_no", "DATA_DATE", "data_date"};
		for (String exp : expArray) {
			value = value.replaceAll(exp, "k1." + exp);
			valueUS = valueUS.replaceAll(exp, "k1." + exp);
		}
		// 组装最后一条sql
		StringBuilder querySql = new StringBuilder(fromSql.length() + 128);
		querySql.append("SELECT ");
		// Every row carries the run's data date as a SQL DATE literal, not a column from the
		// subqueries.
		querySql.append(" DATE '" + parameter.getDataDateStrLong() + "' as dataDate,");
		if(paType.equals("20")) {
			querySql.append("k1.managerNo,");			
		}
		querySql.append("k1.orgNo,");
		querySql.append("'" + kpi.getKpiCode() + "' as kpiCode,");
		querySql.append("k1.areano as areaNo,");
		if (StringUtils.isBlank(kpi.getExchType())) { // 币种为空时置为null
			querySql.append("null as exchType,");
		} else {
			querySql.append("'" + kpi.getExchType() + "' as exchType,");
		}
		querySql.append(value).append(" as kpiValue,");
		querySql.append(valueUS).append(" as kpiValueUS");
		querySql.append(fromSql);
		// 处理sql中的时间参数表达式
		return dealDayParam(querySql.toString(), kpi);
	}

	/**
	 * The KPI code is the text before the first "." ("A01.x" gives "A01", "A01" stays whole). If
	 * the code is not valid for this paType, a query for the value 0 is used instead. Otherwise
	 * the text after the dot is turned into filter parameters.
	 */
	private String getLeafQuerySql(String kpiExp) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String kpiCode = kpiExp.substring(0, kpiExp.indexOf(".") == -1? kpiExp.length() : kpiExp.indexOf("."));
		String subQuery = null;
		if (!ExecuteUtil.checkApplyTypeValid(kpiCode, this.paType, commonDao, parameter)) {
			subQuery = script.setDefaultValue("0");
		} else {
			if(kpiExp.indexOf(".") > 0) {
				paramMap = ExecuteUtil.getFilterCondition(kpiExp, this.sysParams);
			}
			subQuery = script.queryKpiDataSql(kpiCode, paramMap);
		}
		
		return subQuery;
	}

	/**
	 * Replaces every T$name$ with its sysParams value, without lower-casing the name, unlike
	 * replaceParams. A blank value throws. Re-matching after each replace is needed because the
	 * string has changed.
	 */
	private String dealDayParam(String querySql, CaTmpKpiInfo kpi) {
		String patternExp = "T\\$[^\\$]+\\$";
		Pattern pattern = Pattern.compile(patternExp);
		Matcher matcher = pattern.matcher(querySql);
		while (matcher.find()) {
			String paramExp  = matcher.group();
			String paramName = paramExp.substring(1).replace("$", "");
			String paramValue = this.sysParams.getSysVars(paramName);
			if (StringUtils.isBlank(paramValue)) {
				throw new RuntimeException("指标[：" + kpi.getKpiCode() + "]" + kpi.getKpiName() + ",计算规则" + kpi.getRuleCondition() + "中" + paramExp + "参数无效，无法识别");
			}
			querySql = querySql.replace(paramExp, paramValue);
			matcher = pattern.matcher(querySql);
		}

		return querySql;
	}

	/**
	 * Matches para_code case-insensitively and throws when nothing matches. On the tree path
	 * replaceParams uses 0 in that case instead.
	 */
	private String getOrgParamQuery(String paramName, CaTmpKpiInfo kpi) {
		boolean exist = false;
		String subQuery = null;
		for (Map<String,String> orgParam : orgParams) {
			if (paramName.equalsIgnoreCase(orgParam.get("para_code"))) {
				subQuery = script.getOrgParamQuerySql(paramName, kpi);
				logger.info("派生指标[" + kpi.getKpiCode() +"]指标规则关联用户参数关系的查询sql：" + subQuery);
				exist = true;
				break;
			}
		}
		
		if (!exist) {
			// 机构参数不存在时抛出异常
			throw new RuntimeException("派生指标“" + kpi.getKpiName() + "”，计算规则" + kpi.getRuleCondition() + "中机构参数：" + paramName + ",查询不到值，默认为0");
		}
		
		return subQuery;
	}
	
	private boolean checkIsDigit(String str) {
		boolean result = false;
		if (StringUtils.isBlank(str)) {
			return result;
		}
		// Accepts an optional leading minus, digits, and an optional fraction with at least one
		// digit, so "1.", ".5" and "+1" are rejected.
		Pattern p = Pattern.compile("^(-)?\\d+(\\.\\d+)?$");
		Matcher m = p.matcher(str);
		if (m.matches()) {
			result = true;
		}
		return result;
	}
}
