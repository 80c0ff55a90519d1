package com.qualcomm.denali.cxsinterface;

/**
 * Points of interest: the places the inference engine found.
 */
public interface PointsOfInterestQueryInterface {

    PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation loc);

    PointsOfInterestQueryResult GetTopPointsOfInterest(DenaliTimeWindow queryWindow, int filteredContactID, int chargingFilter, int desiredResultListMaxSize);
}
