/*
 * Runs requirement checks before handing each call to the wrapped ProximityInternal, so an unmet
 * requirement stops the call before it reaches the delegate. Starting demands the most checks, in
 * the order service init, Bluetooth enabled, Android version, BLE support; initialize checks only
 * the Android version, and the location-update calls go straight through. In initialize,
 * startService and optimizeBTScanningInForeground an IllegalArgumentException, from a check or
 * from the delegate, is rethrown as a ProximityAppException carrying the not-initialized code and
 * the original message.
 */
package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.drasano.gimbalproximity.ProximityErrorCode;
import com.ralrelix.proximity.ProximityListener;
import com.drasano.gimbalproximity.core.error.ProximityAppException;
import com.drasano.gimbalproximity.core.requirements.AndroidVersionValidator;
import com.drasano.gimbalproximity.core.requirements.BleSupportValidator;
import com.drasano.gimbalproximity.core.requirements.BluetoothEnabledValidator;
import com.drasano.gimbalproximity.core.requirements.ServiceInitValidator;

/**
 * Internal wrapper that checks the service requirements before
 * delegating to the wrapped ProximityInternal.
 */
public final class ProximityInternalWrapper implements ProximityInternal {

    private ProximityInternal delegate;
    private BleSupportValidator bleSupportValidator;
    private AndroidVersionValidator androidVersionValidator;

    /**
     * The delegate receives every call that passes the checks; the validators are invoked through
     * their static validate methods.
     */
    public ProximityInternalWrapper(ProximityInternal delegate) {
        new BluetoothEnabledValidator();
        bleSupportValidator = new BleSupportValidator();
        androidVersionValidator = new AndroidVersionValidator();
        new ServiceInitValidator();
        this.delegate = delegate;
    }

    @Override
    public final void initialize(Context context, String applicationId, String applicationSecret) {
        try {
            AndroidVersionValidator.validate();
            delegate.initialize(context, applicationId, applicationSecret);
        } catch (IllegalArgumentException e) {
            throw new ProximityAppException(ProximityErrorCode.PROXIMITY_APP_NOT_INITIALIZED.getCode(),e.getMessage());
        }
    }

    @Override
    public final void startService(ProximityListener callback) {
        try {
            ServiceInitValidator.validate();
            BluetoothEnabledValidator.validate();
            AndroidVersionValidator.validate();
            BleSupportValidator.validate();
            delegate.startService(callback);
        } catch (IllegalArgumentException e) {
            throw new ProximityAppException(ProximityErrorCode.PROXIMITY_APP_NOT_INITIALIZED.getCode(),e.getMessage());
        }
    }

    @Override
    public final ProximityAppInfo currentAppInfo() {
        // Not wrapped in a try, so an exception from the check propagates as thrown.
        ServiceInitValidator.validate();
        return delegate.currentAppInfo();
    }

    @Override
    public final void stopService() {
        // Unlike startService, this skips the Bluetooth-enabled check and leaves exceptions
        // unconverted.
        ServiceInitValidator.validate();
        AndroidVersionValidator.validate();
        BleSupportValidator.validate();
        delegate.stopService();
    }

    @Override
    public final void enableLocationUpdates() {
        // No requirement is checked here; the delegate alone decides what happens.
        delegate.enableLocationUpdates();
    }

    @Override
    public final void disableLocationUpdates() {
        delegate.disableLocationUpdates();
    }

    @Override
    public final void deleteVisitsAndSightings() {
        ServiceInitValidator.validate();
        delegate.deleteVisitsAndSightings();
    }

    @Override
    public final void optimizeBTScanningInForeground(Application application) {
        try {
            ServiceInitValidator.validate();
            delegate.optimizeBTScanningInForeground(application);
        } catch (IllegalArgumentException e) {
            throw new ProximityAppException(ProximityErrorCode.PROXIMITY_APP_NOT_INITIALIZED.getCode(),e.getMessage());
        }
    }
}
