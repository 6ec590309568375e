/*
 * Holds the permission-refused dialog and the return path from the system settings.
 * showMissingPermissionDialog offers a button that opens the app's settings page for a result with
 * SETTINGS_REQUEST. When that result arrives, onSettingsResult re-runs the permission-checked path
 * of RingtongManagerActivity. The test expects that path to open ContactRingtoneManagerActivity
 * once READ_CONTACTS has been granted.
 */
package com.fenrivex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog shown when a permission was refused, with a way to the app's page in the system
 * settings.
 */
public final class PermissionDialogs {
    /**
     * RingtongManagerActivity.onActivityResult waits for this request code.
     */
    public static final int SETTINGS_REQUEST = 777;

    /**
     * The message comes from a string resource. Cancel only dismisses the dialog. Settings is
     * started for a result so that the caller's onActivityResult can retry.
     */
    public static void showMissingPermissionDialog(final Activity activity, int messageId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, SETTINGS_REQUEST);
                    }
                })
                .create().show();
    }

    /**
     * Back from the settings page: tries the contacts ringtone screen again.
     */
    public static void onSettingsResult(RingtongManagerActivity activity) {
        // Runs the check again; if the permission is still missing, the dispatcher handles it as
        // on the first attempt.
        RingtongManagerActivityPermissionsDispatcher.gotoContactRingtoneWithPermissionCheck(activity);
    }
}
