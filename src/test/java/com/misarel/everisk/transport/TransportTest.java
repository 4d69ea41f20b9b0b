package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.misarel.everisk.Agent;
import com.misarel.everisk.TestServer;
import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.callback.MessageCallback;
import com.misarel.everisk.transport.queue.store.MessagePersister;
import com.misarel.everisk.transport.queue.store.MessageStore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static long rows(String id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Agent.getContext().getDatabasePath("data.db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, "events", "a = ?", new String[]{id});
        } finally {
            db.close();
        }
    }

    private static MessageCallback recorder(List<String> heard, String who) {
        return new MessageCallback() {
            @Override
            public void onSuccess(CheckerMsg msg) {
                heard.add(who + " success " + msg.checkerName);
            }

            @Override
            public void onFailure(CheckerMsg msg) {
                heard.add(who + " failure " + msg.checkerName);
            }
        };
    }

    @Test
    public void reportReachesTheServerAndItsCallbacks() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        CallbackRegistry.addCallback(recorder(heard, "typed"), "upload");
        CallbackRegistry.addCallback(recorder(heard, "all"), null);
        new BaseChecker("reported", 10).report("upload", "reported", "{\"found\":1}");
        assertEquals(1, server.upload("reported", 10).getInt("found"));
        assertEquals("test-key", server.requests.get(server.requests.size() - 1).getString("app_key"));

        server.status.put("upload", 500);
        new BaseChecker("refused", 10).report("upload", "refused", "{}");
        assertTrue(heard.containsAll(Arrays.asList("typed success reported", "all success reported",
                "typed failure refused", "all failure refused")));
        assertFalse(heard.contains("typed success refused"));
    }

    @Test
    public void unsentUploadWaitsInTheDatabaseAndGoesOnceTheServerAnswers() throws Exception {
        server.status.put("upload", 503);
        CheckerMsg msg = new CheckerMsg("upload", "kept", "{\"n\":1}");
        MessageTransport.send(msg);
        for (int i = 0; i < 100 && !msg.isStored(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, rows(msg.id));

        server.status.put("upload", 200);
        new BaseChecker("nudge", 10).report("upload", "nudge", "{}");
        assertNotNull(server.upload("kept", 20));
        for (int i = 0; i < 50 && rows(msg.id) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, rows(msg.id));
    }

    @Test
    public void flushedMessageIsDeletedOnceSent() throws Exception {
        CheckerMsg msg = new CheckerMsg("upload", "flushed", "{}");
        MessagePersister.getInstance().persist(msg);
        for (int i = 0; i < 100 && !msg.isStored(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, rows(msg.id));
        CallbackRegistry.getInstance().deliverResult(msg, true);
        assertEquals(0, rows(msg.id));
        assertFalse(msg.isStored());
    }

    @Test
    public void storedRowWithAnEmptyColumnIsDeletedOnLoad() throws Exception {
        CheckerMsg valid = new CheckerMsg("upload", "valid", "{}");
        CheckerMsg empty = new CheckerMsg("upload", "empty", "");
        assertTrue(MessageStore.getInstance().saveMessages(Arrays.asList(valid, empty)));
        List<CheckerMsg> loaded = MessageStore.getInstance().loadMessages();
        assertTrue(loaded.toString().contains(valid.id));
        assertFalse(loaded.toString().contains(empty.id));
        assertEquals(0, rows(empty.id));
        assertEquals(new JSONObject().toString(), loaded.get(loaded.size() - 1).content);
    }
}
