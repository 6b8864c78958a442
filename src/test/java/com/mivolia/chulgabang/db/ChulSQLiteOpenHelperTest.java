/*
 * Checks, under Robolectric, that the app's SQLite helper opens a database with a memo table and
 * an address table, and that each table accepts a row and gives its text back.
 */
package com.mivolia.chulgabang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChulSQLiteOpenHelperTest {

    @Test
    public void memoAndAddressTablesKeepTheirRows() {
        // Opened as MemoRequest and LocationDirectSearch open it.
        SQLiteDatabase db = new ChulSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "cgb.db", null, 1).getWritableDatabase();
        // The value goes into a column named after its table and is read back at cursor index 1,
        // so the test depends on that column being the second in each table.
        for (String table : new String[]{"memo", "address"}) {
            ContentValues values = new ContentValues();
            values.put(table, "문 앞에 놓아 주세요 " + table);
            assertTrue(db.insert(table, null, values) > 0);
            Cursor c = db.query(table, null, null, null, null, null, null);
            assertTrue(c.moveToNext());
            assertEquals("문 앞에 놓아 주세요 " + table, c.getString(1));
            c.close();
        }
    }
}
