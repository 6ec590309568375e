/*
 * Shows a first-run screen and reports the install to a conversion tracker. onCreate reads a flag
 * from the "MyPrefs" preferences. When the flag is "true", the menu opens at once and this
 * activity finishes; otherwise the user sees a privacy link and a start button that sets the flag,
 * so later launches skip the screen. onCreate calls readInstallReferrer in both cases, because
 * finish does not end the method. The referrer reaches sendConversion, which sends a GET request
 * on a background thread and stores a 200 status, after which later calls send nothing.
 */
package destiny.mp3cutter.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import believe.cht.fadeintextview.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import unnamed.AppUtils;

public class SplashFirst extends Activity  {
    public LinearLayout firstLayout, privacyButton, startButton;
    public RelativeLayout secondLayout;
    public Random random;
    public int unusedCounter;
    /**
     * Preferences file that holds the first-run flag under "key".
     */
    public static final String PREFS_NAME = "MyPrefs";
    public static final int REQUEST_CODE = 1;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int counter = 0;

    public TextView titleView;

    /**
     * Connects to the install-referrer service. Only response code 0 reads the referrer and passes
     * it to sendConversion; other codes, disconnects and a failed read do nothing.
     */
    public void readInstallReferrer() {

        InstallReferrerClient referrerClient;

        // Built on this activity; startConnection returns at once, and the listener below is
        // called when setup ends.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    ReferrerDetails response = null;
                    try {
                        response = referrerClient.getInstallReferrer();
                    } catch (RemoteException e) {
                        // Nothing was read, so nothing is sent.
                        e.printStackTrace();
                        return;
                    } finally {
                        // The referrer is read once; the service is not kept bound.
                        referrerClient.endConnection();
                    }
                    // response is set here, because a failed read already returned from the catch
                    // above.
                    String referrerUrl = response.getInstallReferrer();

                    sendConversion(referrerUrl);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * A "test_clickid" extra in the launching intent takes precedence over the click id parsed
     * from the referrer. The stored status is checked on the calling thread, and the request runs
     * on a new thread because Android forbids network access on the main thread.
     */
    public void sendConversion(String referrerUrl) {

        String test_clickidT = null;
        Intent i = getIntent();
        if (i != null) {
            test_clickidT = i.getStringExtra("test_clickid");
        }
        // The anonymous Runnable may only capture effectively final locals, and test_clickidT is
        // assigned twice, hence this final copy.
        final String test_clickid = test_clickidT;


        final SharedPreferences sharedPrefs = this.getSharedPreferences("spmetrica", MODE_PRIVATE);

        if (sharedPrefs != null) {
            // 0 is the default when nothing was stored yet, and it never equals 200, so a first
            // run always proceeds.
            int respcode = sharedPrefs.getInt("respcode", 0);
            // success -- stop now
            if (respcode == HttpURLConnection.HTTP_OK) {
                return;
            }
        }


        // Without a referrer no thread is started and nothing is sent.
        if (referrerUrl != null) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    String urlStr = "https://g.tracker.example/conversion?clickid=";
                    if (test_clickid != null) {
                        urlStr += Uri.encode(test_clickid);
                    } else if (referrerUrl != null) {
                        // Use the value after the first '=' of the decoded referrer as click id
                        String decodedUrl = Uri.decode(referrerUrl);
                        // The click id is the text between the first and second '='. For example,
                        // "clickid=123" gives "123", and "clickid=123&src=x" gives "123&src". Each
                        // value is encoded, so '&', '=' and spaces stay inside their parameter.
                        if (decodedUrl.split("=").length > 1 && decodedUrl.split("=")[1] != null) {
                            // Needs two or more parts. A referrer without '=', such as "organic",
                            // skips this and leaves clickid empty.
                            urlStr += Uri.encode(decodedUrl.split("=")[1]);
                        }
                    } else {
                        urlStr += "null";
                    }
                    // mcc is the mobile country code from the current configuration; it is 0 when
                    // undefined.
                    urlStr += "&mcc=" + getResources().getConfiguration().mcc;
                    urlStr += "&bundle=" + getPackageName();
                    urlStr += "&ver=" ;
                    // The whole referrer is also sent, encoded, so the tracker gets it unparsed as
                    // well.
                    urlStr += "&origref=" + Uri.encode(referrerUrl);
                    try {
                        URL url = new URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        conn.setRequestMethod("GET");

                        conn.setDoInput(true);
                        conn.setDoOutput(false);
                        conn.setUseCaches(false);

                        // Set the Accept header for the request
                        conn.setRequestProperty("Accept", "application/json");

                        // Connect to the API endpoint
                        conn.connect();

                        // Get the response from the API endpoint
                        conn.getInputStream().close();
                        // Reading the input stream already made the request. For a status of 400
                        // or more, getInputStream throws, so such answers land in the catch and
                        // nothing is stored.
                        int respCode = conn.getResponseCode();

                        // Only 200 is stored; any other code, or an exception, leaves the stored
                        // value unchanged, so the next call tries again.
                        if (respCode == HttpURLConnection.HTTP_OK) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // commit writes synchronously, and here it runs on the background
                            // thread, not the UI thread.
                            editor.putInt("respcode", respCode);
                            editor.commit();
                        }
                        conn.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_first);
        secondLayout = (RelativeLayout) findViewById(R.id.secondlayout);
        firstLayout = (LinearLayout) findViewById(R.id.firstlayout);
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        titleView = (TextView)findViewById(R.id.textView);

        titleView.setText("MP3 Cutter");

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The default "" makes a missing flag compare unequal, so a fresh install shows the
        // first-run view.
        if (prefs.getString("key", "").equals("true")) {

            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            // finish only schedules the close; the listeners below are still set and
            // readInstallReferrer still runs.
            finish();
        }
        privacyButton = (LinearLayout) findViewById(R.id.privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection the tap does nothing.
                if (AppUtils.isNetworkAvailable(SplashFirst.this)) {

                    Uri uri = Uri.parse(AppUtils.privacyUrl);
                    Intent intensPrivacy = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intensPrivacy);
                }
            }
        });

        // START
        startButton = (LinearLayout) findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                prefsEditor.putString("key", "true");
                prefsEditor.apply();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                startActivity(intent);
                finish();
            }
        });

        readInstallReferrer();

    }

    /**
     * Waits three seconds off the UI thread, then starts MainActivity; unlike the start button, it
     * does not finish this activity.
     */
    public class SplashDelayTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
        }


        @Override
        public String doInBackground(final String... params) {
            try {
                // An interrupt only shortens the wait; the menu is still started.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }
}
