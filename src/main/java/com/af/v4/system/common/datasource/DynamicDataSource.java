/*
 * Holds a shared map of configured pools keyed by name, and a per-thread key for the pool in use,
 * which starts as master on every thread. getDbType combines the two: it looks up the pool for the
 * current key, and Druid derives the database type from that pool's JDBC URL.
 */
package com.af.v4.system.common.datasource;

import com.alibaba.druid.DbType;
import com.alibaba.druid.util.JdbcUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态数据源：保存配置的数据源，按线程记录当前使用的数据源（默认master）
 */
public class DynamicDataSource {
    private static final ThreadLocal<String> DATA_SOURCE = ThreadLocal.withInitial(() -> "master");
    private static Map<String, MyDruidDataSource> dataSourceList = new HashMap<>();

    public static Map<String, MyDruidDataSource> getDataSourceList() {
        return dataSourceList;
    }

    public static void setDataSourceList(Map<String, MyDruidDataSource> dataSourceList) {
        DynamicDataSource.dataSourceList = dataSourceList;
    }

    public static String getDataSource() {
        return DATA_SOURCE.get();
    }

    public static void setDataSource(String key) {
        DATA_SOURCE.set(key);
    }

    /**
     * 当前使用的数据源的数据库类型
     */
    public static DbType getDbType() {
        // A key missing from the map yields a null pool, so this line throws NullPointerException.
        return JdbcUtils.getDbTypeRaw(dataSourceList.get(getDataSource()).getUrl(), null);
    }
}
