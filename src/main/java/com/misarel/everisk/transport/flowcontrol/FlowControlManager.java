/*
 * Singleton that holds the current flow mode and switches it when keepalive messages succeed. The
 * constructor registers a callback whose onSuccess sends only messages of type "keepalive" to
 * dealFlowControl. That method reads keep_running from the message's JSON data. When the key is
 * true or absent, ONLY_KEEPALIVE is promoted to FULL_START and the checkers are enabled. When it
 * is false, the mode becomes STOP_RUNNING, the Agent is disabled, transport stops and pending
 * message collections are cleared.
 */
package com.misarel.everisk.transport.flowcontrol;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.callback.MessageCallback;
import com.misarel.everisk.util.CollectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowControlManager {

    private static JSONObject postData           = null;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile FlowControlManager instance      = null;

    /**
     * Starts as null, so promotion to FULL_START happens only after setFlowMode(ONLY_KEEPALIVE)
     * has been called.
     */
    private FlowMode                     flowMode       = null;

    public static enum FlowMode {
        ONLY_KEEPALIVE, FULL_START, STOP_RUNNING
    }

    private static boolean isNativeLibraryLoaded    = false;

    private static boolean sdk = false;

    /**
     * 私有构造函数
     */
    private FlowControlManager() {
        // The listener field initializer runs before this body, so a non-null callback is
        // registered; the check is currently always true.
        if (isNativeSupported()) {
            CallbackRegistry.addCallback(listener, null);
        }
    }

    public static FlowControlManager getInstance() {
        if (instance == null) {
            synchronized (FlowControlManager.class) {
                if (instance == null) {
                    instance = new FlowControlManager();
                }
            }
        }
        return instance;
    }

    public final FlowMode getFlowMode() {
        return flowMode;
    }

    public final void setFlowMode(FlowMode flowMode) {
        this.flowMode = flowMode;
    }

    /**
     * 根据 keep_running 字段切换流控模式
     */
    public final void dealFlowControl(final CheckerMsg msg) {
        new StringBuilder("dealFlowControl method called checkerName = ").append(msg.checkerName);
        try {
            String data = msg.getData();
            JSONObject jsonObject;
            if (data != null) {
                // Null data becomes an empty object, which has no keep_running key and so takes
                // the promotion branch at the bottom.
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }
            if(jsonObject.has("keep_running")) {
                boolean keepRunning = jsonObject.getBoolean("keep_running");
                if(keepRunning) {
                    // Only ONLY_KEEPALIVE is promoted; null, FULL_START and STOP_RUNNING are left
                    // as they are.
                    if(flowMode == FlowMode.ONLY_KEEPALIVE) {
                        flowMode = FlowMode.FULL_START;
                        CheckerManager.getInstance().setEnabled(true);
                    }
                }
                if(!keepRunning) {
                    flowMode = FlowMode.STOP_RUNNING;
                    Agent.setEnabled(false);
                    TransportManager.stop();
                    // Empties each pending collection but keeps its key in the map.
                    if(CheckerManager.pendingMessages != null && CheckerManager.pendingMessages.size() > 0) {
                        for (String item : CheckerManager.pendingMessages.keySet()) {
                            CollectionUtil.clear(CheckerManager.pendingMessages.get(item));
                        }
                    }
                }
            } else {
                if(flowMode == FlowMode.ONLY_KEEPALIVE) {
                    flowMode = FlowMode.FULL_START;
                    CheckerManager.getInstance().setEnabled(true);
                }
            }
        } catch (JSONException e) {

        }
    }


    public static boolean isNativeSupported() {
        return true;
    }

    /*
     * 注册Callback接口
     */
    private MessageCallback listener = new MessageCallback() {
        @Override
        public final void onSuccess(final CheckerMsg msg) {
            if ("keepalive".equals(msg.type)) {
                dealFlowControl(msg);
            }
        }

        @Override
        public final void onFailure(final CheckerMsg msg) {

        }
    };

    /**
     * A null mode counts as enabled; only STOP_RUNNING returns false.
     */
    public final boolean isFlowEnabled() {
        return flowMode != FlowMode.STOP_RUNNING;
    }
}
