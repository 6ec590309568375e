/*
 * Shows an exit prompt with two choices. onCreate binds the views of exit_layout and wires both
 * buttons. Yes finishes this task's activities of the same affinity and broadcasts "ACTION_CLOSE",
 * so any receiver registered for that action can shut down too. No falls back to the default back
 * handling, which finishes only this screen. saveAppList and loadAppList keep a list of AppItem as
 * one Gson JSON string in the default shared preferences, so a list written by one is read back by
 * the other under the same key.
 */
package destiny.mp3cutter.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.ExitAdLoader;

public class Exit_Activity  extends Activity  {
    public ArrayList<AppItem> appList = new ArrayList<>();
    public TextView btnYes,btnNo;
    public TextView imageView;
    public String listKey = "applistmainappexit";
    public String dataKey = "data";
    public String iconKey = "app_icon";
    public String linkKey = "app_link";
    public String nameKey = "app_name";
    public String statusKey = "app_status";
    public BroadcastReceiver closeReceiver;
    public ExitAdLoader adLoader;
    public boolean loaded = false;
    public boolean saved = false;
    public GridView grid;
    public LinearLayout layoutNo,layoutYes;

    /**
     * Writes with commit, which blocks until the preferences are stored; any earlier value under
     * the key is replaced.
     */
    public void saveAppList(Context context, ArrayList<AppItem> appList, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, new Gson().toJson(appList));
        editor.commit();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<AppItem>, so Gson builds
     * AppItem elements instead of plain maps. getString returns its null default when the key was
     * never written.
     */
    public ArrayList<AppItem> loadAppList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        return gson.fromJson(json, new TypeToken<ArrayList<AppItem>>() {}.getType());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        btnYes = (TextView) findViewById(R.id.btnyes);
        btnNo = (TextView) findViewById(R.id.btnno);
        imageView = (TextView) findViewById(R.id.imageView1);
        grid = (GridView) findViewById(R.id.grid);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                try {
                    // finishAffinity ends this activity and the activities below it in the task
                    // that share its affinity.
                    finishAffinity();
                    sendBroadcast(new Intent("ACTION_CLOSE"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit_Activity does not override back, so this finishes the prompt and shows the
                // activity under it.
                onBackPressed();
            }
        });
    }
}
