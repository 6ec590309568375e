/*
 * Shows every contact with the title of its own ringtone and lets the user change it. Rows come
 * from one Contacts query in loadContacts, and each row's second line is resolved through
 * getRingtoneTitle. A tap stores the contact's id in pickingId and opens the ringtone picker. The
 * picker's result is kept in pickedUri, and saveRingtone then writes it, either at once or after
 * WRITE_CONTACTS is granted in onRequestPermissionsResult. After each save the list is reloaded so
 * the new title shows.
 */
package com.fenrivex;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.destiny.mp3cutter.nearme.gamecenter.R;

import java.util.ArrayList;

/**
 * Lists the contacts with their own ringtones. Tapping one opens the system ringtone picker, and
 * the picked sound becomes that contact's ringtone.
 */
public class ContactRingtoneManagerActivity extends AppCompatActivity {
    /**
     * Request code for the picker; onActivityResult reacts only to results that carry it.
     */
    public static final int PICK_RINGTONE = 1;
    /**
     * Request code for the WRITE_CONTACTS prompt, matched in onRequestPermissionsResult.
     */
    public static final int WRITE_CONTACTS_REQUEST = 2;

    /**
     * One row: id is the contact's _ID as text, and ringtone is the CUSTOM_RINGTONE URI string, or
     * null when the contact has none.
     */
    public static class ContactItem {
        public String id;
        public String name;
        public String ringtone;
    }

    /**
     * The adapter is built over this same list, so loadContacts clears and refills it in place
     * rather than replacing it.
     */
    public ArrayList<ContactItem> contacts = new ArrayList<>();
    public ArrayAdapter<ContactItem> adapter;
    /**
     * Set on each tap and read later by saveRingtone, which may run only after the picker and a
     * permission prompt have both come back.
     */
    public String pickingId;
    /**
     * The picker's answer is kept here so saveRingtone can still use it after a permission round
     * trip.
     */
    public Uri pickedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactringtonemanager);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        // text1 is passed to the base adapter, but getView overwrites both lines, so
        // ContactItem.toString is never what shows.
        adapter = new ArrayAdapter<ContactItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContactItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getRingtoneTitle(item.ringtone));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shares the contacts list, so the clicked position indexes it
                // directly.
                ContactItem item = contacts.get(position);
                pickingId = item.id;
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, item.name);
                // Passing the current URI lets the picker start on the contact's present sound;
                // null when the contact has none of its own.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, item.ringtone == null ? null : Uri.parse(item.ringtone));
                startActivityForResult(intent, PICK_RINGTONE);
            }
        });
        // Must run after adapter is assigned, because loadContacts ends with
        // adapter.notifyDataSetChanged.
        loadContacts();
    }

    public void loadContacts() {
        contacts.clear();
        // No selection, so every contact is read, ordered by display name; the getString indices
        // 0, 1 and 2 follow this projection's order.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        // With a null cursor the list stays empty and the empty view is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactItem item = new ContactItem();
                item.id = cursor.getString(0);
                item.name = cursor.getString(1);
                item.ringtone = cursor.getString(2);
                contacts.add(item);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The media title of a ringtone URI, "Default" when the contact has none of its own.
     */
    public String getRingtoneTitle(String ringtone) {
        // A null URI means the contact follows the default ringtone.
        if (ringtone == null) {
            return "Default";
        }
        try {
            // Queries the ringtone URI itself for its TITLE column. Any exception, such as a URI
            // no provider answers, is dropped and falls through to the raw string.
            Cursor cursor = getContentResolver().query(Uri.parse(ringtone), new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
            if (cursor != null) {
                String title = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                if (title != null) {
                    return title;
                }
            }
        } catch (Exception e) {
        }
        // Reached when there was no row, the title was null, or the query failed: the URI text
        // itself is shown.
        return ringtone;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing data intent changes nothing.
        if (requestCode == PICK_RINGTONE && resultCode == RESULT_OK && data != null) {
            // This may be null. saveRingtone then stores null, and the row shows Default again.
            pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Writing contacts needs WRITE_CONTACTS. Without it the save waits for the permission
            // answer, and pickingId and pickedUri carry the choice across.
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                saveRingtone();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, WRITE_CONTACTS_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result from a dismissed prompt, saves nothing.
        if (requestCode == WRITE_CONTACTS_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveRingtone();
        }
    }

    /**
     * Stores the picked sound as the contact's CUSTOM_RINGTONE and shows the list again.
     */
    public void saveRingtone() {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, pickedUri == null ? null : pickedUri.toString());
        // Updates only the row whose _ID equals pickingId, passed as a bound argument.
        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + " = ?", new String[]{pickingId});
        // Reloads the rows so the saved title appears.
        loadContacts();
    }
}
