package com.af.v4.system.common.jpa.dynamic;

import org.hibernate.SessionFactory;

/**
 * 动态SessionFactory
 */
public interface DynamicSessionFactory {
    /**
     * 当前线程使用的数据源的SessionFactory
     */
    SessionFactory getSessionFactory();
}
