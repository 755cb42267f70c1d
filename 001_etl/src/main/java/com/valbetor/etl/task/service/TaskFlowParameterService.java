/*
 * Expands a task parameter template using the parameter rows configured for a system and flow. A
 * $code$ placeholder is replaced in place by one value. Each %code% placeholder fans the template
 * out into one string per value, combined with the strings already built. Values come from the
 * row's own value or, when that is blank, from the rows its source query returns; assertPara
 * rejects a row with neither. Any failure is logged and rethrown as a RuntimeException.
 */
package com.valbetor.etl.task.service;

import com.valbetor.etl.task.dao.TaskParameterBaseDao;
import com.valbetor.etl.task.entity.CaBatTaskPara;
import com.valbetor.etl.task.exception.TaskParameterParseException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 任务参数管理
 */
public class TaskFlowParameterService {
	private Log log = new Log(TaskFlowParameterService.class);

	private TaskParameterBaseDao tpBaseDao;

	public TaskFlowParameterService(CommonDao commonDao) {
		tpBaseDao = new TaskParameterBaseDao(commonDao);
	}
	
	/**
	 * Returns null for null or empty input. Both matchers scan the original template, so text
	 * inserted into tempParamStr never creates new matches.
	 */
	public List<String> parseTaskParam(String systemCode, String flowCode, String taskParam) {
		if (StringUtil.isNullOrEmpty(taskParam)) {
			return null;
		}
		
		List<String> taskParams = new ArrayList<String>();
		try {
			List<CaBatTaskPara> paras = tpBaseDao.queryTaskFlowParameter(systemCode, flowCode);
			// Placeholders hold only word characters between the delimiters, so "$a b$" is not
			// matched.
			Pattern singlePattern = Pattern.compile("\\$\\w+?\\$");
			Pattern multiPattern = Pattern.compile("%\\w+?%");
			
			Matcher singleMatcher = singlePattern.matcher(taskParam);
			Matcher multiMatcher = multiPattern.matcher(taskParam);
			
			String tempParamStr = new String(taskParam);
			// Every parameter row whose code matches replaces all occurrences of its $code$ in
			// tempParamStr.
			while (singleMatcher.find()) {
				String singleP = singleMatcher.group(0);	//$sourceCode$
	
				for (CaBatTaskPara para : paras) {
					String paraCode = para.getParaCode();
					String singleCode = "$" + paraCode + "$";
					
					if (StringUtils.isBlank(paraCode) || !singleCode.equals(singleP)) {
						continue;
					}
					
					tempParamStr = parseSingleParam(para, singleCode, tempParamStr);
				}
			}
			
			while (multiMatcher.find()) {
				String multiP = multiMatcher.group(0);	//%sourceCode%
				List<String> tempMutilValList = null;
				
				for (CaBatTaskPara para : paras) {
					String paraCode = para.getParaCode();
					String multiCode = "%" + paraCode + "%";
					
					if (StringUtils.isBlank(paraCode) || !multiCode.equals(multiP)) {
						continue;
					}
					
					// Passing the placeholder itself as the template makes the returned list the
					// bare values, e.g. a value of "a;b" gives [a, b].
					tempMutilValList = parseMultiParam(para, multiCode, multiCode);
					int c = taskParams.size();
					List<String> tempList = new ArrayList<String>();
					
					for (String tempVal : tempMutilValList) {
						
						if (c > 0) {
							for (int i = 0; i < c; i++) {
								String tempP = taskParams.get(i);
								// multiP is used as a regex, where "%" and word characters are
								// literal; each value is quoted as a literal replacement string.
								String tempParamStr1 = tempP.replaceFirst(multiP, Matcher.quoteReplacement(tempVal));
								// Inserting at index i puts each later value's strings ahead of
								// earlier ones: existing [A, B] with values x, y gives [Ax, Bx],
								// then [Ay, By, Ax, Bx].
								tempList.add(i, tempParamStr1);
							}
						} else {
							// replaceFirst consumes one occurrence per match, so a placeholder
							// written twice is filled by the next match of the same text.
							String tempParamStr1 = tempParamStr.replaceFirst(multiP, Matcher.quoteReplacement(tempVal));
							tempList.add(tempParamStr1);
						}
					}
					
					// The new combinations replace the previous list, so a parameter with no
					// values leaves taskParams empty.
					taskParams.clear();
					taskParams.addAll(tempList);
					tempList.clear();
				}
			}
		} catch (Exception e) {
			log.logError("查任务参数异常", e);
			throw new RuntimeException(e);
		}
		
		return taskParams;
	}

	/**
	 * 解析单个参数
	 * @param para
	 * @param sourcePara
	 * @param taskParam
	 * @return
	 */
	private String parseSingleParam(CaBatTaskPara para, String sourcePara, String taskParam) {
		String paraValue = para.getParaValue();
		String paraSource = para.getParaSource();
		assertPara(paraValue, paraSource);

		// A blank value falls back to the source query, whose rows are joined with a trailing
		// separator, e.g. [a, b] becomes "a;b;".
		if (StringUtils.isNotBlank(paraValue)) {
			return taskParam.replace(sourcePara, paraValue);
		} else {
			List<String> paraValues = tpBaseDao.queryParaSource(paraSource);
			StringBuilder pv = new StringBuilder(100);
			for (String val : paraValues) {
				pv.append(val).append(";");
			}

			return taskParam.replace(sourcePara, pv.toString());
		}
	}
	
	/**
	 * 解析多参数
	 * @param para
	 * @param sourcePara
	 * @param taskParam
	 * @return
	 */
	private List<String> parseMultiParam(CaBatTaskPara para, String sourcePara, String taskParam) {
		String paraValue = para.getParaValue();
		String paraSource = para.getParaSource();
		assertPara(paraValue, paraSource);
		
		List<String> paraValues = new ArrayList<String>();
		List<String> taskParams = new ArrayList<String>();

		if (StringUtils.isNotBlank(paraValue)) {
			// String.split drops trailing empty pieces, so "a;b;" yields [a, b].
			String[] paraVals = paraValue.split(";");
			for (String paraVal : paraVals) {
				paraValues.add(paraVal);
			}
		} else {
			paraValues = tpBaseDao.queryParaSource(paraSource);
		}
		
		for (String value : paraValues) {
			String newVal = taskParam.replace(sourcePara, value);
			taskParams.add(newVal);
		}
		
		return taskParams;
	}
	
	/**
	 * 检查参数是否合法
	 * @param paraValue
	 * @param paraSource
	 */
	private void assertPara(String paraValue, String paraSource) {
		// Raised as TaskParameterParseException, which parseTaskParam logs and wraps.
		if (StringUtils.isBlank(paraValue) && StringUtils.isBlank(paraSource)) {
			throw new TaskParameterParseException("参数值和参数来源不能同时为空！");
		}
	}

}
