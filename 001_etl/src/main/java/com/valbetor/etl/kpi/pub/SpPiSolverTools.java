/*
 * Reads a concurrency flag from the database through a named query and returns it as an int,
 * giving 0 when the query fails, returns no rows or has a null value.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpPiSolverTools {
  

	/**
	 * 查询所并发的标志
	 * @param commonDao
	 * @return 可能返回0 或者 1,默认为串行
	 */
	public static int queryConcurrenceFlag(CommonDao commonDao){
		int concurrenceFlag = 0;
		HashMap<String,String> hashmap = new HashMap<String, String>();
		hashmap.put("id",UUID.randomUUID().toString());
		try {
			List<Map> prFlag =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpibase.query_kpi_pallrun_flag", hashmap);
			if (prFlag.size() > 0) {
				// Only the first row's paravalue is read; a non-numeric value makes parseInt throw
				// NumberFormatException, which the catch below does not handle.
				Object para_value = prFlag.get(0).get("paravalue");
				if (para_value != null) {
					concurrenceFlag = Integer.parseInt(para_value.toString());
				}
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return concurrenceFlag;
	}
}
