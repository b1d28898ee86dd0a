/*
 * Plays one song from a list held in public static parallel arrays (songKeys, titles, urls and the
 * rest, where index i describes the same song in each), which must be filled before this screen
 * opens. onCreate binds the player controls into static fields, loads a banner ad, picks the
 * current index from the "POSITION" extra and restarts PlayerService. The menu toggles the song in
 * the favorites table, shares the store link, and starts a download that also records the song in
 * the downloads table. A sleep timer runs as an AsyncTask that counts down in the description
 * label and, at zero, stops PlayerService and closes the screen.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritato.rainsounds.nature.relax.help.database.DownloadDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.FavoriteDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.Song;
import com.pritato.rainsounds.nature.relax.help.imageloader.ImageLoader;
import com.pritato.rainsounds.nature.relax.help.util.DialogHelper;
import com.pritato.rainsounds.nature.relax.help.util.FileDownloader;
import com.pritato.rainsounds.nature.relax.help.util.NetUtils;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;
import com.pritato.rainsounds.nature.relax.help.util.ValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public 
class MusicPlayActivity extends ActionBarActivity
{
/**
 * Song number from the "POSITION" extra; it is matched as text against songKeys, not used as an
 * array index.
 */
public static int position;

public static String[] songKeys;
public static String[] catIds;
public static String[] catNames;

private MediaPlayer mediaPlayer;

public static String[] titles;
public static String[] urls;
public static String[] images;
public static String[] shares;
public static String[] durations;

public static String[] descriptions;

/**
 * Static, so each onCreate overwrites these with the newest screen's views.
 */
public static ImageButton btnPlay ;
public static ImageButton btnNext;
public static ImageButton btnPrevious;
public static ImageButton btnRepeat;
public static ImageButton btnShuffle;
public static ImageButton btnTimer;
public static ImageView fullImage;
public static SeekBar songProgressBar ;
public static TextView songCurrentDurationLabel ;
public static TextView mp3DescView;
public static TextView songTotalDurationLabel;
private Menu optionsMenu;
private AdView adView;
public static Toolbar toolbar;
 /**
  * Scratch fields overwritten by addFavorite, addDownload and the menu handlers with the values of
  * whichever song they last handled.
  */
 String catId,catName,duration,share,songKey,url,image,title,description;
 DialogHelper dialogHelper = new DialogHelper();
public static ImageLoader imageLoader;

private CountdownTask countdownTask = new CountdownTask();
/**
 * Index into the parallel static arrays for the song on screen, set by indexOfSong in onCreate and
 * by an activity result with code 100.
 */
public static int currentIndex = 0;

public static ValueFormatter timeFormatter ;

private Handler handler = new Handler();

FavoriteDbHelper favoritesDb;
DownloadDbHelper downloadsDb;
String fileName;
/** Called when the activity is first created. */
@SuppressWarnings("deprecation")
@Override
public
void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.player);
	btnPlay = (ImageButton) findViewById(R.id.btnPlay);
    btnNext = (ImageButton) findViewById(R.id.btnNext);
    btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
    btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
    btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
    btnTimer = (ImageButton) findViewById(R.id.btnTimer);
    songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
    songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
    songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
    mp3DescView = (TextView) findViewById(R.id.mp3Desc);
    fullImage = (ImageView) findViewById(R.id.full_image);
    imageLoader = new ImageLoader(this);
    favoritesDb = new FavoriteDbHelper(this);
    downloadsDb = new DownloadDbHelper(this);
    
    toolbar = (Toolbar)findViewById(R.id.toolbar);
	toolbar.setTitle(ServerConfig.currentPath);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    adView =(AdView)this.findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
       .build();
    
    adView.loadAd(adRequest);
    
 	
        // Mediaplayer
       
        timeFormatter=new ValueFormatter();
       
        mediaPlayer = new MediaPlayer();
        
        // For example, POSITION 7 looks up the key "7" in songKeys, and currentIndex becomes
        // wherever that key sits in the array.
        position= getIntent().getIntExtra("POSITION", 0);
        
        currentIndex=indexOfSong(String.valueOf(position));
        Log.e("POSITIO",""+currentIndex);
        // Stopping before starting means a service left from an earlier song is stopped and a new
        // one started for this screen.
        Intent mpserviceIntent=new Intent(MusicPlayActivity.this,PlayerService.class);
        stopService(mpserviceIntent);
        startService(mpserviceIntent);
        checkFavorite();
        checkDownload();
        btnTimer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showTimerDialog();
			}
		});



        
       }

@Override
protected void onActivityResult(int requestCode, int resultCode, 
     Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
        
          
          // Only result code 100 is read; its "songIndex" extra replaces currentIndex.
          if (resultCode == 100) {
             // currentIndex refers to the current playing song index
             currentIndex = data.getExtras().getInt("songIndex");
             
          }
}

@Override 
public void onBackPressed(){
	// The superclass finishes this activity; the player is still released afterwards, then
	// MainActivity is started so back always lands on the home screen.
	super.onBackPressed();
	
	if(mediaPlayer!=null){
        // reset returns the player to idle before release; nulling the field lets the check above
        // skip a second release.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer=null;
		}
	
	Intent gotomain=new Intent(MusicPlayActivity.this,MainActivity.class);	
	startActivity(gotomain);
	finish();
}
/**
 * Copies the song's fields at position out of the parallel arrays into the scratch fields, stores
 * them as a favorite row, then shows a short toast.
 */
public void addFavorite(int position){
	
	songKey = songKeys[position];
	catName = catNames[position];
	url = urls[position];
	image = images[position];
	title = titles[position];
	duration = durations[position];
	description = descriptions[position];
	
	favoritesDb.addFavorite(new Song(songKey,catId,catName,url,image,title,duration,description,share));
	Toast.makeText(getApplicationContext(),"Added to Favorite", Toast.LENGTH_SHORT).show();	
}
/**
 * Only the key is needed to match the row to remove.
 */
public void removeFavorite(int position){
	songKey = songKeys[position];
	favoritesDb.removeFavorite(new Song(songKey));
	Toast.makeText(getApplicationContext(),"Removed from Favorite", Toast.LENGTH_SHORT).show();
}

/**
 * Takes the last path segment and drops any query or fragment. For example, a URL whose getFile()
 * is "/a/b/song.mp3?x=1" gives "song.mp3?x=1" after the last slash, then "song.mp3" after the
 * split on "?". A slash inside the query moves the cut point into the query.
 */
public static String getFileName(URL extUrl){
	 String fileName = "";
	 //get the path from URL
	 String path = extUrl.getFile();
	 
	 fileName = path.substring(path.lastIndexOf('/') + 1);
	 fileName = fileName.split("\\?")[0];
	 fileName = fileName.split("#")[0];

	 return fileName;
}

public void showToast(String message){
	Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
}
public void checkFavorite(){
	songKey=songKeys[currentIndex];
	
	List<Song> thisSong = favoritesDb.getFavoritesByMid(songKey);
	
	if (thisSong.size()==0){
	}else if (thisSong.get(0).getMid().equals(songKey)){
	}
	
}
/**
 * Same field copy as addFavorite, written to the downloads table without a toast.
 */
public void addDownload(int position){
	
	songKey = songKeys[position];
	
	catName = catNames[position];
	url = urls[position];
	image = images[position];
	title = titles[position];
	duration = durations[position];
	description = descriptions[position];
	downloadsDb.addDownload(new Song(songKey,catId,catName,url,image,title,duration,description,share));

}

public void checkDownload(){

	songKey=songKeys[currentIndex];
	
	List<Song> thisSong = downloadsDb.getDownloadsByMid(songKey);
	
	if (thisSong.size()==0){
		
	}else if (thisSong.get(0).getMid().equals(songKey)){
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_mp3, menu);
	optionsMenu=menu;
	return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean ret = true;
	switch (item.getItemId()) {
	case android.R.id.home:
		onBackPressed();
		break;
	// Toggle: no row for the key adds the song; a row whose key matches removes it.
	case R.id.menu_fav:
		songKey=songKeys[currentIndex];
		List<Song> thisSong = favoritesDb.getFavoritesByMid(songKey);	
		if (thisSong.size()==0){
			addFavorite(currentIndex);
			
		}else if (thisSong.get(0).getMid().equals(songKey)){
			removeFavorite(currentIndex);
		}
           break;
	case R.id.menu_share:
				final String appPackageName = getPackageName(); // package name of
			
				// Shares the store page link as plain text through the system chooser.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
														+ appPackageName);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share Link"));
				
		break;
	case R.id.menu_download: 
		
		songKey=songKeys[currentIndex];
		url = urls[currentIndex];
		// ServerConfig.currentUrl carries this song's address to the FileDownloader started below.
		ServerConfig.currentUrl=url;
		
		Log.e("MP3URL",ServerConfig.currentUrl);
		URL link = null;
		try {
			link = new URL(url);
			Log.e("urll",""+url);
			fileName=getFileName(link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// The path is built from ServerConfig.currentPath; for example, "Rain" gives
		// "/RainSounds/Rain.mp3" under external storage.
		File ourFile = new File(Environment.getExternalStorageDirectory()+"/RainSounds/"+ServerConfig.currentPath+".mp3");
				 
		// An existing file only adds the downloads row when it is missing, so repeated taps do not
		// insert duplicates.
		if (ourFile.exists()){
			Toast.makeText(getApplicationContext(),"This Song already Download", Toast.LENGTH_SHORT).show();
			
			List<Song> thisSong1 = downloadsDb.getDownloadsByMid(songKey);
			if(thisSong1.size()==0){
			addDownload(currentIndex);
			}
		}else{

	// DownloadTask fetches ServerConfig.allApiUrl behind a loading dialog and records the download
	// row when a non-empty answer arrives.
	if(NetUtils.isNetworkConnected(MusicPlayActivity.this)){
	       	DownloadTask downloadTask = new DownloadTask();
	        //execute asynctask
	   		downloadTask.execute(new String[]{ServerConfig.allApiUrl});
	   		
	   		}else{
		showToast("No Network Connection!!!");
	    }

	    
	    
	// FileDownloader is given the current category and path and executed on the song URL; this
	// runs whether or not the network check above passed.
	FileDownloader fd=new FileDownloader(this,ServerConfig.currentCategory,ServerConfig.currentPath);
	
	fd.execute(ServerConfig.currentUrl);
	
	Toast.makeText(this, "DownLoad Path:/RainSounds/", Toast.LENGTH_SHORT).show();
	
		}
		break;
	default:
		ret = super.onOptionsItemSelected(item);
		
		
	}  
	return ret;
}

/**
 * Linear search with equals over songKeys; returns the first matching index or -1, and needs
 * songKeys to be non-null.
 */
public int indexOfSong(String str) {
	
	return Arrays.asList(songKeys).indexOf(str);
}


void showTimerDialog()
{
	// Labels map by index to the switch below; for example, index 8, "1 Hour 30 Min", starts 60 *
	// 90 = 5400 seconds, and index 0 cancels.
	final CharSequence[] items =
		{"No Timer", "3 Min", "5 Min", "10 Min", "15 Min", "30 Min", "45 Min",
		"1 Hour", "1 Hour 30 Min", "2 Hour", "3 Hour"};

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Set Timer");
	builder.setItems(items, new DialogInterface.OnClickListener()
	{
		@Override
		public
		void
		onClick(DialogInterface dialog, int item)
		{
			switch (item)
			{
				case 0:
					cancelTimer();
					break;
				case 1:
					startTimer(3 * 60);
					break;
				case 2:
					startTimer(5 * 60);
					break;
				case 3:
					startTimer(10 * 60);
					break;
					case 4:
					startTimer(15 * 60);
					break;
					case 5:
					startTimer(30 * 60);
					break;
					case 6:
					startTimer((60 * 45));
					break;
					case 7:
					startTimer((60 * 60));
					break;
					case 8:
					startTimer((60 * 90));
					break;
					case 9:
					startTimer((60 * 60 * 2));
					break;
					case 10:
					startTimer((60 * 60 * 3));
					break;
				default:
					break;
			}
		}
	});

	builder.create().show();
}
private void startTimer(int seconds)
{
	try
	{
		// AsyncTask instances run only once, so each timer needs a new task. A cancelled task
		// never reaches onPostExecute, so replacing a timer does not stop playback. Exceptions are
		// swallowed. It runs on the thread pool: on the shared serial executor its minutes of
		// sleeping would hold up the app's other AsyncTasks, such as the lists and downloads.
		countdownTask.cancel(countdownTask.interruptible);
		countdownTask = new CountdownTask();
		countdownTask.seconds = seconds;
		countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	catch (Exception e)
	{
	}
}
/**
 * Runs when the countdown ends: stops PlayerService and clears its notifications if it is running,
 * then closes the screen.
 */
private
void
stopPlayback()
{
	if(isServiceRunning(PlayerService.class)){
		PlayerService.notificationManager.cancelAll();
		stopService(new Intent(MusicPlayActivity.this,PlayerService.class));
	
	}
	finish();
}
private
void
cancelTimer()
{
	try
	{
		// The fresh unstarted task replaces the cancelled one, so a later startTimer or onDestroy
		// cancels harmlessly; clearing the label removes the last shown count.
		countdownTask.cancel(countdownTask.interruptible);
		countdownTask = new CountdownTask();

		mp3DescView.setText("");
	}
	catch (Exception e)
	{
	}
}
private class CountdownTask extends AsyncTask<Void, Integer, Void>
{
	/**
	 * Countdown length, set before execute and read once in doInBackground.
	 */
	int seconds;
	@Override
	protected
		void
		onPreExecute()
	{
		
	}
	/**
	 * Passed to cancel as mayInterruptIfRunning; while false, cancelling never interrupts the
	 * one-second sleep, so the loop sees isCancelled after the current tick.
	 */
	boolean interruptible = false;
	@Override
	protected
		Void
		doInBackground(Void... params)
	{
		// Counts from seconds down to 0 inclusive, sleeping a second before each report, so 180
		// gives 181 ticks, the last showing "0:00". An interrupted sleep is ignored and the count
		// goes on.
		int counter = seconds;
		while (counter >= 0)
		{

			try
			{
				Thread.sleep(1000);
				publishProgress(counter);
				if (isCancelled())
				{
					return null;
				}
			}
			catch (InterruptedException e)
			{

			}

			counter--;
		}

		return null;
	}

	@Override
	protected
		void
		onProgressUpdate(Integer... remaining)
	{
		updateCountdownLabel(remaining);
	}

	@Override
	protected
		void
		onPostExecute(Void result)
	{
		// Reached only when the count runs out without cancellation.
		onTimerFinished(result);
	}

	protected
		void
		onTimerFinished(Void result)
	{
		stopPlayback();
	}

	protected
		void
		updateCountdownLabel(Integer... remaining)
	{
		// Splits the remaining seconds into parts; for example, 3725 gives seconds 5, totalMinutes
		// 62, minutes 2 and hours 1, which the second branch writes as "1:02:05".
		int seconds = remaining[0] % 60;
		int totalMinutes = remaining[0] / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;
		String letters = "";
		
		// Under an hour, minutes are not padded and hours are not shown: 125 gives "2:05", and 75
		// falls to the last branch as "1:15".
		if(seconds<10&&totalMinutes<60){
			letters = totalMinutes+":0"+seconds;
			
			mp3DescView.setText(letters);
			
		}
		else if(seconds<10&&totalMinutes>=60){
			if(minutes<10){
			letters=hours+":0"+minutes+":0"+seconds;
			}else
			letters=hours+":"+minutes+":0"+seconds;
			
			mp3DescView.setText(letters);
		}
		else if(seconds>=10&&totalMinutes>=60){
			if(minutes<10){
			letters=hours+":0"+minutes+":"+seconds;
			}else
			letters=hours+":"+minutes+":"+seconds;
			mp3DescView.setText(letters);
		}else {
		letters = totalMinutes+":"+seconds;
		mp3DescView.setText(letters);
		}
	}
}
private
boolean
isServiceRunning(Class<?> serviceClass)
{
	ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

	for (ActivityManager.RunningServiceInfo service : manager
			.getRunningServices(Integer.MAX_VALUE))
	{
		if (serviceClass.getName().equals(service.service.getClassName()))
		{
			return true;
		}
	}
	return false;
}
@Override
public
void
onDestroy()
{
	// A running countdown ends with this screen, so it cannot stop a later player's service.
	countdownTask.cancel(countdownTask.interruptible);
	if (isServiceRunning(PlayerService.class))
	{
		PlayerService.notificationManager.cancelAll();
		stopService(new Intent(MusicPlayActivity.this, PlayerService.class));

	}
	super.onDestroy();
}
/**
 * Fetches the text at the given URL on a background thread while a non-cancelable loading dialog
 * covers the screen.
 */
private class DownloadTask extends AsyncTask<String, Void, String> {
	 ProgressDialog progressDialog;
	    @Override
		protected String doInBackground(String... urls)
		{
		return NetUtils.fetchUrl(urls[0]);
		}

		
		@Override
		protected
		void onPostExecute(String result){
			    
			super.onPostExecute(result);
			// The download row is added only while the loading dialog is showing, and only when the
			// server answered. A screen destroyed meanwhile lost the dialog with its window.
			if(progressDialog != null && progressDialog.isShowing()) {
            if(result != null && result.length() != 0 && downloadsDb.getDownloadsByMid(songKey).size()==0){
				addDownload(currentIndex);
				
				   }
				if(!getSupportFragmentManager().isDestroyed()){
				progressDialog.dismiss();
				}
			}
			// A null or empty body means the fetch gave nothing; otherwise the body is parsed as
			// JSON, and parse errors are only logged.
			if (result == null || result.length() == 0)
			{
				showToast("Server Connection Error");
			}
			else
			{
				
				try
				{
					//JSON Object
					Log.e("result",result);
					JSONObject jsonObj = new JSONObject(result);
					// Getting JSON Array node
					JSONArray mp3s = jsonObj.getJSONArray("Online Mp3");
					// looping through all mp3 entries
					for (int i = 0; i < mp3s.length(); i++) {	
						JSONObject c = mp3s.getJSONObject(i);
						@SuppressWarnings("unused")
						String imgurl = c.getString("download");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			
			}
    
			}


			@Override
			protected void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(MusicPlayActivity.this);
			progressDialog.setMessage("Loading...");
	        progressDialog.setCancelable(false);
	        progressDialog.show();
			}
}
}
