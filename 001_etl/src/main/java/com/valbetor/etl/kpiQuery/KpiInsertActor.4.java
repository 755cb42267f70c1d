package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KpiInsertActor extends Actor {

    /* 当前登录机构 */
    public String KpiImportActor_AREA_NO = UserAuthenticator.currentAuthenticator().getUser().getAreano();

    /* 数据库连接 */
    private CommonDao commonDao;

    public String[] insertExcelsIntoDB(HashMap<String, Object> map) {
        String flag = "1";// 1成功，0失败
        String errorInfo = "";
        String allKpiCode = "";// 暂存所有指标编号，供后续替换中文使用
        String kpiId = "";
        String ruleId = "";
        // The slots are: 0 the success flag ("1"/"0"), 1 the error text, 2 the indicator id, 3 the
        // rule id. Slots 0 and 1 are overwritten at the end.
        String[] retInfo = {flag, errorInfo, kpiId, ruleId};// 0：成功标识位，1：错误信息，2：指标编号，3：规则编号
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // 插入指标
            if (map.get("kpiType").toString().equals("B")) {// 基础指标
                String[] res = insertNewKpiTypeB(map);
                flag = res[0];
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

            // The steps after the insert run in order: replace Chinese names, check for
            // self-reference, replace brackets, then set the status. Each runs only while flag is
            // "1", and all are skipped when notCheck is "1".
            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) { // 插入成功
                flag = replaceDeriveKpiRuleConditionCode(allKpiCode, map);
                if (flag.equals("0")) {
                    errorInfo += "替换派生指标配置公式的中文失败，请联系管理员";
                }
            }

            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) {
                // allKpiCode always ends with a comma, so the last character is cut before
                // splitting. If nothing was inserted, the string is empty, substring(0, -1)
                // throws, and the catch block reports failure.
                String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
                for (int i = 0; i < allKpiCodes.length; i++
                ) {
                    // Each code is passed as both arguments. The loop stops at the first failing
                    // code, so only that code's name is reported.
                    flag = checkDeriveKpiRuleConditionIsCorrect(allKpiCodes[i], allKpiCodes[i]);
                    if (flag.equals("0")) {
                        HashMap<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("kpiCode", allKpiCodes[i]);
                        // The name lookup is only for the message. If no row comes back, flag
                        // stays "0" but errorInfo gets no text.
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
                flag = replaceDeriveKpiRuleConditionCodeForKuoHao(allKpiCode);
                if (flag.equals("0")) {
                    errorInfo += "替换派生指标配置公式的中括号失败，请联系管理员";
                }
            }

            if (flag.equals("1") && (null == map.get("notCheck") || !map.get("notCheck").toString().equals("1"))) {
                String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length() - 1).split(",");
                List<String> list = Arrays.asList(allKpiCodes);
                Map<String, Object> queryMap = new HashMap<String, Object>();
                queryMap.put("updateKpiCode", list);
                int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoStatusWhenCheckIsCorrect", queryMap);
                // Any non-negative update count counts as success. Only a negative count marks
                // failure.
                if (result >= 0) {
                    result = 0;
                } else {
                    flag = "0";
                }
            }

        } catch (Exception e) {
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
     * Plain entries come first in the result, and dotted entries are appended after them. A dotted
     * entry also adds its prefix, but only if no indicator named kpiName_prefix% with this sumWay
     * exists. For example, "a.x,b" with nothing existing gives "a,b,a.x".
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
            // This drops the trailing comma. If nothing was collected, it throws, the exception is
            // printed, and "" is returned.
            tojingKpi = tojingKpi.substring(0, tojingKpi.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tojingKpi;
    }

    /**
     * With kpiName "K" and ruleCodeAll "r1,r2", when K does not exist yet, this returns
     * "K,K.r1,K.r2". When K exists, it returns "K.r1,K.r2".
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
     * This returns {flag, comma-terminated codes}. The code prefix is the map's areaNo, or the
     * login area, followed by "B".
     */
    public String[] insertNewKpiTypeB(HashMap<String, Object> map) {
        String flag = "1";
        String allKpiCode = "";// 暂存所有指标编号，供后续替换中文使用
        HashMap<String, Object> dbs = new HashMap<String, Object>();
        HashMap<String, Object> test = new HashMap<String, Object>();
        HashMap<String, String> queryMap = new HashMap<String, String>();
        String mainKpiCode = "";
        if (null != map.get("areaNo")) {
            mainKpiCode += map.get("areaNo").toString() + "B";
        } else {
            mainKpiCode += KpiImportActor_AREA_NO + "B";
        }
        try {
            if (null == map.get("kpiCode") || "".equals(map.get("kpiCode").toString())) {
                // 插入新的基础指标
                mainKpiCode = dealMainKpiCode(map, mainKpiCode, commonDao);
                // 生成A公式对应的指标
                if (map.get("sumWayA").toString().equals("1")) {// 生成A方法
                    // allKpiCode is passed in and the returned value replaces it, so codes from
                    // the A and B methods build up in one string.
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
        Integer mainkpiSeq = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeqIsNull", map);
        // The count is unboxed here, so a null result from the query throws. A zero count means
        // there is no existing code, and the serial starts at 00001.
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
        HashMap<String, Object> map = new HashMap<>();
        map.put("areaNo", areaNo);
        map.put("kpiType", kpiType);
        return getMaxKpiSeqStr(kpiCodeList, map);
    }

    static String getMaxKpiSeqStr(List<String> kpiCodeList, HashMap<String, Object> map) {
        // The map must hold areaNo and kpiType. Their combined length is where the 5-digit serial
        // starts inside each code.
        String areaNo = map.get("areaNo").toString();
        String kpiType = map.get("kpiType").toString();
        String seqStr = "";
        Integer maxKpiSeq = null;
        // 得到5位的流水号，存在01001、00914的情况
        for (String kpiCode : kpiCodeList) {
            // This takes the 5-digit serial right after the area number and type prefix. For
            // example, areaNo "310", type "B" and code "310B01001" give "01001", which parses to
            // 1001. Every code must be at least prefix length + 5 long.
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
        // The list must not be empty, or maxKpiSeq stays null and the increment throws.
        // dealMainKpiCode only reaches here when the count query is non-zero.
        maxKpiSeq++;
        String paddedSeq = "";
        // This pads to 5 digits, so 20 + 1 gives "00021". At 10000 or more no padding is added,
        // and values past 99999 come out as 6 digits.
        if (maxKpiSeq < 10000) {
            for (int i = 0; i < 5 - maxKpiSeq.toString().length(); i++) {
                paddedSeq += "0";
            }
        }
        // 组装流水号 00021 字符
        paddedSeq += maxKpiSeq.toString();
        return paddedSeq;
    }

}
