/*
 * Unit tests for smaller parts. They cover the RecyclerView adapter for app rows (name, font, icon
 * and tapped position), the MAX interstitial adapter's forwarding of SDK listener events, and
 * annotations read by reflection. The callbacks and the MaxError are java.lang.reflect.Proxy
 * objects. The callback proxy writes each call as "method" or "method firstArg" into a list, so
 * the order of events can be compared as one string.
 */
package destiny.mp3cutter.splash;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.applovin.mediation.MaxError;
import com.destiny.mp3cutter.nearme.gamecenter.R;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void appRowsShowNameIconAndFontAndReportTheTappedPosition() throws Exception {
        // The icon is a resource URI of a bundled drawable, so loading it needs no network.
        String icon = "android.resource://" + activity.getPackageName() + "/" + R.drawable.play;
        MyDataAdapter adapter = new MyDataAdapter(activity, new ArrayList<>(Arrays.asList(new AppItem("One", icon), new AppItem("Two", icon))));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the looper until the RecyclerView has laid out both rows.
        assertTrue(TestWorld.await(() -> list.getChildCount() == 2));
        View second = list.getChildAt(1);
        TextView name = second.findViewById(R.id.app_name);
        assertEquals("Two", name.getText().toString());
        // The name must not use the default typeface, so the adapter applies its own font.
        assertNotEquals(Typeface.DEFAULT, name.getTypeface());
        // The icon is waited for because it is loaded asynchronously.
        assertTrue(TestWorld.await(() -> ((ImageView) second.findViewById(R.id.app_icon)).getDrawable() != null));

        // A one-element array lets the lambda record the position.
        int[] tapped = {-1};
        // A tap before any listener is set must not fail or report anything. The following assert
        // checks that.
        second.performClick();
        adapter.SetOnItemClickListener((view, position) -> tapped[0] = position);
        assertEquals(-1, tapped[0]);
        second.performClick();
        // Tapping the second row reports position 1.
        assertEquals(1, tapped[0]);
    }

    @Test
    public void maxInterstitialReportsItsEventsToTheCallback() {
        List<String> events = new ArrayList<>();
        MaxInterstitialAdapter ad = new MaxInterstitialAdapter(new AdEntity(activity), (AdAdapter.Callback) Proxy.newProxyInstance(
                AdAdapter.Callback.class.getClassLoader(), new Class<?>[]{AdAdapter.Callback.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0]))));
        ad.initialize("test-key");
        assertNotNull(ad.sdk);
        ad.load("unit");
        ad.show();
        ad.destroy();
        // initialize, load, show and destroy report nothing to the callback. Only listener events
        // do.
        assertTrue(events.isEmpty());

        // Answers 204 to any call. The failure events are expected to carry that value as their
        // first argument.
        MaxError error = (MaxError) Proxy.newProxyInstance(MaxError.class.getClassLoader(), new Class<?>[]{MaxError.class},
                (proxy, method, args) -> 204);
        // The SDK listener is driven directly, with null ads. Each event maps to one callback:
        // loaded, shown, closed, clicked and failed.
        ad.adListener.onAdLoaded(null);
        ad.adListener.onAdDisplayed(null);
        ad.adListener.onAdHidden(null);
        ad.adListener.onAdClicked(null);
        ad.adListener.onAdLoadFailed("unit", error);
        ad.adListener.onAdDisplayFailed(null, error);
        assertEquals("[onLoaded, onShown, onClosed, onClicked, onFailed 204, onFailed 204]", events.toString());
    }

    @TypeModifiers(modifier = {ModifierKind.PUBLIC, ModifierKind.FINAL})
    @interface Marked {
    }

    @MethodAlias({"cut", "trim"})
    void aliased() {
    }

    @Test
    public void methodAliasValuesAreReadByReflection() throws Exception {
        // getDeclaredMethod finds the package-private method. MethodAlias is expected to be
        // readable at runtime.
        assertArrayEquals(new String[]{"cut", "trim"}, getClass().getDeclaredMethod("aliased").getAnnotation(MethodAlias.class).value());
        // TypeModifiers is expected not to be visible by reflection, even though Marked carries
        // it.
        assertNull(Marked.class.getAnnotation(TypeModifiers.class));
    }
}
