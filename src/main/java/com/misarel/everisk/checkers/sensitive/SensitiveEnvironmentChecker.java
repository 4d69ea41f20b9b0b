/*
 * Checker named "sensitive_environment" that reports the current risk configuration, serialized as
 * JSON text, under the "upload" type with its own name.
 */
package com.misarel.everisk.checkers.sensitive;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.cert.RiskConfig;

import org.json.JSONObject;

public class SensitiveEnvironmentChecker extends BaseChecker  {

    public SensitiveEnvironmentChecker() {
        super("sensitive_environment", 10);
    }
    @Override
    public final void check() {
        JSONObject conf = RiskConfig.getConfig();
        // When RiskConfig returns null, nothing is reported and the check ends quietly.
        if (conf != null) {
            report("upload", getName(), conf.toString());
        }
    }
}
