/*
 * Stores messages in the events table and tracks their row count in memory, through one lazily
 * created instance whose public methods lock on that instance. The count stays null until a count
 * query succeeds, and while it is null every operation returns null or false. saveMessages trims
 * old rows to keep the file under a byte limit, then inserts a batch in one transaction.
 * loadMessages returns the ten lowest keys and deletes malformed rows. deleteMessage removes one
 * row by message id.
 */
package com.misarel.everisk.transport.queue.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

import java.util.ArrayList;
import java.util.List;

public final class MessageStore {
    /**
     * Byte limit that makeRoom checks against the database file length plus the size of a pending
     * batch.
     */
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
        // The cached count decides this without querying the table, so an empty store gives null
        // rather than an empty list.
        if (this.messageCount.intValue() <= 0) {
            return null;
        }
        List<CheckerMsg> invalidMsgs = new ArrayList<>();
        Cursor cursor = null;
        try {
            readableDatabase = this.dbHelper.getReadableDatabase();
            // Rows come in ascending key order, at most 10 per call, so later rows are reached
            // only after earlier ones are deleted.
            cursor = readableDatabase.query("events", null, null, null, null, null, "a", "10");
            new StringBuilder("loadCheckerMsg load ").append(cursor.getCount()).append(" message from db, db have ").append(this.messageCount).append(" messages");
            if (cursor.getCount() <= 0) {
                return null;
            }
            List<CheckerMsg> messages = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("a"));
                String type = cursor.getString(cursor.getColumnIndex("b"));
                String checkerName = cursor.getString(cursor.getColumnIndex("c"));
                String content = cursor.getString(cursor.getColumnIndex("d"));
                String extra = cursor.getString(cursor.getColumnIndex("e"));
                CheckerMsg checkerMsg = new StoredMessage(key, type, checkerName, content, extra).toCheckerMsg();
                // Loaded messages are marked stored so that a re-offer does not save them twice
                // and a successful delivery deletes their row.
                checkerMsg.setStored(true);
                // A row missing a checker name, type, content or extra is left out and deleted
                // afterwards. The key is not checked.
                if (checkerMsg.checkerName != null && checkerMsg.checkerName.length() != 0
                        && checkerMsg.type != null && checkerMsg.type.length() != 0
                        && checkerMsg.content != null && checkerMsg.content.length() != 0
                        && checkerMsg.extra != null && checkerMsg.extra.length() != 0) {
                    messages.add(checkerMsg);
                } else {
                    invalidMsgs.add(checkerMsg);
                }
            }
            return messages;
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
            // Invalid rows are deleted here even when loading failed partway, after the database
            // and cursor are closed. Calling deleteMessage is fine under the lock this method
            // already holds, because Java monitors are reentrant.
            if (invalidMsgs.size() > 0) {
                for (CheckerMsg next : invalidMsgs) {
                    new StringBuilder("found invalid checker msg in db, try to delete it from db : ").append(next.toString());
                    deleteMessage(next);
                }
            }
        }
    }

    public final synchronized boolean saveMessages(Iterable<CheckerMsg> messages) {
        SQLiteDatabase writableDatabase = null;
        int length = 0;
        if (!isDbReady()) {
            return false;
        }
        int totalSize = 0;
        // The size estimate adds the character lengths of unencoded content and extra only. Type,
        // checker name and key are not counted.
        for (CheckerMsg checkerMsg : messages) {
            totalSize = checkerMsg.extra.length() + checkerMsg.content.length() + totalSize;
        }
        if (!makeRoom(totalSize)) {
            return false;
        }
        try {
            writableDatabase = this.dbHelper.getReadableDatabase();
            writableDatabase.beginTransaction();
            // insertOrThrow throws on any failed insert, such as a key that is already stored. The
            // catch then returns false, and endTransaction rolls back the whole batch because
            // setTransactionSuccessful was never reached.
            for (CheckerMsg checkerMsg : messages) {
                length++;
                StoredMessage storedMessage = new StoredMessage(checkerMsg);
                ContentValues contentValues = new ContentValues();
                contentValues.put("a", storedMessage.key);
                contentValues.put("c", storedMessage.checkerName);
                contentValues.put("b", storedMessage.type);
                contentValues.put("d", storedMessage.content);
                contentValues.put("e", storedMessage.extra);
                writableDatabase.insertOrThrow("events", null, contentValues);
            }
            // The count grows by the number of rows inserted. For example, 40 stored plus a batch
            // of 3 gives 43.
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

    /**
     * Deletes the 10 lowest-keyed rows per round, refreshing the count each time, until file size
     * plus requiredBytes fits the limit. It returns false as soon as a delete fails.
     */
    private synchronized boolean makeRoom(int requiredBytes) {
        boolean ok = true;
        while (true) {
            if (requiredBytes + this.dbHelper.getDbSize() > maxDbSize) {
                ok = execSql(String.format("delete from %s where %s in (select %s from %s order by %s LIMIT %s);", "events", "a", "a", "events", "a", "10"));
                refreshCount();
                if (!ok) {
                    break;
                }
                new StringBuilder("after delete 10 items, db size : ").append(this.dbHelper.getDbSize()).append(" db items : ").append(this.messageCount);
            } else {
                break;
            }
        }
        return ok;
    }

    public static MessageStore getInstance() {
        synchronized (MessageStore.class) {
            if (instance == null) {
                instance = new MessageStore();
                // The helper is built from the agent's context, so that context must be available
                // before the first call.
                instance.dbHelper = new MessageDbHelper(Agent.getContext());
            }
            return instance;
        }
    }

    private boolean execSql(String sql) {
        try {
            this.dbHelper.getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            new StringBuilder("execSql ").append(sql).append(" exception : ").append(e);
            return false;
        }
    }

    private boolean isDbReady() {
        if (this.messageCount == null) {
            // A failed count query leaves the count null, so the next call tries again.
            refreshCount();
        }
        return this.messageCount != null;
    }

    private void refreshCount() {
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().rawQuery("select count(*) from events", null);
            if (cursor.moveToFirst()) {
                this.messageCount = Integer.valueOf(cursor.getInt(0));
            }
        } catch (Exception e) {
            new StringBuilder("db count exception : ").append(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean deleteMessage(CheckerMsg msg) {
        synchronized (this) {
            if (!isDbReady()) {
                return false;
            }
            try {
                int deleted = this.dbHelper.getWritableDatabase().delete("events", "a = ?", new String[]{msg.id});
                // Subtracting the rows actually deleted keeps the count right when the id was
                // never stored: 0 rows are deleted and the method returns false.
                this.messageCount = Integer.valueOf(this.messageCount.intValue() - deleted);
                return deleted > 0;
            } catch (Exception e) {
                new StringBuilder("delete checker msg exception : ").append(e);
                return false;
            }
        }
    }
}
