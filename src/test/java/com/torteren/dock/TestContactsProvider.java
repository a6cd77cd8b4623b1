/*
 * Answers contacts queries in tests from two SQLite tables held in memory, one for contacts and
 * one for data rows. Tests register it under the contacts authority and fill it through
 * addContact. The code under test then reaches it through ordinary content resolver queries. query
 * maps each URI form to a table query and passes the caller's projection, selection and sort
 * through for the list forms. Inserts, deletes and updates through the resolver are refused.
 */
package com.torteren.dock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric has no contacts provider: this small one serves ContactsContract's contacts, their
 * photos and phone rows from an in-memory database, filtered by the caller's own selection.
 */
public class TestContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int PHOTO = 3;
    private static final int DATA = 4;
    /**
     * Maps the four URI forms to the codes below. Anything else gives NO_MATCH, and query returns
     * null for it.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        // "#" matches only a numeric segment, so contacts/5 is CONTACT and contacts/5/photo is
        // PHOTO.
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteDatabase db;

    /**
     * setupContentProvider creates the provider, calls onCreate and registers it for the
     * authority, so resolver queries on that authority reach it.
     */
    public static TestContactsProvider register() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory and is lost with this provider.
        db = SQLiteDatabase.create(null);
        // The column names follow the ContactsContract names that callers ask for. The photo blob
        // column is this provider's own store for the picture.
        db.execSQL("create table contacts (_id integer primary key, display_name text, photo_id integer,"
                + " starred integer, lookup text, photo blob)");
        db.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text,"
                + " data1 text, data2 integer, data3 text, is_primary integer)");
        return true;
    }

    /**
     * Adds a contact, with a solid photo of the given colour unless it is 0, and a primary phone
     * number unless it is null. Returns the contact's URI.
     */
    public Uri addContact(String name, boolean starred, int photoColor, String primaryNumber) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("starred", starred ? 1 : 0);
        contact.put("lookup", "key-" + name);
        // photo_id only flags a photo, with 1 when one is stored and 0 otherwise. A colour of 0
        // therefore means no photo and cannot be used as a photo colour.
        contact.put("photo_id", photoColor == 0 ? 0 : 1);
        if (photoColor != 0) {
            // The photo is an 8 by 8 PNG of a single colour.
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            photo.eraseColor(photoColor);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            contact.put("photo", png.toByteArray());
        }
        // The first contact in a fresh table gets id 1, the next gets 2, and so on. That id links
        // the phone row below.
        long id = db.insert("contacts", null, contact);
        if (primaryNumber != null) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put("data1", primaryNumber);
            // Only data1 and is_primary are set, so data2 and data3 stay null.
            phone.put("is_primary", 1);
            db.insert("data", null, phone);
        }
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The LOCALIZED collation clause is removed from the sort, e.g. "display_name COLLATE
        // LOCALIZED ASC" becomes "display_name ASC". A null sort stays null.
        String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, order);
            case CONTACT:
                // A single contact is fetched by the id in its last path segment, and the caller's
                // selection and sort are ignored.
                return db.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            case PHOTO:
                // Segment 1 of contacts/#/photo is the id. The blob is returned under the
                // Photo.PHOTO column name, and a contact with no photo gives an empty cursor.
                return db.rawQuery("select photo as " + ContactsContract.Contacts.Photo.PHOTO
                        + " from contacts where _id = ? and photo is not null", new String[]{uri.getPathSegments().get(1)});
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, order);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
