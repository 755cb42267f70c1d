/*
 * Hands out numeric primary keys per table through one shared instance, using statements in the
 * etl-common MyBatis namespace. getNextKeyId keeps a stored counter row per lower-cased table
 * name: it reads the row, advances it and commits. getNextMaxKeyId only reads the current maximum
 * of a key column and adds one.
 */
package com.valbetor.etl.common.db;

import com.valbetor.etl.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 类描述：数据库表主键生成类 生成的主键是有序的
 **/
public class EtlDBGeneratedKey {

	/**
	 * Created lazily by getInstance; both key methods synchronize on this one object, so calls
	 * within one JVM run one at a time.
	 */
	private static EtlDBGeneratedKey dbKey = null;
	private static final String MYBATIS_COMMON = "com.valbetor.etl.common.etl-common.";//mybatis配置文件中对应的全局唯一标识符

	/**
	 * 方法描述：获取EtlDBGeneratedKey对象实例
	 * */
	public static EtlDBGeneratedKey getInstance() {
		if (dbKey == null) {
			synchronized (EtlDBGeneratedKey.class) {
				if (dbKey == null)
					dbKey = new EtlDBGeneratedKey();
			}
		}
		return dbKey;
	}

	/**
	 * 方法描述：以序列号的形式获取表对应数据库自动生成的主键
	 **/
	public synchronized long getNextKeyId(SqlSession sqlSession, String tableName) {
		if (StringUtils.isBlank(tableName))
			throw new IllegalArgumentException("表名参数或主键列名不能为空！");
		// Lower-casing lets "USER" and "user" share one counter row.
		tableName = tableName.toLowerCase();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("name", tableName);
		Long maxId = (Long) sqlSession.selectOne(MYBATIS_COMMON + "queryIdx", paraMap);
		// With no counter row yet, the method returns 1 and stores 2, so the next call reads 2 and
		// stores 3.
		if (null == maxId) {
			maxId = 1L;
			paraMap.put("idx", maxId + 1);
			sqlSession.insert(MYBATIS_COMMON + "insertIdx", paraMap);
		} else {
			paraMap.put("idx", maxId + 1);
			sqlSession.update(MYBATIS_COMMON + "updateIdx", paraMap);
		}
		sqlSession.commit();
		return maxId;
	}

	/**
	 * 方法描述：获取验证时候使用的 最大自动生成的主键值+1作为生产的主键，默认为1
	 **/
	public synchronized long getNextMaxKeyId(SqlSession sqlSession, String tableName, String keyCol) {
		if (StringUtils.isBlank(tableName))
			throw new IllegalArgumentException("表名参数或主键列名不能为空！");
		tableName = tableName.toLowerCase();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("tableName", tableName);
		paraMap.put("keyCol", keyCol);
		Long maxId = (Long) sqlSession.selectOne(MYBATIS_COMMON + "queryMaxIdx", paraMap);
		if (null == maxId) {
			maxId = 1L;
		} else {
			maxId = ++maxId;
		}
		return maxId;
	}

}
