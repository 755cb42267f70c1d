/*
 * Runs a DB2 reorg on each table listed for the scheme through DealDb2 and writes one detail row
 * per table under logid. A table's failure is logged and the loop continues, so it never changes
 * the result. A -1 comes from exceptions outside the per-table try, such as the table query or the
 * commit, and then nothing is committed here.
 */
package com.valbetor.etl.dbbc.execute.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.dbbc.deal.DealDb2;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeTable;
import com.valbetor.etl.dbbc.execute.SchemeExector;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReorgSchemeExecutor extends SchemeExector {
    

    public ReorgSchemeExecutor(ETLContext context,CaDatScheme scheme) {
        super(context,scheme);
    }
    
    /**
     * This private field hides the inherited logger, which stays unassigned; the class never calls
     * executeProgram, which would need it.
     */
    private Logger logger = LoggerFactory.getLogger(BackupSchemeExecutor.class);
    
    @Override
    public int execute() {
        logger.info("执行DB2重组reorg方案",scheme.getSchemeCode(),scheme.getSchemeName());
        int result = 0;
        try {
            reorgTable();
            baseDao.commit();
        } catch (Exception e) {
            result = -1;
            logger.error("执行备份失败！", e);
        }
        return result;
    }
    private void reorgTable() {
        String schemeCode = scheme.getSchemeCode();
        String schemeType = scheme.getSchemeType();
        List<CaDatSchemeTable> tables = baseDao.queryCaDatSchemeTables(schemeCode, schemeType);
        DealDb2   dealDb2 = new DealDb2(context);
        // The status strings 1 and 0 written below match the base class's SUCCESS and FAILURE
        // values.
        for (CaDatSchemeTable table : tables) {
            String tableName =table.getTableName();
            try {
                dealDb2.reorgTable(tableName);
                logger.info(tableName + "清理成功！");
                baseDao.writeLogDetail(logid, tableName + "清理成功！", tableName,  "1");
            } catch (Exception e) {
                logger.info(tableName + "清理失败！");
                baseDao.writeLogDetail(logid, tableName + "清理失败！" + e.getMessage(),  tableName, "0");
            }
        }
    }

}
