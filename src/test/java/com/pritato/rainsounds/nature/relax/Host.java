/*
 * Shared test helpers that drive the app under Robolectric. They start the catalogue server on
 * port 8099 and open MainActivity, waiting until the latest list has rows. They tap a list row to
 * open MusicPlayActivity, then create the PlayerService that screen asked for. They also register
 * media durations so the shadow MediaPlayer can prepare each source. The controllers of the last
 * screens opened stay in static fields, so tests can pause, resume or inspect them.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import catalogue.CatalogueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the catalogue server stand-in, the passing of time on the
 * main thread, the creation of the service that the app starts, and the device's decoder.
 */
public class Host {

	/** The player screen that the last tapped row opened. */
	static ActivityController<MusicPlayActivity> playerScreen;

	/** The PlayerService that the player screen started. */
	static ServiceController<PlayerService> service;

	/**
	 * A BindException, when the port is already bound, is swallowed, so each test class can call
	 * this in its setup.
	 */
	static void startServer() throws IOException {
		try {
			// Port 8099 matches the default serverUrl in ServerConfig; the server is given the
			// files under stubs/server/data.
			CatalogueServer.start(8099, new File("stubs/server/data"));
		} catch (BindException alreadyRunning) {
		}
	}

	/** Lets the main thread run until the condition holds, failing after ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 passes, each of 20 ms of looper time and 20 ms of real sleep; the sleep lets
		// background threads make progress, and idleFor runs what they posted to the main thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The main screen that startMain opened last. */
	static ActivityController<MainActivity> mainScreen;

	static MainActivity startMain() throws Exception {
		// setup drives the activity through create, start and resume; the wait then lasts until
		// lsv_latest holds at least one row.
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainScreen.get();
		waitFor(() -> list(main, R.id.lsv_latest).getCount() > 0);
		return main;
	}

	static ListView list(MainActivity main, int id) {
		// Searching under the pager finds a list in any tab fragment whose view exists, not only
		// the tab on screen.
		return (ListView) main.findViewById(R.id.pager).findViewById(id);
	}

	static String rowText(ListView list, int row) {
		// A new row view is made from the adapter and its R.id.text label read, rather than the
		// row on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText().toString();
	}

	/** Types the query in the search box of the tab on screen, then empties it. */
	static void assertSearchNarrows(MainActivity main, ListView list, String query, String match, int all) {
		SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
		// With submit false, setQuery only fires onQueryTextChange, which filters the tab's
		// adapter.
		search.setQuery(query, false);
		assertEquals(1, list.getCount());
		assertEquals(match, rowText(list, 0));
		search.setQuery("", false);
		assertEquals(all, list.getCount());
	}

	/** Taps a row as the user does and opens the player with its service, as the system does. */
	static MusicPlayActivity tapRow(MainActivity main, ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		// performItemClick runs the fragment's click listener; Robolectric records the started
		// intent instead of launching it, so the player is built from that intent by hand.
		list.performItemClick(view, row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		playerScreen = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		MusicPlayActivity player = playerScreen.get();
		Intent service = shadowOf(player).getNextStartedService();
		// Every song gets media info under both its remote url and its path in RainSounds, so the
		// service can prepare either one; the path uses the exact double-slash form, because a
		// DataSource matches only the same string.
		for (int i = 0; i < MusicPlayActivity.urls.length; i++) {
			addMedia(MusicPlayActivity.urls[i]);
			addMedia(Environment.getExternalStorageDirectory() + "//RainSounds//" + MusicPlayActivity.titles[i] + ".mp3");
		}
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service would.
		Host.service = Robolectric.buildService(PlayerService.class, service).create().startCommand(0, 1);
		// The ActivityManager shadow is told this service is running, for app code that looks
		// through the running services.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service.getComponent();
		ActivityManager manager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Collections.singletonList(running));
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	static void addMedia(String source) {
		// 90000 ms of duration and no preparation delay; ShadowMediaPlayer can prepare only
		// sources registered this way.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(90000, 0));
	}
}
