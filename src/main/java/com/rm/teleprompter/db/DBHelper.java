/*
 * Stores teleprompter scripts in one SQLite table of auto-increment id, title and description,
 * with the nested SQLiteOpenHelper creating the table and, on any version change, dropping and
 * recreating it. Each public method is synchronized on the instance, gets the database through the
 * helper and runs one statement. The two read methods map each row to a ProtModel and return them
 * ordered by id.
 */
package com.rm.teleprompter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rm.teleprompter.utils.MyLog;

import java.util.ArrayList;

public class DBHelper {
    
    private static final String TAG = DBHelper.class.getSimpleName();

    private static final String DB_NAME = "teleprompter.db";
    
    /**
     * Changing this value makes onUpgrade drop the table and every stored row before recreating
     * it.
     */
    private static final int VERSION = 1;
    
    private static final String DB_TABLENAME = "prot";
    
    private static final String COL_ID = "_id";
    private static final String COL_TITLE = "title";
    private static final String COL_DESCRIPTION = "description";

    private Context mContext;

    private Helper mHelper;

    /**
     * Builds the CREATE TABLE text from the same column constants the queries use, so schema and
     * queries stay in step.
     */
    static class Helper extends SQLiteOpenHelper {

        public Helper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuffer tableCreate = new StringBuffer();
            tableCreate.append("CREATE TABLE ").append(DB_TABLENAME).append(" (");
            // Column names are wrapped in square brackets, a quoting form SQLite accepts.
            // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
            tableCreate.append(" [" + COL_ID + "] INTEGER PRIMARY KEY autoincrement NOT NULL");
            tableCreate.append(",[" + COL_TITLE + "] TEXT NOT NULL");
            tableCreate.append(",[" + COL_DESCRIPTION + "] TEXT NOT NULL");
            tableCreate.append(" )");
            db.execSQL(tableCreate.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: every row is discarded and the empty table is created again.
            String sql = "DROP TABLE IF EXISTS " + DB_TABLENAME;
            db.execSQL(sql);
            onCreate(db);
        }
    }

    /**
     * Only creates the helper; the database file is opened, or created through onCreate, on the
     * first getWritableDatabase call.
     */
    public DBHelper(Context ctx) {
        mContext = ctx;
        openDatabase();
    }

    private void openDatabase() {
        if (mHelper == null) {
            mHelper = new Helper(mContext, DB_NAME, VERSION);
        }
    }

    /**
     * The long id is concatenated into the where clause; the result is the number of rows removed,
     * 0 when no row has that id.
     */
    public synchronized int deleteById(long id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int result = db.delete(DB_TABLENAME, COL_ID + "=" + id, null);
        db.close();
        return result;
    }

    public synchronized long insert(ProtModel item) {
        // A null item returns -1, the same value SQLiteDatabase.insert returns on failure, so
        // callers test a single sentinel.
        if (item == null) {
            return -1;
        }

        // Only title and description are written; item.id is not used, and the returned value is
        // the row id the database assigned.
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, item.title);
        values.put(COL_DESCRIPTION, item.description);

        SQLiteDatabase database = mHelper.getWritableDatabase();
        long index = database.insert(DB_TABLENAME, null, values);
        database.close();
        return index;
    }

    /**
     * Rewrites title and description of the row whose id equals item.id; item must not be null,
     * and no row changes when that id is absent.
     */
    public synchronized void update(ProtModel item) {
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, item.title);
        values.put(COL_DESCRIPTION, item.description);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(COL_ID).append(" = ").append(item.id);
        db.update(DB_TABLENAME, values, whereClause.toString(), null);
    }

    public synchronized ArrayList<ProtModel> queryAll() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null column list selects every column; ordering by the auto-increment id returns rows
        // in insertion order.
        Cursor cursor = db.query(DB_TABLENAME,null,null,null,null,null,COL_ID + " ASC");
        ArrayList<ProtModel> list = new ArrayList<>();
        ProtModel model;
        while (cursor != null && cursor.moveToNext()){
            // Column indexes are looked up by name, so the mapping does not depend on the table's
            // column order.
            long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
            String des = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));

            model = new ProtModel();
            model.id = id;
            model.title = title;
            model.description = des;
            list.add(model);
        }
        if (cursor != null){
            cursor.close();
        }
        db.close();
        return list;
    }



    public synchronized ArrayList<ProtModel> searchByTitle(String keyWord){
        SQLiteDatabase db = mHelper.getWritableDatabase();
        StringBuilder condition = new StringBuilder();
        condition.append("SELECT * FROM ").append(DB_TABLENAME).append(" WHERE ");
        // The keyword is bound wrapped in %, so titles containing it anywhere match: keyword "ab"
        // becomes "%ab%" and matches "cabin". A null keyword is concatenated as the text "null".
        condition.append(COL_TITLE).append(" LIKE ? ");
        condition.append("ORDER BY ").append(COL_ID).append(" ASC");
        MyLog.d(TAG,"---search sql:" + condition);
        // the keyword is bound as an argument instead of being spliced into the SQL
        Cursor cursor = db.rawQuery(condition.toString(),new String[]{"%" + keyWord + "%"});
        ArrayList<ProtModel> list = new ArrayList<>();
        ProtModel model;
        while (cursor != null && cursor.moveToNext()){
            long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
            String des = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
            model = new ProtModel();
            model.id = id;
            model.title = title;
            model.description = des;
            list.add(model);
        }
        if (cursor != null){
            cursor.close();
        }
        db.close();
        return list;
    }
}
