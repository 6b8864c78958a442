/*
 * SQLite helper for a database with two tables, memo and address, each holding an autoincrement id
 * and one text column. The caller supplies the file name and version. onCreate builds both tables
 * on first open. onUpgrade drops both tables and rebuilds them, so any version increase discards
 * every stored row.
 */
package com.mivolia.chulgabang.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChulSQLiteOpenHelper extends SQLiteOpenHelper {

    public ChulSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ChulSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String createMemoSql = "create table memo(id integer primary key autoincrement, memo text);";
        String createSearchTypeAddressSql = "create table address(id integer primary key autoincrement, address text);";

        db.execSQL(createMemoSql);
        db.execSQL(createSearchTypeAddressSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropMemoSql = "drop table memo;";
        String dropSearchTypeAddressSql = "drop table address;";

        db.execSQL(dropMemoSql);
        db.execSQL(dropSearchTypeAddressSql);
        // Rebuilds the tables with the current schema after the drops.
        onCreate(db);
    }
}
