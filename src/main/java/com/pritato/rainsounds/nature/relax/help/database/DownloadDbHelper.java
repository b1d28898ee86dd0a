/*
 * Keeps downloaded-track records in the Download table of the DownloadMusic SQLite database, one
 * Song per row. addDownload writes a row and then closes the connection. Both readers map columns
 * back to Song by position, so the column order in onCreate and each getString index must stay in
 * step. The nested enum holds one shared connection with a closed flag.
 */
package com.pritato.rainsounds.nature.relax.help.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbHelper extends SQLiteOpenHelper {


	public DownloadDbHelper(Context context) {
		super(context, "DownloadMusic", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY and addDownload never sets it, so SQLite assigns it on insert.
		// The column order here fixes cursor indexes 0 to 9 in both readers.
		String CREATE_DOWNLOAD_TABLE = "CREATE TABLE Download(id INTEGER PRIMARY KEY,mid TEXT,mp3catid TEXT," +
				"mp3catname TEXT,mp3url TEXT,mp3image TEXT,mp3name TEXT,mp3duration TEXT,mp3desc TEXT,mp3share TEXT)";
		db.execSQL(CREATE_DOWNLOAD_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored download before recreating the table.
		db.execSQL("DROP TABLE IF EXISTS Download");
		onCreate(db);
	}


	public void addDownload(Song downlod) {
		SQLiteDatabase db = this.getWritableDatabase();  // get write able database

		// Now prepare ContentValues object and set values in key-value pairs for the Download table

		ContentValues values = new ContentValues();
		// Nothing makes mid unique, so adding the same mid twice stores two rows.
		values.put("mid", downlod.getMid());
		values.put("mp3name", downlod.getName());
		values.put("mp3url", downlod.getUrl());
		values.put("mp3duration", downlod.getDuration());
		values.put("mp3catname", downlod.getCatName());
		values.put("mp3catid", downlod.getCatId());
		values.put("mp3desc", downlod.getDesc());
		values.put("mp3image", downlod.getImage());
		values.put("mp3share", downlod.getShare());
		// Inserting Row
		db.insert("Download", null, values);
		// The helper reopens the database on the next getWritableDatabase call, so later reads
		// still work after this close.
		db.close(); // Closing database connection
	}



	// To show item details
	public List<Song> getDownloads() {
		List<Song> downloadList = new ArrayList<>();

		String selectQuery = "SELECT  * FROM Download";
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * returns columns in table order, which the index mapping below depends on.
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Song sng = new Song();
				// The integer key is read as text and parsed back into an int.
				sng.setId(Integer.parseInt(cursor.getString(0)));
				sng.setMid(cursor.getString(1));
				sng.setCatId(cursor.getString(2));
				sng.setCatName(cursor.getString(3));
				sng.setUrl(cursor.getString(4));
				sng.setImage(cursor.getString(5));
				sng.setName(cursor.getString(6));
				sng.setDuration(cursor.getString(7));
				sng.setDesc(cursor.getString(8));
				sng.setShare(cursor.getString(9));

				downloadList.add(sng);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return downloadList;  // list of downloads mp3 files
	}


    /**
     * Returns every row whose mid matches. The list is empty when none match.
     */
    public List<Song> getDownloadsByMid(String mid) {   // Search items in database by mid
		List<Song> downloadList = new ArrayList<>();

		// a null mid matches no row
		if (mid == null) {
			return downloadList;
		}

        String fQuery = "SELECT  * FROM Download WHERE mid=?";   // SQL query to fetch rows where mid = incoming value mid

		SQLiteDatabase db = this.getWritableDatabase();      // get writable database
		// mid is bound as a parameter rather than spliced into the SQL text.
		Cursor cursor = db.rawQuery(fQuery, new String[]{mid});

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Song sng = new Song();
				sng.setId(Integer.parseInt(cursor.getString(0)));
				sng.setMid(cursor.getString(1));
				sng.setCatId(cursor.getString(2));
				sng.setCatName(cursor.getString(3));
				sng.setUrl(cursor.getString(4));
				sng.setImage(cursor.getString(5));
				sng.setName(cursor.getString(6));
				sng.setDuration(cursor.getString(7));
				sng.setDesc(cursor.getString(8));
				sng.setShare(cursor.getString(9));

				downloadList.add(sng);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return downloadList;
	}


    /**
     * A single shared instance that tracks whether its connection is open.
     */
    public enum DownloadDbManager {

		INSTANCE;

		private boolean isClosed = true;

		DownloadDbHelper helper;
		private SQLiteDatabase database;

		public void open(Context context) {
			// A new helper replaces the field on every call. The database is opened only when the
			// flag says closed, so repeated opens keep the first connection.
			helper = new DownloadDbHelper(context);
			if (isClosed) {
				isClosed = false;
				database = helper.getWritableDatabase();
			}
		}

		public boolean isClosed() {
			return isClosed;
		}

		public void close() {
			// Acts only after a successful open, so repeated close calls do nothing.
			if (!isClosed && database != null) {
				isClosed = true;
				database.close();
				helper.close();
			}
		}

	}


}
