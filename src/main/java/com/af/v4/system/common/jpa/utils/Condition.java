/*
 * Builds the text of a SQL condition by appending fragments to one buffer in call order, for
 * callers to splice into their own statements. Each predicate method writes the column name
 * unchanged and puts values in single quotes, with embedded quotes doubled. and() and or() supply
 * the connectors, so callers must place them between predicates themselves. getValue returns
 * everything appended so far. The two enums map the AND/OR keywords and the comparison operators
 * to and from their SQL spelling.
 */
package com.af.v4.system.common.jpa.utils;

import java.util.stream.Stream;

import org.json.JSONArray;

public class Condition {
    private final StringBuilder conditionValue;

    /**
     * Instances come only from build(), each starting with an empty buffer.
     */
    private Condition() {
        this.conditionValue = new StringBuilder();
    }

    public static Condition build() {
        return new Condition();
    }

    /**
     * 转义值中的单引号，防止SQL注入
     */
    private static String escape(Object value) {
        // Doubles each single quote, so O'Brien becomes O''Brien; null becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Every value is quoted, numbers included: gt("age", 5) appends age > '5'.
     */
    private Condition appendCondition(QueryType queryType, String column, Object value) {
        this.conditionValue
                .append(column)
                .append(" ")
                .append(queryType.value).append(" '")
                .append(escape(value)).append("'");
        return this;
    }

    public Condition and() {
        this.conditionValue.append(" AND ");
        return this;
    }

    public Condition or() {
        this.conditionValue.append(" OR ");
        return this;
    }

    public Condition eq(String column, Object value) {
        return appendCondition(QueryType.EQUALS, column, value);
    }

    public Condition neq(String column, Object value) {
        return appendCondition(QueryType.NOT_EQUALS, column, value);
    }

    public Condition gt(String column, Object value) {
        return appendCondition(QueryType.GREATER_THEN, column, value);
    }

    public Condition gtEquals(String column, Object value) {
        return appendCondition(QueryType.GREATER_EQUALS_THEN, column, value);
    }

    public Condition lt(String column, Object value) {
        return appendCondition(QueryType.LESS_THEN, column, value);
    }

    public Condition ltEquals(String column, Object value) {
        return appendCondition(QueryType.LESS_EQUALS_THEN, column, value);
    }

    /**
     * Both bounds are quoted, e.g. between("d", 1, 9) gives d BETWEEN '1' AND '9'.
     */
    public Condition between(String column, Object beginValue, Object endValue) {
        this.conditionValue
                .append(column)
                .append(" BETWEEN '")
                .append(escape(beginValue))
                .append("' AND '")
                .append(escape(endValue)).append("'");
        return this;
    }

    public Condition notIn(String column, String... values) {
        // Varargs are wrapped in a JSONArray so both overloads share one loop.
        return notIn(column, new JSONArray(values));
    }

    public Condition notIn(String column, JSONArray values) {
        this.conditionValue
                .append(column)
                .append(" NOT IN (");
        for (Object value : values) {
            this.conditionValue
                    .append("'")
                    .append(escape(value))
                    .append("',");
        }

        // Drops the comma left after the last value; with no values the result is column NOT IN
        // ().
        if (!values.isEmpty()) {
            this.conditionValue.deleteCharAt(this.conditionValue.length() - 1);
        }
        this.conditionValue.append(")");
        return this;
    }

    public Condition in(String column, String... values) {
        return in(column, new JSONArray(values));
    }

    public Condition in(String column, JSONArray values) {
        this.conditionValue
                .append(column)
                .append(" IN (");
        // in("s", "a", "b") gives s IN ('a','b'), with the trailing comma removed below.
        for (Object value : values) {
            this.conditionValue
                    .append("'")
                    .append(escape(value))
                    .append("',");
        }

        if (!values.isEmpty()) {
            this.conditionValue.deleteCharAt(this.conditionValue.length() - 1);
        }
        this.conditionValue.append(")");
        return this;
    }

    public Condition orderBy(String column) {
        // The column is appended without quoting or escaping, and anything appended later lands
        // after the ORDER BY, so this call belongs last.
        this.conditionValue.append(" ORDER BY ").append(column);
        return this;
    }

    public String getValue() {
        return this.conditionValue.toString();
    }

    public enum WhereType {
        AND("AND"),
        OR("OR"),
        ;

        private final String value;

        WhereType(String value) {
            this.value = value;
        }

        /**
         * Matching is exact and case-sensitive; unknown text gives null, which is() turns into
         * false.
         */
        public static WhereType toType(String value) {
            return Stream.of(WhereType.values()).filter(p -> p.value.equals(value)).findAny().orElse(null);
        }

        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return value;
        }
    }

    public enum QueryType {
        EQUALS("="),
        NOT_EQUALS("!="),
        GREATER_THEN(">"),
        GREATER_EQUALS_THEN(">="),
        LESS_THEN("<"),
        LESS_EQUALS_THEN("<="),
        ;

        private final String value;

        QueryType(String value) {
            this.value = value;
        }

        /**
         * Maps a symbol back to its constant, e.g. >= to GREATER_EQUALS_THEN; unknown symbols give
         * null.
         */
        public static QueryType toType(String value) {
            return Stream.of(QueryType.values()).filter(p -> p.value.equals(value)).findAny().orElse(null);
        }

        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return value;
        }
    }
}
