/*
 * Parses a flat infix expression into a TreeNode tree and can evaluate such a tree; the expression
 * has no parentheses, and sub names stand for prebuilt trees. convertToTree reads tokens left to
 * right through getToken, which shares index, pro and token with it. + and - start a new root over
 * everything read so far, while *, / and % bind tighter by taking the previous right operand.
 * preOpNode is the node whose right side receives the next operand. inOrderTraversal evaluates a
 * tree whose leaves hold numbers.
 */
package com.valbetor.etl.kpicalc.execute.rule;

import com.valbetor.etl.kpicalc.bean.SubTree;
import com.valbetor.etl.kpicalc.bean.TreeNode;

import java.util.List;

/**
 * 中序表达式转二叉树
 * 表达式：xx-a+b-yy+c-zz，没有子表达式用原来转换、执行方法
 * 最外层可以当做没有子表达式的表达式处理
 */
public class SubInfixExpToBinaryTree {

    /**
     * Operators and parentheses each form a one-character token.
     */
    private String del = "+-*/%()";
    /**
     * Only spaces are skipped between tokens.
     */
    private String seg = " ";

    private char[] pro;
    /**
     * Holds the last token read by getToken, for convertToTree to use.
     */
    private String token;

    private int index;

    private List<SubTree> subTreeList;
    /**
     * Set only when the whole expression is a single negative number.
     */
    private String minus;

    public SubInfixExpToBinaryTree(String expr, List<SubTree> subTreeList) {
        // A lone literal such as -3.5 is kept as one token with an empty character array, so
        // convertToTree returns it as a single leaf instead of 0 - 3.5.
        if (expr.matches("-[0-9]+(\\.[0-9]+)?")) {
            this.minus = expr;
            this.token = expr;
            this.pro = new char[0];
        } else {
            this.pro = expr.toCharArray();
        }
        index = 0;
        this.subTreeList = subTreeList;
    }

    /**
     * 将单个表达式中序表达式转成二叉树数据结构
     */
    public TreeNode convertToTree() {
        TreeNode rootNode = null;
        TreeNode preOpNode = null; //记录前一个运算符节点
        // Handles the negative literal: pro is empty, so index equals its length and the leaf
        // itself becomes the root.
        if (minus != null) {
            TreeNode node = new TreeNode();
            node.setValue(token);
            if (token.indexOf("sub") >= 0) {
                node = getSubTree(token);
            }
            if (rootNode == null) {
                // 只有一个字符
                if (index == pro.length) {
                    rootNode = node;
                } else {
                    rootNode = new TreeNode();
                    rootNode.setLeftNode(node);
                }
                preOpNode = rootNode;
            } else {
                preOpNode.setRightNode(node);
            }
        }
        while (index < pro.length) {
            boolean opFlag = getToken();
            if (token == null) {
                continue;
            }
            // 获取到的是运算符
            if (opFlag) {
                TreeNode node = new TreeNode();
                node.setOp(token);
                // 如果前面已经有节点了
                if (rootNode != null) {
                    // 前运算符
                    String rop = rootNode.getOp();
                    if (rop != null) {
                        // A + or - makes the whole tree so far its left operand, giving
                        // left-to-right grouping: a-b+c becomes (a-b)+c.
                        if (token.equals("+") || token.equals("-")) {
                            TreeNode ln = rootNode;
                            rootNode = node;
                            rootNode.setLeftNode(ln);
                            preOpNode = rootNode;
                        } else if (token.equals("*") || token.equals("/") || token.equals("%")) {
                            // Higher precedence: the new node takes the last operand from the
                            // root's right side, so a+b*c becomes a+(b*c). preOpNode then moves to
                            // the new node so that it receives c.
                            if (rop.equals("+") || rop.equals("-")) { //如果前符号是加或者减
                                node.setLeftNode(rootNode.getRightNode());
                                rootNode.setRightNode(node);
                            } else {
                                // After another *, / or %, the tree so far becomes the left
                                // operand, so a*b/c is (a*b)/c.
                                TreeNode ln = rootNode;
                                rootNode = node;
                                node.setLeftNode(ln);
                            }
                            preOpNode = node;
                        }
                    } else {
                        // The root is still the placeholder made for the first operand, so it
                        // takes this operator.
                        rootNode.setOp(token);
                    }
                } else if (token.equals("-")) {
                    // A leading minus is read as 0 minus the following operand.
                    TreeNode zero = new TreeNode();
                    zero.setValue("0");
                    rootNode = node;
                    rootNode.setLeftNode(zero);
                    preOpNode = rootNode;
                }
            } else {
                TreeNode node = new TreeNode();
                node.setValue(token);
                if (token.indexOf("sub") >= 0) {
                    node = getSubTree(token);
                }
                if (rootNode == null) {
                    // 只有一个字符
                    if (index == pro.length) {
                        rootNode = node;
                    } else {
                        // A first operand followed by more input becomes the left child of an
                        // empty node, which the next operator fills in.
                        rootNode = new TreeNode();
                        rootNode.setLeftNode(node);
                    }
                    preOpNode = rootNode;
                } else {
                    // Later operands go to the right of the last operator node.
                    preOpNode.setRightNode(node);
                }
            }
        }
        return rootNode;
    }

    /**
     * Looks up a sub name in the shared list and returns null when no entry has that name.
     */
    private TreeNode getSubTree(String subExp) {
        TreeNode tree = null;
        int tNums = subTreeList.size();
        for (int ti = 0; ti < tNums; ti++) {
            SubTree subTree = subTreeList.get(ti);
            if (subTree.getSimpleExp().equals(subExp)) {
                tree = subTree.getNode();
            }
        }
        return tree;
    }

    /**
     * 如果当前字符串是运算符，则强制返回
     *
     * @return 表示下一个是运算符还是其它字符
     */
    private boolean getToken() {
        // Skips spaces, then reads characters up to the next operator, parenthesis, space or end
        // of input. If the first character is already an operator, it returns that single
        // character with true. For "ab*c" the first call gives ab (false) and the next gives *
        // (true). Returns false with a null token when only spaces remain.
        String result = "";
        char cc = pro[index];
        boolean delFlag = true;
        while (checkSeq(cc)) {
            index++;
            if (index == pro.length) {
                token = null;
                return false;
            }
            cc = pro[index];
        }

        while (!check(cc)) {
            delFlag = false;
            result += cc;
            index++;
            if (index == pro.length) {
                break;
            }

            cc = pro[index];
            boolean nextBlankFlag = false;
            if (checkSeq(cc)) {
                nextBlankFlag = true;
            }
            if (nextBlankFlag) {
                break;
            }
        }
        // 如果要从此跳出循环说明下一个是运算符，把运算符取出
        if (delFlag) {
            result = cc + "";
            index++;
        }
        token = result;
        return delFlag;
    }

    private boolean checkSeq(char c) {
        if (seg.indexOf(c) == -1) {
            return false;
        }
        return true;
    }

    private boolean check(char c) {
        if (del.indexOf(c) == -1) {
            return false;
        }
        return true;
    }

    /**
     * 中序递归执行数据
     */
    public static String inOrderTraversal(TreeNode node) {
        // Leaves, which have no left child, return their stored text. Inner nodes parse both
        // children as doubles and apply the operator, so +(2, *(3,4)) gives "14.0". Leaf text must
        // be numeric, or Double.parseDouble throws NumberFormatException. Division by zero follows
        // double rules and yields Infinity or NaN.
        if (node == null) {
            return null;
        }
        String value = "";
        String lv = inOrderTraversal(node.getLeftNode());

        String rv = inOrderTraversal(node.getRightNode());
        if (lv == null) {
            value = node.getValue();
        } else {
            double result = 0;
            String op = node.getOp();
            if (op.equals("+")) {
                result = Double.parseDouble(lv) + Double.parseDouble(rv);
            } else if (op.equals("-")) {
                result = Double.parseDouble(lv) - Double.parseDouble(rv);
            } else if (op.equals("*")) {
                result = Double.parseDouble(lv) * Double.parseDouble(rv);
            } else if (op.equals("/")) {
                result = Double.parseDouble(lv) / Double.parseDouble(rv);
            } else if (op.equals("%")) {
                result = Double.parseDouble(lv) % Double.parseDouble(rv);
            }
            value = String.valueOf(result);
        }
        return value;
    }

}
