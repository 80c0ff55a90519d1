package com.zalsavo.faar.service.event;

import com.zalsavo.faar.service.location.handler.LocationRequester;
import com.zalsavo.faar.service.location.handler.TriggerHandler;
import com.zalsavo.faar.service.sample.SampleListener;

/**
 * Links organization place changes to the location requester through the trigger handler.
 */
public class SampleLocationTrigger implements SampleListener {

    public SampleLocationTrigger(LocationRequester requester, TriggerHandler triggerHandler) {
    }
}
