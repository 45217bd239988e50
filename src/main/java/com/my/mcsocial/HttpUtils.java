/*
 * GET and DELETE helpers that run a request on a fresh DefaultHttpClient and return the response
 * body decoded as UTF-8. The status code is not checked, so an error response's body comes back as
 * ordinary text. A response without an entity raises an IOException with no message.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {
	private HttpUtils() {}

	static String get(String url) throws IOException {
		HttpGet getRequest = new HttpGet(url);
		return executeHttpRequest(getRequest);
	}

	static String delete(String url) throws IOException {
		HttpDelete deleteRequest = new HttpDelete(url);
		return executeHttpRequest(deleteRequest);
	}

	private static String executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
		// A new client is built per request, so no connection state is shared between calls; its
		// connections are shut down when the call ends.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				return inputStreamToString(httpEntity.getContent());
			} else {
				// A response with no body counts as a failure rather than an empty string.
				throw new IOException();
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String inputStreamToString(InputStream is) throws IOException {
		// The buffer holds 0x10000 = 65536 chars, so a 100000-char body is read in at least two
		// passes.
		char[] buffer = new char[0x10000];
		StringBuilder sb = new StringBuilder();
		InputStreamReader in = new InputStreamReader(is, "utf-8");
		try {
			int read;
			// read returns -1 at end of stream, which ends the loop; a read of 0 appends nothing
			// and loops again.
			do {
				read = in.read(buffer, 0, buffer.length);
				if (read > 0) {
					sb.append(buffer, 0, read);
				}
			} while (read >= 0);
		} finally {
			// Closing the reader also closes the entity's stream, even when reading throws.
			in.close();
		}
		return sb.toString();
	}

}
