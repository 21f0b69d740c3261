/*
 * Renders a report template by passing the stored parameters, plus the SqlService under the name
 * sql, to the expression engine.
 */
package com.af.v4.system.common.report.core;

import com.af.v4.system.common.expression.Expression;
import com.af.v4.system.common.jpa.service.SqlService;

import java.util.Map;

import org.json.JSONObject;

/**
 * 报告：以参数及sql（SqlService）渲染报告模板
 */
public class Report {
    private final String source;
    private final JSONObject params;
    private final SqlService sqlService;

    public Report(String source, JSONObject params, SqlService sqlService) {
        this.source = source;
        this.params = params;
        this.sqlService = sqlService;
    }

    public Object render() {
        Map<String, Object> map = params.toMap();
        // The service is added after the parameters, so any parameter named sql is replaced by the
        // service.
        map.put("sql", sqlService);
        return Expression.run(source, map);
    }
}
