package com.zalsavo.faar.service.place.user.activity;

/**
 * The core's user activity service. Nothing is called on it.
 */
public class UserActivityService {
}
