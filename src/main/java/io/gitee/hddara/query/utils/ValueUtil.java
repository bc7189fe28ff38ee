/*
 * Normalizes loosely typed values: toArray turns a collection or array into an Object array, and
 * isTrue reads any value as a boolean flag.
 */
package io.gitee.hddara.query.utils;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;

import java.util.Collection;

/**
 * 值相关工具类
 */
public class ValueUtil {

    /**
     * 转换为object集合
     *
     * @param value 值
     * @return Object[]
     */
    public static Object[] toArray(Object value) {
        // Null and any value that is neither a collection nor an array, such as a plain String,
        // yield an empty array rather than null.
        if (value != null) {
            if (Collection.class.isAssignableFrom(value.getClass())) {
                return ((Collection<?>) value).toArray();
            }

            if (ArrayUtil.isArray(value)) {
                // Primitive arrays such as int[] are wrapped into boxed elements.
                return ArrayUtil.wrap(value);
            }
        }

        return new Object[0];
    }

    /**
     * 是否为true
     *
     * @param value 值
     * @return boolean
     */
    public static boolean isTrue(Object value) {
        if (value == null) {
            return false;
        }

        if (BooleanUtil.isBoolean(value.getClass())) {
            return BooleanUtil.isTrue((Boolean) value);
        }

        // Any other value counts as true unless it equals the String "false" or the Integer 0, so
        // "FALSE", "0" and 0L still return true.
        return ObjectUtil.notEqual(value, "false") && ObjectUtil.notEqual(value, 0);
    }

}
