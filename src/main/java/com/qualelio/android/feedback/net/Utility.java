/*
 * Posts a ticket picture over HTTP, apart from the socket protocol: doUploadImage builds a
 * multipart/form-data body by hand with a session part and a file part, and copies the file into
 * the connection in 8 KB chunks. The connection is always disconnected, whether the post succeeds
 * or throws.
 */
package com.qualelio.android.feedback.net;

import com.qualelio.android.feedback.common.GlobalVars;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {
	/**
	 * This must not occur in the session or in the file bytes, because it marks where each part
	 * ends.
	 */
	private static final String BOUNDARY = "----feedbackpicboundary";

	/**
	 * Uploads a ticket's picture to GlobalVars.UPLOAD_PIC_URL as a multipart post: the field
	 * "session" (from TicketIdResponse) and the file as "pic". Throws when the post fails or the
	 * server answers with an error status.
	 */
	public static void doUploadImage(String session, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(GlobalVars.UPLOAD_PIC_URL).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"session\"\r\n\r\n");
			out.write(session.getBytes("UTF-8"));
			// Each later boundary starts with CRLF, which ends the value before it; the file name
			// goes inside the quotes as UTF-8, with no escaping.
			out.writeBytes("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"");
			out.write(file.getName().getBytes("UTF-8"));
			out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			// Closing the stream ends the body before getResponseCode sends the request and waits
			// for the reply.
			out.close();
			int status = connection.getResponseCode();
			// Any status outside 2xx, such as 413 or 500, throws; 201 counts as success.
			if (status / 100 != 2) {
				throw new IOException("picture upload answered " + status);
			}
		} finally {
			connection.disconnect();
		}
	}
}
