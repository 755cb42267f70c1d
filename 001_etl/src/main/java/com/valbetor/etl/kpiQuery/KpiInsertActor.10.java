package com.valbetor.etl.kpiQuery;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DateTimeChecker;
import com.valbetor.jraf.util.StringUtil;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Validates derived-KPI formulas and converts their references between display names and stored
 * codes; every database lookup goes through commonDao.
 */
public class KpiInsertActor extends Actor 
{
    private CommonDao commonDao;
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
                            // The code is the text between the first K and the first dot. With no
                            // K, indexOf gives -1, so +1 makes the substring start at 0 and take
                            // the whole token.
                            judgeKpiCode = midRuleConditions[j].substring((midRuleConditions[j].indexOf("K") + 1), midRuleConditions[j].indexOf("."));
                        }
                        else
                        {
                            judgeKpiCode = midRuleConditions[j].substring((midRuleConditions[j].indexOf("K") + 1), midRuleConditions[j].length());
                        }
                        queryMap.put("kpiName", judgeKpiCode);
                        queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//区域
                        // A match by name replaces judgeKpiCode with the stored kpiCode. Without a
                        // match, kpiType stays "" and the parsed text is used as the code.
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
                        // beforeKpiCode is the comma-separated chain of codes already visited.
                        // Recursion happens only when it is non-empty, so a top-level call with ""
                        // or null checks self-reference only and never descends.
                        if (!"".equals(beforeKpiCode) && null != beforeKpiCode)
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
                            if (!flag.equals("0"))
                            {
                                // The current code is appended before descending, so any deeper
                                // reference back to it is seen as a cycle.
                                beforeKpiCode += "," + kpiCode;
                                flag = checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode, beforeKpiCode);
                            }
                        }
                        if (flag.equals("0"))
                        {
                            return flag;
                        }
                        // The chain is reset to the current code, so the next token of this
                        // formula starts from a one-element chain.
                        beforeKpiCode = kpiCode;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null field in a query row, makes the formula count as
            // invalid.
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
        String ruleCoditionNameByCheck = ruleConditionName;
        String roJ = "[\\w\u4e00-\u9fa5]*";//包含中文的匹配规则
        // Bracket groups may carry O$…$ or D$…$ suffixes. Each later term needs an operator
        // followed by a bracket group or a T$…$ parameter.
        String regularExpression = "(^\\[)(" + roJ + ")(.O\\$[\u4e00-\u9fa5]*\\$|.D\\$[\u4e00-\u9fa5]*\\$)*(\\])(";//此处需要用()将其在一个小组，
        regularExpression += "(\\+|\\-|\\*|\\/?)(T\\$[\u4e00-\u9fa5]*\\$|\\[" + roJ + "\\]))*";
        // matches() must cover the whole string, so any trailing text that does not fit the
        // pattern fails the check.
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
            // Every O$, U$, D$, T$ or P$ marker must be closed by one more $, so the total $ count
            // must be twice the marker count. For example, "[K1.O$abc$]+T$x$" has two markers and
            // four $ signs, so it passes.
            int countAll = (countO + countU + countD + countP + countT) * 2;
            if (countAll != count$)
            {
                returnArray[0] = "0";
                returnArray[1] = "统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式";
                return returnArray;
            }

            // This syntax check runs only after the $ pairing check, so an unbalanced formula gets
            // the more specific message.
            if (!checkRuleCondition(ruleConditionName))
            {
                returnArray[0] = "0";
                returnArray[1] = "统计规则中,公式填写有误，请检查后重新填写！！！";
                return returnArray;
            }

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
                    // A bracket token such as "K1.O$abc$" splits into a KPI part and parameter
                    // parts, each checked in turn.
                    String[] array = kpi.split("\\.");

                    for (int i = 0; i < array.length; i++)
                    {
                        String s = array[i];
                        // param drops the leading type letter. For "O$abc$" it becomes "$abc$",
                        // and the lookups below trim the outer $ to get "abc".
                        String param = s.substring(1);//字母开头后面切去
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("areaNo", moKpiDeriveMid.getAreaNo());

                        //kpi
                        if (s.startsWith("K") && i == 0)
                        {
                            hashMap.put("param", param);
                            // removeContent returns the result rows as a list and detaches them
                            // from the returned element.
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                boolean flag = false;
                                // A KPI missing from the database is still accepted if it appears
                                // in kpiNames, the names supplied with this request.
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
                            hashMap.put("param", param.substring(1, param.length() - 1));
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                // Unboxing a null count throws, which the outer catch turns into
                                // the generic "不存在" result.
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
                                // The parameter's display text is swapped for its stored code
                                // everywhere it appears, as a literal replacement.
                                ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
                            }
                        }
                        //U类
                        else if ((s.startsWith("U$")) && (array[0].startsWith("K")))
                        {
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

                                // A D parameter with no matching entry is accepted only if it is
                                // an eight-character date that DateTimeChecker accepts. Any other
                                // length fails with the longer hint message.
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
            midRuleConditionCode = midRuleConditionCode.replace("+", "+");//加法
            // All operators become + so that one split yields the separate terms. Bracket terms
            // are skipped below, so only standalone P$ and T$ parameters are looked up.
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
                            // The name lies between "P$" and the next $. For "P$rate$", mid is
                            // "rate".
                            String mid = rccName.substring(rccName.indexOf("P$") + "P$".length(), rccName.indexOf("$", rccName.indexOf("P$") + "P$".length()));
                            midRccName = midRccName + mid + ",";
                            // Cutting just past "P$" makes the next loop pass find the following
                            // parameter. The closing $ left at the front holds no "P$".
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
                                    // Each P parameter name is swapped for its stored paraCode in
                                    // the output formula.
                                    ruleConditionCode = ruleConditionCode.replace("P$" + param + "$", "P$" + mid + "$");
                                }
                            }
                        }
                    }
                }
            }

            //T类参数
            midRuleConditionCode = ruleConditionCode;
            // The split is redone on the formula as P substitution left it, so the T scan sees the
            // current text.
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
                        while (rccName.indexOf("T$") != -1)
                        {
                            // The T name is taken the same way, between "T$" and the next $.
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
                                    // Each T parameter name is swapped for its stored paraCd.
                                    ruleConditionCode = ruleConditionCode.replace("T$" + param + "$", "T$" + mid + "$");
                                }
                            }
                        }
                    }
                }
            }

            // On success, element [2] carries the formula with names converted to codes.
            returnArray[2] = ruleConditionCode;
            return returnArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnArray[0] = "0";
            returnArray[1] = "不存在";
            // On an unexpected error, an empty converted formula is returned along with the
            // failure flag.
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
        // This is the reverse of checkDeriveKpiRule: codes in a stored formula are turned into
        // display names. It does no $-pairing or pattern check first.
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
                        hashMap.put("param", param);
                        hashMap.put("areaNo", moKpiDeriveMid.getAreaNo());
                        //kpi
                        if (s.startsWith("K") && i == 0)
                        {
                            // When the view query finds the KPI, every occurrence of its code in
                            // the formula is replaced by its kpiname.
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
                                ruleConditionCode = ruleConditionCode.replace(param, mid);
                            }
                        }
                        //O
                        else if (s.startsWith("O") && i == 1 && array[i - 1].startsWith("K"))
                        {
                            List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewO", hashMap).removeContent();
                            if (list == null || list.size() <= 0)
                            {
                                // With no named parameter found, an O value still passes if the
                                // department count is positive.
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
                                ruleConditionCode = ruleConditionCode.replaceAll(s, "O\\$" + mid + "\\$");
                            }
                        }
                        //U
                        else if (s.startsWith("U") && i == 1 && array[i - 1].startsWith("K"))
                        {
                            // Unlike O, a U value has no department fallback. An unknown user code
                            // fails at once.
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
                                ruleConditionCode = ruleConditionCode.replaceAll(s, "U\\$" + mid + "\\$");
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
                                ruleConditionCode = ruleConditionCode.replaceAll(s, "D\\$" + mid + "\\$");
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

            // Element [2] carries the formula with codes converted to display names.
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
}
