/*
 * Lists private points of interest by the text of their centre and opens the tapped point in a map
 * app. loadItems fetches the points asynchronously through the connector, stores them and fills
 * the adapter items in the same order. Because of that shared order, a click position indexes
 * straight into the stored points.
 */
package com.dorrizo.usercontext.plugin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.List;

public class PointOfInterestView extends BasePlaceListView {

    static final Logger log = ProximityPreferences
	    .createLogger(PointOfInterestView.class.getName());
    private Context context;
    List<PrivatePointOfInterest> points;

    public PointOfInterestView(Context context, ContextPlaceConnector connector, PlaceDialog dialog) {
        super(context, connector, dialog);
        // Kept so that onItemClick can start the map Activity.
        this.context = context;
        addView(createListView());
  }

    @Override
    protected final void loadItems() {
	getConnector().allPrivatePointsOfInterest(new ServiceCallback() {
	    
	    @Override
	    public final void success(Object result) {
		List<PrivatePointOfInterest> points = (List<PrivatePointOfInterest>) result;
		// The items are cleared first, so each successful load replaces the list; a failure only
		// logs the message and leaves the old items.
		getItems().clear();
		PointOfInterestView.this.points = points;
		for (PrivatePointOfInterest place : points) {
		    getItems().add(place.getCenter().toString());
		}
		getAdapter().notifyDataSetChanged();
	    }
	    @Override
	    public final void failure(int code, String message) {
		log.error(message);
	    }
	});
    }

    @Override
    protected final void onItemClick(int position) {
	PrivatePointOfInterest place = points.get(position);
	// A null entry is skipped and nothing is launched.
	if (place != null) {
	    // The centre serves as both the map position and the query: for example, latitude 48.1 and
	    // longitude 11.5 give geo:48.1,11.5?q=48.1,11.5.
	    String geoUri = "geo:"
		    + place.getCenter().getLatitude() + ","
		    + place.getCenter().getLongitude() + "?q="
		    + place.getCenter().getLatitude() + ","
		    + place.getCenter().getLongitude();
	    Intent showMap = new Intent(Intent.ACTION_VIEW);
	    showMap.setData(Uri.parse(geoUri));
	    context.startActivity(showMap);
	}
    }

}
