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

public class KpiUpdateActor extends Actor {

	/** 分区号 **/
	public String KpiImportActor_AREA_NO = UserAuthenticator.currentAuthenticator().getUser().getAreano();
	
	/**系统标识*/
	public String KpiImportActor_SYS_ID = "default";
	/**任务标识*/
	public String KpiImportActor_TASK_ID = "1";

	
	private CommonDao commonDao;

	public KpiUpdateActor() {
		// Binds to the session current when the actor is built, so this actor should be used
		// within that session.
		commonDao = new CommonDao(JrafSessionFactory.getInstance().getCurrentSession());
	}

	public KpiUpdateActor(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/*
	 * 事务回滚
	 */
	private void commonDaoRollBack() {

		commonDao.rollBack();
	}
	/**
	 * Never assigned in the shown code, so it stays null.
	 */
	KpiQueryService queryService = null;

	/**
	 * @fuction 检查统计规则码的格式是否正确
	 * 
	 * @param ruleConditionName 统计规则名称
	 * @param kpiNames 统计指标名称
	 */
	public String[] checkDeriveKpiRule(String ruleConditionName, String[] kpiNames,MoKpiDeriveMid moKpiDeriveMid) {
		String ruleConditionCode = ruleConditionName;
		String[] returnArray = new String[]{"1","",ruleConditionCode};
		try {
			int countO = 0, countU = 0, countD = 0, countP = 0, countT = 0,count$ = 0;
			countO = StringUtil.countString(ruleConditionName, "O$");
			countU = StringUtil.countString(ruleConditionName, "U$");
			countD = StringUtil.countString(ruleConditionName, "D$");
			countP = StringUtil.countString(ruleConditionName, "P$");
			countT = StringUtil.countString(ruleConditionName, "T$");
			count$ = StringUtil.countString(ruleConditionName, "$");
			// Each O$, U$, D$, P$ or T$ marker needs one closing $, so a well-formed rule has
			// exactly twice as many $ as markers. For example, "P$a$+T$b$" has 2 markers and 4
			// dollar signs.
			int countAll = (countO + countU + countD + countP + countT) * 2;
			if (countAll != count$) {
				returnArray[0] = "0";
				returnArray[1] = "统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式" ;
				return returnArray;
			}

			// 提取[]中的数据
			String midRuleConditionName = "";
			// Takes the text between each "[" and the next "]", left to right, and joins the
			// pieces with commas. A "]" that comes before its "[" gives a negative-length
			// substring and throws into the catch.
			while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1) {
				midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
				ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
			}
			if (midRuleConditionName.length() > 0) {
				midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
			}
			// 中括号中的数据（为数数据部分，即统计指标代码，未为数据部分，如果判断为数字则跳过，如果判断为不存在，则错误提示）
			String weiNumberKpi[] = midRuleConditionName.split(",");
			for (String kpi : weiNumberKpi) {
				//判断weiNumberKpi[i]内容是否是数字，如果是则位true;

				boolean isNumber = true;

				// An empty or null entry keeps isNumber true and is skipped. Any text Double
				// accepts, such as "1e3", is treated as a constant rather than a code.
				try{
					if(null != kpi && !"".equals(kpi))
						Double.parseDouble(kpi);
				}catch(Exception e){
					isNumber = false;
				}
				if(isNumber){
					continue;
				}
				// Splits on literal dots. The first part must be a K code, and O, U or D parts are
				// only accepted after that first part; anything else fails the rule.
				String[] array = kpi.split("\\.");
				for (int i=0; i<array.length; i++) {
					String s = array[i];
					String param = s.substring(1);
					HashMap<String,String> hashMap = new HashMap<String,String>();
					hashMap.put("areaNo",moKpiDeriveMid.getAreaNo());
					// O and U parts are checked against array[0] rather than i, so an O or U
					// segment in the first position that is not preceded by a K fails through the
					// final else.
					if (s.startsWith("K") && i==0) {
						hashMap.put("param", param);
						// Rule lookups below pass the area number of moKpiDeriveMid, not the
						// KpiImportActor_AREA_NO field. A K code missing from the database still
						// passes if it matches one of kpiNames.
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
						// param is s without its first letter, so "O$x$" gives param "$x$".
						// Trimming one character from each end leaves "x". A segment shorter than
						// "O$$" throws here and ends in the generic failure result.
						hashMap.put("param", param.substring(1, param.length()-1));
						List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO",hashMap).removeContent();
						if (null != list && list.size() > 0) {
							String mid = list.get(0).getChildTextTrim("paracd");
							// Replaces every occurrence of the segment text in the whole rule, not
							// only the one inside this bracket. Identical segments elsewhere are
							// rewritten as well.
							ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
						} else {
							//从deptcode表中判断是否存在该机构
							Integer deptCount = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode",hashMap);
							if (0>=deptCount) {
								returnArray[0] = "0";
								returnArray[1] = param + "不存在";
								return returnArray;
							}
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
							// A D value not found as a parameter is accepted only if it is an
							// 8-character date that DateTimeChecker accepts. Such a date stays
							// literally in the rule.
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
			// The P$ and T$ passes run on ruleConditionCode after the bracket substitutions above.
			// Their lookups are not filtered by area number.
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
					// Operands holding a bracket were already checked in the bracket loop and are
					// skipped here.
					if(midRuleConditionCodes[i].indexOf("[") != -1 || midRuleConditionCodes[i].indexOf("]") != -1){
						//继续循环
						continue;
					}
					rccName = midRuleConditionCodes[i];
					midRccName = "";

					while(rccName.indexOf("P$") != -1 ){
						// Reads the name between "P$" and the next "$". For example, "P$ab$P$cd$"
						// collects "ab,cd". A "P$" with no closing "$" makes substring throw and
						// returns the generic failure.
						midRccName = midRccName + rccName.substring(rccName.indexOf("P$")+2, rccName.indexOf("$",rccName.indexOf("P$")+2)) + ",";
						// Cuts only past the marker, not past the closing "$". The next search can
						// therefore still find a "P$" that begins inside the previous value.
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
							// Replaces every "P$name$" in the rule, so a name repeated in other
							// operands is rewritten in all of them. Later lookups of the same name
							// find no match in the rule text and change nothing.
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
						// Extracts T$ names in the same way as the P$ pass. It runs after the P$
						// codes are replaced, so it sees the updated rule text.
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
			// The result array is {status, message, rule}. Status "1" means valid, and the rule is
			// the input with codes substituted; status "0" carries a message.
			returnArray[2] = ruleConditionCode;
		} catch (Exception e) {
			// Any runtime failure, including malformed markers, becomes status "0" with the
			// message "不存在" and an empty rule.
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
		String ruleConditionCode = ruleConditionName;
		String[] returnArray = new String[]{"1","",ruleConditionCode};
		try {
			// 提取[]中的数据
			String midRuleConditionName = "";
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


}
