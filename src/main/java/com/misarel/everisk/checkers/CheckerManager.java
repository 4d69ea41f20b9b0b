package com.misarel.everisk.checkers;

import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.checkers.emulator.EmulatorChecker;
import com.misarel.everisk.checkers.gamecheat.GameCheatChecker;
import com.misarel.everisk.checkers.gyroscope.GyroscopeChecker;
import com.misarel.everisk.checkers.host.HostChecker;
import com.misarel.everisk.checkers.httpdServer.HttpdChecker;
import com.misarel.everisk.checkers.inject.InjectChecker;
import com.misarel.everisk.checkers.memmodify.MemModify;
import com.misarel.everisk.checkers.runningcontext.RunningContextChecker;
import com.misarel.everisk.checkers.sensitive.SensitiveEnvironmentChecker;
import com.misarel.everisk.checkers.startup.StartupChecker;
import com.misarel.everisk.checkers.udid.UdidSyncChecker;
import com.misarel.everisk.checkers.userdata.UserDataChecker;
import com.misarel.everisk.transport.MessageDispatcher;
import com.misarel.everisk.transport.callback.CallbackDispatcher.DispatchThread;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds every checker; starts those that the server's configuration names.
 */
public final class CheckerManager {
    /** Messages made before the checkers may send, by checker name. */
    public static Map<String, List<CheckerMsg>> pendingMessages = new ConcurrentHashMap<>();
    private static CheckerManager instance = null;
    private final List<BaseChecker> checkers = Arrays.asList(new StartupChecker(), new UserDataChecker(),
            new EmulatorChecker(), new GyroscopeChecker(), new MemModify(), new InjectChecker(),
            new GameCheatChecker(), new SensitiveEnvironmentChecker(), new RunningContextChecker(),
            new UdidSyncChecker(), new HostChecker(), new HttpdChecker());
    private final Set<BaseChecker> running = new HashSet<>();

    private CheckerManager() {
    }

    public static synchronized CheckerManager getInstance() {
        if (instance == null) {
            instance = new CheckerManager();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        for (BaseChecker checker : checkers) {
            if (enabled && !running.contains(checker) && CheckerConfig.getConfig(checker.getName()) != null) {
                running.add(checker);
                DispatchThread.registerCallback(checker);
                checker.start();
            } else if (!enabled && running.remove(checker)) {
                DispatchThread.unregisterCallback(checker);
                checker.stop();
            }
        }
        if (enabled) {
            for (List<CheckerMsg> messages : pendingMessages.values()) {
                synchronized (messages) {
                    for (CheckerMsg msg : messages) {
                        MessageDispatcher.dispatch(msg);
                    }
                    messages.clear();
                }
            }
        }
    }
}
