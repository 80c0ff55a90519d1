/*
 * Callback interface that receives a ContentEvent through contentEvent.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContentEvent;

public interface ContentListener {

    void contentEvent(ContentEvent event);
}
