package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KpiInsertActor extends Actor {

    private CommonDao commonDao;

    /**
     * 按汇总方式为每条规则新增或更新KPI及其规则信息，返回{标志, 已处理的KPI编号串}
     */
    @SuppressWarnings("unchecked")
    public String[] insertNewKpiTypeBAccordingToSumWay(String allKpiCode, String mainKpiCode,
    		String sumWay, HashMap<String, Object> p) {

    	String flag = "1";
    	String[] ret = {flag, allKpiCode};
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> pTemp = new HashMap<String, Object>();
		HashMap<String, Object> pTemp2 = new HashMap<String, Object>();
        try {
        	// p must hold ruleCodeAll and every other key read below with toString(). A missing
        	// key throws a NullPointerException, which the catch block turns into a "0" result.
        	String realRuleCodeAll = this.getRealRuleCodeAll(p, p.get("ruleCodeAll").toString(), sumWay);
            String[] arr = realRuleCodeAll.split(",");
            // The set drops duplicate rule names, so each rule is saved once. HashSet iteration
            // order is unspecified, so rules are not processed in the order they appear in
            // realRuleCodeAll.
            Set<String> nameSet = new HashSet<String>();
            for (int i = 0; i < arr.length; i++) {
                nameSet.add(arr[i]);// set只能存储不重复的数据
            }
            //保存规则
            for (String nameStr : nameSet) {
            	// Names such as "A.B" take the dotted branch. Its KPI code comes from an existing
            	// KPI's code plus a parameter code, not from a sort number.
            	if (nameStr.indexOf(".") != -1) {
            		//规则名含"."时，按附属信息生成KPI编号
                	String newKpiCode = "";
                	// Only the text before the first dot and the text after it are used. Any
                	// further segments are ignored.
                	String firstName = nameStr.split("\\.")[0];
                	String sencondName = nameStr.split("\\.")[1];
                	if (sumWay.equals("B")) {
                		pTemp.put("kpiName", p.get("kpiName").toString() + "_" + firstName + "_会计");
                	} else {
                		pTemp.put("kpiName", p.get("kpiName").toString() + "_" + firstName);
                	}
                    pTemp.put("areaNo",
                            UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                    List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", pTemp);
                    if (dbs.size() > 0) {
                        param = (HashMap<String, Object>) dbs.get(0);
                        // The existing code loses its last two characters, and the parameter code
                        // is appended below. For example, "K010201" becomes "K0102", and paraCd
                        // "07" then gives "K010207".
                        newKpiCode += param.get("kpiCode").toString().substring(0, (param.get("kpiCode").toString().length() - 2));
                        pTemp2.put("mainKpiCode", param.get("mainKpiCode").toString());
                        pTemp2.put("rule", param.get("rule").toString());
                        pTemp2.put("ruleSortNo", param.get("ruleSortNo").toString());
                        pTemp2.put("ruleView", param.get("ruleView").toString());
                        // param and pTemp are cleared only when a row was found. Otherwise pTemp
                        // still carries kpiName and areaNo into the queryFuShuInfo call.
                        param.clear();
                        pTemp.clear();
                    }
                    
                    // If queryFuShuInfo returns nothing, newKpiCode keeps only the trimmed prefix
                    // (or stays "") and no kpiName or kpiSortNo is set.
                    pTemp.put("sencondName", sencondName);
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
                    
                    pTemp2.put("mainKpiName", p.get("kpiName").toString());
                    
                    // The map returned here replaces pTemp2. The keys put after this call
                    // therefore take precedence over any it sets.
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
				    // Formatting the current time to yyyy-MM-dd and parsing it back drops the time
				    // of day, so currentDay holds midnight of today.
				    String currentDay = sdf.format(nowDate).toString();
				    pTemp2.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
				    
				    List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", pTemp2);
				    // When the query returns no rows, currencyColumns is never put. Because pTemp2
				    // is cleared after each rule, the key is then absent rather than "".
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
                    // A row here means the KPI already exists. It is updated in place, and its
                    // rules are deleted and rewritten; otherwise a new KPI is inserted.
                    List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", pTemp2);
                    if (null!=kpiIds && kpiIds.size()>0) {
                    	param = (HashMap<String, Object>) kpiIds.get(0);
                    	kpiId = param.get("kpiId").toString();
                    	pTemp2.put("kpiId", kpiId);
                    	// On the update path each KPI code is appended with a trailing comma, e.g.
                    	// "K01B0500,". The insert path takes the string returned by
                    	// insertMoKpiBaseWhenKpiIdIsNotExisted instead.
                    	allKpiCode += pTemp2.get("kpiCode").toString() + ",";
                    	// A negative row count counts as failure. Zero or more is accepted.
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
                		
                        // startDates, endDates and each condition array are read by the same index
                        // j. They must have at least as many entries as startDates, or an
                        // ArrayIndexOutOfBoundsException ends the whole call.
                        String[] startDates = p.get("startDate").toString().split(",");
                        String[] endDates = p.get("endDate").toString().split(",");
                        String[] ruleConditions = null;
                        if (null != p.get("ruleCondition") && !"".equals(p.get("ruleCondition").toString())) {
                        	// Conditions are separated by ",,," so that single commas can appear
                        	// inside a condition.
                        	ruleConditions = p.get("ruleCondition").toString().split(",,,");
                        }
                        String[] ruleConditionViews = null;
                        if (null != p.get("ruleConditionView") && !"".equals(p.get("ruleConditionView").toString())) {
                        	ruleConditionViews = p.get("ruleConditionView").toString().split(",,,");
                        }
                        String[] ruleConditionUs = p.get("ruleConditionU").toString().split(",,,");
                        for(int j = 0; j < startDates.length; j++) {
                        	// The rule id is read again for every date range rather than counted
                        	// locally. A null result means no rule exists yet, so numbering starts
                        	// at 1; otherwise the returned value plus one is used.
                        	Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", p);
                            if (null==ruleId) {
                            	ruleId = 1;
                            } else {
                            	ruleId++;
                            }
                            pTemp2.put("ruleId", ruleId);
                            pTemp2.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
                            pTemp2.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
                            // Only ruleConditions is tested. When it is present,
                            // ruleConditionViews must be present too, or the next line throws.
                            if (null!=ruleConditions && ruleConditions.length>0) {
                            	pTemp2.put("ruleConditionView", ruleConditionViews[j]);
                                pTemp2.put("ruleCondition", ruleConditions[j]);
                            } else {
                            	pTemp2.put("ruleConditionView", "");
                                pTemp2.put("ruleCondition", "");
                            }
                            // split never returns null and always returns at least one element for
                            // a non-empty input, so this branch normally takes the indexed value.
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
                		// "1" in res[0] means the insert succeeded, and res[1] is the updated code
                		// list.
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
                	// sumWay and areaNo are written into the caller's map p. They stay there after
                	// the method returns and are also passed to the rule id query.
                	p.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                    List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWay", p);
                    if (dbs.size()>0) {
                        param = (HashMap<String, Object>) dbs.get(0);
                        // The new code starts as mainKpiCode plus the one-character sumWay. The
                        // next line strips that character again to get mainKpiCode back. For
                        // example, "K01" with "B" gives "K01B", and mainKpiCode is "K01".
                        newKpiCode += (param.get("mainKpiCode").toString() + sumWay);
                        param.clear();
                        pTemp2.put("mainKpiCode", newKpiCode.substring(0, newKpiCode.length() - 1));
                        pTemp.put("dataSrc", p.get("dataSrc").toString());
                        pTemp.put("colNameP", nameStr);
                        List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", pTemp);
                        if(sortNos.size()>0) {
                        	param = (HashMap<String, Object>) sortNos.get(0);
                        	// Single-digit sort numbers are zero-padded to two digits, then "00"
                        	// is appended. Sort number 5 gives "K01B0500", and 12 gives
                        	// "K01B1200".
                        	if (param.get("sortNo").toString().length()<2) {
                        		newKpiCode += ("0" + param.get("sortNo").toString() + "00");
                        	} else {
                        		newKpiCode += (param.get("sortNo").toString() + "00");
                        	}
                        	// Codes built from a rule sort number always use kpiSortNo "00".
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
                    
                        // As in the dotted branch, the keys put after this call override anything
                        // it returns.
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
				        // Same truncation to today's date as in the dotted branch.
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
                        // Same update-or-insert decision as in the dotted branch, keyed by the
                        // same pTemp2 fields.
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
                		
                            // The date and condition lists share the index j and must line up in
                            // length.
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
                        	    // The next rule id is recomputed for each date range, with 1 as
                        	    // the first id when the query returns null.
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
                	    // No existing KPI was found for this sum way, so the code is built from
                	    // the mainKpiCode argument. For example, "K01" with "A" and sort number 3
                	    // gives "K01A0300".
                	    newKpiCode += (mainKpiCode + sumWay);
                	    pTemp2.put("mainKpiCode", mainKpiCode);
                	    pTemp.put("dataSrc", p.get("dataSrc").toString());
                        pTemp.put("colNameP", nameStr);
                        // If no sort number row exists, newKpiCode stays as mainKpiCode plus
                        // sumWay, and no rule or kpiName is set.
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
                    
                        // Keys put after this call override those from judgeBasicInfoForInsertKpi.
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
                        // Same update-or-insert decision as in the other branches.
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
                            // Date and condition arrays are indexed together and must be at least
                            // as long as startDates.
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
                // pTemp2 is cleared after each rule so fields from one rule do not carry into the
                // next. pTemp and param are not cleared here.
                pTemp2.clear();
               
            }

        } catch (Exception e) {
            // Any exception returns "0" with ret[1] still holding the allKpiCode passed in. Rows
            // already written for earlier rules are not undone here.
            e.printStackTrace();
        	ret[0] = "0";
        	return ret;
        }
    	ret[0] = "1";
    	ret[1] = allKpiCode;
    	return ret;
    }

}
