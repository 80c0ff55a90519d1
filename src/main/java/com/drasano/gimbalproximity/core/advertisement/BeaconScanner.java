/*
 * Runs a BLE scan during each scan window and turns matching advertisements into sightings.
 * onScanStart creates an executor if none exists and registers this object as the scan callback.
 * onLeScan hands each record to that executor, where BeaconDetector classifies it; for Gimbal
 * devices, SightingParser builds a sighting with the RSSI and SightingForwarder passes it on.
 * onScanStop unregisters the callback and shuts the executor down. The executor field is the
 * shared state, guarded by synchronizing on this object.
 */
package com.drasano.gimbalproximity.core.advertisement;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.parsers.SightingParser;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.concurrent.ExecutorService;

public class BeaconScanner implements BluetoothAdapter.LeScanCallback, ScanWindowListener {

    private static Logger log;

    static {
        ProximityPreferences.createLogger(BeaconScanner.class.getSimpleName());
        log = ProximityPreferences.createLogger(BeaconScanner.class.getSimpleName());
    }

    private final Context context;
    SightingForwarder forwarder;
    final BeaconDetector detector;
    final SightingParser sightingFactory;
    /**
     * Created on start and discarded on stop, so each scan window gets a fresh executor.
     */
    private ExecutorService executor;

    public BeaconScanner(SightingForwarder forwarder, BeaconDetector detector, SightingParser sightingFactory, Context context) {
        this.forwarder = forwarder;
        this.detector = detector;
        this.sightingFactory = sightingFactory;
        this.context = context;
    }

    @Override
    public final void onScanStart() {
        try {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null) {
                synchronized (this) {
                    // An existing executor is reused, so two starts without a stop create only
                    // one.
                    if (this.executor == null) {
                        this.executor = ExecutorFactory.createExecutor();
                    }
                }
                // If startLeScan throws, the exception is only logged, and the executor stays
                // alive until onScanStop.
                adapter.startLeScan(this);
            } else {
                log.debug("BluetoothAdapter - Adapter is null");
            }
        } catch (Exception e) {
            log.debug("Start Scanning failed", e);
        }
    }

    /**
     * Returns null when the system has no Bluetooth manager or adapter; callers then log this and
     * skip the scan call.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter mAdapter = null;
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            log.debug("Unable to initialize BluetoothManager.");
            return null;
        }
        mAdapter = manager.getAdapter();
        if (mAdapter == null) {
            log.debug("Unable to initialize BluetoothManager.");
            return null;
        }
        return mAdapter;
    }

    @Override
    public final void onScanStop() {
        try {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null) {
                adapter.stopLeScan(this);
            } else {
                log.debug("BluetoothAdapter - Adapter is null");
            }
        } catch (Exception e) {
            log.debug("Stop Scan failed ", e);
        }

        // Runs even if stopping the scan failed. shutdownNow interrupts running tasks and drops
        // queued records, and clearing the field makes late callbacks find no executor.
        synchronized (this) {
            if (this.executor != null && !this.executor.isShutdown()) {
                this.executor.shutdownNow();
                this.executor = null;
            }
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Detection and parsing run off the scan callback thread. rssi and scanRecord are captured
        // per callback. A callback arriving after onScanStop finds no executor and is dropped.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DetectionResult result;
                // A null or UNKNOWN result is dropped without producing a sighting.
                if ((result = detector.detect(scanRecord)) != null) {
                    switch (result.getDeviceType()) {
                        case GIMBAL:
                            Sighting sighting = sightingFactory.parse(result.getAdvertisementData(), rssi);
                            forwarder.forward(sighting);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        synchronized (this) {
            if (executor != null) {
                executor.execute(task);
            }
        }
    }
}
