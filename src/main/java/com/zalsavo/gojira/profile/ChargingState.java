/*
 * Reports charging; ProfileBuilder builds no profile while this returns false.
 */
package com.zalsavo.gojira.profile;

public interface ChargingState {
	boolean isCharging();
}
