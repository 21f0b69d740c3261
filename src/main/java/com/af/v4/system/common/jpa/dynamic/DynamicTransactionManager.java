/*
 * Hibernate transaction manager that looks up its factory again on every getSessionFactory call.
 * Each transaction therefore binds to the factory of the data source current on the calling
 * thread.
 */
package com.af.v4.system.common.jpa.dynamic;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.HibernateTransactionManager;

/**
 * 动态事务管理器：事务使用当前数据源的SessionFactory
 */
public class DynamicTransactionManager extends HibernateTransactionManager {
    private DynamicSessionFactory dynamicSessionFactory;

    public void setSessionFactory(DynamicSessionFactory dynamicSessionFactory) {
        this.dynamicSessionFactory = dynamicSessionFactory;
    }

    @Override
    public SessionFactory getSessionFactory() {
        return dynamicSessionFactory.getSessionFactory();
    }
}
