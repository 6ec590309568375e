/*
 * Stand-in for the Raccoon ad SDK's listener, which no registry serves: the events that
 * MainActivity overrides.
 */
package com.raccoon.sdk;

public interface RaccoonAdListener {
    void sdkReady();

    void sdkFailed();

    void adLoaded();

    void adFailed();

    void adOpened();

    void adClosed();

    void adClicked();
}
