package com.misarel.everisk.transport.queue.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misarel.everisk.checkers.CheckerMsg;
import com.fkp.andjni.JniLib;

import java.util.ArrayList;
import java.util.List;

public final class MessageStore {
    private static long maxDbSize = 51380224;
    private static MessageStore instance = null;
    private MessageDbHelper dbHelper = null;
    private Integer messageCount = null;

    private MessageStore() {
    }

    public final synchronized List<CheckerMsg> loadMessages() {
        SQLiteDatabase readableDatabase = null;
        if (!isDbReady()) {
            return null;
        }
        if (this.messageCount.intValue() <= 0) {
            return null;
        }
        List<CheckerMsg> invalidMsgs = new ArrayList<>();
        Cursor cursor = null;
        try {
            readableDatabase = this.dbHelper.getReadableDatabase();
            cursor = readableDatabase.query("events", null, null, null, null, null, "a", "10");
            new StringBuilder("loadCheckerMsg load ").append(cursor.getCount()).append(" message from db, db have ").append(this.messageCount).append(" messages");
            if (cursor.getCount() <= 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("a"));
                String tmp1 = cursor.getString(cursor.getColumnIndex("b"));
                String tmp2 = cursor.getString(cursor.getColumnIndex("c"));
                String tmp3 = cursor.getString(cursor.getColumnIndex("d"));
                String tmp4 = cursor.getString(cursor.getColumnIndex("e"));
                CheckerMsg checkerMsg = new StoredMessage(key, tmp1, tmp2, tmp3, tmp4).toCheckerMsg();
                checkerMsg.setStored(true);
                if (checkerMsg.source != null && checkerMsg.source.length() != 0
                        && checkerMsg.category != null && checkerMsg.category.length() != 0
                        && checkerMsg.content != null && checkerMsg.content.length() != 0
                        && checkerMsg.extra != null && checkerMsg.extra.length() != 0) {
                    arrayList.add(checkerMsg);
                } else {
                    invalidMsgs.add(checkerMsg);
                }
            }
            return arrayList;
        } catch (Exception e) {
            new StringBuilder("db loadCheckerMsg error ").append(e);
            return null;
        } finally {
            if (readableDatabase != null) {
                readableDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (invalidMsgs.size() > 0) {
                for (CheckerMsg next : invalidMsgs) {
                    new StringBuilder("found invalid checker msg in db, try to delete it from db : ").append(next.toString());
                    deleteMessage(next);
                }
            }
        }
    }

    public final synchronized boolean saveMessages(Iterable<CheckerMsg> iterable) {
        SQLiteDatabase writableDatabase = null;
        int length = 0;
        if (!isDbReady()) {
            return false;
        }
        int totalSize = 0;
        for (CheckerMsg checkerMsg : iterable) {
            totalSize = checkerMsg.extra.length() + checkerMsg.content.length() + totalSize;
        }
        if (!makeRoom(totalSize)) {
            return false;
        }
        try {
            writableDatabase = this.dbHelper.getReadableDatabase();
            writableDatabase.beginTransaction();
            for (CheckerMsg checkerMsg2 : iterable) {
                length++;
                StoredMessage storedMessage = new StoredMessage(checkerMsg2);
                ContentValues contentValues = new ContentValues();
                contentValues.put("a", storedMessage.key);
                contentValues.put("c", storedMessage.payloadTwo);
                contentValues.put("b", storedMessage.payloadOne);
                contentValues.put("d", storedMessage.payloadThree);
                contentValues.put("e", storedMessage.payloadFour);
                writableDatabase.insertOrThrow("events", null, contentValues);
            }
            this.messageCount = Integer.valueOf((length + this.messageCount.intValue()));
            writableDatabase.setTransactionSuccessful();
            new StringBuilder("addCheckerMsg write ").append(length).append(" msg to db. currently we have ").append(this.messageCount).append(" msg in db");
            return true;
        } catch (Exception e) {
            new StringBuilder("add checker msg exception : ").append(e);
            return false;
        } finally {
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
                writableDatabase.close();
            }
        }
    }

    private synchronized boolean makeRoom(int requiredBytes) {
        boolean z = true;
        while (true) {
            if (((long) requiredBytes) + this.dbHelper.getDbSize() > maxDbSize) {
                z = execSql(String.format("delete from %s where %s in (select %s from %s order by %s LIMIT %s);", "events", "a", "a", "events", "a", "10"));
                refreshCount();
                if (!z) {
                    break;
                }
                new StringBuilder("after delete 10 items, db size : ").append(this.dbHelper.getDbSize()).append(" db items : ").append(this.messageCount);
            } else {
                break;
            }
        }
        return z;
    }

    public static MessageStore getInstance() {
        return (MessageStore) JniLib.cL(194);
    }

    private boolean execSql(String sql) {
        return JniLib.cZ(this, sql, 195);
    }

    private boolean isDbReady() {
        return JniLib.cZ(this, 196);
    }

    private void refreshCount() {
        JniLib.cV(this, 197);
    }

    public final boolean deleteMessage(CheckerMsg msg) {
        return JniLib.cZ(this, msg, 193);
    }
}
