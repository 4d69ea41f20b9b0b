/*
 * Each run asks the multi-open detector for a report on the agent's context and uploads it under
 * "running_context". When the detector returns null, nothing is sent for that run.
 */
package com.misarel.everisk.checkers.runningcontext;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.multiopen.MultiOpenDetector;

import org.json.JSONObject;

public class RunningContextChecker extends BaseChecker {
	private int counter;
	private static boolean enabledFlag = true;
	private static boolean activeFlag = true;
	private static boolean readyFlag = true;
	private boolean firstRun;

	public RunningContextChecker() {
		super("running_context", 20);
		this.counter = 0;
		this.firstRun = true;
	}

	@Override
	public final void runCheck() {
		JSONObject result = MultiOpenDetector.getInstance().getReport(Agent.getContext());
		if (result != null) {
			report("upload", getName(), result.toString());
		}
	}
}
