package com.dorrizo.usercontext.plugin.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows, one text per item, filled from the connector by {@link #loadItems()}. A tap on a
 * row calls {@link #onItemClick(int)} with its position.
 */
public abstract class BasePlaceListView extends FrameLayout {

    private final ContextPlaceConnector connector;
    private final List<String> items = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public BasePlaceListView(Context context, ContextPlaceConnector connector, PlaceDialog dialog) {
        super(context);
        this.connector = connector;
    }

    /**
     * Builds the list over the items and starts loading them.
     */
    protected View createListView() {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BasePlaceListView.this.onItemClick(position);
            }
        });
        loadItems();
        return listView;
    }

    protected final ContextPlaceConnector getConnector() {
        return connector;
    }

    protected final List<String> getItems() {
        return items;
    }

    protected final ArrayAdapter<String> getAdapter() {
        return adapter;
    }

    protected abstract void loadItems();

    protected abstract void onItemClick(int position);
}
