/*
 * Renders a named report by looking up its stored source and parameters through the mapper, adding
 * environment values and the resource's parameters to the caller's params, and passing everything
 * with the SQL service to Report for rendering. Every public method runs in a transaction that
 * rolls back on any Exception.
 */
package com.af.v4.system.common.report.service;

import com.af.v4.system.common.jpa.service.SqlService;
import com.af.v4.system.common.liuli.utils.ApplicationUtils;
import com.af.v4.system.common.report.core.Report;
import com.af.v4.system.common.resource.mapper.ReportMapper;

import org.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 报告渲染服务类
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ReportService {
    private final ApplicationUtils applicationUtils;
    private final ReportMapper reportMapper;
    private final SqlService sqlService;

    public ReportService(ApplicationUtils applicationUtils,
                         ReportMapper reportMapper,
                         SqlService sqlService) {
        this.applicationUtils = applicationUtils;
        this.reportMapper = reportMapper;
        this.sqlService = sqlService;
    }
    /**
     * This changes the caller's params object, and put replaces any existing ENV or RESOURCE keys,
     * so callers cannot supply their own values under those names.
     */
    public Object run(String reportName, JSONObject params) {
        ReportMapper.ReportResource resource = reportMapper.getResource(reportName);

        String source = resource.getSource();
        // 放入环境变量，可用他环境变量更改报告展示，如：查询条件
        params.put("ENV", applicationUtils.getValues());
        // 放入报告资源变量，即资源中的参数变量，可使用固化的一些配置，如：关联关系
        params.put("RESOURCE", resource.getJsonParams());
        // 初始化渲染
        Report report = new Report(source, params, sqlService);
        return report.render();
    }


}
