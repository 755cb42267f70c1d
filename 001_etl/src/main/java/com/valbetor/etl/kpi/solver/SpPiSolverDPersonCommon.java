/*
 * Turns a person-level KPI rule into a series of SQL scripts and hands each one to
 * SpPiSolverScriptInsert rather than running it, except the final table drops, which it runs
 * itself over JDBC. personCommonSolver creates a detail work table and a summary work table, then
 * scans the rule for K(code) references. For each reference it adds a numbered value/US-value
 * column pair to both tables, fills the pair from the detail and summary KPI tables and rewrites
 * the reference as that column name. It then writes the rewritten formula's results into
 * CA_TMP_KPI_PERSON_DETAIL and CA_TMP_KPI_PERSON and drops both work tables. Scan state is kept in
 * fields, so one object serves one call.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.CreateTempTable;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.ibatis.session.SqlSession;

public class SpPiSolverDPersonCommon {

	private PkgUtil req;
	private CommonDao commonDao;
	private PubSimpleUtil psu;

	private String programName = "SpPiSolverDPersonCommon";
	private String logCode = "";
	private String logDetail;

	private StringBuffer exeSql;
	private String execInfo;

	/**
	 * Scan state: strExp is the not-yet-scanned tail of the rule, strStart and strEnd are the
	 * positions of "K(" and ")" within it, and strLen is the tail's length, which keeps the while
	 * loop running.
	 */
	private int strLen, strStart, strEnd;
	private String kpiStr;
	private String strExp;
	private String tempDTable;
	private String tempTable;
	private String ruleResolveUs;
	//指标的解析列序号
	private int colmunSeq;
	private String tempKpiCode;
	/**
	 * Counter for the two null-fill loops; the first loop starts from this initial 1, and the
	 * second is reset to 1 explicitly.
	 */
	private int updateSeq = 1;

	public SpPiSolverDPersonCommon(PkgUtil req, CommonDao commonDao) {
		this.commonDao = commonDao;
		this.req = req;
		psu = new PubSimpleUtil(req, commonDao);
	}

	//处理员工指标
	public void personCommonSolver(KpiSolverInfo info) {

		// Names are built from area, KPI code and paType, so area 01, KPI P100 and type 20 give
		// CA_TMP_D_01_P100_20, and each KPI and area gets its own tables.
		tempDTable = "CA_TMP_D_" + info.getAreaNo() + "_" + info.getKpiCode()
				+ "_" + info.getPaType();
		CreateTempTable ctt = new CreateTempTable(req, commonDao);
		String createResult = ctt
				.createTempTable(
						info.getDt(),
						tempDTable,
						"MANAGER_NO VARCHAR(20),ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1)");
		execInfo = "创建明细处理中间表:" + tempDTable;
		// The returned create statement becomes the recorded script; every
		// setExecScript/setExecInfo pair is followed by insertSolverScript, which takes the next
		// sequence number for this KPI.
		info.setExecScript(createResult);
		info.setExecInfo(execInfo);
		SpPiSolverScriptInsert insert = SpPiSolverScriptInsert.getInstance();
		insert.insertSolverScript(info);

		tempTable = "CA_TMP_KPI_" + info.getAreaNo() + "_" + info.getKpiCode()
				+ "_" + info.getPaType();
		createResult = ctt.createTempTable(info.getDt(), tempTable,
				"MANAGER_NO VARCHAR(20),ORG_NO VARCHAR(20),EXCH_TYPE CHAR(1)");
		execInfo = "'创建汇总处理中间表:" + tempTable;
		info.setExecScript(createResult);
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

		// 指标确定
		info.setRuleResolve(info.getRuleResolve().trim());
		if (info.getRuleResolve().length() > 0) {
			strExp = info.getRuleResolve();
			strLen = strExp.length();
			colmunSeq = 1;
			// Trace for K(A)+K(B): the first pass takes kpiStr K(A) and leaves )+K(B); the second
			// takes K(B) and leaves ); the third finds no K( and breaks.
			while (strLen > 0) {
				strStart = strExp.indexOf("K(");
				if (strStart == -1)
					break;
				strExp = strExp.substring(strStart, strExp.length()); // 当前指标
				strStart = strExp.indexOf("K(");
				strEnd = strExp.indexOf(")");
				kpiStr = strExp.substring(strStart, strEnd + 1); // 除去了其他的不含有指标的地方

				// The cut keeps the closing bracket, so strLen never reaches 0 here and the loop
				// ends only through the break above.
				strExp = strExp.substring(strEnd, strExp.length());
				strLen = strExp.length();

				if (kpiStr.length() > 0) {
					// Strips the leading K( and trailing ), so K(A01) gives A01, the code looked
					// up in the source KPI tables.
					tempKpiCode = kpiStr.substring(2, kpiStr.length() - 1);

					// /增加本指标、本指标美元在明细中间表
					SpPiSolverDATTable datt = new SpPiSolverDATTable();
					// The pair is numbered by colmunSeq: the first reference gets KPI_VALUE_1 and
					// KPI_VALUE_US_1, the second gets _2, and so on.
					String alterTempTable = datt.alterTempTable(info.getDt(),
							tempDTable, "KPI_VALUE_" + this.colmunSeq
									+ " NUMERIC(20,4), ADD COLUMN "
									+ "KPI_VALUE_US_" + this.colmunSeq
									+ " NUMERIC(20,4)");
					execInfo = "增加明细中间表列:" + tempDTable;
					info.setExecScript(alterTempTable);
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// /补上中间表里面没有的
					exeSql = new StringBuffer();
					// Adds a row, with this KPI's values, for each manager in the referenced KPI's
					// detail rows who is not yet in the work table; the match is on MANAGER_NO
					// only, so a manager already present under another ORG_NO gets no new row.
					exeSql.append(" insert into "
							+ tempDTable
							+ " (MANAGER_NO, ORG_NO, EXCH_TYPE, KPI_VALUE_"
							+ this.colmunSeq + ",  KPI_VALUE_US_"
							+ this.colmunSeq + ")                     \n");
					exeSql.append(" select * from (SELECT MANAGER_NO,ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US FROM CA_TMP_KPI_PERSON_DETAIL  WHERE DATA_DATE = '"
							+ ConcurrenceDateTools.format(info.getDt(),
									"yyyy-MM-dd") + "'    \n");
					exeSql.append(" AND KPI_CODE = '"
							+ this.tempKpiCode
							+ "'  AND AREA_NO = '"
							+ info.getAreaNo()
							+ "') B                                                                     \n");
					exeSql.append(" where not exists(select * from "
							+ tempDTable
							+ " c where c.MANAGER_NO = b.MANAGER_NO)                             \n");
					execInfo = "处理指标" + info.getKpiCode() + "调用的指标"
							+ tempKpiCode;
					info.setExecScript(exeSql.toString());
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// 本指标的值
					exeSql = new StringBuffer();
					// Writes the referenced KPI's values into rows added for earlier references,
					// matching on both MANAGER_NO and ORG_NO; rows inserted just above are
					// overwritten with the same values.
					exeSql.append(" update "
							+ tempDTable
							+ " A inner join(SELECT MANAGER_NO,ORG_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US                      \n");
					exeSql.append(" FROM CA_TMP_KPI_PERSON_DETAIL  WHERE DATA_DATE = '"
							+ ConcurrenceDateTools.format(info.getDt(),
									"yyyy-MM-dd")
							+ "' AND KPI_CODE = '"
							+ this.tempKpiCode
							+ "'  AND AREA_NO = '"
							+ info.getAreaNo()
							+ "') B        \n");
					exeSql.append(" ON B.MANAGER_NO = A.MANAGER_NO AND B.ORG_NO=A.ORG_NO SET A.KPI_VALUE_"
							+ this.colmunSeq
							+ " = B.KPI_VALUE,  A.KPI_VALUE_US_"
							+ this.colmunSeq + "  = B.KPI_VALUE_US   \n");
					info.setExecScript(exeSql.toString());
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// 汇总中间表中增加本指标、本指标的美元
					alterTempTable = datt.alterTempTable(info.getDt(),
							tempTable, "KPI_VALUE_" + this.colmunSeq
									+ " NUMERIC(20,4), ADD COLUMN "
									+ "KPI_VALUE_US_" + this.colmunSeq
									+ " NUMERIC(20,4)");
					execInfo = "增加汇总中间表列:" + tempTable;
					info.setExecScript(alterTempTable);
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// 1，补上缺少
					exeSql = new StringBuffer();
					// Summary side: CA_TMP_KPI_PERSON has no ORG_NO, so ORG_NO comes from an inner
					// join to CA_TMP_MANAGER, and managers missing there are left out.
					exeSql.append(" insert into "
							+ tempTable
							+ " ( MANAGER_NO,ORG_NO, EXCH_TYPE, KPI_VALUE_"
							+ colmunSeq + ", KPI_VALUE_US_" + colmunSeq
							+ " ) \n");
					exeSql.append(" select * from (SELECT X.MANAGER_NO,Y.ORG_NO,X.EXCH_TYPE,X.KPI_VALUE,X.KPI_VALUE_US FROM CA_TMP_KPI_PERSON X      \n");
					exeSql.append(" INNER JOIN CA_TMP_MANAGER Y ON Y.MANAGER_NO = X.MANAGER_NO WHERE X.DATA_DATE = '"
							+ ConcurrenceDateTools.format(info.getDt(),
									"yyyy-MM-dd")
							+ "'        \n");
					exeSql.append(" AND X.KPI_CODE = '" + tempKpiCode
							+ "'  AND X.AREA_NO = '" + info.getAreaNo()
							+ "') B                                        \n");
					exeSql.append(" where not exists(select * from "
							+ tempTable
							+ " c where c.MANAGER_NO = b.MANAGER_NO)  \n");
					execInfo = "处理指标" + info.getKpiCode() + "调用的指标"
							+ tempKpiCode;
					info.setExecScript(exeSql.toString());
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// 2，把本指标的值更新进去
					exeSql = new StringBuffer();
					// Unlike the detail update, this join matches on MANAGER_NO alone.
					exeSql.append(" update "
							+ tempTable
							+ " A inner join(SELECT X.MANAGER_NO,Y.ORG_NO,X.EXCH_TYPE,X.KPI_VALUE,X.KPI_VALUE_US               \n");
					exeSql.append(" FROM CA_TMP_KPI_PERSON X INNER JOIN CA_TMP_MANAGER Y ON Y.MANAGER_NO = X.MANAGER_NO WHERE X.DATA_DATE = '"
							+ ConcurrenceDateTools.format(info.getDt(),
									"yyyy-MM-dd")
							+ "'       \n");
					exeSql.append(" AND X.KPI_CODE = '"
							+ tempKpiCode
							+ "'  AND X.AREA_NO = '"
							+ info.getAreaNo()
							+ "') B  ON B.MANAGER_NO = A.MANAGER_NO "
							+ " SET A.KPI_VALUE_"
							+ this.colmunSeq
							+ " = B.KPI_VALUE,  A.KPI_VALUE_US_"
							+ this.colmunSeq + "  = B.KPI_VALUE_US   \n");
					info.setExecScript(exeSql.toString());
					info.setExecInfo(execInfo);
					insert.insertSolverScript(info);

					// String.replace rewrites every occurrence, so K(A)+K(B) becomes
					// KPI_VALUE_1+KPI_VALUE_2. A code referenced twice is fully rewritten on its
					// first pass; its second pass still adds a column pair and scripts but changes
					// nothing in the rule.
					info.setRuleResolve(info.getRuleResolve().replace(
							kpiStr,
							"KPI_VALUE_" + this.colmunSeq));
					this.colmunSeq++;
				} // end if kpiStr.length() > 0
			}// end for while (strLen > 0)

			// ////明细中间表
			if (colmunSeq > 1) {
			// Rows added for a later reference hold NULL in earlier columns, so this pass sets
			// them to 0 before the formula runs. With two references it builds UPDATE t SET
			// KPI_VALUE_1 = IFNULL(KPI_VALUE_1,0),KPI_VALUE_US_1 =
			// IFNULL(KPI_VALUE_US_1,0),KPI_VALUE_2 = ... The colmunSeq > 1 guard keeps SET from
			// being empty.
			exeSql = new StringBuffer();
			exeSql.append(" UPDATE ").append(tempDTable).append(" SET ");
			// Only the first pair is written without a leading comma; every later assignment
			// starts with one.
			while (updateSeq < colmunSeq) {
				if (updateSeq == 1) {
					exeSql.append("KPI_VALUE_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_").append(updateSeq).append(
							",0),");
					exeSql.append("KPI_VALUE_US_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_US_").append(updateSeq)
							.append(",0)");
				} else {
					exeSql.append(",KPI_VALUE_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_").append(updateSeq).append(
							",0)");
					exeSql.append(",KPI_VALUE_US_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_US_").append(updateSeq)
							.append(",0)");
				}
				updateSeq++;
			}
			execInfo = "处理指标" + info.getKpiCode() + "的空值列";
			info.setExecScript(exeSql.toString());
			info.setExecInfo(execInfo);
			insert.insertSolverScript(info);

			// /汇总表中间空值处理
			updateSeq = 1;
			// The reset just above is needed: the previous loop left updateSeq equal to colmunSeq,
			// which would leave this SET empty.
			exeSql = new StringBuffer();
			exeSql.append("UPDATE ").append(tempTable).append(" SET ");
			while (updateSeq < colmunSeq) {
				if (updateSeq == 1) {
					exeSql.append("KPI_VALUE_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_").append(updateSeq).append(
							",0),");
					exeSql.append("KPI_VALUE_US_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_US_").append(updateSeq)
							.append(",0)");
				} else {
					exeSql.append(",KPI_VALUE_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_").append(updateSeq).append(
							",0)");
					exeSql.append(",KPI_VALUE_US_").append(updateSeq).append(
							" = IFNULL(KPI_VALUE_US_").append(updateSeq)
							.append(",0)");
				}
				updateSeq++;
			}
			execInfo = "处理指标" + info.getKpiCode() + "的空值列";
			info.setExecScript(exeSql.toString());
			info.setExecInfo(execInfo);
			insert.insertSolverScript(info);
			}
		}// end if (info.getRuleResolve().length() > 0)
		// *********************************************************************************************************
		// 公式中的列替换为美元列
		this.ruleResolveUs = info.getRuleResolve().replace("KPI_VALUE_",
						"KPI_VALUE_US_");
		// 写入指标明细结果
		exeSql = new StringBuffer();
		// ruleResolveUs is the rule with every KPI_VALUE_ renamed to KPI_VALUE_US_, so
		// KPI_VALUE_1+KPI_VALUE_2 becomes KPI_VALUE_US_1+KPI_VALUE_US_2; both expressions are
		// evaluated per row of the detail work table.
		exeSql.append("INSERT INTO CA_TMP_KPI_PERSON_DETAIL( ");
		exeSql
				.append("DATA_DATE,MANAGER_NO,ORG_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) ");
		exeSql.append(" SELECT '").append(
				ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd"))
				.append("', MANAGER_NO, ORG_NO,");
		exeSql.append(" '").append(info.getKpiCode()).append("', ");
		exeSql.append(" '").append(info.getAreaNo()).append("',  EXCH_TYPE, ");

		// An empty rule writes '' as the value instead of an expression.
		if (!"".equals(info.getRuleResolve())
				&& info.getRuleResolve() != null)
			exeSql.append(info.getRuleResolve()).append(",");
		else
			exeSql.append("''").append(",");

		if (!"".equals(ruleResolveUs) && ruleResolveUs != null)
			exeSql.append(this.ruleResolveUs);
		else
			exeSql.append("''");

		exeSql.append(" FROM ").append(tempDTable);
		execInfo = "处理指标" + info.getKpiCode() + "根据公式计算最终指标值";
		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

		// ////指标汇总表中
		exeSql = new StringBuffer();
		exeSql
				.append(" INSERT INTO CA_TMP_KPI_PERSON( DATA_DATE,MANAGER_NO,KPI_CODE,AREA_NO,EXCH_TYPE,KPI_VALUE,KPI_VALUE_US) ");
		exeSql.append(" SELECT '").append(
				ConcurrenceDateTools.format(info.getDt(), "yyyy-MM-dd"))
				.append("', MANAGER_NO, '").append(info.getKpiCode())
				.append("','");
		exeSql.append(info.getAreaNo()).append("', ").append(" EXCH_TYPE,");
		// 是否为负数
		if ("0".equals(info.getNegative()) && !"".equals(info.getRuleResolve())) {
			// With negative flag "0" and a non-empty rule, results below zero are clamped: a
			// formula result of -5 is stored as 0, while 3 stays 3. Any other flag stores the
			// result as computed.
			exeSql.append(" CASE WHEN (").append(info.getRuleResolve()).append(
					" ) < 0 THEN 0 ELSE ").append(info.getRuleResolve())
					.append(" END, ");
			exeSql.append(" CASE WHEN (").append(ruleResolveUs).append(
					") < 0 THEN 0 ELSE ").append(ruleResolveUs)
					.append(" END ");
		} else {
			if (!"".equals(info.getRuleResolve())
					&& info.getRuleResolve() != null)
				exeSql.append(" ").append(info.getRuleResolve()).append(", ");
			else
				exeSql.append("'', ");

			if (!"".equals(this.ruleResolveUs) && ruleResolveUs != null)
				exeSql.append(this.ruleResolveUs).append(" ");
			else
				exeSql.append("'' ");
		}
		// One summary row per row of the summary work table; ORG_NO is not written to
		// CA_TMP_KPI_PERSON.
		exeSql.append(" FROM ").append(tempTable).append(" ");
		execInfo = "处理指标" + info.getKpiCode() + "根据公式计算最终指标值";
		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

		// 删除中间表
		int dorpTabel = dorpTabel(tempDTable);
		// dorpTabel runs the DROP at once. On failure the error is logged at level 4 and the
		// method returns, so neither the DROP script nor the second table's drop happens.
		if (dorpTabel == -1) {
			logDetail = "Error:删除临时表出错:" + tempDTable;
			psu.writeLog(info.getDt(), programName, "4", logCode, logDetail);
			return;
		}
		// The DROP is recorded as a script only after it has already run here.
		exeSql = new StringBuffer();
		exeSql.append("DROP TABLE IF EXISTS ").append(tempDTable);
		execInfo = "删除处理中间表:" + tempDTable;
		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);

		dorpTabel = dorpTabel(tempTable);
		if (dorpTabel == -1) {
			logDetail = "Error:删除临时表出错:" + tempTable;
			psu.writeLog(info.getDt(), programName, "4", logCode, logDetail);
			return;
		}
		exeSql = new StringBuffer();
		exeSql.append("DROP TABLE IF EXISTS ").append(tempTable);
		execInfo = "删除处理中间表:" + tempTable;
		info.setExecScript(exeSql.toString());
		info.setExecInfo(execInfo);
		insert.insertSolverScript(info);
	}

	// 执行删除表动作
	private int dorpTabel(String tableName) {
		// Runs DROP TABLE IF EXISTS on the DAO session's connection and returns 0 on success or -1
		// on any exception, which is printed and not rethrown.
		int rtn = 0;
		try {
			String sql = "DROP TABLE IF EXISTS " + tableName;
			SqlSession sqlSession = commonDao.getSqlSession();
			Connection connection = sqlSession.getConnection();
			Statement statement = connection.createStatement();
			statement.execute(sql);
			rtn = 0;
		} catch (Exception e) {
			e.printStackTrace();
			rtn = -1;
		}
		return rtn;
	}
	
}
