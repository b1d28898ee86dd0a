/*
 * Network helpers: a connectivity check through ConnectivityManager, and HTTP GET requests that
 * either stream the body into a caller's OutputStream or collect it as UTF-8 text. fetchUrl is
 * built on copyUrl, and FileDownloader calls copyUrl directly to write into a file.
 */
package com.pritato.rainsounds.nature.relax.help.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class NetUtils {

	public NetUtils(Context context) {
	}

	/**
	 * False when there is no active network or the active one is not connected yet.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of a GET on url, or null when the request fails or the server answers with an
	 * error status.
	 */
	public static String fetchUrl(String url) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		return copyUrl(url, body) ? new String(body.toByteArray(), Charset.forName("UTF-8")) : null;
	}

	/**
	 * Writes the body of a GET on url to out; false when the request fails or the server answers
	 * with an error status.
	 */
	static boolean copyUrl(String url, OutputStream out) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, including 204 or 206, counts as failure, and nothing is
			// written to out.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; each pass writes only the n bytes just read, so a
			// short final read copies no leftover buffer bytes.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				// disconnect runs on every path, including the early return for a bad status.
				connection.disconnect();
			}
		}
	}
}
