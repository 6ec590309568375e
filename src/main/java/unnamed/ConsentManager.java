/*
 * Keeps the consent answer in the "consent" preferences file under the key "status". getInstance
 * returns one shared instance per application context, and reads and writes go straight to
 * SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's ad consent answer, one instance per application: 0 unknown, 1 given, 2 refused.
 */
public final class ConsentManager {
    private static ConsentManager instance;

    public Context appContext;
    public SharedPreferences prefs;

    private ConsentManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt when called with a different application context.
        if (instance == null || instance.appContext != appContext) {
            instance = new ConsentManager(appContext);
        }
        return instance;
    }

    public int getConsentStatus() {
        // 0 is returned when nothing has been stored yet.
        return prefs.getInt("status", 0);
    }

    public void setConsentStatus(int status) {
        prefs.edit().putInt("status", status).apply();
    }
}
