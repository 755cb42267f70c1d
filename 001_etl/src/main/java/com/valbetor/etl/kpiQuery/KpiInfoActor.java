/*
 * Answers read-only KPI lookups for request handlers. The query methods copy request fields into a
 * parameter map, run named MyBatis statements under MYBATIS_NS through commonDao, and move the
 * returned rows into the response. Paged queries default pageNum to 1 and set it on the request
 * before querying. When a kpiCode is given, three queries also add that KPI's info as "Results1"
 * beside the main "Results2". queryDeriveKpiRule parses a derive rule with analyzeKpiRule to find
 * the KPI codes it references and returns their info.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.entity.kpi.MoKpiDerive;
import com.valbetor.etl.entity.kpi.MoKpiInfo;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * 指标查询
 */
public class KpiInfoActor extends Actor {
	private static final Logger log = Logger.getLogger(KpiInfoActor.class);

	/**
	 * Prefix for statement ids; each query name is appended to it, as with "queryKpiBase".
	 */
	private static final String MYBATIS_NS = "com.valbetor.etl.mybatis.public.kpiQuery.";


	/**
	 * 分页查询指标信息
	 * @throws JDOMException 
	 */
	public void queryMoKpiInfo() throws JDOMException {
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = req.getReqDataStr("pageNum");
		String kpiNameOrCode = req.getReqDataStr("kpiNameOrCode");
		if (!StringUtil.isNullOrEmpty(kpiNameOrCode)){
			// Wraps the term for a contains match, so "abc" becomes "%abc%".
			kpiNameOrCode="%"+kpiNameOrCode+"%";
		}
		if (StringUtil.isNullOrEmpty(pageNum)){
			pageNum = "1";
		}
		params.put("kpiNameOrCode", kpiNameOrCode);
		params.put("kpiType", req.getReqDataStr("kpiType"));
		params.put("status", req.getReqDataStr("status"));
		params.put("delFlag", req.getReqDataStr("delFlag"));
		// parseInt throws on a non-numeric pageNum; the page number must be set before
		// getReqPageInfo is read below.
		req.setReqPageNo(Integer.parseInt(pageNum));
		Element result = commonDao.queryByNamedSqlWithPage(MYBATIS_NS + "queryMoKpiInfolistPage",req.getReqPageInfo(), params);
		// removeContent detaches the result rows from their element so they can be attached to the
		// response.
		req.addRspData(result.removeContent());		
	}
	/**
	 * 查询指标基本表
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryMoKpiBase() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String kpiID = req.getReqDataStr("kpiID");
		params.put("kpiID", kpiID);
		Element result = commonDao.queryByNamedSql(MYBATIS_NS + "queryKpiBase", params);
		req.addRspData(result.removeContent());		
	}
	/**
	 * 查询指标派生表
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryMoKpiDerive() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String kpiID = req.getReqDataStr("kpiID");
		params.put("kpiID", kpiID);
		Element result = commonDao.queryByNamedSql(MYBATIS_NS + "queryKpiDerive", params);
		req.addRspData(result.removeContent());		
	}
	/**
	 * 查询机构指标表
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryPiOrgKpi() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = req.getReqDataStr("pageNum");
		String kpiCode = req.getReqDataStr("kpiCode");
		String dataDate = req.getReqDataStr("params.dataDate");
		String orgNo = req.getReqDataStr("orgNo");
		if (StringUtil.isNullOrEmpty(pageNum)){
			pageNum = "1";
		}
		params.put("kpiCode", kpiCode);
		params.put("orgNo", orgNo);
		if (!StringUtil.isNullOrEmpty(dataDate)){
			// Only a non-empty date is parsed as yyyy-MM-dd; otherwise no dataDate key is sent and
			// the statement gets no date.
			params.put("dataDate", DatetimeUtil.changeToDate(dataDate,"yyyy-MM-dd"));
		}
		req.setReqPageNo(Integer.parseInt(pageNum));
		Element result = commonDao.queryByNamedSqlWithPage(MYBATIS_NS + "queryPiOrgKpilistPage",req.getReqPageInfo(), params);
		if (!StringUtil.isNullOrEmpty(kpiCode)){
			// 附带查询指标信息
			params.remove("dataDate");
			// dataDate was removed first, so this KPI info lookup filters by kpiCode and orgNo
			// only.
			Element kpiInfo = commonDao.queryByNamedSql(MYBATIS_NS + "queryMoKpiInfolistPage",params);
			req.addRspData("Results1", kpiInfo.removeContent()); 
		}
		req.addRspData("Results2", result.removeContent());		
	}
	/**
	 * 查询机构客户经理指标表
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryPiOrgKpiPerson() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = req.getReqDataStr("pageNum");
		String kpiCode = req.getReqDataStr("kpiCode");
		String dataDate = req.getReqDataStr("params.dataDate");
		String orgNo = req.getReqDataStr("orgNo");
		String managerNo = req.getReqDataStr("managerNo");
		if (StringUtil.isNullOrEmpty(pageNum)){
			pageNum = "1";
		}
		params.put("kpiCode", kpiCode);
		params.put("orgNo", orgNo);
		params.put("managerNo", managerNo);

		if (!StringUtil.isNullOrEmpty(dataDate)){
			params.put("dataDate", DatetimeUtil.changeToDate(dataDate,"yyyy-MM-dd"));
		}
		req.setReqPageNo(Integer.parseInt(pageNum));
		Element result = commonDao.queryByNamedSqlWithPage(MYBATIS_NS + "queryPiOrgKpiPersonlistPage",req.getReqPageInfo(), params);
		if (!StringUtil.isNullOrEmpty(kpiCode)){
			// 附带查询指标信息
			params.remove("dataDate");
			// As in queryPiOrgKpi, but managerNo also stays in the map for this lookup.
			Element kpiInfo = commonDao.queryByNamedSql(MYBATIS_NS + "queryMoKpiInfolistPage",params);
			req.addRspData("Results1", kpiInfo.removeContent()); 
		}
		req.addRspData("Results2", result.removeContent());		
	}
	/**
	 * 查看指标脚本
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryKpiScriptInfo() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String paType = req.getReqDataStr("paType");
		String kpiCode = req.getReqDataStr("kpiCode");
		String dataDate = req.getReqDataStr("params.dataDate");
		if (!StringUtil.isNullOrEmpty(dataDate)){
			params.put("dataDate", DatetimeUtil.changeToDate(dataDate,"yyyy-MM-dd"));
		}
		params.put("kpiCode", kpiCode);
		params.put("paType", paType);
		Element result = commonDao.queryByNamedSql(MYBATIS_NS + "queryCaCtlKpiScript", params);
		// 附带查询指标信息
		if (!StringUtil.isNullOrEmpty(kpiCode)){
			params.remove("dataDate");
			params.remove("paType");
			// With dataDate and paType removed, kpiCode is the only filter left for the KPI info
			// lookup.
			Element kpiInfo = commonDao.queryByNamedSql(MYBATIS_NS + "queryMoKpiInfolistPage",params);
			req.addRspData("Results1", kpiInfo.removeContent()); 
		}
		req.addRspData("Results2", result.removeContent());		
	}
	/**
	 * 查询派生指标规则及其引用的指标
	 * @throws JDOMException 
	 * @throws BimisException 
	 */
	public void queryDeriveKpiRule() throws JDOMException, BimisException {
		Map<String, Object> params = new HashMap<String, Object>();
		String kpiID = req.getReqDataStr("kpiID");
		String sysID = req.getReqDataStr("sysID");
		String taskID = req.getReqDataStr("taskID");
		params.put("kpiID", kpiID);
		params.put("sysID", sysID);
		params.put("taskID", taskID);
		// The code expects exactly one row here, since its getters are called below.
		MoKpiInfo kpiInfo = (MoKpiInfo) commonDao.getSqlSession().selectOne(MYBATIS_NS + "queryMoKpiInfolistPage",params);

		List<MoKpiDerive> deriveKpiList = commonDao.getSqlSession().selectList(MYBATIS_NS + "queryKpiDerive", params);
		// Only the first derive row is used, so at least one must exist for the kpiID.
		MoKpiDerive deriveKpi = deriveKpiList.get(0);
		// These values are added to the request data, not to the response.
		req.addReqData("kpiCode", kpiInfo.getKpiCode());
		req.addReqData("kpiName", kpiInfo.getKpiName());
		req.addReqData("ruleCondition",deriveKpi.getRuleCondition());
		
		String kpisStr = analyzeKpiRule(deriveKpi);
		// analyzeKpiRule returns null for an empty rule and "" when no K(...) term is found.
		String[] kpisStrs = kpisStr == null ? new String[0] : kpisStr.split(",");
		List<String> list = new ArrayList<String>();
		if (kpisStr != null && !kpisStr.isEmpty()) {
			for (int i = 0; i < kpisStrs.length; i++) {
				list.add(kpisStrs[i]);
			}
		}
		if (kpisStr != null) {
			params.remove("kpiID");
			// Each code keeps its single quotes, as in "'A1'"; an empty string still runs the
			// query with an empty list, while null skips it.
			params.put("kpiCodeIn", list);
			Element kpiInfoList = commonDao.queryByNamedSql(MYBATIS_NS + "queryMoKpiInfolistPage",params);
			req.addRspData(kpiInfoList.removeContent());

		}
	}

	/**
	 * 截取公式中指标代码的字串
	 * 
	 * @param kpi
	 * @return
	 */
	private static String analyzeKpiRule(MoKpiDerive kpi) {
		String rule = kpi.getRuleCondition();
		StringBuilder strBuilder = new StringBuilder();
		String kpiStr = null;
		if (!StringUtil.isNullOrEmpty(rule)) {
			// Matches K followed by one parenthesised run without nested parentheses, such as
			// "K(A1)" within "K(A1)+K(B2)".
			Pattern pattern = Pattern.compile("K\\([^\\(\\)]+\\)");
			Matcher matcher = pattern.matcher(rule);
			while (matcher.find()) {
				String exp = matcher.group();
				strBuilder.append("'");
				// substring(1) drops the K and replaceAll drops both parentheses, so "K(A1)" gives
				// "A1", which is then quoted and followed by a comma.
				strBuilder.append(exp.substring(1).replaceAll("\\(|\\)", ""));
				strBuilder.append("'");
				strBuilder.append(",");
			}
			kpiStr = strBuilder.toString();
			if (kpiStr.length() > 0) {
				// Removes the trailing comma, so "K(A1)+K(B2)" yields "'A1','B2'"; repeated codes
				// are kept.
				kpiStr = kpiStr.substring(0, kpiStr.length() - 1);
			}
		}

		return kpiStr;
	}
	/**
	 * Both sample terms hold the same code, so the printed result is that code quoted twice and
	 * joined by a comma.
	 */
	public static void main(String[] args){
		MoKpiDerive kpi = new MoKpiDerive();
		kpi.setRuleCondition("K(0755B00005A0100)+K(0755B00005A0100)");
		System.out.println(analyzeKpiRule(kpi));
	}
}
