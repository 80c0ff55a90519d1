/*
 * Builds URLs by concatenation from a base URL. User URLs append "user", then optionally the
 * current user's id, then each path segment after a "/". Parent URLs drop the base's last
 * character, so the base is expected to end in a separator.
 */
package com.zalsavo.faar.service;

import com.zalsavo.faar.service.exception.NoUserException;
import com.zalsavo.faar.service.user.UserManager;

public final class UrlBuilder {

    private final String baseUrl;
    /**
     * Set after construction through setUserManager, and only buildUrlWithUserId needs it.
     */
    private UserManager userManager;

    /**
     * Throws IllegalStateException before setUserManager and NoUserException when no user is
     * present. With base "b/", user id 7 and segments ("x","y"), the result is "b/user/7/x/y".
     */
    public final String buildUrlWithUserId(String... path) {
        if (userManager == null) {
            throw new IllegalStateException("UserProcessor should be set before calling buildUrlWithUserId");
        }

        if (userManager.getUser() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getUserBaseUrl());
            sb.append("/");
            sb.append(userManager.getUser().getId());
            sb.append(joinSegments(path));
            return sb.toString();
        }
        else {
            throw new NoUserException();
        }
    }

    /**
     * Needs no user, so the same example gives "b/user/x/y", and no segments gives "b/user".
     */
    public final String buildUrl(String... path) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getUserBaseUrl());
        sb.append(joinSegments(path));

        return sb.toString();
    }

    /**
     * Drops the base's final character and appends the segments, so "b/" with ("x") gives "b/x".
     * An empty base makes replace throw StringIndexOutOfBoundsException.
     */
    public final String buildParentUrl(String... path) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.baseUrl);
        sb.replace(this.baseUrl.length() - 1, this.baseUrl.length(), "");
        sb.append(joinSegments(path));

        return sb.toString();
    }

    public UrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Each segment gets a leading "/", even an empty one. A null segment appends "null", and no
     * segments yields "".
     */
    private static String joinSegments(String... segments) {
        StringBuilder sb = new StringBuilder();
        String[] segmentArray = segments;
        int count = segments.length;

        for (int index = 0; index < count; ++index) {
            String s = segmentArray[index];
            sb.append("/");
            sb.append(s);
        }

        return sb.toString();
    }

    private String getUserBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.baseUrl);
        sb.append("user");
        return sb.toString();
    }

    public final void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }
}
