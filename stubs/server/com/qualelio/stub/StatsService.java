/*
 * Stand-in for the statistics log server (weblogger.php on the stats and logs hosts): keeps the fields of
 * each log it is sent and answers with JSON.
 */
package com.qualelio.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatsService {
	public static final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void register(StubHttpServer server) {
		StubHttpServer.Handler handler = request -> {
			logs.add(request.params);
			return StubHttpServer.Response.json("{\"status\":0}");
		};
		server.route("stats.example", "/weblogger.php", handler);
		server.route("logs.example", "/weblogger.php", handler);
	}
}
