/*
 * Stand-in for the feedback picture upload (wx_upload.cgi on the upload host) and the image host that serves the
 * pictures back: an upload's "session" names the ticket (FeedbackServer), and its "pic" is then served at
 * images.example/p<host>/<link>.
 */
package com.qualelio.stub;

public class FeedbackUploadService {
	static void register(StubHttpServer server) {
		server.route("upload.example", "/wx_upload.cgi", request -> {
			byte[] pic = request.parts.get("pic");
			String link = pic == null ? null : FeedbackServer.attachImage(request.param("session"));
			if (link == null) {
				return StubHttpServer.Response.status(400);
			}
			server.route("images.example", "/p" + FeedbackServer.IMAGE_HOST + "/" + link, image -> {
				StubHttpServer.Response response = new StubHttpServer.Response();
				response.contentType = "image/jpeg";
				response.body = pic;
				return response;
			});
			return StubHttpServer.Response.json("{\"status\":0,\"link\":\"" + link + "\"}");
		});
	}
}
