/*
 * Robolectric tests of the library tabs. They cover adding a favorite from the player and removing
 * it again, searching the favorites and downloads tabs, and saving a download to external storage
 * and playing it from there. They also check the refusals and error messages of the download
 * action and the database helpers' lookups. All tests share one catalogue server, started once for
 * the class, and drive the screens through Host.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pritato.rainsounds.nature.relax.help.database.DownloadDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.FavoriteDbHelper;
import com.pritato.rainsounds.nature.relax.help.database.Song;
import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Runs once before the tests of this class, so the server is up before the first screen loads
	 * the catalogue.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Host.startServer();
	}

	/**
	 * The main screen opened last, set by mainOnTab or directly by a test.
	 */
	static MainActivity main;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the main screen on the DOWNLOAD (1) or MY FAVORITES (2) tab, as a tab click does. */
	static View mainOnTab(int tab) throws Exception {
		main = Host.startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
		// Running the main looper lets the pager create the fragment for the newly selected page.
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// which is how the tab's fragment is found here.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
	}


	static File mp3(String title) {
		// The same folder and file name FileDownloader writes to.
		return new File(Environment.getExternalStorageDirectory(), "RainSounds/" + title + ".mp3");
	}

	@Test
	public void favoriteIsAddedListedPlayedAndRemoved() throws Exception {
		// on the DOWNLOAD tab the MY FAVORITES view is made too, empty
		main = Host.startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// Row 2 of the latest list is the song that later shows as Thunderstorm.
		MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 2);
		shadowOf(player).clickMenuItem(R.id.menu_fav);
		assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the main screen runs each fragment's onResume, which reloads
		// favorites, so the favorites tab made earlier now shows its list container.
		Host.mainScreen.pause().resume();
		View shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.linear).getVisibility());

		// mainOnTab opens a new main screen, whose favorites tab reads the table from scratch.
		ListView favorites = (ListView) mainOnTab(2).findViewById(R.id.lsv_fav);
		assertEquals(1, favorites.getCount());
		assertEquals("Thunderstorm", Host.rowText(favorites, 0));
		player = Host.tapRow(main, favorites, 0);
		assertEquals("Thunderstorm", MusicPlayActivity.toolbar.getTitle());
		assertTrue(PlayerService.player.isPlaying());

		// The same menu item toggles: on a song already in favorites it removes it.
		shadowOf(player).clickMenuItem(R.id.menu_fav);
		assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
		View tab = mainOnTab(2);
		assertEquals(0, ((ListView) tab.findViewById(R.id.lsv_fav)).getCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void searchNarrowsTheFavoritesAndDownloadsTabs() throws Exception {
		// Rows are written straight to both tables before any screen opens, so both tabs read them
		// when created.
		FavoriteDbHelper favorites = new FavoriteDbHelper(app());
		DownloadDbHelper downloads = new DownloadDbHelper(app());
		for (String[] song : new String[][]{{"1", "Gentle Rain"}, {"2", "Thunderstorm"}}) {
			// Judging by the getters checked in databasesLookUpAndRemoveByMid, arguments three to
			// eight are category name, url, image, name, duration and description.
			favorites.addFavorite(new Song(song[0], null, "Rain", "url", "rain.png", song[1], "0:01", "desc", null));
			downloads.addDownload(new Song(song[0], null, "Rain", "url", "rain.png", song[1], "0:01", "desc", null));
		}
		// Tab 1 is DOWNLOAD and tab 2 is MY FAVORITES; both lists use lsv_fav, and "thunder"
		// should leave only Thunderstorm of the two rows.
		for (int tab = 1; tab <= 2; tab++) {
			ListView list = (ListView) mainOnTab(tab).findViewById(R.id.lsv_fav);
			Host.assertSearchNarrows(main, list, "thunder", "Thunderstorm", 2);
		}
	}

	@Test
	public void downloadIsSavedRecordedListedAndPlayedFromStorage() throws Exception {
		main = Host.startMain();
		// Row 1 of the latest list is Ocean Waves.
		MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 1);
		// Next moves from Ocean Waves to Thunderstorm: the download follows the song now loaded
		MusicPlayActivity.btnNext.performClick();
		shadowOf(player).clickMenuItem(R.id.menu_download);
		assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		final DownloadDbHelper downloads = new DownloadDbHelper(app());
		// The finished file must be exactly as long as the one under the server's data folder.
		final long size = new File("stubs/server/data/mp3/thunderstorm.mp3").length();
		// The wait ends only when the file is complete and the download row has been recorded.
		Host.waitFor(() -> mp3("Thunderstorm").length() == size && downloads.getDownloads().size() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only the song loaded after Next was saved, not the one first opened.
		assertFalse(mp3("Ocean Waves").exists());

		ListView list = (ListView) mainOnTab(1).findViewById(R.id.lsv_fav);
		assertEquals(1, list.getCount());
		assertEquals("Thunderstorm", Host.rowText(list, 0));
		// A tap on the downloaded row makes the service play the local file path rather than the
		// remote url.
		Host.tapRow(main, list, 0);
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "//RainSounds//Thunderstorm.mp3"),
				shadowOf(PlayerService.player).getDataSource());
	}

	@Test
	public void anExistingFileIsRecordedOnceAndNoNetworkIsToldOf() throws Exception {
		// An empty file already at the expected path makes the download action treat Ocean Waves
		// as downloaded.
		mp3("Ocean Waves").getParentFile().mkdirs();
		mp3("Ocean Waves").createNewFile();
		main = Host.startMain();
		MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 1);
		shadowOf(player).clickMenuItem(R.id.menu_download);
		// Two clicks: the first records the existing file, the second reports it is already there;
		// the row count below shows it was recorded once.
		shadowOf(player).clickMenuItem(R.id.menu_download);
		assertEquals("This Song already Download", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new DownloadDbHelper(app()).getDownloadsByMid("3").size());

		// the next song, its url no url, while the catalogue answers an error: nothing is recorded
		MusicPlayActivity.btnNext.performClick();
		// After Next, index 2 is Thunderstorm; its url is kept so it can be put back.
		String url = MusicPlayActivity.urls[2];
		MusicPlayActivity.urls[2] = "thunderstorm.mp3";
		String all = ServerConfig.allApiUrl;
		// A path the server does not answer, so the catalogue request fails; finally restores the
		// field even when the steps inside throw.
		ServerConfig.allApiUrl = ServerConfig.serverUrl + "api/missing";
		try {
			shadowOf(player).clickMenuItem(R.id.menu_download);
			// A closed dialog means the download attempt has ended.
			Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ServerConfig.allApiUrl = all;
		}
		assertTrue(ShadowToast.showedToast("Server Connection Error"));
		// Thunderstorm's mid is "2"; the failed attempt left no row for it.
		assertTrue(new DownloadDbHelper(app()).getDownloadsByMid("2").isEmpty());
		// once both answer it is recorded beside Ocean Waves
		MusicPlayActivity.urls[2] = url;
		shadowOf(player).clickMenuItem(R.id.menu_download);
		final long size = new File("stubs/server/data/mp3/thunderstorm.mp3").length();
		Host.waitFor(() -> mp3("Thunderstorm").length() == size && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, new DownloadDbHelper(app()).getDownloadsByMid("2").size());

		// Deleting the file keeps the next click from taking the already-downloaded path, so it
		// reaches the network check.
		mp3("Thunderstorm").delete();
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetUtils.isNetworkConnected returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
		shadowOf(player).clickMenuItem(R.id.menu_download);
		assertTrue(ShadowToast.showedToast("No Network Connection!!!"));
	}

	@Test
	public void databasesLookUpAndRemoveByMid() {
		FavoriteDbHelper favorites = new FavoriteDbHelper(app());
		// Each test starts from empty tables.
		assertTrue(favorites.getFavorites().isEmpty());
		assertTrue(favorites.getFavoritesByMid("1").isEmpty());
		favorites.addFavorite(new Song("1", null, "Rain", "u1", "rain.png", "Gentle Rain", "0:01", "d1", null));
		favorites.addFavorite(new Song("2", null, "Storm", "u2", "storm.png", "Thunderstorm", "0:02", "d2", null));
		// Adding the same mid twice stores two rows; nothing rejects the duplicate.
		favorites.addFavorite(new Song("1", null, "Rain", "u1", "rain.png", "Gentle Rain", "0:01", "d1", null));
		assertEquals(2, favorites.getFavoritesByMid("1").size());
		// A null mid matches no row.
		assertTrue(favorites.getFavoritesByMid(null).isEmpty());
		Song storm = favorites.getFavoritesByMid("2").get(0);
		assertEquals("Storm u2 storm.png Thunderstorm 0:02 d2", storm.getCatName() + " " + storm.getUrl() + " "
				+ storm.getImage() + " " + storm.getName() + " " + storm.getDuration() + " " + storm.getDesc());
		// A Song holding only a mid is enough to remove; both rows with mid "1" go, leaving one
		// row.
		favorites.removeFavorite(new Song("1"));
		assertEquals(1, favorites.getFavorites().size());
		assertEquals("2", favorites.getFavorites().get(0).getMid());

		DownloadDbHelper downloads = new DownloadDbHelper(app());
		assertTrue(downloads.getDownloads().isEmpty());
		downloads.addDownload(new Song("3", null, "Water", "u3", "ocean.png", "Ocean Waves", "0:03", "d3", null));
		// A mid with no row gives an empty list, not null.
		assertTrue(downloads.getDownloadsByMid("4").isEmpty());
		assertEquals("Ocean Waves", downloads.getDownloadsByMid("3").get(0).getName());
		// each lookup closes its cursor
		assertFalse(ShadowCloseGuard.getErrors().toString().contains("Cursor"));
	}
}
