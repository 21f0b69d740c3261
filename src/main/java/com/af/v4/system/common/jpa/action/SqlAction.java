/*
 * Runs native SQL on the current Session of whichever SessionFactory the thread's data source
 * selects. Callers therefore need a current Session bound, as inside a transaction. Every
 * statement first goes through prepare, which may rewrite it for the current database and log it
 * under the caller's name. Queries return a JSONArray of JSONObject rows keyed by column alias;
 * updates return the affected row count.
 */
package com.af.v4.system.common.jpa.action;

import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.jpa.dynamic.DynamicSessionFactory;
import com.af.v4.system.common.jpa.utils.SQLRuntimeSupport;
import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 在当前事务的Session中执行原生SQL
 */
@Component
public class SqlAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqlAction.class);
    private final DynamicSessionFactory sessionFactory;

    public SqlAction(DynamicSessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * 分页查询
     *
     * @param pageNo   页数，从0开始
     * @param pageSize 每页数据量
     */
    public JSONArray query(String name, String sql, Integer pageNo, Integer pageSize) {
        NativeQuery<JSONObject> query = createQuery(name, sql);
        // The offset is pageNo times pageSize. For example, pageNo 2 with pageSize 1 skips two
        // rows and returns only the third.
        query.setFirstResult(pageNo * pageSize).setMaxResults(pageSize);
        return new JSONArray(query.list());
    }

    public JSONArray query(String name, String sql) {
        return queryAll(name, sql);
    }

    public JSONArray queryAll(String name, String sql) {
        return new JSONArray(createQuery(name, sql).list());
    }

    /**
     * 执行更新
     *
     * @return 影响的行数
     */
    public Integer exec(String name, String sql) {
        return currentSession().createNativeMutationQuery(prepare(name, sql)).executeUpdate();
    }

    private NativeQuery<JSONObject> createQuery(String name, String sql) {
        return currentSession().createNativeQuery(prepare(name, sql), Object.class).setTupleTransformer((tuple, aliases) -> {
            JSONObject row = new JSONObject();
            for (int i = 0; i < aliases.length; i++) {
                // SQL NULL is stored as JSONObject.NULL because putting null into a JSONObject
                // removes the key, which would drop the column from the row.
                row.put(aliases[i], tuple[i] == null ? JSONObject.NULL : tuple[i]);
            }
            return row;
        });
    }

    private Session currentSession() {
        return sessionFactory.getSessionFactory().getCurrentSession();
    }

    private static String prepare(String name, String sql) {
        if (SQLRuntimeSupport.isStandardTransformer()) {
            // Parses the statements with no source dialect and prints them again in the syntax of
            // the thread's current database type.
            sql = SQLUtils.toSQLString(SQLUtils.parseStatements(sql, (DbType) null), DynamicDataSource.getDbType());
        }
        // Logging is switched per thread by SQLRuntimeSupport and is on unless disabled.
        if (SQLRuntimeSupport.isLogPrint()) {
            LOGGER.info("执行SQL[{}]：{}", name, sql);
        }
        return sql;
    }
}
