/*
 * Runs the main menu. onCreate binds the menu images, initialises the ad SDK with a listener that
 * caches an ad once the SDK reports ready, and asks for storage access if it is missing. Each of
 * the three buttons checks the permission again on tap. When it is granted, openForButton starts
 * the matching screen and a cached ad, if any, is shown over it; when it is not, the request is
 * repeated. Back opens Exit_Activity instead of leaving. VersionCheckTask reads the published
 * version from the store page on a background thread and compares it with the installed version
 * name to decide on an update dialog.
 */
package destiny.mp3cutter.splash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.raccoon.sdk.RaccoonAdListener;
import com.raccoon.sdk.RaccoonAds;
import com.fenrivex.FenrivexSelectActivity;
import com.fenrivex.RingtongManagerActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import unnamed.AppItem;
import unnamed.AppUtils;

public class MainActivity extends Activity {
    public MyDataAdapter adapter;
    /**
     * Same value as case 1 in onRequestPermissionsResult, which is how the answers to
     * requestStoragePermission are recognised.
     */
    public final int requestCode = 1;
    public ScrollView scrollView;
    public LinearLayout leftLayout, rightLayout;

    public ImageView moreButton, startButton, settingButton, creationButton;
    public ProgressDialog progressDialog;
    public String configUrl = "http://www.apps.example/json_data/pixo_theme.php";
    public String appListKey = "applistmain", resultKey = "result", dataKey = "data", imgKey = "img", nameKey = "name";
    public ArrayList<AppItem> items = new ArrayList<>();
    public boolean flagG = false, flagI = false;
    public int pendingAction;
    public BroadcastReceiver statusReceiver;


    /**
     * All three checks run on every call, but the API level decides which ones count. From API 33
     * (TIRAMISU) only READ_MEDIA_AUDIO matters; below it, READ and WRITE_EXTERNAL_STORAGE must
     * both be granted.
     */
    public boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_AUDIO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return result2 == PackageManager.PERMISSION_GRANTED;
        } else {
            return result == PackageManager.PERMISSION_GRANTED &&
                    result1 == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Reads the installed version name of this package and hands it to a new VersionCheckTask; an
     * AsyncTask can be executed only once, so each check needs a fresh task.
     */
    public void checkForUpdate() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new VersionCheckTask(currentVersion, this).execute();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Checks connectivity through AppUtils before any launch. The market: link opens the store
     * app, and the flags keep it out of this task's history and let it open as its own document.
     */
    public final void openMarket() {
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {

                // Reached only when no activity handles market: links; the web page of the same
                // package opens in a browser instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
        }
    }

    public final void requestStoragePermission() {
        // From API 33 the dialog is requested only while READ_MEDIA_AUDIO is missing; below it the
        // request is made on every call, so callers check hasStoragePermission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The legacy storage permissions are listed too, so the result array has three
                // entries with audio last, which onRequestPermissionsResult relies on.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO}, requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Matches the given id against the button view ids; an id matching none of the three starts
     * nothing. The start and creation buttons open the same activity and differ only in the three
     * extras.
     */
    public final void openForButton(int id) {
        Intent intentObj;
        if (id == startButton.getId()) {
            intentObj = new Intent(MainActivity.this, FenrivexSelectActivity.class);
            intentObj.putExtra("filter", 1);
            intentObj.putExtra("my", false);
            intentObj.putExtra("itemaction", 1);
            startActivity(intentObj);
        } else if (id == creationButton.getId()) {

            intentObj = new Intent(MainActivity.this, FenrivexSelectActivity.class);
            intentObj.putExtra("filter", 5);
            intentObj.putExtra("my", true);
            intentObj.putExtra("itemaction", 0);
            startActivity(intentObj);
        } else if (id == settingButton.getId()) {

            intentObj = new Intent(MainActivity.this, RingtongManagerActivity.class);
            startActivity(intentObj);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the menu here. The exit prompt is started on top of it, and its no
        // button returns to this screen.
        startActivity(new Intent(getApplicationContext(), Exit_Activity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startButton = (ImageView) findViewById(R.id.start);
        creationButton = (ImageView) findViewById(R.id.creation);
        settingButton = (ImageView) findViewById(R.id.setting);
        moreButton = (ImageView) findViewById(R.id.more);

        progressDialog = new ProgressDialog(this);

        scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.smoothScrollTo(0, 0);

        // sdkReady in the listener below caches an ad, so one can be ready before the first button
        // tap; the other callbacks do nothing.
        RaccoonAds.initialize(this);

        final RaccoonAdListener myListener = new RaccoonAdListener() {
            @Override
            public void sdkReady() {
                RaccoonAds.cache(MainActivity.this);
            }

            @Override
            public void sdkFailed() {
            }

            @Override
            public void adLoaded() {
            }

            @Override
            public void adFailed() {
            }

            @Override
            public void adOpened() {
            }

            @Override
            public void adClosed() {
            }

            @Override
            public void adClicked() {
            }
        };

        RaccoonAds.setAdListener(myListener);

        // Asking at start only leads to the toast in onRequestPermissionsResult; the buttons check
        // again on every tap.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checked at tap time because the user may have denied the startup request or
                // revoked access since.
                if (hasStoragePermission()) {
                    openForButton(startButton.getId());
                    // The screen is started first, and the ad is shown only when one is already
                    // cached; nothing waits for an ad to load.
                    if (RaccoonAds.isLoaded()) {
                        RaccoonAds.show();
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });
        creationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    openForButton(creationButton.getId());
                    if (RaccoonAds.isLoaded()) {
                        RaccoonAds.show();
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    openForButton(settingButton.getId());
                    if (RaccoonAds.isLoaded()) {
                        RaccoonAds.show();
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The parameter shadows the field of the same name; only code 1 is handled, and other
        // codes do nothing.
        switch (requestCode) {

            case 1: {
                // An interrupted request delivers empty arrays, which this skips without a toast.
                if (grantResults.length > 0) {
                    boolean ReadPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WritePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // From API 33 the request holds three entries, and only the audio one at
                    // index 2 decides, as in hasStoragePermission.
                    if (grantResults.length > 2 ? grantResults[2] == PackageManager.PERMISSION_GRANTED
                            : ReadPermission && WritePermission) {
                        Toast.makeText(MainActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            }

        }
    }

    /**
     * Keeps its state in fields. doInBackground fills latestVersion, and onPostExecute, which
     * AsyncTask runs on the UI thread afterwards, reads it. context is the activity passed in by
     * checkForUpdate and is used to launch the store link.
     */
    public class VersionCheckTask extends AsyncTask<String, String, JSONObject> {
        public String latestVersion;
        public String currentVersion;
        public Context context;

        public VersionCheckTask(String curVersion, Context contextf) {
            currentVersion = curVersion;
            context = contextf;
        }

        /**
         * The uri parameters are ignored and the returned JSONObject is always empty; the result
         * travels in latestVersion instead.
         */
        @Override
        public JSONObject doInBackground(String... uri) {
            try {
                // hl=en asks for the English page so the "Current Version" label can be matched;
                // the call waits up to 30 seconds and sends a desktop browser user agent and a
                // referrer.
                Element document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();
                if (document != null) {

                    // Every sibling of every element whose own text contains the label overwrites
                    // latestVersion, so the last sibling visited wins.
                    for (Element mElement : document.getElementsContainingOwnText("Current Version")) {

                        if (mElement.siblingElements() != null) {
                            for (Element ss : mElement.siblingElements()) {

                                latestVersion = ss.text();

                            }

                        }

                    }

                }

            } catch (IOException e) {
                // On a network failure latestVersion stays null, and onPostExecute shows nothing.
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // Null means the fetch failed or the label was not found, so no dialog appears.
            if (latestVersion != null) {
                // Any difference triggers the dialog, not only a newer store version. Installed
                // "1.2" against store "1.3" shows it, and so does "1.3" against "1.2"; "1.2.0"
                // against "1.2" also differs. Case alone does not, so "1.2-BETA" equals
                // "1.2-beta".
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    showUpdateDialog();
                }
            }
            super.onPostExecute(result);
        }

        /**
         * The dialog cannot be dismissed without a choice. CANCEL closes the task's activities;
         * UPDATE opens the store page for this package, or its web page without a store app.
         */
        public void showUpdateDialog() {
            // Inflated without a parent, so layout params on the root of update_layout are not
            // applied.
            View view = getLayoutInflater().inflate(
                    R.layout.update_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MainActivity.this, R.style.MyAlertDialogStyle);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finishAffinity();
                        }

                    });

            builder.setPositiveButton("UPDATE",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // context is the MainActivity given to the task, so the store is
                                // opened from it.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                // No store app: the web page, as in openMarket.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    });
            builder.create().show();
        }

    }
}
