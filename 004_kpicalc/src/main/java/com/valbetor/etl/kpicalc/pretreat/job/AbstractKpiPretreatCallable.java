package com.valbetor.etl.kpicalc.pretreat.job;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.kpicalc.bean.KpiParameter;
import com.valbetor.etl.kpicalc.dao.KpiPreDao;

import java.util.concurrent.Callable;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;

/**
 * Base task for parallel pretreatment jobs. Each subclass supplies handle(), and call() wraps it
 * in a transaction: it commits on success, rolls back and rethrows on any exception, and closes
 * the session in every case. The session and DAO are taken from the context at construction, so
 * each instance is meant for a single call().
 */
public abstract class AbstractKpiPretreatCallable implements Callable<Void> {
    private SqlSession sqlSession;
    protected KpiParameter parameter;
    protected KpiPreDao preDao;
    protected Logger logger;

    public AbstractKpiPretreatCallable(ETLContext context,
            KpiParameter parameter) {
        this.sqlSession = context.getSqlSession();
        this.preDao = KpiPreDao.getInstance(sqlSession);
        this.parameter = parameter;
    }

    public abstract void handle() throws Exception;

    @Override
    public Void call() throws Exception {
        try {
            handle();
            this.sqlSession.commit();
        } catch (Exception e) {
            this.sqlSession.rollback();
            throw e;
        } finally {
            if (null != sqlSession) {
                sqlSession.close();
            }
        }
        return null;
    }
}
