/*
 * Lazily created single instance that owns one ContactDB and forwards insert, time-update and
 * delete calls to it. It first rejects invalid arguments and returns -1 or 0 for them without
 * touching the database.
 */
package com.android.smart.terminal.ims.contact;

import android.content.Context;

public class ContactDBUtil {
    private ContactDB mDB;

    private ContactDBUtil(Context con) {
        initRecordDB(con);
    }

    private static ContactDBUtil mInstance;

    /**
     * The context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static ContactDBUtil getInstance(Context con) {
        if (mInstance == null) {
            mInstance = new ContactDBUtil(con);
        }
        return mInstance;
    }

    private void initRecordDB(Context con) {
        if (mDB == null) {
            mDB = new ContactDB(con);
        }
    }

    public long insertOneRecord(String userID,
            String recordType, String recordContent,
            long lastTime) {
        long rowId = -1;
        // Any null field or a time of 0 or less gives -1 without an insert.
        if (mDB != null && userID != null && recordType != null
                && recordContent != null && lastTime > 0) {
            rowId = mDB.insertOneRecord(userID, recordType, recordContent, lastTime);
        }
        return rowId;
    }
    
    public int updateRecordFromRecordId(long recordID, int recordTime) {
        int recordCount = 0;
        // Only positive ids and times reach the database, since ids from the AUTOINCREMENT column
        // start at 1.
        if (mDB != null && recordID > 0 && recordTime > 0) {
            recordCount = mDB.updateOneRecord(recordID,recordTime);
        }
        return recordCount;
    }
    
    public int deleteRecordFromRecordId(long recordID) {
        int recordCount = 0;
        if (mDB != null && recordID > 0) {
            recordCount = mDB.deleteOneRecord(recordID);
        }
        return recordCount;
    }
    
}
