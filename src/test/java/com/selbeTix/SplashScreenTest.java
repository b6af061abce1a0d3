/*
 * Robolectric tests of SplashScreen that register the 600 ms logo sound before every launch and
 * capture the player it creates. They then check the image, colour, full-screen window and sound,
 * and step the fake clock to just under and exactly at 4000 ms to pin down when MainActivity is
 * started.
 */
package com.selbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Set by the create listener during launch(); it stays null if no MediaPlayer is created.
     */
    private MediaPlayer sound;
    private Activity splash;

    /**
     * Registered before each test, so the shadow player knows the logo's data source and length
     * before the splash creates it.
     */
    @Before
    public void registerLogoSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.selbeTix/" + R.raw.logo_dfm),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
    }

    private ImageView launch() {
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Expects the content view's first child to be the splash ImageView.
        return (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void portraitShowsPhoneBackPlaysTheLogoAndOpensMainActivityAfter4000ms() {
        // Taken before launch, so the window below counts from creation and any fake-clock time
        // spent in setup is subtracted.
        long created = SystemClock.uptimeMillis();
        ImageView view = launch();
        assertEquals(R.drawable.phone_back, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#111111"), ((ColorDrawable) view.getBackground()).getColor());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(splash.getActionBar());
        assertTrue(sound.isPlaying());

        // Idles until 1 ms before the 4000 ms mark; if setup took 30 ms, this idles 3969 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // The sound has ended by now, and its player is freed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

        // The last millisecond runs the delayed start and the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTabletArk2() {
        assertEquals(R.drawable.tablet_ark2, shadowOf(launch().getDrawable()).getCreatedFromResId());
    }
}
