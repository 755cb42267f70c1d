/*
 * Holds one node of a binary expression tree through plain getters and setters with no checks. Per
 * the field comments, a leaf keeps an operand in value, and an inner node keeps an operator in op
 * with two child subtrees.
 */
package com.valbetor.etl.kpicalc.bean;

/**
 * 表达式二叉树节点：叶子节点保存操作数，非叶子节点保存运算符
 * 
 */
public class TreeNode {
	private String value; // 操作数
	private String op; // 运算符
	private TreeNode leftNode; // 左子树
	private TreeNode rightNode; // 右子树

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public TreeNode getLeftNode() {
		return leftNode;
	}

	public void setLeftNode(TreeNode leftNode) {
		this.leftNode = leftNode;
	}

	public TreeNode getRightNode() {
		return rightNode;
	}

	public void setRightNode(TreeNode rightNode) {
		this.rightNode = rightNode;
	}
}
