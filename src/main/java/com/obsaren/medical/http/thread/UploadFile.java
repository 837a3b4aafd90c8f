/*
 * Sends text fields and files to a URL as one multipart/form-data POST and returns the response
 * body as a UTF-8 string. A random boundary separates the parts: all text parts are written first,
 * then each file is streamed in 4096-byte chunks, then the closing delimiter is written, and only
 * after that does the status code choose which stream to read. The connection is disconnected on
 * every path out of the method, including a thrown IOException.
 */
package com.obsaren.medical.http.thread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件和参数
 */
public class UploadFile {

	private static final String LINE_END = "\r\n";

	/**
	 * @param actionUrl 上传地址
	 * @param params 文本参数
	 * @param files 文件（键为文件名）
	 * @return 服务器返回的内容
	 */
	public static String post(String actionUrl, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// A fresh UUID per call makes it unlikely that the boundary occurs inside field or file
		// content; the same value must appear in the Content-Type header and in every delimiter
		// below.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Both maps are iterated directly, so neither may be null; two empty maps give a body
			// that holds only the closing delimiter.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
						+ entry.getValue() + LINE_END).getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				// Every file part uses the form name "file" and the map key only becomes the
				// filename, so several files reach the server as parts under one name.
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(entry.getValue());
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// The CRLF after the raw file bytes ends the part, so the next delimiter starts on
				// its own line.
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200 reads the error stream, which can be null; the read loop
			// and the close both check for that, and the method then returns an empty string.
			InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream()
					: conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while (in != null && (len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
