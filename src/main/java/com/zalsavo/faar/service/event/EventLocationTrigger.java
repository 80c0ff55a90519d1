package com.zalsavo.faar.service.event;

import com.zalsavo.faar.service.location.handler.LocationRequester;
import com.zalsavo.faar.service.location.handler.TriggerHandler;

/**
 * Links private place changes to the location requester through the trigger handler.
 */
public class EventLocationTrigger implements EventListener {

    public EventLocationTrigger(LocationRequester requester, TriggerHandler triggerHandler) {
    }
}
