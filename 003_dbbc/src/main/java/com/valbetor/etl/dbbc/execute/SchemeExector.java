/*
 * Wraps each scheme run with a summary log row: call stamps it with the scheme, data date and
 * user, runs the subclass's execute, and writes the row and commits only on a zero result. A
 * non-zero result throws without writing the row. Subclasses write detail rows under the same
 * logid and can run external commands through executeProgram, which turns a non-zero exit code
 * into an exception carrying the program's error output.
 */
package com.valbetor.etl.dbbc.execute;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.dbbc.bean.BackupClearParameter;
import com.valbetor.etl.dbbc.dao.SchemeBaseDao;
import com.valbetor.etl.dbbc.entity.CaDatScheme;
import com.valbetor.etl.dbbc.entity.CaDatSchemeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

public abstract class SchemeExector implements Callable<Void> {
    protected CaDatScheme scheme;
    protected ETLContext  context;
    protected SchemeBaseDao baseDao;
    /**
     * A random id for each executor instance, shared by the summary row from call and every detail
     * row a subclass writes.
     */
    protected volatile String     logid = UUID.randomUUID().toString();
    protected static final String SUCCESS = "1";
    protected static final String FAILURE = "0";
    /**
     * Not set here; executeProgram logs through it, so a subclass that runs programs assigns it in
     * its constructor.
     */
    protected Logger logger;
    public SchemeExector(ETLContext context, CaDatScheme scheme) {
        this.context = context;
        this.baseDao = new SchemeBaseDao(context.getSqlSession());
        this.scheme  = scheme;
    }
    
    
    @Override
    public Void call() throws Exception {
        CaDatSchemeLog log = new CaDatSchemeLog();
        // Requires the context to carry a BackupClearParameter; any other type throws
        // ClassCastException before execute runs.
        BackupClearParameter parameter = (BackupClearParameter) context.getEtlParameter();
        log.setSchemeLogid(logid);
        log.setSchemeCode(scheme.getSchemeCode());
        log.setSchemeType(scheme.getSchemeType());
        log.setSchemeDate(parameter.getDataDate());
        log.setExecUser(parameter.getUserCode());
        log.setExecTime(new Date());
        int result = this.execute();
        if (result == 0) {
            log.setExecStatus(SUCCESS);
            try {
                baseDao.writeLog(log);
                baseDao.commit();
            } catch (Exception e) {
                // A failed write or commit is rolled back and swallowed, so call still returns
                // normally.
                baseDao.rollback();
            }
        } else {
            log.setExecStatus(FAILURE);
            throw new RuntimeException("执行备份失败！");
        }
        return null;
    }
    
    // Falls back to the parent of the working directory when etl.home is not set
    protected static  String getETLHome() {
        String etlHome = System.getProperty("etl.home");
        if (StringUtils.isBlank(etlHome)) {
            String userDir = System.getProperty("user.dir");
            // Example: user.dir /opt/etl/bin gives /opt/etl. user.dir must contain a separator,
            // since a -1 from lastIndexOf makes substring throw.
            etlHome = userDir.substring(0, userDir.lastIndexOf(File.separator));
        }
        return etlHome;
    }
    
    protected void executeProgram(String[] command) throws Exception {
        Process process = null;
        try {
            StringBuilder commands = new StringBuilder(64);
            for (String c : command) {
                commands.append(c).append(" ");
            }
            logger.info("执行命令：{}", commands);
            // The array form passes each element as its own argument with no shell parsing. The
            // program's standard output goes to this program's; its error output is read while it
            // runs, so neither pipe fills and blocks it.
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // Collect the error output of the program for the exception message
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String errorLine = null;
            StringBuilder errorMsg = new StringBuilder(64);
            // Blank lines are skipped and the rest are joined with no separator, so stderr lines a
            // and b appear as ab in the message.
            while ((errorLine = error.readLine()) != null) {
                if (StringUtils.isNotBlank(errorLine)) {
                    logger.debug(errorLine);
                    errorMsg.append(errorLine);
                }
            }
            error.close();
            int result = process.waitFor();
            if (result != 0) {
                throw new RuntimeException("执行失败！" + errorMsg.toString());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
    public abstract int execute();

    /**
     * Matched with valueOf against a scheme's strategy string; other text throws
     * IllegalArgumentException, which the execute methods using it catch and turn into -1.
     */
    protected static enum SchemeStrategy {
        TABLE,
        DB,
        CUSTOM
    }
}
