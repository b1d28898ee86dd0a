/*
 * A started, unbound service that owns the single static MediaPlayer and plays the track list kept
 * in MusicPlayActivity's static arrays, reading and moving its shared currentIndex. onCreate
 * builds the player, registers a headset receiver and attaches the service as click and seek
 * listener to the activity's static views, so those views must already exist. A start whose
 * current URL is non-empty loads that track from a local copy or its URL with an asynchronous
 * prepare; onPrepared then starts playback and a 100 ms Handler loop that refreshes the time
 * labels and seek bar. On completion the next index follows repeat, shuffle or wrap-around order,
 * and incoming calls and headset unplugs pause playback.
 */
package com.pritato.rainsounds.nature.relax;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritato.rainsounds.nature.relax.help.util.ServerConfig;
import com.pritato.rainsounds.nature.relax.help.util.ValueFormatter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * One instance is every MediaPlayer listener registered in onCreate and the click and seek-bar
 * listener attached in bindViews, so all player and UI events land in the methods below.
 */
public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static and shared: created in onCreate and released in onDestroy; the call listener checks
     * it for null, while onClick and the progress loop use it directly.
     */
    public static MediaPlayer player;
    public static NotificationManager notificationManager;
    /**
     * Starts at 0 and is set to -1 in onDestroy.
     */
    public static int playState = 0;
    public static int trackCount = 0;
    private static Notification notification;
    /**
     * The same Intent is sent for both buffering broadcasts; only its "buffering" extra changes
     * between them.
     */
    Intent bufferIntent;
    /**
     * Weak references to MusicPlayActivity's static views, filled in by bindViews.
     */
    private WeakReference<ImageButton> playButton;
    private WeakReference<ImageButton> previousButton;
    private WeakReference<ImageButton> nextButton;
    private WeakReference<ImageButton> shuffleButton;
    private WeakReference<ImageButton> repeatButton;
    private WeakReference<SeekBar> seekBar;
    private WeakReference<TextView> currentTimeView;
    private WeakReference<TextView> durationView;
    private WeakReference<TextView> infoView;
    private WeakReference<Toolbar> toolbar;
    private ValueFormatter timeFormatter;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private boolean isLocalFile;
    private Handler handler;
    /**
     * Set when a ringing or off-hook state arrives while a player exists; the next idle state
     * clears it and starts playback.
     */
    private boolean pausedByCall;
    private boolean shuffleEnabled;
    private boolean repeatEnabled;
    /**
     * Starts as plugged, so nothing pauses until an unplug is reported.
     */
    private int headsetState;
    private Runnable progressUpdater;

    public PlayerService() {
        // The Handler binds to the thread that constructs the service, which is the main thread,
        // so progressUpdater runs where it may change views.
        handler = new Handler();
        pausedByCall = false;
        shuffleEnabled = false;
        repeatEnabled = false;
        headsetState = HEADSET_PLUGGED;
        headsetReceiver = new BroadcastReceiver() {
            // Last reported state, starting false: a first broadcast with state 0 changes nothing,
            // while state 1 marks the headset plugged; a later state 0 then switches headsetState
            // to unplugged.
            private boolean plugged = false;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    if (plugged && intent.getIntExtra("state", 0) == 0) {
                        plugged = false;
                        headsetState = HEADSET_UNPLUGGED;
                    } else if (!plugged && intent.getIntExtra("state", 0) == 1) {
                        plugged = true;
                        headsetState = HEADSET_PLUGGED;
                    }
                }
                // Evaluated on every broadcast with the current headsetState, so after an unplug,
                // any later broadcast that doesn't report a plug pauses playback again.
                switch (headsetState) {
                    case HEADSET_PLUGGED:
                        break;

                    case HEADSET_UNPLUGGED:
                        pauseOnHeadsetUnplug();
                        break;
                }
            }
        };
        // Refreshes both time labels and the seek bar from the player's position and duration,
        // then schedules itself again.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                long totalDuration = 0;
                long currentDuration = 0;
                // If the player is in a state where these queries aren't allowed, the exception is
                // logged and the value stays 0.
                try {
                    totalDuration = player.getDuration();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    currentDuration = player.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                durationView.get().setText(timeFormatter.formatDuration(totalDuration));
                currentTimeView.get().setText(timeFormatter.formatDuration(currentDuration));
                int progress = timeFormatter.computePercent(currentDuration, totalDuration);
                seekBar.get().setProgress(progress);
                // Reposts itself every 100 ms; the chain ends only when removeCallbacks is called
                // with this Runnable.
                handler.postDelayed(this, 100);
            }
        };
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);
        // Puts the new player in its idle state before any data source is set in loadTrack.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        timeFormatter = new ValueFormatter();
        // Assigned here too, so the destroy path can cancel when no notification was ever shown.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        bufferIntent = new Intent("com.apps.rainsounds.broadcastbuffer");
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current headset
        // state right after registering.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Dereferences the activity's static views at once, so MusicPlayActivity must have
        // assigned them before this service is created.
        bindViews();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A track is loaded and the notification shown only when the current URL is non-empty. The
        // call listener below is registered either way, in place of one that an earlier start
        // registered.
        if (MusicPlayActivity.urls[MusicPlayActivity.currentIndex].compareTo("") != 0) {
            loadTrack(MusicPlayActivity.currentIndex);
            showNotification(getBaseContext());
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters the listener from an earlier start before a new one replaces it, so only one
        // listener reacts to call changes.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.v("TELEPHONESERVICE", "Starting CallStateChange");
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Pauses during both ringing and an active call; the flag is set even if
                        // playback was already paused.
                        if (player != null) {
                            pausePlayback();
                            pausedByCall = true;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        if (player != null) {
                            if (pausedByCall) {
                                pausedByCall = false;
                                startPlayback();
                            }
                        }
                        break;
                }
            }
        };
        // From here on call-state changes reach the listener; onDestroy unregisters it with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        super.onStart(intent, startId);
        // Not sticky: a service the system recreated after killing the process would find
        // MusicPlayActivity's static arrays and views empty.
        return START_NOT_STICKY;
    }


    public void bindViews() {
        currentTimeView = new WeakReference<>(MusicPlayActivity.songCurrentDurationLabel);
        durationView = new WeakReference<>(MusicPlayActivity.songTotalDurationLabel);
        infoView = new WeakReference<>(MusicPlayActivity.mp3DescView);
        toolbar = new WeakReference<>(MusicPlayActivity.toolbar);
        playButton = new WeakReference<>(MusicPlayActivity.btnPlay);
        previousButton = new WeakReference<>(MusicPlayActivity.btnPrevious);
        nextButton = new WeakReference<>(MusicPlayActivity.btnNext);
        repeatButton = new WeakReference<>(MusicPlayActivity.btnRepeat);
        shuffleButton = new WeakReference<>(MusicPlayActivity.btnShuffle);
        // The service becomes the click handler for these buttons, so their handling lives in
        // onClick below.
        playButton.get().setOnClickListener(this);
        previousButton.get().setOnClickListener(this);
        nextButton.get().setOnClickListener(this);
        repeatButton.get().setOnClickListener(this);
        shuffleButton.get().setOnClickListener(this);
        seekBar = new WeakReference<>(MusicPlayActivity.songProgressBar);
        seekBar.get().setOnSeekBarChangeListener(this);
    }


    private void sendBufferingStart() {
        // A "1" in the buffering extra marks the start of loading; sendBufferingEnd sends "0".
        bufferIntent.putExtra("buffering", "1");
        sendBroadcast(bufferIntent);
    }


    private void sendBufferingEnd() {
        bufferIntent.putExtra("buffering", "0");
        sendBroadcast(bufferIntent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                // Play toggles: pausing swaps in the play icon and removes notifications, resuming
                // swaps in the pause icon and shows the notification again.
                if (player.isPlaying()) {
                    if (player != null) {
                        player.pause();
                        playButton.get().setImageResource(R.drawable.btn_play);
                        Log.d("Player Service", "Pause");
                        // cancelAll removes the play notification together with any other
                        // notification this app has posted.
                        notificationManager.cancelAll();
                    }
                    break;
                } else {
                    if (player != null) {
                        player.start();
                        playButton.get().setImageResource(R.drawable.btn_pause);
                        showNotification(getBaseContext());
                    }
                }
                break;

            case R.id.btnPrevious:
                // Steps back from a positive current index; from the first track it wraps to the
                // last.
                if (MusicPlayActivity.currentIndex > 0) {
                    MusicPlayActivity.currentIndex--;
                    loadTrack(MusicPlayActivity.currentIndex);
                } else {
                    // With 4 URLs, pressing previous at index 0 sets the index to 3.
                    MusicPlayActivity.currentIndex = MusicPlayActivity.urls.length - 1;
                    loadTrack(MusicPlayActivity.currentIndex);
                }
                break;

            case R.id.btnNext:
                // Mirrors previous: with 4 URLs, next from index 3 goes to 0, otherwise the index
                // increases by one.
                if (MusicPlayActivity.currentIndex < MusicPlayActivity.urls.length - 1) {
                    MusicPlayActivity.currentIndex++;
                    loadTrack(MusicPlayActivity.currentIndex);
                } else {
                    MusicPlayActivity.currentIndex = 0;
                    loadTrack(MusicPlayActivity.currentIndex);
                }
                break;

            case R.id.btnRepeat:
                // Repeat and shuffle exclude each other: turning one on turns the other off and
                // resets its icon.
                if (repeatEnabled) {
                    repeatEnabled = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    repeatButton.get().setImageResource(R.drawable.btn_repeat);
                } else {
                    repeatEnabled = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    shuffleEnabled = false;
                    repeatButton.get().setImageResource(R.drawable.btn_repeat_focused);
                    shuffleButton.get().setImageResource(R.drawable.btn_shuffle);
                }
                break;

            case R.id.btnShuffle:
                if (shuffleEnabled) {
                    shuffleEnabled = false;
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                    shuffleButton.get().setImageResource(R.drawable.btn_shuffle);
                } else {
                    shuffleEnabled = true;
                    Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
                    repeatEnabled = false;
                    shuffleButton.get().setImageResource(R.drawable.btn_shuffle_focused);
                    repeatButton.get().setImageResource(R.drawable.btn_repeat);
                }
                break;
        }
    }


    /**
     * Resets the player and starts an asynchronous prepare of track id; playback begins in
     * onPrepared. id must be a valid index into MusicPlayActivity.titles, images and urls.
     */
    public void loadTrack(int id) {
        // Stops the progress loop first so it doesn't query the player while it is being reset and
        // prepared again; onPrepared restarts it.
        handler.removeCallbacks(progressUpdater);
        // reset stops the current track and returns the player to idle, the only state in which
        // setDataSource is allowed.
        player.reset();
        if (player.isPlaying())
            return;
        try {
            String title = MusicPlayActivity.titles[id];
            String imageFile = MusicPlayActivity.images[id];
            String trackName = title + ".mp3";
            // The cover image is loaded from the server's image URL even when the audio comes from
            // a local file.
            MusicPlayActivity.imageLoader.displayImage(ServerConfig.imagesUrl + imageFile, MusicPlayActivity.fullImage);
            toolbar.get().setTitle(title);
            // The download item saves the file under the title of the song loaded here.
            ServerConfig.currentPath = title;
            // Prefer a previously downloaded copy over streaming
            isLocalFile = LocalFileChecker.hasLocalMp3(title);
            if (isLocalFile) {
                // Points at the same RainSounds folder that hasLocalMp3 just checked, with the
                // title plus ".mp3" as file name.
                String path = Environment.getExternalStorageDirectory() + "//RainSounds//" + trackName;
                player.setDataSource(path);
            } else {
                player.setDataSource(MusicPlayActivity.urls[id]);
            }
            // Sent before prepareAsync so listeners show buffering until onPrepared sends the
            // matching end broadcast.
            sendBufferingStart();
            player.prepareAsync();
            playButton.get().setImageResource(R.drawable.btn_pause);
            seekBar.get().setProgress(0);
            seekBar.get().setMax(100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once the asynchronous prepare started in loadTrack finishes.
        sendBufferingEnd();
        startPlayback();
    }


    public void startPlayback() {
        // Guarded so an already playing player isn't started again and no extra progress loop is
        // posted.
        if (!player.isPlaying()) {
            player.start();
            startProgressUpdates();
        }
    }


    public void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
        }
    }


    public void startProgressUpdates() {
        // Posts without removing an earlier post; loadTrack and onStopTrackingTouch remove pending
        // callbacks before this runs.
        handler.postDelayed(progressUpdater, 100);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic setProgress calls alike, since fromUser is not
        // checked.
        handler.removeCallbacks(progressUpdater);
        int totalDuration = player.getDuration();
        // Converts the seek bar position back to milliseconds of the track so the label shows the
        // time the thumb points at.
        int currentDuration = timeFormatter.scaleByPercent(seekBar.getProgress(), totalDuration);
        currentTimeView.get().setText(timeFormatter.formatDuration(currentDuration));
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holds the loop off while the user drags so it doesn't move the thumb back to the playing
        // position.
        handler.removeCallbacks(progressUpdater);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int totalDuration = player.getDuration();
        int currentPosition = timeFormatter.scaleByPercent(seekBar.getProgress(), totalDuration);
        // The player only moves when the drag ends; the loop then resumes from the new position.
        player.seekTo(currentPosition);
        startProgressUpdates();
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat reloads the same index; shuffle picks any index from 0 to length minus 1,
        // possibly the current one; otherwise the next index follows the same wrap as next, e.g.
        // index 4 of 5 tracks goes to 0.
        if (repeatEnabled) {
            loadTrack(MusicPlayActivity.currentIndex);
        } else if (shuffleEnabled) {
            MusicPlayActivity.currentIndex = new Random().nextInt(MusicPlayActivity.urls.length);
            loadTrack(MusicPlayActivity.currentIndex);
        } else {
            if (MusicPlayActivity.currentIndex < MusicPlayActivity.urls.length - 1) {
                MusicPlayActivity.currentIndex++;
                loadTrack(MusicPlayActivity.currentIndex);
            } else {
                MusicPlayActivity.currentIndex = 0;
                loadTrack(MusicPlayActivity.currentIndex);
            }
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error wasn't handled, so it then calls
        // onCompletion, which loads another track by the rules there.
        return false;
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by other code to learn that the service has stopped.
        playState = -1;
        handler.removeCallbacks(progressUpdater);
        Log.d("Player Service", "Player Service Stopped");
        // Stopped first if it is playing, then released; the static field still refers to the
        // released player afterwards.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(headsetReceiver);
        notificationManager.cancelAll();
    }


    public static void showNotification(Context context) {
        // Static so it can be called with any Context; it also assigns the shared
        // notificationManager used by the cancel paths.
        notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MusicPlayActivity.class);

        // Tapping the notification opens MusicPlayActivity through the PendingIntent below.
        notification = new Notification(R.mipmap.ic_launcher,
                context.getString(R.string.string_run),
                System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.app_name),
                context.getString(R.string.string_run), pendingIntent);
        // DEFAULT_ALL adds the default sound, vibration and lights; FLAG_NO_CLEAR keeps the
        // notification from being removed by the user clearing notifications.
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The same id on every call, so each new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(147752, notification);
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the info event unhandled.
        return false;
    }


    private void pauseOnHeadsetUnplug() {
        pausePlayback();
    }


    /**
     * The values match the "state" extra the headset receiver compares against: 1 when plugged in,
     * 0 when unplugged.
     */
    private static final int HEADSET_PLUGGED = 1;
    private static final int HEADSET_UNPLUGGED = 0;
    private BroadcastReceiver headsetReceiver;
}
