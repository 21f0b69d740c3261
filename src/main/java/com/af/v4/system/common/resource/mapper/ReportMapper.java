/*
 * Loads report templates from report/<name>.report on the classpath, with optional parameters from
 * report/<name>.json, and wraps both in ReportResource.
 */
package com.af.v4.system.common.resource.mapper;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * 报告资源：类路径 report/名称.report
 */
@Component
public class ReportMapper extends ResourceMapper<ReportMapper.ReportResource> {
    public ReportMapper() {
        super("report/", ".report", ReportResource::new);
    }

    public static class ReportResource extends ResourceMapper.Resource {
        ReportResource(String source, JSONObject jsonParams) {
            super(source, jsonParams);
        }
    }
}
