/*
 * Prefills a map with two trigger parameters, keyed arg0 and arg1, each holding the value "true".
 */
package com.fenlerel.cfgmanager;

import app.config2.TriggerParam;

import java.util.HashMap;

public final class AlwaysTriggerParams extends HashMap<String, TriggerParam> {
	public AlwaysTriggerParams() {
		put("arg0", new TriggerParam("TEMLATE", "arg0", "true"));
		put("arg1", new TriggerParam("TEMLATE", "arg1", "true"));
	}
}
