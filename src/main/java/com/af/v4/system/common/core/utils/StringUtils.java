/*
 * A single null-or-empty check; text made only of spaces counts as not empty.
 */
package com.af.v4.system.common.core.utils;

public class StringUtils {
    /**
     * 字符串是否为空（null或""）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
