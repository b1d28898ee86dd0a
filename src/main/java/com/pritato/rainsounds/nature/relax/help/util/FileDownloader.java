/*
 * Downloads a file on a background thread. doInBackground streams the first url argument through
 * NetUtils.copyUrl into a file named after the title and returns whether that succeeded.
 */
package com.pritato.rainsounds.nature.relax.help.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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
		// mkdirs returns false when the folder already exists; its result can be ignored because
		// FileOutputStream below throws IOException if the folder is still missing.
		folder.mkdirs();
		File file = new File(folder, title + ".mp3");
		try {
			OutputStream out = new FileOutputStream(file);
			// Only urls[0] is used; any further arguments are ignored.
			boolean saved = NetUtils.copyUrl(urls[0], out);
			out.close();
			if (!saved) {
				file.delete();
			}
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}
