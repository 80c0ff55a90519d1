package com.dorrizo.usercontext.plugin.view;

import android.content.Context;
import android.widget.TextView;

import com.dorrizo.usercontext.protocol.Place;

/**
 * Shows a place's details: its name. Empty when made without a place.
 */
public class PlaceDetailView extends TextView {

    public PlaceDetailView(Context context) {
        super(context);
    }

    public PlaceDetailView(Context context, Place place) {
        super(context);
        setText(place.getPlaceName());
    }
}
