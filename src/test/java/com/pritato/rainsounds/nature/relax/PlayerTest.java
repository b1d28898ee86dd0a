package com.pritato.rainsounds.nature.relax;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@BeforeClass
	public static void server() throws Exception {
		Host.startServer();
	}

	static DataSource source() {
		return shadowOf(PlayerService.player).getDataSource();
	}

	static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static int notifications() {
		return shadowOf(notificationManager()).size();
	}

	static int icon(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aTappedRowStreamsWithImageTitleNotificationAndProgress() throws Exception {
		MainActivity main = Host.startMain();
		Host.tapRow(main, Host.list(main, R.id.lsv_latest), 1);
		assertEquals("Ocean Waves", MusicPlayActivity.toolbar.getTitle());
		assertTrue(PlayerService.player.isPlaying());
		assertEquals(DataSource.toDataSource(ServerConfig.serverUrl + "mp3/ocean_waves.mp3"), source());
		assertEquals(1, notifications());
		ShadowLooper.idleMainLooper(9500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("1:30", MusicPlayActivity.songTotalDurationLabel.getText().toString());
		assertEquals("0:09", MusicPlayActivity.songCurrentDurationLabel.getText().toString());
		assertEquals(10, MusicPlayActivity.songProgressBar.getProgress());
		Host.waitFor(() -> MusicPlayActivity.fullImage.getDrawable() != null);
		assertTrue(MusicPlayActivity.fullImage.getHeight() > 0);
		for (ImageButton button : new ImageButton[]{MusicPlayActivity.btnRepeat, MusicPlayActivity.btnPrevious,
				MusicPlayActivity.btnPlay, MusicPlayActivity.btnNext, MusicPlayActivity.btnShuffle, MusicPlayActivity.btnTimer}) {
			assertTrue(button.getWidth() >= 48);
		}

		// tapping the notification brings back the open player, as the system does for singleTop
		Notification shown = shadowOf(notificationManager()).getAllNotifications().get(0);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
		Host.playerScreen.newIntent(tap);
		assertEquals("Ocean Waves", MusicPlayActivity.toolbar.getTitle());
		assertTrue(PlayerService.player.isPlaying());
		assertEquals(1, notifications());
	}

	@Test
	public void aDownloadedCopyPlaysInsteadOfTheStream() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "RainSounds");
		folder.mkdirs();
		new File(folder, "Thunderstorm.mp3").createNewFile();
		MainActivity main = Host.startMain();
		Host.tapRow(main, Host.list(main, R.id.lsv_latest), 2);
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "//RainSounds//Thunderstorm.mp3"), source());
		assertTrue(PlayerService.player.isPlaying());
	}

	@Test
	public void playPauseNextPreviousAndSeekFollowTheButtons() throws Exception {
		MainActivity main = Host.startMain();
		Host.tapRow(main, Host.list(main, R.id.lsv_latest), 3);
		MusicPlayActivity.btnPlay.performClick();
		assertFalse(PlayerService.player.isPlaying());
		assertEquals(R.drawable.btn_play, icon(MusicPlayActivity.btnPlay));
		assertEquals(0, notifications());
		MusicPlayActivity.btnPlay.performClick();
		assertTrue(PlayerService.player.isPlaying());
		assertEquals(1, notifications());

		// next wraps from the last row to the first, previous steps back and wraps to the last
		MusicPlayActivity.btnNext.performClick();
		assertEquals(0, MusicPlayActivity.currentIndex);
		assertEquals("Forest Birds", MusicPlayActivity.toolbar.getTitle());
		MusicPlayActivity.btnPrevious.performClick();
		assertEquals(3, MusicPlayActivity.currentIndex);
		MusicPlayActivity.btnPrevious.performClick();
		assertEquals(2, MusicPlayActivity.currentIndex);
		assertEquals("Thunderstorm", MusicPlayActivity.toolbar.getTitle());
		assertEquals(DataSource.toDataSource(ServerConfig.serverUrl + "mp3/thunderstorm.mp3"), source());

		ShadowLooper.idleMainLooper();
		SeekBar bar = MusicPlayActivity.songProgressBar;
		bar.setProgress(50);
		assertEquals("0:45", MusicPlayActivity.songCurrentDurationLabel.getText().toString());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(45000, PlayerService.player.getCurrentPosition());
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndSteerCompletion() throws Exception {
		MainActivity main = Host.startMain();
		Host.tapRow(main, Host.list(main, R.id.lsv_latest), 1);
		MusicPlayActivity.btnRepeat.performClick();
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, icon(MusicPlayActivity.btnRepeat));
		shadowOf(PlayerService.player).invokeCompletionListener();
		assertEquals(1, MusicPlayActivity.currentIndex);

		MusicPlayActivity.btnShuffle.performClick();
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle_focused, icon(MusicPlayActivity.btnShuffle));
		assertEquals(R.drawable.btn_repeat, icon(MusicPlayActivity.btnRepeat));
		for (int i = 0; i < 20; i++) {
			shadowOf(PlayerService.player).invokeCompletionListener();
			assertTrue(MusicPlayActivity.currentIndex >= 0 && MusicPlayActivity.currentIndex < 4);
		}

		MusicPlayActivity.btnShuffle.performClick();
		assertEquals("Shuffle is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle, icon(MusicPlayActivity.btnShuffle));
		MusicPlayActivity.currentIndex = 3;
		shadowOf(PlayerService.player).invokeCompletionListener();
		assertEquals(0, MusicPlayActivity.currentIndex);
		shadowOf(PlayerService.player).invokeCompletionListener();
		assertEquals(1, MusicPlayActivity.currentIndex);
	}

	@Test
	public void sleepTimerCountsDownWithoutHoldingTheAppAndNoTimerClearsIt() throws Exception {
		MainActivity main = Host.startMain();
		final MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 0);
		MusicPlayActivity.btnTimer.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Timer", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(1);
		Host.waitFor(() -> MusicPlayActivity.mp3DescView.getText().toString().equals("3:00"));
		// the countdown does not hold up the app's other background work
		Host.startMain();

		MusicPlayActivity.btnTimer.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("", MusicPlayActivity.mp3DescView.getText().toString());

		// a countdown still running when the player screen goes ends with it
		MusicPlayActivity.btnTimer.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.playerScreen.pause().stop().destroy();
		Field field = MusicPlayActivity.class.getDeclaredField("countdownTask");
		field.setAccessible(true);
		assertTrue(((AsyncTask<?, ?, ?>) field.get(player)).isCancelled());
	}

	@Test
	public void countdownLabelAndItsEndStopTheServiceAndClosePlayer() throws Exception {
		MainActivity main = Host.startMain();
		MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 0);
		Field field = MusicPlayActivity.class.getDeclaredField("countdownTask");
		field.setAccessible(true);
		Object task = field.get(player);
		Method label = task.getClass().getDeclaredMethod("updateCountdownLabel", Integer[].class);
		label.setAccessible(true);
		int[] seconds = {125, 59, 3725, 4215, 3605, 4805};
		String[] shown = {"2:05", "0:59", "1:02:05", "1:10:15", "1:00:05", "1:20:05"};
		for (int i = 0; i < seconds.length; i++) {
			label.invoke(task, (Object) new Integer[]{seconds[i]});
			assertEquals(shown[i], MusicPlayActivity.mp3DescView.getText().toString());
		}

		Method end = task.getClass().getDeclaredMethod("onTimerFinished", Void.class);
		end.setAccessible(true);
		end.invoke(task, (Object) null);
		assertEquals(PlayerService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, notifications());
		assertTrue(player.isFinishing());
	}

	@Test
	public void shareOffersTheStoreLinkAndBackOrHomeReturnToMain() throws Exception {
		MainActivity main = Host.startMain();
		MusicPlayActivity player = Host.tapRow(main, Host.list(main, R.id.lsv_latest), 0);
		shadowOf(player).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.pritato.rainsounds.nature.relax", send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(player).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void callsAndUnpluggedHeadsetPauseAndClosingMainStopsTheService() throws Exception {
		MainActivity main = Host.startMain();
		Host.tapRow(main, Host.list(main, R.id.lsv_latest), 0);
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(PlayerService.player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(PlayerService.player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(PlayerService.player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(PlayerService.player.isPlaying());

		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		ShadowLooper.idleMainLooper();
		assertTrue(PlayerService.player.isPlaying());
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowLooper.idleMainLooper();
		assertFalse(PlayerService.player.isPlaying());

		Host.mainScreen.pause().stop().destroy();
		assertEquals(PlayerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, notifications());

		// a second start keeps one call listener, which goes with the service; the system does not
		// bring the service back without its player screen
		assertEquals(Service.START_NOT_STICKY, Host.service.get().onStartCommand(null, 0, 2));
		Host.service.destroy();
		shadowOf(PlayerService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);

		// a service whose song has no url shows no notification and still stops, in a new process
		PlayerService.notificationManager = null;
		MusicPlayActivity.urls[MusicPlayActivity.currentIndex] = "";
		Robolectric.buildService(PlayerService.class).create().startCommand(0, 1).destroy();
	}
}
