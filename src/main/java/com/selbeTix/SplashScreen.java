/*
 * Shows a full-screen splash with a start sound, then hands over to MainActivity. The sound is
 * started through MusicManager before the layout is chosen. The background image depends on
 * orientation, and both branches use the same 4000 ms timeout and the same target activity.
 */
package com.selbeTix;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import gr.net.maroulis.library.EasySplashScreen;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MusicManager music = new MusicManager(SplashScreen.this, R.raw.logo_dfm);
        music.play();

        // Only portrait gets the phone background; landscape and any other orientation value fall
        // to the else branch.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
       final View easySplashScreen = new EasySplashScreen(this)
                .withFullScreen()
                .withBackgroundColor(Color.parseColor("#111111"))
                .withBackgroundResource(R.drawable.phone_back)
                .withSplashTimeOut(4000)
                .withTargetActivity(MainActivity.class)
                .create();

        setContentView(easySplashScreen);
        } else {
            final View easySplashScreen = new EasySplashScreen(this)
                    .withFullScreen()
                    .withBackgroundColor(Color.parseColor("#111111"))
                    .withBackgroundResource(R.drawable.tablet_ark2)
                    .withSplashTimeOut(4000)
                    .withTargetActivity(MainActivity.class)
                    .create();

            setContentView(easySplashScreen);
        }
    }
}
