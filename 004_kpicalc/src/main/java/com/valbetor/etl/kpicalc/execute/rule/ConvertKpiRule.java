/*
 * Turns a KPI rule string into a binary expression tree. Case-when parts are replaced first, then
 * a rule without arithmetic operators gets " * 1 " appended. Each K(...) sub-indicator is then
 * swapped for a key k1, k2… before the infix text is built into the tree, and the caller's two
 * maps are filled along the way.
 */
package com.valbetor.etl.kpicalc.execute.rule;

import com.valbetor.etl.kpicalc.bean.TreeNode;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析指标规则
 */
public class ConvertKpiRule {
    private static Logger log = LoggerFactory.getLogger(ConvertKpiRule.class);

    /**
     * 根据指标规则转成树形结构
     *
     * @param kpiExpMap 收集子指标占位符与其表达式
     * @param caseMap   收集case when占位符与其表达式
     */
    public static TreeNode analyzeToTree(CaTmpKpiInfo mainKpi, Map<String, String> kpiExpMap, Map<String, String> caseMap) {
        String rule = mainKpi.getRuleCondition();
        log.info("指标规则：" + rule);

        ConvertCaseRule caseRuleDeal = new ConvertCaseRule(rule);
        // The case-when rewrite runs before the K(...) scan, so the scan sees the rewritten text.
        rule = caseRuleDeal.dealCaseWhen(caseMap);
        rule = checkRule(rule);

        String simpleRule = simplifyRule(rule, kpiExpMap);

        InfixExpToBinaryTree toTree = new InfixExpToBinaryTree();
        return toTree.deal(simpleRule);
    }

    /**
     * 简化指标规则中的子指标表达式
     *
     * @param rule      指标规则
     */
    public static String simplifyRule(String rule, Map<String, String> kpiExpMap) {
        Pattern pattern = Pattern.compile("K\\([^\\(\\)]+\\)");
        Matcher matcher = pattern.matcher(rule);
        String simpleRule = rule;
        int count = 0;
        while (matcher.find()) {
            count++;
            String exp = matcher.group();
            String key = "k" + count;
            // Example: "K(a)+K(b)" stores k1→"a" and k2→"b" and leaves "k1+k2"; String.replace
            // also swaps any repeat of the same K(...) for the same key.
            kpiExpMap.put(key, exp.substring(1).replaceAll("\\(|\\)", ""));
            simpleRule = simpleRule.replace(exp, key);
            // The matcher is rebuilt because the text it scanned has just changed.
            matcher = pattern.matcher(simpleRule);

        }
        return simpleRule;
    }

    public static String checkRule(String oldExp) {
        String newExp = "";

        // With none of these five operator characters, e.g. "k1", the rule becomes "k1 * 1 ".
        if (!oldExp.contains("-") && !oldExp.contains("*") && !oldExp.contains("+") && !oldExp.contains("%") && !oldExp.contains("/")) {
            newExp = oldExp + " * 1 ";
        } else {
            newExp = oldExp;
        }

        return newExp;
    }
}
