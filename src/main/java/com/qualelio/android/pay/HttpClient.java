/*
 * Sends GET or form POST requests on a shared thread pool and hands the result to a handler in two
 * stages: receive reads the body on the worker thread, and deliver runs on the main looper and
 * picks the callback. The text, JSON and file handlers change only those two methods and share one
 * send path. encode escapes raw characters in the URL first, and HttpRequestParams builds the form
 * body.
 */
package com.qualelio.android.pay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP for the pay plugins and the statistics logs. Each request runs on a background thread
 * with HttpURLConnection; its handler is called once, on the main thread. A status other than 2xx,
 * a failed connection or a body the handler cannot take goes to onFailure.
 */
public class HttpClient {
	/**
	 * Milliseconds, applied separately to the connect and to each read, so a slow download can
	 * take longer than 20 s in total.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Makes a new thread whenever no idle one is free, so requests never wait in a queue for each
	 * other.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public static void get(String url, HttpResponseHandler handler) {
		send(url, null, handler);
	}

	public static void post(String url, HttpRequestParams params, HttpResponseHandler handler) {
		send(url, params, handler);
	}

	private static void send(final String url, final HttpRequestParams params, final HttpResponseHandler handler) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Both stay null until set, so deliver can tell a failure before any body (body
				// null) from an error status that has one.
				Throwable error = null;
				Object body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(encode(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A non-null params makes the request a POST, since setDoOutput turns
					// HttpURLConnection from its default GET.
					if (params != null) {
						byte[] form = params.toString().getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form);
						out.close();
					}
					int status = conn.getResponseCode();
					boolean ok = status / 100 == 2;
					if (!ok) {
						error = new IOException("HTTP " + status);
					}
					// On an error status the error body is still read and passed on, so onFailure
					// can show the server's text; getErrorStream may return null, which readText
					// turns into empty text.
					body = handler.receive(ok ? conn.getInputStream() : conn.getErrorStream(), ok);
				} catch (Throwable e) {
					// Catching Throwable means even an Error thrown in a handler's receive ends in
					// onFailure; it replaces any HTTP status error already set.
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final Throwable curError = error;
				final Object curBody = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.deliver(curError, curBody);
					}
				});
			}
		});
	}

	/** Percent-encodes (as UTF-8) the characters of path and query that may not stand raw in a URL. */
	static String encode(String url) {
		int start = url.indexOf('/', url.indexOf("//") + 2);
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		try {
			for (byte b : url.substring(start).getBytes("UTF-8")) {
				int c = b & 0xff;
				// '%' is left as is, so sequences that are already escaped pass through; control
				// bytes, space, DEL and every non-ASCII byte are escaped.
				if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}[]".indexOf(c) >= 0) {
					sb.append(String.format("%%%02X", c));
				} else {
					sb.append((char) c);
				}
			}
		} catch (IOException e) {
			return url;
		}
		return sb.toString();
	}

	static String readText(InputStream in) throws IOException {
		// A null stream, which getErrorStream gives when there is no error body, reads as empty
		// text.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closes both streams even when a read fails, so FileHttpResponseHandler's file is
			// closed before it is deleted.
			in.close();
			out.close();
		}
	}

	/** A text response. Every failure goes to onFailure(Throwable, String), content null when there is none; by default that goes on to onFailure(Throwable). */
	public static class HttpResponseHandler {
		public void onSuccess(String content) {
		}

		/**
		 * Passes on to the one-argument form, so overriding either one is enough.
		 */
		public void onFailure(Throwable error, String content) {
			onFailure(error);
		}

		public void onFailure(Throwable error) {
		}

		/** Reads the body on the request thread; ok is false for an error status. */
		Object receive(InputStream in, boolean ok) throws IOException {
			return readText(in);
		}

		/** Runs on the main thread with what receive returned (null when the request failed before). */
		void deliver(Throwable error, Object body) {
			if (error == null) {
				onSuccess((String) body);
			} else {
				onFailure(error, (String) body);
			}
		}
	}

	/**
	 * A JSON response: a JSON object on success goes to onSuccess. An error status, a failed
	 * connection or an answer that is not an object goes to the onFailure matching what the body
	 * holds: a JSON object, a JSON array or else the text. The array and text failures go on to
	 * onFailure(Throwable, JSONObject) with null unless overridden, so each failure reaches one callback.
	 */
	public static class JsonHttpResponseHandler extends HttpResponseHandler {
		public void onSuccess(JSONObject response) {
		}

		public void onFailure(Throwable error, JSONObject errorResponse) {
		}

		public void onFailure(Throwable error, JSONArray errorResponse) {
			onFailure(error, (JSONObject) null);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			onFailure(error, (JSONObject) null);
		}

		@Override
		Object receive(InputStream in, boolean ok) throws IOException {
			String text = readText(in);
			try {
				// nextValue parses only the first value, so a bare number or string falls through
				// and is kept as text.
				Object json = new JSONTokener(text).nextValue();
				if (json instanceof JSONObject || json instanceof JSONArray) {
					return json;
				}
			} catch (JSONException e) {
			}
			return text;
		}

		@Override
		void deliver(Throwable error, Object body) {
			if (error == null && body instanceof JSONObject) {
				onSuccess((JSONObject) body);
			} else if (body instanceof JSONObject) {
				onFailure(error, (JSONObject) body);
			} else if (body instanceof JSONArray) {
				// An array on a 2xx status still fails, with a JSONException as the error.
				onFailure(error != null ? error : new JSONException("Not a JSON object"), (JSONArray) body);
			} else {
				// Text that is not JSON fails with a JSONException on a 2xx status; on an error
				// status the HTTP error is kept.
				onFailure(error != null ? error : new JSONException("Not JSON"), (String) body);
			}
		}
	}

	/** Writes the body of a successful response to the file at path, replacing an existing file only when overwrite is set. */
	public static class FileHttpResponseHandler extends HttpResponseHandler {
		private final File mFile;
		private final boolean mOverwrite;

		public FileHttpResponseHandler(String path, boolean overwrite) {
			mFile = new File(path);
			mOverwrite = overwrite;
		}

		public void onSuccess(File file) {
		}

		public void onFailure(Throwable error, File file) {
		}

		@Override
		Object receive(InputStream in, boolean ok) throws IOException {
			// On an error status nothing is written, so an existing file is left as it was.
			if (!ok) {
				return null;
			}
			if (!mOverwrite && mFile.exists()) {
				throw new IOException(mFile + " exists");
			}
			try {
				copy(in, new FileOutputStream(mFile));
			} catch (IOException e) {
				// Removes a partly written file so that a failed copy does not leave a truncated
				// file at path.
				mFile.delete();
				throw e;
			}
			return mFile;
		}

		@Override
		void deliver(Throwable error, Object body) {
			// Both callbacks get the File, even on failure, when it may be missing or be the older
			// copy that was not overwritten.
			if (error == null) {
				onSuccess(mFile);
			} else {
				onFailure(error, mFile);
			}
		}
	}

	/** Form fields of a POST, sent url-encoded as UTF-8. */
	public static class HttpRequestParams {
		private final List<String[]> mFields = new ArrayList<String[]>();

		/** Sets the field, replacing earlier values of the same name. */
		public void put(String name, String value) {
			// Removes every earlier entry with that name, so the field moves to the end of the
			// body; add keeps duplicates.
			for (Iterator<String[]> it = mFields.iterator(); it.hasNext();) {
				if (it.next()[0].equals(name)) {
					it.remove();
				}
			}
			add(name, value);
		}

		public void add(String name, String value) {
			mFields.add(new String[] { name, value == null ? "" : value });
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			try {
				for (String[] field : mFields) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// URLEncoder turns spaces into '+', so put("q", "a b") gives q=a+b.
					sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return sb.toString();
		}
	}
}
