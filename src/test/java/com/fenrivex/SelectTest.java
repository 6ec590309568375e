/*
 * Robolectric tests for the song list screen, which is opened through the intents that the home
 * screen and the ringtone manager start, so the extras reach it just as they would on a device.
 * Before each test, a SQLite-backed provider under the "media" authority is filled with three
 * tracks. One of them lies in the app's own folder and one is not marked as music. Tests read the
 * rows straight from the list's adapter, tap rows through the ListView shadow, and then check the
 * default sound URIs, the toast and whether the screen is finishing.
 */
package com.fenrivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import destiny.mp3cutter.splash.*;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {
    /**
     * JUnit makes a new instance for each test, so these fields and the provider set up below
     * start fresh every time.
     */
    Application app = RuntimeEnvironment.getApplication();
    TestWorld.TableProvider media;
    Uri own;

    @Before
    public void fillMediaStore() {
        media = TestWorld.provider("media");
        TestWorld.song(media, "Beat", "/sdcard/Music/beat.mp3", 1);
        // The table is new and this is the second insert, so this track gets _id 2 and its URI
        // ends in /2. Its path is built from getMyFolder() so that it counts as one of the app's
        // own files.
        own = TestWorld.song(media, "My cut", new File(FenrivexSelectActivity.getMyFolder(), "cut.mp3").getPath(), 1);
        // isMusic 0 marks the memo as not music, and the expected list texts leave it out.
        TestWorld.song(media, "Voice memo", "/sdcard/Recordings/memo.m4a", 0);
    }

    /** Opens the song list that the home screen's button asks for. */
    FenrivexSelectActivity fromHome(int button) {
        // The permission is granted before the home screen is built. Without it, the buttons
        // request the permission instead of opening the list, as HomeTest shows.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // The list is built from the exact intent the button started, so extras such as "my" come
        // from the home screen and are not invented by the test.
        return Robolectric.buildActivity(FenrivexSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Gives "title duration;" for each row. Rows come from adapter.getView with no recycled view,
     * so no ListView layout pass is needed. For example, duration 180000 ms is 180 s, which shows
     * as "03:00".
     */
    static String rowTitles(FenrivexSelectActivity songs) {
        ListView list = songs.findViewById(R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(' ')
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void startListsEveryMusicTrack() {
        // The voice memo is missing because its is_music is 0. Rows keep the insertion order.
        assertEquals("Beat 03:00;My cut 03:00;", rowTitles(fromHome(R.id.start)));
    }

    @Test
    public void creationListsOnlyTheAppsOwnFiles() {
        // Only the track whose path lies under getMyFolder() is left.
        assertEquals("My cut 03:00;", rowTitles(fromHome(R.id.creation)));
    }

    @Test
    public void anEmptyListSaysSo() {
        // Rows are cleared through the database itself, because the provider's delete always
        // throws.
        media.db.execSQL("DELETE FROM t");
        FenrivexSelectActivity songs = fromHome(R.id.start);
        assertEquals(View.VISIBLE, songs.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void eachRingtoneButtonThenATapChangesThatDefaultSound() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        // Each pair holds a manager button and the RingtoneManager type whose default that
        // button's list is expected to change.
        int[][] buttons = {{R.id.gotochooseringtone, RingtoneManager.TYPE_RINGTONE},
                {R.id.gotochoosenoti, RingtoneManager.TYPE_NOTIFICATION},
                {R.id.gotochoosealarm, RingtoneManager.TYPE_ALARM}};
        for (int[] button : buttons) {
            // A new manager and list are built for every button, so getNextStartedActivity reads
            // only that click's intent.
            RingtongManagerActivity manager = Robolectric.buildActivity(RingtongManagerActivity.class).setup().get();
            manager.findViewById(button[0]).performClick();
            FenrivexSelectActivity songs = Robolectric.buildActivity(FenrivexSelectActivity.class,
                    shadowOf(manager).getNextStartedActivity()).setup().get();
            ListView list = songs.findViewById(R.id.list);
            // Row 0 is expected to be the app's own cut, since the asserted default is own.
            shadowOf(list).performItemClick(0);
            assertEquals(own, RingtoneManager.getActualDefaultRingtoneUri(app, button[1]));
            assertEquals("My cut is set", ShadowToast.getTextOfLatestToast());
            assertTrue(songs.isFinishing());
        }
    }

    @Test
    public void withoutTheSettingsPermissionATapAsksForIt() {
        // Denies the write-settings app op, so the tap is expected to ask for access instead of
        // writing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        FenrivexSelectActivity songs = Robolectric.buildActivity(FenrivexSelectActivity.class,
                new Intent().putExtra("setring", 5).putExtra("my", true)).setup().get();
        shadowOf((ListView) songs.findViewById(R.id.list)).performItemClick(0);
        Intent settings = shadowOf(songs).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // A null default ringtone shows that nothing was written before the settings screen was
        // requested.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
