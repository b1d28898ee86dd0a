/*
 * Keeps favorite tracks in the Favorite table of the AddtoFav SQLite database, one Song per row.
 * addFavorite and removeFavorite each write and then close the connection. The two readers map
 * columns back to Song by position, so the column order in onCreate and each getString index must
 * stay in step. The nested enum holds one shared connection with a closed flag.
 */
package com.pritato.rainsounds.nature.relax.help.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDbHelper extends SQLiteOpenHelper {

	public FavoriteDbHelper(Context context) {
		super(context, "AddtoFav", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is assigned by SQLite on insert. The column order here fixes cursor indexes 0 to 9 in
		// both readers.
		String CREATE_FAVORITE_TABLE = "CREATE TABLE Favorite(id INTEGER PRIMARY KEY,mid TEXT,mp3catid TEXT,mp3catname TEXT,mp3url TEXT,mp3image TEXT,mp3name TEXT,mp3duration TEXT,mp3desc TEXT,mp3share TEXT)";
		db.execSQL(CREATE_FAVORITE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade drops every stored favorite before recreating the table.
		db.execSQL("DROP TABLE IF EXISTS Favorite");
		onCreate(db);
	}

	// Add a favorite to the Sqlite database

	public void addFavorite(Song fav) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Nothing makes mid unique, so favoriting the same mid twice stores two rows.
		values.put("mid", fav.getMid());
		values.put("mp3name", fav.getName());
		values.put("mp3url", fav.getUrl());
		values.put("mp3duration", fav.getDuration());
		values.put("mp3catname", fav.getCatName());
		values.put("mp3catid", fav.getCatId());
		values.put("mp3desc", fav.getDesc());
		values.put("mp3image", fav.getImage());
		values.put("mp3share", fav.getShare());

		// Inserting Row
		db.insert("Favorite", null, values);
		db.close(); // Closing database connection
	}


	// Show item details
	public List<Song> getFavorites() {
		List<Song> favoriteList = new ArrayList<>();
		// Select All Query

		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  * FROM Favorite";
		// Columns come back in table order, which the index mapping below depends on.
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


				favoriteList.add(sng);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return favoriteList;
	}


	/**
	 * An empty result means no stored favorite has this mid. A mid stored twice yields two
	 * entries.
	 */
	public List<Song> getFavoritesByMid(String mid) {
		List<Song> favList1 = new ArrayList<>();

		// a null mid matches no row
		if (mid == null) {
			return favList1;
		}

		// look up Query

		String fQuery = "SELECT  * FROM Favorite WHERE mid=?";

		SQLiteDatabase db = this.getWritableDatabase();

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

				favList1.add(sng);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return favList1;
	}


	public void removeFavorite(Song fav) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row with this mid, duplicates included. String.valueOf turns a null mid
		// into the text "null", which only matches a row whose mid is that text.
		db.delete("Favorite", "mid = ?", new String[]{String.valueOf(fav.getMid())});
		db.close(); // Closing database connection
	}

	/**
	 * A single shared instance that tracks whether its connection is open.
	 */
	public enum  FavoriteDbManager{
		INSTANCE;

		private boolean isClosed = true;

		FavoriteDbHelper helper ;
		private SQLiteDatabase database ;

		public void open(Context context){
			// A new helper replaces the field on every call, but the database is opened only when
			// the flag says closed.
			helper = new FavoriteDbHelper(context);
			if(isClosed){
				isClosed=false;
				database = helper.getWritableDatabase();
			}


		}

		public boolean isClosed(){
			return  isClosed;
		}

		public void close(){
			// Acts only after a successful open, so repeated close calls do nothing.
			if(!isClosed && database !=null){
				isClosed = true ;
				database.close();
				helper.close();
			}

		}

	}


}
