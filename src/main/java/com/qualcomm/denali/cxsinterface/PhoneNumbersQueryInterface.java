package com.qualcomm.denali.cxsinterface;

/**
 * Ranks phone numbers by their interactions. Type bits as in ContactsQueryInterface.
 */
public interface PhoneNumbersQueryInterface {

    ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int callType, DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);

    ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int callType, DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);

    ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults);
}
