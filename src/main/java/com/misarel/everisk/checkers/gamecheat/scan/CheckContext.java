package com.misarel.everisk.checkers.gamecheat.scan;

import com.misarel.everisk.checkers.gamecheat.GameCheatChecker;

import org.json.JSONObject;

/**
 * What one game cheating scan works with: the checker and its configuration.
 */
public final class CheckContext {
    public final GameCheatChecker gameCheatChecker;
    public final JSONObject config;

    public CheckContext(GameCheatChecker gameCheatChecker, JSONObject config) {
        this.gameCheatChecker = gameCheatChecker;
        this.config = config;
    }
}
