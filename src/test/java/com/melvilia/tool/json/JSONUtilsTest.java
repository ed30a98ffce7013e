/*
 * Pins down the reply-parsing helpers in JSONUtils and ToolJson. It covers which replies count as
 * success and what each getter returns when the reply is not JSON or data has the wrong shape. It
 * also checks that fromJsonToJava fills a list field from a JSON array.
 */
package com.melvilia.tool.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvilia.tool.ToolJson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    @Test
    public void statusZeroAsNumberOrTextIsOkAndAnythingElseIsNot() {
        // Status 0 counts as success whether it is sent as a number or as text, and extra fields
        // make no difference.
        for (String ok : new String[]{"{\"status\":0}", "{\"status\":\"0\",\"data\":[]}"}) {
            assertTrue(JSONUtils.isResponseOK(ok));
            assertTrue(ToolJson.isResponseOK(ok));
        }
        // A non-zero status, a missing status, non-JSON text and an empty string all fail in both
        // helpers.
        for (String bad : new String[]{"{\"status\":1}", "{\"status\":-1,\"message\":\"x\"}", "{}", "服务器忙", ""}) {
            assertFalse(bad, JSONUtils.isResponseOK(bad));
            assertFalse(bad, ToolJson.isResponseOK(bad));
        }
    }

    @Test
    public void unparseableRepliesGiveTheFallbacks() {
        // On unparseable text the two helpers differ: JSONUtils returns its fixed failure text,
        // while ToolJson returns an empty message and code -1.
        assertEquals("获取数据失败", JSONUtils.getMessage("<html>"));
        assertEquals("", ToolJson.getResponseMessage("<html>"));
        assertEquals(-1, ToolJson.getResponseCode("<html>"));
        // When data has the other shape, these helpers return an empty object or array rather than
        // null.
        assertEquals(0, JSONUtils.formatJSONObjectWithData("{\"status\":0,\"data\":[1]}").length());
        assertEquals(0, JSONUtils.formatJSONArray("{\"status\":0,\"data\":{}}").length());
        // getMap returns null for a top-level array. For an object, numbers become their text and
        // nested objects become their JSON text.
        assertNull(JSONUtils.getMap("[1]"));
        Map<String, String> map = JSONUtils.getMap("{\"n\":5,\"o\":{\"a\":1}}");
        assertEquals("5", map.get("n"));
        assertEquals("{\"a\":1}", map.get("o"));
    }

    /**
     * Target type for fromJsonToJava; the tags list is filled from the JSON array in order.
     */
    public static class Row {
        public String name;
        public ArrayList<String> tags;
    }

    @Test
    public void anArrayFillsAListField() throws Exception {
        Row row = (Row) ToolJson.fromJsonToJava(new JSONObject("{\"name\":\"a\",\"tags\":[\"x\",\"y\"]}"), Row.class);
        assertEquals("a", row.name);
        assertEquals(Arrays.asList("x", "y"), row.tags);
    }
}
