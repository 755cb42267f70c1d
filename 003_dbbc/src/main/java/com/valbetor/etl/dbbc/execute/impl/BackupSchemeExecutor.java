/*
 * Runs one backup scheme, chosen by its scheme strategy. TABLE exports each listed table with a
 * command built by DBDealFactory and packs the results with tar.sh, DB runs the factory's
 * full-backup shell script, and CUSTOM runs a configured program. Each step writes a detail row
 * under the inherited logid. execute maps any exception to -1 and leaves the summary row to call.
 */
package com.valbetor.etl.dbbc.execute.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.dbbc.deal.DBDealFactory;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;
import com.valbetor.etl.dbbc.execute.SchemeExector;
import com.valbetor.etl.dbbc.util.DateParamConverter;

import java.io.File;
import java.util.List;

import org.slf4j.LoggerFactory;

public class BackupSchemeExecutor extends SchemeExector {

    /**
     * Resolved once at class load from getETLHome; with home /opt/etl and batch B7 the fallback
     * backup path becomes /opt/etl/backup/B7.
     */
    private static final String DEFAULT_BACKUP_PATH = getETLHome() + File.separator + "backup" + File.separator;

    public static final String  BACKUP_PROGRAM_PATH = getETLHome() + File.separator +"bin"+File.separator;

    private static final String TAR_PROGRAM = BACKUP_PROGRAM_PATH+"tar.sh";

    
    /**
     * Parsed from the scheme's exec strategy and handed to the per-table command builder; text
     * other than FULL or INC throws before any table is listed.
     */
    public enum BackupStrategy {
        FULL,
        INC
    }
    
    public BackupSchemeExecutor(ETLContext context,CaDatScheme scheme) {
        super(context,scheme);
        // Assigns the inherited logger that executeProgram writes to.
        logger = LoggerFactory.getLogger(BackupSchemeExecutor.class);
    }
    
    public int execute() {
        logger.info("执行备份方案[{}]{}",scheme.getSchemeCode(),scheme.getSchemeName());
        int result = 0;
        try {
            String strategy = scheme.getSchemeStrategy();
            // A null strategy makes valueOf throw NullPointerException and unknown text throws
            // IllegalArgumentException; both end in the catch with result -1.
            SchemeStrategy st = SchemeStrategy.valueOf(strategy);
            switch (st) {
                case TABLE:
                    backupKeyTable();
                    break;
                case DB:
                    backupFullDB();
                    break;
                case CUSTOM:
                    backupCustomize();
                    break;
            }
            // Commits the detail rows written by the branch; on an exception the catch below
            // commits the rows already written.
            baseDao.commit();
        } catch (Exception e) {
            result = -1;
            logger.error("执行备份失败！", e);
            try {
                baseDao.commit();
            } catch (Exception ce) {
                logger.error("执行备份失败！", ce);
            }
        }
        return result;
    }
   
    private void backupKeyTable() {
        String batchNo  = context.getEtlParameter().getBatchNo();
        String schemeCode = scheme.getSchemeCode();
        String schemeType = scheme.getSchemeType();
        String strategy = scheme.getExecStrategy();
        String execFreq = scheme.getExecFrequency();
        String backupPath = scheme.getBackupPath();
        BackupStrategy bs = BackupStrategy.valueOf(strategy);
        List<CaDatSchemeTable> tables = baseDao.queryCaDatSchemeTables(schemeCode, schemeType);
        if(StringUtils.isBlank(backupPath)){
            backupPath=DEFAULT_BACKUP_PATH+batchNo;
        }
        StringBuilder zipFile = new StringBuilder(32);
        // For batch B7, frequency D and strategy FULL the archive is named
        // B7_tables_D_FULL.tar.gz.
        zipFile.append(batchNo).append("_tables_").append(execFreq).append("_").append(strategy).append(".tar.gz");
        DateParamConverter dateParamConverter = new DateParamConverter(context.getEtlParameter()); 
        boolean flag =true;
        for (CaDatSchemeTable table : tables) {
            String[]  command = DBDealFactory.getInstance(context).getBackupKeyTableCommand(table, bs, dateParamConverter, batchNo,backupPath,scheme);
            // A failed table is recorded and the loop moves on, so every table is tried and flag
            // remembers that one failed.
            try {
                executeProgram(command);
                baseDao.writeLogDetail(logid, "执行备份成功！", table.getTableName(),  SUCCESS);
            } catch (Exception e) {
                baseDao.writeLogDetail(logid, "执行备份失败！" + e.getMessage(), table.getTableName(),  FAILURE);
                flag=false;
            }
        }
        // Pack the exported table files of this batch into one archive
        String[]  command = new String[]{"/bin/bash", TAR_PROGRAM,batchNo,backupPath,zipFile.toString()};
        // The archive step runs even when some tables failed; its own failure also clears flag.
        try {
            executeProgram(command);
            baseDao.writeLogDetail(logid, "执行压缩备份文件成功！", zipFile.toString(),  SUCCESS);
            logger.info("执行压缩备份文件成功"+zipFile.toString());
        } catch (Exception e) {
            baseDao.writeLogDetail(logid, "执行压缩备份文件失败！" + e.getMessage(), zipFile.toString(),  FAILURE);
            logger.info("执行压缩备份文件失败"+zipFile.toString());
            flag=false;
        }
        // Thrown only after every table and the archive step have their detail rows, so execute
        // still commits those rows.
        if(!flag)
            throw new RuntimeException("执行备份失败！");
    }
    
    private void backupFullDB() throws Exception {
        String strategy = scheme.getExecStrategy();
        String backupPath = scheme.getBackupPath();
        String backupFreq = scheme.getExecFrequency();
        String batchNo = context.getEtlParameter().getBatchNo();
        if(StringUtils.isBlank(backupPath)){
            backupPath=DEFAULT_BACKUP_PATH+batchNo;
        }
       
        // The script receives the backup path, exec strategy and frequency as positional
        // arguments; the strategy is not checked against BackupStrategy here.
        String[] command = new String[] { "/bin/bash", DBDealFactory.getInstance(context).getFullBackupShellFile(), backupPath, strategy, backupFreq };
        try {
            executeProgram(command);
            baseDao.writeLogDetail(logid, "执行备份库成功！");
            logger.info("执行备份库成功");
        } catch (Exception e) {
            baseDao.writeLogDetail(logid, "执行备份库失败！" + e.getMessage());
            logger.info("执行备份库失败");
            // Rethrown so execute reports -1; execute commits the detail row in its catch.
            throw e;
        }
    }

    private void backupCustomize() throws Exception {
        String program = scheme.getCustomProgram();
        if (StringUtils.isBlank(program)) {
            baseDao.writeLogDetail(logid, "自定义备份程序为空！");
            throw new RuntimeException("自定义备份程序为空！");
        }
        // A single-element array makes the whole string the program path, so arguments separated
        // by spaces inside it are not split off.
        String[] command = new String[] { program };
        try {
            executeProgram(command);
            baseDao.writeLogDetail(logid, "执行自定义备份成功！");
        } catch (Exception e) {
            baseDao.writeLogDetail(logid, "执行自定义备份失败！" + e.getMessage());
            logger.info("执行自定义备份失败!");
            throw e;
        }
    }
    
    
    
 
}
