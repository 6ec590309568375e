/*
 * Shows a single install image that opens the store listing of one fixed package. With a
 * connection, the tap tries the market: link, whose flags keep the store out of this task's
 * history and open it as its own document. When no activity handles market: links, the web page of
 * the same package opens instead. Without a connection, only a toast is shown.
 */
package destiny.mp3cutter.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import unnamed.AppUtils;

public class Status_app_page extends Activity {

    public ImageView installButton;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_app_page_layout);
        installButton = (ImageView) findViewById(R.id.img_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(Status_app_page.this)) {

                    Uri uri = Uri.parse("market://details?id=" + "best.videostatusapp.android");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "best.videostatusapp.android")));
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
