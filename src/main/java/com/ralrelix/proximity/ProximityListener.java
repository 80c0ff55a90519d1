package com.ralrelix.proximity;

/**
 * The app's answer to Proximity.startService.
 */
public interface ProximityListener {

	void serviceStarted();

	void startServiceFailed(int errorCode, String message);
}
