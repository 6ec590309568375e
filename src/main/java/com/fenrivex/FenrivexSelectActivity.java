/*
 * Lists audio tracks from the MediaStore and either previews them or installs one as a system
 * default sound. onCreate fills items through loadItems before the adapter is built over that
 * list. Taps go to onItemTap, which reads the launching intent to choose between setting a default
 * and playing. Playback state is shared between togglePlay and stopPlaying through player and
 * playingPosition, and onStop always ends it.
 */
package com.fenrivex;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Song list. With the extra "my" true it lists only the app's own files under Music/MP3Cutter,
 * otherwise every music track. When the intent carries "setring", "setnoti" or "setalarm", a tap
 * makes the track that default sound; otherwise a tap plays the track and a second tap stops it.
 */
public class FenrivexSelectActivity extends AppCompatActivity {

    /**
     * One audio track of the MediaStore. path is a file path and duration is in milliseconds.
     */
    public static class RingtoneItem {
        public long id;
        public String title;
        public String path;
        public long duration;
    }

    /**
     * Filled before the adapter is created in onCreate, and the adapter reads it directly.
     */
    public ArrayList<RingtoneItem> items = new ArrayList<>();
    public MediaPlayer player;
    /**
     * -1 means nothing is playing; togglePlay compares taps against it.
     */
    public int playingPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenrivexselect);
        // The items must be loaded before the adapter is constructed over them below.
        loadItems(getIntent().getBooleanExtra("my", false));
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<RingtoneItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                RingtoneItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%02d:%02d", item.duration / 60000, item.duration / 1000 % 60));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTap(position);
            }
        });
    }

    /**
     * The folder on shared storage that holds the app's own files.
     */
    public static File getMyFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MP3Cutter");
    }

    public void loadItems(boolean my) {
        // Default filter: rows the MediaStore marks as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] args = null;
        if (my) {
            // This replaces the music filter. A path prefix with "/%" matches every file at any
            // depth below the folder, whether or not it is marked as music.
            selection = MediaStore.Audio.Media.DATA + " LIKE ?";
            args = new String[]{getMyFolder().getAbsolutePath() + "/%"};
        }
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                selection, args, MediaStore.Audio.Media.TITLE);
        // Cleared only after the query; a null cursor leaves the list empty.
        items.clear();
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            RingtoneItem item = new RingtoneItem();
            // Column indices follow the projection order: id, title, path, duration.
            item.id = cursor.getLong(0);
            item.title = cursor.getString(1);
            item.path = cursor.getString(2);
            item.duration = cursor.getLong(3);
            items.add(item);
        }
        cursor.close();
    }

    public void onItemTap(int position) {
        RingtoneItem item = items.get(position);
        Intent intent = getIntent();
        // Only the presence of each extra is checked, not its value. The first match wins in the
        // order ring, noti, alarm. None of the three type constants is 0, so 0 means "just play".
        int type = intent.hasExtra("setring") ? RingtoneManager.TYPE_RINGTONE
                : intent.hasExtra("setnoti") ? RingtoneManager.TYPE_NOTIFICATION
                : intent.hasExtra("setalarm") ? RingtoneManager.TYPE_ALARM : 0;
        if (type == 0) {
            togglePlay(position);
            return;
        }
        // Changing a default sound needs the system-settings permission, which only the user can
        // grant on its own settings page.
        if (!Settings.System.canWrite(this)) {
            // Returns without setting anything; the user has to tap the track again after
            // granting.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            return;
        }
        // The default is set to a MediaStore content URI built from the row id, not to the file
        // path.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id);
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        Toast.makeText(this, item.title + " is set", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Plays the tapped track; tapping the track that plays stops it.
     */
    public void togglePlay(int position) {
        // This has to be read before stopPlaying, which resets playingPosition to -1.
        boolean same = position == playingPosition;
        stopPlaying();
        if (same) {
            return;
        }
        try {
            player = new MediaPlayer();
            // Plays straight from the file path, and prepare blocks until it is ready.
            player.setDataSource(items.get(position).path);
            player.prepare();
            player.start();
            // Recorded only once start succeeded, so a failed track is never marked as playing.
            playingPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the partly set-up player and clears playingPosition.
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (player != null) {
            try {
                // Exceptions from stop or release are ignored, and the reference is dropped
                // anyway.
                player.stop();
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
        playingPosition = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback never outlives the screen being visible.
        stopPlaying();
    }
}
