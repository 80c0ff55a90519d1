/*
 * Serves call-log, SMS and phone-lookup rows to the code under test from one in-memory SQLite
 * database that tests fill through insert. install builds a single provider, creates its three
 * tables through onCreate and registers it with Robolectric's ShadowContentResolver under each
 * authority. A URI's authority then names its table, and the contacts authority maps to
 * phone_lookup.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's call log, SMS store and contact lookup, as rows a test puts in. */
public class PhoneDataProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * onCreate runs before registration because query and insert use the database without checking
     * that it exists.
     */
    static void install() {
        PhoneDataProvider provider = new PhoneDataProvider();
        provider.onCreate();
        for (String authority : new String[] { "call_log", "sms", "com.android.contacts" }) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE call_log (number TEXT, date INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE sms (address TEXT, date INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE phone_lookup (_id INTEGER, lookup TEXT, number TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getAuthority().equals("com.android.contacts") ? "phone_lookup" : uri.getAuthority();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Lookup URIs carry the phone number as their last path segment, so the caller's selection
        // and arguments are replaced with an exact match on number.
        if (table(uri).equals("phone_lookup")) {
            selection = "number=?";
            args = new String[] { uri.getLastPathSegment() };
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert(table(uri), null, values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
