/*
 * Wraps an AppLovin MAX interstitial as an AdAdapter. It turns the adapter's lifecycle calls into
 * SDK calls, and it turns SDK events back into the base class's notify methods. initialize gets
 * the SDK instance for the app key. load then starts SDK initialization, and once that finishes it
 * sets the consent flag and creates and loads the interstitial. The shared sdk and interstitialAd
 * fields carry state between these calls.
 */
package unnamed;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

public final class MaxInterstitialAdapter extends AdAdapter {
    /**
     * AppLovin sdk instance
     */
    public AppLovinSdk sdk;

    /**
     * Interstitial handle.
     */
    public MaxInterstitialAd interstitialAd;

    public MaxInterstitialAdapter(AdEntity entity, AdAdapter.Callback callback) {
        super(entity, callback);
    }

    @Override
    public void load(String adUnitId) {
        // Relies on initialize having set sdk. The interstitial is only built inside this
        // callback, so interstitialAd stays null until the SDK reports it is initialized.
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // Consent status 2 means the user refused consent
                if (ConsentManager.getInstance(getContext()).getConsentStatus() == 2) {
                    AppLovinPrivacySettings.setHasUserConsent(false, getActivity());
                }
                else {
                    AppLovinPrivacySettings.setHasUserConsent(true, getActivity());
                }
                interstitialAd = new MaxInterstitialAd(adUnitId, sdk, getActivity());
                // The listener is attached before loadAd so that the load result reaches
                // onAdLoaded or onAdLoadFailed.
                interstitialAd.setListener(adListener);
                interstitialAd.loadAd();
            }
        });
    }

    @Override
    public void initialize(String appKey) {
        // An interstitial that is already loaded is reported at once, and the SDK lookup is
        // skipped.
        if (interstitialAd != null && interstitialAd.isReady()) {
            notifyLoaded();
            return;
        }

        sdk = AppLovinSdk.getInstance(appKey, new AppLovinSdkSettings(getActivity()), getActivity());
        sdk.setMediationProvider("max");
    }

    @Override
    public void show() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field makes show and initialize treat the adapter as having no ad.
            interstitialAd = null;
        }
    }

    public MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            notifyLoaded();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            notifyShown();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            notifyClosed();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            notifyClicked();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            // Load failures and display failures both pass only the MAX error code, so the
            // callback cannot tell them apart.
            notifyFailed(maxError.getCode());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            notifyFailed(maxError.getCode());
        }
    };
}
