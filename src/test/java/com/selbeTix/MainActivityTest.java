/*
 * Robolectric tests of MainActivity, each launching it through the shared controller and then
 * checking shadow records for the web view, swipe refresh, ExoPlayer, alert dialogs and lifecycle.
 * logged() searches the "Constraints" log tag for an exact message. click() presses a button on
 * the latest dialog and then drains the main looper, so the handler's toast, player stop or finish
 * has happened before the assertions run.
 */
package com.selbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String START_PAGE = "https://radio.example/mobile";

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller; launch() and
     * later pause/resume/destroy calls drive the same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity launch() {
        return controller.setup().get();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("Constraints").stream().anyMatch(log -> log.msg.equals(message));
    }

    private static void click(int button) {
        // getButton only returns a button once the dialog has been shown, so this is used after
        // the activity has raised its alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsPushWithNotificationsInFocusAndUnsubscribingWhenDisabled() {
        launch();
        // get(0) is the first OneSignal log line, which the stub's init() writes in exactly this
        // format from the builder's two options.
        assertEquals("init: inFocusDisplaying=Notification unsubscribeWhenNotificationsAreDisabled=true",
                ShadowLog.getLogsForTag("OneSignal").get(0).msg);
    }

    @Test
    public void loadsTheStationSiteInsideTheWebView() {
        MainActivity activity = launch();
        WebView site = activity.findViewById(R.id.siteView);
        RoboWebSettings settings = (RoboWebSettings) site.getSettings();
        assertEquals(START_PAGE, shadowOf(site).getLastLoadedUrl());
        // These three settings share one assertion, so a failure does not say which of them is
        // off.
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getAppCacheEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
        assertEquals("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0", settings.getUserAgentString());
        assertEquals(R.drawable.site_loading, shadowOf(site.getBackground()).getCreatedFromResId());
        // A false return means the WebView loads the link itself instead of handing it to another
        // app.
        assertFalse(shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site, "https://radio.example/other"));
        // Checks the keep-screen-on bit with a mask, since the window carries other flags too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void swipeReloadsTheStartPageWithoutTheStaleCache() throws Exception {
        MainActivity activity = launch();
        WebView site = activity.findViewById(R.id.siteView);
        // Moves away from the start page first, so the final URL check proves the refresh went
        // back to START_PAGE rather than just reloading the current page.
        site.loadUrl("https://radio.example/other");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // Reads SwipeRefreshLayout's private listener field by reflection to fire onRefresh
        // directly; if the support library renames that field, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertEquals(1, shadowOf(site).getReloadInvocations());
        // The launch set LOAD_CACHE_ELSE_NETWORK, so LOAD_DEFAULT here shows the refresh switched
        // away from cached content.
        assertEquals(WebSettings.LOAD_DEFAULT, site.getSettings().getCacheMode());
        assertEquals(START_PAGE, shadowOf(site).getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void playsTheLiveStreamWithTheControllerShownInPortrait() {
        MainActivity activity = launch();
        assertEquals(activity.exoPlayer, activity.exoPlayerView.getPlayer());
        assertEquals("https://live.api.video/YOUR_LIVESTREAM_ID_720p/index.m3u8",
                activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        // Buffering right after launch means the item was prepared with play-when-ready set, and
        // no data has arrived yet.
        assertEquals(Player.STATE_BUFFERING, activity.exoPlayer.getPlaybackState());
        assertEquals(C.USAGE_MEDIA, activity.exoPlayer.getAudioAttributes().usage);
        // Color.rgb(255, 140, 0) is 0xFFFF8C00, the player view's orange background.
        assertEquals(Color.rgb(255, 140, 0), ((ColorDrawable) activity.exoPlayerView.getBackground()).getColor());
        assertTrue(activity.exoPlayerView.isControllerVisible());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHidesTheControllerWheneverItShows() {
        MainActivity activity = launch();
        // In landscape the controller is expected to be hidden again as soon as it is shown, so it
        // is not visible immediately after showController().
        activity.exoPlayerView.showController();
        assertFalse(activity.exoPlayerView.isControllerVisible());
    }

    @Test
    public void preparesTheSameStreamAgainAfterAPlayerError() throws InterruptedException {
        MainActivity activity = launch();
        // The stream can't be reached here, so the player reports an error once its retries run out.
        for (int i = 0; i < 300 && !logged("Listener-onPlayerError..."); i++) {
            // ExoPlayer loads on its own threads, so each round advances the looper 100 ms and
            // also sleeps 20 ms of real time; at most 300 rounds, about 6 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The order of the three log lines is not checked, only that error, idle and buffering all
        // occurred.
        assertTrue(logged("Listener-onPlayerError...") && logged("STATE IDLE") && logged("STATE BUFFERING"));
        // A null error after buffering resumes shows the player was prepared again, which clears
        // the earlier error.
        assertNull(activity.exoPlayer.getPlayerError());
        assertEquals(Player.STATE_BUFFERING, activity.exoPlayer.getPlaybackState());
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        // One item means the same stream was re-prepared rather than added a second time.
        assertEquals(1, activity.exoPlayer.getMediaItemCount());
    }

    @Test
    public void noNetworkAlertClosesTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the activity finds no connection during launch and shows
        // its alert.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals("Atentie!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Conectați dispozitivul la internet", ShadowToast.getTextOfLatestToast());
        // Idle means the player was stopped before the screen closed.
        assertEquals(Player.STATE_IDLE, activity.exoPlayer.getPlaybackState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheSiteHistory() {
        MainActivity activity = launch();
        WebView site = activity.findViewById(R.id.siteView);
        // Makes canGoBack() true without loading any real history.
        shadowOf(site).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(site).getGoBackInvocations());
        // No dialog means back was spent on site history and the exit prompt never appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backWithoutHistoryAsksAndDaCloses() {
        MainActivity activity = launch();
        // A fresh web view has no history, so back raises the exit prompt.
        activity.onBackPressed();
        ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.app_name), prompt.getTitle());
        assertEquals(R.mipmap.ic_launcher, prompt.getIconId());

        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Vă mulțumim pentru că ați fost alături de noi!", ShadowToast.getTextOfLatestToast());
        assertEquals(Player.STATE_IDLE, activity.exoPlayer.getPlaybackState());
        // No media items means the playlist was cleared, not just stopped, unlike the no-network
        // path, which this file only checks for idle.
        assertEquals(0, activity.exoPlayer.getMediaItemCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nuClosesThePromptAndStays() {
        MainActivity activity = launch();
        activity.onBackPressed();
        click(AlertDialog.BUTTON_NEGATIVE);
        // getLatestAlertDialog still returns a dismissed dialog, so the check is isShowing()
        // rather than null.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keepsPlayingThroughPauseAndResumeAndReleasesOnDestroy() {
        MainActivity activity = launch();
        WebView site = activity.findViewById(R.id.siteView);
        // Clearing play-when-ready before pause, and again before resume, shows that each
        // lifecycle step sets it back to true.
        activity.exoPlayer.setPlayWhenReady(false);
        controller.pause();
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        activity.exoPlayer.setPlayWhenReady(false);
        controller.resume();
        assertTrue(activity.exoPlayer.getPlayWhenReady());

        // Runs the teardown in lifecycle order, then checks the web view was cleared and destroyed
        // and the player left idle.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(site).wasClearHistoryCalled() && shadowOf(site).wasClearCacheCalled());
        assertTrue(shadowOf(site).wasDestroyCalled());
        assertEquals(Player.STATE_IDLE, activity.exoPlayer.getPlaybackState());
    }
}
