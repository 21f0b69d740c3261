/*
 * Starts the Spring Boot context and prints the rows of the named query userList and the output of
 * the report userReport, each called with min 0. It then closes the context, which shuts down its
 * beans so the program can end.
 */
package com.af.v4;

import com.af.v4.system.common.jpa.service.SqlService;
import com.af.v4.system.common.report.service.ReportService;
import org.json.JSONObject;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例应用：执行一个命名SQL查询并渲染一个报告
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        System.out.println("查询结果：" + context.getBean(SqlService.class).query("userList", new JSONObject().put("min", 0)));
        System.out.println("报告结果：" + context.getBean(ReportService.class).run("userReport", new JSONObject().put("min", 0)));
        context.close();
    }
}
