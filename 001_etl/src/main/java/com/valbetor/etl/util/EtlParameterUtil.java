/*
 * Reads ETL parameters from the dict store via Util.getParamDetails, keyed by etl, plus the
 * parameter type. Entries can be looked up in both directions, code to name and name to code. Each
 * lookup is a linear scan over the returned map, and a BimisException from the store is rethrown
 * unchecked.
 */
package com.valbetor.etl.util;

import com.valbetor.jraf.BimisException;
import com.valbetor.tags.common.Util;

import java.util.Map;

/**
 * etl 参数工具类
 */
public class EtlParameterUtil {

    /** 参数类型 */
    private static final String PARAMETER_TYPE = "dict";

    /** etl参数前缀 */
    private static final String ETL_KEY_PREFIX = "etl,";

    /** 参数类型中的标题编号 */
    private static final String PARAMETER_TITLE_CODE = "%";

    /**
     * etl参数工具类的构造方法
     */
    private EtlParameterUtil() {
        // etl参数工具类的构造方法
    }

    /**
     * 获取参数名字
     * @param paraType
     * @param paraCode
     * @return
     */
    public static String getEtlParameterName(String paraType, String paraCode) {
        // Returns null when no key equals paraCode; the title entry % is not excluded here, so it
        // can be matched.
        Map<String, String> map = getEtlParameter(paraType);
        String name = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (paraCode.equals(entry.getKey())) {
                name = entry.getValue();
                break;
            }
        }
        return name;
    }

    /**
     * 通过参数类型与参数名称获取参数code
     * @param paraType
     * @param paraName
     * @return
     */
    public static String getEtlParameterCode(String paraType, String paraName) {
        Map<String, String> map = getEtlParameter(paraType);
        String code = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // If several codes share the name, the first in the map's iteration order wins.
            if (paraName.equals(entry.getValue())) {
                code = entry.getKey();
                break;
            }
        }

        // Unlike the name lookup, an unknown name is an error rather than null.
        if (null == code) {
            throw new RuntimeException("未找到参数类型为[" + paraType + "]且参数名称为[" + paraName + "]的参数！");
        }
        return code;
    }

    /**
     * 获取参数明细
     * @param paraType
     * @return
     */
    public static Map<String, String> getEtlParameter(String paraType) {
        return getEtlParameter(paraType, false);
    }

    /**
     * 获取参数明细
     * @param paraType
     *  @param excludeTitle
     * @return
     */
    public static Map<String, String> getEtlParameter(String paraType, boolean excludeTitle) {
        try {
            Map<String, String> parameter = Util.getParamDetails(PARAMETER_TYPE, ETL_KEY_PREFIX
                    + paraType);
            if (excludeTitle) {
                // Removes the title entry from the very map the store returned.
                parameter.remove(PARAMETER_TITLE_CODE);
            }
            return parameter;
        } catch (BimisException e) {
            throw new RuntimeException(e);
        }
    }
}
