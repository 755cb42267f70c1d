/*
 * A Runnable that executes one SQL script for an area, assessment type and sequence number, and
 * records its progress. run logs a start entry, stamps the script's execution time through a named
 * update, runs the raw script on the connection of the DAO's SqlSession, then marks the script
 * either failed or finished, logging each outcome. The helpers report failure by printing the
 * stack trace and returning -1, and run stops at the first -1. paName and logDetail are instance
 * fields rewritten during run, so running one instance on two threads at once would mix their log
 * messages.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

import org.apache.ibatis.session.SqlSession;

public class SpPiExecScriptUnits implements Runnable  {
    
    private CommonDao commonDao;
    private PubSimpleUtil psu;

    private String programName = "SpPiExecScriptUnits";
    private String logCode = "";
    private String logDetail;
    private String paName;
    private Date dt;
    private String areaNo;
    private String paType;
    private int seqNum;
    private String execScript;
    private String execInfo ;
    
    /**
     * Only stores its arguments and builds a PubSimpleUtil for logging; no database work happens
     * until run is called.
     */
    public SpPiExecScriptUnits(PkgUtil req, CommonDao commonDao, Date dt, String areaNo,  String paType, int seqNum, String execScript, String execInfo){
            this.commonDao = commonDao;
            this.psu = new PubSimpleUtil(req, commonDao);
            this.dt = dt;
            this.areaNo = areaNo;
            this.paType = paType;
            this.seqNum = seqNum;
            this.execScript = execScript;
            this.execInfo = execInfo;
    }
    
    @Override
    public void run() {
         
            // Only paType "10" gets the organisation assessment label; any other value, including
            // null, gets the staff assessment label.
            if ("10".equals(paType)) 
            	//机构考核
                this.paName = "机构考核";
            else
            	//人员考核
                this.paName = "人员考核";
                
            //写日志 开始计算指标
            this.logDetail = "开始" + paName + "指标计算.";                     
            // Within this class level "2" is used for progress entries and "4" for errors.
            this.psu.writeLog(this.dt, this.programName, "2", this.logCode, this.logDetail);

            //更新脚本执行时间
            int code = updateScritExecTime(this.dt, this.areaNo, this.paType,  String.valueOf(this.seqNum));
            // Only -1 stops the run; an update that matched no rows returns 0 and execution still
            // goes ahead.
            if (code == -1) {
                    //写日志 更新脚本执行时间出错
                    this.logDetail = "更新脚本执行时间出错.";
                    this.psu.writeLog(this.dt, this.programName, "2", this.logCode, this.logDetail);
                    return;
            }

            //执行脚本               
            int execCode= execScript(this.execScript);
            // execScript returns only 0 or -1, so the SQLCODE written in this message is always
            // -1.
            if (execCode == -1 ) {
                    // errorUpdateStatus swallows its own failure, so the error entry below is
                    // written even if marking the failure did not work.
                    errorUpdateStatus(this.dt, this.areaNo, paType, this.seqNum);
                    this.logDetail = "Error:执行语句: "+this.execScript+" 出错" +":AREA_NO="+ this.areaNo + ",PA_TYPE=" + paType + ",SCRIPT_TYPE=" + "1" + ",SEQ_NUM=" + this.seqNum + ":SQLCODE=" +  execCode;
                    this.psu.writeLog(this.dt, this.programName, "4", this.logCode, this.logDetail);
                    return;
            }

            
            //执行脚本成功        更新脚本完成时间
            int finishCode = finishUpdateStatus(this.dt, this.areaNo, paType, this.seqNum);
            // The script has already run at this point, so this failure only leaves the finish
            // status unrecorded.
            if (finishCode == -1) {
                    this.logDetail = "Error:更新脚本完成时间出错" +":AREA_NO="+ this.areaNo + ",PA_TYPE=" + paType + ",SCRIPT_TYPE=" + "1" + ",SEQ_NUM=" + this.seqNum + ":SQLCODE=" +  finishCode;
                    this.psu.writeLog(this.dt, this.programName, "4", this.logCode, this.logDetail);
                    return;
            }

            this.logDetail = this.execInfo + "成功.";
            this.psu.writeLog(this.dt, this.programName, "2", this.logCode, this.logDetail);
            
            this.logDetail = this.paName+"指标计算成功.";
            this.psu.writeLog(this.dt, this.programName, "2", this.logCode, this.logDetail);
            return;
    }


    //更新脚本执行时间
    private int updateScritExecTime(Date dataDate,String areaNo, String type,String seqNum) {               
	    // Every parameter is a string: today and the data date formatted yyyy-MM-dd, and seqNum
	    // already converted by the caller.
	    HashMap<String, String> hashmap = new HashMap<String, String>();
	    hashmap.put("curDate", ConcurrenceDateTools.format(new Date(), "yyyy-MM-dd"));
	
		hashmap.put("dataDate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		
		hashmap.put("areaNo", areaNo);
		 
		hashmap.put("type", type);
		
		hashmap.put("seqNum", seqNum);
		
	   	int code = 0;
		try {
			code = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_script_exec_time",hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		
		return code;
    }
    
	/**
	 * Runs script as one plain JDBC statement on the connection held by the DAO's SqlSession and
	 * returns 0, or -1 on any exception. The Statement is closed by try-with-resources, but the
	 * session and connection stay open and no commit or rollback is issued here.
	 */
	public int execScript(String script) {

		SqlSession sqlSession = commonDao.getSqlSession();
		Connection connection = sqlSession.getConnection();
			try (Statement st = connection.createStatement()) {
				st.execute(script);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;	

	}
   
    
    //执行脚本错误时 更新脚本状态
    private void  errorUpdateStatus(Date dataDate, String areaNo, String type, int seqNum) {

		// Unlike the other two updates this one sends no current date, and it has no return value,
		// so callers cannot tell whether it succeeded.
		HashMap<String, String> hashmap = new HashMap<String, String>();

		hashmap.put("dataDate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		
		hashmap.put("areaNo", areaNo);
		 
		hashmap.put("type", type);
		
		hashmap.put("seqNum", seqNum+"");
		
		try {
			commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_exec_error_status",hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
		}
    }
    
    //执行脚本成功 更新脚本完成时间
    private int finishUpdateStatus(Date dataDate, String areaNo,  String type, int seqNum) {
		
    	HashMap<String, String> hashmap = new HashMap<String, String>();

		// The keys here are lowercase (datadate, areano, seqnum), unlike the camelCase keys of the
		// other updates, and must match the names this named statement reads.
		hashmap.put("time", ConcurrenceDateTools.format(new Date(), "yyyy-MM-dd"));
		
		hashmap.put("datadate", ConcurrenceDateTools.format(dataDate, "yyyy-MM-dd"));
		
		hashmap.put("areano", areaNo);
		 
		hashmap.put("type", type);
		
		hashmap.put("seqnum", seqNum+"");
		
	   	int code = 0;
		try {
			code = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_exec_finish_status",hashmap);
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		
		return code;
		
	   
    }
}
