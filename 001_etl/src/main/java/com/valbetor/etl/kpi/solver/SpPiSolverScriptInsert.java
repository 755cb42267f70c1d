/*
 * Stores generated solver scripts through a named MyBatis insert and numbers them per KPI code.
 * One shared instance is created by instance() and fetched by getInstance(), which returns null
 * until instance() has run, so that setup call must come first. insertSolverScript maps the info's
 * flag to a script type, advances the KPI's counter and passes everything to insertExecScript;
 * failures are logged, not thrown.
 */
package com.valbetor.etl.kpi.solver;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SpPiSolverScriptInsert {
    /**
     * Replaced by each instance() call, which also starts every sequence counter afresh.
     */
    private static SpPiSolverScriptInsert instance = null;
    // 各指标的脚本序号
    private Map<String, Integer> kpiSeqs = null;
    /**
     * Static, so each constructor call changes the DAO used by every instance.
     */
    private static CommonDao commonDao;
    private PubSimpleUtil psu;
    
    private String programName = "SpPiSolverScriptInsert";
	private String logCode = "";
	private String logDetail;
	//脚本类型1/2
	private String scriptType;
    
	public SpPiSolverScriptInsert(PkgUtil req,
			CommonDao commonDao) {
		SpPiSolverScriptInsert.commonDao = commonDao;
		psu = new PubSimpleUtil(req,commonDao);

		kpiSeqs = new HashMap<String, Integer>();
	}
	
	/**
	 * 获取本类实例
	 */
	public static SpPiSolverScriptInsert getInstance(){
		return instance;
	}
	
	/**
	 * 创建本类实例
	 */
	public static void instance(PkgUtil req,CommonDao commonDao,String areaNo){
		instance = new SpPiSolverScriptInsert(req,commonDao);
	}

	public void insertSolverScript(KpiSolverInfo info) {
		// Flag "0" means script type 1; any other flag, null included, means type 2.
		if ("0".equals(info.getFlag())) {
			scriptType = "1";
		} else {
			scriptType = "2";
		}

		// Counters run 1, 2, 3 per KPI code for the life of the instance; a number is used up even
		// when the script is empty and skipped, which leaves a gap.
		Integer seqNum = kpiSeqs.get(info.getKpiCode());
		if (seqNum == null) {// 第一条脚本
			seqNum = 1;
			kpiSeqs.put(info.getKpiCode(), seqNum);
		} else {
			seqNum = seqNum.intValue() + 1;
			kpiSeqs.put(info.getKpiCode(), seqNum);
		}

		int insertCode = insertExecScript(info.getDt(), info.getAreaNo(),
				info.getPaType(), scriptType, info.getKpiLevel(),
				seqNum, info.getKpiCode(), info.getExecScript(), info
						.getExecInfo());
		if (insertCode == -1) {
			logDetail = "Error:插入解析脚本出错出错,kpiCode="
					+ info.getKpiCode();
			psu.writeLog(info.getDt(), programName, "4", logCode, logDetail);
		}

	}

	private int insertExecScript(Date dataDate, String areaNo, String paType,
			String scriptType, int level, int seqNum, String kpiCode,
			String execScript, String execInfo) {
		// A null or empty script returns 0 without touching the database, the same code as a
		// successful insert.
		if (execScript == null || "".equals(execScript)) {
			// /脚本为空的不做处理
			return 0;
		}

		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("dataDate", dataDate);
		hashmap.put("areaNo", areaNo);
		hashmap.put("paType", paType);
		hashmap.put("scriptType", scriptType);// 1/2
		hashmap.put("level", level);
		hashmap.put("seqNum", seqNum);
		hashmap.put("kpiCode", kpiCode);
		hashmap.put("execScript", execScript);
		hashmap.put("execInfo", execInfo);

		// 插入解析脚本
		try {
			// Returns the DAO's insert count; a BimisException is printed and reported as -1.
			int insertCode = commonDao.insertByNamedSql(
					"com.valbetor.etl.mybatis.public.kpibase.insert_exec_script",
					hashmap);
			return insertCode;
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
