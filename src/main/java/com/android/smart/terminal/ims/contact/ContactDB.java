/*
 * Stores records of user id, type, content and time in one SQLite table keyed by an autoincrement
 * record_id, with methods to insert a record and to read the time of, update or delete one record
 * by its id. Each public method opens the database through openDataBase and releases it through
 * closeDataBase. These two share a counter, so the connection is closed only when the last
 * overlapping user releases it. The constructor builds the helper and opens the database once, so
 * the table exists before any record call.
 */
package com.android.smart.terminal.ims.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class ContactDB {

    private static final String DB_NAME = "contact.db";
    
    private static final int DB_VERSION = 1;
    
    private static final String TABLE_NAME = "contact_db";
    
    
    private static final String RECORD_ID = "record_id";
    
    private static final String USER_ID = "user_id";
    
    private static final String RECORD_TYPE = "record_type";
    
    private static final String RECORD_CONTENT = "record_content";
    
    private static final String LAST_TIME = "last_time";
    
    /**
     * Created once in initRecordDBHelper. While it is null, openDataBase returns null and each
     * public method returns its default value.
     */
    private RecordDBHelper mHelper;
    
    /**
     * Number of callers currently holding the database; it starts at 0.
     */
    private AtomicInteger mAtomicInteger;
    
    private Context mContext;

    public ContactDB(Context context) {
        this.mContext = context;
        initAtomicInteger();
        initRecordDBHelper(mContext);
    }

    public long insertOneRecord(String userID,
            String recordType, String recordContent,
            long lastTime) {
        // Stays -1 if the database cannot be opened.
        long rowId = -1;
        ContentValues cValues = new ContentValues();
        cValues.put(USER_ID, userID);
        cValues.put(RECORD_TYPE, recordType);
        cValues.put(RECORD_CONTENT, recordContent);
        cValues.put(LAST_TIME, lastTime);
        SQLiteDatabase sqLiteDatabase = openDataBase(false);
        if (sqLiteDatabase != null) {
            try {
                // insertOrThrow turns a constraint failure, such as a null user_id against its NOT
                // NULL column, into an SQLException, which is reported as -1.
                rowId = sqLiteDatabase.insertOrThrow(TABLE_NAME, null,
                        cValues);
            } catch (SQLException e) {
                rowId = -1;
                e.printStackTrace();
            }finally{
                // Released in finally so the counter drops even when the insert fails.
                closeDataBase(sqLiteDatabase);
            }
            
        }
        return rowId;
    }

    public long queryRecordTimeByRecordId(long recordID) {
        // Stays 0 when no row has the id, which cannot be told apart from a stored last_time of 0,
        // the column's default.
        long recordTime = 0;
        SQLiteDatabase sqLiteDatabase = openDataBase(true);
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { LAST_TIME },
                    RECORD_ID + " = ?", new String[] { String.valueOf(recordID) }, null,
                    null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                recordTime = cursor.getLong(cursor.getColumnIndex(LAST_TIME));
            }
            cursor.close();
        }
        // closeDataBase ignores null, so calling it outside the null check keeps the counter
        // balanced.
        closeDataBase(sqLiteDatabase);
        return recordTime;
    }
    
    /**
     * Rows are matched on record_id. Returns the number of updated rows, 0 if none match.
     */
    public int updateOneRecord(String userID, int recordID,
            String recordType, String recordContent,
            long lastTime) {
        int recordCount = 0;
        ContentValues cValues = new ContentValues();
        cValues.put(USER_ID, userID);
        cValues.put(RECORD_TYPE, recordType);
        cValues.put(RECORD_CONTENT, recordContent);
        cValues.put(LAST_TIME, lastTime);
        SQLiteDatabase sqLiteDatabase = openDataBase(false);
        if (sqLiteDatabase != null) {
            recordCount = sqLiteDatabase.update(TABLE_NAME, cValues, RECORD_ID + " =?",
                    new String[] { String.valueOf(recordID) });
        }
        closeDataBase(sqLiteDatabase);
        return recordCount;
    }
    
    /**
     * Changes only last_time of the row with this id and leaves its other columns unchanged;
     * returns the number of rows updated.
     */
    public int updateOneRecord(long recordId, int lastTime) {
        int recordCount = 0;
        ContentValues cValues = new ContentValues();
        cValues.put(LAST_TIME, lastTime);
        SQLiteDatabase sqLiteDatabase = openDataBase(false);
        if (sqLiteDatabase != null) {
            recordCount = sqLiteDatabase.update(TABLE_NAME, cValues, RECORD_ID + " =?",
                    new String[] { String.valueOf(recordId) });
        }
        closeDataBase(sqLiteDatabase);
        return recordCount;
    }

    public int deleteOneRecord(long recordID) {
        int recordCount  = 0;
        SQLiteDatabase sqLiteDatabase = openDataBase(false);
        if (sqLiteDatabase != null) {
            // Gives 1 when the row existed and 0 otherwise, since record_id is unique.
            recordCount  = sqLiteDatabase.delete(TABLE_NAME, RECORD_ID + " =?", new String[] { String.valueOf(recordID) });
        }
        closeDataBase(sqLiteDatabase);
        return recordCount ;
    }
    
    // 引用计数：打开时加一，关闭时减一，归零时关闭数据库
    private synchronized SQLiteDatabase openDataBase(boolean isReadType) {
        SQLiteDatabase sqLiteDatabase = null;
        // Returns null without touching the counter when there is no helper, so each open that
        // returns a database must be paired with exactly one closeDataBase.
        if (mHelper != null) {
            // The count starts at 0, so this check passes on every open; the first open takes it
            // from 0 to 1.
            if (mAtomicInteger.incrementAndGet() > 0) {
                if (isReadType) {
                    sqLiteDatabase = mHelper.getReadableDatabase();
                } else {
                    sqLiteDatabase = mHelper.getWritableDatabase();
                }
            }
        }
        return sqLiteDatabase;
    }

    private synchronized void closeDataBase(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            // Example: two overlapping calls raise the count to 2. The first close takes it to 1
            // and leaves the database open, and the second takes it to 0 and closes it.
            if (mAtomicInteger.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }
    }

    private void initAtomicInteger() {
        if (mAtomicInteger == null) {
            mAtomicInteger = new AtomicInteger();
        }
    }

    private void initRecordDBHelper(Context context) {
        if (mHelper == null) {
            mHelper = new RecordDBHelper(context, DB_NAME, null, DB_VERSION);
            // Opening here makes SQLiteOpenHelper create the file and run onCreate if it is new,
            // so the table exists before the first record call. Both opens are closed at once and
            // never counted, which leaves the counter at 0.
            SQLiteDatabase database = mHelper.getReadableDatabase();
            if (database != null) {
                database.close();
            }
            database = mHelper.getWritableDatabase();
            if (database != null) {
                database.close();
            }
        }
    }
    
    private void createTable(SQLiteDatabase db) {
        if (db != null) {
            // SQLite assigns record_id through AUTOINCREMENT, so ids start at 1 and grow, and
            // last_time defaults to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" 
                        + RECORD_ID + " INTEGER primary key autoincrement not null unique default 1,"
                        + USER_ID + "  TEXT not null,"
                        + RECORD_TYPE + " TEXT,"
                        + RECORD_CONTENT + " TEXT,"
                        + LAST_TIME + " INTEGER not null default 0" 
                        + ");");
        }
    }
    
    /**
     * Ties the database name and version to the table schema. As an inner class, it calls the
     * enclosing class's createTable from onCreate.
     */
    private class RecordDBHelper extends SQLiteOpenHelper {

        public RecordDBHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * With DB_VERSION at 1 no upgrade step exists. If the version is raised, this runs and
         * leaves the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            return super.getReadableDatabase();
        }

        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

    }
    
}
