package com.dorrizo.usercontext.listeners;

import com.dorrizo.usercontext.ContentListener;

/**
 * Wraps a content listener for its registry entry.
 */
public class ContentListenerAdapter {

    private final ContentListener listener;

    public ContentListenerAdapter(ContentListener listener) {
        this.listener = listener;
    }
}
