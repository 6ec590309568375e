/*
 * Static window set-up with no state. A screen calls apply after setContentView to colour the
 * status bar with main_color.
 */
package unnamed;

import android.app.Activity;

import com.destiny.mp3cutter.nearme.gamecenter.R;

/**
 * Window set-up that a screen applies right after setContentView.
 */
public final class ScreenSetup {
    /**
     * Colours the status bar with main_color.
     */
    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.main_color));
    }
}
