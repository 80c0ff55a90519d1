/*
 * Checks the three listener notifiers together: for each, a first listener that throws is added
 * ahead of one that records what it gets. A notification must neither let the exception out nor
 * keep the second listener from being called. All three recording listeners add to one shared
 * list, so its order also shows that each notifier delivered in turn.
 */
package com.dorrizo.usercontext.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.PermissionChangeListener;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifiersTest {

    /**
     * Shared by the recording listeners of all three notifiers: index 0 comes from the content
     * notifier, 1 from the connector permission notifier and 2 from the permission notifier.
     */
    private final List<Object> received = new ArrayList<Object>();

    @Test
    public void eachNotifierSkipsAThrowingListenerAndReachesTheRest() {
        ContentNotifier content = new ContentNotifier();
        content.addContentListener(new ContentListener() {
            @Override
            public void contentEvent(ContentEvent event) {
                // This is thrown from inside notifyContentEvent, and if the notifier let it out,
                // the test would end here with this exception.
                throw new IllegalStateException("first fails");
            }
        });
        content.addContentListener(new ContentListener() {
            @Override
            public void contentEvent(ContentEvent event) {
                received.add(event);
            }
        });
        ContentEvent event = new ContentEvent();
        content.notifyContentEvent(event);

        ConnectorPermissionChangeNotifier connector = new ConnectorPermissionChangeNotifier();
        connector.addPermissionListener(new ConnectorPermissionChangeListener() {
            @Override
            public void permissionChanged(Boolean background) {
                throw new IllegalStateException("first fails");
            }
        });
        connector.addPermissionListener(new ConnectorPermissionChangeListener() {
            @Override
            public void permissionChanged(Boolean background) {
                received.add(background);
            }
        });
        connector.notifyPermissionChanged(Boolean.TRUE);

        PermissionChangeNotifier permissions = new PermissionChangeNotifier();
        PermissionChangeListener failing = new PermissionChangeListener() {
            @Override
            public void permissionChanged(ContextConnectorPermissions p) {
                throw new IllegalStateException("first fails");
            }
        };
        PermissionChangeListener recording = new PermissionChangeListener() {
            @Override
            public void permissionChanged(ContextConnectorPermissions p) {
                received.add(p);
            }
        };
        permissions.addListener(failing, null);
        permissions.addListener(recording, null);
        ContextConnectorPermissions granted = new ContextConnectorPermissions();
        permissions.notifyPermissionChanged(granted);

        // Three entries means every notifier reached its second listener; assertSame checks that
        // the very event and permissions objects were passed through.
        assertEquals(3, received.size());
        assertSame(event, received.get(0));
        assertEquals(Boolean.TRUE, received.get(1));
        assertSame(granted, received.get(2));
    }
}
