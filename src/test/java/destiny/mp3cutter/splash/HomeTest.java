/*
 * Robolectric tests for the home screen and the screens it leads to. They cover the storage
 * permission flow, which button starts which activity, the exit screen's yes and no paths with its
 * saved app lists, the store links with their fallbacks, and the update check against a page from
 * TestWorld's local server. checkStoreLinks changes the resolver and the network state as it goes,
 * so its three taps must run in that order. The update test relies on startWeb having routed https
 * requests to the local server before checkForUpdate runs.
 */
package destiny.mp3cutter.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.fenrivex.*;
import com.raccoon.sdk.RaccoonAds;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import unnamed.AppItem;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app = RuntimeEnvironment.getApplication();

    MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void storagePermissionIsAskedAtLaunchAndByButtonsWhileMissing() {
        MainActivity home = home();
        // Without the permission, building the home screen alone already requests
        // READ_MEDIA_AUDIO.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_AUDIO));
        home.findViewById(R.id.start).performClick();
        // Tapping start while the permission is missing requests it again, with request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // Drains every started intent and requires each one to be a permission request, so no
        // other screen was opened. The loop also passes when nothing at all was started.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }

        // The permission names are left null. Only the three results are given, and 0 is
        // PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(1, new String[3], new int[]{0, 0, 0});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheirScreensAndNoAdShows() {
        grantStorage();
        MainActivity home = home();
        // With storage already granted, launching the home screen requests nothing.
        assertNull(shadowOf(home).getLastRequestedPermission());
        home.findViewById(R.id.start).performClick();
        Intent songs = shadowOf(home).getNextStartedActivity();
        assertEquals(FenrivexSelectActivity.class.getName(), songs.getComponent().getClassName());
        // The default of true makes this assert fail if the extra is missing, so "my" must be
        // present and false. The creation check below uses the opposite default for the same
        // reason.
        assertFalse(songs.getBooleanExtra("my", true));
        home.findViewById(R.id.creation).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("my", false));
        home.findViewById(R.id.setting).performClick();
        assertEquals(RingtongManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RaccoonAds.isLoaded());
        // No extra activity was started after the setting button, so no ad screen opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backOpensExitWhereYesClosesTheTaskAndNoReturns() {
        MainActivity home = home();
        // Back does not finish the home screen. It starts the exit screen.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());

        // The yes and no checks each build their own exit screen from the same captured intent.
        Exit_Activity yes = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        yes.findViewById(R.id.btnyes).performClick();
        assertTrue(yes.isFinishing());
        // Yes is shown by an "ACTION_CLOSE" broadcast that Robolectric has recorded, together with
        // the exit screen finishing.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_CLOSE".equals(i.getAction())));

        Exit_Activity no = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        no.findViewById(R.id.btnno).performClick();
        assertTrue(no.isFinishing());
        // No closes only the exit screen and leaves home running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void appListsReadBackUnderTheirKey() {
        // Built without setup(), since saving and loading take the context as an argument.
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).get();
        ArrayList<AppItem> apps = new ArrayList<>(Arrays.asList(new AppItem("One", "http://i/1.png"), new AppItem("Two", "http://i/2.png")));
        exit.saveAppList(app, apps, "k");
        ArrayList<AppItem> read = exit.loadAppList(app, "k");
        assertEquals(2, read.size());
        assertEquals("Two", read.get(1).getName());
        assertEquals("http://i/2.png", read.get(1).getIcon());
        // A key that was never saved gives null, not an empty list.
        assertNull(exit.loadAppList(app, "unknown"));
    }

    /** The store page of a package, as the market link, as the web page without a store app, and offline. */
    static void checkStoreLinks(Activity activity, Runnable tap, String pkg) {
        tap.run();
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
        TestWorld.browserOnly();
        tap.run();
        assertEquals("http://play.google.com/store/apps/details?id=" + pkg,
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap.run();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet"));
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        grantStorage();
        MainActivity home = home();
        checkStoreLinks(home, home::openMarket, app.getPackageName());
    }

    @Test
    public void promoInstallOpensThePromotedAppsStorePage() {
        Status_app_page promo = Robolectric.buildActivity(Status_app_page.class).setup().get();
        checkStoreLinks(promo, () -> promo.findViewById(R.id.img_install).performClick(), "best.videostatusapp.android");
    }

    @Test
    public void aNewerStoreVersionAsksToUpdate() throws Exception {
        // After this, https requests go to the local server and are answered with TestWorld.page.
        TestWorld.startWeb();
        // A store page that reports version 1.0 is expected to give no update dialog.
        TestWorld.page = "<table><tr><td>Current Version</td><td>1.0</td></tr></table>";
        MainActivity home = home();
        home.checkForUpdate();
        assertTrue(TestWorld.await(() -> TestWorld.requests.size() == 1));
        Thread.sleep(300);
        TestWorld.await(() -> true);
        // The path and query of the https URL reach the server unchanged, so the request shows
        // which package was looked up.
        assertTrue(TestWorld.requests.get(0).startsWith("/store/apps/details?id=" + app.getPackageName()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same label with a higher number, in different markup, is expected to bring up the
        // dialog.
        TestWorld.page = "<div><span>Current Version</span><span>2.0</span></div>";
        home.checkForUpdate();
        assertTrue(TestWorld.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // The same dialog is clicked again after the resolver changes. Now only http resolves, so
        // the web page is opened instead of the market link.
        TestWorld.browserOnly();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("http"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button finishes the home screen.
        assertTrue(home.isFinishing());
    }
}
