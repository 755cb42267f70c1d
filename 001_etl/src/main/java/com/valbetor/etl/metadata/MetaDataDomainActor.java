/*
 * Serves the metadata maintenance screens: each public action reads form fields from the request,
 * reads or changes the stored definitions of tables, normal columns, account columns, indexes,
 * domains and data types, and writes result rows or status fields back onto the request. Grid
 * edits arrive as parallel strings joined with "_@_", which are split and recombined by position
 * into column objects before being compared with stored columns or written with JDBC batches.
 * Import paths either turn an uploaded PDM model into Excel sheets zipped for download, or load
 * uploaded Excel sheets through the save methods. Each save method deletes the matching rows and
 * reinserts them inside one transaction. Export paths write Excel zips or generated SQL scripts to
 * files and register them on the request for download.
 */
package com.valbetor.etl.metadata;

import com.valbetor.bimis.pcmc.db.PcmcSubsys;
import com.valbetor.bimis.pcmc.db.PcmcSubsysHome;
import com.valbetor.etl.entity.MedaDataColumn;
import com.valbetor.etl.entity.MoDadAcctColumn;
import com.valbetor.etl.entity.MoDadDatatype;
import com.valbetor.etl.entity.MoDadDomain;
import com.valbetor.etl.entity.MoDadIndex;
import com.valbetor.etl.entity.MoDadNormColumn;
import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.etl.entity.MoDadTableAssist;
import com.valbetor.etl.entity.PDM;
import com.valbetor.etl.entity.PDMColumn;
import com.valbetor.etl.entity.PDMIndex;
import com.valbetor.etl.entity.PDMKey;
import com.valbetor.etl.entity.PDMTable;
import com.valbetor.etl.util.PDMUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ConnectionDispenser;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Every public action reads its inputs from the inherited request object req and answers by adding
 * elements to it. Simple queries and single-row changes go through the inherited commonDao with
 * named statements. Batch saves open their own JDBC connection from ConnectionDispenser and handle
 * commit, rollback and close themselves. Helpers called here but not declared in this class, such
 * as getColumns, getColumnsChanges, Acctcolumns2MedaDataColumns, containsColumn, dropIndex,
 * addIndex and catchException, are inherited, as are DBType and the request and DAO fields.
 */
public class MetaDataDomainActor extends MedaDataBasicActor {

	/**
	 * Runs a paged search of table definitions. The three filter values are passed exactly as
	 * received, without the % wrappers that queryMoDadIndex and queryMoDadDomain add, so any
	 * partial matching is left to the named statement.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadTable() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String table_name = req.getReqDataStr("table_name");
			String pageNo = req.getReqDataStr("pageNum");
			String table_type = req.getReqDataStr("table_type");

			hashmap.put("metadata_table", metadata_table);
			hashmap.put("table_name", table_name);
			hashmap.put("table_type", table_type);

			// An absent or empty pageNum leaves the request's current page as it is. A non-numeric
			// value throws NumberFormatException, which the catch only prints, so the response
			// then carries no rows.
			if (pageNo != null && !"".equals(pageNo)) {
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}

			// 带分页的查询---------------------------------------------------
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadTablelistPage", req.getReqPageInfo(), hashmap);
			// removeContent detaches the result rows from their wrapper element. A JDOM node can
			// have only one parent, so the rows must be detached before they can be added under
			// the response data. The same step ends every query action in this class.
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the account columns for one account type and one account level; on failure the
	 * exception is only printed and no rows are added.
	 */
	public void queryAcctColumn() {
		try {
			String acct_type = req.getReqDataStr("acct_type");
			String acct_level = req.getReqDataStr("acct_level");
			Map<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("acct_type", acct_type);
			// The level is sent with "_COLUMN" appended, so a level of IN_TAB becomes
			// IN_TAB_COLUMN, the same form as the per-level flag columns that updateAcctColumn
			// writes. A null level becomes the string "null_COLUMN".
			hashmap.put("acct_level", acct_level + "_COLUMN");
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.metadata.queryAcctColumn", hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queryNormColumn() {
		try {
			String metadata_table = req.getReqDataStr("metadata_table");
			Map<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("metadata_table", metadata_table);
			Element e = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.metadata.queryNormColumn", hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Previews how submitted normal-column edits differ from the stored columns of one table,
	 * without writing anything. Each grid field arrives as one string with rows joined by "_@_";
	 * entry i of every field describes row i.
	 */
	public void queryNormolColumnChanges() {
		try {
			String metadata_table = req.getReqDataStr("metadata_table");
			// Only the first entry supplies the table whose stored columns are loaded. For
			// "T1_@_T1" the split gives ["T1", "T1"] and T1 is compared. String.split drops
			// trailing empty entries, so a row whose last fields are blank can shorten an array.
			String[] metadata_tables = metadata_table.split("_@_");
			String tablename = metadata_tables[0];
			String mandatory = req.getReqDataStr("mandatory");
			String mandatorys[] = mandatory.split("_@_");
			String tableKey = req.getReqDataStr("tablekey");
			String[] tablekeys = tableKey.split("_@_");
			String data_type = req.getReqDataStr("data_type");
			String[] data_types = data_type.split("_@_");
			String column_seq = req.getReqDataStr("column_seq");
			String[] column_seqs = column_seq.split("_@_");
			String column_code = req.getReqDataStr("column_code");
			String[] column_codes = column_code.split("_@_");
			Map<String, MedaDataColumn> columns = getColumns(tablename);
			Map<String, MedaDataColumn> newcolumns = new LinkedHashMap<String, MedaDataColumn>();
			// The row count comes from metadata_table. Every other field must have at least as
			// many entries, otherwise ArrayIndexOutOfBoundsException reaches the catch and the
			// response stays empty.
			for (int i = 0; i < metadata_tables.length; i++) {
				MedaDataColumn vmdc = new MedaDataColumn(metadata_tables[i], column_codes[i],
						tablekeys[i], mandatorys[i], column_seqs[i],
										data_types[i]);
				// The LinkedHashMap keeps grid order for getColumnsChanges. If a column code
				// appears twice, the later row's values replace the earlier ones but keep the
				// first row's position.
				newcolumns.put(vmdc.getColumncode(), vmdc);
			}
			// Stored columns and submitted columns, both keyed by column code, go to the inherited
			// getColumnsChanges. The children of the element it returns become the response rows.
			Element ret = getColumnsChanges(tablename, newcolumns, columns);
			this.req.addRspData(ret.removeContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Previews changes to the account columns of one table. Only columns flagged for the chosen
	 * account level are kept, then converted into the generic column form so the same diff used
	 * for normal tables applies.
	 */
	public void queryAcctColumnChanges() {
		try {
			// This action reads the table from "mete_table", not "metadata_table"; the page must
			// send that exact field name.
			String metadata_table = req.getReqDataStr("mete_table");
			String acctType = req.getReqDataStr("acctType");
			String acctLevel = req.getReqDataStr("acctLevel");
			String acct_column_seq = req.getReqDataStr("acct_column_seq");
			String[] acct_column_seqs = acct_column_seq.split("_@_");
			String acct_column_name = req.getReqDataStr("acct_column_name");
			String[] acct_column_names = acct_column_name.split("_@_");
			String acct_column_code = req.getReqDataStr("acct_column_code");
			String[] acct_column_codes = acct_column_code.split("_@_");
			String acct_mandatory = req.getReqDataStr("acct_mandatory");
			String[] acct_mandatorys = acct_mandatory.split("_@_");
			String acct_data_type = req.getReqDataStr("acct_data_type");
			String[] acct_data_types = acct_data_type.split("_@_");
			String acct_in_tab_column = req.getReqDataStr("acct_in_tab_column");
			String[] acct_in_tab_columns = acct_in_tab_column.split("_@_");
			String acct_in_tab_key = req.getReqDataStr("acct_in_tab_key");
			String[] acct_in_tab_keys = acct_in_tab_key.split("_@_");
			String acct_asn_biz_tab_column = req
					.getReqDataStr("acct_asn_biz_tab_column");
			String[] acct_asn_biz_tab_columns = acct_asn_biz_tab_column
					.split("_@_");
			String acct_asn_biz_tab_key = req
					.getReqDataStr("acct_asn_biz_tab_key");
			String[] acct_asn_biz_tab_keys = acct_asn_biz_tab_key.split("_@_");
			String acct_biz_b_tab_column = req
					.getReqDataStr("acct_biz_b_tab_column");
			String[] acct_biz_b_tab_columns = acct_biz_b_tab_column.split("_@_");
			String acct_biz_b_tab_key = req
					.getReqDataStr("acct_biz_b_tab_key");
			String[] acct_biz_b_tab_keys = acct_biz_b_tab_key.split("_@_");
			String acct_biz_p_tab_column = req
					.getReqDataStr("acct_biz_p_tab_column");
			String[] acct_biz_p_tab_columns = acct_biz_p_tab_column.split("_@_");
			String acct_biz_p_tab_key = req
					.getReqDataStr("acct_biz_p_tab_key");
			String[] acct_biz_p_tab_keys = acct_biz_p_tab_key.split("_@_");
			String acct_org_tab_column = req
					.getReqDataStr("acct_org_tab_column");
			String[] acct_org_tab_columns = acct_org_tab_column.split("_@_");
			String acct_org_tab_key = req.getReqDataStr("acct_org_tab_key");
			String[] acct_org_tab_keys = acct_org_tab_key.split("_@_");
			String acct_prd_tab_column = req
					.getReqDataStr("acct_prd_tab_column");
			String[] acct_prd_tab_columns = acct_prd_tab_column.split("_@_");
			String acct_prd_tab_key = req.getReqDataStr("acct_prd_tab_key");
			String[] acct_prd_tab_keys = acct_prd_tab_key.split("_@_");

			
			MoDadTable mt= new MoDadTable();
			mt.setMetadata_table(metadata_table);
			mt.setAcct_type(acctType);
			mt.setAcct_level(acctLevel);
			Map<String, MedaDataColumn> columns = getColumns(metadata_table);
			
			List<MoDadAcctColumn> acctcolumnlist = new ArrayList<MoDadAcctColumn>();
			// Each row becomes a MoDadAcctColumn whose account type comes from the single acctType
			// field, not from a per-row value. The final "1" fills the last constructor argument,
			// which is the same position that updateAcctColumn fills with "1".
			for (int i = 0; i < acct_column_seqs.length; i++) {
				MoDadAcctColumn vmdc = new MoDadAcctColumn(acctType,
						acct_column_seqs[i], acct_column_names[i],
						acct_column_codes[i], acct_data_types[i],
						acct_mandatorys[i], acct_in_tab_columns[i],
						acct_in_tab_keys[i], acct_asn_biz_tab_columns[i],
						acct_asn_biz_tab_keys[i], acct_biz_b_tab_columns[i],
						acct_biz_b_tab_keys[i], acct_biz_p_tab_columns[i],
						acct_biz_p_tab_keys[i], acct_org_tab_columns[i],
						acct_org_tab_keys[i], acct_prd_tab_columns[i],
						acct_prd_tab_keys[i], "1");
				
				// The level picks a bean property by name. IN_TAB becomes "in_tab_column", read
				// with PropertyUtils through its getter. Only rows whose flag for that level
				// equals "1" enter the comparison. A level with no matching property throws
				// NoSuchMethodException, which is caught and printed. A null level fails with
				// NullPointerException.
				String acctLevelCol = acctLevel.toLowerCase() + "_column";
				String useFlag = (String) PropertyUtils.getProperty(vmdc, acctLevelCol);
				if ("1".equals(useFlag)) {
					acctcolumnlist.add(vmdc);
				}
			}
			// The kept account columns are converted in list order and keyed by column code. As
			// above, a duplicate code keeps the later row's values at the first row's position.
			List<MedaDataColumn> newcolumnslist=Acctcolumns2MedaDataColumns(mt,acctcolumnlist);
			Map<String, MedaDataColumn> newcolumns = new LinkedHashMap<String, MedaDataColumn>();
			for(MedaDataColumn m:newcolumnslist){
				newcolumns.put(m.getColumncode(), m); 
			}
			Element e= getColumnsChanges(mt.getMetadata_table(), newcolumns, columns);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the normal-column grid. The codes listed in updatecol are updated and the codes listed
	 * in addcol are inserted, both on one connection with a single commit. Each code listed in
	 * updatecol or addcol must match the column_code of a submitted row. An unmatched code gives a
	 * null lookup and lands in the generic failure branch.
	 */
	@SuppressWarnings("rawtypes")
	public void updateNormolColumn() throws Exception {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		try {
			String metadata_table = req.getReqDataStr("metadata_table");
			String[] metadata_tables = metadata_table.split("_@_");
			String mandatory = req.getReqDataStr("mandatory");
			String mandatorys[] = mandatory.split("_@_");
			String tableKey = req.getReqDataStr("tablekey");
			String[] tablekeys = tableKey.split("_@_");
			String data_type = req.getReqDataStr("data_type");
			String[] data_types = data_type.split("_@_");
			String column_seq = req.getReqDataStr("column_seq");
			String[] column_seqs = column_seq.split("_@_");
			String column_code = req.getReqDataStr("column_code");
			String[] column_codes = column_code.split("_@_");
			String updatecol = req.getReqDataStr("updatecol");
			String[] updatecol2 = updatecol.split("_@_");
			String addcol = req.getReqDataStr("addcol");
			// An empty addcol or updatecol splits into one empty entry. The isObjNullOrEmpty
			// checks below skip it, so its batch stays empty and executes as a no-op.
			String[] addcol2 = addcol.split("_@_");
			String columnname = req.getReqDataStr("columnname");
			String[] columnname2 = columnname.split("_@_");
			PreparedStatement ps = null;
			Map<String, MedaDataColumn> newcolumns = new HashMap<String, MedaDataColumn>();
			// Auto-commit is switched off before either statement runs, so the update batch and
			// the insert batch become visible together at conn.commit().
			conn.setAutoCommit(false);
			// Unlike the preview, this map is a plain HashMap, because it is used only for lookup
			// by column code and row order does not matter here.
			for (int i = 0; i < metadata_tables.length; i++) {
				MedaDataColumn vmdc = new MedaDataColumn(metadata_tables[i],
						column_codes[i], columnname2[i], tablekeys[i],
						mandatorys[i], column_seqs[i],
						data_types[i]);
				newcolumns.put(vmdc.getColumncode(), vmdc);
			}

			// The update is matched on metadata_table and column_seq, so it changes only the data
			// type, key flag and mandatory flag. Column name and code are written only by the
			// insert.
			String updatesql = "update mo_dad_norm_column set data_type = ? ,table_key= ? ,mandatory=?" +
					" where metadata_table=? and column_seq = ?";
			ps = conn.prepareStatement(updatesql);
			for (int i2 = 0; i2 < updatecol2.length; i2++) {
				if (StringUtil.isObjNullOrEmpty(updatecol2[i2])) {
					continue;
				}
				MedaDataColumn cl = newcolumns.get(updatecol2[i2]);

				ps.setString(1, cl.getDatatype());
				ps.setString(2, cl.getTablekey());
				ps.setString(3, cl.getMandatory());
				ps.setString(4, cl.getTablename());
				// column_seq must parse as an int. For example, "3a" throws NumberFormatException,
				// which the catch turns into the numbers-only message.
				ps.setInt(5, Integer.parseInt(cl.getColumnseq()));

				ps.addBatch();
			}
			// The update batch runs before the insert statement is even prepared. An insert that
			// reuses an existing sequence number therefore fails in the second batch as a
			// BatchUpdateException.
			ps.executeBatch();

			String addsql = "insert into mo_dad_norm_column(METADATA_TABLE,COLUMN_SEQ,COLUMN_NAME,"
					+ "COLUMN_CODE,DATA_TYPE,TABLE_KEY,MANDATORY,USER_FLAG) values (?,?,?,?,?,?,?,?)";
			PreparedStatement psadd = conn.prepareStatement(addsql);
			for (int j2 = 0; j2 < addcol2.length; j2++) {
				if (StringUtil.isObjNullOrEmpty(addcol2[j2])) {
					continue;
				}
				MedaDataColumn addcl = newcolumns.get(addcol2[j2]);
				psadd.setString(1, addcl.getTablename());
				psadd.setInt(2, Integer.parseInt(addcl.getColumnseq()));
				psadd.setString(3, addcl.getColumnname());
				psadd.setString(4, addcl.getColumncode());
				psadd.setString(5, addcl.getDatatype());
				psadd.setString(6, addcl.getTablekey());
				psadd.setString(7, addcl.getMandatory());
				psadd.setString(8, "1");
				psadd.addBatch();
			}
			psadd.executeBatch();
			// The commit is reached only if both batches succeed. The statements are then closed,
			// and the five response fields report success to the page.
			conn.commit();
			ps.clearBatch();
			ps.close();
			psadd.clearBatch();
			psadd.close();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "保存成功!");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "");
			this.req.addRspData("forwardUrl", "");
		} catch (Exception e) {

			// The failure message is chosen by exception type: NumberFormatException gives the
			// numbers-only sequence message, BatchUpdateException gives the duplicate-sequence
			// message, and anything else gives the generic save failure. All three use retCode
			// "300".
			try {
				if (e instanceof NumberFormatException) {
					this.req.addRspData("retMessage", "业务序列号只能是数字!");
				} else if (e instanceof BatchUpdateException) {
					this.req.addRspData("retMessage", "业务序列号不能重复!");
				} else {
					this.req.addRspData("retMessage", "保存失败!");
				}
				this.req.addRspData("retCode", "300");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			} catch (Exception e2) {
				e.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			// The connection is closed in finally on both paths. This method declares throws
			// Exception, so an error from close propagates to the caller.
			if(conn != null) conn.close();
		}
	}

	/**
	 * Creates or replaces one table definition from the *_add form fields. Replacement happens
	 * through saveMoDadTable, which deletes any row with the same metadata_table before inserting.
	 */
	@SuppressWarnings("unchecked")
	public void addMoDadTable() throws Exception{
		String metadata_table = req.getReqDataStr("metadata_table_add");
		String table_name = req.getReqDataStr("table_name_add");
		String table_type = req.getReqDataStr("table_type_add");
		String acct_type = req.getReqDataStr("acct_type_add");
		String acct_level = req.getReqDataStr("acct_level_add");
		String partition_flag = req.getReqDataStr("partition_flag_add");
		String main_column = req.getReqDataStr("main_column_add");
		String sub_column = req.getReqDataStr("sub_column_add");
		String partition_init = req.getReqDataStr("partition_init_add");
		String area_flag = req.getReqDataStr("area_flag_add");
		String table_tbs = req.getReqDataStr("table_tbs_add");
		String idx_tbs = req.getReqDataStr("idx_tbs_add");
		String status = req.getReqDataStr("status_add");
		String short_name = req.getReqDataStr("short_name_add");
		String data_base = req.getReqDataStr("data_base_add");

		MoDadTable mdt = new MoDadTable();

		mdt.setMetadata_table(metadata_table);
		mdt.setTable_name(table_name);
		mdt.setTable_type(table_type);
		mdt.setAcct_type(acct_type);
		mdt.setAcct_level(acct_level);
		mdt.setPartition_flag(partition_flag);
		mdt.setMain_column(main_column);
		mdt.setSub_column(sub_column);
		mdt.setPartition_init(partition_init);
		mdt.setArea_flag(area_flag);
		mdt.setTable_tbs(table_tbs);
		mdt.setIdx_tbs(idx_tbs);
		mdt.setStatus(status);

		// short_name_add carries a subsystem id, not a name. It is parsed as a Long, and the
		// subsystem's short name is stored. A non-numeric or empty value throws
		// NumberFormatException, which leaves this method uncaught.
		PcmcSubsys subsys = PcmcSubsysHome.findById(Long.valueOf(short_name));
		mdt.setShortname(subsys.getShortname());
		mdt.setData_base(data_base);
		List<MoDadTable> list = new ArrayList<MoDadTable>();

		list.add(mdt);

		// saveMoDadTable returns null when anything failed and was rolled back. A non-null array
		// means the delete and insert both committed, and n[0] is the update count of this single
		// row.
		int[] n = saveMoDadTable(list);
		String no = "0";
		if (n != null) {
			int result = n[0];
			no = result + "";
		} else {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "添加失败！");
			return;
		}

		this.req.addRspData("retCode", "200");
		this.req.addRspData("retMessage", "添加成功！");
		this.req.addRspData("callbackType", "closeCurrent");
	}

	/**
	 * Account-column counterpart of updateNormolColumn, with the same update-then-insert order and
	 * the same error-to-message mapping. Here a failure while closing the connection is caught and
	 * printed instead of being thrown.
	 */
	@SuppressWarnings("rawtypes")
	public void updateAcctColumn() {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		try {
			String acct_acct_type = req.getReqDataStr("acct_acct_type");
			String[] acct_acct_types = acct_acct_type.split("_@_");
			String acct_column_seq = req.getReqDataStr("acct_column_seq");
			String[] acct_column_seqs = acct_column_seq.split("_@_");
			String acct_column_name = req.getReqDataStr("acct_column_name");
			String[] acct_column_names = acct_column_name.split("_@_");
			String acct_column_code = req.getReqDataStr("acct_column_code");
			String[] acct_column_codes = acct_column_code.split("_@_");
			String acct_data_type = req.getReqDataStr("acct_data_type");
			String[] acct_data_types = acct_data_type.split("_@_");
			String acct_mandatory = req.getReqDataStr("acct_mandatory");
			String[] acct_mandatorys = acct_mandatory.split("_@_");
			String acct_in_tab_column = req.getReqDataStr("acct_in_tab_column");
			String[] acct_in_tab_columns = acct_in_tab_column.split("_@_");
			String acct_in_tab_key = req.getReqDataStr("acct_in_tab_key");
			String[] acct_in_tab_keys = acct_in_tab_key.split("_@_");
			String acct_asn_biz_tab_column = req
					.getReqDataStr("acct_asn_biz_tab_column");
			String[] acct_asn_biz_tab_columns = acct_asn_biz_tab_column
					.split("_@_");
			String acct_asn_biz_tab_key = req
					.getReqDataStr("acct_asn_biz_tab_key");
			String[] acct_asn_biz_tab_keys = acct_asn_biz_tab_key.split("_@_");
			String acct_biz_b_tab_column = req
					.getReqDataStr("acct_biz_b_tab_column");
			String[] acct_biz_b_tab_columns = acct_biz_b_tab_column.split("_@_");
			String acct_biz_b_tab_key = req
					.getReqDataStr("acct_biz_b_tab_key");
			String[] acct_biz_b_tab_keys = acct_biz_b_tab_key.split("_@_");
			String acct_biz_p_tab_column = req
					.getReqDataStr("acct_biz_p_tab_column");
			String[] acct_biz_p_tab_columns = acct_biz_p_tab_column.split("_@_");
			String acct_biz_p_tab_key = req
					.getReqDataStr("acct_biz_p_tab_key");
			String[] acct_biz_p_tab_keys = acct_biz_p_tab_key.split("_@_");
			String acct_org_tab_column = req
					.getReqDataStr("acct_org_tab_column");
			String[] acct_org_tab_columns = acct_org_tab_column.split("_@_");
			String acct_org_tab_key = req.getReqDataStr("acct_org_tab_key");
			String[] acct_org_tab_keys = acct_org_tab_key.split("_@_");
			String acct_prd_tab_column = req
					.getReqDataStr("acct_prd_tab_column");
			String[] acct_prd_tab_columns = acct_prd_tab_column.split("_@_");
			String acct_prd_tab_key = req.getReqDataStr("acct_prd_tab_key");
			String[] acct_prd_tab_keys = acct_prd_tab_key.split("_@_");
			String updatecol = req.getReqDataStr("updatecol");
			String[] updatecol2 = updatecol.split("_@_");
			String addcol = req.getReqDataStr("addcol");
			String[] addcol2 = addcol.split("_@_");
			PreparedStatement ps = null;
			Map<String, MoDadAcctColumn> newcolumns = new HashMap<String, MoDadAcctColumn>();
			conn.setAutoCommit(false);
			// Rows are keyed by column code, while each row's account type comes from its own
			// acct_acct_type entry. If two rows share a code, the later one wins.
			for (int i = 0; i < acct_column_seqs.length; i++) {
				MoDadAcctColumn vmdc = new MoDadAcctColumn(acct_acct_types[i],
						acct_column_seqs[i], acct_column_names[i],
						acct_column_codes[i], acct_data_types[i],
						acct_mandatorys[i], acct_in_tab_columns[i],
						acct_in_tab_keys[i], acct_asn_biz_tab_columns[i],
						acct_asn_biz_tab_keys[i], acct_biz_b_tab_columns[i],
						acct_biz_b_tab_keys[i], acct_biz_p_tab_columns[i],
						acct_biz_p_tab_keys[i], acct_org_tab_columns[i],
						acct_org_tab_keys[i], acct_prd_tab_columns[i],
						acct_prd_tab_keys[i], "1");
				newcolumns.put(vmdc.getColumn_code(), vmdc);
			}

			// The fourteen placeholders for data type, mandatory flag and the six level column/key
			// pairs come first, followed by ACCT_TYPE and COLUMN_SEQ for the WHERE clause. The
			// setString indexes below must follow this exact order.
			String updatesql = "UPDATE mo_dad_acct_column SET DATA_TYPE = ? ,MANDATORY = ? "
					+ ",IN_TAB_COLUMN = ? "
					+ ",IN_TAB_KEY = ? "
					+ ",ASN_BIZ_TAB_COLUMN = ? "
					+ ", ASN_BIZ_TAB_KEY = ? "
					+ ",BIZ_B_TAB_COLUMN = ? "
					+ ",BIZ_B_TAB_KEY = ? "
					+ ",BIZ_P_TAB_COLUMN = ? "
					+ ", BIZ_P_TAB_KEY = ? "
					+ ",ORG_TAB_COLUMN = ? "
					+ ",ORG_TAB_KEY = ? "
					+ ",PRD_TAB_COLUMN = ? ,PRD_TAB_KEY =?"
					+ " WHERE ACCT_TYPE= ? AND COLUMN_SEQ = ? ";
			ps = conn.prepareStatement(updatesql);
			for (int i2 = 0; i2 < updatecol2.length; i2++) {
				if (StringUtil.isObjNullOrEmpty(updatecol2[i2])) {
					continue;
				}
				// A code listed in updatecol that matches no submitted row gives a null here. The
				// NullPointerException that follows falls into the generic failure message.
				MoDadAcctColumn cl = newcolumns.get(updatecol2[i2]);

				ps.setString(1, cl.getData_type());
				ps.setString(2, cl.getMandatory());
				ps.setString(3, cl.getIn_tab_column());
				ps.setString(4, cl.getIn_tab_key());
				ps.setString(5, cl.getAsn_biz_tab_column());
				ps.setString(6, cl.getAsn_biz_tab_key());
				ps.setString(7, cl.getBiz_b_tab_column());
				ps.setString(8, cl.getBiz_b_tab_key());
				ps.setString(9, cl.getBiz_p_tab_column());
				ps.setString(10, cl.getBiz_p_tab_key());
				ps.setString(11, cl.getOrg_tab_column());
				ps.setString(12, cl.getOrg_tab_key());
				ps.setString(13, cl.getPrd_tab_column());
				ps.setString(14, cl.getPrd_tab_key());
				ps.setString(15, cl.getAcct_type());
				ps.setInt(16, Integer.parseInt(cl.getColumn_seq()));
				ps.addBatch();
			}
			ps.executeBatch();

			// Inserts write all nineteen columns, and USER_FLAG is fixed to "1" whatever the grid
			// sent.
			String addsql = "INSERT INTO\tmo_dad_acct_column(ACCT_TYPE,COLUMN_SEQ,COLUMN_NAME,"
					+ "COLUMN_CODE,DATA_TYPE,MANDATORY,IN_TAB_COLUMN,IN_TAB_KEY,ASN_BIZ_TAB_COLUMN, "
					+ "ASN_BIZ_TAB_KEY,BIZ_B_TAB_COLUMN,BIZ_B_TAB_KEY,BIZ_P_TAB_COLUMN, BIZ_P_TAB_KEY,"
					+ "ORG_TAB_COLUMN,ORG_TAB_KEY,PRD_TAB_COLUMN,PRD_TAB_KEY,USER_FLAG) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement psadd = conn.prepareStatement(addsql);
			for (int j2 = 0; j2 < addcol2.length; j2++) {
				if (StringUtil.isObjNullOrEmpty(addcol2[j2])) {
					continue;
				}
				MoDadAcctColumn addcl = newcolumns.get(addcol2[j2]);
				psadd.setString(1, addcl.getAcct_type());
				psadd.setInt(2, Integer.parseInt(addcl.getColumn_seq()));
				psadd.setString(3, addcl.getColumn_name());
				psadd.setString(4, addcl.getColumn_code());
				psadd.setString(5, addcl.getData_type());
				psadd.setString(6, addcl.getMandatory());
				psadd.setString(7, addcl.getIn_tab_column());
				psadd.setString(8, addcl.getIn_tab_key());
				psadd.setString(9, addcl.getAsn_biz_tab_column());
				psadd.setString(10, addcl.getAsn_biz_tab_key());
				psadd.setString(11, addcl.getBiz_b_tab_column());
				psadd.setString(12, addcl.getBiz_b_tab_key());
				psadd.setString(13, addcl.getBiz_p_tab_column());
				psadd.setString(14, addcl.getBiz_p_tab_key());
				psadd.setString(15, addcl.getOrg_tab_column());
				psadd.setString(16, addcl.getOrg_tab_key());
				psadd.setString(17, addcl.getPrd_tab_column());
				psadd.setString(18, addcl.getPrd_tab_key());
				psadd.setString(19, "1");
				psadd.addBatch();
			}
			psadd.executeBatch();
			conn.commit();
			ps.clearBatch();
			ps.close();
			psadd.clearBatch();
			psadd.close();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "保存成功!");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "");
			this.req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				if (e instanceof NumberFormatException) {
					this.req.addRspData("retMessage", "业务序列号只能是数字!");
				} else if (e instanceof BatchUpdateException) {
					this.req.addRspData("retMessage", "业务序列号不能重复!");
				} else {
					this.req.addRspData("retMessage", "保存失败!");
				}
				this.req.addRspData("retCode", "300");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			} catch (Exception e2) {
				e.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			if(conn != null){
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Paged search of index definitions. A non-empty table filter is wrapped as "%value%" for a
	 * partial match, and an empty filter is left out of the map entirely, so the statement returns
	 * every index.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadIndex() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String pageNo = req.getReqDataStr("pageNum");
			if (!StringUtil.isObjNullOrEmpty(metadata_table)) {
				metadata_table = "%" + metadata_table + "%";
				hashmap.put("metadata_table", metadata_table);
			}

			if (pageNo != null && !"".equals(pageNo)) {
				this.req.setReqPageNo(Integer.parseInt(pageNo));

			}
			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadIndexlistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the same paged list statement, but passes the table and index name without %
	 * wrappers, and always puts both keys in the map even when they are empty.
	 */
	@SuppressWarnings("unchecked")
	public void queryModadIndexDetail() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String index_name = req.getReqDataStr("index_name");
			hashmap.put("metadata_table", metadata_table);
			hashmap.put("index_name", index_name);
			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadIndexlistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one index definition identified by table and index name.
	 */
	public void deleteMoDadIndex() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String index_name = req.getReqDataStr("index_name");
			hashmap.put("metadata_table", metadata_table);
			hashmap.put("index_name", index_name);
			int n = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.metadata.deleteMoDadIndex", hashmap);
			// Zero deleted rows are raised as an exception, so a missing index takes the same
			// failure path and message as a database error.
			if (n < 1) {
				throw new Exception("删除条数为 0！");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "删除成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "删除失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one index definition. Unique and cluster flags are stored as sent, without the
	 * decimal truncation that saveMoDadIndex applies.
	 */
	public void addMoDadIndex() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String index_name = req.getReqDataStr("index_name");
			String index_column = req.getReqDataStr("index_column");
			String index_unique = req.getReqDataStr("index_unique");
			String index_cluster = req.getReqDataStr("index_cluster");
			hashmap.put("metadata_table", metadata_table);
			hashmap.put("index_name", index_name);
			hashmap.put("index_column", index_column);
			hashmap.put("index_unique", index_unique);
			hashmap.put("index_cluster", index_cluster);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.addMoDadIndex", hashmap);

			if (n == 0) {
				throw new Exception("新增条数为 0");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "新增成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "新增失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Updates one index definition through insertByNamedSql. Only the returned row count is
	 * checked, and a count of zero is reported as an update failure.
	 */
	public void updateMoDadIndex() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String metadata_table = req.getReqDataStr("metadata_table");
			String index_name = req.getReqDataStr("index_name");
			String index_column = req.getReqDataStr("index_column");
			String index_unique = req.getReqDataStr("index_unique");
			String index_cluster = req.getReqDataStr("index_cluster");
			hashmap.put("metadata_table", metadata_table);
			hashmap.put("index_name", index_name);
			hashmap.put("index_column", index_column);
			hashmap.put("index_unique", index_unique);
			hashmap.put("index_cluster", index_cluster);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.updateMoDadIndex", hashmap);
			if (n == 0) {
				throw new Exception("新增条数为 0");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "更新成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "更新失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Paged domain search. Name and code filters each become "%value%" only when non-empty, and
	 * empty filters are omitted.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadDomain() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String domain_name = req.getReqDataStr("domain_name");
			String domain_code = req.getReqDataStr("domain_code");
			if (!StringUtil.isObjNullOrEmpty(domain_name)) {
				domain_name = "%" + domain_name + "%";
				hashmap.put("domain_name", domain_name);
			}

			if (!StringUtil.isObjNullOrEmpty(domain_code)) {
				domain_code = "%" + domain_code + "%";
				hashmap.put("domain_code", domain_code);
			}

			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadDomainlistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one domain through the paged list statement by passing only domain_seq.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadDomainDetail() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String domain_seq = req.getReqDataStr("domain_seq");
			hashmap.put("domain_seq", domain_seq);
			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadDomainlistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the domain with the given domain_seq; zero affected rows is reported as a failure.
	 */
	public void deleteMoDadDomain() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String domain_seq = req.getReqDataStr("domain_seq");
			hashmap.put("domain_seq", domain_seq);
			int n = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.metadata.deleteMoDadDomain", hashmap);
			if (n < 1) {
				throw new Exception("删除条数为 0！");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "删除成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "删除失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one domain from five form fields; zero inserted rows is reported as a failure.
	 */
	public void addMoDadDomain() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String domain_seq = req.getReqDataStr("domain_seq");
			String short_name = req.getReqDataStr("short_name");
			String domain_name = req.getReqDataStr("domain_name");
			String domain_code = req.getReqDataStr("domain_code");
			String data_type = req.getReqDataStr("data_type");
			hashmap.put("domain_seq", domain_seq);
			hashmap.put("short_name", short_name);
			hashmap.put("domain_name", domain_name);
			hashmap.put("domain_code", domain_code);
			hashmap.put("data_type", data_type);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.addMoDadDomain", hashmap);
			if (n == 0) {
				throw new Exception("新增条数为 0");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "新增成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "新增失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Updates one domain through insertByNamedSql with the updateMoDadDomain statement; only the
	 * affected row count decides success.
	 */
	public void updateMoDadDomain() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String domain_seq = req.getReqDataStr("domain_seq");
			String short_name = req.getReqDataStr("short_name");
			String domain_name = req.getReqDataStr("domain_name");
			String domain_code = req.getReqDataStr("domain_code");
			String data_type = req.getReqDataStr("data_type");
			hashmap.put("domain_seq", domain_seq);
			hashmap.put("short_name", short_name);
			hashmap.put("domain_name", domain_name);
			hashmap.put("domain_code", domain_code);
			hashmap.put("data_type", data_type);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.updateMoDadDomain", hashmap);
			if (n == 0) {
				throw new Exception("更新条数为 0");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "更新成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "更新失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Paged data-type search. general_dt becomes "%value%" when given, and otherwise every data
	 * type is listed.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadDatatype() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String general_dt = req.getReqDataStr("general_dt");
			if (!StringUtil.isObjNullOrEmpty(general_dt)) {
				general_dt = "%" + general_dt + "%";
				hashmap.put("general_dt", general_dt);
			}
			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadDatatypelistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one data type by passing general_dt unwrapped to the paged list statement.
	 */
	@SuppressWarnings("unchecked")
	public void queryMoDadDatatypeDetail() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String general_dt = req.getReqDataStr("general_dt");
			hashmap.put("general_dt", general_dt);
			// 带分页的查询——————————————————————————————————————————————————————————————
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.metadata.queryMoDadDatatypelistPage", req.getReqPageInfo(), hashmap);
			this.req.addRspData(e.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the data type with the given general_dt; a count below one is reported as a failure.
	 */
	public void deleteMoDadDatatype() throws JDOMException {

		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String general_dt = req.getReqDataStr("general_dt");
			hashmap.put("general_dt", general_dt);
			int n = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.metadata.deleteMoDadDatatype", hashmap);
			if (n < 1) {
				throw new Exception("删除条数为 0！");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "删除成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "删除失败！");
			e.printStackTrace();
		}

	}

	/**
	 * Inserts one data-type mapping with its DB2, Oracle and MySQL type names.
	 */
	public void addMoDadDatatype() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String general_dt = req.getReqDataStr("general_dt");
			String db2_dt = req.getReqDataStr("db2_dt");
			String oracle_dt = req.getReqDataStr("oracle_dt");
			String mysql_dt = req.getReqDataStr("mysql_dt");
			hashmap.put("general_dt", general_dt);
			hashmap.put("db2_dt", db2_dt);
			hashmap.put("oracle_dt", oracle_dt);
			hashmap.put("mysql_dt", mysql_dt);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.addMoDadDatatype", hashmap);
			if (n < 1) {
				throw new Exception("新增条数为 0 ");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "新增成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "新增失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Updates the three database-specific type names for one general_dt through insertByNamedSql.
	 */
	public void updateMoDadDatatype() throws JDOMException {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String general_dt = req.getReqDataStr("general_dt");
			String db2_dt = req.getReqDataStr("db2_dt");
			String oracle_dt = req.getReqDataStr("oracle_dt");
			String mysql_dt = req.getReqDataStr("mysql_dt");
			hashmap.put("general_dt", general_dt);
			hashmap.put("db2_dt", db2_dt);
			hashmap.put("oracle_dt", oracle_dt);
			hashmap.put("mysql_dt", mysql_dt);
			int n = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.metadata.updateMoDadDatatype", hashmap);
			if (n < 1) {
				throw new Exception("更新条数 为 0");
			}
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "更新成功！");
		} catch (Exception e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "更新失败！");
			e.printStackTrace();
		}
	}

	/* 导入导出方法--------------------------------------------------------------------- */

	/**
	 * 导入pdm文件
	 */
	public void importMetaPdm() {
		// Converts an uploaded PDM model into metadata rows without writing them to the database.
		// Tables, normal columns, account columns and indexes are written as Excel sheets in a
		// zip, and the response forwards to a download page. The five status strings are filled on
		// either path and written together at the end.
		String retCode = "";
		String retMessage = "";
		String forwardUrl = "";
		String callbackType = "";
		String navTabId = "";
		InputStream is = null;
		try {
			Element ele = req.getReqData();
			String fileid = ele.getChild("filename").getAttributeValue("fileid");
			String fileName = ele.getChild("filename").getAttributeValue("name");
			// The extension is the text after the last dot, in lower case. "Model.PDM" gives
			// "pdm". A name with no dot has lastIndexOf -1, so the whole name is lower-cased and
			// compared.
			String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
			System.out.println("-----------上传的文件名：" + fileName + "----------------");
			System.out.println("-----------文件扩展名：" + fileExt + "----------------");
			if (!"pdm".equals(fileExt)) {
				retCode = "300";
				retMessage = "导入的必须是pdm文件";
				this.req.addRspData("retCode", retCode);
				this.req.addRspData("retMessage", retMessage);
				return;
			}
			BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			is = bf.getFileDataAsStream();
			PDMUtil pdmUtil = new PDMUtil();
			// The model is read from the object returned by the static getInstance, not from
			// anything pdmParser returns. Its tables are read only after pdmParser has run on the
			// stream.
			PDM pdm = PDMUtil.getInstance();
			pdmUtil.pdmParser(is);

			List<MoDadTable> tblist = new LinkedList<MoDadTable>();
			List<MoDadAcctColumn> aclist = new LinkedList<MoDadAcctColumn>();// 账户字段
			List<MoDadNormColumn> nmlist = new LinkedList<MoDadNormColumn>();// 普通字段
			List<MoDadIndex> indexlist = new LinkedList<MoDadIndex>();
			// The assist map, keyed by table code, supplies table type, account type and account
			// level for known tables. Tables not in it keep the default type "2" and are treated
			// as normal tables.
			Map<String, MoDadTableAssist> mdtaMap = queryMoDadTableAssists();
			Map<String, Integer> seqmap = new HashMap<String, Integer>();

			ArrayList<PDMTable> pts = pdm.getTables();
			ArrayList<PDMTable> apts = new ArrayList<PDMTable>();
			for (PDMTable pt : pts) {
				MoDadTable mt = new MoDadTable();
				String tableCode = pt.getCode();
				mt.setTable_name(pt.getName());
				mt.setMetadata_table(tableCode);
				mt.setTable_type("2");

				if (mdtaMap != null && mdtaMap.containsKey(tableCode)) {
					MoDadTableAssist assist = mdtaMap.get(tableCode);
					mt.setAcct_level(assist.getAcct_level());
					mt.setAcct_type(assist.getAcct_type());
					mt.setTable_type(assist.getTable_type());
				}
				// 非IN_TAB级别的账户表延后处理
				if ("1".equals(mt.getTable_type()) && (!"IN_TAB".equals(mt.getAcct_level()))) {
					apts.add(pt);
					continue;
				}
				mt.setStatus("1");
				tblist.add(mt);
				// Indexes are collected for every table processed, whatever its type.
				this.extractIndexInfo(tableCode, indexlist, pt.getIndexs());
				List<PDMColumn> pkColumns = new ArrayList<PDMColumn>();
				PDMKey pk = pt.getPrimaryKey();
				if (pk != null) {
					pkColumns = pk.getColumns();
				}

				// Type "2" goes to per-table normal columns. Any other type, including an IN_TAB
				// account table, goes to the shared account-column list.
				if ("2".equals(mt.getTable_type())) {
					this.extractNormalColumns(pt.getCode(), nmlist, pt.getColumns(), pkColumns);
				} else {
					this.extractAcctColumns(mt, aclist, seqmap, pt.getColumns(), pkColumns);
				}
			}
			// Deferred tables run only after all IN_TAB tables. New account columns therefore take
			// their sequence numbers first from IN_TAB tables, and later levels mostly set level
			// flags on columns already present. Every deferred table came from the assist map with
			// type "1", so it takes the account-column branch.
			for (PDMTable pt : apts) {
				MoDadTable mt = new MoDadTable();
				String tableCode = pt.getCode();
				mt.setTable_name(pt.getName());
				mt.setMetadata_table(tableCode);
				if (mdtaMap != null && mdtaMap.containsKey(tableCode)) {
					MoDadTableAssist assist = mdtaMap.get(tableCode);
					mt.setAcct_level(assist.getAcct_level());
					mt.setAcct_type(assist.getAcct_type());
					mt.setTable_type(assist.getTable_type());
				}
				mt.setStatus("1");
				tblist.add(mt);
				this.extractIndexInfo(tableCode, indexlist, pt.getIndexs());
				List<PDMColumn> pkColumns = new ArrayList<PDMColumn>();
				PDMKey pk = pt.getPrimaryKey();
				if (pk != null) {
					pkColumns = pk.getColumns();
				}

				if ("2".equals(mt.getTable_type())) {
					this.extractNormalColumns(pt.getCode(), nmlist, pt.getColumns(), pkColumns);
				} else {
					this.extractAcctColumns(mt, aclist, seqmap, pt.getColumns(), pkColumns);
				}
			}

			// Each key is passed to ExcelUtil as the sheet model name. These are the same names
			// importMetaTableExcel reads back, so the zip can be edited and re-imported. HashMap
			// iteration leaves the order of entries in the zip unspecified.
			Map<String, List> resultmap = new HashMap<String, List>();
			resultmap.put("MetaData_Table_Model", tblist);
			resultmap.put("MetaData_AcctColumn_Model", aclist);
			resultmap.put("MetaData_NormColumn_Model", nmlist);
			resultmap.put("MetaData_Index_Model", indexlist);
			// The name carries a minute-precision timestamp, so two imports within the same minute
			// produce the same name, and the later zip overwrites the earlier one.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			String zipName = format.format(new Date());
			zipName = "metadata" + zipName + ".zip";
			// mkdir creates only the final metadata directory. The data directory under the home
			// path must already exist, or creating the zip file fails.
			File f = new File(FileUtil.getHomePath() + "data" + File.separator + "metadata");
			if (!f.exists()) {
				f.mkdir();
			}

			String zipPath = FileUtil.getHomePath() + "data" + File.separator + "metadata" + File.separator + zipName;
			System.out.println("压缩文件路径:" + zipPath);
			this.generateExcelZipFile(resultmap, zipPath);
			this.req.addRspData(new Element("filename").setText(zipName));
			this.req.addRspData(new Element("filepath").setText(zipPath));
			retCode = "200";
			retMessage = "导入成功";
			callbackType = "closeCurrent";
			navTabId = "";
			// The zip path is URL-encoded twice. One decode by the container yields the
			// once-encoded path, which the page is told to decode through decodeFlag=true.
			forwardUrl = "/etl/metadata/meta_downloaddatafile.jsp?decodeFlag=true&filepath="
							+ URLEncoder.encode(URLEncoder.encode(zipPath, "utf-8"), "utf-8");
			is.close();
			retCode = "200";
			retMessage = "导入成功!";
		} catch (Exception e) {
			// Failures set the actor's error number to "-1" and roll back commonDao before retCode
			// "300" is reported. The input stream is closed here on this path and in the try on
			// the success path.
			this.setErrorNo("-1");
			this.commonDao.rollBack();
			retCode = "300";
			retMessage = "系统错误，导入失败";
			try {
				if (is != null)
					is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// Writing the response fields after the try/catch means success and failure both report
		// all five fields.
		try {
			this.req.addRspData("retCode", retCode);
			this.req.addRspData("retMessage", retMessage);
			this.req.addRspData("navTabId", navTabId);
			this.req.addRspData("callbackType", callbackType);
			this.req.addRspData("forwardUrl", forwardUrl);
		} catch (JDOMException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each map entry becomes one Excel file, made by ExcelUtil with the key in both name
	 * positions, and is then copied into the zip in 1 KB chunks. The Excel files are read back
	 * from the paths ExcelUtil returns.
	 */
	private void generateExcelZipFile(Map<String, List> resultmap, String zipPath) throws FileNotFoundException, Exception, IOException {
		byte[] buf = new byte[1024];
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		Iterator it = resultmap.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, List> e = (Map.Entry<String, List>) it.next();
			String filename = e.getKey();
			List rl = e.getValue();
			System.out.println("导出" + filename + " Size:" + rl.size());
			List<List<Object>> exportObjects = new ArrayList<List<Object>>();
			exportObjects.add(rl);
			// The list is wrapped in an outer list, apparently one inner list per sheet; only one
			// sheet is built per file here.
			String excelfilename = ExcelUtil.exportExcelWithObject(exportObjects, null, filename, filename);

			File excelFile = new File(excelfilename);
			FileInputStream in = new FileInputStream(excelFile);
			// The zip entry takes the Excel file's own name, so entry names are whatever ExcelUtil
			// chose for its output.
			out.putNextEntry(new ZipEntry(excelFile.getName()));
			out.setEncoding("gbk");
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.closeEntry();
			in.close();
		}
		out.close();
	}

	/**
	 * 查询所有账户信息表信息
	 */
	@SuppressWarnings("unchecked")
	private Map<String, MoDadTableAssist> queryMoDadTableAssists() {
		// Loads every assist row into a map keyed by metadata_table; if two rows share a key, the
		// later one wins.
		Map<String, MoDadTableAssist> mdtaMap = new HashMap<String, MoDadTableAssist>();
		try {
			List<MoDadTableAssist> assislist = (List<MoDadTableAssist>) commonDao
							.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.metadata.queryMoDadTablAssisteAll",
											null);
			for (MoDadTableAssist mdta : assislist) {
				mdtaMap.put(mdta.getMetadata_table(), mdta);
			}
		} catch (BimisException e) {
			catchException(e);
		}
		return mdtaMap;
	}

	/**
	 * 提取普通字段信息
	 */
	private void extractNormalColumns(String tableCode, List<MoDadNormColumn> nmlist,
					List<PDMColumn> columns, List<PDMColumn> pkColumns) {
		// Sequence numbers restart at 0 for each table, so columns A, B, C get "0", "1", "2",
		// following the column order of the PDM table.
		int seq = 0;
		for (PDMColumn npc : columns) {
			MoDadNormColumn nmc = new MoDadNormColumn();// 普通字段
			nmc.setMetadata_table(tableCode);
			nmc.setColumn_seq((seq++) + "");
			nmc.setColumn_name(npc.getName());
			nmc.setColumn_code(npc.getCode());
			nmc.setData_type(npc.getDataType());
			// Key membership uses the list's contains, which relies on PDMColumn equality between
			// the table's columns and the primary key's columns.
			if (pkColumns.contains(npc)) {
				nmc.setTable_key("1");
			} else {
				nmc.setTable_key("0");
			}
			// The stored flag is inverted relative to the PDM value: a mandatory value of 1 is
			// stored as "N", and any other value is stored as "Y".
			String nmandatory = npc.getMandatory() == 1 ? "N" : "Y";
			nmc.setMandatory(nmandatory);
			nmc.setUser_flag("1");
			nmlist.add(nmc);
		}
	}

	/**
	 * 提取分账户字段信息
	 */
	private void extractAcctColumns(MoDadTable mt, List<MoDadAcctColumn> aclist,
					Map<String, Integer> seqmap, List<PDMColumn> columns, List<PDMColumn> pkColumns)
					throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Account columns are shared by account type. A column is identified by account type plus
		// column code across all tables of that type, not per table. Sequence numbers continue per
		// account type through seqmap across calls. For example, table T1 of type A with X, Y
		// gives X=1 and Y=2; a later table of type A with Y, Z only flags Y and gives Z=3.
		Integer seq = 1;
		String acctType = mt.getAcct_type();
		String acctLevel = mt.getAcct_level();
		for (int i = 0; i < columns.size(); i++) {
			PDMColumn pc = columns.get(i);
			MoDadAcctColumn mc = new MoDadAcctColumn();
			mc.setAcct_type(mt.getAcct_type());
			mc.setColumn_code(pc.getCode());

			// The probe carries only account type and column code, the fields containsColumn is
			// given to find an existing entry in aclist.
			MoDadAcctColumn acctcl = containsColumn(aclist, mc);
			if (acctcl == null) {
				// The first new column of an account type stores 1 and uses the initial seq of 1.
				// Later new columns read the stored value and add one, so numbering is unbroken
				// across calls.
				if (seqmap.containsKey(acctType)) {
					seq = seqmap.get(acctType) + 1;
					seqmap.put(acctType, seq);
				} else {
					seqmap.put(acctType, 1);

				}
				// The level names the properties to set: ASN_BIZ_TAB gives asn_biz_tab_column and
				// asn_biz_tab_key. A level with no such bean properties throws, which ends the PDM
				// import with a failure. A new column gets the level flag "1", and its key flag
				// follows primary-key membership.
				String acctLevelCol = acctLevel.toLowerCase() + "_column";
				String acctLevelKey = acctLevel.toLowerCase() + "_key";
				PropertyUtils.setProperty(mc, acctLevelCol, "1");
				if (pkColumns.contains(pc)) {
					PropertyUtils.setProperty(mc, acctLevelKey, "1");
				} else {
					PropertyUtils.setProperty(mc, acctLevelKey, "0");
				}
				mc.setColumn_seq(seq.toString());
				mc.setColumn_name(pc.getName());
				mc.setData_type(pc.getDataType());
				String mandatory = pc.getMandatory() == 1 ? "N" : "Y";
				mc.setMandatory(mandatory);
				mc.setUser_flag("1");
				aclist.add(mc);
			} else {
				// An existing column is removed and added back at the end with this level's flag
				// and key set. Its sequence number, name and type are not changed, so the first
				// table to introduce a column fixes those values.
				aclist.remove(acctcl);
				String acctLevelCol = acctLevel.toLowerCase() + "_column";
				String acctLevelKey = acctLevel.toLowerCase() + "_key";
				PropertyUtils.setProperty(acctcl, acctLevelCol, "1");
				if (pkColumns.contains(pc)) {
					PropertyUtils.setProperty(acctcl, acctLevelKey, "1");
				} else {
					PropertyUtils.setProperty(acctcl, acctLevelKey, "0");
				}
				aclist.add(acctcl);
			}
		}
	}

	/**
	 * 提取索引信息
	 */
	private void extractIndexInfo(String tableCode, List<MoDadIndex> indexlist, List<PDMIndex> pdmindexlist) {

		// Each PDM index becomes one row. Its columns are joined in index order with commas, so
		// columns ID and NAME give "ID,NAME". The unique and cluster values are copied as given.
		for (PDMIndex pi : pdmindexlist) {
			MoDadIndex mdi = new MoDadIndex();
			mdi.setMetadata_table(tableCode);
			mdi.setIndex_name(pi.getName());
			List<String> columnlist = new ArrayList<String>();
			for (PDMColumn pc : pi.getColumns()) {
				columnlist.add(pc.getCode());
			}
			String picolumn = StringUtils.join(columnlist, ",");
			mdi.setIndex_column(picolumn);
			mdi.setIndex_unique(pi.getUnique());
			mdi.setIndex_cluster(pi.getCluster());
			indexlist.add(mdi);
		}
	}

	/**
	 * Replaces table definitions keyed by metadata_table. Rows with an empty key are skipped in
	 * both batches. Failures are rolled back and reported by returning null, not by throwing;
	 * addMoDadTable and importMetaTableExcel both test for null.
	 */
	@SuppressWarnings("rawtypes")
	public int[] saveMoDadTable(List<MoDadTable> tblist) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement ps = null;
		PreparedStatement psdel = null;
		try {
			conn.setAutoCommit(false);
			String deleteMoDadTable = "DELETE FROM mo_dad_table WHERE METADATA_TABLE = ? ";
			psdel = conn.prepareStatement(deleteMoDadTable);
			for (int i1 = 0; i1 < tblist.size(); i1++) {
				if (StringUtil.isObjNullOrEmpty(tblist.get(i1).getMetadata_table())) {
					continue;
				}
				psdel.setString(1, tblist.get(i1).getMetadata_table());

				psdel.addBatch();
			}
			System.out.println("插入表条数：" + tblist.size());
			String addMoDadTable = "INSERT INTO\t"
							+
							"mo_dad_table(METADATA_TABLE,TABLE_NAME,TABLE_TYPE,ACCT_TYPE,ACCT_LEVEL,PARTITION_FLAG,MAIN_COLUMN,SUB_COLUMN,PARTITION_INIT,AREA_FLAG,TABLE_TBS,IDX_TBS,STATUS,SHORTNAME,DATA_BASE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = conn.prepareStatement(addMoDadTable);
			for (int k1 = 0; k1 < tblist.size(); k1++) {
				if (StringUtil.isObjNullOrEmpty(tblist.get(k1).getMetadata_table())) {
					continue;
				}
				MoDadTable cl = tblist.get(k1);
				// Most fields are trimmed through getTrimVal, so " T1 " is stored as "T1". Account
				// type and account level are written untrimmed.
				ps.setString(1, getTrimVal(cl.getMetadata_table()));
				ps.setString(2, getTrimVal(cl.getTable_name()));
				ps.setString(3, getTrimVal(cl.getTable_type()));
				ps.setString(4, cl.getAcct_type());
				ps.setString(5, cl.getAcct_level());
				ps.setString(6, getTrimVal(cl.getPartition_flag()));
				ps.setString(7, getTrimVal(cl.getMain_column()));
				ps.setString(8, getTrimVal(cl.getSub_column()));
				ps.setString(9, getTrimVal(cl.getPartition_init()));
				ps.setString(10, getTrimVal(cl.getArea_flag()));
				ps.setString(11, getTrimVal(cl.getTable_tbs()));
				ps.setString(12, getTrimVal(cl.getIdx_tbs()));
				ps.setString(13, getTrimVal(cl.getStatus()));
				ps.setString(14, getTrimVal(cl.getShortname()));
				ps.setString(15, getTrimVal(cl.getData_base()));
				ps.addBatch();
			}
			// Both batches are filled before either runs. Deletes execute first; reversing the
			// order would delete the rows just inserted.
			psdel.executeBatch();
			upn = ps.executeBatch();
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			// upn is reset because the insert batch may already have returned counts before a
			// later step, such as commit, failed.
			upn = null;
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}finally{
			try {
				if (ps != null) {
					ps.clearBatch();
					ps.close();
				}
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * Trims surrounding whitespace and passes null through unchanged.
	 */
	public static String getTrimVal(String str) {
		if (str != null) {
			return str.trim();
		}
		return str;
	}

	/**
	 * Replaces index definitions keyed by table plus index name. Unlike saveMoDadTable, failures
	 * are rolled back and rethrown as RuntimeException.
	 */
	public int[] saveMoDadIndex(List<MoDadIndex> indexlist) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement ps = null;
		PreparedStatement psdel = null;
		try {

			conn.setAutoCommit(false);
			String deleteMoDadIndex = "DELETE FROM mo_dad_index WHERE METADATA_TABLE = ? AND index_name = ? ";
			psdel = conn.prepareStatement(deleteMoDadIndex);
			for (int i = 0; i < indexlist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(indexlist.get(i).getMetadata_table())) {
					continue;
				}
				psdel.setString(1, indexlist.get(i).getMetadata_table());
				psdel.setString(2, indexlist.get(i).getIndex_name());
				psdel.addBatch();
			}
			System.out.println("插入索引条数：" + indexlist.size());
			String addMoDadIndex = "insert into mo_dad_index(metadata_table,index_name,"
							+ "index_column,index_unique,index_cluster)\tvalues (?,?,?,?,?)";
			ps = conn.prepareStatement(addMoDadIndex);
			for (int i = 0; i < indexlist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(indexlist.get(i).getMetadata_table())) {
					continue;
				}
				MoDadIndex idx = indexlist.get(i);
				ps.setString(1, idx.getMetadata_table());
				ps.setString(2, idx.getIndex_name());
				ps.setString(3, idx.getIndex_column());
				String unique = idx.getIndex_unique();
				// Unique and cluster values lose any fractional part, so "1.0" is stored as "1"
				// and "0" stays "0". A null value throws NullPointerException, which rolls back
				// the whole batch.
				if (unique.indexOf(".") > -1) {
					unique = unique.substring(0, unique.indexOf("."));
				}
				String cluster = idx.getIndex_cluster();
				if (cluster.indexOf(".") > -1) {
					cluster = cluster.substring(0, cluster.indexOf("."));
				}
				ps.setString(4, unique);
				ps.setString(5, cluster);
				ps.addBatch();
			}
			psdel.executeBatch();
			upn = ps.executeBatch();
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if (ps != null) {
					ps.clearBatch();
					ps.close();
				}
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * Replaces domains keyed by domain_seq, with the same delete-then-insert order and
	 * rollback-and-rethrow handling as saveMoDadIndex.
	 */
	public int[] saveMoDadDomain(List<MoDadDomain> domainlist) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement ps = null;
		PreparedStatement psdel = null;
		try {
			conn.setAutoCommit(false);
			String deleteMoDadDomain = "DELETE FROM mo_dad_domains WHERE DOMAIN_SEQ = ? ";
			psdel = conn.prepareStatement(deleteMoDadDomain);
			for (int i = 0; i < domainlist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(domainlist.get(i).getDomain_seq())) {
					continue;
				}
				psdel.setString(1, domainlist.get(i).getDomain_seq());
				psdel.addBatch();
			}
			System.out.println("插入数据域条数：" + domainlist.size());
			String addMoDadDomain = "insert into mo_dad_domains(domain_seq,shortname,"
							+ "domain_name,domain_code,data_type) values (?,?,?,?,?)";
			ps = conn.prepareStatement(addMoDadDomain);
			for (int i = 0; i < domainlist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(domainlist.get(i).getDomain_seq())) {
					continue;
				}
				MoDadDomain domain = domainlist.get(i);
				ps.setString(1, domain.getDomain_seq());
				ps.setString(2, domain.getShortname());
				ps.setString(3, domain.getDomain_name());
				ps.setString(4, domain.getDomain_code());
				ps.setString(5, domain.getData_type());
				ps.addBatch();
			}
			psdel.executeBatch();
			upn = ps.executeBatch();
			conn.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if (ps != null) {
					ps.clearBatch();
					ps.close();
				}
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * Replaces data-type mappings keyed by general_dt; rows without a general_dt are skipped in
	 * both batches.
	 */
	public int[] saveMoDadDatatype(List<MoDadDatatype> datatypelist) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement ps = null;
		PreparedStatement psdel = null;
		try {
			conn.setAutoCommit(false);
			String deleteMoDadDatatype = "DELETE FROM mo_dad_datatype WHERE general_dt = ? ";
			psdel = conn.prepareStatement(deleteMoDadDatatype);
			for (int i = 0; i < datatypelist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(datatypelist.get(i).getGeneral_dt())) {
					continue;
				}
				psdel.setString(1, datatypelist.get(i).getGeneral_dt());
				psdel.addBatch();
			}
			System.out.println("插入数据类型条数：" + datatypelist.size());
			String addMoDadDatatype = "insert into mo_dad_datatype(general_dt,"
							+ "db2_dt,oracle_dt,mysql_dt) values (?,?,?,?)";
			ps = conn.prepareStatement(addMoDadDatatype);
			for (int i = 0; i < datatypelist.size(); i++) {
				if (StringUtil.isObjNullOrEmpty(datatypelist.get(i).getGeneral_dt())) {
					continue;
				}
				MoDadDatatype dt = datatypelist.get(i);
				ps.setString(1, dt.getGeneral_dt());
				ps.setString(2, dt.getDb2_dt());
				ps.setString(3, dt.getOracle_dt());
				ps.setString(4, dt.getMysql_dt());
				ps.addBatch();
			}
			psdel.executeBatch();
			upn = ps.executeBatch();
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if (ps != null) {
					ps.clearBatch();
					ps.close();
				}
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * Replaces account columns keyed by account type plus column code. Both batches are flushed
	 * every 500 rows within one transaction committed at the end. Success is signalled by
	 * returning normally and failure by RuntimeException; the returned array is not assigned and
	 * stays null.
	 */
	public int[] saveMoDadAcctColumn(List<MoDadAcctColumn> list) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement psadd = null;
		PreparedStatement psdel = null;
		try {
			conn.setAutoCommit(false);
			String deletesql = "DELETE FROM mo_dad_acct_column WHERE ACCT_TYPE = ? AND COLUMN_CODE = ? ";
			psdel = conn.prepareStatement(deletesql);
			int delcount = 0;
			for (MoDadAcctColumn delcl : list) {
				if (StringUtil.isObjNullOrEmpty(delcl.getColumn_code())) {
					continue;
				} else {
					delcount++;
					psdel.setString(1, delcl.getAcct_type());
					psdel.setString(2, delcl.getColumn_code());
					psdel.addBatch();
					// Every 500th row runs the pending batch and prepares a fresh statement. For
					// 1200 rows, batches run at 500 and 1000, and the last 200 run in the check
					// after the loop. For exactly 1000 rows nothing is pending, so that check is
					// skipped.
					if (delcount % 500 == 0) {
						psdel.executeBatch();
						System.out.println("删除数据列500");
						conn.setAutoCommit(false);
						psdel = conn.prepareStatement(deletesql);
					}
				}
			}
			if (delcount % 500 != 0) {
				psdel.executeBatch();
				System.out.println("删除完成");
			}

			String addsql = "INSERT INTO\tmo_dad_acct_column(ACCT_TYPE,COLUMN_SEQ,COLUMN_NAME,"
							+ "COLUMN_CODE,DATA_TYPE,MANDATORY,IN_TAB_COLUMN,IN_TAB_KEY,ASN_BIZ_TAB_COLUMN, "
							+ "ASN_BIZ_TAB_KEY,BIZ_B_TAB_COLUMN,BIZ_B_TAB_KEY,BIZ_P_TAB_COLUMN, BIZ_P_TAB_KEY,"
							+ "ORG_TAB_COLUMN,ORG_TAB_KEY,PRD_TAB_COLUMN,PRD_TAB_KEY,USER_FLAG) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			psadd = conn.prepareStatement(addsql);
			int addcount = 0;
			for (MoDadAcctColumn addcl : list) {
				if (StringUtil.isObjNullOrEmpty(addcl.getColumn_code())) {
					continue;
				}
				addcount++;
				psadd.setString(1, addcl.getAcct_type());
				psadd.setInt(2, Integer.parseInt(addcl.getColumn_seq()));
				psadd.setString(3, addcl.getColumn_name());
				psadd.setString(4, addcl.getColumn_code());
				psadd.setString(5, addcl.getData_type());
				psadd.setString(6, addcl.getMandatory());
				psadd.setString(7, addcl.getIn_tab_column());
				psadd.setString(8, addcl.getIn_tab_key());
				psadd.setString(9, addcl.getAsn_biz_tab_column());
				psadd.setString(10, addcl.getAsn_biz_tab_key());
				psadd.setString(11, addcl.getBiz_b_tab_column());
				psadd.setString(12, addcl.getBiz_b_tab_key());
				psadd.setString(13, addcl.getBiz_p_tab_column());
				psadd.setString(14, addcl.getBiz_p_tab_key());
				psadd.setString(15, addcl.getOrg_tab_column());
				psadd.setString(16, addcl.getOrg_tab_key());
				psadd.setString(17, addcl.getPrd_tab_column());
				psadd.setString(18, addcl.getPrd_tab_key());
				// USER_FLAG is forced to "1" for imported account columns, whatever the sheet
				// contains.
				psadd.setString(19, "1");
				psadd.addBatch();
				if (addcount % 500 == 0) {
					psadd.executeBatch();
					System.out.println("新增500列");
					conn.setAutoCommit(false);
					psadd = conn.prepareStatement(addsql);
				}

			}
			if (addcount % 500 != 0) {
				psadd.executeBatch();
				System.out.println("新增完成");
			}
			// All flushed delete and insert batches become visible together here, or are rolled
			// back together in the catch.
			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
				if (psadd != null) {
					psadd.clearBatch();
					psadd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * Replaces normal columns, but the delete is keyed by table only. Every stored column of each
	 * table named in the sheet is removed, so columns missing from the sheet disappear. Rows
	 * without a column code neither trigger the delete nor get inserted.
	 */
	public int[] saveMoDadNormColumn(List<MoDadNormColumn> nmlist) {
		Connection conn = ConnectionDispenser.getConnection(null, false);
		int[] upn = null;
		PreparedStatement psadd = null;
		PreparedStatement psdel = null;
		try {
			conn.setAutoCommit(false);
			String deletesql = "DELETE FROM mo_dad_norm_column WHERE metadata_table = ? ";
			psdel = conn.prepareStatement(deletesql);
			int delcount = 0;
			for (MoDadNormColumn delcl : nmlist) {
				if (StringUtil.isObjNullOrEmpty(delcl.getColumn_code())) {
					continue;
				} else {
					delcount++;
					// The same table delete is queued once per column row; repeats after the first
					// remove nothing.
					psdel.setString(1, delcl.getMetadata_table());
					psdel.addBatch();
					if (delcount % 500 == 0) {
						psdel.executeBatch();
						System.out.println("删除数据列500");
						conn.setAutoCommit(false);
						psdel = conn.prepareStatement(deletesql);
					}
				}
			}
			if (delcount % 500 != 0) {
				psdel.executeBatch();
				System.out.println("删除完成");
			}

			String addsql = "insert into mo_dad_norm_column(METADATA_TABLE,COLUMN_SEQ,COLUMN_NAME,"
							+ "COLUMN_CODE,DATA_TYPE,TABLE_KEY,MANDATORY,USER_FLAG) values (?,?,?,?,?,?,?,?)";
			psadd = conn.prepareStatement(addsql);
			int addcount = 0;
			for (MoDadNormColumn addcl : nmlist) {
				if (StringUtil.isObjNullOrEmpty(addcl.getColumn_code())) {
					continue;
				} else {
					addcount++;
					psadd.setString(1, addcl.getMetadata_table());
					psadd.setInt(2, Integer.parseInt(addcl.getColumn_seq()));
					psadd.setString(3, addcl.getColumn_name());
					psadd.setString(4, addcl.getColumn_code());
					psadd.setString(5, addcl.getData_type());
					psadd.setString(6, addcl.getTable_key());
					psadd.setString(7, addcl.getMandatory());
					// Unlike the account-column save, the user flag is taken from the sheet as
					// given.
					psadd.setString(8, addcl.getUser_flag());
					psadd.addBatch();
					if (addcount % 500 == 0) {
						psadd.executeBatch();
						System.out.println("新增500列");
						conn.setAutoCommit(false);
						psadd = conn.prepareStatement(addsql);
					}
				}
			}
			if (addcount % 500 != 0) {
				psadd.executeBatch();
				System.out.println("新增完成");
			}

			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if (psdel != null) {
					psdel.clearBatch();
					psdel.close();
				}
				if (psadd != null) {
					psadd.clearBatch();
					psadd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upn;
	}

	/**
	 * 导出索引init文件
	 */
	@SuppressWarnings("unchecked")
	public void exportMoDadIndexSql() {
		// Writes a drop statement followed by a create statement for every stored index into
		// "<DBType>_index_init.sql", relative to the working directory, and offers it for
		// download. The file is flushed and closed in finally.
		BufferedWriter buff = null;
		String filename = DBType + "_index_init.sql";
		File file = new File(filename);
		try {
			List<MoDadIndex> indexlist = 
				(List<MoDadIndex>) commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.metadata.queryMoDadIndexAll",new HashMap<String,String>());
			buff = new BufferedWriter(new FileWriter(file));
			for (MoDadIndex mindex : indexlist) {
				// The inherited dropIndex and addIndex each return SQL text for one index, and the
				// two are written back to back with no separator added here.
				String di = dropIndex(mindex);
				String ai = addIndex(mindex);
				buff.write(di);
				buff.write(ai);
			}
			req.addRspFilePathName(file.getAbsolutePath(), filename);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(buff!=null){
					buff.flush();
					buff.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 导出sql初始化文件
	 */
	public void sqlExport() {
		// Generates "<DBType>_init.sql" with one create-table script per stored table. Account
		// tables are built from the shared account columns, filtered by
		// Acctcolumns2MedaDataColumns; other tables use their own normal columns.
		BufferedWriter buff = null;
		try {
			MetaDataBaseDao mdDao = new MetaDataBaseDao(commonDao);
			List<MoDadTable> tablelist = mdDao.queryMoDadTableAll(null);
			List<MoDadNormColumn> normcolumnlist = mdDao.queryNormColumnAll(null);
			List<MoDadAcctColumn> acctcolumnlist = mdDao.queryAcctColumnAll(null);
			mdDao.queryMoDadDatatypeAll(null);
			String filename = DBType + "_init.sql";
			File file = new File(filename);
			System.out.println("生成脚本" + file.getAbsolutePath());
			buff = new BufferedWriter(new FileWriter(file));
			SqlScriptGenerator ssg = new SqlScriptGenerator(commonDao);
			for (MoDadTable mt : tablelist) {

				List<MedaDataColumn> metacolumnlist = null;
				// Type "1" means an account table; every other type is treated as a normal table
				// and has its columns picked out of the full list by table code.
				if ("1".equals(mt.getTable_type())) {
					metacolumnlist = Acctcolumns2MedaDataColumns(mt, acctcolumnlist);
				} else {
					mt.setNormcolumns(getTableNormColumns(mt.getMetadata_table(), normcolumnlist));
					metacolumnlist = change2medacolumn(mt.getNormcolumns());
				}
				// Tables that end up with no columns are skipped, so no empty create statement is
				// written.
				if (metacolumnlist == null || metacolumnlist.isEmpty()) {
					continue;
				}
				String createtablesql = ssg.generate(mt, metacolumnlist);
				buff.write(createtablesql);
			}
			req.addRspFilePathName(file.getAbsolutePath(), filename);
		} catch (Exception e) {
			catchException(e);
		}finally{
			try {
				if(buff!=null){
					buff.flush();
					buff.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 导出表Excel
	 */
	public void exportMoDadTableExcel() {
		// Exports tables, normal columns and account columns as three sheets in one timestamped
		// zip. The zip uses the same directory and naming as the PDM import, so files from both
		// paths in the same minute share a name. Index, domain and data-type sheets are exported
		// by their own actions.
		try {
			MetaDataBaseDao mdDao = new MetaDataBaseDao(commonDao);
			List<MoDadTable> tablelist = mdDao.queryMoDadTableAll(null);
			List<MoDadNormColumn> normcolumnlist = mdDao.queryNormColumnAll(null);
			List<MoDadAcctColumn> acctcolumnlist = mdDao.queryAcctColumnAll(null);

			Map<String, List> rsmap1 = new HashMap<String, List>();
			rsmap1.put("MetaData_Table_Model", tablelist);
			rsmap1.put("MetaData_NormColumn_Model", normcolumnlist);
			rsmap1.put("MetaData_AcctColumn_Model", acctcolumnlist);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			String zipName = format.format(new Date());
			zipName = "metadata" + zipName + ".zip";
			File f = new File(FileUtil.getHomePath() + "data" + File.separator + "metadata");
			if (!f.exists()) {
				f.mkdir();
			}

			String zipPath = FileUtil.getHomePath() + "data" + File.separator + "metadata" + File.separator + zipName;
			System.out.println("压缩文件路径:" + zipPath);
			this.generateExcelZipFile(rsmap1, zipPath);
			this.req.addRspFilePathName(zipPath, zipName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads any of six optional uploaded sheets in a fixed order: tables, normal columns, account
	 * columns, indexes, domains, data types. Each save commits its own transaction, so a failure
	 * in a later sheet leaves earlier sheets saved while the page still reports failure.
	 */
	public void importMetaTableExcel() {
		String retCode = "";
		String retMessage = "";
		String forwardUrl = "";
		String callbackType = "";
		String navTabId = "";
		try {
			Element ele = req.getReqData();
			Element normcolumn = ele.getChild("moDadNormColumn_excel");
			Element acctcolumn = ele.getChild("moDadAcctColumn_excel");
			Element etable = ele.getChild("moDadTable_excel");
			Element moDadIndex = ele.getChild("moDadIndex_excel");
			Element moDadDomain = ele.getChild("moDadDomain_excel");
			Element moDadDatatype = ele.getChild("moDadDatatype_excel");

			// A sheet is processed only when its file element is present. The sheet name passed to
			// ExcelUtil must match the export names so exported zips can be re-imported.
			if (etable != null) {
				String tablefileid = etable.getAttributeValue("fileid");
				BimisFile tableFile = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long
						.parseLong(tablefileid));
				List<MoDadTable> tablelist = ExcelUtil.importSimpleExcel("MetaData_Table_Model",
						tableFile, MoDadTable.class);
				// saveMoDadTable reports failure by returning null instead of throwing, so it is
				// converted to an exception here to reach the failure response. The other saves
				// throw on their own.
				if (saveMoDadTable(tablelist) == null) {
					throw new Exception("保存表信息失败");
				}
			}

			if (normcolumn != null) {
				String normcolumnfileid = normcolumn.getAttributeValue("fileid");
				BimisFile normColumnFile = BimisFile.getInfo(JrafSession.getCurrentRootSession(),
						Long.parseLong(normcolumnfileid));
				List<MoDadNormColumn> normcolumnlist = ExcelUtil.importSimpleExcel(
						"MetaData_NormColumn_Model", normColumnFile, MoDadNormColumn.class);
				saveMoDadNormColumn(normcolumnlist);
			}

			if (acctcolumn != null) {
				String acctcolumnfileid = acctcolumn.getAttributeValue("fileid");
				BimisFile acctColumnFile = BimisFile.getInfo(JrafSession.getCurrentRootSession(),
						Long.parseLong(acctcolumnfileid));
				List<MoDadAcctColumn> acctcolumnlist = ExcelUtil.importSimpleExcel(
						"MetaData_AcctColumn_Model", acctColumnFile, MoDadAcctColumn.class);
				saveMoDadAcctColumn(acctcolumnlist);
			}
			if (moDadIndex != null) {
				String fileid = moDadIndex.getAttributeValue("fileid");
				BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
				List<MoDadIndex> list = ExcelUtil.importSimpleExcel("MetaData_Index_Model", file, MoDadIndex.class);
				saveMoDadIndex(list);
			}
			if (moDadDomain != null) {
				String fileid = moDadDomain.getAttributeValue("fileid");
				BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
				List<MoDadDomain> list = ExcelUtil.importSimpleExcel("MetaData_Domain_Model", file, MoDadDomain.class);
				saveMoDadDomain(list);
			}
			if (moDadDatatype != null) {
				String fileid = moDadDatatype.getAttributeValue("fileid");
				BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
				List<MoDadDatatype> list = ExcelUtil.importSimpleExcel("MetaData_Datatype_Model", file, MoDadDatatype.class);
				saveMoDadDatatype(list);
			}
			// The success fields are set only after every present sheet has been saved without an
			// exception.
			retCode = "200";
			retMessage = "导入成功";
			callbackType = "closeCurrent";
			navTabId = "";
			forwardUrl = "";
		} catch (Exception e) {
			e.printStackTrace();
			retCode = "300";
			retMessage = "系统错误，导入失败";
		}
		try {
			this.req.addRspData("retCode", retCode);
			this.req.addRspData("retMessage", retMessage);
			this.req.addRspData("navTabId", navTabId);
			this.req.addRspData("callbackType", callbackType);
			this.req.addRspData("forwardUrl", forwardUrl);
		} catch (JDOMException e) {
			catchException(e);
		}
	}

	/**
	 * 导出索引基本信息excel
	 */
	@SuppressWarnings("unchecked")
	public void exportMoDadIndexExcel() {
		// Exports all index definitions to one Excel sheet. The download name is a fixed label
		// plus the extension of the file ExcelUtil produced.
		try {
			List list = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.metadata.queryMoDadIndexAll",
							new HashMap<String, String>());
			List<List<Object>> exportObjects = new ArrayList<List<Object>>();
			exportObjects.add(list);
			String excelfilename = ExcelUtil.exportExcelWithObject(exportObjects, null, "MetaData_Index_Model",
							"MetaData_Index_Model");
			// The extension is taken from the last dot of the generated path, so the download
			// keeps the real file type while its displayed name changes.
			String filename = "元数据索引信息"
							+ excelfilename.substring(excelfilename.lastIndexOf("."));
			this.req.addRspFilePathName(excelfilename, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导出数据域excel
	 */
	@SuppressWarnings("unchecked")
	public void exportMoDadDomainExcel() {
		// Exports all domains with the same single-sheet pattern, using the domain sheet name that
		// importMetaTableExcel reads.
		try {
			List list = commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.metadata.queryMoDadDomainAll",
							new HashMap<String, String>());
			List<List<Object>> exportObjects = new ArrayList<List<Object>>();
			exportObjects.add(list);
			String excelfilename = ExcelUtil.exportExcelWithObject(exportObjects, null,
							"MetaData_Domain_Model", "MetaData_Domain_Model");
			String filename = "元数据-域信息"
							+ excelfilename.substring(excelfilename.lastIndexOf("."));
			this.req.addRspFilePathName(excelfilename, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导出数据类型信息excel
	 */
	@SuppressWarnings("unchecked")
	public void exportMoDadDatatypeExcel() {
		// Exports all data-type mappings with the same single-sheet pattern and the data-type
		// sheet name used on import.
		try {
			List list = commonDao
							.queryByNamedSqlForList(
											"com.valbetor.etl.mybatis.public.metadata.queryMoDadDatatypeAll",
											new HashMap<String, String>());
			List<List<Object>> exportObjects = new ArrayList<List<Object>>();
			exportObjects.add(list);
			String excelfilename = ExcelUtil.exportExcelWithObject(exportObjects, null,
							"MetaData_Datatype_Model", "MetaData_Datatype_Model");
			String filename = "元数据-数据类型信息"
							+ excelfilename.substring(excelfilename.lastIndexOf("."));
			this.req.addRspFilePathName(excelfilename, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行Meta Sql语句
	 */
	public void executeMetaSql() {
		// Runs SQL text from the request on a fresh connection. No status fields are written to
		// the response; errors go to catchException, and the first failure stops the remaining
		// statements.
		Statement st = null;
		Connection conn = null;
		try {
			conn = ConnectionDispenser.getConnection(null, false);
			String exesql = req.getReqDataStr("exesql");
			String[] sqls = exesql.split("_@_");
			st = conn.createStatement();
			for (String sql : sqls) {
				// Statements are separated by "_@_", and each part may hold several statements
				// split on ";". "A;B_@_C" runs A, B, then C. A trailing ";" adds nothing because
				// split drops the trailing empty entry. A ";" at position 0 is not split on, so
				// that part runs as written.
				if (sql.indexOf(";") > 0) {
					String[] sqlArr = sql.split(";");
					for (String s : sqlArr) {
						st.executeUpdate(s);
					}
				} else {
					st.executeUpdate(sql);
				}
			}
		} catch (Exception e) {
			catchException(e);
		}finally{
			try {
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				catchException(e);
			}
		}
	}
}
