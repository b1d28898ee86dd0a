package com.pritato.rainsounds.nature.relax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void server() throws Exception {
		Host.startServer();
	}

	@Test
	public void startShowsTitledToolbarAndTabsThatFollowThePager() throws Exception {
		MainActivity main = Host.startMain();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		assertEquals("Rain Sounds", toolbar.getTitle());
		TextView title = (TextView) toolbar.getChildAt(0);
		assertEquals("type.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertNotNull(main.findViewById(R.id.adView));

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabHost);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertTrue(pager.getHeight() > 0);
		assertEquals("MY FAVORITES", ((TextView) tabs.getChildAt(2)).getText());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
	}

	@Test
	public void allMusicListsTheCatalogueWithImages() throws Exception {
		MainActivity main = Host.startMain();
		final ListView list = Host.list(main, R.id.lsv_latest);
		assertEquals(4, list.getCount());
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("Forest Birds", ((TextView) row.findViewById(R.id.text)).getText());
		Host.waitFor(() -> ((ImageView) row.findViewById(R.id.picture)).getDrawable() != null);
	}

	@Test
	public void searchNarrowsTheRowsAndAnEmptyQueryRestoresThem() throws Exception {
		MainActivity main = Host.startMain();
		Host.assertSearchNarrows(main, Host.list(main, R.id.lsv_latest), "RAIN", "Gentle Rain", 4);
	}

	@Test
	public void withoutNetworkOnlyAToastShows() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("No Network Connection!!!", ShadowToast.getTextOfLatestToast());
		assertNull(Host.list(main, R.id.lsv_latest).getAdapter());
	}

	@Test
	public void aFailedAnswerShowsToastAndAlert() throws Exception {
		String latest = ServerConfig.latestApiUrl;
		ServerConfig.latestApiUrl = ServerConfig.serverUrl + "api/missing";
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			ServerConfig.latestApiUrl = latest;
		}
		assertEquals("Server Connection Error", ShadowToast.getTextOfLatestToast());
		assertEquals("Server Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// an answer that comes after the screen closed, as on a rotation, is dropped
		ServerSocket slow = new ServerSocket(0);
		ServerConfig.latestApiUrl = "http://localhost:" + slow.getLocalPort() + "/";
		try {
			ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			Socket asked = slow.accept();
			screen.pause().stop().destroy();
			slow.close();
			asked.close();
			FutureTask<Void> after = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(after);
			after.get();
			ShadowLooper.idleMainLooper();
		} finally {
			ServerConfig.latestApiUrl = latest;
			slow.close();
		}
	}

	@Test
	public void menuRatesInTheStoreWithWebFallbackAndOpensMoreApps() throws Exception {
		MainActivity main = Host.startMain();
		String web = "http://play.google.com/store/apps/details?id=com.pritato.rainsounds.nature.relax";
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_overflow));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main).clickMenuItem(R.id.menu_rateapp);
		assertEquals(Uri.parse("market://details?id=com.pritato.rainsounds.nature.relax"), shadowOf(main).getNextStartedActivity().getData());
		shadowOf(main).clickMenuItem(R.id.menu_moreapp);
		assertEquals(Uri.parse(main.getString(R.string.more_app)), shadowOf(main).getNextStartedActivity().getData());

		// no store app: only a browser answers
		shadowOf(main.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(main).clickMenuItem(R.id.menu_rateapp);
		assertEquals(Uri.parse(web), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void backAsksForARatingWhereLaterClosesAndLoveItOpensTheStore() throws Exception {
		MainActivity main = Host.startMain();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate app!", shadowOf(dialog).getTitle());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Uri.parse("market://details?id=com.pritato.rainsounds.nature.relax"), shadowOf(main).getNextStartedActivity().getData());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}
}
