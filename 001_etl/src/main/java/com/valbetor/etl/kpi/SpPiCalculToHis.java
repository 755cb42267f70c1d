/*
 * Copies computed KPI results into history tables once a calculation finishes. canlculToHis runs
 * named SQL statements in a fixed order. For person data (c_type 2 or 3) the order is detail
 * delete, detail insert, indicator delete, indicator insert. For organisation data (c_type 1 or 3)
 * the order is delete, then insert. Area "0000" selects statements that take only the data date;
 * any other area also passes areaNo. A failed step is logged through PubSimpleUtil and the next
 * step still runs.
 */
package com.valbetor.etl.kpi;

import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 机构及个人指标计算完成之后转入历史表
 */
public class SpPiCalculToHis {
	
	private CommonDao commonDao;
	
	private PubSimpleUtil psu;	

	/**
	 * Message buffer reused for each log call. It is held in a field, so concurrent calls on one
	 * instance would share it.
	 */
	private String logDetail;
	private String programName = "SpPiCalculToHis";
	
	public SpPiCalculToHis(PkgUtil req, CommonDao commonDao) {
		super();
		this.commonDao = commonDao;
		this.psu = new PubSimpleUtil(req, commonDao);
	}

	/**
	 * 将指标计算结果转入历史表
	 * @param dt
	 * @param areaNo
	 * @param c_type
	 */
	public void canlculToHis(Date dt, String areaNo, int c_type) {
		// Writes a start entry at level "2" and error entries at level "4". For example, c_type 1
		// runs only the two organisation statements, while c_type 3 runs all six. A c_type outside
		// 1–3 writes only the start entry.
		int code;
		logDetail = "开始指标数据入库";
		psu.writeLog(dt, programName, "2", "", logDetail);	
		
		if("0000".equals(areaNo)) // 算总行是全部删除，算分行是根据地区号删除
		{
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_person_detail");
				if(code == -1)
				{
					logDetail = "Error:删除人员业绩归属明细数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_his_person_detail");
				if(code == -1)
				{
					logDetail = "Error:插入人员业绩归属明细数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_person");
				if(code == -1)
				{
					logDetail = "Error:删除人员指标数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_person");
				if(code == -1)
				{
					logDetail = "Error:插入人员指标数据入历史表出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
		

			if(c_type == 1 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_org");
				if(code == -1)
				{
					logDetail = "Error:删除机构指标数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 1 || c_type == 3)
			{
				code = this.dataOperation(dt, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_org");
				if(code == -1)
				{
					logDetail = "Error:插入机构指标数据入历史表出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			
		}else{
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_person_detail");
				if(code == -1)
				{
					logDetail = "Error:删除人员业绩归属明细数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_his_person_detail");
				if(code == -1)
				{
					logDetail = "Error:插入人员业绩归属明细数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_person");
				if(code == -1)
				{
					logDetail = "Error:删除人员指标数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 2 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_person");
				if(code == -1)
				{
					logDetail = "Error:插入人员指标数据入历史表出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
		

			if(c_type == 1 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.del_kpi_org");
				if(code == -1)
				{
					logDetail = "Error:删除机构指标数据出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
			if(c_type == 1 || c_type == 3)
			{
				code = this.dataOperation(dt, areaNo, "com.valbetor.etl.mybatis.public.kpicalcul.insert_kpi_org");
				if(code == -1)
				{
					logDetail = "Error:插入机构指标数据入历史表出错";
					psu.writeLog(dt, programName, "4", "", logDetail);	
				}
			}
		}
	}
	
	//按数据日期执行数据操作（总行的）
	private int dataOperation(Date dataDate, String nameSqlId)
	{
		// Both the delete and the insert statements go through deleteByNamedSql, and its count is
		// returned. -1 means BimisException was caught. A count of 0 is not treated as an error by
		// the caller.
		HashMap<String,String> hashmap =new HashMap<String,String>();
		hashmap.put("dataDate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		try {
			int code = commonDao.deleteByNamedSql(nameSqlId, hashmap);
			return code;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	// 分行的需要根据地区号
	private int dataOperation(Date dataDate, String areaNo , String nameSqlId)
	{
		// Same as the date-only overload, but it also binds areaNo so the statements can be
		// limited to one area.
		HashMap<String,String> hashmap =new HashMap<String,String>();
		hashmap.put("dataDate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		hashmap.put("areaNo", areaNo);
		try {
			int code = commonDao.deleteByNamedSql(nameSqlId, hashmap);
			return code;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
