/*
 * Contact ranking queries filtered by place and week window; poi and window may be the AnyPOI and
 * AnyTimeWindow constants for no filter.
 */
package com.qualcomm.denali.cxsinterface;

/**
 * Ranks contacts by their interactions. Type bits: calls 1, 2, 4; messages 8, 16.
 */
public interface ContactsQueryInterface {

    /**
     * callType is made of the call bits, e.g. 1|2 = 3 asks for the first two call types together.
     */
    ContactsQueryResult GetTopContactsByNumberOfCalls(int callType, DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);

    /**
     * Here the type bits are the message ones, 8 and 16.
     */
    ContactsQueryResult GetTopContactsByNumberOfMessages(int callType, DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);

    ContactsQueryResult GetTopContactsByNumberOfInteractions(DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);
}
