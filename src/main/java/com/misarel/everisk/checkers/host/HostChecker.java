package com.misarel.everisk.checkers.host;

import com.misarel.everisk.checkers.BaseChecker;
import com.fkp.andjni.JniLib;

import org.json.JSONObject;

public class HostChecker extends BaseChecker {
	protected String hostName;

	public HostChecker() {
		super("host", 30);
		this.hostName = "";
	}

	private JSONObject readConfig() {
		return (JSONObject) JniLib.cL(this, 123);
	}

	@Override
	public final void runCheck() {
		JniLib.cV(this, 122);
	}
}
