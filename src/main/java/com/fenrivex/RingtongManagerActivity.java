/*
 * Shows the titles of the device's default ringtone and notification sound, opens a picker screen
 * for each sound type, and opens a contact ringtone screen once READ_CONTACTS is granted.
 * playRingToneInBottom plays a RingtoneItem's file in a bottom panel. It builds one MediaPlayer
 * per track and wires a play button and seek bar to it. It then starts a PlayingThread that posts
 * progress to the main thread through mHandler, which must already exist from onCreate. The
 * listeners, the thread and onStop share the fields mPlayer, duration, dragging, isplayEnd and
 * playingUiThread. onResume reads the titles again, so a sound chosen in the picker shows on
 * return.
 */
package com.fenrivex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.gelitenight.waveview.library.WaveView;

import destiny.mp3cutter.splash.MainActivity;

import java.io.File;
import java.io.IOException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import unnamed.ScreenSetup;
import unnamed.WaveHelper;

/**
 * The permissions library generates RingtongManagerActivityPermissionsDispatcher from these
 * annotations. For READ_CONTACTS it calls gotoContactRingtone when granted,
 * showMissingPermissionDialog when denied and showTip when the user chose never to ask again.
 */
@RuntimePermissions
public class RingtongManagerActivity extends AppCompatActivity {
    private RelativeLayout adViewBanner;
    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 10;
    WaveHelper mWaveHelper;
    WaveView waveView;
    /**
     * Created in onCreate on the main thread, so Runnables posted by PlayingThread run where views
     * may be touched.
     */
    Handler mHandler;
    /**
     * At most one player exists at a time. It is replaced for each track and released in onStop.
     */
    private MediaPlayer mPlayer;

    /**
     * Replaces any current player, fills the bottom panel for item and starts playback of the
     * item's file. The play button, seek bar and completion callbacks all act on whichever player
     * mPlayer holds when they fire.
     */
    private void playRingToneInBottom(final FenrivexSelectActivity.RingtoneItem item) {
        isplaying = true;
        isplayEnd = false;
        // The previous track's player is stopped and released before a new one is built, so two
        // sounds never overlap.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        final ViewGroup playingArea = (ViewGroup) findViewById(R.id.playing_area);
        playingArea.setVisibility(View.VISIBLE);

        TextView title = (TextView) playingArea.findViewById(R.id.playing_title);
        final TextView time = (TextView) playingArea.findViewById(R.id.playing_time);
        final SeekBar bar = (SeekBar) playingArea.findViewById(R.id.playing_bar);

        final View playClickView = playingArea.findViewById(R.id.playing_play);

        final File file = new File(item.path.replaceFirst("file://", "").replaceAll("%20", " "));

        // While playing, a tap stops, releases and hides the panel. After completion (isplayEnd)
        // it rewinds the UI and replays from the start. In any other state it does nothing.
        playClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                        mPlayer.release();
                        playingArea.setVisibility(View.GONE);
                    } else {
                        if (isplayEnd) {
                            isplayEnd = false;

                            bar.setProgress(0);
                            time.setText("00:00");

                            // After completion the player was stopped, so reset returns it to the
                            // idle state where a data source may be set again.
                            mPlayer.reset();
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(file.getAbsolutePath());
                            mPlayer.prepare();
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {

                                }
                            });
                            mPlayer.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });

        title.setText(item.title);
        time.setText("00:00");

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the time under the thumb while dragging. The cast to long comes before
                    // the multiply, e.g. duration 200000 ms at progress 45 gives 90000 ms, shown
                    // as "01:30".
                    time.setText(formatMYTime((long) item.duration * progress / 100l));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, the updates PlayingThread posts skip the label and bar, so
                // they don't fight the user's drag.
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                try {
                    // onStop sets mPlayer to null, so a drag that ends after leaving the screen
                    // does nothing.
                    if (mPlayer == null) {
                        return;
                    }
                    if (mPlayer.isPlaying()) {
                        // Percent to milliseconds using the duration stored at start, e.g. 200000
                        // ms at 45 seeks to 90000.
                        mPlayer.seekTo((int) (duration * seekBar.getProgress() / 100));
                    } else {
                        // The track has ended, so the player is rebuilt from the file and started
                        // at the dragged position instead of seeking a stopped player.
                        isplayEnd = false;

                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(file.getAbsolutePath());
                        mPlayer.prepare();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                try {
                                    player.stop();
                                } catch (Exception e1) {
                                } catch (Error error) {
                                }

                                // Marks the end so the play button and seek bar know to rebuild
                                // the player, and pins the bar at 100.
                                isplayEnd = true;
                                bar.setProgress(100);
                            }
                        });
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mPlayer.seekTo((int) (duration * seekBar.getProgress() / 100l));
                                mPlayer.start();
                            }
                        });
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }

            }
        });
        // A fresh player for this track. Its completion listener is set before loading so the end
        // of playback is always caught.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                try {
                    player.stop();
                } catch (Exception e1) {
                } catch (Error error) {
                }

                isplayEnd = true;
                bar.setProgress(100);
            }
        });
        // If the file can't be opened, the IOException is only printed. The panel stays visible
        // with the title and "00:00".
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    try {
                        mPlayer.start();

                        // stop the previous progress updater before starting a new one
                        if (playingUiThread != null) {
                            playingUiThread.stopped = true;
                        }
                        // Kept in a field so the seek listener can turn a percent into
                        // milliseconds.
                        duration = mPlayer.getDuration();
                        // The thread gets the total length so it can compute the 0–100 bar value
                        // itself.
                        playingUiThread = new PlayingThread(mPlayer.getDuration(),
                                time, bar, mHandler);
                        playingUiThread.start();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 777 is passed on to PermissionDialogs, since the settings page
        // reports a cancelled result even after the permission was granted there.
        if (requestCode == PermissionDialogs.SETTINGS_REQUEST) {
            PermissionDialogs.onSettingsResult(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtonemanager);
        LinearLayout adcontentView = (LinearLayout) this.findViewById(R.id.adView);

        ScreenSetup.apply(this);

        // Opens MainActivity as a new screen rather than finishing this one.
        findViewById(com.raccoon.sdk.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.playing_area).setVisibility(View.GONE);
        // Must exist before playRingToneInBottom runs, since PlayingThread posts through it.
        mHandler = new Handler();
        final TextView ringtone = (TextView) findViewById(R.id.ringtone);
        final TextView noti = (TextView) findViewById(R.id.noti);
        final TextView alarm = (TextView) findViewById(R.id.alarm);
        // The alarm label stays hidden but is still filled, because the palyalarm listener reads
        // its text.
        alarm.setVisibility(View.GONE);
        // getFileName returns "" on any failure, so an unresolved sound leaves the label blank.
        ringtone.setText(getFileName(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)));
        noti.setText(getFileName(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)));
        // palyalarm plays the default alarm under this label's text as its title.
        alarm.setText(getFileName(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM)));
        findViewById(R.id.gotocontactsringtone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the generated dispatcher, which checks READ_CONTACTS and requests
                // it if needed before gotoContactRingtone runs.
                RingtongManagerActivityPermissionsDispatcher.gotoContactRingtoneWithPermissionCheck(RingtongManagerActivity.this);
            }
        });
        // Each picker button opens FenrivexSelectActivity with one of the extras "setring",
        // "setnoti" or "setalarm" set to 5, plus "my" true and "itemaction" 0. Only the first key
        // differs between the three buttons.
        findViewById(R.id.gotochooseringtone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtongManagerActivity.this, FenrivexSelectActivity.class);
                intent.putExtra("setring", 5);
                intent.putExtra("my", true);
                intent.putExtra("itemaction", 0);
                startActivity(intent);
            }
        });

        findViewById(R.id.gotochoosenoti).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtongManagerActivity.this, FenrivexSelectActivity.class);
                intent.putExtra("setnoti", 5);
                intent.putExtra("my", true);
                intent.putExtra("itemaction", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.gotochoosealarm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtongManagerActivity.this, FenrivexSelectActivity.class);
                intent.putExtra("setalarm", 5);
                intent.putExtra("my", true);
                intent.putExtra("itemaction", 0);
                startActivity(intent);
            }
        });

        findViewById(R.id.palyalarm).setVisibility(View.GONE);
        findViewById(R.id.palyalarm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a one-off item from the hidden alarm label and the default alarm URI's
                // path, then plays it in the bottom panel.
                final FenrivexSelectActivity.RingtoneItem item = new FenrivexSelectActivity.RingtoneItem();
                item.title = alarm.getText().toString();
                item.path = getFilePath(RingtoneManager.getActualDefaultRingtoneUri(RingtongManagerActivity.this, RingtoneManager.TYPE_ALARM));
                playRingToneInBottom(item);
            }
        });
    }

    /**
     * Resolves a display title. A null scheme gives "". A "file" URI gives the whole URI string. A
     * "content" URI gives the MediaStore TITLE of the first row, or "" with no rows. Any other
     * scheme gives "". Any Exception or Error also yields "", including a null uri, since
     * getScheme then throws.
     */
    public String getFileName(Uri uri) {
        try {
            String result = "";
            String scheme = uri.getScheme();
            if (scheme == null) {
                return "";
            }
            if (scheme.equals("file")) {
                return uri.toString();
            }
            if (scheme.equals("content")) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.TITLE}, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
                    cursor.moveToFirst();
                    result = cursor.getString(column_index);
                } else {
                    result = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                return "";
            }
            return result;
        } catch (Exception e) {
            return "";
        } catch (Error e1) {
            return "";
        }
    }

    /**
     * Resolves a playable path. The URI string is the fallback, returned for a null scheme or an
     * unmatched query. A "file" URI gives only its last path segment. A "content" URI gives the
     * MediaStore DATA column of the first row. Unlike getFileName there is no catch here, so uri
     * must be non-null.
     */
    public String getFilePath(Uri uri) {
        String result = "";
        String scheme = uri.getScheme();
        result = uri.toString();
        if (scheme == null) {
            return result;
        }
        if (scheme.equals("file")) {
            return uri.getLastPathSegment();
        }
        if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reached through RingtongManagerActivityPermissionsDispatcher
     * .gotoContactRingtoneWithPermissionCheck once READ_CONTACTS is available.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void gotoContactRingtone() {
        // Explicit intent to the contact ringtone screen, reached only after the READ_CONTACTS
        // check.
        Intent intent = new Intent();
        intent.setClass(this, ContactRingtoneManagerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is needed so the dispatcher can call the annotated method that matches the
        // user's answer.
        RingtongManagerActivityPermissionsDispatcher.onRequestPermissionsResult(RingtongManagerActivity.this, requestCode, grantResults);

    }

    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    public void showMissingPermissionDialog() {
        // Denied this time: shows the shared missing-permission dialog with the contacts message.
        PermissionDialogs.showMissingPermissionDialog(RingtongManagerActivity.this, R.string.missingcontactspermission);
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    public void showTip() {
        // Never-ask-again: the system will no longer show the request, so only a message is shown
        // with an OK button that dismisses it.
        new AlertDialog.Builder(RingtongManagerActivity.this).setMessage(
                getText(R.string.missingcontactspermission))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the ringtone and notification labels are refreshed here. The hidden alarm label
        // keeps its onCreate value.
        final TextView ringtone = (TextView) findViewById(R.id.ringtone);
        final TextView noti = (TextView) findViewById(R.id.noti);
        ringtone.setText(getFileName(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)));
        noti.setText(getFileName(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)));
    }

    /**
     * Set by the seek bar while it is being dragged and read by the Runnables PlayingThread posts.
     */
    boolean dragging;
    /**
     * Track length in milliseconds, stored when playback starts and used for seeking.
     */
    long duration;
    boolean isplaying;
    /**
     * True after a track completes. It tells the play button and seek bar to reload the file
     * instead of seeking.
     */
    boolean isplayEnd;
    PlayingThread playingUiThread;
    /**
     * Formats milliseconds as "HH:MM:SS" and drops a leading "00:" hour. E.g. 3725000 gives
     * "01:02:05", and 90000 gives "00:01:30", which becomes "01:30".
     */
    public String formatMYTime(long time) {
        System.out.println("time=" + time);
        // The hour field keeps only two digits, so 100 hours or more returns "00:00:00" instead of
        // a cut number.
        if (time >= 100l * 3600 * 1000) {
            return "00:00:00";
        }
        String hour = (time / (3600 * 1000)) + "";
        // Pads by prefixing "0" and keeping the last two characters: 5 becomes "05", and 12
        // becomes "012", then "12".
        hour = "0" + hour;
        System.out.println("hour=" + hour);
        hour = hour.substring(hour.length() - 2, hour.length());
        System.out.println("hour2=" + hour);

        // Removes whole hours, leaving the milliseconds for minutes and seconds, e.g. 3725000
        // leaves 125000.
        time = time - ((time / (3600 * 1000)) * (3600 * 1000));

        String minue = (time / (60 * 1000)) + "";
        minue = "0" + minue;
        System.out.println("minue=" + minue);
        minue = minue.substring(minue.length() - 2, minue.length());
        System.out.println("minue2=" + minue);
        // Removes whole minutes, e.g. 125000 leaves 5000, which is 5 seconds.
        time = time - ((time / (60 * 1000)) * (60 * 1000));
        String sec = (time / 1000) + "";
        sec = "0" + sec;
        System.out.println("sec=" + sec);
        sec = sec.substring(sec.length() - 2, sec.length());
        System.out.println("sec2=" + sec);
        String localTime = hour + ":" + minue + ":" + sec;
        System.out.println("timeCount=" + localTime);
        // Tracks under an hour are shown as "MM:SS".
        if (localTime.startsWith("00:")) {
            localTime = localTime.substring(3);
        }
        return localTime;
    }

    /**
     * Polls the player every 200 ms and posts elapsed time and a 0–100 progress value to the
     * handler's thread. It ends only when stopped is set; the previous instance is stopped when a
     * new track starts, and onStop stops the current one.
     */
    public class PlayingThread extends Thread {

        /**
         * Set to true from the main thread, by a new track or onStop. The loop checks it once per
         * 200 ms pass.
         */
        public boolean stopped;
        public SeekBar progressBar;

        public long totalTime;

        public TextView timeText;
        public Handler handler;

        public PlayingThread(long total, TextView time, SeekBar bar, Handler handler) {
            this.totalTime = total;
            this.timeText = time;
            this.progressBar = bar;
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                try {
                    // Checked on this worker thread only to decide whether to post. The posted
                    // Runnable reads mPlayer again on the main thread, and any exception there,
                    // such as from a released player, is swallowed.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (!dragging) {
                                        long current = mPlayer.getCurrentPosition();
                                        timeText.setText(formatMYTime(current));

                                        // Guards against division by zero when the player reported
                                        // no length. Otherwise, e.g. 50000 of 200000 ms gives 25,
                                        // computed in long arithmetic.
                                        if (totalTime != 0) {
                                            progressBar.setProgress((int)
                                                    (100 * current / totalTime));
                                        }
                                    }
                                } catch (Exception e1) {
                                } catch (Error error) {
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                } catch (Error error) {
                }

                try {
                    // Sets the update rate, about five label and bar refreshes per second while
                    // playing.
                    sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Leaving the screen ends playback and its progress thread and hides the bar. mPlayer is set
     * to null so the seek listener's null check returns early.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playingUiThread != null) {
            playingUiThread.stopped = true;
        }

        // The panel is hidden so a return to the screen doesn't show a stale title and time for a
        // released player.
        findViewById(R.id.playing_area).setVisibility(View.GONE);
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }

        }
    }
}
