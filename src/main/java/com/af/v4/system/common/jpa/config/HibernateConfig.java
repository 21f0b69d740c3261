/*
 * Turns every data source bound under spring.datasource.data-source-list into its own Hibernate
 * session factory. It exposes them together as one dynamic session factory, plus a transaction
 * manager over it. The setter keeps the bound map in the static DynamicDataSource registry, and
 * dynamicSessionFactory reads it back from there, so binding must happen before that bean is
 * built. Each factory scans the entity package named after its data source key, shares the monitor
 * interceptor, and picks schema handling from the environment type. The entry keyed master becomes
 * the default.
 */
package com.af.v4.system.common.jpa.config;

import com.af.v4.system.common.core.enums.EnvType;
import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.datasource.MyDruidDataSource;
import com.af.v4.system.common.jpa.action.MonitorInterceptor;
import com.af.v4.system.common.jpa.dialect.MyDialectResolver;
import com.af.v4.system.common.jpa.dynamic.DynamicSessionFactory;
import com.af.v4.system.common.jpa.dynamic.DynamicSessionFactoryImpl;
import com.af.v4.system.common.jpa.dynamic.DynamicTransactionManager;
import com.af.v4.system.common.liuli.utils.ApplicationUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

@Configuration
@ConfigurationProperties(prefix = "spring.datasource")
public class HibernateConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(HibernateConfig.class);
    /**
     * Makes Hibernate's getCurrentSession return the session bound to the current Spring-managed
     * transaction.
     */
    public final String currentSessionContextClass = "org.springframework.orm.hibernate5.SpringSessionContext";
    private final ApplicationContext context;
    private final MonitorInterceptor monitorInterceptor;

    private final ApplicationUtils applicationUtils;

    public HibernateConfig(ApplicationContext context, MonitorInterceptor monitorInterceptor, ApplicationUtils applicationUtils) {
        this.context = context;
        this.monitorInterceptor = monitorInterceptor;
        this.applicationUtils = applicationUtils;
    }

    /**
     * 绑定spring.datasource.data-source-list下配置的数据源
     */
    public void setDataSourceList(Map<String, MyDruidDataSource> dataSourceList) {
        // The map goes into a static registry rather than a field, so other code reads the same
        // data sources through DynamicDataSource.
        DynamicDataSource.setDataSourceList(dataSourceList);
    }

    @Bean
    public DynamicSessionFactory dynamicSessionFactory() {
        Map<String, MyDruidDataSource> dataSourceList = DynamicDataSource.getDataSourceList();
        Map<Object, LocalSessionFactoryBean> sessionFactoryBeanMap = new HashMap<>(dataSourceList.size());
        dataSourceList.forEach((key, value) -> {
            LocalSessionFactoryBean sessionFactoryBean = new LocalSessionFactoryBean();
            sessionFactoryBean.setDataSource(value);
            // Each key maps to its own entity package: key master scans com.af.v4.entity.master,
            // so only entities under that package are mapped into this factory.
            sessionFactoryBean.setPackagesToScan("com.af.v4.entity." + key);
            sessionFactoryBean.setEntityInterceptor(monitorInterceptor);
            Properties properties = new Properties();
            EnvType envType = applicationUtils.getEnvType();
            // Only the DEV environment lets Hibernate alter the schema to match the entities; any
            // other environment leaves the schema untouched.
            if (envType == EnvType.DEV) {
                properties.setProperty("hibernate.hbm2ddl.auto", "update");
            } else {
                properties.setProperty("hibernate.hbm2ddl.auto", "none");
            }
            properties.setProperty("hibernate.show_sql", "false");
            properties.setProperty("hibernate.format_sql", "false");
            properties.setProperty("hibernate.current_session_context_class", currentSessionContextClass);
            // A dialect configured on the data source is used as is; without one, the resolver
            // class is handed to Hibernate to choose the dialect.
            if (value.getDialect() != null) {
                properties.setProperty("hibernate.dialect", value.getDialect());
            } else {
                properties.setProperty("hibernate.dialect_resolvers", MyDialectResolver.class.getCanonicalName());
            }

            String driverClassName = value.getDriverClassName();
            // The driver class name must be set, since it is searched for the substring
            // clickhouse; a match allows updates to run outside a transaction.
            boolean isClickhouse = driverClassName.contains("clickhouse");
            if (isClickhouse) {
                properties.setProperty("hibernate.allow_update_outside_transaction", "true");
            }

            sessionFactoryBean.setHibernateProperties(properties);

            List<String> cfgLocations = value.getCfgLocations();
            if (cfgLocations != null && cfgLocations.size() > 0) {
                // Each location string is resolved through the application context, so resource
                // prefixes such as classpath: work.
                Resource[] cfgLocationResources = cfgLocations.stream().map(context::getResource).toList().toArray(new Resource[cfgLocations.size()]);
                sessionFactoryBean.setConfigLocations(cfgLocationResources);
            }

            try {
                // These factory beans are created by hand rather than registered in the context,
                // so Spring never initializes them. This call builds the Hibernate session factory
                // now, and an IOException aborts the whole bean as an unchecked error.
                sessionFactoryBean.afterPropertiesSet();
            } catch (IOException e) {
                LOGGER.error("数据源连接失败！", e);
                throw new UncheckedIOException(e);
            }

            sessionFactoryBeanMap.put(key, sessionFactoryBean);

        });
        // The entry keyed master is the default target; without such a key the default passed in
        // is null.
        return new DynamicSessionFactoryImpl(sessionFactoryBeanMap, sessionFactoryBeanMap.get("master"));
    }


    @Bean
    public DynamicTransactionManager transactionManager() {
        DynamicTransactionManager transactionManager = new DynamicTransactionManager();
        // Inside a proxied configuration class this call returns the existing singleton bean
        // instead of building every session factory a second time.
        transactionManager.setSessionFactory(dynamicSessionFactory());
        return transactionManager;
    }
}
