package com.dorrizo.usercontext.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that shows a place's details.
 */
public class PlaceDialog extends Dialog {

    public PlaceDialog(Context context) {
        super(context);
    }
}
