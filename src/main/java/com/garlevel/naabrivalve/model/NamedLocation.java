/*
 * Pairs GPS coordinates, which are passed to the Location base class, with a name stored beside
 * them.
 */
package com.garlevel.naabrivalve.model;

public class NamedLocation extends Location {
    private String name;

    public NamedLocation(String name, GPSPoint coordinates) {
        super(coordinates);
        this.name = name;
    }
}
