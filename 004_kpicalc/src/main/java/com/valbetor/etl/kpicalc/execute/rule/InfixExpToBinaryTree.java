/*
 * Turns an infix expression with parentheses into a TreeNode tree. convertSimpleExp takes
 * parenthesised groups that contain no inner parentheses and builds a tree for each with
 * SubInfixExpToBinaryTree. It stores that tree in subTreeList under the name sub0, sub1, ... and
 * puts the name in place of the group. deal then parses the flat remainder, whose sub names
 * resolve to the stored trees. For "(a+(b*c))-d", (b*c) becomes sub0, then (a+sub0) becomes sub1,
 * leaving "sub1-d".
 */
package com.valbetor.etl.kpicalc.execute.rule;

import com.valbetor.etl.kpicalc.bean.SubTree;
import com.valbetor.etl.kpicalc.bean.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中序表达式转二叉树
 * 表达式：(temp* 1 + k1 * temp2)-xx ，当有一个二级表达式时
 * 表达式：xx-a+b-yy+c-zz，没有子表达式用原来转换、执行方法
 * 最外层当做没有子表达式的表达式处理
 */
public class InfixExpToBinaryTree {
    /**
     * 计算子表达式的公式
     */
    private final static String SUB_EXP_REG = "\\([^\\(\\)]+\\)";
    /**
     * Shared with every SubInfixExpToBinaryTree this instance creates and never cleared, so names
     * keep counting up across calls on one instance.
     */
    private List<SubTree> subTreeList =new ArrayList<>();

    public String convertSimpleExp(String exp) {
        Pattern pattern = Pattern.compile(SUB_EXP_REG);
        Matcher matcher = pattern.matcher(exp);
        String result = exp;
        while (matcher.find()) {
            String subExp = matcher.group();
            // The tree is built from the group's contents without its brackets.
            String subExp1 = subExp.replaceAll("\\(|\\)", "");
            SubInfixExpToBinaryTree binaryTree = new SubInfixExpToBinaryTree(subExp1, subTreeList);
            TreeNode subTreeNode = binaryTree.convertToTree();
            SubTree subTree = new SubTree();
            subTree.setExp(subExp);
            subTree.setSimpleExp("sub" + subTreeList.size());
            subTree.setNode(subTreeNode);
            subTreeList.add(subTree);

            result = result.replace(subExp, subTree.getSimpleExp());
        }
        // Recurses while the rewritten text still holds a group, so outer groups are handled once
        // their inner ones have become names.
        Matcher matcher2 = pattern.matcher(result);
        while (matcher2.find()) {
            result = convertSimpleExp(result);
        }
        return result;
    }

    public TreeNode deal(String exp) {
        String simpleExp = convertSimpleExp(exp.trim());

        SubInfixExpToBinaryTree binaryTree = new SubInfixExpToBinaryTree(simpleExp, subTreeList);
        TreeNode subTreeNode = binaryTree.convertToTree();

        return subTreeNode;
    }
}
