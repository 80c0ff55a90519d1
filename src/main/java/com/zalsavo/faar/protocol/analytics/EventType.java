/*
 * Names analytics event kinds in nested enums, using several of the same family names as
 * AttributeType.
 */
package com.zalsavo.faar.protocol.analytics;

public class EventType {
    public enum AR{ TARGET_ACQUIRED,ASSET_CLICKED;}
    public enum CONTENT{ CONTENT_DELIVERED,CONTENT_CLICKED, CONTENT_NOTIFIED, CONTENT_DISPLAYED;}
    public enum USER_CONTEXT{ORGANIZATION_PLACE_EVENT,PRIVATE_PLACE_EVENT,PROFILE_GENERATED,IR_EVENT,IR_LAUNCHED_EVENT,IR_TARGET_ACQUIRED_EVENT,IR_DURATION_EVENT;}
    public enum V2_EVENTS{PLACE;}
}
