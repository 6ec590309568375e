/*
 * Holds the Activity that AdAdapter's getActivity and getContext both return.
 */
package unnamed;

import android.app.Activity;

/**
 * The Activity that an ad belongs to.
 */
public class AdEntity {
    public Activity activity;

    public AdEntity(Activity activity) {
        this.activity = activity;
    }
}
