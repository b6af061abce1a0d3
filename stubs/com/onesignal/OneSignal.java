/*
 * Stand-in for the OneSignal push SDK, which can't be had here and whose work needs a push server:
 * it keeps the options it is given and logs them on init(). Only the members the app calls.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    /**
     * The context is ignored here; the real SDK uses it to start the service.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private OSInFocusDisplayOption inFocusDisplayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /**
         * Only logs the options, whereas the real init() starts the SDK and registers the device
         * for push.
         */
        public void init() {
            Log.i("OneSignal", "init: inFocusDisplaying=" + inFocusDisplayOption
                    + " unsubscribeWhenNotificationsAreDisabled=" + unsubscribeWhenNotificationsAreDisabled);
        }
    }
}
