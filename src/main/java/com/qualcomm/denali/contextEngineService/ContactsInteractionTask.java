package com.qualcomm.denali.contextEngineService;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies new calls and messages from the device's call log and SMS store into
 * ContactsInteractionsTable, with the contact each number belongs to (0 if none), and deletes
 * rows older than retentionSeconds. Types: incoming, outgoing, missed call 1, 2, 4; received,
 * sent message 8, 16.
 */
public class ContactsInteractionTask extends DenaliContextEngineRecurringTask {

    private static final String TABLE = "ContactsInteractionsTable";

    private final ContactsPluginImpl owner;
    DenaliDBAdapter dbAdapter;
    long retentionSeconds;

    public ContactsInteractionTask(ContactsPluginImpl owner) {
        this.owner = owner;
    }

    @Override
    public boolean Run() {
        SQLiteDatabase db = dbAdapter._database;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (contactId INTEGER, lookupKey TEXT, number, type INTEGER, timestamp INTEGER, normalizedTime INTEGER)");
        Map<String, Object[]> contacts = new HashMap<String, Object[]>();
        addInteractions(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE,
                new int[] { 0, 1, 2, 4 }, "type<8", contacts);
        addInteractions(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.TYPE,
                new int[] { 0, 8, 16 }, "type>=8", contacts);

        long now = System.currentTimeMillis() / 1000L;
        db.delete(TABLE, "timestamp<?", new String[] { Long.toString(now - retentionSeconds) });
        dbAdapter.updateComponentTimestamp(owner.className, now);
        return true;
    }

    /**
     * Adds the source's rows newer than the last of its kind (rows matching kind) in the table;
     * types[t] is the type stored for source type t.
     */
    private void addInteractions(Uri source, String numberColumn, String dateColumn, String typeColumn, int[] types,
            String kind, Map<String, Object[]> contacts) {
        Cursor last = dbAdapter._database.rawQuery("SELECT MAX(timestamp) FROM " + TABLE + " WHERE " + kind, null);
        long after = last.moveToFirst() && !last.isNull(0) ? last.getLong(0) * 1000L + 999L : -1L;
        last.close();

        ContentResolver resolver = owner.context.getContentResolver();
        Cursor c = resolver.query(source, new String[] { numberColumn, dateColumn, typeColumn }, dateColumn + ">?",
                new String[] { Long.toString(after) }, dateColumn);
        if (c == null) return;
        while (c.moveToNext()) {
            int sourceType = c.getInt(2);
            if (sourceType <= 0 || sourceType >= types.length) continue;
            String number = c.getString(0);
            long timestamp = c.getLong(1) / 1000L;
            Object[] contact = contacts.get(number);
            if (contact == null) {
                contact = lookUp(resolver, number);
                contacts.put(number, contact);
            }
            DBUtil.insert(dbAdapter._database, TABLE, new DBUtil.ContentValue[] {
                    new DBUtil.ContentValue<>("contactId", (Long) contact[0]),
                    new DBUtil.ContentValue<>("lookupKey", (String) contact[1]),
                    new DBUtil.ContentValue<>("number", number),
                    new DBUtil.ContentValue<>("type", types[sourceType]),
                    new DBUtil.ContentValue<>("timestamp", timestamp),
                    new DBUtil.ContentValue<>("normalizedTime", CommonUtils.GetTOW(timestamp)) });
        }
        c.close();
    }

    /** {contact id, lookup key} of the number's contact, or {0, ""}. */
    private static Object[] lookUp(ContentResolver resolver, String number) {
        Object[] contact = { 0L, "" };
        Cursor c = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                contact[0] = c.getLong(0);
                contact[1] = c.getString(1);
            }
            c.close();
        }
        return contact;
    }
}
