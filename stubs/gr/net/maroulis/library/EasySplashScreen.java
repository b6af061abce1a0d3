/*
 * Small working replacement for the EasySplashScreen library, which no registry here serves: only
 * the members the app calls. The view shows the colour with the image over it; when the timeout has
 * passed, the target activity is started and the splash activity finishes.
 */
package gr.net.maroulis.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class EasySplashScreen {
    private final Activity activity;
    private final ImageView view;
    private int splashTimeOut;
    private Class<?> targetActivity;

    public EasySplashScreen(Activity activity) {
        this.activity = activity;
        // The view is a lone ImageView, not the library's inflated layout with its logo, header
        // and footer.
        view = new ImageView(activity);
    }

    public EasySplashScreen withFullScreen() {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return this;
    }

    public EasySplashScreen withBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public EasySplashScreen withBackgroundResource(int resId) {
        view.setImageResource(resId);
        return this;
    }

    public EasySplashScreen withSplashTimeOut(int timeOut) {
        splashTimeOut = timeOut;
        return this;
    }

    public EasySplashScreen withTargetActivity(Class<?> target) {
        targetActivity = target;
        return this;
    }

    public View create() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.startActivity(new Intent(activity, targetActivity));
            activity.finish();
        }, splashTimeOut);
        return view;
    }
}
