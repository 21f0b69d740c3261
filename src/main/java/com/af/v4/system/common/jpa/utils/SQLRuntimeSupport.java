/*
 * Two per-thread flags that SqlAction reads when it prepares SQL: rewriting into standard syntax
 * and logging statements.
 */
package com.af.v4.system.common.jpa.utils;

/**
 * SQL运行时开关（按线程）：标准语法转换默认关闭，日志打印默认开启
 */
public class SQLRuntimeSupport {
    private static final ThreadLocal<Boolean> STANDARD_TRANSFORMER = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> LOG_PRINT = ThreadLocal.withInitial(() -> true);

    public static void openStandardTransformer() {
        STANDARD_TRANSFORMER.set(true);
    }

    public static void closeStandardTransformer() {
        // Removing the value, instead of setting false, returns the thread to its initial false
        // and leaves nothing stored on pooled threads.
        STANDARD_TRANSFORMER.remove();
    }

    public static boolean isStandardTransformer() {
        return STANDARD_TRANSFORMER.get();
    }

    public static void disableLogPrint() {
        LOG_PRINT.set(false);
    }

    public static void enableLogPrint() {
        // Removing the value likewise returns the thread to its initial value, which is true.
        LOG_PRINT.remove();
    }

    public static boolean isLogPrint() {
        return LOG_PRINT.get();
    }
}
