package com.torteren.dock.launcher.cursor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.dock.R;

/**
 * Lists contacts with their name and photo. getItem gives the Cursor moved to that row.
 */
public class ContactCursorAdapter extends CursorAdapter {

    public ContactCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.app_text)).setText(
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        ((ImageView) view.findViewById(R.id.app_icon)).setImageBitmap(BitmapFactory.decodeStream(
                ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))))));
    }
}
