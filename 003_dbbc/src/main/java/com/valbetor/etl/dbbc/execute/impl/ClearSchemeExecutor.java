/*
 * Runs one clear scheme, optionally preceded by the referenced backup scheme, which runs through a
 * nested BackupSchemeExecutor. The scheme strategy then picks the work: TABLE deletes each listed
 * table's data through DBDealFactory, DB does nothing, and CUSTOM runs a configured program.
 * Detail rows go under this executor's logid, and execute commits them after success and after
 * failure, returning 0 or -1.
 */
package com.valbetor.etl.dbbc.execute.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.BooleanCharacter;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.dbbc.deal.DBDealFactory;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;
import com.valbetor.etl.dbbc.execute.SchemeExector;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearSchemeExecutor extends SchemeExector {
    /**
     * Field initializers run after the super constructor returns, so this logger is ready when the
     * constructor copies it into the inherited field that executeProgram uses.
     */
    private Logger logger = LoggerFactory.getLogger(BackupSchemeExecutor.class);
    static enum ClearStrategy {
        ALL,
        COND
    }
    public ClearSchemeExecutor(ETLContext context, CaDatScheme scheme) {
        super(context,scheme);
        super.logger = logger;
    }

    public int execute() {
        logger.info("执行清理方案",scheme.getSchemeCode(),scheme.getSchemeName());
        int result = 0;
        try {
            String backupFirst = scheme.getBackupFirst();
            if(BooleanCharacter.getBoolean(backupFirst).isTrue()){
                // A failure of the backup is logged, and clearing does not go ahead.
                refBakcupScheme();
            }
            String strategy = scheme.getSchemeStrategy();
            SchemeStrategy st =SchemeStrategy.valueOf(strategy);
            switch (st) {
            case TABLE:
                clearKeyTable();
                break;
            // No work for DB, so such a scheme ends with result 0 and no detail rows of its own.
            case DB:
                break;
            case CUSTOM:
                clearCustomize();
                break;
            }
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
    
    // Runs the referenced backup scheme before clearing
    private void refBakcupScheme() {
        String backupScheme = scheme.getSchemeRef();
        ETLParameter parameter = context.getEtlParameter();
        // The referenced scheme is looked up as type B for the run's data date; if the lookup
        // yields null, the nested call throws a NullPointerException, which is wrapped below.
        CaDatScheme cds= baseDao.queryCaDatScheme(backupScheme, "B", parameter.getDataDate());
        // The nested executor has its own logid, so its summary and detail rows stay apart from
        // this clear scheme's rows.
        BackupSchemeExecutor excutor = new BackupSchemeExecutor(context, cds);
        // call runs the backup and writes its summary log row, as for a scheme run on its own
        try {
            excutor.call();
        } catch (Exception e) {
            logger.error("执行备份失败！", e);
            throw new RuntimeException("执行备份失败！", e);
        }
    }
    
    private void clearKeyTable() {
        String schemeCode = scheme.getSchemeCode();
        String schemeType = scheme.getSchemeType();
        String strategy = scheme.getExecStrategy();
        ClearStrategy cs = ClearStrategy.valueOf(strategy);
        List<CaDatSchemeTable> tables = baseDao.queryCaDatSchemeTables(schemeCode, schemeType);
        // A failing table is recorded and skipped: with three tables and one failure, two success
        // rows and one failure row are written, and the scheme result is not set to failure by it.
        for (CaDatSchemeTable table : tables) {
            StringBuilder sql = new StringBuilder(32);
            String tableName =table.getTableName();
            // This DELETE text is only stored in the success detail row; the deletion itself is
            // done by the factory's clearAll or clearCondition.
            sql.append("DELETE FROM ").append(tableName);
            try {
                switch (cs) {
                case ALL:
                    DBDealFactory.getInstance(context).clearAll(tableName, scheme);
                    break;
                case COND:
                    DBDealFactory.getInstance(context).clearCondition(tableName, scheme);
                    break;
                default:
                    throw new RuntimeException("未知的清理执行策略！");
                }
                logger.info(tableName + "清理成功！");
                baseDao.writeLogDetail(logid, tableName + "清理成功！", sql.toString() , SUCCESS);
            } catch (Exception e) {
                logger.info(tableName + "清理失败！");
                baseDao.writeLogDetail(logid, tableName + "清理失败！" + e.getMessage(),  tableName, FAILURE);
            }
        }
    }
    
    private void clearCustomize() {
        String program = scheme.getCustomProgram();
        if(StringUtils.isBlank(program)){
            baseDao.writeLogDetail(logid, "自定义清理程序为空！");
            throw new RuntimeException("自定义清理程序为空！");
        }
        String[]  command =  new String[]{program};
        try {
            executeProgram(command);
            baseDao.writeLogDetail(logid, "执行自定义清理成功！");
        } catch (Exception e) {
            // The failure is recorded and passed on, so the scheme result is set to failure.
            baseDao.writeLogDetail(logid, "执行自定义清理失败！" + e.getMessage());
            throw new RuntimeException("执行自定义清理失败！", e);
        }
    }

}
