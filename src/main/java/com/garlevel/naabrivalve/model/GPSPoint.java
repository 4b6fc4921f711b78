/*
 * Latitude and longitude pair with no setters, compared by exact double equality; the agent uses
 * it to decide whether the sampled location is home.
 */
package com.garlevel.naabrivalve.model;

public class GPSPoint {
    private double longitude;
    private double latitude;

    public GPSPoint(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Uses ==, so points must match exactly; for example, 0.0 and -0.0 count as equal.
     */
    public boolean equals(Object obj) {
        return this.longitude == ((GPSPoint)obj).longitude && this.latitude == ((GPSPoint)obj).latitude;
    }

    public String toString() {
        return String.format("%f, %f", latitude, longitude);
    }
}
