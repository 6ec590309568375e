/*
 * Base for ad network adapters. Each subclass implements initialize, load, show and destroy. It
 * reports what happens through the notify methods, which forward one to one to the Callback given
 * at construction. The Activity and Context both come from the AdEntity, so that entity must hold
 * a non-null activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the ad network adapters. Each one reports its ad's events to the Callback.
 */
public abstract class AdAdapter {
    public interface Callback {
        void onLoaded();

        void onShown();

        void onClosed();

        void onClicked();

        void onFailed(int code);
    }

    public AdEntity entity;
    public Callback callback;

    /**
     * Neither argument is checked, and the notify methods call callback directly.
     */
    public AdAdapter(AdEntity entity, Callback callback) {
        this.entity = entity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return entity.activity;
    }

    /**
     * The Context is the entity's Activity, not the application context.
     */
    public Context getContext() {
        return entity.activity;
    }

    public void notifyLoaded() {
        callback.onLoaded();
    }

    public void notifyShown() {
        callback.onShown();
    }

    public void notifyClosed() {
        callback.onClosed();
    }

    public void notifyClicked() {
        callback.onClicked();
    }

    public void notifyFailed(int code) {
        callback.onFailed(code);
    }

    public abstract void load(String adUnitId);

    public abstract void initialize(String appKey);

    public abstract void show();

    public abstract void destroy();
}
