/*
 * Base class for Spring Boot tests. Before each test it resets the person table on the master pool
 * to three known rows, so counts and sums are predictable.
 */
package com.af.v4.system.common;

import com.af.v4.system.common.datasource.DynamicDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试基类：每个测试前重置master上的person表
 */
@SpringBootTest
public abstract class DatabaseTest {
    protected JdbcTemplate master;

    @BeforeEach
    void resetRows() {
        master = new JdbcTemplate(DynamicDataSource.getDataSourceList().get("master"));
        master.update("delete from person");
        // The rows are ids 1 to 3, named Ann, Bob and Cat, with ages 3, 7 and 9, which sum to 19.
        master.update("insert into person (id, name, age) values (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                1, "Ann", 3, 2, "Bob", 7, 3, "Cat", 9);
    }
}
