package com.qualcomm.denali.cxsinterface;

/**
 * Ranked contacts or numbers. nStatus: 0 answered, 3 no query for the arguments, 4 query failed.
 */
public class ContactsQueryResult {

    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public ContactsQueryResultRecord[] results;

    public static class ContactsQueryResultRecord {
        public long nContactId;
        public String lookupKey;
        public String phoneNumber;
        public int nNumInteractions;
    }

    /** Sizes results to n empty records. */
    public void setResultCount(int n) {
        results = new ContactsQueryResultRecord[n];
        for (int i = 0; i < n; i++) results[i] = new ContactsQueryResultRecord();
    }
}
