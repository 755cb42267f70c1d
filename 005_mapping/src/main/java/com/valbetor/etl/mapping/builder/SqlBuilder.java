package com.valbetor.etl.mapping.builder;

import com.valbetor.etl.common.Parser;

/**
 * SQL构建器，根据指定的规则构建运行的SQL语句
 *
 */
public interface SqlBuilder {
    /**
     * 设置Parser，可以通过对象获取到分解好的mapping规则
     * 
     * @param parser
     */
    void setParser(Parser parser);

    /**
     * 根据Mapping对象，构建运行的源语句
     */
    void build();

    /**
     * 枚举值，用于构建或描述表或视图对象
     * 
     *
     */
    static enum SrcType {
        /** 表 */
        TABLE,
        /** 视图 */
        VIEW;
    }
}
