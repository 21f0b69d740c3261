/*
 * Renders named SQL templates and runs them through SqlAction, inside a transaction that rolls
 * back on any exception. getSQLByFile looks a template up in SqlMapper, adds the environment
 * values and the resource's parameters to the caller's params, and evaluates it with Expression.
 * query, exec and queryTotal all start from that rendered text, while querySQL and execSQL take
 * SQL directly. queryTotal rewrites the rendered SQL into a one-row summary that sums chosen
 * columns and counts rows. The remaining methods report the current database type, pick a
 * per-database statement from a JSON object and switch SQLRuntimeSupport flags.
 */
package com.af.v4.system.common.jpa.service;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.utils.StringUtils;
import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.expression.Expression;
import com.af.v4.system.common.jpa.action.SqlAction;
import com.af.v4.system.common.jpa.utils.SQLRuntimeSupport;
import com.af.v4.system.common.liuli.utils.ApplicationUtils;
import com.af.v4.system.common.resource.mapper.SqlMapper;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = {Exception.class})
public class SqlService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqlService.class);
    // Accepts one identifier or one dotted pair, such as amount or t.amount: a letter or
    // underscore first, then letters, digits, underscores or dollar signs. Anything with spaces,
    // parentheses, quotes or operators fails, so only bare names are spliced into the summary SQL.
    private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)?");
    private final SqlMapper sqlMapper;
    private final SqlAction sqlAction;

    private final ApplicationUtils applicationUtils;

    public SqlService(SqlMapper sqlMapper, SqlAction sqlAction, ApplicationUtils applicationUtils) {
        this.sqlMapper = sqlMapper;
        this.sqlAction = sqlAction;
        this.applicationUtils = applicationUtils;
    }

    /**
     * 获取根据参数填充后面的只执行的sql（主要用作调试）
     *
     * @param name   sql查询key
     * @param params 参数
     * @return sql
     */
    public String getSQL(String name, JSONObject params) {
        return getSQLByFile(name, params);
    }

    /**
     * 分页查询汇总信息
     *
     * @param name   sql查询key
     * @param params 参数数据
     * @return 汇总结果
     */
    public JSONObject queryTotal(String name, JSONObject params) {
        JSONObject param;
        Object sums = null;
        // Template parameters come from the data member and default to empty; sums is optional and
        // may be an array or an object, as handled in filterOutOrderBy.
        if (params.has("data")) {
            param = params.getJSONObject("data");
        } else {
            param = new JSONObject();
        }

        if (params.has("sums")) {
            sums = params.get("sums");
        }


        String sql = getSQLByFile(name, param);
        sql = this.filterOutOrderBy(sql, sums);
        JSONArray array = sqlAction.query(name, sql);
        // An aggregate without grouping yields one row, holding each sum alias, the row count n
        // and placeholder.
        return array.getJSONObject(0);
    }

    public JSONObject queryTotal(String name, String str) {
        // A null or empty string is treated as no parameters.
        return queryTotal(name, StringUtils.isEmpty(str) ? new JSONObject() : new JSONObject(str));
    }

    /**
     * 分页查询数据
     *
     * @param name     sql查询key
     * @param params   参数数据
     * @param pageNo   页数
     * @param pageSize 每页数据量
     * @return JSONArray
     */
    public JSONArray query(String name, JSONObject params, Integer pageNo, Integer pageSize) {
        String sql = getSQLByFile(name, params);
        // A page size of zero or below returns every row. Otherwise the one-based page number
        // becomes the zero-based index SqlAction takes, so page 3 becomes 2.
        if (pageSize <= 0) {
            return sqlAction.queryAll(name, sql);
        }
        return sqlAction.query(name, sql, pageNo - 1, pageSize);
    }

    public JSONArray query(String name, JSONObject params, Integer pageSize) {
        return query(name, params, 1, pageSize);
    }

    public JSONArray query(String name, JSONObject params) {
        // Defaults to the first page of 1000 rows.
        return query(name, params, 1, 1000);
    }

    public JSONArray querySQL(String name, String sql) {
        return querySQL(name, sql, 1, 1000);
    }

    public JSONArray querySQL(String name, String sql, Integer pageSize) {
        return querySQL(name, sql, 1, pageSize);
    }

    /**
     * 分页直接查询sql
     *
     * @param name     sql查询key
     * @param sql      sql
     * @param pageNo   页数
     * @param pageSize 每页数据量
     * @return JSONArray
     */
    public JSONArray querySQL(String name, String sql, Integer pageNo, Integer pageSize) {
        // Same paging rules as query, applied to SQL given directly rather than rendered from a
        // template.
        if (pageSize <= 0) {
            return sqlAction.queryAll(name, sql);
        }
        return sqlAction.query(name, sql, pageNo - 1, pageSize);
    }

    /**
     * 执行sql
     *
     * @param name   sql查询key
     * @param params 参数
     * @return 执行结果数量
     */
    public Integer exec(String name, JSONObject params) {
        String sql = getSQLByFile(name, params);
        return execSQL(name, sql);
    }

    public Integer execSQL(String name, String sql) {
        return sqlAction.exec(name, sql);
    }

    private String getSQLByFile(String sqlName, JSONObject params) {
        SqlMapper.SqlResource resource = sqlMapper.getResource(sqlName);
        String source = resource.getSource();
        // These puts change the caller's object: after the call it carries ENV and RESOURCE, and
        // any caller values under those keys are replaced.
        params.put("ENV", applicationUtils.getValues());
        params.put("RESOURCE", resource.getJsonParams());
        // toMap turns the JSON into plain maps and lists for the expression engine; the result is
        // stringified whatever its type.
        return Expression.run(source, params.toMap()).toString();
    }

    /**
     * 根据条件对sql进行汇总处理
     *
     * @param source sql
     * @param sums   需要汇总的值
     * @return sql
     */
    private String filterOutOrderBy(String source, Object sums) {
        // Cuts at the last order by, matched case-insensitively, since row order does not matter
        // to sums and counts; with none, the whole source is kept. For source select a, b from t
        // order by a and sums ["a"], the result is select sum(a) a, count(*) n, 1 placeholder from
        // ( select a, b from t ) t_.
        int idx = source.toLowerCase().lastIndexOf("order by");
        if (idx == -1) {
            idx = source.length();
        }
        StringBuilder sql = new StringBuilder("select ");
        if (sums != null) {
            if (sums instanceof JSONArray arraySums) {
                // An array lists column names, each summed under its own name; every element must
                // be a string.
                for (int i = 0; i < arraySums.length(); i++) {
                    String name = checkColumnName((String) arraySums.get(i));
                    sql.append("sum(").append(name).append(") ").append(name).append(", ");
                }
            } else if (sums instanceof JSONObject objSums) {
                // An object maps alias to column, so {"total": "amount"} yields sum(amount) total;
                // both the key and the value are checked.
                Iterator<String> keys = objSums.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    String value = checkColumnName(objSums.getString(name));
                    sql.append("sum(").append(value).append(") ").append(checkColumnName(name)).append(", ");
                }
            }
        }

        if (idx != -1) {
            sql.append("count(*) n, 1 placeholder from ( ").append(source, 0, idx).append(") t_");
        }
        return sql.toString();
    }

    private static String checkColumnName(String name) {
        // Null or non-matching names raise a ServiceException before any SQL is built or run.
        if (name == null || !COLUMN_NAME_PATTERN.matcher(name).matches()) {
            throw new ServiceException("汇总字段名称不合法：" + name);
        }
        return name;
    }

    /**
     * 获取当前使用的数据库的类型
     *
     * @return 数据库类型
     */
    public String getDbTypeName() {
        // Reports the database type of the current data source as its enum constant name.
        return DynamicDataSource.getDbType().name();
    }

    /**
     * 根据JSONObject匹配正确的sql语句，如果未找到匹配的sql则抛出异常
     */
    public String resolveSQL(JSONObject sqlList) {
        // The object is keyed by database type name. A missing or JSON-null entry throws, and any
        // other value is returned as its string form.
        String dbType = getDbTypeName();
        String sqlStr = sqlList.optString(dbType, null);
        if (sqlStr == null) {
            throw new ServiceException("未找到符合数据源[" + dbType + "]的SQL");
        }
        return sqlStr;
    }

    // These four methods only delegate to SQLRuntimeSupport switches and hold no state here.
    public void openStandardTransformerSupport() {
        SQLRuntimeSupport.openStandardTransformer();
    }

    public void closeStandardTransformerSupport() {
        SQLRuntimeSupport.closeStandardTransformer();
    }

    public void disableLogPrint() {
        SQLRuntimeSupport.disableLogPrint();
    }

    public void enableLogPrint() {
        SQLRuntimeSupport.enableLogPrint();
    }

}
