/*
 * Deletes one area's temporary KPI working data, choosing the tables by an assessment type code,
 * and writes a log entry through PubSimpleUtil when a step fails. clean is the only public entry
 * point. For type 10 it clears the organisation summary table. For type 20 it clears the person
 * detail table and then the person summary table. In both cases it then clears the
 * history-registration and script tables. Each private delete runs one named SQL statement through
 * CommonDao and turns a BimisException into -1, which clean treats as the signal to log and stop,
 * leaving later tables untouched.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 表清理服务类
 * 通过传入 paType和areaNo确定需要清理的数据，清理指标临时表，使用历史指标登记表，指标脚本表的数据。
 * paType：10－表示清理机构汇总临时表，20－表示清理人员临时表（先清理明细再清理汇总）。
 * 另外，paType为10或20时，都会继续清理使用历史指标登记表和指标脚本表的数据
 *
 */
public class SpPiSolverTableClean {
	private CommonDao commonDao;
	private PubSimpleUtil psu;
	

	/**
	 * Passed as the program name on every log entry, so these entries appear under SpPiSolverMain
	 * rather than under this class.
	 */
	private String programName = "SpPiSolverMain";
	/**
	 * Never reassigned, so every log entry this class writes carries an empty log code.
	 */
	private String logCode = "";
	/**
	 * Instance state written just before each log call, so concurrent clean calls on one instance
	 * would share it.
	 */
	private String logDetail;

	/**
	 * 构造方法
	 * @param req
	 * @param commonDao
	 */
	public SpPiSolverTableClean(PkgUtil req, CommonDao commonDao){
		this.commonDao = commonDao;
		psu = new PubSimpleUtil(req, commonDao);
	}

	/**
	 * 清理表数据
	 * @param dt
	 * @param areaNo
	 * @param paType
	 */
	public void clean(Date dt,String areaNo,String paType){
		int delCode;
		// The type is compared as a string, so null or any other value falls to the last branch,
		// which logs and returns without deleting anything.
		if("10".equals(paType)){
			//paType为10，先清理机构汇总临时表
			delCode = delTmpKpiOrg(areaNo);
			if(delCode==-1){
				logDetail = "Error:清除机构指标汇总临时表数据出错.";
				psu.writeLog(dt, programName, "4", logCode, logDetail);
				return;
			}
		}else if("20".equals(paType)){
			//paType为20，先清理机构明细（按人形式登记）临时表
			delCode = delTmpKpiPd(areaNo);
			if(delCode==-1){
				logDetail = "Error:清除人员指标机构明细临时表数据出错.";
				psu.writeLog(dt, programName, "4", logCode, logDetail);
				return;
			}
			//paType为20，再清理人员汇总临时表
			delCode = delTmpKpiPerson(areaNo);
			if(delCode==-1){
				logDetail = "Error:清除人员指标汇总临时表数据出错.";
				psu.writeLog(dt, programName, "4", logCode, logDetail);
				return;
			}
		}else{
			logDetail = "未定义的考核类型,PA_TYPE=" + paType;
			psu.writeLog(dt, programName, "2", logCode, logDetail);
			return;
		}
		
		//清理使用历史指标登记表
		delCode = delTmpKpiDateh(areaNo,paType);
		if(delCode==-1){
			logDetail = "Error:清除使用历史指标登记表数据出错.";
			psu.writeLog(dt, programName, "4", logCode, logDetail);
			return;
		}
		//清理指标脚本登记表
		delCode = delKpiScript(areaNo,paType);
		if(delCode==-1){
			logDetail = "Error:清除指标计算脚本登记表数据出错.";
			psu.writeLog(dt, programName, "4", logCode, logDetail);
			return;
		}
	}

	/**
	 * 清理机构指标汇总临时表
	 * @param areaNo
	 * @return
	 */
	private int delTmpKpiOrg(String areaNo){
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("areaNo"	, areaNo);
		int delCode;
		try {
			// Returns the affected row count, so a successful delete of zero rows gives 0; clean
			// stops only on -1.
			delCode = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.del_tmp_kpi_org", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			// -1 is the failure marker clean checks; the exception is printed but not rethrown, so
			// the caller learns of the error only through this value.
			return -1;
		}
		return delCode;
	}

	/**
	 * 清理人员指标机构明细临时表
	 * @param areaNo
	 * @return
	 */
	private int delTmpKpiPd(String areaNo){
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("areaNo"	, areaNo);
		int delCode;
		try {
			delCode = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.del_tmp_kpi_pd", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		return delCode;
	}

	/**
	 * 清理人员指标汇总临时表
	 * @param areaNo
	 * @return
	 */
	private int delTmpKpiPerson(String areaNo){
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("areaNo"	, areaNo);
		int delCode;
		try {
			delCode = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.del_tmp_kpi_person", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		return delCode;
	}

	/**
	 * 清理使用历史指标登记表
	 * @param areaNo
	 * @param paType
	 * @return
	 */
	private int delTmpKpiDateh(String areaNo,String paType){
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("areaNo"	, areaNo);
		// paType is added here, unlike the three temp-table deletes, which take only the area.
		hashmap.put("paType"	, paType);
		int delCode;
		try {
			delCode = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.del_tmp_kpi_dateh", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		return delCode;
	}

	/**
	 * 清理指标计算脚本登记表
	 * @param areaNo
	 * @param paType
	 * @return
	 */
	private int delKpiScript(String areaNo,String paType){
		HashMap<String,String> hashmap = new HashMap<String,String>();
		hashmap.put("areaNo"	, areaNo);
		hashmap.put("paType"	, paType);
		int delCode;
		try {
			delCode = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpipub.del_kpi_script", hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		return delCode;
	}
}
