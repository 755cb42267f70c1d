/*
 * Command-line entry point that turns the arguments into a BackupClearParameter and runs the
 * facade singleton once. It then ends the JVM with SystemExitStatus SUCCESS or ERROR, depending on
 * whether execution threw.
 */
package com.valbetor.etl.dbbc;

import com.valbetor.etl.common.type.SystemExitStatus;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.dbbc.bean.BackupClearParameter;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库备份清理Main方法
 */
public class DBBackupClearMain {
	static Logger logger = null;

	public static void main(String[] args) {
		// Assigned here, before initParam runs, because initParam logs through it.
		logger = LoggerFactory.getLogger(DBBackupClearMain.class);
		logger.info("备份清理main参数：" + Arrays.toString(args));
		BackupClearParameter parameter = initParam(args);
		DBBackupClearFacade facade = DBBackupClearFacade.getInstance();
		facade.setParameter(parameter);
        try{
            facade.execute();
            logger.info("执行方案成功！");
            System.exit(SystemExitStatus.SUCCESS.getValue());
        }catch(Exception e){
            logger.error("执行方案失败！", e);
            System.exit(SystemExitStatus.ERROR.getValue());
        }

	}
	/**
	 * 初始化参数
	 */
	private static BackupClearParameter initParam(String[] args) {
		// args[0] is required and parsed as yyyy-MM-dd; with no args[1], the batch number is the
		// current time formatted as yyyyMMddHHmmss.
		String dateDateStr = args[0];
		String batchNo = null;
		if (args.length <= 1) {
			batchNo = DatetimeUtils.formatDate(new Date(),
					"yyyyMMddHHmmss");
		} else {
			batchNo = args[1];
		}
		// The optional third argument restricts schemes to one type; it stays null when absent.
		String schemeType = args.length > 2 ? args[2] : null;

		logger.info("备份清理参数："+dateDateStr+","+batchNo+","+schemeType);
		Date dataDate = DatetimeUtils.convertStrToDate(dateDateStr, "yyyy-MM-dd");

		BackupClearParameter parameter = new BackupClearParameter();
		parameter.setDataDate(dataDate);
		parameter.setBatchNo(batchNo);
		parameter.setSchemeType(schemeType);

		return parameter;
	}
}
