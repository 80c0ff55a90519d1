/*
 * Unchecked error whose message comes from the ProximityErrorCode. The code itself is not kept,
 * and a null code throws NullPointerException during construction.
 */
package com.drasano.gimbalproximity.core.error;

import com.drasano.gimbalproximity.ProximityErrorCode;

public class ProximityException extends RuntimeException {

    public ProximityException(ProximityErrorCode errorCode) {
        this(errorCode, null);
    }

    public ProximityException(ProximityErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage(), cause);
    }
}
