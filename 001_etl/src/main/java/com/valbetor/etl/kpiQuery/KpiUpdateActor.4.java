package com.valbetor.etl.kpiQuery;
import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.JDOMException;

public class KpiUpdateActor extends Actor
{
	private CommonDao commonDao;
	
	KpiQueryService queryService= null;

	/**
	 * 将javaBean转换为map
	 * 
	 * @param moKpiInputMid
	 */
	public HashMap changeJavaBeanToHashMap(MoKpiInputMid moKpiInputMid)
	{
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
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, String> queryMap = new HashMap<String, String>();
		String flag = "1";
		try
		{
			if (!"".equals(allKpiCode) && null != allKpiCode)
			{
				// Drops the last character before splitting, so allKpiCode is expected to end with
				// one separator; "a,b," gives codes a and b, while "a,b" loses the trailing b.
				String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
				for (int i = 0; i < allKpiCodes.length; i++)
				{
					//查询这次导入的kpi指标是否包含衍生指标
					queryMap.put("kpiCode", allKpiCodes[i]);
					List kpiTypes = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
					// Only the first row is read; if the query returns no rows, get(0) throws, the
					// catch prints the trace and the method returns "0".
					param = (HashMap) kpiTypes.get(0);
					// Only codes whose kpiType is "C" have their rule rewritten; every other type
					// is left untouched.
					if (param.get("kpiType").toString().equals("C"))
					{
						// 解析这个衍生指标的规则
						queryMap.put("kpiCode", allKpiCodes[i]);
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
								queryMap.clear();
								if (!"".equals(ruleCondition) && null != ruleCondition)
								{
									// 遍历判断，取出中间的部分
									String midRuleConditionName = "";
									String midRule = ruleCondition;
									// Collects the text inside each [...] pair in order, e.g.
									// "[K1.x]+[K2]" gives "K1.x,K2". An unmatched bracket stops
									// the scan.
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
									// With no brackets the name string is empty and split yields
									// one empty element, so the loop still runs once.
									String[] midRuleConditions = midRuleConditionName.split(",");
									for (int j = 0; j < midRuleConditions.length; j++)
									{
										String kpiName = "";
										// Dotted references are looked up under the current user's
										// corp code; the branch below uses map's areaNo instead,
										// so map must hold a non-null "areaNo" there.
										if (midRuleConditions[j].indexOf(".") != -1)
										{
											// The name runs from the character after the first "K"
											// up to the dot, e.g. "K12.amt" gives "12". With no
											// "K", indexOf returns -1 and the name starts at index
											// 0.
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
												// Replaces "K"+name with the looked-up code inside
												// this reference, then swaps the bracketed text
												// throughout the rule. A name with no match leaves
												// the reference unchanged.
												String a = midRuleConditions[j].replace("K" + kpiName, param.get(
														"kpiCode").toString());
												String b = midRuleConditions[j];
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
											// toString throws when "areaNo" is absent; the catch
											// then returns "0".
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
									// A rule that updates no row stops this code's remaining rules
									// with "0", but the outer loop goes on with the next code and
									// may still run updates.
									if(result<=0)
									{
										flag="0";
										break;
									}
									// Returns "1" only when every update touched at least one row
									// or there was nothing to update.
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
		String flag="";
		try
		{
			HashMap<String, Object> param = new HashMap<String, Object>();
			HashMap<String, String> queryMap = new HashMap<String, String>();
			String ruleCondition = "";
			queryMap.put("kpiCode", kpiCode);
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
				// "$" is turned into the separator "z,h,z" so "$"-delimited parts split into
				// separate names below, and parentheses are stripped before names are cut out.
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
					// Types "B" and "I" end the recursion for that reference. When no row is
					// found, kpiType stays empty and the name itself is compared and used as the
					// code.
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
					// Recursion happens only with a non-empty beforeKpiCode, so a top-level call
					// with an empty one checks just direct self-references.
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
							// Appends the current KPI to the visited list before descending into
							// the referenced one.
							beforeKpiCode = beforeKpiCode + "," + kpiCode;
							flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, beforeKpiCode);
						}

					}
					if(flag.equals("0"))
					{
						return flag;
					}
					// Resets the visited list to this KPI alone before the next reference, so
					// siblings do not see each other's paths.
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
		HashMap<String, String> test = new HashMap<String, String>();
		// For each "col.x" entry, col is kept first when no KPI named kpiName_col% exists for this
		// sumWay; plain entries are kept in order. Dotted entries always follow, e.g. "a,c.x" with
		// no match gives "a,c,c.x".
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
			// Drops the trailing comma; on an empty result substring throws and the catch returns
			// "".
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
		String tojingKpi = "";
		try
		{
			// Result is kpiName followed by kpiName.r for each rule code, e.g. name K with "a,b"
			// gives "K,K.a,K.b". A missing kpiName throws and "" is returned.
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
			// Commit happens only when updateExcelsIntoDB reports "1"; any other result, or an
			// exception, rolls back.
			commonDao.beginTransaction();

			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiBaseMid moKpiBaseMid = packageMoKpiBaseMid();
			// 需要检查规则信息的正确性
			String[] res = getBaseKpiRuleCondition(moKpiBaseMid.getDataSrc());
			// Any res[0] other than "1" or "0" continues with the unchanged rule fields.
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
				// Returns without commit or rollback, leaving the transaction opened above as it
				// is.
				return;
			}
			map = changeJavaBeanToHashMap(moKpiBaseMid);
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
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				// Keeps the message from the last "Cause"; without one, substring(-1) throws,
				// which only the JDOMException catch does not handle.
				req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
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
			commonDao.beginTransaction();
			HashMap<String, Object> map = new HashMap<String, Object>();
			MoKpiDeriveMid moKpiDeriveMid = packageMoKpiDeriveMid();
			// 需要检查规则信息的正确性
			String[] allKpiNames = {};
			String ruleCondition = moKpiDeriveMid.getRuleCondition();
			// Several rules are joined by ",,,"; each checked rule is rejoined with the same
			// separator.
			String[] ruleConditions = ruleCondition.split(",,,");
			String realRuleCondition = "";
			// Checking and O$…$ parameter substitution are skipped only when notCheck is "1".
			if(null == moKpiDeriveMid.getNotCheck() ||!moKpiDeriveMid.getNotCheck().equals("1")){
				for (int i=0; i<ruleConditions.length; i++){
					//查找规则中所有的O$ $并替换其中的参数
					Set<String> oParams = EtlUtil.regexMatchs("O\\$", "\\$", ruleConditions[i]);
					queryService = new KpiQueryService(commonDao);
					Map<String ,String> kpiDerive  = queryService.queryDeptInfo();
					for(String oParam:oParams){
						if(kpiDerive.get(oParam) != null){
							// Values go into replaceAll as the replacement, so "$" or "\" inside
							// them is read as a group reference or escape.
							ruleConditions[i] = ruleConditions[i].replaceAll("O\\$"+oParam+"\\$","O\\$"+kpiDerive.get(oParam)+"\\$");
						}
					}
					String[] errinfo = checkDeriveKpiRule(ruleConditions[i], allKpiNames, moKpiDeriveMid);
					if (errinfo[0].equals("1"))
					{
						realRuleCondition = realRuleCondition + errinfo[2] + ",,,";
					}
					else
					{
						req.addRspData("retCode", "300");
						req.addRspData("retMessage", errinfo[1]);
						req.addRspData("navTabId", "");
						// Returns on the first rejected rule without rolling back the open
						// transaction.
						return;
					}
					
				}
			}
			// Removes the trailing ",,,". When checking was skipped realRuleCondition is still
			// empty, so substring throws and the catch rolls back.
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
				req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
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
				req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
				commonDaoRollBack();
			}
			e.printStackTrace();
		}
	}
}
