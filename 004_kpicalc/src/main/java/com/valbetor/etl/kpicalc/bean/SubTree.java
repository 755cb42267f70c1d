package com.valbetor.etl.kpicalc.bean;

/**
 * 中间表达式子树类，存储一个单独的中间表达式的树形模型以及该对象的字符串形式
 * 
 * 
 */
public class SubTree {
	/**
	 * The full expression text, while simpleExp below is the shortened form that replaces parts of
	 * it with identifiers; both are plain values and are not checked against each other or the
	 * node.
	 */
	private String exp; // 该子树的表达式
	private String simpleExp; // 简洁的表达式（用标识符来替换部分子表达式）
	private TreeNode node; // 模型的根节点

	/**
	 * @return the exp
	 */
	public String getExp() {
		return exp;
	}

	/**
	 * @param exp
	 *            the exp to set
	 */
	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * @return the simpleExp
	 */
	public String getSimpleExp() {
		return simpleExp;
	}

	/**
	 * @param simpleExp
	 *            the simpleExp to set
	 */
	public void setSimpleExp(String simpleExp) {
		this.simpleExp = simpleExp;
	}

	/**
	 * @return the node
	 */
	public TreeNode getNode() {
		return node;
	}

	/**
	 * @param node
	 *            the node to set
	 */
	public void setNode(TreeNode node) {
		this.node = node;
	}
}
