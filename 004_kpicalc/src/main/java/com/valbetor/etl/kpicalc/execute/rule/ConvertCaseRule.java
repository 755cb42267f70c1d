/*
 * Replaces each CASE ... END block in a KPI expression with a short name (c0, c1, ...) and records
 * the removed text in the caller's map. Tokens are split on + - * / % and space. When a token
 * equal to end, in any case, is met, the text from the last case token to that point is cut out,
 * the expression is rewritten and the scan restarts from the beginning. For "a + case when x then
 * 1 else 0 end" with an empty map, the result is "a + c0" and c0 maps to the CASE text.
 */
package com.valbetor.etl.kpicalc.execute.rule;

import java.util.Map;

/**
 * 对包含CASE WHEN的指标规则做特殊处理
 * <p>
 * 剥离CASE WHEN规则，简化指标规则
 *
 */
public class ConvertCaseRule {
    /**
     * 当前遍历到第几个字符
     */
    private int index;

    private char[] pro;

    private String kpiExp;

    private String seg = "+-*/% ";

    public ConvertCaseRule(String kpiExp) {
        this.pro = kpiExp.toCharArray();
        this.kpiExp = kpiExp;
        this.index = 0;
    }

    public String dealCaseWhen(Map<String, String> caseMap) {
        String token = null;
        int beginIndex = 0;
        int endIndex = 0;
        String newExp = kpiExp;
        while (index < pro.length) {
            token = getToken();
            if( token != null ) {
                if (token.toLowerCase().equals("case")) {
                    // index is just past the four-letter token, so subtracting four gives where it
                    // started.
                    beginIndex = index - 4;
                }
                if (token.toLowerCase().equals("end")) {
                    endIndex = index;
                    String caseStr = kpiExp.substring(beginIndex, endIndex);
                    // Names follow the map's size, so a map that already holds two entries yields
                    // c2.
                    String simpleExp = "c" + caseMap.size();
                    caseMap.put(simpleExp, kpiExp.substring(beginIndex, endIndex));
                    // String.replace swaps every identical copy of the block at once.
                    newExp = kpiExp.replace(caseStr, simpleExp);
                    pro = newExp.toCharArray();
                    index = 0;
                    kpiExp = newExp;
                }
            }
        }
        return newExp;
    }

    private String getToken() {
        String result = "";
        char cc = pro[index];
        while (checkSeg(cc)) {
            index++;
            if (index == pro.length) {
                return null;
            }
            cc = pro[index];
        }

        while (!checkSeg(cc)) {
            result += cc;
            index++;
            if (index == pro.length) {
                break;
            }

            cc = pro[index];
            if (checkSeg(cc)) ;
        }

        return result;
    }

    private boolean checkSeg(char c) {
        if( seg.indexOf(c) == -1){
            return false;
        }
        return true;
    }
}
