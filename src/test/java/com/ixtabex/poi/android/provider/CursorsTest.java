/*
 * Robolectric tests of three Cursor implementations: JsonObjectCursor over a JSON array or a
 * single object, MapArrayCursor over an array of maps, and CursorStackCursor, which joins pages
 * pushed one after another. The tests check column names, the added _id column, null and missing
 * values, the position rules at both ends, the observer notice when a page is added, and the
 * closing of every page.
 */
package com.ixtabex.poi.android.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.CharArrayBuffer;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cursors over back-end JSON answers (JsonObjectCursor), over maps (MapArrayCursor) and over the POI list's pages (CursorStackCursor). */
@RunWith(RobolectricTestRunner.class)
public class CursorsTest {

    /**
     * Wraps one JSON array text as a cursor, like one page of a back-end answer.
     */
    private static JsonObjectCursor page(String json) throws Exception {
        return new JsonObjectCursor(new JSONArray(json));
    }

    @Test
    public void jsonCursorRowsAndColumnsFromAnArrayOrOneObject() throws Exception {
        // Columns follow the keys of the objects in order; a JSON null reads as null.
        JsonObjectCursor c = page("[{\"id\":\"101\",\"name\":\"Mill House Cafe\",\"distance\":12.5,\"address\":null},"
                + "{\"id\":\"102\",\"name\":\"Valley Museum\",\"distance\":30,\"address\":\"Church Square 3\"}]");
        assertEquals(2, c.getCount());
        assertArrayEquals(new String[] {"id", "name", "distance", "address"}, c.getColumnNames());
        int name = c.getColumnIndexOrThrow("name");
        int address = c.getColumnIndex("address");
        // _id is not in getColumnNames yet still resolves, and it gives the row position (0, then
        // 1) rather than the id field.
        int id = c.getColumnIndexOrThrow("_id");
        assertTrue(c.isBeforeFirst());
        assertTrue(c.moveToNext());
        assertEquals("Mill House Cafe", c.getString(name));
        // copyStringToBuffer fills data and sets sizeCopied to the string's length.
        CharArrayBuffer buffer = new CharArrayBuffer(40);
        c.copyStringToBuffer(name, buffer);
        assertEquals("Mill House Cafe", new String(buffer.data, 0, buffer.sizeCopied));
        assertEquals(12.5, c.getDouble(c.getColumnIndex("distance")), 0);
        assertTrue(c.isNull(address));
        assertNull(c.getString(address));
        assertEquals(0, c.getLong(id));
        assertTrue(c.moveToNext());
        assertEquals("Valley Museum", c.getString(name));
        assertEquals("Church Square 3", c.getString(address));
        assertEquals(30, c.getInt(c.getColumnIndex("distance")));
        assertEquals(1, c.getLong(id));

        // a column the rows don't have
        assertEquals(-1, c.getColumnIndex("phone"));
        try {
            c.getColumnIndexOrThrow("phone");
            fail("getColumnIndexOrThrow answered for a missing column");
        } catch (IllegalArgumentException expected) {
        }

        // one object (e.g. poiInfo) is one row
        JsonObjectCursor one = new JsonObjectCursor(new JSONObject("{\"description\":\"Old mill\",\"categoriesIds\":\"3,4\"}"));
        // A single object is one row whose columns are its keys.
        assertEquals(1, one.getCount());
        assertTrue(one.moveToFirst());
        assertEquals("3,4", one.getString(one.getColumnIndexOrThrow("categoriesIds")));
        assertFalse(one.moveToNext());

        // an array of plain values is one column
        JsonObjectCursor plain = page("[\"a\",\"b\"]");
        // Plain values take a single column named value.
        assertTrue(plain.moveToLast());
        assertEquals("b", plain.getString(plain.getColumnIndexOrThrow("value")));
        assertFalse(plain.isNull(0));
    }

    /** Rows as maps (the demo organization list): a missing or null value is null, a missing column is -1. */
    @Test
    public void mapCursorNullsAndMissingColumns() throws Exception {
        // A null value and a key absent from a row both read as null; west resolves though only
        // the first row has it, while east, which is in no row, gives -1.
        Map<String, Object> first = new HashMap<>();
        first.put("code", "oak");
        first.put("north", null);
        first.put("west", 4.92);
        Map<String, Object> second = new HashMap<>();
        second.put("code", "pine");
        @SuppressWarnings("unchecked")
        MapArrayCursor c = new MapArrayCursor(new Map[] {first, second});
        assertEquals(-1, c.getColumnIndex("east"));
        assertTrue(c.moveToFirst());
        assertTrue(c.isNull(c.getColumnIndexOrThrow("north")));
        // A Double reads through getString as its text.
        assertEquals("4.92", c.getString(c.getColumnIndexOrThrow("west")));
        assertTrue(c.moveToNext());
        assertEquals("pine", c.getString(c.getColumnIndexOrThrow("code")));
        assertTrue(c.isNull(c.getColumnIndexOrThrow("west")));
    }

    @Test
    public void jsonCursorPositions() throws Exception {
        JsonObjectCursor c = page("[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]");
        assertFalse(c.isFirst());
        assertTrue(c.moveToFirst());
        assertTrue(c.isFirst());
        // moveToPrevious from row 0 fails, yet the cursor lands before the first row.
        assertFalse(c.moveToPrevious());
        assertTrue(c.isBeforeFirst());
        // move is relative: from -1, +3 reaches row 2, which is the last row.
        assertTrue(c.move(3));
        assertTrue(c.isLast());
        assertEquals("3", c.getString(0));
        assertFalse(c.moveToNext());
        assertTrue(c.isAfterLast());
        assertTrue(c.moveToPosition(1));
        // A failed moveToPosition leaves the position where it was, here 1.
        assertFalse(c.moveToPosition(7));
        assertEquals(1, c.getPosition());
        assertEquals("2", c.getString(0));
        // A move past the start stops before the first row.
        assertFalse(c.move(-5));
        assertTrue(c.isBeforeFirst());

        // On an empty cursor, moveToFirst and moveToNext fail, no row is first or last, and after
        // moveToNext it is after-last.
        JsonObjectCursor empty = page("[]");
        assertEquals(0, empty.getCount());
        assertFalse(empty.moveToFirst());
        assertFalse(empty.isFirst());
        assertFalse(empty.isLast());
        assertFalse(empty.moveToNext());
        assertTrue(empty.isAfterLast());
    }

    /** As the POI list grows: a first page, then further pages pushed on the stack, the last one empty. */
    @Test
    public void stackPagesAcrossCursors() throws Exception {
        JsonObjectCursor first = page("[{\"id\":\"201\",\"name\":\"a\"},{\"id\":\"202\",\"name\":\"b\"},"
                + "{\"id\":\"203\",\"name\":\"c\"}]");
        // The page passed to the constructor becomes the first part of the stack.
        CursorStackCursor stack = new CursorStackCursor(first);
        // what a CursorAdapter reads when it first takes the stack
        int rowId = stack.getColumnIndexOrThrow("_id");
        // Counts onChanged calls: each addItem notifies once, an empty page included.
        final int[] changes = new int[1];
        stack.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertEquals(3, stack.getCount());

        stack.addItem(page("[{\"id\":\"204\",\"name\":\"d\"},{\"id\":\"205\",\"name\":\"e\"}]"));
        assertEquals(1, changes[0]);
        JsonObjectCursor last = page("[]");
        stack.addItem(last);
        assertEquals(2, changes[0]);
        // The pages' 3 + 2 + 0 rows make 5.
        assertEquals(5, stack.getCount());

        int id = stack.getColumnIndex("id");
        List<String> ids = new ArrayList<>();
        List<Long> rowIds = new ArrayList<>();
        // Iteration runs on from page to page; _id numbers the rows across the whole stack, 0 to
        // 4, not within each page.
        while (stack.moveToNext()) {
            ids.add(stack.getString(id));
            rowIds.add(stack.getLong(rowId));
        }
        assertEquals(Arrays.asList("201", "202", "203", "204", "205"), ids);
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L), rowIds);
        assertTrue(stack.isAfterLast());

        // Position 3 lies in the second page, whose first row is d.
        assertTrue(stack.moveToPosition(3));
        assertEquals("d", stack.getString(stack.getColumnIndex("name")));
        assertEquals(3, stack.getPosition());
        assertFalse(stack.isFirst());
        assertTrue(stack.moveToLast());
        assertTrue(stack.isLast());
        assertEquals("205", stack.getString(id));
        // 5 equals the count, one past the last row, so the move fails.
        assertFalse(stack.moveToPosition(5));
        assertTrue(stack.moveToFirst());
        assertTrue(stack.isFirst());
        assertEquals("201", stack.getString(id));

        // Closing the stack closes each pushed page, the empty one included.
        stack.close();
        assertTrue("a page was left open", first.isClosed() && last.isClosed());
    }
}
