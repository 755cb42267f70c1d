/*
 * Maintains KPI data-table definitions and their column definitions for web requests. Every public
 * method reads its parameters from the inherited request object `req`, runs named SQL through the
 * inherited `commonDao`, and writes its results and status fields back into `req` instead of
 * returning values. The add, update and delete methods build a parameter map and run one
 * statement. On a positive row count they call queryTable or queryCol, so the refreshed page goes
 * into the same response, and then set retCode 200. A zero count in the add and update methods, or
 * any caught exception, sets retCode 300. initData seeds both definition tables from the
 * per-source grouping that queryDataSrc builds.
 */
package com.valbetor.etl.kpiMgr.datatable;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A request-handling actor whose public methods are invoked per request and share state only
 * through `req` and `commonDao`.
 */
public class KpiDataTableActor extends Actor {

	public KpiDataTableActor() {
		super();
	}

	/**
	 * 初始化参数
	 */
	@SuppressWarnings({ "unchecked" })
	public void initData() {
		// Copies each data source found by queryDataSrc into the table-definition and
		// column-definition tables, then shows the refreshed table list. Everything runs in one
		// try block, so an exception from any insert stops the remaining sources from being
		// processed and reports retCode 300.
		try {
			Map<String, Map<String, Map<String, String>>> values = queryDataSrc();
			// "table" maps a data source to its level-to-table-name map, and "col" maps a data
			// source to its column-to-name map.
			Map<String, Map<String, String>> tables = values.get("table");
			Map<String, Map<String, String>> cols = values.get("col");
			Set keySet = tables.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String dataSrc = iterator.next().toString();
				Map<String, String> map = tables.get(dataSrc);
				// Levels "1" and "2" are the keys that queryDataSrc stores. A source with rows for
				// only one level leaves the other value null, and that null is passed into the
				// insert.
				String tabal1 = map.get("1");
				String tabal2 = map.get("2");
				Map<String, String> para = new HashMap<String, String>();
				// A fresh sequence value is drawn for each data source and becomes the id of its
				// inserted definition row.
				long id = DBOprProxy.getNextSequenceNumber("mo_kpi_data_table");
				para.put("id", String.valueOf(id));
				para.put("dataSrc", dataSrc);
				para.put("allf", tabal1);
				para.put("alls", tabal2);
				// 存表
				commonDao.insertByNamedSql(
						"com.valbetor.etl.mybatis.public.kpidt.insert_kpi_datatable_src",
						para);
				// This map is present for every source in tables, because queryDataSrc fills both
				// maps from the same rows.
				Map<String, String> dataSrcCol = cols.get(dataSrc);
				Set<String> keySet2 = dataSrcCol.keySet();
				Iterator<String> iterator2 = keySet2.iterator();
				while (iterator2.hasNext()) {
					// Only the key is stored here; the column name held as the map value is not
					// used by this insert.
					String dataColumn = iterator2.next().toString();
					// Removes every "$" from the identifier before it is stored; for example,
					// "$AMT$" becomes "AMT".
					dataColumn = dataColumn.replace("$", "");
					// A new map for each column, so each insert receives only dataSrc and
					// dataColumn.
					para = new HashMap<String, String>();
					para.put("dataSrc", dataSrc);
					para.put("dataColumn", dataColumn);
					// 存字段
					commonDao
							.insertByNamedSql(
									"com.valbetor.etl.mybatis.public.kpidt.insert_kpi_datacol_src",
									para);
				}
			}
			// 回显数据
			queryTable();
			// queryTable has already run with this request's type and pageNum, so the response
			// carries both the refreshed list and these status fields.
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "KpiDataTableList");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", ""); // 更新后回调函数
		} catch (Exception e) {
			// addRspData itself declares a checked exception, so the failure response is written
			// in a nested try and a failure there is only printed.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (Exception a) {
				a.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 添加表
	 */
	public void addTable() {
		// Inserts one table definition built from form fields. Its id comes from the same sequence
		// that initData uses.
		try {
			long id = DBOprProxy.getNextSequenceNumber("mo_kpi_data_table");
			String dataSrc = req.getReqDataStr("dataSrc");
			String useFlag = req.getReqDataStr("useFlag");
			String allf = req.getReqDataStr("allf");
			String alls = req.getReqDataStr("alls");
			String addf = req.getReqDataStr("addf");
			String adds = req.getReqDataStr("adds");
			String recf = req.getReqDataStr("recf");
			String recs = req.getReqDataStr("recs");
			String remark = req.getReqDataStr("remark");
			HashMap<String, Object> prar = new HashMap<String, Object>();
			prar.put("dataid", id);
			prar.put("dataSrc", dataSrc);
			// The checkbox value "on" becomes "1"; anything else, including an absent field,
			// becomes "0".
			if ("on".equals(useFlag))
				prar.put("useFlag", "1");
			else
				prar.put("useFlag", "0");
			prar.put("allf", allf);
			prar.put("alls", alls);
			prar.put("addf", addf);
			prar.put("adds", adds);
			prar.put("recf", recf);
			prar.put("recs", recs);
			prar.put("remark", remark);
			int insertCode = commonDao
					.insertByNamedSql(
							"com.valbetor.etl.mybatis.public.kpidt.insert_kpi_datatable",
							prar);
			// Only a positive inserted-row count counts as success, and then the table list is
			// reloaded into the response.
			if (insertCode > 0) {
				// 回显数据
				queryTable();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException s) {
				s.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 删除表
	 */
	public void delTable() {
		try {
			// The ids string is passed unsplit as data_ids to the delete statement.
			String dataSrcids = req.getReqDataStr("dataids");
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("data_ids", dataSrcids);
			int delCode = commonDao.deleteByNamedSql("del_kpi_datatable", para);
			// If no row is deleted and nothing throws, no retCode is added to the response.
			if (delCode > 0) {
				// 回显数据
				queryTable();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 分页查询表定义
	 */
	public void queryTable() {
		HashMap<String, Object> para = new HashMap<String, Object>();
		try {
			// type selects the filter: "condition" sends the search fields, "edit" sends one
			// dataid, and any other value sends no filter parameters.
			String type = req.getReqDataStr("type");
			if ("condition".equals(type)) { // 查询条件
				String dataSrc = req.getReqDataStr("look.dataSrc");
				String tableName = req.getReqDataStr("look.dataTableName");
				if (tableName != null && tableName != "")
					tableName = "%" + tableName + "%";
				String y = req.getReqDataStr("look.y");
				String n = req.getReqDataStr("look.n");
				para.put("type", type);
				para.put("dataSrc", dataSrc);
				para.put("tableName", tableName);
				para.put("tableName", tableName);
				para.put("y", y);
				para.put("n", n);
			} else if ("edit".equals(type)) {
				String dataid = req.getReqDataStr("dataid");
				para.put("type", type);
				para.put("dataid", dataid);
			}
			// The page number must be set on req before the query, because the paged query reads
			// it back through req.getReqPageInfo().
			String pageNoStr = req.getReqDataStr("pageNum");
			if (pageNoStr != null && !"".equals(pageNoStr))
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			Element tables = commonDao
					.queryByNamedSqlWithPage(
							"com.valbetor.etl.mybatis.public.kpidt.query_kpi_datatablelistPage",
							req.getReqPageInfo(), para);
			// For "edit" the detached result children go straight into the response to fill one
			// form; every other type places them under "Results1".
			if ("edit".equals(type))
				req.addRspData(tables.removeContent());
			else
				req.addRspData("Results1", tables.removeContent());
		} catch (JDOMException e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 修改表
	 */
	public void updateTable() {
		// Uses the same field handling as addTable, but dataid comes from the request and
		// identifies the row to update.
		try {
			String dataid = req.getReqDataStr("dataid");
			String dataSrc = req.getReqDataStr("dataSrc");
			String useFlag = req.getReqDataStr("useFlag");
			String allf = req.getReqDataStr("allf");
			String alls = req.getReqDataStr("alls");
			String addf = req.getReqDataStr("addf");
			String adds = req.getReqDataStr("adds");
			String recf = req.getReqDataStr("recf");
			String recs = req.getReqDataStr("recs");
			String remark = req.getReqDataStr("remark");
			HashMap<String, Object> prar = new HashMap<String, Object>();
			prar.put("dataid", dataid);
			prar.put("dataSrc", dataSrc);
			if ("on".equals(useFlag))
				prar.put("useFlag", "1");
			else
				prar.put("useFlag", "0");
			prar.put("allf", allf);
			prar.put("alls", alls);
			prar.put("addf", addf);
			prar.put("adds", adds);
			prar.put("recf", recf);
			prar.put("recs", recs);
			prar.put("remark", remark);
			int insertCode = commonDao
					.updateByNamedSql(
							"com.valbetor.etl.mybatis.public.kpidt.update_kpi_datatable",
							prar);
			// The count here is the number of updated rows; zero means no row matched dataid.
			if (insertCode > 0) {
				/** 回显数据 **/
				queryTable();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException s) {
				s.printStackTrace();
			}
			e.printStackTrace();
		}

	}

	/**
	 * 添加字段
	 */
	public void addCol() {
		// Inserts one column definition under dataSrc. On success it reloads the response with
		// queryTable.
		try {
			String dataSrc = req.getReqDataStr("dataSrc");
			String useFlag = req.getReqDataStr("useFlag");
			String dataColumn = req.getReqDataStr("dataColumn");
			String colType = req.getReqDataStr("colType");
			String colRuleP = req.getReqDataStr("colRuleP");
			String useType = req.getReqDataStr("useType");
			String inputBoxType = req.getReqDataStr("inputBoxType");
			String dictType = req.getReqDataStr("dictType");
			String currencyColumn = req.getReqDataStr("currencyColumn");
			String remark = req.getReqDataStr("remark");
			HashMap<String, Object> prar = new HashMap<String, Object>();
			prar.put("dataSrc", dataSrc);
			// The same checkbox rule as for tables applies: "on" becomes "1", anything else
			// becomes "0".
			if ("on".equals(useFlag))
				prar.put("useFlag", "1");
			else
				prar.put("useFlag", "0");
			prar.put("dataColumn", dataColumn);
			prar.put("colType", colType);
			prar.put("colRuleP", colRuleP);
			prar.put("useType", useType);
			prar.put("inputBoxType", inputBoxType);
			prar.put("dictType", dictType);
			prar.put("currencyColumn", currencyColumn);
			prar.put("remark", remark);
			int insertCode = commonDao
					.insertByNamedSql(
							"com.valbetor.etl.mybatis.public.kpidt.insert_kpi_datatable_col",
							prar);
			if (insertCode > 0) {
				// 回显数据
				queryTable();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException s) {
				s.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 删除字段
	 */
	public void delCol() {
		try {
			String dataSrc = "";
			String dataCol = "";
			// Each entry is expected in the form "source@column".
			@SuppressWarnings("rawtypes")
			List dataCols = req.getReqDataTexts("dataCols");
			// Builds a quoted, comma-separated list with single quotes doubled; for example,
			// ["S1@A", "S1@B'x"] gives "'A','B''x',". dataSrc keeps only the last entry's source,
			// so all entries should share one source.
			for (int i = 0; i < dataCols.size(); i++) {
				String datacol = dataCols.get(i).toString();
				// An entry without "@" has no split[1], which throws
				// ArrayIndexOutOfBoundsException and leads to retCode 300.
				String[] split = datacol.split("@");
				dataSrc = split[0];
				dataCol += "'" + split[1].replace("'", "''") + "',";
			}
			// Drops the trailing comma. With an empty list dataCol is "", substring(0, -1) throws,
			// and the catch reports retCode 300.
			dataCol = dataCol.substring(0, dataCol.length() - 1);
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("dataSrc", dataSrc);
			para.put("dataCols", dataCol);
			int delCode = commonDao.deleteByNamedSql("del_kpi_datatable_col",
					para);
			// As in delTable, a zero count without an exception adds no retCode.
			if (delCode > 0) {
				// 回显数据
				queryTable();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 分页查询字段定义
	 */
	public void queryCol() {
		HashMap<String, Object> para = new HashMap<String, Object>();
		try {
			// type is always sent. "condition" adds the search fields, "edit" selects one column
			// by dataSrc and dataCol, and "all" limits results to one dataSrc.
			String type = req.getReqDataStr("type");
			para.put("type", type);
			if ("condition".equals(type)) { // 查询条件
				String dataSrc = req.getReqDataStr("look.dataSrc");
				String colName = req.getReqDataStr("look.colName");
				// Same contains-match wrapping as for table names; "amt" becomes "%amt%".
				if (colName != null && colName != "")
					colName = "%" + colName + "%";
				String y = req.getReqDataStr("look.y");
				String n = req.getReqDataStr("look.n");
				para.put("dataSrc", dataSrc);
				para.put("colName", colName);
				para.put("y", y);
				para.put("n", n);
			} else if ("edit".equals(type)) {
				String dataSrc = req.getReqDataStr("dataSrc");
				String dataCol = req.getReqDataStr("dataCol");
				para.put("dataSrc", dataSrc);
				para.put("dataCol", dataCol);
			} else if ("all".equals(type)) {
				String dataSrc = req.getReqDataStr("dataSrc");
				para.put("dataSrc", dataSrc);
			}
			String pageNoStr = req.getReqDataStr("pageNum");
			// The page number is set before the paged query reads req.getReqPageInfo(), as in
			// queryTable.
			if (pageNoStr != null && !"".equals(pageNoStr))
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			Element cols = commonDao
					.queryByNamedSqlWithPage(
							"com.valbetor.etl.mybatis.public.kpidt.query_kpi_datatable_collistPage",
							req.getReqPageInfo(), para);
			// Unlike queryTable, every type places its results under "Results1".
			req.addRspData("Results1", cols.removeContent());
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (Exception er) {
				er.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * * 修改字段
	 */
	public void updateCol() {
		// The pair dataSrc and dataCol identifies the row; the request field dataCol is passed to
		// the statement as dataColumn.
		try {
			String dataSrc = req.getReqDataStr("dataSrc");
			String dataColumn = req.getReqDataStr("dataCol");
			String colType = req.getReqDataStr("colType");
			String colRuleP = req.getReqDataStr("colRuleP");
			String useType = req.getReqDataStr("useType");
			String inputBoxType = req.getReqDataStr("inputBoxType");
			String dictType = req.getReqDataStr("dictType");
			String currencyColumn = req.getReqDataStr("currencyColumn");
			String useFlag = req.getReqDataStr("useFlag");
			String remark = req.getReqDataStr("remark");
			HashMap<String, Object> prar = new HashMap<String, Object>();
			prar.put("dataSrc", dataSrc);
			if ("on".equals(useFlag))
				prar.put("useFlag", "1");
			else
				prar.put("useFlag", "0");
			prar.put("dataColumn", dataColumn);
			prar.put("colType", colType);
			prar.put("colRuleP", colRuleP);
			prar.put("useType", useType);
			prar.put("inputBoxType", inputBoxType);
			prar.put("dictType", dictType);
			prar.put("currencyColumn", currencyColumn);
			prar.put("remark", remark);
			int insertCode = commonDao
					.updateByNamedSql(
							"com.valbetor.etl.mybatis.public.kpidt.update_kpi_datatable_col",
							prar);
			// On success the column list is reloaded with queryCol, using this request's own type
			// and pageNum.
			if (insertCode > 0) {
				// 回显数据
				queryCol();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "KpiDataTableList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "KpiDataColList");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", ""); // 更新后回调函数
			} catch (JDOMException s) {
				s.printStackTrace();
			}
			e.printStackTrace();
		}

	}

	/**
	 * 查询各数据源的表和字段，按数据源分组
	 * 
	 * @return table：数据源 -> 级别 -> 表名；col：数据源 -> 字段 -> 字段名
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Map<String, Map<String, String>>> queryDataSrc() {
		// Two maps keyed by data source, filled row by row from one query.
		Map<String, Map<String, String>> dataSrcs = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> dataSrcCols = new HashMap<String, Map<String, String>>();
		Map<String, String> tables = null;
		Map<String, String> cols = null;

		try {
			// The query takes no parameters; each returned row carries a source, a column
			// identifier, a column name, a table name and an optional level.
			List<Map> dataSrcList = commonDao
					.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpidt.query_kpi_datatable_src",
							null);

			for (int i = 0; i < dataSrcList.size(); i++) {
				Map map = dataSrcList.get(i);
				// Calling toString on each of these four values means a null in any of them throws
				// NullPointerException. That is not a BimisException, so it reaches initData's
				// catch and gives retCode 300.
				String dataSrc = map.get("dataSrc").toString();
				String dataCoumn = map.get("dataCoumn").toString();
				String columnName = map.get("columnName").toString();
				String dataTable = map.get("dataTable").toString();
				// A row with no level is treated as level "1".
				String level = "1";
				if (map.get("level") != null)
					level = map.get("level").toString();
				// ----------------------
				tables = dataSrcs.get(dataSrc);
				if (tables == null)
					tables = new HashMap<String, String>();
				// A later row with the same source and level overwrites the earlier table name, so
				// one table is kept per level; for example, rows (S1,1,T_A), (S1,2,T_B) and
				// (S1,1,T_C) give {1=T_C, 2=T_B}.
				tables.put(level, dataTable);
				// Putting the map back is needed only when it was newly created; re-putting an
				// existing map changes nothing.
				dataSrcs.put(dataSrc, tables);
				// ----------------------
				cols = dataSrcCols.get(dataSrc);
				if (cols == null)
					cols = new HashMap<String, String>();
				// A repeated column identifier within a source keeps the name from the last row.
				cols.put(dataCoumn, columnName);
				dataSrcCols.put(dataSrc, cols);
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}

		// The outer keys "table" and "col" are the ones initData reads back.
		Map<String, Map<String, Map<String, String>>> values = new HashMap<String, Map<String, Map<String, String>>>();
		values.put("table", dataSrcs);
		values.put("col", dataSrcCols);

		return values;
	}
}
