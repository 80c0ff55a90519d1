/*
 * A plain View created on the given context. The PlaceDialog parameter does not change what it
 * shows.
 */
package com.dorrizo.usercontext.plugin;

import android.content.Context;
import android.view.View;

import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

/**
 * The interests plugin's detail view.
 */
public class InterestDetailView extends View {

    public InterestDetailView(Context context, PlaceDialog dialog) {
        super(context);
    }
}
