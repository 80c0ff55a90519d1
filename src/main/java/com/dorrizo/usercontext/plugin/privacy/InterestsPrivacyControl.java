package com.dorrizo.usercontext.plugin.privacy;

import android.content.Context;

import com.dorrizo.usercontext.core.PrivacyControl;

/**
 * The privacy control of the interests plugin. Nothing is called on it.
 */
public class InterestsPrivacyControl implements PrivacyControl {

    public InterestsPrivacyControl(Context context) {
    }
}
