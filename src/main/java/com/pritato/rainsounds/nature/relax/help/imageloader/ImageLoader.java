/*
 * Fetches a bitmap from a URL on AsyncTask's thread pool and sets it on an ImageView once decoded.
 * The url is stored as the view's tag first, and a result is dropped when the tag has since
 * changed. Nothing is cached, so every call downloads again.
 */
package com.pritato.rainsounds.nature.relax.help.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the network off the main thread and sets each on its view.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	/**
	 * The view remembers the last url asked for it, so a recycled list row keeps only its newest
	 * image.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		// THREAD_POOL_EXECUTOR lets several images load at once instead of one after another.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// A failure to open or read yields null, and onPostExecute then leaves the
					// view unchanged.
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
