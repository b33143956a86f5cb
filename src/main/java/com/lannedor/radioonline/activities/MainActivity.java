/*
 * Runs the main screen and a player panel. openPlayerStation shows a station, saves it as JSON,
 * fetches its tune-in playlist through AppController, keeps the FileN= entries and hands those
 * stream URLs to MediaPlayerService. The first hand-off starts and binds the service, and later
 * ones broadcast PlayRadio. The service reports back through state broadcasts, which
 * playerReceiver turns into panel text and a play or stop icon via showState. isPlayingOrBuffering
 * then decides whether the play button stops or replays. Favorite taps write to DatabaseHandler
 * and then broadcast, so the heart icon is redrawn from the database. A completed purchase stores
 * an ads-free flag and broadcasts the ad removal.
 */
package com.lannedor.radioonline.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lannedor.radioonline.AppController;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.helper.DatabaseHandler;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.receiver.MediaPlayerService;
import com.lannedor.radioonline.utils.AppFunction;
import com.lannedor.radioonline.utils.BroadcastNotifier;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.PreferencesManager;
import com.lannedor.radioonline.utils.RequestUrlConstant;

import java.util.ArrayList;

import billing.BillingProcessor;

/**
 * Hosts ChannelFragment (the tabs and the banner) above a player panel that plays the chosen
 * station through MediaPlayerService and follows its state broadcasts.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private View playerPanel;
    private TextView stationNameView;
    private TextView stationStateView;
    private ImageView playButton;
    private ImageView favoriteButton;
    /**
     * Null until the first openPlayerStation call; showFavorite leaves the icon alone while it is
     * null.
     */
    private Station currentStation;
    /**
     * True after a buffering or playing state and false after paused, stopped or error, so it
     * always matches the last text showState drew.
     */
    private boolean isPlayingOrBuffering = false;
    /**
     * Set only by the connection callbacks below; playStreams reads it to choose between starting
     * the service and broadcasting to it.
     */
    private boolean serviceBound = false;
    private DatabaseHandler db;
    private BillingProcessor billingProcessor;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder itself is not kept; the connection only records that the service is up.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.ACTION_BROADCAST_BUFFERING_RADIO:
                    showState(R.string.message_buffering, true);
                    break;
                case Constants.ACTION_BROADCAST_PLAYING_RADIO:
                    showState(R.string.message_playing, true);
                    break;
                case Constants.ACTION_BROADCAST_PAUSED_RADIO:
                    showState(R.string.message_paused, false);
                    break;
                case Constants.ACTION_BROADCAST_STOPPED_RADIO:
                    showState(R.string.message_stopped, false);
                    break;
                // An error leaves the panel in the stopped state, so the next play tap opens the
                // station again from scratch.
                case Constants.ACTION_BROADCAST_ERROR_RADIO:
                    showState(R.string.message_stopped, false);
                    Toast.makeText(MainActivity.this, R.string.message_error_radio, Toast.LENGTH_LONG).show();
                    break;
                case Constants.ACTION_BROADCAST_FAVORITE_STATION:
                    showFavorite();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DatabaseHandler(this);
        // This activity is the billing handler, so purchase results arrive in onProductPurchased
        // and onBillingError.
        billingProcessor = new BillingProcessor(this, Constants.LICENSE_KEY, this);

        playerPanel = findViewById(R.id.player_panel);
        stationNameView = playerPanel.findViewById(R.id.tv_station_name);
        stationStateView = playerPanel.findViewById(R.id.tv_station_category);
        playButton = playerPanel.findViewById(R.id.iv_player_station_play);
        favoriteButton = playerPanel.findViewById(R.id.iv_player_station_favorite);
        ((ImageView) playerPanel.findViewById(R.id.iv_notification_station_image))
                .setImageResource(R.drawable.img_default);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping goes out as a StopRadio broadcast without calling showState here, so
                // the icon changes only when the service's stopped broadcast comes back.
                if (isPlayingOrBuffering) {
                    sendBroadcast(new Intent("com.lannedor.radioonline.audioplayer.StopRadio"));
                } else {
                    // Replaying runs the whole open flow again, including a fresh playlist
                    // request.
                    openPlayerStation(currentStation);
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.isStationFavorite(currentStation.getId())) {
                    db.deleteFavoriteStation(currentStation);
                } else {
                    db.addFavoriteStation(currentStation);
                }
                // The icon is not set here; this activity's own receiver handles the broadcast and
                // re-reads the database in showFavorite.
                sendBroadcast(new Intent(Constants.ACTION_BROADCAST_FAVORITE_STATION));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_BROADCAST_BUFFERING_RADIO);
        filter.addAction(Constants.ACTION_BROADCAST_PLAYING_RADIO);
        filter.addAction(Constants.ACTION_BROADCAST_PAUSED_RADIO);
        filter.addAction(Constants.ACTION_BROADCAST_STOPPED_RADIO);
        filter.addAction(Constants.ACTION_BROADCAST_ERROR_RADIO);
        filter.addAction(Constants.ACTION_BROADCAST_FAVORITE_STATION);
        // Registered as not exported, so other apps cannot send these actions to it. It stays
        // registered until onDestroy, so the panel follows the service even while the activity is
        // stopped.
        ContextCompat.registerReceiver(this, playerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows the station in the player panel, stores it for the service and plays the stream URLs of
     * its tune-in playlist.
     */
    public void openPlayerStation(Station station) {
        currentStation = station;
        playerPanel.setVisibility(View.VISIBLE);
        // The name is lowercased and its "&amp;" entities become "&" before capsFirst runs; for
        // example "ROCK &amp; ROLL" becomes "rock & roll" at that point.
        stationNameView.setText(AppFunction.capsFirst(station.getName().toLowerCase().replace("&amp;", "&")));
        // Buffering is shown before the request goes out, so a play tap during the fetch sends a
        // stop instead of opening the station a second time.
        showState(R.string.message_buffering, true);
        showFavorite();
        PreferencesManager.setStoredLiveStation(this, new Gson().toJson(station));

        // The station id is sent as the id query parameter of url_tunein.
        StringRequest request = new StringRequest(Request.Method.GET,
                RequestUrlConstant.url_tunein + "?id=" + station.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String playlist) {
                        ArrayList<String> streams = new ArrayList<>();
                        // The playlist is split on "\n" and each line is trimmed, which also
                        // removes a trailing "\r". Only lines of the form File<digits>=<text> are
                        // kept, and the text after the first '=' is added in playlist order. For
                        // example "File2=abc" adds "abc", while "NumberOfEntries=2" and "Title1=x"
                        // are skipped.
                        for (String line : playlist.split("\n")) {
                            line = line.trim();
                            if (line.matches("File\\d+=.+")) {
                                streams.add(line.substring(line.indexOf('=') + 1));
                            }
                        }
                        // If no line matches, an empty list is still passed on.
                        playStreams(streams);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the panel is set back to stopped so play can retry, and
                // AppFunction.getErrorRequest supplies the toast text.
                showState(R.string.message_stopped, false);
                Toast.makeText(MainActivity.this, AppFunction.getErrorRequest(error, MainActivity.this),
                        Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The first station starts and binds the service; once it runs, it takes new streams through
     * its PlayRadio broadcast.
     */
    private void playStreams(ArrayList<String> streams) {
        // serviceBound only turns true in onServiceConnected. A second station picked before that
        // callback therefore goes through startService again, and Android delivers that intent to
        // the running service without creating a second one.
        if (serviceBound) {
            Intent intent = new Intent("com.lannedor.radioonline.audioplayer.PlayRadio");
            intent.putStringArrayListExtra("streams", streams);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.putStringArrayListExtra("streams", streams);
            // The service is started as well as bound, so the unbind in onDestroy does not end it
            // and playback can outlive the activity.
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The only place that changes isPlayingOrBuffering, so the flag, the state text and the play
     * icon always change together.
     */
    private void showState(int stateText, boolean playingOrBuffering) {
        isPlayingOrBuffering = playingOrBuffering;
        stationStateView.setText(stateText);
        playButton.setImageResource(playingOrBuffering ? R.drawable.ic_stop : R.drawable.ic_start);
    }

    private void showFavorite() {
        if (currentStation != null) {
            favoriteButton.setImageResource(db.isStationFavorite(currentStation.getId())
                    ? R.drawable.ic_like : R.drawable.ic_dislike);
        }
    }

    public boolean checkPlayerStatus() {
        return playerPanel.getVisibility() == View.VISIBLE;
    }

    public void hidePlayer() {
        playerPanel.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the panel, and playback is not touched; the next back
        // press gets the default behaviour.
        if (checkPlayerStatus()) {
            hidePlayer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove_ads) {
            billingProcessor.purchase(this, Constants.PRODUCT_ID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductPurchased(String productId) {
        // Every purchase callback marks the app ads-free; productId is not checked.
        PreferencesManager.setStoredAdsFree(this, true);
        BroadcastNotifier.sendRemoveAdsBroadcast(this);
        Toast.makeText(this, R.string.message_ads_removed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // A billing error only shows a toast; no flag is stored.
        Toast.makeText(this, R.string.message_ads_not_removed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playerReceiver);
        // unbindService is called only when connected, because Android throws
        // IllegalArgumentException when unbinding a connection that is not bound.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
