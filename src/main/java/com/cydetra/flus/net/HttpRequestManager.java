package com.cydetra.flus.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a request's JSON to the API server and returns its JSON reply, or null on any failure.
 * It keeps no state between calls, so the protocol tasks may call it from any thread.
 */
public class HttpRequestManager {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	/**
	 * Created lazily, under the lock of getInstance.
	 */
	private static HttpRequestManager instance = null;

	public static synchronized HttpRequestManager getInstance() {
		if (instance == null) {
			instance = new HttpRequestManager();
		}
		return instance;
	}

	/**
	 * Posts param as the JSON body.
	 */
	public JSONObject getHttpResult(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);

			OutputStream out = conn.getOutputStream();
			// A null param throws here, and the call returns null.
			out.write(param.getBytes(CHARSET));
			out.close();

			return readResult(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnecting in finally releases the connection on both the success and the failure
			// path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts multipart/form-data: param as the text part "param" and the file at filePath as the
	 * part "uploadfile".
	 */
	public JSONObject getHttpResultMulti(String url, String param, String filePath) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			// The boundary must not occur inside the body. The timestamp makes a clash with the
			// payload unlikely, not impossible.
			String boundary = "----FlusBoundary" + System.currentTimeMillis();

			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			// Each part is a boundary line, its headers, a blank line and then the content. param
			// is written as plain text.
			out.write(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"param\"" + CRLF
					+ "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF
					+ param + CRLF
					+ "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(CHARSET));

			// The file is copied in 8 KB chunks. A missing file throws FileNotFoundException, and
			// the call returns null.
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}

			// The CRLF ends the file content, and the closing boundary carries a trailing "--".
			out.write((CRLF + "--" + boundary + "--" + CRLF).getBytes(CHARSET));
			out.close();

			return readResult(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection openPost(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection may take up to 10 s to open, and the reply up to 30 s between reads.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Only a 200 reply is read; any other status counts as a failure.
	 */
	private JSONObject readResult(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		// The body is decoded as UTF-8 whatever charset the server declares. A 200 reply that is
		// not a JSON object throws, and the caller gets null.
		return new JSONObject(new String(body.toByteArray(), CHARSET));
	}

	private void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
