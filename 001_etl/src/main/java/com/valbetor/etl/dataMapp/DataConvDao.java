/*
 * Deletes mapping rows for an ETL task through named SQL statements. The statements run on a
 * CommonDao bound to the current root session when the DAO is built. The key-based deletes pack
 * their keys into a map under lowercase names; the task-code delete passes the code alone as the
 * parameter.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;

import java.util.HashMap;
import java.util.Map;

public class DataConvDao {

	CommonDao commonDao;

	public DataConvDao() {
		commonDao = new CommonDao(JrafSession.getCurrentRootSession());
	}

	public void delCaEtlDtdMappByKey(String taskcode, String targetcolumn) throws BimisException {

		Map<String, String> map = new HashMap<String, String>();
		map.put("taskcode", taskcode);
		map.put("targetcolumn", targetcolumn);

		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_mapp_key", map);
	}

	public void delCaEtlDtdByTaskCode(String taskcode) throws BimisException {

		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_key", taskcode);
	}

	public void delCaEtlDtdSrcByTaskCode(String taskcode, String srcObj) throws BimisException {

		// The map keys taskcode and srcobj must match the parameter names the named statement
		// reads.
		Map<String, String> map = new HashMap<String, String>();
		map.put("taskcode", taskcode);
		map.put("srcobj", srcObj);
		commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_src_key", map);
	}

}
