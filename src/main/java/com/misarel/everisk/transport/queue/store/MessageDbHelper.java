package com.misarel.everisk.transport.queue.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * Column a holds the message id and is the primary key, so inserting an id twice fails.
     * Columns b to e hold type, checker name, content and extra.
     */
    public static final String CREATE_TABLE_SQL = String.format("create table if not exists %s (%s text primary key, %s text, %s text, %s text, %s text)", "events", "a", "b", "c", "d", "e");
    public static final String DROP_TABLE_SQL = "drop table if exists events";
    private Context context;

    public MessageDbHelper(Context context) {
        super(context, "data.db", null, 1);
        this.context = context;
    }

    /**
     * Size in bytes of the data.db file, which MessageStore uses to cap storage.
     */
    final long getDbSize() {
        return this.context.getDatabasePath("data.db").length();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Any upgrade drops the table, so all stored messages are lost.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(DROP_TABLE_SQL);
        onCreate(database);
    }
}
