/*
 * Maps a database that reports the name ClickHouse, in any letter case, to MySQLDialect. Every
 * other name returns null, so Hibernate falls back to its other resolution.
 */
package com.af.v4.system.common.jpa.dialect;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.engine.jdbc.dialect.spi.DialectResolutionInfo;
import org.hibernate.engine.jdbc.dialect.spi.DialectResolver;

/**
 * 方言解析：ClickHouse使用MySQL方言，其余交给Hibernate标准解析
 */
public class MyDialectResolver implements DialectResolver {
    @Override
    public Dialect resolveDialect(DialectResolutionInfo info) {
        if ("ClickHouse".equalsIgnoreCase(info.getDatabaseName())) {
            return new MySQLDialect(info);
        }
        return null;
    }
}
