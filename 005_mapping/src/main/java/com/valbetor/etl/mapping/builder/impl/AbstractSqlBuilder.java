/*
 * Turns a parsed ETL mapping configuration into SQL statement strings. build() asks the
 * MappingParser, which setParser must supply first, to parse. It then reads the task, source,
 * column-map and join configuration, picks a generator by the task's ETL type, and passes the
 * collected statements back to the parser to save. Queries are assembled as SELECT columns, FROM
 * with joins, WHERE, GROUP BY and ORDER BY, then wrapped by a dialect-specific limit. Subclasses
 * supply the dialect pieces (limit, system time, function translation) and the merge, minus,
 * merge-insert and multi-table update statements.
 */
package com.valbetor.etl.mapping.builder.impl;

import com.valbetor.etl.common.Parser;
import com.valbetor.etl.common.type.BooleanCharacter;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.builder.SqlBuilder;
import com.valbetor.etl.mapping.constant.AccumulateType;
import com.valbetor.etl.mapping.constant.EtlType;
import com.valbetor.etl.mapping.constant.RuleType;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.mapping.entity.CaEtlDtdSrc;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.exception.UnknownEtlTypeException;
import com.valbetor.etl.mapping.function.FunctionBean;
import com.valbetor.etl.mapping.parser.MappingParser;
import com.valbetor.etl.mapping.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSqlBuilder implements SqlBuilder {
	
	private final static Logger logger = LoggerFactory.getLogger(AbstractSqlBuilder.class);

	/**
	 * Supplies the configuration, receives the generated SQL and expands SCASE rules; it stays
	 * null until setParser runs, so build() before setParser fails.
	 */
	private MappingParser mp;
	
	/**
	 * Holds the statements of one build; every generator appends here, and build() recreates the
	 * list so output from an earlier run is not carried over.
	 */
	protected List<String> sqlList = null;
	
	@Override
	public void setParser(Parser parser) {
		// Any Parser that is not a MappingParser fails here with ClassCastException.
		this.mp = (MappingParser) parser;
	}
	
	@Override
	public void build() {
		sqlList = new ArrayList<String>();
		
		// Parsing must come before the getters below, which read its results.
		mp.parse();
		
		CaEtlDtd ced = mp.getCaEtlDtd();
		List<CaEtlDtdColumnMap> colMapList = mp.getCaEtlDtdColumnMapList();
		CaEtlDtdSrc ceds = mp.getCaEtlDtdSrc();
		List<CaEtlDtdRsrc> rsrcList = mp.getCaEtlDtdRsrcList();
		// 构建处理SQL
		EtlType type;
		String etlType = ced.getEtlType();

		if(StringUtils.isBlank(etlType)){
			throw new MappingParseException("ETL转换类型不能为空！");
		}
		
		// Matching ignores case, so "merge" selects MERGE; a name that matches no constant makes
		// valueOf throw IllegalArgumentException before the switch runs.
		type = EtlType.valueOf(etlType.toUpperCase());
		
		switch (type) {
		case INSERT:
			buildInsertSql(ced, ceds, colMapList, rsrcList);
			break;
		case UPDATE:
			buildUpdateSql(ced, ceds, colMapList, rsrcList);
			break;
		case MERGE:
			buildMergeSql(ced, ceds, colMapList, rsrcList);
			break;
		case MINUS:
			buildMinusSql(ced, ceds, colMapList, rsrcList);
			break;
		case LINK:
			// buildLinkSql has an empty body, so a LINK task saves an empty list.
			buildLinkSql(ced, ceds, colMapList);
			break;
		case MERGER_INSERT:
			buildMergeInsertSql(ced, ceds, colMapList, rsrcList);
			break;
		default:
			throw new UnknownEtlTypeException("未知Mapping转换类型：" + etlType);
		}
		
		// Runs only after the generator returns, so an exception in any step above leaves nothing
		// saved.
		mp.saveSqlScripts(sqlList);
		
	}

	/**
	 * 构造插入SQL
	 * @param ced Mapping任务配置
	 * @param ceds 源对象配置
	 * @param colMapList 字段映射配置
	 * @param rsrcList 多表关联配置
	 */
	public void buildInsertSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
		// Each SELECT item is aliased to its target column in list order, so the column list built
		// below lines up with it by position; columns A and B give "INSERT INTO T(A, B) SELECT ...
		// AS A,... AS B FROM ...".
		String querySql = buildQuerySql(ced, colMapList, ceds, rsrcList);
		
		StringBuilder insertSql = new StringBuilder(512);
		insertSql.append("INSERT INTO ").append(ced.getTargetTable()).append("(");
		
		CaEtlDtdColumnMap cedcm = null;
		int len = colMapList.size();
		for(int i=0; i<len; i++) {
			cedcm = colMapList.get(i);
			insertSql.append(cedcm.getTargetColumn());
			if(i<len-1) {
				insertSql.append(", ");
			}
		}
		
		insertSql.append(") ").append(querySql);
		
		logger.debug("INSERT SQL ==> {}", insertSql.toString());
		
		sqlList.add(insertSql.toString());
	}


	/**
	 * 不支持
	 * 
	 * @param ced
	 * @param ceds
	 * @param colMapList
	 */
	public void buildLinkSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList) {
	}
	
	/**
	 * 构造更新SQL
	 * @param ced Mapping任务配置
	 * @param ceds 源对象配置
	 * @param colMapList 字段映射配置
	 * @param rsrcList 多表关联配置
	 */
	public void buildUpdateSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
		String targetTable = ced.getTargetTable();
		String srcTable = ceds.getSrcObj();
		String accuType = ced.getAccuType();

		// When either table name is blank, no statement is generated and sqlList is left
		// unchanged.
		if(StringUtils.isNotBlank(targetTable) && StringUtils.isNotBlank(srcTable)){

			if(targetTable.equals(srcTable)){//目标表与源表一致，直接更新
				
				// The DAY default is written back to the task, so later readers of the task see
				// the same accumulate type.
				if(StringUtils.isBlank(accuType)) {
					accuType = AccumulateType.DAY.getValue();
					ced.setAccuType(accuType);
				}
				
				StringBuilder updateSql = new StringBuilder(128);
				updateSql.append("UPDATE ").append(targetTable).append(" SET ");
				
				CaEtlDtdColumnMap cedcm = null;
				
				AccumulateType type = AccumulateType.getEnum(accuType);
				int len = colMapList.size();
				for(int i=0; i<len; i++) {
					cedcm = colMapList.get(i);
					if(null == cedcm)
						continue;
					//查询源字段
					String col = buildSrcColumn(type, cedcm);
					
					String targetColumn = cedcm.getTargetColumn();

					updateSql.append(targetTable).append(".").append(targetColumn)
					.append("=").append(col);
					
					if(i<len-1) {
						updateSql.append(", ");
					}
				}
				
				// Only the source filter limits the rows; without a filter the statement has no
				// WHERE clause and updates every row of the table.
				updateSql.append(" ").append(buildWhereCondition(ceds));
				
				logger.debug("UPDATE SQL ==> {}", updateSql.toString());

				sqlList.add(updateSql.toString());
				
			}else{//目标表与源表不一致
				// Statements that read from a different table are produced by the subclass.
				buildMultiUpdateSql(ced, ceds, colMapList, rsrcList);
			}
		}
	}

	/**
	 * 构造查询SQL
	 * @param ced Mapping任务配置
	 * @param colMapList 字段映射配置
	 * @param ceds 源对象配置
	 * @param rsrcList 多表关联配置
	 */
	protected String buildQuerySql(CaEtlDtd ced, List<CaEtlDtdColumnMap> colMapList, CaEtlDtdSrc ceds, List<CaEtlDtdRsrc> rsrcList) {
		StringBuilder querySql = new StringBuilder(256);
		// Each GROUP BY entry is added with a leading comma, and substring(1) below removes the
		// first one.
		StringBuilder groupBy = new StringBuilder(128);
		querySql.append("SELECT ");
		
		if(StringUtils.isBlank(ced.getAccuType())){
			ced.setAccuType(AccumulateType.DAY.getValue());
		}
		
		// The IsDistinct flag is read through BooleanCharacter, so it accepts the flag's character
		// form.
		if(BooleanCharacter.getBoolean(ced.getIsDistinct()).isTrue()){
			querySql.append("DISTINCT ");
		}
		
		AccumulateType type = AccumulateType.getEnum(ced.getAccuType());
		
		CaEtlDtdColumnMap cedcm = null;
		
		int len = colMapList.size();
		for(int i=0; i<len; i++) {
			cedcm = colMapList.get(i);
			
			if(null == cedcm)
				continue;
			
			querySql.append(buildSrcColumn(type, cedcm)).append(" AS ");
			querySql.append(cedcm.getTargetColumn());
			
			if(i<len-1) {
				querySql.append(",");
			}

			buildGroupBy(cedcm, groupBy);
		}
		
		querySql.append(" FROM ");
		querySql.append(buildFromTable(ceds, rsrcList));
		// buildWhereCondition returns either "" or text with its own leading space, so it can
		// follow the FROM text directly.
		querySql.append(buildWhereCondition(ceds));
		
		if(groupBy.length() > 0) {
			querySql.append(" GROUP BY ");
			querySql.append(groupBy.substring(1));
		}
		
		querySql.append(buildOrderBy(colMapList));
		
		String limitType = ceds.getLimitType();
		String limitNum = ceds.getLimitNum();
		// The finished query text goes to the dialect's limit builder, which may wrap it or append
		// to it.
		return this.buildLimit(limitType, limitNum, querySql.toString());
	}
	
	/**
	 * 获取ORDER BY字句
	 * @param colMapList 字段映射配置
	 * @return
	 */
	protected String buildOrderBy(List<CaEtlDtdColumnMap> colMapList){
		StringBuilder orderBy = new StringBuilder(64);//order by 1.a,2.b,3.c,
		TreeMap<Integer, CaEtlDtdColumnMap> map = new TreeMap<Integer, CaEtlDtdColumnMap>();//有序map
		
		for(CaEtlDtdColumnMap cedcm:colMapList){
			String order = cedcm.getPara02();
			if(StringUtils.isNotBlank(order)){
				// Para02 holds the sort position and must be an integer, or Integer.valueOf throws
				// NumberFormatException. A repeated position replaces the earlier mapping. The
				// TreeMap orders the keys numerically, so positions 2 and 1 put the position-1
				// column first.
				map.put(Integer.valueOf(order), cedcm);
			}
		}
		
		if(CollectionUtils.sizeIsEmpty(map)){
			return "";
		}
		
		CaEtlDtdColumnMap cedcm = null;
		
		for(Integer key:map.keySet()){
			
			cedcm = map.get(key);
			// The DAY source column is used here whatever the accumulate type.
			orderBy.append(cedcm.getSrcObj()).append(".").append(cedcm.getSrcColumnD()).append(",");
			
		}
		
		if(orderBy.length() != 0){
			orderBy.insert(0, " ORDER BY ");
			// Drops the trailing comma, e.g. " ORDER BY a.x,b.y," becomes " ORDER BY a.x,b.y". The
			// leading space matches the WHERE clause.
			return orderBy.substring(0, orderBy.length() - 1);
		}else{
			return "";
		}
	}
	
	/**
	 * 构造GROUP BY字句
	 * @param cedcm 字段映射配置
	 * @param groupBy 返回值
	 */
	protected void buildGroupBy(CaEtlDtdColumnMap cedcm, StringBuilder groupBy){
		// Para01 marks a GROUP BY column. A non-blank DAY column is grouped as srcObj.column;
		// otherwise grouping uses the expression produced by the column's rule.
		if(BooleanCharacter.getBoolean(cedcm.getPara01()).isTrue()) {//是否GroupBy字段
			String groupCol = cedcm.getSrcColumnD();
			if(StringUtils.isNotBlank(groupCol)) {
				groupBy.append(",").append(cedcm.getSrcObj())
					.append(".").append(groupCol);
			}
			else {
				groupCol = buildRule(cedcm, groupCol);
				if(StringUtils.isNotBlank(groupCol)) {
					groupBy.append(",").append(groupCol);
				}
			}
		}
	}
	
	/**
	 * 构造WHERE字句
	 * @param ceds 源对象配置
	 * @return
	 */
	protected String buildWhereCondition(CaEtlDtdSrc ceds) {
		String whereStr = ceds.getFilter();
		if(StringUtils.isNotBlank(whereStr)) {
			// The check trims and ignores case, so "where a=1" is kept as it is and "a=1" becomes
			// "WHERE a=1".
			if(!whereStr.trim().toUpperCase().startsWith("WHERE")) {
				whereStr = "WHERE " + whereStr;
			}
			return " " + adaptFunction(whereStr);
		}
		else {
			return "";
		}
	}
	
	/**
	 * 构造FROM字句
	 * @param ceds 源对象配置
	 * @param rsrcList 多表关联配置
	 * @return
	 */
	protected String buildFromTable(CaEtlDtdSrc ceds, List<CaEtlDtdRsrc> rsrcList) {
		
		StringBuilder formSql = new StringBuilder(128);
		
		String srcType = ceds.getSrcType();
		String srcObj = ceds.getSrcObj();
		
		formSql.append(srcObj).append(" ");
		
		// For a TABLE source, each join entry adds "<join type> <table> ON <condition>" in list
		// order. Without join entries, the source's own join condition text is appended as it is.
		// A VIEW source gets only that text, and any other source type yields just the object
		// name.
		if(SrcType.TABLE.name().equalsIgnoreCase(srcType)) {
			
			if(CollectionUtils.isNotEmpty(rsrcList)) {
				for(CaEtlDtdRsrc rsrc:rsrcList) {
					formSql.append(" ").append(ParseUtils.assertJoinType(rsrc.getJoinType()));
					formSql.append(" ").append(rsrc.getTableName())
					.append(" ON ");
					formSql.append(rsrc.getJoinCondition());
				}
			}
			else {
				String joinCondtion = null == ceds.getJoinCondition()? "" : ceds.getJoinCondition();
				formSql.append(joinCondtion);
			}

		}
		else if(SrcType.VIEW.name().equalsIgnoreCase(srcType)) {//若抽取源为一张宽表视图，则只读取值，不能再加入其他表
			String joinCondtion = null == ceds.getJoinCondition()? "" : ceds.getJoinCondition();
			formSql.append(joinCondtion);
		}
		
		// Known functions in the whole FROM text, join conditions included, are translated to the
		// dialect.
		return adaptFunction(formSql.toString());
	}
	
	/**
	 * 构造源字段
	 * @param accuType 转换方式
	 * @param cedcm 字段映射配置
	 * @return
	 */
	protected String buildSrcColumn(AccumulateType accuType, CaEtlDtdColumnMap cedcm) {
		
		String col = "";
		
		// Only DAY and MONTH are handled; any other accumulate type throws.
		switch(accuType) {
		case DAY:
			col = cedcm.getSrcColumnD();
			break;
		case MONTH:
			col = cedcm.getSrcColumnM();
			break;
		default:
			throw new MappingParseException("未知源字段累积类型！");
		}

		return buildRule(cedcm, col);
	}
	
	/**
	 * 构造字段值转换规则
	 * @param cedcm 字段映射配置
	 * @param col 源字段
	 * @return
	 */
	protected String buildRule(CaEtlDtdColumnMap cedcm, String col){
		
		// A rule has the form "TYPE:statement". A blank rule gives srcObj.column, or the literal
		// NULL when there is no source object.
		String rule = cedcm.getRule();
		String srcObj = cedcm.getSrcObj();
		String fullCol = srcObj + "." + col;
		
		if(StringUtils.isBlank(rule)) {
			if(StringUtils.isBlank(srcObj)) {
				return "NULL";
			}
			else {
				return fullCol;
			}
		}
		else {
			if(rule.indexOf(':') == -1) {
				throw new MappingParseException("任务["+ cedcm.getTaskCode() +"]源列规则类型["+rule+"]格式错误，没有配置规则类型！");
			}
			String ruleType = rule.substring(0, rule.indexOf(':')); //规则类型
			// The split is at the first colon only, so "OTHER:a:b" gives the statement "a:b".
			String ruleStr = rule.substring(rule.indexOf(':') + 1);//规则语句
			RuleType type = RuleType.getEnum(ruleType);
			switch(type) {
			case CHARACTER:
				// For example, "CHARACTER:Y" becomes 'Y', while "NUMERIC:0" is used as the bare 0.
				col = "'" + ruleStr + "'";
				break;
			case NUMERIC:
				col = ruleStr;//数字
				break;
			case OTHER:
				col = ruleStr;//其它
				break;
			case CASE:
				col = ruleStr;//表达式
				break;
			case SCASE://条件表达式
				try {
					// The parser receives the qualified source column and the statement; any
					// failure is rethrown with the task code and the rule.
					col = mp.parseScaseRule(fullCol, ruleStr);
				}
				catch(Exception e) {
					throw new MappingParseException("执行"+ cedcm.getTaskCode() + "源列规则"+ rule +"SELECT语句错误！", e);
				}
				break;
			case SYSDATE: //系统时间
				col = getSystemTime();
				break;
			case SYSTIME: //系统时间戳
				col = getSystemTimestamp();
				break;
			case FUNCTION: //系统函数,运算符
				col = adaptFunction(ruleStr);
				break;
			case MINUS: //两列相减
				// The statement after the colon is not used in this branch; only the qualified
				// column is returned.
				col = fullCol;
				break;
			default:
				throw new MappingParseException("任务["+ cedcm.getTaskCode() +"]解析异常！，未知源列规则类型[" + ruleType + "]");
			}
		}
		
		return col;
	}
	
	/**
	 * 分页
	 * @param limitType
	 * @param limitNum
	 * @param querySql
	 * @return
	 */
	protected abstract String buildLimit(String limitType, String limitNum, String querySql);

	/**
	 * Whether the SQL ends in its ORDER BY clause, the only place where LMAX's DESC sorts; the word
	 * ORDER inside a name or literal does not count.
	 */
	protected static boolean endsInOrderBy(String sql) {
		// matches() must cover the whole string, and (?s) lets .* span newlines. The text after
		// ORDER BY must be one token without parentheses, quotes or spaces. "SELECT a FROM t ORDER
		// BY t.a,t.b" matches, while "... ORDER BY t.a DESC" and "... ORDER BY f(x)" do not.
		return sql.toUpperCase().matches("(?s).*\\sORDER\\s+BY\\s+[^()'\\s]+");
	}
	
	/**
	 * 系统时间
	 * @return
	 */
	protected abstract String getSystemTime();
	
	/**
	 * 系统时间戳
	 * @return
	 */
	protected abstract String getSystemTimestamp();

	/**
	 * 
	 * 使用数据库函数替换已知方法
	 * 
	 * @param fb
	 * @return
	 */
	protected abstract String adaptFunction(FunctionBean fb);
	
	/**
	 * 使用数据库函数替换已知方法
	 * 
	 * @param sql
	 * @return
	 */
	private String adaptFunction(String sql) {
		
		// A blank fragment is rejected, so every caller must pass non-blank text.
		if(StringUtils.isBlank(sql))
			throw new IllegalArgumentException("需转换的SQL片段不能为空！");
		
		FunctionBean fb = ParseUtils.parseFunction(sql);
		
		// The loop finds one call at a time, replaces the span from start up to end with the
		// dialect text, and searches the new string from the beginning. For "x f(a) y" with start
		// 2 and end 6, the result is "x " + replacement + " y". The loop ends only when no call is
		// found, so dialect output that the parser recognizes again would make it loop
		// indefinitely.
		while(fb != null) {
			sql = sql.substring(0, fb.getStart()) + adaptFunction(fb) + sql.substring(fb.getEnd());
			fb = ParseUtils.parseFunction(sql);
		}
		
		return sql;
		
	}
	
	public abstract void buildMergeSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList);
	
	public abstract void buildMinusSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList);
	
	public abstract void buildMergeInsertSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList);
	
	/**
	 * buildUpdateSql calls this when the source table differs from the target table.
	 */
	public abstract void buildMultiUpdateSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList);
}
