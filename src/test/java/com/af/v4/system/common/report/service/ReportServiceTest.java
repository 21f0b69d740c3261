/*
 * Renders reports against the seeded person rows and checks how failures behave.
 */
package com.af.v4.system.common.report.service;

import static org.junit.jupiter.api.Assertions.*;

import com.af.v4.system.common.DatabaseTest;
import com.af.v4.system.common.core.exception.ServiceException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ReportServiceTest extends DatabaseTest {
    @Autowired
    ReportService reportService;

    @Test
    void rendersReportWithSqlRows() {
        // min 5 matches Bob and Cat, so the rendered count is 2.
        assertEquals("用户报表（人）：2", reportService.run("userReport", new JSONObject().put("min", 5)));
    }

    @Test
    void failingReportRollsBack() {
        assertThrows(Exception.class, () -> reportService.run("failing", new JSONObject()));
        // The row count is still the seeded 3 after the failing report.
        assertEquals(3, master.queryForObject("select count(*) from person", Integer.class));
        // A report name with no template surfaces as ServiceException.
        assertThrows(ServiceException.class, () -> reportService.run("noSuchReport", new JSONObject()));
    }
}
