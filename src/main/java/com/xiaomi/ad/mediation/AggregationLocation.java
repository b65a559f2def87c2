/*
 * Holds a latitude and longitude pair in public mutable fields, set at construction or assigned
 * afterwards.
 */
package com.xiaomi.ad.mediation;

public class AggregationLocation {
    public double latitude;
    public double longitude;

    public AggregationLocation() {
    }

    public AggregationLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
