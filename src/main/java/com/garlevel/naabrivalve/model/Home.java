/*
 * A home is a named location with no state or behaviour of its own.
 */
package com.garlevel.naabrivalve.model;

public class Home extends NamedLocation {
    public Home(String name, GPSPoint coordinates) {
        super(name, coordinates);
    }
}
