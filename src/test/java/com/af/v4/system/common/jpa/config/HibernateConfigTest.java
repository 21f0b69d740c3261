/*
 * Integration tests for the data-source setup. They check that SQL follows the thread's selected
 * data source, that an entity persisted in a managed transaction reaches master and is logged,
 * that the dialect resolver claims only ClickHouse, and that the environment type defaults to
 * PROD.
 */
package com.af.v4.system.common.jpa.config;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.af.v4.entity.master.Person;
import com.af.v4.system.common.DatabaseTest;
import com.af.v4.system.common.core.enums.EnvType;
import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.jpa.dialect.MyDialectResolver;
import com.af.v4.system.common.jpa.dynamic.DynamicSessionFactory;
import com.af.v4.system.common.jpa.dynamic.DynamicTransactionManager;
import com.af.v4.system.common.jpa.service.SqlService;
import com.af.v4.system.common.liuli.utils.ApplicationUtils;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.engine.jdbc.dialect.spi.DialectResolutionInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.transaction.support.TransactionTemplate;

@ExtendWith(OutputCaptureExtension.class)
class HibernateConfigTest extends DatabaseTest {
    @Autowired
    SqlService sqlService;
    @Autowired
    DynamicSessionFactory sessionFactory;
    @Autowired
    DynamicTransactionManager transactionManager;

    @Test
    void sqlFollowsDataSourceInUse() {
        // The test context expects master to be PostgreSQL and the pool named maria to be MariaDB.
        assertEquals("postgresql", sqlService.getDbTypeName());
        DynamicDataSource.setDataSource("maria");
        try {
            assertEquals("mariadb", sqlService.getDbTypeName());
            // The version string shows that the query really ran on the maria pool, not just that
            // the reported type changed.
            assertTrue(sqlService.querySQL("version", "select version() v").getJSONObject(0).getString("v").contains("MariaDB"));
        } finally {
            // Restored in finally because the key is kept per thread; leaving maria set would send
            // later tests on the same thread to the wrong database.
            DynamicDataSource.setDataSource("master");
        }
    }

    @Test
    void persistsEntityInTransactionAndLogsIt(CapturedOutput output) {
        // The template opens a transaction through the dynamic manager, which is what gives
        // getCurrentSession a Session; the commit then flushes the insert.
        new TransactionTemplate(transactionManager).executeWithoutResult(status ->
                sessionFactory.getSessionFactory().getCurrentSession().persist(new Person(4, "Dan", 1)));
        // The three seeded rows plus Dan make four.
        assertEquals(4, master.queryForObject("select count(*) from person", Integer.class));
        // Captured output must contain the interceptor's persist log line with the class name and
        // id 4.
        assertTrue(output.getOut().contains("新增实体：com.af.v4.entity.master.Person，id：4"));
    }

    @Test
    void dialectResolverTakesClickHouseOnly() {
        DialectResolutionInfo info = mock(DialectResolutionInfo.class);
        when(info.getDatabaseName()).thenReturn("ClickHouse");
        // The name match ignores letter case.
        assertInstanceOf(MySQLDialect.class, new MyDialectResolver().resolveDialect(info));
        when(info.getDatabaseName()).thenReturn("PostgreSQL");
        // PostgreSQL gets null, so Hibernate's own resolution applies.
        assertNull(new MyDialectResolver().resolveDialect(info));
    }

    @Test
    void envTypeIsProdUnlessSet() {
        // An empty MockEnvironment has no app.env-type, so the default PROD comes back.
        assertEquals(EnvType.PROD, new ApplicationUtils(new MockEnvironment()).getEnvType());
        assertEquals(EnvType.DEV, new ApplicationUtils(new MockEnvironment().withProperty("app.env-type", "DEV")).getEnvType());
    }
}
