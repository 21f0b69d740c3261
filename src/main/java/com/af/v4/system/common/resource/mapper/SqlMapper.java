/*
 * Loads SQL text from sql/<name>.sql on the classpath, with optional parameters from
 * sql/<name>.json, as SqlResource objects.
 */
package com.af.v4.system.common.resource.mapper;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * SQL资源：类路径 sql/名称.sql
 */
@Component
public class SqlMapper extends ResourceMapper<SqlMapper.SqlResource> {
    public SqlMapper() {
        super("sql/", ".sql", SqlResource::new);
    }

    public static class SqlResource extends ResourceMapper.Resource {
        SqlResource(String source, JSONObject jsonParams) {
            super(source, jsonParams);
        }
    }
}
