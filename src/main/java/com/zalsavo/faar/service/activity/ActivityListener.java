/*
 * Receives each resumed Android Activity through onActivityResumed.
 */
package com.zalsavo.faar.service.activity;

import android.app.Activity;

public interface ActivityListener {

    void onActivityResumed(Activity activity);
}
