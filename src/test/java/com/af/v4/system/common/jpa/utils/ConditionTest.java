/*
 * Checks the WHERE text built by the Condition builder and the parsing of operator and joiner
 * tokens.
 */
package com.af.v4.system.common.jpa.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.af.v4.system.common.jpa.utils.Condition.QueryType;
import com.af.v4.system.common.jpa.utils.Condition.WhereType;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ConditionTest {
    @Test
    void buildsEscapedWhereText() {
        // Every value is quoted as text and single quotes are doubled, so x'y becomes 'x''y' and
        // the number 1 becomes '1'.
        assertEquals("a = '1' AND b != 'x''y' OR c > '2' AND d >= '3' AND e < '4' AND f <= '5'",
                Condition.build().eq("a", 1).and().neq("b", "x'y").or().gt("c", 2).and()
                        .gtEquals("d", 3).and().lt("e", 4).and().ltEquals("f", 5).getValue());
        // in takes plain values, notIn here takes a JSONArray, and orderBy appends ORDER BY with
        // no joiner before it.
        assertEquals("g BETWEEN '1' AND 'o''k' AND h IN ('a','b''') AND i NOT IN ('c') ORDER BY g",
                Condition.build().between("g", 1, "o'k").and().in("h", "a", "b'").and()
                        .notIn("i", new JSONArray().put("c")).orderBy("g").getValue());
    }

    @Test
    void typesFromText() {
        assertEquals(QueryType.GREATER_EQUALS_THEN, QueryType.toType(">="));
        assertTrue(QueryType.is("!="));
        // Only != is recognized as the not-equal token; <> is not.
        assertFalse(QueryType.is("<>"));
        assertEquals(WhereType.OR, WhereType.toType("OR"));
        // Joiner names match with case: OR resolves, but or returns null.
        assertNull(WhereType.toType("or"));
        assertFalse(WhereType.is("NOT"));
    }
}
