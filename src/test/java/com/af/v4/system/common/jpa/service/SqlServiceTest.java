/*
 * Tests the named-SQL service against the three seeded person rows. It covers paged and filtered
 * queries, totals with sums, template filling, null handling, log switching, update counts,
 * choosing SQL by database type, and the standard syntax transformer.
 */
package com.af.v4.system.common.jpa.service;

import static org.junit.jupiter.api.Assertions.*;

import com.af.v4.system.common.DatabaseTest;
import com.af.v4.system.common.core.exception.ServiceException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class SqlServiceTest extends DatabaseTest {
    @Autowired
    SqlService sqlService;

    @Test
    void queryNamedSqlByPage() {
        // With min 0 and the arguments 2 and 1, a single row comes back: Bob, the second row by
        // id.
        JSONArray page = sqlService.query("userList", new JSONObject().put("min", 0), 2, 1);
        assertEquals(1, page.length());
        assertEquals("Bob", page.getJSONObject(0).getString("name"));
        // min 5 leaves Bob and Cat, with ages 7 and 9, so two rows.
        assertEquals(2, sqlService.query("userList", new JSONObject().put("min", 5), 0).length());
    }

    @Test
    void queryTotalCountsAndSums() {
        // Sums given as a list of column names: min 5 matches ages 7 and 9, giving n 2 and age 16.
        JSONObject params = new JSONObject().put("data", new JSONObject().put("min", 5)).put("sums", new JSONArray().put("age"));
        JSONObject total = sqlService.queryTotal("userList", params);
        assertEquals(2, total.getInt("n"));
        assertEquals(16, total.getInt("age"));
        // Sums given as an object map an output name to a column: all ages, 3 plus 7 plus 9, give
        // total 19.
        total = sqlService.queryTotal("ages", "{\"sums\": {\"total\": \"age\"}}");
        assertEquals(19, total.getInt("total"));
        // Empty parameter text still counts all three rows.
        assertEquals(3, sqlService.queryTotal("ages", "").getInt("n"));
        // A sum entry that holds more SQL than a plain column name is rejected with
        // ServiceException.
        assertThrows(ServiceException.class, () -> sqlService.queryTotal("ages", "{\"sums\": [\"age) from person --\"]}"));
    }

    @Test
    void getSqlFillsTemplate() {
        // strip ignores whitespace around the filled template, such as the file's trailing
        // newline.
        assertEquals("select id, name, age, 'demo' org from person where age >= 5 order by id",
                sqlService.getSQL("userList", new JSONObject().put("min", 5)).strip());
        // An unknown name fails with ServiceException, as the resource loader throws for a missing
        // file.
        assertThrows(ServiceException.class, () -> sqlService.getSQL("noSuchSql", new JSONObject()));
    }

    @Test
    void querySqlKeepsNullsAndLogs(CapturedOutput output) {
        JSONObject row = sqlService.querySQL("logged", "select 1 a, null b").getJSONObject(0);
        assertEquals(1, row.getInt("a"));
        // Column b is present and holds JSONObject.NULL instead of being dropped.
        assertTrue(row.has("b") && row.isNull("b"));
        assertTrue(output.getOut().contains("执行SQL[logged]"));
        sqlService.disableLogPrint();
        try {
            sqlService.querySQL("silent", "select 1 a");
        } finally {
            // Re-enabled in finally because the flag is per thread and would otherwise silence
            // later tests.
            sqlService.enableLogPrint();
        }
        // Nothing was logged for the name silent while logging was off.
        assertFalse(output.getOut().contains("silent"));
    }

    @Test
    void execCountsRows() {
        // ageUp changes every one of the three seeded rows.
        assertEquals(3, sqlService.exec("ageUp", new JSONObject()));
        assertEquals(3, sqlService.execSQL("clear", "delete from person"));
    }

    @Test
    void resolveSqlByDbType() {
        JSONObject sqlList = new JSONObject().put("postgresql", "pg").put("mysql", "my");
        // On the PostgreSQL master the postgresql entry is picked; once it is removed, the mysql
        // entry alone does not match and ServiceException is thrown.
        assertEquals("pg", sqlService.resolveSQL(sqlList));
        sqlList.remove("postgresql");
        assertThrows(ServiceException.class, () -> sqlService.resolveSQL(sqlList));
    }

    @Test
    void standardTransformerRewritesLimit() {
        String sql = "select id from person order by id limit 1, 1";
        // The form limit 1, 1 is not valid PostgreSQL, so the query fails when it is not
        // transformed.
        assertThrows(Exception.class, () -> sqlService.querySQL("limit", sql, 0));
        sqlService.openStandardTransformerSupport();
        try {
            // After rewriting, offset 1 with one row returns id 2.
            assertEquals(2, sqlService.querySQL("limit", sql, 0).getJSONObject(0).getInt("id"));
        } finally {
            // Closed in finally because the flag is per thread.
            sqlService.closeStandardTransformerSupport();
        }
    }
}
