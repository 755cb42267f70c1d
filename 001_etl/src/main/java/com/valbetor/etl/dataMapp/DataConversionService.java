/*
 * Builds and runs the SQL that moves rows from configured source tables or views into a target
 * table. It supports four modes: plain insert, merge, update, and a minus-style insert of only the
 * rows the target lacks. Each public data* method resets sqlStrList and queues statements in
 * order: an optional delete of the target, then the CREATE VIEW and transit-table statements made
 * while building the source SELECT, then rule SQL from the column mappings, then the main
 * statement. Placeholder keys from the DataParamInit parameter map are substituted into the text
 * before it is queued. executeAllTaskSql records the joined script on the task instance and runs
 * every queued statement on one connection with auto-commit off, committing at the end or rolling
 * back and rethrowing on failure.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.entity.CaEtlDtd;
import com.valbetor.etl.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.entity.CaEtlDtdSrc;
import com.valbetor.etl.entity.CaEtlRule;
import com.valbetor.etl.util.DatabaseFuncUtil;
import com.valbetor.etl.util.EtlUtil;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;

public class DataConversionService {
	/**
	 * Read once when the class loads and upper-cased; only "MYSQL" and "ORACLE" are matched below,
	 * so for any other type the partition truncate, merge and minus builders are skipped.
	 */
	public static final String DBTYPE = FrameWorkConfiguration.getDBType().toUpperCase();


	/**
	 * Random per instance and passed as "uuid" with each lookup query below.
	 */
	private String uuid = UUID.randomUUID().toString();

	/**
	 * Supplies the parameter map for placeholder substitution and carries the script that
	 * update_target runs; the no-arg constructor leaves it null, so substitution and the data*
	 * methods need an instance built with the other constructor.
	 */
	private DataParamInit dpi = null;
	/**
	 * Read only by queryCaEtlDtdSrcByKey; the other queries go through the CommonDao's own
	 * session.
	 */
	SqlSession sqlSession = null;
	/**
	 * Ordered queue of statements for the current run; every builder appends to it and each data*
	 * method replaces it first, so one instance should run only one task at a time.
	 */
	List<String> sqlStrList = new ArrayList<String>();

	public DataConversionService() {

	}

	public DataConversionService(DataParamInit dpi) {
		this.dpi = dpi;
	}

	/**
	 * Queue order matters here: delete first, then CREATE VIEW statements queued while the SELECT
	 * is built, then rule SQL, then the INSERT ... SELECT, so views exist before the insert reads
	 * them.
	 */
	public void dataInsert(CaEtlDtd ced, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		// Starts a fresh queue so statements from an earlier run on this instance are not executed
		// again.
		sqlStrList = new ArrayList<String>();
		// 判断是否删除目标表,真删除和假删除
		isDelTargetTable(ced, map, commonDao);
		// 拼接INSERT INTO INFO SRC
		String insertStr = concatInsertSql(ced, map, mappingList, dataSrcList, commonDao);
		// 处理字段规则
		List<String> list = dealColumnRule(mappingList, ced, dataSrcList, commonDao);
		executeRuleSqlAndDataSql(list, ced, dpi, insertStr, map, commonDao);
	}

	private void executeRuleSqlAndDataSql(List<String> list, CaEtlDtd ced, DataParamInit dpi2, String insertStr, Map<String, Object> map, CommonDao commonDao) throws Exception {
		// Rule statements are queued ahead of the main statement so they run first within the same
		// transaction.
		for (String str : list) {
			str = sqlParamToValue(str);
			dpi.setScript(str);
			sqlStrList.add(str);
		}
		insertStr = sqlParamToValue(insertStr);
		dpi.setScript(insertStr);
		sqlStrList.add(insertStr);
		// Records the script before execution, so the task instance shows what will run even if a
		// statement then fails; executeAllTaskSql records it once more.
		updateTaskInstanceScript(map, sqlStrList, commonDao);
		// Drops a leftover table named target_taskcodesimp right away, outside the queue.
		dropTransitTable(ced.getTargettable() + "_" + ced.getTaskcodesimp(), commonDao);
		executeAllTaskSql(map, ced, commonDao);
	}

	private void executeAllTaskSql(Map<String, Object> map, CaEtlDtd ced, CommonDao commonDao) throws Exception {
		// An empty queue means nothing was built, which is reported as an error rather than a
		// silent success.
		if (EtlUtil.isListNullOrEmpty(sqlStrList)) {
			throw new RuntimeException("异常！sql脚本存放集合为空。");
		}
		updateTaskInstanceScript(map, sqlStrList, commonDao);
		try {
			// Auto-commit is turned off on the session's connection so all queued statements and
			// the transit-table drop commit together.
			commonDao.getSqlSession().getConnection().setAutoCommit(false);
			for (String sqlStr : sqlStrList) {
				// Null or empty entries are skipped instead of being sent to the database.
				if (StringUtil.isObjNullOrEmpty(sqlStr)) {
					continue;
				}
				dpi.setScript(sqlStr);
				// Each statement runs through the update_target named statement with dpi as its
				// parameter, after dpi's script has been set to that statement.
				commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.update_target", dpi);
			}
			// The transit table is dropped after the data has been copied out of it and before the
			// commit.
			dropTransitTable(ced.getTargettable() + "_" + ced.getTaskcodesimp(), commonDao);
			commonDao.getSqlSession().getConnection().commit();
		} catch (Exception e) {
			// Any failure rolls the connection back and rethrows the original exception to the
			// caller.
			EtlUtil.connRollback(commonDao.getSqlSession().getConnection());
			throw e;
		}
	}

	/**
	 * Loads the rule row for a mapping's rule code; MyBatis selectOne gives null when no row
	 * matches, which dealColumnRule treats as no rule.
	 */
	public CaEtlRule getRuleByCode(String ruleCode, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rulecode", ruleCode);
		map.put("uuid", uuid);
		CaEtlRule cer = (CaEtlRule) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.taskDispatch.queryCaEtlRuleByCode", map);
		return cer;
	}

	/**
	 * 目标表假删除和真删除
	 * 
	 * @param ced
	 * @param paramMap
	 * @param commonDao
	 * @throws Exception
	 */
	public void isDelTargetTable(CaEtlDtd ced, Map<String, Object> paramMap, CommonDao commonDao) throws Exception {
		String isDel = ced.getIsdelete();
		String delSql = null;
		// isdelete "1" runs the configured delete script, "2" truncates the partition named by the
		// areaNo entry of paramMap, and any other value deletes nothing.
		if ("1".equals(isDel)) {
			delSql = ced.getDeletescript();
			if (StringUtil.isObjNullOrEmpty(delSql)) {
				throw new RuntimeException("目标表删除语句不能为空！");
			}
			delSql = sqlParamToValue(delSql);
			dpi.setScript(delSql);
		}
		if ("2".equals(isDel)) {
			Map<String, Object> map = new HashMap<String, Object>();
			if ("MYSQL".equals(DBTYPE)) {
				map.put("tablename", ced.getTargettable());
				map.put("subpartition", dpi.getSubpartition());
                map.put("uuid", uuid);

				// On MySQL the truncate is built only when query_partition returns a value for
				// this table and subpartition; a null result leaves delSql null and nothing is
				// queued.
				String sub = (String) commonDao.getSqlSession().selectOne("query_partition", map);
				if (null != sub) {
					// Example: target RPT_X with areaNo 0101 gives ALTER TABLE RPT_X TRUNCATE
					// PARTITION 0101.
					delSql = "ALTER TABLE " + ced.getTargettable() + " TRUNCATE PARTITION " + paramMap.get("areaNo");
					map.put("script", delSql);
				}
			} else if ("ORACLE".equals(DBTYPE)) {
				// Oracle gets the same statement without the partition lookup.
				delSql = "ALTER TABLE " + ced.getTargettable() + " TRUNCATE PARTITION " + paramMap.get("areaNo");
			}
		}
		// The delete goes first in the queue, ahead of every statement built afterwards.
		if (!StringUtil.isObjNullOrEmpty(delSql)) {
			sqlStrList.add(delSql);
		}
	}

	private String concatInsertSql(CaEtlDtd caEtlDtd, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		String querySql = concatQuerySrcDataSql(map, caEtlDtd, mappingList, dataSrcList, commonDao);

		String targetTable = caEtlDtd.getTargettable();
		String intoStr = "";
		// Target columns in mapping order, comma-separated with a trailing space, e.g. A and B
		// give "A,B "; their order must match the SELECT list that concatSelectStr builds from the
		// same list.
		for (int i = 0; i < mappingList.size(); i++) {
			CaEtlDtdColumnMap cedcm = mappingList.get(i);
			if (i == mappingList.size() - 1) {
				intoStr = intoStr + cedcm.getTargetcolumn() + " ";
			} else {
				intoStr = intoStr + cedcm.getTargetcolumn() + ",";
			}
		}
		String insertintoScript = "INSERT INTO " + targetTable + "( " + intoStr + ") " + querySql;
		return insertintoScript;
	}

	private void insertToTransitFromSrcTable(CaEtlDtd caEtlDtd, String intoStr, String querySql, String transitTable) throws BimisException, SQLException {
		// Copies the source query result into the transit table; the statement is substituted and
		// queued here, not run.
		String insertintoScript = "INSERT INTO " + transitTable + "( " + intoStr + ") " + querySql;
		insertintoScript = sqlParamToValue(insertintoScript);
		dpi.setScript(insertintoScript);
		sqlStrList.add(insertintoScript);
	}

	private void createTransitTable(CaEtlDtd caEtlDtd, DataParamInit dpi, String transitTable, CommonDao commonDao) throws SQLException {
		Map<String, Object> mapp = new HashMap<String, Object>();
		// The name is upper-cased for the lookup and put in the map only when it passes the
		// table-name check.
		if (PublicValidateUtil.isLegalDBTableName(transitTable.toUpperCase())) {
			mapp.put("table", transitTable.toUpperCase());
		}
		// A leftover transit table is dropped immediately so the queued CREATE TABLE can succeed.
		if (isExistsViewOrTable(mapp, commonDao)) {
			dropTable(mapp, commonDao);
		}
		// WHERE 1=2 copies the target's columns but no rows, giving an empty table shaped like the
		// target.
		String createScript = "CREATE TABLE " + transitTable + " AS SELECT * FROM " + caEtlDtd.getTargettable() + " WHERE 1=2";
		createScript = sqlParamToValue(createScript);
		dpi.setScript(createScript);
		sqlStrList.add(createScript);
	}

	private void dropTable(Map<String, Object> map, CommonDao commonDao) {
		try {
			commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.dataMapp.drop_table_script", map);
		}catch (Exception e){
			// Errors from the drop are printed and swallowed, so a failed drop does not stop the
			// caller.
			e.printStackTrace();
		}
	}

	public void updateTaskInstanceScript(Map<String, Object> map, List<String> sqlList, CommonDao commonDao) throws SQLException {
		// A null or empty list returns without touching the task instance.
		if (EtlUtil.isListNullOrEmpty(sqlList)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Each statement gets a trailing ";", e.g. ["DELETE X","INSERT Y"] gives "DELETE X;INSERT
		// Y;", stored as programscript in the caller's map before the update.
		for (String sql : sqlList) {
			sb.append(sql).append(";");
		}
		map.put("programscript", sb.toString());
		commonDao.getSqlSession().update("com.valbetor.etl.mybatis.public.dataMapp.update_task_instance", map);
	}

	public void updateTaskInstanceScriptOne(Map<String, Object> map, String sql, CommonDao commonDao) throws SQLException {
		if (StringUtil.isObjNullOrEmpty(sql)) {
			return;
		}
		map.put("uuid", uuid);
		// Reads the stored script and appends sql after a ";", so earlier entries are kept.
		String querySql = (String) commonDao.getSqlSession().selectOne("query_task_instance_program_script", map);
		map.put("programscript", querySql + ";" + sql);
		commonDao.getSqlSession().update("com.valbetor.etl.mybatis.public.dataMapp.update_task_instance", map);
	}

	/**
	 * Swaps each paramMap key, matched in any case, for its value; the rest of the SQL, string
	 * literals included, keeps its case. Date values become a literal such as DATE '2024-03-31'. A
	 * value of any other type reuses the previous key's valueStr, or null on the first key, and a
	 * null replacement throws NullPointerException. Keys are replaced in map order, so a key that
	 * is a substring of another can clash.
	 */
	public String sqlParamToValue(String sql) {
		Map<String, Object> paramMap = dpi.getParamMap();
		Object valueObj = null;
		String valueStr = null;
		for (String key : paramMap.keySet()) {
			valueObj = paramMap.get(key);
			if (valueObj instanceof Date) {
				valueStr = " DATE '" + DatetimeUtil.formatDate((Date) paramMap.get(key), "yyyy-MM-dd") + "'";
			} else if (valueObj instanceof String) {
				valueStr = (String) valueObj + "";
			} else if (valueObj instanceof Integer) {
				valueStr = (Integer) paramMap.get(key) + "";
			} else if (valueObj instanceof Double) {
				valueStr = (Double) paramMap.get(key) + "";
			}

			// LITERAL makes "$" and other regex characters in the key match as plain text, and
			// quoteReplacement keeps a "$" or backslash in the value from being read as a group
			// reference.
			sql = Pattern.compile(key, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(sql)
					.replaceAll(Matcher.quoteReplacement(valueStr));
		}
		return sql;
	}

	public String sqlParamToMybatisParam(String sql) {
		// The whole statement is upper-cased first, so tokens match in any case, but literals and
		// identifiers in the result are upper-case too.
		sql = sql.toUpperCase();
		// Each token is closed by "$", so $AREA_NO$ never matches inside $AREA_NO_C$ and the order
		// of these replacements does not matter; some pairs, such as AREA_NO and AREA_NO_C, map to
		// the same parameter.
		sql = sql.replace("$BCMNTH$", "#{thisMonthEarly}");
		sql = sql.replace("$ECMNTH$", "#{thisMonthEnd}");
		sql = sql.replace("$BCQUAR$", "#{thisQuarterEarly}");
		sql = sql.replace("$ECQUAR$", "#{thisQuarterEnd}");
		sql = sql.replace("$BCYEAR$", "#{thisYearEarly}");
		sql = sql.replace("$ECYEAR$", "#{thisYearEnd}");
		sql = sql.replace("$ELMNTH$", "#{lastMonthEnd}");
		sql = sql.replace("$ELQUAR$", "#{lastQuarterEnd}");
		sql = sql.replace("$ELYEAR$", "#{lastYearEnd}");
		sql = sql.replace("$DATA_DATE$", "#{dataDate}");
		sql = sql.replace("$DATA_DATE_C$", "#{dataDateStr}");
		sql = sql.replace("$LAST_DATE$", "#{lastDay}");
		sql = sql.replace("$DSTEND$", "#{tenDays}");
		sql = sql.replace("$DSMNTH$", "#{monthDays}");
		sql = sql.replace("$DSQUAR$", "#{quarterDays}");
		sql = sql.replace("$DSYEAR$", "#{yearDays}");
		sql = sql.replace("$NUMNTH$", "#{thisMonth}");
		sql = sql.replace("$AREA_NO$", "#{areaNo}");
		sql = sql.replace("$AREA_NO_C$", "#{areaNo}");
		sql = sql.replace("$SUBPARTITION$", "#{subpartition}");
		sql = sql.replace("$TASK_CODE$", "#{taskCode}");
		sql = sql.replace("$TASK_CODE_C$", "#{taskCode}");
		sql = sql.replace("$INTEREST_DAY$", "#{interestDay}");
		sql = sql.replace("$B_TENDAY$", "#{judegEarlyTenDays}");
		sql = sql.replace("$B_MONTH$", "#{judgeEarlyMonthStr}");
		sql = sql.replace("$B_QUARTER$", "#{judegEarlyQuarter}");
		sql = sql.replace("$B_YEAR$", "#{judegEarlyYear}");
		sql = sql.replace("$B_QUARTER_M$", "#{judgeEarlyMonthOfQuarter}");
		sql = sql.replace("$B_YEAR_M$", "#{judgeEarlyMonthOfYear}");
		sql = sql.replace("$ACCTDT$", "#{acctdt}");
		sql = sql.replace("$REPTDT$", "#{reptdt}");
		sql = sql.replace("$CUSTNO$", "#{custno}");
		return sql;
	}

	public String concatQuerySrcDataSql(Map<String, Object> map, CaEtlDtd caEtlDtd, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		List<String> srcList = new ArrayList<String>();

		String fromStr = "";
		String whereStr = "";
		// Each source overwrites fromStr and whereStr, so the FROM text and filter come from the
		// last source in the list; other tables enter only through its joincondition text.
		for (int i = 0; i < dataSrcList.size(); i++) {
			CaEtlDtdSrc dataSrc = dataSrcList.get(i);

			srcList.add(dataSrc.getSrcobj());
			// srctype is compared case-insensitively; types other than TABLE or VIEW leave the
			// previous FROM and filter unchanged.
			if ("TABLE".equals(dataSrc.getSrctype().toUpperCase())) {
				fromStr = dataSrc.getSrcobj() + " " + (dataSrc.getJoincondition() == null ? "" : dataSrc.getJoincondition());
				whereStr = dataSrc.getFilter();
			} else if ("VIEW".equals(dataSrc.getSrctype().toUpperCase())) {
				// For a view the CREATE VIEW is queued first, and createView may rewrite srcobj,
				// so fromStr reads the name afterwards.
				createView(dataSrc, map, commonDao);
				fromStr = dataSrc.getSrcobj() + " " + (dataSrc.getJoincondition() == null ? "" : dataSrc.getJoincondition());
				whereStr = dataSrc.getFilter();
			}

			// 处理恢复情况之后的数据插入
			String taskStage = queryTaskStage((String) map.get("taskCode"), commonDao);
			if ("RECA".equals(taskStage) && !StringUtil.isObjNullOrEmpty(dataSrc.getSrcobjreca())) {
				String recaSrcObj = dataSrc.getSrcobjreca();
				if (!StringUtil.isObjNullOrEmpty(recaSrcObj)) {
					fromStr = fromStr.replace(dataSrc.getSrcobj(), recaSrcObj);
				}
			}
		}

		String selectStr = concatSelectStr(caEtlDtd, mappingList, dataSrcList);
		// whereStr is appended right after the FROM text with no WHERE keyword added.
		String sql = selectStr + " FROM " + fromStr + " " + whereStr;
		return sql;
	}

	private String concatSelectStr(CaEtlDtd caEtlDtd, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList) {
		String selectStr = "SELECT ";
		// 判断累计方式是否为空
		if (StringUtil.isObjNullOrEmpty(caEtlDtd.getAccutype())) {
			throw new RuntimeException("源累计方式为空！");
		}
		Map<String, Object> paramMap = dpi.getParamMap();
		String colStr = "";
		for (int i = 0; i < mappingList.size(); i++) {
			CaEtlDtdColumnMap cedcm = mappingList.get(i);
			String col = null;
			if ("D".equals(caEtlDtd.getAccutype().toUpperCase())) {
				col = cedcm.getSrccolumnd();
			} else if ("M".equals(caEtlDtd.getAccutype().toUpperCase())) {
				col = cedcm.getSrccolumnm();
			}
			// When DatabaseFuncUtil returns text for the column, that text is used verbatim with
			// only a comma added, with no source prefix or alias.
			String databaseStr = DatabaseFuncUtil.analyseDatabaseStr(col, paramMap);
			if (!StringUtil.isObjNullOrEmpty(databaseStr)) {
				if (i == mappingList.size() - 1) {
					selectStr = selectStr + databaseStr;
				} else {
					selectStr = selectStr + databaseStr + ",";
				}
			} else {
				// concatColumnStr already carries the separator and, with several sources, an
				// alias.
				colStr = concatColumnStr(mappingList.size(), i, col, dataSrcList.size());
				String srcObj = cedcm.getSrcobj();
				if (null == colStr) {
					if (i == mappingList.size() - 1) {
						selectStr = selectStr + "null";
					} else {
						selectStr = selectStr + "null,";
					}
				} else if (StringUtil.isObjNullOrEmpty(srcObj) && isFourArithmetic(colStr)) {// 无来源对象的四则运算表达式直接拼接
					selectStr = selectStr + colStr;
				} else {
					selectStr = selectStr + srcObj + "." + colStr;
				}
			}
		}
		return selectStr;
	}

	private boolean isFourArithmetic(String str) {
		// Any occurrence of +, -, * or / anywhere in the text counts.
		if (str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/")) {
			return true;
		}
		return false;
	}

	private String concatColumnStr(int mappSize, int i, String col, int dataSrcSize) {
		// With three mappings and one source, i=0 and col X give "X,". With several sources they
		// give "X col0,". The last column (i=2) gives "X " or "X col2". A null col returns null,
		// which the caller turns into the literal null.
		if (null == col) {
			return null;
		}
		String str = "";
		if (i == mappSize - 1) {
			if (dataSrcSize == 1) {
				str = col + " ";
			} else {
				str = col + " col" + i;
			}
		} else {
			if (dataSrcSize == 1) {
				str = col + ",";
			} else {
				str = col + " col" + i + ",";
			}
		}
		return str;
	}

	private void createView(CaEtlDtdSrc dataSrc, Map<String, Object> map, CommonDao commonDao) throws Exception {
		// The stored view body is decoded as UTF-8 below.
		byte[] viewScript = (byte[]) dataSrc.getViewscript();
		String srcObj = dataSrc.getSrcobj();
		// $AREA_NO_C$ in the view name is replaced with areaNo and written back to dataSrc, so the
		// FROM text built later uses the concrete name.
		srcObj = srcObj.replace("$AREA_NO_C$", (String) map.get("areaNo"));
		dataSrc.setSrcobj(srcObj);
		Map<String, Object> mapp = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBTableName(srcObj)) {
			mapp.put("table", srcObj);
		}
		// An existing view of that name is dropped at once, while the CREATE VIEW itself is only
		// queued.
		if (isExistsViewOrTable(mapp, commonDao)) {
			dropView(mapp, commonDao);
		}
		String sql = new String(viewScript, "UTF-8");
		sql = sqlParamToValue(sql);
		String hql = "create view " + srcObj + " as " + sql;
		sqlStrList.add(hql);
	}

	private void dropView(Map<String, Object> map, CommonDao commonDao) {
		commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.dataMapp.drop_view_script", map);
	}

	private String queryTaskStage(String taskcode, CommonDao commonDao) {
		// An empty task code returns an empty stage without querying.
		if (StringUtil.isObjNullOrEmpty(taskcode)) {
			return "";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskcode);
		map.put("uuid", uuid);
		return (String) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_task_instance_reca", map);
	}

	public boolean isExistsViewOrTable(Map<String, Object> map, CommonDao commonDao) {
		// Existence is inferred from whether exists_tableOrView runs without throwing; any
		// exception, not only a missing table, prints a message and returns false.
		try {
			commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.exists_tableOrView", map);
		} catch (Exception ex) {
			System.out.println("表" + map.get("table") + "不存在");
			return false;
		}
		return true;
	}

	public void dataMerge(CaEtlDtd ced, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, String mergeType, CommonDao commonDao) throws Exception {
		sqlStrList = new ArrayList<String>();
		// 判断是否删除目标表
		isDelTargetTable(ced, map, commonDao);
		// 拼接MERGE语句
		String[] mergeSqls = null;
		// Both supported databases use the same builder, which picks the UPDATE form by DBTYPE
		// itself.
		if ("MYSQL".equals(DBTYPE)) {
			mergeSqls = concatMergeSql(ced, map, mappingList, dataSrcList, commonDao);
		} else if ("ORACLE".equals(DBTYPE)) {
			mergeSqls = concatMergeSql(ced, map, mappingList, dataSrcList, commonDao);
		}
		// 处理字段规则
		List<String> list = dealColumnRule(mappingList, ced, dataSrcList, commonDao);
		executeMergeRuleSqlAndDataSql(list, ced, dpi, mergeSqls, mergeType, map, commonDao);
	}

	private void executeMergeRuleSqlAndDataSql(List<String> list, CaEtlDtd ced, DataParamInit dpi2, String[] mergeSqls, String mergeType, Map<String, Object> map, CommonDao commonDao) throws Exception {
		for (String str : list) {
			str = sqlParamToValue(str);
			dpi.setScript(str);
			sqlStrList.add(str);
		}
		String updateSql = mergeSqls[0];
		String insertSql = mergeSqls[1];
		// Only mergeType "MERGE" updates matching rows; any other value only inserts rows that
		// have no match.
		if ("MERGE".equals(mergeType)) {
			updateSql = sqlParamToValue(updateSql);
			dpi.setScript(updateSql);
			sqlStrList.add(updateSql);
		}
		insertSql = sqlParamToValue(insertSql);
		dpi.setScript(insertSql);
		sqlStrList.add(insertSql);
		// Clears a leftover transit table now; the queued CREATE TABLE rebuilds it when the queue
		// runs.
		dropTransitTable(ced.getTargettable() + "_" + ced.getTaskcodesimp(), commonDao);
		executeAllTaskSql(map, ced, commonDao);
	}

	private void dropTransitTable(String transitTable, CommonDao commonDao) {
		if (StringUtil.isObjNullOrEmpty(transitTable)) {
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBTableName(transitTable)) {
			map.put("table", transitTable);
		}
		if (isExistsViewOrTable(map, commonDao)) {
			dropTable(map, commonDao);
		}
		
	}

	private String concatMinusSql(CaEtlDtd caEtlDtd, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		String querySql = concatQuerySrcDataSql(map, caEtlDtd, mappingList, dataSrcList, commonDao);

		String targetTable = caEtlDtd.getTargettable();
		String transitTable = caEtlDtd.getTargettable() + "_" + caEtlDtd.getTaskcodesimp();

		// Queues CREATE TABLE for the transit table before the copy into it.
		createTransitTable(caEtlDtd, dpi, transitTable, commonDao);

		if (StringUtil.isObjNullOrEmpty(querySql)) {
			return null;
		}
		String intoStr = "";
		String minusExistStr = "";
		// minusExistStr compares every mapped column, so a source row is skipped only when a
		// target row equals it on all of them; A and B give " TARGET.A=SRC.A AND  TARGET.B=SRC.B".
		for (int i = 0; i < mappingList.size(); i++) {
			CaEtlDtdColumnMap cedcm = mappingList.get(i);
			if (i == mappingList.size() - 1) {
				intoStr = intoStr + cedcm.getTargetcolumn() + " ";
				minusExistStr = minusExistStr + " TARGET." + cedcm.getTargetcolumn() + "=SRC." + cedcm.getTargetcolumn();
			} else {
				intoStr = intoStr + cedcm.getTargetcolumn() + ",";
				minusExistStr = minusExistStr + " TARGET." + cedcm.getTargetcolumn() + "=SRC." + cedcm.getTargetcolumn() + " AND ";
			}
		}

		insertToTransitFromSrcTable(caEtlDtd, intoStr, querySql, transitTable);
		// Reads from the transit copy, aliased SRC to match minusExistStr.
		String insertStr = "INSERT INTO " + targetTable + "( " + intoStr + ")  SELECT " + intoStr + " FROM " + transitTable + " SRC";
		insertStr = insertStr + " WHERE NOT EXISTS (SELECT 1 FROM " + targetTable + " TARGET  WHERE " + minusExistStr + ")";
		return insertStr;
	}

	private String[] concatMergeSql(CaEtlDtd caEtlDtd, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		String querySql = concatQuerySrcDataSql(map, caEtlDtd, mappingList, dataSrcList, commonDao);

		String targetTable = caEtlDtd.getTargettable();
		String transitTable = caEtlDtd.getTargettable() + "_" + caEtlDtd.getTaskcodesimp();

		createTransitTable(caEtlDtd, dpi, transitTable, commonDao);
		if (StringUtil.isObjNullOrEmpty(querySql)) {
			return null;
		}
		String intoStr = "";
		String updateSetStr = "";
		// updateSetStr pairs each target column with the same-named transit column, e.g. "
		// TARGET.A=SRC.A, TARGET.B=SRC.B".
		for (int i = 0; i < mappingList.size(); i++) {
			CaEtlDtdColumnMap cedcm = mappingList.get(i);
			if (i == mappingList.size() - 1) {
				intoStr = intoStr + cedcm.getTargetcolumn() + " ";
				updateSetStr = updateSetStr + " TARGET." + cedcm.getTargetcolumn() + "=SRC." + cedcm.getTargetcolumn();
			} else {
				intoStr = intoStr + cedcm.getTargetcolumn() + ",";
				updateSetStr = updateSetStr + " TARGET." + cedcm.getTargetcolumn() + "=SRC." + cedcm.getTargetcolumn() + ",";
			}
		}

		insertToTransitFromSrcTable(caEtlDtd, intoStr, querySql, transitTable);
		// The UPDATE … INNER JOIN form is MySQL syntax; Oracle uses a correlated UPDATE. mergecondition
		// must use the aliases TARGET and SRC, since the same condition also drives the NOT EXISTS below.
		String mergeUpdateSql = "UPDATE " + targetTable + " TARGET INNER JOIN " + transitTable + " SRC ON " + caEtlDtd.getMergecondition() + " SET " + updateSetStr;
		if ("ORACLE".equals(DBTYPE)) {
			// The Oracle form sets all mapped columns from the matching transit row and touches
			// only target rows that have a match.
			mergeUpdateSql = "UPDATE " + targetTable + " TARGET SET (" + intoStr + ") = (SELECT " + intoStr + " FROM " + transitTable + " SRC WHERE " + caEtlDtd.getMergecondition() + ") WHERE EXISTS (SELECT 1 FROM " + transitTable + " SRC WHERE " + caEtlDtd.getMergecondition() + ")";
		}
		String insertStr = "INSERT INTO " + targetTable + "( " + intoStr + ")  SELECT " + intoStr + " FROM " + transitTable + " SRC";
		// New rows are those with no target row matching mergecondition.
		insertStr = insertStr + " WHERE NOT EXISTS (SELECT 1 FROM " + targetTable + " TARGET  WHERE " + caEtlDtd.getMergecondition() + ")";
		// Index 0 is the update and index 1 the insert; dataMerge and concatUpdateSql rely on this
		// order.
		String[] strs = { mergeUpdateSql, insertStr };
		return strs;
	}

	public void dataUpdate(CaEtlDtd ced, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		sqlStrList = new ArrayList<String>();
		// 判断是否删除目标表,真删除和假删除
		isDelTargetTable(ced, map, commonDao);

		// 拼接UPDATE语句
		String updateSql = concatUpdateSql(ced, map, mappingList, dataSrcList, commonDao);
        sqlStrList.add(updateSql);
		dpi.setScript(updateSql);
		executeAllTaskSql(map, ced, commonDao);
	}

	public void dataMinus(CaEtlDtd ced, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		sqlStrList = new ArrayList<String>();
		// Stays empty when DBTYPE is neither MYSQL nor ORACLE.
		String minusSql = "";
		// 判断是否删除目标表
		isDelTargetTable(ced, map, commonDao);
		if ("MYSQL".equals(DBTYPE)) {
			minusSql = concatMinusSql(ced, map, mappingList, dataSrcList, commonDao);
		} else if ("ORACLE".equals(DBTYPE)) {
			minusSql = concatMinusSql(ced, map, mappingList, dataSrcList, commonDao);
		}
		// 处理字段规则
		List<String> list = dealColumnRule(mappingList, ced, dataSrcList, commonDao);
		executeRuleSqlAndDataSql(list, ced, dpi, minusSql, map, commonDao);
	}

	private String concatUpdateSql(CaEtlDtd caEtlDtd, Map<String, Object> map, List<CaEtlDtdColumnMap> mappingList, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws Exception {
		String[] mergeSqls = concatMergeSql(caEtlDtd, map, mappingList, dataSrcList, commonDao);
		// Only the update half of the merge pair is kept; the insert half is discarded.
		return mergeSqls[0];
	}

	public List<String> dealColumnRule(List<CaEtlDtdColumnMap> mappingList, CaEtlDtd ced, List<CaEtlDtdSrc> dataSrcList, CommonDao commonDao) throws BimisException, SQLException {
		// An empty mapping list yields null instead of an empty list.
		if (null == mappingList || mappingList.isEmpty()) {
			return null;
		}
		// The first source's object name is the default for $TARGET_COLUMN$; an empty source list
		// makes get(0) throw.
		CaEtlDtdSrc ceds = dataSrcList.get(0);
		String srcTable = "";
		if (null != ceds) {
			srcTable = ceds.getSrcobj();
		}
		String rule = null;
		List<String> list = new ArrayList<String>();
		CaEtlRule cer = null;
		String ruleSql = "";
		for (CaEtlDtdColumnMap cdcm : mappingList) {
			rule = cdcm.getRule();
			// Mappings with no rule code, a code with no rule row, or a rule without SQL add
			// nothing to the list.
			if(StringUtil.isObjNullOrEmpty(rule)){
				continue;
			}
			cer = getRuleByCode(rule, commonDao);
			if (null == cer) {
				continue;
			}
			ruleSql = cer.getRulesql();
			if (!StringUtil.isObjNullOrEmpty(ruleSql)) {
				// The rule SQL is upper-cased before its placeholders are searched, so they match
				// in any case.
				ruleSql = ruleSql.toUpperCase();
				if (ruleSql.contains("$TARGET_TABLE$")) {
					String para01 = cdcm.getPara01();
					if (StringUtil.isObjNullOrEmpty(para01)) {
						//如果未配置，默认为目标表名
						para01 = ced.getTargettable();
					}
					if (!StringUtil.isObjNullOrEmpty(para01)) {
						// Example: para01 empty, target RPT_X and taskcodesimp T01 give RPT_X_T01,
						// the transit table name used by the merge and minus builders.
						ruleSql = ruleSql.replace("$TARGET_TABLE$", para01 + "_" + ced.getTaskcodesimp());
					}
				}
				if (ruleSql.contains("$TARGET_COLUMN$")) {
					String para02 = cdcm.getPara02();
					if (StringUtil.isObjNullOrEmpty(para02)) {
						//如果未配置，默认为第一个来源表名
						para02 = srcTable;
					}
					if (!StringUtil.isObjNullOrEmpty(para02)) {
						ruleSql = ruleSql.replace("$TARGET_COLUMN$", para02);
					}
				}
				list.add(ruleSql);
			}
		}
		return list;
	}

	public CaEtlDtdSrc queryCaEtlDtdSrcByKey(String taskCode, String srcObj, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskCode);
		map.put("srcobj", srcObj);
		map.put("uuid", uuid);
		CaEtlDtdSrc src = (CaEtlDtdSrc) sqlSession.selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_ca_etl_dtd_src_key", map);
		return src;
	}

	// 查询所有 CedMList
	public List<CaEtlDtdColumnMap> getAllCedMList(HashMap<String, Object> map, CommonDao commonDao) throws BimisException {
		// The caller's map is modified: uuid is added before the query.
		map.put("uuid", uuid);
		List<CaEtlDtdColumnMap> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataMappingInfo", map);
		return list;
	}

	// 查询所有的CedSrcList
	public List<CaEtlDtdSrc> getAllCedsList(HashMap<String, Object> map, CommonDao commonDao) throws BimisException {
		// As in getAllCedMList, uuid is put into the caller's map.
		map.put("uuid", uuid);
		List<CaEtlDtdSrc> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConversionSrc", map);
		return list;
	}

	// 按任务编码查询entity
	public CaEtlDtd getCedByKey(String taskCode, CommonDao commonDao) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskcode", taskCode);
		map.put("uuid", uuid);
		// MyBatis selectOne gives null when no task matches the code.
		CaEtlDtd ced = (CaEtlDtd) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConvInfoByCode", map);
		return ced;
	}
}
