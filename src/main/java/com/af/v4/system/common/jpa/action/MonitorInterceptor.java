/*
 * Hibernate interceptor that logs, at info level, the entity's class name and id when an entity is
 * persisted, flushed with changes, or removed.
 */
package com.af.v4.system.common.jpa.action;

import org.hibernate.Interceptor;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 实体监控拦截器：记录实体的新增、修改、删除
 */
@Component
public class MonitorInterceptor implements Interceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorInterceptor.class);

    @Override
    public boolean onPersist(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
        LOGGER.info("新增实体：{}，id：{}", entity.getClass().getName(), id);
        // Returning false tells Hibernate that the state array was not modified, so the original
        // values are written.
        return false;
    }

    @Override
    public boolean onFlushDirty(Object entity, Object id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
        // This also returns false, so the dirty values are left exactly as Hibernate computed
        // them.
        LOGGER.info("修改实体：{}，id：{}", entity.getClass().getName(), id);
        return false;
    }

    @Override
    public void onRemove(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
        LOGGER.info("删除实体：{}，id：{}", entity.getClass().getName(), id);
    }
}
