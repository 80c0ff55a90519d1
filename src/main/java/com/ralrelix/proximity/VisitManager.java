package com.ralrelix.proximity;

/**
 * Reports the app's visits to transmitters to its VisitListener while started.
 */
public interface VisitManager {

    void start();

    void startWithOptions(ProximityOptions options);

    void stop();

    void setVisitListener(VisitListener visitListener);
}
