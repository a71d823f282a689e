/*
 * Keeps a list of host strings in one SQLite table, IP_MODEL, in webapp.db. loadAll reads every
 * row into IpModel objects, deleteAll empties the table, and insertInTx adds a batch inside one
 * transaction and writes each new row id back into its model. Replacing the whole list takes
 * deleteAll and then insertInTx, which run as two separate transactions.
 */
package com.telvolio.webapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.telvolio.webapp.db.model.IpModel;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for IpModel over plain SQLite; the table is created when the database is first opened.
 */
public class IpModelDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "webapp.db";
    /**
     * onUpgrade does no work, so raising this number leaves the existing table as it is.
     */
    private static final int DB_VERSION = 1;
    public static final String TABLENAME = "IP_MODEL";

    public IpModelDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement do nothing when the table already exists. SQLite
        // assigns _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, IP TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<IpModel> loadAll() {
        List<IpModel> list = new ArrayList<>();
        // Columns are read by position, 0 for _id and 1 for IP. With no ORDER BY, rows come in
        // SQLite's order. An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, IP FROM " + TABLENAME, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new IpModel(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if building a model throws.
            cursor.close();
        }
        return list;
    }

    public void deleteAll() {
        // A null where clause removes every row.
        getWritableDatabase().delete(TABLENAME, null, null);
    }

    public void insertInTx(List<IpModel> models) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // One compiled statement is reused for every row of the batch.
            SQLiteStatement stmt = db.compileStatement("INSERT INTO " + TABLENAME + " (IP) VALUES (?)");
            for (IpModel model : models) {
                // Clears the previous row's value before the next one is bound.
                stmt.clearBindings();
                // bindString rejects a null ip with IllegalArgumentException, which rolls back the
                // whole batch.
                stmt.bindString(1, model.getIp());
                // executeInsert returns the new rowid, which is stored on the model.
                model.setId(stmt.executeInsert());
            }
            stmt.close();
            // Without this mark, endTransaction rolls back. If an insert throws, no row of the
            // batch stays, although models handled earlier keep the ids they were given.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
