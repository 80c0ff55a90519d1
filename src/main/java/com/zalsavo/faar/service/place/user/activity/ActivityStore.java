package com.zalsavo.faar.service.place.user.activity;

/**
 * The core's store of user activities. Nothing is called on it.
 */
public class ActivityStore {
}
