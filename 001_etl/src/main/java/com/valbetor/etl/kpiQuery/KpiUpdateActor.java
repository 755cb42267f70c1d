/*
 * Handles the edit of one KPI from a form request: it builds a base (type B), derived (type C) or
 * input (type I) KPI entity from request fields, checks its rule text against lookup tables
 * through named SQL, and rewrites the KPI's info and rule rows. Each public update entry point
 * opens a transaction on the shared commonDao, builds the entity, turns it into a field-name map
 * by reflection and hands it to updateExcelsIntoDB, then commits or rolls back and writes retCode
 * 200 or 300 into the response. updateExcelsIntoDB picks the type-specific writer, which returns
 * the codes it touched as a comma-terminated list. That list then drives, in order, name-to-code
 * replacement in derived rules, a recursive self-reference check and the rewrite of [ ] into K( ).
 * Results pass between methods as String arrays whose first slot is "1" for success or "0" for
 * failure, and the request object req and the current user from UserAuthenticator supply the input
 * and the defaults.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.util.DateTimeChecker;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.StringUtil;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.valbetor.etl.util.EtlUtil;
import org.jdom.JDOMException;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.HashSet;

/**
 * The flags "1" and "0" carry success and failure throughout. Most methods catch Exception, print
 * the stack trace and return the failure flag instead of throwing, so a caller learns of a problem
 * only from that flag and must check it before it goes on.
 */
public class KpiUpdateActor extends Actor {

	/** 分区号 **/
	public String KpiImportActor_AREA_NO = UserAuthenticator.currentAuthenticator().getUser().getAreano();
	
	/**系统标识*/
	public String KpiImportActor_SYS_ID = "default";
	/**任务标识*/
	public String KpiImportActor_TASK_ID = "1";

	
	/**
	 * The single database handle for every query and write and for the begin, commit and rollback
	 * calls. The KpiQueryService and KpiImportActor helpers are built on it too, so their queries
	 * run through the same DAO.
	 */
	private CommonDao commonDao;

	public KpiUpdateActor() {
		// Binds the DAO to the session that JrafSessionFactory reports as current.
		commonDao = new CommonDao(JrafSessionFactory.getInstance().getCurrentSession());
	}

	public KpiUpdateActor(CommonDao commonDao) {
		// Takes a DAO from the caller, the same way this class builds KpiImportActor, so that both
		// objects work through one DAO.
		this.commonDao = commonDao;
	}

	/*
	 * 事务回滚
	 */
	private void commonDaoRollBack() {

		// Called on the failed paths of updateKpiBase, updateKpiDerive and updateNewKpiInput after
		// their beginTransaction. Writes made by the update helpers are undone only through this
		// call, because none of those helpers rolls back on its own.
		commonDao.rollBack();
	}
	/**
	 * Assigned only in updateKpiDerive, which recreates it for every rule segment before it reads
	 * the department map. Other methods build their own KpiQueryService instead of using this
	 * field.
	 */
	KpiQueryService queryService = null;

	/**
	 * @fuction 检查统计规则码的格式是否正确
	 * 
	 * @param ruleConditionName 统计规则名称
	 * @param kpiNames 统计指标名称
	 */
	public String[] checkDeriveKpiRule(String ruleConditionName, String[] kpiNames,MoKpiDeriveMid moKpiDeriveMid) {
		// Checks one derived-KPI rule segment and returns {flag, message, code}: flag "1" with the
		// rule text in which names have been swapped for codes, or flag "0" with a message naming
		// the first bad part. The work runs in three passes: a $-pairing count, then each [ ]
		// operand with its K name and its O$, U$ and D$ qualifiers, then the P$ and T$ parameters
		// in operands outside brackets. Every successful lookup rewrites ruleConditionCode with
		// String.replace, so later passes and later lookups see the rewritten text.
		String ruleConditionCode = ruleConditionName;
		// Starts as success holding the input unchanged, so a rule with no brackets and no P$ or
		// T$ parameter comes back exactly as it was given.
		String[] returnArray = new String[]{"1","",ruleConditionCode};
		try {
			int countO = 0, countU = 0, countD = 0, countP = 0, countT = 0,count$ = 0;
			countO = StringUtil.countString(ruleConditionName, "O$");
			countU = StringUtil.countString(ruleConditionName, "U$");
			countD = StringUtil.countString(ruleConditionName, "D$");
			countP = StringUtil.countString(ruleConditionName, "P$");
			countT = StringUtil.countString(ruleConditionName, "T$");
			count$ = StringUtil.countString(ruleConditionName, "$");
			// Each O$, U$, D$, P$ or T$ marker carries its own $ plus one closing $, so the total
			// $ count must be exactly twice the marker count. Example: "[K收入.O$总行$]+P$x$" has two
			// markers, countAll 4, and four $ signs, so it passes; "P$x" has one marker and one $,
			// 2 against 1, and is rejected.
			int countAll = (countO + countU + countD + countP + countT) * 2;
			if (countAll != count$) {
				returnArray[0] = "0";
				returnArray[1] = "统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式" ;
				return returnArray;
			}

			// 提取[]中的数据
			String midRuleConditionName = "";
			// Each pass copies the text between the first [ and the first ] and then cuts the
			// input just past that ]. So "[Ka.O$b$]*[2]" yields "Ka.O$b$,2" after the trim below.
			// A ] that comes before the first [ makes substring throw, and the catch then returns
			// the generic failure.
			while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1) {
				midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
				ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
			}
			// Drops the trailing comma. With no brackets the string stays empty and splits into
			// one empty operand, which the number test below lets through.
			if (midRuleConditionName.length() > 0) {
				midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
			}
			// 中括号中的数据（为数数据部分，即统计指标代码，未为数据部分，如果判断为数字则跳过，如果判断为不存在，则错误提示）
			String weiNumberKpi[] = midRuleConditionName.split(",");
			for (String kpi : weiNumberKpi) {
				//判断weiNumberKpi[i]内容是否是数字，如果是则位true;

				boolean isNumber = true;

				// An operand that parses as a double, such as 100 or 0.5, is a constant and needs
				// no lookup. The empty operand skips the parse and so also counts as a number.
				try{
					if(null != kpi && !"".equals(kpi))
						Double.parseDouble(kpi);
				}catch(Exception e){
					isNumber = false;
				}
				if(isNumber){
					continue;
				}
				// An operand is a K name optionally followed by dot-separated qualifiers:
				// "K收入.O$总行$.D$20150101$" gives K收入, O$总行$ and D$20150101$. Position decides which
				// check applies: K only in first place, O$ and U$ only behind a first part that
				// starts with K, D$ only after the first part.
				String[] array = kpi.split("\\.");
				for (int i=0; i<array.length; i++) {
					String s = array[i];
					// Drops the one-letter prefix. K收入 gives 收入, while O$总行$ gives $总行$; the O$,
					// U$ and D$ branches then cut the outer $ pair with substring(1, length-1),
					// leaving 总行.
					String param = s.substring(1);
					HashMap<String,String> hashMap = new HashMap<String,String>();
					hashMap.put("areaNo",moKpiDeriveMid.getAreaNo());
					// A K name passes if checkDeriveKpiK finds it in the rule's area, or otherwise
					// if it appears in kpiNames. updateKpiDerive passes an empty array, so for
					// that caller the query alone decides.
					if (s.startsWith("K") && i==0) {
						hashMap.put("param", param);
						// queryByNamedSql returns a JDOM element whose child rows are read by
						// column name. removeContent detaches those children and returns them as a
						// list.
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK",hashMap).removeContent();
						if (null == list || list.size() <= 0) {
							boolean flag = false;
							for (String str : kpiNames) {
								if (str.equals(param)) {
									flag = true;
									break;
								}
							}
							if (!flag) {
								returnArray[0] = "0";
								returnArray[1] = param + "不存在";
								return returnArray;
							}
						}
					} else if (s.startsWith("O$") && array[0].startsWith("K")) {
						// Looks up the O$ value by its bare text. When a row is found, every
						// occurrence of the whole segment in ruleConditionCode is replaced, so
						// O$总行$ becomes O$ plus the found paracd plus a closing $ wherever it
						// appears.
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO",hashMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paracd");
							ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
						} else {
							//从deptcode表中判断是否存在该机构
							Integer deptCount = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode",hashMap);
							// When the parameter table has no row, a department count above zero
							// still accepts the value, and the segment is then left as typed in
							// the code. A null count cannot be unboxed and ends in the generic
							// failure.
							if (0>=deptCount) {
								returnArray[0] = "0";
								returnArray[1] = param + "不存在";
								return returnArray;
							}
						}
					} else if (s.startsWith("U$") && array[0].startsWith("K")) {
						// U$ values have no fallback. The user lookup must return a row, and its
						// usercode then replaces the segment everywhere in the code.
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiU",hashMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("usercode");
							ruleConditionCode = ruleConditionCode.replace(s, "U$" + mid + "$");
						} else {
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						}
					} else if (s.startsWith("D$") && i>=1) {
						
						// A D$ value is first looked up as a named date parameter and replaced by
						// its paracd. If there is no such parameter, the value must be a literal
						// date.
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD",hashMap).removeContent();
						if (list != null && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paracd");
							ruleConditionCode = ruleConditionCode.replace(s, "D$" + mid + "$");
						} else {
							String date = param.substring(1, param.length()-1);
							String msg = date + "不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数!";
							boolean isDate = false;
							// Only an eight-character value is checked as a date, e.g. 20150101.
							// Any other length fails with the longer message that shows the
							// expected format, and an eight-character value that DateTimeChecker
							// rejects fails with the short message.
							if (date.length() == 8){
								isDate = DateTimeChecker.checkDate(date);
								msg = date + "不是一个合理的日期";
							}
							if (!isDate) {
								returnArray[0] = "0";
								returnArray[1] = msg;
								return returnArray;
							}
						}
					} else {
						// Everything else ends the check: a K part not in first place, an O$ or U$
						// behind a non-K first part, a D$ in first place, or an unknown prefix.
						// The message names the whole segment.
						returnArray[0] = "0";
						returnArray[1] = s + "不存在";
						return returnArray;
					}
				}
			}
			// Second pass: P$ parameters in operands outside brackets. They are looked up with
			// only param set, without the areaNo that the bracket checks use. The map is reused,
			// so each put simply overwrites param.
			HashMap <String,Object>queryMap = new HashMap<String,Object>();
			/*代码参数处理*/
			String rccName = ""; 
			String midRccName = "";
			String midRuleConditionCode = ruleConditionCode;
			//将参数规则中的加减乘除替换为+,便于分割
			midRuleConditionCode = midRuleConditionCode.replace("+", "+");
			// All four operators become + so that one split on + gives the operands: "[Ka]*P$x$-2"
			// gives [Ka], P$x$ and 2.
			midRuleConditionCode = midRuleConditionCode.replace("-", "+");
			midRuleConditionCode = midRuleConditionCode.replace("*", "+");
			midRuleConditionCode = midRuleConditionCode.replace("/", "+");

			if(null != midRuleConditionCode && midRuleConditionCode.length() > 0){
				String[] midRuleConditionCodes = midRuleConditionCode.split("\\+");

				for(int i =0 ;i < midRuleConditionCodes.length ; i++){
					// Operands that still hold a bracket were already handled in the first pass
					// and are skipped here.
					if(midRuleConditionCodes[i].indexOf("[") != -1 || midRuleConditionCodes[i].indexOf("]") != -1){
						//继续循环
						continue;
					}
					rccName = midRuleConditionCodes[i];
					midRccName = "";

					// Collects each name between P$ and the next $, then cuts the text just after
					// that P$ so the loop finds the next marker: "P$x$P$y$" yields x and then y.
					while(rccName.indexOf("P$") != -1 ){
						midRccName = midRccName + rccName.substring(rccName.indexOf("P$")+2, rccName.indexOf("$",rccName.indexOf("P$")+2)) + ",";
						rccName = rccName.substring(rccName.indexOf("P$")+2);
					}
					//判断是否进行了参数赋值
					if(null == midRccName || "".equals(midRccName)){
						// An operand without P$ markers, such as a constant, is skipped.
						continue;
					}
					if (midRccName.length() > 0) {
						midRccName = midRccName.substring(0, midRccName.length() - 1);
					}

					String rccNames[] = midRccName.split(",");
					for(String param : rccNames){
						// Each collected name is looked up on its own, and the first name with no
						// row stops the whole check.
						queryMap.put("param",param);
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiP", queryMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paraCode");
							// Replaces every occurrence of P$x$ in the code with the found
							// paraCode between P$ and $. A missing row stops the check with a
							// message naming the parameter.
							ruleConditionCode = ruleConditionCode.replace("P$"+param+"$", "P$"+mid+"$");
						}else{
							returnArray[0] = "0";
							returnArray[1] = "统计规则中:" +param+ "不存在";
							return returnArray;
						}	
					}
				}
			}
			/* T$参数处理 */
			midRuleConditionCode = ruleConditionCode;
			//将参数规则中的加减乘除替换为+,便于分割
			midRuleConditionCode = midRuleConditionCode.replace("+", "+");
			// Third pass, run over the code as already rewritten by the P$ pass. T$ parameters are
			// collected in the same way and replaced with the paraCd column.
			midRuleConditionCode = midRuleConditionCode.replace("-", "+");
			midRuleConditionCode = midRuleConditionCode.replace("*", "+");
			midRuleConditionCode = midRuleConditionCode.replace("/", "+");

			if(null != midRuleConditionCode && midRuleConditionCode.length() > 0){
				String[] midRuleConditionCodes = midRuleConditionCode.split("\\+");

				for(int i =0 ;i < midRuleConditionCodes.length ; i++){
					if(midRuleConditionCodes[i].indexOf("[") != -1 || midRuleConditionCodes[i].indexOf("]") != -1){
						//继续循环
						continue;
					}
					rccName = midRuleConditionCodes[i];
					midRccName = "";

					while(rccName.indexOf("T$") != -1 ){
						midRccName = midRccName + rccName.substring(rccName.indexOf("T$")+2, rccName.indexOf("$",rccName.indexOf("T$")+2)) + ",";
						rccName = rccName.substring(rccName.indexOf("T$")+2);
					}
					//判断是否进行了参数赋值
					if(null == midRccName || "".equals(midRccName)){
						continue;
					}
					if (midRccName.length() > 0) {
						midRccName = midRccName.substring(0, midRccName.length() - 1);
					}

					String rccNames[] = midRccName.split(",");
					for(String param : rccNames){
						queryMap.put("param",param);
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiT", queryMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paraCd");
							ruleConditionCode = ruleConditionCode.replace("T$"+param+"$", "T$"+mid+"$");
						}else{
							returnArray[0] = "0";
							returnArray[1] = "统计规则中:" +param+ "不存在";
							return returnArray;
						}	
					}
				}
			}
			// Reached only when every lookup passed. Slot 2 now holds the fully rewritten code.
			returnArray[2] = ruleConditionCode;
		} catch (Exception e) {
			// Any runtime error, including a substring call on malformed markers or a null count,
			// returns flag "0" with the plain 不存在 message and an empty code.
			e.printStackTrace();
			returnArray[0] = "0";
			returnArray[1] = "不存在";
			returnArray[2] = "";
			return returnArray;
		}
		return returnArray;
	}

	/**
	 * @fuction 检查统计规则码的格式是否正确
	 * 
	 * @param ruleConditionName 统计规则名称
	 * @param kpiNames 统计指标名称
	 */
	public String[] checkDeriveKpiRuleForSunCrs(String ruleConditionName, String[] kpiNames,MoKpiDeriveMid moKpiDeriveMid) {
		// Same three-pass check and result layout as checkDeriveKpiRule, with two differences.
		// There is no $-pairing count before the bracket scan, and an O$ value not found in the
		// parameter table fails at once instead of being tried against the department table.
		String ruleConditionCode = ruleConditionName;
		String[] returnArray = new String[]{"1","",ruleConditionCode};
		try {
			// 提取[]中的数据
			String midRuleConditionName = "";
			// Without the pairing count, a P$ or T$ marker that lacks its closing $ makes indexOf
			// return -1 in its scan. The substring call then throws, and the catch returns the
			// generic failure.
			while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1) {
				midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
				ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
			}
			if (midRuleConditionName.length() > 0) {
				midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
			}

			String weiNumberKpi[] = midRuleConditionName.split(",");
			for (String kpi : weiNumberKpi) {
				//判断weiNumberKpi[i]内容是否是数字，如果是则位true;

				boolean isNumber = true;

				try{
					if(null != kpi && !"".equals(kpi))
						Double.parseDouble(kpi);
				}catch(Exception e){
					isNumber = false;
				}
				if(isNumber){
					continue;
				}
				String[] array = kpi.split("\\.");
				for (int i=0; i<array.length; i++) {
					String s = array[i];
					String param = s.substring(1);
					HashMap<String,String> hashMap = new HashMap<String,String>();
					hashMap.put("areaNo",moKpiDeriveMid.getAreaNo());
					if (s.startsWith("K") && i==0) {
						hashMap.put("param", param);
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK",hashMap).removeContent();
						if (null == list || list.size() <= 0) {
							boolean flag = false;
							for (String str : kpiNames) {
								if (str.equals(param)) {
									flag = true;
									break;
								}
							}
							if (!flag) {
								returnArray[0] = "0";
								returnArray[1] = param + "不存在";
								return returnArray;
							}
						}
					} else if (s.startsWith("O$") && array[0].startsWith("K")) {
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO",hashMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paracd");
							ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
						} else {
							// No department fallback here: a missing O$ parameter is reported
							// straight away.
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						}
					} else if (s.startsWith("U$") && array[0].startsWith("K")) {
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiU",hashMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("usercode");
							ruleConditionCode = ruleConditionCode.replace(s, "U$" + mid + "$");
						} else {
							returnArray[0] = "0";
							returnArray[1] = param + "不存在";
							return returnArray;
						}
					} else if (s.startsWith("D$") && i>=1) {
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD",hashMap).removeContent();
						if (list != null && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paracd");
							ruleConditionCode = ruleConditionCode.replace(s, "D$" + mid + "$");
						} else {
							String date = param.substring(1, param.length()-1);
							String msg = date + "不是一个合理的日期,请输入例如：20150101的日期格式或提示中的日期参数!";
							boolean isDate = false;
							if (date.length() == 8){
								isDate = DateTimeChecker.checkDate(date);
								msg = date + "不是一个合理的日期";
							}
							if (!isDate) {
								returnArray[0] = "0";
								returnArray[1] = msg;
								return returnArray;
							}
						}
					} else {
						returnArray[0] = "0";
						returnArray[1] = s + "不存在";
						return returnArray;
					}
				}
			}
			HashMap <String,Object>queryMap = new HashMap<String,Object>();
			/*代码参数处理*/
			String rccName = ""; 
			String midRccName = "";
			String midRuleConditionCode = ruleConditionCode;
			//将参数规则中的加减乘除替换为+,便于分割
			midRuleConditionCode = midRuleConditionCode.replace("+", "+");
			midRuleConditionCode = midRuleConditionCode.replace("-", "+");
			midRuleConditionCode = midRuleConditionCode.replace("*", "+");
			midRuleConditionCode = midRuleConditionCode.replace("/", "+");

			if(null != midRuleConditionCode && midRuleConditionCode.length() > 0){
				String[] midRuleConditionCodes = midRuleConditionCode.split("\\+");

				for(int i =0 ;i < midRuleConditionCodes.length ; i++){
					if(midRuleConditionCodes[i].indexOf("[") != -1 || midRuleConditionCodes[i].indexOf("]") != -1){
						//继续循环
						continue;
					}
					rccName = midRuleConditionCodes[i];
					midRccName = "";

					while(rccName.indexOf("P$") != -1 ){
						midRccName = midRccName + rccName.substring(rccName.indexOf("P$")+2, rccName.indexOf("$",rccName.indexOf("P$")+2)) + ",";
						rccName = rccName.substring(rccName.indexOf("P$")+2);
					}
					//判断是否进行了参数赋值
					if(null == midRccName || "".equals(midRccName)){
						continue;
					}
					if (midRccName.length() > 0) {
						midRccName = midRccName.substring(0, midRccName.length() - 1);
					}

					String rccNames[] = midRccName.split(",");
					for(String param : rccNames){
						queryMap.put("param",param);
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiP", queryMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paraCode");
							ruleConditionCode = ruleConditionCode.replace("P$"+param+"$", "P$"+mid+"$");
						}
						else{
							returnArray[0] = "0";
							returnArray[1] = "统计规则中:" +param+ "不存在";
							return returnArray;
						}	
					}
				}
			}
			/* T$参数处理 */
			midRuleConditionCode = ruleConditionCode;
			//将参数规则中的加减乘除替换为+,便于分割
			midRuleConditionCode = midRuleConditionCode.replace("+", "+");
			midRuleConditionCode = midRuleConditionCode.replace("-", "+");
			midRuleConditionCode = midRuleConditionCode.replace("*", "+");
			midRuleConditionCode = midRuleConditionCode.replace("/", "+");

			if(null != midRuleConditionCode && midRuleConditionCode.length() > 0){
				String[] midRuleConditionCodes = midRuleConditionCode.split("\\+");

				for(int i =0 ;i < midRuleConditionCodes.length ; i++){
					if(midRuleConditionCodes[i].indexOf("[") != -1 || midRuleConditionCodes[i].indexOf("]") != -1){
						//继续循环
						continue;
					}
					rccName = midRuleConditionCodes[i];
					midRccName = "";

					while(rccName.indexOf("T$") != -1 ){
						midRccName = midRccName + rccName.substring(rccName.indexOf("T$")+2, rccName.indexOf("$",rccName.indexOf("T$")+2)) + ",";
						rccName = rccName.substring(rccName.indexOf("T$")+2);
					}
					//判断是否进行了参数赋值
					if(null == midRccName || "".equals(midRccName)){
						continue;
					}
					if (midRccName.length() > 0) {
						midRccName = midRccName.substring(0, midRccName.length() - 1);
					}

					String rccNames[] = midRccName.split(",");
					for(String param : rccNames){
						queryMap.put("param",param);
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiT", queryMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paraCd");
							ruleConditionCode = ruleConditionCode.replace("T$"+param+"$", "T$"+mid+"$");
						}
						else{
							returnArray[0] = "0";
							returnArray[1] = "统计规则中:" +param+ "不存在";
							return returnArray;
						}	
					}
				}
			}
			returnArray[2] = ruleConditionCode;
		} catch (Exception e) {
			e.printStackTrace();
			returnArray[0] = "0";
			returnArray[1] = "不存在";
			returnArray[2] = "";
			return returnArray;
		}
		return returnArray;
	}

	/**
	 * @方法名称 : checkDeriveKpiRuleView
	 * @功能描述 : 验证衍生指标计算公式的合法性
	 * @返回值  : 状态+提示消息+匹配参数后的公式
	 */
	public String[] checkDeriveKpiRuleView(String ruleConditionView,String[] kpiNames,MoKpiDeriveMid moKpiDeriveMid){
		// Checks a display-form formula and returns {flag, message, formula}. Bracketed operands
		// are split as in checkDeriveKpiRule, but each lookup key keeps its $ signs (it is the
		// segment minus its first letter), found values replace the segment text, and there is no
		// P$ or T$ pass. O and U qualifiers are accepted only as the second part behind a K, and
		// an unknown D value fails without a literal-date fallback.
		String ruleConditionCode = ruleConditionView; //完整公式，参数替换在此进行
		String[] returnValueS = {"1","",ruleConditionCode}; //状态+提示消息+公式
		try {
			String querySql="";
			String chekcCount="";
			String paraCode = "";
			// Collects bracket contents into paraCode in the same way as the rule checks. A
			// formula without brackets leaves a single empty operand, which fails
			// Double.parseDouble, reaches the lookup path and throws on substring, so the catch
			// reports such a formula as 不存在.
			while (ruleConditionView.indexOf("[") != -1 && ruleConditionView.indexOf("]") != -1) {
				paraCode += ruleConditionView.substring(ruleConditionView.indexOf("[") + 1, ruleConditionView.indexOf("]")) + ",";
				ruleConditionView = ruleConditionView.substring(ruleConditionView.indexOf("]") + 1);
			}
			if (paraCode.length() > 0) {
				paraCode = paraCode.substring(0, paraCode.length() - 1);	
			}
            String[] paraCodeS = paraCode.split(",");
            
            for (String param : paraCodeS) {
                // Numeric operands are constants and skip validation. Anything that fails to parse
                // goes through the lookups in the catch block.
                try {
                	//参数整型值判断	
					Double.parseDouble(param);
				} catch (Exception e) {
					//参数是否存在校验
					String[] params = param.split("\\.");
					for (int j=0;j<params.length;j++){
						String P = params[j];
						// The loop variable param is reused to hold the segment minus its first
						// letter, so K收入 gives 收入 and O$总行$ gives $总行$. That value, together with
						// the rule's area, is the query key.
						param = P.substring(1); //参数
						HashMap<String,String> querymap = new HashMap<String, String>();
						querymap.put("param", param);
						querymap.put("areaNo", moKpiDeriveMid.getAreaNo());
						if (P.startsWith("K") && j==0){ //K参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewK";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("kpiname");
								// Replaces every occurrence of the bare name anywhere in the
								// formula, not only inside this bracket, with the kpiname the
								// query returns.
								ruleConditionCode = ruleConditionCode.replace(param,chekcCount);
							}else{
								boolean flag =false;
								for(String tempStr:kpiNames){
									if(tempStr.equals(param)){
										flag = true;
										break;
									}
								}
								// A name listed in kpiNames is accepted unchanged, and continue
								// moves on to the next segment of the same operand.
								if(flag) continue;
								else{
									returnValueS[0]="0";
									returnValueS[1]=param+"不存在";
									return returnValueS;
								}
							}
						}
						else if (P.startsWith("O") && j==1 && params[j-1].startsWith("K")){  //O参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewO";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("parana");
								ruleConditionCode = ruleConditionCode.replace(P, "O$"+chekcCount+"$"); //需要替换的字符串应该放到$之间
							}else{
								// 检索机构是否存在
								querySql="com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode";
								// When the view query has no row, a positive department count
								// accepts the value and leaves the segment as typed.
								Integer queryCount = (Integer)commonDao.getSqlSession().selectOne(querySql, querymap);
								if(queryCount>0) continue;
								else{
									returnValueS[0]="0";
									returnValueS[1]=param+"不存在";
									return returnValueS;
								}
							}
						}
						else if (P.startsWith("U") && j==1 && params[j-1].startsWith("K")){  //U参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewU";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("username");
								ruleConditionCode = ruleConditionCode.replace(P, "U$"+chekcCount+"$"); //需要替换的字符串应该放到$之间
							}else{
								returnValueS[0]="0";
								returnValueS[1]=param+"不存在";
								return returnValueS;
							}
						}
						else if (P.startsWith("D") && j>=1){  //D参数
							// Any D segment after the first part is looked up in the
							// date-parameter query. A missing row is an error here, because this
							// method has no literal-date check.
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("parana");
								ruleConditionCode = ruleConditionCode.replace(P, "D$"+chekcCount+"$"); //需要替换的字符串应该放到$之间
							}else{
								returnValueS[0]="0";
								returnValueS[1]=param+"不存在";
								return returnValueS;
							}
						}
						else{
							// Any other segment stops the check with the segment in the message.
							// This includes a K that is not first, and an O or U in third place or
							// later.
							returnValueS[0]="0";
							returnValueS[1]=P+"不存在";
							return returnValueS;
						}
					}
				}
			}
			// Slot 2 receives the formula with all lookups applied only when every operand passed.
			returnValueS[2]=ruleConditionCode;
		} catch (Exception e) {
			// Unlike in the two rule checks, the catch does not return early. It falls through to
			// the same return with flag 0 and an empty formula.
			e.printStackTrace();
			returnValueS[0]="0";
			returnValueS[1]="不存在";
			returnValueS[2]="";
		} 
		return returnValueS;
	}
	
	/**封装基础指标
	 */
	public MoKpiBaseMid packageMoKpiBaseMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String mainKpiCode;
		// Builds the base-KPI entity from request fields read through req, which comes from Actor.
		// Missing sysId, taskId, areaNo, orgNo and managerNo fall back to default, 1, and the
		// login user's corp code, dept code and user code. The rule codes and date ranges come
		// from per-row request fields whose names end in a row suffix.
		MoKpiBaseMid moKpiBaseMid = new MoKpiBaseMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			
			// Type B makes updateExcelsIntoDB send the map to updateNewKpiTypeB.
			kpiType = "B";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String exchType = req.getReqDataStr("exchType");//交换类型
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			String acctfg =req.getReqDataStr("acctfg");//数据来源
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标KPI编号
			String mainKpiName =req.getReqDataStr("mainKpiName");
			moKpiBaseMid.setMainKpiCode(mainKpiCode);
			moKpiBaseMid.setMainKpiName(mainKpiName);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiBaseMid.setSysId(sysId);
			}else{
				moKpiBaseMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiBaseMid.setTaskId(taskId);
			}else{
				moKpiBaseMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiBaseMid.setAreaNo(areaNo);
			}else{
				// A missing area falls back to the login corp code, not to the
				// KpiImportActor_AREA_NO field.
				moKpiBaseMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiBaseMid.setOrgNo(orgNo);
			}else{
				moKpiBaseMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiBaseMid.setManagerNo(managerNo);
			}else{
				moKpiBaseMid.setManagerNo(managerNo1);
			}
			moKpiBaseMid.setKpiType(kpiType);
			moKpiBaseMid.setBizLine(bizLine);
			moKpiBaseMid.setKpiCategoryId(kpiCategoryId);
			moKpiBaseMid.setKpiUsed(kpiUsed);
			moKpiBaseMid.setKpiName(kpiName);
			moKpiBaseMid.setDataSrc(acctfg);
			
			/*** 适用机构范围 applyTypeOrg适用机构1全行0选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiBaseMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiBaseMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiBaseMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiBaseMid.setApplyTypeManager("0");
			}
 			// applyType merges the two flags: both 1 gives 3, manager only gives 2, org only gives
 			// 1. When neither flag is 1, no applyType is set here. Example: applyTypeOrg 1 with
 			// applyTypeManager defaulted to 0 gives 1.
 			if (moKpiBaseMid.getApplyTypeManager().equals("1")&&moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("3");
			}else if (moKpiBaseMid.getApplyTypeManager().equals("1")&&!moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("2");
			}else if (!moKpiBaseMid.getApplyTypeManager().equals("1")&&moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("1");
			}

			/**计算方式：0-空1-正2-负*/
			String sumWayA = req.getReqDataStr("sumWayA");	
			// sumWayA and sumWayB default to 0. updateNewKpiTypeB writes a KPI variant for a sum
			// way only when its value is exactly 1.
			if (null!=sumWayA && !"".equals(sumWayA)) {
				moKpiBaseMid.setSumWayA(sumWayA);
			}else{
				moKpiBaseMid.setSumWayA("0");
			}
			String sumWayB = req.getReqDataStr("sumWayB");
			if (null!=sumWayB && !"".equals(sumWayB)) {
				moKpiBaseMid.setSumWayB(sumWayB);
			}else{
				moKpiBaseMid.setSumWayB("0");
			}
			moKpiBaseMid.setExchType(exchType);
			moKpiBaseMid.setIsminu(isminu);
			//----------保存公式开始-----------------
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));//表格总行数
			// sumRowNoStr lists the row suffixes, and the loop below runs sumRowNo times over it.
			// The count must not exceed the number of suffixes, or the index throws and the catch
			// ends the build early.
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");//行号字符串
			String ruleConditionAll = "";//真实指标相关的编码表达式（公式间用逗号隔开）	
			// With sumRowNo 0 nothing is added, and the trailing-comma trim below throws on the
			// empty string. The catch only prints the error, so ruleCodeAll and the dates stay
			// unset.
			for (int i=0;i<sumRowNo;i++) {
				String dataColumnValue = req.getReqDataStr("dataColumn"+sumRowNoStrs[i]);//查询指标中的一级指标
				String[] dataColumnValues = dataColumnValue.split(",");
				List <String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);//参数编码
				// Only the third comma field of dataColumn is used as the column code. Each paraCd
				// entry adds that code, a dot and the entry's second field. Example: dataColumn
				// a,b,COL1 with paraCd entries x,P01 and y,P02 gives COL1,COL1.P01,COL1.P02, which
				// getRealRuleCodeAll expands later.
				ruleConditionAll +=dataColumnValues[2]+",";//[L]
				for(int j=0;j<paraCd.size(); j++){ //[L.1]
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll +=dataColumnValues[2]+"."+paraValues[1]+",";//[L.1]
				}
			}
			//公式间用逗号隔开
			moKpiBaseMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			//----------保存公式结束-----------------
			//----------保存生效日期开始------------------
			String hanghao = req.getReqDataStr("hanghao");//子页面内表格行号
			// hanghao carries a trailing comma, which is dropped here before the split into row
			// suffixes. startDate and endDate are read per suffix and joined with commas, so
			// hanghao 1,2, gives the values of startDate1 and startDate2, and of endDate1 and
			// endDate2, in matching order.
			hanghao=hanghao.substring(0, hanghao.length()-1);//去掉最后一个逗号
			String[] hanghaos=hanghao.split(",");
			String startDate = "";
			String endDate = "";
			for (int i=0;i<hanghaos.length;i++) {
				startDate+=req.getReqDataStr("startDate"+hanghaos[i])+",";
				endDate+=req.getReqDataStr("endDate"+hanghaos[i])+",";
			}
			moKpiBaseMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiBaseMid.setEndDate(endDate.substring(0, endDate.length()-1));
			//---------保存生效日期结束-------------------
		} catch (Exception e) {
			// Any failure, such as a missing field or a bad sumRowNo, is only printed. The entity
			// is returned with whatever fields were set before the failure, so callers get no
			// failure signal from here.
			e.printStackTrace();
		}
		return moKpiBaseMid;
	}
	
	/**
	 * 封装衍生指标
	 */
	public MoKpiDeriveMid packageMoKpiDeriveMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String  mainKpiCode;//核心指标编码
		// Builds the derived-KPI entity with the same defaults as the base builder, but with type
		// C and without exchange type, data source or sum ways. Its rule codes are the paraCd
		// second fields alone, and the row rules come from the customRule fields.
		MoKpiDeriveMid moKpiDeriveMid = new MoKpiDeriveMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			
			kpiType = "C";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标编码
			moKpiDeriveMid.setMainKpiCode(mainKpiCode);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiDeriveMid.setSysId(sysId);
			}else{
				moKpiDeriveMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiDeriveMid.setTaskId(taskId);
			}else{
				moKpiDeriveMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiDeriveMid.setAreaNo(areaNo);
			}else{
				moKpiDeriveMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiDeriveMid.setOrgNo(orgNo);
			}else{
				moKpiDeriveMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiDeriveMid.setManagerNo(managerNo);
			}else{
				moKpiDeriveMid.setManagerNo(managerNo1);
			}
			moKpiDeriveMid.setKpiType(kpiType);
			moKpiDeriveMid.setBizLine(bizLine);
			moKpiDeriveMid.setKpiCategoryId(kpiCategoryId);
			moKpiDeriveMid.setKpiUsed(kpiUsed);
			moKpiDeriveMid.setKpiName(kpiName);
			
			/*** 指标适用机构范围 applyTypeOrg 1 全行  0 选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiDeriveMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiDeriveMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiDeriveMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiDeriveMid.setApplyTypeManager("0");
			}
 			if (moKpiDeriveMid.getApplyTypeManager().equals("1")&&moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("3");
			}else if (moKpiDeriveMid.getApplyTypeManager().equals("1")&&!moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("2");
			}else if (!moKpiDeriveMid.getApplyTypeManager().equals("1")&&moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("1");
			}

			moKpiDeriveMid.setIsminu(isminu);
			//----------保存公式开始-----------------
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			String ruleConditionAll = "";
			for (int i=0;i<sumRowNo;i++) {
				List <String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);
				for(int j=0;j<paraCd.size(); j++){
					String[] paraValues = paraCd.get(j).split(",");
					// Each paraCd entry contributes only its second comma field: entries x,P01 and
					// y,P02 give P01,P02 after the trim. getRealRuleCodeAllForDeriveKpi later
					// prefixes each of them with the KPI name.
					ruleConditionAll +=paraValues[1]+",";
				}
			}
			//公式间用逗号隔开
			if(null!=ruleConditionAll && !"".equals(ruleConditionAll)){
				// An empty list stores an empty string, so the derived writers see no attached
				// codes instead of failing on the trim.
				moKpiDeriveMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			}else{
				moKpiDeriveMid.setRuleCodeAll("");
			}
			//----------保存公式结束-----------------
			//----------保存生效日期开始------------------
			String hanghao = req.getReqDataStr("hanghao");//子页面内表格行号
			hanghao=hanghao.substring(0, hanghao.length()-1);//去掉最后一个逗号
			String[] hanghaos=hanghao.split(",");
			String startDate = "";
			String endDate = "";
			String ruleConditionView="";
			for (int i=0;i<hanghaos.length;i++) {
				startDate+=req.getReqDataStr("startDate"+hanghaos[i])+",";
				endDate+=req.getReqDataStr("endDate"+hanghaos[i])+",";
				// Row rules are joined with ,,, rather than a single comma, and updateKpiDerive
				// splits on ,,, to get them back.
				ruleConditionView+=req.getReqDataStr("customRule"+hanghaos[i])+",,,";
			}
			moKpiDeriveMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiDeriveMid.setEndDate(endDate.substring(0, endDate.length()-1));
			// ruleCondition and ruleConditionView both start as the same text minus the final ,,,.
			// updateKpiDerive later replaces ruleCondition with the code form, while the view
			// keeps the typed text.
			moKpiDeriveMid.setRuleCondition(ruleConditionView.substring(0, ruleConditionView.length()-3));
			moKpiDeriveMid.setRuleConditionView(ruleConditionView.substring(0, ruleConditionView.length()-3));
			//---------保存生效日期结束-------------------
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiDeriveMid;
	}
	
	/**
	 * 封装非量化指标
	 */
	public MoKpiInputMid packageMoKpiInputMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String mainKpiCode;//核心指标编码
		// Builds the input-KPI entity with type I, the same defaults and the same applyType rule
		// as the other builders. It has no rules or dates, and it adds a reformatted rolecode
		// list.
		MoKpiInputMid moKpiInputMid = new MoKpiInputMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			kpiType = "I";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			String rolecode = req.getReqDataStr("rolecode");//数据提供角色代码(不同用逗号隔开))
			// Wraps every role in dots and rejoins them with commas: "r1,r2" becomes ".r1.,.r2."
			// (index 0 adds .r1. with a comma, the last index adds .r2. without one). Only the
			// whole string is trimmed, so spaces around a single role survive.
			if(rolecode!=null && !"".equals(rolecode)){ //组装数据角色参数
				String[] roles = rolecode.trim().split(",");
				rolecode = "";
				for(int i=0;i<roles.length;i++){
					if(i==roles.length-1)
						rolecode += "."+roles[i] +".";
					else
						rolecode += "."+roles[i] +".,";
				}
			}
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标编码
			moKpiInputMid.setMainKpiCode(mainKpiCode);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiInputMid.setSysId(sysId);
			}else{
				moKpiInputMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiInputMid.setTaskId(taskId);
			}else{
				moKpiInputMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiInputMid.setAreaNo(areaNo);
			}else{
				moKpiInputMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiInputMid.setOrgNo(orgNo);
			}else{
				moKpiInputMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiInputMid.setManagerNo(managerNo);
			}else{
				moKpiInputMid.setManagerNo(managerNo1);
			}
			moKpiInputMid.setKpiType(kpiType);
			moKpiInputMid.setBizLine(bizLine);
			moKpiInputMid.setKpiCategoryId(kpiCategoryId);
			moKpiInputMid.setKpiUsed(kpiUsed);
			moKpiInputMid.setKpiName(kpiName);
			
			/*** 指标适用机构范围 applyTypeOrg 1 全行  0 选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiInputMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiInputMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiInputMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiInputMid.setApplyTypeManager("0");
			}
 			if (moKpiInputMid.getApplyTypeManager().equals("1")&&moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("3");
			}else if (moKpiInputMid.getApplyTypeManager().equals("1")&&!moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("2");
			}else if (!moKpiInputMid.getApplyTypeManager().equals("1")&&moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("1");
			}
			
			moKpiInputMid.setIsminu(isminu);
			moKpiInputMid.setRolecode(rolecode);
		} catch (Exception e) {
			// As in the other builders, errors are only printed and the partly filled entity is
			// returned.
			e.printStackTrace();
		}
		return moKpiInputMid;
		
	}

	/**
	 * Builds and checks the row conditions of a base KPI for data source acctfg, and returns
	 * {flag, message, rule list, view list, custom list}, each list joined with ,,, per hanghao
	 * row. For every row, each WHERE or ALL column with a request value adds an and-joined
	 * condition to three texts: the view text with target names, the rule text with source columns
	 * and the test text with column rules. The custom rule gets the source alias, and the test and
	 * custom texts go to KpiImportActor.checkCondition; the first failing row stops the method.
	 */
	public String[] getBaseKpiRuleCondition(String acctfg){
		// One DataParamInit for the current date serves every row. Its parameter map drives
		// convertStrAdd$, and it also performs convertParameter below.
		DataParamInit dpi = new DataParamInit(new Date());
		
		// Flag 1 with three empty lists is what comes back when the data source has no columns.
		String[] res = {"1", "","","",""};
		
		try {
			//获取acctfg对应的数据源字段信息
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			// The data-source row holds parallel lists, comma-separated except colRuleP, which
			// uses ,,,. Index j of each list describes the same column, so the lists must have
			// matching lengths.
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			
			
			Map<String, MoKpiDataCol> dataColumMaps = kpiQueryService.queryMoKpiDataColMap(acctfg);
			// dataCols is the set of column names used to alias the custom rule. processMap is
			// passed through unchanged to checkCondition.
			Set<String> dataCols = kpiQueryService.getAllDataCols(dataColumMaps);
			Map<String, String> processMap = kpiQueryService.getProcessMap(dataColumMaps);

			
			
			String dataColumn=kds.getDataColumn(); //原表字段列表
			String colType=kds.getColType(); //原表字段类型
			String colNameP=kds.getColNameP();//目标表字段列表
			String colRuleP=kds.getColRuleP();//字段规则列表
			String useType=kds.getUseType();//字段检索类型
			String inputBoxType = kds.getInputBoxType(); //是否区间检索
			String sortNo =kds.getSortNo();//显示顺序
			
			String hanghao = req.getReqDataStr("hanghao");
			// hanghao ends with a comma, which is trimmed before the split into row suffixes, as
			// in the entity builders.
			hanghao = hanghao.substring(0,hanghao.length()-1);
			String[] hanghaos = hanghao.split(",");
			
			
			String RULE_CONDITION_VIEW = "";
			String RULE_CONDITION = "";
			String RULE_CONDITION_Test = "";
			
			String RULE_CONDITION_VIEWs = "";
			String RULE_CONDITIONs = "";
			String RULE_CONDITION_Us = "";

			// The three condition texts are reset for each row, while the three list texts
			// accumulate across rows.
			for(int i =0; i < hanghaos.length; i ++){
				RULE_CONDITION_VIEW = "";
				RULE_CONDITION = "";
				RULE_CONDITION_Test = "";
				String RULE_CONDITION_U = "";
				
				// With an empty or null column list the row adds nothing, so the lists and res
				// keep their initial values.
				if(!"".equals(dataColumn) && null != dataColumn){
					String[] dataColumns = dataColumn.split(",");
					colType.split(",");
					String[] colRulePs = colRuleP.split(",,,");
					String[] colNamePs = colNameP.split(",");
					String[] useTypes = useType.split(",");
					String[] inputBoxTypes = inputBoxType.split(",");
					sortNo.substring(0, sortNo.length()-1).split(",");
					
					for (int j=0;j<dataColumns.length;j++) {//设计成只有传了值过来的where条件才被set
						
						// Only columns marked WHERE or ALL add conditions. inputBoxType 03 uses
						// date literals; other types insert the typed value as it is.
						if(useTypes[j].equals("WHERE") || useTypes[j].equals("ALL")){
							if(inputBoxTypes[j].equals("03")){
								//日期区间
								String strValue = req.getReqDataStr(dataColumns[j]+hanghaos[i]);
								// Request fields are named column plus row suffix, and the
								// operator sits in column_opeart plus the suffix.
								if(!"".equals(strValue) && null != strValue){
									// Only the first condition of a row has no leading and.
									if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
									}else {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									// The view text quotes the value, while the rule and test
									// texts add a date literal. Example with acctfg 01, column DT,
									// target name DTN, operator >= and value 2015-01-01: the view
									// gets T01.DTN >= '2015-01-01' and the rule gets T01.DT >=
									// date'2015-01-01'.
									if(opert.equals("<")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "< '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "< date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "< date'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "<= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "<= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "<= date'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "<> '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "<> date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "<> date'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "= date'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "> '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "> date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "> date'"+strValue+"'";
									}else if(opert.equals(">=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + ">= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + ">= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + ">= date'" + strValue + "'";
									}else if(opert.equals("in")){
										 // Comma-separated values are quoted one by one.
										 // 2015-01-01,2015-02-01 gives in
										 // ('2015-01-01','2015-02-01') in the view and in
										 // (date'2015-01-01',date'2015-02-01') in the rule and
										 // test texts.
										 String[] strValues = strValue.split(",");
										 String tempStrValue = "";
										 String tempStrValueView = "";
										 for(int k = 0; k < strValues.length; k ++){
											 tempStrValueView = tempStrValueView + "'" + strValues[k] + "',";
											 tempStrValue = tempStrValue + "date'" + strValues[k] + "',";
										 }
										 tempStrValueView = tempStrValueView.substring(0, tempStrValueView.length()-1);
										 tempStrValue = tempStrValue.substring(0, tempStrValue.length()-1);
										 RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "in (" + tempStrValueView+")";
										 RULE_CONDITION = RULE_CONDITION + "in (" + tempStrValue+")";
										 RULE_CONDITION_Test = RULE_CONDITION_Test + "in (" + tempStrValue + ")";
									}else if(opert.equals("like")){
										 
										 RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "like '%"+strValue+"%'";
										 RULE_CONDITION = RULE_CONDITION + "like date'%"+strValue+"%'";
										 RULE_CONDITION_Test = RULE_CONDITION_Test + "like date'%" + strValue + "%'";
									}else if(opert.equals("not in")){
										String[] strValues = strValue.split(",");
										 String tempStrValue = "";
										 String tempStrValueView = "";
										 for(int k = 0; k < strValues.length; k ++){
											 tempStrValueView = tempStrValueView + "'" + strValues[k] + "',";
											 tempStrValue = tempStrValue + "date'" + strValues[k] + "',";
										 }
										 tempStrValueView = tempStrValueView.substring(0, tempStrValueView.length()-1);
										 tempStrValue = tempStrValue.substring(0, tempStrValue.length()-1);
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "not in (" + tempStrValueView+")";
										RULE_CONDITION = RULE_CONDITION + "not in ("+tempStrValue+")";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "not in ("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "not like '%"+strValue+"%'";
										RULE_CONDITION = RULE_CONDITION + "not like date'%"+strValue+"%'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "not like date'%"+strValue+"%'";
									}
								}else{
									// An empty value adds a condition only for is null or is not
									// null. Any other operator with no value leaves the column
									// out.
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION = RULE_CONDITION + "is not null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is not null";
									}else if(opert.equals("is null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION = RULE_CONDITION + "is null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is null";
									}
								}
							}else{
								
								String strValue = req.getReqDataStr(dataColumns[j]+hanghaos[i]);
								if(!"".equals(strValue) && null != strValue){
									if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
									}else {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									// convertOperator supplies the operator and the value, and the
									// same text is appended to all three forms. Any quotes in the
									// value are the user's own.
									strValue = convertOperator(opert,strValue);
								
									RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + strValue;
									RULE_CONDITION = RULE_CONDITION + strValue;
									RULE_CONDITION_Test = RULE_CONDITION_Test + strValue;
								}else{
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION = RULE_CONDITION + "is not null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is not null";
									}else if(opert.equals("is null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION = RULE_CONDITION + "is null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is null";
									}
								}
								
							}
						}
						
					}
					
					// The lists store the rule and the view after convertStrAdd$ only, so saved
					// rules keep their parameter markers. The test text converted below is used
					// only for the check.
					RULE_CONDITION_VIEWs = RULE_CONDITION_VIEWs +convertStrAdd$(RULE_CONDITION_VIEW,dpi)+",,,";
					RULE_CONDITIONs = RULE_CONDITIONs +convertStrAdd$(RULE_CONDITION,dpi)+",,,";
					
					//自定义规则
					String customRuleValue = req.getReqDataStr("customRule"+hanghaos[i]);
					// The custom rule gets the T<acctfg>. alias on every bare data-column name
					// before it is stored and checked.
					RULE_CONDITION_U = customRuleValue;
					RULE_CONDITION_U = conditionAddDataSrcAlias(RULE_CONDITION_U, dataCols, acctfg);
					
					RULE_CONDITION_Us = RULE_CONDITION_Us + RULE_CONDITION_U + ",,,";
					//统计规则转换
					RULE_CONDITION  = dpi.convertParameter(RULE_CONDITION);
					// The test text passes through convertParameter, convertStrAdd$ and
					// convertParameter again. Then every $ and every T<acctfg>. alias is stripped,
					// which leaves plain column expressions for checkCondition.
					RULE_CONDITION_Test = dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION = convertStrAdd$(RULE_CONDITION,dpi);
					RULE_CONDITION_Test = convertStrAdd$(RULE_CONDITION_Test,dpi);
					RULE_CONDITION = dpi.convertParameter(RULE_CONDITION);
					RULE_CONDITION = RULE_CONDITION.replaceAll("\\$", "");
					RULE_CONDITION = RULE_CONDITION.replaceAll("T" + acctfg + "\\.", "");

					RULE_CONDITION_Test = dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION_Test = RULE_CONDITION_Test.replaceAll("\\$", "");
					RULE_CONDITION_Test = RULE_CONDITION_Test.replaceAll("T" + acctfg + "\\.", "");

					
					//校验是否合法
					KpiImportActor kpiImportActor = new KpiImportActor(commonDao);
					// checkCondition returns success or a message. The first row whose rule or
					// custom rule is rejected ends the method with a 1-based row number; the
					// second row, for example, gives 第2统计规则有误.
					String msg = kpiImportActor.checkCondition(acctfg,RULE_CONDITION_Test,RULE_CONDITION_U,processMap);
					if (!msg.equals("success")) {
						if (msg.equals("统计规则有误")) {
							res[0] = "0";
							res[1] = "第"+(i+1)+"统计规则有误";
							return res;
						}else if (msg.equals("自定义规则有误")) {
							res[0] = "0";
							res[1] = "第"+(i+1)+"自定义规则有误";
							return res;
						}else {
							res[0] = "0";
							res[1] = "校验失败";
							return res;
						}
						
					}
					
		
					
					// Rewritten after each passing row, trimming the last ,,, from the growing
					// lists, so after the final row res holds every row: A,,,B,,, becomes A,,,B.
					res[0] = "1";
					res[1] = "";
					res[2] = RULE_CONDITIONs.substring(0, RULE_CONDITIONs.length()-3);
					res[3] = RULE_CONDITION_VIEWs.substring(0, RULE_CONDITION_VIEWs.length()-3);
					res[4] = RULE_CONDITION_Us.substring(0, RULE_CONDITION_Us.length()-3);
					
					
				}
			}
			
			
			
		} catch (Exception e) {
			// Any exception, such as column lists of different lengths or a missing operator
			// field, reports 校验失败.
			res[0] = "0";
			res[1] = "校验失败";
			e.printStackTrace();
		}
		
		
		return  res;
		
		
	}
	
	/**
	 * 自定义规则字段自动加"T"+数据源+"."前缀
	 */
	private String conditionAddDataSrcAlias(String rULE_CONDITION_U,
			Set<String> dataCols, String dataSrc) {
		// Existing T<dataSrc>. prefixes are removed first, so names that already carry one do not
		// get it twice from the loop below.
		rULE_CONDITION_U = rULE_CONDITION_U.replaceAll("T" + dataSrc + ".", "");
		for (String str : dataCols) {
			// A name is prefixed only where it stands alone: the lookbehind rejects a word
			// character or a dot before it, and the lookahead rejects a word character after it.
			// Pattern.quote keeps the name literal. Example with source 01 and column AMT: AMT>0
			// or X.AMT<9 or AMT2=1 becomes T01.AMT>0 or X.AMT<9 or AMT2=1.
			rULE_CONDITION_U = rULE_CONDITION_U.replaceAll("(?<![\\w.])" + Pattern.quote(str) + "(?!\\w)", "T"+dataSrc+"."+str);
		}
		return rULE_CONDITION_U;
	}
	
	/**
	 * For every key of the DataParamInit parameter map, replaces the key's text without its $
	 * signs with the full key, so bare parameter names get their $ markers back. quoteReplacement
	 * keeps those $ signs literal in the replacement, while the bare text is used as a regex
	 * pattern as it is.
	 */
	private String convertStrAdd$(String str ,DataParamInit dpi ){
		for(String key :dpi.getParamMap().keySet()){
			String keyTmp = key.replaceAll("\\$", "");
			key=Matcher.quoteReplacement(key);
			str = str.replaceAll(keyTmp, key);
		}
		return str;
	}

	
	
	/**
	 * in is tested first, so both in and not in wrap the value in parentheses: not in with 1,2
	 * gives not in (1,2). like and not like wrap it in % signs: like with ab gives like '%ab%'.
	 * Any other operator is joined with a space: >= with 5 gives >= 5.
	 */
	private String convertOperator(String opert,String strValue){
		if(opert.contains("in")){
			return opert+" ("+strValue+")";
		}
		if(opert.contains("like")){
			return opert+" '%"+strValue+"%'";
		}		
		return opert+" "+strValue;
	}
	
	
	/**
	 * Copies every declared field of the bean and its superclasses, up to but not including
	 * Object, into a map keyed by field name. The update methods then read keys such as kpiType,
	 * mainKpiCode and sumWayA from it. Each value is cast to String, so a non-String field throws;
	 * the catch prints it and the map keeps only the fields read before. A superclass field with
	 * the same name as a subclass field is read later and overwrites it.
	 */
	public  HashMap changeJavaBeanToHashMap(MoKpiBaseMid moKpiBaseMid){
		HashMap hashMap = new HashMap();
		try {
			Class clazz = moKpiBaseMid.getClass();
			  // 获得类的所有属性(包括父类)，读取属性值放入map
			  Field[] fields = null;
			  List<Class> clazzs = new ArrayList();
			  // The class itself is added before the walk moves up, and the walk stops when the
			  // superclass is Object.
			  while(true){
				  clazzs.add(clazz);
				  clazz = clazz.getSuperclass();
				  if(clazz.equals(Object.class)){
					  break;
				  }

			  }
			  
			  for(Class iClazz : clazzs){
			

			  fields  = iClazz.getDeclaredFields();
			  for (Field field : fields) {
				  
				   String objVal = null;
				   field.setAccessible(true);  
				   objVal = (String)field.get(moKpiBaseMid);  
				   hashMap.put(field.getName(), objVal);
			  }
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
       return hashMap;
	}
	
	/**
	 * Same reflective copy for the derived-KPI entity. Its map is what updateKpiDerive passes to
	 * updateExcelsIntoDB.
	 */
	public  HashMap changeJavaBeanToHashMap(MoKpiDeriveMid moKpiDeriveMid){
		HashMap hashMap = new HashMap();
		try {
			Class clazz = moKpiDeriveMid.getClass();
			  // 获得类的所有属性(包括父类)，读取属性值放入map
			  Field[] fields = null;
			  List<Class> clazzs = new ArrayList();
			  while(true){
				  clazzs.add(clazz);
				  clazz = clazz.getSuperclass();
				  if(clazz.equals(Object.class)){
					  break;
				  }

			  }
			  
			  for(Class iClazz : clazzs){
			

			  fields  = iClazz.getDeclaredFields();
			  for (Field field : fields) {
				  
				   String objVal = null;
				   field.setAccessible(true);  
				   objVal = (String)field.get(moKpiDeriveMid);  
				   hashMap.put(field.getName(), objVal);
			  }
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
       return hashMap;
	}

	/**
	 * 将javaBean转换为map
	 * 
	 * @param moKpiInputMid
	 */
	public HashMap changeJavaBeanToHashMap(MoKpiInputMid moKpiInputMid)
	{
		// Same field copy for the input-KPI entity, with the walk written as a do-while. The map
		// goes to updateExcelsIntoDB from updateNewKpiInput.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try
		{
			Class clazz = moKpiInputMid.getClass();
			List<Class> clazzs = new ArrayList<Class>();
			do
			{
				clazzs.add(clazz);
				clazz = clazz.getSuperclass();
			}
			while (!clazz.equals(Object.class));

			for (Class iClazz : clazzs)
			{

				Field[] fields = iClazz.getDeclaredFields();
				for (Field field : fields)
				{
					String objVal = null;
					field.setAccessible(true);
					objVal = (String) field.get(moKpiInputMid); // 得到此属性的值
					hashMap.put(field.getName(), objVal);

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 检查是否有衍生kpi,并转换成真实的编码
	 * 
	 * @param allKpiCode
	 * @param map
	 * @return
	 */
	public String replaceDeriveKpiRuleConditionCode(String allKpiCode, HashMap<String, Object> map )
	{
		// Looks at each code in the comma-terminated allKpiCode that the database marks as type C.
		// For each such code it reads every rule row, rewrites the K names inside the [ ] operands
		// to KPI codes, and saves each row back. Returns 1, or 0 if any rule update touched no row
		// or anything threw.
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, String> queryMap = new HashMap<String, String>();
		String flag = "1";
		try
		{
			if (!"".equals(allKpiCode) && null != allKpiCode)
			{
				// allKpiCode ends with a comma, e.g. X1,X2, which is dropped before the split. An
				// empty string skips the whole method and returns 1.
				String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
				for (int i = 0; i < allKpiCodes.length; i++)
				{
					//查询这次导入的kpi指标是否包含衍生指标
					queryMap.put("kpiCode", allKpiCodes[i]);
					// Each code's type is read first, and only type C KPIs have their rule rows
					// rewritten.
					List kpiTypes = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
					// The type query must return a row. With none, get(0) throws and the method
					// reports 0.
					param = (HashMap) kpiTypes.get(0);
					if (param.get("kpiType").toString().equals("C"))
					{
						// 解析这个衍生指标的规则
						queryMap.put("kpiCode", allKpiCodes[i]);
						// One row per rule range of the derived KPI, each with its rule text,
						// kpiId and ruleId for the update.
						List dbs1 = commonDao.queryByNamedSqlForList(
								"com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
						String ruleCondition = "";
						String kpiId = "";
						String ruleId = "";
						String midRuleCondition = "";
						// 将衍生指标中所使用的kpi名称替换为kpi编码
						if (null != dbs1 && dbs1.size() > 0)
						{
							for (int k = 0; k < dbs1.size(); k++)
							{
								param = (HashMap) dbs1.get(k);
								ruleCondition = param.get("ruleCondition").toString();//衍生指标规则
								kpiId = param.get("kpiId").toString();
								ruleId = param.get("ruleId").toString();
								// queryMap is cleared for each rule row, so the name lookups start
								// from only kpiName and areaNo. The outer loop puts kpiCode back
								// for the next code.
								queryMap.clear();
								if (!"".equals(ruleCondition) && null != ruleCondition)
								{
									// 遍历判断，取出中间的部分
									String midRuleConditionName = "";
									String midRule = ruleCondition;
									while (midRule.indexOf("[") != -1 && midRule.indexOf("]") != -1)
									{
										midRuleConditionName = midRuleConditionName
												+ midRule.substring(midRule.indexOf("[") + 1, midRule.indexOf("]"))
												+ ",";
										midRule = midRule.substring(midRule.indexOf("]") + 1);
									}
									if (midRuleConditionName.length() > 0)
									{
										midRuleConditionName = midRuleConditionName.substring(0,
												midRuleConditionName.length() - 1);
									}
									String[] midRuleConditions = midRuleConditionName.split(",");
									for (int j = 0; j < midRuleConditions.length; j++)
									{
										String kpiName = "";
										// A dotted operand takes the name between its first K and
										// its first dot, and looks it up in the login user's corp
										// area. An undotted operand reads up to a ) or the end and
										// uses the map's areaNo. Example: [K收入.O$0001$] with code
										// X found for 收入 becomes [X.O$0001$], because the K prefix
										// is replaced along with the name.
										if (midRuleConditions[j].indexOf(".") != -1)
										{
											kpiName = midRuleConditions[j].substring(
													midRuleConditions[j].indexOf("K") + 1,
													midRuleConditions[j].indexOf("."));
											queryMap.put("kpiName", kpiName);
											queryMap.put("areaNo", UserAuthenticator.currentAuthenticator()
													.getUser().getCorpcode());
											List dbs = commonDao.queryByNamedSqlForList(
													"com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiName",
													queryMap);
											if (dbs.size() > 0)
											{
												param = (HashMap) dbs.get(0);
												String a = midRuleConditions[j].replace("K" + kpiName, param.get(
														"kpiCode").toString());
												String b = midRuleConditions[j];
												// Whole bracket groups are replaced, so every
												// identical operand in the rule changes at once. A
												// name with no matching code is left as typed.
												ruleCondition = ruleCondition.replace("[" + b + "]", "[" + a + "]");
											}
										}
										else
										{
											if (midRuleConditions[j].indexOf(")") != -1)
											{
												kpiName = midRuleConditions[j].substring(
														midRuleConditions[j].indexOf("K") + 1,
														midRuleConditions[j].indexOf(")"));
											}
											else
											{
												kpiName = midRuleConditions[j].substring(
														midRuleConditions[j].indexOf("K") + 1,
														midRuleConditions[j].length());
											}
											queryMap.put("kpiName", kpiName);
											// A missing areaNo in the map throws here, and the
											// catch reports 0.
											queryMap.put("areaNo", map.get("areaNo").toString());
											List dbs = commonDao.queryByNamedSqlForList(
													"com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiName",
													queryMap);
											if (dbs.size() > 0)
											{
												param = (HashMap) dbs.get(0);
												String a = midRuleConditions[j].replace("K" + kpiName, param.get(
														"kpiCode").toString());
												String b = midRuleConditions[j];
												ruleCondition = ruleCondition.replace("[" + b + "]", "[" + a + "]");
											}
										}

									}
									queryMap.put("ruleCondition", ruleCondition);
									queryMap.put("kpiId", kpiId);
									queryMap.put("ruleId", ruleId);
									int result = commonDao.updateByNamedSql(
											"com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition",
											queryMap);
									// A rule update that changes no row sets 0 and leaves this
									// KPI's rule loop. Later codes are still processed, but the
									// flag is never reset to 1.
									if(result<=0)
									{
										flag="0";
										break;
									}
									result=0;
								}
							}
						}
					}

				}
			}
		}
		catch (Exception e)
		{
				e.printStackTrace();
				flag="0";
		}
		return flag ;
	}

	/**
	 * 检查衍生指标循环引用的问题
	 * 
	 * @param kpiCode
	 * @param beforeKpiCode
	 * @return
	 */
	public String checkDeriveKpiRuleConditionIsCorrect(String kpiCode, String beforeKpiCode)
	{
		// Detects a derived KPI whose rule reaches itself, directly or through other derived KPIs.
		// It returns 0 for such a cycle or on error and 1 otherwise. beforeKpiCode is the comma
		// list of codes on the current path, and updateExcelsIntoDB starts each check with the
		// code itself. Example: A's rule uses B and B's rule uses A. check(A, A) sees B, which is
		// not in A, and recurses as check(B, A,A), which finds A in that list and returns 0.
		String flag="";
		try
		{
			HashMap<String, Object> param = new HashMap<String, Object>();
			HashMap<String, String> queryMap = new HashMap<String, String>();
			String ruleCondition = "";
			queryMap.put("kpiCode", kpiCode);
			// A KPI without a derived rule row has an empty rule and passes with 1.
			List dbs = commonDao.queryByNamedSqlForList(
					"com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleCondition", queryMap);
			String kpiId = "";
			if (dbs.size() > 0)
			{
				param = (HashMap) dbs.get(0);
				if (null != param)
				{
					ruleCondition = param.get("ruleCondition").toString();//衍生指标的规则
				}
			}
			if (!"".equals(ruleCondition) && null != ruleCondition)
			{
				// Each $ becomes z,h,z and parentheses are dropped. After the bracket scan, a
				// $-delimited qualifier therefore splits into extra comma pieces, which are looked
				// up like names.
				String midRuleCondition = ruleCondition.replaceAll("\\$", "z,h,z");
				if(midRuleCondition.indexOf("(") > -1){
					midRuleCondition =  midRuleCondition.replaceAll("\\(", "");
				}
				if(midRuleCondition.indexOf(")") > -1){
					midRuleCondition =  midRuleCondition.replaceAll("\\)", "");
				}
				// 遍历判断，取出中间的部分
				String midRuleConditionName = "";
				String midRule = midRuleCondition;
				while (midRule.indexOf("[") != -1 && midRule.indexOf("]") != -1)
				{
					midRuleConditionName = midRuleConditionName
							+ midRule.substring(midRule.indexOf("[") + 1, midRule.indexOf("]")) + ",";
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
					// The referenced name runs from after the first K up to a dot, or to the end.
					// A piece without K keeps its whole text, because indexOf returns -1.
					if (midRuleConditions[j].indexOf(".") != -1)
					{
						judgeKpiCode = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K") + 1,
								midRuleConditions[j].indexOf("."));
					}
					else
					{
						judgeKpiCode = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K") + 1,
								midRuleConditions[j].length());
					}
					// The name is resolved in the login corp area to its type and code. From here
					// on, judgeKpiCode is that code, or the bare name if nothing matched.
					queryMap.put("kpiName", judgeKpiCode);
					queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					// 通过kpi名称查询这个指标是衍生指标还是原子指标
					List kpiTypes = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpiForKpiName", queryMap);
					String kpiType = "";
					if (null != kpiTypes && kpiTypes.size() > 0)
					{
						param = (HashMap) kpiTypes.get(0);
						kpiType = param.get("kpiType").toString();
						judgeKpiCode = param.get("kpiCode").toString();
					}
					// Base and input KPIs leave this step with 1. A derived piece that names the
					// KPI being checked returns 0 at once.
					if (kpiType.equals("B")||kpiType.equals("I"))
					{
						//原子指标
						flag = "1";
					}
					else if(judgeKpiCode.equals(kpiCode))
					{
						flag = "0";//判断衍生指标规则里面出现自身的数据
					}
					
					if(flag.equals("0"))
					{
						return flag;
					}
					// A code already on the path is a cycle. Otherwise the check descends into the
					// referenced KPI with this code appended to the path; base KPIs are descended
					// into as well and pass when they have no derived rule.
					if (!"".equals(beforeKpiCode) && null != beforeKpiCode)// 迭代的过程
					{
						String[] beforeKpiCodes = beforeKpiCode.split(",");
						for (int k = 0; k < beforeKpiCodes.length; k++)
						{
							if (judgeKpiCode.equals(beforeKpiCodes[k]))
							{
								flag = "0";
								break;
							}
						}
						if (!flag.equals("0"))// 不作为结束条件
						{
							beforeKpiCode = beforeKpiCode + "," + kpiCode;
							flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, beforeKpiCode);
						}

					}
					if(flag.equals("0"))
					{
						return flag;
					}
					// The path is reset to this KPI alone before the next piece, so sibling pieces
					// do not see each other's codes.
					beforeKpiCode = kpiCode;
				}
			}
			else{
				flag="1";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			flag="0";
		}
		return  flag;
	}

	/**
	 * 判断是否有重复的kpiName，如果有，则重新定义命名规则
	 * 
	 * @param map
	 * @param ruleCodeAll
	 * @param sumWayType
	 * @return
	 */
	public String getRealRuleCodeAll(HashMap<String, Object> map, String ruleCodeAll, String sumWayType)
	{
		// Expands the rule codes of a base KPI for one sum way into a comma list. Undotted codes
		// come first; each dotted code's column is also added on its own when no KPI named
		// kpiName_column% exists for that sum way; then all dotted codes follow. Example:
		// COL1.P01,COL2 with no match gives COL1,COL2,COL1.P01. The list can repeat a column, and
		// both callers remove duplicates.
		HashMap<String, String> test = new HashMap<String, String>();
		String[] ruleCodeAlls = ruleCodeAll.split(",");
		String midDataColumn = "";
		String tojingKpi = "";
		String fushuKpi = "";
		try
		{
			for (int i = 0; i < ruleCodeAlls.length; i++)
			{
				if (ruleCodeAlls[i].indexOf(".") != -1)
				{
					midDataColumn = ruleCodeAlls[i].split("\\.")[0];
					String kpiName = map.get("kpiName").toString() + "_" + midDataColumn;
					if (kpiName != null && kpiName != "")
					{
						kpiName = kpiName + "%";
					}
					test.put("kpiName", kpiName);
					test.put("sumWay", sumWayType);
					List dbs = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoSomeOneKpiNameIsExisted", test);
					// When no KPI matches for this sum way, the column is also listed on its own,
					// so the writer builds a plain column KPI for it as well.
					if (dbs.size() == 0)
					{
						tojingKpi = tojingKpi + midDataColumn + ",";
					}
				}
				else
				{
					tojingKpi = tojingKpi + ruleCodeAlls[i] + ",";
				}
			}
			for (int i = 0; i < ruleCodeAlls.length; i++)
			{
				if (ruleCodeAlls[i].indexOf(".") != -1)
				{
					tojingKpi = tojingKpi + ruleCodeAlls[i] + ",";
				}
			}
			// Drops the final comma. An empty ruleCodeAll yields one empty undotted code, so the
			// result is empty text.
			tojingKpi = tojingKpi.substring(0, tojingKpi.length() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return tojingKpi;
	}

	/**
	 * 获取衍生指标真实的ruleCodeAll
	 * 
	 * @param map
	 * @return
	 */
	public String getRealRuleCodeAllForDeriveKpi(HashMap<String, Object> map)
	{
		// Puts the KPI name first and then each attached code prefixed with the name: name N with
		// ruleCodeAll P01,P02 gives N,N.P01,N.P02. The derived writers treat the undotted N as the
		// main KPI and each dotted entry as an attached one.
		String tojingKpi = "";
		try
		{
			tojingKpi = tojingKpi + map.get("kpiName").toString() + ",";
			if (null != map.get("ruleCodeAll") && !"".equals(map.get("ruleCodeAll").toString()))
			{
				String[] ruleCodeAlls = map.get("ruleCodeAll").toString().split(",");
				for (int i = 0; i < ruleCodeAlls.length; i++)
				{
					tojingKpi = tojingKpi + map.get("kpiName").toString() + "." + ruleCodeAlls[i] + ",";
				}
			}
			if (!"".equals(tojingKpi) && null != tojingKpi)
			{
				tojingKpi = tojingKpi.substring(0, tojingKpi.length() - 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return tojingKpi;
	}

	/**
	 * 原子指标
	 */
	public void updateKpiBase()
	{

		try
		{
			// The transaction opens before anything is written, so every change made by
			// updateExcelsIntoDB and its helpers is committed or rolled back together below.
			commonDao.beginTransaction();

			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiBaseMid moKpiBaseMid = packageMoKpiBaseMid();
			// 需要检查规则信息的正确性
			String[] res = getBaseKpiRuleCondition(moKpiBaseMid.getDataSrc());
			// Only a passing check copies the three rule lists onto the entity. The saved rows
			// take them from the map built next.
			if (res[0].equals("1"))
			{
				moKpiBaseMid.setRuleCondition(res[2]);
				moKpiBaseMid.setRuleConditionView(res[3]);
				moKpiBaseMid.setRuleConditionU(res[4]);
			}
			else if(res[0].equals("0"))
			{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", res[1]);
				req.addRspData("navTabId", "");
				return;
			}
			// The reflected map carries every entity field, including kpiType B, which selects the
			// base writer.
			map = changeJavaBeanToHashMap(moKpiBaseMid);
			String[] retInfo = updateExcelsIntoDB(map);
			// Here both the commit and the 200 reply follow flag 1. Any other value leads to a
			// rollback and a 300 reply with the message from updateExcelsIntoDB.
			if (retInfo[0].equals("1"))
			{
				commonDao.commitTransaction();
			}
			else
			{
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1"))
			{
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("callbackType", "closeCurrent");
				// rel names kpiInfoQuery, while the derived and input paths send an empty rel.
				req.addRspData("rel", "kpiInfoQuery");
			}
			else
			{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		}
		catch (Exception e)
		{
			// The response calls sit in their own try because addRspData declares JDOMException.
			// If it throws, the rollback is repeated and only the stack trace is printed.
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				// Keeps the message from the last "Cause"; without one, the whole text is kept.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				commonDaoRollBack();
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 衍生指标
	 */
	public void updateKpiDerive()
	{

		try
		{
			// Opens the transaction first, as in updateKpiBase, so the writes made later in
			// updateExcelsIntoDB share one commit or rollback.
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiDeriveMid moKpiDeriveMid = packageMoKpiDeriveMid();
			// 需要检查规则信息的正确性
			String[] allKpiNames = {};
			String ruleCondition = moKpiDeriveMid.getRuleCondition();
			// The rule text holds one rule per hanghao row, joined with ,,, by
			// packageMoKpiDeriveMid.
			String[] ruleConditions = ruleCondition.split(",,,");
			String realRuleCondition = "";
			// notCheck 1 skips the per-segment rewrite and check.
			if(null == moKpiDeriveMid.getNotCheck() ||!moKpiDeriveMid.getNotCheck().equals("1")){
				for (int i=0; i<ruleConditions.length; i++){
					//查找规则中所有的O$ $并替换其中的参数
					Set<String> oParams = EtlUtil.regexMatchs("O\\$", "\\$", ruleConditions[i]);
					queryService = new KpiQueryService(commonDao);
					// The department map is reloaded for every segment. Each O$ name it knows is
					// swapped for its mapped value before the rule check, so the check's O$ lookup
					// sees that value. Example: O$总行$ with a map entry from 总行 to 0001 becomes
					// O$0001$.
					Map<String ,String> kpiDerive  = queryService.queryDeptInfo();
					for(String oParam:oParams){
						if(kpiDerive.get(oParam) != null){
							// The parameter is used as a regex as it is, and the escaped $ in the
							// replacement puts literal $ signs around the mapped value.
							ruleConditions[i] = ruleConditions[i].replaceAll("O\\$"+oParam+"\\$","O\\$"+kpiDerive.get(oParam)+"\\$");
						}
					}
					// An empty kpiNames array is passed, so every K name must exist in the
					// database.
					String[] errinfo = checkDeriveKpiRule(ruleConditions[i], allKpiNames, moKpiDeriveMid);
					if (errinfo[0].equals("1"))
					{
						// Each checked segment contributes its rewritten code, rejoined with ,,,
						// in the original order. The first failing segment answers 300 and
						// returns.
						realRuleCondition = realRuleCondition + errinfo[2] + ",,,";
					}
					else
					{
						req.addRspData("retCode", "300");
						req.addRspData("retMessage", errinfo[1]);
						req.addRspData("navTabId", "");
						return;
					}
					
				}
			}
			// Drops the final ,,, before the entity is reflected into the map.
			moKpiDeriveMid.setRuleCondition(realRuleCondition.substring(0, realRuleCondition.length() - 3));
			map = changeJavaBeanToHashMap(moKpiDeriveMid);
			String[] retInfo = updateExcelsIntoDB(map);
			if (retInfo[0].equals("1"))
			{
				commonDao.commitTransaction();
			}
			else
			{
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1"))
			{
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("rel", "");
			}
			else
			{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		}
		catch (Exception e)
		{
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
	 * 复合指标
	 */
	public void updateNewKpiInput()
	{

		try
		{
			// Input KPIs skip rule validation: the entity goes straight to updateExcelsIntoDB
			// inside the transaction.
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiInputMid moKpiInputMid = packageMoKpiInputMid();
			map = changeJavaBeanToHashMap(moKpiInputMid);
			String[] retInfo = updateExcelsIntoDB(map);
			if (retInfo[0].equals("1"))
			{
				commonDao.commitTransaction();
			}
			else
			{
				commonDaoRollBack();
			}
			if (retInfo[0].equals("1"))
			{
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("rel", "");
			}
			else
			{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", retInfo[1]);
				req.addRspData("navTabId", "");
			}
		}
		catch (Exception e)
		{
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
	 * 指标更新
	 * @param map 需要更新的指标  sumWayA  kpiName kpiType(B,C,I) etc
	 * @return String[] [0]标识更新结果，1成功，0失败
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public String[] updateExcelsIntoDB(HashMap<String,Object> map){
		String flag = "1";
		String errorInfo = "";
		String allKpiCode = "";
		String retInfo[] = {flag,errorInfo};
		try{
			@SuppressWarnings("rawtypes")
			List dbs = null;
			HashMap<String, String> queryMap = new HashMap<>();
			int result = 0;
			HashMap<String,Object> param = new HashMap<>();
			if(map.get("kpiType").toString().equals("B")){//基础指标
				String[] res = updateNewKpiTypeB(map);
				flag = res[0];
				allKpiCode += res[1];
				if(flag.equals("0")){
					errorInfo += "更新基础指标失败，请联系管理员";
				}
			}else if(map.get("kpiType").toString().equals("C")){//派生指标
				if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//需要更新已经存在的指标
					String[] res = updateNewKpiTypeCWhenKpiCodeIsExisted(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新派生失败，请联系管理员";
					}
				}else{
					String[] res = updateNewKpiTypeC(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新派生失败，请联系管理员";
					}
				}
			}else if(map.get("kpiType").toString().equals("I")){//手工指标
				if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//需要更新已经存在的指标
					String[] res = updateNewKpiTypeIWhenKpiCodeIsExisted(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新手工指标失败，请联系管理员";
					}
				}else{
					String[] res = updateNewKpiTypeI(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新手工指标失败，请联系管理员";
					}
				}
			}

			if(flag.equals("1")){
				//指标配置公式，中文转编号
				flag = replaceDeriveKpiRuleConditionCode(allKpiCode,map);
				if(flag.equals("0")){
					errorInfo += "替换派生指标配置公式的中文失败，请联系管理员";
				}
			}
			
			// The self-reference check reads the rules' [ ] groups, so it must run before the
			// bracket step below, which replaces them with K( and ).
			if(flag.equals("1")){
				//派生指标更新完成后，检查派生指标配置是否正确
				String[] allKpiCodes = allKpiCode.substring(0, (allKpiCode.length() - 1)).split(",");
				for (int i = 0; i < allKpiCodes.length; i++) {
					// Each code is checked with itself as the starting path. The first failure
					// looks up the KPI's name for the message and stops the loop.
					flag = checkDeriveKpiRuleConditionIsCorrect(allKpiCodes[i],allKpiCodes[i]);
					if(flag.equals("0")){
						//表示派生指标配置错误
						queryMap.clear();
						queryMap.put("kpiCode", allKpiCodes[i]);
						dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiCodeForKpiName", queryMap);
						if(dbs.size() > 0){
							param = (HashMap<String, Object>) dbs.get(0);
							if(null != param){
								errorInfo += param.get("kpiName").toString() + "的指标配置公式错误，可能存在引用自己的情况，请修改后尝试重新导入";
							}
							queryMap.clear();
						}
						break;
					}
				}
			}
			
			if(flag.equals("1")){
				//派生指标配置公式中的中文替换后，处理方括号的问题
				flag = replaceDeriveKpiRuleConditionCodeForKuoHao(allKpiCode,map.get("areaNo")+"");
				if(flag.equals("0")){
					errorInfo += "替换派生指标配置公式的中括号失败，请联系管理员";
				}
			}
			
			if(flag.equals("1")){
				//检查通过后修改指标状态
				String[] allKpiCodes = allKpiCode.substring(0, (allKpiCode.length() - 1)).split(",");
				Arrays.asList(allKpiCodes);
				HashMap<String,Object> queryMap2 = new HashMap<>();
				// Final step: the status update runs with an empty parameter map, and changing no
				// row counts as failure.
				result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoStatusWhenCheckIsCorrect",queryMap2);
				if(result > 0){
					result = 0;
				}else{
					flag = "0";
				}
			}
		}catch(Exception e){
			// Any exception overwrites earlier messages with a generic retry message.
			e.printStackTrace();
			flag = "0";
			errorInfo = "导更新出现异常，请稍后重试，或联系管理员";
		}
		retInfo[0] = flag;
		retInfo[1] = errorInfo;
		return retInfo;
	}
	
	/**
	 * 判断基本信息是否存在
	 * @param insertMap 插入到数据库中的 Map
	 * @param map 用户填写的 Map
	 * @return HashMap<String,Object> 插入到数据库中的 Map
	 */
	public HashMap<String,Object> judgeBasicInfoForInsertKpi(HashMap<String,Object> insertMap,HashMap<String,Object> map){
		//判断sysId
		if(null == map.get("sysId")){//不存在，使用默认的
			// Fills the shared identity fields into insertMap itself and returns the same map. A
			// missing or empty sysId or taskId takes the actor's defaults, default and 1. Missing
			// areaNo, orgNo and managerNo fall back to the login user's corp, dept and user codes.
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else if("".equals(map.get("sysId").toString())){//不存在，使用默认的
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else{
			insertMap.put("sysId", map.get("sysId").toString());
		}
		//判断taskId
		if(null == map.get("taskId")){//不存在，使用默认的
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else if("".equals(map.get("taskId").toString())){//不存在，使用默认的
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else{
			insertMap.put("taskId", map.get("taskId").toString());
		}
		//获取当前用户的法人编码
		String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
		//判断机构号是否为空
		if(null == map.get("areaNo")){
			insertMap.put("areaNo", corpCode);
		}else if("".equals(map.get("areaNo").toString())){
			insertMap.put("areaNo", corpCode);
		}else{
			insertMap.put("areaNo", map.get("areaNo").toString());
		}
		//判断部门编码
		if(null == map.get("orgNo")){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else if("".equals(map.get("orgNo").toString())){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else{
			insertMap.put("orgNo", map.get("orgNo").toString());
		}
		//判断经办人编码
		if(null == map.get("managerNo")){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else if("".equals(map.get("managerNo").toString())){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else{
			insertMap.put("managerNo", map.get("managerNo").toString());
		}
		//判断私有标志，总行标志是0，支行未填时标志是1
		if((null != map.get("privateFlag")) && (!"".equals(map.get("privateFlag").toString()))){
			// privateFlag depends on the login user's areano, not on the map. A user with areano
			// 0000 always stores 0, even when a value was sent; other users store the sent value,
			// or 1 when none was sent.
			if(UserAuthenticator.currentAuthenticator().getUser().getAreano().equals("0000")){//总行
				insertMap.put("privateFlag", "0");
			}else{//支行
				insertMap.put("privateFlag", map.get("privateFlag").toString());
			}
		}else{
			if(UserAuthenticator.currentAuthenticator().getUser().getAreano().equals("0000")){//总行
				insertMap.put("privateFlag", "0");
			}else{//支行
				insertMap.put("privateFlag", "1");
			}
		}
		return insertMap;
	}
	
	/**
	 * 更新新的基础指标
	 * @param map 指标信息如下 
	 * 	mainKpiCode 主指标编号
	 * 	kpiCode 不为空时表示更新已经存在的指标
	 * 	sumWayA  sumWayB  为 1 时按对应的汇总方式更新指标
	 * 
	 * @return String[] 固定长度 2
	 * 	flag	String	全局标识，1:成功 0:失败
	 * 	allKpiCode 当前修改的指标编号
	 */
	public String[] updateNewKpiTypeB(HashMap<String,Object> map){
		// Both branches first run updateMoKpiInfoMainCodeStatus on mainKpiCode and fail with no
		// codes when it changes no row. Then sum way A, and only if that worked sum way B, is
		// written when its flag is 1, each call extending the same comma-terminated allKpiCode. A
		// set kpiCode selects the writers that keep existing codes.
		String flag = "1";
		String allKpiCode = "";
		HashMap<String,Object> insertMap = new HashMap<>();
		// Read before the try, so a missing mainKpiCode throws to updateExcelsIntoDB, whose catch
		// reports the failure.
		String mainKpiCode = map.get("mainKpiCode").toString();
		int res = 0;
		try{
			if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//不为空表示需要更新已经存在的指标

				insertMap.put("mainKpiCode", mainKpiCode);
				// Marks by main code. Changing no row ends the method before any child KPI is
				// touched.
				res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
				if(res > 0){
					//指标更新成功
					res = 0;
				}else{
					//指标更新失败
					flag = "0";
					String[] resultArr = new String[]{flag,""};
					return resultArr;
				}
				insertMap.clear();
				
				if(map.get("sumWayA").toString().equals("1")){
					// The list so far is passed in and the returned list replaces it, so the codes
					// from A and B accumulate.
					String[] resInfo = updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode,mainKpiCode,"A",map);
					if(resInfo[0].equals("1")){
						allKpiCode = resInfo[1];
					}else{
						flag = "0";
					}
				}
				if(flag.equals("1")){
					if(map.get("sumWayB").toString().equals("1")){
						String[] resInfo = updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode,mainKpiCode,"B",map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
				}
			}else{//为空，表示产生新的指标来更新
				insertMap.put("mainKpiCode", mainKpiCode);
				res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
				if(res > 0){
					//指标更新成功
					res = 0;
				}else{
					//指标更新失败
					flag = "0";
					String[] resultArr = new String[]{flag,""};
					return resultArr;
				}
				insertMap.clear();
				
				if(map.get("sumWayA").toString().equals("1")){
					String[] resInfo = updateNewKpiTypeBAccordingToSumWay(allKpiCode,mainKpiCode,"A",map);
					if(resInfo[0].equals("1")){
						allKpiCode = resInfo[1];
					}else{
						flag = "0";
					}
				}
				if(flag.equals("1")){
					if(map.get("sumWayB").toString().equals("1")){
						String[] resInfo = updateNewKpiTypeBAccordingToSumWay(allKpiCode,mainKpiCode,"B",map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = new String[]{flag,allKpiCode};
		return resultArr;
	}

	/**
	 * 公共操作
	 */

	/**
	 * 生成附属指标信息
	 * @param allKpiCode
	 * @param oldKpiCode
	 * @param sumWay
	 * @param map
	 * @return
	 */
	public String[] updateNewKpiTypeBAccordingToSumWay(String allKpiCode, String oldKpiCode, String sumWay, HashMap<String, Object> map){
		// Writes one child KPI per distinct code from getRealRuleCodeAll for the given sum way.
		// For each code it builds the KPI code and name, fills insertMap, and either replaces an
		// existing KPI of that code (mark, delete old base rows, insert one rule row per date
		// range) or creates one through updateNewKpiTypeBWhenKpiIdIsNotExisted. A failed mark or
		// delete leaves all entries with 0, while a failed rule insert or creation only sets 0.
		String flag = "1";
		String[] ret = new String[] { flag, allKpiCode };
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();

		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		try {
			String ruleCodeAll = "";
			ruleCodeAll = getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(), sumWay);
			String[] arr = ruleCodeAll.split(",");
			// The HashSet drops duplicates, so the entries are processed in no fixed order.
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < arr.length; i++) {
				set.add(arr[i]);
			}
			for (String kpiStr : set) {
				// Undotted entries are plain columns; dotted entries are attached parameters of a
				// column.
				if (kpiStr.indexOf(".") == -1) {//是本表指标
					String newKpiCode = "";//--更新后的kpiCode
					String sql = "";//--查询sql
					List dbs = null;//--查询结果集
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayA";
					dbs = commonDao.queryByNamedSqlForList(sql, map);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The base is the main code found by queryMoKpiInfoOldKpiCodeInfoSumWayA,
						// or oldKpiCode when nothing is found, followed by the sum-way letter.
						newKpiCode = param.get("mainKpiCode") + sumWay;
					}else{
						newKpiCode = newKpiCode + oldKpiCode + sumWay;
					}
					insertMap.put("mainKpiCode", param.get("mainKpiCode"));//--主指标kpiCode
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo";
					queryMap.put("dataSrc", map.get("dataSrc").toString());//--源表名称
					queryMap.put("colNameP", kpiStr);//--对应源表字段名称
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// sortNo is padded to two digits and followed by 00. With oldKpiCode M1,
						// sum way A and sortNo 5 the code is M1A0500; sortNo 12 gives M1A1200.
						if(param.get("sortNo").toString().length() < 2){
							newKpiCode = newKpiCode + "0" + param.get("sortNo").toString() + "00";
						} else {
							newKpiCode = newKpiCode + param.get("sortNo").toString() + "00";
						}
						// Plain column KPIs store 00 as kpiSortNo, while attached ones store their
						// paraCd there.
						insertMap.put("kpiSortNo", "00");//--kpiCode中对应的位置
						insertMap.put("rule", param.get("rule").toString());//--统计规则
						insertMap.put("ruleSortNo", param.get("sortNo").toString());//--统计规则对应kpiCode中对应的位置
						insertMap.put("ruleView", param.get("ruleView").toString());//--统计规则中文
						if(sumWay.equals("B")){
							// Sum way B names get the _会计 suffix, so the A and B children of one
							// column have different names.
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("ruleView").toString()+"_会计");//--kpiName子表指标名称
						}else{
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("ruleView").toString());//--kpiName子表指标名称
						}
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());//--主kpiName主指标名称
					// mainKpiCode ends up as oldKpiCode, overwriting the queried value put
					// earlier.
					insertMap.put("mainKpiCode", oldKpiCode);//--所属主指标kpiCode
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);//--更新后的指标代码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//--指标分类ID
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//--指标用途
					insertMap.put("acctfg", map.get("dataSrc").toString());//--源表名称
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//--归集方式
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());//--业务条线
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					// currentDay is today's date formatted as yyyy-MM-dd and handed back through
					// StringUtil.asDate.
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));//--当前日期
					String kpiId = "";
					sql = "com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted";
					// An existing KPI with this code is replaced in place. Otherwise the entry
					// becomes a new KPI with a fresh id.
					dbs = commonDao.queryByNamedSqlForList(sql, insertMap);
					if(null != dbs && dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);//--指标ID
						// The code is recorded before the writes, so it is in the list for the
						// later steps even if a write below fails.
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString() + ",";
						//--更新指标为无效
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed";
						int result = 0;
						// The mark is run through insertByNamedSql and must report at least one
						// row. Otherwise the entry loop is left with 0.
						result = commonDao.insertByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--删除对应的基本信息
						result = 0;
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi";
						// The old base rows must exist: deleting none counts as failure, unlike in
						// the derived writers, which accept zero deleted rows.
						result = commonDao.deleteByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--保存对应的基本信息
						result = 0;
						String[] startDates = null, endDates = null, ruleConditions = null;
						String[] ruleConditionViews = null, ruleConditionUs = null;
						// Dates split on commas and rule texts on ,,,. Entry j of each list
						// belongs to the same range, so the rule lists need at least as many
						// entries as startDates, or indexing throws and the catch returns 0.
						startDates = map.get("startDate").toString().split(",");
						endDates = map.get("endDate").toString().split(",");
						ruleConditions = map.get("ruleCondition").toString().split(",,,");
						ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						} else {
							ruleConditionUs = null;
						}
						for(int j = 0; j < startDates.length; j++){
							Integer ruleId = null;
							//--获取最大ruleId
							sql = "com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId";
							// The next rule id is the current maximum plus one, or 1 when there is
							// none. It is queried again before every insert rather than counted
							// locally.
							ruleId = (Integer) commonDao.getSqlSession().selectOne(sql, map);
							if(null == ruleId){
								ruleId = 1;
							} else {
								ruleId = ruleId + 1;
							}
							insertMap.put("ruleId", ruleId);//--指标规则序号
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));//--生效日期
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));//--失效日期
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);//--口径描述
								insertMap.put("ruleCondition", ruleConditions[j]);//--规则条件
							}else{
								insertMap.put("ruleConditionView", "");//--口径描述
								insertMap.put("ruleCondition", "");//--规则条件
							}
							if(null != ruleConditionUs && ruleConditionUs.length > 0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							} else {
								insertMap.put("ruleConditionU", "");
							}
							sql = "com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue";
							result = commonDao.insertByNamedSql(sql, insertMap);
							if(result <= 0){
								flag = "0";
								// A failed rule insert leaves only the date loop. The entry loop
								// goes on, but the flag stays 0.
								break;
							}
							result = 0;
						}
					}else{//新指标
						String[] newRes = updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(newRes[0].equals("1")){
							allKpiCode = newRes[1];
						} else {
							flag = "0";
						}
					}
					// insertMap is cleared between entries so that no field carries over to the
					// next code.
					insertMap.clear();
				}else{//是附属指标

					String newKpiCode = "";//--更新后的kpiCode
					// A dotted code such as COL1.P01 splits into the column COL1 and the attached
					// parameter P01.
					String firstName = kpiStr.split("\\.")[0];
					String sencondName = kpiStr.split("\\.")[1];
					String sql = "";//--查询sql
					List dbs = null;//--查询结果集
					if(sumWay.equals("B")){
						queryMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName+"_会计");
					}else{
						queryMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName);
					}
					queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//--当前机构
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi";
					// queryMap is cleared only when the sibling is found. Otherwise the
					// attached-parameter query below also carries kpiName and areaNo.
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The sibling KPI for the column is named kpiName_COL1, with _会计 added for
						// sum way B, in the login corp area. Its code minus the last two
						// characters is the base, which the attached paraCd then completes:
						// sibling M1A0500 with paraCd 07 gives M1A0507.
						newKpiCode = newKpiCode + param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length() - 2);
						insertMap.put("mainKpiCode", oldKpiCode);//--主指标kpiCode
						insertMap.put("rule", param.get("rule").toString());//--统计规则
						insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());//--统计规则对应kpiCode中对应的位置
						insertMap.put("ruleView", param.get("ruleView").toString());//--统计规则中文
						queryMap.clear();
					}
					queryMap.put("sencondName", sencondName);
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo";
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The attached parameter's paraCd completes the code, and its paraNa
						// extends the name to kpiName_COL1_paraNa.
						newKpiCode = newKpiCode + param.get("paraCd").toString();
						if(sumWay.equals("B")){
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString()+"_会计");//--kpiName子表指标名称
						}else{
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString());//--kpiName子表指标名称
						}
						insertMap.put("kpiSortNo", param.get("paraCd").toString());//--kpiCode中对应的位置
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());//--主kpiName主指标名称
					insertMap.put("mainKpiCode", oldKpiCode);//--所属主指标kpiCode
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);//--更新后的指标代码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//--指标分类ID
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//--指标用途
					insertMap.put("acctfg", map.get("dataSrc").toString());//--源表名称
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//--归集方式
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());//--业务条线
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));//--当前日期
					String kpiId = "";
					sql = "com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted";
					dbs = commonDao.queryByNamedSqlForList(sql, insertMap);
					// Same replace-or-create sequence as for undotted codes, here with the
					// attached code and name.
					if(null != dbs && dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);//--指标ID
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString() + ",";
						//--更新指标为无效
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed";
						int result = 0;
						result = commonDao.insertByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--删除对应的基本信息
						result = 0;
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi";
						result = commonDao.deleteByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--保存对应的基本信息
						result = 0;
						String[] startDates = null, endDates = null, ruleConditions = null;
						String[] ruleConditionViews = null, ruleConditionUs = null;
						startDates = map.get("startDate").toString().split(",");
						endDates = map.get("endDate").toString().split(",");
						ruleConditions = map.get("ruleCondition").toString().split(",,,");
						ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						} else {
							ruleConditionUs = null;
						}
						for(int j = 0; j < startDates.length; j++){
							Integer ruleId = null;
							//--获取最大ruleId
							sql = "com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId";
							ruleId = (Integer) commonDao.getSqlSession().selectOne(sql, map);
							if(null == ruleId){
								ruleId = 1;
							} else {
								ruleId = ruleId + 1;
							}
							insertMap.put("ruleId", ruleId);//--指标规则序号
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));//--生效日期
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));//--失效日期
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);//--口径描述
								insertMap.put("ruleCondition", ruleConditions[j]);//--规则条件
							}else{
								insertMap.put("ruleConditionView", "");//--口径描述
								insertMap.put("ruleCondition", "");//--规则条件
							}
							if(null != ruleConditionUs && ruleConditionUs.length > 0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							} else {
								insertMap.put("ruleConditionU", "");
							}
							sql = "com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue";
							result = commonDao.insertByNamedSql(sql, insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{//新指标
						String[] newRes = updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(newRes[0].equals("1")){
							allKpiCode = newRes[1];
						} else {
							flag = "0";
						}
					}
					insertMap.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret[0] = "0";
			return ret;
		}
		ret[0] = flag;
		ret[1] = allKpiCode;
		return ret;
	}

	//KPI修改actor
	//修改kpi为新的SumWay为B类型的KPI，当KPI重复时，则判断修改为B类型的KPI的Sumway是否在原先的KPI中存在
	// 如果过存在，则直接更新该SUMWAY为B的所有字段的值，如果不存在，则增加新的SUMWAY为B的KPI
	public String [] updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(String allKpiCode,String mainKpiCode,String sumWay,HashMap<String, Object> map){
		// Variant of the sum-way writer for an existing KPI, in which codes come from map kpiCode
		// instead of being generated. An undotted entry keeps kpiCode as it is. A dotted entry
		// uses kpiCode only when the sibling for its column exists, and then appends paraCd.
		// Duplicates are removed in first-seen order, unlike with the HashSet of the generating
		// writer.
		int result=0;
		String flag="1";
		String[]ret={flag,allKpiCode};
		HashMap<String, Object> param=new HashMap<String, Object>();		
		HashMap<String, Object> queryMap=new HashMap<String, Object>();
		HashMap<String, Object> insertMap=new HashMap<String, Object>();
		try{
			String[] arr=this.getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(), sumWay).split(",");
			List<String> list=new ArrayList<String>();
			for(int i=0;i<arr.length;i++){
				// list.contains keeps the first occurrence of each code, so the order follows
				// getRealRuleCodeAll.
				if(!list.contains(arr[i])){    //去除重复的元素值
					list.add(arr[i]);
				}
			}
			String[]ruleCodeAlls=new String[list.size()];
			for(int i=0;i<list.size();i++){
				ruleCodeAlls[i]=list.get(i);
			}
			for(int i=0;i<ruleCodeAlls.length;i++){
				if( ruleCodeAlls[i].indexOf(".")!=-1){
					String NewKpiCode="";
					String firstName=ruleCodeAlls[i].split("\\.")[0];
					String sencondName=ruleCodeAlls[i].split("\\.")[1];
					queryMap.put("kpiName",map.get("kpiName").toString()+"_"+firstName+(sumWay.equals("B")?"_会计":""));
					List dbs=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", queryMap);
					if(dbs.size()>0){  //修改kpi编码为不带付属的kpi编码
						param=(HashMap) dbs.get(0);
						// Example: kpiCode M1A0500 with paraCd 07 gives M1A050007. When no sibling
						// is found, the code is paraCd alone.
						NewKpiCode=map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						insertMap.put("rule", param.get("rule").toString());
						insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());
						insertMap.put("ruleView", param.get("ruleView").toString());	
						param.clear();    //清空map中的值
						queryMap.clear();
					}
					queryMap.put("sencondName",sencondName);
					List paraCds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
					if(paraCds.size()>0){
						param=(HashMap) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName +"_"+param.get("paraNa").toString()+(sumWay.equals("B")?"_会计":""));
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						NewKpiCode+=param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					// mainKpiCode is overwritten with the code passed in, replacing the map's
					// value put above.
					insertMap.put("mainKpiCode", mainKpiCode);//加工kpi编码
					insertMap=this.judgeBasicInfoForInsertKpi(insertMap, map);//判断基本信息的插入情况
					insertMap.put("kpiCode",NewKpiCode);
					insertMap.put("nodeId",map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed",map.get("kpiUsed").toString());
					insertMap.put("acctfg",map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//sumway为B
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					
					Date nowDate=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String currentDay=sdf.format(nowDate).toString();
					insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断是否含有相同的KPIcode和sumway都一样的KPI，若有则更新该kpi的全部属性的KPI，若没有则增加一个新的kpi 
					String kpiId="";
					// A stored KPI with this code and sum way is replaced through the same mark,
					// delete and insert steps as in the generating writer. Otherwise a new KPI is
					// created.
					List kpiIds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);//判断kpicode和sumway都一样的基本信息是否存在
					if(null!=kpiIds&&kpiIds.size()>0){
						param=(HashMap<String, Object>) kpiIds.get(0);
						kpiId=param.get("kpiId").toString();
						insertMap.put("kpiId",kpiId);
						
						allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
						
						result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//删除该kpi所有的基本信息指标属性
						result=commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//更新基本信息指标属性
						String[]startDates=map.get("startDate").toString().split(",");
						String[]endDates=map.get("endDate").toString().split(",");
						String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
						String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
						String[]ruleConditionUs=null;
						if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
						}else{
							ruleConditionUs=null;
						}
						for(int j=0;j<startDates.length;j++){
							Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null==ruleId){
								ruleId=1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null!=ruleConditions&&ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							if(null!=ruleConditionUs&&ruleConditionUs.length>0){
								insertMap.put("ruleConditionU",ruleConditionUs[j]);
							}else{
								insertMap.put("ruleConditionU", "");
							}
							result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<=0){
								flag="0";
								break;
							}else{
								result=0;//置为初始值
							}								
						}
					}else{   //若原kpi中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
						String [] resInfo=this.updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode,insertMap,map);
						if(resInfo[0].equals("1")){
							allKpiCode=resInfo[1];
						}else{
							flag="0";
						}
					}
					insertMap.clear();
				}else{  //不含付属的规则编码
					String NewKpiCode="";
					// Both outcomes of the query give map kpiCode, so an undotted entry always
					// keeps the existing code.
					List dbs=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayA", map);
					if(dbs.size()>0){
						param=(HashMap) dbs.get(0);
						NewKpiCode=map.get("kpiCode").toString();
						param.clear();    //清空map中的值
					}else{
						NewKpiCode+=map.get("kpiCode").toString();
					}
					insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
					queryMap.put("dataSrc",map.get("dataSrc").toString());
					queryMap.put("colNameP",ruleCodeAlls[i]);
					// The column's sort entry supplies rule, ruleSortNo, ruleView and the name.
					// When the column is not found, none of these is set, and neither is kpiName.
					List sortNos=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", queryMap);//查询编码  
					if(sortNos.size()>0){
						param=(HashMap) sortNos.get(0);
						insertMap.put("kpiSortNo", "00");
						insertMap.put("rule", param.get("rule").toString());
						insertMap.put("ruleSortNo", param.get("sortNo").toString());
						insertMap.put("ruleView", param.get("ruleView").toString());	
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString()+(sumWay.equals("B")?"_会计":""));
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap=this.judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode",NewKpiCode);
					insertMap.put("nodeId",map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed",map.get("kpiUsed").toString());
					insertMap.put("acctfg",map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//sumway为B
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					
					Date nowDate=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String currentDay=sdf.format(nowDate).toString();
					insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断是否含有相同的KPIcode和sumway都一样的KPI，若有则更新该kpi的全部属性的KPI，若没有则增加一个新的kpi 
					String kpiId="";
					List kpiIds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);//判断kpicode和sumway都一样的基本信息是否存在
					if(null!=kpiIds&&kpiIds.size()>0){
						param=(HashMap<String, Object>) kpiIds.get(0);
						kpiId=param.get("kpiId").toString();
						insertMap.put("kpiId",kpiId);
						
						allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
						
						result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//删除该kpi所有的基本信息指标属性
						result=commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//更新基本信息指标属性
						String[]startDates=map.get("startDate").toString().split(",");
						String[]endDates=map.get("endDate").toString().split(",");
						String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
						String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
						String[]ruleConditionUs=null;
						if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
						}else{
							ruleConditionUs=null;
						}
						for(int j=0;j<startDates.length;j++){
							Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null==ruleId){
								ruleId=1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null!=ruleConditions&&ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							if(null!=ruleConditionUs&&ruleConditionUs.length>0){
								insertMap.put("ruleConditionU",ruleConditionUs[j]);
							}else{
								insertMap.put("ruleConditionU", "");
							}
							result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<=0){
								flag="0";
								break;
							}else{
								result=0;//置为初始值
							}								
						}
					}else{   //若原kpi中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
						String [] resInfo=this.updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode,insertMap,map);
						if(resInfo[0].equals("1")){
							allKpiCode=resInfo[1];
						}else{
							flag="0";
						}
					}
					insertMap.clear();					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			ret[0]="0";
			return ret;
		}
		ret[0]=flag;
		ret[1]=allKpiCode;
		return ret;
	}
    //当原先的KPI中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
	public String [] updateNewKpiTypeBWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String,Object>insertMap,HashMap<String,Object>map){
		// Creates a new base KPI from a prepared insertMap. It takes the next kpiId from
		// queryKpiBaseKpiId (maximum plus one, or 1), inserts an info row, then inserts one rule
		// row per date range as the replace path does. A failed info insert sets 0, but the rule
		// inserts still run.
		Integer kpiId=null;
		String flag="1";
		String[]res={flag,allKpiCode};
		try{
			// The next id is read with the caller's map, not with insertMap.
			kpiId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
			if(null==kpiId){
				kpiId=1;
			}else{
				kpiId++;
			}
			insertMap.put("kpiId",kpiId);
			
			// The code is recorded before any write, so the caller's list contains it even on
			// failure.
			allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
			
			insertMap.put("mainKpiCode",map.get("mainKpiCode"));
			// mainKpiCode is reset from the map just before this insert, overriding any value the
			// caller put.
			int result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed", insertMap);//插入一条新纪录到moKpiInfo表中
			if(result>0){
				result=0;
			}else{
				flag="0";
			}
			// Same split rules as in the replace path: commas for dates, ,,, for rules.
			String[]startDates=map.get("startDate").toString().split(",");
			String[]endDates=map.get("endDate").toString().split(",");
			String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
			String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
			String[]ruleConditionUs=null;
			if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
				ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
			}else{
				ruleConditionUs=null;
			}
			for(int j=0;j<startDates.length;j++){
				Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
				if(null==ruleId){
					ruleId=1;
				}else{
					ruleId++;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
				if(null!=ruleConditions&&ruleConditions.length>0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleConditionView", "");
					insertMap.put("ruleCondition", "");
				}
				if(null!=ruleConditionUs&&ruleConditionUs.length>0){
					insertMap.put("ruleConditionU",ruleConditionUs[j]);
				}else{
					insertMap.put("ruleConditionU", "");
				}
				result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
				if(result<=0){
					flag="0";
					break;
				}else{
					result=0;//置为初始值
				}								
			}
		}catch(Exception e){
			e.printStackTrace();
			flag="0";
			res[0]=flag;
			return res;
		}
		res[0]=flag;
		res[1]=allKpiCode;
		return res;
	}

	/**
	 * 数据库操作服务
	 */

	/**
	 * 更新派生指标，可能是附属派生指标
	 * @param map
	 * @return {成功标识, 指标编码列表}
	 */
	public String[] updateNewKpiTypeC(HashMap<String, Object> map) {
		// Writes a derived KPI and its attached derived KPIs from getRealRuleCodeAllForDeriveKpi.
		// The undotted entry is the main KPI, with code mainKpiCode plus A0000. Each dotted entry
		// is built from the stored main code and the attached paraCd. Existing codes are replaced
		// (mark, delete derive rows, insert one rule row per date range), and missing ones go to
		// updateMoKpiDeriveWhenKpiIdIsNotExisted.
		String allKpiCode = "";
		String flag = "1";  //成功
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>(); //查询条件
		HashMap<String, Object> insertMap = new HashMap<String, Object>(); //插入条件
		// Read outside the try, so a missing mainKpiCode throws to updateExcelsIntoDB.
		String mainKpiCode = map.get("mainKpiCode").toString();
		try{
			//将派生指标的信息更新:状态更新为不使用
			//更新指标情况
			insertMap.put("mainKpiCode", mainKpiCode);
			// Same first step as in the base writer: the main-code status update must change at
			// least one row, or the method returns 0 with no codes.
			int res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
			if(res <=0){ //更新失败
				flag = "0";
				String[] resultArr = {flag,""};
				return resultArr;
			}
			res = 0;
			insertMap.clear();
			List dbs;
			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map); //统计规则
			String[] tongjiRules = tongjiRule.split(",");
			for(int i=0;i<tongjiRules.length;i++){
				// getRealRuleCodeAllForDeriveKpi puts the undotted main name first, so the main
				// KPI is handled before its attached ones.
				if(tongjiRules[i].indexOf(".") != -1){ //如果包含.说明是附属类型,先查找出主指标的信息，生成主指标的信息
					String newKpiCode = "";
					String firstName = tongjiRules[i].split("\\.")[0];
					String sencondName = tongjiRules[i].split("\\.")[1];
					//根据指标名称查找主指标的信息，根据sencondName查找附属信息
					// 生成新的指标編碼
					queryMap.put("kpiName", map.get("kpiName").toString());
					queryMap.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					dbs	= commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
					if(dbs.size()>0){
						// The stored main code, found by KPI name in the login corp area, gives
						// both parts: the code minus two characters is the base, and the code
						// minus five is mainKpiCode. Example: M1A0000 gives base M1A00 and
						// mainKpiCode M1, and with paraCd 03 the attached code is M1A0003.
						param = (HashMap<String, Object>) dbs.get(0);
						//主指标的代码
						newKpiCode = newKpiCode+param.get("kpiCode").toString().substring(0,param.get("kpiCode").toString().length()-2);
						//主指标的主信息代码
						insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0,param.get("kpiCode").toString().length()-5));
						param.clear();
						queryMap.clear();
					}
					//主指标的代码+附属代码
					queryMap.put("sencondName", sencondName);
					// paraCd completes the attached code, and paraNa extends the name to
					// kpiName_paraNa.
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);  //根据新的附属rule的值查询出来该rule
					if(paraCds.size() > 0){
						param = (HashMap<String, Object>) paraCds.get(0);
						newKpiCode = newKpiCode + param.get("paraCd").toString();
						// 组合指标的名字
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					// Attached derived KPIs are written as sum way A here.
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						// Only a negative delete count fails, so a KPI with no derive rows left is
						// accepted.
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						// Rule texts split on ,,, and dates on commas. Entry j of each list
						// belongs to the same range.
						String[] ruleConditions = map.get("ruleCondition").toString().split(",,,");
						String[] ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							// Derived rule ids come from their own maximum query, plus one, or 1
							// when that query returns nothing. The maximum is read again before
							// each insert.
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								//规则语句
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						// A missing attached KPI is created with a new id, and the returned list
						// replaces allKpiCode.
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}else{ //主信息
					// The main code is mainKpiCode followed by A and 0000, e.g. M1 gives M1A0000,
					// which matches what the attached branch strips back off.
					String KpiCode = map.get("mainKpiCode").toString();
					insertMap.put("mainKpiCode", KpiCode);
					KpiCode = KpiCode+"A";
					//指标主码+累计方式A+0000
					String nowKpiCode = KpiCode+"0000";
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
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
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					//判断KPI_CODE是否存在
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					// The main branch marks first and deletes after reading the lists. The order
					// of the two writes differs from the attached branch, but in both the writes
					// come before the inserts.
					if(null != kpiIds && kpiIds.size()>0){  //主信息存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId); //主键
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = map.get("ruleCondition").toString().split(",,,");
						String[] ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						//先把old delete掉，然后插入规则表以及实例关联表
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){
							flag = "0";
							break;
						}
						result = 0;
						for(int j=0;j<startDates.length;j++){
						    //查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
							    //规则语句
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							//插入规则语句以及关联
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}

	/**
	 * 指标编码已存在时更新派生指标，沿用传入的kpiCode
	 * @param map
	 * @return {成功标识, 指标编码列表}
	 */
	public String[] updateNewKpiTypeCWhenKpiCodeIsExisted(HashMap<String, Object> map) {
		// Derived writer for an existing code. The main KPI keeps map kpiCode, attached ones
		// append paraCd to it, and names come from map mainKpiName. Rule texts here split on
		// single commas, unlike the ,,, used by updateNewKpiTypeC.
		String allKpiCode = "";
		String flag = "1";
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		String mainKpiCode = map.get("mainKpiCode").toString();
		try{
			//将派生指标的信息更新:状态更新为不使用
			//更新指标情况
			insertMap.put("mainKpiCode", mainKpiCode);
			int res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
			if(res <=0){ //更新失败
				flag = "0";
				String[] resultArr = {flag,""};
				return resultArr;
			}
			res = 0;
			insertMap.clear();
			List dbs;
			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map); //统计规则
			String[] tongjiRules = tongjiRule.split(",");
			for(int i=0;i<tongjiRules.length;i++){
				if(tongjiRules[i].indexOf(".") != -1){ //如果包含.说明是附属类型,先查找出主指标的信息，生成主指标的信息

					String newKpiCode = "";
					String firstName = tongjiRules[i].split("\\.")[0];
					String sencondName = tongjiRules[i].split("\\.")[1];
					queryMap.put("kpiName", map.get("kpiName").toString());
					// The lookup of the stored derived KPI uses only the name, without an area.
					dbs	= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						// kpiCode is used only when that KPI is found. Otherwise the attached code
						// is paraCd alone.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						param.clear();
						queryMap.clear();
					}
					queryMap.put("sencondName", sencondName);
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);  //根据新的附属rule的值查询出来该rule
					if(paraCds.size() > 0){
						param = (HashMap<String, Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						newKpiCode = newKpiCode + param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("mainKpiName").toString());
					insertMap =  judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = null;
						// A null or empty rule leaves the list null, and every range then stores
						// empty text.
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()))
							ruleConditions = map.get("ruleCondition").toString().split(",");
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()))
							ruleConditionViews = map.get("ruleConditionView").toString().split(",");
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}else{ //主信息
					String KpiCode = map.get("kpiCode").toString();
					insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
					String nowKpiCode = KpiCode;
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiName", map.get("kpiName").toString());//kpiName是新的指标名字
					insertMap.put("mainKpiName", map.get("mainKpiName").toString());//主指标名字
					insertMap.put("kpiCode", nowKpiCode);//指标编码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//分类Id
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//使用部门
					insertMap.put("bizLine", map.get("bizLine").toString());//业务线条
					insertMap.put("applyType", map.get("applyType").toString());//指标应用范围
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("kpiSortNo", "00");
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					// currentDay here goes through the one-argument StringUtil.asDate.
					insertMap.put("currentDay", StringUtil.asDate(currentDay));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()))
							ruleConditions = map.get("ruleCondition").toString().split(",");
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()))
							ruleConditionViews = map.get("ruleConditionView").toString().split(",");
						// The delete happens after the mark and before the inserts, and a negative
						// count is the only failure.
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}

					/**
					 * 新增衍生指标信息及其衍生规则
					 * @return flag,allKpiCode  是否处理成功,指标集合
					 */
					public String[] updateMoKpiDeriveWhenKpiIdIsNotExisted(String allKpiCode, HashMap<String, Object> insertMap, HashMap<String, Object> map) {
						// Creates a derived KPI. It takes the next kpiId from queryKpiDeriveKpiId
						// (maximum plus one, or 1), inserts an info row, deletes any derive rows
						// for the id, then inserts one rule row per date range. A failed info
						// insert or delete sets 0 without stopping, while a failed rule insert
						// stops the loop.
						int result = 0;
						String flag = "1";
						String[] res = {flag, allKpiCode};
						try {
							//添加该指标的衍生信息
							Integer kpiId = 0;
							// The id query reads the caller's map. Null means no derived KPI
							// exists yet, so numbering starts at 1.
							kpiId = (Integer)this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
							if (kpiId == null){
								kpiId = 1;
							}else{
								kpiId++;
							}
							insertMap.put("kpiId", kpiId);
							// The code is recorded before the writes, as in the base creator.
							allKpiCode += insertMap.get("kpiCode").toString() + ",";
							//添加一行衍生具体数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed", insertMap);
							if(result > 0){
								result = 0;
							}else{
								flag = "0";
							}
							// Removes any derive rows left under the new id before the ranges are
							// inserted. Zero deleted rows is accepted.
							result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
							if(result >= 0){
								result = 0;
							}else{
								flag = "0";
							}
							
							String[] startDates = map.get("startDate").toString().split(",");
							String[] endDates = map.get("endDate").toString().split(",");
							String[] ruleConditions = null;
							// Missing or empty rule texts leave the lists null, and every range
							// then stores empty rule and view texts.
							if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							String[] ruleConditionViews = null;
							if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							
							Integer ruleId = 0;
							for(int j = 0; j < startDates.length; j++){
								ruleId = (Integer)this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
								if (null == ruleId){
									ruleId = 1;
								}else{
									ruleId++;
								}
								
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
								insertMap.put("endDate",StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
								if(null != ruleConditions && ruleConditions.length > 0){
									insertMap.put("ruleCondition",ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition","");
								}
								if(null != ruleConditionViews && ruleConditionViews.length > 0){
									
									insertMap.put("ruleConditionView",ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView","");
								}
								
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
								if(result > 0){
									result = 0;
								}else{
									flag = "0";
									break;
								}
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
                          * 处理新指标
                          * @return flag,allKpiCode  是否处理成功,新指标集合
                          */
                         @SuppressWarnings("unchecked")
                         public String[] updateNewKpiTypeI(HashMap<String, Object> map) {
                                 // Writes the main input KPI with code mainKpiCode plus A0000. It
                                 // reuses the stored kpiId when one exists for that code and area,
                                 // fills the shared fields and updates the info row. With allFlag
                                 // 1 it also sets kpiValue on the org input row: it updates the
                                 // row it finds, or inserts one with the next input id.
                                 String allKpiCode = "";
                                 String flag="1";
                                 try {
                                         // 设置相关MAP
                                         HashMap<String, Object> param = new HashMap<String, Object>();
                                         HashMap<String, Object> queryMap = new HashMap<String, Object>();
                                         HashMap<String, Object> insertMap = new HashMap<String, Object>();
                                         String KpiCode = map.get("mainKpiCode").toString();
                                         String kpiId = "";
                                         insertMap.put("mainKpiCode",KpiCode);
										 KpiCode = KpiCode + "A";
                                         // Example: mainKpiCode M1 gives M1A0000.
                                         String nowKpiCode = KpiCode+"0000";
                                         	 insertMap.put("kpiCode", nowKpiCode);
                                         	 // areaNo is taken from the map as it is for the
                                         	 // existence lookup, and judgeBasicInfoForInsertKpi
                                         	 // later overwrites it.
                                         	 insertMap.put("areaNo", map.get("areaNo"));
                                         	//取原指标信息,判断是否存在
    										 List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
    										 // Without a stored row no kpiId is put, and the
    										 // update below runs without one.
    										 if(null != kpiIds && kpiIds.size() > 0){
    											 param  = (HashMap<String,Object>)kpiIds.get(0);
    											 kpiId  = param.get("kpiId").toString();
    											 insertMap.put("kpiId", kpiId);
    										 }
                                         	
                                         	//处理基础信息
                                         	insertMap = this.judgeBasicInfoForInsertKpi(insertMap,map);
                                         	
                                         	
                                         	insertMap.put("kpiName", map.get("kpiName").toString());
                                         	insertMap.put("mainKpiName", map.get("kpiName").toString());
                                         	
                                         	insertMap.put("nodeId",map.get("kpiCategoryId").toString());
                                         	
                                         	insertMap.put("kpiUsed",map.get("kpiUsed").toString());
                                         	insertMap.put("bizLine",map.get("bizLine").toString());
                                         	insertMap.put("applyType",map.get("applyType").toString());
                                         	insertMap.put("isminu",map.get("isminu").toString());
                                         	// roleCode takes the dotted list built by
                                         	// packageMoKpiInputMid.
                                         	insertMap.put("roleCode",map.get("rolecode"));
                                     		insertMap.put("kpiSortNo", "00");
                                            
                                     		Date nowDate = new Date();
                                     		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                     		String currentDay = sdf.format(nowDate).toString();
                                     		insertMap.put("currentDay",StringUtil.asDate(currentDay,"yyyy-MM-dd"));
                                     		
                                          allKpiCode += insertMap.get("kpiCode").toString() + ",";
                                          int result = 0;
                                          //更新新指标信息
                                          result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
                                          // An update that changes no row sets 0, but the
                                          // input-row step still runs.
                                          if(result > 0){
  											result = 0;
  										}else{
  											flag = "0";
  										}
                                          //处理指标录入表
                                          if(null != map.get("allFlag") && map.get("allFlag").toString().equals("1")){//本级录入
                                          	// The input row is looked up by the KPI code together
                                          	// with paType 10 and objNo ALL.
                                          	insertMap.put("paType","10");
                                  			insertMap.put("objNo","ALL");
                                  			List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
                                  			if(null != dbs && dbs.size() > 0){
                                  				param = (HashMap<String,Object>)dbs.get(0);
                                  				// Values are converted with StringUtil.asInteger and
                                  				// asDouble. A missing kpiValue throws, and the catch
                                  				// returns 0.
                                  				insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString()));
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
                                  				//更新
                                  				result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
                                  				if(result >= 0){
                                  					result = 0;
                                  				}else{
                                  					flag = "0";
                                  				}
                                  			}else{
                                  				// The new input id is the maximum the query returns
                                  				// plus one, or 1 when there is no row or no value.
                                  				// The query runs with an empty map.
                                  				dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
                                  				if(null != dbs && dbs.size() > 0){
                                  					param = (HashMap<String,Object>)dbs.get(0);
                                  					if(null != param && null != param.get("inputId") && !"".equals(param.get("inputId").toString())){
                                  						insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString())+1);
                                  					}else{
                                  						insertMap.put("inputId",StringUtil.asInteger("1"));
                                  					}
                                  				}else{
                                  					insertMap.put("inputId",StringUtil.asInteger("1"));
                                  				}
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
            									//新增
            									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
            									// Any non-negative count is accepted for both the
            									// input-row update and the insert.
            									if(result >= 0){
                                      				result = 0;
                                      			}else{
                                      				flag = "0";
                                      			}
                                  			}
                                          }
                                 }catch (Exception e) {
                                          e.printStackTrace();
                                          flag = "0";
                                  }
                                  String[] result = {flag,allKpiCode};
                                  return result;
                          }
					
					
					/**
                          * 处理已存在编码的指标
                          * @return flag,allKpiCode  是否处理成功,指标集合
                          */
                         @SuppressWarnings("unchecked")
                         public String[] updateNewKpiTypeIWhenKpiCodeIsExisted(HashMap<String, Object> map) {
                                 // Same as updateNewKpiTypeI, except that the code is map kpiCode
                                 // with A appended (kpiCode X gives XA). That code is used for the
                                 // lookup, the update and the input row.
                                 String allKpiCode = "";
                                 String flag="1";
                                 try {
                                         // 设置相关MAP
                                         HashMap<String, Object> param = new HashMap<String, Object>();
                                         HashMap<String, Object> queryMap = new HashMap<String, Object>();
                                         HashMap<String, Object> insertMap = new HashMap<String, Object>();
                                         String KpiCode = map.get("kpiCode").toString();
                                         
                                         String kpiId = "";
                                         insertMap.put("mainKpiCode",map.get("mainKpiCode").toString());
										 KpiCode = KpiCode + "A";
                                         String nowKpiCode = KpiCode;
                                         	 insertMap.put("kpiCode", nowKpiCode);
                                         	 insertMap.put("areaNo", map.get("areaNo"));
                                         	//取原指标信息,判断是否存在
    										 List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
    										 if(null != kpiIds && kpiIds.size() > 0){
    											 param  = (HashMap<String,Object>)kpiIds.get(0);
    											 kpiId  = param.get("kpiId").toString();
    											 insertMap.put("kpiId", kpiId);
    										 }
                                         	
                                         	//处理基础信息
                                         	insertMap = this.judgeBasicInfoForInsertKpi(insertMap,map);
                                         	
                                         	
                                         	insertMap.put("kpiName", map.get("kpiName").toString());
                                         	insertMap.put("mainKpiName", map.get("kpiName").toString());
                                         	
                                         	insertMap.put("nodeId",map.get("kpiCategoryId").toString());
                                         	
                                         	insertMap.put("kpiUsed",map.get("kpiUsed").toString());
                                         	insertMap.put("bizLine",map.get("bizLine").toString());
                                         	insertMap.put("applyType",map.get("applyType").toString());
                                         	insertMap.put("isminu",map.get("isminu").toString());
                                         	insertMap.put("roleCode",map.get("rolecode"));
                                     		insertMap.put("kpiSortNo", "00");
                                            
                                     		Date nowDate = new Date();
                                     		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                     		String currentDay = sdf.format(nowDate).toString();
                                     		insertMap.put("currentDay",StringUtil.asDate(currentDay,"yyyy-MM-dd"));
                                     		
                                          allKpiCode += insertMap.get("kpiCode").toString() + ",";
                                          int result = 0;
                                          //更新新指标信息
                                          result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
                                          if(result > 0){
  											result = 0;
  										}else{
  											flag = "0";
  										}
                                          //处理指标录入表
                                          if(null != map.get("allFlag") && map.get("allFlag").toString().equals("1")){//本级录入
                                          	insertMap.put("paType","10");
                                  			insertMap.put("objNo","ALL");
                                  			List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
                                  			if(null != dbs && dbs.size() > 0){
                                  				param = (HashMap<String,Object>)dbs.get(0);
                                  				insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString()));
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
                                  				//更新
                                  				result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
                                  				if(result >= 0){
                                  					result = 0;
                                  				}else{
                                  					flag = "0";
                                  				}
                                  			}else{
                                  				dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
                                  				if(null != dbs && dbs.size() > 0){
                                  					param = (HashMap<String,Object>)dbs.get(0);
                                  					if(null != param && null != param.get("inputId") && !"".equals(param.get("inputId").toString())){
                                  						insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString())+1);
                                  					}else{
                                  						insertMap.put("inputId",StringUtil.asInteger("1"));
                                  					}
                                  				}else{
                                  					insertMap.put("inputId",StringUtil.asInteger("1"));
                                  				}
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
            									//新增
            									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
            									if(result >= 0){
                                      				result = 0;
                                      			}else{
                                      				flag = "0";
                                      			}
                                  			}
                                          }
                                 }catch (Exception e) {
                                          e.printStackTrace();
                                          flag = "0";
                                  }
                                  String[] result = {flag,allKpiCode};
                                  return result;
                          }
					
					/**
					 * 处理衍生指标公式里面中括号[ ] 为 K(X) 编码输出
					 */
					public String replaceDeriveKpiRuleConditionCodeForKuoHao(String allKpiCode,String areaNo) {
						// For each derived code in allKpiCode, as decided by isCkpi with areaNo,
						// rewrites every stored rule so that [ becomes K( and ] becomes ).
						// Example: [X.O$0001$]+[Y] becomes K(X.O$0001$)+K(Y). A rule update that
						// changes no row sets 0, and the other rules still run.
						HashMap<String, Object> param = new HashMap<String, Object>();
						HashMap<String, String> queryMap = new HashMap<String, String>();
						String flag = "1";
						try {
							if(!"".equals(allKpiCode) && null != allKpiCode){
								// The trailing comma of allKpiCode is dropped, as in the
								// name-to-code step.
								String[] allKpiCodes = allKpiCode.substring(0,allKpiCode.length()-1).split(",");
								for(int i = 0; i < allKpiCodes.length; i++){
									if(this.isCkpi(allKpiCodes[i],areaNo)){
										queryMap.put("kpiCode", allKpiCodes[i]);
										List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
										String ruleCondition = "";
										String kpiId = "";
										String ruleId = "";
										String midRuleCondition = "";
										if(dbs.size() > 0){
											for(int j = 0; j < dbs.size(); j++){
												param = (HashMap<String,Object>)dbs.get(j);
												ruleCondition = param.get("ruleCondition").toString();
												
												ruleCondition = ruleCondition.replace("[", "K(");
												ruleCondition = ruleCondition.replace("]", ")");
												
												kpiId = param.get("kpiId").toString();
												ruleId = param.get("ruleId").toString();
												// queryMap is cleared before the update parameters
												// are put, and the next code puts kpiCode back.
												queryMap.clear();
												queryMap.put("ruleCondition", ruleCondition);
												queryMap.put("kpiId", kpiId);
												queryMap.put("ruleId", ruleId);
												
												int reult = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
												if(reult > 0){
													reult = 0;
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
							return flag;
						}
						return flag;
					}
					/**
					 * A code is derived when it starts with areaNo and the next character is C:
					 * areaNo 01 matches 01C0001 but not 01B0001. updateExcelsIntoDB passes
					 * map.get("areaNo")+"", so a missing area becomes the text null and matches
					 * nothing. A code equal to areaNo makes charAt throw, which the caller's catch
					 * turns into 0.
					 */
					private boolean isCkpi(String kpiCode, String areaNo) {
						if(kpiCode.startsWith(areaNo) && 'C'==kpiCode.charAt(areaNo.length())  ){
							return true;
						}
						return false;
					}

}
