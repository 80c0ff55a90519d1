/*
 * Robolectric tests of the place and point-of-interest list views, fed by a connector stub that
 * answers synchronously with fixed protocol objects read from JSON. A view asks the connector
 * while it is being built and shows one row per item: a place's name, or a point's center as
 * latitude,longitude. Tapping a place shows it in a PlaceDialog, tapping a point starts an
 * activity viewing a geo URI, and a connector failure leaves the list empty.
 */
package com.dorrizo.usercontext.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceListViewTest {

    private Activity activity;
    private String error;

    /** Hands the views fixed places, or a failure when error is set. */
    private final ContextPlaceConnector connector = new ContextPlaceConnector() {
        @Override
        public void allOrganizationPlaces(ServiceCallback<List<Place>> callback) {
            // With error set, the stub reports a failure with code 500 and never calls success.
            if (error != null) {
                callback.failure(500, error);
                return;
            }
            // Depot must stay second, because the list test reads it at position 1.
            callback.success(Arrays.asList(json(Place.class, "{'place_name':'Office'}"),
                    json(Place.class, "{'place_name':'Depot'}")));
        }

        @Override
        public void allPrivatePointsOfInterest(ServiceCallback<List<PrivatePointOfInterest>> callback) {
            callback.success(Arrays.asList(json(PrivatePointOfInterest.class,
                    "{'center':{'latitude':32.9,'longitude':-117.2}}")));
        }
    };

    /** A protocol object as the JSON mapper reads it; quotes written as '. */
    private static <T> T json(Class<T> type, String json) {
        try {
            return JsonMapperFactory.getMapper().readValue(type, json.replace('\'', '"'));
        } catch (Exception e) {
            // Checked parse errors are rethrown unchecked, so the helper can be called inside the
            // stub's callbacks.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume, so content views and dialogs
        // can be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void placeNamesAreListedAndATapShowsThePlaceInADialog() {
        PlaceListView view = new PlaceListView(activity, connector, new PlaceDialog(activity));
        activity.setContentView(view);
        ListView list = (ListView) view.getChildAt(0);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Depot", list.getAdapter().getItem(1));

        // performItemClick goes through the list's click listener, as a user's tap would.
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlaceDialog);
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The dialog's content root holds a PlaceDetailView that shows the tapped place's name.
        assertEquals("Depot", ((PlaceDetailView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailingConnectorLeavesTheListEmpty() {
        // error is set before construction because the view asks the connector while it is being
        // built, and the count is read with no looper run in between.
        error = "no places";
        PlaceListView view = new PlaceListView(activity, connector, new PlaceDialog(activity));
        assertEquals(0, ((ListView) view.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void aTappedPointOpensTheMapAtItsCenter() {
        PointOfInterestView view = new PointOfInterestView(activity, connector, new PlaceDialog(activity));
        ListView list = (ListView) view.getChildAt(0);
        // There is one row per point of interest, with its center written as latitude,longitude.
        assertEquals("32.9,-117.2", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI centers on the point and queries the same coordinates.
        assertEquals("geo:32.9,-117.2?q=32.9,-117.2", map.getDataString());
        // Exactly one activity is started per tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
