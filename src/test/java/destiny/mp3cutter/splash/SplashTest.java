/*
 * Robolectric tests for SplashFirst, the first screen. They cover the fade-in title, the start
 * button saving a flag in "MyPrefs" so that later launches go straight to home, the privacy link
 * that opens only while online, the install-referrer conversion sent to TestWorld's local server,
 * and a delay task. storeWithReferrer fakes a store package whose referrer service Robolectric
 * binds to a local Stub. That has to happen before the splash is built, so the referrer read at
 * launch finds it. The result code saved under "spmetrica" decides whether a later conversion is
 * sent.
 */
package destiny.mp3cutter.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.*;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startStoresKeyAndOpensHomeAndAReturningUserGoesStraightThere() throws Exception {
        SplashFirst splash = Robolectric.buildActivity(SplashFirst.class).setup().get();
        believe.cht.fadeintextview.TextView title = splash.findViewById(R.id.textView);
        // The title fades in over several looper steps, so its text is read only once the
        // animation ends.
        assertTrue(TestWorld.await(() -> !title.isAnimating()));
        assertEquals("MP3 Cutter", title.getText().toString());
        splash.findViewById(R.id.start).performClick();
        // "true" under "key" marks a user who has already pressed start.
        assertEquals("true", app.getSharedPreferences("MyPrefs", 0).getString("key", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second splash in the same test sees the stored flag. It opens home at once and
        // finishes.
        SplashFirst again = Robolectric.buildActivity(SplashFirst.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void privacyOpensThePageOnlyOnline() {
        SplashFirst splash = Robolectric.buildActivity(SplashFirst.class).setup().get();
        splash.findViewById(R.id.privacy).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppUtils.privacyUrl, page.getDataString());

        // With no active network, tapping privacy starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        splash.findViewById(R.id.privacy).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A store app whose install-referrer service answers with the given referrer. */
    void storeWithReferrer(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) throws RemoteException {
                        if ("!".equals(referrer)) throw new RemoteException();
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        return answer;
                    }
                });
    }

    @Test
    public void installReferrerSendsOneConversionUntilA200IsStored() throws Exception {
        TestWorld.startWeb();
        storeWithReferrer("clickid%3D42");
        SplashFirst splash = Robolectric.buildActivity(SplashFirst.class).setup().get();
        // Waits until the response code 200 from the local server has been stored.
        assertTrue(TestWorld.await(() -> app.getSharedPreferences("spmetrica", 0).getInt("respcode", 0) == 200));
        assertEquals(1, TestWorld.requests.size());
        // Worked example: the referrer "clickid%3D42" is decoded into clickid=42. It is also
        // passed on whole as origref, with its % encoded again as %25, which gives clickid%253D42.
        // mcc is 0 and ver is empty here.
        assertEquals("/conversion?clickid=42&mcc=0&bundle=" + app.getPackageName() + "&ver=&origref=clickid%253D42",
                TestWorld.requests.get(0));

        // Once 200 is stored, a further conversion sends nothing. After a 300 ms wait there is
        // still only one request.
        splash.sendConversion("clickid=43");
        Thread.sleep(300);
        assertEquals(1, TestWorld.requests.size());
    }

    @Test
    public void aNullOrUnreadableReferrerSendsNothing() throws Exception {
        TestWorld.startWeb();
        storeWithReferrer(null);
        Robolectric.buildActivity(SplashFirst.class).setup();
        // The same component is now mapped to a binder that throws, and a second splash is built.
        storeWithReferrer("!");
        Robolectric.buildActivity(SplashFirst.class).setup();
        Thread.sleep(500);
        assertTrue(TestWorld.requests.isEmpty());
        // Neither launch stored a response code, so reading it gives the default 0.
        assertEquals(0, app.getSharedPreferences("spmetrica", 0).getInt("respcode", 0));
    }

    @Test
    public void delayTaskOpensHomeAfterThreeSeconds() throws Exception {
        SplashFirst splash = Robolectric.buildActivity(SplashFirst.class).setup().get();
        long start = System.currentTimeMillis();
        // The inner task is created on this splash. await polls for up to ten seconds, and the
        // elapsed time must reach three seconds.
        splash.new SplashDelayTask().execute();
        assertTrue(TestWorld.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The task opens home without finishing the splash.
        assertFalse(splash.isFinishing());
    }
}
