/*
 * Robolectric tests for the ringtone screen and the contacts ringtone flow. Before each test two
 * tracks, Bell and Chime, are put in a fake media provider, and the system ringtone, notification
 * and alarm settings are pointed at them. The tests then check the shown titles and their refresh,
 * the back button, the contacts-permission paths with PermissionDialogs, saving a picked ringtone
 * on a contact, the bottom playback bar, and the time format. TestWorld supplies the fake
 * providers and the await helper.
 */
package com.fenrivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.media.*;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import destiny.mp3cutter.splash.*;

import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    Application app = RuntimeEnvironment.getApplication();
    TestWorld.TableProvider media;
    Uri bell, chime;

    @Before
    public void fillMediaStore() {
        // A fake provider for the "media" authority; song adds a row and returns its content URI.
        media = TestWorld.provider("media");
        bell = TestWorld.song(media, "Bell", "/sdcard/Ringtones/bell.mp3", 0);
        chime = TestWorld.song(media, "Chime", "/sdcard/Ringtones/chime.mp3", 0);
        // Ringtone and alarm point at Bell, and the notification sound points at Chime.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, bell.toString());
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, chime.toString());
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, bell.toString());
    }

    static RingtongManagerActivity manager() {
        // setup runs the lifecycle through resume, so the views hold the current sounds.
        return Robolectric.buildActivity(RingtongManagerActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentSoundsAndRefreshesThemOnResume() {
        ActivityController<RingtongManagerActivity> controller = Robolectric.buildActivity(RingtongManagerActivity.class).setup();
        assertEquals("Bell", text(controller.get(), R.id.ringtone));
        assertEquals("Chime", text(controller.get(), R.id.noti));
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, chime.toString());
        // Pausing and resuming must re-read the settings, so the ringtone line changes to Chime.
        controller.pause().resume();
        assertEquals("Chime", text(controller.get(), R.id.ringtone));
    }

    @Test
    public void backOpensHome() {
        RingtongManagerActivity manager = manager();
        // The back button's id comes from the com.raccoon.sdk R class.
        manager.findViewById(com.raccoon.sdk.R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contactsButtonFollowsTheContactsPermission() {
        RingtongManagerActivity manager = manager();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        manager.findViewById(R.id.gotocontactsringtone).performClick();
        // READ_CONTACTS is not granted yet, so the tap only asks for it; the request code is kept
        // for the replies sent below.
        int request = shadowOf(manager).getLastRequestedPermission().requestCode;
        // Drains the started-activity queue so later reads see only intents started after this
        // point.
        shadowOf(manager).getNextStartedActivity();

        // refused: the dialog leads to the app's settings page, whose result retries
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts[0], true);
        // -1 is PackageManager.PERMISSION_DENIED. With the rationale flag set, this is an ordinary
        // refusal.
        manager.onRequestPermissionsResult(request, contacts, new int[]{-1});
        assertEquals(app.getString(R.string.missingcontactspermission), latestDialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult forResult = shadowOf(manager).getNextStartedActivityForResult();
        Intent settings = forResult.intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // 777 is PermissionDialogs.SETTINGS_REQUEST.
        assertEquals(777, forResult.requestCode);
        // startActivityForResult also queued the intent here, so it is drained before the next
        // check.
        shadowOf(manager).getNextStartedActivity();
        shadowOf(app).grantPermissions(contacts);
        // Returning from settings with the permission now granted must open the contacts screen.
        shadowOf(manager).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(ContactRingtoneManagerActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // never ask again: a tip
        shadowOf(app).denyPermissions(contacts);
        ShadowDialog.reset();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts[0], false);
        // With the rationale flag cleared the case is "never ask again", and the same message is
        // expected.
        manager.onRequestPermissionsResult(request, contacts, new int[]{-1});
        assertEquals(app.getString(R.string.missingcontactspermission), latestDialogMessage());
    }

    @Test
    public void aPickedRingtoneIsStoredOnTheTappedContact() {
        // Contacts come from a fake "com.android.contacts" provider backed by table t.
        TestWorld.TableProvider people = TestWorld.provider("com.android.contacts");
        people.db.execSQL("INSERT INTO t (display_name) VALUES ('Ann'), ('Bob')");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RingtongManagerActivity manager = manager();
        manager.findViewById(R.id.gotocontactsringtone).performClick();
        // The contacts screen is built from the very intent the manager started.
        ContactRingtoneManagerActivity screen = Robolectric.buildActivity(ContactRingtoneManagerActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are sorted by display name, so Ann comes first.
        assertEquals("Ann", ((ContactRingtoneManagerActivity.ContactItem) list.getAdapter().getItem(0)).name);

        // Taps Bob, so pickingId becomes Bob's id.
        shadowOf(list).performItemClick(1);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        // WRITE_CONTACTS is not granted, so the picked URI waits for the permission answer.
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // 0 is PackageManager.PERMISSION_GRANTED, so saveRingtone runs now.
        screen.onRequestPermissionsResult(ContactRingtoneManagerActivity.WRITE_CONTACTS_REQUEST,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{0});
        // Only Bob's row holds the Chime URI.
        assertEquals(chime.toString(), people.db.compileStatement("SELECT custom_ringtone FROM t WHERE display_name = 'Bob'").simpleQueryForString());
        // The reloaded list turns Bob's stored URI into its media title through getRingtoneTitle.
        assertEquals("Chime", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2)).getText());
        // Ann has no custom ringtone, so her row shows Default.
        assertEquals("Default", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)).getText());
    }

    @Test
    public void theBottomBarPlaysSeeksStopsAndRestartsTheAlarm() throws Exception {
        // Gives Bell's file a length of 180000 ms, three minutes, in the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Ringtones/bell.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        RingtongManagerActivity manager = manager();
        // palyalarm plays the alarm sound, which the setup points at Bell.
        manager.findViewById(R.id.palyalarm).performClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.playing_area).getVisibility());
        assertEquals("Bell", text(manager, R.id.playing_title));
        assertEquals("00:00", text(manager, R.id.playing_time));
        ShadowLooper.idleMainLooper();
        // mPlayer is private, so reflection reads the player that the screen started.
        java.lang.reflect.Field field = RingtongManagerActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(manager);
        assertTrue(player.isPlaying());

        SeekBar bar = manager.findViewById(R.id.playing_bar);
        // 45 seconds of a 180-second track is 25 percent, so the bar must read 25.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        assertTrue(TestWorld.await(() -> text(manager, R.id.playing_time).equals("00:45")));
        assertEquals(25, bar.getProgress());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Dragging to 50 percent must seek to 50 percent of 180000 ms, which is 90000 ms, within
        // 500 ms.
        bar.setProgress(50);
        seek.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(90000, player.getCurrentPosition(), 500);

        // after the end, play restarts from zero
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals(100, bar.getProgress());
        // Play after the end restarts from zero and resets the bar and the time.
        manager.findViewById(R.id.playing_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(manager, R.id.playing_time));

        // while it plays, play stops it and hides the bar
        manager.findViewById(R.id.playing_play).performClick();
        assertEquals(View.GONE, manager.findViewById(R.id.playing_area).getVisibility());
        manager.onStop();
        // After onStop the UI update thread must finish within 500 ms.
        manager.playingUiThread.join(500);
        assertFalse(manager.playingUiThread.isAlive());
    }

    @Test
    public void timeDropsAZeroHourAndStopsAtAHundredHours() {
        // Built without setup, since formatMYTime needs no lifecycle.
        RingtongManagerActivity manager = Robolectric.buildActivity(RingtongManagerActivity.class).get();
        // 65000 ms is 1 minute 5 seconds, and a zero hour is left out.
        assertEquals("01:05", manager.formatMYTime(65000));
        // 3725000 ms is 1 hour 2 minutes 5 seconds, so the hour is shown.
        assertEquals("01:02:05", manager.formatMYTime(3725000));
        // At exactly 100 hours the test expects "00:00:00".
        assertEquals("00:00:00", manager.formatMYTime(100L * 3600 * 1000));
    }
}
