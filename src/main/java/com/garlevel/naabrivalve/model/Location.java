/*
 * Mutable holder of one GPSPoint, returned by LocationService and compared to home by its
 * coordinates.
 */
package com.garlevel.naabrivalve.model;

public class Location {
    private GPSPoint coordinates;

    public Location(GPSPoint coordinates) {
        this.coordinates = coordinates;
    }

    public GPSPoint getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GPSPoint coordinates) {
        this.coordinates = coordinates;
    }
}
