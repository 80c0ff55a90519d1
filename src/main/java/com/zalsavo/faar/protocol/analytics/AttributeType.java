/*
 * Groups attribute key names into nested enums by event family. Some names, such as
 * PLACE_EVENT_TYPE, DWELL_TIME and CAMPAIGN_ID, occur in several families as distinct constants.
 */
package com.zalsavo.faar.protocol.analytics;

public class AttributeType {
    public enum IR{
        IR_LAUNCHED_TIME,IR_TARGET_ACQUIRED_TIME,IR_DURATION,IR_TARGET_NAME;
    }
    public enum AR{TARGET_NAME,CAMPAIGN_ID;}
    public enum CONTENT{ CONTENT_ID,TRIGGER_TYPE,TRIGGER_ID,PLACE_EVENT_TYPE;}
    public enum USER_CONTEXT{PLACE_ID,PLACE_EVENT_TYPE,CONTENT_URL,CLICK_SOURCE,SCHEME_URL,ORGANIZATION_ID,LAST_PLACE_ID,DWELL_TIME,CAMPAIGN_ID,SOURCE,CURRENT_PLACE_ID,IDENTIFIER;}
    public enum DEVICE{APP_VERISON, OS_VERSION;}

    public enum V2_EVENTS{FENCE_ID,VISIT_ID,FENCE_TYPE, AT_TIME, LEFT_TIME, DWELL_TIME, EVENT_TYPE;}
}
