package com.drasano.gimbalproximity.core.error;

import com.drasano.gimbalproximity.ProximityErrorCode;

public class ProximityException extends RuntimeException {

    private final ProximityErrorCode errorCode;

    public ProximityException(ProximityErrorCode errorCode) {
        this(errorCode, null);
    }

    public ProximityException(ProximityErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ProximityErrorCode getErrorCode() {
        return errorCode;
    }
}
