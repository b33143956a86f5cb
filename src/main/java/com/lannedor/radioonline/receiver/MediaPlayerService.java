/*
 * Plays internet radio inside an Android service. A station's stream URLs arrive by start intent
 * or by a play broadcast; initMediaPlayer prepares one URL asynchronously, and onPrepared starts
 * it once audio focus is granted. When a URL fails, onError moves to the next URL and broadcasts
 * an error only after the last one. Focus changes, unplugged headphones, phone calls and
 * connectivity broadcasts pause or resume playback through pausePlaying and resumePlaying, which
 * keep the static isPrepared, isPlaying and isPaused flags in step with the player. Each state
 * change is mirrored by displayCustomNotification, and the nested NotificationRadioReceiver
 * handles notification buttons through the static mThis reference that onCreate sets.
 */
package com.lannedor.radioonline.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.helper.DatabaseHandler;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.AppFunction;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.Debug;
import com.lannedor.radioonline.utils.PreferencesManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The service registers itself as the player's prepared, error, seek and info listener and as the
 * audio focus listener, so all player and focus events arrive at the methods below.
 */
public class MediaPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {

	private final static String TAG = "MediaPlayerService";
	/**
	 * Set in onCreate and read by the static receiver class, which has no other way to reach the
	 * running instance.
	 */
	private static MediaPlayerService mThis;
	private static final int NOTIFICATION_ID = 101;
	/**
	 * Static flags shared with NotificationRadioReceiver. isPaused is set by pausePlaying and by
	 * ducking, and resumePlaying restarts the player only while it is true.
	 */
	private static boolean isPrepared;
	private static boolean isPlaying;
    private static boolean isPaused;
	/**
	 * Starts as an empty Station and is replaced from the stored JSON on each start command and
	 * play broadcast; the notification text and favorite lookups read it.
	 */
	private static Station currentStation = new Station();
	/**
	 * Static so the static receiver can toggle favorites; created in onCreate.
	 */
	private static DatabaseHandler db;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private NotificationCompat.Builder notificationBuilder;
	private PendingIntent pendingIntentPlay;
	private PendingIntent pendingIntentStop;
	private PendingIntent pendingIntentFavorite;
	private PendingIntent playerActivityIntent;
	private TelephonyManager telephonyManager;
	private RemoteViews remoteContentViews;
	private RemoteViews remoteBigContentViews;
	private NotificationManager notificationManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * Held here because Picasso keeps only a weak reference to a target.
	 */
	private Target imageTarget;

	// Stream URLs of the current station
	private ArrayList<String> streams;

	// binder object
	private final IBinder iBinder = new LocalBinder();

	/**
	 * Set only when a ringing or off-hook call pauses playback, so returning to idle resumes only
	 * a pause that a call caused.
	 */
	private boolean ongoingCall = false;

	private Handler mHandler = new Handler();

	/**
	 * Index into streams for the URL being tried. With three URLs, a failure at 0 tries 1, a
	 * failure at 1 tries 2, and a failure at 2 broadcasts the error.
	 */
	private int playingStream = 0;

	/**
	 * Posted two minutes after a permanent focus loss; resumePlaying removes it, so regaining
	 * focus within that time keeps the player alive.
	 */
	private Runnable mDelayedStopRunnable = new Runnable() {
		@Override
		public void run() {
			stopPlaying();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

    /**
     * Hands the service instance to clients that bind to it in the same process.
     */
    public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			Debug.e("LocalBinder", "getService");
			return MediaPlayerService.this;
		}
    }

	@Override
	public void onCreate() {
		super.onCreate();

		Debug.e(TAG, "onCreate");

		// These receivers and the call listener are registered once per service instance here and
		// unregistered in onDestroy.
		callStateListener();
		registerBecomingNoisyReceiver();
		register_playRadio();
		register_stopRadio();
		register_cancelNotification();
		register_connectivity();
		mThis = this;
		// mThis is set before the database is created from it, and both must exist before any
		// notification or receiver callback runs.
		db = new DatabaseHandler(mThis);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Debug.e(TAG, "onStartCommand");

		// The builder and both RemoteViews are rebuilt on every start, before anything calls
		// displayCustomNotification, which needs them.
		initCustomNotification();
		Debug.e(TAG, "onStartCommand " + startId + " flag " + flags);

		try {
			// The intent may be null when the system restarts the service; the
			// NullPointerException is caught and streams keeps its previous value.
			streams = intent.getExtras().getStringArrayList("streams");
		} catch (NullPointerException e) {
			Debug.e("onStartCommand", "stopSelf");
		}

		currentStation = new Gson().fromJson(PreferencesManager.getStoredLiveStation(getApplicationContext()), Station.class);
		// Preparation starts only for a non-empty URL list; the result comes back asynchronously
		// in onPrepared or onError.
		if (streams != null && streams.size() > 0) {
			initMediaPlayer();
		}

		// If focus is refused, the service stops itself even when preparation has already begun.
		if (!requestAudioFocus()) {
			Debug.e("!requestAudioFocus", "stopSelf");
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Debug.e(TAG, "onInfo what " + what + " extra " + extra);
		// Buffering start and the bandwidth info code both show the buffering state, and buffering
		// end shows playing. Returning false leaves the event unhandled for the player.
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				displayCustomNotification(Constants.buffering_status);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				displayCustomNotification(Constants.play_status);
				break;
			// network bandwidth info
			case 703:
				displayCustomNotification(Constants.buffering_status);
				break;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Debug.e(TAG+" MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Debug.e(TAG+" MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Debug.e(TAG+" MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }

        // Try the next stream of the station, if any
        if ((streams.size() - 1) > playingStream) {
            playingStream += 1;
            Debug.e("playingStream", "" + playingStream);
            initMediaPlayer();
        } else {
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_BROADCAST_ERROR_RADIO);
            sendBroadcast(intent);
            cancelNotification();
            Debug.e("onError", "what " + what + " extra " + extra);
        }

		// Returning false marks the error as unhandled; no completion listener is set, so nothing
		// further runs here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starting needs audio focus, so isPlaying follows whether playMedia started the player.
		playMedia();
		// The flags are set after playMedia, so isPlaying reflects whether the player actually
		// started.
		isPrepared = true;
		isPlaying = mediaPlayer.isPlaying();
		isPaused=false;
		// Reset to 0, so a later playback error restarts fallback at index 1 rather than
		// continuing from the URL that worked.
		playingStream = 0;
		Debug.e(TAG + " playingStream prepared", "onPrepared" + playingStream);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// On GAIN, resumePlaying restarts only a player marked paused. A ducked player was marked
		// paused but is still playing, so only its volume is restored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Debug.e(TAG, "AUDIOFOCUS_GAIN");
				// A ducked player kept playing, so only its volume comes back.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				}
				resumePlaying();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Debug.e(TAG, "AUDIOFOCUS_LOSS");
				// After a permanent loss, the player is paused now and fully stopped after two
				// minutes unless focus returns first.
				pausePlaying();
				mHandler.postDelayed(mDelayedStopRunnable,
						TimeUnit.MINUTES.toMillis(2));
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Debug.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
				// A transient loss only pauses; no stop is scheduled.
				pausePlaying();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Debug.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Ducking keeps playback going at one tenth of full volume.
                isPaused = true;
				// Lower volume
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(0.1f, 0.1f);
				}
				break;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Debug.e(TAG, "onLowMemory");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.e(TAG, "onDestroy");

		/*
		 * Clean up: release the player, remove audio focus,
		 * listeners, the notification and receivers.
		 */
		if (mediaPlayer != null) {
			// stopPlaying abandons focus and unregisters the noisy receiver, which is why that
			// receiver's unregister below is guarded.
			stopPlaying();
			mediaPlayer.release();
		}

		// Uses the AudioManager stored by requestAudioFocus.
		removeAudioFocus();

		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		cancelNotification();

		try {
			unregisterReceiver(becomingNoisyReceiver);
		} catch (IllegalArgumentException e) {
			// Already unregistered by stopPlaying()
		}
		// These four were registered exactly once in onCreate, so they are unregistered without a
		// guard.
		unregisterReceiver(playRadio);
		unregisterReceiver(stopRadio);
		unregisterReceiver(cancelNotification);
		unregisterReceiver(mConnectivityReceiver);

		Debug.e(TAG, "onDestroy end");
	}

	private void initMediaPlayer() {

		if (mediaPlayer == null) {
			Debug.e(TAG + " initMediaPlayer", "mediaPlayer null");
		} else {
			Debug.e(TAG + " initMediaPlayer", "mediaPlayer not null");
			mediaPlayer.release();
		}
		// A new player is built on every call, including each fallback retry from onError, after
		// the last one is released.
		// Listeners are attached before prepareAsync so that onPrepared and onError come back to
		// this service.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		// A fresh player is reset to put it in the idle state that setDataSource requires.
		mediaPlayer.reset();

        // Matches the STREAM_MUSIC stream used for audio focus requests.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Precondition: streams is non-null and playingStream is a valid index into it. A rejected
		// URL asks the service to stop, and nothing is prepared.
		try {
			// Set the data source to the current stream URL
            mediaPlayer.setDataSource(streams.get(playingStream));
			displayCustomNotification(Constants.buffering_status);

		} catch (IOException e) {
			e.printStackTrace();
			stopSelf();
			return;
		}
		// Returns at once; the stream is opened in the background and the outcome arrives through
		// the listeners set above.
		mediaPlayer.prepareAsync();
	}

	/**
	 * Starts only a player that isn't already playing, and only if focus is granted. Otherwise it
	 * stays prepared but silent, and onPrepared records isPlaying as false.
	 */
	private void playMedia() {
		if (!mediaPlayer.isPlaying()) {
			if (requestAudioFocus()) {
				displayCustomNotification(Constants.play_status);
				mediaPlayer.start();
				// Registered again on each start because stopPlaying unregisters the noisy
				// receiver. The call listener is replaced by a new instance, and the old one
				// removed.
				callStateListener();
				registerBecomingNoisyReceiver();
			}
		}
	}

	/**
	 * Safe to call in any state: the player and flags change only when prepared, but focus is
	 * always abandoned and the noisy receiver always unregistered.
	 */
	private void stopPlaying() {

		if (isPrepared) {
			Debug.e(TAG + " stopPlaying", "isPrepared");
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			isPlaying = false;
			isPrepared = false;
            isPaused=false;

			// stopForeground removes the ongoing notification; the stop branch of
			// displayCustomNotification then posts a dismissible one through notify.
			stopForeground(true);
			if (notificationBuilder != null) {
				Debug.e(TAG + " stopPlaying", "notificationBuilder != null");
				displayCustomNotification(Constants.stop_status);
			}
		}

		// audioManager is assigned by requestAudioFocus, which every onStartCommand calls before
		// this can run on a started service.
		audioManager.abandonAudioFocus(this);

		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver isn't
			// registered, so repeated stops are caught here.
			unregisterReceiver(becomingNoisyReceiver);
			Debug.e(TAG + " myNoisyAudioStreamReceiver", "unregisterReceiver");
		} catch (IllegalArgumentException e) {
			// Ignore
		}

	}

	/**
	 * Does nothing unless the player is prepared and actually playing; the notification switches
	 * to paused before the player pauses.
	 */
	private void pausePlaying() {
		if (isPrepared && mediaPlayer.isPlaying()) {
			if (notificationBuilder != null) {
				displayCustomNotification(Constants.pause_status);
			}
			mediaPlayer.pause();
			isPlaying = false;
            isPaused=true;
		}
	}

	/**
	 * The delayed stop is cancelled first, even when nothing resumes. Only a player marked paused
	 * is restarted, so a stopped player stays stopped on focus gain or reconnection.
	 */
	private void resumePlaying() {
		Debug.e(TAG, "on resumePlaying");
		mHandler.removeCallbacks(mDelayedStopRunnable);

        if (mediaPlayer!=null) {
            if (isPaused && !mediaPlayer.isPlaying()) {
                if (requestAudioFocus()) {

					mediaPlayer.start();

                    if (notificationBuilder != null) {
                        displayCustomNotification(Constants.play_status);
                    }
                    isPrepared = true;
                    isPlaying = true;
                    isPaused = false;
                    Debug.e(TAG + " resumePlaying", "resume player " + mediaPlayer.isPlaying());
                }
            }
        }
	}

	// Request audio focus
	private boolean requestAudioFocus() {
		// Looked up on every request and stored, because stopPlaying and removeAudioFocus use the
		// stored reference.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	// Remove Audio Focus
	private boolean removeAudioFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				.abandonAudioFocus(this);
	}

	private void registerBecomingNoisyReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(becomingNoisyReceiver, intentFilter);
	}

	/**
	 * Fires when audio output becomes noisy, such as when headphones are unplugged, and pauses
	 * rather than stops.
	 */
	private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.e("becomingNoisyReceiver", "onReceive");
			pausePlaying();
		}
	};

	private BroadcastReceiver cancelNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.e(TAG, "cancelNotification onReceive");
			cancelNotification();
		}
	};

	/**
	 * Switches station: reads the new URLs and stored station, stops the current playback and
	 * prepares from the first URL. mediaPlayer.reset expects a player from an earlier start.
	 */
	private BroadcastReceiver playRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.e(TAG, "playRadio onReceive");
			try {
				streams = intent.getExtras().getStringArrayList("streams");
				currentStation=new Gson().fromJson(PreferencesManager.getStoredLiveStation(getApplicationContext()),Station.class);
			}catch (NullPointerException e){
				stopSelf();
			}
			stopPlaying();

			mediaPlayer.reset();

			// Fallback always begins at the first URL of the new station.
			playingStream = 0;
			initMediaPlayer();
			displayCustomNotification(Constants.buffering_status);
		}
	};

	private BroadcastReceiver stopRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.e(TAG, "stopRadio onReceive");
			stopPlaying();

		}
	};

	/**
	 * Reacts only to the app's connectivity-change broadcast and relays it as a lost or available
	 * broadcast before pausing or resuming.
	 */
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Debug.e("mConnectivityReceiver", "Action : " + action);
			if (action == null) {
				return;
			}
			if (action.equals(Constants.ACTION_BROADCAST_CONNECTIVITY_CHANGE)) {
				// A missing status extra defaults to 0, so it is treated as a lost connection.
				int status = intent.getIntExtra(Constants.connectivity_status, 0);
				if (status == 0) {
					// Connection lost
					Intent lostIntent = new Intent();
					lostIntent.setAction(Constants.ACTION_BROADCAST_CONNECTIVITY_LOST);
					sendBroadcast(lostIntent);
					pausePlaying();
				} else {
					// Connection available again
					Intent availableIntent = new Intent();
					availableIntent.setAction(Constants.ACTION_BROADCAST_CONNECTIVITY_DISPO);
					sendBroadcast(availableIntent);
					resumePlaying();
				}
				Debug.e("mConnectivityReceiver", "ACTION_BROADCAST_CONNECTIVITY_CHANGE " + status);
			}
		}
	};

	/**
	 * Any earlier listener is detached before a new one is created, so repeated calls from
	 * playMedia leave one active listener.
	 */
	private void callStateListener() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				switch (state) {
					// Both ringing and an off-hook call pause playback and mark ongoingCall.
					case TelephonyManager.CALL_STATE_OFFHOOK:
					case TelephonyManager.CALL_STATE_RINGING:
						if (mediaPlayer != null) {
							pausePlaying();
							ongoingCall = true;
						}
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						// Phone idle. Resume playing after a call.
						if (mediaPlayer != null) {
							if (ongoingCall) {
								ongoingCall = false;
								resumePlaying();
							}
						}
						break;
				}
			}

		};
		// Register the listener with the telephony manager
		// Listen for changes to the device call state.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * NotificationChannel exists only from API 26, so the caller guards this. The same fixed id is
	 * returned on every call, so all notifications share one channel.
	 */
	private static String createNotificationChannel(Context context) {
		String NOTIFICATION_CHANNEL_ID = "my_service";
		String NOTIFICATION_CHANNEL_NAME = "My Background Service";
		NotificationChannel notificationChannel = new NotificationChannel(
				NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
				NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
		return NOTIFICATION_CHANNEL_ID;
	}

	private void initCustomNotification() {
		// Below API 26 no channel is created and the builder gets this empty id.
		String channel = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channel = createNotificationChannel(MediaPlayerService.this);
		}

		Intent playerActivityIntentMain = new Intent(this, MainActivity.class);
		// Tapping the notification body opens MainActivity.
		playerActivityIntent = PendingIntent.getActivity(this, 0,
				playerActivityIntentMain, PendingIntent.FLAG_UPDATE_CURRENT);

		// for big notification
		remoteBigContentViews = new RemoteViews(getPackageName(),
				R.layout.layout_custom_big_notification);
		remoteContentViews = new RemoteViews(getPackageName(),
				R.layout.layout_custom_notification);

		// One Intent is reused with three actions. PendingIntent equality includes the action, so
		// the shared request code still yields three distinct PendingIntents for the play, stop
		// and favorite buttons.
		Intent intentPlay = new Intent(this, NotificationRadioReceiver.class);
		intentPlay.setAction(Constants.play_status);
		pendingIntentPlay = PendingIntent.getBroadcast(this, 12345, intentPlay,
				PendingIntent.FLAG_UPDATE_CURRENT);

		intentPlay.setAction(Constants.stop_status);
		pendingIntentStop = PendingIntent.getBroadcast(this, 12345, intentPlay,
				PendingIntent.FLAG_UPDATE_CURRENT);

		intentPlay.setAction(Constants.favorite_action);
		pendingIntentFavorite = PendingIntent.getBroadcast(this, 12345,
				intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

		// The station name at build time becomes the title, with the HTML ampersand entity turned
		// back into "&".
		notificationBuilder = new NotificationCompat.Builder(this, channel)
				.setContentTitle(
						currentStation.getName().replace("&amp;", "&"))
				.setSmallIcon(R.drawable.ic_stat_radio)
				.setContent(remoteContentViews)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setCustomBigContentView(remoteBigContentViews)
				.setContentIntent(playerActivityIntent);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Redraws both layouts for one of four status constants. Each branch sends a matching app
	 * broadcast, sets the status text and the play button's icon and target, and reads the
	 * favorite icon from the database. Playing, paused and buffering are posted through
	 * startForeground; stopped is posted through notify. Any other value only updates the station
	 * names.
	 */
	private void displayCustomNotification(String notificationAction) {
		Debug.e(TAG, "displayCustomNotification " + notificationAction);
		// The name is lower-cased, then passed to capsFirst, and the "&amp;" entity is replaced by
		// "&".
		remoteBigContentViews.setTextViewText(R.id.tv_station_name, AppFunction.capsFirst(currentStation.getName().toLowerCase().replace("&amp;", "&")));
		remoteContentViews.setTextViewText(R.id.tv_small_notification_station_name,
				AppFunction.capsFirst(currentStation.getName().toLowerCase().replace("&amp;", "&")));

		switch (notificationAction) {
			case Constants.play_status: {
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_BROADCAST_PLAYING_RADIO);
				sendBroadcast(intent);

				notificationBuilder
						.setContentText(getString(R.string.message_playing));
				notificationBuilder.setAutoCancel(false);
				notificationBuilder.setOngoing(true);
				remoteBigContentViews.setTextViewText(
						R.id.tv_station_category,
						getString(R.string.message_playing));
				remoteBigContentViews.setImageViewResource(
						R.id.iv_player_station_play,
						R.drawable.ic_stop);
				remoteBigContentViews.setOnClickPendingIntent(
						R.id.iv_player_station_play, pendingIntentStop);
				remoteBigContentViews.setOnClickPendingIntent(
						R.id.iv_player_station_favorite, pendingIntentFavorite);

				remoteContentViews.setTextViewText(
						R.id.tv_small_notification_station_category,
						getString(R.string.message_playing));
				remoteContentViews
						.setImageViewResource(
								R.id.iv_small_notification_player_station_play,
								R.drawable.ic_stop);
				remoteContentViews
						.setOnClickPendingIntent(
								R.id.iv_small_notification_player_station_play,
								pendingIntentStop);
				remoteContentViews.setOnClickPendingIntent(
						R.id.iv_small_notification_player_station_favorite,
						pendingIntentFavorite);

				// The favorite icon is read from the database on each redraw, so a toggle from the
				// favorite button shows on the next state change.
				if (db.isStationFavorite(currentStation.getId())) {
					remoteBigContentViews.setImageViewResource(
							R.id.iv_player_station_favorite,
							R.drawable.ic_like);
					remoteContentViews
							.setImageViewResource(
									R.id.iv_small_notification_player_station_favorite,
									R.drawable.ic_like);
				} else {
					remoteBigContentViews
							.setImageViewResource(
									R.id.iv_player_station_favorite,
									R.drawable.ic_dislike);
					remoteContentViews
							.setImageViewResource(
									R.id.iv_small_notification_player_station_favorite,
									R.drawable.ic_dislike);
				}

				// Posted once with the current images, then again when the logo load finishes.
				startForeground(NOTIFICATION_ID, notificationBuilder.build());

				// A new target replaces the field on each redraw, and the field keeps it strongly
				// referenced until the load finishes.
				imageTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap,
											   Picasso.LoadedFrom from) {
						Debug.e(TAG + " Picasso", "onBitmapLoaded");
						remoteBigContentViews.setImageViewBitmap(
								R.id.iv_notification_station_image, bitmap);
						remoteContentViews.setImageViewBitmap(
								R.id.iv_small_notification_station_image,
								bitmap);
						startForeground(NOTIFICATION_ID,
								notificationBuilder.build());
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						remoteBigContentViews
								.setImageViewResource(
										R.id.iv_notification_station_image,
										R.drawable.img_default);
						remoteContentViews
								.setImageViewResource(
										R.id.iv_small_notification_station_image,
										R.drawable.img_default);
						startForeground(NOTIFICATION_ID,
								notificationBuilder.build());
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				};

				// With no logo URL, the default image is used and posted at once, with no network
				// load.
				if (AppFunction
						.isEmptyString(currentStation.getLogo())) {

					remoteBigContentViews
							.setImageViewResource(
									R.id.iv_notification_station_image,
									R.drawable.img_default);
					remoteContentViews
							.setImageViewResource(
									R.id.iv_small_notification_station_image,
									R.drawable.img_default);
					startForeground(NOTIFICATION_ID,
							notificationBuilder.build());
				} else {
					// Picasso loads the logo asynchronously and calls the target, which re-posts
					// the foreground notification with the bitmap or the default image.
					Picasso.with(MediaPlayerService.this)
							.load(currentStation.getLogo())
							.into(imageTarget);
				}

			}
			break;
			case Constants.pause_status: {
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_BROADCAST_PAUSED_RADIO);
				sendBroadcast(intent);

				notificationBuilder.setContentText(getString(R.string.message_paused));
				notificationBuilder.setAutoCancel(false);
				notificationBuilder.setOngoing(true);
				remoteBigContentViews.setTextViewText(R.id.tv_station_category, getString(R.string.message_paused));
				// While paused, the main button shows start and fires the play PendingIntent.
				remoteBigContentViews.setImageViewResource(R.id.iv_player_station_play, R.drawable.ic_start);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_play, pendingIntentPlay);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_favorite, pendingIntentFavorite);

				remoteContentViews.setTextViewText(R.id.tv_small_notification_station_category, getString(R.string.message_paused));
				remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_play, R.drawable.ic_start);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play, pendingIntentPlay);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_favorite, pendingIntentFavorite);

				if (db.isStationFavorite(currentStation.getId())) {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_like);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_like);
				} else {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_dislike);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_dislike);
				}

				startForeground(NOTIFICATION_ID, notificationBuilder.build());
			}
			break;
			case Constants.stop_status: {
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_BROADCAST_STOPPED_RADIO);
				sendBroadcast(intent);

				notificationBuilder.setContentText(getString(R.string.message_stopped));
				// Stopped is the only state that is dismissible and auto-cancelled.
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setOngoing(false);
				remoteBigContentViews.setTextViewText(R.id.tv_station_category, getString(R.string.message_stopped));
				remoteBigContentViews.setImageViewResource(R.id.iv_player_station_play, R.drawable.ic_start);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_play, pendingIntentPlay);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_favorite, pendingIntentFavorite);

				remoteContentViews.setTextViewText(R.id.tv_small_notification_station_category, getString(R.string.message_stopped));
				remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_play, R.drawable.ic_start);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play, pendingIntentPlay);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_favorite, pendingIntentFavorite);

				if (db.isStationFavorite(currentStation.getId())) {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_like);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_like);
				} else {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_dislike);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_dislike);
				}

				// notify rather than startForeground, so the service stays out of the foreground
				// after stopPlaying called stopForeground.
				notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			}
			break;
			// Buffering keeps the stop button, so the user can cancel a stream that is still
			// connecting.
			case Constants.buffering_status: {
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_BROADCAST_BUFFERING_RADIO);
				sendBroadcast(intent);

				notificationBuilder.setContentText(getString(R.string.message_buffering));
				notificationBuilder.setAutoCancel(false);
				notificationBuilder.setOngoing(true);
				remoteBigContentViews.setTextViewText(R.id.tv_station_category, getString(R.string.message_buffering));
				remoteBigContentViews.setImageViewResource(R.id.iv_player_station_play, R.drawable.ic_stop);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_play, pendingIntentStop);
				remoteBigContentViews.setOnClickPendingIntent(R.id.iv_player_station_favorite, pendingIntentFavorite);

				remoteContentViews.setTextViewText(R.id.tv_small_notification_station_category, getString(R.string.message_buffering));
				remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_play, R.drawable.ic_stop);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play, pendingIntentStop);
				remoteContentViews.setOnClickPendingIntent(R.id.iv_small_notification_player_station_favorite, pendingIntentFavorite);

				if (db.isStationFavorite(currentStation.getId())) {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_like);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_like);
				} else {
					remoteBigContentViews.setImageViewResource(R.id.iv_player_station_favorite, R.drawable.ic_dislike);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_player_station_favorite, R.drawable.ic_dislike);
				}

				startForeground(NOTIFICATION_ID, notificationBuilder.build());
				// Same logo loading as the playing branch, kept in the field for the same reason.
				imageTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						Debug.e(TAG + "Picasso", "onBitmapLoaded");
						remoteBigContentViews.setImageViewBitmap(R.id.iv_notification_station_image, bitmap);
						remoteContentViews.setImageViewBitmap(R.id.iv_small_notification_station_image, bitmap);
						startForeground(NOTIFICATION_ID, notificationBuilder.build());
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						Debug.e(TAG + "Picasso", "onBitmapFailed");
						remoteBigContentViews.setImageViewResource(R.id.iv_notification_station_image, R.drawable.img_default);
						remoteContentViews.setImageViewResource(R.id.iv_small_notification_station_image, R.drawable.img_default);
						startForeground(NOTIFICATION_ID, notificationBuilder.build());
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				};

				if (AppFunction.isEmptyString(currentStation.getLogo())) {
					remoteBigContentViews.setImageViewResource(R.id.iv_notification_station_image, R.drawable.img_default);
					remoteContentViews.setImageViewResource(R.id.iv_small_notification_station_image, R.drawable.img_default);
					startForeground(NOTIFICATION_ID, notificationBuilder.build());
				} else {
					Picasso.with(MediaPlayerService.this).load(currentStation.getLogo()).into(imageTarget);
				}

			}
			break;
		}

	}

	/**
	 * Used when every URL fails and on the cancel broadcast; it removes the notification without
	 * touching the player.
	 */
	private void cancelNotification() {
		// A foreground service's notification can't be cancelled, so the service leaves the
		// foreground first.
		stopForeground(true);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}

	}

	private void register_connectivity() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Constants.ACTION_BROADCAST_CONNECTIVITY_CHANGE);
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching these receivers.
		ContextCompat.registerReceiver(this, mConnectivityReceiver, theFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	private void register_cancelNotification() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("com.lannedor.radioonline.notification.cancel");
		ContextCompat.registerReceiver(this, cancelNotification, theFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	private void register_playRadio() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("com.lannedor.radioonline.audioplayer.PlayRadio");
		ContextCompat.registerReceiver(this, playRadio, theFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	private void register_stopRadio() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("com.lannedor.radioonline.audioplayer.StopRadio");
		ContextCompat.registerReceiver(this, stopRadio, theFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Returns null until onCreate has run, so the receiver below relies on a created service.
	 */
	private static MediaPlayerService getThis() {
		return mThis;
	}

	private static boolean isPlaying() {
		return isPlaying;
	}

	private static boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * Handles the three notification button actions through the static service reference and
	 * static fields.
	 */
	public static class NotificationRadioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case Constants.play_status: {
					Debug.e(TAG, "Notification Pressed play");
					// Play while not playing stops cleanly, then prepares the same URL list again
					// from the current playingStream. A station id of -1 removes the notification
					// instead.
					if (!isPlaying()) {
						getThis().stopPlaying();
						if (currentStation.getId() != -1) {
							getThis().initMediaPlayer();
						} else {
							getThis().cancelNotification();
						}

					} else {
						// Play pressed while playing behaves as stop.
						if (isPrepared()) {
							getThis().stopPlaying();
						}
					}
				}
				break;
				case Constants.stop_status: {
					Debug.e(TAG, "Notification Pressed stop");
					// Stop acts only on a prepared, playing player, so it ignores a stream that is
					// still buffering.
					if (isPrepared() && isPlaying()) {
						Debug.e(TAG+ " NotificationRadioReceiver", "isPrepared && isPlaying");
						getThis().stopPlaying();
					}
				}
				break;
				case Constants.favorite_action: {
					Debug.e(TAG, "favorite_action");
					// Toggles the station in the favorites database and broadcasts the change. The
					// notification icon updates on the next redraw.
					if (db.isStationFavorite(currentStation.getId())) {
						db.deleteFavoriteStation(currentStation);
						Toast.makeText(mThis, "Removed from favorite", Toast.LENGTH_LONG).show();
					} else {
						db.addFavoriteStation(currentStation);
						Toast.makeText(mThis, "Added to favorite", Toast.LENGTH_LONG).show();
					}
					Intent intent2 = new Intent();
					intent2.setAction(Constants.ACTION_BROADCAST_FAVORITE_STATION);
					mThis.sendBroadcast(intent2);
				}
				break;
			}
		}
	}

}
