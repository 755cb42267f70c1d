/*
 * eval builds a tree from an infix string with InfixExpToBinaryTree and returns what
 * SubInfixExpToBinaryTree.inOrderTraversal computes from it as text. ruleConversion shows how
 * ConvertKpiRule and ConvertCaseRule fill name maps, and how analyzeToTree uses those maps to turn
 * a rule into a tree.
 */
package com.valbetor.etl.kpicalc.execute.rule;

import static org.junit.Assert.assertEquals;

import com.valbetor.etl.kpicalc.bean.TreeNode;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Derived-KPI rules: K(...) terms and CASE blocks replaced by names, then the infix expression turned into a
 * binary tree with the usual precedence.
 */
public class RuleParserTest {

	private static String eval(String exp) {
		return SubInfixExpToBinaryTree.inOrderTraversal(new InfixExpToBinaryTree().deal(exp));
	}

	@Test
	public void precedenceParenthesesAndAssociativity() {
		assertEquals("7.0", eval("1 + 2 * 3"));
		assertEquals("9.0", eval("(1+2)*3"));
		// Left associativity: 10-4-3 is (10-4)-3 = 3, not 10-(4-3) = 9; likewise 8/4/2 is 1, not
		// 4.
		assertEquals("3.0", eval("10-4-3"));
		assertEquals("1.0", eval("8/4/2"));
		assertEquals("5.0", eval("10-2*3+1"));
		assertEquals("16.0", eval("((1+2)*(3+4))-5"));
		assertEquals("4.0", eval("7%4+1"));
		// A lone number comes back as written, "-5" with no ".0", unlike a computed result.
		assertEquals("-5", eval("-5"));
	}

	@Test
	public void ruleConversion() {
		Map<String, String> kpiExp = new HashMap<String, String>();
		// Terms are numbered k1, k2 in order of appearance, and each name maps to the text inside
		// K(...), with any suffix kept.
		assertEquals("k1+k2*2", ConvertKpiRule.simplifyRule("K(A01)+K(B02.DT$BCYEAR$)*2", kpiExp));
		assertEquals("A01", kpiExp.get("k1"));
		assertEquals("B02.DT$BCYEAR$", kpiExp.get("k2"));
		assertEquals("K(A01) * 1 ", ConvertKpiRule.checkRule("K(A01)"));

		Map<String, String> caseMap = new HashMap<String, String>();
		// CASE blocks are numbered from c0, while K terms start at k1, and the K(B) outside the
		// block is left as it is.
		assertEquals("c0 + K(B)", new ConvertCaseRule("case when K(A)>0 then 1 else 0 end + K(B)").dealCaseWhen(caseMap));
		assertEquals("case when K(A)>0 then 1 else 0 end", caseMap.get("c0"));

		CaTmpKpiInfo kpi = new CaTmpKpiInfo();
		kpi.setRuleCondition("(K(A01)-K(B02))*K(C03)");
		// The leaves are k-names, and the root is the multiplication because the parentheses make
		// the subtraction a subtree on its left.
		TreeNode root = ConvertKpiRule.analyzeToTree(kpi, kpiExp, caseMap);
		assertEquals("*", root.getOp());
		assertEquals("-", root.getLeftNode().getOp());
		assertEquals("k1", root.getLeftNode().getLeftNode().getValue());
		assertEquals("k2", root.getLeftNode().getRightNode().getValue());
		assertEquals("k3", root.getRightNode().getValue());
		assertEquals("C03", kpiExp.get("k3"));
		// a single term gets "* 1", so it still has an operator
		kpi.setRuleCondition("K(A01)");
		assertEquals("*", ConvertKpiRule.analyzeToTree(kpi, kpiExp, caseMap).getOp());
	}
}
