/*
 * Front door of the mapping framework: the constructor builds an ETLContext that holds the run's
 * ETLParameter and fixes the database type. parse then turns mapping rules into SQL through a
 * database-specific SqlBuilder, and execute runs the generated tasks with MappingExecutor. The
 * type comes from the etl.mapping.dbtype property, else the parameter, else the product name a
 * live connection reports. parse and execute share only the context, and neither calls the other.
 */
package com.valbetor.etl.mapping;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.DbTypeUtils;
import com.valbetor.etl.common.util.JDBCUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.builder.SqlBuilder;
import com.valbetor.etl.mapping.builder.SqlBuilderFactory;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.CaBatTaskGroupRel;
import com.valbetor.etl.mapping.executor.MappingExecutor;
import com.valbetor.etl.mapping.parser.MappingParser;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;

/**
 * MappingFacade，是Mapping框架的总入口类
 *
 */
public class MappingFacade {

    /** 全局上下文 */
    private ETLContext context;

    /** 所采用的数据库类型 */
    private DbType dbType;

    /** MyBatis的默认配置文件 */
    private static final String DEFAULT_MYBATIS_CONFIG = "com/valbetor/etl/mapping/db/mybatis-config.xml";

    /** 动态数据库类型配置参数的键 */
    private static final String ETL_MAPPING_DBTYPE = "etl.mapping.dbtype";

    /**
     * 默认构造函数
     * 
     * @param parameter
     */
    public MappingFacade(ETLParameter parameter) {
        this(null, parameter);
    }

    /**
     * 带数据源参数的构造函数
     * 
     * @param dataSource
     * @param parameter
     */
    public MappingFacade(DataSource dataSource, ETLParameter parameter) {
        // 初始化上下文
        this.context = new ETLContext(dataSource, DEFAULT_MYBATIS_CONFIG);
        // The context is built first because type detection below opens its connection through
        // this context's SqlSession.
        this.context.setEtlParameter(parameter);
        // 获取数据库类型
        getDbType(parameter);
    }

    /**
     * 解析Mapping任务，按任务组解析
     */
    public void parse() {
        SqlSession sqlSession = context.getSqlSession();
        try {
            // 获取参数
            ETLParameter etlParameter = context.getEtlParameter();
            SqlBuilder builder = SqlBuilderFactory.newInstance(dbType);
            // A blank task code means every task of the task group is parsed; a given task code
            // parses only that one task.
            if (StringUtils.isBlank(etlParameter.getTaskCode())) {
                // 获取任务组编号，获取任务组
                String taskGroup = etlParameter.getTaskGroup();
                MappingBaseDao baseDao = new MappingBaseDao(sqlSession);
                List<CaBatTaskGroupRel> groups = baseDao.queryAllTaskGroup(taskGroup);
                // 循环任务组完成循环
                for (CaBatTaskGroupRel group : groups) {
                    // The same parameter object is reused, so its task code is overwritten for
                    // each group row and keeps the last row's code after the loop.
                    etlParameter.setTaskCode(group.getTaskCode());
                    context.setEtlParameter(etlParameter);
                    // Mapping分析器，分解mapping，生产临时表与sql
                    MappingParser parser = new MappingParser(context);
                    // One builder serves every task and gets a fresh parser for each task before
                    // build.
                    builder.setParser(parser);
                    builder.build();
                }
            } else {
                context.setEtlParameter(etlParameter);
                MappingParser parser = new MappingParser(context);
                builder.setParser(parser);
                builder.build();
            }
        } catch (Exception e) {
            throw new RuntimeException("解析Mapping任务异常！", e);
        } finally {
            // The session fetched at the start is closed whether parsing succeeds or throws;
            // failures surface as a RuntimeException wrapping the cause.
            sqlSession.close();
        }
    }

    /**
     * 执行生产的任务
     */
    public void execute() {
        try {
            // execute does not use dbType; any failure, checked or not, is rethrown wrapped in a
            // RuntimeException.
            MappingExecutor executor = new MappingExecutor(context);
            executor.execute();
        } catch (Exception e) {
            throw new RuntimeException("执行Mapping任务异常！", e);
        }
    }

    /**
     * 获取数据库类型
     * 
     * @param etlParameter
     */
    private void getDbType(ETLParameter etlParameter) {
        // 获取自定义的数据库类型（通过参数传递或者java参数指定）
        // A value set by the etl.mapping.dbtype system property takes priority over the
        // parameter, and is written back into the parameter as detection does.
        String type = System.getProperty(ETL_MAPPING_DBTYPE, etlParameter == null ? null : etlParameter.getDbType());
        if (StringUtils.isNotBlank(type)) {
            // valueOf needs the exact enum constant name, so ORACLE works while oracle throws
            // IllegalArgumentException.
            this.dbType = DbType.valueOf(type);
            if (etlParameter != null) {
                etlParameter.setDbType(type);
            }
            return;
        }

        // 通过数据库连接元数据探测数据库类型
        Connection conn = null;
        try {
            conn = this.context.getSqlSession().getConnection();
            DatabaseMetaData dbmd = conn.getMetaData();
            // DbTypeUtils maps the product name reported by the JDBC driver to a DbType; a name it
            // cannot map ends construction with a RuntimeException naming the product.
            String productName = dbmd.getDatabaseProductName();
            // 格式化产品名称
            DbType dbType = DbTypeUtils.getDbType(productName);
            if (null == dbType) {
                throw new RuntimeException("未知的数据库类型！" + productName);
            }
            this.dbType = dbType;
            etlParameter.setDbType(dbType.name());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // The connection taken for detection is closed here on both success and failure.
            JDBCUtils.closeConnection(conn);
        }
    }
}
