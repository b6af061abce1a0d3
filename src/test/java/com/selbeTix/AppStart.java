/*
 * Runs SplashScreen under Robolectric, reads its image view, background colour and captured sound
 * player, then idles the main looper past the splash delay. It then builds MainActivity from the
 * intent the splash recorded and prints its web view URL, ExoPlayer state and any alert dialog.
 * The order matters: the sound info and create listener must be registered before the splash is
 * built, and the looper must be idled before the next activity is read.
 */
package com.selbeTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The app's start, not a test: does the Android host's part (launches SplashScreen as the launcher
 * would, plays the logo sound as a device would, opens what the splash started) and prints what
 * each screen shows. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Tells the shadow player about the logo resource: 600 ms long with no preparation delay,
        // so the sound can play and finish on the fake clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.selbeTix/" + R.raw.logo_dfm),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        MediaPlayer[] sound = new MediaPlayer[1];
        // Captures whichever MediaPlayer is created while the splash launches, so its isPlaying()
        // can be printed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ImageView view = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The & 0xFFFFFF mask drops the alpha byte so the colour prints as six hex digits; for
        // example, 0xFF112233 prints as #112233.
        System.out.printf("Splash: colour #%06X with %s; logo sound playing: %s%n",
                ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF,
                splash.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId()),
                sound[0].isPlaying());

        // Moves the fake clock 4000 ms ahead, which runs the splash's delayed start so that
        // getNextStartedActivity() has an intent to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView site = main.findViewById(R.id.siteView);
        // getPlaybackState() returns 1 to 4 (idle, buffering, ready, ended), so index 0 of this
        // array is never used.
        System.out.println("Main screen: siteView loaded " + shadowOf(site).getLastLoadedUrl()
                + "; player attached to exo_player_view: " + (main.exoPlayerView.getPlayer() == main.exoPlayer)
                + ", state " + new String[] {"", "idle", "buffering", "ready", "ended"}[main.exoPlayer.getPlaybackState()]
                + ", play when ready: " + main.exoPlayer.getPlayWhenReady());
        // This is null when no alert was raised, for example when the network check passed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
    }
}
