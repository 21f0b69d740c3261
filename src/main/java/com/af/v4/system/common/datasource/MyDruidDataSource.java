/*
 * A Druid connection pool with two extra plain properties: a Hibernate dialect name and a list of
 * cfg.xml locations. DynamicDataSource stores these pools by name.
 */
package com.af.v4.system.common.datasource;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.List;

/**
 * Druid数据源，附带Hibernate方言及cfg.xml配置位置
 */
public class MyDruidDataSource extends DruidDataSource {
    private String dialect;
    private List<String> cfgLocations;

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public List<String> getCfgLocations() {
        return cfgLocations;
    }

    public void setCfgLocations(List<String> cfgLocations) {
        this.cfgLocations = cfgLocations;
    }
}
