/*
 * Runs the app's one screen, which shows a mobile website in a WebView and plays an HLS live
 * stream in an ExoPlayer view at the same time. onCreate first sets up notifications and the
 * WebView with swipe-to-refresh. It then builds and starts the player inside a try block that only
 * logs failures, and finally checks the network connection. The WebView and player fields are
 * shared by the lifecycle callbacks, the back-button handler and both exit helpers, and onDestroy
 * tears both of them down. The back button walks the WebView history before it offers to exit.
 */
package com.selbeTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.onesignal.OneSignal;

import java.util.Objects;

public class MainActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Initialised in onCreate; onPause, onResume, onDestroy and both exit paths read it without a null check.
     */
    PlayerView exoPlayerView;
    /**
     * Assigned inside onCreate's try block; the error listener, the lifecycle callbacks and both
     * exit helpers all drive this one instance.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Set to null at the end of onDestroy, after its history and cache have been cleared.
     */
    WebView ourSite; //WebView variable

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);           // Remote Notification OneSignal
        // OneSignal shows incoming notifications as system notifications even while the app is in
        // the foreground, and the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        setContentView(R.layout.activity_main);
        // Keeps the display on for as long as this window is visible, so the screen doesn't time
        // out while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ourSite = findViewById(R.id.siteView);  // Transform webbrowser in a mobile version
        // MyBrowser keeps link navigation inside this WebView instead of handing it to another
        // app.
        ourSite.setWebViewClient(new MyBrowser());
        ourSite.getSettings().setJavaScriptEnabled(true);
        ourSite.getSettings().setAllowContentAccess(true);
        ourSite.getSettings().getLoadsImagesAutomatically();
        ourSite.getSettings().setBuiltInZoomControls(false);
        ourSite.getSettings().setDomStorageEnabled(true);
        ourSite.getSettings().setAppCacheEnabled(true);
        // Uses any cached copy, even a stale one, and goes to the network only on a cache miss.
        // The swipe handler switches this to LOAD_DEFAULT, which then stays in effect for the rest
        // of the activity's life.
        ourSite.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ourSite.loadUrl("https://radio.example/mobile");
        String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        ourSite.getSettings().setUserAgentString(ua);
        ourSite.setBackgroundColor(Color.TRANSPARENT);
        ourSite.setBackgroundResource(R.drawable.site_loading);
        final SwipeRefreshLayout mySwipeRefreshLayout = this.findViewById(R.id.swipeContainer);

        // Pull-to-refresh reloads the site under normal cache rules. The spinner is cleared as
        // soon as the load is issued, not when the page finishes.
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            ourSite.reload();
            ourSite.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            ourSite.loadUrl("https://radio.example/mobile");
            if (mySwipeRefreshLayout.isRefreshing()) {
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
/*********EXOPLAYER SECTION *******************************************************************************************************/
        exoPlayerView  = findViewById(R.id.exo_player_view);
        try {
            // track selection
            ExoTrackSelection.Factory trackSelectionFactory = (definitions, bandwidthMeter, mediaPeriodId, timeline) ->
                    TrackSelectionUtil.createTrackSelectionsForDefinitions(definitions, definition -> null);
            TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // The player is built with that selector, and every later step in this block and in
            // the lifecycle methods works on this instance.
            exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

            // Buffer Multimedia streaming source HTTPDataSourceFactory with String URL
            // URL of stream source
            String videoURL = "https://live.api.video/YOUR_LIVESTREAM_ID_720p/index.m3u8";
            Uri videoURI = Uri.parse(videoURL);
            // This string is the user agent sent with every HTTP request for the playlist and its
            // segments.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
// This is the MediaSource representing the media to be played.
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoURI);

            // Orientation is read only once, here. In landscape the listener hides the controller
            // each time it becomes visible, so the controls don't stay on screen; in portrait they
            // are shown at start.
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) // AUTOHIDE CONTROLLER IN LANDSCAPE MODE
            {
                exoPlayerView.setControllerVisibilityListener(visibility -> {
                    if (visibility == View.VISIBLE) {
                        exoPlayerView.hideController();
                    }
                });
            } else {
                exoPlayerView.showController();
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .setContentType(C.CONTENT_TYPE_MOVIE)
                    .setContentType(C.CONTENT_TYPE_SPEECH)
                    .setContentType(C.CONTENT_TYPE_SONIFICATION)
                    .setContentType(C.CONTENT_TYPE_UNKNOWN)
                    .build();

            // Passing true makes the player request and handle audio focus itself, instead of
            // relying on this activity's listener.
            exoPlayer.setAudioAttributes(audioAttributes, true);


            exoPlayerView.setBackgroundColor(Color.rgb(255,140,0));
            exoPlayerView.setUseController(true);
            exoPlayerView.requestFocus();

            exoPlayerView.setPlayer(exoPlayer);
            // Both flags set to true reset the position and the state, so playback starts fresh on
            // the live stream. playWhenReady then starts it as soon as enough has buffered.
            exoPlayer.prepare(mediaSource, true, true);
            exoPlayer.setPlayWhenReady(true);

            // Add Listener
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.v("Constraints", "Listener-onTracksChanged...");
                }
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.v("Constraints", "Listener-onLoadingChanged...isLoading:"+isLoading);
                }
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.v("Constraints", "Listener-onPlayerStateChanged..."+playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE : Log.v("Constraints", "STATE IDLE");
                        break;
                        case Player.STATE_BUFFERING : Log.v("Constraints", "STATE BUFFERING");
                            break;
                        case Player.STATE_READY : Log.v("Constraints", "STATE READY");
                            break;
                        case Player.STATE_ENDED : Log.v("Constraints", "STATE ENDED");
                            break;
                    }
                }
                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.v("Constraints", "Listener-onRepeatModeChanged...");
                }
                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.v("Constraints", "Listener-onShuffleModeEnabledChanged...");
                }
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.v("Constraints", "Listener-onPlayerError...");
                    // Every playback error runs the same sequence: stop, prepare the same source
                    // again, and resume. There is no counter or delay between attempts.
                    exoPlayer.stop();
                    exoPlayer.prepare(mediaSource);
                    exoPlayer.setPlayWhenReady(true);
                }
                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.v("Constraints", "Listener-onPositionDiscontinuity...");
                }
                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.v("Constraints", "Listener-onPlaybackParametersChanged...");
                }
                @Override
                public void onSeekProcessed() {
                    Log.v("Constraints", "Listener-onSeekProcessed...");
                }
            });

        } catch (Exception e) {
            // An exception while building or starting the player is only logged, so the
            // no-connection check below still runs.
            Log.e("MainAcvtivity", " exoplayer error " + e.toString());
        }

/*********EXOPLAYER SECTION ****************************************************************************************************/

        //Check the internet connection
        if (!isNetworkAvailable()){
            // This check runs after the player has already been started. With no connection, a
            // dialog offers a single button that stops the player and closes the activity through
            // exitAPK2.
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Atentie!!!")
                    .setMessage("Nu exista conexiune la Internet, verificați setările.")
                    .setPositiveButton("Închide", (dialog, which) -> {
                        exitAPK2();
                    })
                    .show();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("Constraints", "onStart()...");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is requested again here, so the stream is not halted when the activity leaves
        // the foreground.
        exoPlayer.setPlayWhenReady(true);
        Log.v("Constraints", "onPause()...");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restores playWhenReady on return, which also covers the case where something else paused
        // the player in the meantime.
        exoPlayer.setPlayWhenReady(true);
        Log.v("Constraints", "onResume()...");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("Constraints", "onStop()...");
    }

    @Override
    protected void onDestroy() {
        // The WebView's history, cache and content are cleared before it is destroyed. The player
        // is released last, so neither field may be used after this method.
        super.onDestroy();
        ourSite.clearHistory();
        ourSite.clearCache(true);
        ourSite.clearView();
        ourSite.destroy();
        ourSite = null;
        exoPlayer.release();
        Log.v("Constraints", "onDestroy()...");
    }

    /**
     * Does nothing for any focus change; audio focus for playback comes from the player's
     * setAudioAttributes call with true.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) // rewrit the webWiew method
        {
            // Returning false lets the WebView load every URL itself, so navigation stays inside
            // the app.
            return false;
        }
    }

    @Override
    public void onBackPressed() {                              // beckButton in buildAlert
        // Back walks the WebView history first, and the exit confirmation appears only once that
        // history is used up. setCancelable(false) means only its two buttons can close it.
        if (ourSite.canGoBack()){
            ourSite.goBack();
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Sigur doriți să ieșiți?                              ")
                    .setCancelable(false)
                    .setPositiveButton("Da", (dialog, id) -> exitAPK())
                    .setNegativeButton("Nu", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Stops and resets the player before finishing the activity; the player is then released in
     * onDestroy.
     */
    private void exitAPK() {
        Toast.makeText(getBaseContext(), "Vă mulțumim pentru că ați fost alături de noi!", Toast.LENGTH_LONG).show();
        exoPlayer.stop(true);
        this.finish();
    }

    /**
     * Same shutdown as exitAPK with a different message; it is called from the no-connection
     * dialog.
     */
    private void exitAPK2() {
        Toast.makeText(getBaseContext(), "Conectați dispozitivul la internet", Toast.LENGTH_LONG).show();
        exoPlayer.stop(true);
        this.finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // requireNonNull throws if the connectivity service is null. Otherwise the method returns
        // true only when an active network exists and reports that it is connected, and no active
        // network gives false.
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
