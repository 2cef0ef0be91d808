/*
 * Stand-in for the crash-log upload server (the test and the release upload URLs of UploadCrashInfo): keeps each
 * multipart upload it is sent, its fields and its dump file, and refuses an upload without a file.
 */
package com.qualelio.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashService {
	public static final List<StubHttpServer.Request> uploads = Collections.synchronizedList(new ArrayList<StubHttpServer.Request>());

	static void register(StubHttpServer server) {
		StubHttpServer.Handler handler = request -> {
			if (!request.fileNames.containsKey("file")) {
				return StubHttpServer.Response.status(400);
			}
			uploads.add(request);
			return StubHttpServer.Response.json("{\"status\":0}");
		};
		server.route("10.1.1.101", "/iapAd/crashit/trunk/index.php", handler);
		server.route("upload.example", "/crashit/upload.php", handler);
	}
}
