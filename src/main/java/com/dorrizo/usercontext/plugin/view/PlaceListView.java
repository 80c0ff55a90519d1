/*
 * Lists the organization's places by name and opens a PlaceDetailView in a PlaceDialog when one is
 * tapped. loadItems fetches the places asynchronously through the connector, keeps the list and
 * fills the adapter's items in the same order. Because of that shared order, a click position
 * indexes straight into the kept list.
 */
package com.dorrizo.usercontext.plugin.view;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.List;

public class PlaceListView extends BasePlaceListView {

    static final Logger log = ProximityPreferences.createLogger(PlaceListView.class
	    .getName());
    private List<Place> places;

    public PlaceListView(Context context, ContextPlaceConnector connector, PlaceDialog dialog) {
        super(context, connector, dialog);
        addView(createListView());
  }

    @Override
    protected final void loadItems() {
	getConnector().allOrganizationPlaces(new ServiceCallback() {
	    
	    @Override
	    public final void success(Object result) {
		List<Place> places = (List<Place>) result;
		// Old names are cleared before the new ones are added; on failure only the message is
		// logged and the previous items stay.
		getItems().clear();
		setPlaces(places);
		for (Place place : places) {
		    getItems().add(place.getPlaceName());
		}
		getAdapter().notifyDataSetChanged();
	    }
	    @Override
	    public final void failure(int code, String message) {
		log.error(message);
	    }
	});
    }

    /**
     * Stores the list that onItemClick indexes by position.
     */
    protected final void setPlaces(List<Place> places) {
        this.places = places;
    }

    @Override
    protected final void onItemClick(int position) {
	PlaceDialog dialog = new PlaceDialog(getContext());
	dialog.show();
	dialog.setContentView(new PlaceDetailView(getContext(),
		places.get(position)));
    }

}
