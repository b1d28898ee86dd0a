package com.pritato.rainsounds.nature.relax.help.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the file at the url it is executed with as RainSounds/<title>.mp3 under external storage,
 * the place LocalFileChecker and PlayerService look for it. A failed download leaves no file.
 */
public class FileDownloader extends AsyncTask<String, Void, Boolean> {

	private String title;

	public FileDownloader(Context context, String category, String title) {
		this.title = title;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		File folder = new File(Environment.getExternalStorageDirectory(), "RainSounds");
		folder.mkdirs();
		File file = new File(folder, title + ".mp3");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			connection.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}
