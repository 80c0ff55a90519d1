package com.zalsavo.faar.protocol;

import java.util.List;

/**
 * A private point of interest of the user as sent to the backend: where it is, how relevant it is
 * (minutes spent there) and its tags, e.g. "home".
 */
public class PPOI {

    private String id;
    private Double latitude;
    private Double longitude;
    private long relevanceIndex;
    private List<String> types;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public long getRelevanceIndex() {
        return relevanceIndex;
    }

    public void setRelevanceIndex(long relevanceIndex) {
        this.relevanceIndex = relevanceIndex;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
