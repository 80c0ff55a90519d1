/*
 * Wraps Android's Wi-Fi service and turns its broadcasts into WifiListener calls. The constructor
 * registers one receiver for scan-result and network-state broadcasts, bound to a Handler on the
 * creating thread, so every callback runs on that thread's looper. Listeners added through
 * registerListener receive each event in the order they were added. startScan only asks the system
 * to scan; results arrive later through the receiver.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi through Android's WifiManager and its scan-results and network-state broadcasts, which
 * are handled on the thread that creates it.
 */
public class WifiManagerAndroidImpl extends WifiManager {

    private final android.net.wifi.WifiManager wifi;
    /**
     * Copy-on-write so a listener may register or unregister during a dispatch without breaking
     * the loop over the list.
     */
    private final List<WifiListener> listeners = new CopyOnWriteArrayList<WifiListener>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // getScanResults is called again for each listener, so each gets its own list.
                for (WifiListener l : listeners) l.onScanResultsAvailable(wifi.getScanResults());
                return;
            }
            // Any action other than scan results is taken to be a network-state change, the only
            // other action in the filter.
            NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
            if (info.isConnected()) {
                String bssid = intent.getStringExtra(android.net.wifi.WifiManager.EXTRA_BSSID);
                // Only a connected network is reported with its BSSID; intermediate states such as
                // connecting fall through both branches and reach no listener.
                for (WifiListener l : listeners) l.onNetworkStateChanged(WifiListener.NetworkState.CONNECTED, bssid);
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                for (WifiListener l : listeners) l.onNetworkStateChanged(WifiListener.NetworkState.DISCONNECTED, null);
            }
        }
    };

    private WifiManagerAndroidImpl(Context context) {
        // The application context is used to look up the system service, so the service reference
        // is not tied to the lifetime of the passed context.
        wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A new Handler() takes the current thread's looper and throws if the thread has none,
        // which is why createNewManager must run on a looper thread.
        context.registerReceiver(receiver, filter, null, new Handler());
    }

    /** Installs the manager for the context; call on a thread with a looper. */
    public static void createNewManager(Context context) {
        setWifiManager(new WifiManagerAndroidImpl(context));
    }

    @Override
    public void startScan() {
        wifi.startScan();
    }

    @Override
    public void registerListener(WifiListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(WifiListener listener) {
        listeners.remove(listener);
    }
}
