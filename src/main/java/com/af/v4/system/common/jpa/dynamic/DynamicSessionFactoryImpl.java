/*
 * Chooses a SessionFactory on each call from the thread's current data-source key. Changing the
 * key in DynamicDataSource therefore changes which database later sessions use.
 */
package com.af.v4.system.common.jpa.dynamic;

import com.af.v4.system.common.datasource.DynamicDataSource;

import java.util.Map;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

public class DynamicSessionFactoryImpl implements DynamicSessionFactory {
    private final Map<Object, LocalSessionFactoryBean> sessionFactoryBeanMap;
    private final LocalSessionFactoryBean defaultFactory;

    public DynamicSessionFactoryImpl(Map<Object, LocalSessionFactoryBean> sessionFactoryBeanMap, LocalSessionFactoryBean defaultFactory) {
        this.sessionFactoryBeanMap = sessionFactoryBeanMap;
        this.defaultFactory = defaultFactory;
    }

    /**
     * 当前数据源没有SessionFactory时使用默认（master）的
     */
    @Override
    public SessionFactory getSessionFactory() {
        // A key with no entry, such as an unknown name, falls back to the default factory instead
        // of failing. getObject returns the factory that the bean has built.
        return sessionFactoryBeanMap.getOrDefault(DynamicDataSource.getDataSource(), defaultFactory).getObject();
    }
}
