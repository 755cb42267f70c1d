/*
 * Builds DDL text and reads live table structure for the metadata module. Two SQL templates are
 * fetched from sys_pub_diffsql by function type and the configured database type, then cached in
 * instance fields on first use: one drops an index, the other lists a table's columns. When no row
 * matches, each falls back to a MySQL form. getColumns runs the column template against the
 * database. getColumnsChanges compares that live map with the desired columns and wraps the ALTER
 * or CREATE statements from the string builders in an XML Data element. Other helpers map norm and
 * account metadata rows to MedaDataColumn objects.
 */
package com.valbetor.etl.metadata;

import com.valbetor.etl.entity.MedaDataColumn;
import com.valbetor.etl.entity.MoDadAcctColumn;
import com.valbetor.etl.entity.MoDadDatatype;
import com.valbetor.etl.entity.MoDadIndex;
import com.valbetor.etl.entity.MoDadNormColumn;
import com.valbetor.etl.entity.MoDadTable;
import com.valbetor.jraf.db.ConnectionDispenser;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

/**
 * 通用数据库元数据
 */
public class MedaDataBasicActor extends Actor implements MedaDataInterface{

	/**
	 * Drop-index template with $indexname$ and $tablename$ placeholders; stays null until
	 * getDropIndexsql succeeds, and dropIndex loads it lazily.
	 */
	private String dropIndexSql;
	/**
	 * Column-listing template with a $tablename$ placeholder; getColumns loads it lazily on its
	 * first call.
	 */
	private String getColumnsSql;
	
	/**
	 * 取得删除索引语句
	 */
	public void getDropIndexsql(){
		Connection conn = ConnectionDispenser.getConnection(null, false);
		// Only the first matching row is used; Drop_Index_Functype (4) selects the drop-index
		// template.
		String sql = "select exesql from sys_pub_diffsql where functype= ? and dbtype = ? ";
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(sql);
			ps.setBigDecimal(1, new BigDecimal(Drop_Index_Functype));
			// DBType is upper-cased in MedaDataInterface, so it is lowered here before matching
			// the dbtype column, e.g. MYSQL is looked up as mysql.
			ps.setString(2, DBType.toLowerCase());
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				dropIndexSql = rs.getString(1);
			}else{
				//默认取mysql
				dropIndexSql = "DROP INDEX $indexname$ ON $tablename$";
			}

		} catch (SQLException e) {
			// On failure the field keeps its previous value, so an empty template makes dropIndex
			// repeat this lookup on its next call.
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得取表字段语句
	 */
	public void getColumnsSql(){
		Connection conn = ConnectionDispenser.getConnection(null, false);
		String sql = "select exesql from sys_pub_diffsql where functype= ? and dbtype = ? ";
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(sql);
			ps.setBigDecimal(1, new BigDecimal(Get_Columns_Functype));
			ps.setString(2, DBType.toLowerCase());
			ResultSet rs = ps.executeQuery();
			// The MySQL fallback aliases information_schema columns to the labels getColumns
			// reads. It sets the key flag to '1' for PRI and '0' otherwise, and mandatory to 'N'
			// for NOT NULL and 'Y' otherwise. The datatype is the full column_type unless the type
			// is int or smallint, or has neither length nor precision.
			if(rs.next()){
				getColumnsSql = rs.getString(1);
			}else{
				//默认取mysql
				getColumnsSql = "select table_name as tablename ,"
						+ "column_name as columncode ,"
						+ "data_type as columntype, "
						+ "case when column_key='PRI' then '1' else '0' end as tablekey,"
						+ "case when is_nullable='NO' then 'N' else 'Y' end as mandatory,"
						+ "character_maximum_length as columndomain, "
						+ "case when data_type='int' or data_type ='smallint' then data_type " +
							"when character_maximum_length is null and numeric_precision is " +
							" null then data_type else column_type end datatype" +
								" from information_schema.columns where table_name = $tablename$";
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取字段长度
	 */
	public String getColumnDomain(String table, String column) {
		// The column must be given in upper case, because getColumns keys its map by upper-cased
		// codes; every call re-queries the whole table.
		return getColumns(table).get(column).getColumndomain();
	}

	/**
	 * 获取表所有字段
	 * @param table
	 * @return
	 */
	public Map<String,MedaDataColumn> getColumns(String table){
		Map<String, MedaDataColumn> clmap = new HashMap<String, MedaDataColumn>();
		// The template is fetched once per instance and reused for later tables.
		if(StringUtil.isObjNullOrEmpty(getColumnsSql)){
			getColumnsSql();
		}
		String querysql = getColumnsSql;
		//表名中的单引号转义后再拼入语句
		querysql = querysql.replaceAll("\\$tablename\\$", Matcher.quoteReplacement("'" + String.valueOf(table).replace("'", "''") + "'"));
		ResultSet rs = null;
		PreparedStatement ps;
		Connection conn = ConnectionDispenser.getConnection(null, false);
		try {
			ps = conn.prepareStatement(querysql);
			rs = ps.executeQuery();
			while (rs.next()) {
				MedaDataColumn mc = new MedaDataColumn();
				// Names, types and domains are upper-cased so later comparisons in
				// getColumnsChanges see one case.
				mc.setTablename(rs.getString("tablename").toUpperCase());
				String columncode = rs.getString("columncode").toUpperCase();
				mc.setColumncode(columncode);
				mc.setColumntype(rs.getString("columntype").toUpperCase());
				// columndomain is null for types without a character length, so it is only
				// upper-cased when present.
				String mcdomain = rs.getString("columndomain");
				if(mcdomain != null){
					mcdomain = mcdomain.toUpperCase();
				}
				mc.setColumndomain(mcdomain);
				String mandatory = rs.getString("mandatory").toUpperCase();
				String datetype = rs.getString("datatype");
				if(datetype != null){
				mc.setDatatype(datetype.toUpperCase());
				}
				mc.setTablekey(rs.getString("tablekey"));
				mc.setMandatory(mandatory);
				// Keyed by the upper-cased column code; a duplicate code would overwrite the
				// earlier entry.
				clmap.put(columncode, mc);
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On SQLException the columns read so far, possibly none, are returned.
		return clmap;
	}
	
	/**
	 * 获得主键字段
	 * @param table
	 * @return
	 */
	public List<String> getTableKey(String table){
		// Keeps the codes whose tablekey is "1"; order follows HashMap iteration, not column order
		// in the table.
		Map<String, MedaDataColumn> map= getColumns(table);
		List<String> list = new ArrayList<String>();
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, MedaDataColumn> e = (Map.Entry<String, MedaDataColumn>) it.next();
			MedaDataColumn m = e.getValue();
			if(table_key_yes.equals(m.getTablekey())){
				list.add(e.getKey());
			}
		}
		return list;
	}
	
	/**
	 * 添加主键
	 */
	public String addTablekey(String tablename, String tablekey, String keyName){
		// Key columns arrive as one comma-separated string, e.g. ("T", "A,B", "PK_T") gives ALTER
		// TABLE T ADD CONSTRAINT PK_T PRIMARY KEY(A,B).
		String addkeysql = "ALTER TABLE " + tablename + " ADD CONSTRAINT " + keyName + " PRIMARY KEY(" + tablekey + ")";
		return addkeysql;
	};
	
	/**
	 * 删除主键
	 */
	public String dropTablekey(String tablename) {
		String dropkeysql = "ALTER TABLE " + tablename + " DROP PRIMARY KEY";
		return dropkeysql;
	}
	
	/**
	 * 改变字段类型
	 */
	public String updateColumn(String tablename, String columncode,String datatype, String nullable){
		// nullable is appended verbatim; getColumnsChanges passes NULL or NOT NULL.
		String updateColsql = "ALTER TABLE " + tablename + " MODIFY " + columncode + " " + datatype + " " + nullable;
		return updateColsql;
	}
	
	/**
	 * 添加字段
	 */
	public String addColumn(String tablename, String columncode,String datatype, String nullable){
		String addColsql = "ALTER TABLE " + tablename + " ADD " + columncode + " " + datatype + " " + nullable;
		return addColsql;
	}

	/**
	 * 删除表
	 */
	public String dropTable(String tablename){
		String dropTablesql = "DROP TABLE " + tablename;
		return dropTablesql;
	}

	/**
	 * 添加表
	 */
	public String addTable(List<MedaDataColumn> list, Boolean repFlag,
			List<MoDadDatatype> datatypelist, Boolean isDrop) {
		// An empty or null column list yields null rather than an empty statement.
		if(list == null || list.isEmpty()){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// The table name comes from the first entry only; isDrop and repFlag are unboxed, so they
		// must not be null.
		if(isDrop){
			String droptable = dropTable(list.get(0).getTablename());
			sb.append(droptable + ";\n");
		}
		sb.append("CREATE TABLE " + list.get(0).getTablename() + "\n");
		sb.append("( \n");
		int n = 0;
		Map<String, String> datatypemap = new HashMap<String, String>();
		// With repFlag, builds a map from general type to this database's type, read from the bean
		// property named DBType lower-cased plus _dt, e.g. DBType MYSQL reads mysql_dt.
		if(repFlag){
			for(MoDadDatatype dt : datatypelist){
				String dbdt = DBType + "_DT";
				try {
					if(!datatypemap.containsKey(dt.getGeneral_dt())){
						String dbtype = (String)PropertyUtils.getProperty(dt, dbdt.toLowerCase());
						datatypemap.put(dt.getGeneral_dt().toUpperCase(),dbtype.toUpperCase());
					}
				} catch (Exception e) {
					// If a property read fails, that general type is skipped and its columns keep
					// their original type.
					e.printStackTrace();
				} 
			}
		}
		
		List<String> keylist = new ArrayList<String>();
		
		for(MedaDataColumn mdc : list){
			n ++;
			if(repFlag){
				String datatype = mdc.getDatatype().toUpperCase();
				// Types with a length keep it after mapping, e.g. VARCHAR(20) splits into VARCHAR
				// and (20), and the mapped type is prefixed to (20).
				if(datatype.indexOf("(") > 0){
					String dtype = datatype.substring( 0, datatype.indexOf("("));
					String domain = datatype.substring(datatype.indexOf("("));
					System.out.println("dype:"+dtype+";domain:"+domain);
					if(datatypemap.containsKey(dtype))
						mdc.setDatatype(datatypemap.get(dtype) + domain);
				}else{
					if(datatypemap.containsKey(datatype))
						mdc.setDatatype(datatypemap.get(datatype));
				}
			}
			sb.append("\t" + mdc.getColumncode() +" " + mdc.getDatatype());
			// A mandatory value of N means the column may not be null.
			if(column_mandatory_no.equalsIgnoreCase(mdc.getMandatory())){
				sb.append(" NOT NULL ");
			}
			// n counts columns so the last one gets no trailing comma.
			if(n == list.size()){
				sb.append("\n");
			}else{
				sb.append(",\n");
			}
			// Key columns are collected in list order so the primary key follows column order.
			if(table_key_yes.equals(mdc.getTablekey())){
				keylist.add(mdc.getColumncode());
			}
		}
		sb.append(" );\n");
		if(!keylist.isEmpty()){
			// The constraint is named PK_ plus the table name, matching getColumnsChanges.
			sb.append(addTablekey(list.get(0).getTablename(), StringUtils.join(keylist.toArray(), ","), "PK_"+list.get(0).getTablename()));
			sb.append(";\n");
		}
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * 添加索引
	 */
	public String addIndex(MoDadIndex mindex) {
		StringBuffer indexsql = new StringBuffer();
		indexsql.append("CREATE ");
		// An index flag of "1" adds the UNIQUE or CLUSTERED keyword; any other value leaves it
		// out.
		if(index_unique_yes.equals(mindex.getIndex_unique()))
			indexsql.append("UNIQUE ");
		if(index_clustered_yes.equals(mindex.getIndex_cluster()))
			indexsql.append("CLUSTERED  ");
		indexsql.append("INDEX "+mindex.getIndex_name()+" ON "+mindex.getMetadata_table()+"("+mindex.getIndex_column() +  ");\n");
		return indexsql.toString();
	}

	/**
	 * 删除索引sql
	 */
	public String dropIndex(MoDadIndex m) {
		// Loads the cached template on first use.
		if(StringUtil.isObjNullOrEmpty(dropIndexSql)){
			getDropIndexsql();
		}
		String sql = dropIndexSql;
		// Both placeholders are replaced at every occurrence in the template.
		sql = sql.replaceAll("\\$indexname\\$", m.getIndex_name());
		sql = sql.replaceAll("\\$tablename\\$", m.getMetadata_table());
		return sql + ";\n";
	}

	/**
	 * 通用表，字段对应
	 */
	public List<MedaDataColumn> change2medacolumn(List<MoDadNormColumn> normcolumns){
		// Only table, code, key flag, mandatory, data type and name are copied; columntype and
		// columndomain stay unset.
		List<MedaDataColumn> rlist = new LinkedList<MedaDataColumn>();
		for(MoDadNormColumn mc : normcolumns){
			MedaDataColumn mdc = new MedaDataColumn();
			mdc.setTablename(mc.getMetadata_table());
			mdc.setColumncode(mc.getColumn_code());
			mdc.setTablekey(mc.getTable_key());
			mdc.setMandatory(mc.getMandatory());
			mdc.setDatatype(mc.getData_type());
			mdc.setColumnname(mc.getColumn_name());
			rlist.add(mdc);
		}
		return rlist;
	}
	
	/**
	 * 账户表转换成通用表
	 */
	public List<MedaDataColumn> Acctcolumns2MedaDataColumns(MoDadTable mt,List<MoDadAcctColumn> acctcolumnlist){
		List<MedaDataColumn> rlist = new LinkedList<MedaDataColumn>();
		String acctType = mt.getAcct_type();
		// Account level selects which flag properties to read, e.g. level A reads a_column and
		// a_key from each account column.
		String acctLevel = mt.getAcct_level().toLowerCase();
		String acctColumn = acctLevel + "_column";
		String acctKey= acctLevel + "_key";
		for(MoDadAcctColumn amc : acctcolumnlist){
			try {
				String columnFlag = (String)PropertyUtils.getProperty(amc, acctColumn);
				String keyFlag = (String)PropertyUtils.getProperty(amc, acctKey);
				// A column is kept only when its account type matches the table's and its level
				// column flag is "1".
				if(acctType.equals(amc.getAcct_type()) && table_column_yes.equals(columnFlag)){
					MedaDataColumn mdc = new MedaDataColumn();
					mdc.setTablename(mt.getMetadata_table());
					mdc.setColumncode(amc.getColumn_code());
					// Any key flag other than "1" is stored as "0".
					if(table_column_yes.equals(keyFlag)){
						mdc.setTablekey(table_column_yes);
					}else{
						mdc.setTablekey(table_column_no);
					}
					mdc.setMandatory(amc.getMandatory());
					mdc.setDatatype(amc.getData_type());
					mdc.setColumnname(amc.getColumn_name());
					rlist.add(mdc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return rlist;
	}
	
	/**
	 * 取当前表的通用表字段
	 * @param metadata_table
	 * @param normcolumnlist
	 * @return
	 */
	public List<MoDadNormColumn> getTableNormColumns(String metadata_table,List<MoDadNormColumn> normcolumnlist){
		List<MoDadNormColumn> rlist = new LinkedList<MoDadNormColumn>();
		for(MoDadNormColumn nmc : normcolumnlist){
			// Matching is exact and case-sensitive.
			if(metadata_table.equals(nmc.getMetadata_table())){
				rlist.add(nmc);
			}
		}
		return rlist;
	}
	
	/**
	 * 在账户表字段中查找账户类型和字段编码相同的字段
	 * @param aclist
	 * @param mc
	 * @return
	 */
	public MoDadAcctColumn containsColumn(List<MoDadAcctColumn> aclist, MoDadAcctColumn mc){
		// Returns the first entry with the same account type and column code, or null when none
		// matches or the list is empty.
		if(aclist == null || aclist.isEmpty() )return null;
		for(MoDadAcctColumn mac : aclist){
			if(mac.getAcct_type().equals(mc.getAcct_type()) 
					&& mac.getColumn_code().equals(mc.getColumn_code()))
				return mac;
		}
		return null;
	}
	
	/**
	 * 取主键字段
	 */
	public List<String> containsTablekey(Map<String, MedaDataColumn> columns){
		// Unlike getTableKey, this works on a map the caller supplies and takes codes from the
		// values rather than the keys.
		List<String> keycolumns = new ArrayList<String>();
		Iterator<Map.Entry<String, MedaDataColumn>> it = columns.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, MedaDataColumn> et = it.next();
			MedaDataColumn mc = et.getValue();
			if(table_key_yes.equals(mc.getTablekey())){
				keycolumns.add(mc.getColumncode());
			}
		}
		return keycolumns;
	}
	
	/**
	 * 获得账户类型与字段顺序对应的最大值
	 */
	public Map<String,Integer> getAllMaxAcctColumnSeq(){
		Map<String,Integer> seqmap = new HashMap<String, Integer>();
		Connection conn = ConnectionDispenser.getConnection(null, false);
		// Gives one row per account type with its highest column_seq.
		String sql = "select max(column_seq),acct_type from mo_dad_acct_column group by acct_type";
		Statement s;
		try {
			s = conn.createStatement();
			ResultSet rs = s.executeQuery(sql);
			Integer n = 0;
			while(rs.next()){
				// getInt returns 0 when the maximum is SQL NULL.
				n = rs.getInt(1);
				String acctType = rs.getString(2);
				seqmap.put(acctType, n);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return seqmap;
	}
	
	/**
	 * 元数据打开的表字段和数据库实际表字段对比
	 * @param tablename
	 * @param newcolumns
	 * @param columns
	 * @return
	 */
	public Element getColumnsChanges(String tablename,Map<String, MedaDataColumn> newcolumns,Map<String,MedaDataColumn> columns){
		// newcolumns holds the desired columns and columns the live ones, both keyed by column
		// code; columns present only in the database produce no element.
		Element ret = new Element("Data");
		//数据库已有表进行比对
		if(!columns.isEmpty()){
			Iterator it = newcolumns.entrySet().iterator();
			if(newcolumns.isEmpty())return ret;
			
			boolean iskeychange = false;  //主键是否变更
			List<String> keyColumnlist = new ArrayList<String>();    //变更后的主键字段
			while(it.hasNext()){
				Map.Entry e = (Map.Entry) it.next();
				MedaDataColumn vmdc = (MedaDataColumn) e.getValue();
				MedaDataColumn dmdc = columns.get(e.getKey());
				String nullable = null;
				// Mandatory Y means nullable, so it maps to NULL and any other value to NOT NULL.
				if(column_mandatory_yes.equalsIgnoreCase(vmdc.getMandatory())){
					nullable = "NULL";
				}else{
					nullable = "NOT NULL";
				}
				
				// A column missing from the database becomes an addCol element; a new key column
				// also forces a primary-key rebuild.
				if(null == dmdc){
					//添加字段
					if(table_key_yes.equals(vmdc.getTablekey())){
						iskeychange = true;
					}
					Element addcol = new Element("addCol");
					ret.addContent(addcol);
					addcol.addContent(new Element("addcolsql").setText(addColumn(vmdc.getTablename(), vmdc.getColumncode(), vmdc.getDatatype(), nullable)));
					addcol.addContent(new Element("addcolcode").setText(vmdc.getColumncode()));
					addcol.addContent(new Element("addcolname").setText(vmdc.getColumnname()));
					addcol.addContent(new Element("addcoldt").setText(vmdc.getDatatype()));
					addcol.addContent(new Element("addcolnull").setText(vmdc.getMandatory()));
				}else{
					//判断是否要修改字段
					if(!vmdc.compairCol(dmdc)){
						//修改主键
						if(!vmdc.getTablekey().equalsIgnoreCase(dmdc.getTablekey())){
							// A changed key flag alone sets iskeychange; the continue below then
							// skips the column update when type and mandatory still match.
							iskeychange = true;
						}
						//修改字段
						if(vmdc.getDatatype().equalsIgnoreCase(dmdc.getDatatype()) && vmdc.getMandatory().equalsIgnoreCase(dmdc.getMandatory()))
							continue;
						Element updatecols = new Element("updateCol");
						ret.addContent(updatecols);
						// The updatecolname child carries the column code, not the column name.
						updatecols.addContent(new Element("updatecolsql").setText(updateColumn(vmdc.getTablename(), vmdc.getColumncode(), vmdc.getDatatype(), nullable)));
						updatecols.addContent(new Element("updatecolcode").setText(vmdc.getColumncode()));
						updatecols.addContent(new Element("updatecolname").setText(vmdc.getColumncode()));
						updatecols.addContent(new Element("updatecoldt").setText(vmdc.getDatatype()));
						updatecols.addContent(new Element("updatecolnull").setText(vmdc.getMandatory()));
					}
				}
			}
			//主键修改
			if(iskeychange){
				Element addkey = new Element("addKey");
				ret.addContent(addkey);
				// The existing primary key is dropped only when the database columns show key
				// columns.
				if(!containsTablekey(columns).isEmpty()){
					//删除主键语句
					addkey.addContent(new Element("dropkeysql").setText(dropTablekey(tablename)));
				}
				if(!newcolumns.isEmpty()){
					//添加主键语句
					keyColumnlist = containsTablekey(newcolumns);
					// The new key spans every desired column flagged "1", e.g. A and B give PK_T
					// over A,B.
					String addkeycol = StringUtils.join(keyColumnlist,",");
					addkey.addContent(new Element("addkeysql").setText(addTablekey(tablename, addkeycol, "PK_"+tablename)));
					addkey.addContent(new Element("addkeyname").setText("PK_"+tablename));
					addkey.addContent(new Element("addkeycol").setText(addkeycol));
				}
			}
		}else{
			//新增表
			Element addTable = new Element("addTable");
			ret.addContent(addTable);
			List<MedaDataColumn> list = new ArrayList<MedaDataColumn>();
			Iterator it = newcolumns.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry e = (Map.Entry) it.next();
				MedaDataColumn m = (MedaDataColumn) e.getValue();
				list.add(m);
			}
			// Without repFlag or isDrop the datatype list is not read, so null is passed.
			String addTablesql = addTable(list,false,null,false);
			addTable.setText(addTablesql);
		}
		return ret;
	}
}
