package com.garlevel.naabrivalve.model;

public class Location {
    private GPSPoint location;

    public Location(GPSPoint location) {
        this.location = location;
    }

    public GPSPoint getCoordinates() {
        return location;
    }

    public void setCoordinates(GPSPoint location) {
        this.location = location;
    }
}
