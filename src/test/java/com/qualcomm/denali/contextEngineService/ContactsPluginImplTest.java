/*
 * Fills a test phone-data provider with two contacts, call-log rows and text messages. It then
 * makes the contacts plugin's interaction task due, runs it on the engine thread and queries the
 * ranking services the plugin exposes. All rows are dated relative to one instant, so their ages
 * decide which fall inside the kept window. Each test starts a fresh engine and stops it
 * afterwards.
 */
package com.qualcomm.denali.contextEngineService;

import static com.qualcomm.denali.contextEngineService.Engine.PKG;
import static com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants.AnyPOI;
import static com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants.AnyTimeWindow;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;

import com.qualcomm.denali.cxsinterface.ContactsQueryResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsPluginImplTest {

    private static final String ALICE = "+15550001", BOB = "+15550002", STRANGER = "+15550003";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * A single instant for all inserted rows, so minutesAgo gives exact ages.
     */
    private final long now = System.currentTimeMillis();
    private DenaliContextEngineService service;
    private ContactsPluginImpl contacts;

    @Before
    public void startEngine() throws Exception {
        PhoneDataProvider.install();
        contact(7, "alice-key", ALICE);
        contact(9, "bob-key", BOB);
        service = Engine.start(app);
        // The plugin is looked up by its full class name.
        contacts = (ContactsPluginImpl) service.getPlugin(PKG + "ContactsPluginImpl");
    }

    @After
    public void stopEngine() throws Exception {
        Engine.stop(service);
    }

    @Test
    public void interactionsFromCallLogAndMessagesRankContactsAndNumbers() throws Exception {
        ContactsPluginImpl.ContactsQueryService byContact = contacts.get_contactsQueryService();
        assertEquals(4, byContact.GetTopContactsByNumberOfCalls(7, AnyPOI, AnyTimeWindow, -1).nStatus); // no table yet
        call(ALICE, CallLog.Calls.INCOMING_TYPE, 50);
        call(ALICE, CallLog.Calls.INCOMING_TYPE, 40);
        call(ALICE, CallLog.Calls.OUTGOING_TYPE, 30);
        call(BOB, CallLog.Calls.MISSED_TYPE, 20);
        call(STRANGER, CallLog.Calls.OUTGOING_TYPE, 10);
        call(BOB, CallLog.Calls.VOICEMAIL_TYPE, 10);           // not an interaction
        call(BOB, CallLog.Calls.INCOMING_TYPE, 40 * 24 * 60);  // older than the 30 days kept
        message(BOB, Telephony.Sms.MESSAGE_TYPE_INBOX, 45);
        message(BOB, Telephony.Sms.MESSAGE_TYPE_INBOX, 35);
        message(ALICE, Telephony.Sms.MESSAGE_TYPE_SENT, 25);
        message(STRANGER, Telephony.Sms.MESSAGE_TYPE_INBOX, 15);
        // Of the eleven rows above, the voicemail and the 40-day-old call are left out: five calls
        // and four messages make nine.
        runTask();
        assertEquals(9, Engine.count(app, "ContactsInteractionsTable", null));

        assertEquals(3, byContact.GetTopContactsByNumberOfCalls(0x18, AnyPOI, AnyTimeWindow, -1).nStatus); // no call type
        ContactsQueryResult calls = byContact.GetTopContactsByNumberOfCalls(7, AnyPOI, AnyTimeWindow, -1);
        assertEquals(0, calls.nStatus);
        assertEquals(1, calls.nConfidence);
        // The id-7 contact has three calls and the id-9 contact one, the missed call. The third
        // number matches no contact and so appears in no contact ranking.
        assertRanked(calls, "alice-key", 3, "bob-key", 1);
        assertRanked(byContact.GetTopContactsByNumberOfMessages(0x18, AnyPOI, AnyTimeWindow, 5), "bob-key", 2, "alice-key", 1);
        // Interactions add calls and messages: 3 + 1 = 4 for the id-7 contact and 1 + 2 = 3 for
        // the id-9 contact.
        assertRanked(byContact.GetTopContactsByNumberOfInteractions(AnyPOI, AnyTimeWindow, -1), "alice-key", 4, "bob-key", 3);

        ContactsPluginImpl.PhoneNumbersQueryService byNumber = contacts.get_phoneNumbersQueryService();
        ContactsQueryResult all = byNumber.GetTopPhoneNumbersByNumberOfInteractions(AnyPOI, AnyTimeWindow, 3);
        assertEquals(3, all.results.length);
        // The unmatched number ranks third with two interactions, one call and one message, and
        // reports contact id 0.
        assertEquals(STRANGER, all.results[2].phoneNumber);
        assertEquals(0, all.results[2].nContactId);

        // the next run adds only what is new
        call(BOB, CallLog.Calls.OUTGOING_TYPE, 5);
        runTask();
        // Nine rows plus the one new call, so the earlier rows were not inserted again.
        assertEquals(10, Engine.count(app, "ContactsInteractionsTable", null));
    }

    @Test
    public void newSettingsReachTheRunningTask() throws Exception {
        call(ALICE, CallLog.Calls.INCOMING_TYPE, 5);
        Engine.onDenali(service, () -> {
            // Unlike runTask, this changes the setting without stopping and starting the plugin.
            contacts.setConfig(new String[][] { { "computeRunTime", "-1" } }); // due now
            return contacts.process();
        });
        assertEquals(1, Engine.count(app, "ContactsInteractionsTable", null));
    }

    /** Makes the interaction task due and lets the plugin process it. */
    private void runTask() throws Exception {
        // All on the engine thread: the plugin is stopped and started around the new setting, and
        // then process runs.
        Engine.onDenali(service, () -> {
            contacts.stop();
            contacts.setConfig(new String[][] { { "computeRunTime", "-1" } });
            contacts.start();
            return contacts.process();
        });
    }

    private static void assertRanked(ContactsQueryResult r, String first, int firstCount, String second, int secondCount) {
        assertEquals(2, r.results.length);
        assertEquals(first, r.results[0].lookupKey);
        assertEquals(firstCount, r.results[0].nNumInteractions);
        assertEquals(second, r.results[1].lookupKey);
        assertEquals(secondCount, r.results[1].nNumInteractions);
    }

    private void contact(long id, String key, String number) {
        ContentValues v = new ContentValues();
        v.put(PhoneLookup._ID, id);
        v.put(PhoneLookup.LOOKUP_KEY, key);
        v.put("number", number);
        // Adds a phone-lookup row that ties the contact id, lookup key and number together.
        resolver.insert(PhoneLookup.CONTENT_FILTER_URI, v);
    }

    private void call(String number, int type, int minutesAgo) {
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, number, type, minutesAgo);
    }

    private void message(String number, int type, int minutesAgo) {
        insert(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, number, type, minutesAgo);
    }

    private void insert(Uri uri, String numberColumn, String number, int type, int minutesAgo) {
        ContentValues v = new ContentValues();
        v.put(numberColumn, number);
        // The long literal matters: 40 × 24 × 60 = 57,600 minutes is 3,456,000,000 ms, above
        // Integer.MAX_VALUE.
        v.put("date", now - minutesAgo * 60000L);
        v.put("type", type);
        resolver.insert(uri, v);
    }
}
